/*
 * Drives the login screen under Robolectric from a first start through several sign-ins. start
 * builds LoginActivity from the package's launcher intent. signInToPopup taps sign-in and checks
 * that the terms popup appears with Continue disabled. header reads the name shown in the home
 * drawer. The single test runs as one sequence whose steps depend on each other: accepting the
 * terms once lets later sign-ins skip the popup, and a saved user stays in the spinner and is
 * preselected on the next start.
 */
package com.landero.medicom;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.landero.medicom.activities.HomeActivity;
import com.landero.medicom.activities.LoginActivity;
import com.landero.medicom.activities.UserEditActivity;
import com.landero.medicom.util.TermsOfUsePopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2's job: the first start and signing in, as the visitor and as an added user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // Reset runs first, so the pairing below is made on top of the reset state rather than
        // before it; tearDown resets again so nothing carries into the next test class.
        TestHost.reset();
        TestHost.pairDevice();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /** Starts LoginActivity from the launcher intent, as Android does. */
    private static ActivityController<LoginActivity> start() {
        // Passing the package's launcher intent gives the activity the same intent a launcher tap
        // would deliver.
        Intent launcher = TestHost.app().getPackageManager()
                .getLaunchIntentForPackage(TestHost.app().getPackageName());
        // setup() runs create, start, post-create, resume and visible; idle then drains queued
        // main-thread work so the spinner and logo are filled before callers assert on them.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, launcher).setup();
        TestHost.idle();
        return c;
    }

    private static TermsOfUsePopup signInToPopup(Activity login) {
        login.findViewById(R.id.login_sign_in).performClick();
        // Robolectric records the most recently shown popup on the application shadow, so the
        // terms popup is found without any reference from the activity.
        PopupWindow popup = shadowOf(TestHost.app()).getLatestPopupWindow();
        assertTrue(popup instanceof TermsOfUsePopup);
        assertTrue(popup.isShowing());
        // Continue starts disabled each time the popup shows; only ticking the terms box enables
        // it, as startAndSignIn checks.
        assertFalse(popup.getContentView().findViewById(R.id.btnCOntinue).isEnabled());
        return (TermsOfUsePopup) popup;
    }

    private static String header(Activity home) {
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // Header view 0 is the drawer header, and its navText holds the display name of whoever
        // signed in.
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.navText)).getText().toString();
    }

    @Test
    public void startAndSignIn() {
        ActivityController<LoginActivity> c = start();
        LoginActivity login = c.get();
        Spinner spinner = (Spinner) login.findViewById(R.id.login_email);
        assertNotNull(((ImageView) login.findViewById(R.id.login_logo)).getDrawable());
        // On a first start the spinner lists only the visitor entry, so the count is 1.
        assertEquals(1, spinner.getCount());
        assertEquals("Gost(Visitor)", spinner.getSelectedItem());

        // Cancel leaves the visitor on the login screen.
        TermsOfUsePopup popup = signInToPopup(login);
        popup.getContentView().findViewById(R.id.btnCancel).performClick();
        assertFalse(popup.isShowing());
        assertFalse(login.isFinishing());
        // No activity was requested, so Cancel did not sign the visitor in.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Continue is enabled by the box, and opens home with the visitor in the drawer.
        popup = signInToPopup(login);
        popup.getContentView().findViewById(R.id.cbTerms).performClick();
        Button cont = (Button) popup.getContentView().findViewById(R.id.btnCOntinue);
        assertTrue(cont.isEnabled());
        cont.performClick();
        assertFalse(popup.isShowing());
        // Continue finishes the login screen and requests the next activity; startNext then
        // launches what was requested.
        assertTrue(login.isFinishing());
        Activity home = TestHost.startNext(login);
        assertTrue(home instanceof HomeActivity);
        assertNotNull(((AppCompatActivity) home).getSupportActionBar());
        assertNotNull((DrawerLayout) home.findViewById(R.id.drawer_layout));
        // The drawer header shows the visitor's name from resources, not the spinner label.
        assertEquals(home.getString(R.string.visitor_name), header(home));

        // Accepted once: the visitor goes straight to home.
        login = start().get();
        login.findViewById(R.id.login_sign_in).performClick();
        // The latest popup is still the earlier one, so this sign-in showed no new terms popup.
        assertSame(popup, shadowOf(TestHost.app()).getLatestPopupWindow());
        assertTrue(TestHost.startNext(login) instanceof HomeActivity);

        // A user added with the add button is listed, signs in at once and is preselected later.
        c = start();
        login = c.get();
        login.findViewById(R.id.login_add_user).performClick();
        // The login screen is paused while the edit screen runs, so the resume after saving is
        // where the spinner must pick up the new user.
        c.pause();
        Activity edit = TestHost.startNext(login);
        assertTrue(edit instanceof UserEditActivity);
        ((EditText) edit.findViewById(R.id.etUserName)).setText("ana");
        ((EditText) edit.findViewById(R.id.etFirstName)).setText("Ana");
        ((EditText) edit.findViewById(R.id.etLastName)).setText("Petrović");
        edit.findViewById(R.id.btnSaveUser).performClick();
        // Saving finishes the edit screen, and nothing else brings the login screen back, so the
        // test resumes it by hand.
        assertTrue(edit.isFinishing());
        c.resume();
        TestHost.idle();
        spinner = (Spinner) login.findViewById(R.id.login_email);
        // The visitor plus the new user gives two entries, and index 1 is the added user.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        TestHost.idle();
        login.findViewById(R.id.login_sign_in).performClick();
        home = TestHost.startNext(login);
        assertTrue(home instanceof HomeActivity);
        // The header joins first and last name rather than showing the user name "ana".
        assertEquals("Ana Petrović", header(home));

        // A fresh start preselects the user who signed in last, so the spinner shows "ana" instead
        // of the visitor.
        spinner = (Spinner) start().get().findViewById(R.id.login_email);
        assertEquals("ana", spinner.getSelectedItem());
    }
}
