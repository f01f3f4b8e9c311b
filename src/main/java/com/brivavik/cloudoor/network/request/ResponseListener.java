/*
 * Routes the outcome of a numbered request to one overridable callback for that request.
 * dispatchResult takes a request code, a result int and an untyped payload, casts the payload to
 * the type that code carries and calls the matching handler. dispatchStringResult takes the same
 * codes with a text payload and calls a separate set of text handlers. Both dispatchers are final
 * and keep no state, so a subclass changes behaviour only by overriding the empty handlers it
 * cares about and leaves the rest as no-ops. A code with no case in a switch is dropped without
 * any call or exception.
 */
package com.brivavik.cloudoor.network.request;

import android.support.annotation.Nullable;

import com.brivavik.cloudoor.network.bean.DoorKeyBean;
import com.brivavik.cloudoor.network.bean.DownloadDoorBean;
import com.brivavik.cloudoor.network.bean.GetFamilyAndCarsBean;
import com.brivavik.cloudoor.network.bean.GetIsMerchantAdvertThumbBean;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertByPageBean;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertCommentsBean;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertPubTosBean;
import com.brivavik.cloudoor.network.bean.GetMyAuthKeysBean;
import com.brivavik.cloudoor.network.bean.GetMyRideInfoBean;
import com.brivavik.cloudoor.network.bean.GetOfficeSignsBean;
import com.brivavik.cloudoor.network.bean.GetPresentedUsersBean;
import com.brivavik.cloudoor.network.bean.GetRideInfoListBean;
import com.brivavik.cloudoor.network.bean.LoginBean;
import com.brivavik.cloudoor.network.bean.PropPaymentBean;
import com.brivavik.cloudoor.network.bean.SignBean;
import com.brivavik.cloudoor.network.bean.UserDetailBean;
import com.brivavik.cloudoor.network.bean.UuidsListBean;
import com.brivavik.cloudoor.network.bean.meta.AbstractBanner;
import com.brivavik.cloudoor.network.bean.meta.Almanac;
import com.brivavik.cloudoor.network.bean.meta.BaseRedPacket;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.bean.meta.Comment;
import com.brivavik.cloudoor.network.bean.meta.Config;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.network.bean.meta.Good;
import com.brivavik.cloudoor.network.bean.meta.HXAccount;
import com.brivavik.cloudoor.network.bean.meta.L1ZoneInfo;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MyAddress;
import com.brivavik.cloudoor.network.bean.meta.PropOrder;
import com.brivavik.cloudoor.network.bean.meta.PublishListBean;
import com.brivavik.cloudoor.network.bean.meta.RideInfo;
import com.brivavik.cloudoor.network.bean.meta.SearchFriend;
import com.brivavik.cloudoor.network.bean.meta.StarListBean;
import com.brivavik.cloudoor.network.bean.meta.Topic;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.network.bean.meta.UserBasicInfo;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;
import com.brivavik.cloudoor.util.ErrorMessages;

import java.util.List;
import java.util.Map;

/**
 * Has no fields and every handler body is empty, so an instance of this class on its own ignores
 * every result. Code that needs behaviour subclasses it and overrides only the handlers for the
 * codes it sends. All state lives in the subclass, and the dispatchers neither read nor change it.
 */
public class ResponseListener {

    /**
     * Runs one switch over the request code, and each case does at most one cast and one call
     * before returning, so a single call reaches at most one handler. A cast to a concrete class
     * throws ClassCastException before the handler runs when the payload's runtime type differs. A
     * null payload passes every reference cast and reaches the handler as null. Because the method
     * is final, subclasses can't change which code reaches which handler.
     */
    public final void dispatchResult(int request, int result, Object data) {
        // Java picks the case by value, not by position, so 515 placed among the 3xx codes and
        // 1031 to 1036 placed after 1289 still match correctly. A repeated label would not
        // compile, so each code maps to exactly one handler. There is no default branch, so 772,
        // 774, 777 or any other unlisted value returns without calling anything.
        switch (request) {
            case 1: {
                // Code 1 appears only in this switch. dispatchStringResult has no case 1, so text
                // sent for this code there reaches no handler.
                onLoopBack(result, (LoopBack) data);
                return;
            }
            case 257: {
                // Example: dispatchResult(257, 0, x) calls onVerifyCodeSent(0) and never reads x.
                // For this and the other result-only cases, any payload, including null or an
                // object of an unrelated type, is ignored without a cast.
                onVerifyCodeSent(result);
                return;
            }
            case 258: {
                onVerifyCodeConfirmed(result);
                return;
            }
            case 259: {
                onRegisterCodeConfirmed(result);
                return;
            }
            case 260: {
                onAccountCreated(result);
                return;
            }
            case 261: {
                // Codes 261 and 299 carry the same LoginBean type but reach different handlers,
                // onLogin and onLoginByVerifyCode. A subclass must override both to see logins
                // from either request.
                onLogin(result, (LoginBean) data);
                return;
            }
            case 262: {
                onUserInfo(result, (UserBasicInfo) data);
                return;
            }
            case 263: {
                onPasswordChanged(result);
                return;
            }
            case 264: {
                onUserLoggedOut(result);
                return;
            }
            case 265: {
                onProfileUpdated(result);
                return;
            }
            case 266: {
                // A String payload is handed over as is. Codes 283 and 1032 also carry a String,
                // but each reaches its own handler.
                onPortraitUploaded(result, (String) data);
                return;
            }
            case 267: {
                // onPasswordChecked takes a primitive boolean, so the Boolean is unboxed here, and
                // a null data throws NullPointerException before the handler runs.
                onPasswordChecked(result, (Boolean) data);
                return;
            }
            case 268: {
                onDoorDownload(result, (DownloadDoorBean) data);
                return;
            }
            case 269: {
                // Because of erasure, this cast checks only that the payload is a List. A list
                // holding other element types passes here, and the ClassCastException surfaces
                // later where the handler reads an element as MyAddress. Every List and Map case
                // below behaves the same way.
                onAddressList(result, (List<MyAddress>) data);
                return;
            }
            case 270: {
                onFamilyAndCars(result, (GetFamilyAndCarsBean) data);
                return;
            }
            case 271: {
                onCarKeyLent(result);
                return;
            }
            case 272: {
                onDoorKeyLent(result);
                return;
            }
            case 273: {
                onKeyReturned(result);
                return;
            }
            case 274: {
                onCarPositionUpdated(result);
                return;
            }
            case 275: {
                onTagList(result, (List<String>) data);
                return;
            }
            case 276: {
                onConfig(result, (Config) data);
                return;
            }
            case 277: {
                // An array cast, unlike the generic casts, is checked in full at run time: the
                // payload must be an int array. An Integer array or a List throws
                // ClassCastException here. A null payload passes through.
                onGridCounts(result, (int[]) data);
                return;
            }
            case 278: {
                onBannerList(result, (List<AbstractBanner>) data);
                return;
            }
            case 279: {
                onOfficeSignedIn(result, (SignBean) data);
                return;
            }
            case 280: {
                onOfficeSignedOut(result);
                return;
            }
            case 281: {
                onAlmanacList(result, (List<Almanac>) data);
                return;
            }
            case 282: {
                // The Long is unboxed for onServerTime(long), so a null data throws
                // NullPointerException here.
                onServerTime(result, ((Long) data));
                return;
            }
            case 283: {
                onPhotoUploaded(result, (String) data);
                return;
            }
            case 284: {
                onRedPacketGrabbed(result);
                return;
            }
            case 285: {
                onChatAccount(result, (HXAccount) data);
                return;
            }
            case 286: {
                onFriendList(result, (List<Friend>) data);
                return;
            }
            case 287: {
                onSearchFriendList(result, (List<SearchFriend>) data);
                return;
            }
            case 288: {
                onFriendInviteSent(result);
                return;
            }
            case 289: {
                onInvitationAccepted(result);
                return;
            }
            case 290: {
                onFriendRemoved(result);
                return;
            }
            case 291: {
                onUserDetailList(result, (List<UserDetailBean>) data);
                return;
            }
            case 292: {
                onComplaintSent(result);
                return;
            }
            case 293: {
                // Codes 293 and 294 both carry List<DoorKeyBean>, so the element type alone
                // doesn't tell the handlers apart. Only the code decides between onDoorKeyList and
                // onBorrowedKeyList.
                onDoorKeyList(result, (List<DoorKeyBean>) data);
                return;
            }
            case 294: {
                onBorrowedKeyList(result, (List<DoorKeyBean>) data);
                return;
            }
            case 295: {
                onAuthKeyList(result, (List< GetMyAuthKeysBean>) data);
                return;
            }
            case 296: {
                // Codes 275, 296 and 297 all carry List<String>, each to its own handler. Passing
                // the right list with the wrong code would still pass the cast and land in the
                // wrong handler.
                onFamilyAddressList(result, (List<String>) data);
                return;
            }
            case 297: {
                onRegisteredAccountList(result, (List<String>) data);
                return;
            }
            case 298: {
                onOfficeSigns(result, (GetOfficeSignsBean) data);
                return;
            }
            case 299: {
                onLoginByVerifyCode(result, (LoginBean) data);
                return;
            }
            case 300: {
                onPasswordReset(result);
                return;
            }
            case 301: {
                onTempZoneAuthGranted(result);
                return;
            }
            case 302: {
                // A null list passes the cast unchanged and reaches onZoneUserList, whose list
                // parameter is marked Nullable to match.
                onZoneUserList(result, (List<ZoneUser>)data);
                return;
            }
            case 303: {
                onPropPayment(result, (PropPaymentBean)data);
                return;
            }
            case 304: {
                // The Integer is unboxed for onTotalPayAmount(int), so a null data throws
                // NullPointerException here.
                onTotalPayAmount(result, ((Integer)data));
                return;
            }
            case 305: {
                onPropOrderList(result, (List<PropOrder>)data);
                return;
            }
            case 306: {
                onRedPacketList(result, (List<BaseRedPacket>)data);
                return;
            }
            case 307: {
                onZoneInfoList(result, (List<L1ZoneInfo>)data);
                return;
            }
            case 308: {
                onUsedTradeList(result, (List<UsedTrade>)data);
                return;
            }
            case 309: {
                // Codes 308, 309 and 1031 all deliver List<UsedTrade> to separate handlers. The
                // cast can't catch a list sent under the wrong one of these codes.
                onUsedTradeListByTypeAndScope(result, (List<UsedTrade>)data);
                return;
            }
            case 310: {
                // Codes 310, 311 and 313 each carry a single UsedTrade. In the same way, 314 to
                // 316 each carry a RideInfo and 320 and 321 each carry a Topic, so the code alone
                // chooses the handler.
                onUsedTradeAdded(result, (UsedTrade) data);
                return;
            }
            case 311: {
                onUsedTradeUpdated(result, (UsedTrade) data);
                return;
            }
            case 312: {
                onUsedTradeDeleted(result);
                return;
            }
            case 313: {
                onUsedTradeLoaded(result, (UsedTrade) data);
                return;
            }
            case 314: {
                onRideInfoAdded(result, (RideInfo) data);
                return;
            }
            case 315: {
                onRideInfoDetailsUpdated(result, (RideInfo) data);
                return;
            }
            case 316: {
                onRideInfoFinishedUpdated(result, (RideInfo) data);
                return;
            }
            case 317: {
                // Codes 317 and 318 deliver wrapper beans rather than lists, so a mismatch here
                // fails at this cast rather than later inside the handler.
                onMyRideInfo(result, (GetMyRideInfoBean) data);
                return;
            }
            case 318: {
                onRideInfoList(result, (GetRideInfoListBean)data);
                return;
            }
            case 319: {
                onSocialIgnored(result);
                return;
            }
            case 320: {
                onTopicAdded(result, (Topic) data);
                return;
            }
            case 321: {
                onTopicLoaded(result, (Topic) data);
                return;
            }
            case 322: {
                onTopicDeleted(result);
                return;
            }
            case 323: {
                onTopicList(result, (List<Topic>) data);
                return;
            }
            case 324: {
                onTopicListByScope(result, (List<Topic>) data);
                return;
            }
            case 325: {
                onTopicListByCity(result, (List<Topic>) data);
                return;
            }
            case 326: {
                onSocialLiked(result);
                return;
            }
            case 515: {
                // Code 515 sits between 326 and 327 only in the text. In dispatchStringResult the
                // same code reaches onAddActivityFailed.
                onEventAdded(result, (Event) data);
                return;
            }
            case 327: {
                // onSocialLikeStatus takes Boolean, not boolean, so unlike 267, 331 and 1283 a null
                // data reaches the handler as null.
                onSocialLikeStatus(result, (Boolean) data);
                return;
            }
            case 328: {
                onGoodList(result, (List<Good>) data);
                return;
            }
            case 329: {
                // Checks only that the payload is a Map. Wrong key or value types pass and throw
                // only when the handler reads an entry as String or Good.
                onGoodMap(result, (Map<String, Good>) data);
                return;
            }
            case 330: {
                onGoodStarUpdated(result);
                return;
            }
            case 331: {
                // Unboxed for onGoodStarStatus(boolean); a null data throws NullPointerException
                // here.
                onGoodStarStatus(result, (Boolean) data);
                return;
            }
            case 332: {
                // Codes 332 and 1033 both carry a Bill, to onBillCreated and onBillLoaded
                // respectively.
                onBillCreated(result, (Bill) data);
                return;
            }

            case 513: {
                onDoorLogUploaded(result);
                return;
            }
            case 514: {
                onUuidsList(result, (UuidsListBean) data);
                return;
            }

            case 769: {
                onMerchant(result, (Merchant) data);
                return;
            }
            case 770: {
                onAdvertPubTos(result, (GetMerchantAdvertPubTosBean) data);
                return;
            }
            case 771: {
                onAdvertByPage(result, (GetMerchantAdvertByPageBean) data);
                return;
            }
            // Codes 772, 774 and 777 between the merchant cases have no entry here or in
            // dispatchStringResult, so they are dropped by both.
            case 773: {
                onAdvertFavoriteAdded(result);
                return;
            }
            case 775: {
                onAdvertClickRecorded(result);
                return;
            }
            case 776: {
                onAdvertThumbAdded(result);
                return;
            }
            case 778: {
                onAdvertThumbStatus(result, (GetIsMerchantAdvertThumbBean) data);
                return;
            }
            case 779: {
                onAdvertComments(result, (GetMerchantAdvertCommentsBean) data);
                return;
            }
            case 780: {
                onAdvertCommentAdded(result);
                return;
            }
            case 781: {
                onAdvertThumbRemoved(result);
                return;
            }
            case 1025: {
                // Codes 1025 and 1026 carry single beans, while 1027 carries a raw list of Event.
                // A 1027 payload is therefore only checked as a List.
                onStarList(result, (StarListBean)data);
                return;
            }
            case 1026: {
                onPublishList(result, (PublishListBean)data);
                return;
            }
            case 1027: {
                onEventList(result, (List<Event>)data);
                return;
            }
            case 1028: {
                onEventJoinConfirmed(result);
                return;
            }
            case 1029: {
                onEventLoaded(result, (Event) data);
                return;
            }
            case 1030: {
                onPresentedUsers(result, (GetPresentedUsersBean) data);
                return;
            }
            case 1281: {
                onSocialCommented(result, (Comment) data);
                return;
            }
            case 1282: {
                onCommentList(result, (List<Comment>) data);
                return;
            }
            case 1283: {
                // Unboxed for the boolean parameter of onSocialStarStatus; a null data throws
                // NullPointerException here.
                onSocialStarStatus(result, (Boolean) data);
                return;
            }
            case 1284: {
                onSocialStarUpdated(result);
                return;
            }
            case 1285: {
                onCommentReported(result);
                return;
            }
            case 1286: {
                onSocialReported(result);
                return;
            }
            case 1287: {
                onSocialVisited(result);
                return;
            }
            case 1288: {
                onDefaultZoneUserSet(result);
                return;
            }
            case 1289: {
                // onDefaultZoneUserFetched takes only the result, so whatever payload arrives with
                // 1289 is discarded at this point. An override can't reach that payload through
                // this route.
                onDefaultZoneUserFetched(result);
                return;
            }
            // 1031 to 1036 come after 1289, and 1036 comes before 1034. Because matching is by
            // value, this order changes nothing.
            case 1031: {
                onUsedTradeListByTypeAndCity(result, (List<UsedTrade>)data);
                return;
            }
            case 1032: {
                // The payload for 1032 must be a String or null. Any other type throws
                // ClassCastException before onBillCharge runs.
                onBillCharge(result, (String) data);
                return;
            }
            case 1033: {
                onBillLoaded(result, (Bill) data);
                return;
            }
            case 1036: {
                onBillList(result, (List<Bill>) data);
                return;
            }
            case 1034: {
                onBillCancelled(result);
                return;
            }
            case 1035: {
                onBillDeleted(result);
                return;
            }
        }
    }

    /**
     * First checks the text against ErrorMessages' text for -2, then switches on the code to reach
     * one text handler. The check calls equalsIgnoreCase on data itself, so a null data throws
     * NullPointerException before any handler runs. As a result, every text handler below receives
     * non-null text.
     */
    public final void dispatchStringResult(int what, int result, String data) {
        // the text for result code -2 goes to one handler whatever the request
        if (data.equalsIgnoreCase(ErrorMessages.getErrorMessage(-2))) {
            // Because this test runs before the switch, matching text for any code, such as 261,
            // never reaches that code's own handler, such as onLoginFailed. The match ignores
            // letter case. The request code is not passed on, so onNotLoggedIn can't tell which
            // request the text came from.
            onNotLoggedIn(result, data);
            return;
        }
        // These codes are separate from the ones in dispatchResult. Here 257 reaches
        // onRequestVerifyCodeFailed; there it reaches onVerifyCodeSent.
        switch (what) {
            case 257: {
                onRequestVerifyCodeFailed(result, data);
                return;
            }
            case 258: {
                onConfirmVerifyCodeFailed(result, data);
                return;
            }
            case 259: {
                onConfirmVerifyCodeForRegisterFailed(result, data);
                return;
            }
            case 260: {
                onCreateUserFailed(result, data);
                return;
            }
            case 261: {
                onLoginFailed(result, data);
                return;
            }
            case 262: {
                onGetProfileFailed(result, data);
                return;
            }
            case 263: {
                onChangePasswordFailed(result, data);
                return;
            }
            case 264: {
                onUserLogoutFailed(result, data);
                return;
            }
            case 265: {
                onUpdateProfileFailed(result, data);
                return;
            }
            case 266: {
                onUploadPortraitFailed(result, data);
                return;
            }
            case 267: {
                onVerifyPasswordFailed(result, data);
                return;
            }
            case 268: {
                onDownloadDoorFailed(result, data);
                return;
            }
            case 269: {
                onGetMyAddressFailed(result, data);
                return;
            }
            case 270: {
                onGetFamilyUserAndCarsFailed(result, data);
                return;
            }
            case 271: {
                onLendCarKeyFailed(result, data);
                return;
            }
            case 272: {
                onLendDoorKeyFailed(result, data);
                return;
            }
            case 273: {
                onRemandKeyFailed(result, data);
                return;
            }
            case 274: {
                onUpdateCarPosStatusFailed(result, data);
                return;
            }
            case 275: {
                onGetTagsFailed(result, data);
                return;
            }
            case 276: {
                onGetConfigFailed(result, data);
                return;
            }
            case 277: {
                onGetGridCountFailed(result, data);
                return;
            }
            case 278: {
                onGetBannerRotateFailed(result, data);
                return;
            }
            case 279: {
                onOfficeSignInFailed(result, data);
                return;
            }
            case 280: {
                onOfficeSignOutFailed(result, data);
                return;
            }
            case 281: {
                onGetLaohuangliFailed(result, data);
                return;
            }
            case 282: {
                onServerTimeFailed(result, data);
                return;
            }
            case 283: {
                onUploadPhotoFailed(result, data);
                return;
            }
            case 284: {
                onGrabRedPacketFailed(result, data);
                return;
            }
            case 285: {
                onGetImAccountFailed(result, data);
                return;
            }
            case 286: {
                onGetFriendsFailed(result, data);
                return;
            }
            case 287: {
                onSearchUserFailed(result, data);
                return;
            }
            case 288: {
                onFriendInviteFailed(result, data);
                return;
            }
            case 289: {
                onAcceptInvitationFailed(result, data);
                return;
            }
            case 290: {
                onRemoveFriendFailed(result, data);
                return;
            }
            case 291: {
                onUsersDetailFailed(result, data);
                return;
            }
            case 292: {
                onComplainFailed(result, data);
                return;
            }
            case 293: {
                onMyKeysFailed(result, data);
                return;
            }
            case 294: {
                onMyBorrowKeysFailed(result, data);
                return;
            }
            case 295: {
                onMyAuthKeysFailed(result, data);
                return;
            }
            case 296: {
                onFamilyAddressListFailed(result, data);
                return;
            }
            case 297: {
                onIsUserRegFailed(result, data);
                return;
            }
            case 298: {
                onOfficeSignsFailed(result, data);
                return;
            }
            case 299: {
                onLoginByVerifyCodeFailed(result, data);
                return;
            }
            case 300: {
                onResetPasswordFailed(result, data);
                return;
            }
            case 301: {
                onTempAuthForPublicZoneFailed(result, data);
                return;
            }
            case 302: {
                onMyZoneUsersFailed(result, data);
                return;
            }
            case 303: {
                onPropPaymentFailed(result, data);
                return;
            }
            case 304: {
                onMyTotalPayAmountFailed(result, data);
                return;
            }
            case 305: {
                onMySuccPropOrdersFailed(result, data);
                return;
            }
            case 306: {
                onAvailableRedPacketsFailed(result, data);
                return;
            }
            case 307: {
                onMyL1ZonesFailed(result, data);
                return;
            }
            case 308: {
                onUsedTradeListFailed(result, data);
                return;
            }
            case 309: {
                onUsedTradeListByTypeAndScopeFailed(result, data);
                return;
            }
            case 310: {
                onAddUsedTradeFailed(result, data);
                return;
            }
            case 311: {
                onUpdateUsedTradeFailed(result, data);
                return;
            }
            case 312: {
                onDeleteUsedTradeFailed(result, data);
                return;
            }
            case 313: {
                onGetUsedTradeFailed(result, data);
                return;
            }
            case 314: {
                onAddRideInfoFailed(result, data);
                return;
            }
            case 315: {
                onUpdateRideInfoFailed(result, data);
                return;
            }
            case 316: {
                onUpdateRideInfoFinishedFailed(result, data);
                return;
            }
            case 317: {
                onGetMyRideInfoFailed(result, data);
                return;
            }
            case 318: {
                onRideInfoListFailed(result, data);
                return;
            }
            case 319: {
                onIgnoreSocialFailed(result, data);
                return;
            }
            case 320: {
                onAddTopicFailed(result, data);
                return;
            }
            case 321: {
                onGetTopicFailed(result, data);
                return;
            }
            case 322: {
                onDeleteTopicFailed(result, data);
                return;
            }
            case 323: {
                onTopicListFailed(result, data);
                return;
            }
            case 324: {
                onTopicListByScopeFailed(result, data);
                return;
            }
            case 325: {
                onTopicListByCityFailed(result, data);
                return;
            }
            case 326: {
                onLikeSocialFailed(result, data);
                return;
            }
            case 327: {
                onIsLikeSocialFailed(result, data);
                return;
            }
            case 328: {
                onGoodListFailed(result, data);
                return;
            }
            case 329: {
                onBatchGetGoodByIdsFailed(result, data);
                return;
            }
            case 330: {
                onStarGoodFailed(result, data);
                return;
            }
            case 331: {
                // 331 goes to onIsStarredGoodFailed, separate from 327, which goes to
                // onIsLikeSocialFailed.
                onIsStarredGoodFailed(result, data);
                return;
            }
            case 332: {
                onNewBillFailed(result, data);
                return;
            }
            case 513: {
                onStatAddFailed(result, data);
                return;
            }
            case 514: {
                onIbeaconByUserLocationFailed(result, data);
                return;
            }
            // 515 is ordered numerically here, but in dispatchResult it sits between 326 and 327.
            // Its text goes to onAddActivityFailed, while its object payload goes to onEventAdded.
            case 515: {
                onAddActivityFailed(result, data);
                return;
            }
            case 769: {
                onGetMerchantFailed(result, data);
                return;
            }
            case 770: {
                onAdvertPubTosFailed(result, data);
                return;
            }
            case 771: {
                onAdvertsByPageFailed(result, data);
                return;
            }
            case 773: {
                onAddAdvertFavoriteFailed(result, data);
                return;
            }
            case 775: {
                onAdvertClickFailed(result, data);
                return;
            }
            case 776: {
                onAdvertThumbFailed(result, data);
                return;
            }
            case 778: {
                onIsAdvertThumbFailed(result, data);
                return;
            }
            case 779: {
                onAdvertCommentsFailed(result, data);
                return;
            }
            case 780: {
                onAddAdvertCommentFailed(result, data);
                return;
            }
            case 781: {
                onRemoveAdvertThumbFailed(result, data);
                return;
            }
            case 1025: {
                onStarListFailed(result, data);
                return;
            }
            case 1026: {
                onPublishListFailed(result, data);
                return;
            }
            case 1027: {
                onActivityListFailed(result, data);
                return;
            }
            // Text for 1028 goes to onPresentSocialFailed, while the result-only outcome of the
            // same code goes to onEventJoinConfirmed.
            case 1028: {
                onPresentSocialFailed(result, data);
                return;
            }
            case 1029: {
                onGetActivityFailed(result, data);
                return;
            }
            case 1030: {
                onPresentedUsersFailed(result, data);
                return;
            }
            case 1031: {
                onUsedTradeListByTypeAndCityFailed(result, data);
                return;
            }
            case 1032: {
                onPayBillFailed(result, data);
                return;
            }

            // Unlike dispatchResult, this switch lists 1031 to 1036 in order. Order has no effect
            // on matching in either switch.
            case 1033: {
                onGetBillFailed(result, data);
                return;
            }
            case 1034: {
                onCancelBillFailed(result, data);
                return;
            }
            case 1035: {
                onDeleteBillFailed(result, data);
                return;
            }
            case 1036: {
                onMyBillListFailed(result, data);
                return;
            }
            case 1281: {
                onCommentSocialFailed(result, data);
                return;
            }
            case 1282: {
                onCommentListFailed(result, data);
                return;
            }
            case 1283: {
                onIsStarredSocialFailed(result, data);
                return;
            }
            case 1284: {
                onStarSocialFailed(result, data);
                return;
            }
            case 1285: {
                onTipoffCommentFailed(result, data);
                return;
            }
            case 1286: {
                onTipoffSocialFailed(result, data);
                return;
            }

            case 1287: {
                onVisitSocialFailed(result, data);
                return;
            }
            case 1288: {
                onSetDefaultZoneUserFailed(result, data);
                return;
            }
            case 1289: {
                onMyDefaultZoneUserFailed(result, data);
                return;
            }

        }
    }

    /**
     * Reached only from code 1 in dispatchResult. loopBack is null when the payload was null, and
     * the default body ignores it.
     */
    public void onLoopBack(int result, LoopBack loopBack) {
    }

    /**
     * From here on, each single-int handler receives dispatchResult's result argument, whatever
     * its parameter is named. No payload is forwarded to any of them.
     */
    public void onVerifyCodeSent(int requestId) {
    }

    public void onVerifyCodeConfirmed(int requestId) {
    }

    public void onRegisterCodeConfirmed(int requestId) {
    }

    public void onAccountCreated(int requestId) {
    }

    public void onPasswordChanged(int requestId) {
    }

    public void onUserLoggedOut(int requestId) {
    }

    public void onProfileUpdated(int requestId) {
    }

    public void onPasswordReset(int requestId) {
    }

    public void onRedPacketGrabbed(int requestId) {
    }

    /**
     * Request 319 succeeded; the int is the id its send method returned.
     */
    public void onSocialIgnored(int requestId) {
    }

    public void onTopicDeleted(int requestId) {
    }

    public void onSocialLiked(int requestId) {
    }

    public void onFriendInviteSent(int requestId) {
    }

    public void onAdvertClickRecorded(int requestId) {
    }

    public void onAdvertThumbAdded(int requestId) {
    }

    public void onEventJoinConfirmed(int requestId) {
    }

    /**
     * Code 1283 calls this. The first parameter, named dialog, receives the result. Because the
     * Boolean is unboxed before the call, an override never sees a null flag.
     */
    public void onSocialStarStatus(int dialog, boolean on) {
    }

    public void onSocialStarUpdated(int requestId) {
    }

    public void onCommentReported(int requestId) {
    }

    public void onSocialReported(int requestId) {
    }

    public void onSocialVisited(int requestId) {
    }

    public void onDefaultZoneUserSet(int requestId) {
    }

    public void onDefaultZoneUserFetched(int requestId) {
    }

    public void onBillCancelled(int requestId) {
    }

    public void onBillDeleted(int requestId) {
    }

    /* callback */

    public void onInvitationAccepted(int requestId) {
    }

    /**
     * Request 290 succeeded; the int is the id its send method returned.
     */
    public void onFriendRemoved(int requestId) {
    }

    /**
     * Reached from code 292. The payload for that code is never read.
     */
    public void onComplaintSent(int requestId) {
    }

    public void onOfficeSignedOut(int requestId) {
    }

    public void onCarPositionUpdated(int requestId) {
    }

    public void onGoodStarUpdated(int requestId) {
    }

    public void onKeyReturned(int requestId) {
    }

    /**
     * Reached from code 272, while code 271 goes to onCarKeyLent. Both are result-only, so an
     * override can't tell lent keys apart by payload.
     */
    public void onDoorKeyLent(int requestId) {
    }

    /* callback - specific */

    public void onLogin(int result, LoginBean bean) {
    }

    /**
     * Code 299 calls this with the same LoginBean type that 261 sends to onLogin. bean is null
     * when the payload was null.
     */
    public void onLoginByVerifyCode(int result, LoginBean bean) {
    }

    /**
     * Reached from code 262. userInfo may be null, because the cast in dispatchResult lets null
     * through.
     */
    public void onUserInfo(int result, UserBasicInfo userInfo) {
    }

    /**
     * Reached from code 276. The Config object is passed without any check beyond the cast.
     */
    public void onConfig(int result, Config config) {
    }

    public void onTempZoneAuthGranted(int requestId) {
    }

    public void onPortraitUploaded(int result, String message) {
    }

    /**
     * Reached from code 267. Unboxing in the caller guarantees flag is a real true or false value
     * here.
     */
    public void onPasswordChecked(int result, boolean flag) {
    }

    /**
     * Reached from code 269. The list may be null, and its elements were never type-checked, so
     * reading one can throw ClassCastException if the sender put other types in it.
     */
    public void onAddressList(int result, List<MyAddress> list) {
    }

    public void onFamilyAndCars(int result, GetFamilyAndCarsBean bean) {
    }

    public void onPhotoUploaded(int result, String title) {
    }

    /**
     * Reached from code 277. The dispatcher checks neither null nor length, so the array can be
     * null or of any size.
     */
    public void onGridCounts(int result, int[] array) {
    }

    public void onBannerList(int result, List<AbstractBanner> list) {
    }

    public void onOfficeSignedIn(int result, SignBean bean) {
    }

    /**
     * Reached from code 286. The list is passed by reference, so an override sees the same list
     * object that dispatchResult received.
     */
    public void onFriendList(int result, List<Friend> list) {
    }

    public void onSearchFriendList(int result, List<SearchFriend> list) {
    }

    /**
     * Reached from code 275, one of three List<String> codes, alongside 296 for
     * onFamilyAddressList and 297 for onRegisteredAccountList.
     */
    public void onTagList(int result, List<String> list) {
    }

    public void onUserDetailList(int result, List<UserDetailBean> list) {
    }

    public void onDoorKeyList(int result, List<DoorKeyBean> list) {
    }

    public void onBorrowedKeyList(int result, List<DoorKeyBean> list) {
    }

    /**
     * Reached from code 295. As with the other list handlers, only the List type was checked at
     * run time.
     */
    public void onAuthKeyList(int result, List< GetMyAuthKeysBean> list) {
    }

    public void onEventList(int result, List<Event> list) {
    }

    public void onFamilyAddressList(int result, List<String> list) {
    }

    public void onRegisteredAccountList(int result, List<String> list) {
    }

    public void onOfficeSigns(int result, GetOfficeSignsBean bean) {
    }

    /**
     * Reached from code 285 with an HXAccount, or null when no payload was given.
     */
    public void onChatAccount(int result, HXAccount account) {
    }

    /**
     * Reached from code 271. The parameter receives the result, and the payload is dropped.
     */
    public void onCarKeyLent(int requestId) {
    }

    public void onDoorDownload(int result, DownloadDoorBean beanDoor) {
    }

    /**
     * Reached from code 281, whose text counterpart in dispatchStringResult is
     * onGetLaohuangliFailed.
     */
    public void onAlmanacList(int result, List<Almanac> list) {
    }

/*zone*/

    public void onZoneUserList(int icon, @Nullable List<ZoneUser> list) {
    }

    /**
     * Reached from code 303. Code 304 reports through onTotalPayAmount and code 305 through
     * onPropOrderList.
     */
    public void onPropPayment(int result, PropPaymentBean propPaymentBean) {
    }

    public void onPropOrderList(int result, List<PropOrder> list) {
    }

    public void onRedPacketList(int result, List<BaseRedPacket> list) {
    }

    /**
     * Reached from code 307 with a List<L1ZoneInfo>. The list may be null.
     */
    public void onZoneInfoList(int result, List<L1ZoneInfo> list) {
    }

/*used trade*/

    public void onUsedTradeList(int result, List<UsedTrade> list) {
    }

    /**
     * Reached from code 309. Code 308 and code 1031 carry the same element type to onUsedTradeList
     * and onUsedTradeListByTypeAndCity.
     */
    public void onUsedTradeListByTypeAndScope(int result, List<UsedTrade> list) {
    }

    public void onUsedTradeListByTypeAndCity(int result, List<UsedTrade> list) {
    }

    /**
     * Reached from code 310. Code 311 reports through onUsedTradeUpdated and code 313 through
     * onUsedTradeLoaded, all with one UsedTrade.
     */
    public void onUsedTradeAdded(int result, UsedTrade usedTrade) {
    }

    public void onUsedTradeUpdated(int result, UsedTrade usedTrade) {
    }

    /**
     * Reached from code 312. It takes no payload, unlike the other used-trade handlers.
     */
    public void onUsedTradeDeleted(int requestId) {
    }

    public void onUsedTradeLoaded(int result, UsedTrade usedTrade) {
    }

// ride info

    public void onRideInfoAdded(int result, RideInfo rideInfo) {
    }

    /**
     * Reached from code 315. Code 316 sends its RideInfo to onRideInfoFinishedUpdated instead.
     */
    public void onRideInfoDetailsUpdated(int result, RideInfo rideInfo) {
    }

    public void onRideInfoFinishedUpdated(int result, RideInfo rideInfo) {
    }

    /**
     * Reached from code 317, with code 318 going to onRideInfoList. Both payloads are single
     * beans, not raw lists.
     */
    public void onMyRideInfo(int result, GetMyRideInfoBean bean) {
    }

    public void onRideInfoList(int result, GetRideInfoListBean bean) {
    }


    /**
     * Reached from code 320. Code 321 sends a Topic to onTopicLoaded, and code 322 reports a
     * deletion with no payload.
     */
    public void onTopicAdded(int result, Topic topic) {
    }

    public void onTopicLoaded(int result, Topic topic) {
    }

    /**
     * Codes 323, 324 and 325 deliver List<Topic> to this handler and the next two, chosen only by
     * code.
     */
    public void onTopicList(int result, List<Topic> topics) {
    }

    public void onTopicListByScope(int result, List<Topic> topics) {
    }

    public void onTopicListByCity(int result, List<Topic> topics) {
    }

    /**
     * Reached from code 515, which is listed out of numeric order in dispatchResult. Code 1029
     * sends its Event to onEventLoaded.
     */
    public void onEventAdded(int result, Event event) {
    }

    public void onEventLoaded(int result, Event event) {
    }

    /**
     * Code 327 passes the Boolean without unboxing, so bool can be true, false or null. An
     * override that unboxes it must handle null itself.
     */
    public void onSocialLikeStatus(int result, Boolean bool) {
    }

    /**
     * Reached from code 304. The int comes from unboxing an Integer payload in dispatchResult, so
     * it is never null here.
     */
    public void onTotalPayAmount(int result, int i) {
    }

    /**
     * Reached from code 282. The value is the Long payload unboxed, with no conversion of units or
     * range.
     */
    public void onServerTime(int result, long l) {
    }

    public void onGoodList(int result, List<Good> goods) {
    }

    /**
     * Reached from code 329. The map may be null, and its key and value types were not checked at
     * dispatch.
     */
    public void onGoodMap(int result, Map<String, Good> goodMap) {
    }

    /**
     * Request 331. The parameter is the unboxed Boolean payload of that request.
     */
    public void onGoodStarStatus(int result, boolean starred) {
    }

    public void onBillCreated(int result, Bill bill) {
    }

    /**
     * Reached from code 1032 with a String payload, passed as title. It may be null.
     */
    public void onBillCharge(int result, String title) {
    }

    public void onBillLoaded(int result, Bill bill) {
    }

    /**
     * Reached from code 1036, which dispatchResult lists before 1034 and 1035.
     */
    public void onBillList(int result, List<Bill> bills) {
    }

    /**
     * Reached from code 513. It gets only the result, while code 514 delivers a UuidsListBean to
     * onUuidsList.
     */
    public void onDoorLogUploaded(int requestId) {
    }

    public void onUuidsList(int result, UuidsListBean uuidsListBean) {
    }

/* merchant */

    public void onMerchant(int result, Merchant merchant) {
    }


    /**
     * Reached from code 770. Codes 771, 778 and 779 deliver their own bean types to the handlers
     * that follow.
     */
    public void onAdvertPubTos(int result, GetMerchantAdvertPubTosBean bean) {
    }

    public void onAdvertByPage(int result, GetMerchantAdvertByPageBean bean) {
    }

    /**
     * Result-only handlers for codes 773, 780 and 781 are grouped here. No payload reaches any of
     * them.
     */
    public void onAdvertFavoriteAdded(int requestId) {
    }

    public void onAdvertCommentAdded(int requestId) {
    }

    public void onAdvertThumbStatus(int result, GetIsMerchantAdvertThumbBean bean) {
    }

    public void onAdvertComments(int result, GetMerchantAdvertCommentsBean bean) {
    }

    public void onAdvertThumbRemoved(int requestId) {
    }

    /* social */

    public void onStarList(int result, StarListBean bean) {
    }

    /**
     * Reached from code 1026. Code 1030 sends a GetPresentedUsersBean to onPresentedUsers.
     */
    public void onPublishList(int result, PublishListBean bean) {
    }

    public void onPresentedUsers(int result, GetPresentedUsersBean bean) {
    }

    public void onSocialCommented(int result, Comment comment) {
    }

    /**
     * Reached from code 1282. Code 1281 sends a single Comment to onSocialCommented.
     */
    public void onCommentList(int result, List<Comment> list) {
    }

    /* text results */

    public void onNotLoggedIn(int result, String data) {
    }

    /**
     * Every text handler from here on is reached only from dispatchStringResult, for one code,
     * when the text doesn't match the -2 text. data is never null, because the dispatcher has
     * already called equalsIgnoreCase on it.
     */
    public void onRequestVerifyCodeFailed(int result, String data) {
    }

    public void onConfirmVerifyCodeFailed(int result, String data) {
    }

    public void onConfirmVerifyCodeForRegisterFailed(int result, String data) {
    }

    public void onCreateUserFailed(int result, String data) {
    }

    /**
     * Reached for code 261 unless the text matched the -2 text, in which case onNotLoggedIn runs
     * instead and this handler does not.
     */
    public void onLoginFailed(int result, String data) {
    }

    public void onGetProfileFailed(int result, String data) {
    }

    public void onChangePasswordFailed(int result, String data) {
    }

    public void onUserLogoutFailed(int result, String data) {
    }

    public void onUpdateProfileFailed(int result, String data) {
    }

    public void onUploadPortraitFailed(int result, String data) {
    }

    /**
     * Text counterpart of code 267. It receives the text unchanged, with no unboxing step as on
     * the object path.
     */
    public void onVerifyPasswordFailed(int result, String data) {
    }

    public void onDownloadDoorFailed(int result, String data) {
    }

    public void onGetMyAddressFailed(int result, String data) {
    }

    public void onGetFamilyUserAndCarsFailed(int result, String data) {
    }

    public void onLendCarKeyFailed(int result, String data) {
    }

    public void onLendDoorKeyFailed(int result, String data) {
    }

    public void onRemandKeyFailed(int result, String data) {
    }

    public void onUpdateCarPosStatusFailed(int result, String data) {
    }

    public void onGetTagsFailed(int result, String data) {
    }

    public void onGetConfigFailed(int result, String data) {
    }

    public void onGetGridCountFailed(int result, String data) {
    }

    public void onGetBannerRotateFailed(int result, String data) {
    }

    public void onOfficeSignInFailed(int result, String data) {
    }

    public void onOfficeSignOutFailed(int result, String data) {
    }

    /**
     * Reached for code 281, whose object payload goes to onAlmanacList.
     */
    public void onGetLaohuangliFailed(int result, String data) {
    }

    /**
     * Reached for code 282. The text is passed as received, and any parsing is up to the override.
     */
    public void onServerTimeFailed(int result, String data) {
    }

    public void onUploadPhotoFailed(int result, String data) {
    }

    public void onGrabRedPacketFailed(int result, String data) {
    }

    public void onGetImAccountFailed(int result, String data) {
    }

    public void onGetFriendsFailed(int result, String data) {
    }

    public void onSearchUserFailed(int result, String data) {
    }

    public void onFriendInviteFailed(int result, String data) {
    }

    public void onAcceptInvitationFailed(int result, String data) {
    }

    public void onRemoveFriendFailed(int result, String data) {
    }

    public void onUsersDetailFailed(int result, String data) {
    }

    public void onComplainFailed(int result, String data) {
    }

    public void onMyKeysFailed(int result, String data) {
    }

    public void onMyBorrowKeysFailed(int result, String data) {
    }

    public void onMyAuthKeysFailed(int result, String data) {
    }

    public void onFamilyAddressListFailed(int result, String data) {
    }

    public void onIsUserRegFailed(int result, String data) {
    }

    public void onOfficeSignsFailed(int result, String data) {
    }

    /**
     * Reached for code 299. Text for code 261 goes to onLoginFailed instead.
     */
    public void onLoginByVerifyCodeFailed(int result, String data) {
    }

    public void onResetPasswordFailed(int result, String data) {
    }

    public void onTempAuthForPublicZoneFailed(int result, String data) {
    }

    public void onMyZoneUsersFailed(int result, String data) {
    }

    public void onPropPaymentFailed(int result, String data) {
    }

    public void onMyTotalPayAmountFailed(int result, String data) {
    }

    public void onMySuccPropOrdersFailed(int result, String data) {
    }

    public void onAvailableRedPacketsFailed(int result, String data) {
    }

    public void onMyL1ZonesFailed(int result, String data) {
    }

    public void onUsedTradeListFailed(int result, String data) {
    }

    public void onUsedTradeListByTypeAndScopeFailed(int result, String data) {
    }

    public void onAddUsedTradeFailed(int result, String data) {
    }

    public void onUpdateUsedTradeFailed(int result, String data) {
    }

    public void onDeleteUsedTradeFailed(int result, String data) {
    }

    public void onGetUsedTradeFailed(int result, String data) {
    }

    public void onAddRideInfoFailed(int result, String data) {
    }

    public void onUpdateRideInfoFailed(int result, String data) {
    }

    public void onUpdateRideInfoFinishedFailed(int result, String data) {
    }

    public void onGetMyRideInfoFailed(int result, String data) {
    }

    public void onRideInfoListFailed(int result, String data) {
    }

    public void onIgnoreSocialFailed(int result, String data) {
    }

    public void onAddTopicFailed(int result, String data) {
    }

    public void onGetTopicFailed(int result, String data) {
    }

    public void onDeleteTopicFailed(int result, String data) {
    }

    public void onTopicListFailed(int result, String data) {
    }

    public void onTopicListByScopeFailed(int result, String data) {
    }

    public void onTopicListByCityFailed(int result, String data) {
    }

    public void onLikeSocialFailed(int result, String data) {
    }

    /**
     * Reached from string request 327. The data is the text reply and carries no request code.
     */
    public void onIsLikeSocialFailed(int result, String data) {
    }

    public void onGoodListFailed(int result, String data) {
    }

    public void onBatchGetGoodByIdsFailed(int result, String data) {
    }

    public void onStarGoodFailed(int result, String data) {
    }

    /**
     * Reached for code 331, whose object payload on the other path goes to onGoodStarStatus.
     */
    public void onIsStarredGoodFailed(int result, String data) {
    }

    public void onNewBillFailed(int result, String data) {
    }

    /**
     * Reached for code 513. Text for code 514 goes to onIbeaconByUserLocationFailed.
     */
    public void onStatAddFailed(int result, String data) {
    }

    public void onIbeaconByUserLocationFailed(int result, String data) {
    }

    /**
     * Reached for code 515, the code whose object payload goes to onEventAdded.
     */
    public void onAddActivityFailed(int result, String data) {
    }

    public void onGetMerchantFailed(int result, String data) {
    }

    public void onAdvertPubTosFailed(int result, String data) {
    }

    public void onAdvertsByPageFailed(int result, String data) {
    }

    public void onAddAdvertFavoriteFailed(int result, String data) {
    }

    public void onAdvertClickFailed(int result, String data) {
    }

    public void onAdvertThumbFailed(int result, String data) {
    }

    public void onIsAdvertThumbFailed(int result, String data) {
    }

    public void onAdvertCommentsFailed(int result, String data) {
    }

    public void onAddAdvertCommentFailed(int result, String data) {
    }

    public void onRemoveAdvertThumbFailed(int result, String data) {
    }

    public void onStarListFailed(int result, String data) {
    }

    public void onPublishListFailed(int result, String data) {
    }

    public void onActivityListFailed(int result, String data) {
    }

    /**
     * Reached for code 1028, whose object path calls onEventJoinConfirmed.
     */
    public void onPresentSocialFailed(int result, String data) {
    }

    public void onGetActivityFailed(int result, String data) {
    }

    public void onPresentedUsersFailed(int result, String data) {
    }

    public void onUsedTradeListByTypeAndCityFailed(int result, String data) {
    }

    /**
     * Reached for code 1032. On the object path the same code passes a String to onBillCharge.
     */
    public void onPayBillFailed(int result, String data) {
    }

    public void onGetBillFailed(int result, String data) {
    }

    public void onCancelBillFailed(int result, String data) {
    }

    public void onDeleteBillFailed(int result, String data) {
    }

    /**
     * Reached for code 1036, listed last of the bill codes in dispatchStringResult.
     */
    public void onMyBillListFailed(int result, String data) {
    }

    public void onCommentSocialFailed(int result, String data) {
    }

    public void onCommentListFailed(int result, String data) {
    }

    /**
     * Reached for code 1283. Text for code 1284 goes to onStarSocialFailed.
     */
    public void onIsStarredSocialFailed(int result, String data) {
    }

    public void onStarSocialFailed(int result, String data) {
    }

    public void onTipoffCommentFailed(int result, String data) {
    }

    public void onTipoffSocialFailed(int result, String data) {
    }

    public void onVisitSocialFailed(int result, String data) {
    }

    public void onSetDefaultZoneUserFailed(int result, String data) {
    }

    /**
     * Reached for code 1289, the highest code either dispatcher handles.
     */
    public void onMyDefaultZoneUserFailed(int result, String data) {
    }
}
