package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import garmevo.infogeonlib.R;

import static garmevo.infogeonlib.Activity.QuizDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

// J-QUIZ-9 and J-QUIZ-12 as far as WebServiceUtil's shell answers; J-QUIZ-13.
@RunWith(RobolectricTestRunner.class)
public class CertificateAndInsightsTest {

    // J-QUIZ-9, J-QUIZ-12: the passed quiz certifies the module; its card opens the certificate page.
    @Test
    public void passedModuleOpensTheCertificatePage() {
        seed(header());
        run(play());
        ModuleDocumentsDetailsActivity mdd = module();
        waitFor(() -> text(mdd, R.id.certificate_text).equals("You are certified"));
        assertEquals("You are certified", text(mdd, R.id.certificate_text));
        mdd.findViewById(R.id.certificate_cardview).performClick();
        CertificateViewPageActivity page = follow(mdd, CertificateViewPageActivity.class);
        waitFor(() -> !text(page, R.id.moduleName).isEmpty());
        assertEquals("Module One", text(page, R.id.moduleName));
        SimpleDateFormat day = new SimpleDateFormat("dd - MMM - yyyy");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(day.format(new Date()), text(page, R.id.date));
        assertEquals("Network error.Certificate not generated.", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.maximiseIv).performClick();
        assertEquals(CertificateFullScreenActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // J-QUIZ-12: the full-screen page shows the image at its URL.
    @Test
    public void fullScreenShowsTheCertificateImage() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "certificate.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CertificateFullScreenActivity full = Robolectric.buildActivity(CertificateFullScreenActivity.class,
                new android.content.Intent().putExtra("url", png.toURI().toString())).setup().get();
        ImageView image = full.findViewById(R.id.certificateImage);
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    // J-QUIZ-13: the Home tab's Insights row opens the portal page with the login cookie.
    @Test
    public void insightsRowOpensThePortalWithTheLoginCookie() {
        RuntimeEnvironment.getApplication().getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit()
                .putBoolean("already_login", true).putBoolean("is_first_time", false).putString("values", "111")
                .putInt("garmevo_insights", 1).putString("garmevo_insights_url", "dashboard/7")
                .putString("Cookie", "SESS1=abc").commit();
        // offline, so the home screen's profile fetch cannot end this made-up session when a server answers
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.dataLL).performClick();
        GarmevoAnalyticsActivity insights = follow(home, GarmevoAnalyticsActivity.class);
        assertEquals("https://apps.analytics-portal.example/dashboard/7",
                shadowOf((WebView) insights.findViewById(R.id.webview01)).getLastLoadedUrl());
        assertEquals("SESS1=abc", CookieManager.getInstance().getCookie("https://apps.analytics-portal.example/dashboard/7"));
    }
}
