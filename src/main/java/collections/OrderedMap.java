/*
 * Extends ObjectMap with a keys array that records each newly added key, so string output and the
 * three iterator kinds walk entries in the order keys were first put. i appends to keys only when
 * a key is new, and k removes the key from keys before the superclass removal runs. The iterator
 * classes hold this same keys array, advance a cursor d through it, and look up each value in the
 * map at every step.
 */
package collections;

import java.util.NoSuchElementException;

/** Map that also keeps its keys in insertion order. */
public class OrderedMap<K, V> extends ObjectMap<K, V> {
    /**
     * Final, since every iterator stores this same reference when it is constructed.
     */
    final Array<K> keys;

    public OrderedMap(int initialCapacity) {
        super(initialCapacity);
        keys = new Array(initialCapacity);
    }

    public OrderedMap() {
        keys = new Array();
    }

    /**
     * With Collections.allocateIterators set, each call returns a fresh iterator; otherwise two
     * cached instances i and j take turns. The one whose f is false is rewound with b and marked
     * true, and the other is marked false: the first call returns i, the second j, the third i
     * again. Because next throws when f is false, only the most recently returned cached iterator
     * can still be advanced.
     */
    public Entries<K, V> b () {
        if (Collections.allocateIterators) return new a_2(this);
        if (this.i == null) {
            this.i = new a_2(this);
            this.j = new a_2(this);
        }
        if (!this.i.f) {
            this.i.b();
            this.i.f = true;
            this.j.f = false;
            return this.i;
        } else {
            this.j.b();
            this.j.f = true;
            this.i.f = false;
            return this.j;
        }
    }

    public void clear () {
        keys.clear();
        super.clear();
    }

    /**
     * Returns the same object b returns, so a for-each loop gets the alternating cached instance.
     */
    public Entries<K, V> iterator () {
        return b();
    }

    /**
     * Picks the key iterator with the same alternating m and n scheme that b uses for i and j.
     */
    public Keys<K> f () {
        if (Collections.allocateIterators) return new b_2(this);
        if (this.m == null) {
            this.m = new b_2(this);
            this.n = new b_2(this);
        }

        if (!this.m.f) {
            this.m.b();
            this.m.f = true;
            this.n.f = false;
            return this.m;
        } else {
            this.n.b();
            this.n.f = true;
            this.m.f = false;
            return this.n;
        }
    }

    /**
     * A nonnegative result from g is overwritten in place and the old value is returned, with keys
     * left untouched, so putting an existing key again keeps its original position. A negative
     * result is decoded as -(i + 1), so -4 gives slot 3; the key and value go into c and d at that
     * slot, and the key is appended to keys.
     */
    public V i (K key, V value) {
        int i = g(key);
        if (i >= 0) { // Existing key was found.
            V[] table = this.d;
            V oldValue = table[i];
            table[i] = value;
            return oldValue;
        }
        i = -(i + 1); // Empty space was found.
        c[i] = key;
        this.d[i] = value;
        keys.a(key);
        // Once the incremented count b reaches f, l is called with twice c's length, for example
        // 64 when the length is 32.
        if (++b >= f) l(c.length << 1);
        return null;
    }

    public V k (K key) {
        // keys.l runs even when the key is absent from the map, and it runs before the superclass
        // removal.
        keys.l(key, false);
        return super.k(key);
    }

    protected String m (String separator, boolean braces) {
        // An empty map gives "{}" or an empty string, depending on braces.
        if (b == 0) return braces ? "{}" : "";
        StringBuilder buffer = new StringBuilder(32);
        if (braces) buffer.append('{');
        Array keys = this.keys;
        // Walks keys by index up to keys.c, so output follows insertion order. A key or value that
        // is this map itself is written as (this) rather than as the map's own text.
        for (int i = 0, n = keys.c; i < n; i++) {
            Object key = keys.get(i);
            if (i > 0) buffer.append(separator);
            buffer.append(key == this ? "(this)" : key);
            buffer.append('=');
            Object value = c((K)key);
            buffer.append(value == this ? "(this)" : value);
        }
        if (braces) buffer.append('}');
        return buffer.toString();
    }

    /**
     * Picks the value iterator, alternating k and l exactly as b alternates i and j.
     */
    public Values<V> n () {
        if (Collections.allocateIterators) return new c_2(this);
        if (this.k == null) {
            this.k = new c_2(this);
            this.l = new c_2(this);
        }

        if (!this.k.f) {
            this.k.b();
            this.k.f = true;
            this.l.f = false;
            return this.k;
        } else {
            this.l.b();
            this.l.f = true;
            this.k.f = false;
            return this.l;
        }
    }

    /** Removes the entry whose key is at the given position in insertion order. */
    @SuppressWarnings("unchecked")
    public V o (int index) {
        // Calls super.k directly rather than this class's k, so keys.l is not also invoked for the
        // key taken from keys.j.
        return super.k((K) keys.j(index));
    }

    static public class a_2<K, V> extends Entries<K, V> {
        private Array<K> keys;

        public a_2(OrderedMap<K, V> map) {
            super(map);
            keys = map.keys;
        }

        /**
         * Rewinds the iterator: e = -1 means no entry has been returned yet, d starts at 0, and b
         * is true only if the map's count c.b is positive.
         */
        public void b () {
            e = -1;
            d = 0;
            b = c.b > 0;
        }

        public Entry next () {
            if (!b) throw new NoSuchElementException();
            if (!f) throw new GdxRuntimeException("#iterator() cannot be used nested.");
            // e records the index just returned so that remove knows there is a current entry. b
            // turns false once d passes the last counted entry: with c.b = 3, returning index 2
            // leaves d = 3 and b false. g is a single entry object that is reused and overwritten
            // on every call.
            e = d;
            g.a = keys.get(d);
            g.b = c.c(g.a);
            b = ++d < c.b;
            return g;
        }

        public void remove () {
            if (e < 0) throw new IllegalStateException("next must be called before remove.");
            // d steps back one, for example from 3 to 2, so the next call to next reads keys at
            // the removed key's index. Setting e to -1 makes a second remove without an
            // intervening next throw.
            c.k(g.a);
            d--;
            e = -1;
        }
    }

    static public class b_2<K> extends ObjectMap.Keys<K> {
        private Array<K> keys;

        public b_2(OrderedMap<K, ?> map) {
            super(map);
            this.keys = map.keys;
        }

        public void b () {
            e = -1;
            d = 0;
            b = c.b > 0;
        }

        /**
         * Collects the keys not yet returned; the new Array is sized keys.c - d, which is 3 when
         * keys.c is 5 and d is 2.
         */
        public Array<K> d() {
            return e(new Array<K>(true, keys.c - d));
        }

        public Array<K> e(Array<K> array) {
            // Passes keys, start d and count keys.c - d to array.c, then moves d to the end and
            // clears b, so any further next throws NoSuchElementException.
            array.c(keys, d, keys.c - d);
            d = keys.c;
            b = false;
            return array;
        }

        public K next () {
            if (!b) throw new NoSuchElementException();
            if (!f) throw new GdxRuntimeException("#iterator() cannot be used nested.");
            K key = keys.get(d);
            e = d;
            b = ++d < c.b;
            return key;
        }

        public void remove () {
            if (e < 0) throw new IllegalStateException("next must be called before remove.");
            ((OrderedMap)c).o(e);
            d = e;
            e = -1;
        }
    }

    static public class c_2<V> extends Values<V> {
        private Array keys;

        public c_2(OrderedMap<?, V> orderedMap) {
            super(orderedMap);
            this.keys = orderedMap.keys;
        }

        public void b () {
            e = -1;
            d = 0;
            b = c.b > 0;
        }

        public V next () {
            if (!b) throw new NoSuchElementException();
            if (!f) throw new GdxRuntimeException("#iterator() cannot be used nested.");
            // Each value is fetched from the map using the key at index d, so values come out in
            // key order.
            V value = (V) c.c(keys.get(d));
            e = d;
            b = ++d < c.b;
            return value;
        }

        public void remove () {
            if (e < 0) throw new IllegalStateException("next must be called before remove.");
            ((OrderedMap)c).o(e);
            d = e;
            e = -1;
        }
    }
}
