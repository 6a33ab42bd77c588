/*
 * Converts strings to and from US-ASCII bytes, copies byte arrays and prints them as hex.
 * Characters outside ASCII become '?' when encoded.
 */
package RenvoZa;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte helpers for tar headers.
 */
public class TarUtils {
    public static byte[] toAsciiBytes(String value) {
        return value.getBytes(StandardCharsets.US_ASCII);
    }

    public static String asciiString(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.US_ASCII);
    }

    public static byte[] copyOf(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }

    public static byte[] copyFirst(int count, byte[] bytes) {
        // Math.min stops Arrays.copyOf from padding with zero bytes when count exceeds the length.
        return Arrays.copyOf(bytes, Math.min(count, bytes.length));
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff prints negative bytes as two digits, so -1 gives ff.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
