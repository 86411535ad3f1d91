/*
 * Gives typed static access to two preference groups through PreferencesManager. The config group
 * holds the session, avatar and options, and the temp group holds saved bans. Getters supply
 * defaults when a key is missing. saveSession and clearSession write or reset the whole login
 * state at once.
 */
package app.game3;

import com.badlogic.gdx.Preferences;
import game.manager.LanguageManager;
import game.manager.PreferencesManager;

public class UserPrefs {
    private static final String PREFS_CONFIG = "jconfig";

    private static final String KEY_LOGGED = "logged";
    private static final String KEY_LOGGED_TYPE = "logged_type";
    private static final String KEY_USER_ID = "user_id";
    /**
     * Public so the server's nickname can be written directly under this key.
     */
    public static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_SEX = "user_sex";
    private static final String KEY_USER_CODE = "user_code";
    private static final String KEY_USER_AVATAR = "user_avatar";
    private static final String KEY_GAME_RATED = "game_rated";
    private static final String KEY_TUTORIAL_WATCHED = "tutorial";
    public static final String KEY_OPTION_MENU = "menu_op";
    public static final String KEY_OPTION_SOUND = "option_sound";

    private static final String PREFS_TEMP = "gbtemp";

    public static boolean isLogged() {
        return getBoolean(KEY_LOGGED, false);
    }

    public static boolean isFacebookLogin() {
        // True only when the stored login type is 1; the default of -1 gives false.
        return getInt(KEY_LOGGED_TYPE, -1) == 1;
    }

    public static int getUserId() {
        return getInt(KEY_USER_ID, -1);
    }

    public static String getUserName() {
        // Without a stored name, the localized default player name is used.
        return getString(KEY_USER_NAME, LanguageManager.getString("general_player_name"));
    }

    public static int getUserSex() {
        return getInt(KEY_USER_SEX, 0);
    }

    public static String getAvatarKey() {
        // Without a stored key, this returns the first local avatar for the stored sex: sex 0
        // gives "jdt_man_1" and any other value "jdt_woman_1".
        return getString(KEY_USER_AVATAR, (getUserSex() == 0 ? "jdt_man_1" : "jdt_woman_1"));
    }

    public static String getUserCode() {
        return getString(KEY_USER_CODE, "");
    }

    public static void markGameRated() {
        setBoolean(KEY_GAME_RATED, true);
    }

    public static boolean isGameRated() {
        return getBoolean(KEY_GAME_RATED, false);
    }

    public static void setMenuOption(int menuOption) {
        setInt(KEY_OPTION_MENU, menuOption);
    }

    public static int getMenuOption() {
        return getInt(KEY_OPTION_MENU, 0);
    }


    public static void setOptionSound(int checkOption) {
        setInt(KEY_OPTION_SOUND, checkOption);
    }

    public static int getOptionSound() {
        return getInt(KEY_OPTION_SOUND, 0);
    }

    public static void markTutorialSeen() {
        setBoolean(KEY_TUTORIAL_WATCHED, true);
    }


    public static boolean getBoolean(String key, boolean defValue) {
        return PreferencesManager.getInstance().getBoolean(PREFS_CONFIG, key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return PreferencesManager.getInstance().getInteger(PREFS_CONFIG, key, defValue);
    }

    public static String getString(String key, String defValue) {
        return PreferencesManager.getInstance().getString(PREFS_CONFIG, key, defValue);
    }

    /**
     * Reads from the temp group, which is kept separate from config.
     */
    public static String getTemp(String key, String defValue) {
        return PreferencesManager.getInstance().getString(PREFS_TEMP, key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        PreferencesManager.getInstance().putBoolean(PREFS_CONFIG, key, value);
    }

    public static void setInt(String key, int value) {
        PreferencesManager.getInstance().putInteger(PREFS_CONFIG, key, value);
    }

    public static void setString(String key, String value) {
        PreferencesManager.getInstance().putString(PREFS_CONFIG, key, value);
    }

    public static void setTemp(String key, String value) {
        PreferencesManager.getInstance().putString(PREFS_TEMP, key, value);
    }

    public static void setUserSex(int value) {
        setInt(KEY_USER_SEX, value);
    }

    /**
     * A null userCode is stored as empty. The logged flag follows the id, so any negative id marks
     * the session as logged out.
     */
    public static void saveSession(int userId, String userCode, String userName, String avatar, int loginType) {
        userCode = userCode != null ? userCode : "";

        PreferencesManager.getInstance().putInteger(PREFS_CONFIG, KEY_USER_ID, userId);
        PreferencesManager.getInstance().putString(PREFS_CONFIG, KEY_USER_CODE, userCode);
        // A null name or avatar is removed, so that the getters' defaults apply again; the puts
        // below flush the removal.
        Preferences config = PreferencesManager.getInstance().getPreferences(PREFS_CONFIG);
        if (userName != null) setString(KEY_USER_NAME, userName); else config.remove(KEY_USER_NAME);
        if (avatar != null) setString(KEY_USER_AVATAR, avatar); else config.remove(KEY_USER_AVATAR);

        PreferencesManager.getInstance().putBoolean(PREFS_CONFIG, KEY_LOGGED, userId >= 0);
        PreferencesManager.getInstance().putInteger(PREFS_CONFIG, KEY_LOGGED_TYPE, loginType);
    }

    public static void clearSession() {
        // Stores id -1 and type -1 and removes name and avatar. isLogged then becomes false, and
        // the name and avatar getters return their defaults.
        saveSession(-1, "", null, null, -1);
    }

    /**
     * The index is zero-based while the key is one-based, and any sex other than 0 means woman:
     * (1, 2) gives "jdt_woman_3".
     */
    public static void setLocalAvatar(int sex, int index) {
        String key = "jdt_" + (sex == 0 ? "man" : "woman") + "_" + (index + 1);
        setString(KEY_USER_AVATAR, key);
    }

    /**
     * Every "fb_" in the key is removed before a single prefix is added, so "123" and "fb_123"
     * both store "fb_123".
     */
    public static void setFacebookAvatar(String key) {
        if (key.startsWith("fb_"))
            key = key.replaceAll("fb_", "");
        setString(KEY_USER_AVATAR, "fb_" + key);
    }
}
