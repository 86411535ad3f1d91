/*
 * Ban categories with the integer codes used in server ban lists. fromCode maps an unknown code to
 * NONE, which setBans ignores.
 */
package app.game3;

public enum BanType {
    NONE(-1), ROOM_NAME(0), PLAYER_NAME(1), CHAT(2), MULTIPLAYER(3), AVATAR(4), ROOM_CREATE(5);
    private final int code;

    BanType(int code) {
        this.code = code;
    }

    public static BanType fromCode(int code) {
        for (BanType value : BanType.values()) {
            if (value.getCode() == code) return value;
        }
        return NONE;
    }

    public int getCode() {
        return code;
    }
}
