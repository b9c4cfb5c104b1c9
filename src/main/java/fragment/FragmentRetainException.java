/*
 * Concrete FragmentException; passes its fragment and message straight to the base class.
 */
package fragment;

import androidx.fragment.app.Fragment;

public final class FragmentRetainException extends FragmentException {
    public FragmentRetainException(Fragment fragment, String message) {
        super(fragment, message);
    }
}
