/*
 * Drives the app from a scanned teacher's QR code through choosing a class and then a lesson on
 * the PC's lists, up to the control screen, and checks the requests the PC recorded. Each test
 * saves a user, starts the scan screen, feeds it a code built from the PC's URL with an "@"
 * suffix, and follows each screen as it opens with next(). pick waits until a name is listed in a
 * RefreshLoadListView before clicking it, because the lists fill only after their requests return.
 * The scan screen is kept in a field so the @After method can leave it even when a test stops
 * part-way.
 */
package com.calnora.teachertcp;

import android.app.Activity;

import com.calnora.R;
import com.calnora.teachertcp.activity.CalnoRaControlActivity;
import com.calnora.teachertcp.activity.ClassSelectActivity;
import com.calnora.teachertcp.activity.LessonSelectActivity;
import com.calnora.teachertcp.base.RefreshLoadListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.calnora.teachertcp.QrCodeTest.listed;
import static com.calnora.teachertcp.QrCodeTest.pcUrl;
import static com.calnora.teachertcp.QrCodeTest.scan;
import static com.calnora.teachertcp.QrCodeTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After the teacher's QR code, the class and then the lesson are chosen on the PC, then the phone connects. */
public class ClassChoiceTest extends AppTest {
    Activity scan;

    @Before
    public void quietPc() {
        pc.silent = true;
    }

    @After
    public void leave() {
        QrCodeTest.leave(scan);
    }

    /**
     * Clicking before the wait could miss the row, since the list loads later; the Robolectric
     * click takes the first row containing the text, so a name that is part of a longer one could
     * pick the wrong row.
     */
    static void pick(Activity screen, int list, String name) {
        waitFor(() -> listed(screen, list, name));
        shadowOf(((RefreshLoadListView) screen.findViewById(list)).getListView()).clickFirstItemContainingText(name);
    }

    @Test
    public void chooseClassAndLessonThenConnect() throws Exception {
        saveUser(0);
        scan = start();
        scan(scan, "#$" + pcUrl() + "@2046");
        Activity classes = next();
        pick(classes, R.id.rl_selectclass, "Grade 3 Class 2");
        Activity lessons = next();
        assertEquals(LessonSelectActivity.class, lessons.getClass());
        // The class screen is finishing once the lesson screen is up, so going back from the
        // lessons does not return to it.
        assertTrue(classes.isFinishing());
        pick(lessons, R.id.rl_selectlesson, "Plants and seeds");
        assertEquals(CalnoRaControlActivity.class, next().getClass());
        assertTrue(lessons.isFinishing());
        // Reading the record only after the CONNECT line has arrived means the whole flow has run
        // before the two selection requests are looked for.
        waitFor(() -> pc.received().contains("CONNECT 127.0.0.1"));
        String lines = pc.received().toString();
        // Each expected text stops at a comma, so any parameters after the class or preparation id
        // may vary.
        assertTrue(lines.contains("HTTP /api/Assistant/SelectClass {id=1001, classId=32,"));
        assertTrue(lines.contains("HTTP /api/Assistant/SelectPreparation {id=1001, preparationID=303,"));
    }

    /** A code the school binds opens the class choice at once; the list waits (retries) until the PC has the teacher. */
    @Test
    public void classListWaitsForThePcLogin() throws Exception {
        saveUser(1);
        scan = start();
        scan(scan, "#$" + pcUrl() + "@room2046");
        Activity classes = next();
        assertEquals(ClassSelectActivity.class, classes.getClass());
        // 1200 ms with no teacher on the PC gives the class list time to ask again; two or more
        // Classes requests show it retries rather than giving up.
        idle(1200);
        assertTrue(pc.received().stream().filter(l -> l.startsWith("HTTP /api/Assistant/Classes")).count() >= 2);
        pc.login(true); // the teacher signs in on the PC
        waitFor(() -> listed(classes, R.id.rl_selectclass, "Grade 3 Class 1"));
    }

    /** Scanning again later: a class already chosen goes to the lessons, "pass" connects; a lesson chosen connects. */
    @Test
    public void chosenClassAndLessonSkipAhead() throws Exception {
        saveUser(0);
        scan = start();
        scan(scan, "#$" + pcUrl() + "@2046");
        pick(next(), R.id.rl_selectclass, "Grade 3 Class 1");
        // The header's left image closes the lesson screen, leaving the class chosen for the next
        // scan.
        next().findViewById(R.id.head_leftimage).performClick();
        scan(scan, "#$" + pcUrl() + "@2046");
        assertEquals(ClassSelectActivity.class, next().getClass());
        toast("班级已选择");
        Activity lessons = next();
        assertEquals(LessonSelectActivity.class, lessons.getClass());
        waitFor(() -> listed(lessons, R.id.rl_selectlesson, "Fractions"));
        // The right header text is the "pass" of the test's description; it connects with
        // preparationID=0 sent to the PC.
        lessons.findViewById(R.id.head_righttext).performClick();
        final Activity control = next();
        assertTrue(pc.received().toString().contains("SelectPreparation {id=1001, preparationID=0,"));
        control.onBackPressed();
        waitFor(() -> control.isFinishing());
        // A third scan, after a lesson was passed, skips both lists and lands on the control
        // screen.
        scan(scan, "#$" + pcUrl() + "@2046");
        assertEquals(ClassSelectActivity.class, next().getClass());
        toast("资源已选择");
        assertEquals(CalnoRaControlActivity.class, next().getClass());
    }

    /** Leaving the lessons while they wait for a class chosen on the PC stops asking the PC. */
    @Test
    public void leftLessonsStopPolling() throws Exception {
        saveUser(0);
        scan = start();
        scan(scan, "#$" + pcUrl() + "@2046");
        pick(next(), R.id.rl_selectclass, "Grade 3 Class 1");
        Activity lessons = next();
        waitFor(() -> listed(lessons, R.id.rl_selectlesson, "Fractions"));
        pc.login(false); // the PC drops the class: the lessons wait for one
        // The count before the forced refresh; two more requests afterwards show the lesson list
        // polling while no class is set.
        long from = asked();
        ((RefreshLoadListView) lessons.findViewById(R.id.rl_selectlesson)).refresh();
        waitFor(() -> asked() >= from + 2);
        lessons.findViewById(R.id.head_leftimage).performClick();
        // 700 ms lets a request already under way finish before n is taken; no new request in the
        // next 1200 ms shows polling stopped with the screen.
        idle(700);
        long n = asked();
        idle(1200);
        assertEquals(n, asked());
    }

    /**
     * Counts the PC's recorded lines for the Preparations endpoint, including those from earlier
     * in the test, so callers compare counts rather than read them as totals.
     */
    static long asked() {
        return pc.received().stream().filter(l -> l.startsWith("HTTP /api/Assistant/Preparations")).count();
    }
}
