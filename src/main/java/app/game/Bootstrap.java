/*
 * Startup hook run by the MainGame constructor; init has an empty body.
 */
package app.game;

public class Bootstrap {
    public static void init() {
    }
}
