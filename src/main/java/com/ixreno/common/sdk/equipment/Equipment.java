/*
 * Pairs a Peripheral with its last signal strength value and reads the peripheral's name and
 * address, turning a null from either into an empty string; mPeripheral must be assigned first.
 */
package com.ixreno.common.sdk.equipment;

import peripheral.Peripheral;

public class Equipment {
    public Peripheral mPeripheral;
    public int rssi;

    public Equipment() {

    }

    public void reset(){



    }

    public String getPeripheralName(){
        if (mPeripheral.getName() == null) {
            return "";
        }
        return mPeripheral.getName();
    }

    public String  getPeripheralAddress(){
        if (mPeripheral.getAddress() == null) {
            return "";
        }
        return mPeripheral.getAddress();
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
