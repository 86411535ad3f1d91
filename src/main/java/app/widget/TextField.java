/*
 * Single-line text input widget. It draws a nine-slice frame, a clipped and horizontally scrolled
 * label, and a blinking cursor. Touch events focus the field and place the cursor. typeChar and
 * onKeyDown edit the text only while focused. update runs each frame: it blinks the cursor,
 * auto-steps the cursor while a drag is past an edge, and, when dirty is set, recomputes cursorX
 * and scrollOffset. While unfocused and empty, update loads the hint into the label and the next
 * draw clears it again. The listener hears focus changes and Enter.
 */
package app.widget;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import game.manager.KeyboardState;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.Input;

import com.badlogic.gdx.graphics.GL20;

import text.Label;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.scroll.Widget;

public class TextField extends Widget {
 
    private String hint;
    private BitmapFont font;
    /**
     * Horizontal shift of the label, in pixels. update keeps it at zero or below, so text only
     * ever moves left of its home position.
     */
    private float scrollOffset = 0.0f;
    private int cursorX;
    private int cursorWidth;
    private int cursorHeight;
    private int cursorY;
    private int cursorPos = 0;
    private float blinkTimer = 0.0f;
    private boolean blinkOn = false;
    private int maxLength = -1;
    private String allowedChars = null;
    private boolean focused = false;
    private boolean showingHint = false;
    private boolean unfocusOnEnter = true;
    private boolean pressed = false;
    private boolean dragLeft = false;
    private boolean dragRight = false;
    /**
     * Set by every edit or cursor move so that the next update recomputes cursorX and
     * scrollOffset.
     */
    private boolean dirty = false;
    private float repeatTimer = 0.0f;

    private int originX;
    private int originY;
    private int width;
    private int height;

    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;

    private Label label;

    private TextFieldListener listener;
 
    private TextureRegion[][] patches;
    private int cornerWidth;
    private int cornerHeight;

    public TextField(Skin skin, String hint, int originX, int originY, int width, int height) {
        this(skin.smallFont, skin.checkedImage, hint, originX, originY, width, height);
    }
 
    public TextField(BitmapFont font, TextureRegion region, String hint, int originX, int originY, int width, int height) {
        super();
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.font = font;
        this.hint = hint;
 
        // Padding is 20% of the height and insets the content area on the left and right only. For
        // example, height 50 gives padding 10 and contentWidth = width - 20.
        int padding = (height * 20) / 100;
        this.contentX = this.originX + padding;
        this.contentY = originY;
        this.contentWidth = width - padding * 2;
        this.contentHeight = height;
 
        this.patches = region.split(region.getRegionWidth() / 3, region.getRegionHeight() / 3);
        this.cornerWidth = region.getRegionWidth() / 3;
        this.cornerHeight = region.getRegionHeight() / 3;

        // Font height is 45% of the content height. The label's y is fontHeight plus half the
        // leftover space, which centres the text vertically. For height 50 this gives fontHeight
        // 22 and y = contentY + 36.
        int fontHeight = (contentHeight * 45) / 100;
        // alignment 8: left
        this.label = new Label(font, "", contentX + padding / 2, contentY + fontHeight + (contentHeight - fontHeight) / 2, fontHeight, 0.0f, 8, false);

        // Cursor width is 0.6% of the field width, but at least 2. A 200-wide field gives 1.2,
        // which truncates to 1 and is raised to 2.
        this.cursorWidth = (int)(this.width * 0.6f / 100);
        if ( this.cursorWidth <= 1 ) this.cursorWidth = 2;
        this.cursorHeight = contentHeight * 60 / 100;
        // Cursor height is 60% of the content height, centred vertically. For height 50 this gives
        // 30, drawn from contentY + 10.
        this.cursorY = contentY + (height - cursorHeight) / 2;
    }
 
    /**
     * Inserts at cursorPos and advances the cursor. The blink is reset so the cursor shows
     * immediately. If anything in the block throws, setText is never reached, so the text and
     * cursorPos stay unchanged.
     */
    private void insertChar(char ch) {
        try {
            blinkTimer = 0.0f;
            blinkOn = true;
 
            String text = label.getText();
            if (text.length() == 0) {
                // A space typed into empty text is dropped.
                if (ch == ' ') return;
                text = String.valueOf(ch);
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(text.substring(0, cursorPos));
                builder.append(ch);
                builder.append(text.substring(cursorPos, text.length()));
                text = builder.toString();
            }
 
            label.setText(text);
            cursorPos++;
            dirty = true;
        } catch (Exception e) {
        }
    }
 
    private void loseFocus() {
        KeyboardState.disable();
        blinkTimer = 0.0f;
        blinkOn = false;
 
        if (listener != null) {
            listener.onUnfocus(this);
        }
    }

    /**
     * Removes the character before the cursor. scrollOffset then grows by the width the label
     * lost, so the remaining text slides right. For example, removing a 12-pixel character at
     * offset -40 gives -28, which update later caps at 0.
     */
    private void deleteChar() {
        String text = label.getText();
        if (text.length() == 0 || cursorPos == 0) return;
 
        blinkTimer = 0.0f;
        blinkOn = true;
        float prevWidth = label.getWidth();
        text = text.substring(0, cursorPos - 1) + text.substring(cursorPos, text.length());
        label.setText(text);
 
        float delta = prevWidth - label.getWidth();
        scrollOffset += delta;
        cursorPos--;
        dirty = true;
    }

    /**
     * Focus places the cursor after the last character.
     */
    private void gainFocus() {
        KeyboardState.enable();
        cursorPos = label.getText().length();
        if (listener != null) {
            listener.onFocus(this);
        }
    }

    /**
     * Clamps a point's x into [contentX, contentX + contentWidth]. With contentX 10 and
     * contentWidth 180, an x of 250 becomes 190 and an x of 3 becomes 10.
     */
    private float clampScroll(float x) {
        x = contentX<x?x:contentX;
        return x>contentX+contentWidth?contentX+contentWidth:x;
    }
 
    @Override
    public float getHeight() {
        return height;
    }
 
    @Override
    public float getWidth() {
        return width;
    }
 
    @Override
    public float getX() {
        return originX;
    }
 
    @Override
    public float getY() {
        return originY;
    }
 
    @Override
    public void draw(Batch batch, ShapeRenderer camera, float deltaTime, float originX, float originY) {
        // Row 2 of the split grid is the bottom of the texture, and the batch y axis points up, so
        // it is drawn at the bottom. Corner sizes are not clamped here.
        batch.draw(patches[2][0], originX + this.originX, originY + this.originY, cornerWidth, cornerHeight);
        batch.draw(patches[2][1], originX + this.originX + cornerWidth, originY + this.originY, width - cornerWidth * 2, cornerHeight);
        batch.draw(patches[2][2], originX + this.originX + width - cornerWidth, originY + this.originY, cornerWidth, cornerHeight);
        batch.draw(patches[1][0], originX + this.originX, originY + this.originY + cornerHeight, cornerWidth, height - cornerHeight * 2);
        batch.draw(patches[1][1], originX + this.originX + cornerWidth, originY + this.originY + cornerHeight, width - cornerWidth * 2, height - cornerHeight * 2);
        batch.draw(patches[1][2], originX + this.originX + width - cornerWidth, originY + this.originY + cornerHeight, cornerWidth, height - cornerHeight * 2);
        batch.draw(patches[0][0], originX + this.originX, originY + this.originY + height - cornerHeight, cornerWidth, cornerHeight);
        batch.draw(patches[0][1], originX + this.originX + cornerWidth, originY + this.originY + height - cornerHeight, width - cornerWidth * 2, cornerHeight);
        batch.draw(patches[0][2], originX + this.originX + width - cornerWidth, originY + this.originY + height - cornerHeight, cornerWidth, cornerHeight);

        // The flush sends the frame to the GPU before the scissor is enabled, so the frame is not
        // clipped to the content area.
        batch.flush();
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor(contentX + (int)originX, contentY + (int)originY, contentWidth, contentHeight);
        if (!showingHint) this.font.setColor(Color.BLACK);
        label.draw(batch, camera, deltaTime, scrollOffset + originX, originY);
        this.font.setColor(Color.WHITE);
        // The hint lives in the label only from update to this draw. While the field is unfocused
        // and empty, update sets it again each frame.
        if (showingHint) {
            label.setText("");
            showingHint = false;
        }
        // A second flush makes the label glyphs draw while the scissor is still active.
        batch.flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
 
        if (blinkOn && this.focused) {
            // The batch is ended before ShapeRenderer starts and begun again afterwards, so the
            // caller's batch is still running on return.
            batch.end();
            camera.begin(ShapeRenderer.ShapeType.Filled);
            camera.setColor(Color.BLACK);
            camera.rect(cursorX + originX, cursorY + originY, cursorWidth, cursorHeight);
            camera.end();
            batch.begin();
        }
    }
 
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // pressed is set only for presses inside the field. touchUp relies on this: to focus on a
        // tap, and to unfocus when the tap started outside.
        if (containsPoint(x, y)) {
            pressed = true;
            if (!focused) return false;
            repeatTimer = 0.0f;

            x -= label.getX() + scrollOffset;
            // x is made relative to the text start, including the scroll, before the label turns
            // it into a character index.
            cursorPos = label.getIndexAt(cursorPos, x);
            dirty = true;
        }
        return false;
    }
 
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (!focused) return false;
 
        if (pressed) {
            dragLeft = false;
            dragRight = false;

            // These flags make update step the cursor every 0.025 s while the finger stays beyond
            // the visible area.
            if (x < contentX) dragLeft = true;
            if (x > contentX + contentWidth) dragRight = true;

            // The drag point is clamped into the content area, so the cursor follows the edge
            // character while the drag is outside.
            x = (int) ((int) clampScroll(x) - (label.getX() + scrollOffset));
            cursorPos = label.getIndexAt(cursorPos, x);
            dirty = true;
            return true;
        }
 
        return false;
    }
 
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (!focused) {
            dragRight = false;
            dragLeft = false;
            if (pressed) {
                // An unfocused field gains focus only when both the press and the release are
                // inside it. The cursor is then placed at the tapped character.
                if (containsPoint(x, y)) {
                    setFocused(true);
                    pressed = false;
                    x -= label.getX() + scrollOffset;
                    cursorPos = label.getIndexAt(cursorPos, x);
                    return true;
                }
            }
            pressed = false;
            return false;
        }

        // A focused field loses focus on any release outside it that did not start with a press
        // inside it.
        if (!pressed && !containsPoint(x, y)) setFocused(false);
        pressed = false;
        dragRight = false;
        dragLeft = false;
        return false;
    }
 
    @Override
    public void update(float deltaTime) {
        label.setColor(Color.BLACK);
 
        if (!focused) {
            if (label.getText().isEmpty()) {
                label.setColor(Color.LIGHT_GRAY);
                showingHint = true;
                label.setText(hint);
            }
            return;
        }
 
        blinkTimer += deltaTime;
        // The cursor toggles visibility every 0.3 s. Each edit resets the timer and shows the
        // cursor.
        if (blinkTimer >= 0.3f) {
            blinkOn = !blinkOn;
            blinkTimer = 0.0f;
        }
 
        // while dragging past an edge, move the cursor in steps
        if (pressed && (dragLeft || dragRight)) {
            repeatTimer += deltaTime;

            if (repeatTimer >= 0.025f) {
                if (dragLeft) {
                    cursorPos--;
                    if (cursorPos < 0) cursorPos = 0;
                } else if (dragRight) {
                    cursorPos++;
                    if (cursorPos > label.getText().length()) cursorPos = label.getText().length();
                }
                repeatTimer = 0.0f;
                dirty = true;
            }
        }
        // This keeps cursorPos within 0..length even after setText shortens the text.
        if ( cursorPos < 0 ) cursorPos = 0;
        if ( cursorPos > label.getText().length() ) cursorPos = label.getText().length();
 
        // keep the cursor inside the visible content area
        if (dirty) {
            // cursorX is the label origin plus the scroll plus the width of the text before the
            // cursor.
            cursorX = (int)(label.getX() + scrollOffset + label.getTextWidth(0, cursorPos));
            int threshold = contentX + contentWidth;
            int cX = cursorX;
            // The scroll moves just enough to bring the cursor back to an edge. With threshold 190
            // and cX 215, scrollOffset drops by 25.
            if (cX >= threshold) {
                scrollOffset += threshold - cX;
            } else if (cX <= contentX) {
                scrollOffset += contentX - cX;
            }
            // The cap at 0 stops short text from scrolling right of its start. cursorX is then
            // recomputed from the final offset.
            if (scrollOffset > 0) scrollOffset = 0;
            cursorX = (int)(label.getX() + scrollOffset + label.getTextWidth(0, cursorPos));
            dirty = false;
        }
    }
 
    /**
     * Between update and draw, an unfocused, empty field returns the hint text here.
     */
    public String getText() {
        return label.getText();
    }
 
    public boolean isFocused() {
        return this.focused;
    }
 
    public boolean onKeyDown(int keycode) {
        if (!this.focused) return false;
        
        if (Input.Keys.BACK == keycode && this.focused) {
            setFocused(false);
            return true;
        }

        if (Input.Keys.ENTER == keycode && this.focused) {
            // Unfocusing runs before onSubmit, so with unfocusOnEnter the listener gets onUnfocus
            // first and then onSubmit.
            if (unfocusOnEnter) setFocused(false);
            if (listener != null) listener.onSubmit(this);
            return true;
        }
 
        return false;
    }

    public void typeChar(char character) {
        if (!this.focused) return;
        if (character == '\b') {
 
            deleteChar();
 
        } else if (character == '\n') {
            // newlines are ignored
        } else {
            // A space is rejected if the character before the cursor is a space, or if the text is
            // a single space.
            if (character == ' ' && ( label.getText().substring(0, cursorPos).endsWith(" ") || label.getText().equals(" ") )) {
                return;
            }
            // The default maxLength of -1, and any value of zero or less, means no limit.
            if (maxLength > 0 && label.getText().length() >= maxLength) {
                return;
            }
            // A null allowedChars accepts every character.
            if (allowedChars != null && !allowedChars.contains(String.valueOf(character))) {
                return;
            }
            insertChar(character);
        }
    }
 
    public void setUnfocusOnEnter(boolean unfocusOnEnter) {
        this.unfocusOnEnter = unfocusOnEnter;
    }
 
    public void setFocused(boolean focused) {
        // Repeated calls with the same value are ignored, so listener callbacks fire only when
        // focus actually changes.
        if (this.focused == focused) return;
 
        dirty = true;
        this.focused = focused;
        if (focused) {
            gainFocus();
        } else {
            loseFocus();
        }
    }
 
    public void setListener(TextFieldListener listener) {
        this.listener = listener;
    }
 
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
 
    public void setText(String text) {
        // Clearing the text resets the scroll. cursorPos is left as is and update clamps it to the
        // new length.
        if (text.equals("")) {
            scrollOffset = 0.0f;
        }
        label.setText(text);
        dirty = true;
    }
 
    public void setAllowedChars(String chars) {
        this.allowedChars = chars;
    }
 
    /**
     * Callbacks for focus gained, focus lost, and Enter. They are called only when a listener is
     * set.
     */
    public static interface TextFieldListener {
        void onUnfocus(TextField widget);
        void onSubmit(TextField widget);
        void onFocus(TextField widget);
    }
}
