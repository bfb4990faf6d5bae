/*
 * Callback type that MsgCenter calls; sender is null when the message was sent with fireNull.
 */
package com.elralio.yidongjinrong.broad;

/**
 * Receives the messages it was added for in MsgCenter.
 */
public interface MsgListener {

    public void onMsg(Object sender, String msg, Object... args);

}
