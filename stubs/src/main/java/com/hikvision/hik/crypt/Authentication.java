/*
 * Stand-in for the crypt library's Authentication, which cannot be had here; it is no sign-in
 * service. It accepts only the token named by the system property crypt.token, and none when that
 * property is not set.
 */
package com.hikvision.hik.crypt;

import java.nio.charset.StandardCharsets;

/**
 * Checks a token.
 */
public class Authentication {

    private Authentication() {
    }

    /**
     * @param token the token's bytes
     * @param unused not used by this stand-in
     * @return "0" when the token, read as UTF-8, equals the system property crypt.token, else "1"
     */
    public static String identifyCheck(byte[] token, Object unused) {
        String accepted = System.getProperty("crypt.token");
        if (accepted != null && accepted.equals(new String(token, StandardCharsets.UTF_8))) {
            return "0";
        }
        return "1";
    }
}
