/*
 * Tracks whether the landing activity holds a fixed set of permissions: storage read and write,
 * overlay, camera, internet and network state. On API 23 and above the constructor checks each one
 * and records granted or denied in mapPermissionResults, and collects the denied ones in
 * permissionNeeded. The overlay permission is kept out of permissionNeeded and is checked through
 * canDrawOverOtherApps instead. Runtime-request callbacks and the return from the overlay settings
 * screen update the same map, so later calls to genWithoutPermissionList or hasAllPermissions
 * reflect the user's answers.
 */
package com.solbenex.gaze.permissions;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.solbenex.gaze.flavors.AppFlavor;
import com.solbenex.gaze.flavors.AppType;
import com.solbenex.gaze.ui.LandingActivity;

import java.util.ArrayList;
import java.util.HashMap;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.SYSTEM_ALERT_WINDOW;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PermissionHandler {
    public static final String TAG = PermissionHandler.class.getSimpleName();

    /**
     * Request codes that handleRequestPermissionResults dispatches on; each single code maps to
     * one permission, while MULTIPLE maps to parallel arrays.
     */
    public static final int PERMISSION_REQUEST_READ = 2345;
    public static final int PERMISSION_REQUEST_WRITE = 1234;
    public static final int PERMISSION_REQUEST_ALERT = 3456;
    public static final int PERMISSION_REQUEST_CAMERA = 4567;
    public static final int PERMISSION_REQUEST_MULTIPLE = 5678;
    public static final int PERMISSION_REQUEST_INTERNET = 6789;

    /**
     * Request code passed to startActivityForResult when the overlay settings screen is opened.
     */
    public static final int ACTION_ALERT_PERMISSION_REQUEST = 7890;

    private ArrayList<String> permissionNeeded = null;
    private ArrayList<String> dontAskPermission = null;
    private ArrayList<String> permissionList = null;
    /**
     * Last known grant state per permission, holding PERMISSION_GRANTED or PERMISSION_DENIED;
     * genWithoutPermissionList reports every key not marked granted.
     */
    HashMap<String, Integer> mapPermissionResults = null;

    private LandingActivity landingActivity = null;

    public PermissionHandler(LandingActivity parent) {
        landingActivity = parent;
        permissionList = new ArrayList<String>();
        dontAskPermission = new ArrayList<String>();
        permissionNeeded = new ArrayList<String>();
        mapPermissionResults = new HashMap<String, Integer>();

        // Runs after all the collections exist, because addPermission writes to them.
        initPermissionList();
    }

    protected void initPermissionList() {
        permissionList.add(READ_EXTERNAL_STORAGE);
        permissionList.add(WRITE_EXTERNAL_STORAGE);
        permissionList.add(SYSTEM_ALERT_WINDOW);
        permissionList.add(CAMERA);
        permissionList.add(INTERNET);
        permissionList.add(ACCESS_NETWORK_STATE);
        // Below API 23 nothing is checked here, so the map starts empty; only the overlay entry is
        // added later, by genWithoutPermissionList.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            addPermission(permissionList, permissionNeeded, dontAskPermission);
        }
    }

    public ArrayList<String> getPermissionsNeededList() {
        return permissionNeeded;
    }

    public ArrayList<String> getDontAskPermissionsList() {
        return dontAskPermission;
    }

    /**
     * Labels come out in a fixed order whatever the input order, with one label per permission
     * present; for example [CAMERA, SYSTEM_ALERT_WINDOW] gives [Alert, Camera]. Other permissions
     * are skipped, and a null list throws.
     */
    public static ArrayList<String> genSimplePermissionList(ArrayList<String> permissionsList) {
        ArrayList<String> simpleListofPermissions = new ArrayList<String>();
        if (permissionsList.contains(SYSTEM_ALERT_WINDOW)) {
            simpleListofPermissions.add("Alert");
        }
        if (permissionsList.contains(CAMERA)) {
            simpleListofPermissions.add("Camera");
        }

        if (permissionsList.contains(INTERNET)) {
            simpleListofPermissions.add("Internet");
        }

        if (permissionsList.contains(READ_EXTERNAL_STORAGE)) {
            simpleListofPermissions.add("Read");
        }

        if (permissionsList.contains(WRITE_EXTERNAL_STORAGE)) {
            simpleListofPermissions.add("Write");
        }

        if (permissionsList.contains(ACCESS_NETWORK_STATE)) {
            simpleListofPermissions.add("Network");
        }
        return simpleListofPermissions;
    }

    private void addPermission(ArrayList<String> permissionList, ArrayList<String> permissionNeeded, ArrayList<String> dontAskPermissionList) {
        if (permissionList != null && permissionNeeded != null && dontAskPermissionList != null) {
            for (String p : permissionList) {
                // Denied permissions are recorded and queued for a runtime request, while granted
                // ones are only recorded.
                if (!hasPermission(p)) {
                    mapPermissionResults.put(p, PackageManager.PERMISSION_DENIED);
                    permissionNeeded.add(p);
                } else {
                    mapPermissionResults.put(p, PackageManager.PERMISSION_GRANTED);
                }
            }
        }

        //If PRO Version then ignore asking the permissions listed below
        if (AppFlavor.getAppFlavor().equals(AppType.PRO)) {
            // For the PRO flavor, the internet and network-state entries are removed from every
            // list and from the map, so they are neither requested nor reported as missing.
            if (dontAskPermission != null) {
                if (permissionList.contains(INTERNET)) {
                    dontAskPermission.remove(INTERNET);
                    permissionNeeded.remove(INTERNET);
                    permissionList.remove(INTERNET);
                    mapPermissionResults.remove(INTERNET);
                }
                if (permissionList.contains(ACCESS_NETWORK_STATE)) {
                    dontAskPermission.remove(ACCESS_NETWORK_STATE);
                    permissionNeeded.remove(ACCESS_NETWORK_STATE);
                    permissionList.remove(ACCESS_NETWORK_STATE);
                    mapPermissionResults.remove(ACCESS_NETWORK_STATE);
                }
            }
        }

        // Overlay is left out of permissionNeeded; its state comes from canDrawOverOtherApps, and
        // it is granted in the settings screen opened by genWithoutPermissionList.
        permissionNeeded.remove(SYSTEM_ALERT_WINDOW);
        if (canDrawOverOtherApps()) {
            mapPermissionResults.put(SYSTEM_ALERT_WINDOW, PackageManager.PERMISSION_GRANTED);
        } else {
            mapPermissionResults.put(SYSTEM_ALERT_WINDOW, PackageManager.PERMISSION_DENIED);
        }
    }

    private boolean hasPermission(String permission) {
        return (ActivityCompat.checkSelfPermission(landingActivity, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Refreshes the overlay entry first, then returns every map key not marked granted, in HashMap
     * order. If the overlay is missing, each call also launches the overlay settings screen, whose
     * result arrives under ACTION_ALERT_PERMISSION_REQUEST.
     */
    public ArrayList<String> genWithoutPermissionList() {
        ArrayList<String> noPermissionList = new ArrayList<String>();
        if (canDrawOverOtherApps()) {
            mapPermissionResults.put(SYSTEM_ALERT_WINDOW, PackageManager.PERMISSION_GRANTED);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + landingActivity.getPackageName()));
            landingActivity.startActivityForResult(intent, ACTION_ALERT_PERMISSION_REQUEST);
            // Marked denied for now; handleSystemAlertIntentResult re-reads it once the settings
            // screen returns.
            mapPermissionResults.put(SYSTEM_ALERT_WINDOW, PackageManager.PERMISSION_DENIED);
        }

        for (String key : mapPermissionResults.keySet()) {
            if (!mapPermissionResults.get(key).equals(PackageManager.PERMISSION_GRANTED)) {
                noPermissionList.add(key);
            }
        }
        return noPermissionList;
    }

    /**
     * Re-reads the overlay state without reopening the settings screen, unlike
     * genWithoutPermissionList.
     */
    public void handleSystemAlertIntentResult() {
        if (canDrawOverOtherApps()) {
            mapPermissionResults.put(SYSTEM_ALERT_WINDOW, PackageManager.PERMISSION_GRANTED);
        } else {
            mapPermissionResults.put(SYSTEM_ALERT_WINDOW, PackageManager.PERMISSION_DENIED);
        }
    }

    /**
     * Goes through genWithoutPermissionList, so it can also open the overlay settings screen.
     */
    public boolean hasAllPermissions() {
        return genWithoutPermissionList().size() == 0;
    }


    private boolean canDrawOverOtherApps() {
        boolean result = false;
        // Settings.canDrawOverlays is used only from API 23, which the TargetApi annotation below
        // relies on; older versions use a plain permission check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            result = isSystemAlertPermissionGranted();
        } else {
            result = hasPermission(SYSTEM_ALERT_WINDOW);
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isSystemAlertPermissionGranted() {
        return Settings.canDrawOverlays(landingActivity);
    }

    /**
     * Single-permission codes read grantResults[0] and so need a non-empty array. The MULTIPLE
     * code pairs permissions[i] with grantResults[i] and needs grantResults to be at least as long
     * as permissions. Unknown codes are only logged and leave the map unchanged.
     */
    public void handleRequestPermissionResults(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_READ:
                mapPermissionResults.put(READ_EXTERNAL_STORAGE, grantResults[0]);
                break;

            case PERMISSION_REQUEST_WRITE:
                mapPermissionResults.put(WRITE_EXTERNAL_STORAGE, grantResults[0]);
                break;

            case PERMISSION_REQUEST_ALERT:
                mapPermissionResults.put(SYSTEM_ALERT_WINDOW, grantResults[0]);
                break;

            case PERMISSION_REQUEST_CAMERA:
                mapPermissionResults.put(CAMERA, grantResults[0]);
                break;

            case PERMISSION_REQUEST_INTERNET:
                mapPermissionResults.put(INTERNET, grantResults[0]);
                break;

            case PERMISSION_REQUEST_MULTIPLE:
                for (int i = 0; i < permissions.length; i++) {
                    mapPermissionResults.put(permissions[i], grantResults[i]);
                }
                break;

            default:
                Log.e(TAG, "Unknown permission request: RequestCode: " + requestCode);
                break;
        }
    }
}
