/*
 * Shared helpers for the MainScreen tests under Robolectric. They reach the app's "configuration"
 * preferences and keyboards folder, drive the activity through start-up while polling the main
 * looper until keyboard extraction settles, read and write files, and find, list and touch the
 * keys in the screen's table of rows. Tests set preferences first, then call controller or start,
 * then tap or type.
 */
package es.pelvefen.gti.mykeybodroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs MainScreen as the app does: started, the engine's answer to the TTS check delivered, and
 * resumed again, which runs the first-run setup.
 */
final class MainScreenDriver {

    private MainScreenDriver() {
    }

    static SharedPreferences configuration() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("configuration", 0);
    }

    static String keyboards() {
        return RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/keyboards";
    }

    static ActivityController<MainScreen> controller() {
        // The default wait ends once the screen no longer reports copyingKeyboards, that is, once
        // extraction is over.
        return controller(screen -> !screen.copyingKeyboards);
    }

    /** Runs MainScreen until the extraction of the keyboards has come to what is awaited. */
    static ActivityController<MainScreen> controller(Predicate<MainScreen> extracted) {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        // Delivers a passing answer to the speech data check as if the engine had replied.
        // getNextStartedActivity then takes that check's intent off the queue, so tests that
        // inspect the next started activity see only their own.
        shadowOf(controller.get()).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
                TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        shadowOf(controller.get()).getNextStartedActivity();
        // Order matters: the speech answer must be in place before this second resume.
        controller.pause().resume();
        extract(controller.get(), extracted);
        return controller;
    }

    static void extract(MainScreen screen, Predicate<MainScreen> extracted) {
        // The keyboards are extracted on threads of their own, one after another.
        for (int i = 0; i < 1000 && !extracted.test(screen); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever was posted after the predicate turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainScreen start() {
        return controller().get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String readFile(String path) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    static void writeFile(String path, String content) throws Exception {
        File file = new File(path);
        // Parent folders are made first so tests can write into folders that don't exist yet, such
        // as "broken".
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), content.getBytes("UTF-8"));
    }

    /** The texts of the keys shown, row by row. */
    static List<List<String>> keys(MainScreen screen) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < screen.keyboard.getChildCount(); i++) {
            TableRow row = (TableRow) screen.keyboard.getChildAt(i);
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Each table cell is a container whose first child is the key view. A child that
                // is not a TextView is listed as null, which keeps the column positions.
                View cell = ((ViewGroup) row.getChildAt(j)).getChildAt(0);
                texts.add(cell instanceof TextView ? ((TextView) cell).getText().toString() : null);
            }
            rows.add(texts);
        }
        return rows;
    }

    static TextView key(MainScreen screen, String text) {
        for (int i = 0; i < screen.keyboard.getChildCount(); i++) {
            TableRow row = (TableRow) screen.keyboard.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View cell = ((ViewGroup) row.getChildAt(j)).getChildAt(0);
                if (cell instanceof TextView && ((TextView) cell).getText().toString().equals(text)) {
                    return (TextView) cell;
                }
            }
        }
        throw new AssertionError("no key " + text + " in " + keys(screen));
    }

    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** A press and its release, as a finger gives them. */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        // Idling after the release runs what the key's handlers posted, so the written text is
        // current when tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(MainScreen screen, String... keys) {
        for (String text : keys) {
            tap(key(screen, text));
        }
    }

    static String written(MainScreen screen) {
        return screen.writtenText.getText().toString();
    }
}
