/*
 * Edits the look of the written text and the table border, plus a text-copy choice, all stored in
 * the shared "configuration" preferences. onCreateView builds the widgets and wires their
 * listeners, onResume loads the stored values into them, and onPause writes the widget state back,
 * so between those calls the widgets hold the only working copy. Colors pass through the nested
 * enum, which maps a spinner position to a color resource ID and back. The letter size is kept as
 * the text of a TextView and stepped by one between 10 and 200, and a clear button empties the
 * system clipboard.
 */
package es.pelvefen.gti.mykeybodroid.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.pelvefen.gti.mykeybodroid.NoTitleSpinner;
import es.pelvefen.gti.mykeybodroid.R;

import java.util.HashMap;
import java.util.Map;

public class PersonalizationConfFragment extends Fragment {

    /**
     * Opened in onCreateView; every load in onResume and every save in onPause goes through it.
     */
    SharedPreferences configuration;
    String filesDir;
    NoTitleSpinner writtenTextBackgroundColorSpinner;
    NoTitleSpinner writtenTextLetterColorSpinner;
    NoTitleSpinner tableBorderColorSpinner;
    NoTitleSpinner textCopySpinner;
    /**
     * The text of this view is the letter size itself; the step methods and
     * saveWrittenTextLetterSize parse it back to an int.
     */
    TextView writtenTextLetterSize;
    ImageView decreaseWIcon;
    ImageView increaseWIcon;
    View writtenTextBackgroundColorSample;
    View writtenTextLetterColorSample;
    View tableBorderColorSample;
    Button textCopyDeleteButton;

    /** The system rebuilds the page through this constructor. */
    public PersonalizationConfFragment() {
    }

    /**
     * Only keeps filesDir on the instance; the no-argument constructor leaves it null, so it is
     * unset whenever that constructor is used instead.
     */
    public PersonalizationConfFragment(String filesDir) {
        this.filesDir = filesDir;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.personalization_conf_fragment, container, false);

        v.setTag("f2");

        // ScanningConfFragment reads and writes the same "configuration" file.
        configuration = getActivity().getSharedPreferences("configuration", Context.MODE_PRIVATE);

        // The sample views are looked up before the spinners are wired because each spinner's
        // listener captures its sample.
        writtenTextBackgroundColorSample = v.findViewById(R.id.writtenTextBackgroundColorSample);
        writtenTextLetterColorSample = v.findViewById(R.id.writtenTextLetterColorSample);
        tableBorderColorSample = v.findViewById(R.id.tableBorderColorSample);

        // Each color spinner is filled from R.array.five_colors and, on every selection, paints
        // its sample with the color for that position.
        writtenTextBackgroundColorSpinner =
                spinnerWithSampleListener(findAndSetSpinner(v, R.array.five_colors, R.id.writtenTextBackgroundColorSpinner),
                        writtenTextBackgroundColorSample);
        
        writtenTextLetterColorSpinner =
                spinnerWithSampleListener(findAndSetSpinner(v, R.array.five_colors, R.id.writtenTextLetterColorSpinner),
                        writtenTextLetterColorSample);
        
        tableBorderColorSpinner =
                spinnerWithSampleListener(findAndSetSpinner(v, R.array.five_colors, R.id.tableBorderColorSpinner),
                        tableBorderColorSample);

        writtenTextLetterSize = v.findViewById(R.id.writtenTextLetterSize);

        decreaseWIcon = v.findViewById(R.id.decreaseWIcon);
        // The icons' image and enabled state are corrected by onResume and by the step methods,
        // not here.
        decreaseWIcon.setOnClickListener(view -> decreaseWrittenTextLetterSize());
        increaseWIcon = v.findViewById(R.id.increaseWIcon);
        increaseWIcon.setOnClickListener(view -> increaseWrittenTextLetterSize());

        // The text-copy spinner has no listener; only its position is saved, in onPause.
        textCopySpinner = findAndSetSpinner(v, R.array.five_text_copy, R.id.textCopySpinner);



        textCopyDeleteButton = v.findViewById(R.id.textCopyDeleteButton);
        // The button is disabled right after clearing because the clipboard is now empty; onResume
        // reads the clipboard again to decide its state.
        textCopyDeleteButton.setOnClickListener(view -> {
            deleteClipboard();
            textCopyDeleteButton.setEnabled(false);
        });

        return v;
    }

    public void onResume() {
        super.onResume();

        // setSelection fires the listener set in onCreateView, so the samples show the stored
        // colors. The defaults are resource IDs: white maps to position 2, black to 4.
        writtenTextBackgroundColorSpinner.setSelection(
                getPositionOfColor(configuration.getInt("writtenTextBackgroundColor",  R.color.white)), true);
        
        writtenTextLetterColorSpinner.setSelection(
                getPositionOfColor(configuration.getInt("writtenTextLetterColor",  R.color.black)), true);

        tableBorderColorSpinner.setSelection(
                getPositionOfColor(configuration.getInt("tableBorderColor",  R.color.white)), true);

        // With no stored size, the default is a fifth of the screen height in pixels, divided by
        // 2.5 and by scaledDensity. For example, a 2000 px screen at scaledDensity 2.5 gives
        // 2000*0.2=400, then 400/2.5=160, then 160/2.5=64, and the int cast drops any fraction.
        writtenTextLetterSize.setText(
                String.valueOf(configuration.getInt("writtenTextLetterSize",
                        (int)((double)(getResources().getDisplayMetrics().heightPixels)*0.2/2.5/getResources().getDisplayMetrics().scaledDensity))));

        // At a bound, the matching icon is greyed and disabled so the size cannot step past 10 or
        // 200. Sizes in between leave both icons as the layout set them.
        if(Integer.parseInt(writtenTextLetterSize.getText().toString())== 10){
            decreaseWIcon.setImageResource(R.drawable.decrease_g);
            decreaseWIcon.setEnabled(false);
        }else if (Integer.parseInt(writtenTextLetterSize.getText().toString())== 200){
            increaseWIcon.setImageResource(R.drawable.increase_g);
            increaseWIcon.setEnabled(false);
        }

        // Enabled only when the clipboard holds non-empty text.
        textCopyDeleteButton.setEnabled(!getTextClipboard().equals(""));
    }

    public void onPause() {
        super.onPause();

        // Each value is written with its own editor and apply(), which updates the in-memory
        // preferences at once and writes to disk in the background.
        saveSelectedWrittenTextBackgroundColor();
        saveSelectedWrittenTextLetterColor();
        saveSelectedTableBorderColor();
        saveWrittenTextLetterSize();
        saveSelectedTextCopy();


    }

    private void saveSelectedWrittenTextBackgroundColor() {
        int selected = writtenTextBackgroundColorSpinner.getSelectedItemPosition();

        SharedPreferences.Editor editor = configuration.edit();

        // Stores the color resource ID, not an ARGB value, so onResume can map it back to a
        // spinner position.
        editor.putInt("writtenTextBackgroundColor", getColorOfPosition(selected));
        editor.apply();
    }
    
    private void saveSelectedWrittenTextLetterColor() {
        int selected = writtenTextLetterColorSpinner.getSelectedItemPosition();

        SharedPreferences.Editor editor = configuration.edit();

        editor.putInt("writtenTextLetterColor", getColorOfPosition(selected));
        editor.apply();
    }

    private void saveSelectedTableBorderColor() {
        int selected = tableBorderColorSpinner.getSelectedItemPosition();

        SharedPreferences.Editor editor = configuration.edit();

        editor.putInt("tableBorderColor", getColorOfPosition(selected));
        editor.apply();
    }

    private void saveWrittenTextLetterSize() {
        // The TextView text is the only record of the size, so it is parsed back here.
        int size = Integer.parseInt(writtenTextLetterSize.getText().toString());

        SharedPreferences.Editor editor = configuration.edit();

        editor.putInt("writtenTextLetterSize", size);
        editor.apply();
    }

    private void saveSelectedTextCopy() {
        int selected = textCopySpinner.getSelectedItemPosition();

        SharedPreferences.Editor editor = configuration.edit();

        // Stored as the raw spinner position, with no enum mapping.
        editor.putInt("textCopy", selected);
        editor.apply();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Fills a spinner from a string array, with one layout for the shown item and another for the
     * drop-down rows. All four spinners are built this way.
     */
    private NoTitleSpinner findAndSetSpinner(View v, int strings, int rId) {
        String[] stringsSpinner = getResources().getStringArray(strings);

        NoTitleSpinner spinner = v.findViewById(rId);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.selected_item_spinners, stringsSpinner);

        adapter.setDropDownViewResource(R.layout.items_spinners);
        spinner.setAdapter(adapter);

        return spinner;
    }

    /**
     * Returns the same spinner so the call can wrap findAndSetSpinner.
     */
    private NoTitleSpinner spinnerWithSampleListener(NoTitleSpinner spinner, View sample) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is mapped to a resource ID through the enum. For example, position
                // 0 paints the sample yellow and position 4 black.
                sample.setBackgroundResource(getColorOfPosition(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return spinner;
    }

    /**
     * A position outside 0..7 has no entry in BY_POS, so get returns null and this call throws
     * NullPointerException.
     */
    private int getColorOfPosition(int pos) {
        return PersonalizationColor.valueOfColorByPos(pos);
    }

    /**
     * A stored int that is none of the enum's color IDs has no entry in BY_COLOR, so this call
     * throws NullPointerException.
     */
    private int getPositionOfColor(int color) {
        return PersonalizationColor.valueOfPosByColor(color);
    }

    /**
     * Re-enables decrease when leaving the lower bound, then steps up and greys increase on
     * reaching 200. For example, 199 becomes 200 and the increase icon is disabled.
     */
    private void increaseWrittenTextLetterSize(){
        if(Integer.parseInt(writtenTextLetterSize.getText().toString())== 10){
            decreaseWIcon.setImageResource(R.drawable.decrease);
            decreaseWIcon.setEnabled(true);
        }
        if(Integer.parseInt(writtenTextLetterSize.getText().toString())< 200){
            writtenTextLetterSize.setText(String.valueOf(Integer.parseInt(writtenTextLetterSize.getText().toString())+1));
            if(Integer.parseInt(writtenTextLetterSize.getText().toString())== 200){
                increaseWIcon.setImageResource(R.drawable.increase_g);
                increaseWIcon.setEnabled(false);
            }
        }
    }

    /**
     * Mirrors the increase step: it re-enables increase when leaving 200, then steps down, so 11
     * becomes 10 and the decrease icon is disabled.
     */
    private void decreaseWrittenTextLetterSize(){
        if(Integer.parseInt(writtenTextLetterSize.getText().toString())== 200){
            increaseWIcon.setImageResource(R.drawable.increase);
            increaseWIcon.setEnabled(true);
        }
        if(Integer.parseInt(writtenTextLetterSize.getText().toString())> 10){
            writtenTextLetterSize.setText(String.valueOf(Integer.parseInt(writtenTextLetterSize.getText().toString())-1));
            if(Integer.parseInt(writtenTextLetterSize.getText().toString())== 10){
                decreaseWIcon.setImageResource(R.drawable.decrease_g);
                decreaseWIcon.setEnabled(false);
            }
        }
    }

    /**
     * Replaces the primary clip with an empty plain-text clip rather than removing it, so
     * getTextClipboard then returns an empty string.
     */
    private void deleteClipboard(){
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text to clipboard", "");
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns "" when there is no primary clip or its first item has no text, so callers can
     * compare with "" without a null check.
     */
    private String getTextClipboard(){
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemAt(0).getText() != null) {
            return clip.getItemAt(0).getText().toString();
        }else {
            return "";
        }
    }
    
    /**
     * pos is the spinner position and color the color resource ID. Both must be unique across
     * constants, since each map keeps one entry per key and a duplicate would replace an earlier
     * constant.
     */
    private enum PersonalizationColor{
        YELLOW(0, R.color.yellow), BLUE(1, R.color.blue), WHITE(2, R.color.white),
        ORANGE(3, R.color.orange), BLACK(4, R.color.black),
        RED(5, R.color.red), PINK(6, R.color.pink), GREEN(7, R.color.green);

        public final int pos;
        public final int color;
        private static final Map<Integer, PersonalizationColor> BY_POS = new HashMap<>();
        private static final Map<Integer, PersonalizationColor> BY_COLOR = new HashMap<>();

        static {
            // Runs once when the enum class loads, after all constants exist, so values() returns
            // the full set.
            for (PersonalizationColor e : values()) {
                BY_POS.put(e.pos, e);
                BY_COLOR.put(e.color, e);
            }
        }

        PersonalizationColor(int pos, int color) {
            this.pos = pos;
            this.color = color;
        }

        public static int valueOfColorByPos(int pos) {
            return BY_POS.get(pos).color;
        }
        
        public static int valueOfPosByColor(int color) {
            return BY_COLOR.get(color).pos;
        }



    }
}
