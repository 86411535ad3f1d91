/*
 * Drains a queue of recipients, one card per INTERVAL. beginDeal and accumulate append players,
 * and start arms the timer. update, called every frame, gives the deck's top card to the head of
 * the queue. Once the queue is empty, a pending start card goes to the table, then dealing clears
 * and onDealEnd runs. save and loadDeal keep the queue as player ids, so the players passed to
 * loadDeal must be the ones those ids refer to.
 */
package app.cards;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

/**
 * Hands out cards from the deck one at a time: the deal at the start of a round, a pile of pending
 * cards picked up, and penalty draws. The cards to give are queued by player; the listener hears
 * when the queue is empty.
 */
public class Dealer {

    public interface Listener {
        void onDealEnd();
    }

    /**
     * Cards each player gets at the start of a round.
     */
    public static final int HAND_SIZE = 5;

    /**
     * Seconds between two cards.
     */
    private static final float INTERVAL = 0.25f;

    private final CardDeck deck;
    private final CardTable table;
    /**
     * Not final, because loadDeal swaps in the hands of the loaded game.
     */
    private List<Hand> players;
    private Listener listener;
    /**
     * The player to get each next card, in order.
     */
    private final List<Hand> queue = new ArrayList<>();
    /**
     * A face-up start card goes to the table once the hands are dealt.
     */
    private boolean tableCard = false;
    private boolean dealing = false;
    /**
     * Counts down in update; a card goes out once it is 0 or below.
     */
    private float wait = 0;

    public Dealer(CardDeck deck, CardTable table, List<Hand> players) {
        this.deck = deck;
        this.table = table;
        this.players = players;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * True while cards are being handed out, false once the dealer is idle.
     */
    public boolean isDealing() {
        return dealing;
    }

    /**
     * The first deal of a game: the hands, then a start card on the table.
     */
    public void beginFirstDeal(int startIdx) {
        beginDeal(startIdx);
        // Set after beginDeal, yet before any card moves, since nothing is dealt until update
        // runs.
        tableCard = true;
    }

    /**
     * Deals HAND_SIZE cards to every player, one at a time round the table in list order, starting
     * with the player at startIdx.
     */
    public void beginDeal(int startIdx) {
        int count = players.size();
        if (count == 0) {
            return;
        }
        // A negative start falls back to the first player, and the modulo wraps the rest. Example:
        // with 4 players and startIdx 2, players 2, 3, 0, 1 are queued five times over, 20 cards
        // in all.
        if (startIdx < 0) {
            startIdx = 0;
        }
        for (int round = 0; round < HAND_SIZE; round++) {
            for (int i = 0; i < count; i++) {
                queue.add(players.get((startIdx + i) % count));
            }
        }
        start();
    }

    /**
     * Gives count cards from the deck to the player: a pile picked up or a penalty.
     */
    public void accumulate(Hand player, int count) {
        for (int i = 0; i < count; i++) {
            queue.add(player);
        }
        start();
    }

    private void start() {
        // A deal already running keeps its timer, so cards queued mid-deal wait their turn instead
        // of coming at once.
        if (!dealing) {
            dealing = true;
            // A zero wait lets the first card leave on the next update.
            wait = 0;
        }
    }

    public void update(float delta) {
        if (!dealing) {
            return;
        }
        wait -= delta;
        if (wait > 0) {
            return;
        }
        // An empty deck is refilled from the table: the dealer waits for the cards to come back.
        if (deck.isJoining() || deck.isMixing()) {
            return;
        }
        if (!queue.isEmpty()) {
            Card card = deck.takeTopCard();
            if (card != null) {
                // Cards go out first in, first out, in the order they were queued.
                queue.remove(0).addCard(card);
                wait = INTERVAL;
                return;
            }
            // Neither deck nor table has a card left: what is still owed is dropped.
            queue.clear();
        }
        if (tableCard) {
            tableCard = false;
            // The start card comes from takeCard, not takeTopCard; if that gives null, the deal
            // simply ends.
            Card card = deck.takeCard();
            if (card != null) {
                table.setNextCard(card);
                wait = INTERVAL;
                return;
            }
        }
        // Reached only with an empty queue and no start card due, so onDealEnd fires once at the
        // end of each deal.
        dealing = false;
        if (listener != null) {
            listener.onDealEnd();
        }
    }

    /**
     * Writes the object "deal": the players still owed cards (by id, in order), whether a start
     * card is still due, and the time to the next card.
     */
    public void save(JsonWriter writer) throws IOException {
        writer.object("deal");
        writer.set("dealing", dealing);
        writer.set("table_card", tableCard);
        writer.set("wait", wait);
        writer.array("queue");
        for (Hand player : queue) {
            writer.value(player.getPlayerId());
        }
        writer.pop();
        writer.pop();
    }

    /**
     * Restores what save wrote, for the players of the loaded game.
     */
    public void loadDeal(JsonValue data, List<Hand> players) {
        this.players = players;
        queue.clear();
        dealing = data.getBoolean("dealing");
        tableCard = data.getBoolean("table_card");
        wait = data.getFloat("wait");
        JsonValue ids = data.get("queue");
        for (int i = 0; i < ids.size; i++) {
            int id = ids.getInt(i);
            // An id that matches no player is skipped; a repeated id keeps its repeats, so a
            // player owed three cards is queued three times again.
            for (Hand player : players) {
                if (player.getPlayerId() == id) {
                    queue.add(player);
                    break;
                }
            }
        }
    }
}
