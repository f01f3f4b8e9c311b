/*
 * Uploads a portrait image as a single multipart file part and returns the URL the server assigns.
 * buildRequest wraps the file under the part name "portrait", and handleResponse reads
 * "portraitUrl" from the JSON reply, reporting an error when it is empty.
 */
package com.brivavik.cloudoor.network.request2;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.http.multipart.ContentPart;
import com.brivavik.cloudoor.network.http.multipart.FilePart;
import com.brivavik.cloudoor.network.http.multipart.MultipartEntity;
import com.brivavik.cloudoor.network.request.BodyFormat;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadPortraitRequest extends ApiRequest {
    private File portraitFile;

    public UploadPortraitRequest(File portraitFile) {
        super(266);
        this.portraitFile = portraitFile;
    }

    @Override
    protected void handleResponse(Object respObj) {
        String portraitUrl = null;
        if (respObj != null && respObj instanceof JsonElement) {
            // Only an JsonElement response is read. Anything else leaves portraitUrl null.
            portraitUrl = ((JsonElement) respObj).getAsJsonObject().get("portraitUrl").getAsString();
        }
        // TextUtils.isEmpty covers both null and "", so either one leads to reportError.
        if (!TextUtils.isEmpty(portraitUrl)) {
            notifySuccess(portraitUrl);
        } else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/", "uploadPortrait.do");
        PostRequest request = new PostRequest(url, BodyFormat.VERSION_MULTI_PART);
        FilePart filePart = null;
        try {
            filePart = new FilePart("portrait", portraitFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ContentPart[] parts = null;
        if (filePart != null) {
            parts = new ContentPart[]{filePart};
        }
        request.setBody(new MultipartEntity(parts));
        return request;
    }
}
