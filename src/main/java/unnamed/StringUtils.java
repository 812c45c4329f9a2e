/*
 * Static string helpers for display and parsing: wrapping text to a pixel width in a given font,
 * splitting on a delimiter, replacing every occurrence of a substring, and recognising channel
 * names by their first character.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class StringUtils {
    /**
     * Greedy wrap: each piece is the longest prefix that fits, found by shrinking from the whole
     * remaining text one character at a time, so pieces can break inside words; empty text gives
     * an empty array.
     */
    public static String[] wrapToWidth(String text, Font font, int maxWidth) {
        Vector lines = new Vector();

        while(text.length() > 0) {
            int length = text.length();

            // A piece keeps at least one character, even one wider than maxWidth
            while(length > 1 & font.substringWidth(text, 0, length) > maxWidth) {
                --length;
            }

            lines.addElement(text.substring(0, length));
            text = text.substring(length);
        }

        String[] result = new String[lines.size()];

        for(int index = 0; index < result.length; ++index) {
            result[index] = (String)lines.elementAt(index);
        }

        return result;
    }

    /**
     * Empty parts are kept, e.g. "a;;b;" gives "a", "", "b", ""; null or empty text or delimiter
     * gives null.
     */
    public static String[] splitByDelimiter(String text, String delimiter) {
        if (text != null && !text.equals("") && delimiter != null && delimiter.length() != 0) {
            Vector parts = new Vector();
            int found = text.indexOf(delimiter, 0);

            int start;
            for(start = 0; found != -1; found = text.indexOf(delimiter, start)) {
                parts.addElement(text.substring(start, found));
                start = found + delimiter.length();
            }

            // the last part starts after the final delimiter
            parts.addElement(text.substring(start));
            String[] result = new String[parts.size()];

            for(int index = 0; index < result.length; ++index) {
                result[index] = (String)parts.elementAt(index);
            }

            return result;
        } else {
            return null;
        }
    }

    public static String replaceAll(String text, String target, String replacement) {
        // The search goes on after each replacement, so a replacement holding the target ends too
        int index = 0;
        while((index = text.indexOf(target, index)) > -1) {
            text = text.substring(0, index) + replacement + text.substring(index + target.length());
            // e.g. text "aa", target "a", replacement "ba": the first pass gives "baa" with index
            // 2, the second gives "baba", and the search ends.
            index += replacement.length();
        }

        return text;
    }

    public static boolean isChannel(String name) {
        // An empty name keeps the space, which fails the test, so it returns false.
        char first = ' ';
        if (name.length() > 0) {
            first = name.charAt(0);
        }

        if (first != '#' && first != '&' && first != '!') {
            return false;
        } else {
            return true;
        }
    }
}
