/* Stand-in for the Baidu location SDK's LocationClientOption: how often the client reports a fix. */
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private String coorType = "gcj02";
    private int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Like the GPS switch, this is stored but never read; the real client returns fixes in this
     * coordinate type, while this one reports the setting's values unchanged.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Below 1000 ms the client reports one fix; from 1000 ms on it reports one every scanSpan ms. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
