/*
 * Stand-in for the maker's separate OCRA library (com.mirovel.ocra), which is not part of this
 * source tree: computes RFC 6287 OCRA responses (OCRA-1, HOTP-SHA1/SHA256/SHA512) with javax.crypto.
 */
package com.mirovel.ocra;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Ocra {

    private Ocra() {
    }

    /**
     * Computes the OCRA response of RFC 6287.
     *
     * @param ocraSuite          suite, e.g. "OCRA-1:HOTP-SHA256-8:QA64-T5m"
     * @param key                the shared secret, hex
     * @param counter            the counter C, hex (used when the suite has C)
     * @param question           the challenge Q, hex (used when the suite has Q)
     * @param password           the hashed PIN/password P, hex (used when the suite has P)
     * @param sessionInformation the session information S, hex (used when the suite has S)
     * @param timeStamp          the time-step count T, hex (used when the suite has T)
     * @return the response: the decimal code of the suite's length, or the full HMAC in hex when that length is 0
     */
    public static String generateOCRA(String ocraSuite, String key, String counter, String question,
                                      String password, String sessionInformation, String timeStamp) {
        String[] components = ocraSuite.split(":");
        if (components.length != 3 || !components[0].toUpperCase(Locale.ROOT).startsWith("OCRA-")) {
            throw new IllegalArgumentException("Invalid OCRA suite: " + ocraSuite);
        }

        // CryptoFunction: HOTP-SHAx-t
        String[] function = components[1].toUpperCase(Locale.ROOT).split("-");
        if (function.length != 3 || !"HOTP".equals(function[0])) {
            throw new IllegalArgumentException("Invalid crypto function: " + components[1]);
        }
        String algorithm;
        if ("SHA1".equals(function[1])) {
            algorithm = "HmacSHA1";
        } else if ("SHA256".equals(function[1])) {
            algorithm = "HmacSHA256";
        } else if ("SHA512".equals(function[1])) {
            algorithm = "HmacSHA512";
        } else {
            throw new IllegalArgumentException("Invalid hash function: " + function[1]);
        }
        int codeDigits = Integer.parseInt(function[2]);
        if (codeDigits != 0 && (codeDigits < 4 || codeDigits > 10)) {
            throw new IllegalArgumentException("Invalid truncation length: " + codeDigits);
        }

        // DataInput: [C] | QFxx | [PH | Snnn | TG], separated by '-'
        byte[] suiteBytes = ocraSuite.getBytes(StandardCharsets.US_ASCII);
        byte[] counterBytes = new byte[0];
        byte[] questionBytes = new byte[0];
        byte[] passwordBytes = new byte[0];
        byte[] sessionBytes = new byte[0];
        byte[] timeBytes = new byte[0];
        for (String input : components[2].split("-")) {
            String item = input.toUpperCase(Locale.ROOT);
            if (item.equals("C")) {
                counterBytes = leftPadded(counter, 8);
            } else if (item.startsWith("Q") && item.length() >= 2) {
                char format = item.charAt(1);
                if (format != 'A' && format != 'N' && format != 'H') {
                    throw new IllegalArgumentException("Invalid question format: " + input);
                }
                int maxLength = item.length() > 2 ? Integer.parseInt(item.substring(2)) : 8;
                if (maxLength < 4 || maxLength > 64) {
                    throw new IllegalArgumentException("Invalid question length: " + input);
                }
                questionBytes = rightPadded(question, 128);
            } else if (item.startsWith("P")) {
                String hash = item.substring(1);
                int length;
                if ("SHA1".equals(hash)) {
                    length = 20;
                } else if ("SHA256".equals(hash)) {
                    length = 32;
                } else if ("SHA512".equals(hash)) {
                    length = 64;
                } else {
                    throw new IllegalArgumentException("Invalid password hash: " + input);
                }
                passwordBytes = leftPadded(password, length);
            } else if (item.startsWith("S")) {
                int length = item.length() > 1 ? Integer.parseInt(item.substring(1)) : 64;
                sessionBytes = leftPadded(sessionInformation, length);
            } else if (item.startsWith("T") && item.length() >= 3) {
                int steps = Integer.parseInt(item.substring(1, item.length() - 1));
                char unit = item.charAt(item.length() - 1);
                if (steps < 1 || (unit != 'S' && unit != 'M' && unit != 'H')) {
                    throw new IllegalArgumentException("Invalid time step: " + input);
                }
                timeBytes = leftPadded(timeStamp, 8);
            } else {
                throw new IllegalArgumentException("Invalid data input: " + input);
            }
        }

        byte[] message = new byte[suiteBytes.length + 1 + counterBytes.length + questionBytes.length
                + passwordBytes.length + sessionBytes.length + timeBytes.length];
        int position = 0;
        for (byte[] part : new byte[][]{suiteBytes, {0}, counterBytes, questionBytes, passwordBytes, sessionBytes, timeBytes}) {
            System.arraycopy(part, 0, message, position, part.length);
            position += part.length;
        }

        byte[] hash;
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(hexToBytes(key), "RAW"));
            hash = mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }

        if (codeDigits == 0) {
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        int offset = hash[hash.length - 1] & 0xf;
        long binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        long otp = binary % BigInteger.TEN.pow(codeDigits).longValue();
        StringBuilder result = new StringBuilder(Long.toString(otp));
        while (result.length() < codeDigits) {
            result.insert(0, '0');
        }
        return result.toString();
    }

    // a hex value as a big-endian field of the given size, zeros in front
    private static byte[] leftPadded(String hex, int size) {
        byte[] value = hexToBytes(hex);
        if (value.length > size) {
            throw new IllegalArgumentException("Value too long: " + hex);
        }
        byte[] field = new byte[size];
        System.arraycopy(value, 0, field, size - value.length, value.length);
        return field;
    }

    // a hex value followed by zeros up to the given size (the question field)
    private static byte[] rightPadded(String hex, int size) {
        StringBuilder padded = new StringBuilder(hex == null ? "" : hex);
        if (padded.length() > size * 2) {
            throw new IllegalArgumentException("Value too long: " + hex);
        }
        while (padded.length() < size * 2) {
            padded.append('0');
        }
        return hexToBytes(padded.toString());
    }

    private static byte[] hexToBytes(String hex) {
        String value = hex == null ? "" : hex;
        if (value.length() % 2 != 0) {
            value = "0" + value;
        }
        byte[] bytes = new byte[value.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(value.charAt(2 * i), 16);
            int low = Character.digit(value.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not hex: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
