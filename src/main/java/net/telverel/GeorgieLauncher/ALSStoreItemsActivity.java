/*
 * Shows one category of recommended apps as a paged column of large text buttons that speak or
 * click as the finger moves, for users who rely on audio feedback. onCreate loads shared
 * preferences, applies brightness, volume and keyguard settings, and starts text-to-speech.
 * loadTextButtons fills parallel static arrays for the chosen category, and setButtons maps one
 * page of those arrays onto seven fixed views. Touch events either go to ordinary click listeners
 * (accessibility feedback) or to one touch listener on the background image. That listener
 * hit-tests every button, then buttonDown, the speech-completion timer and buttonUp decide whether
 * a release activates the item, changes page, goes home or closes.
 */
package net.telverel.GeorgieLauncher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import net.telverel.GeorgieLibrary.ALSColors;
import net.telverel.GeorgieLibrary.ALSHelper;
import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

/**
 * Also listens for text-to-speech start-up and utterance completion. Almost all state is static,
 * so it is shared by every instance of this activity and survives until the process ends.
 */
public class ALSStoreItemsActivity extends Activity  implements TextToSpeech.OnUtteranceCompletedListener,TextToSpeech.OnInitListener {

	// Result codes
	private static final int RESULT_CHECK_TTS_DATA = 1;
	private static final int RESULT_USER_LEVEL = 2;
	private static final int RESULT_COLORS = 3;
	private static final int RESULT_VOLUME = 4;
	private static final int RESULT_BRIGHTNESS = 5;
	private static final int RESULT_BUTTONS = 6;
	private static final int RESULT_FEEDBACK = 7;
	private static final int RESULT_INPUT = 8;
	private static final int RESULT_OUTPUT = 9;
	private static final int RESULT_FONTS = 10;
	private static final int RESULT_UNITS = 11;
	private static final int RESULT_HEARTBEAT = 12;

	// Declare some static (global) variables 
	private static ContentResolver contentResolver = null;
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;

	/**
	 * Spoken title of the current category; loadTextButtons sets it, and the page announcements
	 * add "page N of M" after it. If no category matches, it keeps its earlier value.
	 */
	private static String screenNameSpoken = "";
	/**
	 * Zero-based index of the page being shown. Item index = pageNumber * noOfButtonsPerPage +
	 * slot, so page 1 with 5 per page starts at item 5.
	 */
	private static int pageNumber = 0; 
	/**
	 * Copy of pageNumber kept by previousPage and nextPage, so onActivityResult can return to the
	 * same page after the item screen closes.
	 */
	private static int lastPageNumber = 0;

	// These are the dynamic images and text to be displayed on each screen
	private static ImageView imageView = null;

	/**
	 * Label and speech text for the element under the finger, refreshed on every touch event. They
	 * hold the "no button" strings when nothing is hit, or when a slot has no item.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";

	/**
	 * Invisible view that takes focus at the end of setButtons, so no real button starts out
	 * focused.
	 */
	private static TextView btnNoFocus = null;
	
	private static TextView btn1 = null;
	private static TextView btn2 = null;
	private static TextView btn3 = null;
	private static TextView btn4 = null;
	private static TextView btn5 = null;
	private static TextView btn6 = null;
	private static TextView btn7 = null;
	
	private static ImageButton btnHome = null;
	private static ImageButton btnClose = null;
	private static ImageButton btnPrevious = null;
	private static ImageButton btnNext = null;
	
	/**
	 * Counts how many different buttons the finger has passed over since it went down. ACTION_DOWN
	 * sets it to 1, each move onto a new button adds 1, and ACTION_UP sets it to 0. The timer then
	 * counts it back down.
	 */
	private static int buttonCount = 0;
	private static int maxButtonsPerPage = 7; // This is the maximum number of buttons that can be displayed on a page
	private static int noOfButtonsPerPage = 5;// This is what the user wants to display, down to a minimum of 1
	/**
	 * Button the finger was last over. ACTION_MOVE compares thisButtonNo with it so each button is
	 * announced only once, on entry.
	 */
	private static int currentButtonNo = -1;
	/**
	 * Hit-test result for the current event: an item index, 1000 for home, 1001 for previous, 1002
	 * for next, 1003 for close, or -1 for no button.
	 */
	private static int thisButtonNo = -1;
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int iconSize = 0;
	private static Boolean showIcons = true;
	
	// Easiest way to follow finger motion is to use X and Y coordinates
	private static float downX = 0;
	/**
	 * Raw screen position where the finger went down. ACTION_POINTER_UP compares the Y value with
	 * the current Y to detect a vertical swipe.
	 */
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;
	
	/**
	 * Timestamps for the press sequence. speechFinishedTime is the gate used by buttonUp: while it
	 * is null, a release does nothing.
	 */
	private static Calendar buttonDownTime = null;
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	
	private static int noOfFingers = 0; // Needs to be an int because two Fingers might release the screen at the same time giving two events in quick succession
	private static Boolean oneFinger = false;
	/**
	 * Becomes true once a second finger touches during a gesture and is cleared only by the next
	 * ACTION_DOWN. While it is true, the release counts as a swipe, not a press.
	 */
	private static Boolean twoFinger = false;
	
	private static int resumeCount = 0;
	
	/**
	 * Blend mode used to tint backgrounds for colour schemes that have no matte drawable.
	 * Deselecting a button in any listed matte scheme sets it to DST. The value then stays for
	 * later calls, including after the scheme changes.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

	private static Boolean optionsMenuDisplayed = false;
	
	// These saved settings are used throughout every Acitivity
	public static ALSSettings alsSettings = null;
	/**
	 * These helper objects are public and static, so other screens can reach them through this
	 * class once onCreate has run.
	 */
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;

	// These settings are required locally
	private static int colorScheme = 0;
	/**
	 * Colours for the current scheme, copied by setPhone from the ALSColors tables. They are all
	 * black when brightness is "Off".
	 */
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;

	/**
	 * Target music-stream volume after ALSSettings converts the stored preference. setPhone and
	 * the timer apply it.
	 */
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;

	// These declarations are needed for the Text to Speech engine
	public static TextToSpeech textToSpeech = null;

	/**
	 * Set in onCreate before setPhone runs. setPhone is static and uses it without a null check,
	 * so that order must be kept.
	 */
	private static AudioManager audioManager = null;

	public static Vibrator vibrator = null;

	// These declarations are needed to check if Accessibility is enabled
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";

	// Define some arrays to hold all the dynamic data that is loaded
	private static int maxButtons = 50;
	/**
	 * Parallel arrays indexed by item number: label, spoken text and icon. They hold up to 50
	 * entries, and only the first noOfButtons entries are valid.
	 */
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	/**
	 * Number of valid items loaded for the category. It is the upper bound for every index check
	 * in this class.
	 */
	private static int noOfButtons = 0;

	/**
	 * Category label from the launching intent. It is matched against the category display strings
	 * in loadTextButtons.
	 */
	private static String category = "";

	/**
	 * Latest delayed-activation task. startButtonPressTimer replaces it, cancelling it first if it
	 * is still running.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;
	
	/**
	 * Builds the screen in a fixed order. Helpers and preferences are set up first, because
	 * setPhone, loadTextButtons and setButtons read them. Views are looked up before setPhone,
	 * because setPhone uses imageView. Only then is one of the two input modes wired up, chosen by
	 * the feedback type.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Get the parameters
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alsbuttons);

		// Without extras, category keeps whatever static value it already held, initially empty,
		// so no category block matches.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			category = extras.getString("category");
		}

		// Save static objects passed between activities
		context = this;
		// Stored in static fields so the static setPhone can reach the window and resources.
		window = getWindow();
		resources = getResources();

		// Set up the helper and the screen resolution
		alsHelper = new ALSHelper(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Records the display size in pixels with ALSHelper. The swipe thresholds later use
		// ALSHelper.getScreenHeight.
		ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);
		// Get the preferences using phone specific private data
		Context c = context; // This ensures that c != null
		// Tries three sibling package names in the order listed, so the preferences come from the
		// first one installed. If none is found, this app's own context is used.
		// CONTEXT_IGNORE_SECURITY lets the other package's context be created without loading its
		// code securely.
		try {
			c = createPackageContext("net.telverel.GeorgieLite", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e1) {
			try {
				c = createPackageContext("net.telverel.GeorgieLauncher", Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e2) {
				try {
					c = createPackageContext("net.telverel.GeorgiePhone", Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e3) {
					// No other context can be found so just use ours
					c = context;
				}
			}
		}
		// In Launcher or other applications
		SharedPreferences personalPrefs = c.getSharedPreferences("GEORGIE_PREFERENCES",Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE);
		// ALSPreferences and ALSSettings both wrap the same SharedPreferences. The mode above adds
		// flags 1 and 2, giving 3, the same as OR-ing them because they share no bits.
		alsPreferences = new ALSPreferences(personalPrefs);
		alsSettings = new ALSSettings(personalPrefs);
		alsColors = new ALSColors();

		// Set the current colorscheme
		colorScheme = ALSPreferences.getColorScheme();

		// Set screen brightness
		WindowManager.LayoutParams winParams = getWindow().getAttributes();
		// Example: a level of 128 gives 128 / 255 ≈ 0.50, half brightness. Integer division would
		// have given 0.
		winParams.screenBrightness = (float)ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / (float)255; // Need to divide as a float to get a fraction
		getWindow().setAttributes(winParams);

		// Disable the keyguard
		KeyguardManager myKeyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		// A keyguard lock is disabled immediately, and the window flags below let the screen show
		// over the lock screen and switch the display on.
		KeyguardManager.KeyguardLock myKeyguardLock = myKeyguardManager.newKeyguardLock("keyguard");
		myKeyguardLock.disableKeyguard();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Read the required preferences
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		// These values are read again in setPhone. The check on feedbackType further down
		// therefore sees any change made by the accessibility block below.
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		
		// Set audio volume level
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Log.w("GeorgieLite", "store: get volume (1) = " + volume + " audioManger = " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The stream volume is written only when it differs from the target. Flags 0 means no
		// volume panel and no sound.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			Log.w("GeorgieLite", "store: set volume (1)");
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,0); // No flags, so no UI or sound feedback
		}

		// Get the default vibrator
		ALSStoreItemsActivity.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); 

		// Start up the TTS if it exists
		ALSStoreItemsActivity.textToSpeech = new TextToSpeech(this, this);
		// The TextToSpeech constructor returns before the engine is ready; onInit is called later
		// and announces the page.
		resources = getResources();
		imageView = (ImageView)findViewById(R.id.alsbuttons);

		// Get pointers to each button, as well as setting text and accessibility content descriptions
		btnNoFocus = (TextView)findViewById(R.id.btnNoFocus);
		// Seven fixed slots. Slot k shows item pageNumber * noOfButtonsPerPage + k, where k counts
		// from 0.
		btn1 = (TextView)findViewById(R.id.btn1);
		btn2 = (TextView)findViewById(R.id.btn2);
		btn3 = (TextView)findViewById(R.id.btn3);
		btn4 = (TextView)findViewById(R.id.btn4);
		btn5 = (TextView)findViewById(R.id.btn5);
		btn6 = (TextView)findViewById(R.id.btn6);
		btn7 = (TextView)findViewById(R.id.btn7);
		
		// Navigation buttons get white icons and spoken descriptions for screen readers.
		btnHome = (ImageButton)findViewById(R.id.btnHome);
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(getString(R.string.homeButtonSpoken));
				
		btnPrevious = (ImageButton)findViewById(R.id.btnPrevious);
		btnPrevious.setImageResource(R.drawable.ic_previous_white);
		btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));

		btnNext = (ImageButton)findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription(getString(R.string.nextButtonSpoken));
		
		btnClose = (ImageButton)findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(getString(R.string.closeButtonSpoken));

		// Determine the accessibility level: 1 when accessibility is off, 3 on Android 4.0 or later and 2 on older versions
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		// ACCESSIBILITY_ENABLED defaults to 0 when unset. Only the off case and the API 14+ case
		// save preferences, and the API 14+ case also forces the "Accessibility" feedback type.
		if (isAccessibilityEnabled == 0) {
			ALSHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
		} else {
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			// Build.VERSION_CODES.ICE_CREAM_SANDWICH is API level 14.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ALSHelper.setAccessibilityLevel(3);
				// Use accessibility feedback
				ALSPreferences.setFeedbackType("Accessibility");
				ALSPreferences.savePreferences();
			} else {
				ALSHelper.setAccessibilityLevel(2);
			}
		}

		// Set first page to use
		pageNumber = 0;
		
		// Set buttons according to current brightness as Off fades them out
		setPhone();
		// onResume repeats setPhone, loadTextButtons and setButtons, so on first launch these run
		// twice.
		loadTextButtons();
		setButtons(pageNumber);

		// Give accessibility feedback through click listeners
		if (feedbackType.equals("Accessibility")) {
		

			// In accessibility mode the screen reader turns a double tap into a click. The click
			// sends the item's current label to the item screen.
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					accessibilityButtonPressed(btn1);
				}
			});

			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					accessibilityButtonPressed(btn2);
				}
			});

			btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					accessibilityButtonPressed(btn3);
				}
			});

			btn4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					accessibilityButtonPressed(btn4);
				}
			});

			btn5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					accessibilityButtonPressed(btn5);
				}
			});

			btn6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					accessibilityButtonPressed(btn6);
				}
			});

			btn7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					accessibilityButtonPressed(btn7);
				}
			});

			// Navigation buttons call the same page methods that the touch path uses.
			btnHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					homePage();
				}
			});

			btnPrevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					previousPage();
				}
			});

			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					nextPage();
				}
			});

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closePage();
				}
			});

		// Give non-accessibility feedback through touchStart and touchFinish
		} else {
			
			// Ensure no buttons react to touches when using touchStart and touchFinish
			btn1.setClickable(false);
			// Clicks are turned off so the views do not take the events. All input then reaches
			// the background ImageView's touch listener, which does its own hit-testing.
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

			// Handles every touch on the screen. Each event is hit-tested against all visible
			// buttons, then handled by its action type. It always returns true, so the gesture
			// stays with this listener to the end.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// getRawX and getRawY give screen coordinates. They match the screen
					// coordinates from getLocationOnScreen, so the status bar offset cancels out.
					final int action = event.getAction();
					int posX = (int)event.getRawX();
					int posY = (int)event.getRawY();
					int [] location = new int[2];
				
					// ACTION_MASK strips the pointer index, so a second finger going down or up
					// shows up as ACTION_POINTER_DOWN or ACTION_POINTER_UP.
					int actionID = action & MotionEvent.ACTION_MASK;
					
					// Immediately determine generic touch actions and then determine specific button actions afterwards to save execution time
					thisButtonNo = -1; 
					// Defaults to "no button" each time; a later hit test may overwrite it.
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);

					// Determine button positions on the screen and if the touch was on a button save the button number
					// Need if statements here rather than a switch statement to use the coordinates
					int startX = 0;
					// Each text button's hit box is its on-screen rectangle, narrowed by
					// ALSSettings.getMargin on the left and right. All edges are inclusive. The
					// tests run in order, so the last match wins.
					int finishX = 0;
					int startY = 0;
					int finishY = 0;

					btn1.getLocationOnScreen(location); // This method gets the position relative to the whole screen
					startX = location[0] + ALSSettings.getMargin();
					finishX = location[0] + btn1.getWidth() - ALSSettings.getMargin();
					startY = location[1];
					finishY = location[1] + btn1.getHeight();

					if ((startX <= posX) && (posX <= finishX) && (startY <= posY) && (posY <= finishY)) {
						// Item index for slot 0. The index is kept even past the end of the list;
						// then the labels stay the no-button strings and buttonUp's range check
						// blocks activation. Example: page 1, 5 per page, 7 items: slot 2 gives 7,
						// and 7 < 7 is false.
						thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
						if (thisButtonNo < noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							// Highlights only the touched slot. The others are redrawn in their
							// normal colours first.
							setAllButtonsDeselected();
							setTextButtonSelected(btn1,thisButtonNo);
						}
					}

					// Slots at or beyond the per-page count are GONE and are skipped, so a hidden
					// view can never match.
					if (noOfButtonsPerPage > 1) {
						btn2.getLocationOnScreen(location); // This method gets the position relative to the whole screen
						startX = location[0] + ALSSettings.getMargin();
						finishX = location[0] + btn2.getWidth() - ALSSettings.getMargin();
						startY = location[1];
						finishY = location[1] + btn2.getHeight();

						if ((startX <= posX) && (posX <= finishX) && (startY <= posY) && (posY <= finishY)) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 1;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn2,thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 2) {
						btn3.getLocationOnScreen(location); // This method gets the position relative to the whole screen
						startX = location[0] + ALSSettings.getMargin();
						finishX = location[0] + btn3.getWidth() - ALSSettings.getMargin();
						startY = location[1];
						finishY = location[1] + btn3.getHeight();

						if ((startX <= posX) && (posX <= finishX) && (startY <= posY) && (posY <= finishY)) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 2;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn3,thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 3) {
						btn4.getLocationOnScreen(location); // This method gets the position relative to the whole screen
						startX = location[0] + ALSSettings.getMargin();
						finishX = location[0] + btn4.getWidth()- ALSSettings.getMargin();
						startY = location[1];
						finishY = location[1] + btn4.getHeight();

						if ((startX <= posX) && (posX <= finishX) && (startY <= posY) && (posY <= finishY)) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 3;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn4,thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 4) {
						btn5.getLocationOnScreen(location); // This method gets the position relative to the whole screen
						startX = location[0] + ALSSettings.getMargin();
						finishX = location[0] + btn5.getWidth() - ALSSettings.getMargin();
						startY = location[1];
						finishY = location[1] + btn5.getHeight();

						if ((startX <= posX) && (posX <= finishX) && (startY <= posY) && (posY <= finishY)) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 4;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn5,thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 5) {
						btn6.getLocationOnScreen(location); // This method gets the position relative to the whole screen
						startX = location[0] + ALSSettings.getMargin();
						finishX = location[0] + btn6.getWidth() - ALSSettings.getMargin();
						startY = location[1];
						finishY = location[1] + btn6.getHeight();

						if ((startX <= posX) && (posX <= finishX) && (startY <= posY) && (posY <= finishY)) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 5;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn6,thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 6) {
						btn7.getLocationOnScreen(location); // This method gets the position relative to the whole screen
						startX = location[0] + ALSSettings.getMargin();
						finishX = location[0] + btn7.getWidth() - ALSSettings.getMargin();
						startY = location[1];
						finishY = location[1] + btn7.getHeight();

						if ((startX <= posX) && (posX <= finishX) && (startY <= posY) && (posY <= finishY)) {
							thisButtonNo = (pageNumber * maxButtonsPerPage) + 6;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn7,thisButtonNo);
							}
						}
					}

					// For the home button
					btnHome.getLocationOnScreen(location);
					// Home and close are tested with no side margin; the text buttons and
					// previous/next use one.
					startX = location[0];
					finishX = location[0] + btnHome.getWidth();
					startY = location[1];
					finishY = location[1] + btnHome.getHeight();
					if ((startX <= posX) && (posX <= finishX) && (startY <= posY) && (posY <= finishY)) {
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}

					// For the previous button
					if (pageNumber > 0) {
						// Previous is tested only when it is shown, that is, when this is not the
						// first page.
						btnPrevious.getLocationOnScreen(location);
						startX = location[0] + ALSSettings.getMargin();
						finishX = location[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
						startY = location[1];
						finishY = location[1] + btnPrevious.getHeight();
						if ((startX <= posX) && (posX <= finishX) && (startY <= posY) && (posY <= finishY)) {
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// For the next button
					if (pageNumber < (noOfButtons-1)/noOfButtonsPerPage) {
						// Last page index is (noOfButtons - 1) / noOfButtonsPerPage. Example: 7
						// items, 5 per page: 6 / 5 = 1, so next is tested only on page 0. With 0
						// items, -1 / 5 truncates to 0 in Java.
						btnNext.getLocationOnScreen(location);
						startX = location[0] + ALSSettings.getMargin();
						finishX = location[0] + btnNext.getWidth() - ALSSettings.getMargin();
						startY = location[1];
						finishY = location[1] + btnNext.getHeight();
						if ((startX <= posX) && (posX <= finishX) && (startY <= posY) && (posY <= finishY)) {
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// For the close button
					btnClose.getLocationOnScreen(location);
					// Close is checked last, so a touch inside both close and another rectangle
					// counts as close.
					startX = location[0];
					finishX = location[0] + btnClose.getWidth();
					startY = location[1];
					finishY = location[1] + btnClose.getHeight();
					if ((startX <= posX) && (posX <= finishX) && (startY <= posY) && (posY <= finishY)) {
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}

					// Now determine what events have been generated and respond accordingly
					if (actionID == MotionEvent.ACTION_DOWN) {
						// A new gesture resets the finger count, the two-finger flag and the move
						// counter. It also sets currentButtonNo so moves announce only new
						// buttons.
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = posX;
						downY = posY;
						buttonCount = 1;
						// buttonDown speaks the touched element or starts the gate at once,
						// depending on the feedback type. Touching empty space does neither.
						if (thisButtonNo >-1) {
							buttonDown(posX, posY);
							// Registers the raw click sound as an earcon under a name, then plays
							// it. QUEUE_FLUSH stops anything already queued.
							if (ALSPreferences.getFeedbackType().equals("Click")) {
								ALSStoreItemsActivity.textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown); 
								ALSStoreItemsActivity.textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null); 
							}
						}
					}

					// A second finger turns the gesture into a swipe; twoFinger is not cleared
					// until the next ACTION_DOWN.
					if (actionID == MotionEvent.ACTION_POINTER_DOWN) {
						noOfFingers = noOfFingers + 1;
						twoFinger = true;
					}
					
					if (actionID == MotionEvent.ACTION_MOVE) {
						// Only one-finger moves onto a different real target count. Sliding off
						// onto empty space leaves currentButtonNo unchanged, so going back to the
						// same button is not announced again.
						if ((noOfFingers == 1) && (thisButtonNo > -1) && (thisButtonNo != currentButtonNo)) {
							currentButtonNo = thisButtonNo;
							buttonCount = buttonCount + 1;
							buttonDown(posX, posY);
							if (ALSPreferences.getFeedbackType().equals("Click") && (thisButtonNo > -1)) {
								ALSStoreItemsActivity.textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown); 
								// QUEUE_ADD lets quick clicks play one after another instead of
								// cutting each other off.
								ALSStoreItemsActivity.textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null); 
							}
						}
					}

					if (actionID == MotionEvent.ACTION_UP) {
						// Feedback types are compared using the value just read from preferences,
						// not the cached field.
						if (ALSPreferences.getFeedbackType().equals("Click") && (thisButtonNo > -1)) {
							ALSStoreItemsActivity.textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup); 
							ALSStoreItemsActivity.textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null); 
						}
						setAllButtonsDeselected();
						// A release activates only if the whole gesture used one finger. Otherwise
						// buttonUp is skipped, and a pending speech gate stays set until the next
						// buttonDown clears it.
						if ((noOfFingers == 1) && !twoFinger) {
							buttonUp(posX, posY);
						}
						buttonCount = 0;
						noOfFingers = 0; // Not decrementing avoids having to capture lastPointer exceptions
					}

					if (actionID == MotionEvent.ACTION_POINTER_UP) {
						// Uses the Y of this event against downY. Example: on an 800-pixel screen
						// with a 0.2 down-swipe share, moving more than 160 pixels down goes to
						// the previous page. An upward move past its own share goes to the next
						// page.
						noOfFingers = noOfFingers - 1;
						if (posY - downY > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())) {
							previousPage();
						} else if (downY - posY > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())) {
							nextPage();
						}
					}

					// Removes any highlight when the finger is over nothing.
					if (thisButtonNo == -1) {
						setAllButtonsDeselected();	
					}

					return true;
				}
			});
		}
	}

	//=========================================================================================================

	private void loadTextButtons() {
		// Load the text buttons for the chosen category and give them the correct images

		iconSize = ALSHelper.getButtonIconSize();
		// Ensure that the font size is the same for all buttons
		fontSize = ALSHelper.getOptimumFontSize(1,ALSPreferences.getNoOfButtons());
		// Builds the typeface from an asset path stored in preferences. Font and icon sizes are
		// worked out once, so every button uses the same size.
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());
		// Resets the count so the arrays are overwritten from index 0 on every reload. Entries
		// above the new count keep old data but are never read.
		noOfButtons = 0;

		// Each block below adds items in the same way: label, spoken text, an icon decoded from a
		// resource and copied into a new ARGB_8888 bitmap, bounds set to iconSize, then
		// noOfButtons + 1.
		Bitmap recolorBitmap;

		// Blocks are tested one after another with equals. The category label picks which block
		// runs, and that block's order is the order shown on screen.
		if (category.equals(getString(R.string.internetCategoryDisplay))) {

			// Becomes the page title, for example the category name, the word for apps, then the
			// word for page. The page number and total are added when spoken.
			screenNameSpoken = getString(R.string.internetCategorySpoken) + " " + getString(R.string.appsSpoken)  + " " + getString(R.string.pageSpoken);

			// Web browser
			buttonDisplay[noOfButtons] = getString(R.string.browserDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.browserSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_browser).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			// setCompoundDrawables uses the drawable's own bounds, so without this the icon would
			// draw at zero size.
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			// Moves to the next free slot. The largest category here adds seven items, well below
			// the 50-entry capacity.
			noOfButtons = noOfButtons + 1;

			// Email
			buttonDisplay[noOfButtons] = getString(R.string.emailDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.emailSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_email).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// IM
			buttonDisplay[noOfButtons] = getString(R.string.imDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.imSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_im).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Twitter
			buttonDisplay[noOfButtons] = getString(R.string.twitterDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.twitterSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_twitter).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Facebook
			buttonDisplay[noOfButtons] = getString(R.string.facebookDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.facebookSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_facebook).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;
		}

		// List the travel apps
		if (category.equals(getString(R.string.travelCategoryDisplay))) {

			// Travel, navigation, entertainment, information, utilities and miscellaneous follow
			// the same pattern as the block above, each with its own title and items.
			screenNameSpoken = getString(R.string.travelCategorySpoken) + " " + getString(R.string.appsSpoken)  + " " + getString(R.string.pageSpoken);

			// Journey planoner
			buttonDisplay[noOfButtons] = getString(R.string.journeyPlannerDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.journeyPlannerSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_journey_planner).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Busess
			buttonDisplay[noOfButtons] = getString(R.string.busesDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.busesSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_bus).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Trains
			buttonDisplay[noOfButtons] = getString(R.string.trainsDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.trainsSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_train).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Taxis
			buttonDisplay[noOfButtons] = getString(R.string.taxisDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.taxisSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_taxi).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;
		}

		// List the navigation apps
		if (category.equals(getString(R.string.navigationCategoryDisplay))) {

			screenNameSpoken = getString(R.string.navigationCategorySpoken) + " " + getString(R.string.appsSpoken)  + " " + getString(R.string.pageSpoken);

			// Places
			buttonDisplay[noOfButtons] = getString(R.string.placesDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.placesSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_places).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Nearme
			buttonDisplay[noOfButtons] = getString(R.string.nearmeDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.nearmeSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_near_me).copy(Bitmap.Config.ARGB_8888,true);  
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Directions
			buttonDisplay[noOfButtons] = getString(R.string.directionsDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.directionsSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_directions).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;
		}

		// List the entertainment apps
		if (category.equals(getString(R.string.entertainmentCategoryDisplay))) {

			screenNameSpoken = getString(R.string.entertainmentCategorySpoken) + " " + getString(R.string.appsSpoken) + " " + getString(R.string.pageSpoken);

			// Books
			buttonDisplay[noOfButtons] = getString(R.string.booksDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.booksSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_books).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Podcasts
			buttonDisplay[noOfButtons] = getString(R.string.podcastsDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.podcastsSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_podcasts).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Radio
			buttonDisplay[noOfButtons] = getString(R.string.radioDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.radioSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_radio).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Youtube
			buttonDisplay[noOfButtons] = getString(R.string.youtubeDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.youtubeSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_youtube).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;
		}

		// List the information apps
		if (category.equals(getString(R.string.informationCategoryDisplay))) {

			screenNameSpoken = getString(R.string.informationCategorySpoken) + " " + getString(R.string.appsSpoken) + " " + getString(R.string.pageSpoken);

			// Reminders
			buttonDisplay[noOfButtons] = getString(R.string.remindersDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.remindersSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_reminders).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Schedules
			buttonDisplay[noOfButtons] = getString(R.string.schedulesDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.schedulesSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_schedules).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Questions
			buttonDisplay[noOfButtons] = getString(R.string.questionsDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.questionsSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_question).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;
			
			// Weather
			buttonDisplay[noOfButtons] = getString(R.string.weatherDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.weatherSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_weather).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;
		}

		// List the utility apps
		if (category.equals(getString(R.string.utilitiesCategoryDisplay))) {

			// Seven items; with five per page this category spreads over two pages, pages 0 and 1.
			screenNameSpoken = getString(R.string.utilitiesCategorySpoken) + " " + getString(R.string.appsSpoken) + " " + getString(R.string.pageSpoken);

			// Camera
			buttonDisplay[noOfButtons] = getString(R.string.cameraDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.cameraSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_camera).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// OCR
			buttonDisplay[noOfButtons] = getString(R.string.ocrDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.ocrSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_ocr).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;
			
			// Object recognition
			buttonDisplay[noOfButtons] = getString(R.string.objectRecognitionDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.objectRecognitionSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_objects).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;
			
			// Color detection
			buttonDisplay[noOfButtons] = getString(R.string.colorDetectionDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.colorDetectionSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_color_detection).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Magnifier
			buttonDisplay[noOfButtons] = getString(R.string.magnifierDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.magnifierSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_magnifier).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Voice notes
			buttonDisplay[noOfButtons] = getString(R.string.voiceNotesDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.voiceNotesSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_voice_notes).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Labels
			buttonDisplay[noOfButtons] = getString(R.string.labelsDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.labelsSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_label).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;
		}

		// List the miscellaneous apps
		if (category.equals(getString(R.string.miscellaneousCategoryDisplay))) {

			screenNameSpoken = getString(R.string.miscellaneousCategorySpoken) + " " + getString(R.string.appsSpoken)  + " " + getString(R.string.pageSpoken);

			// Dictation
			buttonDisplay[noOfButtons] = getString(R.string.dictationDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.dictationSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_dictation).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Translation
			buttonDisplay[noOfButtons] = getString(R.string.translationDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.translationSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_translation).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;

			// Finder
			buttonDisplay[noOfButtons] = getString(R.string.finderDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.finderSpoken);
			recolorBitmap = BitmapFactory.decodeResource(ALSStoreItemsActivity.resources, R.drawable.ic_finder).copy(Bitmap.Config.ARGB_8888,true); 
			buttonIcon[noOfButtons] = new BitmapDrawable(ALSStoreItemsActivity.resources,recolorBitmap);
			buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);
			noOfButtons = noOfButtons + 1;
		}
	}

	//=========================================================================================================

	private void accessibilityButtonPressed(TextView button) {
		// Uses the label on the view, which setTextButtonDeselected or setTextButtonSelected last
		// set from buttonDisplay, so both input modes send the same item name.
		String buttonName = button.getText().toString();
		Intent intent = new Intent(this, ALSStoreItemActivity.class);
		intent.putExtra("itemName", buttonName);
		startActivityForResult(intent, 999); // Request code for the store item screen
	}
	
	/**
	 * Starts the detail screen for the item with this display label. When it returns,
	 * onActivityResult goes down its non-TTS branch, because 999 is not RESULT_CHECK_TTS_DATA.
	 */
	private void georgieButtonPressed(String buttonName) {
		Intent intent = new Intent(this, ALSStoreItemActivity.class);
		intent.putExtra("itemName", buttonName);
		startActivityForResult(intent, 999); // Request code for the store item screen
	}

	
	private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
	}
	

	//=====================================================================================================

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Just make sure that we override this method and return true
		return true;
	}

	//---------------------------------------------------------------------------------------------------------
	// Prevent hardware keys from working
	//---------------------------------------------------------------------------------------------------------

	// This consumes all key events
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The superclass dispatch still runs, so the key callbacks below still fire. The true
		// return then marks every key as handled, whatever they returned.
		super.dispatchKeyEvent(event);
		// Ignore all key presses
		return true;
	}

	// This disables long presses of the home key
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Long-press of KEYCODE_HOME is reported as handled; other long presses go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Ignore all long presses of the home button
			return true;
		}        
		return super.onKeyLongPress(keyCode, event);
	}

	// This disables the search and hardware volume keys
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ignore all key presses
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
			// Only the first press (repeat count 0) of search and of each volume key is swallowed
			// here. Repeats fall through to super.onKeyDown.
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0)) {  
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0)) {  
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	//---------------------------------------------------------------------------------------------------------


	
	//----------------------------------------------------------------------------------------
	
	private static void setPhone() {
		// Given the currently set preference data, set the user interface to this

		colorScheme = ALSPreferences.getColorScheme();

		// "Off" brightness sets all four colours to black. setButtons then hides the text and
		// navigation buttons.
		if (ALSPreferences.getBrightness().equals("Off")) {
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		} else {
			// The colour scheme number indexes the ALSColors tables, so it must be a valid index
			// for them.
			selectedTextColor = ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
			selectedBackground = ALSColors.selectedBackground[colorScheme];
			deselectedBackground = ALSColors.deselectedBackground[colorScheme];
		}

		// Set the required screen settings depending on the user's current preferences
		WindowManager.LayoutParams winParams = window.getAttributes();
		// Same conversion as in onCreate, for example a level of 255 gives full brightness (1.0).
		winParams.screenBrightness = (float)ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / (float)255; // Need to divide as a float to get a fraction
		window.setAttributes(winParams);

		// Read the required preferences
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		// Cached copies of the preferences are refreshed here. Calls to setPhone from onResume,
		// onActivityResult and onWindowFocusChanged therefore pick up changes made on other
		// screens.
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		
		// Set audio volume level to user preference setting
		Log.w("GeorgieLite", "store: get volume (2) = " + volume + " audioManger = " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// As in onCreate, the music-stream volume is written only when it differs, with no UI or
		// sound.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			Log.w("GeorgieLite", "store: set volume (2)");
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,0); // No flags, so no UI or sound feedback
		}

		// Read a background image if it exists
		if (deselectedBackground == 0) {
			// A deselected background of 0, a fully transparent colour, means a wallpaper image is
			// used. It is decoded from the Georgie/etc folder on external storage. Any other
			// colour, including "Off" black, fills the background with opaque black instead.
			String backgroundImage = ALSPreferences.getBackgroundImage();
			if (backgroundImage != null) {
				// BitmapFactory.decodeFile returns null when the file cannot be read or decoded.
				Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
				BitmapDrawable bd = new  BitmapDrawable(resources, bm);
				imageView.setBackgroundDrawable(bd);
			}
		} else {
			// 0xff000000 is opaque black.
			imageView.setBackgroundColor(0xff000000);
		}
	}
	
	/**
	 * Lays out one page. Slots beyond the per-page count become GONE, so the remaining buttons
	 * fill the space. Slots with no item, or any slot when brightness is "Off", become INVISIBLE
	 * and keep their space. Navigation visibility and focus are set last.
	 */
	private void setButtons(int pageNo) {
		// Set all the dynamic button text and colurs according to which page of buttons is being o displayed
		
		if (noOfButtonsPerPage > 0) {
			// Example: 7 items, 5 per page, page 1: slots 0 and 1 show items 5 and 6, and slots 2
			// to 4 are invisible.
			if ((((pageNo * noOfButtonsPerPage) + 0) < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn1,((pageNo * noOfButtonsPerPage) + 0));
				btn1.setVisibility(Button.VISIBLE);
			} else {
				btn1.setVisibility(Button.INVISIBLE);
			}
		} else {
			btn1.setVisibility(Button.GONE);
		}

		if (noOfButtonsPerPage > 1) {
			if ((((pageNo * noOfButtonsPerPage) + 1) < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {			
				setTextButtonDeselected(btn2,((pageNo * noOfButtonsPerPage) + 1));
				btn2.setVisibility(Button.VISIBLE);
			} else {
				btn2.setVisibility(Button.INVISIBLE);
			}
		} else {
			btn2.setVisibility(Button.GONE);
		}
		
		if (noOfButtonsPerPage > 2) {
			if ((((pageNo * noOfButtonsPerPage) + 2) < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn3,((pageNo * noOfButtonsPerPage) + 2));
				btn3.setVisibility(Button.VISIBLE);
			} else {
				btn3.setVisibility(Button.INVISIBLE);
			}
		} else {
			btn3.setVisibility(Button.GONE);
		}
		
		if (noOfButtonsPerPage > 3) {
			if ((((pageNo * noOfButtonsPerPage) + 3) < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn4,((pageNo * noOfButtonsPerPage) + 3));
				btn4.setVisibility(Button.VISIBLE);
			} else {
				btn4.setVisibility(Button.INVISIBLE);
			}
		} else {
			btn4.setVisibility(Button.GONE);
		}
		
		if (noOfButtonsPerPage > 4) {
			if ((((pageNo * noOfButtonsPerPage) + 4) < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn5,((pageNo * noOfButtonsPerPage) + 4));
				btn5.setVisibility(Button.VISIBLE);
			} else {
				btn5.setVisibility(Button.INVISIBLE);
			}
		} else {
			btn5.setVisibility(Button.GONE);
		}

		if (noOfButtonsPerPage > 5) {
			if ((((pageNo * noOfButtonsPerPage) + 5) < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn6,((pageNo * noOfButtonsPerPage) + 5));
				btn6.setVisibility(Button.VISIBLE);
			} else {
				btn6.setVisibility(Button.INVISIBLE);
			}
		} else {
			btn6.setVisibility(Button.GONE);
		}
		
		if (noOfButtonsPerPage > 6) {
			if ((((pageNo * noOfButtonsPerPage) + 6) < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn7,((pageNo * noOfButtonsPerPage) + 6));
				btn7.setVisibility(Button.VISIBLE);
			} else {
				btn7.setVisibility(Button.INVISIBLE);
			}
		} else {
			btn7.setVisibility(Button.GONE);
		}

		// For the home button
		setHomeButton();
		
		// For the previous button
		setPreviousButton(btnPrevious, pageNo); // This default page number being used is the local default of the current screen

		// For the next button
		setNextButton(btnNext, pageNo); // This default page number being used is the local default of the current screen
		
		// For the close button
		setCloseButton();
		
		// To stop the first layout button from having focus at the start
		btnNoFocus.requestFocus();
	}
	
	/**
	 * Draws the highlighted look using the selected colours. Indexes at or past noOfButtons are
	 * ignored, and the view keeps what it showed before.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo) {
		if (buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);
			// The icon shares its Drawable with every other call for the same item. The MULTIPLY
			// filter set here stays on it until the next call changes it.
			if (ALSPreferences.getShowIcons()) {
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
				// With fewer than three buttons per page, the icon goes above centred text;
				// otherwise it sits beside the text. It goes on the right when the configured
				// country is "AE" and on the left otherwise.
				if (ALSPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				} else {
					if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				}
			} else {
				button.setGravity(Gravity.CENTER);
			}

			// The listed scheme numbers get a matte drawable tinted by the selected background
			// with MULTIPLY. Schemes 0 and 17 both use the blue drawable.
			if (colorScheme == 0) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 5) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 15) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 16) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 17) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 18) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 19) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);			
			} else {
				// Other schemes keep the ColorDrawable from setBackgroundColor above and tint it
				// with the shared porterDuffMode.
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
			}
		}
	}

	/**
	 * Same layout rules as the selected version, using the deselected colours. Matte schemes get
	 * their drawable with no tint.
	 */
	private void setTextButtonDeselected(TextView button, int buttonNo) {
		if (buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(deselectedTextColor);
			button.setBackgroundColor(deselectedBackground);			
			if (ALSPreferences.getShowIcons()) {
				buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);
				if (ALSPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				} else {
					if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				}
			} else {
				button.setGravity(Gravity.CENTER);
			}
			if (colorScheme == 0) {
				// Only deselection changes porterDuffMode. Later tinted backgrounds in unlisted
				// schemes use whatever mode was set here last.
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			} else if (colorScheme == 5) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			} else if (colorScheme == 15) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			} else if (colorScheme == 16) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			} else if (colorScheme == 17) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			} else if (colorScheme == 18) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			} else if (colorScheme == 19) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));			
			} else {
				// Unlisted schemes tint the plain colour background with the current
				// porterDuffMode, initially DST_ATOP.
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
			}
		}
	}

	/**
	 * Resets all seven slots on the current page. Indexes at or past noOfButtons are skipped
	 * inside setTextButtonDeselected. Visibility is not changed, so GONE or INVISIBLE slots stay
	 * hidden.
	 */
	private void setAllButtonsDeselected() {
		setTextButtonDeselected(btn1,((pageNumber * noOfButtonsPerPage) + 0));
		setTextButtonDeselected(btn2,((pageNumber * noOfButtonsPerPage) + 1));
		setTextButtonDeselected(btn3,((pageNumber * noOfButtonsPerPage) + 2)); 
		setTextButtonDeselected(btn4,((pageNumber * noOfButtonsPerPage) + 3)); 
		setTextButtonDeselected(btn5,((pageNumber * noOfButtonsPerPage) + 4));
		setTextButtonDeselected(btn6,((pageNumber * noOfButtonsPerPage) + 5));	
		setTextButtonDeselected(btn7,((pageNumber * noOfButtonsPerPage) + 6));	
	}

	/**
	 * Home and close are hidden only when brightness is "Off".
	 */
	private void setHomeButton() {
		if (ALSPreferences.getBrightness().equals("Off")) {
			btnHome.setVisibility(Button.INVISIBLE);
		} else {
			btnHome.setVisibility(Button.VISIBLE);
		}
	}

	/**
	 * Hidden on the first page or when brightness is "Off". It sets the btnPrevious field, not the
	 * parameter.
	 */
	private void setPreviousButton(ImageButton imageButton, int pageNo) {
		if ((pageNo == 0) || ALSPreferences.getBrightness().equals("Off")) {
			btnPrevious.setVisibility(Button.INVISIBLE);
		} else {
			btnPrevious.setVisibility(Button.VISIBLE);
		}
	}
	
	private void setNextButton(ImageButton imageButton, int pageNo) {
		// Hidden on the last page, (noOfButtons - 1) / noOfButtonsPerPage, or when brightness is
		// "Off". The touch listener and nextPage use the same formula, so the visible button and
		// the allowed move agree.
		if ((pageNo == (noOfButtons-1)/noOfButtonsPerPage) || ALSPreferences.getBrightness().equals("Off")) {
			btnNext.setVisibility(Button.INVISIBLE);
		} else {
			btnNext.setVisibility(Button.VISIBLE);
		}
	}

	/**
	 * Hidden only when brightness is "Off", like home.
	 */
	private void setCloseButton() {
		if (ALSPreferences.getBrightness().equals("Off")) {
			btnClose.setVisibility(Button.INVISIBLE);
		} else {
			btnClose.setVisibility(Button.VISIBLE);
		}
	}

	//----------------------------------------------------------------------------------------
	
	public void buttonDown(float posX, float posY) {

		// Recording the press time and clearing speechFinishedTime means a release before this
		// button's speech ends does nothing in buttonUp.
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = posX;
		downY = posY;
		// Only the "Speech" type has to wait for the utterance; other types open the gate at once.
		if (feedbackType.equals("Speech")) {
			
			if ((ALSStoreItemsActivity.textToSpeech) != null) {
				HashMap<String, String> myHashAlarm = new HashMap<String, String>();
				// The spoken text doubles as the utterance ID. It is what the completion callback
				// receives.
				myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
				ALSStoreItemsActivity.textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
				// The listener is set after speak is queued, and onUtteranceCompleted here opens
				// the gate.
				ALSStoreItemsActivity.textToSpeech.setOnUtteranceCompletedListener(this);
			}
			
		} else {
			// For "Click" and "None" feedback, buttonUp only needs this timestamp to be non-null.
			speechFinishedTime = Calendar.getInstance(); // Set to get any button to be activated
		}
	}
	
    /**
     * Called when an utterance finishes, on a text-to-speech thread rather than the UI thread. It
     * opens the gate for buttonUp and starts the delayed-activation check.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {

    	speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
    }
	
	/**
	 * Only one timer is kept. A still-running one is cancelled first, and AsyncTask then calls
	 * onCancelled instead of onPostExecute for it, so a stale check never runs.
	 */
	private void startButtonPressTimer() {
	
		// cancel(true) interrupts the sleeping thread; doInBackground then returns 0.
		if ((alsButtonPressTimer != null) && (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)) {
			alsButtonPressTimer.cancel(true);
		}
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
	}
	
	/**
	 * Sleeps on a worker thread for the activation period, then checks on the UI thread whether
	 * the finger is still resting on a button.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
		
		/**
		 * Runs on the UI thread. For "Speech" feedback, if the finger is still on a real button
		 * with one finger and the full period has passed since speech ended, either buttonCount
		 * goes down by one or a sound plays.
		 */
		@Override
		protected void onPostExecute(Integer result) {

			Calendar current = Calendar.getInstance();
			// Null means a release has already used the gate or a new press has cleared it, so
			// nothing happens.
			if (speechFinishedTime != null) {
				if ((thisButtonNo != -1) && (result == 1) && (noOfFingers == 1)) {
					// Example: a 1000 ms activation period and speech ending at t = 0 pass this
					// test only if the task ends at 1000 ms or later.
					if ((current.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
						if (feedbackType.equals("Speech")) {	
							// Each finished timer takes one off the count of buttons passed over,
							// so only when it reaches 1 does the next check play the cue.
							if (buttonCount > 1) { // Make count back at end so last is now 0, and again see if it jumps
								buttonCount = buttonCount - 1;
							} else {
								// Sets the volume to its current target with FLAG_PLAY_SOUND. This
								// asks the system to play its volume-change sound without changing
								// the level.
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,AudioManager.FLAG_PLAY_SOUND);
							}
						}
					}
				}
			}
		}
		
		/**
		 * Returns 1 after a full sleep, or 0 if interrupted. onPostExecute acts only on 1.
		 */
		@Override
		protected Integer doInBackground(String... nothing) {
		 
			// This code runs on a thread so it does not interfer with the others and can use a sleep command
			try {
				// The activation period comes from ALSSettings and is based on the speed
				// preference, the same value buttonUp and onPostExecute use.
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			} catch (InterruptedException e) {
				return 0;
			}
			return 1;
		}
	}
	
	/**
	 * Acts on a one-finger release, using the target under the finger at the moment of release,
	 * not where the press started.
	 */
	private void buttonUp(float posX, float posY) {

		// Now action the button if allowed
		buttonUpTime = Calendar.getInstance();
		// Without an open gate, the release is ignored, for example when "Speech" feedback has not
		// finished speaking.
		if (speechFinishedTime != null) {
			// "Click" and "None" activate on any release. "Speech" needs the finger to stay after
			// the utterance ends for longer than the activation period.
			if (feedbackType.equals("Click") || feedbackType.equals("None") || ((buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))) {
				if (thisButtonNo == 1000) {
					homePage();
				} else if (thisButtonNo == 1001) {
					previousPage();
				} else if (thisButtonNo == 1002) {
					nextPage();
				} else if (thisButtonNo == 1003) {
					closePage();
				} else if (thisButtonNo >= 0 && thisButtonNo < noOfButtons) {
					georgieButtonPressed(thisButtonDisplay);
				}
			}
			// Position and gate are reset after every gated release, whether or not something was
			// activated.
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			speechFinishedTime = null;
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing main activity in the task.
	 * This screen then finishes itself.
	 */
	private void homePage() {
		Intent intent = new Intent(this, GeorgieMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	public void previousPage() {
		if (pageNumber > 0) {
			// Decrements first, then copies into lastPageNumber so a later return from the item
			// screen can restore it.
			lastPageNumber = --pageNumber;
			// Both times become now; they are not otherwise compared in this class.
			buttonDownTime = buttonUpTime = Calendar.getInstance(); // Stops the next button being pressed as the two finger swipe finishes
			// Total pages is a ceiling division. Example: 7 items, 5 per page: (7 + 4) / 5 = 2,
			// and after moving back it says page 1 of 2.
			ALSHelper.addSpeech(ALSStoreItemsActivity.textToSpeech, "" + screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " +  (((noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage)));
			setButtons(pageNumber);
		}
	}

	/**
	 * Moves forward only while the current page is below the last page index (noOfButtons - 1) /
	 * noOfButtonsPerPage, then announces and redraws like previousPage.
	 */
	public void nextPage() {
		if (pageNumber <  (noOfButtons-1)/noOfButtonsPerPage) {
			lastPageNumber = ++pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance(); // Stops the next button being pressed as the two finger swipe finishes
			ALSHelper.addSpeech(ALSStoreItemsActivity.textToSpeech, "" + screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " +  (((noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage)));
			setButtons(pageNumber);
		}
	}

	/**
	 * Finishes this screen and returns to whatever launched it.
	 */
	private void closePage() {
		finish();
	}
	
	//----------------------------------------------------------------------------------------
		// These override default events and are implemented here

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onRestart() {
			super.onRestart();
		}

		/**
		 * Runs after onCreate and on every return to the screen. It always goes back to page 0 and
		 * reloads preferences and items, so changes made elsewhere appear.
		 */
		@Override
		public void onResume() {
			super.onResume();

			// Set first page to use
			pageNumber = 0;
			
			// Set buttons according to current brightness as Off fades them out
			setPhone();
			loadTextButtons();
			setButtons(pageNumber);
			// Clears any highlight left from the last touch before the screen left the foreground.
			setAllButtonsDeselected();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		/**
		 * The engine is static and shared. Shutting it down here affects any later use until
		 * onCreate or onActivityResult creates a new one.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (textToSpeech != null) textToSpeech.shutdown();
		}

		/**
		 * Two paths. The voice-data check either restarts the engine or opens the installer. Any
		 * other result, such as the item screen returning, restarts speech, restores the last page
		 * and redraws.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// RESULT_CHECK_TTS_DATA is 1, the request code this branch expects.
			if (requestCode == RESULT_CHECK_TTS_DATA) {
				// With voice data present, the old engine is shut down before the new one starts.
				// The new engine's onInit announces the page again.
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					// Succeeded
					if (textToSpeech != null) textToSpeech.shutdown();
					textToSpeech = new TextToSpeech(this, this);
				} else {
					// Failed
					Intent installTTSIntent = new Intent();
					// ACTION_INSTALL_TTS_DATA opens the system screen for installing speech data.
					installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installTTSIntent);
				}

			} else {
				
				// Restart the text-to-speech engine
				if (textToSpeech != null) textToSpeech.shutdown();
				// The engine is rebuilt here, so its onInit announces the current page once it is
				// ready.
				textToSpeech = new TextToSpeech(this,this);

				// Stay on the same page
				pageNumber = lastPageNumber;
				// Reapplies preferences the item screen may have changed, then reloads items and
				// redraws the restored page.
				setPhone();				
				loadTextButtons();
				setButtons(pageNumber);
				setAllButtonsDeselected();
				
				// Forward the result to lower classes
				onActivityResultCallback(requestCode, resultCode, data);
			}
		}

		/**
		 * Runs once the engine is ready and announces the title plus "page N of M" with the same
		 * ceiling division as the page methods. The status argument is not checked.
		 */
		@Override
		public void onInit(int status) {

			// Speak the title and page
			ALSHelper.addSpeech(ALSStoreItemsActivity.textToSpeech, "" + screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " +  (((noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage)));
		}

		/**
		 * Reapplies colours, brightness and volume and redraws the current page whenever focus
		 * changes. Unlike onResume, it keeps the current page.
		 */
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);

			// Note that a window focus change can happen when someone double clicks the Launcher application screen immediately after starting Georgie
			setPhone();				
			// Items are not reloaded here, so the arrays and noOfButtons from the last
			// loadTextButtons call are used.
			setButtons(pageNumber);
		}

		//---------------------------------------------------------------------------------------------------------
		//=========================================================================================================
}
