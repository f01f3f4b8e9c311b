/*
 * Maps integer result codes to user-facing Chinese messages. getErrorMessage switches on the code
 * and returns one of the public constants, which callers can also use directly. Any code missing
 * from the switch gets UNKNOWN_ERROR, the same text as code -99. A few constants share identical
 * text, so different codes can show the same message.
 */
package com.brivavik.cloudoor.util;

public class ErrorMessages {

    /**
     * Send and receive limits state a cap of five per day in the text itself and are used for
     * codes -102 and -106.
     */
    public static final String SEND_COUNT_EXCEEDED = "用户发送次数超限（一天5次）";
    public static final String TEMP_KEY_EXISTS = "该用户已有该临时钥匙";
    public static final String RECEIVE_COUNT_EXCEEDED = "用户接收次数超限（一天5次）";
    public static final String CAR_NOT_LENT = "该车未在借用状态";
    public static final String ALREADY_SIGNED_IN = "已签到";
    public static final String CAR_LEND_SAME_HOUSEHOLD = "车只能借给同一住户的人";
    public static final String ALREADY_FRIEND = "该用户已是您的好友";
    public static final String CANNOT_ADD_SELF_FRIEND = "不能添加自己为好友";
    public static final String COMMUNITY_NOT_OPEN = "小区未开放";
    public static final String PAYMENT_CHANNEL_CLOSED = "支付渠道已关闭";
    public static final String PROPERTY_FEE_UNPAID = "小区尚未开通物业缴费";
    public static final String DUPLICATE_CARPOOL_INFO = "同角色(车主/乘客)拼车信息已存在";
    public static final String NO_DEFAULT_COMMUNITY = "非认证用户，无默认小区用户信息";
    public static final String NETWORK_REQUEST_ERROR = "网络请求出错了，请稍后重试";
    public static final String NETWORK_CANCELLING = "网络连接有问题，正在取消请求";
    public static final String NETWORK_ERROR = "网络连接出现了点问题";
    /**
     * Same text as NETWORK_ERROR, so codes -57347 and -57348 look the same to the user.
     */
    public static final String NETWORK_FAILURE = "网络连接出现了点问题";
    public static final String PARSE_ERROR = "数据解析出错";
    /**
     * Same text as PARSE_ERROR, so codes -57600 and -57601 look the same to the user.
     */
    public static final String DATA_PARSE_ERROR = "数据解析出错";
    public static final String NO_RED_PACKET = "遗憾，没抢到红包";
    public static final String INVALID_PARAMS = "请求参数有误";
    public static final String NOT_LOGGED_IN = "帐号未登录";
    public static final String UNKNOWN_ERROR = "出现了奇怪的未知错误";
    public static final String SMS_COUNT_EXCEEDED = "发送短信数量超出限制";
    public static final String VERIFY_CODE_WRONG = "验证码错误";
    public static final String VERIFY_CODE_EXPIRED = "验证码已失效, 请重新发送";
    public static final String PHONE_REGISTERED = "该手机号已被注册";
    public static final String PASSWORD_WEAK = "密码强度不够";
    public static final String NICKNAME_TAKEN = "该昵称已被使用";
    public static final String OLD_PASSWORD_WRONG = "旧密码不对";
    public static final String USERNAME_NOT_FOUND = "用户名不存在";
    public static final String LOGIN_FAILED = "用户名不存在或者密码不对";
    public static final String UPLOAD_TYPE_INVALID = "上传的文件类型无效";
    public static final String UPLOAD_TOO_LARGE = "文件大小超出限制，最大为5M";
    public static final String CAR_STILL_LENT = "该车还在借出中";
    public static final String USER_NOT_REGISTERED = "用户尚未注册云门app";
    public static final String CANNOT_AUTHORIZE_SELF = "您不能授权给自己";
    public static final String ONE_CAR_PER_COMMUNITY = "抱歉，在一个小区借和拥有同时最多只能拥有一辆车";
    public static final String SMS_TOO_FREQUENT = "发送短信过于频繁";

    /**
     * Returns the message for a code by a single switch, for example -30 gives VERIFY_CODE_WRONG
     * and -71 gives LOGIN_FAILED, while an unlisted code such as 0 or -3 falls to default and
     * gives UNKNOWN_ERROR. Case order does not matter, as every case ends with break. The result
     * is never null.
     */
    public static String getErrorMessage(int code) {
        String message;
        switch (code) {
        case -1:
            message = INVALID_PARAMS;
            break;
        case -2:
            message = NOT_LOGGED_IN;
            break;
        // -99 maps to UNKNOWN_ERROR explicitly, giving the same result as the default branch.
        case -99:
            message = UNKNOWN_ERROR;
            break;
        case -20:
            message = SMS_COUNT_EXCEEDED;
            break;
        case -30:
            message = VERIFY_CODE_WRONG;
            break;
        case -21:
            message = SMS_TOO_FREQUENT;
            break;
        case -31:
            message = VERIFY_CODE_EXPIRED;
            break;
        case -40:
            message = PHONE_REGISTERED;
            break;
        case -41:
            message = PASSWORD_WEAK;
            break;
        case -42:
            message = NICKNAME_TAKEN;
            break;
        case -51:
            message = OLD_PASSWORD_WRONG;
            break;
        case -72:
            message = USERNAME_NOT_FOUND;
            break;
        case -71:
            message = LOGIN_FAILED;
            break;
        case -77:
            message = UPLOAD_TYPE_INVALID;
            break;
        case -78:
            message = UPLOAD_TOO_LARGE;
            break;
        case -100:
            message = CAR_STILL_LENT;
            break;
        case -101:
            message = USER_NOT_REGISTERED;
            break;
        case -104:
            message = CANNOT_AUTHORIZE_SELF;
            break;
        case -105:
            message = ONE_CAR_PER_COMMUNITY;
            break;
        case -102:
            message = SEND_COUNT_EXCEEDED;
            break;
        case -103:
            message = TEMP_KEY_EXISTS;
            break;
        case -106:
            message = RECEIVE_COUNT_EXCEEDED;
            break;
        case -107:
            message = CAR_NOT_LENT;
            break;
        case -91:
            message = ALREADY_SIGNED_IN;
            break;
        case -108:
            message = CAR_LEND_SAME_HOUSEHOLD;
            break;
        case -150:
            message = ALREADY_FRIEND;
            break;
        case -151:
            message = CANNOT_ADD_SELF_FRIEND;
            break;
        case -109:
            message = COMMUNITY_NOT_OPEN;
            break;
        case -205:
            message = PAYMENT_CHANNEL_CLOSED;
            break;
        case -206:
            message = PROPERTY_FEE_UNPAID;
            break;
        case -410:
            message = DUPLICATE_CARPOOL_INFO;
            break;
        case -92:
            message = NO_DEFAULT_COMMUNITY;
            break;
        // The network and parsing codes run from here to -57601; a neighbouring code that is not
        // listed, such as -57349, falls to the default.
        case -57345:
            message = NETWORK_REQUEST_ERROR;
            break;
        case -57346:
            message = NETWORK_CANCELLING;
            break;
        case -57347:
            message = NETWORK_ERROR;
            break;
        case -57348:
            message = NETWORK_FAILURE;
            break;
        case -57600:
            message = PARSE_ERROR;
            break;
        case -57601:
            message = DATA_PARSE_ERROR;
            break;
        // -10001 selects NO_RED_PACKET.
        case -10001:
            message = NO_RED_PACKET;
            break;
        // Catches every code not listed above, positive ones included.
        default:
            message = UNKNOWN_ERROR;
            break;
        }
        return message;
    }
}
