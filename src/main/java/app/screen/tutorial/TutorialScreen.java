/*
 * Builds and runs the rules screen: a full-screen background, a centered panel whose scrolling
 * content comes from the localized rules_text, and a tutorial button that is built but drawn and
 * given input only while tutorialButtonVisible is true. The constructor must load textures and
 * sounds before it builds the layout, because layout sizes come from the texture regions.
 * Rendering, updates and touches go to the panel, and to the button when it is visible; closing
 * the panel or pressing back returns to the main menu.
 */
package app.screen.tutorial;

import controls.Actor;
import controls.TextButton;
import app.game3.AvatarFactory;
import app.widget.SpriteButton;
import cards.CardRainScene;
import cards.PanelWidget;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import game.screen.BaseScreen;
import game.screen.ScreenId;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.audio.Sound;
import text.Label;
import ui.scroll.SeparatedScrollList;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Tutorial / rules screen.
 *
 */
public class TutorialScreen extends BaseScreen {
    // ---- Textures ----

    private TextureRegion backgroundSprite;
    private TextureRegion dialogBodySprite;
    private TextureRegion buttonBody;
    private TextureRegion buttonSmallBody;
    private TextureRegion backIcon;
    private TextureRegion scrollBar;
    private TextureRegion scrollIndicator;

    // ---- Widgets ----

    private SpriteButton backgroundActor;
    private PanelWidget rulesPanel;

    private Rectangle textBounds;

    // ---- Config ----

    private boolean tutorialButtonVisible = false;   // the interactive tutorial button stays hidden

    // ---- Sounds ----

    private Sound clickSound;

    private TextButton tutorialButton;
    private float scrollStep;
    private float lastTouchY = -1.0F;

    public TutorialScreen(final Game game, final Batch batch, final ShapeRenderer camera) {
        super(game, batch, camera);

        // Order matters: buildRulesLayout reads the dialog, button and scroll regions that
        // loadTextures sets.
        this.loadTextures();
        this.loadSounds();
        this.buildRulesLayout();
    }


    private void buildRulesLayout() {
        // Background
        this.backgroundActor = new SpriteButton(this.backgroundSprite, 0, 0, this.getLongerSide(), this.getShorterSide());

        // RULES PANEL
        int dialogHeight = this.getShorterSide() * 82 / 100;
        // The panel keeps the dialog texture's aspect ratio, with height at 82% of the shorter
        // side. Example: a shorter side of 720 gives height 590, a 400x500 region gives width 472,
        // and on a 1280 longer side the panel is centered at x=404, y=65.
        int dialogWidth = (int)(this.dialogBodySprite.getRegionWidth() * (dialogHeight / (float)this.dialogBodySprite.getRegionHeight()));
        int dialogX = (this.getLongerSide() - dialogWidth) / 2;
        int dialogY = (this.getShorterSide() - dialogHeight) / 2;
        this.rulesPanel = new PanelWidget(this, this.dialogBodySprite, this.buttonSmallBody, this.backIcon,
                LanguageManager.getString("rules_title"), new Rectangle(dialogX, dialogY, dialogWidth, dialogHeight));
        // Closing the panel plays the click sound and returns to the main menu.
        this.rulesPanel.setPopupListener(new Actor.ClickListener() {
            @Override
            public void onClick(final Actor source) {
                TutorialScreen.this.playSound(TutorialScreen.this.clickSound);
                TutorialScreen.this.exitToMenu();
            }
        });
        // The overlay is shown only when the game reports that the tutorial should be shown.
        this.rulesPanel.setOverlayVisible(this.getGame().shouldShowTutorial());

        // BUTTON
        int fontSize = (int)(0.1f * this.getShorterSide());
        int labelHeight = fontSize;
        // Button height equals the font size, 10% of the shorter side (72 for 720), and width
        // keeps the aspect ratio of the buttonBody region loaded in loadTextures, before the next
        // line assigns buttonBody again.
        int buttonWidth = (int)(this.buttonBody.getRegionWidth() * (labelHeight / (float)this.buttonBody.getRegionHeight()));
        int buttonHeight = labelHeight;
        // Load body from textureAtlas
        TextureAtlas.AtlasRegion buttonRegion = (TextureAtlas.AtlasRegion)(this.buttonBody = GameAssets.getInstance().getTextureAtlas2("gui.atlas").findRegion("button_body"));
        this.tutorialButton = new TextButton(this, buttonRegion, null,
                AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize),
                "TUTORIAL INTERACTIVO", new Rectangle(0, 0, buttonWidth, buttonHeight));

        // Switches to the interactive tutorial; it can only fire while the button is visible and
        // receives touches.
        this.tutorialButton.setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(final Actor source) {
                TutorialScreen.this.getGame().setScreen(ScreenId.GAME_TUTORIAL);
            }
        });



        // SET RULES CONTENT
        // ------------------------------------------------
        int contentLeft = (int)(this.rulesPanel.getX() + this.rulesPanel.getWidth() * 5.0F / 100.0F);
        // Content starts 5% in from the panel's left edge and takes 92% of its width; the scroll
        // area starts 8% below the panel top and covers 76% of its height. Example: a 472x590
        // panel at (404,65) gives left 427, width 434, top 112 and height 448.
        int contentWidth = (int)(this.rulesPanel.getWidth() - this.rulesPanel.getWidth() * 8.0F / 100.0F);
        int scrollHeight = (int)(this.rulesPanel.getHeight() * 76.0F / 100.0F);
        int scrollTop = (int)(this.rulesPanel.getY() + this.rulesPanel.getHeight() * 8.0F / 100.0F);

        SeparatedScrollList scroller = new SeparatedScrollList(new Rectangle(contentLeft, scrollTop, contentWidth, scrollHeight), this.scrollBar, this.scrollIndicator);
        // Fading is off; items are separated by a bottom margin of 6% of the content width.
        scroller.setFadeEnabled(false);
        // margin between each pair
        scroller.setBottomMargin(contentWidth * 6 / 100);

        // Set RULE ROWS
        // A row is created for each rule defined in rules_text
        int widthRow = (int)scroller.getContentWidth();
        // Row font size is 3.3% of the shorter side but never below 11, so 720 gives 23.
        int fontSizeRow = Math.max(11, (int)(this.getShorterSide() * 3.3F / 100.0F));

        // Split rules_text
        String[] ruleLines = LanguageManager.getString("rules_text").replace("\r", "").split("\n");
        // Each line of rules_text, with carriage returns removed, becomes at most one scroll item;
        // <b> selects the bold font, <effect> selects a two-column row, and both markers are
        // removed from the displayed text.
        for (int i = 0; i <= ruleLines.length - 1; i++) {
            boolean isBold = false;
            if (ruleLines[i].contains("<b>")) {
                isBold = true;
                ruleLines[i] = ruleLines[i].replace("<b>", "");
            }
            boolean isEffect = false;
            if (ruleLines[i].contains("<effect>")) {
                isEffect = true;
                ruleLines[i] = ruleLines[i].replace("<effect>", "");
            }

            // Font style
            String fontForm = "Oswald_FT_%d.fnt";
            if (isBold) {
                fontForm = "Oswald_FT_bold_%d.fnt";
            }

            // An effect line is shown only when splitting on colons yields exactly two parts, as
            // in "Joker: wild"; other effect lines are skipped. Effect rows always use the regular
            // text font and the bold label font, whatever <b> says.
            if (isEffect) {
                String[] parts = ruleLines[i].split(":");
                // Contains ":"?
                if (parts.length == 2) {
                    RuleRow ruleWidget = new RuleRow(AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSizeRow), AvatarFactory.createSprite("Oswald_FT_bold_%d.fnt", fontSizeRow),
                            parts[0], parts[1], 0, 0, fontSizeRow, widthRow);
                    // A margin of the full font size and padding of half; each setter recomputes
                    // the row height, and both columns end up white.
                    ruleWidget.setTextMargin(fontSizeRow);
                    ruleWidget.setTextPadding(fontSizeRow / 2);
                    ruleWidget.setTextColor(Color.WHITE);
                    scroller.addItem(ruleWidget);
                }
            } else {
                // Create text actor
                Label textActor = new Label(AvatarFactory.createSprite(fontForm, fontSizeRow), ruleLines[i], 0, 0, fontSizeRow, widthRow,
                        8, true);
                // Plain lines wrap to the row width, with half the font size as margin.
                textActor.setMargin(fontSizeRow / 2);
                textActor.setColor(Color.WHITE);
                scroller.addItem(textActor);
            }
        }
        this.rulesPanel.setContent(scroller);

        // Define invisible button text bounds
        this.textBounds = new Rectangle();
        // Mirrors the tutorial button's rectangle into the scroll content's space, offset by the
        // content's left, top and current scroll position.
        this.textBounds.set(this.tutorialButton.getX() + this.rulesPanel.getContent().getLeft(),
                this.tutorialButton.getY() - this.tutorialButton.getHeight() + this.rulesPanel.getContent().getTop() + this.rulesPanel.getContent().getScrollPosition(),
                this.tutorialButton.getWidth(), this.tutorialButton.getHeight());

        // One scroll step is 15% of the total content height.
        this.scrollStep = this.rulesPanel.getContent().getContentHeight() * 15f / 100;
    }


    /**
     * Background and dialog are standalone images; the rest are regions from gui.atlas and
     * buttons.atlas.
     */
    private void loadTextures() {
        GameAssets assets = GameAssets.getInstance();
        TextureAtlas guiAtlas = assets.getTextureAtlas2("gui.atlas");
        TextureAtlas buttonsAtlas = assets.getTextureAtlas2("buttons.atlas");

        this.backgroundSprite = assets.getImage2("background.jpg");
        this.dialogBodySprite = assets.getImage2("dialog_body.png");
        this.buttonBody = guiAtlas.findRegion("button_body");
        this.buttonSmallBody = buttonsAtlas.findRegion("button_small_body");
        this.backIcon = buttonsAtlas.findRegion("icon_back");
        this.scrollBar = guiAtlas.findRegion("scroll_bar");
        this.scrollIndicator = guiAtlas.findRegion("scroll_indicator");
    }


    private void loadSounds() {
        this.clickSound = GameAssets.getInstance().getSound2("buttonClick.ogg");
    }


    private void playSound(final Sound sound) {
        this.getGame().playSound(sound);
    }


    @Override
    public void renderOverlay(final Batch batch, final ShapeRenderer camera, final float dt) {
        // Draw order sets the layering: background, falling cards, the panel, then the button on
        // top when it is visible.
        this.backgroundActor.render(batch, camera, dt);
        CardRainScene.getInstance(this).render(batch, camera, dt);
        this.rulesPanel.render(batch, camera, dt);
        if (this.tutorialButtonVisible) {
            this.tutorialButton.render(batch, camera, dt);
        }
    }


    @Override
    protected void onTouchDown(final int screenX, final int screenY, final int pointer, final int buttonIndex) {
        // Touches go to the base screen first, then the panel, then the button only while it is
        // visible.
        super.onTouchDown(screenX, screenY, pointer, buttonIndex);
        this.rulesPanel.touchDown(screenX, screenY, pointer, buttonIndex);
        if (this.tutorialButtonVisible) {
            this.tutorialButton.touchDown(screenX, screenY, pointer, buttonIndex);
        }
    }


    @Override
    protected void onTouchDragged(final int screenX, final int screenY, final int pointer) {
        super.onTouchDragged(screenX, screenY, pointer);
        this.rulesPanel.touchDragged(screenX, screenY, pointer);
        if (this.tutorialButtonVisible) {
            this.tutorialButton.touchDragged(screenX, screenY, pointer);
        }
    }


    @Override
    protected void onTouchUp(final int screenX, final int screenY, final int pointer, final int buttonIndex) {
        super.onTouchUp(screenX, screenY, pointer, buttonIndex);
        this.rulesPanel.touchUp(screenX, screenY, pointer, buttonIndex);
        if (this.tutorialButtonVisible) {
            this.tutorialButton.touchUp(screenX, screenY, pointer, buttonIndex);
        }
    }


    @Override
    protected void onUpdate(final float dy) {
        // Advances the card animation and the panel by the frame time given in dy.
        CardRainScene.getInstance(this).update(dy);
        this.rulesPanel.update(dy);
        if (this.tutorialButtonVisible) {
            this.tutorialButton.update(dy);
        }
    }


    @Override
    public void exitToMenu() {
        // Return to menu
        this.getGame().setScreen(ScreenId.MAIN_MENU);
    }


    @Override
    public boolean onFling(final float x, final float y, final int buttonIndex) {
        // A fling is passed to the panel as a tap at the same point, and the base handler then
        // decides the return value.
        this.rulesPanel.handleTap(x, y, buttonIndex);
        return super.onFling(x, y, buttonIndex);
    }


    @Override
    public boolean keyUp(final int keycode) {
        // The back key goes to the menu and returns false without calling the superclass; other
        // keys fall through to it.
        if (keycode == Input.Keys.BACK) {
            // Exit to menu
            this.exitToMenu();
            return false;
        }
        return super.keyUp(keycode);
    }
}
