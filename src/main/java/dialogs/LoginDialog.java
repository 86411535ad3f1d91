/*
 * Shows a closeable dialog offering up to two login options as icon buttons, each built only when
 * its icon is given, stacked above an info label. Clicking a button hides the dialog and calls the
 * LoginListener method matching the button's tag, 0 or 1. Every touch event goes to all buttons
 * before the base dialog. show either displays the dialog or, with at most one button and no lock,
 * selects option 1 straight away without showing it.
 */
package dialogs;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import dialog.BaseDialog;
import dialog.DialogStyle;
import com.badlogic.gdx.math.Rectangle;
import app.game.MainGame;
import app.widget.Skin;
import game.manager.LanguageManager;
import controls.Actor;
import controls.TextButton;
import text.Label;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.scroll.BaseScreen;

import java.util.ArrayList;
import java.util.List;

public class LoginDialog extends BaseDialog {

    /**
     * Once set by lock(), show() displays the dialog even when only one button, or none, is left.
     */
    private boolean locked = false;




    /**
     * Receives the chosen option; onOptionSelected calls it after hiding the dialog.
     */
    public static interface LoginListener {
        public void onAnonymousLogin();
        public void onFacebookLogin();
    }

    private LoginListener listener;
    private List<TextButton> buttons;
    private Label infoLabel;


    public LoginDialog(BaseScreen screen, Skin skin, TextureRegion anonymousIcon, TextureRegion facebookIcon) {
        super(screen, skin);

        // Dialog height is 60% of the shorter screen side. For example, 720 gives 432, a titleSize
        // of 51 (432*12/100) and titleBounds.height of 412 (432*95.5/100, truncated).
        int h = screen.getShorterSide()*60/100;
        DialogStyle style = new DialogFrame(screen, skin.normalImage, h);
        style.titleSize = h*12/100;
        style.titleBounds.height = (int)(h*95.5f/100f);

        // getHeight() is read before applyStyle(style), and the close button is resized to 17% of
        // it and placed with the same corner formula DialogFrame uses.
        int d = (int)(getHeight()*17/100f);
        style.buttonBounds.setSize(d);
        int bx = (int)(style.getDialogBounds().getWidth()*98/100f - d*55/100);
        int by = (int)(style.getDialogBounds().getHeight()*96/100f - d*50/100);
        style.buttonBounds.setPosition(bx, by);

        applyStyle(style);


        setAcceptingInput(true);
        setCloseable(true);
        setTitle(LanguageManager.getString("dialog_login_title"));

        buttons = new ArrayList<TextButton>();
        BitmapFont captionFont = skin.captionFont;
        Actor button;
        // The width keeps the icon's width/height ratio at 18% of dialog height: a 300x150
        // region and iconHeight 90 give 180. The float division avoids integer truncation before
        // the scale.
        int iconHeight = (int)(getHeight()*18/100f);

        // Tag 0 marks this button; removeFreeButton looks it up by that tag and onOptionSelected
        // maps it to onAnonymousLogin.
        if (anonymousIcon != null) {
            int iconWidth = (int)(anonymousIcon.getRegionWidth()*(iconHeight/(float)anonymousIcon.getRegionHeight()));
            button = new TextButton(screen, anonymousIcon, null, captionFont, LanguageManager.getString("dialog_login_anonymous"),
                    new Rectangle(0, 0, iconWidth, iconHeight));

            button.setClickListener(new Actor.ClickListener() {
                @Override
                public void onClick(Actor target) {
                    onOptionSelected(0);
                }
            });

            button.setTag(0);
            buttons.add((TextButton)button);
        }

        // Tag 1 maps to onFacebookLogin in onOptionSelected and is also the option show() picks
        // when it skips the dialog.
        if (facebookIcon != null) {
            int iconWidth = (int)(facebookIcon.getRegionWidth()*(iconHeight/(float)facebookIcon.getRegionHeight()));
            button = new TextButton(screen, facebookIcon, null, captionFont, LanguageManager.getString("dialog_login_facebook"),
                    new Rectangle(0, 0, iconWidth, iconHeight));

            button.setClickListener(new Actor.ClickListener() {
                @Override
                public void onClick(Actor target) {
                    onOptionSelected(1);
                }
            });

            button.setTag(1);
            buttons.add((TextButton)button);
        }

        int fontSize = (int)(getHeight()*5/100f);
        int maxWidth = (int)(getWidth()*80/100f);
        int vx = (int)(getX() + getWidth()*10/100f);
        int vy = (int)(getY() + getHeight()*22/100f);

        infoLabel = new Label(skin.smallFont, LanguageManager.getString("dialog_login_info"), vx, vy, fontSize, maxWidth, 1, true);
        infoLabel.setColor(com.badlogic.gdx.graphics.Color.WHITE);

        layoutButtons();
    }


    /**
     * Hides first if visible, then notifies. A null listener means the call only hides, and an
     * index other than 0 or 1 notifies nothing.
     */
    private void onOptionSelected(int idx) {
        MainGame.log("Login", "SELECTED: "+idx);
        if (isVisible()) {
            hide();
        }

        if (listener != null) {
            switch (idx) {
                case 0:
                    listener.onAnonymousLogin();
                    break;
                case 1:
                    listener.onFacebookLogin();
                    break;
            }
        }
    }


    /**
     * Buttons are centred horizontally using the first button's width, and each sits in an equal
     * slot of a band 47% of the dialog high, from the top down. With y=0, height 400 and two
     * 72-high buttons: h=188, d=104+188=292, gap=94, first y=292-72-11=209, second 115.
     */
    private void layoutButtons() {
        if (buttons.isEmpty())
            return;

        TextButton button = buttons.get(0);
        int x = (int)(getX() + (getWidth()-button.getWidth())/2f);
        int bh = (int)button.getHeight();
        int h = (int)(getHeight()*47/100f);
        int d = (int)(getY() + getHeight()*26/100f) + h;
        int gap = h/buttons.size();
        int y = d - bh - (gap-bh)/2;

        for (TextButton labeledButton : buttons) {
            labeledButton.setPosition(x, y);
            y -= gap;
        }
    }


    /**
     * With more than one button or after lock(), the dialog shows normally. Otherwise it is not
     * shown and onOptionSelected(1) runs at once.
     */
    @Override
    public void show() {
        if (buttons.size() > 1 || locked) {
            super.show();
        }
        else {
            onOptionSelected(1);
        }
    }



    /**
     * Removes the first button tagged 0, if there is one, then lays out the remaining buttons so
     * they fill the band again.
     */
    public void removeFreeButton() {
        TextButton freeButton = null;
        for (TextButton aButton : buttons) {
            if (aButton.getTag() == 0) {
                freeButton = aButton;
                break;
            }
        }

        if (freeButton != null)
            buttons.remove(freeButton);

        layoutButtons();
    }




    public void setInfoText(String text) {
        infoLabel.setText(text);
    }


    public void setListener(LoginListener listener) {
        this.listener = listener;
    }


    public void lock() {
        locked = true;
    }






    /**
     * Every button receives the event whatever the result. The button results are discarded and
     * the base dialog's result is returned.
     */
    @Override
    public boolean touchDown(int sx, int sy, int pointer, int button) {
        for (TextButton aButton : buttons) {
            aButton.touchDown(sx, sy, pointer, button);
        }
        return super.touchDown(sx, sy, pointer, button);
    }


    @Override
    public boolean touchDragged(int sx, int sy, int pointer) {
        for (TextButton aButton : buttons) {
            aButton.touchDragged(sx, sy, pointer);
        }
        return super.touchDragged(sx, sy, pointer);
    }


    @Override
    public boolean touchUp(int sx, int sy, int pointer, int button) {
        for (TextButton aButton : buttons) {
            aButton.touchUp(sx, sy, pointer, button);
        }
        return super.touchUp(sx, sy, pointer, button);
    }


    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
    }






    /**
     * The info label is drawn after the buttons, so it paints over them where they overlap.
     */
    @Override
    protected void drawContent(Batch batch, ShapeRenderer camera, float offsetX, float offsetY, float parentAlpha) {
        for (TextButton aButton : buttons) {
            aButton.draw(batch, camera, offsetX, offsetY, parentAlpha);
        }



        infoLabel.draw(batch, camera, offsetX, offsetY, parentAlpha);
    }
}
