/*
 * Drives the login, forgot-password and register screens with Robolectric against a test HTTP
 * server, and checks three kinds of outcome: the next activity started, the values written to the
 * "mBookStore" SharedPreferences, and what the server recorded. The static helpers are the shared
 * building blocks: tapLogin fills both fields before clicking, signIn asserts that Main opens and
 * Login finishes, and nextToast waits on the toast count. Server data is reset through the admin
 * endpoint before and after each test, so a test may create accounts or set a promotion without
 * affecting the next one.
 */
package mono.mbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import mono.database.DownloadData;
import utils.CustomHttpClient;

/** Login, forgot password, register and the redirect after login (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Admin endpoint of the test server; the action and its arguments are appended as the query
     * value, as in ADMIN + "reset", ADMIN + "events" or ADMIN + "set&key=promo&value=...".
     */
    static final String ADMIN = "http://www.bookshop.example/stub-admin?action=";

    @Before
    @After
    public void resetServer() throws Exception {
        CustomHttpClient.executeHttpGet(ADMIN + "reset");
    }

    /** The values the app stored under these keys of its main prefs, joined by "|". */
    static String prefs(String... keys) {
        // Mode 0 is MODE_PRIVATE; the file name must be the one the app writes its login data to,
        // or every lookup returns null.
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("mBookStore", 0);
        StringBuilder b = new StringBuilder();
        // A "|" goes before each value once the builder holds text, and a key that was never
        // written appends "null" through the null default: prefs("a", "b") with only a saved as 1
        // gives "1|null", and prefs("user_id") is "null" when no login was saved.
        for (String k : keys) b.append(b.length() > 0 ? "|" : "").append(p.getString(k, null));
        return b.toString();
    }

    static void type(Object view, String text) {
        ((EditText) view).setText(text);
    }

    static String err(EditText e) {
        // String.valueOf turns a field with no error into "null", so assertions compare plain
        // strings in both cases.
        return String.valueOf(e.getError());
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Waits for the next toast and returns its text. */
    static String nextToast(int before) throws Exception {
        // before is the toast count already seen in this test: 0 for the first toast, 1 for the
        // second, as the wrong-password test does. The text is read from the txtName view inside
        // the toast, so only toasts built with that layout can be read here.
        Host.runUntil(() -> ShadowToast.shownToastCount() > before);
        return text(ShadowToast.getLatestToast().getView().findViewById(R.id.txtName));
    }

    /** The class of the next activity that a started. */
    static String next(Activity a) throws Exception {
        // Reads the class name from the component of the intent Host.nextStarted returns, so an
        // intent without a component would throw here.
        return Host.nextStarted(a).getComponent().getClassName();
    }

    /** Login_Activity as the menu opens it. */
    static Login_Activity loginScreen() {
        // setup() takes the activity through create, start and resume, so its views are ready for
        // clicks.
        return Robolectric.buildActivity(Login_Activity.class).setup().get();
    }

    /** Types the e-mail and password on the login screen and taps Login. */
    static void tapLogin(Login_Activity login, String email, String password) {
        type(login.findViewById(R.id.edtUsername), email);
        type(login.findViewById(R.id.edtPassword), password);
        // Both fields are set before the click because the click handler is what reads them.
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in through Login_Activity; Main opens and Login closes. */
    static void signIn(String email, String password) throws Exception {
        Login_Activity login = loginScreen();
        tapLogin(login, email, password);
        // The assertions live in the helper, so a failed login fails the calling test here rather
        // than later on missing prefs.
        assertEquals(Main_Activity.class.getName(), next(login));
        assertTrue(login.isFinishing());
    }

    static void facebookSignIn() throws Exception {
        Login_Activity login = loginScreen();
        // No fields are filled; the button alone must lead to Main_Activity.
        login.findViewById(R.id.btnFBLogin).performClick();
        assertEquals(Main_Activity.class.getName(), next(login));
    }

    /** A user_login POST as another device (or Splash) sends it. */
    static String serverLogin(String email, String password, String mac, String page) throws Exception {
        ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
        // Flat key/value array read two entries at a time; "params" names the server action, and
        // the device name is built from mac, so mac "AA" sends "Device AA".
        String[] kv = {"params", "user_login", "email", email, "password", password, "device_name", "Device " + mac,
                "platform", "android", "mac_address", mac, "login_page", page};
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return CustomHttpClient.executeHttpPost("http://www.reader-service.example/application-user_v1", p);
    }

    /**
     * Login must save six profile fields in this order, write download rows for the account, and
     * reach the login path over https.
     */
    @Test
    public void accountLoginSavesProfilePackageAndDownloads() throws Exception {
        signIn("reader@mail.example", "pass1234");
        assertEquals("1|reader@mail.example|pass1234|สมชาย|0812345678|account",
                prefs("user_id", "username", "password", "user_name", "user_telephone", "login_from"));
        DownloadData d = new DownloadData(RuntimeEnvironment.getApplication());
        // Each lookup is expected to return its second argument in element 1, so rows for 1, 21
        // and 3 must all exist after login.
        assertEquals("1", d.Select_Where(1, 1)[1]);
        assertEquals("21", d.Select_Where(1, 21)[1]);
        assertEquals("3", d.Select_Where(1, 3)[1]);
        assertEquals("https", Host.schemeOf("/application-user_v1"));
    }

    @Test
    public void wrongPasswordOrUnknownUserSaysSoAndSavesNothing() throws Exception {
        Login_Activity login = loginScreen();
        // Two failed attempts on the same screen; the second toast is awaited with count 1 because
        // the first is already counted. Nothing may start, the screen must stay, and user_id stays
        // unsaved.
        tapLogin(login, "reader@mail.example", "wrong99");
        assertEquals("username or password incorrect!", nextToast(0));
        tapLogin(login, "nobody@mail.example", "pass1234");
        assertEquals("username or password incorrect!", nextToast(1));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("null", prefs("user_id"));
    }

    @Test
    public void promotionImageShowsAfterLoginThenMain() throws Exception {
        // The promotion image is set on the server before login, so the login answer leads to the
        // promotion dialog.
        CustomHttpClient.executeHttpGet(ADMIN + "set&key=promo&value=http://www.bookshop.example/media/images/promo/p1.png");
        Login_Activity login = loginScreen();
        tapLogin(login, "reader@mail.example", "pass1234");
        // Waits for a dialog that holds imgPromotion, since other dialogs may be shown earlier
        // during login.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.imgPromotion) != null);
        Dialog promo = ShadowDialog.getLatestDialog();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertTrue(d == promo || !d.isShowing()); // N1
        // Main is not started while the promotion is up; it opens only after cancel_btn is
        // clicked, and user_id is checked afterwards.
        assertNull(shadowOf(login).getNextStartedActivity());
        promo.findViewById(R.id.cancel_btn).performClick();
        assertEquals(Main_Activity.class.getName(), next(login));
        assertEquals("1", prefs("user_id"));
    }

    @Test
    public void facebookLoginThroughStandIn() throws Exception {
        facebookSignIn();
        // The second account is saved with user_name "Facebook" and login_from "facebook", and its
        // login too must use https.
        assertEquals("2|fbuser@mail.example|Facebook|facebook", prefs("user_id", "username", "user_name", "login_from"));
        assertEquals("https", Host.schemeOf("/application-user_v1"));
    }

    /** A Facebook account whose e-mail belongs to a password account is refused: Login stays, nothing is saved. */
    @Test
    public void refusedFacebookLoginStaysOnLogin() throws Exception {
        File account = File.createTempFile("facebook", ".properties");
        Files.write(account.toPath(), "id=100000000000009\nemail=reader@mail.example\ngender=male\n".getBytes("UTF-8"));
        System.setProperty("facebook.properties", account.getPath());
        try {
            Login_Activity login = loginScreen();
            login.findViewById(R.id.btnFBLogin).performClick();
            assertEquals("username or password incorrect!", nextToast(0));
            assertNull(shadowOf(login).getNextStartedActivity());
            assertEquals("null", prefs("user_id"));
        } finally {
            // Cleared in finally so a failed assertion does not leave the property set for later
            // tests in the same JVM.
            System.clearProperty("facebook.properties");
        }
    }

    @Test
    public void forgotPasswordRefusesEmptyAndMalformedEmail() throws Exception {
        Login_Activity login = loginScreen();
        // textView is the forgot-password link; the click opens the dialog read next.
        login.findViewById(R.id.textView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.findViewById(R.id.edtEmail);
        // First submit with the field empty, then with a malformed address, which gets the
        // format_email error instead.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Field cannot be empty.", err(email));
        type(email, "reader@mail");
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals(login.getString(R.string.format_email), err(email));
        assertTrue(ShadowDialog.getLatestDialog() == dialog); // nothing sent
        type(email, "nobody@mail.example");
        // An unknown address gets the same toast as a bad login and keeps the dialog open; a known
        // one gets "Complete" and closes it.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("username or password incorrect!", nextToast(0));
        assertTrue(dialog.isShowing());
        type(email, "reader@mail.example");
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Complete", nextToast(1));
        assertFalse(dialog.isShowing());
        // The admin events listing is JSON text; the request must have carried the e-mail field
        // with the known address.
        String events = CustomHttpClient.executeHttpGet(ADMIN + "events");
        assertTrue(events, events.contains("\"email\":\"reader@mail.example\""));
        assertEquals("https", Host.schemeOf("/application-register"));
    }

    @Test
    public void afterLoginThePageThatSentTheUserOpens() throws Exception {
        // Signed out, the mBook code button on book 1 leads to login; after login Main opens first
        // and then forwards to the same book, carrying BookID "1".
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), BookDetail_Activity.class).putExtra("BookID", "1");
        Activity book = Host.start(detail);
        book.findViewById(R.id.btnmBookCode).performClick();
        Login_Activity login = Host.start(Host.nextStarted(book));
        tapLogin(login, "reader@mail.example", "pass1234");
        Activity main = Host.start(Host.nextStarted(login));
        Intent next = Host.nextStarted(main);
        assertEquals(BookDetail_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("BookID"));
    }

    @Test
    public void registerFromLoginThenTheNewAccountLogsIn() throws Exception {
        Login_Activity login = loginScreen();
        login.findViewById(R.id.btnRegister).performClick();
        Register_Activity reg = Host.start(Host.nextStarted(login));
        // ids and values are parallel arrays of seven entries; the leap date 2000-02-29 must pass
        // the birthday check and come back unchanged after login.
        int[] ids = {R.id.edtEmail, R.id.edtPassword, R.id.edtConfirmPassword, R.id.edtName, R.id.edtSurname, R.id.edtBirthday, R.id.edtTelephone};
        String[] values = {"new@mail.example", "secret12", "secret12", "Anna", "Reader", "2000-02-29", "0800000000"};
        for (int i = 0; i < ids.length; i++) type(reg.findViewById(ids[i]), values[i]);
        // The female radio button is what makes user_gender "F" after the later login.
        reg.findViewById(R.id.rdoFemale).performClick();
        reg.findViewById(R.id.btnRegister).performClick();
        assertEquals(Login_Activity.class.getName(), next(reg));
        assertTrue(reg.isFinishing());
        assertEquals("https", Host.schemeOf("/application-register"));
        // The original login screen is reused; the intent it starts is taken but not checked, only
        // the profile saved from the server is.
        tapLogin(login, "new@mail.example", "secret12");
        Host.nextStarted(login);
        assertEquals("Anna|F|2000-02-29", prefs("user_name", "user_gender", "user_birthday"));
    }

    @Test
    public void registerOpensFromFaqUserGuideAndQrScanner() throws Exception {
        // Settings is built through SettingTest; the FAQ and EYP pages must each link to Register
        // and finish themselves.
        Activity setting = SettingTest.setting();
        for (int item : new int[]{R.id.btnFAQ, R.id.btnEYP}) {
            setting.findViewById(item).performClick();
            Activity page = Host.start(Host.nextStarted(setting));
            page.findViewById(R.id.txtLinkRegister).performClick();
            assertEquals(Register_Activity.class.getName(), next(page));
            assertTrue(page.isFinishing());
        }
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashScreen_Activity.class);
        // Splash is started, and the activity it starts next is started in turn as Main.
        Activity main = Host.start(Host.nextStarted(Host.start(launch)));
        final mono.global.InitialParams params = (mono.global.InitialParams) RuntimeEnvironment.getApplication();
        // The QR menu is tapped only once the application's list has entries.
        Host.runUntil(() -> params.getList() != null && params.getList().size() > 0);
        main.findViewById(R.id.menuQRCode).performClick();
        DecoderActivity scan = Host.start(Host.nextStarted(main));
        // The scan result is passed straight to onQRCodeRead; a register URL must open
        // Register_Activity.
        scan.onQRCodeRead("http://www.bookshop.example/qr/register", null);
        assertEquals(Register_Activity.class.getName(), next(scan));
    }

    @Test
    public void registerFormChecksAndServerRefusal() throws Exception {
        Register_Activity reg = Robolectric.buildActivity(Register_Activity.class).setup().get();
        EditText email = (EditText) reg.findViewById(R.id.edtEmail), pw = (EditText) reg.findViewById(R.id.edtPassword),
                confirm = (EditText) reg.findViewById(R.id.edtConfirmPassword), name = (EditText) reg.findViewById(R.id.edtName),
                birthday = (EditText) reg.findViewById(R.id.edtBirthday);
        type(email, "bad@mail");
        type(pw, "12345");
        type(confirm, "12345");
        type(birthday, "1.1.2000");
        // The first submit must flag four fields at once: the malformed e-mail, the 5-character
        // password with password_short, the empty name, and the birthday "1.1.2000" with
        // "YYYY-MM-DD".
        reg.findViewById(R.id.btnRegister).performClick();
        assertEquals(reg.getString(R.string.format_email), err(email));
        assertEquals(reg.getString(R.string.password_short), err(pw));
        assertEquals("Field cannot be empty.", err(name));
        assertEquals("YYYY-MM-DD", err(birthday));
        type(email, "reader@mail.example");
        type(pw, "123456");
        type(confirm, "123457");
        type(name, "A");
        type(reg.findViewById(R.id.edtSurname), "B");
        type(birthday, "");
        // The birthday is left empty here and the third submit still reaches the server, so an
        // empty birthday is accepted; only the mismatched confirmation is flagged.
        reg.findViewById(R.id.btnRegister).performClick();
        assertEquals(reg.getString(R.string.match_password), err(confirm));
        assertNull(ShadowDialog.getLatestDialog()); // nothing sent
        type(confirm, "123456");
        // With the confirmation matching, the server refuses the already registered address with a
        // toast, and the screen stays without starting anything.
        reg.findViewById(R.id.btnRegister).performClick();
        assertEquals("อีเมลนี้มีผู้ใช้แล้ว", nextToast(0));
        assertFalse(reg.isFinishing());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }
}
