/*
 * Checks SlotImage's failure path. A picture path that does not exist ends the load by showing the
 * error region and calling the load listener once, with neither loaded nor loading set.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.junit.Before;
import org.junit.Test;

import game.manager.TestApp;

public class SlotImageTest {

    @Before
    public void setUp() {
        TestApp.install();
    }

    @Test
    public void aFailedLoadShowsTheErrorRegionAndStillTellsTheListener() {
        TextureRegion loading = new TextureRegion();
        TextureRegion error = new TextureRegion();
        // An array so the anonymous listener can change the count.
        final int[] told = {0};
        SlotImage image = new SlotImage("no/such/picture.png", loading, error, false);
        image.setLoadListener(new SlotImage.LoadListener() {
            @Override
            public void onLoaded(SlotImage slotImage) {
                told[0]++;
            }
        });
        assertSame(loading, image.getRegion());

        image.start();

        // Checked without waiting, so the failed load has been reported by the time start returns.
        assertEquals(1, told[0]);
        assertSame(error, image.getRegion());
        assertFalse(image.isLoaded());
        assertFalse(image.isLoading());
        // After refresh the loading picture shows again until the next try.
        image.refresh();
        assertSame(loading, image.getRegion());
    }
}
