/*
 * Builds a SpannableString of the given text, with every match of one or more regular expressions
 * coloured by a foreground span. The text itself is not changed.
 */
package com.evvalin.mobilecleaner.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextColorUtils {

    /**
     * A null regex returns the text with no spans. An invalid pattern throws
     * PatternSyntaxException from Pattern.compile.
     */
    public static SpannableString highlightText(int color, String content, String regex) {
        SpannableString spannableString = new SpannableString(content);
        if (regex != null) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // Exclusive-exclusive spans do not grow when text is later inserted at their
                // edges.
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * Applies each pattern in array order over the whole text, so matches of different patterns
     * may overlap and each gets its own span. A null array throws NullPointerException at the
     * length check.
     */
    public static SpannableString highlightText(int color, String content, String[] regex) {
        SpannableString spannableString = new SpannableString(content);

        for (int i = 0; i < regex.length; i++) {
            Pattern pattern = Pattern.compile(regex[i]);
            if (pattern != null) {
                Matcher matcher = pattern.matcher(content);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return spannableString;
    }

}
