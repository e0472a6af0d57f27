/*
 * Holds a device's rating and type settings as a plain mutable object, with setters for all nine
 * fields and getters for only four: the pile type, rated power, rated voltage and rated current.
 * It is not parcelable, and toString is where the other five values are read.
 */
package com.ixreno.common.sdk.equipment;

public class DeviceParamsInfo {
    private int connectType;
    /**
     * The only float rating; voltage and current are ints, so their setters accept whole numbers
     * only.
     */
    private float ratedPower;
    private int ratedVoltage;
    private int ratedCurrent;
    private int phaseLineType;
    private int measureType;
    private int networkType;
    private int ethernetType;
    private int electricPileType;

    public int getElectricPileType() {
        return electricPileType;
    }

    public int getRatedCurrent() {
        return ratedCurrent;
    }

    public float getRatedPower() {
        return ratedPower;
    }

    public int getRatedVoltage() {
        return ratedVoltage;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public void setElectricPileType(int type) {
        electricPileType = type;
    }

    public void setEthernetType(int ethernetType) {
        this.ethernetType = ethernetType;
    }

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setPhaseLineType(int phaseLineType) {
        this.phaseLineType = phaseLineType;
    }

    public void setRatedCurrent(int current) {
        ratedCurrent = current;
    }

    public void setRatedPower(float power) {
        ratedPower = power;
    }

    public void setRatedVoltage(int voltage) {
        ratedVoltage = voltage;
    }

    @Override
    public String toString() {
        // Prints the pile type first, ahead of the declared field order, so log lines lead with
        // the type.
        return "DeviceParamsInfo{" +
                "electricPileType=" + electricPileType +
                ", ratedPower=" + ratedPower +
                ", ratedVoltage=" + ratedVoltage +
                ", ratedCurrent=" + ratedCurrent +
                ", connectType=" + connectType +
                ", phaseLineType=" + phaseLineType +
                ", measureType=" + measureType +
                ", networkType=" + networkType +
                ", ethernetType=" + ethernetType +
                '}';
    }
}
