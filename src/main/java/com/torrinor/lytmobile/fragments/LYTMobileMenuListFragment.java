/*
 * Supplies the sliding menu's entries and behaviour to the shared LYTMenuListFragment base.
 * onCreate builds nine destinations, each a string label paired with an activity class, and passes
 * them to the base through setNewMenuItems. The list carries icons only when
 * FlavorsGlobalValues.SlidingMenuWithIcons is set. closeMenu reveals the content pane of the
 * hosting sliding-menu activity, and getMainActivityClass names the devices list as the main
 * activity.
 */
package com.torrinor.lytmobile.fragments;

import android.os.Bundle;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.accounts.AccountsListActivity;
import com.torrinor.lytmobile.activities.HomeMenu;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.torrinor.lytmobile.activities.MainRecordActivity;
import com.torrinor.lytmobile.devices.DevicesListActivityV2;
import com.torrinor.lytmobile.events.EventsListActivityV2;
import com.torrinor.lytmobile.lytsetting.SettingListActivity;
import com.torrinor.lytmobile.rules.RulesListActivity;
import com.torrinor.lytmobile.scenarios.ScenariosListActivity;
import com.torrinor.lytmobile.users.UsersListActivity;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.fragments.LYTMenuListFragment;

import java.util.ArrayList;

public class LYTMobileMenuListFragment extends LYTMenuListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<SampleMenuItem> menuItems = new ArrayList<LYTMenuListFragment.SampleMenuItem>();

        // Both branches add the same nine destinations in the same order; only the drawable
        // argument differs.
        if (FlavorsGlobalValues.SlidingMenuWithIcons) {
            menuItems.add(new SampleMenuItem(R.string.home, HomeMenu.class, R.drawable.home_icon_edison));
            menuItems.add(new SampleMenuItem(R.string.devices, DevicesListActivityV2.class, R.drawable.device_icon_edison));
            menuItems.add(new SampleMenuItem(R.string.events, EventsListActivityV2.class, R.drawable.events_icon_edison));
            menuItems.add(new SampleMenuItem(R.string.rules, RulesListActivity.class, R.drawable.rules_icon_edison));
            menuItems.add(new SampleMenuItem(R.string.scenarios, ScenariosListActivity.class, R.drawable.scenarios_icon_edison));
            menuItems.add(new SampleMenuItem(R.string.recordings, MainRecordActivity.class, R.drawable.recording_icon_edison));
            menuItems.add(new SampleMenuItem(R.string.users, UsersListActivity.class, R.drawable.users_icon_edison));
            menuItems.add(new SampleMenuItem(R.string.apps, AccountsListActivity.class, R.drawable.apps_icon_edison));
            menuItems.add(new SampleMenuItem(R.string.settings, SettingListActivity.class, R.drawable.settings_icon_edison));
        } else {
            menuItems.add(new SampleMenuItem(R.string.home, HomeMenu.class));
            menuItems.add(new SampleMenuItem(R.string.devices, DevicesListActivityV2.class));
            menuItems.add(new SampleMenuItem(R.string.events, EventsListActivityV2.class));
            menuItems.add(new SampleMenuItem(R.string.rules, RulesListActivity.class));
            menuItems.add(new SampleMenuItem(R.string.scenarios, ScenariosListActivity.class));
            menuItems.add(new SampleMenuItem(R.string.recordings, MainRecordActivity.class));
            menuItems.add(new SampleMenuItem(R.string.users, UsersListActivity.class));
            menuItems.add(new SampleMenuItem(R.string.apps, AccountsListActivity.class));
            menuItems.add(new SampleMenuItem(R.string.settings, SettingListActivity.class));
        }
        // Hands the finished list to the base class, which then owns it.
        setNewMenuItems(menuItems);
    }

    @Override
    protected void closeMenu() {
        // The cast succeeds only when the container is a LYTBasicActivityWithSlidingMenu; a failed
        // cast or a null context is caught and printed, and the menu stays open.
        try {
            LYTBasicActivityWithSlidingMenu activity = (LYTBasicActivityWithSlidingMenu) ContainerActivityCtx;
            activity.showContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the devices list, not HomeMenu, even though HomeMenu is the first menu entry.
     */
    @Override
    protected Class<?> getMainActivityClass() {
        return DevicesListActivityV2.class;
    }
}
