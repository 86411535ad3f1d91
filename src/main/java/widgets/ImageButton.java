package widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Displays a button with images depending on the state of the button
 */
public class ImageButton extends Group {

    /**
     * Background region restored when the pointer leaves.
     */
    private TextureRegion normalImage;
    private TextureRegion pressedImage;
    private Image image;

    /**
     * Creates a new ImageButton with the given bounds and images
     *
     * @param img             the normal image
     * @param imgPressed      the pressed image
     * @param buttonImg       the button image that is displayed on top of the background
     * @param bounds          the bounds
     */
    public ImageButton(TextureRegion img, TextureRegion imgPressed, TextureRegion buttonImg, Rectangle bounds) {
        this.normalImage = img;
        this.pressedImage = imgPressed;

        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        // setup the image that displays the background of the button
        image = new Image(img);
        // The background fills the whole button and is added first, so the icon added later draws
        // above it.
        image.setBounds(0, 0, getWidth(), getHeight());
        addActor(image);

        // create the image that is displayed on top of the background
        // (scale the image to 70% of the button height)
        int scaledTopImageHeight = (int) (getHeight() * 70 / 100f);
        // The width keeps the icon's aspect ratio at 70% of the button height. Example: a 100x60
        // button with a 40x80 icon gives height 42 and width 21.
        int scaledTopImageWidth = (int) (buttonImg.getRegionWidth() * ((float) scaledTopImageHeight / (float) buttonImg.getRegionHeight()));
        // Centred by integer division after truncation. In the example x = (100 - 21) / 2 = 39 and
        // y = (60 - 42) / 2 = 9.
        int topImageX = (int) (getWidth() - scaledTopImageWidth) / 2;
        int topImageY = (int) (getHeight() - scaledTopImageHeight) / 2;


        // create the image that displays the icon
        Actor topImage = new Image(buttonImg);
        topImage.setBounds(topImageX, topImageY, scaledTopImageWidth, scaledTopImageHeight);
        addActor(topImage);

        // change the normal image to the pressed image when the button was pressed
        addListener(new InputListener() {

            // Entering shows the pressed look and leaving restores the normal one, so the pressed
            // look lasts only while the pointer is inside.
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor actor) {
                showPressedImage();
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor actor) {
                showNormalImage();
            }
        });
    }

    /**
     * Changes the background image of the button to the normal image
     */
    private void showNormalImage() {
        // Without a pressed region only the tint changes and the drawable is never replaced, so
        // white undoes the gray set in showPressedImage.
        if (pressedImage == null) {
            image.setColor(Color.WHITE);
        } else {
            image.setDrawable(new TextureRegionDrawable(normalImage));
        }
    }

    /**
     * Changes the background image of the button to the pressed image
     */
    private void showPressedImage() {
        if (pressedImage == null) {
            image.setColor(Color.LIGHT_GRAY);
        } else {
            image.setDrawable(new TextureRegionDrawable(pressedImage));
        }
    }
}
