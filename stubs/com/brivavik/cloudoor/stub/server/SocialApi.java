/*
 * Part of the backend stand-in (see BackendServer): the neighbourhood endpoints under /user/api/social/.
 */
package com.brivavik.cloudoor.stub.server;

final class SocialApi {

    static void register(BackendServer server) {
    }

    private SocialApi() {
    }
}
