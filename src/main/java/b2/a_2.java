package b2;

import x1.b_2;

public abstract class a_2<D, T extends y1.a_2<D>> extends b_2 {

    protected T l;

    protected a_2() {
    }

    public abstract boolean k(y1.a_2<?> aListedItem);

    /**
     * Stores anItem in l only when k accepts it. The cast is unchecked, so k must reject anything
     * that is not a T.
     */
    public boolean o(y1.a_2<?> anItem) {
        if (k(anItem)) {
            l = (T) anItem;
            return true;
        }
        return false;
    }

}
