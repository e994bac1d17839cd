package garvezo.garmevo.amazonaddes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.StandInBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts the app under Robolectric from the manifest's launcher entry, follows the
 * activities it starts until one stays, and saves a picture of that screen to target/start.png.
 * The stand-in backend (stubs/backend) is started first, so the app's calls reach it.
 * Not part of the test run; the README's start command runs it (mvn test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInBackend.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        intent.setClassName(context, context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
        Activity activity;
        do {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            intent = shadowOf(activity).getNextStartedActivity();
        } while (activity.isFinishing() && intent != null);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("user.dir"), "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App started at " + activity.getClass().getName() + "; screen saved to " + png);
    }
}
