/*
 * Exercises the settings screen and the pages and dialogs it opens, against the stub server that
 * ADMIN points at. setting builds the screen, items reads its visible texts, and opened clicks an
 * item and names the activity that the click starts. The tests sign in through LoginTest's
 * helpers, then check which items show for each login state and for the device list and Logout
 * All. They also cover the notification switch's topic subscription, profile editing, password
 * change and support mail, both in the saved prefs and in what the server later returns.
 */
package mono.mbookstore;

import static mono.mbookstore.LoginTest.ADMIN;
import static mono.mbookstore.LoginTest.err;
import static mono.mbookstore.LoginTest.facebookSignIn;
import static mono.mbookstore.LoginTest.next;
import static mono.mbookstore.LoginTest.nextToast;
import static mono.mbookstore.LoginTest.prefs;
import static mono.mbookstore.LoginTest.serverLogin;
import static mono.mbookstore.LoginTest.signIn;
import static mono.mbookstore.LoginTest.text;
import static mono.mbookstore.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;

import utils.CustomHttpClient;

/** Settings, profile, change password, devices and support (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Runs before and after each test, so a password, profile or device login that one test
     * changes on the server does not reach the next.
     */
    @Before
    @After
    public void resetServer() throws Exception {
        CustomHttpClient.executeHttpGet(ADMIN + "reset");
    }

    /** Setting_Activity as the menu starts it. */
    static Setting_Activity setting() {
        // setup() runs create, start and resume, and the tests build a new screen after each
        // sign-in to see the changed items.
        return Robolectric.buildActivity(Setting_Activity.class).setup().get();
    }

    static String items(Activity s) {
        // Gives the texts under the settings root in order, as a list string, for example
        // [Setting, User Guide, Support, FAQ, Notification] with no user.
        return Host.texts(s.findViewById(R.id.setting_activity)).toString();
    }

    static String opened(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // getShortClassName is relative to the package, such as .Support_Activity, and removing
        // the dot leaves Support_Activity.
        return Host.nextStarted(from).getComponent().getShortClassName().replace(".", "");
    }

    @Test
    public void itemsFollowLoginStateAndTypeAndOpenTheirPages() throws Exception {
        Setting_Activity s = setting();
        // With no user, btnChangePassword and btnEYP lead to Support and User Guide, so these ids
        // stand for different items depending on login state.
        assertEquals("[Setting, User Guide, Support, FAQ, Notification]", items(s));
        assertEquals("Support_Activity", opened(s, R.id.btnChangePassword));
        assertEquals("UserGuide_Activity", opened(s, R.id.btnEYP));

        // A Facebook sign-in adds name, subscription, device, history and storage items but no
        // Username, Edit Your Profile or Change Password. An account sign-in adds all of these.
        facebookSignIn();
        assertEquals("[Setting, Name, Facebook User, User Guide, My Subscription, My Devices, "
                + s.getString(R.string.btn_History) + ", Storage Usage, Support, FAQ, Notification]", items(setting()));

        signIn("reader@mail.example", "pass1234");
        s = setting();
        assertEquals("[Setting, Username, reader@mail.example, Name, สมชาย ใจดี, Edit Your Profile, My Subscription, My Devices, "
                + s.getString(R.string.btn_History) + ", Storage Usage, Change Password, Support, User Guide, FAQ, Notification]", items(s));
        assertEquals("OrderHistory_Activity", opened(s, R.id.btnMyOrderHistory));
        assertEquals("StorageUsage_Activity", opened(s, R.id.btnStorageUsage));
        assertEquals("FAQ_Activity", opened(s, R.id.btnFAQ));
        assertEquals("UserGuide_Activity", opened(s, R.id.btnUserGuide));
        assertEquals("Support_Activity", opened(s, R.id.btnSupport));
        assertEquals("Edit_Your_Profile_Activity", opened(s, R.id.btnEYP));
        // the subscription dialog shows the package the app stored
        RuntimeEnvironment.getApplication().getSharedPreferences("mBookPackage", 0).edit().putString("package_name", "Gold")
                .putString("format_expire", "expires in ").putInt("expire_date", 12).putString("expire_date_time", "2099-01-01 00:00:00").commit();
        // The detail joins format_expire, expire_date and a unit, so "expires in " and 12 give
        // "expires in 12 วัน".
        s.findViewById(R.id.btnSubscription).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Gold", text(d.findViewById(R.id.txtSubscription_Title)));
        assertEquals("expires in 12 วัน", text(d.findViewById(R.id.txtSubscription_Detail)));
    }

    @Test
    public void myDevicesShowsUpToThreeAndLogoutAllSignsOut() throws Exception {
        signIn("reader@mail.example", "pass1234");
        // Three more logins of this account, from the device ids m1 to m3. The dialog lists the
        // newest first, with m3 in row 1 and m1 in row 3.
        for (String mac : new String[]{"m1", "m2", "m3"}) serverLogin("reader@mail.example", "pass1234", mac, "normal");
        Setting_Activity s = setting();
        s.findViewById(R.id.btnMyDevices).performClick();
        // The device rows arrive after a request, so this waits until the latest dialog has its
        // Logout All button.
        Host.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnLogoutAll) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Device m3", text(d.findViewById(R.id.txtDeviceName_Sub_1)));
        assertEquals("Device m1", text(d.findViewById(R.id.txtDeviceName_Sub_3)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.row_3).getVisibility());
        // Logout All opens Main_Activity, finishes the settings screen and leaves the saved user
        // id as the text "null", after reaching the settings endpoint over https.
        d.findViewById(R.id.btnLogoutAll).performClick();
        assertEquals(Main_Activity.class.getName(), next(s));
        assertTrue(s.isFinishing());
        assertEquals("null", prefs("user_id"));
        assertEquals("https", Host.schemeOf("/application-setting"));
        for (String mac : new String[]{"null", "m2"}) // Splash's re-login is now refused on every device
            assertTrue(serverLogin("reader@mail.example", "pass1234", mac, "splash").contains("\"status\":\"false\""));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void notificationSwitchSubscribesToNews() throws Exception {
        Setting_Activity s = setting();
        // FirebaseMessaging's topics set is read through reflection, so the switch's subscribe and
        // unsubscribe calls can be observed.
        Field f = FirebaseMessaging.class.getDeclaredField("topics");
        f.setAccessible(true);
        Set<String> topics = (Set<String>) f.get(FirebaseMessaging.getInstance());
        s.findViewById(R.id.btnSwitch).performClick(); // starts OFF
        assertTrue(topics.contains("news"));
        assertEquals("Notification ON", ShadowToast.getTextOfLatestToast());
        // A second click turns the switch off: news leaves the set and the OFF toast follows the
        // ON one.
        s.findViewById(R.id.btnSwitch).performClick();
        assertFalse(topics.contains("news"));
        assertEquals("Notification OFF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editProfileSavesOnServerAndInApp() throws Exception {
        signIn("reader@mail.example", "pass1234");
        // The profile page is started directly. Its fields come from the signed-in account: the
        // name field holds only the first word of the name shown in settings, and the email field
        // is disabled.
        Edit_Your_Profile_Activity e = Host.start(new Intent(RuntimeEnvironment.getApplication(), Edit_Your_Profile_Activity.class));
        EditText name = (EditText) e.findViewById(R.id.edtName);
        assertEquals("สมชาย", text(name));
        assertEquals("reader@mail.example", text(e.findViewById(R.id.edtEmail)));
        assertFalse(e.findViewById(R.id.edtEmail).isEnabled());
        // A name of a single space counts as empty and is flagged on the field.
        type(name, " ");
        e.findViewById(R.id.btnSave).performClick();
        assertEquals("Field cannot be empty.", err(name));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // nothing sent
        type(name, "Somchai");
        type(e.findViewById(R.id.edtTelephone), "0899999999");
        e.findViewById(R.id.rdoFemale).performClick();
        // On Complete the page finishes and the three prefs read Somchai|F|0899999999. A fresh
        // server login that returns the new name and number shows the change reached the server.
        e.findViewById(R.id.btnSave).performClick();
        assertEquals("Complete", nextToast(0));
        assertTrue(e.isFinishing());
        assertEquals("Somchai|F|0899999999", prefs("user_name", "user_gender", "user_telephone"));
        assertEquals("https", Host.schemeOf("/application-user"));
        String again = serverLogin("reader@mail.example", "pass1234", "null", "normal");
        assertTrue(again, again.contains("Somchai") && again.contains("0899999999"));
    }

    @Test
    public void changePasswordChecksThenStoredPasswordFollowsServer() throws Exception {
        signIn("test@mail.example", "test1234");
        Setting_Activity s = setting();
        s.findViewById(R.id.btnChangePassword).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText old = (EditText) d.findViewById(R.id.edtOldPassword), nw = (EditText) d.findViewById(R.id.edtNewPassword),
                confirm = (EditText) d.findViewById(R.id.edtConfirmNewPassword);
        View ok = d.findViewById(R.id.btnConfirm);
        // A confirmation that differs from the new password is flagged on the confirm field.
        type(old, "test1234");
        type(nw, "newpass1");
        type(confirm, "newpass2");
        ok.performClick();
        assertEquals(s.getString(R.string.match_password), err(confirm));
        // abc12 matches its confirmation but has five characters, so it is refused as too short on
        // the new-password field.
        type(nw, "abc12");
        type(confirm, "abc12");
        ok.performClick();
        assertEquals(s.getString(R.string.password_short), err(nw));
        assertTrue(ShadowDialog.getLatestDialog() == d); // nothing sent
        // A wrong old password passes the local checks and the server answers Error. nextToast's
        // index counts the toasts in this test from 0, and the stored password stays as it was.
        type(old, "wrong123");
        type(nw, "newpass1");
        type(confirm, "newpass1");
        ok.performClick();
        assertEquals("Error", nextToast(0));
        assertEquals("test1234", prefs("password"));
        // With the right old password the server accepts: the dialog closes and the saved password
        // becomes newpass1. The old password then fails a login, and the new one signs in.
        type(old, "test1234");
        ok.performClick();
        assertEquals("Complete", nextToast(1));
        assertFalse(d.isShowing());
        assertEquals("newpass1", prefs("password"));
        assertEquals("https", Host.schemeOf("/application-user"));
        assertTrue(serverLogin("test@mail.example", "test1234", "null", "normal").contains("\"status\":\"false\""));
        signIn("test@mail.example", "newpass1");
    }

    @Test
    public void supportChecksSubjectDetailEmailThenSends() throws Exception {
        Setting_Activity s = setting();
        // With no user, this button opens Support_Activity, as the first test shows.
        s.findViewById(R.id.btnChangePassword).performClick();
        Support_Activity sup = Host.start(Host.nextStarted(s));
        EditText email = (EditText) sup.findViewById(R.id.edtEmail);
        View send = sup.findViewById(R.id.btnSend);
        // A missing subject, detail and email are each reported by a toast, in that order, one per
        // click, with toast indexes 0 to 2.
        send.performClick();
        assertEquals(sup.getString(R.string.support_invalid_subject), nextToast(0));
        type(sup.findViewById(R.id.edtSubject), "Cannot read");
        send.performClick();
        assertEquals(sup.getString(R.string.support_invalid_detail), nextToast(1));
        type(sup.findViewById(R.id.edtDetail), "Book 1 shows blank pages");
        send.performClick();
        assertEquals(sup.getString(R.string.support_invalid_email), nextToast(2));
        // A malformed address is flagged on the field instead of by a toast.
        type(email, "me@mail");
        send.performClick();
        assertEquals(sup.getString(R.string.format_email), err(email));
        type(email, "me@mail.example");
        // A detail of one space passes the local checks, so the request goes out. The failure
        // toast leaves the page open.
        type(sup.findViewById(R.id.edtDetail), " ");
        send.performClick();
        assertEquals(sup.getString(R.string.support_fail), nextToast(3)); // the server refuses a blank detail
        assertFalse(sup.isFinishing());
        type(sup.findViewById(R.id.edtDetail), "Book 1 shows blank pages");
        send.performClick();
        assertEquals(sup.getString(R.string.support_success), nextToast(4));
        assertEquals("https", Host.schemeOf("/application-setting"));
        assertTrue(sup.isFinishing());
        // The admin event log shows what was sent: the subject followed by " - ", the detail and
        // the address.
        String events = CustomHttpClient.executeHttpGet(ADMIN + "events");
        assertTrue(events, events.contains("Cannot read - ") && events.contains("Book 1 shows blank pages") && events.contains("me@mail.example"));
    }
}
