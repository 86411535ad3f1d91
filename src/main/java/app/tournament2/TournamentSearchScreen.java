/*
 * Shows a waiting dialog during a tournament search, with a message, a cancel button and a 60-unit
 * countdown bar. show restarts the bar and the message each time the dialog appears. update ticks
 * the bar only while the dialog is visible and searching is true, so disableCancel both disables
 * the button and pauses the countdown, and enableCancel resumes both. The caller attaches the
 * cancel and timeout listeners, and touches are passed to the cancel button before the base dialog
 * gets them.
 */
package app.tournament2;

import app.widget.Skin;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.utils.Align;

import dialog.BaseDialog;

import dialog.DialogStyle;

import dialogs.DialogFrame;

import com.badlogic.gdx.math.Rectangle;

import game.manager.LanguageManager;

import controls.Actor;

import controls.TextButton;

import text.Label;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.screen.BaseScreen;

public class TournamentSearchScreen extends BaseDialog {
    private Label waitingLabel;
    private TextButton cancelButton;
    private CountdownBar timerBar;
    private boolean searching = true;

    public TournamentSearchScreen(BaseScreen parent,
                                  Skin skin,
                                  TextureRegion background,
                                  TextureRegion countdownFrameTexture,
                                  TextureRegion countdownFillTexture) {
        super(parent, skin);

        // The dialog height is 45% of the shorter screen side, for example 486 for 1080. The title
        // spans 66% of the width starting at 17%, which centres it, at 94% of the height.
        int dialogHeight = parent.getShorterSide() * 45 / 100;
        TextureRegion source = background;
        DialogStyle style = new DialogFrame(parent, source, dialogHeight);
        style.titleSize = getHeight() * 9.0f / 100.0f;
        applyStyle(style);
        setTitleBounds(new Rectangle(
                getWidth() * 17.0f / 100.0f,
                dialogHeight * 94 / 100,
                getWidth() * 66.0f / 100.0f,
                0));

        setAcceptingInput(false);
        setCloseable(false);
        setTitle(LanguageManager.getString("tournament_search_title"));

        // The font size is 8% of the height but never less than 10. A height of 486 gives 38, and
        // a height of 100 gives 8, which is raised to 10.
        int fontSize = Math.max(10, (int) this.getHeight() * 8 / 100);
        int labelX = (int)(getX() + getWidth() / 2);
        int labelY = (int)(getY() + getHeight() * 60.0f / 100.0f);
        waitingLabel = new Label(skin.smallFont,
                LanguageManager.getString("tournament_search_waiting"),
                labelX,
                labelY,
                fontSize,
                getWidth() * 52.0f / 100.0f,
                Align.center,
                true);
        waitingLabel.setColor(Color.WHITE);
        // The label is first built at the centre point, then shifted back by half its measured
        // width and height. This centres the wrapped text, at most 52% of the dialog wide, on that
        // point.
        waitingLabel.setPosition((int)(labelX - waitingLabel.getWidth() / 2), (int)(labelY + waitingLabel.getHeight() / 2));

        int cancelHeight = (int) (getHeight() * 15.0f / 100.0f);
        // The button keeps the unchecked image's aspect ratio at 15% of the dialog height. It is
        // centred horizontally, 7% up from the bottom.
        int cancelWidth = (int)(skin.uncheckedImage.getRegionWidth() * ((float) cancelHeight / skin.uncheckedImage.getRegionHeight()));
        int buttonX = (int)(getX() + (getWidth() - cancelWidth) / 2.0f);
        int buttonY = (int)(getY() + getHeight() * 7.0f / 100.0f);
        String cancelLabel = LanguageManager.getString("tournament_search_cancel");
        cancelButton = new TextButton(parent,
                skin,
                cancelLabel,
                new Rectangle(buttonX,
                        buttonY,
                        cancelWidth,
                        cancelHeight));
        // The bar is 70% wide starting at 15%, so it is horizontally centred. It sits 32% up from
        // the bottom and is 16% of the dialog tall.
        int barWidth = (int) (getWidth() * 70.0f / 100.0f);
        int barX = (int) (getX() + getWidth() * 15.0f / 100.0f);
        int barY = (int) (getY() + getHeight() * 32.0f / 100.0f);
        int barHeight = (int) (getHeight() * 16.0f / 100.0f);
        Rectangle bounds = new Rectangle(barX,
                barY,
                barWidth,
                barHeight);
        // The countdown length is in the same units as the delta passed to update.
        float maxValue = 60.0f;
        timerBar = new CountdownBar(countdownFrameTexture, countdownFillTexture, bounds, maxValue);
    }

    @Override
    public void show() {
        super.show();
        // Each showing starts a fresh search: the countdown resumes from full and the default
        // waiting text returns. The cancel button's enabled state is left as it is.
        searching = true;
        timerBar.reset();
        waitingLabel.setText(LanguageManager.getString("tournament_search_waiting"));
    }

    public void disableCancel() {
        // Clearing searching also stops update from ticking the bar, so the countdown pauses while
        // cancel is disabled.
        searching = false;
        cancelButton.setEnabled(false);
    }

    public void enableCancel() {
        searching = true;
        cancelButton.setEnabled(true);
    }

    public void setCancelListener(Actor.ClickListener listener) {
        cancelButton.setClickListener(listener);
    }

    public void setWaitingText(String text) {
        waitingLabel.setText(text);
        // Only the vertical position is recomputed, to re-centre the new text's height around the
        // 60% line. The label keeps its current x.
        int y = (int) ((int) (getY() + getHeight() * 60.0f / 100.0f) + waitingLabel.getHeight() / 2);
        waitingLabel.setPosition((int)waitingLabel.getX(), y);
    }

    public void setTimeoutListener(CountdownBar.ExpireListener listener) {
        timerBar.setListener(listener);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        cancelButton.touchDown(screenX, screenY, pointer, button);
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        cancelButton.touchDragged(screenX, screenY, pointer);
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        cancelButton.touchUp(screenX, screenY, pointer, button);
        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public void update(float delta) {
        cancelButton.update(delta);
        // The bar advances only while the dialog is visible and searching. After expiry, the
        // timeout listener keeps firing on each such update until the bar is reset.
        if (isVisible() && searching) {
            timerBar.tick(delta);
        }

        super.update(delta);
    }

    @Override
    protected void drawContent(Batch batch, ShapeRenderer shapeRenderer, float alpha, float x, float y) {
        // Drawing order sets the layering: the label, then the cancel button, then the bar, then
        // the base dialog's own content last.
        waitingLabel.draw(batch, shapeRenderer, alpha, x, y);
        cancelButton.draw(batch, shapeRenderer, alpha, x, y);
        timerBar.draw(batch);
        super.drawContent(batch, shapeRenderer, alpha, x, y);
    }
}
