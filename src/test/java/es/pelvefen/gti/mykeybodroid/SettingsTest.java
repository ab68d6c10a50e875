/*
 * Robolectric tests that drive the four-tab settings activity the way a user would. Each test
 * seeds the stored configuration and the keyboard folders through MainScreenDriver, then opens the
 * activity with open() and switches tabs with page(). It then changes spinners and steppers,
 * pauses the activity and reads back what was stored. The controller field set by open() is read
 * by page() and by the pause and recreate calls, so open() must come first in each settings test.
 * Further tests check the translated resources, the about screen and the gesture warning dialog.
 */
package es.pelvefen.gti.mykeybodroid;

import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.configuration;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.idle;
import static es.pelvefen.gti.mykeybodroid.MainScreenDriver.keyboards;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import es.pelvefen.gti.mykeybodroid.fragments.WarningGestureFragment;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by open() and replaced when a test rebuilds the activity from a restart intent; page()
     * and the pause calls always use the current one.
     */
    private ActivityController<ConfigurationScreenPager> controller;

    /**
     * Runs the activity through its full start-up and lets 100 ms of queued work run, so that
     * pages, toasts and dialogs raised at start-up exist before the test looks.
     */
    private ConfigurationScreenPager open() {
        controller = Robolectric.buildActivity(ConfigurationScreenPager.class).setup();
        idle(100);
        return controller.get();
    }

    /** Picks the tab, as a user does, and gives the page it shows. */
    private View page(int position) {
        TabLayout tabs = controller.get().findViewById(R.id.tab_layout);
        tabs.getTabAt(position).select();
        idle(100);
        ViewPager2 pager = controller.get().findViewById(R.id.conf_pager);
        assertEquals(position, pager.getCurrentItem());
        // FragmentStateAdapter adds each page fragment under the tag "f" plus its item id, so this
        // lookup relies on the item id being the position. The assertion above first makes sure
        // that page is the current one.
        return controller.get().getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    /**
     * Idles afterwards so that any selection callback queued by setSelection has run before the
     * next check.
     */
    private static void pick(View page, int spinner, int position) {
        ((Spinner) page.findViewById(spinner)).setSelection(position);
        idle(100);
    }

    private static int selected(View page, int spinner) {
        return ((Spinner) page.findViewById(spinner)).getSelectedItemPosition();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * performClick calls the click listener even on a disabled view, so extra clicks still reach
     * the listener, and any limit has to come from the listener itself.
     */
    private static void click(View page, int id, int times) {
        for (int i = 0; i < times; i++) {
            page.findViewById(id).performClick();
        }
    }

    /** Clicks the arrow until the stepper reaches the bound, where the arrow is greyed out. */
    private static void stepToBound(View page, int arrow, int times, int value, String bound) {
        // Callers pass more clicks than the distance to the bound, so the surplus clicks also
        // check that the value stays put once there.
        click(page, arrow, times);
        assertEquals(bound, text(page, value));
        assertFalse(page.findViewById(arrow).isEnabled());
    }

    /**
     * Each name becomes a folder under keyboards(), and the settings list those folders as
     * keyboard types.
     */
    private void makeKeyboards(String... names) {
        for (String name : names) {
            new File(keyboards() + "/" + name).mkdirs();
        }
    }

    /**
     * Besides the tab titles and pages, checks that swiping between pages is off, that a spinner's
     * list opens full screen, and that back finishes the settings and opens the main screen.
     */
    @Test
    public void fourTabsShowTheirPagesAndBackOpensMainScreen() {
        makeKeyboards("optimo-convencional");
        ConfigurationScreenPager settings = open();
        TabLayout tabs = settings.findViewById(R.id.tab_layout);
        String[] titles = settings.getResources().getStringArray(R.array.three_configuration_titles);
        assertEquals(4, tabs.getTabCount());
        // One view per page, in tab order, shows that the right layout sits on each page.
        int[] views = {R.id.audioSpinner, R.id.upperLowerCaseSpinner, R.id.tableBorderColorSpinner, R.id.scanningTime};
        for (int position = 0; position < 4; position++) {
            assertEquals(titles[position], tabs.getTabAt(position).getText().toString());
            assertTrue(page(position).findViewById(views[position]).isShown());
        }
        assertFalse(((ViewPager2) settings.findViewById(R.id.conf_pager)).isUserInputEnabled());
        // A spinner opens its list in a dialog that takes the whole screen.
        assertTrue(page(0).findViewById(R.id.audioSpinner).performClick());
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        assertTrue((list.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        list.dismiss();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(MainScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Seeds every stored value, checks each page shows it, changes one or two values per page, and
     * reads the stored values back after pause.
     */
    @Test
    public void eachPageShowsTheStoredSettingsAndStoresWhatIsSet() {
        makeKeyboards("optimo-convencional", "qwerty-convencional");
        // Colours are stored as colour resource ids and times in milliseconds; the pages show
        // times in seconds with one decimal, so 2500 appears as 2.5.
        configuration().edit().putInt("audio", 1).putInt("upperLowerCase", 1).putInt("pressCase", 1).putInt("noActionTime", 2500)
                .putInt("writtenTextBackgroundColor", R.color.yellow).putInt("writtenTextLetterColor", R.color.red)
                .putInt("tableBorderColor", R.color.green).putInt("writtenTextLetterSize", 40).putInt("textCopy", 0)
                .putInt("enableOrDisableScanning", 0).putInt("deleteOption", 0).putInt("scanningTime", 3000)
                .putString("type", keyboards() + "/qwerty-convencional").commit();
        open();

        View audio = page(0);
        assertEquals(1, selected(audio, R.id.audioSpinner));
        // The spinner shows each folder name with its first letter in upper case, while the stored
        // type is the folder path under keyboards().
        assertEquals("Qwerty-convencional", ((Spinner) audio.findViewById(R.id.typeSpinner)).getSelectedItem());
        pick(audio, R.id.audioSpinner, 0);
        // Picks whichever of the first two entries is not selected, so the type changes whatever
        // order the two folders are listed in; the stored value read back below is the optimo
        // folder.
        pick(audio, R.id.typeSpinner, ((Spinner) audio.findViewById(R.id.typeSpinner)).getSelectedItemPosition() == 0 ? 1 : 0);

        View caseType = page(1);
        assertEquals(1, selected(caseType, R.id.upperLowerCaseSpinner));
        assertEquals(1, selected(caseType, R.id.pressSpinner));
        assertEquals("2.5", text(caseType, R.id.noActionTime));
        pick(caseType, R.id.pressSpinner, 0);
        // One step adds 500 ms, so 2500 becomes 3000, as read back after pause.
        click(caseType, R.id.increaseWIcon, 1);

        View personalization = page(2);
        // Spinner positions follow the colour list: yellow at 0, blue at 1, red at 5, pink at 6
        // and green at 7.
        assertEquals(0, selected(personalization, R.id.writtenTextBackgroundColorSpinner));
        assertEquals(5, selected(personalization, R.id.writtenTextLetterColorSpinner));
        assertEquals(7, selected(personalization, R.id.tableBorderColorSpinner));
        assertEquals("40", text(personalization, R.id.writtenTextLetterSize));
        assertEquals(0, selected(personalization, R.id.textCopySpinner));
        pick(personalization, R.id.writtenTextLetterColorSpinner, 1);
        // Letter size moves by 1 per click, so 40 becomes 38.
        click(personalization, R.id.decreaseWIcon, 2);

        View scanning = page(3);
        assertEquals(0, selected(scanning, R.id.enableOrDisableScanningSpinner));
        assertEquals(0, selected(scanning, R.id.deleteOptionSpinner));
        assertEquals("3.0", text(scanning, R.id.scanningTime));
        // Scanning time also moves by 500 ms per click, so 3000 becomes 2500.
        click(scanning, R.id.decreaseWIcon, 1);

        controller.pause();
        assertEquals(0, configuration().getInt("audio", -1));
        assertEquals(keyboards() + "/optimo-convencional", configuration().getString("type", null));
        assertEquals(0, configuration().getInt("pressCase", -1));
        assertEquals(3000, configuration().getInt("noActionTime", -1));
        assertEquals(R.color.blue, configuration().getInt("writtenTextLetterColor", -1));
        assertEquals(38, configuration().getInt("writtenTextLetterSize", -1));
        assertEquals(2500, configuration().getInt("scanningTime", -1));
    }

    /**
     * Settings take effect the next time the main screen starts: upper case turns a typed e into
     * E, and letter colour position 5 is red.
     */
    @Test
    public void aSettingChangesWhatMainScreenShowsWhenItOpensNext() {
        configuration().edit().putInt("noActionTime", 0).commit();
        MainScreenDriver.start().finish();
        open();
        pick(page(1), R.id.upperLowerCaseSpinner, 1);
        pick(page(2), R.id.writtenTextLetterColorSpinner, 5);
        controller.pause();

        MainScreen screen = MainScreenDriver.start();
        MainScreenDriver.type(screen, "e");
        assertEquals("E", MainScreenDriver.written(screen));
        assertEquals(screen.getResources().getColor(R.color.red), screen.writtenText.getCurrentTextColor());
    }

    /**
     * Visiting the pages from last to first creates all four fragments, so the rebuild has to
     * bring each of them back, and the stored keyboard type must still be selected afterwards.
     */
    @Test
    public void thePagesComeBackWhenTheSystemRebuildsTheScreen() {
        makeKeyboards("optimo-convencional", "qwerty-convencional");
        configuration().edit().putString("type", keyboards() + "/qwerty-convencional").commit();
        open();
        for (int position = 3; position >= 0; position--) {
            page(position);
        }
        controller.recreate();
        idle(100);
        assertEquals("Qwerty-convencional", ((Spinner) page(0).findViewById(R.id.typeSpinner)).getSelectedItem());
        for (int position = 1; position < 4; position++) {
            assertTrue(page(position).isShown());
        }
    }

    /**
     * Each stepper starts near its bound to keep the click counts short: no-action time 4.0 s,
     * letter size 12 and scanning time 9.0 s.
     */
    @Test
    public void steppersKeepTheirBoundsAndGreyTheArrowAtABound() {
        makeKeyboards("optimo-convencional");
        configuration().edit().putInt("noActionTime", 4000).putInt("writtenTextLetterSize", 12)
                .putInt("enableOrDisableScanning", 0).putInt("scanningTime", 9000).commit();
        open();

        View caseType = page(1);
        // From 4.0, two steps reach 5.0; the third click is past the maximum.
        stepToBound(caseType, R.id.increaseWIcon, 3, R.id.noActionTime, "5.0");
        // Going down from 5.0 takes ten 0.5 s steps to reach 0.0, so the eleventh click is past
        // the minimum; leaving the top bound turns the up arrow back on.
        stepToBound(caseType, R.id.decreaseWIcon, 11, R.id.noActionTime, "0.0");
        assertTrue(caseType.findViewById(R.id.increaseWIcon).isEnabled());

        View personalization = page(2);
        // Size 12 reaches the minimum of 10 after two clicks.
        stepToBound(personalization, R.id.decreaseWIcon, 3, R.id.writtenTextLetterSize, "10");
        // From 10, the maximum of 200 takes 190 clicks, so 200 clicks overshoot it.
        stepToBound(personalization, R.id.increaseWIcon, 200, R.id.writtenTextLetterSize, "200");

        View scanning = page(3);
        // 9.0 s reaches the 10.0 s maximum in two steps.
        stepToBound(scanning, R.id.increaseWIcon, 3, R.id.scanningTime, "10.0");
        // Reaching the 0.5 s minimum from 10.0 takes 19 steps.
        stepToBound(scanning, R.id.decreaseWIcon, 20, R.id.scanningTime, "0.5");

        // Position 1 turns scanning off, which disables the delete option and the stepper. Turning
        // it back on enables them again, except the down arrow, which stays grey because the time
        // is still at its 0.5 s minimum.
        pick(scanning, R.id.enableOrDisableScanningSpinner, 1);
        assertFalse(scanning.findViewById(R.id.deleteOptionSpinner).isEnabled());
        assertFalse(scanning.findViewById(R.id.increaseWIcon).isEnabled());
        pick(scanning, R.id.enableOrDisableScanningSpinner, 0);
        assertTrue(scanning.findViewById(R.id.deleteOptionSpinner).isEnabled());
        assertTrue(scanning.findViewById(R.id.increaseWIcon).isEnabled());
        assertFalse(scanning.findViewById(R.id.decreaseWIcon).isEnabled());
    }

    /**
     * A border colour pick repaints its sample, here position 6, pink. The clipboard button is
     * enabled while the clipboard holds text; once clicked, it leaves an empty clip and greys
     * itself out.
     */
    @Test
    public void colourSamplesFollowTheSpinnersAndTheClipboardButtonEmptiesIt() {
        makeKeyboards("optimo-convencional");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text to clipboard", "hola"));
        ConfigurationScreenPager settings = open();
        View personalization = page(2);

        pick(personalization, R.id.tableBorderColorSpinner, 6);
        assertEquals(settings.getResources().getColor(R.color.pink),
                ((ColorDrawable) personalization.findViewById(R.id.tableBorderColorSample).getBackground()).getColor());

        Button empty = personalization.findViewById(R.id.textCopyDeleteButton);
        assertTrue(empty.isEnabled());
        empty.performClick();
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(empty.isEnabled());
    }

    /**
     * The type spinner has one entry per folder. A stored type whose folder is gone raises a
     * toast, and the user's new pick is stored as its folder path.
     */
    @Test
    public void theKeyboardTypeListsTheFoldersAndWarnsOfAMissingOne() {
        makeKeyboards("optimo-convencional", "mine");
        configuration().edit().putString("type", keyboards() + "/gone").commit();
        open();
        Spinner type = page(0).findViewById(R.id.typeSpinner);
        assertEquals(2, type.getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(controller.get().getString(R.string.three_no_previously_configured_keyboard)));
        // The search goes by name because the test does not assume the order in which the folders
        // are listed.
        for (int i = 0; i < 2; i++) {
            if (type.getItemAtPosition(i).equals("Mine")) {
                type.setSelection(i);
            }
        }
        controller.pause();
        assertEquals(keyboards() + "/mine", configuration().getString("type", null));
    }

    /**
     * With no keyboard folders at all, a dialog says so, and only its button removes the stored
     * type and returns to the main screen.
     */
    @Test
    public void withNoKeyboardsADialogReturnsToMainScreen() {
        configuration().edit().putString("type", keyboards() + "/gone").commit();
        ConfigurationScreenPager settings = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.three_no_keyboards), shadowOf(dialog).getTitle().toString());
        // Leaving the screen with the dialog still open stores nothing.
        controller.pause();
        assertEquals(keyboards() + "/gone", configuration().getString("type", null));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(settings.isFinishing());
        // The stale type is removed, not replaced, since no folder is left to point at.
        assertFalse(configuration().contains("type"));
        assertEquals(MainScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Position 3 of the language list is Italiano. Choosing it stores the name and the locale
     * code, then restarts the settings through an intent, and the tabs of the restarted screen are
     * titled in Italian.
     */
    @Test
    public void pickingALanguageRestartsTheSettingsInIt() {
        makeKeyboards("optimo-convencional");
        configuration().edit().putString("language", "English").putBoolean("changeTab", true).commit();
        ConfigurationScreenPager settings = open();
        pick(page(0), R.id.languageSpinner, 3);
        assertTrue(settings.isFinishing());
        assertEquals("Italiano", configuration().getString("language", null));
        assertEquals("it", configuration().getString("locale", null));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(ConfigurationScreenPager.class.getName(), restart.getComponent().getClassName());
        // The activity is rebuilt from that intent and the controller field is replaced, so page()
        // would now read the new activity.
        controller = Robolectric.buildActivity(ConfigurationScreenPager.class, restart).setup();
        idle(100);
        TabLayout tabs = controller.get().findViewById(R.id.tab_layout);
        assertEquals("Scansione", tabs.getTabAt(3).getText().toString());
    }

    /**
     * For each translation, the language list must equal the English one, and every listed array
     * must have as many entries as in English.
     */
    @Test
    public void everyLanguageHasTheTextsAndListsOfTheScreens() {
        Resources english = RuntimeEnvironment.getApplication().getResources();
        int[] arrays = {R.array.menu_options, R.array.three_configuration_titles, R.array.three_audio, R.array.four_upper_lower_case,
                R.array.four_press, R.array.five_colors, R.array.five_text_copy, R.array.six_enable_or_disable_scanning, R.array.six_delete_option};
        for (String language : new String[]{"es", "fr", "it", "de"}) {
            Configuration configuration = new Configuration(english.getConfiguration());
            configuration.setLocale(new Locale(language));
            Resources translated = RuntimeEnvironment.getApplication().createConfigurationContext(configuration).getResources();
            assertArrayEquals(english.getStringArray(R.array.three_language), translated.getStringArray(R.array.three_language));
            for (int array : arrays) {
                assertEquals(language, english.getStringArray(array).length, translated.getStringArray(array).length);
                // Fails only when the first entries match and the array is not the menu options,
                // so the menu options alone may keep their first entry untranslated.
                assertFalse(language, english.getStringArray(array)[0].equals(translated.getStringArray(array)[0]) && array != R.array.menu_options);
            }
            // One plain string must differ from English too.
            assertFalse(english.getString(R.string.one_line_empty).equals(translated.getString(R.string.one_line_empty)));
        }
    }

    /**
     * The about screen shows version 2.0.2 and exactly one link in its acknowledgement text, and
     * the back key finishes it and opens the main screen.
     */
    @Test
    public void aboutShowsTheVersionAndLinksAndBackOpensMainScreen() {
        AboutScreen about = Robolectric.buildActivity(AboutScreen.class).setup().get();
        assertEquals("2.0.2", ((TextView) about.findViewById(R.id.version_id)).getText().toString());
        CharSequence acknowledge = ((TextView) about.findViewById(R.id.oneAcknowledge)).getText();
        assertEquals(1, ((Spanned) acknowledge).getSpans(0, acknowledge.length(), URLSpan.class).length);
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(about.isFinishing());
        assertEquals(MainScreen.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The positive button of the warning dialog opens the system settings, and the negative button
     * removes the fragment.
     */
    @Test
    public void theGestureWarningOpensTheSystemSettingsOrIsDismissed() {
        MainScreen screen = MainScreenDriver.start();
        WarningGestureFragment warning = WarningGestureFragment.newInstance(new android.os.Bundle());
        // The fragment is added without a container, and getTag() is still null here, so it goes
        // in with no tag.
        screen.getSupportFragmentManager().beginTransaction().add(warning, warning.getTag()).commitNow();
        android.app.AlertDialog dialog = (android.app.AlertDialog) warning.getDialog();
        assertEquals(screen.getString(R.string.gestureWarningTitle), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // The negative button is clicked on the same dialog, and it detaches the fragment.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(warning.isAdded());
    }
}
