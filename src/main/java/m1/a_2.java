/*
 * Declares a Disposable subtype that adds no members of its own.
 */
package m1;

import com.badlogic.gdx.utils.Disposable;

public interface a_2 extends Disposable {
}
