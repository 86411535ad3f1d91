/*
 * Analytics event kinds that are passed with an extra string to GamePlatform.reportEvent.
 */
package app.game;

public enum GameEvent {
    TUTORIAL_BEGIN,
    TUTORIAL_COMPLETE,
    UNLOCK_ACHIEVEMENT,
}
