/*
 * Fetches two grid counts with a GET request and returns them as an int array. The response must
 * be a JSON array. handleResponse packs its first and second elements, read as ints, into a
 * two-element array in that order.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.http.HttpMethod;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;

/**
 * 获取网格数量
 */
public class GridCount extends ApiRequest {

    public GridCount() {
        super(277);
    }

    @Override
    protected void handleResponse(Object rawResponse) {
        if (rawResponse != null && rawResponse instanceof JsonElement) {
            JsonArray grids = ((JsonElement) rawResponse).getAsJsonArray();
            // A default of 0 stands in for a missing element. Each index is read in its own try
            // block, so a one-element array [5] gives {5, 0} rather than failing, and an empty
            // array gives {0, 0}.
            int posGridCount = 0;
            int busGridCount = 0;
            try {
                posGridCount = grids.get(0).getAsInt();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            try {
                busGridCount = grids.get(1).getAsInt();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            notifySuccess(new int[] { posGridCount, busGridCount });
        } else {
            reportError();
        }

    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/prop/zone/", "getGridCount.do");
        return new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url, HttpMethod.GET,
                BodyFormat.VERSION_URL_ENCODED);
    }

}
