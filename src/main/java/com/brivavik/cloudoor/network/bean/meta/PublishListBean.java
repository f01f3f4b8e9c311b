/*
 * Groups the user's published items into two lists, one of Event and one of UsedTrade. Each list
 * is stored by reference through its setter and is null until set, so callers must handle both
 * null and empty lists.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;
import java.util.List;

/**
 * What the user has published: activities and used trades.
 */
public class PublishListBean implements Serializable {
    private List<Event> activities;
    private List<UsedTrade> usedTrades;

    public List<Event> getActivities() {
        return activities;
    }

    public void setActivities(List<Event> activities) {
        this.activities = activities;
    }

    public List<UsedTrade> getUsedTrades() {
        return usedTrades;
    }

    public void setUsedTrades(List<UsedTrade> usedTrades) {
        this.usedTrades = usedTrades;
    }

}
