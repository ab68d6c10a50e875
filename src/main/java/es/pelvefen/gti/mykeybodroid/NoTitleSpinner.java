package es.pelvefen.gti.mykeybodroid;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Spinner;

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
            Class<?> spinnerClass = Spinner.class;

            Field[] fields = spinnerClass.getDeclaredFields();

            Field dialogfield =null;

            // Look up Spinner's private dialog field to make its window fullscreen
            for (Field field : fields) {
                // Matches on the field's type rather than its name and takes the first AlertDialog
                // field that Spinner declares.
                if (field.getType().getName().equals(AlertDialog.class.getName())) {
                    dialogfield = field;
                    break;
                }
            }

            if(dialogfield == null)
            {
                // With no such field this returns false instead of the result of the superclass
                // click.
                return false;
            }


            dialogfield.setAccessible(true);
            AlertDialog dial = (AlertDialog) dialogfield.get(this);

            dial.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } catch (IllegalArgumentException | IllegalAccessException e) {
            Log.e("NoTitleSpinner", e.getMessage());
        }

        return ret;

    }
}
