package fragment;

import androidx.fragment.app.Fragment;

/**
 * Base exception that carries the fragment it concerns.
 */
public abstract class FragmentException extends RuntimeException {
    /**
     * The fragment that erred
     */
    public final Fragment fragment;

    /**
     * Construct a new {@link FragmentException}
     *
     * @param fragment The fragment that erred
     * @param message  Exception message
     */
    public FragmentException(Fragment fragment, String message) {
        // Unchecked, so callers need no throws clause; the fragment is kept for handlers to
        // inspect.
        super(message);
        this.fragment = fragment;
    }
}
