package com.lanvavik.hcykt.cardsdk_extension.impl;

import android.nfc.tech.IsoDep;

import com.lanvavik.hcykt.cardsdk.interfaces.IHardwareHelper;
import com.lanvavik.hcykt.cardsdk.utils.Logger;

import java.io.IOException;

import lanvavik.tools.util.StringUtil;

/**
 * IHardwareHelper over an IsoDep link: the APDU hex goes to the card, the reply comes back as
 * uppercase hex ending in its status word. A failed exchange gives null.
 */
public class NFCHelper implements IHardwareHelper {
    private final IsoDep isodep;

    public NFCHelper(IsoDep isodep) {
        this.isodep = isodep;
    }

    @Override
    public String sendApdu(String apdu) {
        try {
            return StringUtil.bytesToHexString(isodep.transceive(StringUtil.hexStringToBytes(apdu)));
        } catch (IOException e) {
            Logger.e("[sendApdu]:" + apdu + ":" + e.getMessage());
            return null;
        }
    }
}
