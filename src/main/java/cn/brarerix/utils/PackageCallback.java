package cn.brarerix.utils;

import android.os.Bundle;

/**
 * Result of PackageLoader, delivered on the main thread.
 */
public interface PackageCallback {

    /**
     * type is the package's classType; the bundle holds TYPE_MODEL and TYPE_PATH.
     */
    void onPackageLoaded(int type, Bundle bundle, String classUuid);

    void onPackageError(String errorTip);
}
