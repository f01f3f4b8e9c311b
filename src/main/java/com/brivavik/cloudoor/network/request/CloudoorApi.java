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
     * Read only when the singleton is constructed and passed to the TaskManager. Assigning it
     * after the first getInstance call does not change the instance already built.
     */
    public static int serverType = 3;

    /**
     * Created lazily by getInstance and never replaced, so all callers share one dispatcher chain
     * and one listener set.
     */
    private static CloudoorApi instance = null;
    private ListenerDispatcher listeners;

    /**
     * Private, so getInstance is the only way to obtain an instance. It nests a TaskManager and an
     * HttpEngine inside one RequestDispatcher and hands that to the TaskLauncher constructor.
     */
    private CloudoorApi() {
        super(
                new RequestDispatcher(
                        new TaskManager(TaskManager.defaultPriority, serverType),
                        new HttpEngine(
                                3,
                                4)));
        // The dispatch override gives every task this same object. Adding or removing a listener
        // therefore affects every request sent through this class, not just one.
        listeners = new ListenerDispatcher();
    }

    /**
     * The first call builds the instance, and every later call returns that same one.
     */
    public static CloudoorApi getInstance() {
        if (instance == null) {
            instance = new CloudoorApi();
        }
        return instance;
    }

    public void addListener(ResponseListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(ResponseListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Delegates to the inherited callback and leaves the listener set alone, so registered
     * listeners stay registered after a cancel.
     */
    public void cancelAll() {
        callback.cancelAll();
    }

    /**
     * Every send method goes through here. The shared listener set is attached before the task
     * reaches the superclass, so the task already carries it when dispatch begins. The send
     * methods ignore the returned value and return the task's own id instead.
     */
    @Override
    protected int dispatch(BaseTask task) {
        task.setListener(listeners);
        return super.dispatch(task);
    }

    /**
     * All send methods follow one pattern: build a request task from the arguments, dispatch it,
     * then return its id. The request class built decides what is sent, not the method name.
     */
    public int sendLoopBack(LoopBack loopBack) {
        LoopBackDeliveryTask task = new LoopBackDeliveryTask(loopBack);
        dispatch(task);
        return task.getId();
    }

    public int sendRequestVerifyCode(String phone) {
        SendVerifyCodeRequest task = new SendVerifyCodeRequest(phone);
        dispatch(task);
        return task.getId();
    }

    /**
     * Uses the same request class as sendConfirmVerifyCodeForRegister. Only the type differs: 258 here, 259 there.
     */
    public int sendConfirmVerifyCode(String phone) {
        VerifyCodeRequest task = new VerifyCodeRequest(258, phone);
        dispatch(task);
        return task.getId();
    }

    public int sendConfirmVerifyCodeForRegister(String phone) {
        VerifyCodeRequest task = new VerifyCodeRequest(259, phone);
        dispatch(task);
        return task.getId();
    }

    public int sendCreateUser(String userAuth) {
        CreateUserRequest task = new CreateUserRequest(userAuth);
        dispatch(task);
        return task.getId();
    }

    public int sendLogin(String userAccount, String userPassword) {
        LoginRequest task = new LoginRequest(userAccount, userPassword);
        dispatch(task);
        return task.getId();
    }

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

    public int sendUserLogout() {
        LogoutRequest task = new LogoutRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * gender is a boxed Integer and is only forwarded here, so a null value causes no unboxing
     * failure in this method.
     */
    public int sendUpdateProfile(String userName,
                          String userIdcard,
                          Integer gender,
                          String userProfilePath) {
        UpdateProfileRequest task = new UpdateProfileRequest(userName, userIdcard, gender, userProfilePath);
        dispatch(task);
        return task.getId();
    }

    public int uploadFile(File userProfileImg) {
        UploadPortraitRequest task = new UploadPortraitRequest(userProfileImg);
        dispatch(task);
        return task.getId();
    }

    public int sendVerifyPassword(String userIdcard, String merchantArea) {
        VerifyPasswordRequest task = new VerifyPasswordRequest(userIdcard, merchantArea);
        dispatch(task);
        return task.getId();
    }

    public int sendDownloadDoor() {
        DownloadDoorRequest task = new DownloadDoorRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendGetMyAddress() {
        MyAddressListRequest task = new MyAddressListRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendGetFamilyUserAndCars(String communityId) {
        FamilyUserAndCars task = new FamilyUserAndCars(communityId);
        dispatch(task);
        return task.getId();
    }

    public int sendLendCarKey(String id, String htmlPage, AccountRequest.LoginType type, String redirectUrl, String cancelUrl) {
        PaymentRequest task = new PaymentRequest(id, htmlPage, type, redirectUrl, cancelUrl);
        dispatch(task);
        return task.getId();
    }

    /**
     * OrderRequest has two constructors. This one takes deviceSign plus redirect and cancel URLs,
     * while sendLendKeyForPeriod passes a subject and two amounts given as strings.
     */
    public int sendLendKeyUntilReturned(String deviceSign, AccountRequest.LoginType type, String redirectUrl, String cancelUrl) {
        OrderRequest task = new OrderRequest(deviceSign, type, redirectUrl, cancelUrl);
        dispatch(task);
        return task.getId();
    }

    public int sendLendKeyForPeriod(String merchantAdvert, AccountRequest.LoginType type, String subject, String totalAmount, String realPayAmount) {
        OrderRequest task = new OrderRequest(merchantAdvert, type, subject, totalAmount, realPayAmount);
        dispatch(task);
        return task.getId();
    }

    public int sendRemandKey(String content, String contact) {
        FeedbackRequest task = new FeedbackRequest(content, contact);
        dispatch(task);
        return task.getId();
    }

    public int sendTempAuthForPublicZone(String zoneId) {
        TempZoneAuthRequest task = new TempZoneAuthRequest(zoneId);
        dispatch(task);
        return task.getId();
    }

    public int sendUpdateCarPosStatus(String fieldType, String content, String device) {
        PairingRequest task = new PairingRequest(fieldType, content, device);
        dispatch(task);
        return task.getId();
    }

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
     * state must not be null, because equalsIgnoreCase is called on it. "1" selects 279 and "2"
     * selects 280. The state string itself is passed on unchanged whatever type it selects.
     */
    public int sendSign(String packageId, String state) {
        // the state selects the request type; any other state keeps type 0
        int type = 0;
        if (state.equalsIgnoreCase("1")) {
            type = 279;
        } else if (state.equalsIgnoreCase("2")) {
            type = 280;
        }
        DoorSignRequest task = new DoorSignRequest(type, packageId, state);
        dispatch(task);
        return task.getId();
    }

    /**
     * Same as sendGetLaohuangli with the status fixed to "3".
     */
    public int sendGetLaohuangliThreeDays(String outState) {
        return sendGetLaohuangli(outState,"3");
    }

    public int sendGetLaohuangli(String outState,String status) {
        AlmanacList task = new AlmanacList(outState, status);
        dispatch(task);
        return task.getId();
    }

    public int sendServerTime() {
        ServerTimeRequest task = new ServerTimeRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendUploadPhoto(String merchantId, String origin, File file) {
        PhotoUpload task = new PhotoUpload(merchantId, origin, file);
        dispatch(task);
        return task.getId();
    }

    /**
     * StatAddRequest has two constructors. This flag form and the file form in sendStatAddLogFile build the
     * same request class.
     */
    public int sendStatAddDoorOpen(String doorInSign,
                              String targetCode,
                              String permitCode,
                              boolean favorite) {
        StatAddRequest task = new StatAddRequest(doorInSign, targetCode, permitCode, favorite);
        dispatch(task);
        return task.getId();
    }

    public int sendStatAddLogFile(String imgPath, File merchantImg) {
        StatAddRequest task = new StatAddRequest(imgPath, merchantImg);
        dispatch(task);
        return task.getId();
    }

    public int sendGrabRedPacket(String advertId) {
        GrabRedPacketRequest task = new GrabRedPacketRequest(advertId);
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

    public int sendSearchUser(String initiatorId) {
        SearchUserRequest task = new SearchUserRequest(initiatorId);
        dispatch(task);
        return task.getId();
    }

    public int sendInvite(String newMobile, String verifyCode, String encryptedPassword) {
        TripleRequest task = new TripleRequest(newMobile, verifyCode, encryptedPassword);
        dispatch(task);
        return task.getId();
    }

    public int sendAcceptInvitation(String friendId) {
        AcceptInvitation task = new AcceptInvitation(friendId);
        dispatch(task);
        return task.getId();
    }

    public int sendRemoveFriend(String friendId) {
        RemoveFriendRequest task = new RemoveFriendRequest(friendId);
        dispatch(task);
        return task.getId();
    }

    /**
     * The list is forwarded as given, with no copy and no check for null or empty in this method.
     */
    public int sendUsersDetail(List<String> userIds) {
        UsersDetailRequest task = new UsersDetailRequest(userIds);
        dispatch(task);
        return task.getId();
    }

    public int sendComplain(String userId, int likeOrDislike) {
        ComplaintRequest task = new ComplaintRequest(userId, likeOrDislike);
        dispatch(task);
        return task.getId();
    }

    /**
     * The three mode methods differ only in the DoorKeysRequest type: 293, 294 and 295.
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

    public int sendFamilyAddressList(String addressId) {
        FamilyAddressList task = new FamilyAddressList(addressId);
        dispatch(task);
        return task.getId();
    }

    public int sendIsUserReg(List<String> mobiles) {
        IsUserRegRequest task = new IsUserRegRequest(mobiles);
        dispatch(task);
        return task.getId();
    }

    /**
     * The page values travel as strings here, unlike the int-based list methods.
     */
    public int sendOfficeSigns(String pageIndex, String pageCount) {
        OfficeSignsRequest task = new OfficeSignsRequest(pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

    public int sendLoginByVerifyCode(String cardId) {
        LoginByVerifyCodeRequest task = new LoginByVerifyCodeRequest(cardId);
        dispatch(task);
        return task.getId();
    }

    public int sendAdvertPubTos() {
        MerchantAdvertPubTosRequest task = new MerchantAdvertPubTosRequest();
        dispatch(task);
        return task.getId();
    }

    /**
     * offset and count select the slice of results. The three beacon lists are passed through as
     * given, with no check for null or empty in this method.
     */
    public int sendAdvertsByPage(List<String> majors,
                              List<String> minors,
                              List<IBeacon> ibeacons,
                              boolean withDetails,
                              int offset,
                              int count) {
        MerchantAdvertPageRequest task = new MerchantAdvertPageRequest(majors, minors, ibeacons, withDetails, offset, count);
        dispatch(task);
        return task.getId();
    }

    public int sendGetMerchant(String parentCardId) {
        MerchantRequest task = new MerchantRequest(parentCardId);
        dispatch(task);
        return task.getId();
    }

    public int sendAdvertComments(String advertId, int likeMsgIndex, int count) {
        MerchantAdvertCommentsRequest task = new MerchantAdvertCommentsRequest(advertId, likeMsgIndex, count);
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

    public int sendRemoveAdvertThumb(String advertId) {
        RemoveMerchantAdvertThumbRequest task = new RemoveMerchantAdvertThumbRequest(advertId);
        dispatch(task);
        return task.getId();
    }

    public int sendAdvertThumb(String labelId) {
        AdvertThumbRequest task = new AdvertThumbRequest(labelId);
        dispatch(task);
        return task.getId();
    }

    public int sendIsAdvertThumb(String labelId) {
        IsAdvertThumbRequest task = new IsAdvertThumbRequest(labelId);
        dispatch(task);
        return task.getId();
    }

    public int sendAddFavorite(String targetId) {
        AddFavoriteRequest task = new AddFavoriteRequest(targetId);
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

    public int sendPropPayment(String zoneId,
                         String userId,
                         int state,
                         List<String> selectedUserIds) {
        PropPaymentRequest task = new PropPaymentRequest(
                zoneId,
                userId,
                state,
                selectedUserIds);
        dispatch(task);
        return task.getId();
    }

    public int sendMyTotalPayAmount() {
        MyTotalPayAmountRequest task = new MyTotalPayAmountRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendMySuccPropOrders(int pageIndex, int pageCount) {
        MySuccPropOrdersRequest task = new MySuccPropOrdersRequest(pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

    /**
     * Same as sendAvailableRedPacketsOfType with entityType fixed at -1.
     */
    public int sendAvailableRedPackets(int pageIndex, int pageCount) {
        return sendAvailableRedPacketsOfType(-1, pageIndex, pageCount);
    }

    public int sendAvailableRedPacketsOfType(int entityType,int pageIndex,int pageCount){
        RedPacketList task = new RedPacketList(pageCount, pageIndex, entityType);
        dispatch(task);
        return task.getId();
    }

    public int sendIbeaconByUserLocation() {
        IbeaconByLocationRequest task = new IbeaconByLocationRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendAdvertClick(String advertId, String activityId) {
        AdvertClickRequest task = new AdvertClickRequest(advertId, activityId);
        dispatch(task);
        return task.getId();
    }

    public int sendUsedTradeList(int pageIndex, int pageCount) {
        UsedTradeListRequest task = new UsedTradeListRequest(pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

    public int sendUsedTradeListByTypeAndScope(int pageIndex, int pageCount, int province, int tradeType) {
        UsedTradeByTypeAndScopeRequest task = new UsedTradeByTypeAndScopeRequest(
                pageIndex,
                pageCount,
                province,
                tradeType);
        dispatch(task);
        return task.getId();
    }

    public int sendUsedTradeListByTypeAndCity(int pageIndex, int pageCount, int cityId, int tradeType) {
        UsedTradeByTypeAndCityRequest task = new UsedTradeByTypeAndCityRequest(pageIndex, pageCount, cityId, tradeType);
        dispatch(task);
        return task.getId();
    }

    /**
     * Price and currency unit are separate ints, and nothing here converts between them.
     * sendUpdateUsedTrade sends the same fields plus merchantGoodId and star through
     * UpdateUsedTradeRequest.
     */
    public int sendAddUsedTrade(int tradeType,
                           String itemDesc,
                           String itemImageUrls,
                           int currencyUnit,
                           int price,
                           boolean discountable,
                           String contact,
                           List<String> tagNames) {
        UsedTradeRequest2 task = new UsedTradeRequest2(tradeType,
                itemDesc,
                itemImageUrls,
                currencyUnit,
                price,
                discountable,
                contact,
                tagNames);
        dispatch(task);
        return task.getId();
    }

    public int sendUpdateUsedTrade(String merchantGoodId,
                                 boolean star,
                                 String itemDesc,
                                 String itemImageUrls,
                                 int currencyUnit,
                                 int price,
                                 boolean discountable,
                                 String contact,
                                 List<String> tagNames) {
        UpdateUsedTradeRequest task = new UpdateUsedTradeRequest(merchantGoodId,
                star,
                itemDesc,
                itemImageUrls,
                currencyUnit,
                price,
                discountable,
                contact,
                tagNames);
        dispatch(task);
        return task.getId();
    }

    public int sendDeleteUsedTrade(String socialId) {
        DeleteUsedTradeRequest task = new DeleteUsedTradeRequest(socialId);
        dispatch(task);
        return task.getId();
    }

    public int sendGetUsedTrade(String goodId) {
        UsedTradeRequest task = new UsedTradeRequest(goodId);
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

    public int sendActivityList(int type, int count) {
        ActivityList task = new ActivityList(type, count);
        dispatch(task);
        return task.getId();
    }

    public int sendAddActivity(int pageIndex,
                          String activityTag,
                          String activityName,
                          String desc,
                          String activityPhoto) {
        AddActivityRequest task = new AddActivityRequest(pageIndex,
                activityTag,
                activityName,
                desc,
                activityPhoto);
        dispatch(task);
        return task.getId();
    }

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

    public int sendPresentSocial(String socialId, boolean star) {
        PresentSocialRequest task = new PresentSocialRequest(socialId,star);
        dispatch(task);
        return task.getId();
    }

    /**
     * The boxed arguments are only forwarded, so null values cause no unboxing failure in this
     * method.
     */
    public  int sendAddRideInfo(Integer type,
                               String provinceId,
                               String cityId,
                               String start,
                               String startLongitude,
                               String startLatitude,
                               Integer frequency,
                               String dateTime,
                               String seat) {
        AddRideInfoRequest task = new AddRideInfoRequest(type,
                provinceId,
                cityId,
                start,
                startLongitude,
                startLatitude,
                frequency,
                dateTime,
                seat);
        dispatch(task);
        return task.getId();
    }

    /**
     * Full ride update. sendUpdateRideInfoFinished reaches the same request class through its two-argument
     * constructor, which takes only provinceId and the flag.
     */
    public  int sendUpdateRideInfo(String provinceId,
                               String cityId,
                               String start,
                               String startLongitude,
                               String startLatitude,
                               String dateTime,
                               Integer frequency,
                               String destination,
                               String userCount) {
        UpdateRideInfoRequest task = new UpdateRideInfoRequest(provinceId,
                cityId,
                start,
                startLongitude,
                startLatitude,
                dateTime,
                frequency,
                destination,
                userCount);
        dispatch(task);
        return task.getId();
    }

    /**
     * deletedFlag is a boxed Boolean and is forwarded without unboxing here.
     */
    public int sendUpdateRideInfoFinished(String provinceId, Boolean deletedFlag) {
        UpdateRideInfoRequest task = new UpdateRideInfoRequest(provinceId, deletedFlag);
        dispatch(task);
        return task.getId();
    }

    public int sendGetMyRideInfo() {
        MyRideInfoRequest task = new MyRideInfoRequest();
        dispatch(task);
        return task.getId();
    }

    public int sendRideInfoList(int pageIndex, int pageCount, int provinceId, int cityId) {
        RideInfoListRequest task = new RideInfoListRequest(pageIndex, pageCount, provinceId, cityId);
        dispatch(task);
        return task.getId();
    }

    /**
     * The second IgnoreSocialRequest argument is always false.
     */
    public int sendIgnoreSocial(String socialId) {
        IgnoreSocialRequest task = new IgnoreSocialRequest(socialId,false);
        dispatch(task);
        return task.getId();
    }

    public int sendIsStarredSocial(String socialId) {
        IsStarredSocialRequest task = new IsStarredSocialRequest(socialId);
        dispatch(task);
        return task.getId();
    }

    public int sendStarSocial(String socialId, boolean star) {
        StarSocialRequest task = new StarSocialRequest(socialId, star);
        dispatch(task);
        return task.getId();
    }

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

    public int sendAddTopic(String desc, List<String> tagNames) {
        AddTopicRequest task = new AddTopicRequest(desc, tagNames);
        dispatch(task);
        return task.getId();
    }

    public int sendGetTopic(String tagName) {
        TopicRequest task = new TopicRequest(tagName);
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
     * TopicByScopeRequest takes the province last, while TopicByCityRequest in sendTopicListByCity takes
     * cityId first. Keep each call's own argument order when editing.
     */
    public int sendTopicListByScope(int pageIndex, int pageCount, int provinceId) {
        TopicByScopeRequest task = new TopicByScopeRequest( pageIndex, pageCount,provinceId);
        dispatch(task);
        return task.getId();
    }

    public int sendTopicListByCity(int cityId, int pageIndex, int pageCount) {
        TopicByCityRequest task = new TopicByCityRequest( cityId, pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

    /**
     * LikeSocialRequest takes the flag before the id, the reverse of this method's parameter
     * order.
     */
    public int sendLikeSocial(String socialId, boolean like) {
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

    public int sendBills(List<BillItem> billItems) {
        NewBillRequest task = new NewBillRequest(billItems);
        dispatch(task);
        return task.getId();
    }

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

    public int sendCancelBill(String activityDesc) {
        CancelBillRequest task = new CancelBillRequest(activityDesc);
        dispatch(task);
        return task.getId();
    }

    public int sendDeleteBill(String billId) {
        DeleteBillRequest task = new DeleteBillRequest(billId);
        dispatch(task);
        return task.getId();
    }

    public int sendMyBillList(int pageIndex, int pageCount) {
        BillListRequest task = new BillListRequest(pageIndex, pageCount);
        dispatch(task);
        return task.getId();
    }

}
