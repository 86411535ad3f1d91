package settings;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import org.junit.Test;

public class AvatarPickerTest {

    @Test
    public void theRightHalfStepsForwardAndTheLeftHalfBackWrappingAround() {
        TextureRegion[][] frames = new TextureRegion[2][4];
        AvatarPicker picker = new AvatarPicker(frames, null, new Rectangle(100, 100, 80, 80));
        final int[] told = {-1};
        picker.setListener(new AvatarPicker.Listener() {
            @Override
            public void onIndexChanged(int i) {
                told[0] = i;
            }
        });

        picker.touchDown(110, 140, 0, 0);
        assertEquals(3, picker.getIndex());
        assertEquals(3, told[0]);

        picker.touchDown(170, 140, 0, 0);
        picker.touchDown(170, 140, 0, 0);
        assertEquals(1, picker.getIndex());
        assertEquals(1, told[0]);
    }
}
