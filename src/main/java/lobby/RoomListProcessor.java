/*
 * Fills a scene2d Table with RoomItem cards built from room-list JSON, three per row, and recycles
 * card objects between loads. The constructor fixes a card height from the screen size and wires
 * each card's click to the screen's joinRoom. loadRooms takes cards from the free pool or creates
 * them, fills them from each room entry and returns how many were placed.
 */
package lobby;

import java.util.ArrayList;

import app.game.MainGame;

import app.roomlist.RoomListScreen;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.JsonValue;

public class RoomListProcessor {

    private Table table;
    private RoomItem.RoomItemStyle style;
    private ArrayList<RoomItem> usedItems;
    private ArrayList<RoomItem> freeItems;

    private RoomItem.RoomClickListener clickListener;
    private float itemHeight;
    private float itemSpacing;


    public RoomListProcessor(final RoomListScreen screen, Table table, RoomItem.RoomItemStyle style) {
        this.table = table;
        this.style = style;
        clickListener = new RoomItem.RoomClickListener() {
            @Override
            public void onRoomClick(RoomItem item) {
                screen.joinRoom(item);
            }
        };

        freeItems = new ArrayList<RoomItem>();
        usedItems = new ArrayList<RoomItem>();

        // The RoomItem height is 36 percent of screen height, with spacing
        // at 3 percent.
        itemHeight = screen.getScreenHeight() * 0.36f;
        itemSpacing = screen.getScreenHeight() * 0.03f;

        // If three cards at 36 percent height would be wider than 75 percent of the screen minus
        // spacing, the height shrinks to fit. Example: a 1280x720 screen gives height 259.2,
        // spacing 21.6, maxWidth (960 - 129.6) / 3 = 276.8; a 400x300 background would be 345.6
        // wide, so height becomes 300 * 276.8 / 400 = 207.6.
        float width = style.background.getRegionWidth() * (itemHeight / style.background.getRegionHeight());
        float maxWidth = (screen.getScreenWidth() * 0.75f - itemSpacing * 6) / 3;

        if (width > maxWidth) {
            itemHeight = style.background.getRegionHeight() * (maxWidth / style.background.getRegionWidth());
        }
    }

    private RoomItem obtainItem() {
        RoomItem item;
        // Reused cards keep the listener set when they were created; only new cards need it.
        if (freeItems.size() > 0) {
            item = freeItems.get(0);
            freeItems.remove(0);
        } else {
            item = new RoomItem(style, itemHeight);
            item.setListener(clickListener);
        }
        return item;
    }

    public int loadRooms(JsonValue json) {
        // Clearing the table first lets the same card objects be added again in this pass.
        table.clearChildren();
        int i = 0;
        int r = 0;

        JsonValue rooms;
        try {
            rooms = json.get("list");

            for (i = 0; i <= rooms.size - 1; i++) {
                JsonValue room = rooms.get(i);

                int roomId = room.getInt("room_id");
                String name = room.getString("room_name");
                int points = room.getInt("room_limitpoints");
                int maxPlayers = room.getInt("room_maxplayers");
                boolean penalization = room.getBoolean("room_penalization");
                JsonValue avatars = room.get("players");

                RoomItem item = obtainItem();
                usedItems.add(item);

                item.setRoomId(roomId);
                item.setRoomName(name);
                item.setPoints(points);
                item.setPenalization(penalization);
                item.populatePlayers(avatars, maxPlayers);

                table.add(item).padLeft(itemSpacing).padRight(itemSpacing).padTop(itemSpacing/2).padBottom(itemSpacing/2);

                r++;
                // row() runs after items 3, 6, 9 and so on.
                if (r % 3 == 0) {
                    table.row();
                }
            }
        } catch (Exception e) {
            MainGame.log("RoomItemProcessor", "Exception processList: " + e.getMessage());
        }

        // Every card used in this pass goes back to the free pool while still shown in the table,
        // so the next load reuses them.
        freeItems.addAll(usedItems);
        usedItems.clear();

        // On a parse error, rooms handled before the failure stay in the table and are counted in
        // the returned total.
        return r;
    }
}
