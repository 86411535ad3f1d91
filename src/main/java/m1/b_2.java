/*
 * Declares a Disposable subtype that also requires E, which returns a long.
 */
package m1;

import com.badlogic.gdx.utils.Disposable;

public interface b_2 extends Disposable {
    public long E();
}
