/*
 * Result callback for card reads, receiving the card's parsed base info model.
 */
package com.lanvavik.hcykt.cardsdk_extension.callbacks;

import com.lanvavik.hcykt.cardsdk.model.CardBaseInfoModel;

public interface IReadCardBaseInfoCallback extends IBaseCallback{
    public void onReadComplete(CardBaseInfoModel cardBaseInfoModel);
}
