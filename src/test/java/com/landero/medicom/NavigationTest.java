/*
 * Walks the home screen's navigation drawer under Robolectric. pick opens a screen's drawer, fires
 * a menu item and returns the intent that item asked to start; TestHost.launch starts that intent,
 * and assertScreen checks the new screen's toolbar title and checked drawer item. The tests also
 * check the two-tab pagers of Info and Terms, Settings' keep-screen-on flag, and alarm-limit
 * validation across a reload of MediComPrefs. They also cover exiting to the phone's home screen,
 * either from the drawer or with two back presses within a second. Each test starts from a reset
 * TestHost, a paired device and a newly launched HomeActivity.
 */
package com.landero.medicom;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landero.medicom.activities.AboutActivity;
import com.landero.medicom.activities.DeviceActivity;
import com.landero.medicom.activities.HistoryActivity;
import com.landero.medicom.activities.HomeActivity;
import com.landero.medicom.activities.InfoActivity;
import com.landero.medicom.activities.SettingsActivity;
import com.landero.medicom.activities.TermsOfUseActivity;
import com.landero.medicom.activities.UsersActivity;
import com.landero.medicom.util.MediComPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4's job: the drawer, Info, Terms of use, About, Settings and leaving the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class NavigationTest {

    private Activity home;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.pairDevice();
        // Each test gets a new home activity from setUp.
        home = TestHost.launch(new Intent(TestHost.app(), HomeActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /** Opens the drawer of {@code from}, picks the item, and returns what it asked to start. */
    private static Intent pick(Activity from, int item) {
        DrawerLayout drawer = (DrawerLayout) from.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so isDrawerOpen holds at once with no looper
        // idling.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity consumes the recorded intent and returns null when the item
        // started nothing, as with Measure picked from another screen.
        return shadowOf(from).getNextStartedActivity();
    }

    private static void assertScreen(Activity screen, int title, int item) {
        assertEquals(screen.getString(title), ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        // Each screen's own drawer must mark its item as checked.
        assertEquals(item, ((NavigationView) screen.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
    }

    private static void assertTabs(Activity screen, int tabs, int pager) {
        TabLayout tabLayout = (TabLayout) screen.findViewById(tabs);
        ViewPager viewPager = (ViewPager) screen.findViewById(pager);
        // Info and Terms must each have exactly two tabs, both with non-empty labels.
        assertEquals(2, tabLayout.getTabCount());
        assertFalse(TextUtils.isEmpty(tabLayout.getTabAt(0).getText()));
        assertFalse(TextUtils.isEmpty(tabLayout.getTabAt(1).getText()));
        // Selecting tab 1 and then tab 0 shows the tabs drive the pager both ways, not merely that
        // it starts at page 0.
        tabLayout.getTabAt(1).select();
        assertEquals(1, viewPager.getCurrentItem());
        tabLayout.getTabAt(0).select();
        assertEquals(0, viewPager.getCurrentItem());
    }

    private static void assertGoesHome(Intent intent) {
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        // An ACTION_MAIN intent with CATEGORY_HOME sends the user to the launcher.
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void drawerScreensAndExit() {
        // Home opens with Measure checked and the app name as its title.
        assertScreen(home, R.string.app_name, R.id.nav_measure);
        // The three arrays are parallel: index i gives a drawer item, the activity it must start
        // and that screen's title, so their order must stay in step.
        int[] items = {R.id.nav_users, R.id.nav_devices, R.id.nav_history, R.id.nav_settings,
                R.id.nav_info, R.id.nav_terms, R.id.nav_about};
        Class<?>[] screens = {UsersActivity.class, DeviceActivity.class, HistoryActivity.class,
                SettingsActivity.class, InfoActivity.class, TermsOfUseActivity.class, AboutActivity.class};
        int[] titles = {R.string.title_activity_users, R.string.title_activity_devices,
                R.string.title_activity_history, R.string.title_activity_settings,
                R.string.title_activity_info, R.string.terms, R.string.about};
        Activity[] opened = new Activity[items.length];
        for (int i = 0; i < items.length; i++) {
            Intent next = pick(home, items[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Every opened screen is kept; indexes 0, 3, 4, 5 and 6 are used below as Users,
            // Settings, Info, Terms and About.
            opened[i] = TestHost.launch(next);
            assertScreen(opened[i], titles[i], items[i]);
        }
        // Measure from another screen goes back to home by closing that screen.
        assertNull(pick(opened[0], R.id.nav_measure));
        // Measure picked from Users starts nothing and instead finishes that screen, uncovering
        // home.
        assertTrue(opened[0].isFinishing());

        assertTabs(opened[4], R.id.tabLayout, R.id.viewPager);
        assertTabs(opened[5], R.id.tabLayoutTerms, R.id.viewPagerTerms);
        Activity about = opened[6];
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains("2.1"));
        assertNotNull(((ImageView) about.findViewById(R.id.prizmaLogo)).getDrawable());

        // Settings: keep-screen-on reaches the next screen; the alarm limits survive a restart.
        Activity settings = opened[3];
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The flag is clear before the box is ticked, so the later check shows it was turned on by
        // saving.
        assertEquals(0, settings.getWindow().getAttributes().flags & keepOn);
        ((CheckBox) settings.findViewById(R.id.cbScreenOn)).performClick();
        ((CheckBox) settings.findViewById(R.id.cbAlarmOn)).performClick();
        ((EditText) settings.findViewById(R.id.etAlarmSys)).setText("135");
        ((EditText) settings.findViewById(R.id.etAlarmDia)).setText("85");
        settings.findViewById(R.id.btnSaveSettings).performClick();
        assertEquals(settings.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        Activity info = TestHost.launch(pick(settings, R.id.nav_info));
        // The saved keep-screen-on setting reaches a screen opened after saving, not only Settings
        // itself.
        assertEquals(keepOn, info.getWindow().getAttributes().flags & keepOn);
        // Re-initialising MediComPrefs before reopening Settings checks that the limits were
        // stored, not only held in memory.
        MediComPrefs.init(TestHost.app());
        settings = TestHost.launch(new Intent(TestHost.app(), SettingsActivity.class));
        assertTrue(((CheckBox) settings.findViewById(R.id.cbAlarmOn)).isChecked());
        assertEquals("135", ((EditText) settings.findViewById(R.id.etAlarmSys)).getText().toString());
        assertEquals("85", ((EditText) settings.findViewById(R.id.etAlarmDia)).getText().toString());
        ((EditText) settings.findViewById(R.id.etAlarmSys)).setText("");
        settings.findViewById(R.id.btnSaveSettings).performClick();
        // An empty systolic field is rejected with the invalid-limit toast; the stored 135 is kept
        // and the field is put back to it.
        assertEquals(settings.getString(R.string.settings_limit_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(135, MediComPrefs.getPreferences().getAlarmSysValue());
        assertEquals("135", ((EditText) settings.findViewById(R.id.etAlarmSys)).getText().toString());

        // Exit in the drawer, or back twice within a second, goes to the phone's home screen.
        assertGoesHome(pick(home, R.id.nav_exit));
        home.onBackPressed();
        // The first press only arms the exit and starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        assertGoesHome(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backExitsOnlyOnASecondPressWithinASecond() {
        home.onBackPressed();
        // 1100 ms is more than the one-second window, so the next press counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        // 900 ms falls inside the window, so the third press exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        home.onBackPressed();
        assertGoesHome(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void alarmLimitsAreSavedOnlyWhenBothAreNumbers() {
        Activity settings = TestHost.launch(pick(home, R.id.nav_settings));
        EditText sys = (EditText) settings.findViewById(R.id.etAlarmSys);
        EditText dia = (EditText) settings.findViewById(R.id.etAlarmDia);
        // 140 is the systolic limit shown when nothing has been saved since the reset in setUp.
        assertEquals("140", sys.getText().toString());
        sys.setText("150");
        // "9o" holds a letter, so the diastolic field is not a number.
        dia.setText("9o");
        settings.findViewById(R.id.btnSaveSettings).performClick();
        // With one field invalid neither limit is saved: systolic stays 140 although 150 was
        // typed, diastolic stays 90, and the systolic field is restored to 140.
        assertEquals(140, MediComPrefs.getPreferences().getAlarmSysValue());
        assertEquals(90, MediComPrefs.getPreferences().getAlarmDiaValue());
        assertEquals("140", sys.getText().toString());
    }
}
