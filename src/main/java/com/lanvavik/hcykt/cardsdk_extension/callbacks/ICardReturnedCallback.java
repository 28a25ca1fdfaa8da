/*
 * Return progress steps; completion carries the server's centerseq string.
 */
package com.lanvavik.hcykt.cardsdk_extension.callbacks;

public interface ICardReturnedCallback extends IBaseCallback{
    public void onReturnedInit();

    public void onReturned();

    public void onReturnedComplete(String centerseq);
}
