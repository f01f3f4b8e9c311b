/*
 * Posts a new ride listing as JSON. The constructor stores every ride field and buildRequest packs
 * them into a RideInfoForm. This class overrides only buildRequest, so the reply is handled by the
 * logic inherited from RideInfoRequest.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.RideInfoForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * Shares RideInfoForm and the social URL base with UpdateRideInfoRequest; the two differ only in
 * which form slots they leave null.
 */
public class AddRideInfoRequest extends RideInfoRequest {
    private Integer rideType;
    private String departure;
    private String destination;
    private String departureTime;
    private String arrivalTime;
    private String carModel;
    private Integer seatCount;
    private String plateNumber;
    private String contact;

    public AddRideInfoRequest(Integer rideType, String departure, String destination, String departureTime, String arrivalTime, String carModel, Integer seatCount, String plateNumber, String contact) {
        super(314);
        this.rideType = rideType;
        this.departure = departure;
        this.destination = destination;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.carModel = carModel;
        this.seatCount = seatCount;
        this.plateNumber = plateNumber;
        this.contact = contact;
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "addRideInfo.do");
        PostRequest request = new PostRequest(url);
        // The first and third slots are the ride id and the finished flag, both null because a new
        // listing has neither yet; rideType fills the second slot.
        RideInfoForm form = new RideInfoForm(null, rideType, null, departure, destination, departureTime, arrivalTime, carModel, seatCount, plateNumber, contact);
        try {
            request.setBody(new StringEntity(form.toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
