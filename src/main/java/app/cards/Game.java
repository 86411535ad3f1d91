package app.cards;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import app.game.MainGame;
import app.game2.BlinkingPlayerActor;
import app.game2.GameChatPanel;
import app.game3.AvatarFactory;
import app.game3.NotificationBanner;
import app.game3.TrophyTracker;
import app.game3.UserPrefs;
import app.widget.SpriteButton;
import app.widget.Skin;
import dialog.BaseDialog;
import dialog.ChoiceDialog;
import dialog.DialogStyle;
import dialogs.DialogFrame;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import game.manager.PreferencesManager;
import game.screen.BaseScreen;
import controls.Actor;
import timing.Timer;

public class Game {

    public Sound mixSound;
    public Sound discardSound;
    public Sound robeSound;
    public Sound buttonClickSound;
    protected BaseScreen app;
    /**
     * Target score handed to the scoreboard; the constructor maps the stored option to 50, 100 or
     * 200, and a loaded save overrides it.
     */
    protected int limitPoints = 0;
    /**
     * When true, a player who empties their hand without having said last card is made to pick 2
     * instead of winning (see checkRoundWinner).
     */
    protected boolean penalization = false;
    private int soundOption = 0;
    private int botsAmount;
    private boolean showBackButton;
    private boolean loadFromSave;
    private boolean online = false;
    protected CardTable table;
    protected CardDeck deck;
    /**
     * Deals cards and delivers piles of accumulated cards to a hand; while its isDealing is true,
     * input and winner checks are held back.
     */
    private Dealer roundManager;
    protected Scoreboard scoreboard;
    private ScreenFade endRoundPanel;
    private DeckCounter infoPanel;
    protected GameMenu gameMenu;
    protected MessageBanner messageBox;
    private Timer exitTimer;
    private Timer nextRoundTimer;
    private SpriteButton background;
    private TextureRegion backgroundTexture;
    private TextureRegion[] cardTextures;
    private TextureRegion cardBackTexture;
    private TextureRegion[] suitIcons;
    private int cardWidth;
    private int cardHeight;
    protected TextureRegion buttonBody;
    protected TextureRegion buttonSmallBody;
    private TextureRegion scoreboardIcon;
    protected TextureRegion closeButtonTexture;
    protected TextureRegion scrollBar;
    protected TextureRegion scrollIndicator;
    protected TextureRegion loadingArrows;
    protected TextureRegion dialogBodyTexture;
    protected TextureRegion buttonBodyAlt;
    private TextureRegion chatArrow;
    private TextureRegion chatBody;
    private TextureRegion chatIcon;
    private TextureRegion chatHideIcon;
    private TextureRegion chatSendIcon;
    private TextureRegion chatMessageBody;
    private TextureRegion configTextfield;
    private TextureRegion backIcon;
    private BitmapFont textFont;
    private BitmapFont specialTextFont;
    protected GameButton passButton;
    protected GameButton lastCardButton;
    protected GameButton pickButton;
    private GameButton finishBackButton;
    private List<GameButton> buttons;
    protected ChoiceDialog quitDialog;
    protected ChoiceDialog corruptDialog;
    protected GameChatPanel chatPanel;
    protected BlinkingPlayerActor chatButton;
    /**
     * Makes handleCardAction skip the effect of the first card that reaches the table; it is set
     * true only by initWidgets or a loaded save, and that first card clears it.
     */
    private boolean ignoreFirstCard = true;
    private boolean isFirstRound = true;
    /**
     * Set when the deck needs refilling but the table has no used cards to give back; while set,
     * each new table card retries the refill and checkLastCardTurn lets the current player pass
     * without drawing.
     */
    private boolean waitForUsedCard = false;
    /**
     * True from startNewRound until handleRoundStart begins the deal; it keeps canInteract false
     * and tells handleRoundStart that a new deal, not a winner check, is due.
     */
    private boolean startingRound = false;
    protected boolean scoreboardEnabled = true;
    /**
     * Id of the last round winner, or -1; nextRound gives that player the first turn.
     */
    protected int lastWinnerId = -1;
    protected boolean roundFinished = false;
    protected boolean gameFinished = false;
    protected List<Hand> players;
    /**
     * Holds a player id, not an index into players; use findPlayerById or getTurnPlayerIndex to
     * locate the hand.
     */
    protected int currentTurn;
    protected Hand humanPlayer;
    /**
     * Raised when a 10 is played and cleared by chooseSuit; while it is raised the turn does not
     * move on.
     */
    private boolean waitForChangePalo = false;
    /**
     * Cards owed by whoever next cannot answer with a 2 or a suit-4 card; it grows by 2 or 5 per
     * such card and drops to 0 once someone takes the pile.
     */
    private int accumulatedCards;
    /**
     * Direction of play, 1 or -1, multiplied into every turn offset; a 12 flips it.
     */
    private int roundSense;
    /**
     * Open dialogs in show order; the last entry is on top, gets input first and is drawn last.
     */
    protected List<BaseDialog> dialogs;
    /**
     * Small corner buttons (scoreboard, back, chat) that get input after everything else and are
     * drawn above the game widgets.
     */
    private List<Actor> overlays;
    /**
     * Tallies saved and restored with the game; totalRoundsLose and totalRoundsPlayed span the
     * whole game, while the others are per-round counters that feed the trophy checks in
     * finishRound and are zeroed there.
     */
    private int totalRoundsLose = 0;
    private int totalRoundsPlayed = 0;
    private int totalRoundCardsPicks = 0;
    private int totalRoundMaxCombo = 0;
    private int totalRoundCurrentCombo = 0;
    private int totalRoundPutComodines = 0;
    private int totalOpponentCardsPicks = 0;
    private int totalTurnsPlayed = 0;
    private int totalOrosChanged = 0;
    /**
     * Index in players of whoever started the current pile of accumulated cards, or -1;
     * checkRoundWinner starts both of its scans there.
     */
    private int pendingIndex = -1;

    /**
     * Starts a fresh offline game against the given number of bots.
     */
    public Game(BaseScreen main, int bots) {
        this(main, bots, false);
    }

    public Game(BaseScreen main, int bots, boolean load) {
        app = main;
        botsAmount = bots;
        loadFromSave = load;
        // Stored option 0 gives 50 points, 2 gives 200, and 1 or any other value gives 100.
        int limit = UserPrefs.getInt("game_limitpoints", 1);
        switch (limit) {
            case 0:
                limitPoints = 50;
                break;

            case 1:
            default:
                limitPoints = 100;
                break;

            case 2:
                limitPoints = 200;
                break;
        }

        int opt = UserPrefs.getInt("game_penalization", 0);
        // Only the exact value 1 turns the penalty on; the default 0 and any other value leave it
        // off.
        penalization = (opt == 1);
        // The screen's game must be a MainGame here or the cast throws; its tutorial flag decides
        // whether initWidgets builds the extra back button.
        MainGame game = (MainGame) main.game;
        showBackButton = game.shouldShowTutorial();
        // Widgets, players, table and deck must exist before either branch below, since
        // startNewRound and loadGame both work on them.
        initResources();
        if (!loadFromSave) {
            startNewRound();
        } else {
            // loadGame replaces the players created by initWidgets with the saved ones.
            loadGame();
        }
    }

    /**
     * Online entry point: it reads no point limit or penalty option and starts no round or save
     * load; botsAmount stays 0, so createPlayers seats only the human.
     */
    public Game(BaseScreen main, boolean online) {
        app = main;
        this.online = online;
        MainGame game = (MainGame) main.game;
        showBackButton = game.shouldShowTutorial();
        initResources();
    }

    public BaseScreen getApp() {
        return app;
    }

    public TextureRegion getCardImage(int value, int suit) {
        // Cards are laid out 12 per suit, so value 5 of suit 2 gives 2*12+5-1 = 29, and suit 4
        // with value 1 or 2 gives the two jokers at 48 and 49.
        int index = suit * 12 + value - 1;
        // Indices past the 50 loaded textures fall back to the card back.
        if (cardTextures.length <= index)
            return getCardBackImage();
        return cardTextures[index];
    }

    public TextureRegion getCardBackImage() {
        return cardBackTexture;
    }

    public int getCardWidth() {
        return cardWidth;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    public int getScreenWidth() {
        return app.getScreenWidth();
    }

    public int getScreenHeight() {
        return app.getScreenHeight();
    }

    public int getCurrentTurn() {
        return currentTurn;
    }

    public int getAccumulatedCards() {
        return accumulatedCards;
    }

    /**
     * Position in players of whoever holds the turn, or -1 once that id has been removed, because
     * findPlayerById then returns null.
     */
    public int getTurnPlayerIndex() {
        return players.indexOf(findPlayerById(getCurrentTurn()));
    }

    /**
     * Every player action checks this first. Input is dropped while a deal, mix or join is in
     * progress, while exitTimer runs, while the table animates, between rounds, and after the
     * game ends.
     */
    public boolean canInteract() {
        return !roundManager.isDealing() && !deck.isMixing() && !deck.isJoining()
                && !exitTimer.isRunning() && !table.isBusy()
                && !roundFinished && !startingRound && !gameFinished;
    }

    public boolean isSuitRequested() {
        return waitForChangePalo;
    }

    public void playSound(Sound sound) {
        getApp().getGame().playSound(sound);
    }

    public void log(String tag, String message) {
        MainGame.log(tag, message);
    }

    private void initResources() {
        // Order matters: initWidgets sizes cards from cardBackTexture and buttons from buttonBody,
        // and it uses the fonts, so atlases and fonts must load first.
        loadSettings();
        loadAtlases();
        loadSounds();
        loadFonts();
        initWidgets();
    }

    private void loadSounds() {
        GameAssets manager = GameAssets.getInstance();
        mixSound = manager.getSound2("mix.ogg");
        discardSound = manager.getSound2("discard.wav");
        robeSound = manager.getSound2("robe.wav");
        buttonClickSound = manager.getSound2("buttonClick.ogg");
    }

    private void loadAtlases() {
        GameAssets manager = GameAssets.getInstance();
        TextureAtlas atlas = manager.getTextureAtlas2("gui.atlas");
        TextureAtlas buttonsAtlas = manager.getTextureAtlas2("buttons.atlas");
        TextureAtlas bastosAtlas = manager.getTextureAtlas2("bastos.atlas");
        TextureAtlas orosAtlas = manager.getTextureAtlas2("oros.atlas");
        TextureAtlas copasAtlas = manager.getTextureAtlas2("copas.atlas");
        TextureAtlas espadasAtlas = manager.getTextureAtlas2("espadas.atlas");
        TextureAtlas otherAtlas = manager.getTextureAtlas2("otros.atlas");

        // Game background.
        backgroundTexture = manager.getImage2("background.jpg");

        // Common dialog background.
        dialogBodyTexture = manager.getImage2("dialog_body.png");

        // Cards textures.
        cardTextures = new TextureRegion[50];
        // Each suit takes regions 1 to 12 from its own atlas, so slots 0-11, 12-23, 24-35 and
        // 36-47 hold bastos, copas, espadas and oros by value, matching the index formula in
        // getCardImage.
        for (int i = 0; i < 12; i++) {
            cardTextures[i] = bastosAtlas.findRegion("bastos", i + 1);
            cardTextures[i + 12] = copasAtlas.findRegion("copas", i + 1);
            cardTextures[i + 24] = espadasAtlas.findRegion("espadas", i + 1);
            cardTextures[i + 36] = orosAtlas.findRegion("oros", i + 1);
        }

        // The two jokers fill the slots that suit 4 reaches in getCardImage.
        cardTextures[48] = otherAtlas.findRegion("joker", 1);
        cardTextures[49] = otherAtlas.findRegion("joker", 2);

        // Cardback.
        cardBackTexture = otherAtlas.findRegion("cardback");

        // Gui suits icons.
        suitIcons = new TextureRegion[]{
                cardTextures[0], cardTextures[12], cardTextures[24], cardTextures[36]
        };

        // Some buttons.
        buttonBody = atlas.findRegion("button_body");
        buttonSmallBody = buttonsAtlas.findRegion("button_small_body");
        // Alias of the main button body; initWidgets uses it as the dialog skin's unchecked image.
        buttonBodyAlt = buttonBody;
        closeButtonTexture = atlas.findRegion("button_close");
        scoreboardIcon = buttonsAtlas.findRegion("icon_scoreboard");
        backIcon = buttonsAtlas.findRegion("icon_back");

        // Scroll bar.
        scrollBar = atlas.findRegion("scroll_bar");
        scrollIndicator = atlas.findRegion("scroll_indicator");

        // Loader alternative gfx.
        loadingArrows = atlas.findRegion("loading_arrows");

        chatMessageBody = atlas.findRegion("chat_message_body");
        chatArrow = atlas.findRegion("chat_arrow");
        chatBody = manager.getImage2("gamechat_body.png");
        chatIcon = buttonsAtlas.findRegion("icon_chat");
        chatHideIcon = buttonsAtlas.findRegion("gamechat_button_hide");
        chatSendIcon = buttonsAtlas.findRegion("gamechat_button_send");

        // Textfield background.
        configTextfield = atlas.findRegion("config_textfield");
    }

    private void loadFonts() {
        GameAssets manager = GameAssets.getInstance();

        // The font size is 10% of the screen height, e.g. 72 on a 720-pixel-high screen, placed
        // into the %d of the file name pattern.
        textFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", getScreenHeight() * 10 / 100);
        specialTextFont = manager.getFont("text_special.fnt");
    }

    private void loadSettings() {
        soundOption = UserPrefs.getOptionSound();
    }

    protected void startNewRound() {
        // The round flags are reset first; startingRound blocks input through canInteract until
        // handleRoundStart begins the deal.
        roundFinished = false;
        waitForUsedCard = false;
        startingRound = true;

        // Every card on the table and in every hand goes back into the deck before anyone is
        // removed, so eliminated players' cards stay in play.
        List<Card> cards = table.getUsedCards();
        deck.join(cards);
        table.clear();
        for (Hand p : players) {
            deck.join(p.getCards());
            p.clearCards();
        }

        // Players the scoreboard marks as eliminated leave the rotation for the rest of the game.
        for (Integer playerId : scoreboard.getEliminatedIds()) {
            removePlayerById(playerId);
        }

        // If the human has been eliminated, the game ends as a loss before any deal.
        if (!players.contains(humanPlayer)) {
            messageBox.showSticky(11, true);
            finishGame(false);
            return;
        }

        // With two or more players left, a deal starts now, unless the deck is still animating the
        // join, in which case the deck listener's onJoinEnd starts it.
        if (players.size() > 1) {
            if (!deck.hasJoining()) {
                startDealing();
            }
        } else {
            // Only the human is left, so the game ends as a win.
            messageBox.showSticky(10, true);
            finishGame(true);
        }
    }

    protected void handleRoundStart() {
        // The very first round uses the dealer's first-deal path, starting from the index of the
        // current turn holder.
        if (isFirstRound) {
            roundManager.beginFirstDeal(players.indexOf(findPlayerById(getCurrentTurn())));
            isFirstRound = false;
        } else {
            // Outside a round start, this callback only re-checks for a round winner.
            if (!startingRound) {
                checkRoundWinner();
                return;
            } else {
                roundManager.beginDeal(players.indexOf(findPlayerById(getCurrentTurn())));
            }
        }
        // Clearing the flag lets canInteract pass again once its other conditions allow.
        startingRound = false;
    }

    protected Card drawCardFor(Hand player) {
        // Returns null and draws nothing when input is blocked, the player already drew this turn,
        // it is not their turn, or a pile of accumulated cards is pending, which is taken through
        // onPlayerAccumulate instead.
        if (!canInteract()) {
            return null;
        }
        if (player.isPickDeckCard()) {
            return null;
        }
        if (player.getPlayerId() != getCurrentTurn()) {
            return null;
        }
        if (getAccumulatedCards() > 0) {
            return null;
        }
        // A hand of 25 or more cards that holds a playable card may not draw; a banner tells the
        // player to play instead.
        if (player.getCardCount() >= 25 && player.findPlayableCard() != null) {
            NotificationBanner.getInstance().show(null, null,
                    LanguageManager.getString("anticheat_must_play"));
            return null;
        }

        // A successful draw marks the player as having picked, which blocks a second draw this
        // turn and lets tryPass end it; the human also gets the pass button.
        Card card = deck.takeTopCard();
        if (card != null) {
            player.addCard(card);
            player.setPickDeckCard();
            if (player == humanPlayer) {
                totalRoundCardsPicks++;
                showButton(passButton);
                updateLastCardButton();
            }
            // Move code 3 is logged as PICK_CARD.
            logMove(player.getPlayerId(), 3, null);
            return card;
        }
        // An empty deck yields null with a log line.
        log("PICK CARD", "No card for pick.");
        return null;
    }

    protected void startDealing() {
        if (gameFinished) {
            return;
        }
        // Only the mixing is started here; the deck listener callbacks wired in initWidgets carry
        // on from it (onMixStart shuffles, onPulseZero calls handleRoundStart).
        deck.startMix();
    }

    public void dealWaitingCards() {
        // Recycles the used table cards into the deck; with none to give, waitForUsedCard stays
        // raised, so the next card placed on the table, or checkWaitingCards, tries again.
        List<Card> cards = table.getUsedCards();
        if (cards.isEmpty()) {
            waitForUsedCard = true;
        } else {
            waitForUsedCard = false;
            deck.join(cards);
            table.clear();
        }
    }

    public void checkWaitingCards() {
        if (!gameFinished && waitForUsedCard) {
            dealWaitingCards();
        }
    }

    protected void changeTurn(int offset, boolean checkWinner) {
        // Counted on every call, including offset 0.
        totalTurnsPlayed++;

        // Per-turn flags are cleared for all players, so a draw or a said last card counts only
        // within one turn.
        for (Hand p : players) {
            p.resetLastCardSaid();
            p.clearPickDeckCard();
        }

        hideActionButtons();

        Hand active = findPlayerById(getCurrentTurn());
        // Offset 0 keeps the same player on turn (after a 7), with no winner check or pile
        // handling.
        if (offset == 0) {
            if (active == humanPlayer) {
                updateLastCardButton();
            }
            return;
        }

        // The step follows roundSense, and adding players.size() once before the modulo keeps a
        // backward step positive: with 4 players, index 1, offset 2 and roundSense -1, 1-2 = -1
        // becomes (-1+4)%4 = 3.
        int off = offset * getRoundSense();
        int activeIndex = players.indexOf(active);
        activeIndex += off;
        activeIndex = (activeIndex + players.size()) % players.size();

        setCurrentTurn(players.get(activeIndex).getPlayerId());
        Hand current = findPlayerById(getCurrentTurn());

        checkLastCardTurn();

        // The combo counts turns that land on the human in a row and resets when another player
        // gets the turn; finishRound checks its maximum.
        if (current == humanPlayer) {
            totalRoundCurrentCombo++;
            totalRoundMaxCombo = Math.max(totalRoundCurrentCombo, totalRoundMaxCombo);
        } else {
            totalRoundCurrentCombo = 0;
        }

        // The hook is skipped when the step lands back on the same player, e.g. a 4 in a
        // two-player game.
        if (current != active) {
            onTurnChanged(active);
        }

        // The winner check runs after the turn moves, so a player who just emptied their hand is
        // found even though it is no longer their turn.
        if (checkWinner) {
            checkRoundWinner();
        }

        // Pile handling runs only while the round is still open.
        if (!roundFinished) {
            if (current == humanPlayer) {
                updateLastCardButton();
            }
            autoAccumulate();
        }
    }

    private void hideButton(GameButton b) {
        if (b != null) {
            b.hide();
        }
    }

    private void showButton(GameButton b) {
        setButtonState(b, false);
    }

    protected void activateButton(GameButton b, boolean instantly) {
        setButtonState(b, instantly);
    }

    private void setButtonState(GameButton b, boolean instantly) {
        if (b != null) {
            b.show(instantly);
        }
    }

    private void hideActionButtons() {
        hideButton(lastCardButton);
        hideButton(passButton);
        hideButton(pickButton);
    }

    private void autoAccumulate() {
        // With a pile pending, a new turn holder without a special card takes it at once (online,
        // only the human is forced here); a human who has a special card gets the pick button
        // instead and may answer or take the pile.
        if (getAccumulatedCards() > 0) {
            Hand current = findPlayerById(getCurrentTurn());
            if (current != null) {
                if (!current.hasSpecial()) {
                    if (!online || current == humanPlayer) {
                        onPlayerAccumulate(current);
                    }
                } else if (current == humanPlayer) {
                    activateButton(pickButton, false);
                }
            } else {
                log("CHECK ACCUMULATE", "Null player turn.");
            }
        }
    }

    /**
     * Does nothing while a pile is pending or isDealing is true. Both scans start at
     * pendingIndex, reset to 0 if it is out of range. The first scan applies the penalty: with
     * penalization on, an empty hand that never said last card picks 2, if deck and discard hold
     * at least 2. The second scan takes the first empty hand from that start as round winner.
     */
    private void checkRoundWinner() {
        if (getAccumulatedCards() > 0 || roundManager.isDealing()) {
            return;
        }

        // An out-of-range pendingIndex (for example -1, or past the end after a player left) is
        // reset to 0 and stored, so both scans share the same start.
        int index = pendingIndex;
        if (index < 0 || (index > players.size() - 1)) {
            index = 0;
            pendingIndex = index;
        }

        index = pendingIndex;
        Hand p;
        int i;
        // Example: with 3 players and pendingIndex 2, the scan order is 2, 0, 1.
        for (i = 0; i <= players.size() - 1; i++) {
            p = players.get(index);
            if (p.getCardCount() == 0) {
                if (!p.isSaidLastCard() && penalization && hasEnoughCards()) {
                    // The penalty returns before the winner scan and before pendingIndex is reset,
                    // so a later check starts from the same player.
                    forcePick(p);
                    return;
                }
            }
            index++;
            index %= players.size();
        }

        index = pendingIndex;
        for (i = 0; i <= players.size() - 1; i++) {
            p = players.get(index);
            if (p.getCardCount() == 0) {
                lastWinnerId = p.getPlayerId();
                roundFinished = true;
                // The timer calls nextRound after its delay; roundFinished already blocks input in
                // the meantime.
                nextRoundTimer.start();
                break;
            }
            index++;
            index %= players.size();
        }

        // Cleared after a full check so that the next pile records a fresh starter.
        pendingIndex = -1;
    }

    private void updateTurn() {
        // Called through the dealer listener each time a deal ends.
        if (findPlayerById(getCurrentTurn()) == humanPlayer) {
            updateLastCardButton();
        }
        checkLastCardTurn();
        // No winner is declared while the deck is joining or mixing.
        if (!deck.isJoining() && !deck.isMixing()) {
            checkRoundWinner();
        }
    }

    private void forcePick(Hand p) {
        // Two cards are dealt straight to the player, bypassing accumulatedCards.
        roundManager.accumulate(p, 2);
        messageBox.show(9);
    }

    /**
     * The button is shown only when the human holds exactly 2 cards and one of them
     * is playable; in every other case it is hidden.
     */
    private void updateLastCardButton() {
        if (humanPlayer.getCardCount() == 2 && humanPlayer.findPlayableCard()
                != null) {
            showButton(lastCardButton);
        } else {
            hideButton(lastCardButton);
        }
    }

    private int getRoundSense() {
        return roundSense;
    }

    // Applies the effect of the card just placed on the table.
    private void handleCardAction(Card card) {
        if (ignoreFirstCard) {
            ignoreFirstCard = false;
            return;
        }
        int value = card.getValue();
        // Suit 4 holds the joker slots 48 and 49 of cardTextures; whatever its value, such a card
        // adds 5 to the pile.
        if (card.getSuit() == 4) {
            accumulateCards(5);
            return;
        }
        switch (value) {
            // A 2 adds 2 to the pile; accumulateCards then moves the turn on.
            case 2:
                accumulateCards(2);
                break;

            // A 4 moves two places, skipping the next player.
            case 4:
                passTurn();
                break;

            // A 7 keeps the turn with the same player.
            case 7:
                skipTurn();
                break;

            // A 10 leaves the turn where it is until chooseSuit clears waitForChangePalo; only a
            // human turn opens the suit menu here.
            case 10:
                waitForChangePalo = true;
                if (findPlayerById(getCurrentTurn()) == humanPlayer) {
                    openGameMenu();
                }
                break;

            // A 12 reverses the direction of play and moves on.
            case 12:
                reverseRound();
                break;

            default:
                // Any other card passes the turn to the next player.
                endTurn(1);
                break;
        }
    }

    public void onPlayerSelected(Hand player) {

    }

    public boolean tryPutCard(Hand player, Card card) {
        if (!canInteract()) {
            return false;
        }

        String error = null;
        boolean put = false;

        // A card is accepted when no pile is pending and it matches the table's current value
        // (getCurrentX) or suit (getCurrentY) or is a joker, or when a pile is pending and it is a
        // 2 or a joker. Example: with a 5 of suit 1 shown, a 5 of suit 3, a 9 of suit 1 or a joker
        // fits; with 4 cards pending, only a 2 or a joker does.
        if (getCurrentTurn() == player.getPlayerId()) {
            if ((getAccumulatedCards() <= 0
                    && (table.getCurrentX() == card.getValue()
                    || table.getCurrentY() == card.getSuit()
                    || card.getSuit() == 4))
                    || (getAccumulatedCards() > 0
                    && (card.getValue() == 2 || card.getSuit() == 4))) {

                // A card the hand does not hold is refused with a log line.
                if (player.removeCard(card)) {
                    float time;
                    if (player == humanPlayer) {
                        // The human's card animates in 0.15 s and a bot's in 0.4 s.
                        time = 0.15F;
                    } else {
                        time = 0.4F;
                    }
                    // The card's effect is not applied here; it runs through the table listener's
                    // onCardChanged, which calls handleCardAction.
                    getTable().setNextCardAnimated(card, time);
                    put = true;
                    logMove(player.getPlayerId(), 0, card.getValue() + "," + card.getSuit());
                    if (player == humanPlayer && card.getSuit() == 4) {
                        totalRoundPutComodines++;
                    }
                } else {
                    error = "Error CARD not in hand.";
                }
            } else {
                error = "Error CARD invalid.";
            }
        } else {
            error = "Error TURN invalid.";
        }

        if (error != null) {
            log("PUT CARD", error);
        }

        return put;
    }

    private boolean hasEnoughCards() {
        // The deck and the used table pile count together, so 1 + 1 is already enough for the
        // 2-card penalty.
        return (deck.getCardCount() + table.getUsedCount()) >= 2;
    }

    private void skipTurn() {
        // Offset 0: the same player plays again.
        endTurn(0);
        messageBox.show(2);
    }

    private void passTurn() {
        // Offset 2: the next player in the current direction is skipped.
        endTurn(2);
        messageBox.show(3);
    }

    private void endTurn(int offset) {
        // Every turn change made through here also checks for a round winner.
        changeTurn(offset, true);
    }

    protected Hand findPlayerById(int playerId) {
        // Linear search by id; returns null when the id is not, or no longer, in players.
        for (Hand p : players) {
            if (p.getPlayerId() == playerId) {
                return p;
            }
        }
        return null;
    }

    private void removePlayerById(int playerId) {
        // Removes only the first match and leaves the order of the rest unchanged.
        for (int i = 0; i <= players.size() - 1; i++) {
            if (players.get(i).getPlayerId() == playerId) {
                players.remove(i);
                break;
            }
        }
    }

    public void showDialog(BaseDialog dialog) {
        if (dialog == null) {
            return;
        }

        // Showing a dialog that is already listed moves it to the end, making it the top one for
        // input and drawing.
        if (dialogs.contains(dialog)) {
            dialogs.remove(dialog);
        }

        dialogs.add(dialog);
        dialog.show();
    }

    public ChoiceDialog getDialog() {
        return quitDialog;
    }

    protected void openGameMenu() {
        gameMenu.open();
    }

    private void accumulateCards(int cards) {
        // Only the first card of a chain records who started it, for checkRoundWinner; the turn
        // has not moved yet, so this is the player who just played. Example: a 2 followed by a
        // joker leaves 7 pending, with pendingIndex at the player of the 2.
        if (accumulatedCards == 0) {
            pendingIndex = getTurnPlayerIndex();
        }
        accumulatedCards = getAccumulatedCards() + cards;
        endTurn(1);
    }

    private void reverseRound() {
        // Multiplying by -1 flips between 1 and -1.
        roundSense = getRoundSense() * -1;
        messageBox.show(8);
        endTurn(1);
    }

    public CardTable getTable() {
        return table;
    }

    private void checkLastCardTurn() {
        Hand current = findPlayerById(getCurrentTurn());
        // With the deck waiting for used cards and the table idle, the new turn holder is treated
        // as having drawn, so they cannot draw and may pass; the human sees the pass button.
        if (waitForUsedCard && !table.isBusy()) {
            current.setPickDeckCard();
            if (current == humanPlayer) {
                showButton(passButton);
            }
        }
    }

    protected void createPlayers() {
        // The human is always id 0 at position 0; loadGame relies on position 0 to recognise the
        // human's saved entry.
        humanPlayer = new DragHand(this, 0, 0, LanguageManager.getString("game_player"));
        players.add(humanPlayer);

        // Bot i gets id i+1 and seat seats[i]: one bot sits at 2, two bots at 2 and 1, three at 3,
        // 2 and 1.
        int seats[] = {3, 2, 1};
        switch (botsAmount) {
            case 1:
                seats = new int[]{2};
                break;

            case 2:
                seats = new int[]{2, 1};
                break;

            case 3:
                seats = new int[]{3, 2, 1};
                break;

            default:
                break;
        }

        for (int i = 0; i < botsAmount; i++) {
            int playerId = (i + 1);
            AutoHand bot = new AutoHand(this, playerId, seats[i],
                    String.format(LanguageManager.getString("game_cpu"), playerId));
            players.add(bot);
        }
        // The human, first in the list, opens the first round.
        currentTurn = players.get(0).getPlayerId();
    }

    public void saveIfAllowed() {
        // Online games and finished games are never saved.
        if (!gameFinished && !online) {
            writeSave();
        }
    }

    private void writeSave() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter writer = new JsonWriter(stringWriter);
            // Each key written here is read back in loadGame under the same name, so a rename has
            // to be made in both places.
            writer.object()
                    .set("bots_amount", botsAmount)
                    .set("limit_points", limitPoints)
                    .set("penalization", penalization)
                    .set("last_winner_id", lastWinnerId)
                    .set("accumulate_cards", accumulatedCards)
                    .set("current_turn", currentTurn)
                    .set("round_sense", roundSense)
                    .set("ignoreFirstCard", ignoreFirstCard)
                    .set("isFirstRound", isFirstRound)
                    .set("isWaitForUsedCard", waitForUsedCard)
                    .set("isStartingRound", startingRound)
                    .set("isRoundFinished", roundFinished)
                    .set("isWaitForChangePalo", waitForChangePalo)
                    .set("total_rounds_lose", totalRoundsLose)
                    .set("total_rounds_played", totalRoundsPlayed)
                    .set("total_round_cards_picks", totalRoundCardsPicks)
                    .set("total_round_max_combo", totalRoundMaxCombo)
                    .set("total_round_current_combo", totalRoundCurrentCombo)
                    .set("total_round_put_comodines", totalRoundPutComodines)
                    .set("total_opponent_cards_picks", totalOpponentCardsPicks)
                    .set("total_turns_played", totalTurnsPlayed)
                    .set("total_oros_changed", totalOrosChanged)
                    .set("total_max_cards_hand", (humanPlayer instanceof DragHand ? ((DragHand) humanPlayer).getMaxSize() : 0));

            // Each hand writes its own entry; loadGame rebuilds hands from the player_id,
            // player_position and player_name in these entries.
            writer.array("players");
            for (Hand p : players) {
                p.writeJson(writer);
            }
            writer.pop();

            // loadGame looks up these sections by name (scoreboard, table_card, deck, deal) rather
            // than by position.
            scoreboard.save(writer);
            table.save(writer);
            deck.save(writer);
            roundManager.save(writer);

            writer.pop();

            // The enable flag and the JSON are stored only after the whole document is built; an
            // exception before that point leaves the previous save in place and is only logged.
            PreferencesManager.getInstance().putBoolean("save", "enable", true);
            PreferencesManager.getInstance().putString("save", "game_save", stringWriter.toString());
            log("JSON", stringWriter.toString());
        } catch (Exception e) {
            log("JSON", "Error: " + e.getMessage());
        }
    }

    private void loadGame() {
        try {
            // Any failure from here on, such as a missing key or bad JSON, ends in the catch
            // below.
            String input = PreferencesManager.getInstance()
                    .getString("save", "game_save", null);

            JsonValue resources = new JsonReader().parse(input);

            botsAmount = resources.getInt("bots_amount");
            limitPoints = resources.getInt("limit_points");
            // The scoreboard target has to follow the restored limit, since initWidgets set it
            // from the options.
            scoreboard.setTargetScore(limitPoints);
            penalization = resources.getBoolean("penalization");
            lastWinnerId = resources.getInt("last_winner_id");
            accumulatedCards = resources.getInt("accumulate_cards");
            currentTurn = resources.getInt("current_turn");
            roundSense = resources.getInt("round_sense");
            ignoreFirstCard = resources.getBoolean("ignoreFirstCard");
            isFirstRound = resources.getBoolean("isFirstRound");
            waitForUsedCard = resources.getBoolean("isWaitForUsedCard");
            startingRound = resources.getBoolean("isStartingRound");
            roundFinished = resources.getBoolean("isRoundFinished");
            waitForChangePalo = resources.getBoolean("isWaitForChangePalo");

            totalRoundsLose = resources.getInt("total_rounds_lose");
            totalRoundsPlayed = resources.getInt("total_rounds_played");
            totalRoundCardsPicks = resources.getInt("total_round_cards_picks");
            totalRoundMaxCombo = resources.getInt("total_round_max_combo");
            totalRoundCurrentCombo = resources.getInt("total_round_current_combo");
            totalRoundPutComodines = resources.getInt("total_round_put_comodines");
            totalOpponentCardsPicks = resources.getInt("total_opponent_cards_picks");
            totalTurnsPlayed = resources.getInt("total_turns_played");
            totalOrosChanged = resources.getInt("total_oros_changed");

            int maxCards = resources.getInt("total_max_cards_hand");

            // The default players built by initWidgets are dropped and replaced from the save, in
            // saved order.
            players.clear();
            JsonValue playersArray = resources.get("players");
            for (int i = 0; i <= playersArray.size - 1; i++) {
                JsonValue playerEntry = playersArray.get(i);
                Hand p;
                // Position 0 identifies the human, who gets a DragHand with its saved largest hand
                // size; every other entry becomes an AutoHand.
                if (playerEntry.getInt("player_position") == 0) {
                    humanPlayer = new DragHand(this, playerEntry.getInt("player_id"),
                            playerEntry.getInt("player_position"), playerEntry.getString("player_name"));
                    humanPlayer.readJson(playerEntry);
                    ((DragHand) humanPlayer).setMaxSize(maxCards);
                    p = humanPlayer;
                } else {
                    p = new AutoHand(this, playerEntry.getInt("player_id"),
                            playerEntry.getInt("player_position"), playerEntry.getString("player_name"));
                    p.readJson(playerEntry);
                }
                players.add(p);
            }

            scoreboard.loadEntries(resources.get("scoreboard"));
            table.load(resources.get("table_card"));
            deck.load(resources.get("deck"));
            // The dealer also gets the rebuilt players so that it can restore an interrupted deal.
            roundManager.loadDeal(resources.get("deal"), players);

            // When no deal is in progress, button visibility is rebuilt instantly from the
            // restored state: all are hidden, then on a human turn come the last-card button, the
            // pass button if the human already drew and no pile is pending, or the pick button if
            // a pile is pending and the human has a special card.
            if (!roundManager.isDealing()) {
                for (GameButton b : buttons) {
                    b.hide();
                }

                if (getCurrentTurn() == humanPlayer.getPlayerId()) {
                    updateLastCardButton();
                    if (accumulatedCards == 0) {
                        if (humanPlayer.isPickDeckCard()) {
                            setButtonState(passButton, true);
                        }
                    } else {
                        if (humanPlayer.hasSpecial()) {
                            activateButton(pickButton, true);
                        }
                    }
                }
            }
            // A save taken after a round ended reopens the scoreboard, whose close listener then
            // starts the next round.
            if (roundFinished) {
                if (scoreboardEnabled) {
                    scoreboard.setOpen(true);
                }
            }
        } catch (Exception e) {
            // On any failure the game is marked finished, the save is wiped, and the non-closeable
            // corrupt dialog offers only a return to the menu.
            log("JSON", "Error: " + e.getMessage());
            gameFinished = true;
            PreferencesManager.getInstance().putBoolean("save", "enable", false);
            PreferencesManager.getInstance().putString("save", "game_save", "");
            showDialog(corruptDialog);
        }
    }

    public void chooseMove(int suit) {
        // Suit choice coming from the human's menu.
        chooseSuit(humanPlayer, suit);
    }

    public void chooseSuit(Hand player, int suit) {
        // Calls made while no 10 is waiting are ignored.
        if (!waitForChangePalo) {
            return;
        }

        waitForChangePalo = false;
        if (gameMenu.isOpen()) {
            gameMenu.close();
        }

        // Suits 1, 2 and 3 are kept; 0 and any other value become suit 0.
        switch (suit) {
            case 1:
                messageBox.show(5);
                break;

            case 2:
                messageBox.show(6);
                break;

            case 3:
                messageBox.show(7);
                break;

            default:
                messageBox.show(4);
                suit = 0;
                break;
        }

        // The chosen suit becomes the table's current suit, which tryPutCard matches through
        // getCurrentY.
        table.setCurrentY(suit);

        logMove(player.getPlayerId(), 4, String.valueOf(suit));

        if (getCurrentTurn() == humanPlayer.getPlayerId()) {
            // Suit 3 (oros in the texture layout) chosen on the human's turn feeds the per-round
            // count checked in finishRound.
            if (suit == 3) {
                totalOrosChanged++;
            }
        }

        // The turn moves on only after the suit is set.
        endTurn(1);
    }

    protected void exitGame() {
        getApp().exitToMenu();
    }

    protected void onScoreboardPressed() {
        // The scoreboard cannot be opened once the game is over.
        if (gameFinished) {
            return;
        }
        playSound(buttonClickSound);
        scoreboard.setOpen(true);
    }

    public void tryPass(Hand player) {
        if (!canInteract()) {
            return;
        }
        // Passing is allowed only on one's own turn and only after drawing (or being marked by
        // checkLastCardTurn); otherwise nothing happens.
        if (player.isPickDeckCard() && player.getPlayerId() == getCurrentTurn()) {
            endTurn(1);
            messageBox.show(0);
            logMove(player.getPlayerId(), 2, null);
        }
    }

    /**
     * Allowed only on the player's own turn. The flag set here is what spares an empty hand from
     * the penalty in checkRoundWinner.
     */
    public boolean playLastCard(Hand player) {
        if (!canInteract()) {
            return false;
        }
        if (player.getPlayerId() != getCurrentTurn()) {
            return false;
        }
        player.setSaidLastCard();
        messageBox.show(1);
        if (player == humanPlayer) {
            hideButton(lastCardButton);
        }
        logMove(player.getPlayerId(), 1, null);
        return true;
    }

    protected void onPickPressed() {
        // The pick button takes the pending pile for the human and then hides.
        if (canInteract()) {
            playSound(buttonClickSound);
            onPlayerAccumulate(humanPlayer);
            hideButton(pickButton);
        }
    }

    public void onPlayerAccumulate(Hand player) {
        // For opponents, the largest pile taken this round is kept for finishRound; for the human,
        // the last-card button is hidden.
        if (player != humanPlayer) {
            totalOpponentCardsPicks = Math.max(totalOpponentCardsPicks, accumulatedCards);
        } else {
            hideButton(lastCardButton);
        }
        // The dealer receives the whole pending count, which is then cleared; the turn itself is
        // not moved here.
        roundManager.accumulate(player, getAccumulatedCards());
        accumulatedCards = 0;
        logMove(player.getPlayerId(), 5, null);
    }

    protected void nextRound() {
        // finishRound runs before the hands are reset, because it decides between a won and a lost
        // round from the human's card count.
        finishRound();
        for (Hand p : players) {
            p.resetCards();
            // Each hand's countPoints result is added to its scoreboard entry.
            scoreboard.addScore(p.getPlayerId(), p.countPoints());
        }
        scoreboard.setOpen(true);
        // The round winner starts the next round.
        if (lastWinnerId != -1) {
            setCurrentTurn(lastWinnerId);
        }

        // With the scoreboard disabled, the next round starts here if more than one player
        // remains; otherwise it starts from the scoreboard's close listener.
        if (!scoreboardEnabled) {
            if (scoreboard.countRemaining() > 1) {
                startNewRound();
            }
        }
    }

    protected void setCurrentTurn(int playerId) {
        currentTurn = playerId;
    }

    protected void finishRound() {
        // totalRoundsPlayed and totalRoundsLose carry across rounds; everything zeroed at the end
        // of this method is per round.
        totalRoundsPlayed++;
        roundFinished = true;

        log("GAME", "ROUND FINISHED");

        // A human with cards left lost the round; the trophy checks run only for a round in which
        // the human emptied their hand.
        if (humanPlayer.getCardCount() > 0) {
            totalRoundsLose++;
        } else {
            // Trophy 10 needs a round won without drawing from the deck.
            if (totalRoundCardsPicks == 0) {
                TrophyTracker.getInstance().checkTrophy10();
            }
            TrophyTracker.getInstance().checkTrophy8(totalRoundPutComodines);
            TrophyTracker.getInstance().checkTrophy9(totalRoundMaxCombo);
            TrophyTracker.getInstance().checkTrophy16(totalOpponentCardsPicks);
            TrophyTracker.getInstance().checkTrophy17(totalTurnsPlayed);
            TrophyTracker.getInstance().checkTrophy19(totalOrosChanged);
            if (humanPlayer instanceof DragHand) {
                DragHand hp = (DragHand) humanPlayer;
                TrophyTracker.getInstance().checkTrophy18(hp.getMaxSize());
                // The largest hand size is reset for each round after its trophy check.
                hp.resetMaxSize();
            }
        }

        totalRoundCardsPicks = 0;
        totalRoundPutComodines = 0;
        totalRoundMaxCombo = 0;
        totalRoundCurrentCombo = 0;
        totalOpponentCardsPicks = 0;
        totalTurnsPlayed = 0;
        totalOrosChanged = 0;
    }

    protected void finishGame(boolean won) {
        // Repeat calls do nothing, so the stats are recorded once.
        if (gameFinished) {
            return;
        }
        gameFinished = true;

        log("GAME", "GAME FINISHED");

        // Offline, ending the game deletes the save so that it cannot be resumed.
        if (!online) {
            PreferencesManager.getInstance()
                    .putBoolean("save", "enable", false);
            PreferencesManager.getInstance().putString("save", "game_save", "");
        }

        if (won) {
            TrophyTracker.getInstance().recordStat0Event();
        } else {
            TrophyTracker.getInstance().recordStat1Event();
        }

        if (totalRoundsPlayed >= 0) {
            // Recorded only when the human lost no round at all.
            if (totalRoundsLose == 0) {
                TrophyTracker.getInstance().recordStat3Event();
            }
        }

        // Shows the end panel and the back button; onKeyUp exits once the panel reports finished.
        endRoundPanel.start();
        finishBackButton.show();
    }

    /**
     * The winner of the round that has just ended starts the next one, as in nextRound.
     * Subclasses that end rounds their own way call it.
     */
    protected void onWinnerSet(int winnerId) {
        if (winnerId != -1) {
            setCurrentTurn(winnerId);
        }
    }

    /**
     * Hook that changeTurn calls with the previous player when the turn moves to someone else;
     * empty here.
     */
    public void onTurnChanged(Hand active) {

    }

    protected void resetAccumulate() {
        // Drops a pending pile without dealing it to anyone.
        accumulatedCards = 0;
    }

    protected void logMove(int player, int move, String extras) {
        // Example: player 2 putting value 5 of suit 1 logs "PLAYER [2] MOVE -> PUT_CARD(0). EXTRA
        // -> 5,1", and a null extra is shown as -1.
        String mov = "??? [" + player + "]";

        switch (move) {
            case 0:
                mov = "PUT_CARD";
                break;

            case 1:
                mov = "SAY_LASTCARD";
                break;

            case 2:
                mov = "PASS";
                break;

            case 3:
                mov = "PICK_CARD";
                break;
        }

        log("GAME MOVEMENT", "PLAYER [" + player + "] MOVE -> " + mov + "(" + move + "). EXTRA -> " + (extras == null ? "-1" : extras));
    }

    public boolean onKeyUp(int keyCode) {
        // Back and escape keys.
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
            // Back first goes to the topmost visible dialog other than quitDialog: it is hidden if
            // closeable, and in either case the key stops there, so the non-closeable corrupt
            // dialog swallows it.
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i) == quitDialog
                        || !dialogs.get(i).isVisible()) {
                    continue;
                }
                if (dialogs.get(i).isCloseable()) {
                    dialogs.get(i).hide();
                }
                return false;
            }

            // Next, an open scoreboard, the chat panel and the quit dialog each close in that
            // order before anything else happens.
            if (scoreboard.isOpen()) {
                scoreboard.setOpen(false);
                return false;
            }

            // If the chat panel consumes the key itself, nothing further is done.
            if (!chatPanel.onKeyDown(keyCode)) {
                if (chatPanel.isShown()) {
                    chatPanel.hide();
                    return false;
                }
                if (quitDialog.isVisible()) {
                    quitDialog.hide();
                    return false;
                }
                // Any card the human is dragging is released before quitting or exiting.
                if (humanPlayer instanceof DragHand) {
                    DragHand dp = (DragHand) humanPlayer;
                    dp.releaseGrabbed();
                }
                // After the game ends, back exits only once the end panel has finished; during
                // play it asks through the quit dialog.
                if (gameFinished) {
                    if (endRoundPanel.isFinished()) {
                        exitGame();
                    }
                } else {
                    showQuitDialog();
                }
            }
        } else {
            // Any other key goes to the chat panel and is reported as handled.
            chatPanel.onKeyDown(keyCode);
            return true;
        }
        return false;
    }

    public boolean onKeyTyped(char key) {
        // Typed characters always go to the chat.
        chatPanel.onCharTyped(key);
        return true;
    }

    private void showQuitDialog() {
        showDialog(quitDialog);
    }

    /**
     * Hook drawn above the scoreboard and below the dialogs; empty here.
     */
    protected void drawOverlay(Batch batch, ShapeRenderer camera) {
    }

    protected void initWidgets() {
        players = new ArrayList<>();
        buttons = new ArrayList<>();
        overlays = new ArrayList<>();
        dialogs = new ArrayList<>();

        // Card height is 25% of the screen height and the width keeps the card back's aspect; e.g.
        // a 720-pixel-high screen gives 180, and a 2:3 back gives 120 wide.
        cardHeight = getScreenHeight() * 25 / 100;
        cardWidth = (int) (cardBackTexture.getRegionWidth() * ((float) cardHeight / cardBackTexture.getRegionHeight()));

        background = new SpriteButton(backgroundTexture, 0, 0, getScreenWidth(), getScreenHeight());

        // Here w holds the pile height (30% of the screen height) and h its width scaled from the
        // card back; e.g. a 720-pixel-high screen gives w = 216 and, for a 2:3 back, h = 144 and m
        // = 11.
        int w = getScreenHeight() * 30 / 100;
        int h = (int) (cardBackTexture.getRegionWidth() * ((float) w / cardBackTexture.getRegionHeight()));
        int m = h * 8 / 100;
        // The table sits left of centre and the deck (its x is set below) right of it, each m away
        // from the middle, with their vertical centre at 58% of the screen height.
        int x = getScreenWidth() / 2 - (h + m);
        int y = getScreenHeight() * 58 / 100 - w / 2;

        table = new CardTable(this, x, y, h, w);
        table.setListener(new CardTable.Listener() {

            @Override
            public void onCardChanged(Card newCard) {
                // Refilling from used cards is retried before the new card's effect is applied.
                if (!gameFinished && waitForUsedCard) {
                    dealWaitingCards();
                }
                handleCardAction(newCard);
            }
        });

        x = getScreenWidth() / 2 + m;

        deck = new CardDeck(this, x, y, h, w, !loadFromSave);
        deck.setListener(new CardDeck.DeckListener() {
            @Override
            public void onJoinStart() {

            }

            @Override
            public void onJoinEnd() {
                // Once the cards have finished joining the deck, dealing starts.
                startDealing();
            }

            @Override
            public void onMixStart() {
                deck.shuffle();
            }

            @Override
            public void onPulseZero() {
                // handleRoundStart either begins a deal or only checks for a winner, depending on
                // startingRound.
                handleRoundStart();
            }

            @Override
            public void onDeckTapped() {
                // Tapping the deck draws for the human, subject to the checks in drawCardFor.
                drawCardFor(humanPlayer);
            }

            @Override
            public void onMixEmpty() {

            }
        });

        messageBox = new MessageBanner(this, specialTextFont);

        BitmapFont numberFont = GameAssets.getInstance().getFont("text_special_numbers.fnt");
        infoPanel = new DeckCounter(this, table, suitIcons, null, numberFont);

        // Players must exist before the dealer and the scoreboard entries below, which are built
        // from them.
        createPlayers();

        roundManager = new Dealer(deck, table, players);
        roundManager.setListener(new Dealer.Listener() {
            @Override
            public void onDealEnd() {
                // Every completed deal re-evaluates the turn and the round winner.
                updateTurn();
            }
        });

        // Action buttons are 10% of the screen height tall, their width follows the button
        // texture's aspect, and they are right-aligned at 95% of the width; pass sits above the
        // middle and last card below it.
        h = getScreenHeight() * 10 / 100;
        w = (int) (buttonBody.getRegionWidth() * ((float) h / buttonBody.getRegionHeight()));
        x = getScreenWidth() * 95 / 100 - w;
        y = getScreenHeight() / 2 + h;
        passButton = new GameButton(this, buttonBody, textFont, LanguageManager.getString("game_button_pass"), x, y, w, h);
        passButton.setListener(new GameButton.Listener() {

            @Override
            public void onClick(GameButton button) {
                playSound(buttonClickSound);
                tryPass(humanPlayer);
            }
        });
        buttons.add(passButton);

        y = getScreenHeight() / 2 - h * 60 / 100;
        lastCardButton = new GameButton(this, buttonBody, textFont, LanguageManager.getString("game_button_last_card"), x, y, w, h);
        lastCardButton.setListener(new GameButton.Listener() {

            @Override
            public void onClick(GameButton button) {
                playSound(buttonClickSound);
                playLastCard(humanPlayer);
            }
        });
        buttons.add(lastCardButton);

        // The pick button shares the last-card button's height and sits on the left side, at 5% of
        // the width.
        x = getScreenWidth() * 5 / 100;
        pickButton = new GameButton(this, buttonBody, textFont, LanguageManager.getString("game_button_pick"), x, y, w, h);
        pickButton.setListener(new GameButton.Listener() {

            @Override
            public void onClick(GameButton button) {
                onPickPressed();
            }
        });
        buttons.add(pickButton);

        endRoundPanel = new ScreenFade(this);

        // The end-of-game back button is 12% of the height tall, centred horizontally and 20% up
        // from the bottom.
        h = getScreenHeight() * 12 / 100;
        w = (int) (buttonBody.getRegionWidth() * ((float) h / buttonBody.getRegionHeight()));
        x = getScreenWidth() * 50 / 100 - w / 2;
        y = getScreenHeight() * 20 / 100;

        finishBackButton = new GameButton(this, buttonBody, textFont, LanguageManager.getString("game_finish_back"), x, y, w, h);
        finishBackButton.setListener(new GameButton.Listener() {
            @Override
            public void onClick(GameButton button) {
                exitGame();
            }
        });
        buttons.add(finishBackButton);

        gameMenu = new GameMenu(this, dialogBodyTexture, suitIcons, textFont);

        scoreboard = new Scoreboard(this, dialogBodyTexture, textFont);
        scoreboard.setCloseListener(new Scoreboard.CloseListener() {

            @Override
            public void onClose() {
                // Closing the scoreboard starts the next round only after a round has ended, and
                // only when the scoreboard flow is on or at most one player is left, in which case
                // startNewRound ends the game.
                if (roundFinished && (scoreboardEnabled || scoreboard.countRemaining() <= 1)) {
                    startNewRound();
                }
            }
        });

        // Entries are made for the players created above; loadGame later reloads the scoreboard
        // data.
        for (Hand p : players) {
            scoreboard.addEntry(p.getPlayerId(), p.getName());
        }
        scoreboard.setTargetScore(limitPoints);

        // Widgets.
        int spaceMargin = app.getShorterSide() * 2 / 100;
        int imgSize = app.getShorterSide() * 10 / 100;
        x = getScreenWidth() - imgSize - spaceMargin;
        y = getScreenHeight() - imgSize - spaceMargin;

        Actor sbBtn = new controls.Button(getApp(), buttonSmallBody, null,
                scoreboardIcon, new Rectangle(x, y, imgSize, imgSize));
        sbBtn.setClickListener(new Actor.ClickListener() {

            @Override
            public void onClick(Actor actor) {
                onScoreboardPressed();
            }
        });
        overlays.add(sbBtn);

        if (showBackButton) {
            x = x - imgSize - spaceMargin;
            Actor backBtn = new controls.Button(getApp(), buttonSmallBody, null,
                    backIcon, new Rectangle(x, y, imgSize, imgSize));
            backBtn.setClickListener(new Actor.ClickListener() {

                @Override
                public void onClick(Actor actor) {
                    playSound(buttonClickSound);
                    showQuitDialog();
                }
            });
            overlays.add(backBtn);
        }

        exitTimer = new Timer(2.8f, new Timer.Listener() {

            @Override
            public void onFinish(Timer timer) {
                exitGame();
            }
        });
        // canInteract blocks all input while exitTimer is running.
        exitTimer.stop();

        // Started by checkRoundWinner; one second after a winner is found, nextRound scores the
        // round.
        nextRoundTimer = new Timer(1.0f, new Timer.Listener() {

            @Override
            public void onFinish(Timer timer) {
                nextRound();
            }
        });
        nextRoundTimer.stop();

        // Dialogs.
        DialogStyle style = new DialogFrame(getApp(), dialogBodyTexture);

        // Dialog fonts are sized from the frame style; this local textFont hides the field of the
        // same name inside this method.
        BitmapFont titleFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) style.getTitleSize());
        BitmapFont textFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) style.getTextSize());
        BitmapFont captionFont = textFont;
        BitmapFont smallFont = textFont;
        Skin skin = new Skin();
        skin.normalImage = dialogBodyTexture;
        skin.pressedImage = scrollBar;
        skin.disabledImage = scrollIndicator;
        skin.hoverImage = closeButtonTexture;
        skin.uncheckedImage = buttonBodyAlt;
        skin.titleFont = titleFont;
        skin.bodyFont = textFont;
        skin.captionFont = captionFont;
        skin.smallFont = smallFont;

        // Quit dialog: confirm exits to the menu and cancel hides it; its text differs for online
        // play.
        quitDialog = new ChoiceDialog(getApp(), skin);
        quitDialog.applyStyle(style);
        quitDialog.setTitle(LanguageManager.getString("game_dialog_quit_title"));
        quitDialog.setText(LanguageManager.getString(online ? "gameonline_dialog_quit_text"
                : "game_dialog_quit_text"));
        quitDialog.addItem(LanguageManager.getString("game_dialog_quit_ok")).setClickListener(new Actor.ClickListener() {

            @Override
            public void onClick(Actor actor) {
                exitGame();
            }
        });
        quitDialog.addItem(LanguageManager.getString("game_dialog_quit_cancel")).setClickListener(new Actor.ClickListener() {

            @Override
            public void onClick(Actor actor) {
                quitDialog.hide();
            }
        });
        quitDialog.setAcceptingInput(false);
        quitDialog.setCloseable(true);

        // Shown by loadGame on a failed restore; it cannot be closed, and its only button exits to
        // the menu.
        corruptDialog = new ChoiceDialog(getApp(), skin);
        corruptDialog.applyStyle(style);
        corruptDialog.setTitle(LanguageManager.getString("dialog_filecorrupt_title"));
        corruptDialog.setText(LanguageManager.getString("dialog_filecorrupt_msj"));
        corruptDialog.addItem(LanguageManager.getString("game_dialog_quit_ok")).setClickListener(new Actor.ClickListener() {

            @Override
            public void onClick(Actor actor) {
                corruptDialog.hide();
                getApp().exitToMenu();
            }
        });
        corruptDialog.setAcceptingInput(false);
        corruptDialog.setCloseable(false);

        skin = new Skin();
        skin.captionFont = captionFont;
        skin.smallFont = smallFont;
        skin.pressedImage = scrollBar;
        skin.disabledImage = scrollIndicator;
        skin.checkedImage = configTextfield;

        chatPanel = new GameChatPanel(getApp(), skin,
                chatBody, chatSendIcon, chatHideIcon, chatMessageBody, chatArrow);

        // The chat button is a square 10% of the screen height with a 2% margin; e.g. a
        // 720-pixel-high screen gives w = 72, h = 14 and y = 720 - 144 - 28 = 548.
        h = getScreenHeight() * 2 / 100;
        w = getScreenHeight() * 10 / 100;
        x = getScreenWidth() - w - h;
        y = getScreenHeight() - (w * 2) - (h * 2);

        chatButton = new BlinkingPlayerActor(getApp(), buttonSmallBody, null,
                chatIcon, new Rectangle(x, y, w, w));
        chatButton.setClickListener(new Actor.ClickListener() {

            @Override
            public void onClick(Actor actor) {
                if (gameFinished) {
                    return;
                }
                chatButton.stop();
                chatPanel.show();
            }
        });

        // The chat button is added only online, and only while the chat option (default 1) is on.
        if (online && UserPrefs.getInt("game_chat", 1) == 1) {
            overlays.add(chatButton);
        }

        // Round flags are reset after all widgets exist, so the game starts with the first card's
        // effect skipped and a play direction of 1.
        ignoreFirstCard = true;
        isFirstRound = true;
        waitForUsedCard = false;
        startingRound = false;
        roundSense = 1;
    }

    public boolean onFling(float x, float y, int pointer) {
        // Flings go to every visible dialog, not only the top one, and then to the chat for
        // scrolling.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isVisible()) {
                dialogs.get(i).handleClick(x, y, pointer);
            }
        }

        chatPanel.handleScroll(x, y, pointer);

        return false;
    }

    public boolean onTouchDown(int x, int y, int pointer, int button) {
        // A touch goes only to the topmost visible dialog; failing that, the menu, scoreboard and
        // chat in turn may consume it, and if none does, every hand, the table, the deck, the
        // buttons and the overlays all receive it.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isVisible()) {
                dialogs.get(i).touchDown(x, y, pointer, button);
                return false;
            }
        }

        if (gameMenu.touchDown(x, y)) {
            return false;
        }

        if (scoreboard.touchDown(x, y, pointer, button)) {
            return false;
        }

        if (chatPanel.touchDown(x, y, pointer, button)) {
            return false;
        }

        for (Hand p : players) {
            p.onMouseDown(x, y);
        }

        table.onTouchDown(x, y, pointer, button);
        deck.onTouchDown(x, y, pointer, button);

        for (GameButton b : buttons) {
            b.onTouchDown(x, y, pointer, button);
        }

        for (Actor a : overlays) {
            a.touchDown(x, y, pointer, button);
        }

        return false;
    }

    public boolean onTouchUp(int x, int y, int pointer, int button) {
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isVisible()) {
                dialogs.get(i).touchUp(x, y, pointer, button);
                return false;
            }
        }

        if (gameMenu.touchUp(x, y)) {
            return false;
        }

        if (scoreboard.touchUp(x, y, pointer, button)) {
            return false;
        }

        if (chatPanel.touchUp(x, y, pointer, button)) {
            return false;
        }

        // Bots get the release first and the human last; if the human's hand consumes it, for
        // example by dropping a dragged card, the table, deck and buttons do not see it.
        for (Hand p : players) {
            if (p == humanPlayer) {
                continue;
            }
            p.onMouseUp(x, y);
        }

        if (humanPlayer != null && humanPlayer.onMouseUp(x, y)) {
            return false;
        }

        table.onTouchUp(x, y, pointer, button);
        // A release on the deck counts as a tap, which leads through onDeckTapped to drawCardFor.
        deck.tapDeck(x, y, pointer, button);

        for (GameButton b : buttons) {
            b.onTouchUp(x, y, pointer, button);
        }

        for (Actor a : overlays) {
            a.touchUp(x, y, pointer, button);
        }

        return false;
    }

    public boolean onTouchDragged(int x, int y, int pointer) {
        // Drags follow the same priority as touch down.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isVisible()) {
                dialogs.get(i).touchDragged(x, y, pointer);
                return false;
            }
        }

        if (gameMenu.touchDragged(x, y)) {
            return false;
        }

        if (scoreboard.touchDragged(x, y, pointer)) {
            return false;
        }

        if (chatPanel.touchDragged(x, y, pointer)) {
            return false;
        }

        for (Hand p : players) {
            p.onMouseDrag(x, y);
        }

        table.onTouchMove(x, y, pointer);
        deck.onTouchMove(x, y, pointer);

        for (GameButton b : buttons) {
            b.onTouchDragged(x, y, pointer);
        }

        for (Actor a : overlays) {
            a.touchDragged(x, y, pointer);
        }

        return false;
    }

    public void update(float delta) {
        table.update(delta);
        deck.update(delta);
        for (Hand p : players) {
            p.updateFrame(delta);
        }
        roundManager.update(delta);
        endRoundPanel.update(delta);
        messageBox.update(delta);
        infoPanel.update(delta);
        gameMenu.update(delta);
        scoreboard.updateAnimation(delta);

        for (GameButton b : buttons) {
            b.update(delta);
        }

        for (Actor a : overlays) {
            a.update(delta);
        }

        // Dialogs update from the top one down.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            dialogs.get(i).update(delta);
        }

        chatPanel.update(delta);

        // Timers tick last, so nextRound or exitGame runs after every widget has updated in this
        // frame.
        exitTimer.update(delta);
        nextRoundTimer.update(delta);
    }

    public void draw(Batch batch, ShapeRenderer camera) {
        // Drawing goes from back to front, so later calls cover earlier ones.
        background.render(batch, camera, 0.0f);

        infoPanel.drawForeground(batch, camera);

        // Draw card table.
        table.draw(batch);

        // Draw deck.
        deck.draw(batch);

        // Draw players.
        for (Hand p : players) {
            if (p == humanPlayer) {
                continue;
            }
            p.draw(batch, camera);
        }

        // The incoming card is drawn above the bots' hands but below the human's hand and selected
        // card.
        table.drawNext(batch);

        if (humanPlayer != null) {
            humanPlayer.draw(batch, camera);
            humanPlayer.drawSelected(batch, camera);
        }

        for (GameButton b : buttons) {
            b.draw(batch, camera);
        }

        infoPanel.draw(batch, camera);
        endRoundPanel.draw(batch, camera);
        messageBox.draw(batch, camera);
        for (Actor a : overlays) {
            a.render(batch, camera, 0.0f);
        }
        chatPanel.render(batch, camera, 0.0f);
        gameMenu.draw(batch, camera);
        scoreboard.render(batch, camera, 0.0f);
        drawOverlay(batch, camera);
        // Dialogs are drawn last, in list order, so the most recently shown one ends up on top.
        for (BaseDialog dialog : dialogs) {
            dialog.render(batch, camera, 0.0f);
        }
    }
}
