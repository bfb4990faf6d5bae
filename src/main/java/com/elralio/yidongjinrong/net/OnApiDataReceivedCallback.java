/*
 * Callback that is handed a Request when API data is received.
 */
package com.elralio.yidongjinrong.net;

public interface OnApiDataReceivedCallback {

    public void onResponse(final Request requestResult);

}
