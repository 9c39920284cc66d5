/*
 * Encodes text as UTF-8 bytes, then reads each byte back as one ISO-8859-1 character, e.g. "é"
 * becomes two characters.
 */
package com.teltetro.skyhighenglish.helpers;

import java.nio.charset.StandardCharsets;

public class StringFormatter {

    public static String convertStringToUTF8(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
