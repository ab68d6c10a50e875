/*
 * Shows a gesture warning dialog whose positive button opens the device's Settings screen and
 * whose negative button closes it.
 */
package es.pelvefen.gti.mykeybodroid.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import es.pelvefen.gti.mykeybodroid.R;

public class WarningGestureFragment extends DialogFragment {
    /**
     * Registered as a field initializer because AndroidX requires registration before the fragment
     * is created. The result callback only logs.
     */
    ActivityResultLauncher<Intent> settingsResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> Log.i("WarningGestureFragment", "Created"));

    /**
     * The arguments go through setArguments so the framework can restore them when it re-creates
     * the fragment.
     */
    public static WarningGestureFragment newInstance(Bundle args) {
        WarningGestureFragment f = new WarningGestureFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.gestureWarningTitle);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.goToSettingsButton,
                (dialog, which) -> {
                    // ACTION_SETTINGS opens the top-level Settings screen, not a specific page.
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    settingsResultLauncher.launch(intent);
                });
        builder.setNegativeButton(R.string.dismissButton,
                (dialog, which) -> this.dismiss());

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
