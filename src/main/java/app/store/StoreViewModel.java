/*
 * Holds a ValueArray store for a view model and empties it in a(). An empty store has its size
 * reset to zero. A non-empty one has its first value passed to ElementChecks.check before a()
 * throws.
 */
package app.store;

import androidx.lifecycle.K_2;

import arrays.ValueArray;

import support.ElementChecks;

public final class StoreViewModel extends K_2 {
    public final ValueArray store = new ValueArray();

    @Override
    public final void a() {
        ValueArray store = this.store;
        int size = store.size;
        if (size <= 0) {
            Object[] values = store.values;
            for (int i = 0; i < size; i++) {
                values[i] = null;
            }
            store.size = 0;
            return;
        }
        ElementChecks.check(store.values[0]);
        // Any stored entry ends here with an exception.
        throw null;
    }
}
