package com.brivavik.cloudoor.network.core;

/**
 * Marks a class of error code constants.
 */
public interface BaseErrorCodes {
}
