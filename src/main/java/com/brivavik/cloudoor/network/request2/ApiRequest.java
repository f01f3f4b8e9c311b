/*
 * Common base for every request in this package. It fixes the request type at construction and, on
 * execute, builds the HTTP request through the subclass's buildRequest. A ResponseHandler, created
 * for each delivery, unwraps the server's BaseData envelope and stores a returned sid in
 * AppPreferences. It turns a non-success code or an unparsable body into an error update.
 * onSuccess passes results to handleResponse, which subclasses implement to decode the data and
 * call notifySuccess or reportError, while failures go straight to notifyError. The integer
 * constants are the request types, grouped in blocks starting at 256, 512, 768, 1024 and 1280.
 */
package com.brivavik.cloudoor.network.request2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.brivavik.cloudoor.network.bean.BaseData;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.RequestCallback;
import com.brivavik.cloudoor.network.task.DeliveryTask;
import com.brivavik.cloudoor.network.task.HttpTask;
import com.brivavik.cloudoor.prefs.AppPreferences;

import java.lang.reflect.Type;

/**
 * <b>功能描述：</b>网络API请求<br>
 */
public abstract class ApiRequest extends HttpTask implements RequestCallback {

    /**
     * Request type codes passed to the constructor. ChangePasswordRequest, VerifyCodeRequest and
     * RideInfoRequest compare against them to pick an endpoint or a follow-up step, so the values
     * must stay distinct.
     */
    public static final int REQUEST_CODE_1 = 1;
    public static final int REQUEST_CODE_2 = 2;

    private static final int BASE_CODE_256 = 256;

    /**
     * Each numbered name equals its value, e.g. REQUEST_CODE_257 is 256 + 1 = 257. The named codes
     * fill the gaps in that sequence, so CHANGE_PASSWORD is 256 + 7 = 263 and COMPLAIN is 256 + 36
     * = 292.
     */
    public static final int REQUEST_CODE_257 = BASE_CODE_256 + 1;
    public static final int CONFIRM_VERIFY_CODE = BASE_CODE_256 + 2;
    public static final int CONFIRM_VERIFY_CODE_REG = BASE_CODE_256 + 3;
    public static final int CREATE_USER = BASE_CODE_256 + 4;
    public static final int REQUEST_CODE_261 = BASE_CODE_256 + 5;
    public static final int REQUEST_CODE_262 = BASE_CODE_256 + 6;
    // 修改密码
    public static final int CHANGE_PASSWORD = BASE_CODE_256 + 7;
    public static final int REQUEST_CODE_264 = BASE_CODE_256 + 8;
    public static final int REQUEST_CODE_265 = BASE_CODE_256 + 9;
    public static final int REQUEST_CODE_266 = BASE_CODE_256 + 10;
    public static final int REQUEST_CODE_267 = BASE_CODE_256 + 11;
    public static final int REQUEST_CODE_268 = BASE_CODE_256 + 12;
    public static final int REQUEST_CODE_269 = BASE_CODE_256 + 13;
    public static final int REQUEST_CODE_270 = BASE_CODE_256 + 14;
    public static final int REQUEST_CODE_271 = BASE_CODE_256 + 15;
    public static final int REQUEST_CODE_272 = BASE_CODE_256 + 16;
    public static final int REQUEST_CODE_273 = BASE_CODE_256 + 17;
    public static final int REQUEST_CODE_274 = BASE_CODE_256 + 18;
    public static final int REQUEST_CODE_275 = BASE_CODE_256 + 19;
    public static final int GET_CONFIG = BASE_CODE_256 + 20;
    public static final int REQUEST_CODE_277 = BASE_CODE_256 + 21;
    public static final int REQUEST_CODE_278 = BASE_CODE_256 + 22;
    public static final int REQUEST_CODE_279 = BASE_CODE_256 + 23;
    public static final int REQUEST_CODE_280 = BASE_CODE_256 + 24;
    public static final int REQUEST_CODE_281 = BASE_CODE_256 + 25;
    public static final int REQUEST_CODE_282 = BASE_CODE_256 + 26;
    public static final int REQUEST_CODE_283 = BASE_CODE_256 + 27;
    public static final int REQUEST_CODE_284 = BASE_CODE_256 + 28;
    public static final int REQUEST_CODE_285 = BASE_CODE_256 + 29;
    public static final int REQUEST_CODE_286 = BASE_CODE_256 + 30;
    public static final int REQUEST_CODE_287 = BASE_CODE_256 + 31;
    public static final int REQUEST_CODE_288 = BASE_CODE_256 + 32;
    public static final int REQUEST_CODE_289 = BASE_CODE_256 + 33;
    public static final int REQUEST_CODE_290 = BASE_CODE_256 + 34;
    public static final int REQUEST_CODE_291 = BASE_CODE_256 + 35;
    // 投诉、举报
    public static final int COMPLAIN                    = BASE_CODE_256 + 36;
    public static final int REQUEST_CODE_293 = BASE_CODE_256 + 37;
    public static final int REQUEST_CODE_294 = BASE_CODE_256 + 38;
    public static final int REQUEST_CODE_295 = BASE_CODE_256 + 39;
    public static final int REQUEST_CODE_296 = BASE_CODE_256 + 40;
    public static final int REQUEST_CODE_297 = BASE_CODE_256 + 41;
    public static final int REQUEST_CODE_298 = BASE_CODE_256 + 42;
    public static final int REQUEST_CODE_299 = BASE_CODE_256 + 43;
    // 修改密码（无需旧密码）
    public static final int CHANGE_PASSWORD_2 = BASE_CODE_256 + 44;
    public static final int REQUEST_CODE_301 = BASE_CODE_256 + 45;
    public static final int REQUEST_CODE_302 = BASE_CODE_256 + 46;
    public static final int REQUEST_CODE_303 = BASE_CODE_256 + 47;
    public static final int REQUEST_CODE_304 = BASE_CODE_256 + 48;
    public static final int REQUEST_CODE_305 = BASE_CODE_256 + 49;
    public static final int REQUEST_CODE_306 = BASE_CODE_256 + 50;
    public static final int REQUEST_CODE_307 = BASE_CODE_256 + 51;
    public static final int REQUEST_CODE_308 = BASE_CODE_256 + 52;
    public static final int REQUEST_CODE_309 = BASE_CODE_256 + 53;
    // 添加二手物品
    public static final int ADD_USED_TRADE              = BASE_CODE_256 + 54;
    public static final int REQUEST_CODE_311 = BASE_CODE_256 + 55;
    public static final int REQUEST_CODE_312 = BASE_CODE_256 + 56;
    public static final int REQUEST_CODE_313 = BASE_CODE_256 + 57;
    // 保存路线信息
    public static final int SAVE_RIDE_INFO = BASE_CODE_256 + 58;
    // 保存路线信息并同步另一角色的路线
    public static final int SAVE_RIDE_INFO_PARTNER      = BASE_CODE_256 + 59;
    public static final int UPDATE_RIDE_STATUS = BASE_CODE_256 + 60;
    public static final int REQUEST_CODE_317            = BASE_CODE_256 + 61;
    public static final int REQUEST_CODE_318            = BASE_CODE_256 + 62;
    public static final int REQUEST_CODE_319 = BASE_CODE_256 + 63;
    public static final int REQUEST_CODE_320 = BASE_CODE_256 + 64;
    public static final int REQUEST_CODE_321 = BASE_CODE_256 + 65;
    public static final int REQUEST_CODE_322 = BASE_CODE_256 + 66;
    public static final int REQUEST_CODE_323 = BASE_CODE_256 + 67;
    public static final int REQUEST_CODE_324 = BASE_CODE_256 + 68;
    public static final int REQUEST_CODE_325 = BASE_CODE_256 + 69;
    public static final int REQUEST_CODE_326 = BASE_CODE_256 + 70;
    public static final int REQUEST_CODE_327            = BASE_CODE_256 + 71;
    public static final int REQUEST_CODE_328            = BASE_CODE_256 + 72;
    // 根据ID批量获取商品
    public static final int BATCH_GET_GOOD              = BASE_CODE_256 + 73;
    public static final int REQUEST_CODE_330            = BASE_CODE_256 + 74;
    public static final int REQUEST_CODE_331            = BASE_CODE_256 + 75;
    public static final int REQUEST_CODE_332            = BASE_CODE_256 + 76;

    private static final int BASE_CODE_512 = 512;

    public static final int REQUEST_CODE_513 = BASE_CODE_512 + 1;
    public static final int REQUEST_CODE_514 = BASE_CODE_512 + 2;
    public static final int REQUEST_CODE_515 = BASE_CODE_512 + 3;

    private static final int BASE_CODE_768 = 768;

    /**
     * In this block ADVERT_CLICK takes the gap at 768 + 7 = 775.
     */
    public static final int REQUEST_CODE_769 = BASE_CODE_768 + 1;
    public static final int REQUEST_CODE_770 = BASE_CODE_768 + 2;
    public static final int REQUEST_CODE_771 = BASE_CODE_768 + 3;
    public static final int REQUEST_CODE_772 = BASE_CODE_768 + 4;
    public static final int REQUEST_CODE_773 = BASE_CODE_768 + 5;
    public static final int REQUEST_CODE_774 = BASE_CODE_768 + 6;
    // 广告点击统计
    public static final int ADVERT_CLICK                = BASE_CODE_768 + 7;
    public static final int REQUEST_CODE_776 = BASE_CODE_768 + 8;
    public static final int REQUEST_CODE_777 = BASE_CODE_768 + 9;
    public static final int REQUEST_CODE_778 = BASE_CODE_768 + 10;
    public static final int REQUEST_CODE_779 = BASE_CODE_768 + 11;
    public static final int REQUEST_CODE_780 = BASE_CODE_768 + 12;
    public static final int REQUEST_CODE_781 = BASE_CODE_768 + 13;

    private static final int BASE_CODE_1024 = 1024;

    /**
     * CANCEL_BILL and DELETE_BILL take the gaps at 1034 and 1035.
     */
    public static final int REQUEST_CODE_1025 = BASE_CODE_1024 + 1;
    public static final int REQUEST_CODE_1026 = BASE_CODE_1024 + 2;
    public static final int REQUEST_CODE_1027 = BASE_CODE_1024 + 3;
    public static final int REQUEST_CODE_1028 = BASE_CODE_1024 + 4;
    public static final int REQUEST_CODE_1029 = BASE_CODE_1024 + 5;
    public static final int REQUEST_CODE_1030 = BASE_CODE_1024 + 6;
    public static final int REQUEST_CODE_1031 = BASE_CODE_1024 + 7;
    public static final int REQUEST_CODE_1032 = BASE_CODE_1024 + 8;
    public static final int REQUEST_CODE_1033 = BASE_CODE_1024 + 9;
    // 取消账单
    public static final int CANCEL_BILL                 = BASE_CODE_1024 + 10;
    // 删除账单
    public static final int DELETE_BILL                 = BASE_CODE_1024 + 11;
    public static final int REQUEST_CODE_1036 = BASE_CODE_1024 + 12;

    private static final int BASE_CODE_1280 = 1280;

    public static final int REQUEST_CODE_1281 = BASE_CODE_1280 + 1;
    public static final int REQUEST_CODE_1282 = BASE_CODE_1280 + 2;
    public static final int REQUEST_CODE_1283 = BASE_CODE_1280 + 3;
    public static final int REQUEST_CODE_1284 = BASE_CODE_1280 + 4;
    public static final int REQUEST_CODE_1285 = BASE_CODE_1280 + 5;
    public static final int REQUEST_CODE_1286 = BASE_CODE_1280 + 6;
    public static final int REQUEST_CODE_1287 = BASE_CODE_1280 + 7;
    public static final int REQUEST_CODE_1288 = BASE_CODE_1280 + 8;
    public static final int REQUEST_CODE_1289 = BASE_CODE_1280 + 9;

    /**
     * <b>描述：</b>使用原始字符串形式的json data
     */
    private static class PassThroughJsonAdapter implements JsonDeserializer<JsonElement> {

        /**
         * Hands back the element Gson has already parsed, without converting it, by delegating to
         * identity.
         */
        @Override
        public JsonElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return identity(json, typeOfT, context);
        }

        /**
         * Returns its input unchanged and ignores typeOfT and context, so the caller receives the
         * same tree object that was passed in.
         */
        public JsonElement identity(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return json;
        }

    }

    /**
     * Shared by all requests for parsing the response envelope in ResponseHandler. The adapter is
     * registered for JsonElement, so a field of that type comes back as a raw tree for the
     * subclass to decode later.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(JsonElement.class, new PassThroughJsonAdapter()).create();

    /**
     * Created by newDelivery for each result. prepare either rewrites the stored result in place
     * via setResult or records an error code via update.
     */
    protected class ResponseHandler extends DeliveryTask {

        public ResponseHandler(HttpTask task, int type, int status, Object result) {
            super(task, type, status, result);
        }

        /**
         * Does nothing unless the delivery reports success, so failed deliveries keep their
         * original result.
         */
        @Override
        public void prepare() {
            if (isSuccess()) {
                Object result = getResult();
                if (result != null) {
                    try {
                        // Decoding runs inside the try, so any exception ends in the -57601
                        // branch. That includes the NullPointerException raised when Gson returns
                        // null for an empty body and getCode is then called.
                        Type type = new TypeToken<BaseData>() {
                        }.getType();
                        if (result instanceof String) {
                            BaseData baseData = gson.fromJson(
                                    (String) result, type);
                            // A code of 1 is the only success value: the envelope's data replaces
                            // the raw string as the result. Any other server code is passed to
                            // update unchanged with a null result, e.g. a code of 5 becomes
                            // update(1, 5).
                            if (baseData.getCode() == 1) {
                                setResult(baseData.getData());

                                // The sid is stored only when non-empty, so a response without one
                                // leaves the previously saved sid in place.
                                if (!TextUtils.isEmpty(baseData.getSid())) {
                                    AppPreferences.setSid(baseData.getSid());
                                }
                            } else {
                                setResult(null);
                                update(1, baseData.getCode());
                            }
                        } else {
                            // 响应不是字符串
                            update(1, -57600);
                        }
                    } catch (Exception e) {
                        // 解析失败
                        update(1, -57601);
                    }
                } else {
                    // 无响应数据
                    update(1, -57600);
                }
            }
        }

    }

    /**
     * The type is handed to HttpTask; subclasses pass one of the constants above.
     */
    protected ApiRequest(int type) {
        super(type);
    }

    /**
     * Final, so every subclass receives successful results only through handleResponse.
     */
    @Override
    protected final void onSuccess(Object result) {
        handleResponse(result);
    }

    /**
     * Also final: errors go to notifyError with the code and data as received, and subclasses get
     * no hook here.
     */
    @Override
    protected final void onFailure(int errorCode, Object data) {
        notifyError(errorCode, data);
    }

    /**
     * Used by subclasses when the envelope succeeded but the expected payload is missing. It
     * reports -57601 as both code and data, the same code prepare uses when parsing throws, so the
     * two cases share one code.
     */
    protected void reportError() {
        notifyError(-57601, -57601);
    }

    /**
     * Overrides the HttpTask factory so each delivered result is wrapped in a ResponseHandler. The
     * handler carries this request, its type, the status and the raw result.
     */
    @Override
    public DeliveryTask newDelivery(int reqType, int status, Object result) {
        return new ResponseHandler(this, reqType, status, result);
    }

    /**
     * Plain concatenation with no slash handling, so the caller supplies every separator.
     * "/user/manage/" + "createUser.do" and "/user/api/merchant" + "/good/cancelBill.do" both give
     * exactly one slash between the parts. The base comes from the system property cloudoor.api.base,
     * defaulting to the portal.
     */
    protected String buildUrl(String prefix, String s) {
        return System.getProperty("cloudoor.api.base", "https://zone.portal.example/portal-web") + prefix + s;
    }

    /**
     * A fresh HttpRequest is built on every call and passed to deliverResult. Subclasses'
     * buildRequest therefore reads the constructor's fields rather than consuming them.
     */
    @Override
    public void execute() {
        HttpRequest request = buildRequest();
        deliverResult(request);
    }

    /**
     * Subclasses return a request whose URL comes from buildUrl, with a JSON or URL-encoded body
     * where needed.
     */
    abstract public HttpRequest buildRequest();

    /**
     * Receives the success result. Subclasses in this package either ignore it and call
     * notifySuccess(null), or decode a JsonElement and call notifySuccess or reportError.
     */
    abstract protected void handleResponse(Object resp);

}
