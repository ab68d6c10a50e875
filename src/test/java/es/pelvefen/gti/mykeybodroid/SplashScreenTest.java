/*
 * Robolectric tests for the splash activity. It asks for storage read permission unless that is
 * already granted, stores or applies a language, and after about two seconds opens the main
 * screen. If the permission is refused, it shows a dialog whose button closes the app instead. The
 * helper answerPermission plays the user's answer by calling the activity's result callback
 * directly.
 */
package es.pelvefen.gti.mykeybodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Checks that the request asks first for read access to external storage, then feeds grant
     * back as the only result for that request's code.
     */
    private static void answerPermission(SplashScreen splash, int grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The request itself is the first activity started.
        shadowOf(splash).getNextStartedActivity();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
    }

    @Test
    public void grantedStoresTheDeviceLanguageAndOpensMainScreenAfterTwoSeconds() {
        // Setting the default locale to German lets the language stored at first start be traced:
        // Locale.GERMANY gives the name Deutsch and the code de, and the app's strings then
        // resolve in German.
        Locale.setDefault(Locale.GERMANY);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        answerPermission(splash, PackageManager.PERMISSION_GRANTED);

        SharedPreferences configuration = splash.getSharedPreferences("configuration", Context.MODE_PRIVATE);
        assertEquals("Deutsch", configuration.getString("language", null));
        assertEquals("de", configuration.getString("locale", null));
        assertEquals("Schließen", splash.getString(R.string.dismissButton));

        // 1900 ms is still short of the delay, so nothing has started yet; 200 ms more, 2100 ms in
        // all, passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aStoredLanguageIsKeptAndAppliedWhenThePermissionIsAlreadyGranted() {
        // With the permission already granted, no request is made, and the stored Italian language
        // is applied to the default locale rather than being replaced by the device one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RuntimeEnvironment.getApplication().getSharedPreferences("configuration", Context.MODE_PRIVATE).edit()
                .putString("language", "Italiano").putString("locale", "it").commit();

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals("it", Locale.getDefault().getLanguage());
        assertEquals("Chiudi", splash.getString(R.string.dismissButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedShowsThePermissionDialogWhoseButtonClosesTheApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        answerPermission(splash, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's queued work run before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Idling three more seconds confirms the main screen never opens after a refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
