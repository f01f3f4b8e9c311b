/*
 * Stand-in for Umeng update's UpdateResponse (com.umeng.update): the answer of an update check.
 */
package com.umeng.update;

public class UpdateResponse {
    public final boolean hasUpdate;
    public final String version;

    public UpdateResponse(boolean hasUpdate, String version) {
        this.hasUpdate = hasUpdate;
        this.version = version;
    }
}
