package com.brivavik.cloudoor.network.bean;

import com.brivavik.cloudoor.network.bean.meta.Key;
import java.io.Serializable;
import java.util.List;

/**
 * One day of keys lent out (keys/myAuth.do): for each address, the keys lent on that date.
 */
public class GetMyAuthKeysBean implements Serializable {
    private String date;
    private List<Record> records;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    /**
     * The keys lent at one address.
     */
    public static class Record implements Serializable {
        private String address;
        private List<Key> keys;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public List<Key> getKeys() {
            return keys;
        }

        public void setKeys(List<Key> keys) {
            this.keys = keys;
        }
    }

}
