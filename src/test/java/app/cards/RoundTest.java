/*
 * Each test makes a Game over the shared fixture screen, waits until it is playable and rigs hands
 * or the table. It then drives the match through nextRound, a separate Dealer or timed updates and
 * checks the result through the game's getters and the scoreboard. Scores are read back by saving
 * the scoreboard to JSON and parsing it, so row i holds player i.
 */
package app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

/**
 * Round scoring and elimination, the deal and the CPU's choices.
 */
public class RoundTest {

    /**
     * The scoreboard's output is wrapped in an outer object because save writes a named field; the
     * parsed "scoreboard" child holds the rows.
     */
    private static JsonValue scores(Game game) throws Exception {
        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        writer.object();
        game.scoreboard.save(writer);
        writer.pop();
        return new JsonReader().parse(out.toString()).get("scoreboard");
    }

    @Test
    public void aNewMatchDealsFiveCardsEachAndAStartCardAndStaysOpen() throws Exception {
        // Read before the match starts, so the last check shows that three seconds of play made no
        // request to leave.
        int exits = GameFixture.exits;
        Game game = new Game(GameFixture.screen(), 3);
        GameFixture.untilPlayable(game);
        for (Hand hand : GameFixture.players(game)) {
            assertEquals(5, hand.getCardCount());
        }
        assertTrue(game.getTable().hasCurrent());
        // Four hands of five plus the start card leave 50 - 21 = 29 in the deck.
        assertEquals(50 - 4 * 5 - 1, game.deck.getCardCount());
        assertEquals(0, game.getCurrentTurn());
        GameFixture.run(game, 3f);
        assertEquals(exits, GameFixture.exits);
        assertTrue(game.canInteract());
    }

    @Test
    public void theDealerDealsRoundTheTableFromTheGivenPlayer() throws Exception {
        Game game = new Game(GameFixture.screen(), 2);
        GameFixture.untilPlayable(game);
        List<Hand> players = GameFixture.players(game);
        for (Hand hand : players) {
            // Called with no cards, so each hand is emptied before the deal.
            GameFixture.hand(hand);
        }
        StringBuilder order = new StringBuilder();
        for (int value = 1; value <= 12; value++) {
            for (int suit = 0; suit < 4; suit++) {
                order.append(value).append(',').append(suit).append(';');
            }
        }
        // The loaded order is 1,0; 1,1; 1,2; 1,3; 2,0; … up to 12,3.
        game.deck.loadOnline(new JsonReader().parse("{\"cards\":\"" + order + "\"}"));
        Dealer dealer = new Dealer(game.deck, game.getTable(), players);
        dealer.beginDeal(1);
        assertTrue(dealer.isDealing());
        for (int i = 0; i < 100 && dealer.isDealing(); i++) {
            dealer.update(0.1f);
        }
        assertFalse(dealer.isDealing());
        // Dealing starts at player 1 and goes 1, 2, 0, so player 1 takes cards 1, 4, 7, 10 and 13
        // of the order: 1,0, 1,3, 2,2, 3,1 and 4,0.
        assertEquals("1,0;1,3;2,2;3,1;4,0;", cards(players.get(1)));
        assertEquals("1,1;2,0;2,3;3,2;4,1;", cards(players.get(2)));
        assertEquals("1,2;2,1;3,0;3,3;4,2;", cards(players.get(0)));
    }

    @Test
    public void theRoundAddsEachHandsPointsAndEliminatesAtTheLimit() throws Exception {
        Game game = new Game(GameFixture.screen(), 2);
        GameFixture.untilPlayable(game);
        game.scoreboard.setTargetScore(50);
        GameFixture.hand(GameFixture.player(game, 0));
        GameFixture.hand(GameFixture.player(game, 1), 2, 0, 12, 1, 5, 3);   // 20 + 12 + 5
        GameFixture.hand(GameFixture.player(game, 2), 1, 4, 3, 2);          // 50 + 3
        game.lastWinnerId = 0;
        game.nextRound();
        // The human's empty hand totals 0 and the CPUs 37 and 53; only 53 reaches the limit of 50,
        // so id 2 alone is eliminated.
        JsonValue rows = scores(game);
        assertEquals(0, rows.get(0).getInt("total"));
        assertEquals(37, rows.get(1).getInt("total"));
        assertEquals(53, rows.get(2).getInt("total"));
        assertEquals(Arrays.asList(2), game.scoreboard.getEliminatedIds());
        assertEquals(0, game.getCurrentTurn());
        // Closing the scoreboard lets the next round start during the half second that follows.
        game.scoreboard.setOpen(false);
        GameFixture.run(game, 0.5f);
        assertEquals("the eliminated CPU is out of the next round", 2, GameFixture.players(game).size());
    }

    @Test
    public void theGameIsLostWhenTheHumanIsEliminated() throws Exception {
        Game game = new Game(GameFixture.screen(), 1);
        GameFixture.untilPlayable(game);
        game.scoreboard.setTargetScore(50);
        // A lone joker is worth 50, exactly the limit, and that is enough to eliminate the human
        // and end the game.
        GameFixture.hand(GameFixture.player(game, 0), 1, 4);
        GameFixture.hand(GameFixture.player(game, 1));
        game.lastWinnerId = 1;
        game.nextRound();
        game.scoreboard.setOpen(false);
        assertTrue(game.gameFinished);
    }

    @Test
    public void theCpuPlaysItsFirstPlayableCardAndSaysLastCardFirst() throws Exception {
        Game game = new Game(GameFixture.screen(), 1);
        GameFixture.untilPlayable(game);
        Hand cpu = GameFixture.player(game, 1);
        GameFixture.table(game, 5, 1);
        // On the 5 of suit 1 both 8,1 (by suit) and 5,0 (by value) are playable; the CPU plays
        // 8,1, the first of them in hand order.
        GameFixture.hand(cpu, 9, 2, 8, 1, 5, 0);
        game.setCurrentTurn(1);
        GameFixture.run(game, 1.7f);
        assertEquals(2, cpu.getCardCount());
        assertEquals(8, game.getTable().getCurrentX());
        // With two cards, one of them (3,1) playable, the CPU says last card, and 1.3 s later it
        // still holds both.
        GameFixture.hand(cpu, 9, 2, 3, 1);
        game.setCurrentTurn(1);
        GameFixture.run(game, 1.3f);
        assertTrue(cpu.isSaidLastCard());
        assertEquals(2, cpu.getCardCount());
    }

    @Test
    public void theCpuDrawsWithoutAPlayAndChoosesTheSuitOfItsFirstCardAfterATen() throws Exception {
        Game game = new Game(GameFixture.screen(), 1);
        GameFixture.untilPlayable(game);
        Hand cpu = GameFixture.player(game, 1);
        GameFixture.table(game, 5, 1);
        // 9,2 matches neither value 5 nor suit 1, so the CPU draws and ends with two cards.
        GameFixture.hand(cpu, 9, 2);
        game.setCurrentTurn(1);
        GameFixture.run(game, 1.2f);
        assertEquals(2, cpu.getCardCount());
        // The CPU plays the 10 of suit 1 first; the hand left is joker, 7,2 and 3,0, and the
        // asserted suit 2 is the 7's, so the joker is passed over.
        GameFixture.hand(cpu, 10, 1, 1, 4, 7, 2, 3, 0);
        game.setCurrentTurn(1);
        GameFixture.run(game, 2.2f);
        assertEquals(2, game.getTable().getCurrentY());
        // No request is left pending, so the CPU's ten does not wait for a choice as the human's
        // does.
        assertFalse(game.isSuitRequested());
    }

    private static String cards(Hand hand) {
        StringBuilder text = new StringBuilder();
        for (Card card : hand.getCards()) {
            text.append(card.getValue()).append(',').append(card.getSuit()).append(';');
        }
        return text.toString();
    }
}
