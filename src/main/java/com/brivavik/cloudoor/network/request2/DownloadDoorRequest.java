/*
 * Fetches door-auth and car records, turns them into locally stored keys, and raises or clears a
 * new-key flag. handleResponse parses the JSON into DownloadDoorBean, then runs saveKeys before
 * notifySuccess, so listeners run after the store has been rewritten. saveKeys reads the old keys,
 * builds the new list with buildKeys, compares door ids with compareKeys, then clears and refills
 * the store. The comparison result decides whether config flag 3 and a LoopBack are set true, set
 * false, or left alone.
 */
package com.brivavik.cloudoor.network.request2;

import android.accounts.AccountsException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.bean.MyOwnKey;
import com.brivavik.cloudoor.database.dao.MyKeyDao;
import com.brivavik.cloudoor.database.dao.UserConfig;
import com.brivavik.cloudoor.network.bean.DownloadDoorBean;
import com.brivavik.cloudoor.network.bean.meta.Car;
import com.brivavik.cloudoor.network.bean.meta.DoorAuth;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.BodyFormat;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.client.PostRequest;
import com.brivavik.cloudoor.network.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.ByteArrayEntity;

/**
 * 门信息下载
 *
 */

public class DownloadDoorRequest extends ApiRequest {

    public DownloadDoorRequest() {
        super(268);
    }

    @Override
    protected void handleResponse(Object obj) {
        DownloadDoorBean respBean = null;
        // Anything that is not a JsonElement, including null, ends in reportError; Gson returns
        // null for a JSON null, which ends there too.
        if (obj != null && obj instanceof JsonElement) {
            respBean = new Gson().fromJson((JsonElement) obj, DownloadDoorBean.class);
        }
        if (respBean != null){
            saveKeys(respBean);
            notifySuccess(respBean);
        }else {
            reportError();
        }
    }

    @Override
    public HttpRequest buildRequest() {
        // A fresh 32-character id on each call: the random UUID string with its four dashes
        // removed.
        String id = UUID.randomUUID().toString().replaceAll("-", "");
        String url = buildUrl("/user/door/", "download.do");
        PostRequest request = new PostRequest(url, BodyFormat.VERSION_URL_ENCODED);
        Map<String, String> params = new HashMap<>();
        params.put("appId", id);

        // The body bytes come from the request's own encodeParams rather than from the Gson JSON
        // path used by the other requests.
        ByteArrayEntity arrayEntity = new ByteArrayEntity(request.encodeParams(params));
        request.setBody(arrayEntity);
        return request;
    }

    private void saveKeys(DownloadDoorBean downloadDoorBean) {
        try {
            MyKeyDao keyDao = new MyKeyDao(CloudoorApp.getInstance());
            UserConfig config = new UserConfig(CloudoorApp.getInstance());
            List<MyOwnKey> newMyOwnKeys = buildKeys(downloadDoorBean);
            // Read before clearKeys so the comparison sees the previous keys; swapping the order
            // would compare against the store after clearing.
            List<MyOwnKey> oldMyOwnKeys = keyDao.getAllKeys();
            KeyChangeState state = compareKeys(oldMyOwnKeys, newMyOwnKeys);
            // The store is replaced on every parsed response, even when compareKeys returns
            // DEFAULT.
            keyDao.clearKeys();
            keyDao.insertKeys(newMyOwnKeys);
            // DEFAULT writes nothing, so a flag set by an earlier download stays as it was.
            switch (state) {
                case NOTIFY_NEW_KEY:
                    config.setFlag(3, true);
                    postNewKeyFlag(true);
                    break;
                case CLEAR_NEW_KEY:
                    config.setFlag(3, false);
                    postNewKeyFlag(false);
                    break;
                default:
                    break;
            }
        } catch (AccountsException e) {
            // An AccountsException skips the rest of saveKeys, and handleResponse still calls
            // notifySuccess afterwards.
            e.printStackTrace();
        }
    }

    /**
     * Decides by door id only: old [A,B] with new [B,C] gives NOTIFY_NEW_KEY because C is new; old
     * [A,B] with new [A] gives DEFAULT; a null new list gives CLEAR_NEW_KEY; a null old list with
     * a non-null new list gives NOTIFY_NEW_KEY.
     */
    private KeyChangeState compareKeys(List<MyOwnKey> oldKeys, List<MyOwnKey> newKeys) {
        if (oldKeys == null && newKeys == null) {
            return KeyChangeState.CLEAR_NEW_KEY;
        }
        if (oldKeys != null && newKeys == null) {
            return KeyChangeState.CLEAR_NEW_KEY;
        }
        // If oldKeys is non-null here, newKeys is non-null too, since the check above has already
        // returned.
        if (oldKeys != null) {
            List<String> doorIds = new ArrayList<>();
            for (MyOwnKey myOwnKey : oldKeys) {
                doorIds.add(myOwnKey.doorId);
            }
            for (MyOwnKey myOwnKey : newKeys) {
                if (!doorIds.contains(myOwnKey.doorId)) {
                    return KeyChangeState.NOTIFY_NEW_KEY;
                }
            }
            return KeyChangeState.DEFAULT;
        }
        return KeyChangeState.NOTIFY_NEW_KEY;
    }

    /**
     * Returns null rather than an empty list when there are no door auths, which compareKeys turns
     * into CLEAR_NEW_KEY.
     */
    private List<MyOwnKey> buildKeys(DownloadDoorBean downloadDoorBean) {
        List<DoorAuth> doorAuths = downloadDoorBean.getDoorAuths();
        List<Car> cars = downloadDoorBean.getCars();
        List<MyOwnKey> keys = null;
        if (doorAuths != null && doorAuths.size() > 0) {
            keys = new ArrayList<MyOwnKey>();
            for (DoorAuth auth : doorAuths) {
                String doorId = auth.getDoorId();
                String deviceId = auth.getDeviceId();
                int doorType = auth.getDoorType();
                String doorName = auth.getDoorName();
                int rssi = auth.getDefaultRssi();
                boolean isWifiEnabled = false;
                // Wi-Fi stays false when the auth has no L1 zone.
                if (auth.getL1Zone() != null) {
                    isWifiEnabled = auth.getL1Zone().isWifiEnabled();
                }
                // A zero default RSSI is replaced by type: -80 for type 2, -85 for type 1, and
                // -100 for any other type.
                switch (doorType) {
                    case 2:
                        if (rssi == 0) {
                            rssi = -80;
                        }
                        String direction = auth.getDirection();
                        String l1ZoneId = auth.getZoneId();//车禁id为放了数据的l1zoneid
                        // Type 2 yields one key per car whose L1 zone id equals the auth's zone
                        // id: two matching cars give two keys for the same door, and no match
                        // gives none.
                        if (cars != null && cars.size() > 0) {
                            //通过l1ZoneId找到对应车牌
                            for (Car car : cars) {
                                if (l1ZoneId.equals(car.getL1ZoneId())) {
                                    String license = car.getPlateNum();
                                    int carStatus = Integer.valueOf(car.getCarStatus());
                                    int carPosStatus = Integer.valueOf(car.getCarPosStatus());
                                    MyOwnKey keyOfCaAccess = new MyOwnKey(doorId, deviceId, doorType, doorName, l1ZoneId, license, carStatus, carPosStatus,direction,rssi,isWifiEnabled);
                                    keys.add(keyOfCaAccess);
                                }
                            }
                        }
                        break;
                    case 1:
                        if (rssi == 0) {
                            rssi = -85;
                        }
                        MyOwnKey keyOfUnit = new MyOwnKey(doorId, deviceId, doorType, doorName,rssi,isWifiEnabled);
                        keys.add(keyOfUnit);
                        break;
                    default:
                        if (rssi == 0) {
                            rssi = -100;
                        }
                        MyOwnKey keyOfElevator = new MyOwnKey(doorId, deviceId, doorType, doorName,rssi,isWifiEnabled);
                        keys.add(keyOfElevator);
                        break;
                }
            }
        }
        return keys;
    }

    /**
     * Wraps the boolean in a LoopBack of type 1, sent alongside the persisted flag that saveKeys
     * sets.
     */
    private void postNewKeyFlag(boolean show) {
        LoopBack loopBack = new LoopBack();
        loopBack.mType = 1;
        loopBack.mData = show;
        CloudoorApi.getInstance().sendLoopBack(loopBack);
    }

    /**
     * Result of compareKeys; saveKeys maps it to setting, clearing or keeping the new-key flag.
     */
    private enum KeyChangeState {
        /**
         * 通知新钥匙到来
         */
        NOTIFY_NEW_KEY,
        /**
         * 通知没有新钥匙
         */
        CLEAR_NEW_KEY,
        /**
         * 钥匙状态不变，不通知
         */
        DEFAULT
    }
}
