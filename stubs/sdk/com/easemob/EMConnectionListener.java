/* Stand-in for the Easemob chat SDK (com.easemob): hears the chat connection come and go. */
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    /** error: -1014 the account logged in elsewhere, -1023 the account was removed. */
    void onDisconnected(int error);
}
