package app.game3;

import static org.junit.Assert.assertEquals;

import app.desktop.ProtocolPeer;
import app.desktop.StandInServer;
import game.manager.TestApp;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * A player's statistics (GET_SCORE on port 9501), as the statistics dialog asks for them.
 */
public class PlayerInfoManagerTest {

    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

    private String request(int playerId) throws InterruptedException {
        PlayerInfoManager.getInstance().requestPlayer(playerId,
                info -> replies.add(info == null ? "none" : info.getName()));
        String reply = replies.poll(10, TimeUnit.SECONDS);
        return reply == null ? "no answer" : reply;
    }

    @Test
    public void aPlayerAskedForWhileTheServerIsDownIsAskedForAgainOnceItIsUp() throws Exception {
        TestApp.install();
        // With no server running the callback still fires, with null.
        assertEquals("none", request(1));

        StandInServer.start();
        ProtocolPeer player = ProtocolPeer.login("jdt_man_2");
        assertEquals(1, player.id);
        assertEquals(player.nick, request(1));
    }
}
