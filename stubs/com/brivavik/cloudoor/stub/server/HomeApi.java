/*
 * Part of the backend stand-in (see BackendServer): the home screens' endpoints (banners, grid counts, tags, red packets, zones, almanac).
 */
package com.brivavik.cloudoor.stub.server;

final class HomeApi {

    static void register(BackendServer server) {
    }

    private HomeApi() {
    }
}
