/*
 * Part of the backend stand-in (see BackendServer): the chat endpoints under /user/im/ and the user lookups.
 */
package com.brivavik.cloudoor.stub.server;

final class ChatApi {

    static void register(BackendServer server) {
    }

    private ChatApi() {
    }
}
