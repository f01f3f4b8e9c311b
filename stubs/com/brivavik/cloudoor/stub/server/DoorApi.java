/*
 * Part of the backend stand-in (see BackendServer): the door and key endpoints.
 */
package com.brivavik.cloudoor.stub.server;

final class DoorApi {

    static void register(BackendServer server) {
    }

    private DoorApi() {
    }
}
