/*
 * Checks ScrollList's flinging on a 400x300 list whose one widget ends 1000 below the top. A fast
 * fling after a touch overshoots either end by at most the overscroll and settles back, while a
 * slow fling or one with no touch first leaves the list still.
 */
package ui.scroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;

import org.junit.Before;
import org.junit.Test;

public class ScrollListTest {
    private ScrollList list;

    @Before
    public void setUp() {
        TestScreens.install();
        list = new ScrollList(new Rectangle(0, 0, 400, 300), TestScreens.region(30, 90), TestScreens.region(20, 40));
        // One item whose bottom lies 1000 below the top: 1000 of content in a 300-high list.
        list.addItem(new Widget() {
            @Override
            public float getY() {
                return -1000;
            }
        });
    }

    /**
     * touchDown has to claim the touch; the second test shows that a fling with no touch before it
     * is refused.
     */
    private void drag() {
        assertTrue(list.touchDown(200, 150, 0, 0));
        list.touchUp(200, 150, 0, 0);
    }

    @Test
    public void aFlingStopsAtTheOverscrollLimitAndSettlesAtTheEnd() {
        // Padding is 1.5% and overscroll 4% of the 480 side: 7 and 19, so the end is 1000 - 300 + 7.
        float end = list.getMaxScroll();
        assertEquals(707, end, 0);

        drag();
        // Moving the finger up fast (negative y velocity on screen) scrolls down the content.
        assertTrue(list.onFling(0, -5000, 0));
        // Keeps the furthest position reached over 3 s of 0.1 s updates, to measure the overshoot.
        float highest = 0;
        for (int i = 0; i < 30; i++) {
            list.update(0.1f);
            highest = Math.max(highest, list.getScrollPosition());
        }
        // Exactly 726 (707 + 19) is expected, so the 19.2 that 4% of 480 gives is cut to 19.
        assertEquals(end + 19, highest, 0.001f);
        assertEquals(end, list.getScrollPosition(), 0.001f);

        // Back up: the fling stops at the top edge minus the overscroll and bounces to -padding.
        drag();
        list.onFling(0, 5000, 0);
        for (int i = 0; i < 30; i++) list.update(0.1f);
        assertEquals(-7, list.getScrollPosition(), 0.001f);
    }

    @Test
    public void slowFlingsAndFlingsWithoutADragDoNotMoveTheList() {
        float start = list.getScrollPosition();
        assertFalse(list.onFling(0, -5000, 0));
        drag();
        // A touch came first here, so only the low speed, 150 against 5000 above, keeps the list
        // still.
        list.onFling(0, -150, 0);
        for (int i = 0; i < 10; i++) list.update(0.1f);
        assertEquals(start, list.getScrollPosition(), 0);
    }
}
