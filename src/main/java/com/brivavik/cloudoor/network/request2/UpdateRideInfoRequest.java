/*
 * Posts a change to an existing ride listing as JSON, in one of two shapes. The nine-argument
 * constructor edits the ride's details under one request type, and the two-argument one sets only
 * the finished flag under another. Both reach the same endpoint through the same RideInfoForm, and
 * the inherited RideInfoRequest handles the reply.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.form.RideInfoForm;
import com.brivavik.cloudoor.network.http.HttpRequest;
import com.brivavik.cloudoor.network.request.PostRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class UpdateRideInfoRequest extends RideInfoRequest {
    private String rideId;
    private Boolean finished;
    private String departure;
    private String destination;
    private String departureTime;
    private String arrivalTime;
    private String carModel;
    private Integer seatCount;
    private String plateNumber;
    private String contact;

    public UpdateRideInfoRequest(String rideId, String departure, String destination, String departureTime, String arrivalTime, String carModel, Integer seatCount, String plateNumber, String contact) {
        super(315);
        this.rideId = rideId;
        this.departure = departure;
        this.destination = destination;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.carModel = carModel;
        this.seatCount = seatCount;
        this.plateNumber = plateNumber;
        this.contact = contact;
    }

    /**
     * Every field except rideId and finished stays null here, so the form carries only those two
     * values plus nulls.
     */
    public UpdateRideInfoRequest(String rideId, Boolean finished) {
        super(316);
        this.rideId = rideId;
        this.finished = finished;
    }

    @Override
    public HttpRequest buildRequest() {
        String url = buildUrl("/user/api/social/", "updateRideInfo.do");
        PostRequest request = new PostRequest(url);
        // rideType is always null in updates, and finished is null when the nine-argument
        // constructor was used.
        RideInfoForm form = new RideInfoForm(rideId, null, finished, departure, destination, departureTime, arrivalTime, carModel, seatCount, plateNumber, contact);
        try {
            request.setBody(new StringEntity(form.toJSONString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return request;
    }
}
