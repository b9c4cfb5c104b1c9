/*
 * Extras whose values start as a copy of another Extras' entries, or of EmptyExtras.INSTANCE by
 * default.
 */
package app.extras;

public final class MutableExtras extends Extras {
    public MutableExtras() {
        this(EmptyExtras.INSTANCE);
    }

    public MutableExtras(Extras initialExtras) {
        this.values.putAll(initialExtras.values);
    }
}
