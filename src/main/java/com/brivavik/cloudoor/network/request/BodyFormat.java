/*
 * Three constants naming request body formats; the enum itself holds no behavior.
 */
package com.brivavik.cloudoor.network.request;

public enum BodyFormat {

    VERSION_URL_ENCODED,
    VERSION_JSON,
    VERSION_MULTI_PART,
}
