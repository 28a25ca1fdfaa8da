package com.lanvavik.hcykt.cardsdk_extension.net;

/** Answer of a NetTool request; it arrives on NetTool's own thread. */
public interface NetResult {
    /** errorCode is the HTTP status, or "-1" when no answer came; errorDesc says what went wrong. */
    void onError(String errorCode, String errorDesc, int httpCode);

    void onSuccess(String response, int httpCode);
}
