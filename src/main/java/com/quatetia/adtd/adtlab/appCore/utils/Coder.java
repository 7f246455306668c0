package com.quatetia.adtd.adtlab.appCore.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The SMS codec. NO_WRAP keeps the output on one line: Base64 has no ';', so an encoded text
 * passes IncomingSmsReceiver.decode whole. decode also reads the DEFAULT (wrapped) output of the
 * other senders.
 */
public class Coder {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
