/*
 * Turns a time into a six-digit one-time code. The time becomes a step counter, which is signed
 * with HMAC-SHA1 under the hex-decoded secret and then truncated.
 */
package br.lanvevo.token;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OTP por tempo.
 * Regra: TOTP RFC 6238, HMAC-SHA1, 6 dígitos, T = timeMillis / 1000 / stepSeconds, chave = bytes do secret em hex (TokenSecret).
 */
public class TokenHelper {

    private static final int DIGITS = 6;

    public static String generateTimeToken(String secret, long timeMillis, long stepSeconds) {
        // For example, timeMillis 95000 with stepSeconds 30 gives 95 / 30 = 3, so every instant in
        // that window yields the same code; stepSeconds 0 throws ArithmeticException.
        long counter = timeMillis / 1000L / stepSeconds;
        byte[] msg = new byte[8];
        // Stores the counter big-endian in 8 bytes, lowest byte last.
        for (int i = 7; i >= 0; i--) {
            msg[i] = (byte) (counter & 0xff);
            counter >>>= 8;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(hexToBytes(secret), "HmacSHA1"));
            byte[] h = mac.doFinal(msg);
            // The low 4 bits of the last byte pick an offset from 0 to 15, and the 4 bytes there
            // form a non-negative 31-bit value.
            int offset = h[h.length - 1] & 0x0f;
            int bin = ((h[offset] & 0x7f) << 24) | ((h[offset + 1] & 0xff) << 16) | ((h[offset + 2] & 0xff) << 8) | (h[offset + 3] & 0xff);
            String otp = Integer.toString(bin % 1000000);
            // A remainder of 42 becomes "000042".
            while (otp.length() < DIGITS) {
                otp = "0" + otp;
            }
            return otp;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static byte[] hexToBytes(String hex) {
        // An odd-length string ignores its last character.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
