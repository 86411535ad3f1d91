/*
 * Panel made of a background image, a bold title near its top, an optional scrolling list and a
 * popup button. The popup is drawn and receives touches only while the overlay is visible.
 * Position and size come from the background. Touch and update calls go to the list when one is
 * set, then to the popup. The touch handlers always return false, so the panel never reports an
 * event as handled.
 */
package cards;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import controls.Actor;
import controls.Button;
import text.Label;
import app.widget.SpriteButton;
import app.game3.AvatarFactory;
import ui.scroll.BaseScreen;
import ui.scroll.ScrollList;
import ui.scroll.Widget;

public class PanelWidget extends Widget
{
    private SpriteButton background;
    private Label titleLabel;
    private Button popup;
    private ScrollList content;
    private boolean overlayVisible = false;

    public PanelWidget(BaseScreen baseScreen, TextureRegion backImg, TextureRegion settingsImg, TextureRegion closeImg,
                       String title, Rectangle position)
    {

        background = new SpriteButton(backImg,
                (int) position.getX(),
                (int) position.getY(),
                (int) position.getWidth(),
                (int) position.getHeight());

        // getHeight reads the background, so the background must be built first. The title is 7%
        // of the panel height.
        int titleHeight = (int) ((getHeight() * 7) / 100f);
        // now, create a label
        titleLabel = new Label(
                AvatarFactory.createSprite("Oswald_FT_bold_%d.fnt", titleHeight),
                title, (int) background.getX(),
                (int) (background.getY() + ((background.getHeight() * 95) / 100f)),
                titleHeight, (int) background.getWidth(), 1, false);
        // The popup button is sized from the screen, not the panel: height 11% and margin 3.5% of
        // the shorter side, with width keeping the image's aspect. A 720 px shorter side gives
        // height 79 and margin 25.
        int margin = (int) (baseScreen.getShorterSide() * 0.035f);
        int height = (int) (baseScreen.getShorterSide() * 0.11f);
        float ratio = height / (float) settingsImg.getRegionHeight(); // scale of the original image
        int width = (int) (settingsImg.getRegionWidth() * ratio);
        // Placed margin pixels in from the screen's right edge and margin above y = 0.
        int x = baseScreen.getLongerSide() - (width + margin);
        int y = margin;

        popup = new Button(baseScreen, settingsImg, null, closeImg, new Rectangle(x, y, width, height));

    }

    @Override
    public float getHeight()
    {
        return background.getHeight();
    }

    @Override
    public float getWidth()
    {
        return background.getWidth();
    }

    @Override
    public float getX()
    {
        return background.getX();
    }

    @Override
    public float getY()
    {
        return background.getY();
    }

    @Override
    public void draw(Batch batch, ShapeRenderer viewport, float parentAlpha, float offsetX, float offsetY)
    {
        // Drawing order sets stacking, so the popup lands on top of the list.
        background.draw(batch, viewport, parentAlpha, offsetX, offsetY);
        titleLabel.draw(batch, viewport, parentAlpha, offsetX, offsetY);
        if (content != null)
        {
            content.draw(batch, viewport, parentAlpha, offsetX, offsetY);
        }
        if (overlayVisible)
            popup.draw(batch, viewport, parentAlpha, offsetX, offsetY);
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button)
    {
        if (content != null)
            content.touchDown(x, y, pointer, button);
        if (overlayVisible)
            popup.touchDown(x, y, pointer, button);
        // Always false: events keep propagating even when a child used them.
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer)
    {
        if (content != null)
            content.touchDragged(x, y, pointer);
        if (overlayVisible)
            popup.touchDragged(x, y, pointer);
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button)
    {
        if (content != null)
            content.touchUp(x, y, pointer, button);
        if (overlayVisible)
            popup.touchUp(x, y, pointer, button);
        return false;
    }

    public boolean handleTap(float x, float y, int count)
    {
        // A tap is passed to the list's onFling with the tap position and count.
        if (content != null)
            content.onFling(x, y, count);
        return false;
    }

    public ScrollList getContent()
    {
        return content;
    }

    @Override
    public void update(float dt)
    {
        if (content != null)
            content.update(dt);
    }

    public void setPopupListener(Actor.ClickListener pencilListener)
    {
        popup.setClickListener(pencilListener);
    }

    public void setContent(ScrollList content)
    {
        this.content = content;
    }

    /**
     * Controls both whether the popup is drawn and whether it receives touches.
     */
    public void setOverlayVisible(boolean visible)
    {
        overlayVisible = visible;
    }

}
