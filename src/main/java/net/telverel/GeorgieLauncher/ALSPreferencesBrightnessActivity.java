/*
 * Shows the screen brightness choices (Maximum, Bright, Medium, Dim) as a paged column of text
 * buttons, each with a check or blank icon, and saves the level the user picks. loadTextButtons
 * fills parallel arrays of labels and icons, setPhone applies colours, window brightness and
 * volume from the stored preferences, and setButtons maps the current page of entries onto seven
 * fixed TextViews plus Home, Previous, Next and Close. With Accessibility feedback, ordinary click
 * listeners drive the screen. Otherwise a touch listener hit-tests each finger position, speaks
 * the label under it, and acts on lift once speech has finished and the activation period has
 * passed. All state lives in static fields shared by these callbacks, and choosing a level saves
 * it and redraws the page.
 */
package net.telverel.GeorgieLauncher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class ALSPreferencesBrightnessActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

	/**
	 * Request code compared in onActivityResult; a result carrying any other code takes the
	 * general branch, which recreates speech and redraws the page.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1;
	/**
	 * Static copies of the activity, its window and its resources, assigned in onCreate before any
	 * drawing, so that the static setPhone can reach them; they refer to the most recently created
	 * instance.
	 */
	private static ContentResolver contentResolver = null;
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;
	/**
	 * Prefix for the page announcement "name N of M", set in loadTextButtons.
	 */
	private static String screenNameSpoken = "";
	/**
	 * Zero-based page; the first entry on a page is pageNumber * noOfButtonsPerPage.
	 * lastPageNumber is restored in onActivityResult.
	 */
	private static int pageNumber = 0;
	private static int lastPageNumber = 0;
	private static ImageView imageView;

	/**
	 * Label and speech for whatever the latest touch event lies over; reset to the no-button
	 * strings on every event, and the display label is what buttonUp hands to
	 * georgieButtonPressed.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";

	/**
	 * Invisible focus target; setButtons gives it focus so none of the visible buttons is left
	 * looking focused.
	 */
	private static TextView btnNoFocus;
	private static TextView btn1;
	private static TextView btn2;
	private static TextView btn3;
	private static TextView btn4;
	private static TextView btn5;
	private static TextView btn6;
	private static TextView btn7;
	private static TextView btn8;
	private static TextView btn9;
	private static ImageButton btnHome;
	private static ImageButton btnClose;
	private static ImageButton btnPrevious;
	private static ImageButton btnNext;

	/**
	 * Number of distinct buttons entered in the current one-finger gesture: 1 on ACTION_DOWN, plus
	 * one for each move onto a different button, 0 on lift. The press timer reads it.
	 */
	private static int buttonCount = 0;
	private static int maxButtonsPerPage = 7; 							// any no of buttons
	/**
	 * Replaced in onCreate by the stored preference. Every page calculation divides by it, so it
	 * must be at least 1.
	 */
	private static int noOfButtonsPerPage = 5;							// any no of buttons

	/**
	 * thisButtonNo is the hit-test result for the current event: -1 for nothing, an entry index,
	 * or 1000 to 1003 for Home, Previous, Next and Close. currentButtonNo keeps the previous
	 * result, so a move only reacts when the finger reaches a different button.
	 */
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;

	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int iconSize = 0;
	private static Boolean showIcons = true;

	/**
	 * Touch coordinates in raw screen pixels; downY is the baseline for the two-finger swipe.
	 */
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;

	/**
	 * Timestamps for the press logic. A null speechFinishedTime means the label for the current
	 * button has not finished speaking, and both buttonUp and the press timer then do nothing.
	 */
	private static Calendar buttonDownTime = null;
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;

	/**
	 * noOfFingers counts pointers now down. twoFinger turns true once a second finger lands and
	 * stays true until the next ACTION_DOWN, which blocks activation on lift.
	 */
	private static int noOfFingers = 0;
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;

	private static int resumeCount = 0;

	/**
	 * Tint mode for the fallback branch of the two styling methods. It starts as DST_ATOP;
	 * setTextButtonDeselected switches it to DST whenever it draws a matte scheme, and this class
	 * never sets it back.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

	private static Boolean optionsMenuDisplayed = false;

	/**
	 * Helpers built in onCreate; ALSPreferences and ALSSettings both wrap the same
	 * SharedPreferences, and their values are then read through static getters.
	 */
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;

	/**
	 * Colours filled in by setPhone from the stored colour scheme index, or all black when
	 * brightness is Off.
	 */
	private static int colorScheme = 0;
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;

	/**
	 * Cached preference values, refreshed on every setPhone call; volume is the stream level that
	 * STREAM_MUSIC is set to whenever it differs.
	 */
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;
	public static TextToSpeech textToSpeech = null;

	private static AudioManager audioManager = null;
	public static Vibrator vibrator = null;
	/**
	 * Raw value of the system accessibility flag, read with a default of 0.
	 */
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";

	/**
	 * Capacity of the entry arrays. loadTextButtons writes four entries, and writing a sixth would
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private static int maxButtons = 5;

	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	/**
	 * Number of entries actually loaded; every index lookup is checked against it.
	 */
	private static int noOfButtons = 0;
	/**
	 * Latest press timer; startButtonPressTimer cancels it if still running before starting a new
	 * one.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// LOAD TEXT BUTTONS
	//
	//------------------------------------------------------------------------------------------------------------------------------

	private void loadTextButtons() {

		// Rebuilds the entry arrays from scratch, with noOfButtons reset to 0 below, so the
		// repeated calls from onCreate, onResume and refreshPage overwrite the entries rather than
		// adding to them. The font size is sized for one line per button at the configured buttons
		// per page.
		iconSize = ALSHelper.getButtonIconSize();
		fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());
		screenNameSpoken = this.getString(R.string.brightnessScreenSpoken);

		// <!-- ============================================================================= -->
		// <!-- MAXIMUM -->
		// <!-- ============================================================================= -->

		noOfButtons = 0;

		// Each entry stores a display label, a spoken label and an icon. The entry whose name
		// equals the stored brightness gets ic_checked and the rest get ic_blank, so a stored
		// value of Off leaves every entry blank.
		buttonDisplay [noOfButtons] = this.getString(R.string.maximumDisplay);
		buttonSpoken [noOfButtons]  = this.getString(R.string.maximumSpoken);
		Bitmap bitmap;
		if (ALSPreferences.getBrightness().equals("Maximum")) {
			// copy(ARGB_8888, true) gives each entry its own mutable bitmap instead of the decoded
			// one.
			bitmap = BitmapFactory.decodeResource(resources,R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888,true);
		}
		else {
			bitmap = BitmapFactory.decodeResource(resources,R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);
		}
		buttonIcon[noOfButtons] =  new BitmapDrawable(resources, bitmap);
		// Bounds are required because setCompoundDrawables, unlike the WithIntrinsicBounds
		// variant, draws with the drawable's own bounds; without this the icon would have zero
		// size.
		buttonIcon[noOfButtons].setBounds(0,0, iconSize,iconSize);
		// Advances to the next slot, so Bright is written to index 1, Medium to 2 and Dim to 3.
		noOfButtons = noOfButtons + 1;

		// <!-- ============================================================================= -->
		// <!-- BRIGHT -->
		// <!-- ============================================================================= -->

		buttonDisplay [noOfButtons] = this.getString(R.string.brightDisplay);
		buttonSpoken [noOfButtons]  = this.getString(R.string.brightSpoken);
		// Same pattern as Maximum, compared against the stored name "Bright".
		if (ALSPreferences.getBrightness().equals("Bright")) {
			bitmap = BitmapFactory.decodeResource(resources,R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888,true);
		}
		else {
			bitmap = BitmapFactory.decodeResource(resources,R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);
		}
		buttonIcon[noOfButtons] =  new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0,0, iconSize,iconSize);
		noOfButtons = noOfButtons + 1;

		// <!-- ============================================================================= -->
		// <!-- MEDIUM -->
		// <!-- ============================================================================= -->

		buttonDisplay [noOfButtons] = this.getString(R.string.mediumDisplay);
		buttonSpoken [noOfButtons]  = this.getString(R.string.mediumSpoken);
		if (ALSPreferences.getBrightness().equals("Medium")) {
			bitmap = BitmapFactory.decodeResource(resources,R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888,true);
		}
		else {
			bitmap = BitmapFactory.decodeResource(resources,R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);
		}
		buttonIcon[noOfButtons] =  new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0,0, iconSize,iconSize);
		noOfButtons = noOfButtons + 1;

		// <!-- ============================================================================= -->
		// <!-- DIM -->
		// <!-- ============================================================================= -->

		buttonDisplay [noOfButtons] = this.getString(R.string.dimDisplay);
		buttonSpoken [noOfButtons]  = this.getString(R.string.dimSpoken);
		if (ALSPreferences.getBrightness().equals("Dim")) {
			bitmap = BitmapFactory.decodeResource(resources,R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888,true);
		}
		else {
			bitmap = BitmapFactory.decodeResource(resources,R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);
		}
		buttonIcon[noOfButtons] =  new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0,0, iconSize,iconSize);
		// noOfButtons is now 4, which gives one page at 4 or more buttons per page and two pages
		// at 2 or 3 per page.
		noOfButtons = noOfButtons + 1;


	}

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// BUTTON METHODS
	//
	//------------------------------------------------------------------------------------------------------------------------------

	private void accessibilityButtonPressed(TextView button) {

		// Identifies the choice by the text currently shown, not by which view was tapped, because
		// the same TextView shows a different entry on each page. Each label string is compared in
		// turn against that text.
		if (button.getText().toString().equals(this.getString(R.string.maximumDisplay))) {
			setScreenBrightness("Maximum");
		}
		if (button.getText().toString().equals(this.getString(R.string.brightDisplay))) {
			setScreenBrightness("Bright");
		}
		if (button.getText().toString().equals(this.getString(R.string.mediumDisplay))) {
			setScreenBrightness("Medium");
		}
		if (button.getText().toString().equals(this.getString(R.string.dimDisplay))) {
			setScreenBrightness("Dim");
		}
		if (button.getText().toString().equals(this.getString(R.string.offDisplay))) {
			setScreenBrightness("Off");
		}

	}

	private void georgieButtonPressed(String button) {

		// Same label-to-level mapping as above, driven by thisButtonDisplay from the touch path. A
		// label of the no-button string matches none of them, so nothing happens.
		if (button.equals(this.getString(R.string.maximumDisplay))) {
			setScreenBrightness("Maximum");
		}
		if (button.equals(this.getString(R.string.brightDisplay))) {
			setScreenBrightness("Bright");
		}
		if (button.equals(this.getString(R.string.mediumDisplay))) {
			setScreenBrightness("Medium");
		}
		if (button.equals(this.getString(R.string.dimDisplay))) {
			setScreenBrightness("Dim");
		}
		if (button.equals(this.getString(R.string.offDisplay))) {
			setScreenBrightness("Off");
		}
	}

	private void setScreenBrightness(String brightness) {

		// Queues the spoken confirmation for the chosen level, then saves it and redraws. The save
		// must come before refreshPage because loadTextButtons and setPhone both read the
		// brightness back from ALSPreferences to move the check icon and set the window
		// brightness.
		if (brightness.equals("Maximum")) {
			ALSHelper.addSpeech(textToSpeech, this.getString(R.string.brightnessSetToMaximumSpoken));
		}
		if (brightness.equals("Bright")) {
			ALSHelper.addSpeech(textToSpeech, this.getString(R.string.brightnessSetToBrightSpoken));
		}
		if (brightness.equals("Medium")) {
			ALSHelper.addSpeech(textToSpeech, this.getString(R.string.brightnessSetToMediumSpoken));
		}
		if (brightness.equals("Dim")) {
			ALSHelper.addSpeech(textToSpeech, this.getString(R.string.brightnessSetToDimSpoken));
		}
		if (brightness.equals("Off")) {
			ALSHelper.addSpeech(textToSpeech, this.getString(R.string.brightnessSetToOffSpoken));
		}
		ALSPreferences.setBrightness(brightness);
		ALSPreferences.savePreferences();
		refreshPage();
	}

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// INTENT CALLBACKS
	//
	//------------------------------------------------------------------------------------------------------------------------------

	private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {

	}

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// ON CREATE
	//
	//------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alsbuttons);

		// Static fields are set before setPhone and the drawing methods, which use them.
		context = this;
		window = this.getWindow();
		resources = this.getResources();

		// Get Settings and Preferences
		alsHelper = new ALSHelper(this);

		// The display size goes to ALSHelper, whose getScreenHeight later scales the two-finger
		// swipe thresholds.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ALSHelper.setScreenResolution(displaymetrics.heightPixels,displaymetrics.widthPixels);

		// One private preferences file backs both the preferences and the settings objects.
		SharedPreferences preferences = this.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_PRIVATE);
		alsPreferences = new ALSPreferences(preferences);
		alsSettings = new ALSSettings(preferences);
		alsColors = new ALSColors();
		colorScheme = ALSPreferences.getColorScheme();

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Window brightness runs from 0 to 1, and the level from ALSSettings is divided by 255f:
		// 255 gives 1.0 and 128 gives about 0.50. This changes only this window, not the system
		// setting.
		params.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255f;
		getWindow().setAttributes(params);

		// Disable the keyguard
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		// The keyguard lock and the three window flags let this screen appear over the lock screen
		// and turn the display on.
		KeyguardManager.KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
		keyguardLock.disableKeyguard();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();

		// Buttons per page comes from preferences and must be positive for the page arithmetic.
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

		// Set up audioManager and speech
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The music stream is set only when its level differs; flag 0 changes it without UI or
		// sound.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}

		// Set up Vibrator
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// The engine starts asynchronously; onInit announces the page when it is ready.
		textToSpeech = new TextToSpeech(this, this);

		resources = this.getResources();
		imageView = (ImageView) findViewById(R.id.alsbuttons);

		btnNoFocus = (TextView) this.findViewById(R.id.btnNoFocus);
		btn1 = (TextView) this.findViewById(R.id.btn1);
		btn2 = (TextView) this.findViewById(R.id.btn2);
		btn3 = (TextView) this.findViewById(R.id.btn3);
		btn4 = (TextView) this.findViewById(R.id.btn4);
		btn5 = (TextView) this.findViewById(R.id.btn5);
		btn6 = (TextView) this.findViewById(R.id.btn6);
		btn7 = (TextView) this.findViewById(R.id.btn7);

		btnHome = (ImageButton) this.findViewById(R.id.btnHome);
		// Content descriptions give the image buttons spoken names for a screen reader.
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(this.getString(R.string.homeButtonSpoken));

		btnPrevious = (ImageButton) this.findViewById(R.id.btnPrevious);
		btnPrevious.setImageResource(R.drawable.ic_previous_white);
		btnPrevious.setContentDescription(this.getString(R.string.previousButtonSpoken));

		btnNext = (ImageButton) this.findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription(this.getString(R.string.nextButtonSpoken));

		btnClose = (ImageButton) this.findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(this.getString(R.string.closeButtonSpoken));

		// Accessibility level 1 when the system flag is off. When it is on, level 3 with feedback
		// forced to Accessibility and saved on Ice Cream Sandwich or later, or level 2 on earlier
		// versions.
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);

		if (isAccessibilityEnabled == 0) {
			ALSHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
		}
		else {
			enabledAccessibilityProviders =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ALSHelper.setAccessibilityLevel(3);
				// feedbackType was cached above before this change, but setPhone below reads it
				// again, so the listener choice further down sees the forced value.
				ALSPreferences.setFeedbackType("Accessibility");
				ALSPreferences.savePreferences();
			}
			else {
				ALSHelper.setAccessibilityLevel(2);
			}
		}

		// Initialise Layout
		pageNumber = 0;
		// setPhone supplies the colours and loadTextButtons the entries; setButtons needs both, so
		// it must come last.
		this.setPhone();
		this.loadTextButtons();
		this.setButtons(pageNumber);


		// Set up Main Buttons
		if (feedbackType.equals("Accessibility")) {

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

			// The navigation buttons call the same page methods that the touch path reaches
			// through buttonUp.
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
			// In the non-accessibility path the views are made non-clickable so they do not act as
			// click targets. Selection is decided by the touch listener on imageView instead.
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



			// Every event hit-tests the raw touch point against each button's rectangle on screen,
			// in order text slots, Home, Previous, Next, Close. A later match overwrites an
			// earlier one, and then the event's action decides what to do with the result.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {

					int action = event.getAction();

					// Get x and y coordinates

					int xpos = (int) event.getRawX();
					// Raw coordinates are in screen space, the same space as getLocationOnScreen
					// below.
					int ypos = (int) event.getRawY();

					// Get buttons positions

					int[] screenpos = new int[2];
					int x1;
					int x2;
					int y1;
					int y2;

					// Masking strips the pointer index bits so POINTER_DOWN and POINTER_UP compare
					// equal to the constants.
					int motion = action & MotionEvent.ACTION_MASK;

					// Defaults to no button; stays this way unless one of the rectangles below
					// contains the point.
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);

					// ========================================================================
					// TEXT BUTTON AREA
					// ========================================================================

					// Check if button1 pressed
					btn1.getLocationOnScreen(screenpos);
					// The margin trims the hit box on both sides but not vertically. For example,
					// a button at x=0 that is 720 wide with a margin of 20 accepts x from 20 to
					// 700.
					x1 = screenpos[0] + ALSSettings.getMargin();
					x2 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin();
					y1 = screenpos[1];
					y2 = screenpos[1] + btn1.getHeight();
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						// Entry index is page times buttons per page plus the slot. With 3 per
						// page on page 1, slot 0 gives 3. If the index is past the last entry,
						// thisButtonNo keeps it but the labels stay on the no-button strings.
						thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
						if (thisButtonNo < noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							// Clears every highlight first so only the button under the finger is
							// shown as selected.
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}

					// A slot is tested only if it lies within the configured buttons per page,
					// because setButtons hides the other slots with GONE.
					if (noOfButtonsPerPage > 1) {

						// Check if button2 pressed
						btn2.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn2.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn2.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 1;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn2, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 2) {
						// Check if button3 pressed
						btn3.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn3.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn3.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 2;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn3, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 3) {
						// Check if button4 pressed
						btn4.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn4.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn4.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 3;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn4, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 4) {
						// Check if button5 pressed
						btn5.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn5.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn5.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 4;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn5, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 5) {
						// Check if button6 pressed
						btn6.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn6.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn6.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 5;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn6, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 6) {
						// Check if button7 pressed
						btn7.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn7.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn7.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = (pageNumber * maxButtonsPerPage) + 6;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					}

					// ========================================================================
					// HOME BUTTON AREA
					// ========================================================================

					// Check if Home button pressed
					btnHome.getLocationOnScreen(screenpos);
					// Home and Close accept their full width with no margin, unlike the text
					// slots, Previous and Next.
					x1 = screenpos[0];
					x2 = screenpos[0] + btnHome.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnHome.getHeight();
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						// Codes 1000 to 1003 lie above any entry index, and buttonUp dispatches on
						// them.
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}

					// ========================================================================
					// PREVIOUS BUTTON AREA
					// ========================================================================

					// Check if Previous button pressed
					if (pageNumber > 0) {
						// Previous is only tested when a page exists before this one, matching
						// setPreviousButton, which hides it on page 0.
						btnPrevious.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnPrevious.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// ========================================================================
					// NEXT BUTTON AREA
					// ========================================================================

					// Check if Next button pressed
					if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
						// The last page index is (noOfButtons - 1) / noOfButtonsPerPage. With 4
						// entries this is 1 at 3 per page and 0 at 4 per page, in which case Next
						// is never tested.
						btnNext.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnNext.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// ========================================================================
					// CLOSE BUTTON AREA
					// ========================================================================

					// Check if Close button pressed
					btnClose.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnClose.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnClose.getHeight();
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}

					// The first finger starts a gesture. If it lands on a button, buttonDown
					// speaks the label; Click feedback instead plays an earcon that flushes
					// anything queued.
					if (motion == MotionEvent.ACTION_DOWN) {
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = xpos;
						downY = ypos;
						buttonCount = 1;
						if (thisButtonNo > -1) {
							buttonDown(xpos, ypos);
							if (ALSPreferences.getFeedbackType().equals("Click")) {
								// The earcon is registered from the raw resource each time before
								// it is played.
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}

					// A second finger marks the gesture as two-finger, so lifting will not
					// activate anything.
					if (motion == MotionEvent.ACTION_POINTER_DOWN) {
						noOfFingers = noOfFingers + 1;
						twoFinger = true;
					}

					if (motion == MotionEvent.ACTION_MOVE) {
						// With one finger, entering a different button counts it and announces it
						// again. Passing over empty space leaves currentButtonNo alone, so
						// returning to the same button stays silent.
						if ((noOfFingers == 1) && (thisButtonNo > -1)) {
							if (thisButtonNo != currentButtonNo) {
								currentButtonNo = thisButtonNo;
								buttonCount = buttonCount + 1;
								buttonDown(xpos, ypos);
								if (ALSPreferences.getFeedbackType().equals("Click")) {
									if (thisButtonNo > -1) {
										textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
										// On a move the click is queued with QUEUE_ADD rather than
										// replacing the current sound, unlike on ACTION_DOWN.
										textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
									}
								}
							}
						}
					}

					// Lift: plays the click-up earcon, removes the highlight, and activates only
					// when the whole gesture used one finger.
					if (motion == MotionEvent.ACTION_UP) {

						if (ALSPreferences.getFeedbackType().equals("Click")) {
							if (thisButtonNo > -1) {
								textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
								textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
						setAllButtonsDeselected();
						// After a two-finger gesture noOfFingers can be back at 1 by now, so
						// twoFinger is what blocks activation.
						if ((noOfFingers == 1) && !twoFinger) {
							buttonUp(xpos, ypos);
						}
						buttonCount = 0;
						noOfFingers = 0;

					}

					// Two-finger vertical swipe, judged when a second finger lifts, against downY
					// from where the first finger landed. Moving down by more than screen height times the
					// down percentage goes back a page; moving up by more than the up share goes
					// forward. For example, if the percentage is a fraction of 0.2 on a 1280 pixel
					// screen, the threshold is 256 pixels. downY is set where the first finger lands and is
					// zeroed after each release.
					if (motion == MotionEvent.ACTION_POINTER_UP) {
						noOfFingers = noOfFingers - 1;

						if ( (ypos - downY) > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())) {
							previousPage();
						}
						else if ( (downY - ypos) > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())) {
							nextPage();
						}
					}

					// Over empty space, nothing stays highlighted.
					if (thisButtonNo == -1) {
						setAllButtonsDeselected();
					}

					// Consuming every event keeps MOVE and UP arriving; returning false on
					// ACTION_DOWN would end the event stream for the gesture.
					return true;
				}
			});

		}

	}

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// EVENT OVERRIDES
	//
	//------------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		// Reports the event as handled without adding any text, so the default accessibility text
		// for this window is not produced.
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Keys still get their normal handling through super, but the result is always reported as
		// consumed.
		super.dispatchKeyEvent(event);

		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		// A long press of Home is consumed; other long presses get the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}

		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first press of Search, Volume Up and Volume Down does nothing here. Held-key
		// repeats, where the repeat count is above 0, fall through to super.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
			return true;
		}

		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0)) {
			return true;
		}

		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// FORMAT AND DRAW SCREEN
	//
	//------------------------------------------------------------------------------------------------------------------------------

	private void refreshPage() {


		// Entries are reloaded first so the check icon follows the new brightness, then colours
		// and window brightness are applied, then the page is laid out, and finally all highlights
		// are cleared.
		this.loadTextButtons();
		this.setPhone();
		this.setButtons(pageNumber);
		setAllButtonsDeselected();
	}

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// Set the phone depending on the user's settings
	//
	//------------------------------------------------------------------------------------------------------------------------------

	private static void setPhone() {

		// Reads everything from ALSPreferences on every call; it is static and works only through
		// the static fields set in onCreate. Brightness Off turns all four colours black, and
		// setButtons then hides every button.
		colorScheme = ALSPreferences.getColorScheme();

		if (ALSPreferences.getBrightness().equals("Off")) {
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		}
		else {
			// colorScheme indexes the colour arrays of ALSColors, so it must lie within their
			// length.
			selectedTextColor = alsColors.selectedTextColor[colorScheme];
			deselectedTextColor = alsColors.deselectedTextColor[colorScheme];
			selectedBackground = ALSColors.selectedBackground[colorScheme];
			deselectedBackground = ALSColors.deselectedBackground[colorScheme];
		}

		WindowManager.LayoutParams params = window.getAttributes();
		// Same formula as in onCreate, applied again so a newly saved level takes effect at once.
		params.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255f;
		window.setAttributes(params);

		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		// The volume is applied again in case the preference changed while another screen was
		// showing.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}

		// A background image is used only when the deselected background is 0, which is fully
		// transparent in ARGB. The Off case uses Color.BLACK, which is opaque and not 0, so it
		// gets a black background. The image is read from Georgie/etc under external storage, and
		// a null preference leaves the current background as it is.
		if (deselectedBackground == 0) {
			String backgroundImage = ALSPreferences.getBackgroundImage();
			if (backgroundImage !=null) {
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
				imageView.setBackgroundDrawable(bitmapDrawable);
			}
		}
		else {
			imageView.setBackgroundColor(Color.BLACK);
		}
	}

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// Set the Button definitions
	//
	//------------------------------------------------------------------------------------------------------------------------------

	private void setButtons(int pageNo) {

		// ========================================================================
		// SET TEXT BUTTONS
		// ========================================================================

		if (noOfButtonsPerPage > 0) {
			// Each of the seven slots follows the same rule. A slot within the buttons per page is
			// VISIBLE if its entry exists and brightness is not Off, otherwise INVISIBLE so it
			// still takes space; a slot beyond the buttons per page is GONE. For example, with 3
			// per page on page 1 and 4 entries, btn1 shows index 3, btn2 and btn3 are invisible,
			// and btn4 to btn7 are gone.
			if ((((pageNo * noOfButtonsPerPage) + 0) < noOfButtons)
					&&
					(!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn1, (pageNo * noOfButtonsPerPage) + 0);
				btn1.setVisibility(View.VISIBLE);
			} else {
				btn1.setVisibility(View.INVISIBLE);
			}
		}
		else {
			btn1.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 1) {
			if ((((pageNo * noOfButtonsPerPage) + 1) < noOfButtons)
					&&
					(!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn2, (pageNo * noOfButtonsPerPage) + 1);
				btn2.setVisibility(View.VISIBLE);
			}
			else {
				btn2.setVisibility(View.INVISIBLE);
			}
		}
		else {
			btn2.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 2) {
			if ((((pageNo * noOfButtonsPerPage) + 2) < noOfButtons)
					&&
					(!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn3, (pageNo * noOfButtonsPerPage) + 2);
				btn3.setVisibility(View.VISIBLE);
			}
			else {
				btn3.setVisibility(View.INVISIBLE);
			}
		}
		else {
			btn3.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 3) {
			if ((((pageNo * noOfButtonsPerPage) + 3) < noOfButtons)
					&&
					(!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn4, (pageNo * noOfButtonsPerPage) + 3);
				btn4.setVisibility(View.VISIBLE);
			}
			else {
				btn4.setVisibility(View.INVISIBLE);
			}
		}
		else {
			btn4.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 4) {
			if ((((pageNo * noOfButtonsPerPage) + 4) < noOfButtons)
					&&
					(!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn5, (pageNo * noOfButtonsPerPage) + 4);
				btn5.setVisibility(View.VISIBLE);
			}
			else {
				btn5.setVisibility(View.INVISIBLE);
			}
		}
		else {
			btn5.setVisibility(View.GONE);
		}


		if (noOfButtonsPerPage > 5) {
			if ((((pageNo * noOfButtonsPerPage) + 5) < noOfButtons)
					&&
					(!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn6, (pageNo * noOfButtonsPerPage) + 5);
				btn6.setVisibility(View.VISIBLE);
			}
			else {
				btn6.setVisibility(View.INVISIBLE);
			}
		}
		else {
			btn6.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 6) {
			if ((((pageNo * noOfButtonsPerPage) + 6) < noOfButtons)
					&&
					(!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn7, (pageNo * noOfButtonsPerPage) + 6);
				btn7.setVisibility(View.VISIBLE);
			}
			else {
				btn7.setVisibility(View.INVISIBLE);
			}
		}
		else {
			btn7.setVisibility(View.GONE);
		}


		// ========================================================================
		// SET IMAGE BUTTONS
		// ========================================================================

		setHomeButton();
		// The image buttons follow the same Off rule, and Previous and Next also depend on the
		// page number.
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();

		// Clear focus from buttons
		btnNoFocus.requestFocus();

	}

	//--------------------------------------------------------------------------------
	//
	// FORMAT GEORGIE TEXT BUTTONS
	//
	//--------------------------------------------------------------------------------

	private void setTextButtonSelected(TextView button, int buttonNo) {

		// Indices past the last entry are skipped, leaving the view's old text. The icon is
		// multiplied by the text colour. With fewer than 3 buttons per page it sits above centred
		// text; otherwise it sits beside the text, on the right when configuredForCountry is "AE"
		// and on the left otherwise.
		if (buttonNo < noOfButtons) {

			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(selectedTextColor);
			// This colour background is replaced by a matte drawable for the listed schemes;
			// otherwise it is the drawable that the fallback branch tints.
			button.setBackgroundColor(selectedBackground);

			if (ALSPreferences.getShowIcons()) {
				buttonIcon[buttonNo].setColorFilter(selectedTextColor,PorterDuff.Mode.MULTIPLY);
				if (ALSPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null,buttonIcon[buttonNo],null,null);
					button.setGravity(Gravity.CENTER);
				}
				else {
					// configuredForCountry is a static of the main activity and must be non-null
					// here.
					if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null,null,buttonIcon[buttonNo],null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
					else {
						button.setCompoundDrawables(buttonIcon[buttonNo],null,null,null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				}
			}
			else {
				button.setGravity(Gravity.CENTER);
			}

			// Matte button backgrounds for the schemes that have one, tinted with the selected background colour

			if (colorScheme == 0) {
				// Schemes 0, 5, 15, 16, 17, 18 and 19 have matte drawables, and 0 and 17 share the
				// blue one. MULTIPLY scales each channel, so a white area of the matte image takes
				// on the selected background colour.
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 5) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 15) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 16) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 17) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 18) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 19) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
			}
			else {
				// Fallback for the remaining schemes: a 2-pixel left padding and a tint of the
				// current background using porterDuffMode.
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
			}
		}

	}

	/**
	 * Mirrors setTextButtonSelected with the deselected colours, except that matte backgrounds are
	 * left untinted.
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
				buttonIcon[buttonNo].setColorFilter(deselectedTextColor,PorterDuff.Mode.MULTIPLY);
				if (ALSPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else {
					if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null,null,buttonIcon[buttonNo],null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
					else {
						button.setCompoundDrawables(buttonIcon[buttonNo],null,null,null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				}
			}
			else {
				button.setGravity(Gravity.CENTER);
			}

			// Matte button backgrounds for the schemes that have one

			if (colorScheme == 0) {
				// Each matte scheme also sets the shared tint mode to DST, which later fallback
				// tinting then uses.
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if (colorScheme == 5) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			}
			else if (colorScheme == 15) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			}
			else if (colorScheme == 16) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			}
			else if (colorScheme == 17) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if (colorScheme == 18) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			}
			else if (colorScheme == 19) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			}
			else {
				// Tint the background of the deselected button with the scheme's background colour
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
			}

		}

	}


	private void setAllButtonsDeselected() {

		// Restyles all seven slots for the current page without changing visibility. Indices past
		// the last entry are skipped by the guard, while a slot hidden with GONE whose index
		// exists is still restyled.
		setTextButtonDeselected(btn1, (pageNumber * noOfButtonsPerPage) + 0);
		setTextButtonDeselected(btn2, (pageNumber * noOfButtonsPerPage) + 1);
		setTextButtonDeselected(btn3, (pageNumber * noOfButtonsPerPage) + 2);
		setTextButtonDeselected(btn4, (pageNumber * noOfButtonsPerPage) + 3);
		setTextButtonDeselected(btn5, (pageNumber * noOfButtonsPerPage) + 4);
		setTextButtonDeselected(btn6, (pageNumber * noOfButtonsPerPage) + 5);
		setTextButtonDeselected(btn7, (pageNumber * noOfButtonsPerPage) + 6);

	}

	private void setHomeButton() {

		// Home is hidden while brightness is Off, so the screen shows no controls.
		if (ALSPreferences.getBrightness().equals("Off")) {
			btnHome.setVisibility(View.INVISIBLE);
		}
		else {
			btnHome.setVisibility(View.VISIBLE);
		}
	}

	private void setPreviousButton(ImageButton imageButton, int pageNo) {

		// Previous is hidden on the first page and while brightness is Off.
		if ((pageNo == 0) || (ALSPreferences.getBrightness().equals("Off"))) {
			btnPrevious.setVisibility(View.INVISIBLE);
		}
		else {
			btnPrevious.setVisibility(View.VISIBLE);
		}
	}

	private void setNextButton(ImageButton imageButton, int pageNo) {

		// Next is hidden on the last page, for example page 1 with 4 entries at 3 per page, and
		// while brightness is Off.
		if ((pageNo == ((noOfButtons - 1) / noOfButtonsPerPage)) || (ALSPreferences.getBrightness().equals("Off"))) {
			btnNext.setVisibility(View.INVISIBLE);
		} 
		else {
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	private void setCloseButton() {

		if (ALSPreferences.getBrightness().equals("Off")) {
			btnClose.setVisibility(View.INVISIBLE);
		}
		else {
			btnClose.setVisibility(View.VISIBLE);
		}
	}

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// BUTTON PRESS METHODS
	//
	//------------------------------------------------------------------------------------------------------------------------------

	public void buttonDown(float X, float Y) {

		// Starts a press: it records the time and clears speechFinishedTime. With Speech feedback
		// the label is spoken, flushing earlier speech, and the listener will call
		// onUtteranceCompleted. Every other feedback type marks speech as finished at once, so
		// buttonUp can act without waiting.
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = X;
		downY = Y;

		if (feedbackType.equals("Speech")) {
			if (textToSpeech != null) {
				HashMap<String,String> params = new HashMap<String,String>();
				// An utterance ID is what makes the engine report completion; here the spoken text
				// itself serves as the ID.
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
		}
		else {
			speechFinishedTime = Calendar.getInstance();
		}

	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {

		// Records when the label finished speaking; the activation period is measured from this
		// moment.
		speechFinishedTime = Calendar.getInstance();
		this.startButtonPressTimer();

	}

	private void startButtonPressTimer() {

		// cancel(true) interrupts the sleep, so doInBackground returns 0. AsyncTask does not call
		// onPostExecute for a cancelled task, so the old timer cannot act.
		if (alsButtonPressTimer != null) {
			if (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
				alsButtonPressTimer.cancel(true);
			}
		}

		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
	}

	/**
	 * Waits one activation period after the label finishes. If the same one-finger press is still
	 * down on a button and the full period has passed since speech ended, Speech feedback either
	 * counts down buttonCount or, when it is already 1 or less, sets the volume with
	 * FLAG_PLAY_SOUND so the system plays its volume tone.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... strings) {
			try {
				// Sleep length in milliseconds, taken from the speed preference.
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			} catch (InterruptedException e) {
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			Calendar now = Calendar.getInstance();

			// A null speechFinishedTime means a new press began or a lift already used this press,
			// so the tick is ignored.
			if ((speechFinishedTime != null) && (thisButtonNo != -1)) {
				if (result == 1) {
					if (noOfFingers == 1) {
						// For example, with a 1000 ms period and speech ending at t, a tick that
						// runs at t+1005 passes this check.
						if ((now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
							if (feedbackType.equals("Speech")) {
								if (buttonCount > 1) {
									buttonCount = buttonCount - 1;
								}
								else {
									audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Acts only if the current label has finished speaking. Click and None feedback act at once;
	 * Speech feedback needs more than one activation period since speech ended. With 1000 ms, a
	 * lift at t+1200 activates and one at t+800 does nothing. A lift before speech ends changes
	 * nothing.
	 */
	private void buttonUp(float X, float Y) {

		buttonUpTime = Calendar.getInstance();

		if (speechFinishedTime != null) {

			if (feedbackType.equals("Click")
					||
					feedbackType.equals("None")
					||
					(buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))
					) {
				// Sentinel codes choose a navigation action; any other value goes through the
				// label lookup.
				if (thisButtonNo == 1000) {
					homePage();
				}
				else if (thisButtonNo == 1001) {
					previousPage();
				}
				else if (thisButtonNo == 1002) {
					nextPage();
				}
				else if (thisButtonNo == 1003) {
					closePage();
				}
				else {
					georgieButtonPressed(thisButtonDisplay);
				}
			}
			// Clears the press so a later lift without a new ACTION_DOWN cannot activate again.
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			speechFinishedTime = null;
		}
	}

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// HOME PAGE...
	//
	//------------------------------------------------------------------------------------------------------------------------------

	private void homePage() {

		// CLEAR_TOP returns to an existing main activity in the task and removes the activities
		// above it; finish also removes this one.
		Intent intent = new Intent(this, GeorgieMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// PREVIOUS PAGE...
	//
	//------------------------------------------------------------------------------------------------------------------------------

	public void previousPage() {

		// Announces "name N of M", where M rounds the page count up: 4 entries at 3 per page gives
		// (4 + 2) / 3 = 2.
		if (pageNumber > 0) {
			pageNumber = pageNumber - 1;
			// Remembered so that returning through onActivityResult restores this page.
			lastPageNumber = pageNumber;
			buttonDownTime = Calendar.getInstance();
			buttonUpTime = buttonDownTime;
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
			setButtons(pageNumber);

		}
	}

	//------------------------------------------------------------------------------------------------------------------------------
	//
	// NEXT PAGE...
	//
	//------------------------------------------------------------------------------------------------------------------------------

	public void nextPage() {

		// Moves forward only while a later page exists, using the same last-page formula as the
		// hit test and setNextButton.
		if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
			pageNumber = pageNumber + 1;
			lastPageNumber = pageNumber;
			buttonDownTime = Calendar.getInstance();
			buttonUpTime = buttonDownTime;
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
			setButtons(pageNumber);
		}

	}

	//-----------------------------------------------------------------------------------------------------------------------------------
	//
	// CLOSE PAGE...
	//
	//-----------------------------------------------------------------------------------------------------------------------------------

	private void closePage() {

		// Ends this screen, returning to whatever activity is below it.
		finish();

	}

	//-----------------------------------------------------------------------------------------------------------------------------------
	//
	// STANDARD ANDROID METHODS
	//
	//-----------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {

		super.onResume();

		// Every resume starts on page 0. This also runs right after onCreate, so the first layout
		// is built twice.
		pageNumber = 0;
		this.setPhone();
		this.loadTextButtons();
		this.setButtons(pageNumber);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Releases the speech engine and clears the shared reference so later null checks see
		// none.
		if (textToSpeech != null) {
			textToSpeech.shutdown();
			textToSpeech = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a voice data check, a failure opens the engine's installer and a pass recreates
		// the engine. Any other result recreates speech, restores the last page, redraws, and
		// calls the callback hook.
		if (requestCode == RESULT_CHECK_TTS_DATA) {
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Intent installTTSIntent = new Intent();
				installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			} else {
				if (textToSpeech != null) {
					textToSpeech.shutdown();
				}
				textToSpeech = new TextToSpeech(this, this);
			}
		} 
		else {
			if (textToSpeech != null) {
				textToSpeech.shutdown();
			}
			textToSpeech = new TextToSpeech(this, this);
			pageNumber = lastPageNumber;
			this.setPhone();
			this.setButtons(pageNumber);

			onActivityResultCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void onInit(int status) {
		// Announces the page once the engine reports in, for example "name 1 of 2" on page 0 with
		// 4 entries at 3 per page. The status value is not checked.
		ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reapplies preferences and layout on every focus change, so settings changed while this
		// screen was covered take effect when it returns.
		super.onWindowFocusChanged(hasFocus);
		this.setPhone();
		this.setButtons(pageNumber);

	}
}
