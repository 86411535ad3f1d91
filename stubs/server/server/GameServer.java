// Stand-in for the game's server (the real one can't be had): one program speaking the client's protocol.
package server;

import app.game3.MessageCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Port 9502: the persistent line connection (handshake, lobby, rooms, quick game, chat, match relay,
 * tournaments). Port 9501: one-shot requests (LOGIN, GET_SCORE, REPORT_USER, SCOREBOARD). Every line
 * after the raw handshake line goes through {@link MessageCodec}. All state sits in this object and is
 * changed under its lock; accounts are kept in a JSON file (argument 1, default
 * target/server-state.json). It listens on 127.0.0.1 only.
 */
public class GameServer {
    /**
     * The handshake refuses any client whose "version" field differs from this number, with error
     * 160, before the account is even checked.
     */
    static final int VERSION = 20;
    /**
     * Indexed by room_limitpoints (0 to 2) from CREATE_GAMEROOM; quick games always use index 1
     * (100 points) and tournament rooms index 0 (50 points).
     */
    static final int[] LIMIT_POINTS = {50, 100, 200};
    /**
     * Indexed by tn_type 0 to 3, the same index used for tournamentsWon; the cost is taken from
     * golds when TOURNAMENT_START succeeds, so type 0 is free.
     */
    static final int[] TOURNAMENT_COST = {0, 5, 10, 20};
    /**
     * A player who wins the match of this round finishes the tournament as its winner; a loss in
     * any round finishes it at once.
     */
    static final int TOURNAMENT_ROUNDS = 4;
    /**
     * Only accounts created here start with this; accounts read by load keep their stored golds.
     */
    static final int START_GOLDS = 10;
    /**
     * Added to the account on each VIDEOVIEW message and saved straight away.
     */
    static final int VIDEO_GOLDS = 2;
    /**
     * Length of ROOM_COUNTING before the room moves to ROOM_CONFIRM by itself.
     */
    static final int COUNT_SECONDS = 5;
    /**
     * Members who have not sent PLAYER_CONFIRM this many seconds after ROOM_CONFIRM have their
     * connection closed.
     */
    static final int CONFIRM_SECONDS = 10;
    /**
     * joinChat refuses a newcomer once this many sessions are in the lobby chat.
     */
    static final int CHAT_LIMIT = 100;
    /**
     * Only the newest messages up to this count are kept, and each joiner receives them.
     */
    static final int CHAT_HISTORY = 30;
    /**
     * Counted per reason and per reported account, from distinct reporter ids.
     */
    static final int REPORTS_FOR_BAN = 3;
    /**
     * One hour; a ban's end time is now plus this.
     */
    static final long BAN_MS = 60 * 60 * 1000L;
    /**
     * Report reason index to ban type: reason 0 gives type 1, reason 1 type 4, reason 2 type 2
     * (BAN_CHAT), reason 3 type 3 (BAN_MULTIPLAYER).
     */
    static final int[] BAN_FOR_REASON = {1, 4, 2, 3};
    /**
     * BAN_CHAT blocks CHAT_MSG and GAME_CHAT, BAN_MULTIPLAYER refuses the handshake,
     * BAN_ROOM_CREATE refuses CREATE_GAMEROOM; each check uses the remaining milliseconds of that
     * type.
     */
    static final int BAN_CHAT = 2, BAN_MULTIPLAYER = 3, BAN_ROOM_CREATE = 5;
    // A new deck is sent after every PUTS_PER_DECK cards played. A round's winner plays at least the
    // dealt hand (Dealer.HAND_SIZE, 5), so the decks stay ahead of the rounds.
    static final int PUTS_PER_DECK = 5;
    // The client's move clock is 30 s; a game quiet for longer, or quiet after a card put (the
    // next turn would have started), has ended, and leaving it is no abandonment.
    static final long GAME_QUIET_MS = 35000, ROUND_END_QUIET_MS = 3000;
    /**
     * Score is 3 per win plus 1 per loss and nothing for an abandonment; 2 wins, 1 loss and 1
     * abandonment give 7.
     */
    static final int WIN_POINTS = 3, LOSE_POINTS = 1;
    /**
     * Stored as the second element of each result and used directly as the index into the stats
     * array.
     */
    static final int OUTCOME_WIN = 0, OUTCOME_LOSE = 1, OUTCOME_ABANDON = 2;

    final File stateFile;
    /**
     * A TreeMap keyed by id, so save and the equal-score order of ranking go through accounts in
     * ascending id order.
     */
    final Map<Integer, Account> accounts = new TreeMap<>();
    /**
     * At most one live session per account id; a new handshake for the same id closes the previous
     * socket and takes its place.
     */
    final Map<Integer, Session> online = new HashMap<>();
    /**
     * Rooms still gathering players; a room leaves this list when its match starts or its last
     * member leaves.
     */
    final List<Room> rooms = new ArrayList<>();
    /**
     * Lobby chat members in the order they joined; used both for the member list and for relaying.
     */
    final List<Session> chat = new ArrayList<>();
    /**
     * Oldest first; chatMessage drops the head once the size passes CHAT_HISTORY.
     */
    final LinkedList<JSONObject> chatHistory = new LinkedList<>();
    /**
     * A single thread runs every delayed job (countdowns, confirm deadlines, match start,
     * GAME_DATA), and each job takes the server lock before touching state.
     */
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    /**
     * Used for the account codes and every shuffle (seats and decks).
     */
    final Random random = new SecureRandom();
    /**
     * Read once from the system property server.gcor; when true only accounts with a Facebook id
     * may join the lobby chat, and the flag is sent to the client in the handshake reply as
     * "gcor".
     */
    final boolean chatOnlyRegistered = Boolean.getBoolean("server.gcor");
    /**
     * load raises this past the highest stored id, so new accounts never reuse an id from the
     * file.
     */
    int nextAccountId = 1;
    /**
     * Not saved; room ids restart at 1 on each run and are taken by Room's field initializer.
     */
    int nextRoomId = 1;

    /**
     * The first argument is the state file path. load runs before both listeners so stored
     * accounts exist before the first request; main then returns while the accept threads keep the
     * process running.
     */
    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer(new File(args.length > 0 ? args[0] : "target/server-state.json"));
        server.load();
        server.listen(9501, true);
        server.listen(9502, false);
        System.out.println("Game server stand-in on 127.0.0.1:9501 and 127.0.0.1:9502, state " + server.stateFile);
    }

    /**
     * Nothing is read here; load must be called before the server answers anything.
     */
    GameServer(File stateFile) {
        this.stateFile = stateFile;
    }

    /**
     * One thread loops on accept forever and starts a new thread per connection: request for the
     * one-shot port, a Session for the line port. Accept failures are logged and the loop goes on.
     */
    void listen(int port, final boolean oneShot) throws IOException {
        final ServerSocket serverSocket = new ServerSocket();
        // Set before bind so a restarted server can take the port while old connections are still
        // closing.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    // Messages are short single lines; disabling Nagle's algorithm sends each one
                    // without waiting to batch.
                    socket.setTcpNoDelay(true);
                    new Thread(oneShot ? () -> request(socket) : new Session(socket)).start();
                } catch (IOException e) {
                    log("accept " + port + ": " + e.getMessage());
                }
            }
        }).start();
    }

    static void log(String text) {
        System.out.println(text);
    }

    /**
     * With a null action the reply carries only the status, as the one-shot port answers;
     * line-port messages name their action so the client can route them.
     */
    static JSONObject ok(String action) {
        JSONObject o = new JSONObject().put("status", "OK");
        return action == null ? o : o.put("action", action);
    }

    /**
     * Same shape as ok, with the numeric error code and a text for the player.
     */
    static JSONObject error(String action, int code, String description) {
        JSONObject o = new JSONObject().put("status", "ERROR").put("error_code", code).put("description", description);
        return action == null ? o : o.put("action", action);
    }

    // ---------------------------------------------------------------- accounts and records

    static class Account {
        int id;
        /**
         * A random hex string that must accompany the id in LOGIN, the handshake, REPORT_USER and
         * SCOREBOARD; session() checks it.
         */
        String code;
        String nick;
        String avatar = "";
        /**
         * 0 means no Facebook link; LOGIN with a non-zero id_fb sets it.
         */
        long fbId;
        int golds = START_GOLDS;
        /**
         * Wins per tournament type 0 to 3, reported as tnw_bastos, tnw_copas, tnw_espadas and
         * tnw_oros in that order.
         */
        int[] tournamentsWon = new int[4];
        /**
         * Null until the first TOURNAMENT_START; a finished tournament stays here so its result
         * can still be shown, until a new one replaces it.
         */
        Tournament tournament;
        /**
         * Ban type to end time in epoch milliseconds; expired entries are kept and banLeft simply
         * gives 0 for them.
         */
        final Map<Integer, Long> bans = new HashMap<>();
        /**
         * Report reason to the ids of distinct reporters; the set is cleared when it reaches
         * REPORTS_FOR_BAN and the ban is applied.
         */
        final Map<Integer, Set<Integer>> reports = new HashMap<>();
        /**
         * Each entry is {time in milliseconds, outcome code}; the whole history is kept and the
         * period boards filter it by time.
         */
        final List<long[]> results = new ArrayList<>();

        /**
         * Remaining milliseconds of the ban, 0 when there is no entry or its end has passed.
         */
        long banLeft(int type) {
            Long end = bans.get(type);
            return end == null ? 0 : Math.max(0, end - System.currentTimeMillis());
        }

        /**
         * The chat form (id and name) plus the avatar, used in room and match messages.
         */
        JSONObject player() {
            return chatPlayer().put("avatar", avatar);
        }

        JSONObject chatPlayer() {
            return new JSONObject().put("id", id).put("name", nick);
        }

        /** {wins, losses, abandons} since the given time. */
        int[] stats(long since) {
            // Counts every result at or after the given time; a since of 0 covers the whole
            // history.
            int[] s = new int[3];
            for (long[] r : results) {
                // r[1] is the outcome code 0, 1 or 2, so it indexes wins, losses or abandonments.
                if (r[0] >= since) s[(int) r[1]]++;
            }
            return s;
        }

        /**
         * For example 2 wins, 1 loss and 1 abandonment give win 2, lose 1, abandonment 1, score 7;
         * golds are the same for every period.
         */
        JSONObject score(long since) {
            int[] s = stats(since);
            return new JSONObject().put("id", id).put("nick", nick).put("avatar", avatar).put("win", s[0])
                    .put("lose", s[1]).put("abandonment", s[2]).put("score", WIN_POINTS * s[0] + LOSE_POINTS * s[1])
                    .put("golds", golds);
        }
    }

    /**
     * A new tournament starts at round 1 with result true; result only turns false on a loss.
     */
    static class Tournament {
        int type;
        int round = 1;
        boolean finished;
        boolean result = true;
        /**
         * One "opponentId,avatar" entry per played match, joined with ";", appended by
         * tournamentResult.
         */
        String opponents = "";
    }

    /**
     * Ids are handed out in sequence, the code is random and the nick is "Jugador" plus the id;
     * the caller saves.
     */
    Account createAccount(String avatar) {
        Account a = new Account();
        a.id = nextAccountId++;
        // The mask clears the sign bit so the code is the hex of a non-negative number.
        a.code = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        a.nick = "Jugador" + a.id;
        a.avatar = avatar;
        accounts.put(a.id, a);
        return a;
    }

    /**
     * Null for an unknown id or a code that does not match; callers answer that with error 110.
     */
    Account session(int id, String code) {
        Account a = accounts.get(id);
        return a != null && a.code.equals(code) ? a : null;
    }

    /**
     * Only appends; the caller decides when to save.
     */
    void record(Account a, int outcome) {
        a.results.add(new long[] {System.currentTimeMillis(), outcome});
    }

    /**
     * A missing file leaves the server with no accounts. Every key that save writes is read back
     * with get, except the optional "tn", so a file without one of them makes load throw and main
     * stop.
     */
    void load() throws IOException {
        if (!stateFile.exists()) return;
        JSONArray list = new JSONObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Account a = new Account();
            a.id = o.getInt("id");
            a.code = o.getString("code");
            a.nick = o.getString("nick");
            a.avatar = o.getString("avatar");
            a.fbId = o.getLong("fb");
            a.golds = o.getInt("golds");
            for (int t = 0; t < 4; t++) a.tournamentsWon[t] = o.getJSONArray("tnw").getInt(t);
            // Absent when the account never started a tournament, since save writes "tn" only
            // then.
            JSONObject tn = o.optJSONObject("tn");
            if (tn != null) {
                a.tournament = new Tournament();
                a.tournament.type = tn.getInt("type");
                a.tournament.round = tn.getInt("round");
                a.tournament.finished = tn.getBoolean("finished");
                a.tournament.result = tn.getBoolean("result");
                a.tournament.opponents = tn.getString("opponents");
            }
            JSONObject bans = o.getJSONObject("bans");
            // JSON object keys are strings, so ban types and report reasons are parsed back to
            // integers.
            for (String k : bans.keySet()) a.bans.put(Integer.parseInt(k), bans.getLong(k));
            JSONObject reports = o.getJSONObject("reports");
            for (String k : reports.keySet()) {
                Set<Integer> from = new HashSet<>();
                for (Object id : reports.getJSONArray(k)) from.add((Integer) id);
                a.reports.put(Integer.parseInt(k), from);
            }
            JSONArray results = o.getJSONArray("results");
            for (int r = 0; r < results.length(); r++) {
                a.results.add(new long[] {results.getJSONArray(r).getLong(0), results.getJSONArray(r).getLong(1)});
            }
            accounts.put(a.id, a);
            // Keeps the next id above every stored one, whatever order the file lists accounts in.
            nextAccountId = Math.max(nextAccountId, a.id + 1);
        }
    }

    /**
     * Rewrites the whole file on each change, always under the server lock. A write failure is
     * only logged; the state stays in memory and the next save tries again.
     */
    void save() {
        JSONArray list = new JSONArray();
        for (Account a : accounts.values()) {
            JSONObject o = new JSONObject().put("id", a.id).put("code", a.code).put("nick", a.nick).put("avatar", a.avatar)
                    .put("fb", a.fbId).put("golds", a.golds).put("tnw", new JSONArray(a.tournamentsWon))
                    .put("bans", new JSONObject(a.bans)).put("reports", new JSONObject(a.reports))
                    .put("results", new JSONArray(a.results));
            if (a.tournament != null) {
                o.put("tn", new JSONObject().put("type", a.tournament.type).put("round", a.tournament.round)
                        .put("finished", a.tournament.finished).put("result", a.tournament.result)
                        .put("opponents", a.tournament.opponents));
            }
            list.put(o);
        }
        try {
            // Creates the folder of the default target/server-state.json path when it does not
            // exist.
            if (stateFile.getParentFile() != null) stateFile.getParentFile().mkdirs();
            Files.write(stateFile.toPath(), new JSONObject().put("accounts", list).toString(1).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            log("save: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- port 9501, one-shot requests

    void request(Socket socket) {
        // One request, one reply: the socket closes when this block ends.
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = MessageCodec.decode(in.readLine());
            if (line == null) return;
            JSONObject reply;
            // Taken because session threads and timer jobs change the same accounts.
            synchronized (this) {
                reply = answer(new JSONObject(line));
            }
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            writeLine(out, reply);
        } catch (Exception e) {
            log("request: " + e);
        }
    }

    /**
     * The encoded message goes out as a single line and is flushed at once, since the other side
     * reads line by line.
     */
    static void writeLine(BufferedWriter out, JSONObject message) throws IOException {
        out.write(MessageCodec.encode(message.toString()));
        out.newLine();
        out.flush();
    }

    /**
     * GET_SCORE needs no code: any id gets that account's all-time score and its position on the
     * ALWAYS board. Anything else unknown gets error 400.
     */
    JSONObject answer(JSONObject q) {
        String action = q.optString("action");
        if (action.equals("LOGIN")) {
            return login(q);
        } else if (action.equals("GET_SCORE")) {
            Account a = accounts.get(q.optInt("id", -1));
            if (a == null) return error(null, 404, "Jugador desconocido");
            return ok(null).put("data", a.score(0).put("position", rank(a, "ALWAYS")));
        } else if (action.equals("REPORT_USER")) {
            return report(q);
        } else if (action.equals("SCOREBOARD")) {
            return scoreboard(q);
        }
        return error(null, 400, "Acción desconocida");
    }

    /**
     * Without id_fb a new account is always created (CREATE). With id_fb, an account already
     * holding that Facebook id is returned (RECOVER); otherwise a valid id and code link that
     * account to it (LINK); otherwise a new one is created and linked.
     */
    JSONObject login(JSONObject q) {
        String avatar = q.optString("avatar", "");
        long fbId = q.optLong("id_fb", 0);
        String type = "CREATE";
        Account a = null;
        if (fbId != 0) {
            // Goes through every account; if several held the same Facebook id, the last one in id
            // order would win.
            for (Account b : accounts.values()) {
                if (b.fbId == fbId) a = b;
            }
            if (a != null) {
                type = "RECOVER";
            } else {
                try {
                    // id arrives as a string; a non-numeric one simply means no account to link.
                    a = session(Integer.parseInt(q.optString("id", "")), q.optString("code", ""));
                } catch (NumberFormatException e) {
                    a = null;
                }
                if (a != null) type = "LINK";
            }
        }
        if (a == null) a = createAccount(avatar);
        // Applies to the recovered, linked or newly created account alike; the Facebook name
        // replaces the nick only when it is not blank.
        if (fbId != 0) {
            a.fbId = fbId;
            if (!q.optString("u_name", "").trim().isEmpty()) a.nick = q.getString("u_name").trim();
        }
        // An empty avatar keeps the stored one.
        if (!avatar.isEmpty()) a.avatar = avatar;
        save();
        log("LOGIN " + type + " " + a.id);
        // The trophies list is always empty.
        return ok(null).put("type", type).put("data", new JSONObject().put("id", a.id).put("code", a.code)
                .put("nick", a.nick).put("avatar", a.avatar).put("trophies", new JSONArray()));
    }

    /** Reports of one reason from REPORTS_FOR_BAN different players ban the reported account. */
    JSONObject report(JSONObject q) {
        // The reporter must prove its session; the reported account only has to exist. For
        // example, three different players reporting reason 2 give the account a one-hour ban of
        // type 2, and the count starts again from zero. A repeated report from the same player
        // adds nothing, as the reporters form a set.
        Account from = session(q.optInt("from_id", -1), q.optString("from_code"));
        Account to = accounts.get(q.optInt("to_id", -1));
        int reason = q.optInt("reason", -1);
        if (from == null) return error(null, 110, "Sesión no válida");
        if (to == null || reason < 0 || reason >= BAN_FOR_REASON.length) return error(null, 400, "Denuncia no válida");
        Set<Integer> reporters = to.reports.computeIfAbsent(reason, k -> new HashSet<>());
        reporters.add(from.id);
        if (reporters.size() >= REPORTS_FOR_BAN) {
            // put replaces any earlier end time, so a new ban runs one hour from now rather than
            // adding to what was left.
            to.bans.put(BAN_FOR_REASON[reason], System.currentTimeMillis() + BAN_MS);
            reporters.clear();
            log("BAN " + to.id + " type " + BAN_FOR_REASON[reason]);
        }
        save();
        return ok(null);
    }

    /**
     * WEEK gives local midnight of this week's Monday (on a Wednesday, two days back), MONTH
     * midnight of the 1st; ALWAYS, GOLDS or anything else give 0, meaning all time.
     */
    static long periodStart(String type) {
        LocalDate today = LocalDate.now();
        LocalDate start;
        if (type.equals("WEEK")) start = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        else if (type.equals("MONTH")) start = today.withDayOfMonth(1);
        else return 0;
        return start.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Sorts by golds for GOLDS and by score otherwise, both descending, then by wins descending,
     * then by id ascending: reversed() flips the first two keys only. Example: A with score 7 and
     * 2 wins comes before B with score 7 and 1 win.
     */
    List<Account> ranking(String type) {
        final long since = periodStart(type);
        final boolean byGolds = type.equals("GOLDS");
        List<Account> list = new ArrayList<>(accounts.values());
        list.sort(Comparator.comparingInt((Account a) -> byGolds ? a.golds : a.score(since).getInt("score"))
                .thenComparingInt(a -> a.stats(since)[0]).reversed().thenComparingInt(a -> a.id));
        return list;
    }

    /**
     * 1-based position; an account not in the map would get 0.
     */
    int rank(Account a, String type) {
        return ranking(type).indexOf(a) + 1;
    }

    /**
     * The list holds at most the first 100 ranked accounts, skipping those with no results in the
     * period except on the GOLDS board; the caller's own score and position come back in
     * user_score even when it is not in the list.
     */
    JSONObject scoreboard(JSONObject q) {
        Account me = session(q.optInt("id", -1), q.optString("code"));
        String type = q.optString("type");
        if (me == null) return error(null, 110, "Sesión no válida");
        if (!type.equals("WEEK") && !type.equals("MONTH") && !type.equals("ALWAYS") && !type.equals("GOLDS")) {
            return error(null, 400, "Clasificación desconocida");
        }
        long since = periodStart(type);
        List<Account> ranked = ranking(type);
        JSONArray list = new JSONArray();
        for (Account a : ranked) {
            int[] s = a.stats(since);
            // The loop runs over every account but stops adding once 100 are listed.
            if (list.length() < 100 && (type.equals("GOLDS") || s[0] + s[1] + s[2] > 0)) list.put(a.score(since));
        }
        JSONObject user = me.score(since).put("position", ranked.indexOf(me) + 1);
        return ok(null).put("data", new JSONObject().put("list", list).put("user_score", user));
    }

    // ---------------------------------------------------------------- port 9502, the persistent connection

    class Session implements Runnable {
        final Socket socket;
        /**
         * Set in run before the handshake reply, which is the first send.
         */
        BufferedWriter out;
        /**
         * Set only by a successful handshake; stays null for a refused connection.
         */
        Account account;
        /**
         * A session is in at most one room or one match: the join paths refuse when either is set,
         * and startMatch moves each member from room to match.
         */
        Room room;
        Match match;

        Session(Socket socket) {
            this.socket = socket;
        }

        /**
         * Locks the socket so lines written from different threads (timer jobs and other sessions'
         * handlers) never interleave. A write failure closes the socket, which ends this session's
         * read loop and its cleanup.
         */
        void send(JSONObject message) {
            try {
                synchronized (socket) {
                    writeLine(out, message);
                }
            } catch (IOException e) {
                close();
            }
        }

        /**
         * May run more than once (failed send, replaced session, unconfirmed drop, end of run);
         * errors are ignored.
         */
        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        /**
         * The first line is the handshake, read as raw JSON; every later line is decoded first. A
         * refused handshake still gets its reply before the connection ends. Each message is
         * handled under the server lock, and whatever ends the loop, the finally block closes the
         * socket and removes the session from chat, room, match and the online map.
         */
        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                String first = in.readLine();
                if (first == null) return;
                JSONObject reply;
                synchronized (GameServer.this) {
                    reply = handshake(this, new JSONObject(first));
                }
                send(reply);
                // account stays null when the handshake was refused, so only accepted sessions
                // read messages.
                if (account == null) return;
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject message;
                    try {
                        // A line that fails to decode or parse is logged and skipped; the
                        // connection stays open.
                        message = new JSONObject(MessageCodec.decode(line));
                    } catch (RuntimeException e) {
                        log("unreadable line from " + account.id + ": " + line);
                        continue;
                    }
                    synchronized (GameServer.this) {
                        handle(this, message);
                    }
                }
            } catch (Exception e) {
                log("session " + (account == null ? "-" : account.id) + ": " + e);
            } finally {
                close();
                synchronized (GameServer.this) {
                    leaveAll(this);
                }
            }
        }
    }

    /**
     * The version is checked before the session result is used, so an outdated client gets 160
     * even with a bad code. A live connection for the same account is closed and replaced. A new
     * nick or avatar is stored, and saved only when it differs. The reply lists bans still running
     * with their remaining milliseconds.
     */
    JSONObject handshake(Session s, JSONObject h) {
        Account a = session(h.optInt("id", -1), h.optString("code"));
        if (h.optInt("version", -1) != VERSION) return error(null, 160, "Versión del juego desactualizada");
        if (a == null) return error(null, 110, "Sesión no válida");
        if (a.banLeft(BAN_MULTIPLAYER) > 0) return error(null, 600, "Expulsado").put("time_end", a.banLeft(BAN_MULTIPLAYER));
        Session old = online.get(a.id);
        if (old != null) old.close();
        online.put(a.id, s);
        s.account = a;
        String avatar = h.optString("avatar", "");
        String nick = h.optString("nick", "");
        // && binds tighter than ||: a non-empty avatar that differs, or a non-empty nick that
        // differs, causes the update.
        if (!avatar.isEmpty() && !avatar.equals(a.avatar) || !nick.isEmpty() && !nick.equals(a.nick)) {
            if (!avatar.isEmpty()) a.avatar = avatar;
            if (!nick.isEmpty()) a.nick = nick;
            save();
        }
        JSONArray bans = new JSONArray();
        for (int type : a.bans.keySet()) {
            if (a.banLeft(type) > 0) bans.put(new JSONObject().put("type", type).put("time_end", a.banLeft(type)));
        }
        log("CONNECT " + a.id);
        return ok(null).put("nick", a.nick).put("avatar", a.avatar).put("bans", bans).put("gcor", chatOnlyRegistered);
    }

    /**
     * ACTIVE does nothing beyond keeping the connection in use. Unknown actions are logged and get
     * no reply.
     */
    void handle(Session s, JSONObject m) {
        String action = m.optString("action");
        switch (action) {
            case "ACTIVE":
                break;
            case "GET_ROOM_LIST":
                roomList(s);
                break;
            case "CREATE_GAMEROOM":
                createRoom(s, m);
                break;
            case "JOIN_GAMEROOM":
                joinRoom(s, m.optInt("room_id", -1));
                break;
            case "JOIN_QUICK_GAME":
                quickGame(s);
                break;
            case "GET_ROOM_DATA":
                roomData(s);
                break;
            case "PLAYER_CONFIRM":
                confirm(s);
                break;
            case "DISCONNECT_ROOM":
                // Read before leaveRoom clears s.room. Leaving an ordinary room sends the leaver
                // nothing, since the disconnect notice goes out after its removal; leaving a
                // tournament room, or sending this while in no room, gets an OK.
                boolean tournamentRoom = s.room == null || s.room.tournament;
                leaveRoom(s);
                if (tournamentRoom) s.send(ok("DISCONNECT_ROOM"));
                break;
            case "JOIN_CHAT":
                joinChat(s);
                break;
            case "CHAT_MSG":
                chatMessage(s, m.optString("message"));
                break;
            case "DISCONNECT_CHAT":
                leaveChat(s);
                break;
            case "GAME_MOVE":
                move(s, m);
                break;
            case "GAME_CHAT":
                gameChat(s, m.optString("message"));
                break;
            case "TOURNAMENT_INFO":
                s.send(tournamentInfo(s.account));
                break;
            case "TOURNAMENT_START":
                startTournament(s, m.optInt("tn_type", -1));
                break;
            case "TOURNAMENT_PLAY":
                playTournament(s);
                break;
            case "VIDEOVIEW":
                // No check applies: every VIDEOVIEW adds the golds and saves.
                s.account.golds += VIDEO_GOLDS;
                save();
                s.send(ok("VIDEOVIEW").put("golds", s.account.golds));
                break;
            default:
                log("unknown action " + action);
        }
    }

    /**
     * Chat, then room, then match. The online entry is removed only while it still points at this
     * session, so the late cleanup of a replaced connection does not unregister the newer one.
     */
    void leaveAll(Session s) {
        if (s.account == null) return;
        leaveChat(s);
        leaveRoom(s);
        leaveMatch(s);
        if (online.get(s.account.id) == s) online.remove(s.account.id);
        log("DISCONNECT " + s.account.id);
    }

    // ---------------------------------------------------------------- chat

    void joinChat(Session s) {
        // Rejoining first leaves, so the session is never listed twice. The full check comes
        // before the registered-only check.
        if (chat.contains(s)) leaveChat(s);
        if (chat.size() >= CHAT_LIMIT) {
            s.send(error("JOIN_CHAT", 170, "Chat lleno"));
            return;
        }
        if (chatOnlyRegistered && s.account.fbId == 0) {
            s.send(error("JOIN_CHAT", 900, "Solo jugadores registrados pueden usar el chat").put("title", "Chat"));
            return;
        }
        JSONArray players = new JSONArray();
        // The joiner is put last in its own player list; current members get the JOIN notice
        // before the joiner is added, so the joiner does not receive its own.
        for (Session member : chat) players.put(member.account.chatPlayer());
        players.put(s.account.chatPlayer());
        JSONObject change = ok("CHAT_CHANGED").put("type", "JOIN").put("player", s.account.chatPlayer());
        for (Session member : chat) member.send(change);
        chat.add(s);
        // The joiner receives the kept history, at most CHAT_HISTORY messages.
        s.send(ok("JOIN_CHAT").put("players", players).put("messages", new JSONArray(chatHistory)));
    }

    void leaveChat(Session s) {
        // No-op for a session that is not in the chat; the remaining members are told of the
        // leave.
        if (!chat.remove(s)) return;
        JSONObject change = ok("CHAT_CHANGED").put("type", "LEAVE").put("player", s.account.chatPlayer());
        for (Session member : chat) member.send(change);
    }

    void chatMessage(Session s, String text) {
        // Messages from non-members and blank messages are dropped without a reply; a chat-banned
        // sender gets error 630 from chatText.
        if (!chat.contains(s) || text.trim().isEmpty()) return;
        text = chatText(s, "CHAT_MSG", text);
        if (text == null) return;
        JSONObject message = new JSONObject().put("message", text).put("player", s.account.player());
        chatHistory.add(message);
        // Keeps only the newest CHAT_HISTORY entries, dropping the oldest.
        if (chatHistory.size() > CHAT_HISTORY) chatHistory.removeFirst();
        JSONObject out = ok("CHAT_MSG").put("message", message.get("message")).put("player", message.get("player"));
        // The sender is a member too, so it also receives its own message.
        for (Session member : chat) member.send(out);
    }

    // ---------------------------------------------------------------- rooms

    class Room {
        /**
         * Field initializers run before the constructor body, so the id is taken and then the room
         * adds itself to rooms: constructing a Room registers it.
         */
        final int id = nextRoomId++;
        final String name;
        final int limitPoints;
        final int maxPlayers;
        final boolean penalization;
        final boolean quick;
        final boolean tournament;
        final List<Session> members = new ArrayList<>();
        final Set<Session> confirmed = new HashSet<>();
        /**
         * Moves ROOM_WAITING, ROOM_COUNTING, ROOM_CONFIRM, ROOM_START; tournament rooms skip
         * counting. A room in ROOM_START leaves rooms when its match begins.
         */
        String state = "ROOM_WAITING";
        /**
         * Set when counting begins; after the countdown it lies in the past and roomData reports
         * 0.
         */
        long countEnd;
        /**
         * At most one pending timer job per room; later and setState cancel the previous one
         * before anything new.
         */
        ScheduledFuture<?> task;

        Room(String name, int limitPoints, int maxPlayers, boolean penalization, boolean quick, boolean tournament) {
            this.name = name;
            this.limitPoints = limitPoints;
            this.maxPlayers = maxPlayers;
            this.penalization = penalization;
            this.quick = quick;
            this.tournament = tournament;
            rooms.add(this);
        }

        /**
         * A room takes members only while it has space and has not reached confirming or starting.
         */
        boolean open() {
            return members.size() < maxPlayers && (state.equals("ROOM_WAITING") || state.equals("ROOM_COUNTING"));
        }

        void broadcast(JSONObject message, Session except) {
            for (Session member : members) {
                if (member != except) member.send(message);
            }
        }

        /**
         * cancel(false) lets a job that has already begun finish. The job runs under the server
         * lock, like message handling.
         */
        void later(int seconds, Runnable job) {
            if (task != null) task.cancel(false);
            task = timer.schedule(() -> {
                synchronized (GameServer.this) {
                    job.run();
                }
            }, seconds, TimeUnit.SECONDS);
        }

        /**
         * Cancelling first means any state change stops a pending countdown, confirm deadline or
         * match start. Counting schedules ROOM_CONFIRM after COUNT_SECONDS; confirming clears
         * earlier confirmations and schedules the drop after CONFIRM_SECONDS. Every member, the
         * cause included, receives the new state.
         */
        void setState(String newState) {
            if (task != null) task.cancel(false);
            state = newState;
            JSONObject message = ok(newState);
            if (newState.equals("ROOM_COUNTING")) {
                countEnd = System.currentTimeMillis() + COUNT_SECONDS * 1000L;
                message.put("time_left", COUNT_SECONDS);
                later(COUNT_SECONDS, () -> setState("ROOM_CONFIRM"));
            } else if (newState.equals("ROOM_CONFIRM")) {
                confirmed.clear();
                later(CONFIRM_SECONDS, this::dropUnconfirmed);
            }
            broadcast(message, null);
        }

        /** Called after every change of members: counts down once enough players are in. */
        void update() {
            // Quick rooms start at 2 of their 4 seats, others only when full. Example: a quick
            // room counting with 3 members gets a 4th, and setState(ROOM_COUNTING) runs again,
            // restarting the 5-second countdown. A room in ROOM_CONFIRM or ROOM_START with enough
            // members is left as it is.
            int needed = quick ? 2 : maxPlayers;
            if (members.size() >= needed) {
                if (state.equals("ROOM_WAITING") || state.equals("ROOM_COUNTING")) {
                    setState(tournament ? "ROOM_CONFIRM" : "ROOM_COUNTING");
                }
            } else if (!state.equals("ROOM_WAITING")) {
                setState("ROOM_WAITING");
            }
        }

        /**
         * Only closes sockets; each dropped session's own thread then runs leaveAll, which takes
         * it out of the room and resets the room's state.
         */
        void dropUnconfirmed() {
            for (Session member : new ArrayList<>(members)) {
                if (!confirmed.contains(member)) member.close();
            }
        }
    }

    /**
     * Tournament rooms and rooms that are full or past counting are hidden; players are shown by
     * avatar only.
     */
    void roomList(Session s) {
        JSONArray list = new JSONArray();
        for (Room r : rooms) {
            if (r.tournament || !r.open()) continue;
            JSONArray players = new JSONArray();
            for (Session member : r.members) players.put(new JSONObject().put("avatar", member.account.avatar));
            list.put(new JSONObject().put("room_id", r.id).put("room_name", r.name).put("room_limitpoints", r.limitPoints)
                    .put("room_maxplayers", r.maxPlayers).put("room_penalization", r.penalization).put("players", players));
        }
        s.send(ok("GET_ROOM_LIST").put("list", list));
    }

    /**
     * Checked in order: room-creation ban, already in a room or match, then the two indexes.
     * room_numberopponents 0 to 2 gives 2 to 4 seats; for example points 2 and opponents 1 make a
     * 200-point room for 3. Penalization defaults to true. The creator gets its reply before
     * entering the room.
     */
    void createRoom(Session s, JSONObject m) {
        int points = m.optInt("room_limitpoints", -1);
        int opponents = m.optInt("room_numberopponents", -1);
        if (s.account.banLeft(BAN_ROOM_CREATE) > 0) {
            s.send(error("CREATE_GAMEROOM", 610, "No puedes crear salas").put("time_end", s.account.banLeft(BAN_ROOM_CREATE)));
        } else if (s.room != null || s.match != null) {
            s.send(error("CREATE_GAMEROOM", 170, "Ya estás en una sala"));
        } else if (points < 0 || points > 2 || opponents < 0 || opponents > 2) {
            s.send(error("CREATE_GAMEROOM", 400, "Datos de sala no válidos"));
        } else {
            Room r = new Room("Sala de " + s.account.nick, LIMIT_POINTS[points], opponents + 2,
                    m.optBoolean("room_penalization", true), false, false);
            s.send(ok("CREATE_GAMEROOM").put("room_data", new JSONObject().put("room_name", r.name)));
            enterRoom(s, r);
        }
    }

    /**
     * Tournament rooms cannot be joined by id, and a player already in a room or match gets the
     * same 404 as for a missing room.
     */
    void joinRoom(Session s, int roomId) {
        Room found = findRoom(r -> r.id == roomId && !r.tournament);
        if (found == null || s.room != null || s.match != null) {
            s.send(error("JOIN_GAMEROOM", 404, "La sala ya no existe"));
        } else if (!found.open()) {
            s.send(error("JOIN_GAMEROOM", 170, "Sala llena"));
        } else {
            s.send(ok("JOIN_GAMEROOM"));
            enterRoom(s, found);
        }
    }

    Room findRoom(Predicate<Room> test) {
        for (Room r : rooms) {
            if (test.test(r)) return r;
        }
        return null;
    }

    /**
     * Joins the first open quick room in list order, or creates one with 4 seats, 100 points and
     * penalization.
     */
    void quickGame(Session s) {
        if (s.room != null || s.match != null) {
            s.send(error("JOIN_QUICK_GAME", 170, "Ya estás en una sala"));
            return;
        }
        Room found = findRoom(r -> r.quick && r.open());
        // The name is built before the Room takes nextRoomId, so its number equals the new room's
        // id.
        if (found == null) found = new Room("Partida rápida " + nextRoomId, LIMIT_POINTS[1], 4, true, true, false);
        s.send(ok("JOIN_QUICK_GAME").put("room_data", new JSONObject().put("room_name", found.name)));
        enterRoom(s, found);
    }

    /**
     * Current members are told before the newcomer is added, so it gets no notice of itself;
     * update may then start the countdown.
     */
    void enterRoom(Session s, Room r) {
        r.broadcast(ok("ROOM_PLAYER_CONNECTED").put("player", s.account.player()), null);
        r.members.add(s);
        s.room = r;
        r.update();
    }

    /**
     * s.room is cleared first. An emptied room is removed with its pending job cancelled.
     * Otherwise a room in ROOM_CONFIRM or ROOM_START falls back to waiting, which cancels the
     * pending confirm deadline or match start, and update may start counting again: a quick room
     * of 3 in ROOM_CONFIRM losing one goes to ROOM_WAITING, then straight to ROOM_COUNTING with 2.
     */
    void leaveRoom(Session s) {
        Room r = s.room;
        if (r == null) return;
        s.room = null;
        r.members.remove(s);
        r.confirmed.remove(s);
        r.broadcast(ok("ROOM_PLAYER_DISCONNECTED").put("player", new JSONObject().put("id", s.account.id)), null);
        if (r.members.isEmpty()) {
            if (r.task != null) r.task.cancel(false);
            rooms.remove(r);
        } else {
            if (r.state.equals("ROOM_CONFIRM") || r.state.equals("ROOM_START")) r.setState("ROOM_WAITING");
            r.update();
        }
    }

    void roomData(Session s) {
        Room r = s.room;
        if (r == null) {
            s.send(error("GET_ROOM_DATA", 404, "No estás en una sala"));
            return;
        }
        JSONArray players = new JSONArray();
        for (Session member : r.members) players.put(member.account.player());
        // Rounds up to whole seconds: 4001 ms left gives 5; a past end gives 0.
        int timeLeft = (int) Math.max(0, (r.countEnd - System.currentTimeMillis() + 999) / 1000);
        s.send(ok("GET_ROOM_DATA").put("room_status", r.state).put("time_left", timeLeft).put("players", players)
                .put("room_name", r.name));
    }

    /**
     * Ignored outside ROOM_CONFIRM and for repeats, as adding to the set fails the second time.
     * When every member has confirmed, the room goes to ROOM_START and the match starts one second
     * later.
     */
    void confirm(Session s) {
        Room r = s.room;
        if (r == null || !r.state.equals("ROOM_CONFIRM") || !r.confirmed.add(s)) return;
        r.broadcast(ok("PLAYER_CONFIRM").put("player", new JSONObject().put("id", s.account.id)), null);
        if (r.confirmed.size() == r.members.size()) {
            r.setState("ROOM_START");
            r.later(1, () -> startMatch(r));
        }
    }

    // ---------------------------------------------------------------- the match relay

    class Match {
        /**
         * Seat order, shuffled once and kept; tournamentResult looks up the opponent here even
         * after players leave.
         */
        final List<Session> seated;
        /**
         * Players still in the match; leaveMatch shrinks it, and only these get broadcasts and
         * final results.
         */
        final List<Session> present;
        final Room room;
        long lastMove = System.currentTimeMillis();
        /**
         * -1 until the first move; 0 is a card put.
         */
        int lastMoveType = -1;
        /**
         * Who put the last card; leaveMatch names this player winner of a match it judges ended.
         */
        Session lastPutter;
        /**
         * Counts card puts over the whole match, for dealing the next deck.
         */
        int puts;
        /**
         * Set once by finishMatch; players leaving afterwards get no abandonment.
         */
        boolean over;

        Match(Room room) {
            this.room = room;
            this.seated = new ArrayList<>(room.members);
            Collections.shuffle(seated, random);
            this.present = new ArrayList<>(seated);
        }

        void broadcast(JSONObject message, Session except) {
            for (Session p : present) {
                if (p != except) p.send(message);
            }
        }
    }

    /** The 50 cards (values 1-12 of suits 0-3, jokers 1 and 2 of suit 4) shuffled, as "value,suit;...". */
    JSONObject deck() {
        // 4 suits of 12 values plus the two jokers of suit 4 make 50 entries, each "value,suit",
        // joined with ";", for example "7,2;1,4;...".
        List<String> cards = new ArrayList<>();
        for (int suit = 0; suit < 4; suit++) {
            for (int value = 1; value <= 12; value++) cards.add(value + "," + suit);
        }
        cards.add("1,4");
        cards.add("2,4");
        Collections.shuffle(cards, random);
        return new JSONObject().put("cards", String.join(";", cards));
    }

    /**
     * The state is checked again because members may have changed since the start was scheduled; a
     * room that cannot start goes back to waiting. Otherwise the room leaves the list, its members
     * move from room to match, and GAME_START goes out at once.
     */
    void startMatch(Room r) {
        if (r.members.size() < 2 || !r.state.equals("ROOM_START")) {
            r.setState("ROOM_WAITING");
            r.update();
            return;
        }
        rooms.remove(r);
        final Match g = new Match(r);
        for (Session p : g.seated) {
            p.room = null;
            p.match = g;
        }
        g.broadcast(ok("GAME_START"), null);
        JSONArray players = new JSONArray();
        for (Session p : g.seated) players.put(p.account.player());
        // Both decks are built now; GAME_DECK follows GAME_DATA, so players start with the next
        // deck already in hand.
        final JSONObject data = ok("GAME_DATA").put("players", players).put("deck", deck())
                .put("rules", new JSONObject().put("limit_points", r.limitPoints).put("penalization", r.penalization));
        final JSONObject next = ok("GAME_DECK").put("deck", deck());
        // GAME_DATA waits a second, so the room screen has switched to the match before it arrives.
        timer.schedule(() -> {
            synchronized (GameServer.this) {
                g.broadcast(data, null);
                g.broadcast(next, null);
            }
        }, 1, TimeUnit.SECONDS);
        log("GAME_START room " + r.id + " players " + players);
    }

    /**
     * Moves are relayed to the other players only, without checking their content. A move 0 is a
     * card put: every 5th put in the match (5, 10, 15 and so on) sends a new deck to all present
     * players, the putter included.
     */
    void move(Session s, JSONObject m) {
        Match g = s.match;
        if (g == null) return;
        int move = m.optInt("move", -1);
        Object extra = m.opt("extra");
        g.broadcast(ok("GAME_MOVE").put("player", s.account.id).put("move", move)
                .put("extra", extra == null ? JSONObject.NULL : extra), s);
        g.lastMove = System.currentTimeMillis();
        g.lastMoveType = move;
        if (move == 0) {
            g.lastPutter = s;
            g.puts++;
            if (g.puts % PUTS_PER_DECK == 0) g.broadcast(ok("GAME_DECK").put("deck", deck()), null);
        }
    }

    /**
     * Unlike moves, match chat reaches the sender too; the same ban check and 200-character cut as
     * the lobby apply.
     */
    void gameChat(Session s, String text) {
        Match g = s.match;
        if (g == null || text.trim().isEmpty()) return;
        text = chatText(s, "GAME_CHAT", text);
        if (text != null) g.broadcast(ok("GAME_CHAT").put("message", text).put("player", s.account.player()), null);
    }

    /** The text cut to 200 characters, or null (and a 630 error sent) while the account's chat is banned. */
    String chatText(Session s, String action, String text) {
        // The error carries the remaining ban time in milliseconds.
        if (s.account.banLeft(BAN_CHAT) > 0) {
            s.send(error(action, 630, "Chat bloqueado").put("time_end", s.account.banLeft(BAN_CHAT)));
            return null;
        }
        return text.length() > 200 ? text.substring(0, 200) : text;
    }

    /**
     * A player leaves the match. Leaving a match that has ended (quiet after the last card put,
     * or quiet past the move clock) settles it with the last card's player as the winner;
     * leaving a running match is an abandonment, and the last one left wins.
     */
    void leaveMatch(Session s) {
        // The end check runs before the leaver is removed, so the leaver is still present and gets
        // a win or loss. Example: the last move was a card put 4 seconds ago, which passes
        // ROUND_END_QUIET_MS, so the putter wins and everyone else, the leaver included, loses.
        // With no card put yet the match never counts as ended.
        Match g = s.match;
        if (g == null) return;
        s.match = null;
        long quiet = System.currentTimeMillis() - g.lastMove;
        if (!g.over && g.lastPutter != null
                && (quiet > GAME_QUIET_MS || (g.lastMoveType == 0 && quiet > ROUND_END_QUIET_MS))) {
            finishMatch(g, g.lastPutter);
        }
        // The leaver is gone before the notice, so only the remaining players receive it.
        g.present.remove(s);
        g.broadcast(ok("GAME_DISCONNECT").put("player", s.account.id), null);
        if (!g.over) {
            // Only while the match runs: the leaver gets an abandonment and, in a tournament,
            // loses it.
            record(s.account, OUTCOME_ABANDON);
            if (g.room.tournament) tournamentResult(s.account, g, false);
            // In a 2-player match the first leaver abandons and the other player wins at once.
            if (g.present.size() == 1) finishMatch(g, g.present.get(0));
            else save();
        }
    }

    /**
     * Only present players get a win or loss; those who left earlier already have their
     * abandonment. The result is saved once for all.
     */
    void finishMatch(Match g, Session winner) {
        g.over = true;
        for (Session p : g.present) {
            record(p.account, p == winner ? OUTCOME_WIN : OUTCOME_LOSE);
            if (g.room.tournament) tournamentResult(p.account, g, p == winner);
        }
        save();
        log("GAME_END winner " + winner.account.id);
    }

    // ---------------------------------------------------------------- tournaments

    JSONObject tournamentInfo(Account a) {
        // tn_open is whether any tournament is stored, finished or not; the tn_ details appear
        // only then.
        JSONObject o = ok("TOURNAMENT_INFO").put("golds", a.golds).put("tn_open", a.tournament != null)
                .put("tnw_bastos", a.tournamentsWon[0]).put("tnw_copas", a.tournamentsWon[1])
                .put("tnw_espadas", a.tournamentsWon[2]).put("tnw_oros", a.tournamentsWon[3]);
        Tournament t = a.tournament;
        if (t != null) {
            o.put("tn_finished", t.finished).put("tn_result", t.result).put("tn_type", t.type)
                    .put("tn_current_round", t.round).put("tn_opponents", t.opponents);
        }
        return o;
    }

    /**
     * A finished tournament may be replaced, and the new one starts at round 1. Example: type 2
     * costs 10 golds, so 12 golds leave 2.
     */
    void startTournament(Session s, int type) {
        Account a = s.account;
        if (type < 0 || type >= TOURNAMENT_COST.length) {
            s.send(error("TOURNAMENT_START", 400, "Torneo desconocido"));
        } else if (a.tournament != null && !a.tournament.finished) {
            s.send(error("TOURNAMENT_START", 170, "Ya tienes un torneo abierto"));
        } else if (a.golds < TOURNAMENT_COST[type]) {
            s.send(error("TOURNAMENT_START", 620, "Oros insuficientes"));
        } else {
            a.golds -= TOURNAMENT_COST[type];
            a.tournament = new Tournament();
            a.tournament.type = type;
            save();
            s.send(ok("TOURNAMENT_START").put("golds", a.golds));
        }
    }

    /** Pairs the player with another tournament player waiting for a match, or waits in a new room. */
    void playTournament(Session s) {
        // Replies OK first and adds ROOM_WAITING only when a new room is made. The open tournament
        // room found is paired by openness alone, and a second player fills its 2 seats and takes
        // it straight to ROOM_CONFIRM.
        Tournament t = s.account.tournament;
        if (t == null || t.finished || s.room != null || s.match != null) {
            s.send(error("TOURNAMENT_PLAY", 170, "No hay torneo en curso"));
            return;
        }
        s.send(ok("TOURNAMENT_PLAY"));
        Room found = findRoom(r -> r.tournament && r.open());
        if (found == null) {
            found = new Room("Torneo", LIMIT_POINTS[0], 2, true, false, true);
            s.send(ok("ROOM_WAITING"));
        }
        enterRoom(s, found);
    }

    void tournamentResult(Account a, Match g, boolean won) {
        Tournament t = a.tournament;
        // Nothing happens without a tournament or after it has finished.
        if (t == null || t.finished) return;
        Account opponent = null;
        // The last seated player other than this account is taken as the opponent; tournament
        // rooms seat 2.
        for (Session p : g.seated) {
            if (p.account != a) opponent = p.account;
        }
        // The client reads the avatar after the comma, so it is never left empty.
        String avatar = opponent == null || opponent.avatar.isEmpty() ? "none" : opponent.avatar;
        // With no opponent found the entry is "0,none".
        String phase = (opponent == null ? 0 : opponent.id) + "," + avatar;
        t.opponents = t.opponents.isEmpty() ? phase : t.opponents + ";" + phase;
        // Example: wins in rounds 1 to 3 raise round to 4; a fourth win finishes the tournament
        // and adds one to its type's count, while a loss at any round finishes it with result
        // false.
        if (!won) {
            t.finished = true;
            t.result = false;
        } else if (t.round == TOURNAMENT_ROUNDS) {
            t.finished = true;
            a.tournamentsWon[t.type]++;
        } else {
            t.round++;
        }
    }
}
