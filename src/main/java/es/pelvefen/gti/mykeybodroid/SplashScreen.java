/*
 * Shows a full-screen splash image scaled to the display width, checks storage permissions, and
 * once read access is held, stores a default language on first run, applies the saved locale and
 * opens MainScreen after two seconds. onCreate decodes the image, registers the permission
 * launcher and calls requestPermissions, which either launches a request whose answer arrives in
 * onPermissionsResult or goes straight on to the language and delay steps. If read access is
 * refused, a dialog that cannot be cancelled finishes the activity. The delayed start is posted on
 * splashHandler, which onDestroy clears.
 */
package es.pelvefen.gti.mykeybodroid;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashScreen extends AppCompatActivity {
    ImageView accegalSplash;
    SharedPreferences configuration;
    DisplayMetrics displayMetrics;
    private boolean isReadPermissionGranted;
    private boolean isWritePermissionGranted;
    Locale locale;
    ActivityResultLauncher<String[]> mPermissionResultLauncher;
    /**
     * The no-argument constructor binds to the looper of the thread building the activity, the UI
     * thread, so the delayed Runnable runs there and can start activities.
     */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the screen on, full screen without title
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above the layout line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        getSupportActionBar().hide();
        this.displayMetrics = new DisplayMetrics();
        // The metrics are filled before decodeAccegalImage runs, because it reads widthPixels from
        // them.
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        this.configuration = getSharedPreferences("configuration", Context.MODE_PRIVATE);
        this.accegalSplash = findViewById(R.id.accegalSplash);
        this.accegalSplash.setImageBitmap(decodeAccegalImage());
        // registerForActivityResult must be called before the activity is started, so the launcher
        // is created here rather than when it is needed.
        this.mPermissionResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                onPermissionsResult(result);
            }
        });
        requestPermissions();
    }

    private void onPermissionsResult(Map<String, Boolean> result) {
        // A permission already granted before the request is absent from the map, so the read flag
        // keeps the value set in requestPermissions.
        if (result.get(Manifest.permission.READ_EXTERNAL_STORAGE) != null) {
            this.isReadPermissionGranted = Boolean.TRUE.equals(result.get(Manifest.permission.READ_EXTERNAL_STORAGE));
        }
        // Write access is only requested below Android 11, so only there is its result read; a
        // missing entry compares as false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            this.isWritePermissionGranted = Boolean.TRUE.equals(result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
        // Only read access decides whether the splash goes on; the write flag is recorded but not
        // consulted here.
        if (this.isReadPermissionGranted) {
            saveDefaultLanguage();
            loadLanguage();
            splashAndChangeActivityWaiting();
            return;
        }
        permissionsDenied();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left during the splash delay opens no main screen afterwards.
        this.splashHandler.removeCallbacksAndMessages(null);
        this.locale = null;
        this.displayMetrics = null;
        this.configuration = null;
        this.accegalSplash = null;
    }

    private void requestPermissions() {
        List<String> permissionRequest = new ArrayList<>();
        this.isReadPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!this.isReadPermissionGranted) {
            permissionRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // From Android 11 on, write access is never asked for and its flag keeps its default
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            this.isWritePermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!this.isWritePermissionGranted) {
                permissionRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // The launcher callback never runs for an empty request, so the language is set here
        // before the splash delay.
        if (!permissionRequest.isEmpty()) {
            // The array is sized from the list, holding only the permissions still missing.
            this.mPermissionResultLauncher.launch(permissionRequest.toArray(new String[0]));
        } else {
            saveDefaultLanguage();
            loadLanguage();
            splashAndChangeActivityWaiting();
        }
    }

    private void permissionsDenied() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // With cancelling disabled, the positive button is the only way out, and it closes the
        // activity.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(R.string.permissionTitle);
        dialogBuilder.setMessage(R.string.permissionText);
        dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                onPermissionsDeniedAccepted(dialogInterface, which);
            }
        });
        dialogBuilder.create().show();
    }

    private void onPermissionsDeniedAccepted(DialogInterface dialog, int which) {
        finish();
    }

    private Bitmap decodeAccegalImage() {
        int width = this.displayMetrics.widthPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image size is read here; no pixels are decoded and the returned bitmap is
        // discarded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.accegal_splash, options);
        int imageWidth = options.outWidth;
        // Example: a 4000 px wide image on a 1080 px screen gives 4000/1/2 = 2000 ≥ 1080 so scale
        // becomes 2, then 4000/2/2 = 1000 < 1080 stops, decoding at 2000 px wide.
        int scale = 1;
        // Largest power-of-two subsampling that still covers the screen width
        while (imageWidth / scale / 2 >= width) {
            scale *= 2;
        }
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;
        return BitmapFactory.decodeResource(getResources(), R.drawable.accegal_splash, options2);
    }

    private void saveDefaultLanguage() {
        // Only the first run writes defaults; a language already stored is never overwritten here.
        if (!this.configuration.contains("language")) {
            String[] localeAndLanguage = getLocaleAndLanguage();
            SharedPreferences.Editor editor = this.configuration.edit();
            editor.putString("locale", localeAndLanguage[0]);
            editor.putString("language", localeAndLanguage[1]);
            // apply updates the in-memory preferences at once, so loadLanguage right after already
            // sees the new locale.
            editor.apply();
        }
    }

    private String[] getLocaleAndLanguage() {
        String[] localeAndLanguage = new String[2];
        // The test is a case-sensitive substring match on the whole locale string, tried in the
        // order de, es, fr, it; for example "fr_CA" gives French and anything unmatched gives
        // English.
        if (Locale.getDefault().toString().contains("de")) {
            localeAndLanguage[0] = "de";
            localeAndLanguage[1] = "Deutsch";
        } else if (Locale.getDefault().toString().contains("es")) {
            localeAndLanguage[0] = "es";
            localeAndLanguage[1] = "Español";
        } else if (Locale.getDefault().toString().contains("fr")) {
            localeAndLanguage[0] = "fr";
            localeAndLanguage[1] = "Français";
        } else if (Locale.getDefault().toString().contains("it")) {
            localeAndLanguage[0] = "it";
            localeAndLanguage[1] = "Italiano";
        } else {
            localeAndLanguage[0] = "en";
            localeAndLanguage[1] = "English";
        }
        return localeAndLanguage;
    }

    private void loadLanguage() {
        // The "es" fallback applies only if no locale is stored.
        this.locale = new Locale(this.configuration.getString("locale", "es"));
        // Setting the default locale and updating the base context resources makes later string
        // lookups in this process use the stored language.
        Locale.setDefault(this.locale);
        Configuration configuration = new Configuration();
        configuration.locale = this.locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void splashAndChangeActivityWaiting() {
        // The Runnable is held by splashHandler so onDestroy can cancel it if the splash closes
        // during the two seconds.
        this.splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMainScreen();
            }
        }, 2000L);
    }

    private void openMainScreen() {
        // Finishing first removes the splash from the back stack, so Back from MainScreen does not
        // return to it; the start call still runs.
        finish();
        startActivity(new Intent(this, MainScreen.class));
    }
}
