/*
 * Contract for showing licenses, reporting close or failure to a handler, and returning them as a
 * string map.
 */
package jp.cyriria.sdk.services.interfaces;

import java.util.HashMap;

import jp.cyriria.sdk.models.SYError;

public interface ILicenseService {
    void showLicenses(LicenseHandler handler);

    HashMap<String, String> getLicenses();

    public static interface LicenseHandler {
        void onClose();

        void onFailure(SYError error);
    }
}
