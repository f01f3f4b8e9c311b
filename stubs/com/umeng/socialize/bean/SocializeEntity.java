/*
 * Stand-in for Umeng social share's SocializeEntity (com.umeng.socialize.bean): the share service
 * a post was made through.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
