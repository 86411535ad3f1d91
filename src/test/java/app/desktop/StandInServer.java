/*
 * Runs the game server inside the test JVM at most once; a synchronized flag turns repeat calls
 * from @Before methods into no-ops, and it is set only after a successful start.
 */
package app.desktop;

import java.io.File;

/**
 * Starts the game-server stand-in (stubs/server) once in this test JVM, with a new state file. Surefire gives
 * every test class a JVM of its own, so the ports are free again for the next class.
 */
public class StandInServer {
    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        try {
            File state = File.createTempFile("server-state", ".json");
            // Deleting the temp file leaves a fresh, unused path, so the server starts with no
            // saved state.
            state.delete();
            server.GameServer.main(new String[] {state.getPath()});
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        started = true;
    }
}
