/*
 * Tests the switch-scanning mode of MainScreen, in which a timer lights a group of rows, then
 * single rows, then single keys or buttons (the step1, step2 and step3 flags), and a touch
 * anywhere on the screen picks what is lit. Before each test, scanning is turned on with a 300 ms
 * period and no pause after actions. After each test, a started screen is paused. waitFor polls
 * the main looper until a condition on the flags, the counters and the orange highlight holds, and
 * pressWhen touches right after the step that lit the target.
 */
package es.pelvefen.gti.mykeybodroid;

import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.configuration;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.idle;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.keyboards;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.keys;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.readFile;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.touch;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.writeFile;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.written;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenScanningTest {

    /**
     * Used both as the scanningTime preference and as the idle length that lets one step of the
     * scan run out.
     */
    private static final int PERIOD = 300;
    private ActivityController<MainScreen> controller;
    private MainScreen screen;

    @Before
    public void scanningOn() {
        // enableOrDisableScanning 0 is what switches scanning on here, and noActionTime 0 keeps
        // touches from being ignored after each action.
        configuration().edit().putInt("enableOrDisableScanning", 0).putInt("scanningTime", PERIOD).putInt("noActionTime", 0).commit();
    }

    @After
    public void stopTheScan() {
        // Skipped when no test started a screen, or when the screen is already closing, as at the
        // end of the back test.
        if (controller != null && !screen.isFinishing()) {
            // A scan that has just started is paused once it has lit its first group.
            waitFor(() -> !screen.step1 || screen.count > 0);
            controller.pause();
        }
    }

    private void start() {
        controller = MainScreenDriver.controller();
        screen = controller.get();
    }

    /** Lets the scan's timer run until the condition holds. */
    private void waitFor(BooleanSupplier condition) {
        waitFor(condition, false);
    }

    private void waitFor(BooleanSupplier condition, boolean rightAfterAStep) {
        // The limit is ten seconds of wall-clock time, because the scan's timer runs on its own
        // thread in real time. Each round idles the main looper to run the steps that thread
        // posts.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // Read before idling, so a change afterwards shows that a step ran during this round.
            long before = position();
            shadowOf(Looper.getMainLooper()).idle();
            // With rightAfterAStep the condition must also have been reached by a step in this
            // round, which leaves most of a period before the next step. For example, counters 1,
            // 0, 0 give position 1000000, and a step to 1, 1, 0 gives 1001000; they differ, so
            // waitFor returns.
            if (condition.getAsBoolean() && (!rightAfterAStep || position() != before)) {
                return;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the scan never got there");
    }

    private long position() {
        // Packs the three counters into one number; it stays distinct while count2 and count3 are
        // below 1000.
        return screen.count * 1_000_000L + screen.count2 * 1000L + screen.count3;
    }

    /**
     * Touches the screen, the switch, once what is wanted is lit, right after the step that lit
     * it, so that the scan's timer thread does not step on while the touch is handled.
     */
    private void pressWhen(BooleanSupplier lit) {
        waitFor(lit, true);
        press();
    }

    private void press() {
        touch(screen.mainScreen, MotionEvent.ACTION_DOWN);
        touch(screen.mainScreen, MotionEvent.ACTION_UP);
    }

    private boolean lit(String key) {
        return lit(MainScreenDriver.key(screen, key));
    }

    private boolean lit(View view) {
        // Lit means the view's background colour equals transparent_orange; the check expects a
        // ColorDrawable background.
        return ((ColorDrawable) view.getBackground()).getColor() == screen.getResources().getColor(R.color.transparent_orange);
    }

    /** The key's group is lit on the scan's first level, once that has lit its first group. */
    private BooleanSupplier group(String key) {
        // count > 0 excludes the moment step1 has begun but not yet lit its first group.
        return () -> screen.step1 && screen.count > 0 && lit(key);
    }

    /** Only the key is lit in its row, which the scan's items level does. */
    private BooleanSupplier item(String key, String otherKeyOfTheRow) {
        return () -> screen.step3 && lit(key) && !lit(otherKeyOfTheRow);
    }

    private void back() {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** On the optimo keyboards the first group holds rows 1 and 2, whose first keys are e and d. */
    private void writeTheFirstKey() {
        pressWhen(group("e"));
        // On the row level, e lit without d means the row of e is lit on its own.
        pressWhen(() -> screen.step2 && lit("e") && !lit("d"));
        pressWhen(item("e", "a"));
    }

    @Test
    public void touchesPickTheLitGroupRowAndKeyOrButton() {
        start();
        // The first group lights e and d together. The touch moves to step2, where rows light one
        // at a time.
        pressWhen(() -> screen.step1 && screen.count > 0 && lit("e") && lit("d"));
        assertTrue(screen.step2);
        // This picks the row of d once e is dark, then its key p. Writing a key sends the scan
        // back to step1.
        pressWhen(() -> lit("d") && !lit("e"));
        pressWhen(item("p", "d"));
        assertEquals("p", written(screen));
        assertTrue(screen.step1);

        // The button row is a group of its own, so its items come straight after the group.
        pressWhen(() -> screen.step1 && screen.count > 0 && lit(screen.spaceButton));
        assertTrue(screen.step3);
        pressWhen(() -> screen.step3 && lit(screen.enterButton) && !lit(screen.spaceButton));
        assertEquals("p\n", written(screen));
        writeTheFirstKey();
        assertEquals("p\ne", written(screen));
    }

    @Test
    public void withPressAndReleaseTheSelectionHappensOnRelease() {
        // pressCase 1 moves selection to the release: the down touch leaves step1 in place, and
        // only the up touch moves on.
        configuration().edit().putInt("pressCase", 1).commit();
        start();
        waitFor(group("e"), true);
        touch(screen.mainScreen, MotionEvent.ACTION_DOWN);
        assertTrue(screen.step1);
        touch(screen.mainScreen, MotionEvent.ACTION_UP);
        assertTrue(screen.step2);
        pressWhen(() -> screen.step2 && lit("e") && !lit("d"));
        waitFor(item("e", "a"), true);
        touch(screen.mainScreen, MotionEvent.ACTION_DOWN);
        assertEquals("", written(screen));
        touch(screen.mainScreen, MotionEvent.ACTION_UP);
        assertEquals("e", written(screen));
    }

    @Test
    public void theDeleteWindowDeletesOnATouchAndOtherwiseLetsTheScanGoOn() {
        // deleteOption 0 opens a window after each written key, in which the delete button is lit
        // and a touch deletes.
        configuration().edit().putInt("deleteOption", 0).commit();
        start();
        writeTheFirstKey();
        assertEquals("e", written(screen));
        assertTrue(lit(screen.deleteButton));
        press();
        assertEquals("", written(screen));
        assertFalse(lit(screen.deleteButton));

        writeTheFirstKey();
        assertEquals("e", written(screen));
        // With no touch for one period, the window closes: isDeleteOptionRun goes false, the
        // button goes dark, and the text stays.
        idle(PERIOD);
        assertFalse(screen.isDeleteOptionRun);
        assertFalse(lit(screen.deleteButton));
        waitFor(group("e"));
        assertEquals("e", written(screen));
    }

    @Test
    public void afterWritingOnAnAssociatedKeyboardTheDeleteWindowReturnsToTheDefaultOne() throws Exception {
        // The associated keyboard of s is named in capitals here, S.XML.
        String[][] files = {
                {"optimo-silabico/default-keyboard.xml", "default-keyboard.xml"},
                {"optimo-silabico/scanning/default-keyboard-scanning.xml", "scanning/default-keyboard-scanning.xml"},
                {"silabas/s.xml", "S.XML"},
                {"silabas/scanning/s-scanning.xml", "scanning/S-scanning.xml"},
        };
        // Each file is copied into a "capitals" folder under a new name, with the reference
        // >s.xml< inside it rewritten to >S.XML<, so the keyboard of s is found only by its name
        // in capitals.
        for (String[] file : files) {
            writeFile(keyboards() + "/capitals/" + file[1], readFile("src/main/keyboards/" + file[0])
                    .replace(">s.xml<", ">S.XML<"));
        }
        configuration().edit().putString("type", keyboards() + "/capitals").putInt("deleteOption", 0).commit();
        start();
        pressWhen(group("e"));
        pressWhen(() -> screen.step2 && lit("e") && !lit("d"));
        pressWhen(item("s", "e"));
        assertEquals(2, keys(screen).size());
        pressWhen(group("sa"));
        pressWhen(item("sa", "s"));
        assertEquals("sa", written(screen));
        // Right after writing, the two-row keyboard stays while the delete window is open. Once a
        // period passes, the four-row default keyboard returns.
        assertEquals(2, keys(screen).size());
        idle(PERIOD);
        assertEquals(4, keys(screen).size());
    }

    @Test
    public void backStepsOutOneLevelAtATimeAndClosesOnTheFirst() {
        // On qwerty-silabico, the first group holds the rows beginning with q and z, and m opens a
        // keyboard of its own.
        configuration().edit().putString("type", keyboards() + "/qwerty-silabico").commit();
        start();
        pressWhen(group("q"));
        pressWhen(() -> screen.step2 && lit("z") && !lit("q"));
        waitFor(item("z", "x"));
        // Back from step3 returns to step2, where rows scan again from q.
        back();
        assertTrue(screen.step2);
        waitFor(() -> lit("q") && !lit("z"));
        back();
        assertTrue(screen.step1);
        pressWhen(group("q"));
        pressWhen(() -> screen.step2 && lit("z") && !lit("q"));
        pressWhen(item("m", "z"));
        assertEquals("m", keys(screen).get(0).get(0));
        waitFor(group("m"));
        // On the keyboard opened by m, back returns to the default keyboard instead of closing.
        // Only back on step1 of the default keyboard finishes the activity.
        back();
        assertEquals("q", keys(screen).get(0).get(0));
        assertFalse(screen.isFinishing());
        waitFor(group("q"));
        back();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheScreenStopsTheScanAndComingBackStartsItAgain() {
        start();
        pressWhen(group("e"));
        waitFor(() -> lit("d") && !lit("e"));
        // Pausing darkens the lit row and resets to step1. Resuming starts again from the first
        // group, with e and d lit.
        controller.pause();
        assertFalse(lit("d"));
        assertTrue(screen.step1);
        controller.resume();
        waitFor(() -> lit("e") && lit("d"));
        assertTrue(screen.step1);
    }

    @Test
    public void scanningFilesThatBreakTheRulesShowTheirMessage() throws Exception {
        // b.xml serves as a valid default keyboard, so only the scanning file breaks the rules.
        String keyboard = readFile("src/main/keyboards/silabas/b.xml");
        writeFile(keyboards() + "/broken/default-keyboard.xml", keyboard);
        // Each case lists rows separated by spaces, which become separate rw tags, paired with the
        // name of the string resource its message must contain.
        String[][] cases = {
                {"1,1,1 2,1,1", "one_no_number_keyboard_rows"},
                {"1,1,1 3,1,1 3,2,1", "one_wrong_numbered_groups"},
                {"1,1,1 1,3,1 2,1,3", "one_no_pattern"},
                {"1,2,1 2,1,1 3,1,3", "one_order_value_one"},
                {"1,0,1 1,1,1 2,1,3", "one_order_value_one_or_more"},
                {"1,1 2,1,1 3,1,3", "one_no_three_values"},
                {"1,1,1 2,-1,1 3,1,3", "one_less_than_zero"},
                {"1,1,1 2,1,1 3,x,3", "one_no_number"},
        };
        for (String[] error : cases) {
            writeFile(keyboards() + "/broken/scanning/default-keyboard-scanning.xml",
                    "<scanning><rw>" + error[0].replace(" ", "</rw><rw>") + "</rw></scanning>");
            configuration().edit().putString("type", keyboards() + "/broken").commit();
            start();
            String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
            int expected = screen.getResources().getIdentifier(error[1], "string", screen.getPackageName());
            assertTrue(message, message.startsWith(screen.getString(R.string.one_file_error) + " 'default-keyboard-scanning.xml': "));
            assertTrue(message, message.contains(screen.getString(expected)));
            screen.finish();
        }
    }

    @Test
    public void aStartColumnOnAnEmptyKeyStartsAtTheFirstKeyWithAWarning() throws Exception {
        String keyboard = readFile("src/main/keyboards/silabas/q.xml");
        writeFile(keyboards() + "/broken/default-keyboard.xml", keyboard);
        writeFile(keyboards() + "/broken/scanning/default-keyboard-scanning.xml", "<scanning><rw>1,1,3</rw><rw>2,1,1</rw><rw>3,1,3</rw></scanning>");
        configuration().edit().putString("type", keyboards() + "/broken").commit();
        start();
        pressWhen(group("q"));
        pressWhen(() -> screen.step3 && lit("q") && !lit("que"));
        // The warning toast ends with one_empty_item, and the key written is q.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(screen.getString(R.string.one_empty_item)));
        assertEquals("q", written(screen));
    }
}
