/*
 * Slide-in chat panel for an online game. The constructor lays out a background, a message list, a
 * text field, a send button and a close button as fractions of the screen size. show() and hide()
 * set the target state, and update() moves slideOffset between 0 and hiddenOffset while the
 * vertical shift follows the on-screen keyboard. render() draws each child with both offsets, and
 * the touch handlers subtract the same offsets so input lands on the children's unshifted
 * rectangles. Typed text goes out as GAME_CHAT JSON through ConnectionManager at most once per
 * 1250 ms, and handleChatResponse() turns server replies into message cards or a ban notification.
 */
package app.game2;

import app.dialog.OptionCard;
import app.game.MainGame;
import app.game.StatusListener;
import app.game3.BanManager;
import app.game3.ConnectionManager;
import app.game3.NotificationBanner;
import app.widget.ListView;
import app.widget.Skin;
import app.widget.SpriteButton;
import app.widget.TextField;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import game.manager.KeyboardState;
import game.manager.LanguageManager;
import game.screen.BaseScreen;
import controls.Actor;
import controls.Button;
import java.io.StringWriter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class GameChatPanel {


    private BaseScreen screen;

    private SpriteButton layout;

    private Button sendButton;

    private Button closeButton;

    private ListView messageList;

    private TextField inputField;

    /**
     * Horizontal shift that moves the close button, the leftmost child, to the far end of the
     * longer side. slideOffset runs from 0 (fully in view) up to this value (fully out).
     */
    private int hiddenOffset;
    private float slideOffset;
    /**
     * Largest vertical shift, set to 55% of the shorter side, reached while the keyboard is
     * enabled.
     */
    private int fadeLimit;
    private float fade;
    /**
     * Pixels per second, chosen in the constructor so a full slide or a full shift takes a fixed
     * time.
     */
    private float slideSpeed;
    private float fadeSpeed;

    /**
     * shown is the target state. animating stays true until update() reaches 0 or hiddenOffset, so
     * render() keeps drawing during the slide out.
     */
    private boolean shown = false;
    private boolean animating = false;
    /**
     * Time in ms of the last accepted send, which starts the 1250 ms cooldown.
     */
    private long lastSendTime = 0;
    private TextureRegion bubbleTexture;

    private TextureRegion iconTexture;

    public GameChatPanel(BaseScreen screen, Skin skin, TextureRegion panelTexture, TextureRegion sendTexture, TextureRegion closeTexture, TextureRegion bubbleTexture, TextureRegion iconTexture) {
        this.screen = screen;
        this.bubbleTexture = bubbleTexture;
        this.iconTexture = iconTexture;
        // On a 1080 by 1920 screen the panel is 1047 by 844. The first position argument is 1920 -
        // 844 = 1076, so the panel ends flush with the longer side, and (1080 - 1047) / 2 = 16
        // centres it across the shorter side.
        int width = screen.getShorterSide() * 97 / 100;
        int height = screen.getLongerSide() * 44 / 100;

        layout = new SpriteButton(panelTexture, screen.getLongerSide() - height,
                (screen.getShorterSide() - width) / 2, height, width);

        // The close button's size comes from 9% of the panel height, with the other side scaled by
        // the texture's proportions. It sits just left of the panel edge, overlapping it by 4% of
        // its span, at 70% of the panel height.
        int closeWidth = (int)(layout.getHeight() * 9f / 100f);
        int closeHeight = (int)(closeTexture.getRegionWidth() * ((float)closeWidth / (float)closeTexture.getRegionHeight()));
        closeButton = new Button(
                screen,
                closeTexture,
                null,
                null,
                new Rectangle(
                        (int) (layout.getX() - closeHeight + closeHeight * 4 / 100),
                        (int)(layout.getY() + layout.getHeight() * (float)70 / 100f),
                        closeHeight, closeWidth)
        );

        closeButton.setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor button) {
                hide();
            }
        });

        // The list takes 93% of the panel width and 78% of its height, is centred horizontally,
        // and starts 17% up from the panel edge, leaving room for the input row.
        int listWidth = (int) (layout.getWidth() * 93f / 100f);
        int listHeight = (int) (layout.getHeight() * 78f / 100f);


        messageList = new ListView(
                new Rectangle(
                        (int) (layout.getX() + (layout.getWidth() - listWidth) / 2f),
                        (int) (layout.getY() + layout.getHeight() * 17f / 100f),
                        listWidth,
                        listHeight
                ),
                skin
        );
        // The cast applies to getHeight() before the multiply, so a height of 658.3 gives 658 * 4
        // / 100 = 26 by integer division.
        messageList.getScroll().setBottomMargin((int) messageList.getHeight() * 4 / 100);


        int inputWidth = (int) (layout.getWidth() * 70f / 100f);
        int inputHeight = (int) (layout.getHeight() * 7.5f / 100f);
        // The field accepts at most 200 characters, and only those in the set below.
        int maxLength = 200; //200 carácteres
        String allowedChars = "ABCDEFGHIJKLMNÑOPQRSTUVWXYZabcdefghijklmnñopqrstuvwxyz1234567890!?¡¿-_$@+/+*.,;<>=() ";

        int inputX = (int) (layout.getX() + layout.getWidth() * 5f / 100f);
        int inputY = (int) (layout.getY() + layout.getHeight() * 6f / 100f);
        String inputHint = LanguageManager.getString("game_chat_default_message");
        inputField = new TextField(skin, inputHint, inputX, inputY, inputWidth, inputHeight);
        // Keeping focus after Enter lets several messages be sent in a row without tapping the
        // field again.
        inputField.setUnfocusOnEnter(false);
        inputField.setMaxLength(maxLength);
        inputField.setAllowedChars(allowedChars);
        inputField.setListener(new TextField.TextFieldListener() {
            @Override
            public void onFocus(TextField field) {

            }

            @Override
            public void onUnfocus(TextField field) {

            }

            // Enter goes through the same throttled path as the send button.
            @Override
            public void onSubmit(TextField field) {
                sendChatMessage();
            }
        });

        int sendWidth = (int) (layout.getWidth() * 17f / 100f);

        // Keeps the texture's aspect ratio: a 200 by 100 region on a 1000-wide panel gives 170 by
        // 85. The button sits 3% of the panel width right of the field and is centred on it
        // vertically.
        int sendHeight = (int)(sendTexture.getRegionHeight() * ((float)sendWidth / (float)sendTexture.getRegionWidth()));

        sendButton = new Button(
                screen,
                sendTexture,
                null,
                null,
                new Rectangle(
                        (int) (inputField.getX() + inputField.getWidth()
                                + layout.getWidth() * 3f / 100f),
                        (int) (inputY + (inputField.getHeight() - sendHeight) / 2f),
                        sendWidth,
                        sendHeight
                )
        );
        sendButton.setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor button) {
                sendChatMessage();
            }
        });

        this.hiddenOffset =  (int) (screen.getLongerSide() - closeButton.getX());
        this.fadeLimit = screen.getShorterSide() * 55 / 100;
        // The panel starts fully out with shown and animating false, so nothing is drawn until
        // show() is called.
        this.slideOffset = this.hiddenOffset;

        this.fade = 0;
        // A full slide takes 0.26 s, so a hiddenOffset of 1200 gives about 4615 px/s, or about 77
        // px per frame at 60 fps. The vertical shift covers fadeLimit in 0.16 s.
        this.slideSpeed = this.hiddenOffset / 0.26f;
        this.fadeSpeed = this.fadeLimit / 0.16f;


    }


    /**
     * atBottom is read before the card is added, so the list auto-scrolls only when the reader was
     * already at the bottom. A reader who has scrolled up is not pulled down. The screen is passed
     * as a StatusListener only when it implements one; otherwise null is passed.
     */
    private void addMessage(int senderId, String senderAvatarUrl, String senderName, String text) {
        boolean atBottom = messageList.getScroll().isAtLimit();

        OptionCard message = new OptionCard(
                screen,
                messageList,
                screen instanceof StatusListener? (StatusListener) screen : null,
                senderId,
                bubbleTexture,
                iconTexture,
                senderAvatarUrl,
                senderName,
                text
        );
        messageList.addItem(message);
        if (atBottom) {
            messageList.getScroll().scrollToBottom();
        }


    }
    /**
     * Float offsets are truncated to whole pixels, both for drawing and for mapping touches.
     */
    private int getSlideOffset() {
        return (int) this.slideOffset;
    }
    private int getFade() {
        return (int) this.fade;
    }

    /**
     * Compares the raw screen x, not the shifted one, against the close button's laid-out x.
     */
    private boolean isBeyondCloseButton(int x){
        return x >= closeButton.getX();
    }
    /**
     * Null or empty text does nothing and leaves the field as it is. Any other text clears the
     * field, whether it was sent or dropped by the cooldown. With sends at 0 ms and 1000 ms, the
     * second is dropped; one at 1250 ms is accepted.
     */
    private void sendChatMessage() {
        String content = inputField.getText();

        if (content != null && !content.isEmpty()) {

            if (System.currentTimeMillis() - this.lastSendTime >= 1250) {
                // The timestamp is stored before sending, so a send that throws still starts the
                // cooldown.
                this.lastSendTime = System.currentTimeMillis();
                // send to server
                try {
                    // Builds a one-level JSON object with "action" and "message". pop() closes the
                    // object before the text is read.
                    StringWriter stringWriter = new StringWriter();
                    JsonWriter json = new JsonWriter(stringWriter);
                    json.object();
                    json.set("action", "GAME_CHAT");
                    json.set("message", content);
                    json.pop();
                    json.close();

                    String data = stringWriter.toString();
                    ConnectionManager.getInstance().send(data);
                } catch (Exception e) {
                    // Any exception from writing or sending is logged and swallowed, and the text
                    // is still cleared.
                    MainGame.log("gameMovement", "Error sending game move: " + e.getMessage());
                }
            } else {
                // The warning is not shown again while a banner is already on screen.
                if (!NotificationBanner.getInstance().isVisible()) {
                    NotificationBanner.getInstance().show(null, null, LanguageManager.getString("globalchat_warning_text"));
                }
            }
            inputField.setText("");
        }
    }
    /**
     * Scrolling is ignored once hide() has run, even while the panel is still sliding out.
     */
    public void handleScroll(float amountX, float amountY, int pointer) {
        if (!isShown()) return;
        messageList.scrollBy(amountX, amountY, pointer);

    }

    /**
     * Clamps the offset to zero or more and starts the slide toward hiddenOffset. show() likewise
     * clamps it to at most hiddenOffset. Either call can reverse the other mid-slide from the
     * current position.
     */
    public void hide() {
        this.slideOffset = Math.max(this.slideOffset, 0);
        this.shown = false;
        this.animating = true;
    }

    public boolean isShown() {
        return this.shown;
    }

    /**
     * With status "OK", the reply must hold "message" and a "player" object with "id", "avatar"
     * and "name". Otherwise only error_code 630 is acted on, showing the chat ban notice with
     * time_end (0 if absent). A missing field makes JsonValue throw; the catch logs it, and no
     * card is added.
     */
    public void handleChatResponse(JsonValue data) {

        try {
            if (data.getString("status").equals("OK")) {
                String text = data.getString("message");
                JsonValue sender = data.get("player");

                int senderId = sender.getInt("id");
                String senderAvatarUrl = sender.getString("avatar");
                String senderName = sender.getString("name");

                this.addMessage(senderId, senderAvatarUrl, senderName, text);






            } else {
                int errorCode = data.getInt("error_code", -1);
                if (errorCode == 630) {
                    long timeEnd = data.getLong("time_end", 0);
                    BanManager.showBanNotification(LanguageManager.getString( "ban_chat_notification_text"), timeEnd);
                }
            }
        } catch (Exception e) {
            MainGame.log("GameOnlineChat Exception", e.getMessage());
        }
    }



    /**
     * The panel is drawn while shown or still animating, so the slide out stays visible. Every
     * child gets the same two offsets.
     */
    public void render(Batch batch, ShapeRenderer camera, float delta) {

        if (!this.isShown() && !this.animating) return;


        this.layout.draw(batch, camera, delta, this.getSlideOffset(), this.getFade());
        this.messageList.draw(batch, camera, delta, this.getSlideOffset(), this.getFade());
        this.inputField.draw(batch, camera, delta, this.getSlideOffset(), this.getFade());
        this.sendButton.draw(batch, camera, delta, this.getSlideOffset(), this.getFade());
        this.closeButton.draw(batch, camera, delta, this.getSlideOffset(), this.getFade());

    }


    public boolean onKeyDown(int keyCode) {
        if (!isShown()) return false;

        boolean state = inputField.isFocused();
        inputField.onKeyDown(keyCode);

        // Returns whether the field had focus before the key was handled
        return state;
    }

    public void onCharTyped(char character) {
        if (!isShown()) return;
        inputField.typeChar(character);

    }

    /**
     * Subtracting the offsets maps the screen point into the unshifted layout. Every child
     * receives the event, and true is returned whether or not a child was hit, so touches are
     * consumed while shown.
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (!isShown()) return false;
        int x = screenX - this.getSlideOffset();
        int y = screenY - this.getFade();

        messageList.touchDown(x, y, pointer, button);
        inputField.touchDown(x,y, pointer, button);
        sendButton.touchDown(x, y, pointer, button);
        closeButton.touchDown(x, y, pointer, button);

        return true;
    }

    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (!isShown()) return false;
        int x = screenX - this.getSlideOffset();
        int y = screenY - this.getFade();

        messageList.touchDragged(x, y, pointer);
        inputField.touchDragged(x, y, pointer);
        sendButton.touchDragged(x, y, pointer);
        closeButton.touchDragged(x, y, pointer);
        return true;
    }

    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (!isShown()) return false;

        int x = screenX - this.getSlideOffset();
        int y = screenY - this.getFade();

        messageList.touchUp(x, y, pointer, button);
        sendButton.touchUp(x, y, pointer, button);
        closeButton.touchUp(x, y, pointer, button);

        // A release left of the close button first only unfocuses the text field. When the field
        // is not focused, it hides the panel.
        if (!isBeyondCloseButton(screenX)) {
            if (inputField.isFocused()) {
                inputField.setFocused(false);
            } else {
                hide();
            }
        }

        // The field handles the release after the check above, so the check sees the focus state
        // from before this release.
        inputField.touchUp(x, y, pointer, button);
        return true;
    }

    /**
     * While animating, the offset moves toward the target at slideSpeed and snaps to the end
     * value, which stops the animation.
     */
    public void update(float delta) {

        if (animating) {
            if (this.shown) {
                if (this.slideOffset > 0) {
                    this.slideOffset -= this.slideSpeed * delta;
                }
                if (this.slideOffset <= 0) {
                    this.slideOffset = 0;
                    this.animating = false;
                }
            } else {
                if (this.slideOffset < this.hiddenOffset) {
                    this.slideOffset += this.slideSpeed * delta;
                }
                if (this.slideOffset >= this.hiddenOffset) {
                    this.slideOffset = this.hiddenOffset;
                    this.animating = false;
                }
            }
        }

        // The vertical shift runs every frame, whether or not the panel is shown, and follows
        // KeyboardState.isEnabled() between 0 and fadeLimit.
        if (KeyboardState.isEnabled()) {
            if (this.fade < this.fadeLimit) {
                this.fade += this.fadeSpeed * delta;
                if (this.fade >= this.fadeLimit) {
                    this.fade = this.fadeLimit;
                }
            }
        } else {
            if (this.fade > 0) {
                this.fade -= this.fadeSpeed * delta;
                if (this.fade <= 0) {
                    this.fade = 0;
                }
            }
        }

        // The list and the field are updated every frame, even while the panel is out of view.
        messageList.update(delta);
        inputField.update(delta);
    }

    public void show() {
        this.slideOffset =Math.min(this.slideOffset, this.hiddenOffset);
        this.shown = true;
        this.animating = true;
    }
}
