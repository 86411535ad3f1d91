/*
 * Caches player records by id and answers only the latest caller: each requestPlayer call replaces
 * the stored callback and requested id. On a cache miss it stores an uninitialized PlayerInfo as a
 * placeholder and asks the server through PlayerApi.requestScore. onPlayerData fills the
 * placeholder from the reply and delivers it. On an error or an unusable reply the placeholder is
 * removed and null is delivered. A hit on a placeholder whose reply is still in flight delivers
 * nothing at once; the reply later serves the stored callback because the requested id matches.
 */
package app.game3;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.game.MainGame;
import app.game2.PlayerInfo;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class PlayerInfoManager {

    private static volatile PlayerInfoManager instance;

    /**
     * An uninitialized entry marks an id whose server reply is still outstanding.
     */
    private final HashMap<Integer, PlayerInfo> cache = new HashMap<>();

    private PlayerInfoCallback callback;
    private AtomicBoolean isWaiting = new AtomicBoolean(false);
    private AtomicInteger requestedId = new AtomicInteger(0);

    /**
     * lock guards callback, isWaiting and requestedId together; cache has its own monitor, and no
     * block takes lock while holding cache.
     */
    private final Object lock = new Object();

    public interface PlayerInfoCallback {
        void onPlayerLoaded(PlayerInfo info);
    }

    private PlayerInfoManager() {}

    public static PlayerInfoManager getInstance() {
        if (instance == null) {
            instance = new PlayerInfoManager();
        }
        return instance;
    }

    /**
     * This also drops placeholders, so a later reply finds no entry, is logged, and delivers null
     * if its id is still the one requested.
     */
    public void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    public void requestPlayer(final int playerId, PlayerInfoCallback callback) {
        //Reemplazamos siempre el callback y la llamada...
        synchronized (lock) {
            this.callback = callback;
            isWaiting.set(true);
            requestedId.set(playerId);
        }

        PlayerInfo info = null;

        synchronized (cache) {
            if (cache.containsKey(playerId)) {
                info = cache.get(playerId);
            }
        }

        if (info != null) {
            synchronized (lock) {
                if (this.callback != null && isWaiting.get() && info.getPlayerId() == requestedId.get()) {
                    // The callback stays set, so the in-flight reply for this id delivers to it.
                    if (!info.isInitialized()) return;

                    deliver(info);

                }
            }
        } else {
            //No tenemos informacion, pedir al servidor e inmediatamente marcar informacion en espera...
            synchronized (cache) {
                // The placeholder goes in before the request, so later requests for the same id
                // wait for this reply instead of sending again.
                cache.put(playerId, new PlayerInfo());
            }

            PlayerApi.requestScore(playerId, new TcpMessenger.ResponseListener(){

                @Override
                public void onSuccess(String s) {
                    onPlayerData(playerId, s);
                }

                @Override
                public void onError(String s) {

                    // As when no information was stored, the placeholder goes, so the next
                    // request asks the server again.
                    synchronized (cache) {
                        cache.remove(playerId);
                    }

                    synchronized (lock) {
                        // An error for an id that is no longer the requested one delivers nothing.
                        if (PlayerInfoManager.this.callback != null && isWaiting.get() && playerId == requestedId.get()) {
                            deliver(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs under lock. The callback is cleared before the call, so a request made from the
     * callback keeps its own.
     */
    private void deliver(PlayerInfo info) {
        PlayerInfoCallback loaded = callback;
        callback = null;
        loaded.onPlayerLoaded(info);
    }

    private void onPlayerData(int playerId, String jsonString) {

        PlayerInfo info = null;

        try {

            JsonReader parser = new JsonReader();
            JsonValue map = parser.parse(jsonString);
            String status = map.getString("status");


            if (!status.equals("OK")) {
                throw new Exception(map.getString("error_code") + " - " + map.getString("description"));
            }

            JsonValue data = map.get("data");

            // The id inside data, not playerId, selects the cache entry to fill.
            int id = data.getInt("id");
            String nick = data.getString("nick");
            String avatar = data.getString("avatar");
            int win = data.getInt("win");
            int lose = data.getInt("lose");
            int broken = data.getInt("abandonment");
            int score = data.getInt("score");
            int position = data.getInt("position");

            synchronized (cache) {
                if (!cache.containsKey(id)) {
                    MainGame.log("PlayerInformationManager", "Se recibio informacion nunca pedida.");
                } else {
                    info = cache.get(id);
                    //En caso ya hayan mas peticiones recibiendo informacion del usuario...
                    if (info.isInitialized()) {
                        MainGame.log("PlayerInformationManager", "La informacion recibida ya esta guardada.");
                    } else {
                        // Filled in place, so the existing placeholder object becomes the
                        // delivered record.
                        info.set(id, nick, avatar, win, lose, broken, score, position);
                    }
                }
            }

        } catch (Exception e) {
            MainGame.log("PlayerInformationManager", "Error checkData: " + e.getMessage());
        }

        synchronized (cache) {
            //Remove the placeholder of this request when no information was stored
            if (info == null && cache.containsKey(playerId)) {
                cache.remove(playerId);
            }
        }

        synchronized (lock) {
            //El callback fue removido en caso que haya llamado otra vez a requestPlayer(int playerId, PlayerInfoCallback callback)
            if (callback != null && isWaiting.get() && playerId == requestedId.get()) {
                deliver(info);
            }
        }

    }
}
