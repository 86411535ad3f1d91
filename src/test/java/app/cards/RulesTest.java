/*
 * Every test starts from the same rigged position, with the human to play on the 5 of suit 1. It
 * then calls the game's rule entry points directly (tryPutCard, drawCardFor, tryPass,
 * playLastCard, chooseMove) or feeds it touches. After a play it runs a few hundred milliseconds
 * of updates so that animations and card effects finish before the assertions. Cards are value and
 * suit pairs as in GameFixture.hand; value 1 with suit 4 is the joker.
 */
package app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of a match against two CPU players (ids 1 and 2), with hands and table card set by
 * each test. Turn order is human, CPU 1, CPU 2.
 */
public class RulesTest {

    private Game game;
    private Hand human;
    private Hand cpu1;
    private Hand cpu2;

    @Before
    public void setUp() throws Exception {
        // Two CPUs plus the human give ids 0, 1 and 2.
        game = new Game(GameFixture.screen(), 2);
        GameFixture.untilPlayable(game);
        human = GameFixture.player(game, 0);
        cpu1 = GameFixture.player(game, 1);
        cpu2 = GameFixture.player(game, 2);
        // Turn and table are forced after the deal, so the dealt start card and first player do
        // not matter.
        game.setCurrentTurn(0);
        GameFixture.table(game, 5, 1);
    }

    /**
     * The human plays the card, and the match runs until its effect has been applied.
     */
    private boolean play(Hand player, Card card) {
        // The result is taken before the updates, which let the played card's effect take hold.
        boolean put = game.tryPutCard(player, card);
        GameFixture.run(game, 0.5f);
        return put;
    }

    @Test
    public void aCardMatchingValueOrSuitOrAJokerIsLegalAndAnyOtherIsRefused() {
        GameFixture.hand(human, 9, 2, 5, 3, 8, 1, 1, 4);
        Card other = human.getCards().get(0);
        // 9 of suit 2 matches neither value 5 nor suit 1.
        assertFalse(game.tryPutCard(human, other));
        assertTrue(game.tryPutCard(human, human.getCards().get(1)));  // 5 oros on 5 copas
        GameFixture.run(game, 0.5f);
        assertEquals(3, human.getCardCount());
        assertEquals(5, game.getTable().getCurrentX());
        assertEquals(3, game.getTable().getCurrentY());
        assertFalse("not the human's turn any more", game.tryPutCard(human, human.getCards().get(1)));
    }

    /**
     * Presses the card's middle, drags it to the table's middle and lets it go there.
     */
    private void drag(Card card) {
        CardTable table = game.getTable();
        int x = (int) (card.getX() + card.getWidth() / 2);
        int y = (int) (card.getY() + card.getHeight() / 2);
        // The target is the middle of the table card.
        int tx = table.getOriginX() + table.getCardWidth() / 2;
        int ty = table.getOriginY() + table.getCardHeight() / 2;
        game.onTouchDown(x, y, 0, 0);
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves; e.g. from x 100 to 300 they pass 120, 140, … 300.
            game.onTouchDragged(x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0);
        }
        game.onTouchUp(tx, ty, 0, 0);
        GameFixture.run(game, 0.5f);
    }

    @Test
    public void aLegalCardDraggedOntoTheTableIsPlayedAndAnIllegalOneGoesBack() {
        GameFixture.hand(human, 9, 2, 6, 1);
        GameFixture.run(game, 0.3f);
        drag(human.getCards().get(0));
        assertEquals(2, human.getCardCount());
        // After the refused card returns, index 1 is still the 6 of suit 1, which matches the
        // table's suit.
        drag(human.getCards().get(1));
        assertEquals(1, human.getCardCount());
        assertEquals(6, game.getTable().getCurrentX());
    }

    @Test
    public void aPlayOutOfTurnIsRefused() {
        GameFixture.hand(cpu1, 5, 0);
        assertFalse(game.tryPutCard(cpu1, cpu1.getCards().get(0)));
    }

    @Test
    public void aTwoStartsAPileOfTwoAndOnlyATwoOrAJokerAnswersIt() {
        GameFixture.hand(human, 2, 1, 9, 1);
        GameFixture.hand(cpu1, 5, 1, 2, 0, 7, 2);
        GameFixture.hand(cpu2, 2, 3, 9, 0);
        assertTrue(play(human, human.getCards().get(0)));
        // The 2 of suit 1 matches by suit, starts a pile of 2 and hands the turn to CPU 1.
        assertEquals(2, game.getAccumulatedCards());
        assertEquals(1, game.getCurrentTurn());
        assertFalse("same suit, but a pile is pending", game.tryPutCard(cpu1, cpu1.getCards().get(0)));
        assertTrue(play(cpu1, cpu1.getCards().get(1)));
        // Answering with another two makes 2 + 2 = 4 and passes the pile on to CPU 2.
        assertEquals(4, game.getAccumulatedCards());
        assertEquals(2, game.getCurrentTurn());
    }

    @Test
    public void aJokerAddsFiveToThePileWhateverTheTable() {
        GameFixture.hand(human, 1, 4, 9, 1);
        GameFixture.hand(cpu1, 2, 0, 7, 2);
        assertTrue(play(human, human.getCards().get(0)));
        assertEquals(5, game.getAccumulatedCards());
        assertEquals("the joker keeps the value under it", 5, game.getTable().getCurrentX());
        assertEquals(1, game.getCurrentTurn());
    }

    @Test
    public void aPlayerWithNoTwoOrJokerPicksUpThePile() {
        GameFixture.hand(human, 2, 1, 9, 1);
        GameFixture.hand(cpu1, 5, 1, 7, 2);
        play(human, human.getCards().get(0));
        GameFixture.run(game, 0.6f);
        // CPU 1 holds two cards and no two or joker, so it takes the pile of 2, ends with 4, and
        // the pile is emptied.
        assertEquals(4, cpu1.getCardCount());
        assertEquals(0, game.getAccumulatedCards());
        assertEquals("picking up does not end the turn", 1, game.getCurrentTurn());
    }

    @Test
    public void aFourSkipsTheNextPlayer() {
        GameFixture.hand(human, 4, 1, 9, 1);
        play(human, human.getCards().get(0));
        // From the human (0) the skip passes over CPU 1 to CPU 2.
        assertEquals(2, game.getCurrentTurn());
    }

    @Test
    public void aSevenLetsThePlayerPlayAgain() {
        GameFixture.hand(human, 7, 1, 9, 1);
        play(human, human.getCards().get(0));
        assertEquals(0, game.getCurrentTurn());
        // The 9 of suit 1, now first in the hand, is accepted because the turn stayed with the
        // human.
        assertTrue(play(human, human.getCards().get(0)));
    }

    @Test
    public void aTwelveReversesTheDirection() {
        GameFixture.hand(human, 12, 1, 9, 1);
        play(human, human.getCards().get(0));
        // The reversed order goes from 0 to 2; CPU 2's twelve turns it back, and the next player
        // after 2 is then 0.
        assertEquals(2, game.getCurrentTurn());
        GameFixture.hand(cpu2, 12, 1, 3, 3);
        play(cpu2, cpu2.getCards().get(0));
        assertEquals(0, game.getCurrentTurn());
    }

    @Test
    public void aTenWaitsForTheChosenSuitWhichThenRulesTheTable() {
        GameFixture.hand(human, 10, 1, 9, 2, 4, 3);
        play(human, human.getCards().get(0));
        assertTrue(game.isSuitRequested());
        assertTrue(game.gameMenu.isOpen());
        // The turn stays with the human while the suit is pending; chooseMove then fixes suit 2
        // and passes the turn.
        assertEquals(0, game.getCurrentTurn());
        game.chooseMove(2);
        assertFalse(game.isSuitRequested());
        assertFalse(game.gameMenu.isOpen());
        assertEquals(2, game.getTable().getCurrentY());
        assertEquals(1, game.getCurrentTurn());
        GameFixture.hand(cpu1, 4, 1, 6, 2);
        // The table is now a 10 of suit 2: 4,1 matches neither value nor suit, while 6,2 matches
        // the suit.
        assertFalse("copas no longer matches", game.tryPutCard(cpu1, cpu1.getCards().get(0)));
        assertTrue(game.tryPutCard(cpu1, cpu1.getCards().get(1)));
    }

    @Test
    public void aDrawIsAllowedOncePerTurnAndThenThePlayerMayPass() {
        GameFixture.hand(human, 9, 2);
        int deck = game.deck.getCardCount();
        // The first draw returns a card and moves it from the deck to the hand; a second draw in
        // the same turn returns null.
        assertTrue(game.drawCardFor(human) != null);
        assertEquals(2, human.getCardCount());
        assertEquals(deck - 1, game.deck.getCardCount());
        assertTrue(game.drawCardFor(human) == null);
        GameFixture.run(game, 0.3f);
        // The pass button shows only after some updates; passing then moves the turn to CPU 1.
        assertTrue(game.passButton.isShown());
        game.tryPass(human);
        assertEquals(1, game.getCurrentTurn());
    }

    @Test
    public void emptyingTheHandWithoutSayingLastCardCostsTwoCardsWithPenalization() {
        game.penalization = true;
        GameFixture.hand(human, 9, 1);
        play(human, human.getCards().get(0));
        GameFixture.run(game, 0.6f);
        // The one-card hand ends with two cards instead of none, and the round goes on.
        assertEquals(2, human.getCardCount());
        assertFalse(game.roundFinished);
    }

    @Test
    public void emptyingTheHandAfterSayingLastCardWinsTheRound() {
        game.penalization = true;
        GameFixture.hand(human, 9, 1, 3, 1);
        // Last card is said before the play, while two cards remain.
        assertTrue(game.playLastCard(human));
        play(human, human.getCards().get(0));
        // The first play passed the turn to CPU 1, so it is handed back; the 3 of suit 1 matches
        // the 9 of suit 1 now on the table.
        game.setCurrentTurn(0);
        play(human, human.getCards().get(0));
        assertEquals(0, human.getCardCount());
        assertTrue(game.roundFinished);
        assertEquals(0, game.lastWinnerId);
        GameFixture.run(game, 1.2f);
        assertTrue("the round is scored a second later", game.scoreboard.isOpen());
    }
}
