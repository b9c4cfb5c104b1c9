package flags;

/**
 * Feature toggles read by AppList.createState.
 */
public final class Toggles {
    public static boolean enabled = false;
}
