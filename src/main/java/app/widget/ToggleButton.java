package app.widget;

import d2.o_2;

import f2.k_2;

import r1.m_2;

import ui.scroll.Widget;

public class ToggleButton extends Widget {

    private int x;
    private int y;
    private int width;
    private int height;
    private boolean on;
    private boolean pressed;

    private m_2 onImage;
    private m_2 offImage;
    private ToggleListener listener;

    public ToggleButton(m_2 on, m_2 off, k_2 bounds, ToggleListener listener) {
        // New toggles start on.
        this.on = true;
        this.pressed = false;

        this.onImage = on;
        this.offImage = off;
        this.listener = listener;
        layout(bounds);
    }

    @Override
    public float getHeight() {
        return this.height;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    @Override
    public float getX() {
        return this.x;
    }

    @Override
    public float getY() {
        return this.y;
    }

    @Override
    public void render(r1.a_2 batch, o_2 camera, float alpha, float offsetX, float offsetY) {
        if (offImage != null) {
            batch.z(isOn() ? onImage : offImage, x + offsetX, y + offsetY, width, height);
        } else {
            // With no off image, the on image is always drawn mirrored horizontally about its
            // center, whatever the state.
            batch.H(onImage, x + offsetX, y + offsetY, getWidth() / 2, getHeight() / 2, width, height, -1, 1, 0);
        }
    }

    @Override
    public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
        this.pressed = containsPoint(screenX, screenY);
        return pressed;
    }

    @Override
    public boolean onTouchDrag(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
        // Toggles only when both the press and the release land inside. pressed is reassigned on
        // every touch-down.
        if (pressed && containsPoint(screenX, screenY)) {
            on = !on;
            if (listener != null)
                listener.onToggled(on);
            return true;
        }
        return false;
    }

    public boolean isOn() {
        return on;
    }

    public void layout(k_2 bounds) {
        height = (int)bounds.c();
        // Height takes bounds.c() and width follows the image ratio. Example: bounds.c() 50,
        // bounds.d() 200, image 64 by 32 gives width 100 and x = bounds.e() + 50. If the width
        // overflows, the fit is by width and the image is centered vertically.
        width = (int)(onImage.c() * (height / (float)onImage.b()));
        int y;
        if (width > bounds.d()) {
            width = (int)bounds.d();
            height = (int)(onImage.b() * (width / (float)onImage.c()));
            x = (int)bounds.e();
            y = (int)(bounds.f() + (bounds.c() - height) / 2);
        } else {
            x = (int)(bounds.e() + (bounds.d() - width) / 2);
            y = (int)bounds.f();
        }

        this.y = y;
    }

    public void setOn(boolean on) {
        // The listener is not notified.
        this.on = on;
    }

    public interface ToggleListener {
        void onToggled(boolean value);
    }
}
