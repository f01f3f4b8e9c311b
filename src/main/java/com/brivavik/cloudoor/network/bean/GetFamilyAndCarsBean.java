package com.brivavik.cloudoor.network.bean;

import java.io.Serializable;

/**
 * Answer of getFamilyUserAndCars.do; the app reads none of its members.
 */
public class GetFamilyAndCarsBean implements Serializable {

}
