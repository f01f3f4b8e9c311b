/*
 * Sends profile changes as a URL-encoded form and, on reply, copies the same values into the
 * locally stored account. buildRequest includes only fields that carry a value, so one request can
 * change any subset of the four.
 */
package com.brivavik.cloudoor.network.request2;

import android.text.TextUtils;

import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.BodyFormat;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

public class UpdateProfileRequest extends ApiRequest {
    private String portraitUrl;
    private String nickname;
    private Integer sex;
    private String birthday;

    public UpdateProfileRequest(String portraitUrl, String nickname, Integer sex, String birthday) {
        super(265);
        this.portraitUrl = portraitUrl;
        this.nickname = nickname;
        this.sex = sex;
        this.birthday = birthday;
    }

    @Override
    protected void handleResponse(Object respObj) {
        // The local update gets all four stored values, including any that were left out of the
        // request as empty or null; AccountDao decides how those are applied. It runs before
        // notifySuccess, so the stored account is already updated when listeners are called.
        AccountDao.getInstance().updateProfile(portraitUrl, nickname, sex, birthday);
        notifySuccess(null);
    }

    @Override
    public HttpRequest buildRequest() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(portraitUrl)) {
            params.put("portraitUrl", portraitUrl);
        }
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        if (sex != null) {
            // sex is sent as its decimal string; for example, 1 becomes "1".
            params.put("sex", sex.toString());
        }
        if (!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }
        String url = buildUrl("/user/manage/", "updateProfile.do");
        PostRequest request = new PostRequest(url, BodyFormat.VERSION_URL_ENCODED);
        request.setBody(new ByteArrayEntity(request.encodeParams(params)));
        return request;
    }
}
