/*
 * Robolectric tests of the help screens: FAQ_Activity's expanding answers, UserGuide_Activity's
 * package rows loaded from the server, the FAQ and guide web pages opened from the main menu, and
 * DecoderActivity, which maps a scanned code's last path part to a screen. open() clicks a view
 * and then starts the Intent that click asked for, so each test follows the navigation chain step
 * by step. The scanner tests first start SplashScreen_Activity, after which the app's list holds
 * the five scan targets.
 */
package mono.mbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mono.global.InitialParams;

/** FAQ, user guide, their web pages and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private static Activity start(Class<?> c) throws Exception {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /**
     * Host.nextStarted takes the Intent the click started and Host.start brings that activity up,
     * so the returned activity is the screen the click opened.
     */
    private static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return Host.start(Host.nextStarted(from));
    }

    @Test
    public void faqQuestionsOpenAndCloseAndLinkToRegister() throws Exception {
        Activity faq = open(start(Setting_Activity.class), R.id.btnFAQ);
        assertTrue(faq instanceof FAQ_Activity);
        View answer1 = faq.findViewById(R.id.list1_show);
        assertEquals(View.GONE, answer1.getVisibility());
        // Each click on a question toggles its answer between GONE and VISIBLE.
        faq.findViewById(R.id.list1).performClick();
        assertEquals(View.VISIBLE, answer1.getVisibility());
        faq.findViewById(R.id.list1).performClick();
        assertEquals(View.GONE, answer1.getVisibility());

        Activity register = open(faq, R.id.txtLinkRegister);
        assertTrue(register instanceof Register_Activity);
        // Following the register link also finishes the FAQ screen.
        assertTrue(faq.isFinishing());
    }

    @Test
    public void faqQuestionReopensAndAnotherClosesTheOpenOne() throws Exception {
        Activity faq = start(FAQ_Activity.class);
        View q1 = faq.findViewById(R.id.list1), a1 = faq.findViewById(R.id.list1_show);
        View q2 = faq.findViewById(R.id.list2), a2 = faq.findViewById(R.id.list2_show);
        // Three clicks leave the answer open, since each click toggles it.
        q1.performClick();
        q1.performClick();
        q1.performClick();
        assertEquals(View.VISIBLE, a1.getVisibility());
        // Opening another question closes the open one, so at most one answer shows.
        q2.performClick();
        assertEquals(View.GONE, a1.getVisibility());
        assertEquals(View.VISIBLE, a2.getVisibility());
        q1.performClick();
        assertEquals(View.GONE, a2.getVisibility());
        assertEquals(View.VISIBLE, a1.getVisibility());
    }

    @Test
    public void userGuideListsServerPackagesAndLinksToRegister() throws Exception {
        final Activity guide = open(start(Setting_Activity.class), R.id.btnEYP);
        assertTrue(guide instanceof UserGuide_Activity);
        final LinearLayout rows = (LinearLayout) guide.findViewById(R.id.lnlPackage);
        // The rows come from a server load, so the test waits for all four.
        Host.runUntil(new Host.Check() {
            public boolean done() { return rows.getChildCount() == 4; }
        });
        List<String> texts = Host.texts(rows);
        assertEquals("[บัตรเอ็มการ์ด, บัตรพันธมิตร, แพ็กเกจ 30 วัน, แพ็กเกจ 1 ปี]", texts.toString());

        Activity register = open(guide, R.id.txtLinkRegister);
        assertTrue(register instanceof Register_Activity);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void menuOpensFaqAndGuideWebPages() throws Exception {
        Activity main = start(Main_Activity.class);
        Activity faq = open(main, R.id.menuFAQ);
        String url = shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl();
        // Both pages take a size query parameter, so only the start of each URL is checked.
        assertTrue(url, url.startsWith("http://reader-app.example/app/faq.php?size="));
        Activity guide = open(main, R.id.menuUserGuide);
        url = shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://www.reading-portal.example/app/user-guide.php?size="));

        // With no network, the FAQ page loads from cache first and a toast with the text of
        // toast_changePassword_5 appears.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        faq = open(main, R.id.menuFAQ);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, ((WebView) faq.findViewById(R.id.webView)).getSettings().getCacheMode());
        assertTrue(Host.texts(ShadowToast.getLatestToast().getView()).contains(faq.getString(R.string.toast_changePassword_5)));
    }

    @Test
    public void scannedCodeFromTheMenuOpensItsBook() throws Exception {
        Activity splash = start(SplashScreen_Activity.class);
        // The splash starts Main_Activity, and main is built from that Intent.
        Activity main = Host.start(Host.nextStarted(splash));
        Activity scanner = open(main, R.id.menuQRCode);
        QRCodeReaderView reader = (QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview);
        // The book1 code opens BookDetail_Activity with BookID "1".
        reader.decode("http://www.bookshop.example/qr/book1");
        Intent book = Host.nextStarted(scanner);
        assertEquals(BookDetail_Activity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra("BookID"));
        // A second code on the same scanner screen opens nothing.
        reader.decode("http://www.bookshop.example/qr/book1");
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void scannerReadsAgainWhenBackFromWhatItOpened() throws Exception {
        Host.nextStarted(start(SplashScreen_Activity.class));
        ActivityController<DecoderActivity> c = Robolectric.buildActivity(DecoderActivity.class).setup();
        QRCodeReaderView reader = (QRCodeReaderView) c.get().findViewById(R.id.qrdecoderview);
        reader.decode("http://www.bookshop.example/qr/register");
        assertEquals(Register_Activity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // While paused and stopped the scanner ignores codes; after restart and resume it reads
        // again.
        c.pause().stop();
        reader.decode("http://www.bookshop.example/qr/register");
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.restart().start().resume();
        reader.decode("http://www.bookshop.example/qr/register");
        assertEquals(Register_Activity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannerOpensEachListedTargetOnceAndIgnoresOtherCodes() throws Exception {
        InitialParams params = (InitialParams) RuntimeEnvironment.getApplication();
        Host.nextStarted(start(SplashScreen_Activity.class));
        // The splash leaves five scan targets, matching the five cases below.
        assertEquals(5, params.getList().size());
        // Each pair holds a code's last path part and the expected activity's short name;
        // "unknown" opens nothing.
        String[][] cases = {{"unknown", null}, {"package", "Package_Activity"}, {"mcard", "Login_Activity"},
                {"register", "Register_Activity"}, {"home", "Main_Activity"}};
        Activity scanner = start(DecoderActivity.class);
        QRCodeReaderView reader = (QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview);
        for (String[] c : cases) {
            params.setIsOpen_QRCode(true); // as each Main_Activity start does
            reader.decode("http://www.bookshop.example/qr/" + c[0]);
            Intent next = shadowOf(scanner).getNextStartedActivity();
            // getShortClassName gives ".Name" for classes in the app package, so substring(1)
            // drops the dot; the code's path part labels a failure.
            assertEquals(c[0], c[1], next == null ? null : next.getComponent().getShortClassName().substring(1));
        }
        // After opening a listed target the scanner finishes.
        assertTrue(scanner.isFinishing());

        // With a stored user_id, the mcard code opens Package_Card_Activity instead of
        // Login_Activity.
        params.getSharedPreferences("mBookStore", 0).edit().putString("user_id", "1").commit();
        scanner = start(DecoderActivity.class);
        params.setIsOpen_QRCode(true);
        ((QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview)).decode("http://www.bookshop.example/qr/mcard");
        assertEquals(Package_Card_Activity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }
}
