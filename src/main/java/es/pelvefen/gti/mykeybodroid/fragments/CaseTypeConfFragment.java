/*
 * Presents a settings page with spinners for the letter-case mode and the press mode and a pair of
 * buttons that step a no-action time, storing all three in the private "configuration"
 * SharedPreferences. onResume restores the spinners from stored indexes and shows the stored time,
 * kept in milliseconds with a default of 5000, as seconds; onPause saves them back. Between those
 * calls the TextView's text is the only record of the time. The buttons parse it, change it by 0.5
 * within 0 to 5, and grey out whichever button has reached its bound.
 */
package es.pelvefen.gti.mykeybodroid.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.pelvefen.gti.mykeybodroid.NoTitleSpinner;
import es.pelvefen.gti.mykeybodroid.R;

public class CaseTypeConfFragment extends Fragment {
    NoTitleSpinner pressSpinner, upperLowerCaseSpinner;
    TextView noActionTime;
    ImageView increaseWIcon, decreaseWIcon;
    SharedPreferences configuration;
    String filesDir;

    /** The system rebuilds the page through this constructor. */
    public CaseTypeConfFragment(){ }

    /**
     * filesDir is kept only in this field, so a page rebuilt through the no-arg constructor has it
     * null.
     */
    public CaseTypeConfFragment(String filesDir){ this.filesDir = filesDir; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.case_type_conf_fragment, container, false);
        view.setTag("f1");

        configuration = getActivity().getSharedPreferences("configuration", Context.MODE_PRIVATE);

        upperLowerCaseSpinner = findAndSetSpinner(view, R.array.four_upper_lower_case, R.id.upperLowerCaseSpinner);
        pressSpinner = findAndSetSpinner(view, R.array.four_press, R.id.pressSpinner);

        noActionTime = view.findViewById(R.id.noActionTime);

        decreaseWIcon = view.findViewById(R.id.decreaseWIcon);
        decreaseWIcon.setOnClickListener(v -> decreaseNoActionTime());

        increaseWIcon = view.findViewById(R.id.increaseWIcon);
        increaseWIcon.setOnClickListener(v -> increaseNoActionTime());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        upperLowerCaseSpinner.setSelection(configuration.getInt("upperLowerCase", 0), true);
        pressSpinner.setSelection(configuration.getInt("pressCase", 0), true);

        // Shown in seconds as float text, e.g. 2500 becomes "2.5" and the default 5000 becomes
        // "5.0".
        noActionTime.setText(String.valueOf(configuration.getInt("noActionTime", 5000) / 1000f));

        // Disables the button at a bound; at most one branch can apply, since the time cannot be
        // both 0 and 5.
        if(Float.parseFloat(noActionTime.getText().toString()) == 0){
            decreaseWIcon.setImageResource(R.drawable.decrease_g);
            decreaseWIcon.setEnabled(false);
        }else if(Float.parseFloat(noActionTime.getText().toString()) == 5){
            increaseWIcon.setImageResource(R.drawable.increase_g);
            increaseWIcon.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        saveSelectedUpperLowerCase();
        saveSelectedPress();
        saveNoActionTime();
    }

    /**
     * Spinner indexes are stored, so their meaning follows the order of the four_upper_lower_case
     * and four_press arrays.
     */
    private void saveSelectedUpperLowerCase(){
        int selectedUpperLowerCase = upperLowerCaseSpinner.getSelectedItemPosition();

        SharedPreferences.Editor editor = configuration.edit();
        editor.putInt("upperLowerCase", selectedUpperLowerCase);
        editor.apply();
    }

    private void saveSelectedPress(){
        int selectedPress = pressSpinner.getSelectedItemPosition();

        SharedPreferences.Editor editor = configuration.edit();
        editor.putInt("pressCase", selectedPress);
        editor.apply();
    }

    private void saveNoActionTime(){
        // Converts the shown seconds back to milliseconds, e.g. "2.5" gives 2500; half steps are
        // exact in float, so nothing is lost.
        int item = (int) (Float.parseFloat(noActionTime.getText().toString()) * 1000);

        SharedPreferences.Editor editor = configuration.edit();
        editor.putInt("noActionTime", item);
        editor.apply();
    }

    private NoTitleSpinner findAndSetSpinner(View view, int idArray, int idLayout){

        String[] elements = getResources().getStringArray(idArray);

        NoTitleSpinner dynamicSpinner = view.findViewById(idLayout);
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.selected_item_spinners, elements);
        adapterSpinner.setDropDownViewResource(R.layout.items_spinners);

        dynamicSpinner.setAdapter(adapterSpinner);

        return dynamicSpinner;
    }

    /**
     * Adds 0.5 as a double and writes it back, e.g. "4.5" becomes "5.0", which disables this
     * button. Leaving 0 first re-enables the decrease button. Half steps stay exact, so the ==
     * tests against 0 and 5 hold.
     */
    private void increaseNoActionTime(){
        if(Float.parseFloat(noActionTime.getText().toString()) == 0){
            decreaseWIcon.setImageResource(R.drawable.decrease);
            decreaseWIcon.setEnabled(true);
        }
        if(Float.parseFloat(noActionTime.getText().toString()) < 5){
            noActionTime.setText(String.valueOf(Float.parseFloat(noActionTime.getText().toString()) + 0.5));

            if(Float.parseFloat(noActionTime.getText().toString()) == 5){
                increaseWIcon.setImageResource(R.drawable.increase_g);
                increaseWIcon.setEnabled(false);
            }
        }
    }

    /**
     * Mirrors increaseNoActionTime: leaving 5 re-enables the increase button, and reaching 0, e.g.
     * from "0.5", greys out this one.
     */
    private void decreaseNoActionTime(){
        if(Float.parseFloat(noActionTime.getText().toString()) == 5){
            increaseWIcon.setImageResource(R.drawable.increase);
            increaseWIcon.setEnabled(true);
        }
        if(Float.parseFloat(noActionTime.getText().toString()) > 0){
            noActionTime.setText(String.valueOf(Float.parseFloat(noActionTime.getText().toString()) - 0.5));

            if(Float.parseFloat(noActionTime.getText().toString()) == 0){
                decreaseWIcon.setImageResource(R.drawable.decrease_g);
                decreaseWIcon.setEnabled(false);
            }
        }
    }
}
