/*
 * Gives its subclasses a bounds rectangle, touch handling that turns a press and release inside
 * the bounds into one ClickListener call, and show/hide animations that drawBody applies. The
 * touch methods keep a pressed flag, which setEnabled(false) and every animation start clear, so a
 * press can't outlive a state change. animateTo or animateBack starts a timed animation that
 * update advances by frame delta. While it runs, touchDown refuses new presses, and a timed hide
 * clears shown only when update finishes it.
 */
package controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import ui.scroll.Widget;

/**
 * A widget with bounds that can be pressed and clicked. A touch that goes down and up inside it
 * while it is enabled and shown is a click; dragging out of it cancels the press.
 * The main menu also shows and hides actors with short animations (see animateTo/animateBack).
 */
public abstract class Actor extends Widget {

    public interface ClickListener {
        void onClick(Actor actor);
    }

    /**
     * Owned copy of the constructor's rectangle, so later changes to the caller's rectangle don't
     * move the actor; setPosition and setSize edit it in place.
     */
    protected final Rectangle bounds;
    private ClickListener clickListener;
    private boolean enabled = true;
    private boolean pressed;
    private int tag;
    private int group;
    /** Icon size in percent of the height. */
    protected int iconPercent = 70;

    private boolean shown = true;
    /**
     * 0 means no animation runs; otherwise it is the state number given to startAnimation, kept
     * while its timer lasts.
     */
    private int animState;
    private boolean animIn;
    private float animTime;
    private float animDuration;

    protected Actor(Rectangle bounds) {
        this.bounds = new Rectangle(bounds);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Clearing the press means a release after disabling calls no listener.
        if (!enabled) pressed = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    public void setIconPercent(int iconPercent) {
        this.iconPercent = iconPercent;
    }

    public void setPosition(float x, float y) {
        bounds.setPosition(x, y);
    }

    public void setSize(float width, float height) {
        bounds.setSize(width, height);
    }

    @Override
    public float getX() {
        return bounds.x;
    }

    @Override
    public float getY() {
        return bounds.y;
    }

    @Override
    public float getWidth() {
        return bounds.width;
    }

    @Override
    public float getHeight() {
        return bounds.height;
    }

    /** Shows the actor at once (the end of animateTo). */
    public void selectState(int state) {
        animateTo(state, 0);
    }

    /** Hides the actor at once (the end of animateBack). */
    public void deselectState(int state) {
        animateBack(state, 0);
    }

    /**
     * Shows the actor: state 1 slides it in from the right, 2 from the left, 3 grows it.
     */
    public void animateTo(int state, float seconds) {
        shown = true;
        startAnimation(state, true, seconds);
    }

    /**
     * Hides the actor: state 1 slides it out to the left, 2 to the right, 4 shrinks it.
     */
    public void animateBack(int state, float seconds) {
        startAnimation(state, false, seconds);
        // With a duration, shown stays true so the slide or shrink can still be drawn; update
        // clears it when the time runs out.
        if (seconds <= 0) shown = false;
    }

    private void startAnimation(int state, boolean in, float seconds) {
        pressed = false;
        animIn = in;
        animTime = 0;
        animDuration = seconds;
        // A zero or negative duration stores state 0, so nothing animates and progress never
        // divides by that duration.
        animState = seconds > 0 ? state : 0;
    }

    public boolean isShown() {
        return shown;
    }

    protected boolean isAnimating() {
        return animState != 0;
    }

    /** Progress of the running animation from 0 to 1. */
    private float progress() {
        return Math.min(1, animTime / animDuration);
    }

    /** Horizontal shift of the running slide animation. */
    protected float getAnimationOffsetX() {
        if (animState != 1 && animState != 2) return 0;
        float width = Gdx.graphics.getWidth();
        // Example on a screen 800 wide: state 1 coming in at p 0.25 gives 600, starting a full
        // width to the right and ending at 0; state 1 going out at p 0.25 gives -200.
        float p = progress();
        if (animIn) {
            return (animState == 1 ? 1 : -1) * (1 - p) * width;
        }
        return (animState == 1 ? -1 : 1) * p * width;
    }

    /** Scale of the running grow or shrink animation. */
    protected float getAnimationScale() {
        if (animState == 3 && animIn) return progress();
        if (animState == 4 && !animIn) return 1 - progress();
        return 1;
    }

    /**
     * Draws a body stretched over the bounds and an optional icon centred on it. A held actor shows
     * the pressed image, or a darkened body when there is none; a disabled one is greyed.
     */
    protected void drawBody(Batch batch, TextureRegion body, TextureRegion pressedBody, TextureRegion icon, float offsetX, float offsetY) {
        float scale = getAnimationScale();
        float x = getX() + offsetX + getAnimationOffsetX();
        float y = getY() + offsetY;
        float w = getWidth();
        float h = getHeight();
        // The batch colour is saved here and restored at the end, so the grey or darkened tint
        // does not leak into later draws.
        float oldColor = batch.getPackedColor();
        if (!isEnabled()) {
            batch.setColor(0.5f, 0.5f, 0.5f, 1);
        } else if (isPressed() && pressedBody == null) {
            batch.setColor(0.7f, 0.7f, 0.7f, 1);
        }
        TextureRegion region = isPressed() && pressedBody != null ? pressedBody : body;
        // The origin is the body's centre, so grow and shrink scale around the middle of the
        // bounds.
        batch.draw(region, x, y, w / 2, h / 2, w, h, scale, scale, 0);
        if (icon != null) {
            float ih = h * iconPercent / 100f;
            // Width keeps the icon's aspect ratio: a 64x32 region on a body 100 high with
            // iconPercent 70 is drawn 70 high and 140 wide.
            float iw = icon.getRegionWidth() * ih / icon.getRegionHeight();
            batch.draw(icon, x + (w - iw) / 2, y + (h - ih) / 2, iw / 2, ih / 2, iw, ih, scale, scale, 0);
        }
        batch.setPackedColor(oldColor);
    }

    @Override
    public void update(float delta) {
        if (animState == 0) return;
        animTime += delta;
        // Reaching the duration ends the animation; a hide then clears shown, so draw and touches
        // stop.
        if (animTime >= animDuration) {
            animState = 0;
            if (!animIn) shown = false;
        }
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // A touch is claimed only when it lands inside a shown, enabled actor with no animation
        // running.
        if (!enabled || !shown || isAnimating() || !containsPoint(x, y)) return false;
        pressed = true;
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (!pressed) return false;
        // While the press lasted, this drag is still reported as handled, even when it has just
        // left the bounds and ended the press.
        if (!containsPoint(x, y)) pressed = false;
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (!pressed) return false;
        pressed = false;
        // A release outside the bounds still consumes the touch but calls no listener.
        if (containsPoint(x, y) && clickListener != null) {
            clickListener.onClick(this);
        }
        return true;
    }
}
