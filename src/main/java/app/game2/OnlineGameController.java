/*
 * Runs a card game whose opponents play over a network connection, layering server messages over
 * the base Game's rules. update() polls one message per frame from ConnectionManager. Game setup
 * builds the players and starts a round. Decks wait in deckQueue until the deck's mix asks for
 * one, and remote moves and disconnects wait in moveQueue to be replayed one at a time. The local
 * player's own moves go back to the server through logMove(), a 30 s CountdownArc limits each of
 * that player's turns, and a repeating timer sends keep-alive notices.
 */
package app.game2;

import app.cards.Card;
import app.cards.CardDeck;
import app.cards.DragHand;
import app.cards.Game;
import app.cards.Hand;
import app.cards.WidgetHand;
import app.game.MainGame;
import app.game3.AvatarFactory;
import app.game3.ConnectionManager;
import app.game3.UserPrefs;
import app.widget.Skin;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import dialog.DialogStyle;
import dialogs.DialogFrame;
import dialogs.StatisticsDialog;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import game.screen.BaseScreen;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import org.json.JSONObject;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import timing.Timer;
import controls.Actor;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class OnlineGameController extends Game {

    private JsonReader parser;
    /**
     * Decks from the server waiting to be loaded. Accessed only inside synchronized blocks and
     * consumed oldest first, by the deck listener or by update().
     */
    private ArrayList<JsonValue> deckQueue;
    /**
     * Remote moves and disconnect notices, applied oldest first by update() at the pace it sets.
     */
    private ArrayList<JsonValue> moveQueue;
    private Timer keepAliveTimer;
    /**
     * True when the deck began mixing with no deck queued, so update() loads the next deck to
     * arrive.
     */
    private boolean waitingForDeck = false;

    private CountdownArc countdown;
    /**
     * Set when the move timer runs out; it keeps the connection-lost dialog from replacing the
     * timeout dialog.
     */
    private boolean timedOut = false;
    /**
     * Wall-clock time of the last queued move applied, used to space moves at least 200 ms apart.
     */
    private long lastPollTime = 0L;
    private StatisticsDialog reportDialog;

    public OnlineGameController(final BaseScreen app) {

        super(app, true);
        scoreboardEnabled = false;
        deckQueue = new ArrayList<>();
        moveQueue = new ArrayList<>();
    }

    private void queueDeck(JsonValue deckMap) {
        synchronized (deckQueue) {
            deckQueue.add(deckMap);
        }
    }

    private void setupPlayers(JsonValue jsonArray) {

        // Seat positions handed to opponents, chosen by the opponent count (players minus one).
        // Any count other than 1 to 3 keeps the three-seat default.
        int[] order = {3, 2, 1};
        switch (jsonArray.size - 1) {
            case 1:
                order = new int[]{2};
                break;
            case 2:
                order = new int[]{2, 1};
                break;
            case 3:
                order = new int[]{3, 2, 1};
                break;
        }
        // Index of the local user in the server's list, matched on the user id from UserPrefs.
        int self = -1;
        for (int n = 0; n <= jsonArray.size - 1; n++) {
            JsonValue player = jsonArray.get(n);
            int playerId = player.getInt("id");
            if (playerId == UserPrefs.getUserId()) {
                self = n;
                break;
            }
        }
        // The player right after the user in server order always takes order[0], and seats
        // continue from there. Example: four players with the user at index 2 gives (3-2)%3 = 1,
        // so player 3 takes seat 3, player 0 seat 2 and player 1 seat 1.
        int orderPos = (order.length - self) % order.length;
        for (int n = 0; n <= jsonArray.size - 1; n++) {
            JsonValue jsonPlayer = jsonArray.get(n);
            int playerId = jsonPlayer.getInt("id");
            String username = jsonPlayer.getString("name");
            String avatar = jsonPlayer.getString("avatar");
            Hand hand;
            if (n == self) {
                hand = new DragHand(this, UserPrefs.getUserId(), 0, UserPrefs.getUserName());
                humanPlayer = hand;
            } else {
                hand = new WidgetHand(this, playerId, order[orderPos], username, avatar);
                orderPos++;
                orderPos = orderPos % order.length;
            }
            players.add(hand);
        }
        // The first listed player opens the round.
        currentTurn = players.get(0).getPlayerId();
        for(Hand player : players) {
            scoreboard.addEntry(player.getPlayerId(), player.getName());
        }
        // Uses limitPoints, so applyRules() must run before this, as processMessage() does.
        scoreboard.setTargetScore(limitPoints);
    }

    private void applyRules(JsonValue rulesMap) {

        // A missing key makes libGDX's JsonValue throw; processMessage() catches and logs it.
        limitPoints = rulesMap.getInt("limit_points");
        penalization = rulesMap.getBoolean("penalization");

    }

    private void removePlayer(int playerId) {

        // Locks players while the list is searched and changed; the inner lock on the same list is
        // reentrant.
        synchronized (players) {
            Hand removed = null;
            for (Hand player : players) {
                if (player.getPlayerId() == playerId) {
                    removed = player;
                }
            }
            if (removed != null) {
                // If the leaving player holds the turn, pending accumulated cards are cleared and
                // the turn is passed on before the hand is removed.
                if (getCurrentTurn() == removed.getPlayerId()) {
                    if (getAccumulatedCards() > 0) {
                        resetAccumulate();
                    }
                    changeTurn(1, false);
                }
                int left;
                synchronized (players) {
                    players.remove(removed);
                    left = players.size();
                }
                // The leaver's cards go back to the table and the player is struck from the
                // scoreboard.
                List<Card> cards = removed.getCards();
                table.addCards(cards);
                scoreboard.eliminate(removed.getPlayerId());
                // With one player or none left, the round ends at once, the move timer stops and
                // the scoreboard opens.
                if (left <= 1) {
                    roundFinished = true;
                    countdown.stop();
                    scoreboard.setOpen(true);
                }
            }
        }
    }

    private ConnectionManager getClient() {

        return ConnectionManager.getInstance();
    }

    private void processMove(final JsonValue json) {

        try {
            int playerId = json.getInt("player");
            // A disconnect removes the player; any other entry replays its move on the matching
            // hand. Only WidgetHand players replay moves, so an entry for the local player's hand
            // changes nothing.
            if (json.getString("action").equals("GAME_DISCONNECT")) {
                removePlayer(playerId);
            } else {
                for (Hand player : players) {
                    if (player.getPlayerId() == playerId) {
                        if (player instanceof WidgetHand) {
                            int move = json.getInt("move");
                            String value = json.getString("extra");
                            ((WidgetHand) player).applyAction(move, value);
                        }
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            MainGame.log("GameControllerOnline", "Error makeMove: " + ex.getMessage() + " - " + json.toString());
        }
    }

    private void showConnectionLost() {

        // The dialog is built through the app's task queue. It is skipped if the timeout dialog
        // has already been shown or the game has ended.
        app.enqueueTask(new Runnable() {
            @Override
            public void run() {

                if (!timedOut && !gameFinished) {
                    if (countdown != null) {
                        countdown.stop();
                    }
                    corruptDialog.clearItems();
                    corruptDialog.setTitle(LanguageManager.getString("dialog_game_conn_lose_title"));
                    corruptDialog.setText(LanguageManager.getString("dialog_game_conn_lose_text"));
                    corruptDialog.addItem(LanguageManager.getString("dialog_game_conn_lose_button")).setClickListener(new Actor.ClickListener() {
                        @Override
                        public void onClick(Actor actor) {

                            getApp().exitToMenu();
                        }
                    });
                    showDialog(corruptDialog);
                }
            }
        });
    }

    private void processMessage(String text) {

        try {
            // CONN_LOSS is dropped without action here; the connection-lost dialog comes only from
            // showConnectionLost().
            if (text.equals("CONN_LOSS")) {

                return;
            }
            JsonValue jsonObject = parser.parse(text);
            String action = jsonObject.getString("action");
            // GAME_DATA sets up the match. Rules come first because setupPlayers() reads
            // limitPoints; then the players are built, and the first deck is queued before the
            // round starts.
            if (action.equals("GAME_DATA")) {
                JsonValue jsonRules = jsonObject.get("rules");
                JsonValue jsonPlayers = jsonObject.get("players");
                JsonValue jsonDeck = jsonObject.get("deck");
                applyRules(jsonRules);
                setupPlayers(jsonPlayers);
                queueDeck(jsonDeck);
                startNewRound();
            }
            else if (action.equals("GAME_MOVE")) {
                // Moves are queued rather than applied, so update() can play them one at a time
                // while interaction is allowed.
                moveQueue.add(jsonObject);
            }
            else if (action.equals("GAME_DECK")) {
                JsonValue jsonDeck = jsonObject.get("deck");
                synchronized (deckQueue) {
                    deckQueue.add(jsonDeck);
                }
            }
            else if (action.equals("GAME_DISCONNECT")) {
                // Disconnects share the move queue, so a player leaves only after their earlier
                // moves have been replayed.
                moveQueue.add(jsonObject);
            }
            else if (action.equals("GAME_CHAT")) {
                chatPanel.handleChatResponse(jsonObject);
                // While the chat panel is hidden, chatButton.start() is called to flag the new
                // message.
                if (!chatPanel.isShown()) {
                    chatButton.start();
                }
            }
        }
        catch (Exception ex) {

            // Any parsing or handling failure is logged with the raw text, and the message is
            // dropped.
            log("Procesar mensaje", "Error " + ex.getMessage() + " " + text);
        }
    }

    private void sendKeepAlive() {

        ConnectionManager client = getClient();
        client.sendActive();
    }

    private void sendMessage(String text) {

        ConnectionManager client = getClient();
        client.send(text);
    }

    private void onMoveTimeout() {

        // Only the first timeout of a game that is still running does anything.
        if (!timedOut && !gameFinished) {
            // Set before disconnect, so a connection-lost dialog that follows doesn't replace
            // this one.
            timedOut = true;
            corruptDialog.clearItems();
            corruptDialog.setTitle(LanguageManager.getString("dialog_game_timeout_title"));
            corruptDialog.setText(LanguageManager.getString("dialog_game_timeout_text"));
            corruptDialog.addItem(LanguageManager.getString("dialog_game_timeout_button")).setClickListener(new Actor.ClickListener() {
                @Override
                public void onClick(Actor actor) {

                    getApp().exitToMenu();
                }
            });
            showDialog(corruptDialog);
            ConnectionManager.getInstance().disconnect();
        }
    }

    @Override
    public void onPlayerSelected(Hand player) {

        super.onPlayerSelected(player);

        // After the game ends the base selection still runs, but the timer and network handling
        // are left alone.
        if (gameFinished) {
            return;
        }

        // On the local player's turn the selection is logged, which also sends it to the server,
        // and the 30 s timer restarts full. On anyone else's turn the timer stops and the remote
        // hand's widget is hidden.
        if (player == humanPlayer) {
            logMove(player.getPlayerId(), 20, null);
            countdown.reset();
        } else {
            countdown.stop();
            if (player instanceof WidgetHand) {
                ((WidgetHand) player).hideWidget();
            }
        }
    }

    @Override
    protected void startDealing() {

        if (gameFinished) {
            return;
        }
        // Mixing triggers onMixStart(), which takes the next server deck or waits for one.
        deck.startMix();
    }

    @Override
    public void draw(Batch batch, ShapeRenderer camera) {

        super.draw(batch, camera);

        // Drawn after the table so the arc sits on top.
        countdown.render(batch, camera);
    }

    @Override
    public void update(float delta) {

        super.update(delta);

        countdown.tick(delta);

        synchronized (deckQueue) {
            // Loads a deck that arrived after mixing began; cancelMix() then ends the mix that was
            // waiting for it.
            if (waitingForDeck && deckQueue.size() > 0) {
                waitingForDeck = false;
                JsonValue jsonDeck = deckQueue.get(0);
                deckQueue.remove(0);
                deck.loadOnline(jsonDeck);
                deck.cancelMix();
            }
        }

        // On each 10 s timeout this timer calls sendKeepAlive.
        keepAliveTimer.update(delta);

        // Como mucho un movimiento en cola cada 200 ms
        if (moveQueue.size() > 0 && canInteract() && System.currentTimeMillis() - lastPollTime >= 200) {
            // Trace: with lastPollTime at 0 the first move applies at once, and two more queued
            // behind it follow no sooner than 200 and 400 ms later. No move applies while
            // canInteract() is false.
            lastPollTime = System.currentTimeMillis();
            JsonValue json = moveQueue.get(0);
            moveQueue.remove(0);
            processMove(json);
        }

        ConnectionManager client = ConnectionManager.getInstance();
        String text;
        // At most one message is taken per frame, after the move queue has been served, so a move
        // received here is applied on a later frame at the earliest.
        if ((text = client.pollMessage()) != null) {
            processMessage(text);
        }
    }

    public void showReportDialog(int playerId) {

        // Loads the player's stats into the report dialog before showing it.
        reportDialog.loadStats(app, playerId);
        showDialog(reportDialog);
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        // Ties the shuffle animation to server decks. onMixStart() takes the oldest queued deck or
        // sets waitingForDeck, onJoinEnd() deals, and onPulseZero() starts round handling.
        deck.setListener(new CardDeck.DeckListener() {
            @Override
            public void onMixStart() {
                synchronized (deckQueue) {
                    if (deckQueue.size() > 0) {
                        JsonValue json = deckQueue.get(0);
                        deckQueue.remove(0);
                        deck.loadOnline(json);
                    }
                    else {
                        waitingForDeck = true;
                    }
                }
            }

            @Override
            public void onJoinStart() {

            }

            @Override
            public void onPulseZero() {

                handleRoundStart();
            }

            @Override
            public void onJoinEnd() {
                startDealing();
            }

            @Override
            public void onMixEmpty() {

            }

            @Override
            public void onDeckTapped() {
                // Tapping the deck draws a card for the local player.
                drawCardFor(humanPlayer);
            }
        });

        parser = new JsonReader();
        keepAliveTimer = new Timer(10.0f, new Timer.Listener() {
            @Override
            public void onFinish(Timer timer) {
                sendKeepAlive();
            }
        }, true);
        // Arc geometry scales with the shorter screen side: at 720 the center is at (50, 50) and
        // the radius is 36.
        int centerX = getApp().getShorterSide() * 7 / 100;
        int centerY = getApp().getShorterSide() * 7 / 100;
        int radius = getApp().getShorterSide() * 5 / 100;
        // Each local turn gets 30 s; running out shows the timeout dialog and disconnects.
        countdown = new CountdownArc(app, centerX, centerY, radius, 30.0f, new CountdownArc.TimeoutListener() {
            @Override
            public void onTimeout() {

                onMoveTimeout();
            }
        });
        countdown.setPulsing(true);
        // Fonts and images for the stats report dialog. Title and body fonts are sized from the
        // dialog style, and the Skin maps existing textures into its image slots.
        DialogStyle style = new DialogFrame(getApp(), dialogBodyTexture);
        BitmapFont titleFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int)style.getTitleSize());
        BitmapFont bodyFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int)style.getTextSize());
        Skin skin = new Skin();
        skin.normalImage = dialogBodyTexture;
        skin.pressedImage = scrollBar;
        skin.disabledImage = scrollIndicator;
        skin.hoverImage = closeButtonTexture;
        skin.uncheckedImage = buttonBody;
        skin.backgroundImage = buttonSmallBody;
        skin.titleFont = titleFont;
        skin.bodyFont = bodyFont;
        skin.captionFont = bodyFont;
        skin.smallFont = bodyFont;

        GameAssets assets = GameAssets.getInstance();

        TextureAtlas.AtlasRegion buttonRed = assets.getTextureAtlas2("gui.atlas").findRegion("button_small_red");
        TextureAtlas.AtlasRegion icon = assets.getTextureAtlas2("buttons.atlas").findRegion("icon_report");
        reportDialog = new StatisticsDialog(getApp(), skin, loadingArrows, buttonRed, icon);

        // Only onDisconnected() is acted on; errors, login and the other states are ignored here.
        ConnectionManager.getInstance().setListener(new ConnectionManager.ConnectionListener() {
            @Override
            public void onDisconnected() {

                showConnectionLost();
            }

            @Override
            public void onError(JSONObject message, int code, String text) {

            }

            @Override
            public void onAlreadyConnected() {

            }

            @Override
            public void onLoggedIn() {

            }

            @Override
            public void onNotConnected() {

            }
        });
        // If the connection is already gone when the widgets are built, the connection-lost dialog
        // is queued at once.
        if (!ConnectionManager.getInstance().isConnected()) {
            showConnectionLost();
        }
    }

    /**
     * Left empty because players are built from the server's GAME_DATA in setupPlayers().
     */
    @Override
    protected void createPlayers() {

    }

    @Override
    public void onTurnChanged(Hand hand) {

        super.onTurnChanged(hand);

        // Remote hands refresh their widget when the turn changes.
        if (hand instanceof WidgetHand) {
            ((WidgetHand) hand).updateWidget();
        }
    }

    @Override
    protected void finishGame(boolean removeLast) {

        // The timer stops first, so tick() can no longer trigger a timeout once the game is
        // finishing.
        countdown.stop();

        super.finishGame(removeLast);
    }

    @Override
    protected void logMove(int playerId, int action, String extra) {

        super.logMove(playerId, action, extra);

        // Only the local player's moves are sent: a JSON object with action GAME_MOVE, the move
        // code and the extra text.
        if (this.humanPlayer.getPlayerId() == playerId) {
            try {
                StringWriter writer = new StringWriter();
                JsonWriter jsonWriter = new JsonWriter(writer);
                jsonWriter.object().set("action", "GAME_MOVE").set("move", action).set("extra", extra).pop();
                jsonWriter.close();
                sendMessage(writer.toString());
            }
            catch (Exception ex) {
                MainGame.log("GameControllerOnline", "gameMovement: Error sending game move: " + ex.getMessage());
            }
        }
    }

    @Override
    protected void finishRound() {
        // The timer stops first. Every remote hand except the round winner then refreshes its
        // widget before the base class finishes the round.
        countdown.stop();
        for(Hand player : players) {
            if (player.getPlayerId() == lastWinnerId) continue;
            if (player instanceof WidgetHand) {
                WidgetHand widgetHand = (WidgetHand) player;
                widgetHand.updateWidget();
            }
        }
        super.finishRound();
    }
}
