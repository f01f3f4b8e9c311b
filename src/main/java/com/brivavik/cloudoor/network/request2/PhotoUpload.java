/*
 * Uploads a file in two steps. First, a GET request fetches a policy, a signature, a submit URL
 * and the final photo URL. Then handleResponse posts the file to that submit URL as a multipart
 * form. Success is reported with the photo URL only when all four values are present and the
 * upload returns HTTP 200. A failed upload goes to notifyError with a fixed code, while missing
 * values go to reportError. The upload runs synchronously inside handleResponse, on whatever
 * thread calls it.
 */
package com.brivavik.cloudoor.network.request2;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.http.HttpMethod;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.http.multipart.BodyPart;
import com.brivavik.cloudoor.network.http.multipart.FileBody;
import com.brivavik.cloudoor.network.http.multipart.MultipartEntity;
import com.brivavik.cloudoor.network.http.multipart.StringBody;
import com.brivavik.cloudoor.network.request.BodyFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/** 获得凭证||上传文件
 * @example
 *          <p>
 *          PhotoUpload(String type2,String ext,File source) <br>
 *          <p>
 *          上传成功后回调参数：<br>
 *          <ul>
 *          <li>String fileUrl</li>
 *          </ul>
 *          :
 *          <li>此API失败后回调reportError()</li>
 * @see #PhotoUpload
 */
public class PhotoUpload extends ApiRequest {

    /**
     * This is the local file to send. It is only opened when uploadFile builds the multipart body,
     * so a missing file surfaces only after the first request has already succeeded.
     */
    private File file;
    private String type2;
    private String ext;

    public PhotoUpload(String type2,String ext, File source) {
        super(283);
        this.type2 = type2;
        this.ext = ext;
        file = source;
    }

    @Override
    protected void handleResponse(Object rawResponse) {
        if(rawResponse != null && rawResponse instanceof JsonElement) {
            JsonElement res = ((JsonElement)rawResponse);
            // getString returns null for absent or JSON-null members, and the emptiness check
            // below turns any such value into reportError.
            String policy = getString(res, "policy");
            String signature = getString(res, "signature");
            String submitUrl = getString(res, "submitUrl");
            String fileUrl = getString(res, "photoUrl");

            if (!TextUtils.isEmpty(policy) && !TextUtils.isEmpty(signature) &&! TextUtils.isEmpty(submitUrl)
                    && !TextUtils.isEmpty(fileUrl)) {
                // The multipart post blocks until it completes. notifySuccess hands back the photo
                // URL from the first response, not anything from the upload reply.
                if (uploadFile(policy, signature, submitUrl)) {
                    notifySuccess(fileUrl);
                } else {
                    // A separate code marks an upload failure, distinct from a bad first response,
                    // which goes through reportError.
                    notifyError(-57345, null);
                }

            } else {
                reportError();
            }

        } else {
            reportError();
        }

    }

    private static String getString(JsonElement res, String name) {
        JsonElement value = res.getAsJsonObject().get(name);
        // This returns null both for a missing member and for an explicit JSON null, so callers
        // need only one check.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/file/", "getSignatureAndPolicy.do");
        com.brivavik.cloudoor.network.request.SimpleHttpRequest request = new com.brivavik.cloudoor.network.request.SimpleHttpRequest(url, HttpMethod.GET,
                BodyFormat.VERSION_URL_ENCODED);

        HashMap<String, String> requestMap = new HashMap<>();
        request.addParam("type", type2);
        request.addParam("ext", ext);
        request.setBody(new ByteArrayEntity(request.encodeParams(requestMap)));

        return request;
    }

    private boolean uploadFile(String policy, String signature, String submitUrl) {
        // The flag stays false unless the post completes with status 200.
        boolean success = false;
        // A new client is created for each upload, and its connection manager is shut down on
        // every exit path, including the early return when the file is not found.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(submitUrl);

        FileBody fileBody;
        try {
            // If FileBody throws FileNotFoundException, the upload ends here, before any network
            // call is made.
            fileBody = new FileBody("file", file);
        } catch (FileNotFoundException e) {
            client.getConnectionManager().shutdown();
            return success;
        }
        // The parts are added in this order: policy, then signature, then the file.
        BodyPart[] parts = { new StringBody("policy", policy),
                new StringBody("signature", signature), fileBody };

        post.setEntity(new MultipartEntity(parts));

        try {
            // Any exception from execute is caught and leaves success false. Only SC_OK counts, so
            // other 2xx codes such as 204 are treated as failures.
            success = client.execute(post).getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return success;
    }

}
