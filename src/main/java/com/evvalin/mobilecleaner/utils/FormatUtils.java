package com.evvalin.mobilecleaner.utils;

import java.util.Locale;

/**
 * Byte counts as text, base 1024. Bytes are whole numbers; KB, MB and GB have one decimal, always
 * with a '.' whatever the locale, because callers split the text on the number.
 */
public class FormatUtils {
    private static final String SEPARATOR = "##";

    /**
     * Number and unit without a space, e.g. "150B", "12.5MB".
     */
    public static String formatBytesInByte(long bytes) {
        String[] parts = format(bytes);
        return parts[0] + parts[1];
    }

    /**
     * Number and unit joined by "##", e.g. "150##B", "12.5##MB". The unit is never empty.
     */
    public static String formatBytesInByte2(long bytes) {
        String[] parts = format(bytes);
        return parts[0] + SEPARATOR + parts[1];
    }

    private static String[] format(long bytes) {
        long abs = Math.abs(bytes);
        if (abs < 1024L) {
            return new String[]{String.valueOf(bytes), "B"};
        } else if (abs < 1024L * 1024L) {
            return new String[]{oneDecimal(bytes / 1024.0), "KB"};
        } else if (abs < 1024L * 1024L * 1024L) {
            return new String[]{oneDecimal(bytes / (1024.0 * 1024.0)), "MB"};
        } else {
            return new String[]{oneDecimal(bytes / (1024.0 * 1024.0 * 1024.0)), "GB"};
        }
    }

    private static String oneDecimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
