/*
 * Shows a trophy list made of a full-screen background, falling cards and a centered panel whose
 * scrolling list has one entry per listed trophy, with its title, text and progress. The
 * constructor must load textures and sounds before it builds components, because the layout reads
 * region sizes. Touch, update and fling events go to the panel first and then to the list. Drawing
 * runs background, cards, panel, then list, so the list is drawn last. The panel's back action and
 * the back key both return to the main menu.
 */
package game.screen;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import cards.CardRainScene;
import cards.PanelWidget;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input.Keys;
import app.dialog.MessageDialog;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import game.manager.TrophyManager;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.audio.Sound;
import app.game3.AvatarFactory;
import app.game3.TrophyTracker;
import app.widget.ListView;
import app.widget.SpriteButton;

import java.util.Locale;

public class TrophyScreen extends BaseScreen {

    /**
     * Filled by loadTextures and only read later, when the components are built.
     */
    private TextureRegion backgroundImage;
    private TextureRegion dialogBody;
    private TextureRegion backIcon;
    private TextureRegion trophyIcon;
    private TextureRegion trophyNoIcon;
    private TextureRegion buttonBody;
    private TextureRegion scrollBar;
    private TextureRegion scrollIndicator;
    private TextureRegion tapeBody;
    private SpriteButton backgroundPanel;
    private PanelWidget trophyDialog;
    private ListView trophyList;
    private Sound clickSound;

    public TrophyScreen(Game app, Batch batch, ShapeRenderer camera) {
        super(app, batch, camera);
        loadTextures();
        loadSounds();
        createComponents();
    }

    /**
     * Lays out in landscape terms: the width is the longer screen side and the height the shorter.
     */
    private void createComponents() {
        int w = getLongerSide();
        int h = getShorterSide();

        backgroundPanel = new SpriteButton(backgroundImage, 0, 0, w, h);

        // The panel's height is 82% of the shorter side and its width keeps dialogBody's aspect
        // ratio; a shorter side of 720 gives a height of 590, and a 600x800 region then gives a
        // width of 442 (442.5 truncated).
        int dialogH = (getShorterSide() * 82) / 100;
        int dialogW = (int) (dialogBody.getRegionWidth() * ((float) dialogH / dialogBody.getRegionHeight()));

        // Centers the panel with integer division; for example, (1280 - 442) / 2 = 419.
        int dialogX = (getLongerSide() - dialogW) / 2;
        int dialogY = (getShorterSide() - dialogH) / 2;

        trophyDialog = new PanelWidget(this, dialogBody, buttonBody, backIcon, LanguageManager.getString("trophy_screen_title"),
                new Rectangle(dialogX, dialogY, dialogW, dialogH));

        // The panel's back control plays the click and then returns to the main menu.
        trophyDialog.setPopupListener(actor -> {
            playSound(clickSound);
            exitToMenu();
        });
        // The overlay shows only while the game says the tutorial should be shown.
        trophyDialog.setOverlayVisible(getGame().shouldShowTutorial());

        // The list spans 76% of the panel height, starting 8% of that height from the panel's y.
        int listH = (int) ((trophyDialog.getHeight() * 76f) / 100f);
        int listY = (int) (trophyDialog.getY() + (trophyDialog.getHeight() * 8f) / 100);

        // Inset 5% from the panel's left and 92% as wide, leaving 3% on the right; a 442-wide
        // panel gives an offset of 22 and a width of 406.
        int listX = dialogX + (dialogW * 5) / 100;
        int listW = (dialogW * 92) / 100;

        trophyList = new ListView(new Rectangle(listX, listY, listW, listH),
                scrollBar, scrollIndicator);
        trophyList.setItemSpacing(0);
        // The bottom margin is 6% of the list width; 406 gives 24.
        trophyList.getScroll().setBottomMargin((listW * 6) / 100);
        trophyList.getScroll().setFadeEnabled(false);
        // Each separator is 95% of the list width, and its thickness is 0.7% of the list height,
        // clamped to at least 1 pixel.
        trophyList.setSeparator(Color.valueOf("FDCA00"),
                (int)((trophyList.getWidth() * 95) / 100f),
                (int)Math.max(1, (trophyList.getHeight() * 0.7f) / 100f));

        // Called before the entries are built; each entry then reads TrophyManager achievement
        // state.
        TrophyTracker.getInstance().checkAllTrophiesUnlocked();

        // Font sizes scale with the shorter side, truncated and then raised by one, and are passed
        // with a name pattern holding %d; 720 gives 27.36 → 28 for text and 33.12 → 34 for
        // progress.
        BitmapFont textFont = AvatarFactory.createSprite(
                "Oswald_FT_%d.fnt", (int) ((getShorterSide() * 3.8f) / 100.f) + 1);

        BitmapFont progressFont = AvatarFactory.createSprite(
                "Oswald_FT_bold_%d.fnt", (int) ((getShorterSide() * 4.6f) / 100.f) + 1);

        // Trophies 11 to 15 are not listed
        for (int i = 1; i <= 20; i++) {
            // Trophy numbers are 1-based for string keys and entries, while progress and
            // achievement lookups use i - 1, so trophy 1 reads index 0.
            if (i < 11 || i > 15) {
                String title = LanguageManager.getString("trophy_" + i + "_title");
                String msj = LanguageManager.getString("trophy_" + i + "_msj");

                String progress = formatProgress(i - 1);

                MessageDialog dialog = new MessageDialog(this,
                        trophyList, i,
                        textFont, progressFont,
                        trophyIcon, trophyNoIcon, tapeBody,
                        title, msj, progress);

                // The entry of an achieved trophy is closed before it is added; an unachieved one
                // stays as constructed.
                if (TrophyManager.getInstance().isAchieved(i - 1)) {
                    dialog.close();
                }

                // The list ends with 15 entries: trophies 1–10 and 16–20.
                trophyList.addItem(dialog);
            }
        }

    }

    /**
     * Builds a "current/max" string for a 0-based trophy index. Indices 0–2 read stat 0 against 1,
     * 10 and 100, and indices 3–5 read stat 2 against 2, 5 and 10. Indices 6–19 show 1/1 if
     * achieved and 0/1 if not, and any other index gives 0/0. For example, index 4 with stat 2 at
     * 3 gives "3/5".
     */
    private String formatProgress(int index) {
        int current = 0;
        // Cases 1 and 5 set only current, so they keep this max of 10.
        int max = 10;

        switch (index) {
            case 0:
                current = TrophyTracker.getInstance().getStat0();
                max = 1;
                break;
            case 1:
                current = TrophyTracker.getInstance().getStat0();
                break;
            case 2:
                current = TrophyTracker.getInstance().getStat0();
                max = 100;
                break;
            case 3:
                current = TrophyTracker.getInstance().getStat2();
                max = 2;
                break;
            case 4:
                current = TrophyTracker.getInstance().getStat2();
                max = 5;
                break;
            case 5:
                current = TrophyTracker.getInstance().getStat2();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                current = TrophyManager.getInstance().isAchieved(index) ? 1 : 0;
                max = 1;
                break;
            default:
                current = 0;
                max = 0;
                break;
        }

        // Uses the default locale, so the digits follow that locale's number symbols.
        return String.format(Locale.getDefault(), "%d/%d", current, max);
    }

    /**
     * findRegion returns null for an unknown name, so a missing region only shows up when it is
     * first used.
     */
    private void loadTextures() {
        GameAssets assets = GameAssets.getInstance();
        TextureAtlas guiAtlas = assets.getTextureAtlas2("gui.atlas");
        TextureAtlas buttonsAtlas = assets.getTextureAtlas2("buttons.atlas");
        TextureAtlas trophyAtlas = assets.getTextureAtlas2("trophies.atlas");

        backgroundImage = assets.getImage2("background.jpg");
        dialogBody = assets.getImage2("dialog_body.png");

        backIcon = buttonsAtlas.findRegion("icon_back");
        trophyIcon = trophyAtlas.findRegion("trophy");
        trophyNoIcon = trophyAtlas.findRegion("trophy_no");

        buttonBody = buttonsAtlas.findRegion("button_small_body");

        scrollBar = guiAtlas.findRegion("scroll_bar");
        scrollIndicator = guiAtlas.findRegion("scroll_indicator");
        tapeBody = guiAtlas.findRegion("tape_body");

    }

    private void loadSounds() {
        GameAssets assets = GameAssets.getInstance();
        clickSound = assets.getSound2("buttonClick.ogg");
    }

    /**
     * Hands playback to the game object instead of playing the sound directly.
     */
    private void playSound(Sound sound) {
        getGame().playSound(sound);
    }

    @Override
    public void renderOverlay(Batch batch, ShapeRenderer camera, float delta) {
        backgroundPanel.render(batch, camera, delta);

        // The card rain is fetched for this screen on every frame and also advanced in onUpdate.
        CardRainScene.getInstance(this).drawCards(batch);

        trophyDialog.render(batch, camera, delta);
        trophyList.render(batch, camera, delta);

    }

    @Override
    protected void onTouchDown(int screenX, int screenY, int pointer, int button) {
        // Both widgets receive every touch; the panel does not stop a touch from reaching the
        // list.
        trophyDialog.touchDown(screenX, screenY, pointer, button);
        trophyList.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    protected void onTouchDragged(int screenX, int screenY, int pointer) {
        trophyDialog.touchDragged(screenX, screenY, pointer);
        trophyList.touchDragged(screenX, screenY, pointer);
    }

    @Override
    protected void onTouchUp(int screenX, int screenY, int pointer, int button) {
        trophyDialog.touchUp(screenX, screenY, pointer, button);
        trophyList.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    protected void onUpdate(float amountY) {
        CardRainScene.getInstance(this).update(amountY);
        trophyDialog.update(amountY);
        trophyList.update(amountY);
    }

    @Override
    public void exitToMenu() {
        getGame().setScreen(ScreenId.MAIN_MENU);
    }

    @Override
    public boolean onFling(float x, float y, int pointer) {
        // A fling becomes a tap for the panel and a scroll for the list, and is then passed to the
        // base screen.
        trophyDialog.handleTap(x, y, pointer);
        trophyList.scrollBy(x, y, pointer);
        return super.onFling(x, y, pointer);
    }

    @Override
    public boolean keyUp(int keycode) {
        // 4 is the Android back key
        if (keycode == Keys.BACK) {
            // Returning false here skips the base key handling for the back key.
            exitToMenu();
            return false;
        }

        return super.keyUp(keycode);
    }
}
