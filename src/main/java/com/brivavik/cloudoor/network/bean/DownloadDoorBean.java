package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.Car;
import com.brivavik.cloudoor.network.bean.meta.DoorAuth;
import java.io.Serializable;
import java.util.List;

/**
 * Answer of door/download.do: the doors the user may open and the cars of the user's zones.
 */
public class DownloadDoorBean implements Serializable {
    private List<DoorAuth> doorAuths;
    private List<Car> cars;

    public List<DoorAuth> getDoorAuths() {
        return doorAuths;
    }

    public void setDoorAuths(List<DoorAuth> doorAuths) {
        this.doorAuths = doorAuths;
    }

    public List<Car> getCars() {
        return cars;
    }

    public void setCars(List<Car> cars) {
        this.cars = cars;
    }

}
