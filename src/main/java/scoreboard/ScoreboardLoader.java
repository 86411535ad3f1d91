package scoreboard;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import app.game2.PlayerInfo;

import app.dialog.PlayerScoreRow;
import app.dialog.PlayerStatsRow;

import app.game3.AvatarManager;
import app.game3.TcpMessenger;
import app.game3.UserPrefs;

import app.widget.ListItem;
import app.widget.ListView;

import game.manager.LanguageManager;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.StringWriter;

/**
 * Loads one scoreboard dataset and prepares the data needed to render a
 * scrollable leaderboard view.
 *
 * <p>The loader requests scoreboard data from the server, stores the current
 * user entry, and builds the {@link ListView} rows for the requested
 * ranking type when the caller asks for them.</p>
 */
public class ScoreboardLoader {

	/** Scrollable list displaying all loaded score entries. */
	private ListView listView;

	/** Cached score data for the current user. */
	private PlayerInfo userScore;

	/** Listener used to notify the owner when loading has finished. */
	private ScoreboardLoader.LoaderListener listener;

	/** Current loading state of this scoreboard. */
	private int state = 0;

	/** Message associated with the current state. */
	private String message;

	/** Set when the server answered with error code 110. */
	private boolean connectionError = false;

	/** Server scoreboard type requested by this loader. */
	private final String type;

	/** Listener applied to each row generated for this scoreboard. */
	private ListItem.ItemListener entryListener;

	/** Loaded JSON entries waiting to be added to the list. */
	private JsonValue entries;

	/** Synchronization lock for asynchronous loading state. */
	private final Object lock = new Object();

	/**
	 * Callback invoked when the loading process finishes or fails.
	 */
	public interface LoaderListener {
		/** Called after the loading operation finishes. */
		void onLoadFinished(ScoreboardLoader loader);
	}

	/**
	 * Builds a scoreboard list loader.
	 *
	 * @param scrollBarTexture texture used by the scrollbar background.
	 * @param scrollTexture    texture used by the scrollbar indicator.
	 * @param bounds           area occupied by the scoreboard list.
	 * @param type             server ranking type requested by this loader.
	 * @param listener         listener applied to each generated score row.
	 */
	public ScoreboardLoader(TextureRegion scrollBarTexture, TextureRegion scrollTexture, Rectangle bounds, String type, ListItem.ItemListener listener) {
		// The state starts at 0 (nothing requested) with the loading message, so a screen can show
		// it before refresh() runs.
		this.type = type;
		this.message = LanguageManager.getString("scoreboard_loading");
		this.listView = new ListView(bounds, scrollBarTexture, scrollTexture);
		this.entryListener = listener;
	}

	/**
	 * Sends an asynchronous request for this scoreboard type.
	 *
	 * <p>The loader enters the loading state while the request is running;
	 * the response is handled by {@link #parseResponse(String)}. Errors while
	 * building the request are stored through the synchronized setters.</p>
	 */
	private void fetchScores() {
		// Any exception while building or sending ends in state 3 with no listener call; a later
		// refresh() re-notifies from state 3.
		try {
			StringWriter sw = new StringWriter();
			new JsonWriter(sw)
					.object()
					.set("action", "SCOREBOARD")
					.set("type", type)
					.set("id", UserPrefs.getUserId())
					.set("code", UserPrefs.getUserCode())
					.set("nick", UserPrefs.getUserName())
					.set("avatar", UserPrefs.getAvatarKey())
					.pop();

			// State 1 is set before sending, so refresh() sends no second request while this one
			// is pending.
			setState(1);
			TcpMessenger messenger = new TcpMessenger();
			// The callbacks may run off the drawing thread, which is why every shared field
			// written in parseResponse goes through the lock.
			messenger.sendTcpMessage(sw.toString(), new TcpMessenger.ResponseListener() {
				@Override
				public void onSuccess(String response) {
					parseResponse(response);
				}

				@Override
				public void onError(String errorMessage) {
					// A transport failure goes through the same path with null, so the listener is
					// still told the load finished.
					parseResponse(null);
				}
			});

		} catch (Exception e) {
			setStateWithMessage(3, LanguageManager.getString("scoreboard_error_get"));
		}
	}

	/**
	 * Parses the server response, stores the entries and the current user
	 * score, and notifies the listener.
	 *
	 * @param json server response text, or {@code null} if the request failed.
	 */
	private void parseResponse(String json) {
		try {
			String message;
			if (json == null) {
				// Request failed.
				message = LanguageManager.getString("scoreboard_error_connection");
				setStateWithMessage(3, message);

			} else {
				JsonValue response = new JsonReader().parse(json);

				// Any other status is read as an error reply and checked for error_code, with -1
				// when it is absent.
				if (response.getString("status").equals("OK")) {
					// Success - Parse data
					JsonValue data = response.get("data");

					synchronized (lock) {
						// The list stays here until addEntries() or addEntriesWithGolds() moves it
						// into the view.
						this.entries = data.get("list");
					}

					JsonValue userScore = data.get("user_score");
					synchronized (lock) {
						// Only the first successful response fills the user entry; later responses
						// never replace it.
						if (this.userScore == null) {
							this.userScore = new PlayerInfo();
							this.userScore.set(
									userScore.getInt("id"),
									userScore.getString("nick"),
									userScore.getString("avatar"),
									userScore.getInt("win"),
									userScore.getInt("lose"),
									userScore.getInt("abandonment"),
									userScore.getInt("score"),
									userScore.getInt("position")
							);
							this.userScore.setAvatar( AvatarManager.getInstance().getAvatar( this.userScore.getAvatarName() ) );
						}
					}

					message = LanguageManager.getString("scoreboard_download_ok");
					setStateWithMessage(2, message);

				} else {
					// Error checking - Check code error
					int error = response.getInt("error_code", -1);

					// Code 110 also raises connectionError, which nothing here resets to false.
					if (error == 110) {
						message = LanguageManager.getString("connection_error_110_text");
						this.connectionError = true;
					} else {
						message = LanguageManager.getString("scoreboard_error_interpret");
					}
					setStateWithMessage(3, message);
				}
			}

			// Notify the caller when loading has finished
			if (this.listener != null) {
				this.listener.onLoadFinished(this);
			}
		} catch (Exception e) {
			// This path sets state 3 without notifying the listener.
			String message = LanguageManager.getString("scoreboard_error_get");
			setStateWithMessage(3, message);
		}
	}

	/** Adds every loaded entry to {@link #listView} as a player statistics row. */
	public void addEntries() {
		synchronized (lock) {
			if (entries != null) {
				// Ranks come from list order: the entry at index 0 is shown as position 1.
				for (int i = 0; i <= entries.size - 1; i++) {
					JsonValue entry = entries.get(i);

					int id = entry.getInt("id");
					String avatarId = entry.getString("avatar");
					String nick = entry.getString("nick");
					int win = entry.getInt("win");
					int lose = entry.getInt("lose");
					int abandon = entry.getInt("abandonment");
					int score = entry.getInt("score");

					ListItem widget = new PlayerStatsRow(
							listView, i,
							id, i  + 1, avatarId, nick,
							win, lose, abandon, score
					);
					widget.setGroup(entryListener);
					listView.addItem(widget);
				}

				// Consumed after one pass, so a second call adds no duplicate rows until a new
				// response arrives.
				entries = null;
			}
		}
	}

	/** Adds every loaded entry to {@link #listView} as a player score row. */
	public void addEntriesWithGolds() {
		synchronized (lock) {
			if (entries != null) {
				// Same as addEntries(), but each entry must also carry a golds field.
				for (int i = 0; i <= entries.size - 1; i++) {
					JsonValue entry = entries.get(i);

					int id = entry.getInt("id");
					String avatarId = entry.getString("avatar");
					String nick = entry.getString("nick");
					int win = entry.getInt("win");
					int lose = entry.getInt("lose");
					int abandon = entry.getInt("abandonment");
					int score = entry.getInt("score");
					int golds = entry.getInt("golds");

					ListItem widget = new PlayerScoreRow(
							listView, i,
							id, i  + 1, avatarId, nick,
							win, lose, abandon, score, golds
					);
					widget.setGroup(entryListener);
					listView.addItem(widget);
				}

				entries = null;
			}
		}
	}

	/** Returns the list view containing the scoreboard rows. */
	public ListView getListView() {
		return listView;
	}

	/** Returns the cached user statistics, or {@code null} if not loaded yet. */
	public PlayerInfo getUserScore() {
		synchronized (lock) {
			return userScore;
		}
	}

	/** Returns the current loading state. */
	public int getState() {
		synchronized (lock) {
			return state;
		}
	}

	/** Returns the user-facing message describing the current loading state. */
	public String getMessage() {
		synchronized (lock) {
			return message;
		}
	}

	/** Returns {@code true} when the server answered with error code 110. */
	public boolean isConnectionError() {
		// Read without the lock; it only ever changes from false to true.
		return connectionError;
	}

	/** Returns {@code true} when this scoreboard has been fully loaded. */
	public boolean isLoaded() {
		return getState() == 2;
	}

	/**
	 * Starts loading when no request has been made yet, or notifies the
	 * current listener again if loading has already finished or failed.
	 */
	public void refresh() {
		// In state 1 nothing happens, because the pending request will notify when it ends.
		if (getState() == 0) {
			fetchScores();
		} else if (getState() == 2) {
			if (listener != null) {
				listener.onLoadFinished(this);
			}
		} else if (getState() == 3) {
			if (listener != null) {
				listener.onLoadFinished(this);
			}
		}
	}

	/** Draws the current list view. */
	public void draw(Batch spriteBatch, ShapeRenderer camera) {
		// The list is drawn with a zero delta; timing is advanced only through update().
		listView.render(spriteBatch, camera, 0.0F);
	}

	/** Updates the current list view state. */
	public void update(float deltaTime) {
		listView.update(deltaTime);
	}

	/** Sets the listener notified after a load operation finishes. */
	public void setListener(LoaderListener listener) {
		this.listener = listener;
	}

	/** Changes the loading state. */
	public void setState(int state) {
		synchronized (lock) {
			this.state = state;
		}
	}

	/**
	 * Changes loading state and user-facing message as an atomic update.
	 *
	 * @param state state to store.
	 * @param message message to display with the state.
	 */
	public void setStateWithMessage(int state, String message) {
		synchronized (lock) {
			this.state = state;
			this.message = message;
		}
	}
}
