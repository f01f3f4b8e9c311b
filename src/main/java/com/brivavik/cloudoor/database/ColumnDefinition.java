/*
 * Holds one column name and its SQL type text, exposes them also as a NameValuePair name and
 * value, and orders definitions by column name.
 */
package com.brivavik.cloudoor.database;

import org.apache.http.NameValuePair;

/**
 * 列名与列类型，用于拼接建表语句
 */
public class ColumnDefinition implements Comparable, NameValuePair {

    private static final boolean DEBUG = false;

    private String name;
    private String value;

    /**
     * The type stays null until setValue is called.
     */
    public ColumnDefinition(String columnName) {
        this.name = columnName;
    }

    public ColumnDefinition(String columnName, String columnType) {
        this.name = columnName;
        this.value = columnType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColumnName() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    public int compareName(ColumnDefinition p) {
        return this.name.compareTo(p.name);
    }

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so comparing against any other type throws ClassCastException.
        return compareName((ColumnDefinition) o);
    }
}
