/*
 * A modal dialog widget that dims the whole screen, then draws a background image, a title label,
 * a scrolling body and a close button, all scaled about the screen centre. show() or animate()
 * starts a 0.16 second fade-in and hide() or dismiss() starts a fade-out. update() must be called
 * each frame with the elapsed time to advance the fade. Touches reach the body or the close button
 * only while the dialog is fully shown, and are swallowed during a fade. Subclasses add drawing
 * through drawContent(), and applyStyle() repositions every part from a DialogStyle.
 */
package dialog;

import com.badlogic.gdx.math.Matrix4;

import app.widget.Skin;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import text.Label;

import ui.scroll.BaseScreen;
import ui.scroll.ScrollList;
import ui.scroll.Widget;

public class BaseDialog extends Widget {
    private boolean visible = false;
    private boolean fadingIn = false;
    private boolean animating = false;
    private boolean closeable = true;
    private boolean acceptingInput = true;
    private boolean closePressed = false;
    protected boolean touchHandled = false;
    private boolean pendingClose = false;
    private float elapsed = 0;
    private float dimAlpha = 0.5f;
    protected float scale = 1f;
    private float maxDimAlpha = 0.6f;
    protected BaseScreen stage;
    protected BitmapFont titleFont;
    protected TextureRegion background;
    protected TextureRegion closeButtonRegion;
    /**
     * The longer stage side is stored as the width and the shorter side as the height, so the dim
     * overlay and the scaling centre assume a landscape area.
     */
    private int screenWidth, screenHeight;
    protected Rectangle bounds;
    private float titleSize;
    private Label titleLabel;
    protected ScrollList body;
    protected Rectangle buttonBounds;
    private Matrix4 savedMatrix;
    private Matrix4 savedUiMatrix;

    public BaseDialog(BaseScreen stage, Skin skin) {
        this(stage, skin.normalImage, skin.pressedImage, skin.disabledImage, skin.hoverImage, skin.titleFont);
    }

    public BaseDialog(BaseScreen stage, TextureRegion image, TextureRegion scrollbarTrack,
                      TextureRegion scrollbarHandle, TextureRegion closeButton, BitmapFont titleFont) {
        this.stage = stage;
        this.titleFont = titleFont;
        background = image;
        closeButtonRegion = closeButton;

        screenWidth = stage.getLongerSide();
        screenHeight = stage.getShorterSide();

        int width, height;
        // On a wide stage the dialog is 70% of the shorter side tall and keeps the image's aspect
        // ratio; otherwise it is 80% of the longer side wide. For example, a 1280x720 stage and a
        // 400x300 image give a height of 504 and a width of 672.
        if (stage.getLongerSide() > stage.getShorterSide()) {
            height = stage.getShorterSide() * 70 / 100;
            width = (int) (image.getRegionWidth() * ((float) height / image.getRegionHeight()));
        } else {
            width = stage.getLongerSide() * 80 / 100;
            height = (int) (image.getRegionHeight() * ((float) width / image.getRegionWidth()));
        }

        // The dialog is centred on the stage: in the example above, x = (1280 - 672) / 2 = 304 and
        // y = (720 - 504) / 2 = 108.
        int x = (stage.getLongerSide() - width) / 2;
        int y = (stage.getShorterSide() - height) / 2;
        bounds = new Rectangle(x, y, width, height);
        titleSize = bounds.getHeight() * 12 / 100;
        titleLabel = new Label(titleFont, "Dialog title", bounds.getX() + bounds.getWidth() * 10 / 100, bounds.getY() + bounds.getHeight() * 95 / 100,
                titleSize, bounds.getWidth() * 80 / 100, 1, false);

        titleLabel.setColor(Color.BLACK);

        body = new ScrollList(new Rectangle(x + width * 5 / 100, y + height * 10 / 100,
                width * 90 / 100, height * 65 / 100), scrollbarTrack, scrollbarHandle);

        // The close button starts at 98% of the dialog's width and height, so it sits on the
        // top-right corner and extends past it, as a square 20% of the dialog height.
        buttonBounds = new Rectangle(x + width * 98 / 100, y + height * 98 / 100, height * 20 / 100, height * 20 / 100);
    }

    /**
     * The label is emptied and set back to the stored titleSize before the new text goes in, so
     * the text is laid out at that size.
     */
    public void setTitle(String title) {
        titleLabel.setText("");
        titleLabel.setTextSize(titleSize);
        titleLabel.setText(title);
    }

    /**
     * The rectangle is relative to the dialog's lower-left corner and is offset by the current
     * bounds, so the dialog must already be positioned.
     */
    public void setButtonBounds(Rectangle bounds) {
        buttonBounds.set(bounds.getX() + this.bounds.getX(), bounds.getY() + this.bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    public void setBodyBounds(Rectangle rect) {
        Rectangle bounds = new Rectangle(rect);
        bounds.setX(bounds.getX() + this.bounds.getX());
        bounds.setY(bounds.getY() + this.bounds.getY());
        body.setBounds(bounds);
        body.initLayout();
    }

    public void setTitleBounds(Rectangle rect) {
        titleLabel.setPosition((int) bounds.getX() + (int) rect.getX(), (int) bounds.getY() + (int) rect.getY());
        titleLabel.setWidth((int) rect.getWidth());
    }

    public void show() {
        animate(false);
    }

    /**
     * This is ignored while a fade runs unless skip is true. With skip the dialog jumps straight
     * to full dim and scale 1 and counts as shown at once; either way the body scroll returns to
     * its start.
     */
    public void animate(boolean skip) {
        if (animating && !skip) return;
        visible = true;
        fadingIn = true;
        animating = true;
        elapsed = 0f;
        dimAlpha = 0f;
        scale = 0f;
        body.resetScroll();
        if (skip) {
            fadingIn = false;
            animating = false;
            dimAlpha = maxDimAlpha;
            scale = 1f;
        }
    }

    @Override
    public float getHeight() {
        return bounds.getHeight();
    }

    @Override
    public float getWidth() {
        return bounds.getWidth();
    }

    @Override
    public float getX() {
        return bounds.getX();
    }

    @Override
    public float getY() {
        return bounds.getY();
    }

    @Override
    public void draw(Batch batch, ShapeRenderer shapeRenderer, float batchAlpha,
                     float screenX, float screenY) {
        if (!isVisible()) return;

        // The batch arrives begun; it is ended here so the shape renderer can draw the dim layer,
        // and it is begun again before returning.
        batch.end();

        // dim background
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0f, 0f, 0f, dimAlpha);
        shapeRenderer.rect(0f, 0f, screenWidth, screenHeight);
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        // apply transform
        if (savedMatrix == null) savedMatrix = batch.getTransformMatrix().cpy();
        // The matrices are saved only once, so the restore below always returns to the matrices
        // seen on the first draw.
        if (savedUiMatrix == null) savedUiMatrix = shapeRenderer.getTransformMatrix().cpy();
        // Translating by half the shrunk size and then scaling keeps the screen centre fixed: at
        // scale 0.5 on a 1280-wide area the shift is (1280 - 640) / 2 = 320.
        batch.getTransformMatrix().translate((screenWidth - screenWidth * scale) / 2f, (screenHeight - screenHeight * scale) / 2f, 0f);
        batch.getTransformMatrix().scale(scale, scale, 0f);
        shapeRenderer.getTransformMatrix().translate((screenWidth - screenWidth * scale) / 2f, (screenHeight - screenHeight * scale) / 2f, 0f);
        shapeRenderer.getTransformMatrix().scale(scale, scale, 0f);

        batch.begin();

        batch.draw(background, bounds.getX() + screenX,
                bounds.getY() + screenY, bounds.getWidth(), bounds.getHeight());

        titleLabel.draw(batch, shapeRenderer, batchAlpha, screenX, screenY);

        body.draw(batch, shapeRenderer, batchAlpha, screenX, screenY);

        // draw close button
        if (isAcceptingInput()) {
            batch.draw(closeButtonRegion, buttonBounds.getX() + screenX,
                    buttonBounds.getY() + screenY, buttonBounds.getWidth(), buttonBounds.getHeight());
        }

        // custom draw hook
        drawContent(batch, shapeRenderer, batchAlpha, screenX, screenY);

        // drawContent() has just run under the same scaled transform, so subclass content grows
        // and shrinks with the dialog.
        batch.end();

        // restore transform
        batch.setTransformMatrix(savedMatrix);
        shapeRenderer.setTransformMatrix(savedUiMatrix);
        batch.begin();
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // While hidden the event passes on (false); while a fade runs it is consumed, so nothing
        // beneath reacts.
        if (!isShown()) {
            return isAnimating();
        }

        // A press on the close button is only remembered here; the dialog closes on the matching
        // release in touchUp().
        if (isAcceptingInput() && buttonBounds.contains(x, y)) {
            closePressed = true;
            return true;
        }

        closePressed = false;
        touchHandled = body.touchDown(x, y, pointer, button);
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (!isShown()) {
            return isAnimating();
        }

        body.touchDragged(x, y, pointer);
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (!isShown()) {
            return isAnimating();
        }

        // The dialog closes only when the body did not claim the press, and both the press and the
        // release were on the button. Any other release clears touchHandled and goes to the body.
        if (touchHandled == false) {
            if (isAcceptingInput() && buttonBounds.contains(x, y)) // close button pressed
            {
                if (closePressed) {
                    hide();
                }
                closePressed = false;
                return true;
            }
        }

        touchHandled = false;
        body.touchUp(x, y, pointer, button);
        return true;
    }

    @Override
    public void update(float delta) {
        if (isVisible()) {
            body.update(delta);
        }

        // Everything below runs only during a fade; the body still updates whenever the dialog is
        // visible.
        if (!animating) return;

        elapsed += delta;
        // At 0.16 seconds the time is clamped so the last frame lands exactly on the end values. A
        // finished fade-out hides the dialog, and a finished fade-in with a queued immediate close
        // starts the fade-out.
        if (elapsed >= 0.16f) {
            elapsed = 0.16f;
            animating = false;
            if (!fadingIn) visible = false;
            if (visible && pendingClose) {
                pendingClose = false;
                dismiss(true);
            }
        }

        // update alpha and scale
        if (fadingIn) {
            // Both values are linear in elapsed time: 0.08 seconds into a fade-in gives dimAlpha
            // 0.6 * 0.5 = 0.3 and scale 0.5. The fade-out runs the same line backwards.
            dimAlpha = maxDimAlpha * elapsed / 0.16f;
            scale = 1f * elapsed / 0.16f;
        } else {
            dimAlpha = maxDimAlpha - maxDimAlpha * elapsed / 0.16f;
            scale = 1f - 1f * elapsed / 0.16f;
        }
    }

    public void hide() {
        dismiss(false);
    }

    public void dismiss(boolean immediate) {
        // During a fade only an immediate request is kept, as pendingClose; hide(), which passes
        // false, is dropped.
        if (animating) {
            if (immediate) pendingClose = true;
            return;
        }
        visible = true;
        fadingIn = false;
        animating = true;
        elapsed = 0f;
        dimAlpha = maxDimAlpha;
        scale = 1f;
    }

    /**
     * The gesture goes to the body's onFling() only when the dialog is fully shown, with the same
     * pass-on or consume rule as the touch handlers.
     */
    public boolean handleClick(float x, float y, int pointer) {
        if (!isShown()) {
            return isAnimating();
        }

        return body.onFling(x, y, pointer);
    }

    public boolean isAcceptingInput() {
        return acceptingInput;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public boolean isShown() {
        return visible && !animating;
    }

    public boolean isVisible() {
        return visible;
    }

    protected void drawContent(Batch batch, ShapeRenderer shapeRenderer,
                               float batchAlpha, float screenX, float screenY) {
        // Overridden by subclasses to draw their own content
    }

    public void center(Rectangle rect) {
        // Only the dialog rectangle moves; the title, body and button keep their old absolute
        // positions until their own setters run.
        int x = (int) ((stage.getLongerSide() - rect.getWidth()) / 2);
        int y = (int) ((stage.getShorterSide() - rect.getHeight()) / 2);
        bounds.set(x, y, rect.getWidth(), rect.getHeight());
    }

    public void setAcceptingInput(boolean acceptingInput) {
        this.acceptingInput = acceptingInput;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public void setTitleColor(Color color) {
        titleLabel.setColor(color);
    }

    public void applyStyle(DialogStyle dialogStyle) {
        // center() must run first, because the title, body and button setters offset their
        // rectangles by the new dialog position.
        center(dialogStyle.getDialogBounds());
        setTitleBounds(dialogStyle.getTitleBounds());
        setBodyBounds(dialogStyle.getBodyBounds());
        setButtonBounds(dialogStyle.getButtonBounds());
        setTitleColor(dialogStyle.getTitleColor());
        setTitleTextSize(dialogStyle.getTitleSize());
    }

    public void setTitleTextSize(float size) {
        // A zero or negative size, such as an unset DialogStyle value, leaves the current size in
        // place.
        if (size <= 0) {
            return;
        }

        titleSize = size;
        titleLabel.setTextSize(size);
    }
}
