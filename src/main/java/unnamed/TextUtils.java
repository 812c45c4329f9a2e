/*
 * Static helpers for reading protocol lines from a byte stream and for splitting and testing
 * strings; Settings uses splitOnDelimiter and isBlank for its semicolon lists.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class TextUtils {
    // Reads one line of at most 512 bytes without its line ending; a longer line gives null
    public static byte[] readLine(InputStream stream) throws IOException {
        byte[] buffer = new byte[512];

        int length;
        for(length = 0; length < 512; ++length) {
            // If the stream ends before a line feed, EOFException is thrown and any bytes already
            // read for this line are lost.
            int read = stream.read();
            if (read == -1) {
                throw new EOFException();
            }

            buffer[length] = (byte)read;
            // The line feed is stored and the loop breaks, so length counts only the bytes before
            // it; e.g. "PING\r\n" finds the line feed at 5, strips the carriage return at 4 and
            // returns 4 bytes.
            if (buffer[length] == 10) {
                break;
            }
        }

        if (length == 512) {
            // The 512 bytes are consumed, so the rest of an overlong line comes back in later
            // calls.
            return null;
        } else {
            if (length > 0 && buffer[length - 1] == 13) {
                --length;
            }

            byte[] line = new byte[length];
            System.arraycopy(buffer, 0, line, 0, length);
            return line;
        }
    }

    /**
     * Works like StringUtils.splitByDelimiter: empty parts are kept, and null or empty text or
     * delimiter gives null.
     */
    public static String[] splitOnDelimiter(String text, String delimiter) {
        if (text != null && !text.equals("") && delimiter != null && delimiter.length() != 0) {
            Vector parts = new Vector();
            int start = 0;

            for(int found = text.indexOf(delimiter, 0); found != -1; found = text.indexOf(delimiter, start)) {
                parts.addElement(text.substring(start, found));
                start = found + delimiter.length();
            }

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

    public static boolean isBlank(String text) {
        // Only null or an empty string count as blank; a string of spaces does not.
        if (text != null && !text.equals("") && text.getBytes().length != 0) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isChannelName(String name) {
        // Returns true only when the first character is '#', '&' or '!'.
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
