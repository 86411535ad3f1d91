/*
 * Returns the Kotlin runtime version string, or null when Kotlin's classes are absent.
 */
package app.util;

public final class Diagnostics {

    public static String describeState() {
        try {
            Object state = kotlin.KotlinVersion.CURRENT;
            return state.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
