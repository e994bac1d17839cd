/*
 * Checks that the manifest's launcher entry is LauncherActivity, which finishes as soon as it is
 * created and starts login or home depending on the "garvezo" preferences, passing the bottom_pos
 * extra on to the home pager.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The launcher routes by the stored login.
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private Intent launch(int bottomPos) {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Resolves the launcher activity from the manifest, so the check covers the declared entry
        // point and not just the class.
        String launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(LauncherActivity.class.getName(), launcher);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(main).setClassName(context, launcher).putExtra("bottom_pos", bottomPos)).create().get();
        // Only create() runs, and the activity is already finishing, so the next intent is read
        // without resuming it.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void letBackgroundWorkEnd() throws Exception {
        // Shares HomeTestBase's cleanup, so background work started by these activities ends
        // before the next test.
        HomeTestBase.endTasks();
    }

    @Test
    public void opensLoginWhenNobodyIsLoggedIn() {
        Intent next = launch(0);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    @Test
    public void opensHomeOnTheGivenTabWhenLoggedIn() {
        // These three values together make the launcher treat the user as logged in and past the
        // first run.
        RuntimeEnvironment.getApplication().getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit()
                .putBoolean("already_login", true).putBoolean("is_first_time", false).putString("values", "111").commit();
        Intent next = launch(2);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        // The home pager opens on the page given as bottom_pos, 2 here.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
