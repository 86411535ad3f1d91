/*
 * Drives a TutorialController in 20 ms updates and, after each update, reads its private step and
 * target fields through GameWindow.field. It then performs the one touch that step waits for: a
 * deck tap, a card drag, a button tap or a suit pick in the menu. The loop ends when enterCount
 * reaches 2 or after 20000 updates (400 simulated seconds). The assertions then check that every
 * step was used up and the end dialog shown, with the human's hand empty.
 */
package app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Queue;

import org.junit.Test;

import com.badlogic.gdx.math.Rectangle;

import app.desktop.GameWindow;
import app.tutorial.TutorialController;
import controls.Actor;

/**
 * Plays the tutorial as a player would: each step's action is done by touch once the game allows
 * it, until the end dialog.
 */
public class TutorialGameTest {

    private static void tap(Game game, float x, float y) {
        game.onTouchDown((int) x, (int) y, 0, 0);
        // Down and up at the same point, with no drag between.
        game.onTouchUp((int) x, (int) y, 0, 0);
    }

    private static void tap(Game game, Rectangle bounds) {
        tap(game, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }

    private static void drag(Game game, Card card) {
        CardTable table = game.getTable();
        int x = (int) (card.getX() + card.getWidth() / 2);
        int y = (int) (card.getY() + card.getHeight() / 2);
        game.onTouchDown(x, y, 0, 0);
        // A single drag move to the table's origin, then release at the middle of the table card.
        game.onTouchDragged(table.getOriginX(), table.getOriginY(), 0);
        game.onTouchUp(table.getOriginX() + table.getCardWidth() / 2, table.getOriginY() + table.getCardHeight() / 2, 0, 0);
    }

    @Test
    public void theScriptedTutorialRunsToItsEndDialog() throws Exception {
        TutorialController tutorial = new TutorialController(GameFixture.screen());
        Object panel = GameWindow.field(tutorial, "tutorialPanel");
        Actor next = GameWindow.field(panel, "nextButton");
        Hand human = tutorial.humanPlayer;
        for (int i = 0; i < 20000 && (int) GameWindow.field(tutorial, "enterCount") < 2; i++) {
            tutorial.update(0.02f);
            int step = (int) GameWindow.field(tutorial, "step");
            // Card and deck actions are sent only while the human may act, so no touch lands
            // during animations or CPU turns.
            boolean turn = tutorial.canInteract() && tutorial.getCurrentTurn() == human.getPlayerId();
            if (step == 5) {
                tap(tutorial, new Rectangle(next.getX(), next.getY(), next.getWidth(), next.getHeight()));
            } else if (step == 1 && turn) {
                int rank = (int) GameWindow.field(tutorial, "targetRank");
                int suit = (int) GameWindow.field(tutorial, "targetSuit");
                for (Card card : human.getCards()) {
                    // A card still animating is skipped, and the drag is tried again on a later
                    // update.
                    if (card.getRank() == rank && card.getSuit() == suit && !card.isAnimating()) {
                        drag(tutorial, card);
                        break;
                    }
                }
            } else if (step == 0 && turn) {
                CardDeck deck = tutorial.deck;
                tap(tutorial, deck.getDeckX(0) + deck.getCardWidth() / 2f, deck.getOriginY() + deck.getCardHeight() / 2f);
            } else if (step == 3 && tutorial.passButton.isShown()) {
                tap(tutorial, tutorial.passButton.getBounds());
            } else if (step == 2 && tutorial.lastCardButton.isShown()) {
                tap(tutorial, tutorial.lastCardButton.getBounds());
            } else if (step == 6 && tutorial.gameMenu.isOpen()) {
                // The oros image is the last of four in the menu's row.
                int width = (int) GameWindow.field(tutorial.gameMenu, "iconWidth");
                int height = (int) GameWindow.field(tutorial.gameMenu, "iconHeight");
                int spacing = (int) GameWindow.field(tutorial.gameMenu, "spacing");
                // Four icons and five spacings make the row, centred on the menu's x; e.g. width
                // 100 and spacing 10 give a row of 450, a left edge at x − 225 and the fourth
                // icon's centre at x + 165.
                int left = tutorial.gameMenu.getX() - (4 * width + 5 * spacing) / 2;
                // The tap's y lies below the menu's y by one spacing and half an icon height.
                tap(tutorial, left + 4 * spacing + 3 * width + width / 2f,
                        tutorial.gameMenu.getY() - spacing - height / 2f);
            }
        }
        assertEquals(2, (int) GameWindow.field(tutorial, "enterCount"));
        // An empty stepTypes queue means every scripted step was used.
        assertTrue(((Queue<?>) GameWindow.field(tutorial, "stepTypes")).isEmpty());
        assertTrue(tutorial.corruptDialog.isVisible());
        assertEquals(0, human.getCardCount());
    }
}
