/*
 * Stand-in for the QQ open SDK (sign-in and sharing, not served): hears how a QQ call ended.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
