package com.belvilin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garravex.pad.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the replacement server, launches the launcher intent, lets
 * the splash timer run, follows each started activity as Android would (on the first run the
 * guide's last page is confirmed, as a user does), and saves a PNG of the screen it reaches.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp extends AppTestBase {

    /** Launches the manifest's launcher activity and follows what it starts for the given time. */
    public static Activity launch(int seconds) throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(start(intent), seconds);
    }

    static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the clock and the network callbacks, starting each activity the current one starts. */
    public static Activity follow(Activity current, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            startServices();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) current = start(next);
        }
        return current;
    }

    /** On the guide: goes to its last page and presses its button. */
    public static Activity passGuide(Activity guide) throws Exception {
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btnLoginGuide).performClick();
        return follow(guide, 3);
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch(5);
        if (screen.findViewById(R.id.btnLoginGuide) != null) screen = passGuide(screen);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/" + screen.getClass().getSimpleName() + ".png");
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Reached " + screen.getClass().getName() + "; screen saved to " + out.getAbsolutePath());
    }
}
