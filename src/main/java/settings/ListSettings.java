package settings;

/**
 * Settings of an app list state; DEFAULT is copied, never changed.
 */
public final class ListSettings implements Cloneable {
    public static final ListSettings DEFAULT = new ListSettings();

    public boolean grouped = false;

    @Override
    public ListSettings clone() {
        try {
            return (ListSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
