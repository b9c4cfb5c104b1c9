/*
 * Holds a Class as a key, together with a default factory function shared by every key.
 */
package app.extras;

import androidx.lifecycle.G_2;

import functions.UnaryFunction;

public final class ClassKey {
    public final UnaryFunction defaultFactory = G_2.a;
    public final Class type;

    public ClassKey(Class cls) {
        this.type = cls;
    }
}
