/*
 * Edits the scanning settings in the shared "configuration" preferences: whether scanning is on, a
 * delete option and a scanning time. Stored values are loaded into the widgets in onResume and
 * written back in onPause. The time is stored in milliseconds but shown and stepped in seconds, by
 * 0.5 between 0.5 and 10. Choosing position 0 of the on/off spinner enables the delete spinner and
 * the time buttons within those bounds; any other position disables them all.
 */
package es.pelvefen.gti.mykeybodroid.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.pelvefen.gti.mykeybodroid.NoTitleSpinner;
import es.pelvefen.gti.mykeybodroid.R;

public class ScanningConfFragment extends Fragment {

    SharedPreferences configuration;
    String filesDir;
    NoTitleSpinner enableOrDisableScanningSpinner;
    NoTitleSpinner deleteOptionSpinner;
    TextView scanningTime;
    ImageView decreaseWIcon;
    ImageView increaseWIcon;

    /** The system rebuilds the page through this constructor. */
    public ScanningConfFragment() {
    }

    /**
     * Only keeps filesDir on the instance; with the no-argument constructor it stays null.
     */
    public ScanningConfFragment(String filesDir) {
        this.filesDir = filesDir;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.scanning_conf_fragment, container, false);

        v.setTag("f3");

        configuration = getActivity().getSharedPreferences("configuration", Context.MODE_PRIVATE);

        // Both spinners are only filled here; the on/off listener is attached in onResume.
        enableOrDisableScanningSpinner = findAndSetSpinner(v, R.array.six_enable_or_disable_scanning, R.id.enableOrDisableScanningSpinner);

        deleteOptionSpinner = findAndSetSpinner(v, R.array.six_delete_option, R.id.deleteOptionSpinner);


        scanningTime = v.findViewById(R.id.scanningTime);

        decreaseWIcon = v.findViewById(R.id.decreaseWIcon);
        decreaseWIcon.setOnClickListener(view -> decreaseScanningTime());
        increaseWIcon = v.findViewById(R.id.increaseWIcon);
        increaseWIcon.setOnClickListener(view -> increaseScanningTime());
        return v;
    }

    public void onResume() {
        super.onResume();

        // Milliseconds become seconds by float division: the default 10000 shows as "10.0", and
        // 2500 as "2.5".
        scanningTime.setText(String.valueOf((float)configuration.getInt("scanningTime", 10000)/1000));

        // This listener is set before the selections below so that restoring the stored choice
        // fires it and brings the delete spinner and time icons into line.
        enableOrDisableScanningSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) {
                    deleteOptionSpinner.setEnabled(true);    
    
                    // Each time button is enabled only away from its bound: decrease above 0.5,
                    // increase below 10.
                    if(Float.parseFloat(scanningTime.getText().toString()) > 0.5){
                        decreaseWIcon.setImageResource(R.drawable.decrease);
                        decreaseWIcon.setEnabled(true);
                    }else{
                        decreaseWIcon.setImageResource(R.drawable.decrease_g);
                        decreaseWIcon.setEnabled(false);
                    }
    
                    if(Float.parseFloat(scanningTime.getText().toString()) < 10){
                        increaseWIcon.setImageResource(R.drawable.increase);
                        increaseWIcon.setEnabled(true);
                    }else{
                        increaseWIcon.setImageResource(R.drawable.increase_g);
                        increaseWIcon.setEnabled(false);
                    }
                }
                else {
                    deleteOptionSpinner.setEnabled(false);
    
                    decreaseWIcon.setImageResource(R.drawable.decrease_g);
                    decreaseWIcon.setEnabled(false);
                    increaseWIcon.setImageResource(R.drawable.increase_g);
                    increaseWIcon.setEnabled(false);
                }
                    
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                
            }
        });

        // With no stored value, position 1 is selected, which takes the disabled branch of the
        // listener.
        enableOrDisableScanningSpinner.setSelection(configuration.getInt("enableOrDisableScanning", 1), true);

        deleteOptionSpinner.setSelection(configuration.getInt("deleteOption", 1), true);
    }

    public void onPause() {
        super.onPause();
        
        // Each key is written by its own editor, so the order of the three saves does not change
        // the stored result.
        saveScanningTime();
        saveSelectedDeleteOption();
        saveSelectedEnableOrDisableScanning();
    }

    private void saveSelectedEnableOrDisableScanning() {
        int selected = enableOrDisableScanningSpinner.getSelectedItemPosition();

        SharedPreferences.Editor editor = configuration.edit();

        editor.putInt("enableOrDisableScanning", selected);
        editor.apply();
    }

    private void saveSelectedDeleteOption() {
        int selected = deleteOptionSpinner.getSelectedItemPosition();

        SharedPreferences.Editor editor = configuration.edit();

        editor.putInt("deleteOption", selected);
        editor.apply();
    }

    private void saveScanningTime() {
        // Converts seconds back to milliseconds. For example, "2.5" becomes 2500, and the cast
        // drops any fraction.
        int time = (int)(Float.parseFloat(scanningTime.getText().toString())*1000);

        SharedPreferences.Editor editor = configuration.edit();

        editor.putInt("scanningTime", time);
        editor.apply();
    }

    private NoTitleSpinner findAndSetSpinner(View v, int strings, int rId) {
        String[] stringsSpinner = getResources().getStringArray(strings);

        NoTitleSpinner spinner = v.findViewById(rId);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.selected_item_spinners, stringsSpinner);

        adapter.setDropDownViewResource(R.layout.items_spinners);
        spinner.setAdapter(adapter);

        return spinner;
    }

    private void increaseScanningTime(){
        // Multiples of 0.5 are exact in binary floating point, so the == checks against 0.5 and 10
        // hold after repeated steps. Adding the double 0.5 makes the sum a double, so 9.5 steps to
        // "10.0", which parses equal to 10 and greys the increase icon.
        if(Float.parseFloat(scanningTime.getText().toString())== 0.5){
            decreaseWIcon.setImageResource(R.drawable.decrease);
            decreaseWIcon.setEnabled(true);
        }
        if(Float.parseFloat(scanningTime.getText().toString())< 10){
            scanningTime.setText(String.valueOf(Float.parseFloat(scanningTime.getText().toString())+0.5));
            if(Float.parseFloat(scanningTime.getText().toString())== 10){
                increaseWIcon.setImageResource(R.drawable.increase_g);
                increaseWIcon.setEnabled(false);
            }
        }
    }

    /**
     * Mirrors the increase step: leaving 10 re-enables increase first, and 1.0 steps to "0.5",
     * which then greys the decrease icon.
     */
    private void decreaseScanningTime(){
        if(Float.parseFloat(scanningTime.getText().toString())== 10){
            increaseWIcon.setImageResource(R.drawable.increase);
            increaseWIcon.setEnabled(true);
        }
        if(Float.parseFloat(scanningTime.getText().toString())> 0.5){
            scanningTime.setText(String.valueOf(Float.parseFloat(scanningTime.getText().toString())-0.5));
            if(Float.parseFloat(scanningTime.getText().toString())== 0.5){
                decreaseWIcon.setImageResource(R.drawable.decrease_g);
                decreaseWIcon.setEnabled(false);
            }
        }
    }
}
