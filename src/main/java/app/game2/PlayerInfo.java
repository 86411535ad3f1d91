/*
 * Holds one player's profile and statistics: identity, avatar name and image, color, hand size,
 * score, wins, losses, abandonments and rank. initialize() fills the core fields and marks the
 * record initialized, and set() fills a record through initialize().
 */
package app.game2;

import cards.ImageWidget;
import cards.SlotImage;

public class PlayerInfo {
    private int playerId;
    private String name;
    private String avatar;
    private String tag;
    private int color;
    private int score;
    private int wins;
    private int losses;
    private int handSize;
    /**
     * Becomes true only through initialize() or set(); the plain setters leave it unchanged.
     */
    private boolean initialized = false;
    private boolean ready = false;
    /**
     * The avatar image. setAvatar(SlotImage) and setSkin() both write it, and getSkin() and
     * getAvatarImage() both read it.
     */
    private SlotImage skin;
    private ImageWidget listener;
    private int abandons;
    private int rank;

    public int getScore() {
        return score;
    }

    public int getHandSize() {
        return handSize;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public int getWins() {
        return wins;
    }

    public int getLosses() {
        return losses;
    }

    public int getPlayerId() {

        return playerId;
    }

    public SlotImage getSkin() {

        return skin;
    }

    public int getColor() {

        return color;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setListener(ImageWidget listener) {

        this.listener = listener;
    }

    /**
     * Stores only the avatar name; the SlotImage overload of setAvatar writes skin instead.
     */
    public void setAvatar(final String avatar) {

        this.avatar = avatar;
    }

    public void setTag(final String tag) {

        this.tag = tag;
    }

    public void setName(final String name) {

        this.name = name;
    }

    /**
     * Fills the main fields, with name and avatar going through their setters.
     */
    public void initialize(final int id, final String name, final String avatar, int color, int handSize, int score, int wins, int losses) {

        this.initialized = true;
        setName(name);
        setAvatar(avatar);
        this.playerId = id;
        this.color = color;
        this.handSize = handSize;
        this.score = score;
        this.wins = wins;
        this.losses = losses;
    }

    /**
     * A stats or ranking record: points go to score, and the position and abandonments are kept
     * besides.
     */
    public void set(final int id, final String nick, final String avatar, int win, int lose, int abandonment, int points, int position) {

        // Color and hand size are set to 0 by this call.
        initialize(id, nick, avatar, 0, 0, points, win, lose);
        this.abandons = abandonment;
        this.rank = position;
    }

    public int getRank() {
        return rank;
    }

    public int getAbandons() {
        return abandons;
    }

    /**
     * Returns the same value as getScore().
     */
    public int getPoints() {
        return score;
    }

    /**
     * Returns the same value as getAvatar().
     */
    public String getAvatarName() {
        return avatar;
    }

    public SlotImage getAvatarImage() {
        return skin;
    }

    public void setAvatar(SlotImage image) {
        this.skin = image;
    }

    public void setPlayerId(int playerId) {

        this.playerId = playerId;
    }

    public void setSkin(SlotImage skin) {
        this.skin = skin;
    }
}
