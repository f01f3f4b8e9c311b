/*
 * Shared response handling for route requests. The reply's rideInfo object is decoded, written to
 * the local database according to the request type, then reported to listeners. For the partner
 * variant, the route fields are also copied onto the stored record of the other role. Subclasses
 * supply buildRequest.
 */
package com.brivavik.cloudoor.network.request2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.dao.RideInfoDao;
import com.brivavik.cloudoor.network.bean.meta.RideInfo;

/**
 * <b>功能描述：</b>路线请求<br>
 */
public abstract class RideInfoRequest extends ApiRequest {

    protected RideInfoRequest(int type) {
        super(type);
    }

    /**
     * Without a rideInfo object nothing is stored and reportError is called. With one, listeners
     * are notified after any local write, for every type, including types the switch does not
     * list.
     */
    @Override
    protected void handleResponse(Object resp) {
        RideInfo rideInfo = null;
        if (resp != null && resp instanceof JsonElement) {
            Gson gson = new Gson();
            rideInfo = gson.fromJson(((JsonElement) resp).getAsJsonObject().get("rideInfo"),
                    RideInfo.class);
        }
        if (rideInfo != null) {
            switch (getType2()) {
                case SAVE_RIDE_INFO:
                    saveRideInfo(rideInfo);
                    break;
                case SAVE_RIDE_INFO_PARTNER:
                    saveRideInfo(rideInfo);
                    syncPartnerRide(rideInfo);
                    break;
                case UPDATE_RIDE_STATUS:
                    saveRideStatus(rideInfo.getRideInfoRole(), rideInfo.getSocialId(), rideInfo.isEnable());
                    break;
            }

            notifySuccess(rideInfo);
        } else {
            reportError();
        }
    }

    private void saveRideInfo(RideInfo rideInfo) {
        RideInfoDao rideInfoDao = new RideInfoDao(CloudoorApp.getInstance());
        rideInfoDao.saveRideInfo(rideInfo);
    }

    /**
     * Roles 1 and 2 are paired. For a saved role 1 route, the stored role 2 record is rebuilt with
     * the new work and home times, address, district and block, keeping its own social id,
     * creation time, enable flag, apportion and car details; role 2 works the other way round. If
     * the partner record is absent, or the role is neither 1 nor 2, nothing is written.
     */
    private void syncPartnerRide(RideInfo rideInfo) {
        RideInfoDao rideInfoDao = new RideInfoDao(CloudoorApp.getInstance());
        if (rideInfo.getRideInfoRole() == 1) {
            RideInfo rideInfo2 = rideInfoDao.getRideInfo(2);
            if (rideInfo2 != null) {
                rideInfo2 = new RideInfo(rideInfo2.getSocialId(), 2,
                        rideInfo2.getCreateTime(), rideInfo2.isEnable(),
                        rideInfo.getWorkTime(), rideInfo.getHomeTime(),
                        rideInfo.getAddress(), rideInfo.getDistrict(),
                        rideInfo.getBlock(), rideInfo2.getApportion(),
                        rideInfo2.getCarLicense(), rideInfo2.getCarModel());
                rideInfoDao.saveRideInfo(rideInfo2);
            }
        } else if (rideInfo.getRideInfoRole() == 2) {
            RideInfo rideInfo2 = rideInfoDao.getRideInfo(1);
            if (rideInfo2 != null) {
                rideInfo2 = new RideInfo(rideInfo2.getSocialId(), 1,
                        rideInfo2.getCreateTime(), rideInfo2.isEnable(),
                        rideInfo.getWorkTime(), rideInfo.getHomeTime(),
                        rideInfo.getAddress(), rideInfo.getDistrict(),
                        rideInfo.getBlock(), rideInfo2.getApportion(),
                        rideInfo2.getCarLicense(), rideInfo2.getCarModel());
                rideInfoDao.saveRideInfo(rideInfo2);
            }
        }
    }

    /**
     * Passes only the role, the socialId and the flag to the DAO, not the whole RideInfo.
     */
    private void saveRideStatus(int rideInfoRole, String socialId, boolean isEnabled) {
        RideInfoDao rideInfoDao = new RideInfoDao(CloudoorApp.getInstance());
        rideInfoDao.setRideEnabled(rideInfoRole, socialId, isEnabled);
    }
}
