package com.brivavik.cloudoor.network.bean;

import com.google.gson.JsonElement;

/**
 * The envelope of every API answer: code 1 for success (other codes are errors), the session id
 * the server hands out, and the data, kept as a raw JSON tree for each request to decode.
 */
public class BaseData {
    private int code;
    private String sid;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

}
