/*
 * Uploads door-opening statistics as a URL-encoded form with a "type" field and a "datas" field.
 * The constructor that is called sets mode, and buildRequest branches on it: mode 1 wraps one
 * event in a JSON object, and mode 2 lets OfflineDoorLogger fill "datas" from a log file. The
 * reply is ignored.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;
import com.brivavik.cloudoor.network.request.PostRequest;
import com.brivavik.cloudoor.util.DeviceInfo;
import com.brivavik.cloudoor.util.OfflineDoorLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开门日志统计
 */
public class StatAddRequest extends ApiRequest {

    String type;

    File dataFile;
    int mode;
    String time;
    String doorId;
    boolean result;

    /**
     * Field initialisers run during construction, so the account id is read once when the request
     * is created, not when it is built or sent.
     */
    String userId = AccountDao.getInstance().getCurrentAccount().userId;

    /**
     * Joins model and OS version with a colon; for example, model "A1" and version "9" give
     * "A1:9".
     */
    String model = DeviceInfo.getModel() + ":" + DeviceInfo.getOsVersion();


    /**
     * @param type    日志类型
     * @param time    时间戳
     * @param doorId  门Id
     * @param result  开门结果
     */
    public StatAddRequest(String type, String time, String doorId, boolean result) {
        super(513);// 统计数据
        this.time = time;
        this.doorId = doorId;
        this.result = result;
        this.type = type;
        // mode is only ever 1 or 2, set by the two constructors, so exactly one branch in
        // buildRequest runs.
        mode = 1;
    }

    /**
     * 上传日志文件
     *
     * @param type     日志类型
     * @param dataFile 日志文件
     */
    public StatAddRequest(String type, File dataFile) {
        super(513);// 统计数据
        this.type = type;
        this.dataFile = dataFile;

        mode = 2;
    }


    @Override
    protected void handleResponse(Object respObj) {
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/stat/", "add.do");
        PostRequest request = new PostRequest(url, BodyFormat.VERSION_URL_ENCODED);
        Map<String, String> params = new HashMap<String, String>();
        if (mode == 1) {
            params.put("type", type);

            JSONObject object = new JSONObject();
            try {
                object.put("time", time);
                object.put("doorId", doorId);
                // In org.json, putting a null value removes the key, so a null time or doorId
                // leaves that key out; result is sent as the string "true" or "false".
                object.put("result", String.valueOf(result));
                object.put("userId", userId);
                object.put("model", model);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("datas", object.toString());

        } else if (mode == 2) {
            params.put("type", type);
            OfflineDoorLogger.addFile(params, "datas", dataFile);

        }


        request.setBody(new ByteArrayEntity(request.encodeParams(params)));
        return request;
    }
}
