/*
 * Shows a dialog for choosing one of four tournament types, laid out as a single row of options.
 * All options share one select listener, which starts a new tournament with the chosen option's
 * index and then hides the dialog. Touch down and up events go to every option before the base
 * dialog sees them, so each option can track its own press. Drawing runs in two passes: filled
 * backgrounds with the shape renderer first, then icons and labels with the batch.
 */
package app.tournament2;

import app.tournament.TournamentScreen;

import app.widget.Skin;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import dialog.BaseDialog;

import dialog.DialogStyle;

import dialogs.DialogFrame;

import com.badlogic.gdx.math.Rectangle;

import game.manager.LanguageManager;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;

public class TournamentMenu extends BaseDialog {
    private ArrayList<TournamentOption> typeButtons;
    private TournamentScreen game;

    public TournamentMenu(TournamentScreen game, Skin skin, TextureRegion[] typeIcon, TextureRegion goldIcon){
        super(game, skin);
        this.game = game;

        // The popup height is 68% of the shorter screen side. For a side of 1080 that is 734,
        // which gives a title size of 88 and a title bounds height of (int) 700.97 = 700.
        int popupHeight = game.getShorterSide() * 68 / 100;
        TextureRegion source = skin.normalImage;
        DialogStyle style = new DialogFrame(game, source, popupHeight);
        style.titleSize = popupHeight * 12 / 100;
        style.titleBounds.height = (int) (popupHeight * 95.5f / 100.0f);

        int size = (int) (getHeight() * 17.0f / 100.0f);
        style.buttonBounds.setHeight(size);
        // The button is placed so its centre sits near the top-right corner of the dialog. It is
        // shifted left by 55% and down by 50% of its own size from the 98% and 96% points of the
        // dialog bounds.
        int buttonX = (int) (style.getDialogBounds().getWidth() * 98.0f / 100.0f - size * 55 / 100);
        int buttonY = (int) (style.getDialogBounds().getHeight() * 96.0f / 100.0f - size * 50 / 100);
        style.buttonBounds.setPosition(buttonX, buttonY);
        applyStyle(style);

        setAcceptingInput(true);
        setCloseable(true);
        setTitle(LanguageManager.getString("tournament_dialog_create_title"));

        typeButtons = new ArrayList<TournamentOption>();

        // There is one listener for all four options, so the index set on each option is the only
        // thing that tells the choices apart. TournamentMenu.this.game reaches the outer field
        // from inside the anonymous class.
        TournamentOption.SelectListener selectListener = new TournamentOption.SelectListener() {
            @Override
            public void onSelect(TournamentOption option) {
                TournamentMenu.this.game.startNewTournament(option.getIndex());
                hide();
            }
        };

        // Four columns and three gaps fit into 90% of the width, starting at a 5% left margin. For
        // width 1000: spacing is 30, and optionWidth is (int)(900 - 90) / 4 = 202 through integer
        // division. The row starts 17% up from the dialog's y.
        int optionSpacing = (int) (this.getWidth() * 3.0f / 100.0f);
        int optionWidth = (int) (this.getWidth() * 90.0f / 100.0f - optionSpacing * 3) / 4;
        int optionHeight = (int) (this.getHeight() * 55.0f / 100.0f);
        int optionX = (int) (this.getX() + this.getWidth() * 5.0f / 100.0f);
        int optionY = (int) (this.getY() + this.getHeight() * 17.0f / 100.0f);


        TextureRegion bastoIcon = typeIcon[0];
        String bastoLabel = LanguageManager.getString("tournament_type_basto");
        // The four options differ only in icon, label, cost, reward and column. The pairs are 0/4,
        // 5/10, 10/25 and 20/50, and column n starts at optionX + n * (optionWidth +
        // optionSpacing).
        TournamentOption basto = new TournamentOption(bastoIcon,
                goldIcon,
                bastoLabel,
                0,
                4,
                new Rectangle(optionX,
                        optionY,
                        optionWidth,
                        optionHeight));
        // This index is the value passed to startNewTournament. It follows the order of typeIcon,
        // so entries 0 to 3 must match the tournament types the game expects.
        basto.setIndex(0);
        basto.setSelectListener(selectListener);
        typeButtons.add(basto);


        TextureRegion copaIcon = typeIcon[1];
        String copaLabel = LanguageManager.getString("tournament_type_copa");
        TournamentOption copa = new TournamentOption(copaIcon,
                goldIcon,
                copaLabel,
                5,
                10,
                new Rectangle(optionX + optionWidth + optionSpacing,
                             optionY,
                             optionWidth,
                             optionHeight));
        copa.setIndex(1);
        copa.setSelectListener(selectListener);

        typeButtons.add(copa);

        TextureRegion espadaIcon = typeIcon[2];
        String espadaLabel = LanguageManager.getString("tournament_type_espada");
        TournamentOption espada = new TournamentOption(espadaIcon,
                goldIcon,
                espadaLabel,
                10,
                25,
                new Rectangle(optionX + optionWidth * 2 + optionSpacing * 2,
                             optionY,
                             optionWidth,
                             optionHeight));
        espada.setIndex(2);
        espada.setSelectListener(selectListener);

        typeButtons.add(espada);

        TextureRegion oroIcon = typeIcon[3];
        String oroLabel = LanguageManager.getString("tournament_type_oro");
        TournamentOption oro = new TournamentOption(oroIcon,
                goldIcon,
                oroLabel,
                20,
                50,
                new Rectangle(optionX + optionWidth * 3 + optionSpacing * 3,
                             optionY,
                             optionWidth,
                             optionHeight));
        oro.setIndex(3);
        oro.setSelectListener(selectListener);

        typeButtons.add(oro);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Every option gets the touch, and each one records whether the touch landed inside its
        // own bounds. Passing it to all of them also clears any stale press on the options that
        // were missed.
        for (TournamentOption option : typeButtons) {
            option.press(screenX, screenY);
        }

        // The event still reaches the base dialog, so its own handling keeps working alongside the
        // options.
        return super.touchDown(screenX, screenY, pointer, button);
    }
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // An option selects only if both the press and this release fall inside its bounds.
        for (TournamentOption option : typeButtons) {
            option.release(screenX, screenY);
        }

        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    protected void drawContent(Batch batch, ShapeRenderer shapeRenderer, float x, float y, float scrollY) {
        // libGDX does not allow a Batch and a ShapeRenderer to draw at the same time, so the batch
        // is ended before the filled backgrounds are drawn.
        batch.end();

        // Sharing the batch's projection keeps the rectangles in the same coordinates as the
        // sprites drawn over them.
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        for (TournamentOption option : typeButtons) {
            option.drawBackground(shapeRenderer);
        }
        shapeRenderer.end();

        // The batch is restarted so labels and icons draw on top of the backgrounds. This also
        // returns the batch to the caller still drawing, as it was received.
        batch.begin();
        for (TournamentOption option : typeButtons) {
            option.draw(batch, shapeRenderer);
        }
    }
}
