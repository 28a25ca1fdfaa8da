package com.lanvavik.hcykt;

import static org.robolectric.Shadows.shadowOf;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.lanvavik.hcykt.cardsdk.interfaces.IHardwareHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import lanvavik.tools.util.StringUtil;

/** Cards for the tests: replies are hex strings given in order; null makes that exchange fail. */
public final class Cards {
    public static final byte[] UID = {1, 2, 3, 4};

    public static Tag tag(int tech) {
        return Tag.createMockTag(UID, new int[]{tech}, new Bundle[]{new Bundle()}, 0L);
    }

    /** A card held to the reader and connected, answering with these replies. */
    public static IsoDep card(String... replies) throws Exception {
        IsoDep d = IsoDep.get(tag(TagTechnology.ISO_DEP));
        d.connect();
        LinkedList<byte[]> q = new LinkedList<>();
        for (String r : replies) {
            q.add(r == null ? null : StringUtil.hexStringToBytes(r));
        }
        shadowOf(d).setTransceiveResponseQueue(q);
        return d;
    }

    /**
     * The card held to the reader, for every IsoDep of any tag (Robolectric's IsoDep shadow): answers
     * the replies queued, in order, and keeps the APDUs it got.
     */
    @Implements(IsoDep.class)
    public static class Card extends ShadowIsoDep {
        public static final Deque<String> replies = new ArrayDeque<>();
        public static final List<String> got = new ArrayList<>();

        @Implementation
        @Override
        protected byte[] transceive(byte[] apdu) throws IOException {
            got.add(StringUtil.bytesToHexString(apdu));
            if (replies.isEmpty()) throw new IOException("card gone");
            return StringUtil.hexStringToBytes(replies.poll());
        }
    }

    /** An IHardwareHelper that keeps the APDUs it was sent. */
    public static final class Script implements IHardwareHelper {
        public final List<String> sent = new ArrayList<>();
        private final LinkedList<String> replies;

        public Script(String... replies) {
            this.replies = new LinkedList<>(Arrays.asList(replies));
        }

        @Override
        public String sendApdu(String apdu) {
            sent.add(apdu);
            return replies.poll();
        }
    }
}
