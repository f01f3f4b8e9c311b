/*
 * Stand-in for Baidu location's BDLocationListener (com.baidu.location).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
