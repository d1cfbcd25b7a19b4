/*
 * Drives the app's user screens under Robolectric and checks both the views and the rows stored
 * through DBOpenHelper. The first test is one long sequence where each step depends on the one
 * before: it seeds a user, adds Ana from the login screen, signs in as the visitor, opens Users
 * from the drawer, makes Ana current, edits her, then deletes the seeded user. The second test
 * exercises UserEditActivity directly to check the user name rules. Small helpers fill fields,
 * find a list row by user name and read the drawer header.
 */
package com.landero.medicom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.landero.medicom.activities.LoginActivity;
import com.landero.medicom.activities.UserEditActivity;
import com.landero.medicom.activities.UsersActivity;
import com.landero.medicom.data.managers.MeasurementManager;
import com.landero.medicom.data.managers.UserInfoManager;
import com.landero.medicom.data.model.MeasurementModel;
import com.landero.medicom.data.model.UserInfoModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.util.MediComPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3's job: add, edit, switch and delete users. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class UsersTest {

    /**
     * Opened in setUp; used to seed rows and to check what the screens stored.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // Reset runs here and again in tearDown, so each test sits between two resets.
        TestHost.reset();
        TestHost.pairDevice();
        db = DBOpenHelper.getSQLiteDatabase(TestHost.app());
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills UserEditActivity's fields for Ana, birth year through the picker, and saves. */
    private static Activity addAna(Activity login) {
        // The click opens the editor, and startNext returns the activity it started, which owns
        // the field ids typed into below.
        login.findViewById(R.id.login_add_user).performClick();
        Activity edit = TestHost.startNext(login);
        type(edit, R.id.etUserName, "ana");
        type(edit, R.id.etFirstName, "Ana");
        type(edit, R.id.etLastName, "Petrović");
        type(edit, R.id.etUserEmail, "ana@example.org");
        // Birth year can only be set through the picker dialog; getLatestDialog returns the one
        // this click just opened.
        edit.findViewById(R.id.btnBirthYear).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(1980);
        picker.findViewById(R.id.btn_ok).performClick();
        ((Spinner) edit.findViewById(R.id.spGender)).setSelection(2);
        type(edit, R.id.etUserHeight, "165");
        type(edit, R.id.etUserWeight, "60");
        // Callers read edit.isFinishing(): true means the save was accepted, false means it was
        // refused and the editor stayed open.
        edit.findViewById(R.id.btnSaveUser).performClick();
        return edit;
    }

    /**
     * Searches only the rows laid out as children, and returns null when none matches; the delete
     * check relies on that null.
     */
    private static View row(ListView list, String userName) {
        // Idling first lets the list lay out rows after the data changes.
        TestHost.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (userName.equals(((TextView) row.findViewById(R.id.tvUserName)).getText().toString()))
                return row;
        }
        return null;
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE, compared below with the expected constant.
     */
    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * Shows the current user's first and last name once Ana is picked.
     */
    private static String header(Activity a) {
        NavigationView nav = (NavigationView) a.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.navText)).getText().toString();
    }

    @Test
    public void addEditSwitchAndDelete() {
        // Marko, with a stored measurement, and a visitor who accepted the terms earlier.
        UserInfoModel marko = new UserInfoModel();
        marko.setUserName("marko");
        marko.setUserDate(new Date());
        // insert returns the row id as a long; the int is reused to look Marko up after deletion.
        int markoId = (int) UserInfoManager.insert(marko, db);
        // One stored measurement makes the later delete show the warning about measurements.
        MeasurementManager.insert(new MeasurementModel(markoId, 120, 80, 70, new Date()), db);
        MediComPrefs.getPreferences().setTermsOfUseCheckedForVisitor();

        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = c.get();
        Spinner spinner = (Spinner) login.findViewById(R.id.login_email);
        // Pausing, then resuming after the add, lets the login screen refill its spinner on
        // resume.
        c.pause();
        assertTrue(addAna(login).isFinishing());
        c.resume();
        TestHost.idle();
        // 3 entries are the visitor, marko and ana, with ana last at position 2.
        assertEquals(3, spinner.getCount());
        assertEquals("ana", spinner.getItemAtPosition(2));

        // A second "ana" is refused, and nothing is added.
        c.pause();
        // The same user name "ana" is refused, so the editor stays open, a toast explains why and
        // the count stays at 3.
        assertFalse(addAna(login).isFinishing());
        assertEquals(login.getString(R.string.user_name_taken), ShadowToast.getTextOfLatestToast());
        c.resume();
        TestHost.idle();
        assertEquals(3, spinner.getCount());

        // The visitor signs in and opens Users from the drawer.
        login.findViewById(R.id.login_sign_in).performClick();
        Activity home = TestHost.startNext(login);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // Fires the drawer's Users item as a tap would.
        nav.getMenu().performIdentifierAction(R.id.nav_users, 0);
        UsersActivity users = TestHost.startNext(home);
        ListView list = (ListView) users.findViewById(R.id.listUsers);

        View visitor = row(list, "Gost(Visitor)");
        View ana = row(list, "ana");
        // Current year minus the picked 1980; the row must show the same number.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1980;
        assertEquals("Female, " + age + " years old",
                ((TextView) ana.findViewById(R.id.tvGenderAndAge)).getText().toString());
        assertEquals(View.VISIBLE, shown(visitor, R.id.imgActiveUser));
        assertEquals(View.INVISIBLE, shown(ana, R.id.imgActiveUser));
        // The visitor row has no edit or delete, while Ana, not yet current, shows both.
        assertEquals(View.INVISIBLE, shown(visitor, R.id.btnEdit));
        assertEquals(View.INVISIBLE, shown(visitor, R.id.btnDelete));
        assertEquals(View.VISIBLE, shown(ana, R.id.btnEdit));
        assertEquals(View.VISIBLE, shown(ana, R.id.btnDelete));

        // Tapping Ana makes her current: the marker moves, and the header shows her name.
        ana.performClick();
        // The row is looked up again after the click, since the list may have rebuilt its views.
        ana = row(list, "ana");
        assertEquals(View.VISIBLE, shown(ana, R.id.imgActiveUser));
        // The current user cannot be deleted, so her delete button hides.
        assertEquals(View.INVISIBLE, shown(ana, R.id.btnDelete));
        assertEquals(View.INVISIBLE, shown(row(list, "Gost(Visitor)"), R.id.imgActiveUser));
        assertEquals("Ana Petrović", header(users));

        // Editing her weight from the row saves it.
        ana.findViewById(R.id.btnEdit).performClick();
        // The edit is started for a result; the shadow records the intent, and launch then runs
        // it.
        ShadowActivity.IntentForResult forResult = shadowOf(users).getNextStartedActivityForResult();
        assertEquals(UsersActivity.USER_EDIT_ACTIVITY_REQUEST_CODE, forResult.requestCode);
        Activity edit = TestHost.launch(forResult.intent);
        // The editor is prefilled from the stored user.
        assertEquals("60", ((EditText) edit.findViewById(R.id.etUserWeight)).getText().toString());
        type(edit, R.id.etUserWeight, "62.5");
        edit.findViewById(R.id.btnSaveUser).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result is handed to UsersActivity by hand.
        shadowOf(users).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        // After the tap, the current user id is Ana's.
        UserInfoModel saved = UserInfoManager.getByID(MediComPrefs.getPreferences().getCurrentUserId(), db);
        assertEquals("ana", saved.getUserName());
        // The decimal weight is kept, and fields left untouched keep their values.
        assertEquals(62.5, saved.getUserWeight(), 0);
        assertEquals(165, saved.getUserHeight());
        assertEquals(1980, saved.getUserAge());
        assertEquals("Ana Petrović", header(users));

        // Deleting Marko warns about his measurements, then removes both and his row.
        row(list, "marko").findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(users.getString(R.string.delete_message_to_delete_all_dialog),
                shadowOf(dialog).getMessage().toString());
        // The positive button confirms; Marko's row and his measurement must both go.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertNull(UserInfoManager.getByID(markoId, db));
        assertFalse(MeasurementManager.userHasMeasurements(db, markoId));
        assertNull(row(list, "marko"));
        // 2 rows are left: the visitor and Ana.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void userNameIsNeededAndUniqueButAUserKeepsTheirOwn() {
        // Without a "data" extra, the editor creates a new user.
        Intent add = new Intent(TestHost.app(), UserEditActivity.class);
        Activity edit = TestHost.launch(add);
        // A name made only of spaces counts as missing.
        type(edit, R.id.etUserName, "   ");
        edit.findViewById(R.id.btnSaveUser).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.user_name_missing), ShadowToast.getTextOfLatestToast());
        // 1 is the visitor alone, so nothing was saved.
        assertEquals(1, UserInfoManager.getAllUsers(db).size());

        type(edit, R.id.etUserName, "ana");
        edit.findViewById(R.id.btnSaveUser).performClick();
        assertTrue(edit.isFinishing());
        // Index 1 is the user added after the visitor.
        UserInfoModel ana = UserInfoManager.getAllUsers(db).get(1);

        // Saving Ana under her own name is allowed; taking the visitor's name is not.
        Intent change = new Intent(add).putExtra("data", ana);
        edit = TestHost.launch(change);
        type(edit, R.id.etFirstName, "Ana");
        edit.findViewById(R.id.btnSaveUser).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Ana", UserInfoManager.getByID(ana.getId(), db).getFirstName());

        // The same intent again, still carrying the user name "ana".
        edit = TestHost.launch(change);
        type(edit, R.id.etUserName, "Gost(Visitor)");
        edit.findViewById(R.id.btnSaveUser).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.user_name_taken), ShadowToast.getTextOfLatestToast());
        // The refused save leaves the stored name unchanged.
        assertEquals("ana", UserInfoManager.getByID(ana.getId(), db).getUserName());
    }
}
