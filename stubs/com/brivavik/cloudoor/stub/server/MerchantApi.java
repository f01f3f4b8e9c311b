/*
 * Part of the backend stand-in (see BackendServer): the merchant, goods, bill and property-payment endpoints.
 */
package com.brivavik.cloudoor.stub.server;

final class MerchantApi {

    static void register(BackendServer server) {
    }

    private MerchantApi() {
    }
}
