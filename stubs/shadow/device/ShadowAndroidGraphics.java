/*
 * Always reports OpenGL ES 2.0 support; libGDX's AndroidGraphics queries EGL instead.
 */
package device;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device stand-in for Robolectric runs: Robolectric has no EGL, so libGDX's check that the
 * device offers OpenGL ES 2.0 (AndroidGraphics.checkGL20()) is answered yes, as a device with
 * OpenGL ES 2.0 answers it. Registered in src/test/resources/robolectric.properties.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
