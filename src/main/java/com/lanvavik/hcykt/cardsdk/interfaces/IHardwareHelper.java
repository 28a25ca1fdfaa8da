/*
 * Sends one hex command to the card and returns its hex response.
 */
package com.lanvavik.hcykt.cardsdk.interfaces;

public interface IHardwareHelper {

    String sendApdu(String apdu);
}
