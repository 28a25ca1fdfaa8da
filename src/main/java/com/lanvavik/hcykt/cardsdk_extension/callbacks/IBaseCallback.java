/*
 * Callbacks every card operation shares: start, error message, disconnected NFC link.
 */
package com.lanvavik.hcykt.cardsdk_extension.callbacks;

public interface IBaseCallback {
    public void onStart();

    public void onError(String errMsg);

    public void onHardwareDisconnected();
}
