package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.Sign;
import java.io.Serializable;
import java.util.List;

/**
 * Answer of office/getSigns.do: the days signed, and the dates on which the user came late or left early.
 */
public class GetOfficeSignsBean implements Serializable {
    private List<Sign> signs;
    private List<String> lates;
    private List<String> earlies;

    public List<Sign> getSigns() {
        return signs;
    }

    public void setSigns(List<Sign> signs) {
        this.signs = signs;
    }

    public List<String> getLates() {
        return lates;
    }

    public void setLates(List<String> lates) {
        this.lates = lates;
    }

    public List<String> getEarlies() {
        return earlies;
    }

    public void setEarlies(List<String> earlies) {
        this.earlies = earlies;
    }

}
