package m1;

import collections.Disposable;

/**
 * Adds no members of its own beyond Disposable.
 */
public interface a_2 extends Disposable {
}
