/*
 * Runs the main typing screen. It lays out a keyboard grid parsed from XML files under the app's
 * files directory, adds the text of each chosen cell to a scrolling text view, and offers
 * previous, delete, space, enter and following buttons; enter speaks the last line through
 * text-to-speech. On the first resume after the voice-data check, it unzips each bundled keyboard
 * asset that is missing, one per background thread, and chains the next copy through
 * handlerKeyboard until all exist and the selected keyboard loads. With scanning on, Timer ticks
 * posted to the main thread light groups of rows, then rows of a group, then items of a row, and
 * each press on the screen moves one level down, steered by the shared step flags, counters and
 * activeItemTag. After many actions a no-action delay clears doAction, so touches are ignored
 * until it ends, while the keyboard path stack iteractionKeyboards and the written pieces in
 * writtenElements let delete, long press and back undo the last step.
 */
package es.pelvefen.gti.mykeybodroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import es.pelvefen.gti.mykeybodroid.fragments.WarningGestureFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MainScreen extends AppCompatActivity implements TextToSpeech.OnInitListener, View.OnTouchListener,
																View.OnClickListener, View.OnLongClickListener {
    //Constants
	private static final int CONFIGURATIONMENUITEM = 1;
	/**
	 * Together with CONFIGURATIONMENUITEM these are drawer list positions; the header added to the
	 * list in onCreate takes position 0, so the first entry of R.array.menu_options is position 1,
	 * the second is 2 and the third is 3.
	 */
	private static final int ABOUTMENUITEM = 2;
	private static final int EXITMENUITEM = 3;
	// Datas
	Locale locale;
	DisplayMetrics displayMetrics;
	/**
	 * Private preferences file named "configuration", reopened at every onResume. Settings such as
	 * scanning, press case, timing, audio and colors are read from it at the point where each is
	 * used.
	 */
	SharedPreferences configuration;
	/**
	 * copyingKeyboardDialog stays open across the whole chain of unzips and is dismissed and
	 * nulled once every folder exists. errorDialog is created anew by each unzipKeyboard call and
	 * is shown only when a copy reports failure.
	 */
	ProgressDialog copyingKeyboardDialog, errorDialog;
	/**
	 * Timer that closes the error dialog, finishes the activity and cancels itself 4000 ms after a
	 * failed copy.
	 */
	Timer notificationError;
	/**
	 * Result of the last unzipMyZip run, written by the worker thread and sent to handlerKeyboard
	 * as the message object.
	 */
	boolean keyboardCopied = false;
	//
	// Screen interface items
	//
	LinearLayout keyboardLayout, mainScreen;
	ScrollView writtenTextScroll;
	TextView writtenText;
	/**
	 * keyboard holds one TableRow per keyboard row, rebuilt by setKeyboardInTable on every load;
	 * buttons holds the fixed row of five buttons, which the scanning data treats as row
	 * numberRows + 1.
	 */
	TableLayout keyboard, buttons;
	/**
	 * buttonActions takes ids 1 to 5 for previous, delete, space, enter and following;
	 * setInterface gives the buttons these tags when scanning is off, and scanning passes
	 * activeItemTag + 1, with activeItemTag running from 0 to 4 in the button row.
	 */
	RelativeLayout followingButton, enterButton, spaceButton, deleteButton, previousButton;
	ImageView followingIcon, enterIcon, spaceIcon, deleteIcon, previousIcon;
	//
	// Datas and flags
	//
	ArrayList<String> iteractionKeyboards, writtenElements; // Iteraction (list of keyboards) and written texts
	/**
	 * Keyboard now shown; cell tags are indexes into its getCellsKeyboard list, and its row and
	 * column counts size the grid and all scanning loops.
	 */
	Keyboard mKeyboard;
	// Text to voice
	boolean changeBackgroundOnOnlyPress = false;
	/**
	 * Created in setKeyboardInTable when audio is on and a voice engine exists, and stopped and
	 * shut down in onDestroy.
	 */
	private TextToSpeech textToSpeech;
	/**
	 * Set once onInit reports success; setKeyboardInTable compares the engine language with each
	 * new keyboard only after that.
	 */
	boolean textToSpeechIsReady = false;
	// Error check code
	String[] dividedKeyboardPath = null;
	/**
	 * Request code of the voice-data check started in onCreate and matched in onActivityResult.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	/**
	 * existsTTS decides whether a TextToSpeech is created and whether enter speaks; runOnResume
	 * makes the next onResume run the first-time setup, and it is set either by the check result
	 * or when the check cannot start.
	 */
	boolean existsTTS = false;
	boolean runOnResume = false;
	// Copying keyboard thread
	boolean copyingKeyboards = true;
	/**
	 * Bound to the main looper, so the dialogs and the keyboard loading run on the UI thread after
	 * a worker thread from unzipKeyboard sends its result. A true result tests the folders again
	 * and starts the next missing copy, so one unzip runs at a time; once all seven folders tested
	 * here exist, it closes the progress dialog and loads the selected keyboard. A false result
	 * shows the error dialog and schedules finish().
	 */
	private final Handler handlerKeyboard = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String keyboardRoot = getFilesDir().getAbsolutePath() + "/keyboards";
			// Each branch tests one folder and, when it is missing, starts its copy and stops; the
			// next message repeats the tests, so folders fill in this fixed order. For example,
			// after qwerty-convencional finishes, the next message finds its scanning folder
			// missing and copies qwerty-convencional-scanning. optimo-convencional itself is not
			// tested here, as onResume starts its copy first.
			if((Boolean)msg.obj == true) {
				if (!new File(keyboardRoot + "/optimo-convencional/scanning").exists())
					unzipKeyboard("optimo-convencional-scanning");
				else {
					if (!new File(keyboardRoot + "/optimo-silabico").exists())
						unzipKeyboard("optimo-silabico");
					else {
						if (!new File(keyboardRoot + "/optimo-silabico/scanning").exists())
							unzipKeyboard("optimo-silabico-scanning");
						else {
							if (!new File(keyboardRoot + "/qwerty-convencional").exists())
								unzipKeyboard("qwerty-convencional");
							else {
								if (!new File(keyboardRoot + "/qwerty-convencional/scanning").exists())
									unzipKeyboard("qwerty-convencional-scanning");
								else {
									if (!new File(keyboardRoot + "/qwerty-silabico").exists())
										unzipKeyboard("qwerty-silabico");
									else {
										if (!new File(keyboardRoot + "/qwerty-silabico/scanning").exists())
											unzipKeyboard("qwerty-silabico-scanning");
										else {
											copyingKeyboards = false;
											if(!existsTTS) {
												Toast.makeText(MainScreen.this, getResources().getString(R.string.one_install_voice_synthesizer), Toast.LENGTH_LONG).show();
											}
											if(copyingKeyboardDialog != null) {
												if(copyingKeyboardDialog.isShowing()) {
													copyingKeyboardDialog.dismiss();
												}
												copyingKeyboardDialog = null;
											}

											// Retrieve the keyboard XML or scanning XML file
											getKeyboardSelected(configuration.getString("type", getFilesDir().getAbsolutePath() + "/keyboards/optimo-convencional"));
										}
									}

								}
							}
						}
					}
				}
			} else {
				// On failure the dialog stays up for four seconds, then the TimerTask dismisses
				// it, finishes the activity and cancels its own timer.
				copyingKeyboards = true;
				copyingKeyboardDialog.dismiss();
				errorDialog.setTitle(getResources().getString(R.string.one_error_copying_keyboards));
				errorDialog.setMessage(getResources().getString(R.string.one_closing_application));
				errorDialog.setCancelable(false);
				errorDialog.show();
				notificationError = new Timer();
				notificationError.schedule(new TimerTask() {
					@Override
					public void run() {
						errorDialog.dismiss();
						finish();
						notificationError.cancel();
					}
				}, 4000);
			}
		}
	};
	/**
	 * Set by setInterface so the colors, icons, visibility and listeners are applied only for the
	 * first keyboard loaded in this activity.
	 */
	boolean interfaceSet = false;
	// Delete button
	boolean isDeleteButtonClickable = false, loadNewIteractionKeyboard;
	// Scanning configuration data and actions
	ArrayList<ArrayList<Integer>> mKeyboardScanningData = null;
	/**
	 * timer drives the current scanning level; handler belongs to that level, or to the pending
	 * delete window, and is nulled or replaced to stop it. handlerAction and runnableAction hold
	 * the pending end of the no-action lock.
	 */
	private Timer timer = null;
	private Handler handler = null;
	private Handler handlerAction = null;
	private Runnable runnable = null;
	private Runnable runnableAction = null;
	/**
	 * count is one past the group lit by level 1; count2 is first the position in subgroupOrder
	 * and, from level 3 on, the 0-based row; count3 is the next item level 3 will light. steps is
	 * the depth reached, 1 to 3, and activeItemTag the column, or button index 0 to 4, now lit.
	 */
	int count, count2, count3, steps, activeItemTag;
	/**
	 * groups holds, per group, the 1-based row numbers in it, with numberRows + 1 standing for the
	 * button row; subgroups holds those rows' order values at the same positions.
	 */
	ArrayList<ArrayList<Integer>> groups = null;
	ArrayList<ArrayList<Integer>> subgroups = null;
	ArrayList<TableRow> keyboardRows = null; // Data used on the timer color row highlight
	/**
	 * subgroupOrder lists the rows of the chosen group by their order value, so index 0 is the row
	 * with order 1; rowItemsActives lists the columns, or button indexes, that level 3 may light.
	 */
	int[] subgroupOrder = null;
	ArrayList<Integer> rowItemsActives = null;
	/**
	 * step1 to step3 mark the active level. firstTimerLevel makes the first tick of a level skip
	 * clearing an earlier highlight. previousKeyboard and followingKeyboard say whether those
	 * buttons lead anywhere; illuminateFirstActiveItem marks a level-3 start moved to the first
	 * usable item; isDeleteOptionRun marks the delete window opened by runDeleteOption.
	 */
	boolean firstTimerLevel = false, step1 = false, step2 = false, step3 = false, previousKeyboard = false, followingKeyboard = false, illuminateFirstActiveItem = false, isDeleteOptionRun = false;
	// No action data
	boolean doAction = true;

	/**
	 * Sets up the full-screen window, the drawer menu and the view references, then starts the
	 * voice-data check whose result arms the first-run setup in onResume. Before Android 11, with
	 * write permission, it moves an old MyKeyboDroid folder from external storage into the files
	 * directory and deletes the original. From Android 10 on it shows the gesture warning when the
	 * navigation mode value is above 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView; once content is added the
		// platform throws instead of applying the feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//If you want to modify the volume using the volume keys, you must to do the following instruction
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Load the main screen view
		setContentView(R.layout.activity_main_screen);

		getSupportActionBar().hide();

		DrawerLayout layoutDesplegable = findViewById(R.id.layout_desplegable);
		// Desplegable
		ListView listaDesplegable = findViewById(R.id.lista_desplegable);
		// Obtenemos la cabecera (view)
		ViewGroup cabecera = (ViewGroup) getLayoutInflater().inflate(R.layout.cabecera_lista_drawer, listaDesplegable, false);
		// Añadimos la cabecera como header de la lista. No deseamos que la cabecera haga clic y por eso damos el valor false al tercer parámetro
		listaDesplegable.addHeaderView(cabecera, null, false);
		// Añadimos el adaptador con los elementos del array .xml y le asociamos al widget
		listaDesplegable.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.menu_options)));
		// Añadimos listener
		listaDesplegable.setOnItemClickListener(new ListView.OnItemClickListener() {
			// Positions count the header, so position 1 is the first menu entry; menuItemAction
			// handles 1 to 3 and does nothing for any other value.
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				layoutDesplegable.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
					@Override
					public void onDrawerClosed(View drawerView) {
						super.onDrawerClosed(drawerView);
					}
				});
				// Cerramos el desplegable
				layoutDesplegable.closeDrawer(listaDesplegable);
				menuItemAction(position);
			}
		});


		// Screen dimensions
		displayMetrics = new DisplayMetrics();
		// These pixel sizes feed the grid cell heights, text sizes, the default written-text size
		// and the icon scaling.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		//
		// Screen interface items
		//
		mainScreen = findViewById(R.id.mainScreen);
		writtenTextScroll = findViewById(R.id.writtenTextScroll);
		writtenText = findViewById(R.id.writtenText);
		keyboardLayout = findViewById(R.id.keyboardLayout);
		keyboard = findViewById(R.id.keyboard);
		buttons = findViewById(R.id.buttons);
		//
		previousButton = findViewById(R.id.previousButton);
		deleteButton = findViewById(R.id.deleteButton);
		spaceButton = findViewById(R.id.spaceButton);
		enterButton = findViewById(R.id.enterButton);
		followingButton = findViewById(R.id.followingButton);

		previousIcon = findViewById(R.id.previousIcon);
		deleteIcon = findViewById(R.id.deleteIcon);
		spaceIcon = findViewById(R.id.spaceIcon);
		enterIcon = findViewById(R.id.enterIcon);
		followingIcon = findViewById(R.id.followingIcon);

		// Verify that the text-to-voice exists
		Intent checkTTSIntent = new Intent();
		// When no activity answers the check intent, startActivityForResult throws; existsTTS then
		// stays false, so onResume turns audio off.
		try {
			checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
		} catch(Exception e) {
			e.printStackTrace();
			// No engine answers the check, so the setup runs in the next onResume without one.
			runOnResume = true;
		}

		// Move the folder of old versions from the external storage to the files directory
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			// copyDirectory merges the old folder into the files directory, and the old folder is
			// deleted only when the copy returns without an IOException.
			if (ContextCompat.checkSelfPermission(
					this,Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
					PackageManager.PERMISSION_GRANTED) {
				if(isOldFolderOnExternalStorage("MyKeyboDroid")) {
					Log.i("Splash", "Folder existing");
					try {
						File oldFolder = new File(Environment.getExternalStorageDirectory() + "/MyKeyboDroid");
						File newFolder = new File(getFilesDir().getAbsolutePath());
						copyDirectory(oldFolder, newFolder);
						if(deleteRecursive(oldFolder)) {
							Log.i("Splash", "Clean " + Environment.getExternalStorageDirectory());
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					Log.i("Splash", "No folder");
				}

			}
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// isEdgeToEdgeEnabled returns 0 when the system resource is missing, so no warning is
			// shown in that case.
			if(isEdgeToEdgeEnabled(this) > 0) {
				// Create an instance of the dialog fragment and show it
				Bundle arguments = new Bundle();
				DialogFragment dialog = WarningGestureFragment.newInstance(arguments);
				// The fragment is added without a container view, so it appears only as a dialog;
				// the empty argument bundle goes to its factory.
				getSupportFragmentManager().beginTransaction().add(dialog, dialog.getTag()).setReorderingAllowed(true).setPrimaryNavigationFragment(dialog).commit();
			}
		}

	}

	/**
	 * Handles a drawer position. Configuration and about finish this activity before starting
	 * their screen, and configuration first saves changeTab as true in the preferences. Exit only
	 * finishes; any other position does nothing.
	 */
	public void menuItemAction(int opcion) {
		Intent intent = null;
		switch (opcion) {
			// Si se selecciona la opción de preferencias, se abren en una nueva ConfigurationScreenPager
			case CONFIGURATIONMENUITEM:
				SharedPreferences.Editor editor = configuration.edit();
				editor.putBoolean("changeTab", true); // Use this variable to change the selected tab if the activity is launched by the system menu
				editor.apply();

				finish();
				intent = new Intent(this, ConfigurationScreenPager.class);
				startActivity(intent);
				break;

			// Si se selecciona la opción de información, se abre en una nueva AboutScreen
			case ABOUTMENUITEM:
				finish();
				intent = new Intent(this, AboutScreen.class);
				startActivity(intent);
				break;

			case EXITMENUITEM:
				finish();
				break;
		}
	}

	/**
	 * Only the voice-data check is handled: it records the result in existsTTS and sets
	 * runOnResume, so the onResume that follows runs the first-time setup.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == MY_DATA_CHECK_CODE) {
			if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				existsTTS = true;
			} else {
				existsTTS = resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL;
			}
			runOnResume = true;
		}
	}

	/**
	 * With runOnResume set, it hides the text and keyboard, creates the files, keyboards and icons
	 * directories, and either starts the first missing keyboard copy or, when all eight folders
	 * exist, loads the selected keyboard at once. Otherwise, with scanning on, it restarts what
	 * onPause stopped: the end of a cut-short delete window, or level 1 scanning.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		configuration = this.getSharedPreferences("configuration", Context.MODE_PRIVATE);
		// The flag is only true after the text-to-voice check returns or cannot start (first run)
		if(runOnResume) {
			// runOnResume is set by the text-to-speech check result, which is delivered before
			// this onResume, or when no engine can take the check. The first-run setup therefore
			// runs once, after the check.
			runOnResume = false;

			// Without a voice engine, audio is saved as 1; setKeyboardInTable and the enter button
			// speak only when audio is 0.
			if (!existsTTS) {
				SharedPreferences.Editor editor = configuration.edit();
				editor.putInt("audio", 1);
				editor.apply();
			}

			// These views stay hidden until setInterface shows them after the first keyboard is
			// parsed.
			writtenTextScroll.setVisibility(View.INVISIBLE);
			writtenText.setVisibility(View.INVISIBLE);
			keyboard.setVisibility(View.INVISIBLE);
			buttons.setVisibility(View.INVISIBLE);

			// Verify that the files directory is created
			File mDirectory = new File(getFilesDir().getAbsolutePath());
			if (!mDirectory.exists()){
				if(mDirectory.mkdir()) {
					Log.i("MainScreen", "application directory created");
				}
			}

			mDirectory = new File(getFilesDir().getAbsolutePath() + "/keyboards");
			if (!mDirectory.exists()){
				if(mDirectory.mkdir()) {
					Log.i("MainScreen", "keyboard directory created");
				}
			}

			mDirectory = new File(getFilesDir().getAbsolutePath() + "/icons");
			if (!mDirectory.exists()){
				if(mDirectory.mkdir()) {
					Log.i("MainScreen", "icon directory created");
				}

			}

			// Only the first missing folder is copied here; handlerKeyboard carries the chain on
			// after each copy ends. For a fresh install this starts with optimo-convencional.
			String keyboardRoot = getFilesDir().getAbsolutePath() + "/keyboards";
			if(!new File(keyboardRoot + "/optimo-convencional").exists()) {
				unzipKeyboard("optimo-convencional");
			} else {
				if(!new File(keyboardRoot + "/optimo-convencional/scanning").exists()) {
					unzipKeyboard("optimo-convencional-scanning");
				} else {
					if(!new File(keyboardRoot + "/optimo-silabico").exists()) {
						unzipKeyboard("optimo-silabico");
					} else {
						if(!new File(keyboardRoot + "/optimo-silabico/scanning").exists()) {
							unzipKeyboard("optimo-silabico-scanning");
						} else {
							if(!new File(keyboardRoot + "/qwerty-convencional").exists()) {
								unzipKeyboard("qwerty-convencional");
							} else {
								if(!new File(keyboardRoot + "/qwerty-convencional/scanning").exists()) {
									unzipKeyboard("qwerty-convencional-scanning");
								} else {
									if(!new File(keyboardRoot + "/qwerty-silabico").exists()) {
										unzipKeyboard("qwerty-silabico");
									} else {
										if(!new File(keyboardRoot + "/qwerty-silabico/scanning").exists()) {
											unzipKeyboard("qwerty-silabico-scanning");
										} else {
											// All the folders were copied
											copyingKeyboards = false;
											if(!existsTTS) {
												Toast.makeText(MainScreen.this, getResources().getString(R.string.one_install_voice_synthesizer), Toast.LENGTH_LONG).show();
											}
											// ... so send to getKeyboardSelected the loaded XML for
											// the selected options (scanning or not)
											getKeyboardSelected(configuration.getString("type", getFilesDir().getAbsolutePath() + "/keyboards/optimo-convencional"));
										}

									}
								}
							}
						}
					}
				}
			}

		} else {
			// Restart the scanning when the activity comes back
			if(configuration.getInt("enableOrDisableScanning", 1) == 0) {
				// onPause leaves isDeleteOptionRun set when it cuts the delete window short, so
				// the window's timeout action runs here instead: reload the base keyboard when a
				// reload is pending, or restart level 1.
				if(isDeleteOptionRun) {
					isDeleteOptionRun = false;
					if(loadNewIteractionKeyboard) {
						loadNewIteractionKeyboard = false;
						getKeyboardSelected(iteractionKeyboards.get(0));
					} else {
						firstTimerLevel = true;
						step1 = true;
						steps = 1;
						timerLevel1();
					}
				} else if(step1) {
					// onPause turns an interrupted level 2 or 3 back into step1, so scanning
					// always resumes at level 1 with its first group.
					firstTimerLevel = true;
					steps = 1;
					timerLevel1();
				}
			}
		}
	}

	/**
	 * Stops whatever is running: the no-action lock, the scanning timer with its highlight, or the
	 * pending delete window; in the last case, with neither, it ends the lock at once. For an
	 * interrupted level it restores the lit colors and sets step1, so onResume restarts scanning
	 * at level 1.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// With a scanning timer, the lock is dropped without running its end; the restarted level
		// sets a new lock on its first tick.
		if(timer != null) {
			if(configuration.getInt("noActionTime", 5000) != 0) {
				if(runnableAction != null) {
					handlerAction.removeCallbacks(runnableAction);
					handlerAction = null;
					runnableAction = null;
				}
			}
			timer.cancel();

			handler = null;
			timer = null;

			// Clear the scanning action
			if(step1) {
				// count is one past the lit group, so it is stepped back before that group's rows
				// are restored. With groups [[1, 2], [5]] and the first group lit, count is 1 and
				// becomes 0, and rows 1 and 2 get their cell colors back.
				count--;

				for(int i = 0; i < groups.get(count).size(); i++) {

					// A row number of numberRows + 1 is the button row, which is blacked out as a
					// whole.
					if(groups.get(count).get(i) == (Integer.parseInt(mKeyboard.getNumberRows())+1)) {
						previousButton.setBackgroundColor(Color.BLACK);
						deleteButton.setBackgroundColor(Color.BLACK);
						spaceButton.setBackgroundColor(Color.BLACK);
						enterButton.setBackgroundColor(Color.BLACK);
						followingButton.setBackgroundColor(Color.BLACK);

					} else {
						for (int j = 0; j < Integer.parseInt(mKeyboard.getNumberColumns()); j++) {
							LinearLayout item = (LinearLayout) keyboardRows.get(groups.get(count).get(i) - 1).getChildAt(j);

							// Empty slots past the end of the cell list are plain LinearLayouts
							// and go back to black; real cells get their XML background through
							// checkColors.
							if (item.getChildAt(0) instanceof AutoResizeTextView) {
								AutoResizeTextView aux = (AutoResizeTextView) item.getChildAt(0);
								String[] colorsValues = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) aux.getTag())).getRgbBackground().split(" "), 2);
								aux.setBackgroundColor(Color.rgb(Integer.parseInt(colorsValues[0]), Integer.parseInt(colorsValues[1]), Integer.parseInt(colorsValues[2])));

							} else {
								((LinearLayout) item.getChildAt(0)).setBackgroundColor(Color.BLACK);
							}

						}
					}
				}

			} else if(step2) {
				step1 = true;
				step2 = false;
				// Level 2 moved count2 past the lit row, so it is stepped back cyclically: with
				// three rows in subgroupOrder and count2 at 0, the lit index is 2.
				count2 = count2 == 0 ? this.subgroupOrder.length - 1 : count2 - 1;
				if (this.subgroupOrder[count2] == (Integer.parseInt(mKeyboard.getNumberRows())+1)) {
					previousButton.setBackgroundColor(Color.BLACK);
					deleteButton.setBackgroundColor(Color.BLACK);
					spaceButton.setBackgroundColor(Color.BLACK);
					enterButton.setBackgroundColor(Color.BLACK);
					followingButton.setBackgroundColor(Color.BLACK);

				} else {

					for (int j = 0; j < Integer.parseInt(mKeyboard.getNumberColumns()); j++) {
						LinearLayout item = (LinearLayout) keyboardRows.get(this.subgroupOrder[count2] - 1).getChildAt(j);

						if (item.getChildAt(0) instanceof AutoResizeTextView) {
							AutoResizeTextView aux = (AutoResizeTextView) item.getChildAt(0);
							String[] colorsValues = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) aux.getTag())).getRgbBackground().split(" "), 2);
							aux.setBackgroundColor(Color.rgb(Integer.parseInt(colorsValues[0]), Integer.parseInt(colorsValues[1]), Integer.parseInt(colorsValues[2])));

						} else {
							((LinearLayout) item.getChildAt(0)).setBackgroundColor(Color.BLACK);
						}

					}
				}

			} else if(step3) {
				step1 = true;
				step3 = false;
				// In level 3 count2 is the 0-based row, so a value of numberRows means the button
				// row, and activeItemTag picks which of the five buttons is lit.
				if(count2 == Integer.parseInt(mKeyboard.getNumberRows())) {
					switch (activeItemTag) {
						case 0:
							previousButton.setBackgroundColor(Color.BLACK);
							break;

						case 1:
							deleteButton.setBackgroundColor(Color.BLACK);
							break;

						case 2:
							spaceButton.setBackgroundColor(Color.BLACK);
							break;

						case 3:
							enterButton.setBackgroundColor(Color.BLACK);
							break;

						default:
							followingButton.setBackgroundColor(Color.BLACK);
							break;
					}

				} else {
					AutoResizeTextView aux = (AutoResizeTextView) ((LinearLayout)keyboardRows.get(count2).getChildAt(activeItemTag)).getChildAt(0);
					String[] colorsValues = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) aux.getTag())).getRgbBackground().split(" "), 2);
					aux.setBackgroundColor(Color.rgb(Integer.parseInt(colorsValues[0]), Integer.parseInt(colorsValues[1]), Integer.parseInt(colorsValues[2])));
				}
				activeItemTag = 0;
			}

		} else if(runnable != null) {
			// A pending delete window is cancelled and its button blacked out, while
			// isDeleteOptionRun stays set for onResume to finish the window's work.
			if(configuration.getInt("noActionTime", 5000) != 0) {
				if(runnableAction != null) {
					handlerAction.removeCallbacks(runnableAction);
					handlerAction = null;
					runnableAction = null;
				}
			}
			handler.removeCallbacks(runnable);

			handler = null;
			runnable = null;

			deleteButton.setBackgroundColor(Color.BLACK);

		} else {
			if(configuration.getInt("noActionTime", 5000) != 0) {
				if(runnableAction != null) {
					handlerAction.removeCallbacks(runnableAction);
					// The pause without action ends here, as nothing else would end it.
					runnableAction.run();
					handlerAction = null;
					runnableAction = null;
				}
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Stops and shuts down the speech engine, then drops the references to views, data, timers and
	 * handlers and zeroes the scanning counters.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(textToSpeech != null){
			textToSpeech.stop();
			textToSpeech.shutdown();
			textToSpeech = null;
		}

		errorDialog = null;
		copyingKeyboardDialog = null;
		notificationError = null;
		locale = null;
		displayMetrics = null;
		configuration = null;
		keyboardLayout = null;
		mainScreen = null;
		writtenTextScroll = null;
		writtenText = null;
		keyboard = null;
		buttons = null;
		followingButton = null;
		enterButton = null;
		spaceButton = null;
		deleteButton = null;
		previousButton = null;
		followingIcon = null;
		enterIcon = null;
		spaceIcon = null;
		deleteIcon = null;
		previousIcon = null;
		mKeyboard = null;
		writtenElements = null;
		iteractionKeyboards = null;
		dividedKeyboardPath = null;
		mKeyboardScanningData = null;
		timer = null;
		handlerAction = null;
		handler = null;
		runnableAction = null;
		runnable = null;
		subgroups = null;
		groups = null;
		keyboardRows = null;
		subgroupOrder = null;
		rowItemsActives = null;

		activeItemTag = count3 = count2 = count = steps = 0;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Tests for a folder of that name directly under the external storage root.
	 */
	private boolean isOldFolderOnExternalStorage(String name) {
		File mDirectory = new File(Environment.getExternalStorageDirectory() + "/" + name);
		return mDirectory.exists();
	}

	/**
	 * Looks up the platform integer resource config_navBarInteractionMode by name and returns its
	 * value, or 0 when the resource id is not found.
	 */
	public int isEdgeToEdgeEnabled(Context context) {
		Resources resources = context.getResources();
		@SuppressLint({"DiscouragedApi", "InternalInsetResource"})
		int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
		return resourceId > 0 ? resources.getInteger(resourceId) : 0;
	}

	/**
	 * Copies a file or a whole tree: directories are created as needed and each child recurses,
	 * while files are copied in 1024-byte chunks. An existing destination file is overwritten, and
	 * a directory that cannot be created raises an IOException that stops the copy.
	 */
	private void copyDirectory(File origin, File destination) throws IOException {
		if (origin.isDirectory()) {
			if (!destination.exists()) {
				if(!destination.mkdirs()) {
					throw new IOException("Cannot create dir " + destination.getAbsolutePath());
				}
			}

			String[] files = origin.list();

			for (String file : files) {
				File srcFile = new File(origin, file);
				File destFile = new File(destination, file);

				// Recursive copy
				copyDirectory(srcFile, destFile);
			}

		} else {
			File parentDestination = destination.getParentFile();
			if(parentDestination != null && !parentDestination.exists()) {
				if(!parentDestination.mkdirs()) {
					throw new IOException("Cannot create dir "+parentDestination.getAbsolutePath());
				}
			}

			InputStream in = new FileInputStream(origin);
			OutputStream out = new FileOutputStream(destination);

			// read and write
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}

			in.close();
			out.close();
		}
	}

	/**
	 * Deletes children depth-first so each directory is empty when its own delete runs; the result
	 * is that of the top delete only. requireNonNull throws when a directory cannot be listed.
	 */
	private boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
				deleteRecursive(child);

		return fileOrDirectory.delete();
	}

	/**
	 * Copies assets/<name>.zip into the keyboards folder on a new thread. A name ending in
	 * -scanning goes to the scanning subfolder of its base keyboard, so "qwerty-silabico-scanning"
	 * fills keyboards/qwerty-silabico/scanning and the dialog names 'qwerty-silabico'. The
	 * progress dialog is made once and reused by later calls, with only its message changing. The
	 * thread's result reaches handlerKeyboard as a Boolean message.
	 */
	private void unzipKeyboard(String nameOfFolder) {
		copyingKeyboards = true;
		// Create dialog
		if(copyingKeyboardDialog == null) {
			copyingKeyboardDialog = new ProgressDialog(MainScreen.this);
			copyingKeyboardDialog.setTitle(getResources().getString(R.string.one_please_wait));
			copyingKeyboardDialog.setCancelable(false);
			copyingKeyboardDialog.show();
		}
		if(nameOfFolder.contains("-scanning"))
			copyingKeyboardDialog.setMessage(getResources().getString(R.string.one_copying_scanning_xml) + " '" + nameOfFolder.substring(0, nameOfFolder.indexOf("-scanning")) + "'...");
		else
			copyingKeyboardDialog.setMessage(getResources().getString(R.string.one_copying_keyboard) + " '" + nameOfFolder + "'...");
		// Error dialog for finish the app if an error pass
		errorDialog = new ProgressDialog(MainScreen.this);
        // Run on another thread to not lock the screen
		new Thread(() -> {
            try {
                InputStream fileInputStream = getAssets().open(nameOfFolder + ".zip");

                if(nameOfFolder.contains("-scanning")) {
					keyboardCopied = unzipMyZip(fileInputStream, getFilesDir().getAbsolutePath() + "/keyboards/" + nameOfFolder.substring(0, nameOfFolder.indexOf("-scanning")) + "/" + "scanning");

                } else {
					keyboardCopied = unzipMyZip(fileInputStream, getFilesDir().getAbsolutePath() + "/keyboards/" + nameOfFolder);
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The message goes to a main-looper handler, so the worker thread itself changes no
            // views.
            Message message = new Message();
            message.obj = keyboardCopied;
            handlerKeyboard.sendMessage(message);

        }).start();
	}

	/**
	 * Writes each entry of the stream under outputFolder, keeping its relative path. It returns
	 * false when an IOException escapes the entry loop, or when an entry cannot be written; that
	 * entry is printed and skipped.
	 */
	private static boolean unzipMyZip(InputStream is, String outputFolder) {

		boolean copied = true;

		String path = outputFolder + "/";

		try {
			ZipInputStream zin = new ZipInputStream(is);
			// mkdir creates only the last folder of the path; for a scanning target the parent is
			// the base keyboard folder copied earlier in the chain.
			if (!new File(path).exists()) {
				new File(path).mkdir();
				System.err.println("...Directory created -" + path);
			}

			ZipEntry entry = zin.getNextEntry();
			while (entry != null) {
				try {
					// Directory entries only create their folder; file entries create their own
					// parent folders below, so archives without directory entries still extract.
					if (entry.isDirectory()) {
						if (new File( path + entry.getName() ).mkdirs()) {
							Log.i("MainScreen", "directory2 created");
						}
						zin.closeEntry();
						entry = zin.getNextEntry();
						continue;

					} else {
						System.err.println("Extracting file...: " + entry.getName());

					}

					String name = entry.getName();

					// dest is the last slash in the entry name. With "scanning/a.xml" dest is 8,
					// the folder "scanning" is created under the output folder and the file keeps
					// its relative path; with "a.xml" dest is -1 and the file goes straight into
					// the output folder.
					int dest = entry.getName().lastIndexOf("/");

					if(dest > 0 && dest != name.length())
						name = entry.getName().substring(dest + 1);
					System.out.println(name);

					// Create a directory to write the content
					if(dest > 0) {
						String dir = entry.getName().substring(0, entry.getName().lastIndexOf("/"));
						File directory = new File(path + dir);
						if (!directory.exists()) {
							if (directory.mkdirs()) {
								Log.i("MainScreen", "directory3 created");
							}
						}
					}

					if(dest > 0)
						writeFile(zin, new BufferedOutputStream(new FileOutputStream(path + entry.getName())));
					else
						writeFile(zin, new BufferedOutputStream(new FileOutputStream(path + name)));

					zin.closeEntry();
					entry = zin.getNextEntry();

				} catch (Exception e) {
					// A failing entry marks the result false, but extraction goes on with the next
					// entry.
					e.printStackTrace();
					copied = false;
					entry = zin.getNextEntry();
				}
			}

			zin.close();

		} catch (IOException e) {
			System.err.println("There was a failure");
			copied = false;
			e.printStackTrace();
		}

		return copied;
	}

	/**
	 * Copies the current zip entry until read returns -1 at its end, then closes only the output
	 * stream; the zip stream stays open for the next entry.
	 */
	private static void writeFile(ZipInputStream is, OutputStream os) throws IOException {

		byte[] b = new byte[1024];
		int n;
		while ((n = is.read(b)) >= 0) {
			os.write(b, 0, n);
		}
		os.close();
	}

	/**
	 * Applies the look stored in the preferences, which hold resource ids for colors, shows the
	 * hidden views and wires input. With scanning on, the screen and text area take every touch
	 * while cells and buttons get no listeners. With it off, the buttons get tags 1 to 5 and space
	 * and enter listen to touches; previous, following and delete are wired later per keyboard and
	 * per text.
	 */
	private void setInterface() {
		mainScreen.setBackgroundResource(configuration.getInt("tableBorderColor", R.color.white));
		keyboardLayout.setBackgroundResource(configuration.getInt("tableBorderColor", R.color.white));

		writtenTextScroll.setBackgroundResource(configuration.getInt("writtenTextBackgroundColor", R.color.white));
		writtenText.setBackgroundResource(configuration.getInt("writtenTextBackgroundColor", R.color.white));

		// The default size is a fifth of the screen height divided by 2.5 and turned into sp, then
		// saved. For a 1920-pixel-high screen with scaledDensity 3: 1920 × 0.2 = 384, / 2.5 =
		// 153.6, / 3 = 51.2, so 51 sp.
		if(configuration.contains("writtenTextLetterSize")) {
			writtenText.setTextSize(TypedValue.COMPLEX_UNIT_SP, configuration.getInt("writtenTextLetterSize", ((int)((displayMetrics.heightPixels * 0.2) / 2.5 / displayMetrics.scaledDensity))));
		} else {
			int fontSize = ((int)((displayMetrics.heightPixels * 0.2) / 2.5 / displayMetrics.scaledDensity));
			SharedPreferences.Editor editor = configuration.edit();
			editor.putInt("writtenTextLetterSize", fontSize);
			editor.apply();
			writtenText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}
		writtenText.setTextColor(getResources().getColor(configuration.getInt("writtenTextLetterColor", R.color.black)));

		previousButton.setBackgroundColor(Color.BLACK);
		deleteButton.setBackgroundColor(Color.BLACK);
		spaceButton.setBackgroundColor(Color.BLACK);
		enterButton.setBackgroundColor(Color.BLACK);
		followingButton.setBackgroundColor(Color.BLACK);

		deleteIcon.setImageBitmap(getIconFileOrDrawable("delete"));
		spaceIcon.setImageBitmap(getIconFileOrDrawable("space"));
		enterIcon.setImageBitmap(getIconFileOrDrawable("enter"));

		writtenTextScroll.setVisibility(View.VISIBLE);
		writtenText.setVisibility(View.VISIBLE);
		keyboard.setVisibility(View.VISIBLE);
		buttons.setVisibility(View.VISIBLE);

		if(configuration.getInt("enableOrDisableScanning", 1) == 0) {
			mainScreen.setClickable(true);
			mainScreen.setOnTouchListener(this);
			writtenTextScroll.setOnTouchListener(this);
			writtenText.setOnTouchListener(this);
		} else {
			previousButton.setTag(1);
			deleteButton.setTag(2);
			// Delete starts with no listeners; they are added once something is written or an
			// associated keyboard is opened.
			deleteButton.setOnClickListener(null);
			deleteButton.setOnLongClickListener(null);
			spaceButton.setTag(3);
			spaceButton.setOnTouchListener(this);
			enterButton.setTag(4);
			enterButton.setOnTouchListener(this);
			followingButton.setTag(5);
		}

		interfaceSet = true;

	}

	/**
	 * Prefers a user icon in files/icons whose name before the last dot equals nameOfFile,
	 * ignoring case, and whose extension is .png, .jpg or .gif; otherwise it decodes the bundled
	 * drawable. For "enter", a file named Enter.PNG would be used.
	 */
	private Bitmap getIconFileOrDrawable(String nameOfFile) {
		File mDirectory = null;
		File[] iconsFlies = null;
		boolean letsUseFile = false;
		int indexOfFileFile = 0;

		mDirectory = new File(getFilesDir().getAbsolutePath() + "/icons");
		if(mDirectory.exists()) {
			iconsFlies = mDirectory.listFiles();
			for (int i = 0; i < iconsFlies.length; i++) {
				// Check if exists a file with this name and the extension .gif, .png or .jpg
				if (iconsFlies[i].isFile()) {
					if (iconsFlies[i].getName().lastIndexOf(".") != -1){
						if (iconsFlies[i].getName().substring(0, iconsFlies[i].getName().lastIndexOf(".")).equalsIgnoreCase(nameOfFile)) {
							if (iconsFlies[i].getName().substring(iconsFlies[i].getName().lastIndexOf(".")).equalsIgnoreCase(".png") ||
									iconsFlies[i].getName().substring(iconsFlies[i].getName().lastIndexOf(".")).equalsIgnoreCase(".jpg") ||
									iconsFlies[i].getName().substring(iconsFlies[i].getName().lastIndexOf(".")).equalsIgnoreCase(".gif")) {
								indexOfFileFile = i;
								letsUseFile = true;
								// Setting i to the last index ends the loop after the first match.
								i = iconsFlies.length - 1;
							}
						}
					} else {
						letsUseFile = false;
					}

				} else {
					letsUseFile = false;
				}

			}

		}

		if(letsUseFile) {
			return decodeIconFile(iconsFlies[indexOfFileFile], nameOfFile);

		} else {
			return decodeIconResource(nameOfFile);

		}

	}

	/**
	 * Decodes a user icon twice: first only its bounds, then with a power-of-two sample size. The
	 * target is the smaller of a share of the screen width (10% for previous and following, 20%
	 * for delete and enter, 40% for the rest) and 15% of the screen height. An IOException returns
	 * null.
	 */
	private Bitmap decodeIconFile(File file, String nameOfFile) {
		Bitmap decodedIcon = null;

		// Decoding only for the width or height
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// For this we use a FileInputStream (FileDecoder)
			InputStream fDecoder = new FileInputStream(file);
			// Only for width or height
			BitmapFactory.decodeStream(fDecoder, null, o);
			fDecoder.close();
			// Set the maximum icon size
			int minWidthIcon = 0;
			if(nameOfFile.equals("previous") || nameOfFile.equals("no_previous") || nameOfFile.equals("following") || nameOfFile.equals("no_following"))
				minWidthIcon = (int)(displayMetrics.widthPixels * 0.1);
			else if(nameOfFile.equals("delete") || nameOfFile.equals("enter"))
				minWidthIcon = (int)(displayMetrics.widthPixels * 0.2);
			else
				minWidthIcon = (int)(displayMetrics.widthPixels * 0.4);
			int minHeightIcon = (int)(displayMetrics.heightPixels * 0.15);
			// Verify the minimum
			minWidthIcon = minWidthIcon > minHeightIcon ? minHeightIcon : minWidthIcon;
			// Find width or height real that we have and calculates
			int scale = 1;
			while(o.outHeight / scale / 2 >= minWidthIcon)
				scale *= 2;

			// Decoding with scale
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fDecoder = new FileInputStream(file);
			decodedIcon = BitmapFactory.decodeStream(fDecoder, null, o2);
			fDecoder.close();

		} catch (IOException e) {}

		return decodedIcon;
	}

	/**
	 * Picks the bundled drawable for the name, ignoring case, with any unknown name falling back
	 * to no_following, and scales it the same way as decodeIconFile.
	 */
	private Bitmap decodeIconResource(String nameOfFile) {
		Bitmap decodedIcon = null;
		// Select the drawable that matches with nameOfFile
		int iconResourceId = R.drawable.previous;
		int minWidthIcon = 0;
		if(nameOfFile.equalsIgnoreCase("previous")) {
			iconResourceId = R.drawable.previous;
			minWidthIcon = (int)(displayMetrics.widthPixels * 0.1);

		} else if(nameOfFile.equalsIgnoreCase("no_previous")) {
			iconResourceId = R.drawable.no_previous;
			minWidthIcon = (int)(displayMetrics.widthPixels * 0.1);

		} else if(nameOfFile.equalsIgnoreCase("delete")) {
			iconResourceId = R.drawable.delete;
			minWidthIcon = (int)(displayMetrics.widthPixels * 0.2);

		} else if(nameOfFile.equalsIgnoreCase("space")) {
			iconResourceId = R.drawable.space;
			minWidthIcon = (int)(displayMetrics.widthPixels * 0.4);

		} else if(nameOfFile.equalsIgnoreCase("enter")) {
			iconResourceId = R.drawable.enter;
			minWidthIcon = (int)(displayMetrics.widthPixels * 0.2);

		} else if(nameOfFile.equalsIgnoreCase("following")) {
			iconResourceId = R.drawable.following;
			minWidthIcon = (int)(displayMetrics.widthPixels * 0.1);

		} else {
			iconResourceId = R.drawable.no_following;
			minWidthIcon = (int)(displayMetrics.widthPixels * 0.1);

		}

		// Decoding only for the width or height
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), iconResourceId, o);

		// Set the maximum icon size
		int minHeightIcon = (int)(displayMetrics.heightPixels * 0.15);
		// Verify the minimum
		minWidthIcon = minWidthIcon > minHeightIcon ? minHeightIcon : minWidthIcon;
		// Find width or height real that we have and calculate
		int scale = 1;
		while(o.outHeight / scale / 2 >= minWidthIcon)
			scale *= 2;

		// Decoding with scale
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		decodedIcon = BitmapFactory.decodeResource(getResources(), iconResourceId, o2);

		return decodedIcon;
	}

	/**
	 * Loads a keyboard from an XML path or from a keyboard folder, whose default-keyboard.xml is
	 * used. It parses with ParserKeyboard and shows an error dialog for any failure; on success it
	 * builds the grid directly or, with scanning on, first loads the matching scanning file.
	 */
	private void getKeyboardSelected(String selectedKeyboard) {
		String fileName = null;

		// Build the file name path
		if(selectedKeyboard.contains(".xml") || selectedKeyboard.contains(".XML"))
			fileName = selectedKeyboard;
		else {
	    	// Only the first call seeds the stack, so element 0 stays the base keyboard's XML path
	    	// for later returns.
	    	if(iteractionKeyboards == null) {
	    		iteractionKeyboards = new ArrayList<>();
	    		iteractionKeyboards.add(selectedKeyboard + "/default-keyboard.xml");
	    	}

	    	if (new File(selectedKeyboard + "/default-keyboard.xml").exists()) {
				fileName = selectedKeyboard + "/default-keyboard.xml";

			} else {
				// The "-2" code makes xmlError report the folder and the missing file name from
				// the last two path parts.
				xmlError((selectedKeyboard + "/default-keyboard.xml").split("/"), "-2", false);
			}
		}

		if(fileName != null) {
			// Parser to use on keyboard xml
			SAXParserFactory factory = null;
			SAXParser parser = null;
			XMLReader reader = null;
			ParserKeyboard parserKeyboard = null;
			Keyboard parsingResult = null;
			boolean continueWithFile = false;

			// Parse it
			try {
				factory = SAXParserFactory.newInstance();
				// Elements are matched by localName, which a parser gives only when it is
				// namespace-aware.
				factory.setNamespaceAware(true);
				parser = factory.newSAXParser();
				reader = parser.getXMLReader();
				// Don't resolve external entities
				try {
					// A reader that rejects a feature throws SAXException, which is ignored, and
					// parsing goes on with the reader's defaults.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}
				parserKeyboard = new ParserKeyboard();
				reader.setContentHandler(parserKeyboard);
				// try-with-resources closes the file after parsing or on a parse error.
				try (InputStream keyboardFile = new FileInputStream(fileName)) {
					reader.parse(new InputSource(keyboardFile));
				}
				parsingResult = parserKeyboard.getParsedData();
				continueWithFile = true;

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				xmlError(null, "-1", false);

			} catch (IOException e) {
				e.printStackTrace();
				xmlError(fileName.split("/"), "-2", false);

			} catch (SAXException e) {
				e.printStackTrace();
				String[] errorFile = fileName.split("/");

				if (e.getMessage().contains(","))
					xmlError(errorFile, e.getMessage().substring(e.getMessage().indexOf("At line") + 8, e.getMessage().indexOf(",")) + " (" + getResources().getString(R.string.one_malformed_tag) + ")", true);
				else
					xmlError(errorFile, e.getMessage().equals("<<numberRows>>") ?
											getResources().getString(R.string.eight_number_rows_error) :
											e.getMessage().equals("<<numberColumns>>") ?
													getResources().getString(R.string.eight_number_columns_error) :
													e.getMessage().equals("<<upperCase>>") ?
															getResources().getString(R.string.eight_upper_case_error) :
															e.getMessage().equals("<<language>>") ?
																	getResources().getString(R.string.eight_language_error) :
																	e.getMessage().equals("<<country>>") ?
																			getResources().getString(R.string.eight_country_error) :
																			e.getMessage().equals("<<text>>") ?
																					getResources().getString(R.string.eight_no_text_tag_error) :
																					e.getMessage(),
								false);

			}

			if (continueWithFile) {

				// Divide the path by "/" found
				dividedKeyboardPath = null;
				dividedKeyboardPath = fileName.split("/");

				// We try to open the XML file with the odd configuration for the scanning
				if (configuration.getInt("enableOrDisableScanning", 1) == 0) {
					// The scanning file mirrors the keyboard path: ".../kb/letters.xml" becomes
					// ".../kb/scanning/letters.xml" here and
					// ".../kb/scanning/letters-scanning.xml" in getKeyboardScanningSelected, while
					// a folder ".../kb" becomes ".../kb/scanning" and then
					// ".../kb/scanning/default-keyboard-scanning.xml".
					String file = "";
					if (selectedKeyboard.contains(".xml") || selectedKeyboard.contains(".XML")) {
						// Divide for "/"
						String[] dividedFileNameByXml = selectedKeyboard.split("/");

						file = selectedKeyboard.substring(0, selectedKeyboard.indexOf(dividedFileNameByXml[dividedFileNameByXml.length - 1])) + "scanning/" + dividedFileNameByXml[dividedFileNameByXml.length - 1];
					} else
						file = selectedKeyboard + "/scanning";

					getKeyboardScanningSelected(file, parsingResult);

				} else
					setKeyboardInTable(parsingResult, null, null);

			}
		}

	}

	/**
	 * Parses the scanning XML with ParserKeyboardScanning and passes both results to
	 * setKeyboardInTable with the scanning file path, which scanning later splits for its own
	 * error messages. Any failure goes to xmlError instead.
	 */
	private void getKeyboardScanningSelected(String selectedKeyboardScanning, Keyboard keyboardData) {
		String fileName = null;
		// Parser to use on keyboard xml
		SAXParserFactory factory = null;
		SAXParser parser = null;
		XMLReader reader = null;
		ParserKeyboardScanning parserKeyboardScanning = null;
		ArrayList<ArrayList<Integer>> scanningData = null;
		boolean continueWithFile = false;

		// Create the xml file name
		if(selectedKeyboardScanning.contains(".xml") || selectedKeyboardScanning.contains(".XML"))
			fileName = selectedKeyboardScanning.substring(0, selectedKeyboardScanning.toLowerCase(Locale.ROOT).indexOf(".xml")) + "-scanning.xml";
		else
			if (new File(selectedKeyboardScanning + "/default-keyboard-scanning.xml").exists())
				fileName = selectedKeyboardScanning + "/default-keyboard-scanning.xml";
			else {
				// The error path drops its "scanning" part so the dialog names the keyboard
				// folder: [..., "kb", "scanning", "default-keyboard-scanning.xml"] becomes [...,
				// "kb", "default-keyboard-scanning.xml"].
				String[] errorFile = ((selectedKeyboardScanning + "/default-keyboard-scanning.xml").split("/"));
				String[] errorFileProcessed = new String[errorFile.length - 1];
				System.arraycopy(errorFile, 0, errorFileProcessed, 0, errorFile.length - 2);
				errorFileProcessed[errorFileProcessed.length - 1] = errorFile[errorFile.length - 1];
				xmlError(errorFileProcessed, "-2", false);
			}

		if(fileName != null) {
			// Parse it
			try {
				factory = SAXParserFactory.newInstance();
				// Elements are matched by localName, which a parser gives only when it is
				// namespace-aware.
				factory.setNamespaceAware(true);
				parser = factory.newSAXParser();
				reader = parser.getXMLReader();
				// Don't resolve external entities
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}
				parserKeyboardScanning = new ParserKeyboardScanning();
				reader.setContentHandler(parserKeyboardScanning);
				try (InputStream scanningFile = new FileInputStream(fileName)) {
					reader.parse(new InputSource(scanningFile));
				}
				scanningData = parserKeyboardScanning.getParsedData();
				continueWithFile = true;

			} catch(ParserConfigurationException e) {
				e.printStackTrace();
				xmlError(null, "-1", false);

			} catch(IOException e) {
				e.printStackTrace();
				String[] errorFile = fileName.split("/");
				String[] errorFileProcessed = new String[errorFile.length - 1];
				System.arraycopy(errorFile, 0, errorFileProcessed, 0, errorFile.length - 2);
				errorFileProcessed[errorFileProcessed.length - 1] = errorFile[errorFile.length - 1];
				xmlError(errorFileProcessed, "-2", false);

			} catch (SAXException e) {
				e.printStackTrace();
				String[] errorFile = fileName.split("/");
				String[] errorFileProcessed = new String[errorFile.length - 1];
				System.arraycopy(errorFile, 0, errorFileProcessed, 0, errorFile.length - 2);
				errorFileProcessed[errorFileProcessed.length - 1] = errorFile[errorFile.length - 1];

				if (e.getMessage().contains(",")) {
					xmlError(errorFileProcessed, e.getMessage().substring(e.getMessage().indexOf("At line") + 8, e.getMessage().indexOf(",")) + " (" + getResources().getString(R.string.one_malformed_tag) + ")", true);

				} else{
					// Other messages are split on spaces: two words name a row lacking three
					// values, three words name a row and a position holding a value below zero,
					// and more words name a position that is not a number.
					String[] splitError = e.getMessage().split(" ");

					xmlError(errorFileProcessed,
							splitError.length == 2 ?
									getResources().getString(R.string.one_no_three_values) + " '" + splitError[1] + "'" :
									splitError.length == 3 ?
											getResources().getString(R.string.one_value_position) + " '" + splitError[2] + "' " + getResources().getString(R.string.one_of_the_row) + " '" + splitError[1] + "' " + getResources().getString(R.string.one_less_than_zero) :
											getResources().getString(R.string.one_value_position) + " '" + splitError[2] + "' " + getResources().getString(R.string.one_of_the_row) + " '" + splitError[1] + "' " + getResources().getString(R.string.one_no_number), false);
				}
			}

			if(continueWithFile)
				// Set the keyboard defined by the user with the XML file (scanning)
				setKeyboardInTable(keyboardData, scanningData, fileName);

		}
	}

	/**
	 * Blanks the screen and shows a non-cancelable dialog whose buttons reopen the configuration
	 * screen or finish. The code "-1" means a parser setup error and "-2" a missing file; any
	 * other text is the detail, shown after the word for line when error is true. Outside "-1",
	 * file must hold the folder and file name as its last two entries.
	 */
	private void xmlError(String[] file, String mistakeTreatment, boolean error) {
		// Create the error message and dialog, set no clickable the table, show the black background and go to the configuration screen or exit of the application
		mainScreen.setBackgroundColor(Color.BLACK);
		writtenTextScroll.setVisibility(View.INVISIBLE);
		keyboardLayout.setVisibility(View.INVISIBLE);
		buttons.setVisibility(View.INVISIBLE);
		previousButton.setVisibility(View.INVISIBLE);
		followingButton.setVisibility(View.INVISIBLE);
		changeBackgroundOnOnlyPress = true;
		AlertDialog adError = new AlertDialog.Builder(this).create();
		String title, body;
		// Create the mistake message
		if(mistakeTreatment.equals("-1")) { // Configuration error
			title = getResources().getString(R.string.one_configuration_error);
			body = getResources().getString(R.string.one_xml_parser_error);

		} else if(mistakeTreatment.equalsIgnoreCase("-2")) { // Keyboard not found error
			title = getResources().getString(R.string.one_keyboard_error) + " '" + file[file.length - 2] + "'";
			body = getResources().getString(R.string.one_no_such_file) + " '" + file[file.length - 1] + "'";

		} else // Another mistake error
			if(error) {
				title = getResources().getString(R.string.one_keyboard_error) + " '" + file[file.length - 2] + "'";
				body = getResources().getString(R.string.one_file_error) + " '" + file[file.length - 1] + "': " + getResources().getString(R.string.one_line) + " " + mistakeTreatment;

			} else {
				title = getResources().getString(R.string.one_keyboard_error) + " '" + file[file.length - 2] + "'";
				body = getResources().getString(R.string.one_file_error) + " '" + file[file.length - 1] + "': " + mistakeTreatment;

			}

		adError.setTitle(title);
		adError.setMessage(body);
		adError.setCancelable(false);
		// Set the buttons
		adError.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.one_go_to_configuration), (dialog, which) -> {
			finish();
			Intent intentAnother = new Intent(this, ConfigurationScreenPager.class);
			startActivity(intentAnother);
		});

		adError.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.one_exit), (dialog, which) -> finish());

		adError.show();

	}

	/**
	 * Builds the grid for a parsed keyboard, wires the previous and following buttons, then starts
	 * scanning or, without scanning, the no-action lock. It also keeps the speech engine matched
	 * to the keyboard's language and country, creating the engine when audio is on and one exists.
	 * Any exception while building shows the malformed-XML dialog for the current path.
	 */
	private void setKeyboardInTable(Keyboard parsingResult, ArrayList<ArrayList<Integer>> scanningDataResult, String xmlScanningFilePath) {
		// If the configuration preference for the voice changes just now
		if(textToSpeech != null && textToSpeechIsReady) {
			Locale engineLocale = textToSpeech.getLanguage();
			// An engine locale whose language or country differs from the keyboard's, or one
			// lacking either part, makes configureTextToSpeech switch the engine.
			if(engineLocale != null && engineLocale.getLanguage() != null && engineLocale.getCountry() != null) {
				if(!parsingResult.getLanguage().equals(engineLocale.getLanguage()) || !parsingResult.getCountry().equals(engineLocale.getCountry()))
					configureTextToSpeech(parsingResult);
			} else
				configureTextToSpeech(parsingResult);
		}
		// If the configuration preference for the voice changes just now
		if(textToSpeech == null && configuration.getInt("audio", 0) == 0 && existsTTS)
			textToSpeech = new TextToSpeech(this, this);

		try {
			// Charge the parsed data to make the table
			keyboard.removeAllViews();
			// mKeyboard is set before the cells are built because getKeyboardRow reads its row and
			// column counts and its upper-case flag.
			mKeyboard = parsingResult;
			// The scanning data is kept as one list per row: index 0 is the group number (0 leaves
			// the row out), index 1 the order inside the group, and index 2 the 1-based item that
			// level 3 starts on.
			if(configuration.getInt("enableOrDisableScanning", 1) == 0)
				mKeyboardScanningData = scanningDataResult;

			// cellIndex runs over the grid row by row, so the cell at row r and column c gets tag
			// r × numberColumns + c. With 3 rows, 4 columns and 10 cells, tags 10 and 11 become
			// black empty slots.
			int cellIndex = 0;
			// Make the interface (one time) (check it per XML file)
			if(!interfaceSet) {
				// setInterface runs once per activity, and writtenElements starts empty along with
				// it.
				setInterface();
				writtenElements = new ArrayList<>();
			}

			// Make the grid
			for (int i = 0; i < Integer.parseInt(parsingResult.getNumberRows()); i++) {
				TableRow rowTable = new TableRow(this);
				rowTable.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
				for (int j = 0; j < Integer.parseInt(parsingResult.getNumberColumns()); j++) {
					if (cellIndex < parsingResult.getCellsKeyboard().size()) {
						rowTable.addView(getKeyboardRow(parsingResult.getCellsKeyboard().get(cellIndex), cellIndex));
						cellIndex += 1;

					} else {
						rowTable.addView(getKeyboardRow(null, cellIndex));
						cellIndex += 1;

					}

				}

				keyboard.addView(rowTable);
			}

			// An empty previous or next name disables that button: its touch listener is removed
			// when scanning is off, and level 3 leaves it out of the button row through
			// previousKeyboard and followingKeyboard.
			if (parsingResult.getPreviousKeyboard().equalsIgnoreCase("")) {
				previousKeyboard = false;
				if (configuration.getInt("enableOrDisableScanning", 1) == 1)
					previousButton.setOnTouchListener(null);
				previousIcon.setImageBitmap(getIconFileOrDrawable("no_previous"));
			} else {
				previousKeyboard = true;
				if (configuration.getInt("enableOrDisableScanning", 1) == 1)
					previousButton.setOnTouchListener(this);
				previousIcon.setImageBitmap(getIconFileOrDrawable("previous"));
			}

			if (parsingResult.getNextKeyboard().equalsIgnoreCase("")) {
				followingKeyboard = false;
				if (configuration.getInt("enableOrDisableScanning", 1) == 1)
					followingButton.setOnTouchListener(null);
				followingIcon.setImageBitmap(getIconFileOrDrawable("no_following"));
			} else {
				followingKeyboard = true;
				if (configuration.getInt("enableOrDisableScanning", 1) == 1)
					followingButton.setOnTouchListener(this);
				followingIcon.setImageBitmap(getIconFileOrDrawable("following"));
			}

			// Depending of the scanning we call the function
			if (configuration.getInt("enableOrDisableScanning", 1) == 0)
				scanning(parsingResult, scanningDataResult, xmlScanningFilePath);
			else {
				// Without scanning, input is locked for noActionTime after each load and a usable
				// delete button is hidden and unwired until the lock ends; a noActionTime of 0
				// turns the lock off.
				if (configuration.getInt("noActionTime", 5000) != 0) {
					doAction = false;
					if (isDeleteButtonClickable) {
						deleteButton.setBackgroundColor(Color.BLACK);
						deleteButton.setOnClickListener(null);
						deleteButton.setOnLongClickListener(null);
					}
					runnableAction = new Runnable() {
						@Override
						public void run() {
							doAction = true;
							if (isDeleteButtonClickable) {
								deleteButton.setBackgroundResource(R.drawable.view_highlight);
								deleteButton.setOnClickListener(MainScreen.this);
								deleteButton.setOnLongClickListener(MainScreen.this);
							}
							handlerAction = null;
							runnableAction = null;
						}
					};
					handlerAction = new Handler();
					handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));

				}
			}

		} catch (Exception except) {
			except.printStackTrace();
			xmlError(dividedKeyboardPath, getResources().getString(R.string.one_malformed_xml), false);
		}

	}

	/**
	 * Builds one grid slot: an outer LinearLayout whose first child is either the text cell,
	 * tagged with its index, or a black LinearLayout for a slot with no cell. The scanning code
	 * relies on this shape when it reaches cells by row, column and child 0.
	 */
	private View getKeyboardRow(KeyboardCell rowItem, int index) {
		LinearLayout mainItem = new LinearLayout(MainScreen.this);

		TableRow.LayoutParams mainItemParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1.0f);
		mainItem.setLayoutParams(mainItemParams);
		mainItem.setBackgroundResource(configuration.getInt("tableBorderColor", R.color.white));
		// Each row gets 65% of the screen height less 2 pixels, split evenly: on a 1920-pixel-high
		// screen with 4 rows, (1248 − 2) / 4 = 311 pixels.
		int height = (int)((double)displayMetrics.heightPixels * 0.65 - 2) / Integer.parseInt(mKeyboard.getNumberRows());
		LinearLayout.LayoutParams generalText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 1.0f);
		generalText.setMargins(1, 2, 1, 2);

		if(rowItem == null) {
			LinearLayout item = new LinearLayout(MainScreen.this);
			item.setLayoutParams(generalText);
			item.setBackgroundColor(Color.BLACK);
			mainItem.addView(item);

		} else {
			AutoResizeTextView fakeButton = new AutoResizeTextView(MainScreen.this);
			fakeButton.setLayoutParams(generalText);
			mainItem.addView(fakeButton);
			fakeButton.setGravity(Gravity.CENTER);
			// Set the letter color
			String[] rgbText = checkColors(rowItem.getRgbText().split(" "), 1);
			fakeButton.setTextColor(Color.rgb(Integer.parseInt(rgbText[0]), Integer.parseInt(rgbText[1]), Integer.parseInt(rgbText[2])));
			// The starting text size in pixels is the same row height; resizeText then fits the
			// text to the cell's width and height less the 2-pixel margins.
			fakeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((float)(displayMetrics.heightPixels * 0.65) - 2.0f) / Float.parseFloat(mKeyboard.getNumberRows()));
			// Set clickable, only if the scanning is disabled
			if(configuration.getInt("enableOrDisableScanning", 1) == 1)
				fakeButton.setClickable(true);
			// Set the background color
			String[] rgbRectangle = checkColors(rowItem.getRgbBackground().split(" "), 2);
			fakeButton.setBackgroundColor(Color.rgb(Integer.parseInt(rgbRectangle[0]), Integer.parseInt(rgbRectangle[1]), Integer.parseInt(rgbRectangle[2])));
			// Keep the position of the cell in the keyboard
			fakeButton.setTag(index);
			// Set the tag (cell content) for an empty content cell
			if(rowItem.getContent().equalsIgnoreCase("")) {
				// Empty cells show a space and get no touch listener when scanning is off, so they
				// cannot be typed.
				fakeButton.setText(" ");
				// Resize the text
				fakeButton.resizeText((displayMetrics.widthPixels - (Integer.parseInt(mKeyboard.getNumberColumns()) + 1) * 2) / Integer.parseInt(mKeyboard.getNumberColumns()), (int)((double)(displayMetrics.heightPixels * 0.65) - (2 * (Integer.parseInt(mKeyboard.getNumberRows()) + 1))) / Integer.parseInt(mKeyboard.getNumberRows()));

				if(configuration.getInt("enableOrDisableScanning", 1) == 1)
					fakeButton.setOnTouchListener(null);
			} else {
				// The keyboard's upper-case flag only sets what the cell shows; the text written
				// later follows the upperLowerCase preference.
				if(mKeyboard.getUpperCase())
					fakeButton.setText((rowItem.getContent().toUpperCase()));
				else
					fakeButton.setText((rowItem.getContent().toLowerCase()));
				// Resize the text
				fakeButton.resizeText((displayMetrics.widthPixels - (Integer.parseInt(mKeyboard.getNumberColumns()) + 1) * 2) / Integer.parseInt(mKeyboard.getNumberColumns()), (int)((double)(displayMetrics.heightPixels * 0.65) - (2 * (Integer.parseInt(mKeyboard.getNumberRows()) + 1))) / Integer.parseInt(mKeyboard.getNumberRows()));

				if(configuration.getInt("enableOrDisableScanning", 1) == 1)
					fakeButton.setOnTouchListener(this);
			}

		}

		return mainItem;
	}

	/**
	 * Checks an "R G B" triple split on spaces: three integers from 0 to 255 come back as given;
	 * anything else gives white when labelAssociated is 1, used for text, and black otherwise,
	 * used for backgrounds. For example "12 300 4" as a background becomes 0 0 0.
	 */
	private String[] checkColors(String[] colorsValues, int labelAssociated) {
		String[] values = null;

		if(colorsValues.length == 3) {
			try {
				int firstValue, secondValue, thirdValue;

				firstValue = Integer.parseInt(colorsValues[0]);
				secondValue = Integer.parseInt(colorsValues[1]);
				thirdValue = Integer.parseInt(colorsValues[2]);

				if(firstValue < 0 || firstValue > 255)
					throw new NumberFormatException();

				if(secondValue < 0 || secondValue > 255)
					throw new NumberFormatException();

				if(thirdValue < 0 || thirdValue > 255)
					throw new NumberFormatException();

				values = colorsValues;

			} catch(NumberFormatException e) {
				if(labelAssociated == 1)
					values = new String[] {"255", "255", "255"};
				else
					values = new String[] {"0", "0", "0"};
			}

		} else {
			if(labelAssociated == 1)
				values = new String[]{"255", "255", "255"};
			else
				values = new String[]{"0", "0", "0"};
		}

		return values;
	}

	/**
	 * Checks the scanning data against the grid and starts level 1. Every row, including the
	 * button row, needs an entry; groups must be numbered without gaps, a lone row must have order
	 * 1, and a group's orders must be 1 to its size in any order. Any failure shows an error for
	 * the scanning file and no timer starts.
	 */
	private void scanning(Keyboard parsingResult, ArrayList<ArrayList<Integer>> scanningFileResult, String xmlScanningFilePath) {
		// The error path drops its "scanning" part, as in getKeyboardScanningSelected.
		String[] errorFile = xmlScanningFilePath.split("/");
		String[] errorFileProcessed = new String[errorFile.length - 1];
		System.arraycopy(errorFile, 0, errorFileProcessed, 0, errorFile.length - 2);
		errorFileProcessed[errorFileProcessed.length - 1] = errorFile[errorFile.length - 1];

		if(groups != null)
			groups = null;

		if(subgroups != null)
			subgroups = null;

		if(keyboardRows != null)
			keyboardRows = null;

		// Create an array (list) of arrays (rows number) to respectively store each row of the scanning file content
		groups = new ArrayList<>();
		// One slot per grid row plus one for the button row, the most groups the data can name.
		for(int i = 0; i < (Integer.parseInt(parsingResult.getNumberRows()) + 1); i++)
			groups.add(new ArrayList<>());
		// Compare row size, the grid of items and the groups in the xml file
		if(groups.size() == scanningFileResult.size()) {

			int countEmptys = 0;
			// Row i + 1 is added to the group named by its first value; a group value of 0 leaves
			// the row unscanned and is counted in countEmptys. For rows with groups 1, 1, 2 and 0
			// the lists become [[1, 2], [3], [], []] with countEmptys 1.
			for(int i = 0; i < scanningFileResult.size(); i++){
				if(scanningFileResult.get(i).get(0) == 0)
					countEmptys++;
				else
					groups.get(scanningFileResult.get(i).get(0) - 1).add(i + 1);

			}

			subgroups = new ArrayList<>();
			// Walking the groups, an empty one met before all rows are placed is a numbering gap;
			// once the rows placed plus the unscanned ones reach numberRows + 1, the remaining
			// slots are removed. With the lists above the sums go 1, 3, then 3 + 1 = 4, so both
			// trailing slots are dropped and two groups remain.
			int contSubgroup = 0;
			// Fill the groups and subgroups array
			for(int i = 0; i < groups.size(); i++) {
				// If any row is empty and the subgroups.size() less than the number of rows,
				if(groups.get(i).isEmpty() && contSubgroup + countEmptys < Integer.parseInt(parsingResult.getNumberRows()) + 1) {
					xmlError(errorFileProcessed, getResources().getString(R.string.one_wrong_numbered_groups), false); // Send the error
					return;

				} else if(contSubgroup + countEmptys == Integer.parseInt(parsingResult.getNumberRows()) + 1) {
					groups.remove(i);
					i -= 1;

				} else {
					subgroups.add(new ArrayList<>());
					contSubgroup += groups.get(i).size();
				}
			}

			// Check the rows and the order of the subgroups
			Boolean errorFileFounded = false;
			// Orders are copied into subgroups at the same positions as the rows in groups; the
			// first bad order stops the check with an error.
			for(int i = 0; i < groups.size() && !errorFileFounded; i++) {
				if(groups.get(i).size() == 1) {
					if(scanningFileResult.get(groups.get(i).get(0) - 1).get(1) != 1) {
						xmlError(errorFileProcessed, getResources().getString(R.string.one_the_row) + " '" + groups.get(i).get(0) + "' " + getResources().getString(R.string.one_belongs_group) + " '" + (i + 1) + "' " + getResources().getString(R.string.one_order_value_one), false); // Send the error
						errorFileFounded = true;

					} else
						subgroups.get(i).add(1);

				} else if(groups.get(i).size() > 1) {
					for (int j = 0; j < groups.get(i).size(); j++) {
						if (scanningFileResult.get(groups.get(i).get(j) - 1).get(1) < 1) {
							xmlError(errorFileProcessed, getResources().getString(R.string.one_the_row) + " '" + groups.get(i).get(j) + "' " + getResources().getString(R.string.one_belongs_group) + " '" + (i + 1) + "' " + getResources().getString(R.string.one_order_value_one_or_more), false); // Send the error
							errorFileFounded = true;
							break;

						} else
							subgroups.get(i).add(scanningFileResult.get(groups.get(i).get(j) - 1).get(1));

					}
				}
			}

			if(!errorFileFounded) {
				// A group of more than one row must hold every order from 1 to its size; for a
				// group of three, orders 1, 3, 3 fail because 2 is missing.
				for (int i = 0; i < subgroups.size() && !errorFileFounded; i++) {
					if (subgroups.get(i).size() > 1) {
						for (int j = 0; j < subgroups.get(i).size(); j++) {
							if (!subgroups.get(i).contains(j + 1)) {
								xmlError(errorFileProcessed, getResources().getString(R.string.one_order_values) + " '" + (i + 1) + "' " + getResources().getString(R.string.one_no_pattern), false); // Send the error
								errorFileFounded = true;
								break;
							}
						}
					}
				}
			}

			if(!errorFileFounded) {
				// Keep the rows of the keyboard table
				keyboardRows = new ArrayList<>();
				// keyboardRows keeps the TableRows in grid order, so keyboardRows.get(r - 1) is
				// the row numbered r in the scanning data.
				for (int i = 0; i < Integer.parseInt(parsingResult.getNumberRows()); i++)
					keyboardRows.add((TableRow) keyboard.getChildAt(i));

				// Default case of each iteration (row and column)
				firstTimerLevel = true;
				step1 = true;
				steps = 1;
				timerLevel1();
			}

		} else {
			xmlError(errorFileProcessed, getResources().getString(R.string.one_no_number_keyboard_rows), false); // Send the error
		}

	}

	/**
	 * Starts level 1: a Timer fires at once and then every scanningTime + noActionTime ms, 15000
	 * by default, and each tick, run on the main thread, restores the group lit before and lights
	 * group count in orange, then advances count. After the last group count wraps to 0, so groups
	 * light in a cycle and a touch finds count one past the lit group.
	 */
	private void timerLevel1() {
		count = 0;
		handler = new Handler();
		Handler levelHandler = handler;
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on a timer thread, so views are changed only inside the post
				// to handler, which was created by the calling thread. A touch or pause nulls or
				// replaces handler when it stops the level, and a tick already posted then is dropped.
				levelHandler.post(() -> {
					if(handler != levelHandler) return;
					// Each tick sets the no-action lock again, so a press within noActionTime of a
					// highlight moving is ignored.
					if(configuration.getInt("noActionTime", 5000) != 0) {
						doAction = false;
						runnableAction = () -> {
							doAction = true;
							handlerAction = null;
							runnableAction = null;
						};
						handlerAction = new Handler();
						handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));
					}
					// Clear the last row of the group
					if(firstTimerLevel)
						firstTimerLevel = false;
					else {
						// Group count - 1 is the one lit by the previous tick; the button row is
						// blacked out whole, other rows get their cell colors back.
						for (int i = 0; i < groups.get(count - 1).size(); i++) {
							for (int j = 0; j < Integer.parseInt(mKeyboard.getNumberColumns()); j++) {
								if (groups.get(count - 1).get(i) == (Integer.parseInt(mKeyboard.getNumberRows()) + 1)) {
									previousButton.setBackgroundColor(Color.BLACK);
									deleteButton.setBackgroundColor(Color.BLACK);
									spaceButton.setBackgroundColor(Color.BLACK);
									enterButton.setBackgroundColor(Color.BLACK);
									followingButton.setBackgroundColor(Color.BLACK);
								} else {
									LinearLayout item = (LinearLayout) keyboardRows.get(groups.get(count - 1).get(i) - 1).getChildAt(j);

									if (item.getChildAt(0) instanceof AutoResizeTextView) {
										AutoResizeTextView aux = (AutoResizeTextView) item.getChildAt(0);
										String[] colorsValues = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) aux.getTag())).getRgbBackground().split(" "), 2);
										aux.setBackgroundColor(Color.rgb(Integer.parseInt(colorsValues[0]), Integer.parseInt(colorsValues[1]), Integer.parseInt(colorsValues[2])));
									} else {
										((LinearLayout) item.getChildAt(0)).setBackgroundColor(Color.BLACK);
									}
								}

							}
						}

						// The wrap happens before painting, so after the last group the first one
						// lights again.
						if (count == groups.size())
							count = 0;
					}

					// Paint on orange the current row
					for (int i = 0; i < groups.get(count).size(); i++) {
						for (int j = 0; j < Integer.parseInt(mKeyboard.getNumberColumns()); j++) {
							if (groups.get(count).get(i) == (Integer.parseInt(mKeyboard.getNumberRows()) + 1)) {
								previousButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
								deleteButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
								spaceButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
								enterButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
								followingButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
								// Setting j to the last column ends the column loop, since the
								// five buttons need painting only once per row.
								j = Integer.parseInt(mKeyboard.getNumberColumns()) - 1;
							} else {
								LinearLayout item = (LinearLayout) keyboardRows.get(groups.get(count).get(i) - 1).getChildAt(j);

								if (item.getChildAt(0) instanceof AutoResizeTextView) {
									AutoResizeTextView aux = (AutoResizeTextView) item.getChildAt(0);
									aux.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
								} else {
									((LinearLayout) item.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.transparent_orange));
								}
							}
						}
					}

					count++;
				});
			}
		}, 0, configuration.getInt("scanningTime", 10000) + configuration.getInt("noActionTime", 5000));
	}

	/**
	 * Starts level 2 for group count: subgroupOrder is built on the first tick, and each tick
	 * returns every other row of the group to normal and lights row count2 in scan order, then
	 * advances count2 cyclically. The first tick leaves the first row lit from level 1 rather than
	 * painting it again.
	 */
	private void timerLevel2() {
		count2 = 0;
		handler = new Handler();
		Handler levelHandler = handler;
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				levelHandler.post(() -> {
					if(handler != levelHandler) return;
					if(configuration.getInt("noActionTime", 5000) != 0) {
						doAction = false;
						runnableAction = () -> {
							doAction = true;
							handlerAction = null;
							runnableAction = null;
						};
						handlerAction = new Handler();
						handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));
					}
					// Paint to black
					if(count2 == 0 && firstTimerLevel) {
						if (subgroupOrder != null)
							subgroupOrder = null;

						// subgroupOrder[order − 1] takes the row number, so group rows [2, 5] with
						// orders [2, 1] give subgroupOrder [5, 2]: row 5 lights first, then row 2.
						subgroupOrder = new int[groups.get(count).size()];
						for (int i = 0; i < groups.get(count).size(); i++)
							subgroupOrder[subgroups.get(count).get(i) - 1] = groups.get(count).get(i);

					}

					for (int i = 0; i < subgroupOrder.length; i++) {
						if (i != count2) {
							if (subgroupOrder[i] == (Integer.parseInt(mKeyboard.getNumberRows()) + 1)) {
								previousButton.setBackgroundColor(Color.BLACK);
								deleteButton.setBackgroundColor(Color.BLACK);
								spaceButton.setBackgroundColor(Color.BLACK);
								enterButton.setBackgroundColor(Color.BLACK);
								followingButton.setBackgroundColor(Color.BLACK);
							} else {
								for (int j = 0; j < Integer.parseInt(mKeyboard.getNumberColumns()); j++) {
									LinearLayout item = (LinearLayout) keyboardRows.get(subgroupOrder[i] - 1).getChildAt(j);

									if (item.getChildAt(0) instanceof AutoResizeTextView) {
										AutoResizeTextView aux = (AutoResizeTextView) item.getChildAt(0);
										String[] colorsValues = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) aux.getTag())).getRgbBackground().split(" "), 2);
										aux.setBackgroundColor(Color.rgb(Integer.parseInt(colorsValues[0]), Integer.parseInt(colorsValues[1]), Integer.parseInt(colorsValues[2])));
									} else {
										((LinearLayout) item.getChildAt(0)).setBackgroundColor(Color.BLACK);
									}

								}
							}
						}
					}

					if(firstTimerLevel)
						firstTimerLevel = false;
					else {

						if (subgroupOrder[count2] == (Integer.parseInt(mKeyboard.getNumberRows()) + 1)) {
							previousButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
							deleteButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
							spaceButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
							enterButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
							followingButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
						} else {
							// Paint the row with orange
							for (int i = 0; i < Integer.parseInt(mKeyboard.getNumberColumns()); i++) {
								LinearLayout item = (LinearLayout) keyboardRows.get(subgroupOrder[count2] - 1).getChildAt(i);

								if (item.getChildAt(0) instanceof AutoResizeTextView) {
									AutoResizeTextView aux = (AutoResizeTextView) item.getChildAt(0);
									aux.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
								} else {
									((LinearLayout) item.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.transparent_orange));
								}

							}
						}
					}

					if(count2 + 1 == subgroupOrder.length)
						count2 = 0;
					else
						count2 +=1;

				});
			}
		}, 0, configuration.getInt("scanningTime", 10000) + configuration.getInt("noActionTime", 5000));
	}

	/**
	 * Starts level 3 for the 0-based row count2, where numberRows means the button row. The first
	 * tick lists the items that can be lit in rowItemsActives, restores or blacks out the rest and
	 * picks the start item from the scanning data; each later tick moves the orange mark to the
	 * next listed item, wrapping at the end, and records it in activeItemTag.
	 */
	private void timerLevel3() {
		count3 = 0;
		handler = new Handler();
		Handler levelHandler = handler;
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				levelHandler.post(() -> {
					if(handler != levelHandler) return;
					if(configuration.getInt("noActionTime", 5000) != 0) {
						doAction = false;
						runnableAction = () -> {
							doAction = true;
							handlerAction = null;
							runnableAction = null;
						};
						handlerAction = new Handler();
						handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));
					}

					if(firstTimerLevel) {
						// The third scanning value is a 1-based item, so a value of 3 starts on
						// column index 2.
						count3 = mKeyboardScanningData.get(count2).get(2) - 1;
						activeItemTag = count3;

						// Check the active cells
						if(rowItemsActives != null) {
							rowItemsActives = null;
						}
						rowItemsActives = new ArrayList<>();

						// Check if we are in the special last row or in the rows keyboard
						if (count2 == Integer.parseInt(mKeyboard.getNumberRows())) {
							// In the button row, previous, delete and following are listed only
							// while they lead somewhere or have something to undo; space and enter
							// are listed always.
							if(previousKeyboard) {
								rowItemsActives.add(0);
								if(count3 != 0)
									previousButton.setBackgroundColor(Color.BLACK);

							} else
								previousButton.setBackgroundColor(Color.BLACK);

							if(isDeleteButtonClickable) {
								rowItemsActives.add(1);
								if(count3 != 1)
									deleteButton.setBackgroundColor(Color.BLACK);

							} else
								deleteButton.setBackgroundColor(Color.BLACK);

							rowItemsActives.add(2);
							if(count3 != 2)
								spaceButton.setBackgroundColor(Color.BLACK);
							rowItemsActives.add(3);

							if(count3 != 3)
								enterButton.setBackgroundColor(Color.BLACK);

							if(followingKeyboard) {
								rowItemsActives.add(4);
								if(count3 != 4)
									followingButton.setBackgroundColor(Color.BLACK);

							} else
								followingButton.setBackgroundColor(Color.BLACK);

						} else {
							// The xml is alright, then is only necessary decide what item is on a non-empty cell
							for (int i = 0; i < Integer.parseInt(mKeyboard.getNumberColumns()); i++) {
								LinearLayout item = (LinearLayout) keyboardRows.get(count2).getChildAt(i);

								if (item.getChildAt(0) instanceof AutoResizeTextView) {
									AutoResizeTextView aux = (AutoResizeTextView) item.getChildAt(0);

									// Check for an empty field
									if(mKeyboard.getCellsKeyboard().get(((Integer) aux.getTag())).getContent().equals("")) {
										String[] colorsValues = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) aux.getTag())).getRgbBackground().split(" "), 2);
										aux.setBackgroundColor(Color.rgb(Integer.parseInt(colorsValues[0]), Integer.parseInt(colorsValues[1]), Integer.parseInt(colorsValues[2])));

									} else {
										// The non-empty field case
										rowItemsActives.add(i);

										if(i != count3) {
											String[] colorsValues = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) aux.getTag())).getRgbBackground().split(" "), 2);
											aux.setBackgroundColor(Color.rgb(Integer.parseInt(colorsValues[0]), Integer.parseInt(colorsValues[1]), Integer.parseInt(colorsValues[2])));
										}

									}

								} else
									((LinearLayout) item.getChildAt(0)).setBackgroundColor(Color.BLACK);

							}

						}

						// A start item that cannot be lit falls back to the first listed one; that
						// item was restored with the rest just above, so illuminateFirstActiveItem
						// lets it be painted orange on this first tick.
						if (!rowItemsActives.contains(count3)) {
							illuminateFirstActiveItem = true;
							count3 = rowItemsActives.get(0);
							activeItemTag = count3;
							Toast.makeText(MainScreen.this, getResources().getString(R.string.one_file_error) + " '" + dividedKeyboardPath[dividedKeyboardPath.length - 1] + "': " + getResources().getString(R.string.one_first_item) + " '" + (count2 + 1) + "' " + getResources().getString(R.string.one_empty_item), Toast.LENGTH_LONG).show();
						}
					}

					for(int i = 0; i < rowItemsActives.size(); i++) {
						// Only the entry equal to count3 is handled; setting i to the last index
						// at the end of it stops the loop.
						if (rowItemsActives.get(i) == count3) {

							if(firstTimerLevel) {
								if(illuminateFirstActiveItem)
									firstTimerLevel = false;

							} else {
								// Paint with black the item on orange state
								if (count2 == Integer.parseInt(mKeyboard.getNumberRows())) {
									int buttonChoice;
									// The item lit by the previous tick is the one before count3
									// in the list, or the last one when count3 is first.
									if (i == 0)
										buttonChoice = rowItemsActives.get(rowItemsActives.size() - 1);
									else
										buttonChoice = rowItemsActives.get(i - 1);

									switch (buttonChoice) {
										case 0:
											previousButton.setBackgroundColor(Color.BLACK);
											break;

										case 1:
											deleteButton.setBackgroundColor(Color.BLACK);
											break;

										case 2:
											spaceButton.setBackgroundColor(Color.BLACK);
											break;

										case 3:
											enterButton.setBackgroundColor(Color.BLACK);
											break;

										default:
											followingButton.setBackgroundColor(Color.BLACK);
											break;
									}

								} else {
									AutoResizeTextView item;
									// Select the item
									if (i == 0) // All the items are painted on black, then the last one to active is the last on the list
										item = (AutoResizeTextView) ((LinearLayout) keyboardRows.get(count2).getChildAt(rowItemsActives.get(rowItemsActives.size() - 1))).getChildAt(0);
									else
										item = (AutoResizeTextView) ((LinearLayout) keyboardRows.get(count2).getChildAt(rowItemsActives.get(i - 1))).getChildAt(0);
									// Paint with black the position of the item
									String[] rgbRectangle = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) item.getTag())).getRgbBackground().split(" "), 2);
									item.setBackgroundColor(Color.rgb(Integer.parseInt(rgbRectangle[0]), Integer.parseInt(rgbRectangle[1]), Integer.parseInt(rgbRectangle[2])));

								}

							}

							if(firstTimerLevel)
								firstTimerLevel = false;

							else {
								// Paint on orange the next item to active
								if (count2 == Integer.parseInt(mKeyboard.getNumberRows())) {
									switch (count3) {
										case 0:
											previousButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
											break;

										case 1:
											deleteButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
											break;

										case 2:
											spaceButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
											break;

										case 3:
											enterButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
											break;

										default:
											followingButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
											break;
									}

								} else { // Paint the row with orange
									AutoResizeTextView item = (AutoResizeTextView) ((LinearLayout) keyboardRows.get(count2).getChildAt(rowItemsActives.get(i))).getChildAt(0);
									item.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
								}

								if (illuminateFirstActiveItem)
									illuminateFirstActiveItem = false;

								else
									activeItemTag = count3;

							}

							// count3 moves to the next listed item, wrapping to the first: with
							// columns [0, 2, 3] and count3 at 3, it becomes 0.
							if (i == rowItemsActives.size() - 1)
								count3 = rowItemsActives.get(0); // Select the first item
							else
								count3 = rowItemsActives.get(i + 1); // Select the next item
							i = rowItemsActives.size() - 1;

						}

					}

				});
			}
		}, 0, configuration.getInt("scanningTime", 10000) + configuration.getInt("noActionTime", 5000));
	}

	/**
	 * Opens the delete window after writing in scanning mode: the delete button stays orange for
	 * scanningTime + noActionTime, and a press in that time, seen by onTouch while timer is null,
	 * removes the last written piece. Presses in the first noActionTime ms are ignored by the lock
	 * set here. If the window runs out, the runnable reloads the base keyboard when
	 * loadNewIteractionKeyboard is set, or restarts level 1.
	 */
	private void runDeleteOption() {
		isDeleteOptionRun = true;
		deleteButton.setBackgroundColor(getResources().getColor(R.color.transparent_orange));

		if(configuration.getInt("noActionTime", 5000) != 0) {
			doAction = false;
			runnableAction = () -> {
				doAction = true;
				handlerAction = null;
				runnableAction = null;
			};
			handlerAction = new Handler();
			handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));
		}

		// If the user doesn't press in time, the delete option ends and the scanning goes on
		runnable = () -> {
			isDeleteOptionRun = false;
			deleteButton.setBackgroundColor(Color.BLACK);
			handler = null;
			runnable = null;
			if(loadNewIteractionKeyboard) {
				loadNewIteractionKeyboard = false;
				getKeyboardSelected(iteractionKeyboards.get(0));
			} else {
				firstTimerLevel = true;
				step1 = true;
				steps = 1;
				timerLevel1();
			}
		};
		handler = new Handler();
		handler.postDelayed(runnable, configuration.getInt("scanningTime", 10000) + configuration.getInt("noActionTime", 5000));
	}

	/**
	 * Dispatches touches. With scanning on, it acts on ACTION_DOWN in press case 0, or on
	 * ACTION_UP after a DOWN that stopped the timer in the other case, and only while doAction is
	 * true: a running timer means the lit group, row or item is chosen, no timer means the delete
	 * window is answered. With scanning off, cells and buttons turn orange when pressed and act on
	 * DOWN or UP by the same setting. It returns true, so each event is consumed.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Verify if the user have enabled the scanning...
		if(configuration.getInt("enableOrDisableScanning", 1) == 0) {
			// If the scanning is enabled then we have to select the action that we have on configuration (press or press/leave)
			if(configuration.getInt("pressCase", 0) == 0) {
				if(doAction) {
					// If we are on press case, we have to check when the user touch the keyboard row

					if(event.getAction() == MotionEvent.ACTION_DOWN) {

						if(timer != null) {
							// The user has pressed the table, then the timer is stopped
							timer.cancel();
							// The timer is on the row level...
							handler = null;
							timer = null;
							firstTimerLevel = true;

							// count is one past the lit group, so it is stepped back; a group of
							// several rows goes to level 2, while a lone row skips it and count2
							// becomes that row's 0-based number.
							if (step1) {
								// Select the row
								step1 = false;
								steps += 1;
								count -= 1;
								if (subgroups.get(count).size() > 1) {
									// Change the case from level 1 to level 2
									step2 = true;
									step3 = false;
									timerLevel2();

								} else {
									// Change the case from level 1 to level 3
									step2 = false;
									step3 = true;
									count2 = groups.get(count).get(0) - 1; // Spend the level 2 and select the only one row
									timerLevel3();
								}
							} else {
								if (step2) {
									// Select the subrow
									step2 = false;
									step3 = true; // Change to level 3
									steps += 1;
									// As in onPause, count2 is stepped back to the lit index and
									// then turned into that row's 0-based number: with
									// subgroupOrder [5, 2] and count2 at 0, the lit index is 1,
									// row 2, so count2 becomes 1.
									count2 = count2 == 0 ? subgroupOrder.length - 1 : count2 - 1;
									count2 = subgroupOrder[count2] - 1; // Keep the value of the item on subgroups instead of it position
									timerLevel3();
								} else {
									if(step3) {
										// Select the item
										step3 = false;

										// In the button row activeItemTag + 1 goes to
										// buttonActions, so button index 0, previous, becomes id
										// 1.
										if(count2 == Integer.parseInt(mKeyboard.getNumberRows())) {

											// We check for the special row (the last one)
											if(!groups.get(0).contains(count2 + 1)){
												switch(activeItemTag) {
													case 0:
														previousButton.setBackgroundColor(Color.BLACK);
														break;

													case 1:
														deleteButton.setBackgroundColor(Color.BLACK);
														break;

													case 2:
														spaceButton.setBackgroundColor(Color.BLACK);
														break;

													case 3:
														enterButton.setBackgroundColor(Color.BLACK);
														break;

													default:
														followingButton.setBackgroundColor(Color.BLACK);
														break;
												}

											}
											buttonActions(activeItemTag + 1);
										} else {

											// Now we select the cell of the rows array on the column that we have saved in the selection...
											AutoResizeTextView item = (AutoResizeTextView) ((LinearLayout) keyboardRows.get(count2).getChildAt(activeItemTag)).getChildAt(0);
											// ...and we call the keyboard event
											if(iteractionKeyboards.size() == 1 && configuration.getInt("deleteOption", 1) == 1) {
												// With one keyboard on the stack and deleteOption 1,
												// scanning restarts on this same grid, so the cell's
												// orange is cleared here; rows of the first group
												// are skipped, as level 1's first tick paints that
												// group orange without clearing.
												if(!groups.get(0).contains(count2 + 1)) {
													String[] rgbRectangle = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) item.getTag())).getRgbBackground().split(" "), 2);
													item.setBackgroundColor(Color.rgb(Integer.parseInt(rgbRectangle[0]), Integer.parseInt(rgbRectangle[1]), Integer.parseInt(rgbRectangle[2])));
												}
											}
											onTouchKeyKeyboardAction(item, false);
										}
										activeItemTag = 0;
									}
								}
							}
						} else {
							// Stop the delete option and delete the last written element
							handler.removeCallbacks(runnable);
							handler = null;
							runnable = null;
							isDeleteOptionRun = false;
							deleteButton.setBackgroundColor(Color.BLACK);
							// The text is cut by the length of the last piece, so a cell that
							// wrote "ch" loses both characters.
							writtenText.setText(writtenText.getText().toString().substring(0, writtenText.getText().toString().length() - writtenElements.get(writtenElements.size() - 1).length()));
							writtenElements.remove(writtenElements.size() - 1);
							if(writtenElements.size() == 0)
								isDeleteButtonClickable = false;
							// A pending reload returns to the base keyboard, whose loading
							// restarts scanning in setKeyboardInTable; otherwise level 1 restarts
							// here.
							if(loadNewIteractionKeyboard) {
								loadNewIteractionKeyboard = false;
								getKeyboardSelected(iteractionKeyboards.get(0));
							} else {
								firstTimerLevel = true;
								step1 = true;
								steps = 1;
								timerLevel1();
							}

						}
					}
				} // The view is locked (by no action option)

			} else {
				// Press/release case
				if(doAction) {

					// On DOWN only the timer or the delete window is stopped; the choice is made
					// on UP, so holding the switch freezes the highlight.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Stop the scanning timer or the delete option
						if(timer != null) {
							timer.cancel();
							timer = null;

						} else {
							handler.removeCallbacks(runnable);
							runnable = null;

						}

						handler = null;

					} else {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// Stop the timers and we have to decide between select another row on the level 2 or select an item on the level 3
							if (timer != null) {
								timer.cancel();
								handler = null;
								timer = null;

							} else {
								if(runnable != null) {
									handler.removeCallbacks(runnable);
									runnable = null;
									handler = null;
								}
							}

							// A release during the delete window removes the last piece, as a
							// press does in press mode.
							if (isDeleteOptionRun) {
								isDeleteOptionRun = false;
								deleteButton.setBackgroundColor(Color.BLACK);
								writtenText.setText(writtenText.getText().toString().substring(0, writtenText.getText().toString().length() - writtenElements.get(writtenElements.size() - 1).length()));
								writtenElements.remove(writtenElements.size() - 1);
								if (writtenElements.size() == 0)
									isDeleteButtonClickable = false;
								if (loadNewIteractionKeyboard) {
									loadNewIteractionKeyboard = false;
									getKeyboardSelected(iteractionKeyboards.get(0)); // Go back to the default keyboard
								} else {
									firstTimerLevel = true;
									step1 = true;
									steps = 1;
									timerLevel1();
								}
							} else {
								firstTimerLevel = true;
								if (step1) {
									// Select the row
									step1 = false;
									steps += 1;
									count -= 1; // Spend the level 1 and go to the next level where we select the specific row on the paralellismus
									if (subgroups.get(count).size() > 1) {
										// Change the case from level 1 to level 2
										step2 = true;
										step3 = false;
										timerLevel2();

									} else {
										// Change the case from level 1 to level 3
										step2 = false;
										step3 = true;
										count2 = groups.get(count).get(0) - 1; // Spend the level 2 and select the only one row
										timerLevel3();
									}
								} else {
									if (step2) {
										// Select the subrow
										step2 = false;
										step3 = true; // Change to level 3
										steps += 1;
										count2 = count2 == 0 ? subgroupOrder.length - 1 : count2 - 1;
										count2 = subgroupOrder[count2] - 1; // Keep the value of the item on subgroups instead of it position
										timerLevel3();
									} else {
										if (step3) {
											// Select the item
											step3 = false;

											if (count2 == Integer.parseInt(mKeyboard.getNumberRows())) {

												if(!groups.get(0).contains(count2 + 1)) {
													// We check for the special row (the last one)
													switch(activeItemTag) {
														case 0:
															previousButton.setBackgroundColor(Color.BLACK);
															break;

														case 1:
															deleteButton.setBackgroundColor(Color.BLACK);
															break;

														case 2:
															spaceButton.setBackgroundColor(Color.BLACK);
															break;

														case 3:
															enterButton.setBackgroundColor(Color.BLACK);
															break;

														default:
															followingButton.setBackgroundColor(Color.BLACK);
															break;
													}

												}

												// Run the action of the selected button
												buttonActions(activeItemTag + 1);

											} else {

												// Now we select the cell of the rows array on the column that we have saved in the selection...
												AutoResizeTextView item = (AutoResizeTextView) ((LinearLayout) keyboardRows.get(count2).getChildAt(activeItemTag)).getChildAt(0);
												// ...and we call the keyboard event
												if(iteractionKeyboards.size() == 1 && configuration.getInt("deleteOption", 1) == 1) {
													if(!groups.get(0).contains(count2 + 1)) {
														String[] rgbRectangle = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) item.getTag())).getRgbBackground().split(" "), 2);
														item.setBackgroundColor(Color.rgb(Integer.parseInt(rgbRectangle[0]), Integer.parseInt(rgbRectangle[1]), Integer.parseInt(rgbRectangle[2])));
													}
												}
												onTouchKeyKeyboardAction(item, false);
											}
											activeItemTag = 0;
										}
									}
								}
							}
						}
					}
				} // The view is locked (by no action option)

			}
		} else {
			// First, we check if the view is a TextView (keyboard table)
			if(v instanceof TextView) {
				// If we are on press case, we have to check when the user touch the keyboard row

				if (configuration.getInt("pressCase", 0) == 0) {

					// In press mode a cell types on DOWN, and on UP its orange is cleared only
					// when changeBackgroundOnOnlyPress is set; after a keyboard change the grid is
					// rebuilt instead.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if(doAction) {
							v.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
							// Call the keyboard event
							onTouchKeyKeyboardAction(v, false);
						}

					} else {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if(changeBackgroundOnOnlyPress) {
								String[] rgbRectangle = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) v.getTag())).getRgbBackground().split(" "), 2);
								v.setBackgroundColor(Color.rgb(Integer.parseInt(rgbRectangle[0]), Integer.parseInt(rgbRectangle[1]), Integer.parseInt(rgbRectangle[2])));
							}
						}
					}

				} else {
					// Press/release case
					if(doAction) {
						// In press/release mode a cell types on UP, and onTouchKeyKeyboardAction
						// restores its color itself.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(getResources().getColor(R.color.transparent_orange));

						} else {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								// Call the keyboard event
								onTouchKeyKeyboardAction(v, true);
							}

						}
					}

				}

			} else {
				// If we are on press case, we have to check when the user touch the row
				if(configuration.getInt("pressCase", 0) == 0) {

					// Buttons act through buttonActions with their tag, 1 to 5.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						if(doAction) {
							v.setBackgroundColor(getResources().getColor(R.color.transparent_orange));
							buttonActions((int) v.getTag());
						}

					} else {
						if(event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundColor(Color.BLACK);
						}

					}
				} else {
					// Press/release case
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						if(doAction)
							v.setBackgroundColor(getResources().getColor(R.color.transparent_orange));

					} else {
						if(event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundColor(Color.BLACK);
							if(doAction)
								buttonActions((int) v.getTag());
						}

					}

				}

			}

		}

		return true;

	}

	/**
	 * Handles the delete button, tag 2, when scanning is off. On an associated keyboard it pops
	 * the stack and reloads the keyboard below; otherwise it removes the last written piece,
	 * updates the clipboard when enabled, and either disables delete when nothing is left or locks
	 * input for noActionTime with delete hidden and unwired until the lock ends.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onClick(View v) {
		final int tag;

		tag = (int) v.getTag();
		// Delete button one last character
		// Verify if are only one previous keyboards (this only if the "Only the basic ones" option is disabled
		if(tag == 2) {
			if(iteractionKeyboards.size() > 1) {
				// Delete button, we need to change it only if exists another previous keyboards (only if the "Only the basic ones" option is disabled
				iteractionKeyboards.remove(iteractionKeyboards.size() - 1);

				// Back on the base keyboard, delete stays wired only while text remains to remove.
				if(iteractionKeyboards.size() == 1) {
					// Go to the previous table and verify if we have to left the action open or not
					if(writtenElements.size() == 0) {
						v.setOnClickListener(null);
						v.setOnLongClickListener(null);
						isDeleteButtonClickable = false;
						v.setBackgroundColor(Color.BLACK);

					} else {
						v.setOnClickListener(this);
						v.setOnLongClickListener(this);
					}
				}

				String file = iteractionKeyboards.get(iteractionKeyboards.size() - 1);
				getKeyboardSelected(file);

			} else { // Delete button, delete one character on words table and the value on writtenElements array
				writtenText.setText(writtenText.getText().toString().substring(0, writtenText.getText().toString().length() - writtenElements.get(writtenElements.size() - 1).length()));

				if(configuration.getInt("textCopy", 1) == 0)
					copyToClipboard(writtenText.getText().toString());

				writtenElements.remove(writtenElements.size() - 1);

				// If is first character then enable or deactivate the delete button according to the user option
				if(writtenElements.size() == 0) {
					v.setOnClickListener(null);
					v.setOnLongClickListener(null);
					isDeleteButtonClickable = false;
					v.setBackgroundColor(Color.BLACK);

					// Emptying the text also starts the lock, without the delete button returning
					// at its end.
					if(configuration.getInt("noActionTime", 5000) != 0) {
						doAction = false;
						runnableAction = () -> {
							doAction = true;
							handlerAction = null;
							runnableAction = null;
						};
						handlerAction = new Handler();
						handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));
					}

				} else {
					if(configuration.getInt("noActionTime", 5000) == 0) {
						v.setOnClickListener(this);
						v.setOnLongClickListener(this);

					} else {
						doAction = false;
						v.setBackgroundColor(Color.BLACK);
						v.setOnClickListener(null);
						v.setOnLongClickListener(null);
						// The end of this lock brings back the delete highlight and listeners, as
						// text remains.
						runnableAction = new Runnable() {
							@Override
							public void run() {
								doAction = true;
								deleteButton.setBackgroundResource(R.drawable.view_highlight);
								deleteButton.setOnClickListener(MainScreen.this);
								deleteButton.setOnLongClickListener(MainScreen.this);
								handlerAction = null;
								runnableAction = null;
							}
						};

						handlerAction = new Handler();
						handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));
					}
				}
			}
		}
	}

	/**
	 * Clears everything on a long press of delete: the text becomes empty, the written pieces are
	 * dropped and delete is disabled. On an associated keyboard the stack is cut back to its base
	 * keyboard, which is reloaded; on the base keyboard the no-action lock starts instead.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(((int) v.getTag() == 2)) {
			if(isDeleteButtonClickable) {
				if (iteractionKeyboards.size() > 1) {
					String previousPreviousKeyboard = iteractionKeyboards.get(0);
					iteractionKeyboards = null;
					iteractionKeyboards = new ArrayList<>();
					iteractionKeyboards.add(previousPreviousKeyboard);
					writtenText.setText("");
					if(configuration.getInt("textCopy", 1) == 0)
						copyToClipboard(writtenText.getText().toString());

					writtenElements = null;
					writtenElements = new ArrayList<>();
					v.setOnClickListener(null);
					v.setOnLongClickListener(null);
					isDeleteButtonClickable = false;

					getKeyboardSelected(iteractionKeyboards.get(0));

				} else {
					writtenText.setText("");

					if(configuration.getInt("textCopy", 1) == 0)
						copyToClipboard(writtenText.getText().toString());

					writtenElements = null;
					writtenElements = new ArrayList<>();
					v.setOnClickListener(null);
					v.setOnLongClickListener(null);
					isDeleteButtonClickable = false;

					if(configuration.getInt("noActionTime", 5000) != 0) {
						doAction = false;
						runnableAction = () -> {
							doAction = true;
							handlerAction = null;
							runnableAction = null;
						};
						handlerAction = new Handler();
						handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));
					}
				}

				v.setBackgroundColor(Color.BLACK);
			}
		}

		return true;

	}

	/**
	 * Acts on a chosen cell. A cell without an associated keyboard writes its content, merging an
	 * apostrophe and a following vowel into the accented vowel, then returns to the base keyboard
	 * if needed and restarts scanning, the delete window or the no-action lock. A cell with an
	 * associated keyboard pushes that keyboard's path on the stack and loads it. clearBackground
	 * restores the cell's color, which press/release touches need.
	 */
	private void onTouchKeyKeyboardAction(View v, boolean clearBackground) {
		// Verify if we have to go to another table o call the TTS
		// We have 2 keyboards type
		if (mKeyboard.getCellsKeyboard().get((int) v.getTag()).getAsociatedKeyboard().equalsIgnoreCase("")) {
			// Get the typed letter
			boolean isAccent = false;
			String accentLetter = null;
			// An apostrophe written just before a, e, i, o or u is merged: its piece is removed
			// and the last character of the text replaced, so an apostrophe then "e" leaves one
			// accented e and one piece.
			if((writtenElements.size() > 0) && (writtenElements.get(writtenElements.size() - 1).equals("'") && (
					mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent().equalsIgnoreCase("a") ||
							mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent().equalsIgnoreCase("e") ||
							mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent().equalsIgnoreCase("i") ||
							mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent().equalsIgnoreCase("o") ||
							mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent().equalsIgnoreCase("u")))) {
				isAccent = true;
				writtenElements.remove(writtenElements.size() - 1);

				if(mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent().equalsIgnoreCase("a")) accentLetter = "\u00e1";
				else if(mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent().equalsIgnoreCase("e")) accentLetter = "\u00e9";
				else if(mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent().equalsIgnoreCase("i")) accentLetter = "\u00ed";
				else if(mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent().equalsIgnoreCase("o")) accentLetter = "\u00f3";
				else accentLetter = "\u00fa";
			}

			// The first character written enables delete; with scanning off it is also shown
			// highlighted.
			if(writtenText.getText().toString().length() == 0) {
				isDeleteButtonClickable = true;
				if(configuration.getInt("enableOrDisableScanning", 1) == 1)
					deleteButton.setBackgroundResource(R.drawable.view_highlight);
			}
			/*
				We have 2 text options (LOWER CASE or UPPER CASE), then we have to check the state
			 */
			if(configuration.getInt("upperLowerCase", 0) == 0) { // Lower case
				// First check if the key is of accentuate, and we have to modify the current letter
				if(isAccent) {
					writtenText.setText(writtenText.getText().toString().substring(0, writtenText.getText().toString().length() - 1));
					writtenText.append(accentLetter.toLowerCase());
				} else
					writtenText.append(mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent().toLowerCase());
			} else {
				if(isAccent) {
					writtenText.setText(writtenText.getText().toString().substring(0, writtenText.getText().toString().length() - 1));
					writtenText.append(accentLetter.toUpperCase());
				} else
					writtenText.append(mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent().toUpperCase());

			}

			// With textCopy at 0 the clipboard gets the whole text after each change.
			if(configuration.getInt("textCopy", 1) == 0)
				copyToClipboard(writtenText.getText().toString());

			// The scroll is posted, so it runs after this handler returns.
			writtenTextScroll.post(() -> writtenTextScroll.scrollTo(0, writtenText.getHeight()));
			// Add the value of this triggered key to our writtenElements Arraylist for to remember all iterations

			if(isAccent)
				writtenElements.add(accentLetter);
			else
				writtenElements.add(mKeyboard.getCellsKeyboard().get((int) v.getTag()).getContent());

			// With scanning off, delete gets its listeners here; with scanning on it is reached
			// through the button row.
			if(configuration.getInt("enableOrDisableScanning", 1) == 1) {
				deleteButton.setOnClickListener(this);
				deleteButton.setOnLongClickListener(this);
			}

			// Clear the cell to background color
			if(clearBackground) {
				String[] rgbRectangle = checkColors(mKeyboard.getCellsKeyboard().get((int) v.getTag()).getRgbBackground().split(" "), 2);
				v.setBackgroundColor(Color.rgb(Integer.parseInt(rgbRectangle[0]), Integer.parseInt(rgbRectangle[1]), Integer.parseInt(rgbRectangle[2])));
			}

			// Change the change background variable to true for when the user change to another table call this method to clear the previous background view
			changeBackgroundOnOnlyPress = true;
			
			// After writing from an associated keyboard, go back to the first keyboard
			if (iteractionKeyboards.size() > 1) {
				// We have to return to the basic keyboard and clear the Java list of iteractionKeyboards
				while(iteractionKeyboards.size() > 1) {
					iteractionKeyboards.remove(iteractionKeyboards.size() - 1);
				}
				changeBackgroundOnOnlyPress = false;

                // With scanning and deleteOption 0, the return to the base keyboard waits for the
                // delete window through loadNewIteractionKeyboard.
                if(configuration.getInt("enableOrDisableScanning", 1) == 0) {
                    if(configuration.getInt("deleteOption", 1) == 0) {
						// First set the background, but isn't nessecary to do this with  the onTouch press or select option
						String[] rgbRectangle = checkColors(mKeyboard.getCellsKeyboard().get((int) v.getTag()).getRgbBackground().split(" "), 2);
						v.setBackgroundColor(Color.rgb(Integer.parseInt(rgbRectangle[0]), Integer.parseInt(rgbRectangle[1]), Integer.parseInt(rgbRectangle[2])));

                    	loadNewIteractionKeyboard = true;
						runDeleteOption();
						
                    } else
                    	getKeyboardSelected(iteractionKeyboards.get(0));

                } else
                	getKeyboardSelected(iteractionKeyboards.get(0));

			} else {
				// Basic table, check if scanning is enabled, if it is, then charge the xml file and set the scanning, and if isn't, only launch the table
                if(configuration.getInt("enableOrDisableScanning", 1) == 0) {
                    // On the base keyboard, scanning either opens the delete window or restarts at
                    // level 1.
                    if(configuration.getInt("deleteOption", 1) == 0) {
						// First set the background, but isn't nessecary to do this with  the onTouch press or select option
						String[] rgbRectangle = checkColors(mKeyboard.getCellsKeyboard().get((int) v.getTag()).getRgbBackground().split(" "), 2);
						v.setBackgroundColor(Color.rgb(Integer.parseInt(rgbRectangle[0]), Integer.parseInt(rgbRectangle[1]), Integer.parseInt(rgbRectangle[2])));

                    	runDeleteOption();
                    } else {
						firstTimerLevel = true;
						step1 = true;
						steps = 1;
						timerLevel1();
                    }


                } else { // No Scanning
                	if(configuration.getInt("noActionTime", 5000) != 0) {
                		doAction = false;
                		if (isDeleteButtonClickable) {
							deleteButton.setBackgroundColor(Color.BLACK);
							deleteButton.setOnClickListener(null);
							deleteButton.setOnLongClickListener(null);
						}
                		runnableAction = () -> {
							doAction = true;
							if (isDeleteButtonClickable) {
								deleteButton.setBackgroundResource(R.drawable.view_highlight);
								deleteButton.setOnClickListener(MainScreen.this);
								deleteButton.setOnLongClickListener(MainScreen.this);
							}
							handlerAction = null;
							runnableAction = null;
						};
						handlerAction = new Handler();
						handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));
                	}

                }

			}

		} else {
			// We have the change to another table case
			if(clearBackground) {
				String[] rgbRectangle = checkColors(mKeyboard.getCellsKeyboard().get((int) v.getTag()).getRgbBackground().split(" "), 2);
				v.setBackgroundColor(Color.rgb(Integer.parseInt(rgbRectangle[0]), Integer.parseInt(rgbRectangle[1]), Integer.parseInt(rgbRectangle[2])));
			}

			// The associated keyboard name is taken relative to the selected type folder, with
			// optimo-convencional when none is saved: type ".../keyboards/qwerty-silabico" and
			// name "b.xml" give ".../keyboards/qwerty-silabico/b.xml".
			iteractionKeyboards.add(configuration.getString("type", getFilesDir().getAbsolutePath() + "/keyboards/optimo-convencional") + "/" + mKeyboard.getCellsKeyboard().get((int) v.getTag()).getAsociatedKeyboard());

			if(configuration.getInt("enableOrDisableScanning", 1) == 1) {
				deleteButton.setOnClickListener(this);
				deleteButton.setOnLongClickListener(this);
			}

			// Opening a keyboard also enables delete, which then pops back to the previous
			// keyboard.
			if(!isDeleteButtonClickable) {
				isDeleteButtonClickable = true;
				if(configuration.getInt("enableOrDisableScanning", 1) == 1)
					deleteButton.setBackgroundResource(R.drawable.view_highlight);
			}
			// Change the change background variable to false for when the user change to another table
			changeBackgroundOnOnlyPress = false;

            getKeyboardSelected(configuration.getString("type", getFilesDir().getAbsolutePath() + "/keyboards/optimo-convencional") + "/" + mKeyboard.getCellsKeyboard().get((int) v.getTag()).getAsociatedKeyboard());
		}

	}

	/**
	 * Runs button ids 1 to 5: previous and following replace the top of the stack with the
	 * neighbouring keyboard and load it, delete pops the stack or removes the last piece, and
	 * space and enter add text. After a text change, scanning restarts at level 1 or, without
	 * scanning, the no-action lock starts.
	 */
	private void buttonActions(int id) {

		switch(id) {
			case 1: // Previous button
				// The top entry is replaced rather than pushed, so moving between neighbours never
				// grows the stack; with one entry, the neighbour becomes the base keyboard that
				// later returns go to.
				iteractionKeyboards.set(iteractionKeyboards.size() - 1, configuration.getString("type", getFilesDir().getAbsolutePath() + "/keyboards/optimo-convencional") + "/" + mKeyboard.getPreviousKeyboard());
				getKeyboardSelected(configuration.getString("type", getFilesDir().getAbsolutePath() + "/keyboards/optimo-convencional") + "/" + mKeyboard.getPreviousKeyboard());
			break;

			case 2: // Delete button, verify if are only one previous keyboards (this only if the "Only the basic ones" option is disabled
				if(iteractionKeyboards.size() > 1) {
					// Delete button, we need to change it only if exists another previous keyboards (only if the "Only the basic ones" option is disabled
					iteractionKeyboards.remove(iteractionKeyboards.size() - 1);

					if(iteractionKeyboards.size() == 1) {
						// Go to the previous table and verify if we have to left the action open or not
						if(writtenElements.size() == 0)
							isDeleteButtonClickable = false;
					}

					String file = iteractionKeyboards.get(iteractionKeyboards.size() - 1);
					getKeyboardSelected(file);

				} else { // Delete button, delete one character on words table and the value on writtenElements array
					writtenText.setText(writtenText.getText().toString().substring(0, writtenText.getText().toString().length() - writtenElements.get(writtenElements.size() - 1).length()));

					if(configuration.getInt("textCopy", 1) == 0)
						copyToClipboard(writtenText.getText().toString());

					writtenElements.remove(writtenElements.size() - 1);

					if(writtenElements.size() == 0)
						isDeleteButtonClickable = false;

					// The keyboard is unchanged, so level 1 restarts directly; in the stack branch
					// above the reload restarts it.
					firstTimerLevel = true;
					step1 = true;
					steps = 1;
					timerLevel1();
				}

			break;

			case 3: // Space button
				// Writing a space into empty text also enables and highlights delete.
				if (writtenText.getText().toString().length() == 0) {
					isDeleteButtonClickable = true;
					deleteButton.setBackgroundResource(R.drawable.view_highlight);
				}
				writtenText.append(" ");

				if(configuration.getInt("textCopy", 1) == 0)
					copyToClipboard(writtenText.getText().toString());

				writtenTextScroll.post(() -> writtenTextScroll.scrollTo(0, writtenText.getHeight()));
				writtenElements.add(" ");

				if(configuration.getInt("enableOrDisableScanning", 1) == 0) {
					// Scanning enabled
					firstTimerLevel = true;
					step1 = true;
					steps = 1;
					timerLevel1();
				} else { // Write notAction time

					if(configuration.getInt("noActionTime", 5000) == 0) {
						deleteButton.setOnClickListener(this);
						deleteButton.setOnLongClickListener(this);

					} else {
						doAction = false;
						if(isDeleteButtonClickable) {
							deleteButton.setBackgroundColor(Color.BLACK);
							deleteButton.setOnClickListener(null);
							deleteButton.setOnLongClickListener(null);
						}
						runnableAction = () -> {
							doAction = true;
							if(isDeleteButtonClickable) {
								deleteButton.setBackgroundResource(R.drawable.view_highlight);
								deleteButton.setOnClickListener(this);
								deleteButton.setOnLongClickListener(this);
							}
							handlerAction = null;
							runnableAction = null;
						};
						handlerAction = new Handler();
						handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));

					}

				}

			break;

			case 4: // Enter button
				// The text with a line break added is split into lines, dropping trailing empty
				// ones: empty text gives no lines, "hi" gives ["hi"], and two lines a and b give
				// ["a", "b"], whose last line is spoken.
				String[] writtenTextArray = (writtenText.getText().toString() + "\n").split("\n");

				if(writtenTextArray.length == 0) {
					Toast.makeText(MainScreen.this, getResources().getString(R.string.one_line_empty), Toast.LENGTH_LONG).show();

					if(configuration.getInt("enableOrDisableScanning", 1) == 0) { // Scanning enabled
						firstTimerLevel = true;
						step1 = true;
						steps = 1;
						timerLevel1();

					} else { // Write notAction time
						if(configuration.getInt("noActionTime", 5000) != 0) {
							doAction = false;
							if(isDeleteButtonClickable) {
								deleteButton.setBackgroundColor(Color.BLACK);
								deleteButton.setOnClickListener(null);
								deleteButton.setOnLongClickListener(null);
							}
							runnableAction = () -> {
								doAction = true;
								if(isDeleteButtonClickable) {
									deleteButton.setBackgroundResource(R.drawable.view_highlight);
									deleteButton.setOnClickListener(this);
									deleteButton.setOnLongClickListener(this);
								}
								handlerAction = null;
								runnableAction = null;
							};
							handlerAction = new Handler();
							handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));

						}

					}

				} else {

					// A text holding an empty line, including one ending in a line break, gives
					// two breaks in a row here, so enter there only warns.
					if ((writtenText.getText().toString() + "\n").contains("\n\n")) {
						Toast.makeText(MainScreen.this, getResources().getString(R.string.one_line_empty), Toast.LENGTH_LONG).show();

						if (configuration.getInt("enableOrDisableScanning", 1) == 0) { // Scanning enabled
							firstTimerLevel = true;
							step1 = true;
							steps = 1;
							timerLevel1();

						} else { // Write notAction time
							if (configuration.getInt("noActionTime", 5000) != 0) {
								doAction = false;
								if (isDeleteButtonClickable) {
									deleteButton.setBackgroundColor(Color.BLACK);
									deleteButton.setOnClickListener(null);
									deleteButton.setOnLongClickListener(null);
								}
								runnableAction = () -> {
									doAction = true;
									if(isDeleteButtonClickable) {
										deleteButton.setBackgroundResource(R.drawable.view_highlight);
										deleteButton.setOnClickListener(this);
										deleteButton.setOnLongClickListener(this);
									}
									handlerAction = null;
									runnableAction = null;
								};
								handlerAction = new Handler();
								handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));

							}

						}

					} else {
						// The last line is spoken in lower case and queued after any speech still
						// playing.
						if (configuration.getInt("audio", 0) == 0 && existsTTS)
							textToSpeech.speak(writtenTextArray[writtenTextArray.length - 1].toLowerCase(), TextToSpeech.QUEUE_ADD, null);

						writtenText.append("\n");

						if(configuration.getInt("textCopy", 1) == 0)
							copyToClipboard(writtenText.getText().toString());

						writtenTextScroll.post(() -> writtenTextScroll.scrollTo(0, writtenText.getHeight()));
						writtenElements.add("\n");

						if (configuration.getInt("enableOrDisableScanning", 1) == 0) { // Scanning enabled
							firstTimerLevel = true;
							step1 = true;
							steps = 1;
							timerLevel1();

						} else { // Write no action time
							if (configuration.getInt("noActionTime", 5000) == 0) {
								deleteButton.setOnClickListener(this);
								deleteButton.setOnLongClickListener(this);

							} else {
								doAction = false;
								if (isDeleteButtonClickable) {
									deleteButton.setBackgroundColor(Color.BLACK);
									deleteButton.setOnClickListener(null);
									deleteButton.setOnLongClickListener(null);
								}
								runnableAction = () -> {
									doAction = true;
									if(isDeleteButtonClickable) {
										deleteButton.setBackgroundResource(R.drawable.view_highlight);
										deleteButton.setOnClickListener(this);
										deleteButton.setOnLongClickListener(this);
									}
									handlerAction = null;
									runnableAction = null;
								};
								handlerAction = new Handler();
								handlerAction.postDelayed(runnableAction, configuration.getInt("noActionTime", 5000));

							}

						}

					}
				}
			break;

			case 5: // Following button
				iteractionKeyboards.set(iteractionKeyboards.size() - 1, configuration.getString("type", getFilesDir().getAbsolutePath() + "/keyboards/optimo-convencional") + "/" + mKeyboard.getNextKeyboard());
				getKeyboardSelected(configuration.getString("type", getFilesDir().getAbsolutePath() + "/keyboards/optimo-convencional") + "/" + mKeyboard.getNextKeyboard());
			break;

		}

	}

	/**
	 * Replaces the primary clip with the given text as plain text.
	 */
	private void copyToClipboard(String content) {
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboardManager.setPrimaryClip(ClipData.newPlainText("text to clipboard", content));
	}

	/**
	 * Called when the engine created in setKeyboardInTable is ready; on success it marks it ready
	 * and switches its language when the engine has none or it differs from the current
	 * keyboard's.
	 */
	@Override
	public void onInit(int status) {

		// If the text to voice is ready for use
		if(status == TextToSpeech.SUCCESS) {
			textToSpeechIsReady = true;
			Locale engineLocale = textToSpeech.getLanguage();
			if(engineLocale == null)
				configureTextToSpeech(mKeyboard);
			else if(!mKeyboard.getLanguage().equals(engineLocale.getLanguage()) || !mKeyboard.getCountry().equals(engineLocale.getCountry()))
				configureTextToSpeech(mKeyboard);

		}

	}

	/**
	 * Sets the engine to the keyboard's language and country only when that exact pair is
	 * available; a language without the country, or none, opens the voice-configuration error
	 * dialog.
	 */
	private void configureTextToSpeech(Keyboard keyboardData) {
		if (textToSpeech.isLanguageAvailable(new Locale(keyboardData.getLanguage(), keyboardData.getCountry())) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
			textToSpeech.setLanguage(new Locale(keyboardData.getLanguage(), keyboardData.getCountry()));
		} else {
			xmlError(dividedKeyboardPath, getResources().getString(R.string.one_voice_synthesizer_configuration_problem), false);
		}

	}

	/**
	 * Back undoes one step. With scanning on it stops the lock and goes from level 3 to 2, from
	 * level 2, or a level 3 entered straight from level 1, to 1, and from level 1 to the previous
	 * keyboard or out of the app; with no timer it closes the delete window. With scanning off it
	 * pops the keyboard stack or finishes. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes back on the scanning levels or on the keyboards, or finishes the app
			if(configuration.getInt("enableOrDisableScanning", 1) == 0) {
				// Stop the no action timer
				if(configuration.getInt("noActionTime", 5000) != 0) {
					if(runnableAction != null) {
						handlerAction.removeCallbacks(runnableAction);
						handlerAction = null;
						runnableAction = null;
					}
				}
				if(timer != null) {
					timer.cancel();
					// The timer is on the row level...
					handler = null;
					timer = null;

					if (steps == 1) { // Level of rows and we have to go back
						if(iteractionKeyboards == null) {
							finish();
						} else {
							if (iteractionKeyboards.size() > 1) {
								count -= 1; // We don't paint the row when the delete button appear. We set the level of the rows timer for the loop

								// count was stepped back to the lit group; a lit button row is
								// blacked out here, while keyboard rows are rebuilt by the reload.
								if (groups.get(count).contains(Integer.parseInt(mKeyboard.getNumberRows()) + 1)) {
									previousButton.setBackgroundColor(Color.BLACK);
									deleteButton.setBackgroundColor(Color.BLACK);
									spaceButton.setBackgroundColor(Color.BLACK);
									enterButton.setBackgroundColor(Color.BLACK);
									followingButton.setBackgroundColor(Color.BLACK);
								}

								// Change the keyboard to the previous keyboard (if there are more than 1 keyboards)
								iteractionKeyboards.remove(iteractionKeyboards.size() - 1);
								if (iteractionKeyboards.size() == 1) {
									if (writtenElements.size() == 0)
										isDeleteButtonClickable = false;
								}

								String file = iteractionKeyboards.get(iteractionKeyboards.size() - 1);
								getKeyboardSelected(file);

							} else
								finish();
						}

					} else {
						// steps is 2 either in level 2 or in a level 3 entered straight from a
						// single-row group; both go back to level 1.
						if (steps == 2) { // Level of subrows and we have to go back
							// Change to level 1 and set the subrow that we have to paint black (undo) for this level
							firstTimerLevel = true;
							step1 = true;

							if (step3) { // To level 2
								step3 = false;

								if(!groups.get(0).contains(count2 + 1)) {
									if (count2 == Integer.parseInt(mKeyboard.getNumberRows())) {
										switch (activeItemTag) {
											case 0:
												previousButton.setBackgroundColor(Color.BLACK);
												break;

											case 1:
												deleteButton.setBackgroundColor(Color.BLACK);
												break;

											case 2:
												spaceButton.setBackgroundColor(Color.BLACK);
												break;

											case 3:
												enterButton.setBackgroundColor(Color.BLACK);
												break;

											default:
												followingButton.setBackgroundColor(Color.BLACK);
												break;
										}

									} else {
										AutoResizeTextView item = (AutoResizeTextView) ((LinearLayout) keyboardRows.get(count2).getChildAt(activeItemTag)).getChildAt(0);
										String[] rgbRectangle = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) item.getTag())).getRgbBackground().split(" "), 2);
										item.setBackgroundColor(Color.rgb(Integer.parseInt(rgbRectangle[0]), Integer.parseInt(rgbRectangle[1]), Integer.parseInt(rgbRectangle[2])));
									}
								}

							} else { // Clear the highlighted subrow
								step2 = false;
								// The lit index is one behind count2, wrapping: with three rows
								// and count2 at 0 it is 2.
								int subgroupIndex = (count2 == 0 ? subgroupOrder.length : count2) - 1;
								// Rows of the first group are left lit, as level 1's first tick
								// paints that group without clearing anything.
								if(!groups.get(0).contains(subgroupOrder[subgroupIndex])) {
									if (subgroupOrder[subgroupIndex] == (Integer.parseInt(mKeyboard.getNumberRows()) + 1)) {
										previousButton.setBackgroundColor(Color.BLACK);
										deleteButton.setBackgroundColor(Color.BLACK);
										spaceButton.setBackgroundColor(Color.BLACK);
										enterButton.setBackgroundColor(Color.BLACK);
										followingButton.setBackgroundColor(Color.BLACK);

									} else {
										for (int i = 0; i < Integer.parseInt(mKeyboard.getNumberColumns()); i++) {
											LinearLayout item = (LinearLayout) keyboardRows.get(subgroupOrder[subgroupIndex] - 1).getChildAt(i);

											if (item.getChildAt(0) instanceof AutoResizeTextView) {
												AutoResizeTextView aux = (AutoResizeTextView) item.getChildAt(0);
												String[] colorsValues = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) aux.getTag())).getRgbBackground().split(" "), 2);
												aux.setBackgroundColor(Color.rgb(Integer.parseInt(colorsValues[0]), Integer.parseInt(colorsValues[1]), Integer.parseInt(colorsValues[2])));
											} else {
												((LinearLayout) item.getChildAt(0)).setBackgroundColor(Color.BLACK);

											}

										}
									}

								}
							}
							steps = 1;
							timerLevel1();

						} else { // Level of items and we have to go back

							// From level 3 back to level 2, the lit item is restored unless its
							// row is first in scan order, which level 2's first tick leaves as it
							// is.
							if (count2 != subgroupOrder[0] - 1) {
								// We can clear this row
								if (count2 == Integer.parseInt(mKeyboard.getNumberRows())) {
									switch (activeItemTag) {
										case 0:
											previousButton.setBackgroundColor(Color.BLACK);
											break;

										case 1:
											deleteButton.setBackgroundColor(Color.BLACK);
											break;

										case 2:
											spaceButton.setBackgroundColor(Color.BLACK);
											break;

										case 3:
											enterButton.setBackgroundColor(Color.BLACK);
											break;

										default:
											followingButton.setBackgroundColor(Color.BLACK);
											break;
									}
								} else {
									AutoResizeTextView item = (AutoResizeTextView) ((LinearLayout) keyboardRows.get(count2).getChildAt(activeItemTag)).getChildAt(0);
									String[] rgbRectangle = checkColors(mKeyboard.getCellsKeyboard().get(((Integer) item.getTag())).getRgbBackground().split(" "), 2);
									item.setBackgroundColor(Color.rgb(Integer.parseInt(rgbRectangle[0]), Integer.parseInt(rgbRectangle[1]), Integer.parseInt(rgbRectangle[2])));
								}

							}
							// Now reset the item
							activeItemTag = 0;

							// Restart the timerLevel2
							step2 = true;
							step3 = false;
							// steps 2 with step2 set makes a further back return to level 1.
							steps = 2;
							timerLevel2();
						}
					}

				} else {
					// Stop the delete option timer
					handler.removeCallbacks(runnable);
					runnable = null;
					handler = null;
					isDeleteOptionRun = false;
					deleteButton.setBackgroundColor(Color.BLACK);
					if(loadNewIteractionKeyboard) {
						loadNewIteractionKeyboard = false;
						getKeyboardSelected(iteractionKeyboards.get(0)); // Go back to the default keyboard
					} else {
						firstTimerLevel = true;
						step1 = true;
						steps = 1;
						timerLevel1();
					}
				}

			} else {
				if(iteractionKeyboards == null) {
					finish();
				} else {
					// Back on an associated keyboard pops it and cancels the lock; on the base
					// keyboard it finishes.
					if (iteractionKeyboards.size() > 1) {
						if(configuration.getInt("noActionTime", 5000) != 0) {
							if(runnableAction != null) {
								handlerAction.removeCallbacks(runnableAction);
								handlerAction = null;
								runnableAction = null;
							}
						}
						// Change the keyboard to the previous keyboard (if there are more than 1 keyboards)
						iteractionKeyboards.remove(iteractionKeyboards.size() - 1);
						if (iteractionKeyboards.size() == 1) {
							// Go to the previous table and verify if we have to left the action open or not
							if (writtenElements.size() == 0) {
								deleteButton.setOnClickListener(null);
								deleteButton.setOnLongClickListener(null);
								isDeleteButtonClickable = false;
								deleteButton.setBackgroundColor(Color.BLACK);

							} else {
								deleteButton.setOnClickListener(this);
								deleteButton.setOnLongClickListener(this);
							}
						}

						String file = iteractionKeyboards.get(iteractionKeyboards.size() - 1);
						getKeyboardSelected(file);

					} else
						finish();
				}

			}

			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

}
