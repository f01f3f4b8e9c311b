/*
 * One car of a zone: its zone id, plate number and two status values, all kept as strings.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

/**
 * A car registered in a zone, for the car gate.
 */
public class Car implements Serializable {
    private String l1ZoneId;
    private String plateNum;
    /**
     * Neither status is checked or interpreted in this class. They are text, so compare them as
     * strings, not as numbers.
     */
    private String carStatus;
    private String carPosStatus;

    public String getL1ZoneId() {
        return l1ZoneId;
    }

    public void setL1ZoneId(String l1ZoneId) {
        this.l1ZoneId = l1ZoneId;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(String carStatus) {
        this.carStatus = carStatus;
    }

    public String getCarPosStatus() {
        return carPosStatus;
    }

    public void setCarPosStatus(String carPosStatus) {
        this.carPosStatus = carPosStatus;
    }

}
