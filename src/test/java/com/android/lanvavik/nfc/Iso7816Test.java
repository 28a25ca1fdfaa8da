/*
 * Tests the Iso7816 helpers. Response splits a reply into data and a two-byte status word, and Tag
 * wraps an IsoDep and turns a failed exchange into the unknown status. BerTLV parses nested TLV
 * structures, including the two-byte tag and long-form length. Bytes are built from hex through
 * StringUtil.
 */
package com.android.lanvavik.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvavik.hcykt.Cards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import lanvavik.tools.util.StringUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Iso7816Test {
    static byte[] hex(String s) {
        return StringUtil.hexStringToBytes(s);
    }

    @Test
    public void responseStatusWordsAndData() throws Exception {
        // 01029000 splits into the data 0102 and the status 9000.
        Iso7816.Response ok = new Iso7816.Response(hex("01029000"));
        assertTrue(ok.isOkey());
        assertEquals(Iso7816.SW_NO_ERROR, ok.getSw12());
        assertArrayEquals(hex("0102"), ok.getBytes());
        Iso7816.Response notFound = new Iso7816.Response(hex("01026A82"));
        assertEquals(Iso7816.SW_FILE_NOT_FOUND, notFound.getSw12());
        assertFalse(notFound.isOkey());
        // A reply with a status other than 9000 gives no data.
        assertEquals(0, notFound.getBytes().length);
        // A one-byte reply is too short to hold a status word.
        assertEquals(Iso7816.SW_UNKNOWN, new Iso7816.Response(hex("90")).getSw12());
        // a failed exchange with the card reads as 6F00
        Iso7816.Tag tag = new Iso7816.Tag(Cards.card((String) null));
        assertEquals(Iso7816.SW_UNKNOWN, tag.readBinary(0x15).getSw12());
        // getID returns the UID the mock tag was created with.
        assertArrayEquals(Cards.UID, tag.getID().getBytes());
    }

    @Test
    public void berTlvReadsTagsLengthsAndChildren() {
        // 6F { 84 A000, A5 { 88 0102 } }
        Iso7816.BerTLV fci = Iso7816.BerTLV.read(hex("6F0A8402A000A50488020102"), 0);
        // 1 tag byte plus 1 length byte plus 10 value bytes gives 12.
        assertEquals(12, fci.size());
        assertEquals(10, fci.l.toInt());
        // CLASS_DFN finds the 84 child at the top level; CLASS_SFI finds the 88 child inside A5.
        assertArrayEquals(hex("A000"), fci.getChildByTag(Iso7816.BerT.CLASS_DFN).v.getBytes());
        assertArrayEquals(hex("0102"), fci.getChild(1).getChildByTag(Iso7816.BerT.CLASS_SFI).v.getBytes());
        // There are only two children, and the primitive 84 has none, so both calls give null.
        assertNull(fci.getChild(2));
        assertNull(fci.getChild(0).getChild(0));
        // two-byte tag 9F36 and long-form length 81 80
        List<Iso7816.BerTLV> list = Iso7816.BerTLV.readList(hex("9F36020005" + "8A8180" + "00".repeat(128)));
        assertEquals(2, list.size());
        assertArrayEquals(hex("9F36"), list.get(0).t.getBytes());
        assertTrue(list.get(0).t.match((short) 0x9F36));
        assertTrue(new Iso7816.BerT((short) 0x9F36).match((short) 0x9F36));
        assertArrayEquals(hex("0005"), list.get(0).v.getBytes());
        // 81 means one length byte follows, and that byte, 80, is 128.
        assertEquals(128, list.get(1).l.toInt());
        // 1 tag byte plus 2 length bytes plus 128 value bytes gives 131.
        assertEquals(131, list.get(1).size());
    }
}
