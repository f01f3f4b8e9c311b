/*
 * Part of the backend stand-in (see BackendServer): the account endpoints under /user/manage/
 * and the other account calls. Filled in by the data layer's issue.
 */
package com.brivavik.cloudoor.stub.server;

final class AccountApi {

    static void register(BackendServer server) {
        server.handle("/user/utils/time.do", call -> System.currentTimeMillis());
    }

    private AccountApi() {
    }
}
