/*
 * Runs a spoken tutorial screen with ten sample text buttons, paged by a preference-set count,
 * plus Home, Close, Previous and Next. Once the speech engine starts, onInit queues the opening
 * prompts. A step machine then advances only on the expected press, in the order any text button,
 * Home, Close, Previous, Next; after that Home exits and Previous/Next change page. Presses come
 * as plain clicks in Accessibility feedback mode, otherwise through one touch listener that
 * hit-tests raw coordinates. Every field but the press timer is static, and setPhone,
 * loadTextButtons and setButtons run in that order to refresh them.
 */
package net.telverel.GeorgieLauncher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import net.telverel.GeorgieLibrary.ALSColors;
import net.telverel.GeorgieLibrary.ALSHelper;
import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

//Tutorial Page 2 Activity
public class ALSTutorialPage02Activity extends Activity implements OnUtteranceCompletedListener, OnInitListener {
	
	/**
	 * Only this request code is tested in onActivityResult; a result for any other code takes the
	 * refresh branch there, whatever its value.
	 */
	private final static int RESULT_CHECK_TTS_DATA = 1;
	private final static int RESULT_NEW_DESTINATION = 2;
	private final static int RESULT_PRESET_DESTINATIONS = 3;
	private final static int RESULT_RECENT_DESTINATIONS = 4;
	private final static int RESULT_DIRECTIONS = 5;
	private final static int RESULT_SETTINGS = 6;
	
	// Tutorial steps
	private final static int STATE_5_BUTTONS = 1;
	/**
	 * The tutorial moves through these values in numeric order: any text button moves 1 to 2, Home
	 * 2 to 3, Close 3 to 4, Previous 4 to 5 and Next 5 to 10, after which the controls behave
	 * normally.
	 */
	private final static int STATE_HOME_BUTTON = 2;
	private final static int STATE_CLOSE_BUTTON = 3;
	private final static int STATE_PREVIOUS_BUTTON = 4;
	private final static int STATE_NEXT_BUTTON = 5;
	private final static int STATE_NORMAL = 10;
	
	/**
	 * These fields are static, so their values outlive an activity instance and carry into the
	 * next one in the same process until overwritten; context, window and resources are set in
	 * onCreate, and the static setPhone depends on them.
	 */
	private static ContentResolver contentResolver = null;	
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;
	private static String screenNameSpoken = "";
	private static int pageNumber = 0;
	private static int lastPageNumber = 0;
	private static ImageView imageView = null;
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	private static TextView btnNoFocus = null;
	private static TextView btn1 = null;
	private static TextView btn2 = null;
	private static TextView btn3 = null;
	private static TextView btn4 = null;
	private static TextView btn5 = null;
	private static TextView btn6 = null;
	private static TextView btn7 = null;
	private static TextView btn8 = null;
	private static TextView btn9 = null;
	private static ImageButton btnHome = null;
	private static ImageButton btnClose = null;
	private static ImageButton btnPrevious = null;
	private static ImageButton btnNext = null;
	/**
	 * Number of distinct controls entered during one single-finger touch: 1 on down, raised on
	 * each slide onto a new control, cleared on release; the hold timer lowers it instead of
	 * sounding its cue while it is above 1.
	 */
	private static int buttonCount = 0;
	/**
	 * Matches the seven text-button slots btn1 to btn7 in the layout.
	 */
	private static int maxButtonsPerPage = 7;
	/**
	 * Overwritten from preferences in onCreate and setPhone; all page arithmetic divides by it.
	 */
	private static int noOfButtonsPerPage = 5;
	/**
	 * Control announced last in the current touch; a move only re-announces when the newly hit
	 * control differs from it.
	 */
	private static int currentButtonNo = -1;
	/**
	 * Hit-test result for the latest touch event: -1 for nothing, a 0-based index into the button
	 * arrays for a text slot, or 1000, 1001, 1002 and 1003 for Home, Previous, Next and Close.
	 */
	private static int thisButtonNo = -1;
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int singleFontSize = 0;
	private static int doubleFontSize = 0;
	private static int iconSize = 0;
	/**
	 * Set false by loadTextButtons, so the icon branches of the select and deselect methods are
	 * skipped and text is centred.
	 */
	private static Boolean showIcons = true;
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;
	private static Calendar buttonDownTime = null;
	/**
	 * Null until the current control's speech has finished, or set at once when feedback is not
	 * Speech; buttonUp ignores a release while it is null.
	 */
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	/**
	 * Fingers currently down in the custom touch handler; twoFinger stays true once a second
	 * finger has landed, so lifting back to one finger still blocks activation on release.
	 */
	private static int noOfFingers = 0;
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;
	private static int resumeCount = 0;
	/**
	 * Shared by all buttons: the matte-scheme branches of setTextButtonDeselected set it to DST,
	 * and the fallback colour branches of both select and deselect apply whatever value it holds,
	 * DST_ATOP until then.
	 */
	private static PorterDuff.Mode porterDuffMode = Mode.DST_ATOP;
	private static Boolean optionsMenuDisplayed = false;

	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;
	private static int colorScheme = 0;
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;

	public static TextToSpeech textToSpeech = null;
	private static AudioManager audioManager = null;
	private static String currentAddress = null;
	public static Vibrator vibrator = null;
	/**
	 * Read from Settings.Secure in onCreate; 0 means the platform reports accessibility as off.
	 */
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";
	
	/**
	 * Capacity of the four per-button arrays; loadTextButtons fills ten entries, and more than
	 * twenty would run past the end.
	 */
	private static int maxButtons = 20;
	private static String buttonDisplay[] = new String[maxButtons];
	private static String buttonSpoken[] = new String[maxButtons];
	private static String buttonData[] = new String[maxButtons];
	private static Drawable buttonIcon[] = new Drawable[maxButtons];

	/**
	 * Count of filled entries; loadTextButtons resets it to 0 and refills, so repeated loads
	 * replace entries instead of appending. Every index check compares against it.
	 */
	private static int noOfButtons = 0;

	/**
	 * Current tutorial step, one of the STATE_ values. It is 0 on first launch, which matches no
	 * step, until onInit sets STATE_5_BUTTONS, and being static it keeps its step across
	 * instances.
	 */
	private static int state = 0;

	/**
	 * The one pending hold timer for this instance; starting a new one cancels the old one if it
	 * is still running.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;

	/**
	 * Rebuilds the button arrays from string and drawable resources and sets icon size, font size
	 * and typeface; it reads context and resources, so onCreate must have set them.
	 */
	private void loadTextButtons() {
		iconSize = ALSHelper.getButtonIconSize();
		// ALSHelper picks the font size from the configured number of buttons per page.
		fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

		// Icons are built below but never drawn while this stays false.
		showIcons = false;
		screenNameSpoken = getString(R.string.tutorialScreen2Spoken);

		// Each call restarts at index 0, so entries from an earlier load are overwritten.
		noOfButtons = 0;

		// ---------------------------------------------
		buttonDisplay[noOfButtons] = getString(R.string.tutorialScreen2Button1Display);
		buttonSpoken[noOfButtons] = getString(R.string.tutorialScreen2Button1Spoken);
		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_add);
		// Every entry gets its own mutable ARGB_8888 bitmap copy and its own BitmapDrawable, so a
		// colour filter set on one icon stays on that icon.
		bitmap = bitmap.copy(Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		// setCompoundDrawables draws a drawable with its bounds as set, so each icon is sized to
		// an iconSize square here.
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		// noOfButtons serves as the next free index and, after the last block, as the total.
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.tutorialScreen2Button2Display);
		buttonSpoken[noOfButtons] = getString(R.string.tutorialScreen2Button2Spoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_list_2col);
		bitmap = bitmap.copy(Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.tutorialScreen2Button3Display);
		buttonSpoken[noOfButtons] = getString(R.string.tutorialScreen2Button3Spoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_list_1col);
		bitmap = bitmap.copy(Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.tutorialScreen2Button4Display);
		buttonSpoken[noOfButtons] = getString(R.string.tutorialScreen2Button4Spoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_list_1col);
		bitmap = bitmap.copy(Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.tutorialScreen2Button5Display);
		buttonSpoken[noOfButtons] = getString(R.string.tutorialScreen2Button5Spoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_list_1col);
		bitmap = bitmap.copy(Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.tutorialScreen2Button6Display);
		buttonSpoken[noOfButtons] = getString(R.string.tutorialScreen2Button6Spoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_list_1col);
		bitmap = bitmap.copy(Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.tutorialScreen2Button7Display);
		buttonSpoken[noOfButtons] = getString(R.string.tutorialScreen2Button7Spoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_list_1col);
		bitmap = bitmap.copy(Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.tutorialScreen2Button8Display);
		buttonSpoken[noOfButtons] = getString(R.string.tutorialScreen2Button8Spoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_list_1col);
		bitmap = bitmap.copy(Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.tutorialScreen2Button9Display);
		buttonSpoken[noOfButtons] = getString(R.string.tutorialScreen2Button9Spoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_list_1col);
		bitmap = bitmap.copy(Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.tutorialScreen2Button10Display);
		buttonSpoken[noOfButtons] = getString(R.string.tutorialScreen2Button10Spoken);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_list_1col);
		bitmap = bitmap.copy(Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		// After this block noOfButtons is 10; at five per page that makes pages 0 and 1.
		noOfButtons++;
		// ---------------------------------------------
	}

	/**
	 * Click handler for text buttons in Accessibility mode. Only in STATE_5_BUTTONS does it queue
	 * prompts 4 to 6 and move to STATE_HOME_BUTTON; in every other step the press does nothing,
	 * whichever button it was.
	 */
	private void accessibilityButtonPressed( TextView button) {
		{
			if (state == STATE_5_BUTTONS) {
			ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt4Spoken));
			ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt5Spoken));
			ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt6Spoken));
			state = STATE_HOME_BUTTON;
		}
		}
	}

	/**
	 * Touch-path counterpart of accessibilityButtonPressed, reached from buttonUp for any hit that
	 * is not one of the 1000 to 1003 codes; the step change does not depend on which button was
	 * hit.
	 */
	private void georgieButtonPressed(String button) {
		{
			if (state == STATE_5_BUTTONS) {
			ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt4Spoken));
			ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt5Spoken));
			ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt6Spoken));
			state = STATE_HOME_BUTTON;
		}
	}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of a speech-data check: on pass, replace the engine; otherwise start the
		// platform's installer for speech data.
		if (requestCode == RESULT_CHECK_TTS_DATA) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// success, create the TTS instance
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this, this);
			} 
			else {
				// missing data, install it
				Intent installTTSIntent = new Intent();
				installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		}
		else {
			// Return from any other activity: recreate the engine (again re-running onInit and
			// resetting the tutorial step), go back to the last page reached by paging, then
			// refresh colours, button data, visibility and highlighting in the required order.
			if (textToSpeech != null) textToSpeech.shutdown();
			textToSpeech = new TextToSpeech(this, this);
			pageNumber = lastPageNumber;
			setPhone();
			loadTextButtons();
			setButtons(pageNumber);
			setAllButtonsDeselected();
			onActivityResultCallback(requestCode, resultCode, data);
		}
	}

	private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
	}

	//Called When Activity is First Started
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alsbuttons);
	    // Static context, window and resources are set first because setPhone and loadTextButtons,
	    // both called later in this method, read them.
	    context = this;
	    window = this.getWindow();
	    resources = getResources();
		alsHelper = new ALSHelper(this);

		//Get Display Metrics Here
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// ALSHelper keeps the screen size; the swipe threshold in the touch handler reads the
		// height back from it.
		ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

		//Load Settings and Preferences Here
		SharedPreferences sp = getSharedPreferences("GEORGIE_PREFERENCES", Activity.MODE_WORLD_READABLE);
		alsPreferences = new ALSPreferences(sp);
		alsSettings = new ALSSettings(sp);
		alsColors = new ALSColors();
		colorScheme = alsPreferences.getColorScheme();

		//Set Screen Brightness Level Here
		LayoutParams layout = this.getWindow().getAttributes();
		// screenBrightness takes a 0.0 to 1.0 fraction, so the level is divided by 255: a level of
		// 255 gives 1.0 and a level of 51 gives 0.2.
		layout.screenBrightness = ((float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness())) / 255F;
		this.getWindow().setAttributes(layout);

		//Turn off Key Guard Here
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// The keyguard is disabled through the KeyguardLock API, in addition to the
		// keyguard-dismiss window flag set below.
		KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
		keyguardLock.disableKeyguard();

		//Set Full Screen Mode, shown over the lock screen
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD,
				LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD);

		//Set Buttons and Settings Here
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

		//Set Media Levels Here
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The music-stream volume is only written when it differs; flag 0 shows no volume UI and
		// plays no sound.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		
		//Get Vibrator Here
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// Engine start-up is asynchronous: onInit runs later, queues the opening prompts and sets
		// the first tutorial step.
		textToSpeech = new TextToSpeech(this, this);
		resources = getResources();
		
		// This view receives the custom touch listener, and setPhone sets its background.
		imageView = (ImageView) findViewById(R.id.alsbuttons);
		
		btnNoFocus = (TextView) findViewById(R.id.btnNoFocus);
		btn1 = (TextView) findViewById(R.id.btn1);
		btn2 = (TextView) findViewById(R.id.btn2);
		btn3 = (TextView) findViewById(R.id.btn3);
		btn4 = (TextView) findViewById(R.id.btn4);
		btn5 = (TextView) findViewById(R.id.btn5);
		btn6 = (TextView) findViewById(R.id.btn6);
		btn7 = (TextView) findViewById(R.id.btn7);

		// Each navigation button gets its icon and a content description for accessibility
		// services.
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(getString(R.string.homeButtonSpoken));
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnPrevious.setImageResource(R.drawable.ic_previous_white);
		btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription(getString(R.string.nextButtonSpoken));
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(getString(R.string.closeButtonSpoken));
		
		// The default argument of 0 also covers a missing setting, which counts as accessibility
		// off.
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		
		// With accessibility off, level 1 is saved at once. With it on, Ice Cream Sandwich and
		// later get level 3 and the feedback type is forced to Accessibility and saved; older
		// releases get level 2 and keep their feedback type.
		if (isAccessibilityEnabled == 0) {
			ALSHelper.setAccessibilityLevel(1);
			alsPreferences.savePreferences();
		}
		else {
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ALSHelper.setAccessibilityLevel(3);
				ALSPreferences.setFeedbackType("Accessibility");
				alsPreferences.savePreferences();
			}
			else {
				ALSHelper.setAccessibilityLevel(2);
			}
		}

		//Get List of Text Buttons Here
		pageNumber = 0;
		// setPhone must come after the accessibility block because it re-reads feedbackType, so a
		// type forced to Accessibility above is what the check below sees.
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
		
		// In Accessibility mode each view handles its own clicks; every other feedback type uses
		// the custom touch path in the else branch.
		if (feedbackType.equals("Accessibility")) {
			// Set Action for Each Text View Button Here
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn1);
				}
			});
	
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn2);
				}
			});
	
			btn3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn3);
				}
			});
	
			btn4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn4);
				}
			});
	
			btn5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn5);
				}
			});
	
			btn6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn6);
				}
			});

			btn7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn7);
				}
			});
			
			// Navigation clicks reach the same step logic as the touch path's release handling,
			// through homePage, previousPage, nextPage and closePage.
			btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					homePage();
				}
			});
			
			btnPrevious.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					previousPage();
				}
			});
	
			btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nextPage();
				}
			});

			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closePage();
				}
			});
		}
		else {
			// The buttons are made non-clickable so they do not handle the touches themselves; the
			// image view's listener decides which control is under the finger.
			btn1.setClickable(false);
			btn1.setLongClickable(false);
			btn2.setClickable(false);
			btn2.setLongClickable(false);
			btn3.setClickable(false);
			btn3.setLongClickable(false);
			btn4.setClickable(false);
			btn4.setLongClickable(false);
			btn5.setClickable(false);
			btn5.setLongClickable(false);
			btn6.setClickable(false);
			btn6.setLongClickable(false);
			btn7.setClickable(false);
			btn7.setLongClickable(false);
			btnHome.setClickable(false);
			btnHome.setLongClickable(false);
			btnPrevious.setClickable(false);
			btnPrevious.setLongClickable(false);
			btnNext.setClickable(false);
			btnNext.setLongClickable(false);
			btnClose.setClickable(false);
			btnClose.setLongClickable(false);

			// Runs for every touch event. It first hit-tests the raw point against each control
			// that can be active, keeping the last match in thisButtonNo, then acts on the event's
			// action. Both of its returns give true, so the view keeps receiving the rest of the
			// gesture.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					// Raw coordinates are relative to the screen, which matches the
					// getLocationOnScreen rectangles used for each control.
					int xPos = (int) event.getRawX();
					int yPos = (int) event.getRawY();
					int screenPos[] = new int[2];
					int x1=0;
					int x2=0;
					int y1=0;
					int y2=0;

					// Masking drops the pointer-index bits, so multi-touch actions compare equal
					// to the ACTION_ constants.
					int motion = action & MotionEvent.ACTION_MASK;
	
					// Ignore touches while the tutorial is speaking
					if ((GeorgieMainActivity.inTutorial) && (textToSpeech.isSpeaking())) return true;

					// Defaults for a touch that lands on no control; each matching test below
					// overwrites them, so a later match wins.
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);
					// Text buttons shrink horizontally by the margin on each side: a button at x 0
					// and 480 pixels wide, with a margin of 20, counts only x 20 to 460. Home and
					// Close below use their full width.
					btn1.getLocationOnScreen(screenPos);
					x1 = screenPos[0] + ALSSettings.getMargin();
					x2 = screenPos[0] + btn1.getWidth() - ALSSettings.getMargin();
					y1 = screenPos[1];
					y2 = screenPos[1] + btn1.getHeight();

					if ( ((x1 <= xPos) && (xPos <= x2)) && ((y1 <= yPos) && (yPos <= y2)) ) {
						// The array index is the page times buttons per page plus the slot: on
						// page 1 at five per page, this slot is entry 5. A blank slot past the
						// last entry still sets thisButtonNo, so a press there speaks the
						// no-button text, but it is not highlighted.
						thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
						if (thisButtonNo< noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}
					// Slots beyond the configured buttons per page are GONE and are not tested.
					if (noOfButtonsPerPage > 1) {
						btn2.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn2.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn2.getHeight();
						if ( ((x1 <= xPos) && (xPos <= x2)) && ((y1 <= yPos) && (yPos <= y2)) ) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 1;
							if (thisButtonNo< noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn2, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 2) {
						btn3.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn3.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn3.getHeight();
						if ( ((x1 <= xPos) && (xPos <= x2)) && ((y1 <= yPos) && (yPos <= y2)) ) {
							// Example: page 1 at five per page maps this slot to entry 7, the
							// eighth button.
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 2;
							if (thisButtonNo< noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn3, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 3) {
						btn4.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn4.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn4.getHeight();
						if ( ((x1 <= xPos) && (xPos <= x2)) && ((y1 <= yPos) && (yPos <= y2)) ) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 3;
							if (thisButtonNo< noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn4, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 4) {
						btn5.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn5.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn5.getHeight();
						if ( ((x1 <= xPos) && (xPos <= x2)) && ((y1 <= yPos) && (yPos <= y2)) ) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 4;
							if (thisButtonNo< noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn5, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 5) {
						btn6.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn6.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn6.getHeight();
						if ( ((x1 <= xPos) && (xPos <= x2)) && ((y1 <= yPos) && (yPos <= y2)) ) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 5;
							if (thisButtonNo< noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn6, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 6) {
						btn7.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btn7.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btn7.getHeight();
						if ( ((x1 <= xPos) && (xPos <= x2)) && ((y1 <= yPos) && (yPos <= y2)) ) {
							thisButtonNo = (pageNumber * maxButtonsPerPage) + 6;
							if (thisButtonNo< noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					}

					btnHome.getLocationOnScreen(screenPos);
					x1 = screenPos[0];
					x2 = screenPos[0] + btnHome.getWidth();
					y1 = screenPos[1];
					y2 = screenPos[1] + btnHome.getHeight();
					if ( ((x1 <= xPos) && (xPos <= x2)) && ((y1 <= yPos) && (yPos <= y2)) ) {
						// 1000 to 1003 are the codes buttonUp tests for the navigation controls;
						// they cannot clash with text indices, which stay below twenty.
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}

					// Previous can only be hit on pages after the first, or during the tutorial
					// step that asks for it.
					if ( (state == STATE_PREVIOUS_BUTTON) || (pageNumber > 0) ) {
						btnPrevious.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btnPrevious.getHeight();
						if ( ((x1 <= xPos) && (xPos <= x2)) && ((y1 <= yPos) && (yPos <= y2)) ) {
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// Next can be hit while a later page exists or during its tutorial step. The
					// last page index is (noOfButtons - 1) / noOfButtonsPerPage: ten buttons at
					// five per page gives 9 / 5 = 1.
					if ( (state == STATE_NEXT_BUTTON) || (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) ){
						btnNext.getLocationOnScreen(screenPos);
						x1 = screenPos[0] + ALSSettings.getMargin();
						x2 = screenPos[0] + btnNext.getWidth() - ALSSettings.getMargin();
						y1 = screenPos[1];
						y2 = screenPos[1] + btnNext.getHeight();
						if ( ((x1 <= xPos) && (xPos <= x2)) && ((y1 <= yPos) && (yPos <= y2)) ) {
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					btnClose.getLocationOnScreen(screenPos);
					x1 = screenPos[0];
					x2 = screenPos[0] + btnClose.getWidth();
					y1 = screenPos[1];
					y2 = screenPos[1] + btnClose.getHeight();
					if ( ((x1 <= xPos) && (xPos <= x2)) && ((y1 <= yPos) && (yPos <= y2)) ) {
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}

					// A new touch records the hit as the announced control, resets the finger and
					// swipe bookkeeping, and announces only if a control was hit.
					if (motion == MotionEvent.ACTION_DOWN) {
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = xPos;
						downY = yPos;
						buttonCount = 1;
						if (thisButtonNo>-1) {
							buttonDown(xPos, yPos);
							
							if (ALSPreferences.getFeedbackType().equals("Click")) {
								// QUEUE_FLUSH drops anything queued on the engine, so the click
								// plays at once.
								textToSpeech.addEarcon("clickdown",ALS.getPackageName(),R.raw.clickdown);
								textToSpeech.playEarcon("clickdown",TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}

					// A second finger marks the whole touch as two-finger, so the release will not
					// activate a control.
					if (motion == MotionEvent.ACTION_POINTER_DOWN) {
						noOfFingers++;
						twoFinger = true;
					}

					if (motion == MotionEvent.ACTION_MOVE) {
						// Sliding with one finger onto a different control announces it and counts
						// it; moving within the same control or onto empty space does nothing
						// here.
						if ( (noOfFingers == 1) && (thisButtonNo>-1) && (thisButtonNo != currentButtonNo) ) {
							currentButtonNo = thisButtonNo;
							buttonCount++;
							buttonDown(xPos, yPos);
							if (ALSPreferences.getFeedbackType().equals("Click")) {
								if (thisButtonNo>-1) {
									textToSpeech.addEarcon("clickdown",ALS.getPackageName(),R.raw.clickdown);
									// QUEUE_ADD plays this click after anything already queued
									// instead of cutting it off.
									textToSpeech.playEarcon("clickdown",TextToSpeech.QUEUE_ADD, null);
								}
							}
						}
					}

					if (motion == MotionEvent.ACTION_UP) {
						if (ALSPreferences.getFeedbackType().equals("Click")) {
							if (thisButtonNo>-1) {
								textToSpeech.addEarcon("clickup",ALS.getPackageName(),R.raw.clickup);
								textToSpeech.playEarcon("clickup",TextToSpeech.QUEUE_FLUSH, null);
							}
						}
						setAllButtonsDeselected();
						// twoFinger blocks activation even when the second finger was lifted
						// before the first.
						if ((noOfFingers == 1) && !twoFinger) {
							buttonUp(xPos, yPos);
						}
						buttonCount = 0;
						noOfFingers = 0;
					}

					// Two finger swipe down/up changes page
					if (motion == MotionEvent.ACTION_POINTER_UP) {
						noOfFingers--;
						// Distance is measured from the first finger's down point. With an 800
						// pixel screen and a percentage of 0.25, a downward move over 200 pixels
						// calls previousPage and an upward one over 200 pixels calls nextPage;
						// only one of the two can fire.
						if ((yPos - downY) > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage()) ) {
							previousPage();
						}
						else if ((downY - yPos) > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage()) ) {
							nextPage();
						}
					}

					// No hit: clear any highlight left from an earlier event.
					if (thisButtonNo == -1) {
						setAllButtonsDeselected();
					}
					return true;			
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	// Called after onStart and onRestart
	@Override
	public void onResume() {
		// Each return to the foreground shows page 0 and rebuilds colours, button data, visibility
		// and highlighting.
		super.onResume();
		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
		setAllButtonsDeselected();
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accEvent) {
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The event still goes through normal dispatch, but the caller is told that every key was
		// handled.
		super.dispatchKeyEvent(event);
		return true;		
	}

	@Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press on Home is consumed here.
		if (keyCode == KeyEvent.KEYCODE_HOME) return true;
		else return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// First presses of Search and the volume keys are consumed here; held-down repeats, with a
		// repeat count above 0, fall through to the default handling.
		if (( (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
			|| ( (keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0)) 
			|| ( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0)) ) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Refreshes display and audio state from preferences: it picks the four button colours,
	 * applies brightness and music volume, re-reads mode, level, feedback type and buttons per
	 * page, and sets the image view's background. It needs window, audioManager, imageView and
	 * alsColors from onCreate.
	 */
	private static void setPhone() {
		colorScheme = ALSPreferences.getColorScheme();
		// With brightness Off every colour is black and setButtons also hides the text buttons;
		// hit testing still runs on the invisible views.
		if (ALSPreferences.getBrightness().equals("Off")) {
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;			
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		}
		else {
			// The four colour arrays are indexed by scheme number, so colorScheme must be a valid
			// index into each.
			selectedTextColor = alsColors.selectedTextColor[colorScheme];
			deselectedTextColor = alsColors.deselectedTextColor[colorScheme];
			selectedBackground = alsColors.selectedBackground[colorScheme];
			deselectedBackground = alsColors.deselectedBackground[colorScheme];
		}

		LayoutParams layout = window.getAttributes();
		layout.screenBrightness = ((float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness())) / 255F;
		window.setAttributes(layout);

		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}

		// A deselected background of 0, fully transparent as an Android colour, selects the image
		// file from Georgie/etc on external storage; any other colour gets a plain black
		// background. A null file name leaves the current background.
		if (deselectedBackground == 0) {
			String fileName = ALSPreferences.getBackgroundImage();
			if (fileName != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + fileName);
				Drawable drawable = new BitmapDrawable(resources, bitmap);
				imageView.setBackgroundDrawable(drawable);
			}
		}
		else {
			imageView.setBackgroundColor(Color.BLACK);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Speech is stopped first, then the engine is shut down to release it.
		if (textToSpeech != null && textToSpeech.isSpeaking()) textToSpeech.stop();
		if (textToSpeech != null) textToSpeech.shutdown();
	}
	
	//Set Buttons
	private void setButtons(int pageNo) {
		// Each of the seven slots is GONE when beyond the buttons per page, INVISIBLE but still
		// taking its space when its entry is past the end or brightness is Off, and otherwise
		// filled and shown. At three per page, page 3 of ten buttons shows entry 9 on btn1 while
		// btn2 and btn3 are invisible.
		if (noOfButtonsPerPage>0) {
			if (((noOfButtonsPerPage * pageNo) + 0)< noOfButtons && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn1, ((noOfButtonsPerPage * pageNo) + 0));
				btn1.setVisibility(View.VISIBLE);
			}
			else btn1.setVisibility(View.INVISIBLE);
		}
		else btn1.setVisibility(View.GONE);
		
		if (noOfButtonsPerPage>1) {
			if (((noOfButtonsPerPage * pageNo) + 1)< noOfButtons && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn2, ((noOfButtonsPerPage * pageNo) + 1));
				btn2.setVisibility(View.VISIBLE);
			}
			else btn2.setVisibility(View.INVISIBLE);
		}
		else btn2.setVisibility(View.GONE);
		
		if (noOfButtonsPerPage>2) {
			if (((noOfButtonsPerPage * pageNo) + 2)< noOfButtons && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn3, ((noOfButtonsPerPage * pageNo) + 2));
				btn3.setVisibility(View.VISIBLE);
			}
			else btn3.setVisibility(View.INVISIBLE);
		}
		else btn3.setVisibility(View.GONE);
		
		if (noOfButtonsPerPage>3) {
			if (((noOfButtonsPerPage * pageNo) + 3)< noOfButtons && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn4, ((noOfButtonsPerPage * pageNo) + 3));
				btn4.setVisibility(View.VISIBLE);
			}
			else btn4.setVisibility(View.INVISIBLE);
		}
		else btn4.setVisibility(View.GONE);
		
		if (noOfButtonsPerPage>4) {
			if (((noOfButtonsPerPage * pageNo) + 4)< noOfButtons && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn5, ((noOfButtonsPerPage * pageNo) + 4));
				btn5.setVisibility(View.VISIBLE);
			}
			else btn5.setVisibility(View.INVISIBLE);
		}
		else btn5.setVisibility(View.GONE);
		
		if (noOfButtonsPerPage>5) {
			if (((noOfButtonsPerPage * pageNo) + 5)< noOfButtons && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn6, ((noOfButtonsPerPage * pageNo) + 5));
				btn6.setVisibility(View.VISIBLE);
			}
			else btn6.setVisibility(View.INVISIBLE);
		}
		else btn6.setVisibility(View.GONE);

		if (noOfButtonsPerPage>6) {
			if (((noOfButtonsPerPage * pageNo) + 6)< noOfButtons && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn7, ((noOfButtonsPerPage * pageNo) + 6));
				btn7.setVisibility(View.VISIBLE);
			}
			else btn7.setVisibility(View.INVISIBLE);
		}
		else btn7.setVisibility(View.GONE);

		// The navigation buttons are always shown; the page argument does not change them.
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();
		// Focus goes to the first slot after every refresh.
		btn1.requestFocus();
	}
	
	/**
	 * Paints a text button in the highlight colours; an index past the end is ignored and the view
	 * keeps its previous look.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo) {
		if (buttonNo< noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);
		    // With icons on, fewer than three buttons per page puts the icon above the text, a
		    // country setting of AE puts it on the right, and any other case puts it on the left.
		    if (showIcons) {
		    	buttonIcon[buttonNo].setColorFilter(selectedTextColor, Mode.MULTIPLY);
		    	if (ALSPreferences.getNoOfButtons()<3) {
		    		button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
		   			button.setGravity(Gravity.CENTER);
		   		}
		    	else if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
		    		button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
		   			button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		    	}
		    	else {
		    		button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
		   			button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		    	}
		    }
		    else {
	    		button.setGravity(Gravity.CENTER);
		    }

		    // Schemes 0, 5 and 15 to 19 use a matte drawable tinted by multiplying with the
		    // highlight colour; any other scheme adds 2 pixels of left padding and filters the
		    // plain colour background with the shared porterDuffMode.
		    if (colorScheme == 0) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		    }
		    else if (colorScheme == 5) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		    }
		    else if (colorScheme == 15) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		    }
		    else if (colorScheme == 16) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		    }
		    else if (colorScheme == 17) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		    }
		    else if (colorScheme == 18) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		    }
		    else if (colorScheme == 19) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		    }
		    else {
		       	button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
		    }
		}
	}
	
	/**
	 * Same layout as setTextButtonSelected but with the normal colours. For the matte schemes the
	 * drawable is set without a tint and porterDuffMode becomes DST; the fallback filters the
	 * colour background with porterDuffMode.
	 */
	private void setTextButtonDeselected(TextView button, int buttonNo) {
		if (buttonNo< noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(deselectedTextColor);
			button.setBackgroundColor(deselectedBackground);
		    if (showIcons) {
		    	buttonIcon[buttonNo].setColorFilter(deselectedTextColor, Mode.MULTIPLY);
		    	if (ALSPreferences.getNoOfButtons()<3) {
		    		button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
		   			button.setGravity(Gravity.CENTER);
		    	}
		    	else if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
		    		button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
		   			button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		    	}
		    	else {
		    		button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
		   			button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		    	}
		    }
		    else {
	    		button.setGravity(Gravity.CENTER);
		    }

		    if (colorScheme == 0) {
		    	porterDuffMode = Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
		    }
		    else if (colorScheme == 5) {
		    	porterDuffMode = Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
		    }
		    else if (colorScheme == 15) {
		    	porterDuffMode = Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
		    }
		    else if (colorScheme == 16) {
		    	porterDuffMode = Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
		    }
		    else if (colorScheme == 17) {
		    	porterDuffMode = Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
		    }
		    else if (colorScheme == 18) {
		    	porterDuffMode = Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
		    }
		    else if (colorScheme == 19) {
		    	porterDuffMode = Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
		    }
		    else {
		       	button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(deselectedBackground,porterDuffMode);
		    }
		}
	}
	
	/**
	 * Resets all seven slots on the current page to normal colours, visible or not;
	 * setTextButtonDeselected skips entries past the end. At five per page on page 0, the GONE
	 * btn6 and btn7 receive entries 5 and 6.
	 */
	private void setAllButtonsDeselected() {
		setTextButtonDeselected(btn1, ((noOfButtonsPerPage * pageNumber) + 0));
		setTextButtonDeselected(btn2, ((noOfButtonsPerPage * pageNumber) + 1));
		setTextButtonDeselected(btn3, ((noOfButtonsPerPage * pageNumber) + 2));
		setTextButtonDeselected(btn4, ((noOfButtonsPerPage * pageNumber) + 3));
		setTextButtonDeselected(btn5, ((noOfButtonsPerPage * pageNumber) + 4));
		setTextButtonDeselected(btn6, ((noOfButtonsPerPage * pageNumber) + 5));
		setTextButtonDeselected(btn7, ((noOfButtonsPerPage * pageNumber) + 6));
	}
	
	private void setHomeButton() {
		btnHome.setVisibility(View.VISIBLE);
	}
	
	private void setPreviousButton(ImageButton imageButton, int pageNo) {
		btnPrevious.setVisibility(View.VISIBLE);
	}
	
	private void setNextButton(ImageButton imageButton, int pageNo) {
		btnNext.setVisibility(View.VISIBLE);
	}
	
	private void setCloseButton() {
		btnClose.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Starts a press on the hit control: records the time and clears speechFinishedTime. In Speech
	 * mode it speaks the control with QUEUE_FLUSH, cutting off earlier speech, and uses the text
	 * as the utterance id so onUtteranceCompleted fires. Other modes mark speech as finished at
	 * once, so a release can act right away.
	 */
	public void buttonDown(float x, float y) {
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = x;
		downY = y;
		if (feedbackType.equals("Speech")) {
			if (textToSpeech != null) {
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, hash);
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
		}
		else {
			speechFinishedTime = Calendar.getInstance();
		}
	}
	
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
	}

	/**
	 * A timer that is still running is cancelled with an interrupt, which makes its sleep return
	 * 0, before a fresh one starts. Cancelled AsyncTasks report to onCancelled rather than
	 * onPostExecute, so only the latest timer acts.
	 */
	private void startButtonPressTimer() {
		if (alsButtonPressTimer != null && alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
			alsButtonPressTimer.cancel(true);
		}
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute(new String[0]);
	}
	
	/**
	 * Waits one activation period off the UI thread, then on the UI thread signals that a held
	 * control is ready.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
		protected void onPostExecute(Integer result) {
			Calendar rightNow = Calendar.getInstance();
			// Acts only if speech has finished, a control is hit, the sleep ran to the end and
			// exactly one finger is still down.
			if ( (speechFinishedTime != null) && (thisButtonNo!=-1) && (result == 1) && (noOfFingers == 1) ) {
				if ( (rightNow.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
					if (feedbackType.equals("Speech")==true) {
						// After sliding across several controls in one touch, each finished timer
						// lowers buttonCount instead of signalling, until it is back to 1.
						if (buttonCount>1) {
							buttonCount--;
						}
						else {
							// Writing the same volume again with FLAG_PLAY_SOUND makes the
							// platform play its volume tone, an audible cue once the hold has
							// reached the activation period.
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
						}
					}
				}
			}
		}
		@Override
		protected Integer doInBackground(String... spoken) {
			int returnResult = 0;
			try {
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			}
			catch (InterruptedException ie) {
				return 0;
			}		
			returnResult = 1;
			return returnResult;
		}
	}
	
	/**
	 * Acts on release only once speech has finished. Click and None feedback act at once; other
	 * types need the finger held past the activation period after speech ended. With a 1000 ms
	 * period, lifting 1500 ms after speech activates and lifting after 600 ms does nothing.
	 * Coordinates and speechFinishedTime are then cleared for the next press.
	 */
	private void buttonUp(float x, float y) {
		buttonUpTime = Calendar.getInstance();
		if (speechFinishedTime!= null) {
			if ((feedbackType.equals("Click")) ||
					(feedbackType.equals("None")) ||
					(((buttonUpTime.getTimeInMillis()) - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))) {
				// Home exits the tutorial with RESULT_OK in normal use, moves from the Home step
				// to the Close step, and in any other step queues a reminder prompt.
				if (thisButtonNo == 1000) {
					if (state == STATE_NORMAL) {
						GeorgieMainActivity.inTutorial = false;
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
					else if (state == STATE_HOME_BUTTON) {
						ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt7Spoken));
						ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt8Spoken));
						ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt9Spoken));
						state = STATE_CLOSE_BUTTON;
					}
					else {
						ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt10Spoken));
					}
				}
				else if (thisButtonNo == 1001) {
					if (state == STATE_NORMAL) {
						if (pageNumber > 0) {
							pageNumber--;
							lastPageNumber = pageNumber;
							// Both press times are reset to now after paging.
							buttonDownTime = buttonUpTime = Calendar.getInstance();
							// The page count rounds up: ten buttons at five per page gives (10 +
							// 4) / 5 = 2, so going back to index 0 announces Tutorial page 1 of 2.
							ALSHelper.addSpeech(textToSpeech, "Tutorial page " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
							setButtons(pageNumber);
						}
					}
					else if (state == STATE_PREVIOUS_BUTTON) {
						ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt11Spoken));
						ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt12Spoken));
						ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt13Spoken));
						state = STATE_NEXT_BUTTON;
					}
					else {
						ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt14Spoken));
					}
				}
				else if (thisButtonNo == 1002) {
					if (state == STATE_NORMAL) {
						// Only advances while a later page exists: with ten buttons at five per
						// page, index 1 is the last page.
						if (pageNumber < ((noOfButtons - 1)/ noOfButtonsPerPage)) {
							pageNumber++;
							lastPageNumber = pageNumber;
							buttonDownTime = buttonUpTime = Calendar.getInstance();
							ALSHelper.newSpeech(textToSpeech, "Tutorial page " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
							setButtons(pageNumber);
						}
					}
					else if (state == STATE_NEXT_BUTTON) {
						ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt19Spoken));
						ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt20Spoken));
						state = STATE_NORMAL;
					}
					else {
						ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt21Spoken));
					}
				}
				else if (thisButtonNo == 1003) {
					// Close never exits. It does nothing in normal use, moves from its step to the
					// Previous step, and in any other step queues a reminder.
					if (state != STATE_NORMAL) {
						if (state == STATE_CLOSE_BUTTON) {
							ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt15Spoken));
							ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt16Spoken));
							ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt17Spoken));
							state = STATE_PREVIOUS_BUTTON;
						}
						else {
							ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt18Spoken));
						}
					}
				}
				else {
					// Any other hit, including the index of a blank slot, counts as a text-button
					// press.
					georgieButtonPressed(thisButtonDisplay);
				}
			}
			upX = downX = upY =  downY = 0;
			speechFinishedTime = null;
		}
	}
	
	/**
	 * Click-path copy of buttonUp's Home branch, with the same step checks and the same exit.
	 */
	private void homePage() {
			if (state == STATE_NORMAL) {
				GeorgieMainActivity.inTutorial = false;
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			else if (state == STATE_HOME_BUTTON) {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt7Spoken));
				ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt8Spoken));
				ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt9Spoken));
				state = STATE_CLOSE_BUTTON;
			}
			else {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt10Spoken));
			}
	}

	/**
	 * Shared by the Previous click and a two-finger downward swipe. In normal use it goes back a
	 * page and announces the rounded-up page count, and it does nothing on page 0; during other
	 * steps a swipe gets the same prompts as a press.
	 */
	public void previousPage() {
			if (state == STATE_NORMAL) {
				if (pageNumber > 0) {
					pageNumber--;
					lastPageNumber = pageNumber;
					buttonDownTime = buttonUpTime = Calendar.getInstance();
					ALSHelper.addSpeech(textToSpeech, "Tutorial page " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
					setButtons(pageNumber);
				}
			}
			else if (state == STATE_PREVIOUS_BUTTON) {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt11Spoken));
				ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt12Spoken));
				ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt13Spoken));
				state = STATE_NEXT_BUTTON;
			}
			else {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt14Spoken));
			}
	}

	/**
	 * Shared by the Next click and an upward swipe, and mirrors buttonUp's Next branch. Passing
	 * its step sets STATE_NORMAL, which ends the guided part.
	 */
	public void nextPage() {
			if (state == STATE_NORMAL) {
				if (pageNumber < ((noOfButtons - 1)/ noOfButtonsPerPage)) {
					pageNumber++;
					lastPageNumber = pageNumber;
					buttonDownTime = buttonUpTime = Calendar.getInstance();
					ALSHelper.newSpeech(textToSpeech, "Tutorial page " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
					setButtons(pageNumber);
				}
			}
			else if (state == STATE_NEXT_BUTTON) {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt19Spoken));
				ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt20Spoken));
				state = STATE_NORMAL;
			}
			else {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt21Spoken));
			}
	}
	
	/**
	 * Click-path copy of buttonUp's Close branch; in normal use nothing happens.
	 */
	private void closePage() {
			if (state != STATE_NORMAL) {
				if (state == STATE_CLOSE_BUTTON) {
					ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt15Spoken));
					ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt16Spoken));
					ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt17Spoken));
					state = STATE_PREVIOUS_BUTTON;
				}
				else {
					ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt18Spoken));
				}
			}
	}

	@Override
	public void onInit(int status) {
		ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt1Spoken));
		ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt2Spoken));
		ALSHelper.addSpeech(textToSpeech, getString(R.string.tutorialScreen2Prompt3Spoken));
		state = STATE_5_BUTTONS;
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		// Runs on both gaining and losing focus, re-reading preferences and refreshing the buttons
		// so that settings changed elsewhere show on return.
		super.onWindowFocusChanged(hasFocus);
		setPhone();
		setButtons(pageNumber);
	}

}
