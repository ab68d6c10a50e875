/*
 * Presents a settings page with spinners for the audio option, the interface language and the
 * keyboard type, and stores the choices in the private "configuration" SharedPreferences.
 * onCreateView fills the audio and language spinners from string arrays and attaches the language
 * listener. onResume restores their positions and builds the keyboard list from the subdirectories
 * of filesDir/keyboards, and onPause writes all three back and sets "changeTab". A language pick
 * that passes the listener's gating switches the app locale and restarts ConfigurationScreenPager.
 * When no keyboard directory is found, a non-cancelable dialog clears "type" and returns to
 * MainScreen.
 */
package es.pelvefen.gti.mykeybodroid.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.pelvefen.gti.mykeybodroid.ConfigurationScreenPager;
import es.pelvefen.gti.mykeybodroid.MainScreen;
import es.pelvefen.gti.mykeybodroid.NoTitleSpinner;
import es.pelvefen.gti.mykeybodroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class AudioLanguageConfFragment extends Fragment {

    NoTitleSpinner typeSpinner, audioSpinner, languageSpinner;
    SharedPreferences configuration;
    ArrayList<String> listOfKeyboards;
    Locale locale;
    String filesDir;
    TextView typeText;
    /**
     * Stays false until the listener's first onItemSelected call, so that first call never changes
     * the locale; after it, every selection is checked against "changeTab".
     */
    boolean languageChangeIsEnabled = false;

    /** The system rebuilds the page through this constructor, and filesDir from its arguments. */
    public AudioLanguageConfFragment(){ }

    public AudioLanguageConfFragment(String filesDir){
        Bundle arguments = new Bundle();
        arguments.putString("filesDir", filesDir);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.audio_language_conf_fragment, container, false);
        view.setTag("f0");
        // requireArguments throws IllegalStateException if the fragment has no arguments; the path
        // is later used to locate the keyboards directory.
        filesDir = requireArguments().getString("filesDir");

        configuration = getActivity().getSharedPreferences("configuration", Context.MODE_PRIVATE);

        audioSpinner = findAndSetSpinner(view, R.array.three_audio, R.id.audioSpinner);
        languageSpinner = findAndSetSpinner(view, R.array.three_language, R.id.languageSpinner);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection applies only when the listener is armed and "changeTab" is already
                // true; with "changeTab" false, the selection just sets it true so that the next
                // one applies.
                if(languageChangeIsEnabled) {
                    if (configuration.getBoolean("changeTab", false)) {

                        // Maps the shown name to a language code, as getSelectedLanguageLocale
                        // does; any other name, English included, falls through to "en".
                        switch (languageSpinner.getItemAtPosition(position).toString()) {
                            case "Español":
                                locale = new Locale("es");
                                break;
                            case "Italiano":
                                locale = new Locale("it");
                                break;
                            case "Français":
                                locale = new Locale("fr");
                                break;
                            case "Deutsch":
                                locale = new Locale("de");
                                break;
                            default:
                                locale = new Locale("en");
                        }

                        // Sets both the JVM default locale and the activity's resource locale
                        // before the restart, so the recreated pages load strings in the chosen
                        // language.
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());

                        // Written before restartActivity finishes the host, so that onResume on
                        // the restarted page reads the new "language".
                        saveSelectedLocaleAndLanguage();
                        restartActivity();

                    } else {
                        SharedPreferences.Editor editor = configuration.edit();
                        editor.putBoolean("changeTab", true);
                        editor.apply();
                    }
                }
                languageChangeIsEnabled = true;

                // Choosing the first entry sets "changeTab" true on every call, whether the
                // listener is armed or not.
                if(position == 0){
                    SharedPreferences.Editor editor = configuration.edit();
                    editor.putBoolean("changeTab", true);
                    editor.apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        typeText = view.findViewById(R.id.typeText);
        typeSpinner = view.findViewById(R.id.typeSpinner);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Positions come straight from stored values: "audio" is an index, while "language" is a
        // display name looked up in three_language, with "English" as the default.
        audioSpinner.setSelection(configuration.getInt("audio", 0), true);

        String[] listOfLanguages = getResources().getStringArray(R.array.three_language);
        languageSpinner.setSelection(Arrays.asList(listOfLanguages).indexOf(configuration.getString("language", "English")), true);

        int dirPosition = 0;
        boolean isStored = false;
        // Each subdirectory of this folder is one keyboard; a missing folder leads to
        // noKeyboardsError.
        File itemsFile = new File(filesDir + "/keyboards");

        if(itemsFile.exists()){
            // The names below come from this listing and the paths from the separate listing
            // inside getListOfKeyboards; index c - 1 pairs them as long as both return the same
            // directories in the same order.
            File[] listAllFiles = itemsFile.listFiles();

            listOfKeyboards = getListOfKeyboards(itemsFile);

            if (listOfKeyboards.size() > 0){
                String[] keyboardSpinner = new String[listOfKeyboards.size()];

                if (listAllFiles != null) {

                    int i, c = 0;

                    for (i = 0; i < listAllFiles.length; i++) {
                        if (listAllFiles[i].isDirectory()) {
                            // The shown name is the folder name with its first letter upper-cased,
                            // e.g. "optimo-convencional" becomes "Optimo-convencional".
                            keyboardSpinner[c] = listAllFiles[i].getName().substring(0, 1).toUpperCase() + listAllFiles[i].getName().substring(1);
                            c++;
                            // "type" holds a full path, defaulting to filesDir +
                            // "/keyboards/optimo-convencional"; the !isStored test keeps the first
                            // matching position.
                            if (configuration.getString("type", filesDir + "/keyboards/optimo-convencional").equals(listOfKeyboards.get(c - 1)) && !isStored) {
                                isStored = true;
                                dirPosition = c - 1;
                            }
                        }
                    }
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.selected_item_spinners, keyboardSpinner);
                adapter.setDropDownViewResource(R.layout.items_spinners);

                typeSpinner.setAdapter(adapter);

                // The selected keyboard is saved here only when nothing is stored yet; a stored
                // path is left as it is.
                if (isStored) {
                    typeSpinner.setSelection(dirPosition);
                    if (!configuration.contains("type")) saveSelectedType();
                } else {
                    // With no match, the first keyboard is shown. If "type" was absent it is saved
                    // first, and because apply updates the in-memory values at once, the message
                    // then names that first keyboard's path rather than the default.
                    typeSpinner.setSelection(0);
                    if (!configuration.contains("type")) saveSelectedType();

                    String message = getResources().getString(R.string.three_no_previously_configured_keyboard) + ": '" + configuration.getString("type", filesDir + "/keyboards/optimo-convencional") + "'";

                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }

            }else{
                noKeyboardsError();
            }

        }else{
            noKeyboardsError();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        saveSelectedAudio();
        saveSelectedLocaleAndLanguage();
        // Skipped once noKeyboardsError has removed "type", or while no keyboard is listed, so
        // leaving the screen does not store a path again.
        if(configuration.contains("type") && typeSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) saveSelectedType();

        // Leaving the page sets "changeTab", so once the listener is armed again, a language pick
        // applies at once.
        SharedPreferences.Editor editor = configuration.edit();
        editor.putBoolean("changeTab", true);
        editor.apply();
    }

    /**
     * Fills a spinner from a string-array resource, using one layout for the closed item and
     * another for the drop-down rows.
     */
    private NoTitleSpinner findAndSetSpinner(View view, int idArray, int idLayout){

        String[] elements = getResources().getStringArray(idArray);

        NoTitleSpinner dynamicSpinner = view.findViewById(idLayout);
        ArrayAdapter<String> adapGen = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.selected_item_spinners, elements);
        adapGen.setDropDownViewResource(R.layout.items_spinners);

        dynamicSpinner.setAdapter(adapGen);

        return dynamicSpinner;
    }

    /**
     * Returns the full paths of the directories inside dir, in listFiles order; the list is empty
     * when listFiles returns null, as for a missing folder or an I/O error.
     */
    private ArrayList<String> getListOfKeyboards(File dir){
        File[] listSubdir = dir.listFiles();

        ArrayList<String> list = new ArrayList<>();

        if (listSubdir != null) {
            for (File aListSubdir : listSubdir) {
                if (aListSubdir.isDirectory()) list.add(aListSubdir.toString());
            }
        }
        return list;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Finishes the hosting activity and starts a new ConfigurationScreenPager, so the pages are
     * inflated again with the updated resources.
     */
    private void restartActivity(){
        getActivity().finish();
        startActivity(new Intent(getActivity().getApplicationContext(), ConfigurationScreenPager.class));
    }

    /**
     * Uses the same name-to-code mapping as the language listener; unmatched names give "en".
     */
    private String getSelectedLanguageLocale(String value){
        String locale = "en";

        switch (value) {
            case "Español":
                locale = "es";
                break;
            case "Italiano":
                locale = "it";
                break;
            case "Français":
                locale = "fr";
                break;
            case "Deutsch":
                locale = "de";
                break;
        }

        return locale;
    }

    /**
     * Stores the position, not the text, so its meaning follows the order of three_audio.
     */
    private void saveSelectedAudio(){
        int selectedAudio = audioSpinner.getSelectedItemPosition();

        SharedPreferences.Editor editor = configuration.edit();
        editor.putInt("audio", selectedAudio);
        editor.apply();
    }

    /**
     * Stores both the display name, which onResume uses to restore the spinner, and its code under
     * "locale".
     */
    private void saveSelectedLocaleAndLanguage(){
        String selectedLanguage = languageSpinner.getSelectedItem().toString();
        String selectedLocale = getSelectedLanguageLocale(selectedLanguage);

        SharedPreferences.Editor editor = configuration.edit();
        editor.putString("locale", selectedLocale);
        editor.putString("language", selectedLanguage);
        editor.apply();
    }

    /**
     * Requires listOfKeyboards to have been loaded by onResume and the spinner position to be
     * valid; the path at that index becomes "type".
     */
    private void saveSelectedType(){
        int selectedType = typeSpinner.getSelectedItemPosition();

        SharedPreferences.Editor editor = configuration.edit();
        editor.putString("type", listOfKeyboards.get(selectedType));
        editor.apply();
    }

    private void noKeyboardsError(){
        // The dialog is non-cancelable, so its button is the only way out; the button clears
        // "type", closes the host and opens MainScreen, while the keyboard label and spinner are
        // hidden behind it.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.three_no_keyboards));
        alertDialog.setMessage(getResources().getString(R.string.three_copy_default_keyboards));
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.three_return), (dialog, which) -> {
            SharedPreferences.Editor editor = configuration.edit();
            editor.remove("type");
            editor.apply();

            getActivity().finish();

            startActivity(new Intent(getActivity().getApplicationContext(), MainScreen.class));
        });

        typeText.setVisibility(View.INVISIBLE);
        typeSpinner.setVisibility(View.INVISIBLE);

        alertDialog.show();
    }
}
