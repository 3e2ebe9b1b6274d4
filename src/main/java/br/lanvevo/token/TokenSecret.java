package br.lanvevo.token;

import java.security.MessageDigest;

/**
 * Segredo do OTP derivado do token da sessão.
 * Regra: secret = hex minúsculo de SHA-256(UTF-8 do wsToken).
 */
public class TokenSecret {

    public static String create(String wsToken) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(wsToken.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
