/*
 * Feeds RoomListProcessor a JSON room list and checks the cards it puts into a Table: how many
 * load, where rows end, and that a later list reuses the existing cards. The screen and font are
 * built without a window, so only their data is exercised, not rendering.
 */
package lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.roomlist.RoomListScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import game.manager.TestApp;
import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;
import sun.misc.Unsafe;

public class RoomListProcessorTest {

    @BeforeClass
    public static void startGdx() {
        TestApp.install();
    }

    private static String room(int id) {
        return "{\"room_id\":" + id + ",\"room_name\":\"Sala " + id + "\",\"room_limitpoints\":100,\"room_maxplayers\":4,"
                + "\"room_penalization\":true,\"players\":[{\"avatar\":\"jdt_man_1\"}]}";
    }

    @Test
    public void fillsThreeRoomsPerRowAndStopsAtAnIncompleteRoom() throws Exception {
        // The screen only supplies its size here; without a window its constructor cannot run.
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        RoomListScreen screen = (RoomListScreen) ((Unsafe) field.get(null)).allocateInstance(RoomListScreen.class);

        RoomItem.RoomItemStyle style = new RoomItem.RoomItemStyle();
        // One empty region serves every image in the style.
        style.background = style.avatar = style.panel = style.frame = style.pointsIcon = style.penaltyIcon = new TextureRegion();
        // Without a GL context the font keeps its metrics but gets no glyph textures.
        style.font = new BitmapFont(new BitmapFont.BitmapFontData(Gdx.files.classpath("com/badlogic/gdx/utils/lsans-15.fnt"), false),
                Array.with(new TextureRegion()), false) {
            @Override
            protected void load(BitmapFontData data) {
            }
        };

        Table table = new Table();
        RoomListProcessor processor = new RoomListProcessor(screen, table, style);

        // The fifth entry has only a room_id, so loading stops there and four rooms are counted.
        String list = "{\"list\":[" + room(1) + "," + room(2) + "," + room(3) + "," + room(4) + ",{\"room_id\":5}]}";
        assertEquals(4, processor.loadRooms(new JsonReader().parse(list)));
        assertEquals(4, table.getChildren().size);
        // A row ends after every third card.
        assertTrue(table.getCells().get(2).isEndRow());
        assertFalse(table.getCells().get(3).isEndRow());
        RoomItem first = (RoomItem) table.getChildren().get(0);
        assertEquals(1, first.getRoomId());
        assertEquals("Sala 1", first.getRoomName());

        // The next list reuses the cards.
        assertEquals(1, processor.loadRooms(new JsonReader().parse("{\"list\":[" + room(9) + "]}")));
        assertSame(first, table.getChildren().get(0));
        assertEquals(9, first.getRoomId());
    }
}
