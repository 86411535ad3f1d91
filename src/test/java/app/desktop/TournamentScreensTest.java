/*
 * Window tests of the tournament lobby, the tournament bracket, the three ranking tabs and the
 * rewarded video. Each test first builds server state through ProtocolPeer accounts, then checks
 * the screens against the server's own SCOREBOARD answers. Screen internals are read by reflection
 * with GameWindow.field, and rows, ids and tapRow find scoreboard rows and tap them at computed
 * coordinates. Every connected peer is tracked so the @After method can close them all and drop
 * the client's JVM-wide connection.
 */
package app.desktop;

import static app.desktop.GameWindow.field;
import static app.desktop.GameWindow.idle;
import static app.desktop.GameWindow.screen;
import static app.desktop.GameWindow.tapAt;
import static app.desktop.OnlineLobbyScreensTest.disconnectClient;
import static app.desktop.OnlineMatchScreenTest.multiplayer;
import static app.desktop.OnlineMatchScreenTest.multiplayerButtons;
import static app.desktop.OnlineMatchScreenTest.players;
import static app.desktop.OnlineMatchScreenTest.putSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.cards.Hand;
import app.game.AdListener;
import app.game.GameEvent;
import app.game.GamePlatform;
import app.game.MainGame;
import app.game.ResultCallback;
import app.game.RewardCallback;
import app.game3.AvatarManager;
import app.game3.ConnectionManager;
import app.tournament.ScoreBox;
import app.tournament.TournamentScreen;
import app.tournament.TournamentView;
import app.widget.ListItem;
import app.widget.SpriteButton;

import cards.ImageWidget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import dialogs.StatisticsDialog;

import game.manager.LanguageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import scoreboard.ScoreboardLoader;
import scoreboard.ScoreboardScreen;
import scoreboard.TabButton;
import scoreboard.TournamentScoreboardScreen;

import text.Label;

import ui.scroll.SeparatedScrollList;
import ui.scroll.Widget;

/**
 * Tournaments and rankings in a window against the server stand-in, with accounts the test made
 * through the protocol. From the main menu: Play (400, 260), Multiplayer (400, 360), then the multiplayer
 * section's Tournaments or Ranking button.
 */
public class TournamentScreensTest {
    /**
     * Holds only peers made by connected(); accounts that were only logged in have no socket to
     * close.
     */
    private final List<ProtocolPeer> peers = new ArrayList<>();

    @Before
    public void startServer() {
        // Cleared so each test starts signed out until it writes its own session with putSession.
        GameWindow.clearPreferences("jconfig", "gbtemp");
        StandInServer.start();
    }

    /** The client's connection is a singleton of the JVM: the next test starts without it. */
    @After
    public void disconnect() {
        for (ProtocolPeer peer : peers) peer.close();
        // Both calls go through the singleton, so the next test's MainGame finds no connection and
        // no listener from this one.
        ConnectionManager.getInstance().setListener(null);
        ConnectionManager.getInstance().disconnect();
    }

    @Test
    public void theLobbyShowsGoldsAndStatusACopaTournamentCostsFiveAndTheGoldRankingFollowsGolds() throws IOException {
        // me connects only to watch one video, then is closed and written as the client's session,
        // so the window signs in with an account holding 10 + 2 = 12 golds.
        ProtocolPeer me = connected();
        me.send("VIDEOVIEW");
        me.await("VIDEOVIEW");
        me.close();
        putSession(me);
        // The expected gold order follows from these accounts: rich 10 + 2 + 2 = 14, plain an
        // untouched 10, me 12 - 5 = 7, and poor below that after paying for its own tournament
        // start.
        ProtocolPeer rich = connected();
        rich.send("VIDEOVIEW");
        rich.send("VIDEOVIEW");
        rich.await("VIDEOVIEW");
        rich.await("VIDEOVIEW");
        ProtocolPeer plain = connected();
        ProtocolPeer poor = connected();
        poor.send(new JSONObject().put("action", "TOURNAMENT_START").put("tn_type", 1));
        poor.await("TOURNAMENT_START");

        GameWindow.run(new MainGame(), 60, lobby(),
                // TOURNAMENT_INFO: 10 golds to start, 2 for the video; no tournament open.
                game -> GameWindow.<ScoreBox>field(game.getScreen(), "goldCounter").getScore() == 12,
                idle(0.5f),
                game -> {
                    // Before joining, the status label must show the empty-tournament text.
                    assertEquals(LanguageManager.getString("tournament_empty"), status(game));
                    return tapAt(field(game.getScreen(), "playButton"));
                },
                idle(0.5f),
                // The second option of the prize menu: copas, 5 golds.
                game -> {
                    // The prize dialog's options are private, so their bounds are read by
                    // reflection and the tap goes to the centre of the second one; for example, x
                    // 100 and width 200 give x 200.
                    List<Object> options = field(field(game.getScreen(), "prizeDialog"), "typeButtons");
                    Rectangle bounds = field(options.get(1), "bounds");
                    return tapAt((int) (bounds.x + bounds.width / 2), (int) (bounds.y + bounds.height / 2));
                },
                game -> GameWindow.<ScoreBox>field(game.getScreen(), "goldCounter").getScore() == 7,
                game -> {
                    // Both the screen and the server's own GOLDS record must show 7, so the 5
                    // golds were charged on the server and not only on the label.
                    assertEquals(LanguageManager.getString("tournament_round_1"), status(game));
                    assertEquals(7, userScore(me, "GOLDS").getInt("golds"));
                    return true;
                },
                idle(0.5f),
                game -> tapAt(GameWindow.<List<Object>>field(game.getScreen(), "widgets").get(0)),
                screen(TournamentScoreboardScreen.class),
                game -> GameWindow.<ScoreboardLoader>field(game.getScreen(), "match").isLoaded()
                        && !rows(field(game.getScreen(), "match")).isEmpty(),
                game -> {
                    ScoreboardLoader board = field(game.getScreen(), "match");
                    // The other test's accounts may be listed too (the stand-in runs once per test class).
                    List<Integer> ids = ids(board);
                    // retainAll keeps the board's order while dropping other accounts, so the
                    // assertion checks only how these four rank against each other.
                    ids.retainAll(Arrays.asList(rich.id, plain.id, me.id, poor.id));
                    assertEquals(Arrays.asList(rich.id, plain.id, me.id, poor.id), ids);
                    // Row 0 must be rich, the account with the most golds, and its stats dialog
                    // must open for rich's id.
                    return tapRow(board, 0);
                },
                game -> statsShown(field(game.getScreen(), "scoreboardView"), rich.id));
    }

    @Test
    public void theRankingListsPlayersInTheServersOrderInEachTabAndOpensAPlayersStats() throws IOException {
        // This account never plays; it is only the client's session and the identity used for the
        // ranking requests below.
        ProtocolPeer me = ProtocolPeer.login("jdt_man_1");
        putSession(me);
        // Two matches: a, who put the last card, beats b once the game has gone quiet; d leaves c's match.
        ProtocolPeer a = connected(), b = connected(), c = connected(), d = connected();
        // Both rooms are created with the same settings; the loop below puts b into a's room by
        // its name and d into the other one.
        a.send(new JSONObject().put("action", "CREATE_GAMEROOM").put("room_limitpoints", 0)
                .put("room_numberopponents", 0).put("room_penalization", true));
        a.await("CREATE_GAMEROOM");
        c.send(new JSONObject().put("action", "CREATE_GAMEROOM").put("room_limitpoints", 0)
                .put("room_numberopponents", 0).put("room_penalization", true));
        c.await("CREATE_GAMEROOM");
        b.send("GET_ROOM_LIST");
        for (Object room : b.await("GET_ROOM_LIST").getJSONArray("list")) {
            // A room whose name ends in the creator's "Jugador" plus id is a's, so b joins it; any
            // other listed room gets d.
            ProtocolPeer joiner = ((JSONObject) room).getString("room_name").endsWith("Jugador" + a.id) ? b : d;
            joiner.send(new JSONObject().put("action", "JOIN_GAMEROOM").put("room_id", ((JSONObject) room).getInt("room_id")));
        }
        // All four wait for GAME_DATA, so both matches have started before anyone leaves.
        for (ProtocolPeer peer : Arrays.asList(a, b, c, d)) peer.await("GAME_DATA");
        d.close();
        a.send(new JSONObject().put("action", "GAME_MOVE").put("move", 0).put("extra", "1,0"));
        c.await("GAME_DISCONNECT");
        sleep(3500);
        b.close();
        a.await("GAME_DISCONNECT");

        GameWindow.run(new MainGame(), 60, multiplayer(),
                game -> tapAt(multiplayerButtons(game).get(3)),
                screen(ScoreboardScreen.class),
                game -> loaded(game, 0),
                game -> {
                    // The client shows the rows in the order the server sends them.
                    assertEquals(rankingIds(me, "WEEK"), ids(board(game, 0)));
                    // The tab is switched by tapping its selectedBody; the next step waits until
                    // currentTab and its rows match.
                    return tapAt(field(field(game.getScreen(), "monthTab"), "selectedBody"));
                },
                game -> loaded(game, 1),
                game -> {
                    assertEquals(rankingIds(me, "MONTH"), ids(board(game, 1)));
                    assertTrue(GameWindow.<TabButton>field(game.getScreen(), "monthTab").isSelected());
                    return tapAt(field(field(game.getScreen(), "historicalTab"), "selectedBody"));
                },
                game -> loaded(game, 2),
                game -> {
                    assertEquals(rankingIds(me, "ALWAYS"), ids(board(game, 2)));
                    // The row tapped is index 2, and statsShown checks the dialog against the id
                    // read from that same row.
                    return tapRow(board(game, 2), 2);
                },
                game -> statsShown(field(game.getScreen(), "scoreboardPanel"), ids(board(game, 2)).get(2)));
    }

    @Test
    public void playPairsTheClientWithAnotherTournamentPlayerStartsTheMatchAndTheBracketShowsTheWonRound()
            throws InterruptedException, IOException {
        // me joins a type 0 tournament and then closes, so the window's client takes over the same
        // account through putSession.
        ProtocolPeer me = connected();
        me.send(new JSONObject().put("action", "TOURNAMENT_START").put("tn_type", 0));
        me.await("TOURNAMENT_START");
        me.close();
        putSession(me);
        // The rival joins the same type and asks to play, waiting for ROOM_WAITING, so it is
        // already waiting when the client taps Play.
        ProtocolPeer rival = connected();
        rival.send(new JSONObject().put("action", "TOURNAMENT_START").put("tn_type", 0));
        rival.await("TOURNAMENT_START");
        rival.send("TOURNAMENT_PLAY");
        rival.await("ROOM_WAITING");

        GameWindow.run(new MainGame(), 60, lobby(),
                game -> status(game).equals(LanguageManager.getString("tournament_round_1")), idle(0.5f),
                game -> tapAt(field(game.getScreen(), "playButton")),
                screen(game.screen.OnlineGameScreen.class),
                game -> players(game).size() == 2,
                game -> {
                    // The match must hold exactly the client and the rival.
                    assertEquals(new HashSet<>(Arrays.asList(me.id, rival.id)), playerIds(game));
                    // The rival leaves: the client has won the first round.
                    rival.close();
                    return true;
                },
                game -> players(game).size() == 1);
        disconnectClient();

        // A second window run opens the lobby again, where the status must now read round 2.
        GameWindow.run(new MainGame(), 30, lobby(),
                game -> status(game).equals(LanguageManager.getString("tournament_round_2")), idle(0.5f),
                game -> tapAt(field(game.getScreen(), "infoButton")),
                game -> GameWindow.<TournamentView>field(game.getScreen(), "bracket").isVisible(),
                game -> {
                    TournamentView bracket = field(game.getScreen(), "bracket");
                    // First round: the rival in the opponent's slot, the client on to the second round's slot.
                    assertSame(avatar("jdt_woman_2"), slot(bracket, 1));
                    assertSame(avatar("jdt_man_1"), slot(bracket, 2));
                    // The first match's line buttons are compared by identity: lines[0] must use
                    // the screen's winning-line region and lines[1] the plain one.
                    SpriteButton[] lines = field(GameWindow.<List<Object>>field(bracket, "matches").get(0), "slots");
                    assertSame(field(game.getScreen(), "lineHorizontalWin"), field(lines[0], "image"));
                    assertSame(field(game.getScreen(), "lineHorizontal"), field(lines[1], "image"));
                    return true;
                });
    }

    @Test
    public void theVideoButtonPlaysTheRewardedAdAndItsGoldsReachTheLobbyAndTheStandIn() throws IOException {
        // Logged in only; RewardedAdPlatform finishes the ad at once, so tapping the video button
        // should add 2 golds.
        ProtocolPeer me = ProtocolPeer.login("jdt_man_1");
        putSession(me);
        GameWindow.run(new MainGame(new RewardedAdPlatform()), 60, lobby(),
                game -> GameWindow.<ScoreBox>field(game.getScreen(), "goldCounter").getScore() == 10, idle(0.5f),
                game -> tapAt(field(game.getScreen(), "videoButton")),
                game -> GameWindow.<ScoreBox>field(game.getScreen(), "goldCounter").getScore() == 12);
        // Checked after the window closes, against the server's own record, so the reward has to
        // reach the server and not only the counter.
        assertEquals(12, userScore(me, "GOLDS").getInt("golds"));
    }

    private ProtocolPeer connected() {
        // Every call logs in a new account with the starting golds; the jdt_woman_2 avatar is the
        // one the bracket test expects in the rival's slot.
        ProtocolPeer peer = ProtocolPeer.login("jdt_woman_2").connect();
        peers.add(peer);
        return peer;
    }

    /** From the start to the tournament lobby: Play, Multiplayer, Tournaments. */
    private static GameWindow.Step lobby() {
        // Index 2 of the multiplayer buttons is Tournaments.
        return GameWindow.steps(multiplayer(), game -> tapAt(multiplayerButtons(game).get(2)),
                screen(TournamentScreen.class));
    }

    private static Set<Integer> playerIds(MainGame game) {
        Set<Integer> ids = new HashSet<>();
        for (Hand player : players(game)) ids.add(player.getPlayerId());
        return ids;
    }

    private static TextureRegion avatar(String key) {
        // assertSame compares against the region instance held by AvatarManager, so the bracket
        // has to draw that same instance.
        return AvatarManager.getInstance().getAvatar(key).getRegion();
    }

    /** The avatar drawn in the bracket's slot with this index (null while the slot shows no avatar). */
    private static TextureRegion slot(TournamentView bracket, int index) {
        ImageWidget slot = GameWindow.<List<ImageWidget>>field(bracket, "imageSlots").get(index);
        // Returns null for an empty slot, so an assertSame against an avatar fails instead of
        // throwing a NullPointerException.
        return slot.getTexture() == null ? null : slot.getTexture().getRegion();
    }

    private static JSONObject scoreboard(ProtocolPeer account, String type) {
        // Asks for the ranking as this account, with empty nick and avatar; the reply's data holds
        // both the list and the account's own user_score.
        return ProtocolPeer.request(new JSONObject().put("action", "SCOREBOARD").put("type", type).put("id", account.id)
                .put("code", account.code).put("nick", "").put("avatar", "")).getJSONObject("data");
    }

    private static JSONObject userScore(ProtocolPeer account, String type) {
        return scoreboard(account, type).getJSONObject("user_score");
    }

    /** The player ids of the server's ranking of this type, in the order it sends them. */
    private static List<Integer> rankingIds(ProtocolPeer account, String type) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : scoreboard(account, type).getJSONArray("list")) ids.add(((JSONObject) row).getInt("id"));
        return ids;
    }

    private static String status(MainGame game) {
        return GameWindow.<Label>field(game.getScreen(), "statusLabel").getText();
    }

    private static ScoreboardLoader board(MainGame game, int tab) {
        // Boards are indexed by tab; the tests match 0 with WEEK, 1 with MONTH and 2 with ALWAYS.
        return GameWindow.<ScoreboardLoader[]>field(game.getScreen(), "boards")[tab];
    }

    /** The tab is shown and its rows have arrived. */
    private static boolean loaded(MainGame game, int tab) {
        // The cast unboxes the reflected Integer so the tab is compared by value, not by
        // reference.
        return (int) GameWindow.<Integer>field(game.getScreen(), "currentTab") == tab
                && board(game, tab).isLoaded() && !rows(board(game, tab)).isEmpty();
    }

    private static List<ListItem> rows(ScoreboardLoader board) {
        List<ListItem> rows = new ArrayList<>();
        // Only ListItem entries count as rows; any other widget in the scroll is skipped, so row
        // indexes match the server's list.
        for (Widget item : board.getListView().getScroll().getItems()) {
            if (item instanceof ListItem) rows.add((ListItem) item);
        }
        return rows;
    }

    /** Player ids of the rows (PlayerStatsRow and PlayerScoreRow keep the id as the seat). */
    private static List<Integer> ids(ScoreboardLoader board) {
        List<Integer> ids = new ArrayList<>();
        // The reflected seat field is unboxed into the list of ids.
        for (ListItem row : rows(board)) ids.add(field(row, "seat"));
        return ids;
    }

    /** A tap in the middle of the row with this index (rows stack down from the list's top). */
    private static boolean tapRow(ScoreboardLoader board, int index) {
        SeparatedScrollList scroll = board.getListView().getScroll();
        List<ListItem> rows = rows(board);
        // Starts from the list's top plus the scroll offset and steps down past each earlier row,
        // its spacing and any separator. For example, top 500, offset 0, rows 60 high, spacing 4
        // and separators 2 put row 2's top at 500 - 2 × 66 = 368, so the tap lands at y 338.
        float top = scroll.getTop() + scroll.getScrollPosition();
        for (int i = 0; i < index; i++) {
            top -= rows.get(i).getHeight() + scroll.getItemSpacing() + (scroll.isSeparatorEnabled() ? scroll.getSeparatorHeight() : 0);
        }
        // The x coordinate is the row's horizontal middle, measured from the scroll's left edge.
        int x = (int) (scroll.getLeft() + rows.get(index).getWidth() / 2);
        int y = (int) (top - rows.get(index).getHeight() / 2);
        return tapAt(x, y);
    }

    private static boolean statsShown(StatisticsDialog dialog, int playerId) {
        // Returns false while the dialog is hidden so the step is polled again; once it is shown,
        // the id and the "Jugador" plus id name must match.
        if (!dialog.isVisible()) return false;
        assertEquals(playerId, (int) GameWindow.<Integer>field(dialog, "playerId"));
        assertTrue(GameWindow.<Label>field(dialog, "nameActual").getText().contains("Jugador" + playerId));
        return true;
    }

    private static void sleep(long ms) {
        try {
            // An interruption is turned into an AssertionError so callers need not declare it.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A device platform whose rewarded ad is watched to the end at once (AdManager's order of calls); the rest does nothing. */
    private static class RewardedAdPlatform implements GamePlatform {
        /**
         * All three callbacks run synchronously, before showRewarded returns.
         */
        @Override public void showRewarded(RewardCallback callback) {
            callback.onShown();
            callback.onComplete();
            callback.onDismissed();
        }

        /** Online: the multiplayer menu opens only when signed in. */
        @Override public boolean isNetworkConnected() { return true; }

        /**
         * The remaining overrides do nothing or return null or false.
         */
        @Override public void reportScreen(String message) {}
        @Override public String getVersionName() { return null; }
        @Override public String getCountry() { return null; }
        @Override public String getLanguage() { return null; }
        @Override public String getPlatformName() { return null; }
        @Override public void openStorePage() {}
        @Override public void reportEvent(GameEvent event, String extra) {}
        @Override public void preloadInterstitial() {}
        @Override public void loginFacebook(ResultCallback callback) {}
        @Override public void setAdListener(AdListener adListener) {}
        @Override public void showInterstitial() {}
        @Override public void setRewardListener(RewardCallback callback) {}
        @Override public boolean isTutorialRequired() { return false; }
        @Override public boolean isRewardedAdReady() { return false; }
        @Override public boolean isInterstitialReady() { return false; }
    }
}
