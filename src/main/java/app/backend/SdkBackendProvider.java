/*
 * Chooses the backend by platform version: a null SdkInfo.sdkInt or a value of 34 or more gives
 * ModernBackend, and anything lower gives LegacyBackend.
 */
package app.backend;

import impl.Backend;
import impl.LegacyBackend;

import modern.ModernBackend;

import providers.BackendProvider;

public class SdkBackendProvider extends BackendProvider {
    @Override
    public final Backend create() {
        Integer sdkInt = SdkInfo.sdkInt;
        return (sdkInt == null || sdkInt.intValue() >= 34) ? new ModernBackend() : new LegacyBackend();
    }
}
