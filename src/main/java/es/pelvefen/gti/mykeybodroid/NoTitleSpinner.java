package es.pelvefen.gti.mykeybodroid;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.reflect.Field;

/**
 * Spinner whose popup dialog window is switched to fullscreen each time it opens.
 */
public class NoTitleSpinner extends AppCompatSpinner {


    public NoTitleSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoTitleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTitleSpinner(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {

        // The superclass call runs first so the dialog already exists when its window flags are
        // changed.
        boolean ret = super.performClick();

        try {
            // The list is shown by AppCompatSpinner's own popup, which holds the dialog.
            Field popupField = AppCompatSpinner.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object popup = popupField.get(this);

            Field[] fields = popup.getClass().getDeclaredFields();

            Field dialogfield =null;

            // Look up the popup's private dialog field to make its window fullscreen
            for (Field field : fields) {
                // Matches on the field's type rather than its name and takes the first AlertDialog
                // field that the popup declares.
                if (field.getType().getName().equals(AlertDialog.class.getName())) {
                    dialogfield = field;
                    break;
                }
            }

            if(dialogfield == null)
            {
                // A drop-down popup has no such field, and the superclass click stands.
                return ret;
            }


            dialogfield.setAccessible(true);
            AlertDialog dial = (AlertDialog) dialogfield.get(popup);

            dial.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException e) {
            Log.e("NoTitleSpinner", e.getMessage());
        }

        return ret;

    }
}
