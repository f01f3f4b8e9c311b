/*
 * Single entry point for sending requests to the server. Each public request method wraps its
 * arguments in a task class from the request2 package, either directly or through another such
 * method, then passes it to dispatch and returns the task's id. dispatch attaches the shared
 * ListenerDispatcher to the task and then hands it to the TaskLauncher chain that the private
 * constructor builds: a RequestDispatcher over a TaskManager and an HttpEngine. The class is a
 * lazily created singleton reached through getInstance, so listeners registered through
 * addListener stay with that one instance. serverType is read only when the instance is built, so
 * it must be set before the first getInstance call to take effect.
 */
package com.brivavik.cloudoor.network.request;

import com.brivavik.cloudoor.network.task.BaseTask;
import com.brivavik.cloudoor.network.task.ListenerDispatcher;
import com.brivavik.cloudoor.network.task.TaskLauncher;
import com.brivavik.cloudoor.network.task.TaskManager;
import com.brivavik.cloudoor.network.bean.meta.BillItem;
import com.brivavik.cloudoor.network.bean.meta.IBeacon;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.http.HttpEngine;
import com.brivavik.cloudoor.network.http.RequestDispatcher;
import com.brivavik.cloudoor.network.request2.AccountRequest;
import com.brivavik.cloudoor.network.request2.AcceptInvitation;
import com.brivavik.cloudoor.network.request2.ActivityDetail;
import com.brivavik.cloudoor.network.request2.ActivityList;
import com.brivavik.cloudoor.network.request2.AddActivityRequest;
import com.brivavik.cloudoor.network.request2.AddFavoriteRequest;
import com.brivavik.cloudoor.network.request2.AddMerchantAdvertCommentRequest;
import com.brivavik.cloudoor.network.request2.AddRideInfoRequest;
import com.brivavik.cloudoor.network.request2.AddTopicRequest;
import com.brivavik.cloudoor.network.request2.AdvertClickRequest;
import com.brivavik.cloudoor.network.request2.AdvertThumbRequest;
import com.brivavik.cloudoor.network.request2.AlmanacList;
import com.brivavik.cloudoor.network.request2.BannerList;
import com.brivavik.cloudoor.network.request2.BatchGetGoodRequest;
import com.brivavik.cloudoor.network.request2.BillDetail;
import com.brivavik.cloudoor.network.request2.BillListRequest;
import com.brivavik.cloudoor.network.request2.CancelBillRequest;
import com.brivavik.cloudoor.network.request2.ChangePasswordRequest;
import com.brivavik.cloudoor.network.request2.CommentList;
import com.brivavik.cloudoor.network.request2.CommentSocialRequest;
import com.brivavik.cloudoor.network.request2.ComplaintRequest;
import com.brivavik.cloudoor.network.request2.ConfigRequest;
import com.brivavik.cloudoor.network.request2.CreateUserRequest;
import com.brivavik.cloudoor.network.request2.DeleteBillRequest;
import com.brivavik.cloudoor.network.request2.DeleteTopicRequest;
import com.brivavik.cloudoor.network.request2.DeleteUsedTradeRequest;
import com.brivavik.cloudoor.network.request2.DoorKeysRequest;
import com.brivavik.cloudoor.network.request2.DoorSignRequest;
import com.brivavik.cloudoor.network.request2.DownloadDoorRequest;
import com.brivavik.cloudoor.network.request2.FamilyAddressList;
import com.brivavik.cloudoor.network.request2.FamilyUserAndCars;
import com.brivavik.cloudoor.network.request2.FeedbackRequest;
import com.brivavik.cloudoor.network.request2.FriendList;
import com.brivavik.cloudoor.network.request2.GoodListRequest;
import com.brivavik.cloudoor.network.request2.GrabRedPacketRequest;
import com.brivavik.cloudoor.network.request2.GridCount;
import com.brivavik.cloudoor.network.request2.IbeaconByLocationRequest;
import com.brivavik.cloudoor.network.request2.IgnoreSocialRequest;
import com.brivavik.cloudoor.network.request2.ImAccount;
import com.brivavik.cloudoor.network.request2.IsAdvertThumbRequest;
import com.brivavik.cloudoor.network.request2.IsLikeSocial;
import com.brivavik.cloudoor.network.request2.IsStarredGoodRequest;
import com.brivavik.cloudoor.network.request2.IsStarredSocialRequest;
import com.brivavik.cloudoor.network.request2.IsUserRegRequest;
import com.brivavik.cloudoor.network.request2.LikeSocialRequest;
import com.brivavik.cloudoor.network.request2.LoginByVerifyCodeRequest;
import com.brivavik.cloudoor.network.request2.LoginRequest;
import com.brivavik.cloudoor.network.request2.LoopBackDeliveryTask;
import com.brivavik.cloudoor.network.request2.LogoutRequest;
import com.brivavik.cloudoor.network.request2.MerchantAdvertCommentsRequest;
import com.brivavik.cloudoor.network.request2.MerchantAdvertPageRequest;
import com.brivavik.cloudoor.network.request2.MerchantAdvertPubTosRequest;
import com.brivavik.cloudoor.network.request2.MerchantRequest;
import com.brivavik.cloudoor.network.request2.MyAddressListRequest;
import com.brivavik.cloudoor.network.request2.MyDefaultZoneUserRequest;
import com.brivavik.cloudoor.network.request2.MyL1ZonesRequest;
import com.brivavik.cloudoor.network.request2.MyRideInfoRequest;
import com.brivavik.cloudoor.network.request2.MySuccPropOrdersRequest;
import com.brivavik.cloudoor.network.request2.MyTotalPayAmountRequest;
import com.brivavik.cloudoor.network.request2.MyZoneUsersRequest;
import com.brivavik.cloudoor.network.request2.NewBillRequest;
import com.brivavik.cloudoor.network.request2.OfficeSignsRequest;
import com.brivavik.cloudoor.network.request2.OrderRequest;
import com.brivavik.cloudoor.network.request2.PairingRequest;
import com.brivavik.cloudoor.network.request2.PayBillRequest;
import com.brivavik.cloudoor.network.request2.PaymentRequest;
import com.brivavik.cloudoor.network.request2.PhotoUpload;
import com.brivavik.cloudoor.network.request2.PresentSocialRequest;
import com.brivavik.cloudoor.network.request2.PresentedUsersRequest;
import com.brivavik.cloudoor.network.request2.ProfileRequest;
import com.brivavik.cloudoor.network.request2.PropPaymentRequest;
import com.brivavik.cloudoor.network.request2.PublishListRequest;
import com.brivavik.cloudoor.network.request2.RedPacketList;
import com.brivavik.cloudoor.network.request2.RemoveFriendRequest;
import com.brivavik.cloudoor.network.request2.RemoveMerchantAdvertThumbRequest;
import com.brivavik.cloudoor.network.request2.RideInfoListRequest;
import com.brivavik.cloudoor.network.request2.SearchUserRequest;
import com.brivavik.cloudoor.network.request2.SendVerifyCodeRequest;
import com.brivavik.cloudoor.network.request2.ServerTimeRequest;
import com.brivavik.cloudoor.network.request2.SetDefaultZoneUserRequest;
import com.brivavik.cloudoor.network.request2.StarGoodRequest;
import com.brivavik.cloudoor.network.request2.StarListRequest;
import com.brivavik.cloudoor.network.request2.StarSocialRequest;
import com.brivavik.cloudoor.network.request2.StatAddRequest;
import com.brivavik.cloudoor.network.request2.TagsRequest;
import com.brivavik.cloudoor.network.request2.TempZoneAuthRequest;
import com.brivavik.cloudoor.network.request2.TipoffCommentRequest;
import com.brivavik.cloudoor.network.request2.TipoffSocialRequest;
import com.brivavik.cloudoor.network.request2.TopicByCityRequest;
import com.brivavik.cloudoor.network.request2.TopicByScopeRequest;
import com.brivavik.cloudoor.network.request2.TopicListRequest;
import com.brivavik.cloudoor.network.request2.TopicRequest;
import com.brivavik.cloudoor.network.request2.TripleRequest;
import com.brivavik.cloudoor.network.request2.UpdateProfileRequest;
import com.brivavik.cloudoor.network.request2.UpdateRideInfoRequest;
import com.brivavik.cloudoor.network.request2.UpdateUsedTradeRequest;
import com.brivavik.cloudoor.network.request2.UploadPortraitRequest;
import com.brivavik.cloudoor.network.request2.UsedTradeByTypeAndCityRequest;
import com.brivavik.cloudoor.network.request2.UsedTradeByTypeAndScopeRequest;
import com.brivavik.cloudoor.network.request2.UsedTradeListRequest;
import com.brivavik.cloudoor.network.request2.UsedTradeRequest;
import com.brivavik.cloudoor.network.request2.UsedTradeRequest2;
import com.brivavik.cloudoor.network.request2.UsersDetailRequest;
import com.brivavik.cloudoor.network.request2.VerifyCodeRequest;
import com.brivavik.cloudoor.network.request2.VerifyPasswordRequest;
import com.brivavik.cloudoor.network.request2.VisitSocialRequest;

import java.io.File;
import java.util.List;

/**
 * 访问接口列表
 */
public class CloudoorApi extends TaskLauncher {

    /**
     * Public and mutable, but read only inside the constructor. A change made after the first
     * getInstance call does not reach the TaskManager the singleton already holds.
     */
    public static int serverType = 3;

    /**
     * Stays null until the first getInstance call creates the single instance. It is never reset
     * afterward.
     */
    private static CloudoorApi instance = null;
    /**
     * One dispatcher shared by every task this class sends. addListener and removeListener change
     * this object, and dispatch attaches this same object to each task.
     */
    private ListenerDispatcher listeners;

    /**
     * Private, so getInstance is the only way to obtain an instance. It wires the task chain once
     * for the whole lifetime of the singleton.
     */
    private CloudoorApi() {
        // The TaskManager takes TaskManager.defaultPriority and the current value of serverType.
        // The HttpEngine and TaskManager go into a RequestDispatcher, which becomes TaskLauncher's
        // dispatcher.
        super(
                new RequestDispatcher(
                        new TaskManager(TaskManager.defaultPriority, serverType),
                        new HttpEngine(
                                3,
                                4)));
        // This must come after super(...) because Java requires the superclass constructor call
        // first. The field is filled only once that call returns.
        listeners = new ListenerDispatcher();
    }

    /**
     * Lazy creation: the first call constructs the instance and every later call returns that same
     * object, with the same listeners and the same task chain.
     */
    public static CloudoorApi getInstance() {
        if (instance == null) {
            instance = new CloudoorApi();
        }
        return instance;
    }

    /**
     * Forwards to the shared ListenerDispatcher. A listener added here is held by the object that
     * dispatch later attaches to every task.
     */
    public void addListener(ResponseListener listener) {
        listeners.addListener(listener);
    }

    /**
     * Removes the listener from the same shared dispatcher that addListener fills.
     */
    public void removeListener(ResponseListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Delegates to callback, a field inherited from TaskLauncher. Nothing in this class tracks the
     * tasks itself.
     */
    public void cancelAll() {
        callback.cancelAll();
    }

    /**
     * Every request method routes through this override. It attaches the shared listener
     * dispatcher before TaskLauncher.dispatch runs, so no task leaves without it. Callers of the
     * send methods receive the task id, not the int that this method returns.
     */
    @Override
    protected int dispatch(BaseTask task) {
        task.setListener(listeners);
        return super.dispatch(task);
    }

    /**
     * Wraps a LoopBack bean in LoopBackDeliveryTask and sends it along the same path as the server
     * requests.
     */
    public int sendLoopBack(LoopBack loopBack) {
        LoopBackDeliveryTask task = new LoopBackDeliveryTask(loopBack);
        dispatch(task);
        return task.getId();
    }

    /**
     * Only the phone number goes into the task. The code confirmation that follows is a separate
     * call, sendConfirmVerifyCode or sendConfirmVerifyCodeForRegister.
     */
    public int sendRequestVerifyCode(String phone) {
        SendVerifyCodeRequest task = new SendVerifyCodeRequest(phone);
        dispatch(task);
        return task.getId();
    }

    /**
     * Uses the same request class as sendConfirmVerifyCodeForRegister. Only the type differs: 258
     * here, 259 there.
     */
    public int sendConfirmVerifyCode(String verifyCode) {
        VerifyCodeRequest task = new VerifyCodeRequest(258, verifyCode);
        dispatch(task);
        return task.getId();
    }

    /**
     * The registration variant: the same VerifyCodeRequest with type 259, and the verify code
     * passed through unchanged.
     */
    public int sendConfirmVerifyCodeForRegister(String verifyCode) {
        VerifyCodeRequest task = new VerifyCodeRequest(259, verifyCode);
        dispatch(task);
        return task.getId();
    }

    /**
     * The task is built from the password alone; nothing else from the caller goes into it.
     */
    public int sendCreateUser(String password) {
        CreateUserRequest task = new CreateUserRequest(password);
        dispatch(task);
        return task.getId();
    }

    /**
     * Account and password are passed in that order to LoginRequest; nothing is checked for null
     * or empty here.
     */
    public int sendLogin(String userAccount, String userPassword) {
        LoginRequest task = new LoginRequest(userAccount, userPassword);
        dispatch(task);
        return task.getId();
    }

    /**
     * A no-argument request; the task is created fresh on each call, so every call yields a new
     * id.
     */
    public int sendGetProfile() {
        ProfileRequest task = new ProfileRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * Shares ChangePasswordRequest with sendResetPassword. The type is 263 here and 300 there, and
     * the second argument is always null.
     */
    public int sendChangePassword(String newPassword) {
        ChangePasswordRequest task = new ChangePasswordRequest(263, null, newPassword);
        dispatch(task);
        return task.getId();
    }

    public int sendResetPassword(String newPassword) {
        ChangePasswordRequest task = new ChangePasswordRequest(300, null, newPassword);
        dispatch(task);
        return task.getId();
    }

    /**
     * A no-argument task. Listeners stay registered on the singleton after this call, since
     * nothing here touches them.
     */
    public int sendUserLogout() {
        LogoutRequest task = new LogoutRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * sex is a boxed Integer and is only forwarded here, so a null value causes no unboxing
     * failure in this method.
     */
    public int sendUpdateProfile(String portraitUrl,
                          String nickname,
                          Integer sex,
                          String birthday) {
        UpdateProfileRequest task = new UpdateProfileRequest(portraitUrl, nickname, sex, birthday);
        dispatch(task);
        return task.getId();
    }

    /**
     * Despite the general method name, this builds UploadPortraitRequest from the file.
     * sendUploadPhoto uses PhotoUpload, with a type and an extension as well.
     */
    public int uploadFile(File userProfileImg) {
        UploadPortraitRequest task = new UploadPortraitRequest(userProfileImg);
        dispatch(task);
        return task.getId();
    }

    /**
     * Mobile and password are forwarded in the same order to VerifyPasswordRequest.
     */
    public int sendVerifyPassword(String mobile, String password) {
        VerifyPasswordRequest task = new VerifyPasswordRequest(mobile, password);
        dispatch(task);
        return task.getId();
    }

    /**
     * A no-argument request that builds a fresh DownloadDoorRequest for each call.
     */
    public int sendDownloadDoor() {
        DownloadDoorRequest task = new DownloadDoorRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * Fetches through MyAddressListRequest; sendFamilyAddressList below differs in that it takes a
     * target user id.
     */
    public int sendGetMyAddress() {
        MyAddressListRequest task = new MyAddressListRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * The zoneUserId is the only input. It is passed unchanged to FamilyUserAndCars.
     */
    public int sendGetFamilyUserAndCars(String zoneUserId) {
        FamilyUserAndCars task = new FamilyUserAndCars(zoneUserId);
        dispatch(task);
        return task.getId();
    }

    /**
     * All five arguments go, in the same order, to PaymentRequest. The type is AccountRequest's
     * LoginType enum, which the lend-key methods below also use.
     */
    public int sendLendCarKey(String zoneUserId, String doorName, AccountRequest.LoginType type, String identifier, String authFrom) {
        PaymentRequest task = new PaymentRequest(zoneUserId, doorName, type, identifier, authFrom);
        dispatch(task);
        return task.getId();
    }

    /**
     * OrderRequest has two constructors. This one takes zoneUserId, identifier and authFrom with no
     * authTo, while sendLendKeyForPeriod also passes authTo.
     */
    public int sendLendKeyUntilReturned(String zoneUserId, AccountRequest.LoginType type, String identifier, String authFrom) {
        OrderRequest task = new OrderRequest(zoneUserId, type, identifier, authFrom);
        dispatch(task);
        return task.getId();
    }

    /**
     * Uses the five-argument OrderRequest constructor, which adds authTo after authFrom. Both
     * times are strings, passed through unparsed.
     */
    public int sendLendKeyForPeriod(String zoneUserId, AccountRequest.LoginType type, String identifier, String authFrom, String authTo) {
        OrderRequest task = new OrderRequest(zoneUserId, type, identifier, authFrom, authTo);
        dispatch(task);
        return task.getId();
    }

    /**
     * Builds FeedbackRequest from l1ZoneId and keyName in that order.
     */
    public int sendRemandKey(String l1ZoneId, String keyName) {
        FeedbackRequest task = new FeedbackRequest(l1ZoneId, keyName);
        dispatch(task);
        return task.getId();
    }

    /**
     * The zoneId alone is passed to TempZoneAuthRequest.
     */
    public int sendTempAuthForPublicZone(String zoneId) {
        TempZoneAuthRequest task = new TempZoneAuthRequest(zoneId);
        dispatch(task);
        return task.getId();
    }

    /**
     * All three strings, including carPosStatus, are passed to PairingRequest without conversion.
     */
    public int sendUpdateCarPosStatus(String l1ZoneId, String plateNum, String carPosStatus) {
        PairingRequest task = new PairingRequest(l1ZoneId, plateNum, carPosStatus);
        dispatch(task);
        return task.getId();
    }

    /**
     * This method and the three that follow all send requests with no arguments. Each builds its
     * own task class and returns that task's new id.
     */
    public int sendGetTags() {
        TagsRequest task = new TagsRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendGetConfig() {
        ConfigRequest task = new ConfigRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendGetGridCount() {
        GridCount task = new GridCount();
        dispatch(task);
        return task.getId();
    }

    public int sendGetBannerRotate() {
        BannerList task = new BannerList();
        dispatch(task);
        return task.getId();
    }

    /**
     * The state string is both mapped to a request type and forwarded itself, so DoorSignRequest
     * receives type and state together.
     */
    public int sendSign(String doorId, String state) {
        // the state selects the request type; any other state keeps type 0
        int type = 0;
        // state must not be null, because equalsIgnoreCase is called on it. For example, "2" fails
        // this test and then sets type 280; "3" matches neither branch and stays 0.
        if (state.equalsIgnoreCase("1")) {
            type = 279;
        } else if (state.equalsIgnoreCase("2")) {
            type = 280;
        }
        DoorSignRequest task = new DoorSignRequest(type, doorId, state);
        dispatch(task);
        return task.getId();
    }

    /**
     * Same as sendGetLaohuangli with days fixed to "3".
     */
    public int sendGetLaohuangliThreeDays(String date) {
        return sendGetLaohuangli(date,"3");
    }

    /**
     * Both date and days are strings, passed to AlmanacList as given, with no parsing or range
     * check in this method.
     */
    public int sendGetLaohuangli(String date,String days) {
        AlmanacList task = new AlmanacList(date, days);
        dispatch(task);
        return task.getId();
    }

    public int sendServerTime() {
        ServerTimeRequest task = new ServerTimeRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * type, ext and file go to PhotoUpload in that order; the file is not read or checked here.
     */
    public int sendUploadPhoto(String type, String ext, File file) {
        PhotoUpload task = new PhotoUpload(type, ext, file);
        dispatch(task);
        return task.getId();
    }

    /**
     * StatAddRequest has two constructors. This flag form and the file form in sendStatAddLogFile
     * build the same request class.
     */
    public int sendStatAddDoorOpen(String type,
                              String time,
                              String doorId,
                              boolean result) {
        StatAddRequest task = new StatAddRequest(type, time, doorId, result);
        dispatch(task);
        return task.getId();
    }

    /**
     * The file form of StatAddRequest: only the type and the data file, with no time, door id or
     * result flag.
     */
    public int sendStatAddLogFile(String type, File dataFile) {
        StatAddRequest task = new StatAddRequest(type, dataFile);
        dispatch(task);
        return task.getId();
    }

    /**
     * Only the door id is sent, through GrabRedPacketRequest.
     */
    public int sendGrabRedPacket(String doorId) {
        GrabRedPacketRequest task = new GrabRedPacketRequest(doorId);
        dispatch(task);
        return task.getId();
    }

    public int sendGetImAccount() {
        ImAccount task = new ImAccount();
        dispatch(task);
        return task.getId();
    }

    public int sendGetFriends() {
        FriendList task = new FriendList();
        dispatch(task);
        return task.getId();
    }

    public int sendSearchUser(String searchValue) {
        SearchUserRequest task = new SearchUserRequest(searchValue);
        dispatch(task);
        return task.getId();
    }

    /**
     * TripleRequest takes the target user id, the account and the comment in that order.
     */
    public int sendInvite(String trgUserId, String account, String comment) {
        TripleRequest task = new TripleRequest(trgUserId, account, comment);
        dispatch(task);
        return task.getId();
    }

    /**
     * The invitation id alone is forwarded to AcceptInvitation.
     */
    public int sendAcceptInvitation(String invitationId) {
        AcceptInvitation task = new AcceptInvitation(invitationId);
        dispatch(task);
        return task.getId();
    }

    public int sendRemoveFriend(String friendId) {
        RemoveFriendRequest task = new RemoveFriendRequest(friendId);
        dispatch(task);
        return task.getId();
    }

    /**
     * The list of user ids is handed to UsersDetailRequest as given; this method does not copy it
     * or check it for null or empty.
     */
    public int sendUsersDetail(List<String> userIds) {
        UsersDetailRequest task = new UsersDetailRequest(userIds);
        dispatch(task);
        return task.getId();
    }

    /**
     * reason is an int here, unlike the string reasons of the two tip-off methods.
     */
    public int sendComplain(String userId, int reason) {
        ComplaintRequest task = new ComplaintRequest(userId, reason);
        dispatch(task);
        return task.getId();
    }

    /**
     * This method and the next two share DoorKeysRequest and differ only in the type: 293 here,
     * 294 for borrowed keys and 295 for authorized keys.
     */
    public int sendMyKeys() {
        DoorKeysRequest task = new DoorKeysRequest(293);
        dispatch(task);
        return task.getId();
    }

    public int sendMyBorrowKeys() {
        DoorKeysRequest task = new DoorKeysRequest(294);
        dispatch(task);
        return task.getId();
    }

    public int sendMyAuthKeys() {
        DoorKeysRequest task = new DoorKeysRequest(295);
        dispatch(task);
        return task.getId();
    }

    public int sendFamilyAddressList(String trgUserId) {
        FamilyAddressList task = new FamilyAddressList(trgUserId);
        dispatch(task);
        return task.getId();
    }

    /**
     * The mobiles list goes unchanged to IsUserRegRequest; no check for null or empty here.
     */
    public int sendIsUserReg(List<String> mobiles) {
        IsUserRegRequest task = new IsUserRegRequest(mobiles);
        dispatch(task);
        return task.getId();
    }

    /**
     * The from and to times travel as strings here, unlike the int-based list methods.
     */
    public int sendOfficeSigns(String fromTime, String toTime) {
        OfficeSignsRequest task = new OfficeSignsRequest(fromTime, toTime);
        dispatch(task);
        return task.getId();
    }

    /**
     * Only the verify code is sent, with no account; this differs from sendLogin, which takes
     * account and password.
     */
    public int sendLoginByVerifyCode(String verifyCode) {
        LoginByVerifyCodeRequest task = new LoginByVerifyCodeRequest(verifyCode);
        dispatch(task);
        return task.getId();
    }

    public int sendAdvertPubTos() {
        MerchantAdvertPubTosRequest task = new MerchantAdvertPubTosRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * offset and count select the slice of results. The merchant id, advert id and beacon lists are
     * passed through as given, with no check for null or empty in this method.
     */
    public int sendAdvertsByPage(List<String> merchantIds,
                              List<String> advertIds,
                              List<IBeacon> ibeacons,
                              boolean isIncludeMerchants,
                              int offset,
                              int count) {
        MerchantAdvertPageRequest task = new MerchantAdvertPageRequest(merchantIds, advertIds, ibeacons, isIncludeMerchants, offset, count);
        dispatch(task);
        return task.getId();
    }

    public int sendGetMerchant(String merchantId) {
        MerchantRequest task = new MerchantRequest(merchantId);
        dispatch(task);
        return task.getId();
    }

    /**
     * advertId, offset and count are passed to MerchantAdvertCommentsRequest in that order; no
     * bounds check here.
     */
    public int sendAdvertComments(String advertId, int offset, int count) {
        MerchantAdvertCommentsRequest task = new MerchantAdvertCommentsRequest(advertId, offset, count);
        dispatch(task);
        return task.getId();
    }

    /**
     * The reply-to id is always the empty string; only advertId and content come
     * from the caller.
     */
    public int sendAddAdvertComment(String advertId, String content) {
        AddMerchantAdvertCommentRequest task = new AddMerchantAdvertCommentRequest(advertId, content, "");
        dispatch(task);
        return task.getId();
    }

    /**
     * This method and the next three each take only an advertId, and each builds a different
     * request class around it.
     */
    public int sendRemoveAdvertThumb(String advertId) {
        RemoveMerchantAdvertThumbRequest task = new RemoveMerchantAdvertThumbRequest(advertId);
        dispatch(task);
        return task.getId();
    }

    public int sendAdvertThumb(String advertId) {
        AdvertThumbRequest task = new AdvertThumbRequest(advertId);
        dispatch(task);
        return task.getId();
    }

    public int sendIsAdvertThumb(String advertId) {
        IsAdvertThumbRequest task = new IsAdvertThumbRequest(advertId);
        dispatch(task);
        return task.getId();
    }

    public int sendAddFavorite(String advertId) {
        AddFavoriteRequest task = new AddFavoriteRequest(advertId);
        dispatch(task);
        return task.getId();
    }

    public int sendMyL1Zones() {
        MyL1ZonesRequest task = new MyL1ZonesRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendMyZoneUsers() {
        MyZoneUsersRequest task = new MyZoneUsersRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendPropPayment(String channel,
                         String payZoneUserId,
                         int propAmount,
                         List<String> payedProps) {
        // All four values are forwarded in parameter order. propAmount is a plain int, so no
        // unboxing happens here.
        PropPaymentRequest task = new PropPaymentRequest(
                channel,
                payZoneUserId,
                propAmount,
                payedProps);
        dispatch(task);
        return task.getId();
    }

    public int sendMyTotalPayAmount() {
        MyTotalPayAmountRequest task = new MyTotalPayAmountRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * pageIndex and pageCount pass through unchanged; zero or negative values reach the request as
     * given.
     */
    public int sendMySuccPropOrders(int pageIndex, int pageCount) {
        MySuccPropOrdersRequest task = new MySuccPropOrdersRequest(pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

    /**
     * Same as sendAvailableRedPacketsOfType with rpType fixed at -1.
     */
    public int sendAvailableRedPackets(int pageIndex, int pageCount) {
        return sendAvailableRedPacketsOfType(-1, pageIndex, pageCount);
    }

    public int sendAvailableRedPacketsOfType(int rpType,int pageIndex,int pageCount){
        // RedPacketList takes pageCount first, then pageIndex, then rpType, the reverse of this
        // method's parameters. For example, (-1, 0, 20) becomes RedPacketList(20, 0, -1). Keep
        // this order when editing.
        RedPacketList task = new RedPacketList(pageCount, pageIndex, rpType);
        dispatch(task);
        return task.getId();
    }

    public int sendIbeaconByUserLocation() {
        IbeaconByLocationRequest task = new IbeaconByLocationRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendAdvertClick(String advertId, String src) {
        AdvertClickRequest task = new AdvertClickRequest(advertId, src);
        dispatch(task);
        return task.getId();
    }

    /**
     * Paged by pageIndex and pageCount, while the two filtered variants below take offset and
     * limit.
     */
    public int sendUsedTradeList(int pageIndex, int pageCount) {
        UsedTradeListRequest task = new UsedTradeListRequest(pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

    /**
     * Arguments keep their order: type, scope, offset, limit.
     */
    public int sendUsedTradeListByTypeAndScope(int usedTradeType, int usedTradeScope, int offset, int limit) {
        UsedTradeByTypeAndScopeRequest task = new UsedTradeByTypeAndScopeRequest(
                usedTradeType,
                usedTradeScope,
                offset,
                limit);
        dispatch(task);
        return task.getId();
    }

    /**
     * Same shape as the scope variant, with cityId in second place.
     */
    public int sendUsedTradeListByTypeAndCity(int usedTradeType, int cityId, int offset, int limit) {
        UsedTradeByTypeAndCityRequest task = new UsedTradeByTypeAndCityRequest(usedTradeType, cityId, offset, limit);
        dispatch(task);
        return task.getId();
    }

    /**
     * priceOrg and priceNow are separate ints, and nothing here converts between them.
     * sendUpdateUsedTrade sends the same fields plus socialId and enable through
     * UpdateUsedTradeRequest.
     */
    public int sendAddUsedTrade(int tradeType,
                           String title,
                           String content,
                           int priceOrg,
                           int priceNow,
                           boolean freeShipping,
                           String contact,
                           List<String> photoUrls) {
        UsedTradeRequest2 task = new UsedTradeRequest2(tradeType,
                title,
                content,
                priceOrg,
                priceNow,
                freeShipping,
                contact,
                photoUrls);
        dispatch(task);
        return task.getId();
    }

    public int sendUpdateUsedTrade(String socialId,
                                 boolean enable,
                                 String title,
                                 String content,
                                 int priceOrg,
                                 int priceNow,
                                 boolean freeShipping,
                                 String contact,
                                 List<String> photoUrls) {
        // The update adds socialId and enable as the first two arguments. The rest follow in the
        // same order as in sendAddUsedTrade.
        UpdateUsedTradeRequest task = new UpdateUsedTradeRequest(socialId,
                enable,
                title,
                content,
                priceOrg,
                priceNow,
                freeShipping,
                contact,
                photoUrls);
        dispatch(task);
        return task.getId();
    }

    /**
     * This method and sendGetUsedTrade each take only a socialId and differ in the request class
     * they build.
     */
    public int sendDeleteUsedTrade(String socialId) {
        DeleteUsedTradeRequest task = new DeleteUsedTradeRequest(socialId);
        dispatch(task);
        return task.getId();
    }

    public int sendGetUsedTrade(String socialId) {
        UsedTradeRequest task = new UsedTradeRequest(socialId);
        dispatch(task);
        return task.getId();
    }

    public int sendStarList() {
        StarListRequest task = new StarListRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendListInfoOfPublish() {
        PublishListRequest task = new PublishListRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * Paged by offset and count, passed unchanged to ActivityList.
     */
    public int sendActivityList(int offset, int count) {
        ActivityList task = new ActivityList(offset, count);
        dispatch(task);
        return task.getId();
    }

    public int sendAddActivity(int activityType,
                          String effectTime,
                          String activityName,
                          String desc,
                          String location) {
        // activityType is an int; effectTime, name, desc and location are strings, passed unparsed
        // in parameter order.
        AddActivityRequest task = new AddActivityRequest(activityType,
                effectTime,
                activityName,
                desc,
                location);
        dispatch(task);
        return task.getId();
    }

    /**
     * replyTo comes from the caller here, whereas sendAddAdvertComment always sends an empty
     * reply-to.
     */
    public int sendCommentSocial(String socialId, String content, String replyTo) {
        CommentSocialRequest task = new CommentSocialRequest(socialId, content, replyTo);
        dispatch(task);
        return task.getId();
    }

    public int sendCommentList(String socialId, int pageIndex, int pageCount) {
        CommentList task = new CommentList(socialId, pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

    /**
     * The enabled flag goes second, after socialId, unlike sendLikeSocial, which puts its flag
     * first.
     */
    public int sendPresentSocial(String socialId, boolean enabled) {
        PresentSocialRequest task = new PresentSocialRequest(socialId,enabled);
        dispatch(task);
        return task.getId();
    }

    /**
     * rideInfoRole and apportion are boxed Integers and are only forwarded, so null values cause
     * no unboxing failure in this method.
     */
    public  int sendAddRideInfo(Integer rideInfoRole,
                               String workTime,
                               String homeTime,
                               String address,
                               String district,
                               String block,
                               Integer apportion,
                               String carLicense,
                               String carModel) {
        AddRideInfoRequest task = new AddRideInfoRequest(rideInfoRole,
                workTime,
                homeTime,
                address,
                district,
                block,
                apportion,
                carLicense,
                carModel);
        dispatch(task);
        return task.getId();
    }

    /**
     * Full ride update. sendUpdateRideInfoFinished reaches the same request class through its
     * two-argument constructor, which takes only rideId and the flag.
     */
    public  int sendUpdateRideInfo(String rideId,
                               String workTime,
                               String homeTime,
                               String address,
                               String district,
                               String block,
                               Integer apportion,
                               String carLicense,
                               String carModel) {
        UpdateRideInfoRequest task = new UpdateRideInfoRequest(rideId,
                workTime,
                homeTime,
                address,
                district,
                block,
                apportion,
                carLicense,
                carModel);
        dispatch(task);
        return task.getId();
    }

    /**
     * enable is a boxed Boolean and is forwarded without unboxing here.
     */
    public int sendUpdateRideInfoFinished(String rideId, Boolean enable) {
        UpdateRideInfoRequest task = new UpdateRideInfoRequest(rideId, enable);
        dispatch(task);
        return task.getId();
    }

    public int sendGetMyRideInfo() {
        MyRideInfoRequest task = new MyRideInfoRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * role, direction, offset and limit are passed in that order to RideInfoListRequest.
     */
    public int sendRideInfoList(int role, int direction, int offset, int limit) {
        RideInfoListRequest task = new RideInfoListRequest(role, direction, offset, limit);
        dispatch(task);
        return task.getId();
    }

    public int sendIgnoreSocial(String socialId) {
        // The second argument is always false; the caller cannot set it.
        IgnoreSocialRequest task = new IgnoreSocialRequest(socialId,false);
        dispatch(task);
        return task.getId();
    }

    public int sendIsStarredSocial(String socialId) {
        IsStarredSocialRequest task = new IsStarredSocialRequest(socialId);
        dispatch(task);
        return task.getId();
    }

    /**
     * The star flag chooses the action that StarSocialRequest carries; both values use the same
     * request class.
     */
    public int sendStarSocial(String socialId, boolean star) {
        StarSocialRequest task = new StarSocialRequest(socialId, star);
        dispatch(task);
        return task.getId();
    }

    /**
     * The reason is a string here and in sendTipoffSocial, unlike the int reason of sendComplain.
     */
    public int sendTipoffComment(String commentId, String reason) {
        TipoffCommentRequest task = new TipoffCommentRequest(commentId, reason);
        dispatch(task);
        return task.getId();
    }

    public int sendGetActivity(String activityId) {
        ActivityDetail task = new ActivityDetail(activityId);
        dispatch(task);
        return task.getId();
    }

    public int sendTipoffSocial(String socialId, String reason) {
        TipoffSocialRequest task = new TipoffSocialRequest(socialId, reason);
        dispatch(task);
        return task.getId();
    }

    public int sendPresentedUsers(String socialId, int pageIndex, int pageCount) {
        PresentedUsersRequest task = new PresentedUsersRequest(socialId, pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

    public int sendVisitSocial(String socialId) {
        VisitSocialRequest task = new VisitSocialRequest(socialId);
        dispatch(task);
        return task.getId();
    }

    /**
     * Sets the default from zoneUserId; sendMyDefaultZoneUser below reads it back with a separate
     * no-argument request.
     */
    public int sendDefaultZoneUser(String zoneUserId) {
        SetDefaultZoneUserRequest task = new SetDefaultZoneUserRequest(zoneUserId);
        dispatch(task);
        return task.getId();
    }

    public int sendMyDefaultZoneUser() {
        MyDefaultZoneUserRequest task = new MyDefaultZoneUserRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * desc and the image URL list go to AddTopicRequest as given, with no check for an empty list.
     */
    public int sendAddTopic(String desc, List<String> imageUrls) {
        AddTopicRequest task = new AddTopicRequest(desc, imageUrls);
        dispatch(task);
        return task.getId();
    }

    public int sendGetTopic(String socialId) {
        TopicRequest task = new TopicRequest(socialId);
        dispatch(task);
        return task.getId();
    }

    public int sendDeleteTopic(String socialId) {
        DeleteTopicRequest task = new DeleteTopicRequest(socialId);
        dispatch(task);
        return task.getId();
    }

    public int sendTopicList(int pageIndex, int pageCount) {
        TopicListRequest task = new TopicListRequest(pageIndex,pageCount);
        dispatch(task);
        return task.getId();
    }

    /**
     * TopicByScopeRequest takes the scope first, as TopicByCityRequest in sendTopicListByCity takes
     * cityId first. Keep each call's own argument order when editing.
     */
    public int sendTopicListByScope(int scope, int offset, int limit) {
        TopicByScopeRequest task = new TopicByScopeRequest( scope, offset,limit);
        dispatch(task);
        return task.getId();
    }

    /**
     * cityId comes first, then pageIndex and pageCount, which pass through unchanged.
     */
    public int sendTopicListByCity(int cityId, int pageIndex, int pageCount) {
        TopicByCityRequest task = new TopicByCityRequest( cityId, pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

    public int sendLikeSocial(String socialId, boolean like) {
        // LikeSocialRequest takes the flag first and the socialId second, the reverse of this
        // method's parameters.
        LikeSocialRequest task = new LikeSocialRequest(like,socialId);
        dispatch(task);
        return task.getId();
    }

    public int sendIsLikeSocial(String socialId) {
        IsLikeSocial task = new IsLikeSocial(socialId);
        dispatch(task);
        return task.getId();
    }

    public int sendGoodList(int pageIndex, int pageCount) {
        GoodListRequest task = new GoodListRequest(pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

    /**
     * The id list goes unchanged to BatchGetGoodRequest; no check for null or duplicate ids here.
     */
    public int sendBatchGetGoodByIds(List<String> goodIds) {
        BatchGetGoodRequest task = new BatchGetGoodRequest(goodIds);
        dispatch(task);
        return task.getId();
    }

    public int sendStarGood(String goodId, boolean star) {
        StarGoodRequest task = new StarGoodRequest(goodId, star);
        dispatch(task);
        return task.getId();
    }

    public int sendIsStarredGood(String merchantGoodId) {
        IsStarredGoodRequest task = new IsStarredGoodRequest(merchantGoodId);
        dispatch(task);
        return task.getId();
    }

    /**
     * The list of BillItem beans becomes one NewBillRequest; nothing is totalled or validated
     * here.
     */
    public int sendBills(List<BillItem> billItems) {
        NewBillRequest task = new NewBillRequest(billItems);
        dispatch(task);
        return task.getId();
    }

    /**
     * billId and payWay are both strings, passed to PayBillRequest in that order.
     */
    public int sendPayBill(String billId, String payWay) {
        PayBillRequest task = new PayBillRequest(billId, payWay);
        dispatch(task);
        return task.getId();
    }

    public int sendGetBill(String billId) {
        BillDetail task = new BillDetail(billId);
        dispatch(task);
        return task.getId();
    }

    /**
     * Cancel takes a goodBillId, while detail and delete take a billId; each is forwarded
     * unchanged.
     */
    public int sendCancelBill(String goodBillId) {
        CancelBillRequest task = new CancelBillRequest(goodBillId);
        dispatch(task);
        return task.getId();
    }

    public int sendDeleteBill(String billId) {
        DeleteBillRequest task = new DeleteBillRequest(billId);
        dispatch(task);
        return task.getId();
    }

    /**
     * pageIndex and pageCount pass through unchanged to BillListRequest.
     */
    public int sendMyBillList(int pageIndex, int pageCount) {
        BillListRequest task = new BillListRequest(pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

}
