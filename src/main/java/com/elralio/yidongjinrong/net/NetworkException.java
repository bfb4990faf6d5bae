/*
 * Checked exception that carries an HTTP status with its message. The wrapping constructor leaves
 * the status at UNKNOW_STATUS, so getNetworkStatus returns -1 for wrapped causes.
 */
package com.elralio.yidongjinrong.net;

public class NetworkException extends Exception {
    private static final long serialVersionUID = 8740567601464736005L;

    public static final int UNKNOW_STATUS = -1;

    private int mNetworkStatus = UNKNOW_STATUS;

    public NetworkException(final int httpStatus, final String message) {
        super(message);

        this.mNetworkStatus = httpStatus;
    }

    public NetworkException(final Exception e) {
        super(e);
    }

    public int getNetworkStatus() {
        return mNetworkStatus;
    }
}
