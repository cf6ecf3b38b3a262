/*
 * Checks a node code by decoding it and requiring exactly three fields: a non-empty host, a valid
 * port and a non-empty password. The decoded text is returned unchanged and never split for the
 * caller.
 */
package app.common.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reads the node code of the backend protocol: Base64 of {@code host|port|password}.
 */
public class NodeDecoder {

    /**
     * Returns the decoded {@code host|port|password}, or null when the code is not of that form.
     */
    public static String decode(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        String text;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // and treated as an invalid code.
            text = new String(Base64.decode(code, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The -1 limit keeps trailing empty fields, so "h|1|p|" gives four parts and is rejected
        // instead of trimming to three. A password containing "|" is rejected the same way.
        String[] parts = text.split("\\|", -1);
        if (parts.length != 3 || parts[0].isEmpty() || parts[2].isEmpty() || !isPort(parts[1])) {
            return null;
        }
        return text;
    }

    private static boolean isPort(String port) {
        // The five-digit cap keeps parseInt far from int overflow; "99999" passes here but fails
        // the range check below.
        if (port.isEmpty() || port.length() > 5) {
            return false;
        }
        for (int i = 0; i < port.length(); i++) {
            // Only ASCII digits pass, so signs, spaces and other Unicode digits are rejected
            // before parseInt sees them.
            if (port.charAt(i) < '0' || port.charAt(i) > '9') {
                return false;
            }
        }
        int value = Integer.parseInt(port);
        // Zero is excluded, so "0" and "00000" fail, while "65535" is the largest port accepted.
        return value > 0 && value <= 65535;
    }
}
