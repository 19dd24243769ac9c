package mono.mbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;

import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import mono.database.BookMarkData;
import mono.database.DownloadData;
import mono.global.InitialParams;
import utils.CustomHttpClient;

/** The start: splash (QR list, version check, saved-user re-login, promotion) to the home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String SERVER = "http://www.app-service.example/";
    private final InitialParams app = (InitialParams) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(SplashScreen_Activity.MainKEY, 0);

    /** Sets a stub server setting (stubs/server/data/misc.tsv "cfg" rows) until the next reset. */
    static void set(String key, String value) throws Exception {
        CustomHttpClient.executeHttpGet(SERVER + "stub-admin?action=set&key=" + key + "&value=" + URLEncoder.encode(value, "UTF-8"));
    }

    /** Puts the stub server's data and settings back as loaded. */
    static void reset() throws Exception {
        CustomHttpClient.executeHttpGet(SERVER + "stub-admin?action=reset");
    }

    @After
    public void tearDown() throws Exception {
        reset();
        Session.setActiveSession(null);
    }

    static Activity splash() {
        return Robolectric.buildActivity(SplashScreen_Activity.class).setup().get();
    }

    static Dialog dialog() throws Exception {
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static void assertOpensMain(Activity splash) throws Exception {
        assertEquals(Main_Activity.class.getName(), Host.nextStarted(splash).getComponent().getClassName());
        Host.runUntil(splash::isFinishing);
    }

    /** What StartApp does: the launcher activity opens the home with the stub's tabs, categories and books. */
    @Test
    public void startShowsHomeWithStubBooks() throws Exception {
        assertEquals("mono.mbookstore", app.getPackageName());
        Activity splash = Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = Host.nextStarted(splash);
        Host.runUntil(splash::isFinishing); // Complete may run on the splash's worker thread
        Activity main = Host.start(next);
        assertEquals(new JSONArray(CustomHttpClient.executeHttpGet(SERVER + "application-qrcode")).length(), app.getList().size());

        JSONObject row = new JSONArray(CustomHttpClient.executeHttpGet("https://www.bookshop.example/application-home?type_id=1")).getJSONObject(0);
        JSONArray books = row.getJSONArray("book");
        List<String> expected = Arrays.asList(row.getString("category_name"), books.getJSONObject(0).getString("book_name"),
                books.getJSONObject(1).getString("book_name"));
        Host.runUntil(() -> Host.texts(main.getWindow().getDecorView()).containsAll(expected));
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.tab_host)), Host.texts(main.findViewById(android.R.id.tabs)));
    }

    /** A newer server version asks to update: No goes on to the home, Yes opens the store page and leaves. */
    @Test
    public void updatePrompt() throws Exception {
        set("version_id", "99");
        set("version_text", "Version 99");
        Activity splash = splash();
        Dialog prompt = dialog();
        assertTrue(Host.texts(prompt.getWindow().getDecorView()).contains("Version 99"));
        prompt.findViewById(R.id.btnNO).performClick();
        assertOpensMain(splash);

        splash = splash();
        dialog().findViewById(R.id.btnYes).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=mono.mbookstore"));
        assertTrue(splash.isFinishing());

        // Left before the version check answers: no prompt on the closed screen. The reset clears the calls
        // recorded so far, so the wait below is for this splash's own version check.
        reset();
        set("version_id", "99");
        splash = splash();
        splash.finish();
        Host.runUntil(() -> Host.schemeOf("/application-version") != null);
        ((ExecutorService) ReflectionHelpers.getField(splash, "executorService")).submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A saved account logs in again: profile and the server's downloads are stored, then the promotion shows. */
    @Test
    public void savedAccountLogsInAgainAndShowsPromotion() throws Exception {
        set("promo", "https://www.bookshop.example/media/images/promo/promo1.png");
        prefs.edit().putString("username", "reader@mail.example").putString("password", "pass1234")
                .putString("login_from", "account").commit();
        Activity splash = splash();
        Dialog promotion = dialog();
        assertEquals(View.GONE, promotion.findViewById(R.id.button).getVisibility());
        assertEquals("1", prefs.getString("user_id", null));
        assertEquals("https", Host.schemeOf("/application-user_v1"));
        assertNotNull(new DownloadData(app).Select_Where(1, 21));
        promotion.findViewById(R.id.cancel_btn).performClick();
        assertOpensMain(splash);
    }

    /** A saved Facebook user logs in again through the Facebook session. */
    @Test
    public void savedFacebookUserLogsInAgain() throws Exception {
        prefs.edit().putString("login_from", "facebook").commit();
        assertOpensMain(splash());
        assertEquals("2", prefs.getString("user_id", null));
        assertEquals("facebook", prefs.getString("login_from", null));
        assertTrue(Session.getActiveSession().isOpened());
        assertEquals("https", Host.schemeOf("/application-user_v1"));
    }

    /** A device that refuses to give its id (recent Android) still starts with the saved account. */
    @Test
    public void savedAccountStartsWhenTheDeviceIdIsRefused() throws Exception {
        prefs.edit().putString("username", "reader@mail.example").putString("password", "pass1234")
                .putString("login_from", "account").commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertOpensMain(splash());
    }

    /** A refused account is logged out on the device: prefs, package prefs, downloads and bookmarks go. */
    @Test
    public void refusedAccountLogsOutLocally() throws Exception {
        prefs.edit().putString("username", "reader@mail.example").putString("password", "wrong")
                .putString("login_from", "account").putString("user_id", "1").commit();
        SharedPreferences pkg = app.getSharedPreferences("mBookPackage", 0);
        pkg.edit().putString("package_id", "2").commit();
        new DownloadData(app).add(1, 21, "x", 3, "F", "t", 1, "2024-01-01 00:00:00", "null", "picture", 0);
        new BookMarkData(app).add(1, 21, 2);
        assertOpensMain(splash());
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(pkg.getAll().isEmpty());
        assertNull(new DownloadData(app).Select_Where(1, 21));
        assertNull(new BookMarkData(app).Select_Where(1, 21, 2));
        assertFalse(Session.getActiveSession().isOpened());
    }
}
