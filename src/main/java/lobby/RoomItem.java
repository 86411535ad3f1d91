/*
 * A scene2d widget showing one game room as a card: a background, a name panel along the top, four
 * avatar slots in the middle, and two framed counters at the bottom for the point limit and the
 * penalty setting. The constructor sizes every part as a fraction of the card, whose width follows
 * the background region scaled to the requested height. Setters fill in id, name, points and
 * penalty, while populatePlayers arranges and shows slots for the room's capacity and loads player
 * avatars. Presses tint the card and a click notifies the RoomClickListener.
 */
package lobby;

import java.util.ArrayList;

import app.game.MainGame;

import app.game3.AvatarManager;

import cards.ImageWidget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;

import game.manager.LanguageManager;

import widgets.TextLabel;

public class RoomItem extends Group {

    private Image background;
    private Image panel;

    private int roomId;
    private String roomName;
    private TextLabel nameLabel;
    /**
     * Holds four slots in construction order: top-left, top-right, bottom-left, bottom-right;
     * populatePlayers indexes them directly.
     */
    private ArrayList<ImageWidget> avatarSlots;
    private TextureRegion avatarStyle;
    private Vector2 avatarSize;
    /**
     * Box enclosing all four slot positions; populatePlayers places slots relative to it, not to
     * their construction bounds.
     */
    private Rectangle slotArea;
    private TextLabel penalizationLabel;
    private TextLabel pointsLabel;

    private RoomClickListener listener;
    /**
     * Set on touch down and cleared on touch up, so the gray tint in enter only appears while the
     * pointer is held.
     */
    private boolean pressed = false;

    public RoomItem(RoomItemStyle style, float totalHeight) {
        avatarStyle = style.avatar;

        avatarSlots = new ArrayList<ImageWidget>();

        float finalHeight = totalHeight;
        // Width keeps the background's aspect ratio. Example: a 300x400 region at totalHeight 200
        // gives width 300 * (200/400) = 150.
        float finalWidth = style.background.getRegionWidth() * (totalHeight / style.background.getRegionHeight());

        this.setSize(finalWidth, finalHeight);

        Group group = new Group();

        background = new Image(style.background);
        background.setBounds(0, 0, finalWidth, finalHeight);
        group.addActor(background);

        //panel de fondo

        float panelWidth = getWidth() * 1f;
        // The panel spans the full card width and keeps its own aspect ratio for height.
        float panelHeight = style.panel.getRegionHeight() * (panelWidth / style.panel.getRegionWidth());
        float panelX = (getWidth() - panelWidth) / 2;
        // y is measured from the bottom, so this places the panel flush with the top edge.
        float panelY = 1f * getHeight() - panelHeight;

        panel = new Image(style.panel);
        panel.setBounds(panelX, panelY, panelWidth, panelHeight);
        group.addActor(panel);

        //texto de Nombre------------------
        String name = "";
        float maxWidth = getWidth();
        // The font is 55 percent of the panel height and the label is centred vertically within
        // the panel, raised by 3 percent of its height.
        float fontHeight = panel.getHeight() * 0.55f;
        float y = panel.getY() + 0.03f * panel.getHeight();
        Color color = Color.WHITE;

        nameLabel = new TextLabel(style.font);
        nameLabel.setAlignment(Align.center);
        nameLabel.setMaxWidth(maxWidth);
        nameLabel.setColor(color);
        nameLabel.setFontSize(fontHeight);
        nameLabel.setText(name);
        nameLabel.setPosition(0, y + (panel.getHeight() - fontHeight) / 2);

        group.addActor(nameLabel);
        
        //slot de Avatar
        float heightAvatar=0.25f*getHeight();
        float widthAvatar=style.avatar.getRegionWidth()*(heightAvatar/style.avatar.getRegionHeight());
        float xAvatar;
        float yAvatar;
        float ySpace=0.03f*getHeight();
        // The top row starts at 53 percent of the height; the bottom row sits one avatar height
        // plus a 3 percent gap lower. Example: height 200 gives avatar height 50, gap 6, top row y
        // 106 and bottom row y 50.
        float topRow=(0.50f+0.03f)*getHeight();
        float bottomRow=topRow-heightAvatar-ySpace;

        avatarSize = new Vector2(widthAvatar, heightAvatar);

        // The two-column block is centred horizontally: two avatar widths plus twice the vertical
        // gap, which also serves as the horizontal gap.
        xAvatar = (getWidth() - (2*widthAvatar+2*ySpace)) / 2;

        // The height spans from the bottom row's base to the top row's top; continuing the
        // example, 106 + 50 - 50 = 106.
        slotArea = new Rectangle(xAvatar, bottomRow, (2*widthAvatar+2*ySpace), (topRow+heightAvatar)-bottomRow);
        
        ImageWidget slot = new ImageWidget(style.avatar);
        slot.setBounds(xAvatar, topRow, widthAvatar, heightAvatar);
        xAvatar += 2 * ySpace + widthAvatar;
        avatarSlots.add(slot);
        group.addActor(slot);

        slot = new ImageWidget(style.avatar);
        slot.setBounds(xAvatar, topRow, widthAvatar, heightAvatar);

        // x returns to the left column before the bottom row is placed.
        xAvatar = (getWidth() - (2*widthAvatar+2*ySpace)) / 2;

        avatarSlots.add(slot);
        group.addActor(slot);

        slot = new ImageWidget(style.avatar);
        slot.setBounds(xAvatar, bottomRow, widthAvatar, heightAvatar);

        xAvatar += 2*ySpace+widthAvatar;

        avatarSlots.add(slot);
        group.addActor(slot);

        slot = new ImageWidget(style.avatar);
        slot.setBounds(xAvatar, bottomRow, widthAvatar, heightAvatar);
        avatarSlots.add(slot);
        group.addActor(slot);

        //slot para PUNTOS-----------------
        float widthPframe=0.40f*getWidth();
        float heightPframe=style.frame.getRegionHeight()*(widthPframe/style.frame.getRegionWidth());

        // Both frames sit 7 percent above the bottom; the first has an 8 percent left margin and
        // the second mirrors it from the right edge.
        float xPframe=0.08f * getWidth();
        float yPframe=0.07f * getHeight();

        Image frame = new Image(style.frame);
        frame.setBounds(xPframe, yPframe, widthPframe, heightPframe);
        group.addActor(frame);

        xPframe=getWidth()-xPframe-widthPframe;

        Image frame2 = new Image(style.frame);
        frame2.setBounds(xPframe, yPframe, widthPframe, heightPframe);
        group.addActor(frame2);

        //icono puntos---------------

        float heightIcon= 0.80f * frame.getHeight();
        // Icons are 80 percent of the frame height, keep their aspect ratio, start 10 percent into
        // the frame and are centred vertically.
        float widthIcon = style.pointsIcon.getRegionWidth() * (heightIcon / style.pointsIcon.getRegionHeight());
        float xIcon= frame.getX() + 0.10f * frame.getWidth();
        float yIcon= frame.getY() + (frame.getHeight() - heightIcon) / 2;

        Image icon= new Image(style.pointsIcon);
        icon.setBounds(xIcon,yIcon,widthIcon,heightIcon);
        group.addActor(icon);

        //icono penalizacion---------------

        heightIcon= 0.80f * frame2.getHeight();
        widthIcon = style.penaltyIcon.getRegionWidth() * (heightIcon / style.penaltyIcon.getRegionHeight());
        xIcon= frame2.getX() + 0.10f * frame2.getWidth();
        yIcon= frame2.getY() + (frame2.getHeight() - heightIcon) / 2;

        icon= new Image(style.penaltyIcon);
        icon.setBounds(xIcon,yIcon,widthIcon,heightIcon);
        group.addActor(icon);

        //texto de puntos----------------------
        maxWidth = frame.getWidth() * 0.60f;
        fontHeight = frame.getHeight() * 0.65f;
        // Text fills the right 60 percent of each frame, starting at 40 percent of its width,
        // leaving the left part for the icon.
        xAvatar = frame.getX() + 0.40f * frame.getWidth();
        yAvatar = frame.getY();

        pointsLabel = new TextLabel(style.font);
        pointsLabel.setAlignment(Align.center);
        pointsLabel.setMaxWidth(maxWidth);
        pointsLabel.setColor(color);
        pointsLabel.setFontSize(fontHeight);
        pointsLabel.setText("100");
        // The label's own height is used to centre it vertically inside the frame.
        pointsLabel.setPosition(xAvatar, yAvatar + (frame.getHeight() - pointsLabel.getHeight()) / 2);

        group.addActor(pointsLabel);

        //texto de penalizacion----------------------
        maxWidth = frame2.getWidth() * 0.60f;
        fontHeight = frame2.getHeight() * 0.65f;
        xAvatar = frame2.getX() + 0.40f * frame2.getWidth();
        yAvatar = frame2.getY();

        penalizationLabel = new TextLabel(style.font);
        penalizationLabel.setAlignment(Align.center);
        penalizationLabel.setMaxWidth(maxWidth);
        penalizationLabel.setColor(color);
        penalizationLabel.setFontSize(fontHeight);
        penalizationLabel.setText("SI");
        penalizationLabel.setPosition(xAvatar, yAvatar + (frame.getHeight() - penalizationLabel.getHeight()) / 2);

        group.addActor(penalizationLabel);

        // The decorations ignore touch, so hits land on this group itself and reach the two
        // listeners added below.
        group.setTouchable(Touchable.disabled);
        addActor(group);

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                pressed = true;

                // Returning true claims the touch so this listener also receives the matching
                // touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                pressed = false;
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (!pressed) {
                    return;
                }
                background.setColor(Color.LIGHT_GRAY);
                panel.setColor(Color.LIGHT_GRAY);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                // Leaving always restores white, whether or not the pressed tint was applied.
                background.setColor(Color.WHITE);
                panel.setColor(Color.WHITE);
            }
        });
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks do nothing until setListener has supplied a listener.
                if (listener != null) {
                    listener.onRoomClick(RoomItem.this);
                }
            }
        });
    }

    public static class RoomItemStyle {

        public TextureRegion background;
        public TextureRegion avatar;
        public TextureRegion panel;
        public TextureRegion frame;
        public TextureRegion pointsIcon;
        public TextureRegion penaltyIcon;

        public BitmapFont font;

    }

    public int getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    /**
     * Resets all four slots to the empty avatar and hides them, then shows and arranges as many as
     * maxPlayers asks for: 4 in a 2x2 grid, 3 as two on top and one centred below, and any other
     * value as 2 side by side at mid-height. Avatars from players then replace the images of the
     * first slots in order.
     */
    public void populatePlayers(JsonValue players, int maxPlayers) {

        for(ImageWidget avatarSlot:avatarSlots){
            avatarSlot.setRegion(avatarStyle);
            avatarSlot.setVisible(false);
        }

        if(maxPlayers==4){

            float xAvatar = slotArea.x;
            float yAvatar = slotArea.y+slotArea.height-avatarSize.y;

            for(int i=0;i<4;i++){
                avatarSlots.get(i).setPosition(xAvatar,yAvatar);
                avatarSlots.get(i).setVisible(true);

                // After the second slot of a row (i = 1) the cursor wraps to the left of the
                // bottom row; otherwise it moves to the right column.
                if((i+1)%2==0){
                    xAvatar = slotArea.x;
                    yAvatar = slotArea.y;
                }else{
                    xAvatar =  slotArea.x + slotArea.width-avatarSize.x;
                }

            }

        }else if(maxPlayers==3){
            float xAvatar = slotArea.x;
            float yAvatar = slotArea.y+slotArea.height-avatarSize.y;

            for(int i=0;i<3;i++){
                avatarSlots.get(i).setPosition(xAvatar,yAvatar);
                avatarSlots.get(i).setVisible(true);

                if((i+1)%2==0){
                    // The third of three slots is centred: x = slotArea.x + (slotArea.width -
                    // avatar width) / 2.
                    xAvatar = slotArea.x+(slotArea.width-avatarSize.x)/2;
                    yAvatar = slotArea.y;
                }else{
                    xAvatar =  slotArea.x + slotArea.width-avatarSize.x;
                }

            }

        }else {

            float xAvatar = slotArea.x;
            // With two seats the single row is centred vertically in the slot area.
            float yAvatar = slotArea.y + (slotArea.height -avatarSize.y) / 2;

            for (int i = 0; i < 2; i++) {
                avatarSlots.get(i).setPosition(xAvatar, yAvatar);
                avatarSlots.get(i).setVisible(true);
                xAvatar = slotArea.x + slotArea.width - avatarSize.x;
            }

        }

        // Any failure, such as a missing avatar key, a null players value or more players than
        // slots, is logged and skips the remaining avatars, leaving earlier ones set.
        try {

            for (int i = 0; i <= players.size - 1; i++) {

                JsonValue player=players.get(i);
                String avatar = player.getString("avatar");

                if(i>=0 && i<players.size) {
                    avatarSlots.get(i).setTexture(AvatarManager.getInstance().getAvatar(avatar));
                }

            }

        } catch (Exception e) {
            MainGame.log("ItemRoom","Error al procesar avatares de jugadores -> "+e.getMessage());
        }
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setPoints(int points) {
        pointsLabel.setText(String.valueOf(points));
    }

    public void setListener(RoomClickListener listener) {
        this.listener = listener;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;

        // Names over 19 characters are cut to 16 plus three dots, giving 19 in total; roomName
        // still keeps the full name. Example: a 25-character name shows its first 16 characters
        // followed by "...".
        if(roomName.length()>19){
            roomName=roomName.substring(0,16)+"...";
        }
        nameLabel.setText(roomName);

    }

    public void setPenalization(boolean penalization) {
        // The shown text comes from the language keys yes and no, not from the boolean itself.
        penalizationLabel.setText(LanguageManager.getString(penalization ? "yes" : "no"));
    }


    public interface RoomClickListener {

        public void onRoomClick(RoomItem item);
    }

}
