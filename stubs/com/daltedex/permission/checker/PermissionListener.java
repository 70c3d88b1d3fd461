// Stand-in for PermissionListener of the maker's permission library: the results of one request.
package com.daltedex.permission.checker;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted(String permission);

    void onPermissionDenied(String permission);

    /**
     * Always called last, once per request.
     */
    void onRequestComplete(List<String> permissionGranted, List<String> permissionDenied);
}
