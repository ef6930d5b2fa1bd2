package com.solbenex.gaze.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.solbenex.gaze.R;
import com.solbenex.gaze.flavors.AppFlavor;
import com.solbenex.gaze.flavors.AppType;
import com.solbenex.gaze.ui.misc.SettingTabTypes;
import com.solbenex.gaze.ui.tabs.CameraSettingsFragment;
import com.solbenex.gaze.ui.tabs.ImageFilterSettingsFragment;
import com.solbenex.gaze.ui.tabs.SaveSettingsFragment;
import com.solbenex.gaze.ui.tabs.SlidingTabLayout;
import com.solbenex.gaze.ui.tabs.ViewPagerAdapter;

import java.util.EnumMap;

/**
 * The landing place for all the settings
 *
 */
public class SettingsLanding extends AppCompatActivity {

    /** Toolbar containing menu items and home button */
    private Toolbar toolbar = null;

    /** Helper class instance to handle menu item selection */
    private MenuHandler menuHandler = null;

    /** Settings category fragment map */
    private EnumMap<SettingTabTypes, Fragment> mapFragment = null;

    /** Container holding the different fragments of setting categories as tabs */
    private ViewPager pager = null;

    /** Adapter class to help create the different setting categories as separate fragments */
    private ViewPagerAdapter pagerAdapter = null;

    /** Tabs that the user can swipe to display the settings category */
    private SlidingTabLayout tabs = null;

    /**
     * Initialize the activity when it starts
     *
     * @param savedInstanceState Any saved instances of the activity that this one is replacing
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings_landing);

        // The fragment map must exist before initComponents, because the pager adapter is created
        // from it.
        initFragmentMap();
        initComponents();
    }

    /**
     * Install the fragments associated with each category of settings in the activity
     */
    private void initFragmentMap() {

        // An EnumMap iterates in the declaration order of SettingTabTypes, not in the order the
        // entries are put.
        mapFragment = new EnumMap<>(SettingTabTypes.class);
        mapFragment.put(SettingTabTypes.CAMERA_SETTINGS, new CameraSettingsFragment());
        mapFragment.put(SettingTabTypes.FILTER_SETTINGS, new ImageFilterSettingsFragment());
        mapFragment.put(SettingTabTypes.SAVE_SETTINGS, new SaveSettingsFragment());
    }

    /**
     * Gets handles to all the important components of the activity
     */
    private void initComponents() {

        toolbar = (Toolbar)findViewById(R.id.toolbar_settings);
        toolbar.setTitle(getResources().getString(R.string.settings_screen_title));
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_Title);
        toolbar.setNavigationIcon(R.drawable.home);
        // The toolbar is fully configured before it becomes the action bar, so getSupportActionBar
        // below returns it.
        setSupportActionBar(toolbar);

        ActionBar action_bar = getSupportActionBar();
        // A tap on the home icon reaches MenuHandler as android.R.id.home.
        action_bar.setDisplayShowHomeEnabled(true);

        // onOptionsItemSelected forwards to this handler, so menu events rely on onCreate having
        // run.
        menuHandler = new MenuHandler(this);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mapFragment);
        pager = (ViewPager)findViewById(R.id.tab_frags);
        pager.setAdapter(pagerAdapter);
        tabs = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // The same indicator color is returned for every tab position.
                return getResources().getColor(R.color.tab_title_color);
            }
        });
        // Tabs are bound only after the pager has its adapter, since the tab titles come from the
        // pager.
        tabs.setViewPager(pager);
    }

    /**
     * Initializes the main menu
     *
     * @param menu Reference to the menu
     * @return true if the current user interface should be displayed, false otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_landing, menu);

        MenuItem settings = menu.findItem(R.id.menu_settings);
        MenuItem get_pro = menu.findItem(R.id.menu_get_pro);

        // Settings is hidden because this screen is the settings screen, and selecting it would
        // relaunch this activity.
        settings.setVisible(false);

        // The Get Pro item is shown only when the flavor is not PRO.
        if(AppFlavor.getAppFlavor().equals(AppType.PRO)) {
            get_pro.setVisible(false);
        }
        else {
            get_pro.setVisible(true);
        }

        return true;
    }

    /**
     * Passes the selected menu item on to the menu handler
     *
     * @param item Object containing the selected item information
     * @return true in every case
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuHandler.onOptionsItemSelected(item);
    }


    /**
     * Called when this activity has been launched again from a pending intent
     *
     * @param intent Intent that caused this event
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A home request just finishes this screen, returning to whatever activity lies below it.
        if(HomeButtonHandler.goHome(intent)) {
            goHome();
        }
    }

    /**
     * Called when HOME button is pressed
     */
    private void goHome() {
        finish();
    }

}
