package app.widget;

import r1.m_2;

/**
 * Holder of images and fonts. ListView reads only pressedImage and disabledImage.
 */
public class Skin {
    public m_2 normalImage;
    public m_2 pressedImage;
    public m_2 disabledImage;
    public m_2 hoverImage;
    public m_2 checkedImage;
    public m_2 uncheckedImage;
    public m_2 iconImage;
    public m_2 backgroundImage;
    public m_2 borderImage;
    public r1.b_2 titleFont;
    public r1.b_2 bodyFont;
    public r1.b_2 captionFont;
    public r1.b_2 smallFont;
}
