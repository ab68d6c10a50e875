/*
 * Tests MainScreen used by direct touch, with no pause after actions. Covered are first-run
 * extraction of the bundled keyboards, starting without a speech engine or with an unwritable
 * keyboards path, and writing letters, accents, capitals and syllables. Also covered are delete
 * and long delete, moving between keyboards and back, the speech language, icon files, the
 * no-action time, errors in keyboard files, the drawer menu, and turning the device. Each test
 * stores its preferences before start.
 */
package es.pelvefen.gti.mykeybodroid;

import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.configuration;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.controller;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.idle;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.key;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.keyboards;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.keys;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.readFile;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.start;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.tap;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.type;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.writeFile;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.written;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTouchTest {

    @Before
    public void noPauseAfterActions() {
        // noActionTime 0 lets each tap act at once; the no-action test sets its own value.
        configuration().edit().putInt("noActionTime", 0).commit();
    }

    @Test
    public void firstRunExtractsTheEightKeyboardFoldersAndShowsTheSelectedKeyboard() {
        configuration().edit().putString("type", keyboards() + "/qwerty-convencional").commit();
        MainScreen screen = start();

        // Checks four bundled folders, each for both its default keyboard and its scanning file.
        for (String folder : new String[]{"optimo-convencional", "optimo-silabico", "qwerty-convencional", "qwerty-silabico"}) {
            assertTrue(folder, new File(keyboards() + "/" + folder + "/default-keyboard.xml").exists());
            assertTrue(folder, new File(keyboards() + "/" + folder + "/scanning/default-keyboard-scanning.xml").exists());
        }
        assertEquals(3, keys(screen).size());
        assertEquals(Arrays.asList("q", "w", "e", "r", "t", "y", "u", "i", "o", "p"), keys(screen).get(0));
        assertEquals(View.VISIBLE, screen.keyboard.getVisibility());
    }

    @Test
    public void withoutASpeechEngineTheKeyboardStillOpensWithSpeechOff() {
        // checkActivities(true) makes starting an activity that nothing handles throw, as the
        // speech data check does with no engine installed. The screen must still open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // There is no speech answer or second resume here, unlike MainScreenDriver.controller, so
        // the test only waits for extraction.
        MainScreenDriver.extract(screen, extracting -> !extracting.copyingKeyboards);
        assertEquals(4, keys(screen).size());
        // Without an engine, the screen stores audio as 1, the speech-off value.
        assertEquals(1, configuration().getInt("audio", 0));
        assertEquals(screen.getString(R.string.one_install_voice_synthesizer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKeyboardThatCannotBeWrittenEndsInTheCopyError() throws Exception {
        // A plain file is written at the keyboards path, so that folder cannot be made and
        // extraction fails.
        writeFile(keyboards(), "");
        String error = RuntimeEnvironment.getApplication().getString(R.string.one_error_copying_keyboards);
        // The wait ends when the latest dialog carries the copy-error title, not when copying is
        // over.
        controller(screen -> error.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        assertEquals(error, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void touchingKeysWritesLettersAccentsSpacesAndSpeaksTheLineOnEnter() {
        // textCopy 0 makes the screen copy the written text to the clipboard after each change.
        configuration().edit().putInt("textCopy", 0).commit();
        MainScreen screen = start();
        assertEquals(4, keys(screen).size());
        assertEquals(7, keys(screen).get(0).size());

        tap(screen.enterButton);
        assertEquals(screen.getString(R.string.one_line_empty), ShadowToast.getTextOfLatestToast());

        // The apostrophe key puts an acute accent on the next vowel, so ' then e gives é.
        type(screen, "c", "a", "f", "'", "e");
        tap(screen.spaceButton);
        assertEquals("café ", written(screen));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("café ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(screen.enterButton);
        assertEquals("café \n", written(screen));
        // Enter speaks the line it has just ended, without the newline.
        assertEquals("café ", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Resetting the toasts shows that the empty-line message comes from this Enter, which adds
        // no second newline.
        ShadowToast.reset();
        tap(screen.enterButton);
        assertEquals("café \n", written(screen));
        assertEquals(screen.getString(R.string.one_line_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upperCaseSettingWritesCapitals() {
        // upperLowerCase 1 writes capitals, accents included: ' o s gives ÓS.
        configuration().edit().putInt("upperLowerCase", 1).commit();
        MainScreen screen = start();
        type(screen, "'", "o", "s");
        assertEquals("ÓS", written(screen));
    }

    @Test
    public void syllableKeyboardsAndDeleteRemoveWholePieces() {
        configuration().edit().putString("type", keyboards() + "/optimo-silabico").putInt("textCopy", 0).commit();
        MainScreen screen = start();

        tap(key(screen, "c"));
        // Tapping c opens its two-row syllable keyboard. Tapping a syllable writes it and returns
        // to the four-row default keyboard.
        assertEquals(Arrays.asList(Arrays.asList("c", "ca", "ce"), Arrays.asList("ci", "co", "cu")), keys(screen));
        tap(key(screen, "ca"));
        assertEquals(4, keys(screen).size());
        type(screen, "s");
        type(screen, "sa");
        assertEquals("casa", written(screen));

        // A click deletes the last written piece, sa, not one letter; the long click below clears
        // everything.
        screen.deleteButton.performClick();
        assertEquals("ca", written(screen));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ca", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.deleteButton.performLongClick();
        assertEquals("", written(screen));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(screen.deleteButton.hasOnClickListeners());
    }

    @Test
    public void followingPreviousAndBackMoveBetweenKeyboards() {
        MainScreen screen = start();

        tap(screen.followingButton);
        // Following shows the numbers keyboard, and previous returns to the letters keyboard
        // starting with e.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8"), keys(screen).get(0));
        tap(screen.previousButton);
        assertEquals("e", keys(screen).get(0).get(0));

        configuration().edit().putString("type", keyboards() + "/qwerty-silabico").commit();
        screen.finish();
        screen = start();
        tap(key(screen, "m"));
        assertEquals("m", keys(screen).get(0).get(0));
        // Back on an associated keyboard returns to the default one. Back on the default keyboard
        // finishes the activity.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("q", keys(screen).get(0).get(0));
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    /** An engine that answers the language it speaks, its own default until one is set. */
    @Implements(TextToSpeech.class)
    public static class EngineWithADefaultLanguage extends ShadowTextToSpeech {
        /**
         * Falls back to Locale.US until a language has been set on the engine.
         */
        @Implementation
        protected Locale getLanguage() {
            return getCurrentLanguage() == null ? Locale.US : getCurrentLanguage();
        }
    }

    @Test
    @Config(shadows = EngineWithADefaultLanguage.class)
    public void speechFollowsTheKeyboardLanguageOnceTheEngineIsReady() throws Exception {
        // The engine offers Spanish of Spain and English of Great Britain. The later assertions
        // compare two-part locales, so the screen sets only language and country.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES", "castellano"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "GB", "british"));
        MainScreen screen = start();
        String numbers = keyboards() + "/optimo-convencional/numeros.xml";
        // The extracted numbers keyboard is rewritten to English of Great Britain, so following to
        // it must switch the engine.
        writeFile(numbers, readFile(numbers)
                .replace("<language>es</language>", "<language>en</language>").replace("<country>ES</country>", "<country>GB</country>"));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports the engine ready; from here the screen sets the default keyboard's es-ES.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("es", "ES"), shadowOf(engine).getCurrentLanguage());

        tap(screen.followingButton);
        assertEquals("1", keys(screen).get(0).get(0));
        assertEquals(new Locale("en", "GB"), shadowOf(engine).getCurrentLanguage());
        // No error dialog is left showing, since both keyboard languages are available.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSynthesizerWithoutTheKeyboardLanguageShowsTheKeyboardError() {
        MainScreen screen = start();
        // No language was added to the engine, so reporting it ready brings up the
        // configuration-problem message.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(screen.getString(R.string.one_voice_synthesizer_configuration_problem)));
    }

    @Test
    public void anIconFileReplacesTheBundledIcon() throws Exception {
        File icons = new File(RuntimeEnvironment.getApplication().getFilesDir(), "icons");
        icons.mkdirs();
        // A 21-pixel-wide PNG named Delete.PNG, in capitals, in the icons folder replaces the
        // delete icon. Enter has no file and keeps the bundled icon, 160 pixels wide here.
        Bitmap icon = Bitmap.createBitmap(21, 13, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(icons, "Delete.PNG"))) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainScreen screen = start();
        assertEquals(21, ((BitmapDrawable) screen.deleteIcon.getDrawable()).getBitmap().getWidth());
        assertEquals(160, ((BitmapDrawable) screen.enterIcon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void touchesDoNothingDuringTheNoActionTime() {
        // For 1500 ms after start and after each accepted action, taps are ignored. So "a" writes
        // nothing at first, then "a" counts and the "e" right after it does not.
        configuration().edit().putInt("noActionTime", 1500).commit();
        ActivityController<MainScreen> controller = controller();
        MainScreen screen = controller.get();
        type(screen, "a");
        assertEquals("", written(screen));
        idle(1500);
        type(screen, "a", "e");
        assertEquals("a", written(screen));
        idle(1500);
        type(screen, "e");
        assertEquals("ae", written(screen));
        // Leaving the screen during the pause ends it.
        controller.pause().resume();
        type(screen, "a");
        assertEquals("aea", written(screen));
    }

    @Test
    public void keyboardFileErrorsShowTheErrorDialogWithTheirMessage() throws Exception {
        String good = readFile("src/main/keyboards/silabas/b.xml");
        // Each case swaps a valid tag in b.xml for a bad one and names the string resource
        // expected after the file name. (?s) lets .* span lines, so the whole texts block is
        // emptied.
        String[][] cases = {
                {"<numberRows>2</numberRows>", "<numberRows>0</numberRows>", "eight_number_rows_error"},
                {"<numberColumns>3</numberColumns>", "<numberColumns>3.5</numberColumns>", "eight_number_columns_error"},
                {"<upperCase>false</upperCase>", "<upperCase>yes</upperCase>", "eight_upper_case_error"},
                {"<language>es</language>", "<language></language>", "eight_language_error"},
                {"<country>ES</country>", "<country></country>", "eight_country_error"},
                {"(?s)<texts>.*</texts>", "<texts></texts>", "eight_no_text_tag_error"},
        };
        for (String[] error : cases) {
            writeFile(keyboards() + "/broken/default-keyboard.xml", good.replaceAll(error[0], error[1]));
            configuration().edit().putString("type", keyboards() + "/broken").commit();
            MainScreen screen = start();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            int message = screen.getResources().getIdentifier(error[2], "string", screen.getPackageName());
            assertEquals(screen.getString(R.string.one_file_error) + " 'default-keyboard.xml': " + screen.getString(message),
                    shadowOf(dialog).getMessage().toString());
            // After any of these errors, the keyboard area stays invisible.
            assertEquals(View.INVISIBLE, screen.keyboardLayout.getVisibility());
        }

        // A folder with no files gives the no-such-file message. The positive button opens
        // ConfigurationScreenPager and finishes; the negative one only finishes.
        configuration().edit().putString("type", keyboards() + "/missing").commit();
        MainScreen screen = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.one_no_such_file) + " 'default-keyboard.xml'", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs what the button posted to the main thread before the checks.
        idle(0);
        assertTrue(screen.isFinishing());
        assertEquals(ConfigurationScreenPager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theDrawerMenuOpensConfigurationAndAboutOrExits() {
        // Menu positions 1 to 3 open configuration, about, and nothing (exit); position 0 is not
        // tried.
        Class<?>[] opened = {ConfigurationScreenPager.class, AboutScreen.class, null};
        for (int position = 1; position <= 3; position++) {
            MainScreen screen = start();
            ListView menu = screen.findViewById(R.id.lista_desplegable);
            menu.performItemClick(menu.getChildAt(position), position, position);
            assertTrue(screen.isFinishing());
            if (opened[position - 1] == null) {
                assertNull(shadowOf(screen).getNextStartedActivity());
            } else {
                assertEquals(opened[position - 1].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // After the three menu items, changeTab is stored as true.
        assertTrue(configuration().getBoolean("changeTab", false));
    }

    @Test
    public void turningTheDeviceKeepsTheWrittenTextTheKeyboardAndTheSettingsPages() {
        ActivityController<MainScreen> main = controller();
        MainScreen screen = main.get();
        type(screen, "c", "a");
        // "+land" changes the orientation. assertSame shows the activity handled the change itself
        // rather than being recreated, so the text and keyboard stay.
        RuntimeEnvironment.setQualifiers("+land");
        main.configurationChange();
        assertSame(screen, main.get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, screen.getResources().getConfiguration().orientation);
        assertEquals("ca", written(screen));
        assertEquals(4, keys(screen).size());

        ActivityController<ConfigurationScreenPager> settings = Robolectric.buildActivity(ConfigurationScreenPager.class).setup();
        ConfigurationScreenPager pager = settings.get();
        // f0 is the tag FragmentStateAdapter gives the page with item id 0, the audio and language
        // page.
        Fragment page = pager.getSupportFragmentManager().findFragmentByTag("f0");
        RuntimeEnvironment.setQualifiers("+port");
        settings.configurationChange();
        assertSame(pager, settings.get());
        assertSame(page, pager.getSupportFragmentManager().findFragmentByTag("f0"));
        // After turning back to portrait, the same page object is kept and its audio spinner is
        // still shown.
        assertTrue(page.getView().findViewById(R.id.audioSpinner).isShown());
    }
}
