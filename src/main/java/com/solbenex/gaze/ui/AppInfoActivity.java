/*
 * Shows the app name and type, the device model and SDK number, and the network permission texts
 * under a toolbar. Views are looked up and filled in onResume, not in onCreate, so each return to
 * the screen rebuilds the toolbar, the MenuHandler and every text. The options menu reuses the
 * landing menu and hides entries by flavor. Selections are passed to MenuHandler, and a home
 * request delivered through onNewIntent finishes the activity.
 */
package com.solbenex.gaze.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.solbenex.gaze.R;
import com.solbenex.gaze.flavors.AppFlavor;
import com.solbenex.gaze.flavors.AppType;
import com.solbenex.gaze.ui.info.AppInfo;
import com.solbenex.gaze.ui.info.DeviceInfo;

/**
 * The Activity displays current app and device details.
 *
 */
public class AppInfoActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView txtModelDetails = null;
    private TextView txtSDKDetail = null;
    private TextView txtAppNameDetail = null;
    private TextView txtAppTypeDetail = null;
    private TextView txtInfoNetDetail = null;
    private TextView txtInfoNetStateDetail = null;

    /**
     * Created in initComponents on each resume; onOptionsItemSelected forwards every menu
     * selection to it.
     */
    private MenuHandler menuHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are read later, in onResume through
        // initComponents.
        setContentView(R.layout.layout_app_info);
    }

    /**
     * Gets the references to the components in the layout and initializes their
     * values
     */
    private void initComponents() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_appinfo);
        toolbar.setTitle(getResources().getString(R.string.info_toolbar_title));
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_Title);
        toolbar.setNavigationIcon(R.drawable.home);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar was called on
        // the line above.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        menuHandler = new MenuHandler(this);

        txtModelDetails = (TextView) findViewById(R.id.txtModelDetails);
        txtSDKDetail = (TextView) findViewById(R.id.txtSDKDetail);
        txtAppNameDetail = (TextView) findViewById(R.id.txtAppNameDetail);
        txtAppTypeDetail = (TextView) findViewById(R.id.txtAppTypeDetail);

        txtInfoNetDetail = (TextView) findViewById(R.id.txtInfoNetDetail);
        txtInfoNetStateDetail = (TextView) findViewById(R.id.txtInfoNetStateDetail);

        AppInfo appInfo = new AppInfo(this);
        // The PRO flavor shows the full app name, and any other flavor shows the free name.
        if (AppFlavor.getAppFlavor().equals(AppType.PRO)) {
            txtAppNameDetail.setText(appInfo.getAppName());
        } else {
            txtAppNameDetail.setText(appInfo.getAppNameFree());
        }
        txtAppTypeDetail.setText(appInfo.getAppType());

        DeviceInfo devInfo = new DeviceInfo();
        txtModelDetails.setText(devInfo.getModel());
        txtSDKDetail.setText(devInfo.getSDKNumber());

        // For flavors other than PRO, the two network texts keep whatever the layout defines.
        if (AppFlavor.getAppFlavor().equals(AppType.PRO)) {
            txtInfoNetStateDetail.setText(getResources().getString(R.string.info_permission_network_state_pro_desc));
            txtInfoNetDetail.setText(getResources().getString(R.string.info_permission_internet_pro_desc));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the texts and the handler are refreshed each time the screen
        // comes back.
        initComponents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_landing, menu);
        MenuItem info = menu.findItem(R.id.menu_info);
        MenuItem getPro = menu.findItem(R.id.menu_get_pro);

        // The info entry is always hidden on this screen; the get-pro entry is shown only when the
        // flavor is not PRO.
        info.setVisible(false);
        if (AppFlavor.getAppFlavor().equals(AppType.PRO)) {
            getPro.setVisible(false);
        } else {
            getPro.setVisible(true);
        }

        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuHandler.onOptionsItemSelected(item);
    }

    /**
     * Finishes this Activity when the intent asks to go home.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Finishes only when HomeButtonHandler.goHome accepts the delivered intent; any other
        // intent is ignored.
        if (HomeButtonHandler.goHome(intent)) {
            goHome();
        }
    }

    private void goHome() {
        finish();
    }

}
