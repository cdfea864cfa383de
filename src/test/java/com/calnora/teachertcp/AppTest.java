package com.calnora.teachertcp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.activity.CalnoRaScanActivity;
import com.calnora.teachertcp.bean.UserBean;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralvonia.calnora.calnora.LaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ClassroomPc;
import standin.SchoolServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user reaches it: the stand-ins on 127.0.0.1, the app's start, and each screen it opens, built
 * the way the host builds it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static SchoolServer school;
    protected static ClassroomPc pc;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void pointAppAtStandIns() throws IOException {
        if (school == null) {
            school = SchoolServer.start(0);
            pc = ClassroomPc.start("1001", "王老师", "教室一", "1", 0, 0, 0, 8530,
                    "stubs/data/pc/presentations", "stubs/data/pc/classroom.json");
        }
        HTTPServer.server_url = school.url();
    }

    /** Robolectric's finish() destroys no screen: the host destroys them, as the system would. */
    @After
    public void destroyScreens() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        screens.clear();
    }

    /** Saves a user of the school stand-in as a past login did. */
    protected static void saveUser(int index) throws IOException {
        JsonElement users = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/users.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().get("users");
        Utils.saveUserBean(new Gson().fromJson(users.getAsJsonArray().get(index), UserBean.class));
    }

    /** The app's start: LaunchActivity, then the screen it opens. */
    protected static Activity start() {
        screens.add(Robolectric.buildActivity(LaunchActivity.class).setup());
        return next();
    }

    /** Builds the next screen the app started, once it has started one. */
    protected static Activity next() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(type, started[0]).setup());
            return screens.get(screens.size() - 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Swipes the scan screen to the room at that address and taps it. */
    protected static void tapRoom(CalnoRaScanActivity scan, String address) {
        final int[] i = {-1};
        waitFor(() -> {
            for (i[0] = scan.mUDPClassRoomInfos.size() - 1; i[0] >= 0; i[0]--)
                if (scan.mUDPClassRoomInfos.get(i[0]).getInetAddress().equals(address)) return true;
            return false;
        });
        RecyclerView pager = scan.findViewById(R.id.viewpager);
        pager.scrollToPosition(i[0]);
        idle(100);
        pager.findViewHolderForAdapterPosition(i[0]).itemView.performClick();
    }

    /** What the PC printed from line `from` on. */
    protected static String lines(ClassroomPc p, int from) {
        List<String> l = p.received();
        return String.join("\n", l.subList(from, l.size()));
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    protected static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper while the network threads work, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /** Lets ms of time pass on the main looper and on the clock. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
