/*
 * Stand-in for the Baidu location SDK's LocationClientOption: whether an address is looked up for
 * each fix.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
