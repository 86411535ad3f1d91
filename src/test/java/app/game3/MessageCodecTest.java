/*
 * Checks that MessageCodec.encode turns a message with line breaks and non-ASCII characters into a
 * single line that decode restores exactly, and that decode passes null through.
 */
package app.game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MessageCodecTest {

    @Test
    public void aMessageComesBackWholeFromOneLineAndNullStaysNull() {
        // Holds both an escaped \n inside the JSON and a real line break, plus accented
        // characters.
        String message = "{\"action\":\"CHAT_MSG\",\"message\":\"¡Hola, ñandú!\\n\"}\nsegunda línea";
        String encoded = MessageCodec.encode(message);
        assertFalse(encoded.contains("\n") || encoded.contains("\r"));
        assertEquals(message, MessageCodec.decode(encoded));
        assertNull(MessageCodec.decode(null));
    }
}
