/*
 * Turns options-menu selections from a hosting activity into actions: opening the settings and
 * info screens, opening a store listing, sharing, writing feedback mail, going home or asking the
 * landing screen to exit. The activity passes itself to the constructor and then forwards each
 * selected item to onOptionsItemSelected, which switches on the item id and uses that activity as
 * the context for every intent it starts. Whether the host is a LandingActivity decides if the
 * host is finished after moving to the settings or info screen. The feedback mail body is built by
 * genEMailBody from app and device details.
 */
package com.solbenex.gaze.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.solbenex.gaze.R;
import com.solbenex.gaze.flavors.AppFlavor;
import com.solbenex.gaze.flavors.AppType;
import com.solbenex.gaze.ui.info.AppInfo;
import com.solbenex.gaze.ui.info.DeviceInfo;

/**
 * Handles the functionality for all the options in the main menu
 *
 */
public class MenuHandler {

    /** Log cat tag for this class */
    public static final String TAG = MenuHandler.class.getSimpleName();

    /** Parent activity */
    private AppCompatActivity parent = null;

    /**
     * Constructor of the class
     *
     * @param menuParent The calling {@link AppCompatActivity} of this {@link MenuHandler} object
     */
    public MenuHandler(AppCompatActivity menuParent) {
        // Every branch of onOptionsItemSelected and genEMailBody dereferences parent, so it must
        // be a live, non-null activity for the life of this handler.
        this.parent = menuParent;
    }

    /**
     * This method should be called as a derivative of {@link AppCompatActivity}'s onOptionItemsSelected(item) method
     * This method performs the information passed to it by {@link MenuItem} item and performs the required action
     *
     * @param item Information about the selected menu item
     * @return true in every case
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id) {

            case R.id.menu_settings: {
                Intent launch_settings = new Intent(parent, SettingsLanding.class);
                parent.startActivity(launch_settings);

                // A LandingActivity stays alive and is told about the move through handleSettings;
                // any other host is finished, so it is not left underneath the settings screen.
                if(parent instanceof LandingActivity) {
                    LandingActivity landing = (LandingActivity)parent;
                    landing.handleSettings();
                }
                else {
                    parent.finish();
                }
            }
            break;

            case R.id.menu_get_pro: {
                // The market: scheme needs an app that can handle it; without one, startActivity
                // throws ActivityNotFoundException and the https page for the same id is opened
                // instead.
                try {
                    parent.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.solbenex.gaze.pro")
                    ));
                }
                catch (ActivityNotFoundException anfe) {
                    // This second launch is not caught, so if nothing can view the https link
                    // either, the exception leaves this method.
                    parent.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.solbenex.gaze.pro")
                    ));
                }
            }
            break;

            case R.id.menu_share: {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");

                // The subject follows the running flavour, while the link below is built from the
                // installed package name, so the shared link points at whichever flavour the user
                // has.
                if(AppFlavor.getAppFlavor().equals(AppType.PRO)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "Download Gaze App Pro");
                }
                else {
                    share.putExtra(Intent.EXTRA_SUBJECT, "Download Gaze App Free");
                }

                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + parent.getPackageName());

                parent.startActivity(Intent.createChooser(share, "Share"));
            }
            break;

            case R.id.menu_rate: {

                // Unlike get-pro, which targets one fixed listing id, rating opens the listing of
                // the package that is actually running, using the same market-then-https fallback.
                final String appPackageName = parent.getPackageName();
                try {
                    parent.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)
                    ));
                }
                catch (ActivityNotFoundException anfe) {
                    parent.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)
                    ));
                }
            }
            break;

            case R.id.menu_info: {
                Intent info = new Intent(parent, AppInfoActivity.class);
                parent.startActivity(info);

                // Same rule as settings: the landing screen remains behind the info screen, and
                // any other host is closed.
                if(!(parent instanceof LandingActivity)) {
                    parent.finish();
                }
            }
            break;

            case R.id.menu_mail: {

                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto,
                // addressed to the email string resource.
                Intent emailIntent = new Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", parent.getResources().getString(R.string.info_email_detail), null)
                );
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, parent.getResources().getString(R.string.feedback_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, genEMailBody());
                parent.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
            break;

            case android.R.id.home: {
                // The host's own class is passed along, so the home intent is built for whichever
                // activity the menu belongs to.
                Intent intent = HomeButtonHandler.genHomeIntent(parent, parent.getClass());
                parent.startActivity(intent);
            }
            break;

            case R.id.menu_exit: {
                // With CLEAR_TOP and SINGLE_TOP, an existing LandingActivity in the task has the
                // activities above it removed and gets this intent through onNewIntent rather than
                // being created again; the "exit" text is the marker it receives.
                Intent intent = new Intent(parent, LandingActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "exit");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                parent.startActivity(intent);
            }
            break;

            default:
                // Unknown ids only show a toast; the method still returns true below.
                Toast.makeText(parent, "Menu item not handled", Toast.LENGTH_SHORT).show();
                break;
        }

        // The value is returned for every id, so a host that returns it directly reports every
        // item as handled.
        return true;
    }

    /**
     * Generates the body of the email to be sent
     *
     * @return The body of the email
     */
    private String genEMailBody() {
        // The body is two dashed-line sections, app then system, with one "Label: value" line
        // each, followed by a thank-you line; the app name uses the pro or free name according to
        // the running flavour.
        DeviceInfo device_info = new DeviceInfo();
        AppInfo app_info = new AppInfo(parent);

        StringBuilder build_mail = new StringBuilder();

        build_mail.append("App Information");
        build_mail.append("\n");
        build_mail.append("---------------------------------------").append("\n");
        // The app name of the running flavour, as the app info screen shows it.
        build_mail.append("App Name: ").append(AppFlavor.getAppFlavor().equals(AppType.PRO)
                ? app_info.getAppName() : app_info.getAppNameFree()).append("\n");
        build_mail.append("App Type: ").append(app_info.getAppType()).append("\n");
        build_mail.append("App Version: ").append(app_info.getAppVersion()).append("\n");
        build_mail.append("---------------------------------------").append("\n\n");

        build_mail.append("System Information");
        build_mail.append("\n");
        build_mail.append("---------------------------------------").append("\n");
        build_mail.append("Device Name: ").append(device_info.getDeviceName()).append("\n");
        build_mail.append("Brand Name: ").append(device_info.getBrandName()).append("\n");
        build_mail.append("Build ID: ").append(device_info.getBuildID()).append("\n");
        build_mail.append("Product Name: ").append(device_info.getProductName()).append("\n");
        build_mail.append("Manufacturer: ").append(device_info.getManufacturer()).append("\n");
        build_mail.append("Model: ").append(device_info.getModel()).append("\n");
        build_mail.append("Release Version: ").append(device_info.getReleaseVersion()).append("\n");
        build_mail.append("SDK Version: ").append(device_info.getSDKNumber()).append("\n");
        build_mail.append("---------------------------------------").append("\n\n");

        build_mail.append("Thank you for your valuable feedback").append("\n\n");
        build_mail.append("---------------------------------------").append("\n\n");

        return build_mail.toString();
    }
}
