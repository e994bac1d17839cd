/*
 * Runs three Robolectric checks. In the first, a passed quiz makes the module screen report
 * certification; the push service is then run by hand, the certificate card opens the certificate
 * page, and that page's maximise and share buttons are followed. The second builds the full-screen
 * page straight from a file URI. The third follows the Home tab's Insights row to the analytics
 * web page. The certificate test logs in against a backend it starts and stops itself, and writes
 * the token, uid and cookie into the "garvezo" preferences that the screens read.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.StandInBackend;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import static garmevo.infogeonlib.Activity.QuizDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The module certificate against the stand-in backend, and the Insights row.
@RunWith(RobolectricTestRunner.class)
public class CertificateAndInsightsTest {

    // The passed quiz certifies the module; once its points reach the server, the card
    // opens the certificate the server made for this user and module, maximise shows that image, share sends the saved one.
    @After
    public void letBackgroundWorkEnd() throws Exception {
        // JUnit calls this after every test, passed or failed, so work a failing test left running
        // is still ended before the next test starts.
        HomeTestBase.endTasks();
    }

    @Test
    public void passedModuleOpensTheCertificatePage() throws Exception {
        // The backend must be up before the login call below; the finally block stops it, so a
        // failed assertion still frees it for later tests.
        StandInBackend backend = StandInBackend.start();
        try {
            // The login reply is JSON; token, session_name and sessid are read from it on the next
            // lines.
            String reply = WebServiceUtil.callWebserviceLoginUser("asha.rao@company.example", "Garden#2024",
                    "https://apps.company.example/infocapture/user/login");
            // The cookie is stored as session_name=sessid, the shape of a Cookie header, and
            // commit writes synchronously so the screens built next already see these values.
            RuntimeEnvironment.getApplication().getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit()
                    .putString("token", JSONUtil.parseJSONResponse(reply, "token")).putString("uid", "7")
                    .putString("Cookie", JSONUtil.parseJSONResponse(reply, "session_name") + "=" + JSONUtil.parseJSONResponse(reply, "sessid"))
                    .commit();
            seed(header());
            run(play());
            ModuleDocumentsDetailsActivity mdd = module();
            // The certificate text is only set once background work posts back to the main thread,
            // so it is polled rather than read at once.
            waitFor(() -> text(mdd, R.id.certificate_text).equals("You are certified"));
            assertEquals("You are certified", text(mdd, R.id.certificate_text));
            // Started services come out in the order they were started, and earlier ones are
            // skipped until the push service appears; if the queue runs dry, getNextStartedService
            // gives null and the loop ends in a NullPointerException that fails the test.
            Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (!ConnectionPushDataToSever.class.getName().equals(upload.getComponent().getClassName())) {
                upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            // handleIntent runs onHandleIntent on this thread, so the module's points have been
            // pushed before the card is tapped.
            Robolectric.buildIntentService(ConnectionPushDataToSever.class, upload).create().handleIntent();
            mdd.findViewById(R.id.certificate_cardview).performClick();
            CertificateViewPageActivity page = follow(mdd, CertificateViewPageActivity.class);
            WebView web = page.findViewById(R.id.webView);
            // The page loads its WebView only after its own fetch completes, so the last loaded
            // URL stays null until then.
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            assertEquals("Module One", text(page, R.id.moduleName));
            // The expected date uses the same pattern in UTC: a two-digit day, a short month name
            // and a four-digit year, joined by " - ".
            SimpleDateFormat day = new SimpleDateFormat("dd - MMM - yyyy");
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertEquals(day.format(new Date()), text(page, R.id.date));
            // The expected image name carries uid 7, written to preferences above, so a
            // certificate made for another user fails the check.
            String certificate = "https://apps.company.example/files/certificate-7-21.png";
            assertEquals(certificate, shadowOf(web).getLastLoadedUrl());
            // Decoding the fetched bytes proves the server really serves an image at that URL, not
            // only that the page points at it.
            try (InputStream image = new URL(certificate).openStream()) {
                assertNotNull(BitmapFactory.decodeStream(image));
            }
            // Maximise must pass the same URL under the "url" extra, which is the extra the
            // full-screen test below supplies directly.
            page.findViewById(R.id.maximiseIv).performClick();
            Intent full = shadowOf(page).getNextStartedActivity();
            assertEquals(CertificateFullScreenActivity.class.getName(), full.getComponent().getClassName());
            assertEquals(certificate, full.getStringExtra("url"));
            page.findViewById(R.id.shareImage).performClick();
            // Share first asks for a permission; the activity queued alongside that request is
            // discarded on the next line, so the wait below sees only what the grant leads to.
            ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
            shadowOf(page).getNextStartedActivity();
            // The grant is handed back with the same request code and permissions the page asked
            // for, as the system would return them.
            page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
            // The started intent is a chooser that wraps the share intent in EXTRA_INTENT; its
            // stream must be a MediaStore image URI, meaning the saved copy is shared.
            Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            String shared = share.getParcelableExtra(Intent.EXTRA_STREAM).toString();
            assertTrue(shared, shared.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        } finally {
            backend.stop();
        }
    }

    // The full-screen page shows the image at its URL.
    @Test
    public void fullScreenShowsTheCertificateImage() throws Exception {
        // A 40 by 30 PNG is written to the cache folder so the page can load from a file URI with
        // no server running.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "certificate.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CertificateFullScreenActivity full = Robolectric.buildActivity(CertificateFullScreenActivity.class,
                new android.content.Intent().putExtra("url", png.toURI().toString())).setup().get();
        ImageView image = full.findViewById(R.id.certificateImage);
        // The image is set asynchronously after loading, so the drawable is polled until it
        // appears.
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    // The Home tab's Insights row opens the portal page with the login cookie.
    @Test
    public void insightsRowOpensThePortalWithTheLoginCookie() {
        // Insights flag 1 and the relative path "dashboard/7" are stored; the page is expected at
        // the portal host joined with that path.
        RuntimeEnvironment.getApplication().getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit()
                .putBoolean("already_login", true).putBoolean("is_first_time", false).putString("values", "111")
                .putInt("garmevo_insights", 1).putString("garmevo_insights_url", "dashboard/7")
                .putString("Cookie", "SESS1=abc").commit();
        // offline, so the home screen's profile fetch cannot end this made-up session when a server answers
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.dataLL).performClick();
        // follow asserts that the next started activity is the analytics page, then builds that
        // page.
        GarmevoAnalyticsActivity insights = follow(home, GarmevoAnalyticsActivity.class);
        assertEquals("https://apps.analytics-portal.example/dashboard/7",
                shadowOf((WebView) insights.findViewById(R.id.webview01)).getLastLoadedUrl());
        // The stored login cookie must land in the WebView cookie store for the portal URL, not
        // only appear in the loaded address.
        assertEquals("SESS1=abc", CookieManager.getInstance().getCookie("https://apps.analytics-portal.example/dashboard/7"));
    }
}
