package app.game3;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Line codec shared by the client and the game server: Base64 of the UTF-8 bytes, so a message
 * never holds a line break and reads the same under any default charset.
 */
public class MessageCodec {

    public static String encode(String text) {
        if (text == null) return null;
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Returns null for null (the end of a stream). */
    public static String decode(String text) {
        if (text == null) return null;
        return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }
}
