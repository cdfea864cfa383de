/*
 * Boots the app inside a JUnit test: main starts the SchoolServer and ClassroomPc first, so both
 * are listening before the app launches, then runs Host through JUnitCore and exits with its
 * outcome. Host may hand the first user of users.json to Utils.saveUserBean and builds
 * LaunchActivity. For about five seconds of looper time it then follows each newly started
 * activity, drawing every screen to a numbered PNG.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calnora.teachertcp.bean.UserBean;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralvonia.calnora.calnora.LaunchActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import standin.ClassroomPc;
import standin.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stand-in servers on 127.0.0.1, then the app under Robolectric, its host here. The host's part only:
 * the application from the manifest, LaunchActivity, the main looper run for a while, and each screen that appears
 * printed by name and drawn to start-out/N-Name.png. Argument "saved": a user of the school stand-in is saved first.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        // the host's test runs in Robolectric's own class loader: settings reach it as system properties
        System.setProperty("start.user", args.length > 0 ? args[0] : "");
        SchoolServer school = SchoolServer.start(18080);
        System.setProperty("start.school", school.url());
        ClassroomPc pc = ClassroomPc.start("1001", "王老师", "教室一", "1", 18081, 18082, 18083, 8530,
                "stubs/data/pc/presentations", "stubs/data/pc/classroom.json");
        // Failures are gathered in the Result rather than thrown, so the servers below are still
        // stopped when the test fails, and the exit code reflects the failure.
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        pc.stop();
        school.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes Canvas drawing produce real pixels for the PNG files instead of
     * Robolectric's legacy shadow drawing.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        /**
         * Shared by show and draw. show increments it before drawing, so the first screen gets
         * number 1. The final draw in run reuses the last number: for example, 2-X.png is written
         * twice and the later image is kept.
         */
        int screens;

        @Test
        public void run() throws Exception {
            HTTPServer.server_url = System.getProperty("start.school");
            // Only the exact first argument "saved" saves a user; no argument or any other value
            // skips this step.
            if ("saved".equals(System.getProperty("start.user"))) {
                JsonElement users = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/users.json")),
                        StandardCharsets.UTF_8)).getAsJsonObject().get("users");
                Utils.saveUserBean(new Gson().fromJson(users.getAsJsonArray().get(0), UserBean.class));
            }
            Activity screen = show(Robolectric.buildActivity(LaunchActivity.class).setup().get());
            for (int i = 0; i < 50; i++) {
                // idleFor advances the paused main looper's clock by 100 ms and runs delayed tasks
                // that fall due. The real sleep gives background threads time to get answers from
                // the servers.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                // A start through the application context is recorded on the application's shadow,
                // and one from an activity on that activity's shadow. Each call removes the intent
                // it returns, so no start is followed twice.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(screen).getNextStartedActivity();
                }
                if (next != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // The intent is passed on so the new activity's getIntent sees its extras. The
                    // previous screen is not torn down; only the new one is watched from here on.
                    screen = show(Robolectric.buildActivity(type, next).setup().get());
                }
            }
            draw(screen);
        }

        Activity show(Activity screen) throws Exception {
            screens++;
            System.out.println("screen " + screens + ": " + screen.getClass().getName());
            shadowOf(Looper.getMainLooper()).idle();
            draw(screen);
            return screen;
        }

        void draw(Activity screen) throws Exception {
            View root = screen.getWindow().getDecorView();
            // Measuring with EXACTLY fixes a 1080 by 1920 frame, whatever display Robolectric
            // emulates, to match the bitmap below.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("start-out");
            dir.mkdirs();
            File file = new File(dir, screens + "-" + screen.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  drawn to " + file);
        }
    }
}
