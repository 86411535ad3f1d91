/*
 * Receives an integer status code through a single callback method.
 */
package app.game;

public interface StatusListener {
    void onStatus(int statusCode);
}
