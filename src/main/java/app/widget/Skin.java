/*
 * Plain holder of shared textures and fonts, with public fields that stay unset until assigned.
 * ListView's skin constructor reads only pressedImage, used as background, and disabledImage, used
 * as buffer.
 */
package app.widget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Skin {
    public TextureRegion normalImage;
    public TextureRegion pressedImage;
    public TextureRegion disabledImage;
    public TextureRegion hoverImage;
    public TextureRegion checkedImage;
    public TextureRegion uncheckedImage;
    public TextureRegion iconImage;
    public TextureRegion backgroundImage;
    public TextureRegion borderImage;
    public com.badlogic.gdx.graphics.g2d.BitmapFont titleFont;
    public com.badlogic.gdx.graphics.g2d.BitmapFont bodyFont;
    public com.badlogic.gdx.graphics.g2d.BitmapFont captionFont;
    public com.badlogic.gdx.graphics.g2d.BitmapFont smallFont;
}
