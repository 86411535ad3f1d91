/*
 * Keeps an AndroidApplication in immersive mode by applying it again whenever the system UI
 * visibility changes, for example after the system bars are revealed. The listener posts to the
 * application's handler, so useImmersiveMode runs on that handler's thread rather than inside the
 * callback.
 */
package app.platform;

import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;

public class ImmersiveMode {

    public void enableImmersiveMode(final AndroidApplication app) {
        try {
            app.getApplicationWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        app.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                app.useImmersiveMode(true);
                            }
                        });
                    }
                }
            );
        }
        catch (Throwable e) {
            // If the listener cannot be installed, the error is logged and immersive mode is not
            // kept up.
            app.error("AndroidApplication","Can't create OnSystemUiVisibilityChangeListener, unable to use immersive mode.", e);
        }

    }

}
