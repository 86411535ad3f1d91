/*
 * Draws the tutorial's message box: a background image, a wrapped label with color markup and a
 * next button hanging from its bottom edge. Two flags drive it: enabled decides whether anything
 * is drawn, and active decides whether the button is drawn and takes touches. Pressing the button
 * clears active before calling the listener, so each show() allows one press. setText resizes the
 * box downward from a fixed top edge to fit the text.
 */
package app.tutorial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

import controls.Actor;
import controls.TextButton;

import text.Label;

import app.game3.AvatarFactory;

import game.manager.GameAssets;

import game.screen.BaseScreen;

public class TutorialPanel {

    private TutorialPanelListener listener;
    private Label label;
    private TextureRegion background;
    private TextButton nextButton;
    private int x, y, width, height, padding, topEdge, baseHeight, fontSize,
            textWidth, textX, textY;
    /**
     * Both start false, so nothing appears until enable() and the button stays inert until show().
     */
    private boolean active = false, enabled = false;
    private int messageCount = 0;

    public interface TutorialPanelListener {

        void onPressed();
    }

    /**
     * <p>Constructor de la clase.</p>
     *
     * @param screen Screen Padre.
     * @param back TextureRegion Fondo.
     * @param buttonRegion TextureRegion Botón.
     * @param position Rectangle.
     */
    public TutorialPanel(BaseScreen screen, TextureRegion back,
                         TextureRegion buttonRegion, Rectangle position) {
        background = back;
        x = (int) position.getX();
        y = (int) position.getY();
        width = (int) position.getWidth();
        height = (int) position.getHeight();
        // Sizes come from the initial height and width: height 200 and width 1000 give padding 50,
        // font size 36, text 100 px in and 800 px wide.
        padding = (height * 25) / 100;
        topEdge = y + height;
        baseHeight = height;
        fontSize = (baseHeight * 18) / 100;
        textWidth = (width * 80) / 100;
        textX = x + (width * 10) / 100;
        textY = y + (baseHeight * 60) / 100;
        // Obtengo la fuente del tutorial
        BitmapFont font = AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize);
        font.getData().markupEnabled = true;
        // Creo el botón
        int buttonHeight = (height * 40) / 100;
        int buttonWidth = (int) (buttonRegion.getRegionWidth() * ((float) buttonHeight /
                buttonRegion.getRegionHeight()));
        int distanceBetween = -((buttonHeight * 65) / 100);
        // Keeps the button's right edge 10% of the width inside the panel; setText replaces this y
        // in the constructor.
        int x2 = x + width - buttonWidth - (width * 10) / 100;
        int y2 = y - buttonHeight - distanceBetween;
        font = GameAssets.getInstance().getFont("fnt-tuto.fnt");
        font.getData().markupEnabled = true;
        nextButton = new TextButton(screen,
                buttonRegion, null, font, "SIGUIENTE",
                new Rectangle(x2, y2, buttonWidth, buttonHeight));
        nextButton.setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor actor) {
                active = false;
                if (listener != null)
                    listener.onPressed();
            }
        });
        // Lo asigno
        label = new Label(font, "", textX, 0, fontSize,
                textWidth, Align.left, true);
        label.setColor(Color.WHITE);
        // Must run after nextButton exists, because setText moves the button.
        setText("Text");
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void draw(Batch batch, ShapeRenderer shapeRenderer) {
        if (!isEnabled())
            return;
        batch.draw(background, x, y, width, height);
        label.render(batch, shapeRenderer, 0);
        if(active)
            nextButton.render(batch, shapeRenderer, 0);
    }

    public void touchDown(int x, int y, int pointer, int button) {
        if(active)
            nextButton.touchDown(x, y, pointer, button);
    }

    public void touchUp(int x, int y, int pointer, int button) {
        if(active)
            nextButton.touchUp(x, y, pointer, button);
    }

    public void touchDragged(int x, int y, int pointer) {
        if(active)
            nextButton.touchDragged(x, y, pointer);
    }

    public void update(float deltaTime) {
        if(!isEnabled())
            return;
    }

    public void setListener(TutorialPanelListener listener) {
        this.listener = listener;
    }

    /**
     * <p>Cambia el contenido de texto.</p>
     *
     * @param text String texto.
     */
    public void setText(String text) {
        ++messageCount;
        label.setText(text);
        int stringHeight = (int)(label.getTextHeight());
        int targetHeight = stringHeight + padding * 2;
        // The box never shrinks below its first height; with baseHeight 200, padding 50 and text
        // 150 high, height becomes 250 and y = topEdge - 250.
        targetHeight = Math.max(targetHeight, baseHeight);
        height = targetHeight;
        y = topEdge - targetHeight;
        // In that example the label goes at y + 250 - 50 = y + 200, and the button's center sits
        // on the box's bottom edge.
        label.setPosition(textX, y + height - (height - stringHeight) / 2);
        nextButton.setPosition(nextButton.getX(), y - nextButton.getHeight() / 2.0F);
    }

    public void enable() {
        enabled = true;
    }

    public void show() {
        active = true;
    }
}
