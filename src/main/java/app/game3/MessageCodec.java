/*
 * Turns chat lines into percent-encoded UTF-8 and back through URLEncoder and URLDecoder; for
 * example "a b" plus a line feed encodes to "a+b%0A".
 */
package app.game3;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Line codec shared by the client and the game server: the UTF-8 text percent-encoded (as in a
 * form), so a message never holds a line break and reads the same under any default charset.
 */
public class MessageCodec {

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen; the
            // checked exception is rethrown unchecked so that callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /** Returns null for null (the end of a stream). */
    public static String decode(String text) {
        if (text == null) return null;
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
