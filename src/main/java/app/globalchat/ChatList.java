/*
 * Lays out and runs the global chat panel. The constructor sizes every part from the screen's
 * longer and shorter sides. While the soft keyboard is up, update raises the panel by lift, and
 * draw and the touch handlers apply that same lift so that drawing and hit tests agree. Members
 * and messages come in through addMember, removeMember and addMessage. Outgoing text goes from the
 * field or the send button through sendMessage to the screen, limited to one send per 1250 ms.
 * Every touch goes to every child, and the list a touch began on is kept so that a later fling
 * scrolls it.
 */
package app.globalchat;

import app.dialog.OptionCard;
import app.game3.AvatarFactory;
import app.game3.NotificationBanner;
import app.widget.ListItem;
import app.widget.ListView;
import app.widget.SpriteButton;
import app.widget.TextField;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import controls.Actor;
import controls.TextButton;
import game.manager.KeyboardState;
import game.manager.LanguageManager;
import text.Label;
import ui.scroll.Widget;

/**
 * The global chat panel: the message list with the text field and send button below it, and the
 * member list on the right. Tapping a message's avatar or a member asks the screen for that
 * player's stats.
 */
public class ChatList extends Widget {

    /**
     * The screen supplies the sizes and receives sent messages and stats requests.
     */
    private GlobalChatScreen screen;

    private SpriteButton panel;
    private SpriteButton separatorH;
    private SpriteButton separatorV;
    private ListView messageList;
    private ListView memberList;
    private TextField inputField;
    private TextButton sendButton;

    private TextureRegion messageBody;
    private TextureRegion arrow;
    private TextureRegion tapeBody;
    private BitmapFont memberFont;
    private int memberHeight;

    /**
     * The list a fling scrolls. It is chosen again on every touchDown and starts as the message
     * list.
     */
    private ListView flingTarget;
    // While the soft keyboard is up the panel rises by lift, up to liftLimit, so the text field stays
    // above the keyboard.
    private float lift = 0;
    private float liftLimit;
    private float liftSpeed;
    /**
     * Time of the last accepted send in ms; starting at zero lets the first message through at
     * once.
     */
    private long lastSendTime = 0;

    public ChatList(GlobalChatScreen screen, TextureRegion dialogBody, TextureRegion tapeBody, TextureRegion textField,
                    TextureRegion buttonBody, TextureRegion separatorH, TextureRegion separatorV, TextureRegion scrollBar,
                    TextureRegion scrollIndicator, TextureRegion messageBody, TextureRegion arrow) {
        this.screen = screen;
        this.messageBody = messageBody;
        this.arrow = arrow;
        this.tapeBody = tapeBody;

        int width = screen.getLongerSide();
        int height = screen.getShorterSide();
        // Example for a 1920x1080 screen: margin = 1080*35/1000 = 37, since integer division drops
        // the .8.
        int margin = height * 35 / 1000;

        // The left 15% stays free for the back button in the top-left corner.
        int panelX = width * 15 / 100;
        int panelY = margin;
        // With that example panelX is 288, so the panel is 1920-288-37 = 1595 wide and 1080-74 =
        // 1006 tall, with one margin at the right, top and bottom.
        int panelWidth = width - panelX - margin;
        int panelHeight = height - 2 * margin;
        panel = new SpriteButton(dialogBody, panelX, panelY, panelWidth, panelHeight);

        int padding = panelHeight * 4 / 100;
        int thickness = Math.max(2, height / 200);
        // The message column takes 70% of the panel less one padding, e.g. 1595*70/100 - 40 =
        // 1076; the member column gets the rest.
        int messagesWidth = panelWidth * 70 / 100 - padding;
        int left = panelX + padding;
        // Layout y grows upward, so top is the upper inner edge, and the parts stack from rowY up
        // to it.
        int top = panelY + panelHeight - padding;

        // Input row along the bottom of the message column: the field takes 75%, the button the rest.
        int rowHeight = panelHeight * 11 / 100;
        int rowY = panelY + padding;
        int fieldWidth = messagesWidth * 75 / 100;
        // Example: a 110 px row gives a 49 px font; the floor of 10 takes over only for rows under
        // 23 px.
        int fontSize = Math.max(10, rowHeight * 45 / 100);
        BitmapFont font = AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize);
        inputField = new TextField(font, textField, LanguageManager.getString("game_chat_default_message"),
                left, rowY, fieldWidth, rowHeight);
        // The field keeps focus after enter, so the listener's onSubmit can send several messages
        // in a row.
        inputField.setUnfocusOnEnter(false);
        inputField.setMaxLength(200);
        inputField.setAllowedChars("ABCDEFGHIJKLMNÑOPQRSTUVWXYZabcdefghijklmnñopqrstuvwxyz1234567890!?¡¿-_$@+/+*.,;<>=() ");
        inputField.setListener(new TextField.TextFieldListener() {
            @Override
            public void onFocus(TextField field) {
            }

            @Override
            public void onUnfocus(TextField field) {
            }

            @Override
            public void onSubmit(TextField field) {
                sendMessage();
            }
        });

        // The button starts half a padding right of the field and stretches to the column's right
        // edge, filling the last 25% less that gap.
        int buttonX = left + fieldWidth + padding / 2;
        sendButton = new TextButton(screen, buttonBody, null, font, "Enviar",
                new Rectangle(buttonX, rowY, left + messagesWidth - buttonX, rowHeight));
        sendButton.setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor actor) {
                sendMessage();
            }
        });

        // Each divider has half a padding on either side, so the gap around it totals one padding.
        int separatorY = rowY + rowHeight + padding / 2;
        this.separatorH = new SpriteButton(separatorH, left, separatorY, messagesWidth, thickness);

        int listY = separatorY + thickness + padding / 2;
        // The message list fills the space from just above the horizontal divider up to top.
        messageList = new ListView(new Rectangle(left, listY, messagesWidth, top - listY), scrollBar, scrollIndicator);

        int separatorX = left + messagesWidth + padding / 2;
        // The vertical divider and the member list run the full height, from the input row's
        // bottom up to top.
        this.separatorV = new SpriteButton(separatorV, separatorX, rowY, thickness, top - rowY);

        int membersX = separatorX + thickness + padding / 2;
        // The member column's width is whatever remains up to the panel's inner right edge.
        memberList = new ListView(new Rectangle(membersX, rowY, panelX + panelWidth - padding - membersX, top - rowY),
                scrollBar, scrollIndicator);
        memberHeight = height * 8 / 100;
        memberFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", Math.max(10, memberHeight * 45 / 100));

        flingTarget = messageList;
        // Example: liftLimit = 1080*45/100 = 486 and liftSpeed = 486/0.16 = 3037.5 px/s, so a full
        // rise or fall takes 0.16 s.
        liftLimit = height * 45 / 100;
        liftSpeed = liftLimit / 0.16f;
    }

    public void addMember(int id, String name) {
        // The member id is the row index, so a player already listed is not added twice.
        memberList.addItem(new MemberRow(memberList, id, name));
    }

    public void removeMember(int id) {
        memberList.removeItemById(id);
    }

    public void addMessage(int id, String avatar, String name, String text) {
        // The view follows new messages only when it already shows the newest one.
        boolean atBottom = messageList.getScroll().isAtLimit();
        messageList.addItem(new OptionCard(screen, messageList, screen, id, messageBody, arrow, avatar, name, text));
        if (atBottom) {
            messageList.getScroll().scrollToBottom();
        }
    }

    /**
     * Shows the newest messages, as after the history arrives.
     */
    public void refresh() {
        messageList.getScroll().scrollToBottom();
    }

    /**
     * Empty text is ignored. One message per 1250 ms goes out; a faster one is dropped with a
     * notice. The field is cleared either way.
     */
    private void sendMessage() {
        String text = inputField.getText();
        if (text == null || text.isEmpty()) return;

        // Example: a send at 1000 ms sets lastSendTime to 1000; text at 2000 ms is only 1000 ms
        // later and is dropped, while text at 2250 ms goes out.
        if (System.currentTimeMillis() - lastSendTime >= 1250) {
            lastSendTime = System.currentTimeMillis();
            screen.sendChatMessage(text);
        } else if (!NotificationBanner.getInstance().isVisible()) {
            NotificationBanner.getInstance().show(null, null, LanguageManager.getString("globalchat_warning_text"));
        }
        inputField.setText("");
    }

    public void keyTyped(char character) {
        inputField.typeChar(character);
    }

    /**
     * Returns true when the text field took the key (back drops its focus, enter sends).
     */
    public boolean handleKeyUp(int keyCode) {
        return inputField.onKeyDown(keyCode);
    }

    @Override
    public void draw(Batch batch, ShapeRenderer shapeRenderer, float delta, float offsetX, float offsetY) {
        // The int cast matches the one in the touch handlers, so the drawn shift and the touch
        // correction are always the same whole number.
        offsetY += (int) lift;
        panel.draw(batch, shapeRenderer, delta, offsetX, offsetY);
        messageList.draw(batch, shapeRenderer, delta, offsetX, offsetY);
        separatorH.draw(batch, shapeRenderer, delta, offsetX, offsetY);
        separatorV.draw(batch, shapeRenderer, delta, offsetX, offsetY);
        memberList.draw(batch, shapeRenderer, delta, offsetX, offsetY);
        inputField.draw(batch, shapeRenderer, delta, offsetX, offsetY);
        sendButton.draw(batch, shapeRenderer, delta, offsetX, offsetY);
    }

    @Override
    public void update(float delta) {
        if (KeyboardState.isEnabled()) {
            // Lift moves linearly toward liftLimit while the keyboard is up and back toward 0 when
            // it closes, clamped at both ends.
            lift = Math.min(liftLimit, lift + liftSpeed * delta);
        } else {
            lift = Math.max(0, lift - liftSpeed * delta);
        }
        messageList.update(delta);
        memberList.update(delta);
        inputField.update(delta);
        sendButton.update(delta);
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Touches arrive in unlifted coordinates, so lift is subtracted to match the raised
        // drawing.
        y -= (int) lift;
        // Any touch outside the member list, the input row included, makes the message list the
        // fling target.
        flingTarget = memberList.getScroll().isInside(x, y) ? memberList : messageList;
        messageList.touchDown(x, y, pointer, button);
        memberList.touchDown(x, y, pointer, button);
        inputField.touchDown(x, y, pointer, button);
        sendButton.touchDown(x, y, pointer, button);
        // Every child sees every touch, and the panel never reports the event as handled.
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        y -= (int) lift;
        messageList.touchDragged(x, y, pointer);
        memberList.touchDragged(x, y, pointer);
        inputField.touchDragged(x, y, pointer);
        sendButton.touchDragged(x, y, pointer);
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        y -= (int) lift;
        messageList.touchUp(x, y, pointer, button);
        memberList.touchUp(x, y, pointer, button);
        inputField.touchUp(x, y, pointer, button);
        sendButton.touchUp(x, y, pointer, button);
        return false;
    }

    /**
     * A fling scrolls the list that the last touch began on.
     */
    public boolean onFling(float velocityX, float velocityY, int button) {
        return flingTarget.scrollBy(velocityX, velocityY, button);
    }

    @Override
    public float getX() {
        // The bounds are the panel's layout rectangle; lift is not included.
        return panel.getX();
    }

    @Override
    public float getY() {
        return panel.getY();
    }

    @Override
    public float getWidth() {
        return panel.getWidth();
    }

    @Override
    public float getHeight() {
        return panel.getHeight();
    }

    /**
     * One member: the name on a tape. A tap asks the screen for the member's stats.
     */
    private class MemberRow extends ListItem {
        private SpriteButton tape;
        private Label nameLabel;

        MemberRow(ListView list, int id, String name) {
            super(list, id);
            // The row height comes from the shared memberHeight, 8% of the screen's shorter side.
            height = memberHeight;
            // The tape fills 90% of the row, which leaves a gap before the next row.
            tape = new SpriteButton(tapeBody, 0, 0, width, height * 90 / 100);
            int fontSize = Math.max(10, height * 45 / 100);
            // The name is inset 6% from the left, placed at 70% of the row height and given at
            // most 88% of the width.
            nameLabel = new Label(memberFont, name, width * 6 / 100, height * 70 / 100, fontSize, width * 88 / 100, Align.left, false);
            nameLabel.setColor(Color.WHITE);
        }

        @Override
        public void draw(Batch batch, ShapeRenderer shapeRenderer, float delta, float x, float y) {
            tape.draw(batch, shapeRenderer, delta, x, y);
            nameLabel.draw(batch, shapeRenderer, delta, x, y);
        }

        @Override
        public void release(int x, int y) {
            // Only a release that follows a press on this row opens the stats; pressed is cleared
            // either way, so a later release without a new press does nothing.
            if (pressed) {
                screen.onStatus(index);
            }
            pressed = false;
        }
    }
}
