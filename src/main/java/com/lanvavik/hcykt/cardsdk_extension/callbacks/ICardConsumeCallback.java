/*
 * Consume progress steps, called in init, card, then completion order.
 */
package com.lanvavik.hcykt.cardsdk_extension.callbacks;

public interface ICardConsumeCallback extends IBaseCallback{
    public void onConsumeInit();

    public void onConsume();

    public void onConsumeComplete(String centerseq);
}
