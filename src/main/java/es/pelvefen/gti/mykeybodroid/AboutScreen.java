/*
 * Shows an about screen as a fullscreen, untitled activity that stays awake. It fills the version
 * view from the installed package's version name and turns web addresses in the description,
 * manual and three acknowledgement views into tappable links. Pressing back finishes this activity
 * and starts MainScreen with a new intent.
 */
package es.pelvefen.gti.mykeybodroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class AboutScreen extends Activity {

	TextView versionCode,descriptionText,manualLink,oneAcknowledge,twoAcknowledge,threeAcknowledge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView below, or the window raises
		// an error.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_about_screen);

		versionCode = findViewById(R.id.version_id);
		descriptionText = findViewById(R.id.descriptionText);
		manualLink = findViewById(R.id.manualLink);
		oneAcknowledge = findViewById(R.id.oneAcknowledge);
		twoAcknowledge = findViewById(R.id.twoAcknowledge);
		threeAcknowledge = findViewById(R.id.threeAcknowledge);

		// Linkify scans only the text the views hold now, which is the text loaded from the
		// layout.
		Linkify.addLinks(descriptionText, Linkify.WEB_URLS);
		Linkify.addLinks(manualLink, Linkify.WEB_URLS);
		Linkify.addLinks(oneAcknowledge, Linkify.WEB_URLS);
		Linkify.addLinks(twoAcknowledge, Linkify.WEB_URLS);
		Linkify.addLinks(threeAcknowledge, Linkify.WEB_URLS);

		try {
			// Flag 0 asks for no extra package data, since only versionName is read. If the lookup
			// fails, the version view keeps its layout text.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionCode.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		descriptionText = null;
		manualLink = null;
		oneAcknowledge = null;
		twoAcknowledge = null;
		threeAcknowledge = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default back handling does not also run.
		// Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent i = new Intent(this,
					MainScreen.class);
			startActivity(i);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
