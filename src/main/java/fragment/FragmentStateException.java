/*
 * Concrete FragmentException; forwards its fragment and message unchanged to the base constructor.
 */
package fragment;

import androidx.fragment.app.Fragment;

public final class FragmentStateException extends FragmentException {
    public FragmentStateException(Fragment fragment, String message) {
        super(fragment, message);
    }
}
