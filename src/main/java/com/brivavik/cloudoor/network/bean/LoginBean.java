package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.HXAccount;
import com.brivavik.cloudoor.network.bean.meta.UserBasicInfo;
import java.io.Serializable;

/**
 * Answer of login.do and loginByVerifyCode.do: the user's profile and the chat account.
 */
public class LoginBean implements Serializable {
    private UserBasicInfo info;
    private Im im;

    public UserBasicInfo getInfo() {
        return info;
    }

    public void setInfo(UserBasicInfo info) {
        this.info = info;
    }

    public Im getIm() {
        return im;
    }

    public void setIm(Im im) {
        this.im = im;
    }

    /**
     * The "im" member of the answer, holding the chat account.
     */
    public static class Im implements Serializable {
        private HXAccount account;

        public HXAccount getAccount() {
            return account;
        }

        public void setAccount(HXAccount account) {
            this.account = account;
        }
    }

}
