/*
 * Stand-in for Umeng update's UpdateResponse (com.umeng.update): the answer of an update check,
 * carrying the newer versionCode.
 */
package com.umeng.update;

public class UpdateResponse {
    public final String version;

    public UpdateResponse(String version) {
        this.version = version;
    }
}
