/*
 * Shows a player's card, rank, name, win, loss and abandon counts and points in a closeable
 * dialog, starting from a loading state. loadStats and showLoading clear active, so only a loading
 * panel is drawn; showStats fills the labels, sets the card image and sets active. While active,
 * the flags showingBig and reporting choose which widgets update, draw and get touches: the close
 * button over a full-screen big avatar, the report reason list and send button, or the card and
 * report button. show resets both modes, and hide first leaves big-avatar mode before hiding the
 * dialog.
 */
package dialogs;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import dialog.BaseDialog;
import dialog.DialogStyle;
import com.badlogic.gdx.math.Rectangle;
import ui.scroll.BaseScreen;
import app.widget.Skin;
import app.widget.ButtonGroup;
import app.game2.PlayerInfo;
import app.game3.AvatarFactory;
import app.game3.AvatarManager;
import app.game3.BanManager;
import app.game3.NotificationBanner;
import app.game3.PlayerApi;
import app.game3.PlayerInfoManager;
import app.game3.UserPrefs;
import cards.CaptionedButton;
import cards.ImageWidget;
import cards.SlotImage;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import controls.Actor;
import controls.Button;
import controls.TextButton;
import text.Label;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class StatisticsDialog extends BaseDialog {


    private ImageWidget bigAvatar;
    private String avatarName;
    /**
     * Stays -1 until showStats sets it; the send button reports this id.
     */
    private int playerId = -1;
    /**
     * Set when a touch goes down on the card; touchUp uses it to open the big avatar only for a
     * press that began there.
     */
    private boolean pressed = false;
    private boolean showingBig = false;
    /**
     * False while data is loading: only the loading panel is drawn and touches go straight to the
     * base dialog.
     */
    private boolean active = false;
    /**
     * Set by the report button's click; show() and showLoading() clear it.
     */
    private boolean reporting = false;


    /**
     * Kept so showLoading can restore the panel icon after showLoadingError clears it.
     */
    private TextureRegion loadingIcon;
    /**
     * Format strings applied in showStats; until then the labels show these strings unformatted.
     */
    private String rankActualFormat, nameActualFormat;
    private String lastWinFormat;
    private String lastLoseFormat;
    private String lastAbandonFormat;
    private String pointsFormat;
    private ImageWidget playerCard;
    private Label rankActual, nameActual, lastWin, lastLose, lastAbandon, points;
    private CaptionedButton loadingPanel;
    private Button closeButton;
    private ButtonGroup reasonList;
    private TextButton sendButton;

    private Button reportButton;
    /**
     * Gates touches and drawing of reportButton. It is set when the button is built and then
     * recomputed by each showStats call.
     */
    private boolean reportEnabled;

    public StatisticsDialog(BaseScreen screen, Skin skin, TextureRegion loadingIcon,
                            TextureRegion reportButtonBody,
                            TextureRegion reportButtonIcon) {
        super(screen, skin);

        this.loadingIcon = loadingIcon;
        int h = screen.getShorterSide()*60/100;
        DialogStyle style = new DialogFrame(screen, skin.normalImage, h);
        style.titleSize = h*11.5f/100f;

        // As in LoginDialog, the close button is resized to 17% of getHeight() read before
        // applyStyle, here with 97% and 94% corner factors.
        int d = (int)(getHeight()*17/100f);
        style.buttonBounds.setSize(d);
        int bx = (int)(style.getDialogBounds().getWidth()*97/100f - d*55/100);
        int by = (int)(style.getDialogBounds().getHeight()*94/100f - d*50/100);
        style.buttonBounds.setPosition(bx, by);

        applyStyle(style);


        setAcceptingInput(true);
        setCloseable(true);

        // formats:
        rankActualFormat = "#%d";
        nameActualFormat = "%s";
        // Each of these four is passed one int in showStats, so a translation with more than one
        // placeholder makes String.format throw MissingFormatArgumentException.
        lastWinFormat = LanguageManager.getString("dialog_statistics_win");
        lastLoseFormat = LanguageManager.getString("dialog_statistics_lose");
        lastAbandonFormat = LanguageManager.getString("dialog_statistics_abandon");
        pointsFormat = LanguageManager.getString("dialog_statistics_points");

        setTitle(LanguageManager.getString("dialog_statistics_title"));

        // The card is a square of 32% of the dialog height whose top sits at 75%. A 400-high
        // dialog at y=0 gives s=128 and y=300-128=172.
        int s = (int)(getHeight()*32/100f);
        int x = (int)(getX() + getWidth()*10/100f);
        int y = (int)(getY() + getHeight()*75/100f - s);
        playerCard = new ImageWidget(x, y, s);


        d = (int)(getHeight()*9/100f); // size
        int vx = (int)(getX() + getWidth()*36/100f);

        com.badlogic.gdx.graphics.Color color = com.badlogic.gdx.graphics.Color.WHITE;
        int vy = (int)(getY() + getHeight()*72/100f);

        // The font file pattern and size d go to AvatarFactory.createSprite, and the BitmapFont it
        // returns is shared by the rank, name and three stats labels.
        BitmapFont f1 = AvatarFactory.createSprite("Oswald_FT_%d.fnt", d);
        rankActual = new Label(f1, rankActualFormat, vx, vy, d,0, 8, false);
        rankActual.setColor(color);

        vy = (int)(getY() + getHeight()*58/100f);
        nameActual = new Label(f1, nameActualFormat, vx, vy, d, 0, 8, false);
        nameActual.setColor(color);


        d = (int)(getHeight()*6.5f/100); // size
        vx = (int)(getX() + getWidth()*14/100f);

        vy = (int)(getY() + getHeight()*38/100f);
        lastWin = new Label(f1, lastWinFormat, vx, vy, d,0, 8, false);
        lastWin.setColor(color);

        // Each stats line sits 1.4 font sizes below the previous one, and the compound assignment
        // truncates back to int: with d=26 and vy=152, vy becomes (int)115.6=115.
        vy += -d*1.4f;
        lastLose = new Label(f1, lastLoseFormat, vx, vy, d, 0, 8, false);
        lastLose.setColor(color);

        vy += -d*1.4f;
        lastAbandon = new Label(f1, lastAbandonFormat, vx, vy, d, 0, 8, false);
        lastAbandon.setColor(color);


        d = (int)(getHeight()*8/100f); // size
        BitmapFont f0 = AvatarFactory.createSprite("Oswald_FT_bold_%d.fnt", d);
        vx = (int)(getX() + getWidth()*72/100f);
        vy = (int)(getY() + getHeight()*36/100f);
        points = new Label(f0, pointsFormat, vx, vy, d, 0, 1, false);
        points.setColor(color);


        String txt = LanguageManager.getString("scoreboard_loading");
        // The loading panel is 50% by 25% of the dialog, centred in it.
        h = (int)(getHeight()*25/100f);
        int w = (int)(getWidth()*50/100f);
        x = (int)(getX() + (getWidth() - w)/2f);
        y = (int)(getY() + (getHeight() - h)/2f);
        loadingPanel = new CaptionedButton(loadingIcon, txt, x, y, w, h);


        // The close button is placed in screen space, not dialog space, in the top-right corner
        // with a half-button margin. On a 1280x720 screen: btnSize=108, oy=54, x=1172-54=1118,
        // y=720-108-54=558.
        int btnSize = screen.getShorterSide()*15/100;
        int ox = screen.getLongerSide() - btnSize;
        int oy = btnSize/2;
        x = ox - oy;
        y = screen.getShorterSide() - btnSize - oy;
        closeButton = new Button(screen, skin.hoverImage, null, null,
                new Rectangle(x, y, btnSize, btnSize));
        // The close button only gets touches and is only drawn while the big avatar is up, and its
        // click leaves that mode.
        closeButton.setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor target) {
                hideBigAvatar();
            }
        });



        active = false;


        TextureAtlas atlas = GameAssets.getInstance().getTextureAtlas("gui.atlas");
        TextureAtlas.AtlasRegion checkBoxCancel = atlas.findRegion("checkbox_no");
        TextureAtlas.AtlasRegion checkBoxOk = atlas.findRegion("checkbox_yes");

        vx = (int)(getX() + getWidth()*10/100f);
        vy = (int)(getY() + getHeight()*28/100f);

        reasonList = new ButtonGroup(skin.smallFont, checkBoxOk, checkBoxCancel, vx, vy, screen.getShorterSide()*7/100);

        // The order of these items defines the index passed to PlayerApi.reportUser as the reason;
        // the report button preselects index 0.
        reasonList.addItem("Nombre inadecuado");
        reasonList.addItem("Avatar inadecuado");
        reasonList.addItem("Lenguaje ofensivo");
        reasonList.addItem("Trampas/Otros");


        int buttonHeight = (int)(getHeight()*12/100f);
        TextureRegion btnImage = skin.uncheckedImage;
        // The send button keeps its image's aspect ratio at 12% of dialog height, centred
        // horizontally with its bottom at 8%.
        int buttonWidth = (int)(btnImage.getRegionWidth()*(buttonHeight/(float)btnImage.getRegionHeight()));
        x = (int)(getX() + (getWidth() - buttonWidth)/2f);
        y = (int)(getY() + getHeight()*0.08f);

        sendButton = new TextButton(screen, skin.uncheckedImage, skin.iconImage,
                f0, "Enviar", new Rectangle(x, y, buttonWidth, buttonHeight));

        sendButton.setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor target) {
                // Send is reachable only when showingBig is false, so hide() here closes the
                // dialog itself. The banner and hide follow the call with no handling of its
                // outcome in this listener.
                NotificationBanner.getInstance().show(null, null, "Denuncia enviada");
                PlayerApi.reportUser(UserPrefs.getUserId(), UserPrefs.getUserCode(),
                        playerId, reasonList.getSelectedIndex(), null, null);

                hide();
            }
        });




        reportEnabled = false;
        // Reporting exists only when both images are given; otherwise reportButton stays null and
        // enableReport() leaves reportEnabled false.
        if (reportButtonBody != null && reportButtonIcon != null) {
            int size = (int)(getHeight()*16/100f);
            x = (int)(getX() + getWidth()*80/100f);
            y = (int)(getY() + getHeight()*57/100f);
            reportButton = new Button(screen, reportButtonBody, null, reportButtonIcon,
                    new Rectangle(x, y, size, size));

            reportButton.setIconPercent(60);
            reportButton.setClickListener(new Actor.ClickListener() {
                @Override
                public void onClick(Actor target) {
                    // Switches to report mode: from then on the reason list and send button
                    // replace the stats in update, drawing and touch routing.
                    reporting = true;
                    reasonList.setSelectedIndex(0);
                    setTitle(LanguageManager.getString("Denunciar"));
                }
            });

            reportEnabled = true;
        }
    }


    private void disableReport() {
        reportEnabled = false;
    }

    private void enableReport() {
        if (reportButton != null) {
            reportEnabled = true;
        }
    }


    /**
     * Names longer than 14 characters are cut to 14 plus an ellipsis, so a 20-character nick
     * becomes 17 characters. pName must not be null.
     */
    private String truncateName(String pName) {
        if (pName.length() > 14) {
            return pName.substring(0, 14) + "...";
        }
        return pName;
    }


    private void setActive(boolean pValue) {
        active = pValue;
    }


    private void showBigAvatar() {
        // Returns without showing when avatarName is null, starts with "jdt_", or
        // playerCard.isEmpty() is true.
        if (avatarName == null || avatarName.startsWith("jdt_") || playerCard.isEmpty()) {
            // don't show any animation:
            return;
        }

        // The big widget is built once per shown player from the image name plus "_big". It is a
        // square of the shorter side, centred horizontally, and gets the card's current region
        // through setLoadingRegion. showStats and showLoading reset it to null so the next player
        // gets a new one.
        if (bigAvatar == null) {
            bigAvatar = new ImageWidget(avatarName + "_big",
                    (stage.getLongerSide() - stage.getShorterSide()) / 2,
                    0, stage.getShorterSide());

            bigAvatar.getTexture().setLoadingRegion(playerCard.getTexture().getRegion());
        }

        showingBig = true;
    }



    /**
     * Both modes and the title are reset, since report mode replaces the title.
     */
    @Override
    public void show() {
        showingBig = false;
        reporting = false;
        setTitle(LanguageManager.getString("dialog_statistics_title"));
        super.show();
    }


    public void hideBigAvatar() {
        showingBig = false;
    }






    /**
     * Puts the dialog in its loading state and shows it, then asks PlayerInfoManager for the
     * player. The callback does not touch widgets itself but hands a task to screen.enqueueTask. A
     * null info turns the panel into an error message; otherwise showStats fills the dialog using
     * the avatar image from AvatarManager.
     */
    public void loadStats(final game.screen.BaseScreen screen, final int playerId) {
        showLoading();
        show();

        // get player Info
        PlayerInfoManager.getInstance().requestPlayer(playerId, new PlayerInfoManager.PlayerInfoCallback() {
            @Override
            public void onPlayerLoaded(PlayerInfo info) {
                final PlayerInfo pic = info;

                screen.enqueueTask(new Runnable() {
                    @Override
                    public void run() {
                        if (pic == null) {
                            showLoadingError(LanguageManager.getString("dialog_statistics_get_error"));
                            return;
                        }

                        showStats(pic.getPlayerId(), pic.getAvatar(), pic.getRank(), pic.getName(),
                                pic.getWins(), pic.getLosses(), pic.getAbandons(), pic.getPoints(),
                                AvatarManager.getInstance().getAvatar(pic.getAvatar()));

                    }
                });
            }
        });
    }


    /**
     * Clearing active switches drawing and input to the loading panel. The panel's icon and text
     * are restored because showLoadingError may have replaced them.
     */
    public void showLoading() {
        setActive(false);
        bigAvatar = null;

        loadingPanel.setIcon(loadingIcon, false);
        loadingPanel.setText(LanguageManager.getString("scoreboard_loading"));
        reporting = false;
    }


    public void showStats(int playerId, String playerImage, int rank, String nick, int wins, int losses, int abandons, int score, SlotImage avatar) {
        this.playerId = playerId;
        // avatarName holds the image name, not the nick, and the big avatar is looked up by it.
        avatarName = playerImage;

        rankActual.setText(String.format(rankActualFormat, rank));
        nameActual.setText(String.format(nameActualFormat, truncateName(nick)));

        lastWin.setText(String.format(lastWinFormat, wins));
        lastLose.setText(String.format(lastLoseFormat, losses));
        lastAbandon.setText(String.format(lastAbandonFormat, abandons));
        points.setText(String.format(pointsFormat, score));

        bigAvatar = null;

        if (avatar != null) {
            playerCard.setTexture(avatar);
        }
        else if (playerImage != null) {
            // With no image but a name, a new widget replaces the card at the old position and
            // height; with neither, the previous player's card stays.
            playerCard = new ImageWidget(playerImage, (int) playerCard.getX(), (int) playerCard.getY(), playerCard.getIntHeight());
        }

        // The report button is offered unless the player is the user id stored in UserPrefs or
        // BanManager says this player is already notified.
        if (playerId != UserPrefs.getUserId() && !BanManager.getInstance().isNotified(playerId)) {
            enableReport();
        }
        else {
            disableReport();
        }

        setActive(true);
    }


    /**
     * Same as loadStats' success path, but the avatar image comes from the record itself instead
     * of AvatarManager.
     */
    public void showStatsRecord(PlayerInfo pic) {
        showStats(pic.getPlayerId(), pic.getAvatar(), pic.getRank(), pic.getName(),
                pic.getWins(), pic.getLosses(),
                pic.getAbandons(), pic.getPoints(),
                pic.getAvatarImage());

    }


    /**
     * active stays false, so the panel keeps being drawn, now with the message and the icon
     * cleared.
     */
    public void showLoadingError(String msj) {
        loadingPanel.setText(msj);
        loadingPanel.setIcon(null, true);
    }



    /**
     * Touches are ignored during animation or while hidden, and go only to the base dialog while
     * loading. Otherwise one mode's widgets get the touch, and the base dialog always gets it
     * last.
     */
    @Override
    public boolean touchDown(int sx, int sy, int pointer, int button) {
        if (isAnimating() || !isVisible()) return false;

        if (!active) {
            return super.touchDown(sx, sy, pointer, button);
        }

        if (showingBig) {
            closeButton.touchDown(sx, sy, pointer, button);
        }
        else {
            if (reporting) {
                reasonList.touchDown(sx, sy, pointer, button);
                sendButton.touchDown(sx, sy, pointer, button);
            }
            else {
                // Only records a press on the card; the big avatar opens in touchUp.
                if (playerCard.isInside(sx, sy)) {
                    pressed = true;
                }

                if (reportEnabled) {
                    reportButton.touchDown(sx, sy, pointer, button);
                }
            }
        }

        return super.touchDown(sx, sy, pointer, button);
    }


    @Override
    public boolean touchDragged(int sx, int sy, int pointer) {
        if (isAnimating() || !isVisible()) return false;

        if (!active) {
            return super.touchDragged(sx, sy, pointer);
        }

        if (showingBig) {
            closeButton.touchDragged(sx, sy, pointer);
        }
        else if (reporting) {
            reasonList.touchDragged(sx, sy, pointer);
            sendButton.touchDragged(sx, sy, pointer);
        }
        else {
            playerCard.isInsideArea(sx, sy);
            if (reportEnabled) {
                reportButton.touchDragged(sx, sy, pointer);
            }
        }

        return super.touchDragged(sx, sy, pointer);
    }


    @Override
    public boolean touchUp(int sx, int sy, int pointer, int button) {
        if (isAnimating() || !isVisible()) return false;

        if (!active) {
            return super.touchUp(sx, sy, pointer, button);
        }

        if (showingBig) {
            closeButton.touchUp(sx, sy, pointer, button);
        }
        else {
            if (reporting) {
                reasonList.touchUp(sx, sy, pointer, button);
                sendButton.touchUp(sx, sy, pointer, button);
            }
            else {
                // The big avatar opens only for a press that started and ended on the card, and
                // pressed is cleared on every touch-up in this mode.
                if (pressed && playerCard.isInsideBounds(sx, sy)) {
                    showBigAvatar();
                }
                pressed = false;

                if (reportEnabled) {
                    reportButton.touchUp(sx, sy, pointer, button);
                }
            }
        }



        return super.touchUp(sx, sy, pointer, button);
    }


    @Override
    public void update(float deltaTime) {
        // The loading panel animates only while inactive, and the reason list and send button only
        // in report mode.
        super.update(deltaTime);
        if (!active) {
            loadingPanel.update(deltaTime);
        }
        if (reporting) {
            reasonList.update(deltaTime);
            sendButton.update(deltaTime);
        }
    }


    @Override
    public void hide() {
        // A hide request while the big avatar is up only returns to the stats view; the next hide
        // closes the dialog.
        if (showingBig) hideBigAvatar();
        else {
            super.hide();
        }
    }


    @Override
    protected void drawContent(Batch batch, ShapeRenderer camera, float offsetX, float offsetY, float parentAlpha) {
        // While loading, only the panel is drawn and nothing else in this method runs.
        if (!active) {
            loadingPanel.draw(batch, camera, offsetX, offsetY, parentAlpha);
            return;
        }

        if (!showingBig) {
            if (reporting) {
                reasonList.draw(batch, camera, offsetX, offsetY, parentAlpha);
                sendButton.draw(batch, camera, offsetX, offsetY, parentAlpha);
            }
            else {
                playerCard.drawSelf(batch);

                rankActual.draw(batch, camera, offsetX, offsetY, parentAlpha);
                nameActual.draw(batch, camera, offsetX, offsetY, parentAlpha);
                lastWin.draw(batch, camera, offsetX, offsetY, parentAlpha);
                lastLose.draw(batch, camera, offsetX, offsetY, parentAlpha);
                lastAbandon.draw(batch, camera, offsetX, offsetY, parentAlpha);
                points.draw(batch, camera, offsetX, offsetY, parentAlpha);

                if (reportEnabled) {
                    reportButton.render(batch, camera, offsetX);
                }
            }
        }
        else {
            // The batch is ended before the filled shape spanning the whole stage is drawn through
            // camera, and is resumed with batch.begin() afterwards. The avatar and close button then
            // draw over it.
            batch.end();
            camera.begin(ShapeRenderer.ShapeType.Filled);
            camera.rect(0, 0, stage.getLongerSide(), stage.getShorterSide());
            camera.end();
            batch.begin();

            bigAvatar.drawSelf(batch);
            closeButton.render(batch, camera, offsetX);
        }
    }
}
