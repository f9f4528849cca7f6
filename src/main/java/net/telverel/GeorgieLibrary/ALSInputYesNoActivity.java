/*
 * Shows a full-screen Yes/No picker and returns the chosen answer to the activity that started it.
 * onCreate reads the starting answer from the "yesno" extra and loads preferences. It builds the
 * two choice entries with loadTextButtons and lays out the current page with setButtons. In
 * "Accessibility" feedback mode, ordinary click listeners on the views make the choice. In every
 * other mode, one touch listener on the background image maps raw screen coordinates to buttons,
 * gives speech, click, vibrate or beep feedback, and acts on release through buttonUp once the
 * activation period has passed. A choice ends in closePage, which returns "YES" or "NO". Nearly
 * all state lives in static fields that these methods read and write in turn.
 */
package net.telverel.GeorgieLibrary;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

/**
 * The activity is its own text-to-speech init and utterance-completion listener, so engine
 * callbacks land directly on onInit and onUtteranceCompleted.
 */
public class ALSInputYesNoActivity extends Activity implements
		TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {
	/**
	 * Request code that onActivityResult compares against to tell a voice-data check apart from
	 * any other returned result.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1;

	private static ContentResolver contentResolver;
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;
	/**
	 * Spoken screen title, set in loadTextButtons and spoken by onInit and by each page-change
	 * announcement.
	 */
	private static String screenNameSpoken = "";
	/**
	 * Zero-based page on screen; slot s of page p shows entry p * noOfButtonsPerPage + s.
	 */
	private static int pageNumber = 0;
	/**
	 * Saved by previousPage and nextPage, and restored into pageNumber when a non-voice-check
	 * activity result comes back.
	 */
	private static int lastPageNumber = 0;

	private static ImageView imageView = null;
	/**
	 * Text of the button under the latest touch, cleared at the start of every touch event and
	 * filled in by the hit tests.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	/**
	 * Receives focus after every layout so that none of the choice buttons holds focus.
	 */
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
	 * Set to 1 on a finger down, increased each time a one-finger move reaches a different button,
	 * and reset to 0 on release.
	 */
	private static int buttonCount = 0;
	/**
	 * Fixed count of text slots in the layout (btn1 to btn7), while noOfButtonsPerPage is the
	 * configured count and is the divisor in all paging arithmetic.
	 */
	private static int maxButtonsPerPage = 7;
	private static int noOfButtonsPerPage = 5;

	/**
	 * Button the current gesture was last credited with; a move gives new feedback only when the
	 * touched button differs from this one.
	 */
	private static int currentButtonNo = -1;
	/**
	 * -1 when the touch is on nothing, 0 and up for a choice entry, and 1000 to 1003 for home,
	 * previous, next and close, as set in the hit tests.
	 */
	private static int thisButtonNo = -1;

	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int iconSize = 0;
	private static Boolean showIcons = true;
	private static float downX = 0, downY = 0;
	private static float upX = 0, upY = 0;
	private static Calendar buttonDownTime = null;
	/**
	 * Time the press became eligible for activation; null means no press is armed, and buttonUp
	 * and the timer both do nothing while it is null.
	 */
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	private static int noOfFingers = 0;
	/**
	 * Set by a second pointer and cleared only by the next ACTION_DOWN, so a gesture that ever
	 * used two fingers never activates a button on release.
	 */
	private static Boolean twoFinger = false;
	private static int resumeCount = 0;
	/**
	 * Blend mode used by the fallback background tint in both styling methods;
	 * setTextButtonDeselected switches it to DST for the listed schemes, and that static value
	 * then carries over to later calls.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

	private static Boolean optionsMenuDisplayed = false;

	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;
	/**
	 * Scheme index into the ALSColors arrays, refreshed from preferences by setPhone.
	 */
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
	public static Vibrator vibrator = null;

	/**
	 * Secure setting read in onCreate; 0 means accessibility is off and picks accessibility level
	 * 1.
	 */
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";

	/**
	 * Capacity of the per-entry arrays below; loadTextButtons fills only indexes 0 and 1.
	 */
	private static int maxButtons = 99;
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	/**
	 * Number of filled entries; each call to loadTextButtons resets it to 0 and raises it to 2.
	 */
	private static int noOfButtons = 0;

	/**
	 * Compared against the yes and no display strings; starts as "NO" and is replaced from the
	 * "yesno" extra in onCreate.
	 */
	private static String currentState = "NO";

	/**
	 * The single pending press timer; startButtonPressTimer cancels it if it is still running
	 * before creating a new one.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;

	/**
	 * Rebuilds the two entries, yes then no, from string resources. Each entry gets a checked icon
	 * when currentState equals its display text and a blank icon otherwise, so the icons follow
	 * the current answer. onCreate, refreshPage and onResume call it.
	 */
	private void loadTextButtons() {
		Bitmap bitmapD;

		iconSize = ALSHelper.getButtonIconSize();

		// Font size is computed for one line of text and the configured number of buttons per
		// page.
		fontSize = ALSHelper.getOptimumFontSize(1,
				ALSPreferences.getNoOfButtons());

		typeFace = Typeface.createFromAsset(context.getAssets(),
				ALSPreferences.getTypeFace());

		screenNameSpoken = getString(R.string.inputYesNoScreenSpoken);

		// Resetting the count makes a repeat call overwrite slots 0 and 1 instead of appending
		// after them.
		noOfButtons = 0;

		buttonDisplay[noOfButtons] = getString(R.string.yesButtonDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.yesButtonSpoken);
		if (currentState.equals(getString(R.string.yesButtonDisplay))) {
			// Bitmap.copy with mutable set to true gives an ARGB_8888 bitmap the drawable can own,
			// separate from the decoded resource.
			bitmapD = BitmapFactory.decodeResource(resources,
					R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmapD = BitmapFactory.decodeResource(resources,
					R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmapD);
		// setCompoundDrawables uses the drawable's own bounds, so without this the icon would have
		// no size; it is a square of iconSize pixels.
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.noButtonDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.noButtonSpoken);
		if (currentState.equals(getString(R.string.noButtonDisplay))) {
			bitmapD = BitmapFactory.decodeResource(resources,
					R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmapD = BitmapFactory.decodeResource(resources,
					R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmapD);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
	}

	/**
	 * Click path for Accessibility mode: compares the clicked view's text with the yes and no
	 * display strings, records a match in currentState and closes with that answer. Text matching
	 * neither string does nothing.
	 */
	private void accessibilityButtonPressed(final TextView other) {
		if (other.getText().toString().equals(getString(R.string.yesButtonDisplay))) {
			currentState = getString(R.string.yesButtonDisplay);
			closePage();
		}
		if (other.getText().toString().equals(getString(R.string.noButtonDisplay))) {
			currentState = getString(R.string.noButtonDisplay);
			closePage();
		}
	}

	/**
	 * Touch path counterpart: matches the display text saved by the hit test. An empty string, as
	 * left by a touch on an empty slot, matches neither choice and does nothing.
	 */
	private void georgieButtonPressed(final String buttonDisplay) {
		if (buttonDisplay.equals(getString(R.string.yesButtonDisplay))) {
			currentState = getString(R.string.yesButtonDisplay);
			closePage();
		}
		if (buttonDisplay.equals(getString(R.string.noButtonDisplay))) {
			currentState = getString(R.string.noButtonDisplay);
			closePage();
		}
	}

	/**
	 * Called by onActivityResult for every request other than the voice-data check; its body is
	 * empty, so those results only trigger the refresh done before the call.
	 */
	private void onActivityResultCallback(final int requestCode,
			final int resultCode, final Intent i) {
	}

	//
	// ********************

	// Page Creation functions

	// ********************
	//

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "yesno" extra sets the starting answer, which decides which entry shows the checked
		// icon.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			currentState = b.getString("yesno");
		}

		setContentView(R.layout.alsbuttons);

		// Stored statically so that onDestroy can tell whether this instance is the one that owns
		// the shared speech engine.
		context = this;

		window = getWindow();

		resources = getResources();

		alsHelper = new ALSHelper(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Passes the display height and width to ALSHelper before any sizing or layout code runs.
		ALSHelper.setScreenResolution(metrics.heightPixels, metrics.widthPixels);
		// The same preference store backs both the preference and settings wrappers, so a value
		// saved through one is seen by the other.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"GEORGIE_PREFERENCES", MODE_WORLD_READABLE
						| MODE_WORLD_WRITEABLE);
		alsPreferences = new ALSPreferences(sharedPreferences);
		alsSettings = new ALSSettings(sharedPreferences);
		alsColors = new ALSColors();

		colorScheme = alsPreferences.getColorScheme();

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// The brightness level is divided by 255 to give the window's 0.0 to 1.0 fraction; for
		// example, a level of 255 gives full brightness, 1.0.
		lp.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences
				.getBrightness()) / 255.0f;
		this.getWindow().setAttributes(lp);

		KeyguardManager myKeyManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		@SuppressWarnings("deprecation")
		KeyguardManager.KeyguardLock keyguardLock = myKeyManager
				.newKeyguardLock("keyguard");
		// Together with the window flags below, lets the picker appear and turn the screen on over
		// the lock screen.
		keyguardLock.disableKeyguard();

		// The same value is passed as both flags and mask, so all four flags are set and no other
		// flags change.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
		mode = alsPreferences.getMode();
		userLevel = alsPreferences.getUserLevel();
		feedbackType = alsPreferences.getFeedbackType();

		// Must be set before setButtons and before any page arithmetic; with 2 entries and 5 per
		// page there is a single page, index 0.
		noOfButtonsPerPage = alsPreferences.getNoOfButtons();

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Media volume is forced only when the preference is not "Match Device", and only when it
		// differs; the pattern holds no regex metacharacters, so matches is a plain full-string
		// comparison.
		if (!alsPreferences.getVolume().matches("Match Device")) {
			if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
						0);
			}
		}

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// The engine starts asynchronously, and onInit speaks the screen title once it is ready.
		textToSpeech = new TextToSpeech(this, this);

		resources = getResources();

		imageView = (ImageView) findViewById(R.id.alsbuttons);
		btnNoFocus = (TextView) findViewById(R.id.btnNoFocus);
		btn1 = (TextView) findViewById(R.id.btn1);
		btn2 = (TextView) findViewById(R.id.btn2);
		btn3 = (TextView) findViewById(R.id.btn3);
		btn4 = (TextView) findViewById(R.id.btn4);
		btn5 = (TextView) findViewById(R.id.btn5);
		btn6 = (TextView) findViewById(R.id.btn6);
		btn7 = (TextView) findViewById(R.id.btn7);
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

		// Test for Accessibility
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(),
				Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		// With accessibility off the level is 1. With it on, Ice Cream Sandwich and later get
		// level 3 and feedback type "Accessibility", saved to preferences; older versions get
		// level 2.
		if (isAccessibilityEnabled == 0) {
			ALSHelper.setAccessibilityLevel(1);
			alsPreferences.savePreferences();
		} else {
			enabledAccessibilityProviders = Settings.Secure.getString(
					getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ALSHelper.setAccessibilityLevel(3);
				alsPreferences.setFeedbackType("Accessibility");
				alsPreferences.savePreferences();
			} else {
				ALSHelper.setAccessibilityLevel(2);
			}
		}

		// Every new instance starts on the first page.
		pageNumber = 0;

		// setPhone rereads feedbackType from preferences, so a value forced above decides the
		// branch below. It also sets the colors that setButtons applies next.
		setPhone();

	    loadTextButtons();
		setButtons(pageNumber);

		// In Accessibility mode the views take clicks themselves; in every other mode clicks are
		// turned off and all input arrives through the touch listener on the image view.
		if (feedbackType.equals("Accessibility")) {
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn1);
				}
			});
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn2);
				}
			});
			btn3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn3);
				}
			});
			btn4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn4);
				}
			});
			btn5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn5);
				}
			});
			btn6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn6);
				}
			});
			btn7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn7);
				}
			});
			btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					homePage();
				}
			});
			btnPrevious.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					previousPage();
				}
			});
			btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					nextPage();
				}
			});
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					closePage();
				}
			});
		} else {
			// Clicks and long clicks are turned off on every button; in this mode selection is
			// driven only by the image view's touch listener.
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

			// Every event is first hit-tested in raw screen coordinates against each active slot
			// and navigation button. A later match overwrites an earlier one. The masked action is
			// then handled.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent evt) {

					int action = evt.getAction();
					int xpos = (int) evt.getRawX();
					int ypos = (int) evt.getRawY();
					int[] screenpos = new int[2];
					int x1, x2, y1, y2;
					// Masking strips the pointer index bits, so second-finger down and up compare
					// equal whichever finger moved.
					int motion = action & MotionEvent.ACTION_MASK;

					// Identify the button the touch is on, excluding its side
					// margins.
					thisButtonNo = -1;
					// Each event starts with no button, so touches outside every hit box leave
					// thisButtonNo at -1.
					thisButtonDisplay = "";
					thisButtonSpeech = "";

					btn1.getLocationOnScreen(screenpos);
					// The hit box is the button rectangle narrowed by the margin on both sides;
					// for example, a button at x 0 and width 400 with a margin of 20 accepts x
					// from 20 to 380.
					x1 = screenpos[0] + ALSSettings.getMargin();
					x2 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin();
					y1 = screenpos[1];
					y2 = screenpos[1] + btn1.getHeight();
					if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos)
							&& (ypos <= y2)) {
						// With 5 per page, page 1, slot 0 gives index 5, which is past the 2
						// entries. The number is kept but the texts stay empty, so no highlight
						// appears.
						thisButtonNo = pageNumber * noOfButtonsPerPage + 0;
						if (thisButtonNo < noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							// Clearing all highlights first keeps at most one slot highlighted.
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}
					// Slots at or beyond the per-page count are hidden with GONE by setButtons, so
					// they are not tested.
					if (noOfButtonsPerPage > 1) {
						btn2.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn2.getWidth()
								- ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn2.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos)
								&& (ypos <= y2)) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 1;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn2, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 2) {
						btn3.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn3.getWidth()
								- ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn3.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos)
								&& (ypos <= y2)) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 2;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn3, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 3) {
						btn4.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn4.getWidth()
								- ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn4.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos)
								&& (ypos <= y2)) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 3;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn4, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 4) {
						btn5.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn5.getWidth()
								- ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn5.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos)
								&& (ypos <= y2)) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 4;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn5, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 5) {
						btn6.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn6.getWidth()
								- ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn6.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos)
								&& (ypos <= y2)) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 5;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn6, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 6) {
						btn7.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn7.getWidth()
								- ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn7.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos)
								&& (ypos <= y2)) {
							thisButtonNo = pageNumber * maxButtonsPerPage + 6;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					}

					// Home and close are tested over their full width with no margin, and are
					// always tested.
					btnHome.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnHome.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnHome.getHeight();
					if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos)
							&& (ypos <= y2)) {
						// Codes 1000 to 1003 lie above any entry index, which is below 99, and
						// buttonUp dispatches on them.
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}

					// Previous is tested only off the first page, matching when setPreviousButton
					// shows it.
					if (pageNumber > 0) {
						btnPrevious.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btnPrevious.getWidth()
								- ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnPrevious.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos)
								&& (ypos <= y2)) {
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// The last page index is (noOfButtons - 1) / noOfButtonsPerPage; with 2
					// entries and 5 per page it is 0, so next is never tested on a single page.
					if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
						btnNext.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btnNext.getWidth()
								- ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnNext.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos)
								&& (ypos <= y2)) {
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					btnClose.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnClose.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnClose.getHeight();
					if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos)
							&& (ypos <= y2)) {
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}

					// Process Button Down regardless of Feedback Type.
					if (motion == MotionEvent.ACTION_DOWN) {
						// A new gesture records the touched button, resets to one finger, clears
						// the two-finger mark and saves the start position; feedback starts only
						// if a button was hit.
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = xpos;
						downY = ypos;
						buttonCount = 1;
						if (thisButtonNo > -1) {
							buttonDown(xpos, ypos);
							// The earcon is registered before each play, and QUEUE_FLUSH cuts off
							// any sound still playing.
							if (alsPreferences.getFeedbackType().equals("Click")) {
								textToSpeech.addEarcon("clickdown",
										alsSettings.getPackageName(),
										R.raw.clickdown);
								textToSpeech.playEarcon("clickdown",
										TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}

					// Any second pointer marks the whole gesture as two-finger, which blocks
					// activation on release.
					if (motion == MotionEvent.ACTION_POINTER_DOWN) {
						noOfFingers = noOfFingers + 1;
						twoFinger = true;
					}

					// Sliding one finger onto a different button restarts feedback for that
					// button; movement inside the same button or onto empty space does nothing
					// here.
					if ((motion == MotionEvent.ACTION_MOVE)
							&& (noOfFingers == 1)
							&& (thisButtonNo > -1)
							&& (thisButtonNo != currentButtonNo)) {
						currentButtonNo = thisButtonNo;
						buttonCount = buttonCount + 1;
						buttonDown(xpos, ypos);
						if (alsPreferences.getFeedbackType().equals("Click")
								&& (thisButtonNo > -1)) {
							textToSpeech.addEarcon("clickdown",
									alsSettings.getPackageName(),
									R.raw.clickdown);
							// QUEUE_ADD lets this click play after the previous one instead of
							// cutting it off.
							textToSpeech.playEarcon("clickdown",
									TextToSpeech.QUEUE_ADD, null);
						}
					}

					// On release the click-up sound plays, the highlight clears, and only a
					// single-finger gesture can activate a button through buttonUp.
					if (motion == MotionEvent.ACTION_UP) {
						if (alsPreferences.getFeedbackType().equals("Click")
								&& (thisButtonNo > -1)) {
							textToSpeech.addEarcon("clickup",
									alsSettings.getPackageName(),
									R.raw.clickup);
							textToSpeech.playEarcon("clickup",
									TextToSpeech.QUEUE_FLUSH, null);
						}
						setAllButtonsDeselected();
						if ((noOfFingers == 1) && !twoFinger) {
							buttonUp(xpos, ypos);
						}
						buttonCount = 0;
						noOfFingers = 0;
					}

					if (motion == MotionEvent.ACTION_POINTER_UP) {
						// Vertical travel from the start point is compared with a share of the
						// screen height; with a height of 800 and a share of 0.25, moving more
						// than 200 pixels down goes to the previous page, and up to the next.
						noOfFingers = noOfFingers - 1;

						if ((ypos - downY) > (ALSHelper.getScreenHeight() * ALSSettings
								.getDownSwipePercentage())) {
							previousPage();
						} else if ((downY - ypos) > (ALSHelper.getScreenHeight() * ALSSettings
								.getUpSwipePercentage())) {
							nextPage();
						}
					}

					// A touch on nothing clears any highlight left from an earlier event.
					if (thisButtonNo == -1) {
						setAllButtonsDeselected();
					}

					// Consuming every event, including the first down, keeps the rest of the
					// gesture coming to this listener.
					return true;
				}
			});

		}
	}

	// ********************

	// System event handling

	// ********************
	//

	// Suppress population of accessibility events.

	public boolean dispatchPopulateAccessibilityEvent(
			final AccessibilityEvent event) {
		// Returns true without adding any text and without calling super, so this window's
		// accessibility events carry no content.
		return true;
	}

	/**
	 * Keys still pass through normal dispatch, but the event is always reported as handled.
	 */
	public boolean dispatchKeyEvent(final KeyEvent event) {
		super.dispatchKeyEvent(event);
		return true;
	}

	public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
		// A long press on home is consumed with no action.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Intercept the key presses
		if ((keyCode == KeyEvent.KEYCODE_SEARCH)
				&& (event.getRepeatCount() == 0)) {
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				&& (event.getRepeatCount() == 0)) {
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& (event.getRepeatCount() == 0)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// ********************

	// General Screen Handling

	// ********************
	//

	private void refreshPage() {
		// Rebuilds the entries, rereads settings, lays out the current page and clears highlights;
		// setPhone runs before setButtons so the styling uses fresh colors.
		loadTextButtons();
		setPhone();
		setButtons(pageNumber);
		setAllButtonsDeselected();
	}

	/**
	 * Rereads preferences into the shared static fields, reapplies brightness and volume, and sets
	 * the page background. It uses the window, audio manager and image view stored by onCreate, so
	 * it must not run before them.
	 */
	private static void setPhone() {
		colorScheme = alsPreferences.getColorScheme();

		if (alsPreferences.getBrightness().equals("Off")) {
			// With brightness "Off", all four colors are black, and setButtons hides every button.
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		} else {
			selectedTextColor = alsColors.selectedTextColor[colorScheme];
			deselectedTextColor = alsColors.deselectedTextColor[colorScheme];
			selectedBackground = alsColors.selectedBackground[colorScheme];
			deselectedBackground = alsColors.deselectedBackground[colorScheme];
		}

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences
				.getBrightness()) / 255.0f;
		window.setAttributes(lp);

		volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
		mode = alsPreferences.getMode();
		userLevel = alsPreferences.getUserLevel();
		feedbackType = alsPreferences.getFeedbackType();

		if (!alsPreferences.getVolume().matches("Match Device")) {
			if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
						0);
			}
		}

		// A deselected background of 0, a fully transparent color, lets a preference-named image
		// file from external storage show behind the buttons; any other color gives a plain black
		// background.
		if (deselectedBackground == 0) {
			String backgroundImage = alsPreferences.getBackgroundImage();
			if (backgroundImage != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ "/Georgie/etc/"
						+ backgroundImage);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(resources,
						bitmap);
				imageView.setBackgroundDrawable(bitmapDrawable);
			}
		} else {
			imageView.setBackgroundColor(Color.BLACK);
		}
	}

	/**
	 * Each of the seven slots is GONE beyond the per-page count, VISIBLE and styled as deselected
	 * when it maps to an existing entry and brightness is not "Off", and INVISIBLE otherwise,
	 * which keeps its space. For example, page 0 with 5 per page and 2 entries shows btn1 and
	 * btn2, keeps btn3 to btn5 invisible, and removes btn6 and btn7.
	 */
	private void setButtons(final int pageNo) {
		if (noOfButtonsPerPage > 0) {
			if ((noOfButtonsPerPage * pageNo + 0) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn1, noOfButtonsPerPage * pageNo + 0);
				btn1.setVisibility(View.VISIBLE);
			} else {
				btn1.setVisibility(View.INVISIBLE);
			}
		} else {
			btn1.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 1) {
			if ((noOfButtonsPerPage * pageNo + 1) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn2, noOfButtonsPerPage * pageNo + 1);
				btn2.setVisibility(View.VISIBLE);
			} else {
				btn2.setVisibility(View.INVISIBLE);
			}
		} else {
			btn2.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 2) {
			if ((noOfButtonsPerPage * pageNo + 2) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn3, noOfButtonsPerPage * pageNo + 2);
				btn3.setVisibility(View.VISIBLE);
			} else {
				btn3.setVisibility(View.INVISIBLE);
			}
		} else {
			btn3.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 3) {
			if ((noOfButtonsPerPage * pageNo + 3) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn4, noOfButtonsPerPage * pageNo + 3);
				btn4.setVisibility(View.VISIBLE);
			} else {
				btn4.setVisibility(View.INVISIBLE);
			}
		} else {
			btn4.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 4) {
			if ((noOfButtonsPerPage * pageNo + 4) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn5, noOfButtonsPerPage * pageNo + 4);
				btn5.setVisibility(View.VISIBLE);
			} else {
				btn5.setVisibility(View.INVISIBLE);
			}
		} else {
			btn5.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 5) {
			if ((noOfButtonsPerPage * pageNo + 5) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn6, noOfButtonsPerPage * pageNo + 5);
				btn6.setVisibility(View.VISIBLE);
			} else {
				btn6.setVisibility(View.INVISIBLE);
			}
		} else {
			btn6.setVisibility(View.GONE);
		}

		if (noOfButtonsPerPage > 6) {
			if ((noOfButtonsPerPage * pageNo + 6) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn7, noOfButtonsPerPage * pageNo + 6);
				btn7.setVisibility(View.VISIBLE);
			} else {
				btn7.setVisibility(View.INVISIBLE);
			}
		} else {
			btn7.setVisibility(View.GONE);
		}

		// Navigation buttons are shown or hidden after the text slots are laid out.
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();

		btnNoFocus.requestFocus();
	}

	/**
	 * Styles one slot as highlighted: text, spoken description, typeface, size and colors. The
	 * icon is tinted with the text color and placed above the text when fewer than 3 buttons are
	 * configured, otherwise to the right for country code AE and to the left elsewhere. The listed
	 * schemes get a matte background tinted by multiply. Indexes past noOfButtons are ignored.
	 */
	private void setTextButtonSelected(final TextView button, final int buttonNo) {
		if (buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);
			if (alsPreferences.getShowIcons()) {
				buttonIcon[buttonNo].setColorFilter(selectedTextColor,
						PorterDuff.Mode.MULTIPLY);
				if (alsPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo],
							null, null);
					button.setGravity(Gravity.CENTER);
				} else {
					if (ALSHelper.getConfiguredForCountry().equals("AE")) {
						button.setCompoundDrawables(null, null,
								buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null,
								null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER);
					}
				}
			} else {
				button.setGravity(Gravity.CENTER);
			}
			if (colorScheme == 0) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground,
						PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 5) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				button.getBackground().setColorFilter(selectedBackground,
						PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 15) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				button.getBackground().setColorFilter(selectedBackground,
						PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 16) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				button.getBackground().setColorFilter(selectedBackground,
						PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 17) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground,
						PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 18) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				button.getBackground().setColorFilter(selectedBackground,
						PorterDuff.Mode.MULTIPLY);
			} else if (colorScheme == 19) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				button.getBackground().setColorFilter(selectedBackground,
						PorterDuff.Mode.MULTIPLY);
			} else {
				// For any other scheme, the color background set above is tinted using the shared
				// porterDuffMode.
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(selectedBackground,
						porterDuffMode);
			}
		}
	}

	/**
	 * Deselected counterpart of setTextButtonSelected. The listed schemes get a plain matte
	 * drawable without a tint, and the shared blend mode is set to DST, which later fallback tints
	 * reuse.
	 */
	private void setTextButtonDeselected(final TextView button,
			final int buttonNo) {
		if (buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(deselectedTextColor);
			button.setBackgroundColor(deselectedBackground);
			if (alsPreferences.getShowIcons()) {
				buttonIcon[buttonNo].setColorFilter(deselectedTextColor,
						PorterDuff.Mode.MULTIPLY);
				if (alsPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo],
							null, null);
					button.setGravity(Gravity.CENTER);
				} else {
					if (ALSHelper.getConfiguredForCountry().equals("AE")) {
						button.setCompoundDrawables(null, null,
								buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null,
								null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER);
					}
				}
			} else {
				button.setGravity(Gravity.CENTER);
			}
			if (colorScheme == 0) {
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
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(deselectedBackground,
						porterDuffMode);
			}
		}
	}

	/**
	 * Restyles all seven slots for the current page without changing visibility; slots past the
	 * last entry are skipped inside setTextButtonDeselected.
	 */
	private void setAllButtonsDeselected() {
		setTextButtonDeselected(btn1, pageNumber * noOfButtonsPerPage + 0);
		setTextButtonDeselected(btn2, pageNumber * noOfButtonsPerPage + 1);
		setTextButtonDeselected(btn3, pageNumber * noOfButtonsPerPage + 2);
		setTextButtonDeselected(btn4, pageNumber * noOfButtonsPerPage + 3);
		setTextButtonDeselected(btn5, pageNumber * noOfButtonsPerPage + 4);
		setTextButtonDeselected(btn6, pageNumber * noOfButtonsPerPage + 5);
		setTextButtonDeselected(btn7, pageNumber * noOfButtonsPerPage + 6);
	}

	/**
	 * Hidden when brightness is "Off", like every other button.
	 */
	private void setHomeButton() {
		if (alsPreferences.getBrightness().equals("Off")) {
			btnHome.setVisibility(View.INVISIBLE);
		} else {
			btnHome.setVisibility(View.VISIBLE);
		}
	}

	private void setPreviousButton(final ImageButton imageButton,
			final int pageNo) {
		// Shown only off the first page and when brightness is not "Off".
		if (pageNo != 0 && !alsPreferences.getBrightness().equals("Off")) {
			btnPrevious.setVisibility(View.VISIBLE);
		} else {
			btnPrevious.setVisibility(View.INVISIBLE);
		}
	}

	private void setNextButton(final ImageButton imageButton, final int pageNo) {
		// Hidden on the last page index; with 2 entries and 5 per page that is page 0, so a single
		// page never shows next.
		if (pageNo != (noOfButtons - 1) / noOfButtonsPerPage
				&& !alsPreferences.getBrightness().equals("Off")) {
			btnNext.setVisibility(View.VISIBLE);
		} else {
			btnNext.setVisibility(View.INVISIBLE);
		}
	}

	private void setCloseButton() {
		if (alsPreferences.getBrightness().equals("Off")) {
			btnClose.setVisibility(View.INVISIBLE);
		} else {
			btnClose.setVisibility(View.VISIBLE);
		}
	}

	// ********************

	// Timer routines and Earcon Feedback types.

	// ********************
	//

	public void buttonDown(final float X, final float Y) {
		// Clearing speechFinishedTime stops an earlier press from arming this one. In Speech mode
		// it is set later by onUtteranceCompleted; in Accessibility mode it is set at once with no
		// timer; in any other mode it is set at once and the timer starts.
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = X;
		downY = Y;
		HashMap<String, String> myHashAlarm = new HashMap<String, String>();
		// The utterance id is the spoken label itself.
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
				thisButtonSpeech);
		if (feedbackType.equals("Speech")) {
			if (textToSpeech != null) {
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH,
						myHashAlarm);
				// Registers this activity to be told when the utterance ends, which arms
				// activation and starts the timer.
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
		} else if (feedbackType.equals("Accessibility")) {
			speechFinishedTime = Calendar.getInstance();
		} else {
			speechFinishedTime = Calendar.getInstance();
			startButtonPressTimer();
		}
	}

	/**
	 * The utterance id is not checked; any completion reported here arms activation.
	 */
	public void onUtteranceCompleted(String uttId) {
		// Record global when speech finished.
		speechFinishedTime = Calendar.getInstance();
		// Start the timer that gives feedback once the activation period has
		// passed.
		startButtonPressTimer();
	}

	private void startButtonPressTimer() {
		// Keeps at most one timer running. cancel(true) interrupts the sleeping thread, and a
		// cancelled AsyncTask never reaches onPostExecute, so the old press gives no feedback.
		if (alsButtonPressTimer != null
				&& alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
			alsButtonPressTimer.cancel(true);
		}
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
	}

	/**
	 * Sleeps off the UI thread for the activation period of the speed preference, then gives
	 * feedback on the UI thread if the press is still held.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			try {
				Thread.sleep(alsSettings.getActivationPeriod(alsPreferences
						.getSpeed()));
			} catch (InterruptedException e) {
				// An interrupted sleep returns 0, which onPostExecute treats as no feedback.
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer param) {

			Calendar now = Calendar.getInstance();

			// Feedback needs an armed press on a button, a full sleep, exactly one finger still
			// down, and at least the activation period since arming. With a period of 1500 ms
			// armed at time 0, a finger still down at 1500 gets feedback, while lifting at 1000
			// resets noOfFingers to 0 and gives none.
			if (speechFinishedTime != null && thisButtonNo != -1
					&& param == 1 && noOfFingers == 1
					&& (now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= alsSettings
							.getActivationPeriod(alsPreferences.getSpeed())) {
				if (!feedbackType.equals("None")) {
					if (feedbackType.equals("Vibrate") && vibrator != null) {
						// Vibrate mode buzzes for the configured duration.
						vibrator.vibrate(alsSettings.getVibrationDuration());
					}

					if (feedbackType.equals("Speech")
							|| feedbackType.equals("Beep")) {
						// FLAG_PLAY_SOUND makes the volume change play the system volume tone,
						// which serves as the audible cue for Speech and Beep modes.
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, volume,
								AudioManager.FLAG_PLAY_SOUND);
					}
				}
			}
		}
	}

	private void buttonUp(final float X, final float Y) {
		buttonUpTime = Calendar.getInstance();
		// Nothing happens unless a press is armed. Click and None act at once; other modes need
		// the hold to pass the activation period. With 1000 ms, releasing 800 ms after arming does
		// nothing, while 1200 ms dispatches.
		if (speechFinishedTime != null) {
			if (feedbackType.equals("Click")
					|| feedbackType.equals("None")
					|| ((buttonUpTime.getTimeInMillis() - speechFinishedTime
							.getTimeInMillis()) > alsSettings
							.getActivationPeriod(alsPreferences.getSpeed()))) {
				// Navigation codes go to their pages; any other value is treated as a choice by
				// its display text.
				if (thisButtonNo == 1000) {
					homePage();
				}
				else if (thisButtonNo == 1001) {
					previousPage();
				} else if (thisButtonNo == 1002) {
					nextPage();
				} else if (thisButtonNo == 1003) {
					closePage();
				} else {
					georgieButtonPressed(thisButtonDisplay);
				}
			}
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			// Disarming on every armed release means the next activation needs a fresh press.
			speechFinishedTime = null;
		}
	}

	private void homePage() {
		// Finds home-category activities, takes the first one in resolver order whose package is
		// one of three fixed package names, and starts its activity in a new task. The picker
		// finishes either way without setting a result, so the caller receives RESULT_CANCELED.
		final PackageManager pm = getPackageManager();
		Intent finalIntent = null;
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo homeAppsArray[] = new ResolveInfo[0];
		ResolveInfo launchables[] = pm.queryIntentActivities(homeIntent, 0)
				.toArray(homeAppsArray);
		for (int i = 0; i < launchables.length; i++) {
			final ActivityInfo activity = launchables[i].activityInfo;
			if (activity.packageName.equals("net.telverel.GeorgiePhone")) {
				finalIntent = new Intent(Intent.ACTION_MAIN);
				finalIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				finalIntent.setComponent(new ComponentName(
						activity.applicationInfo.packageName, activity.name));
				finalIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			} else if (activity.packageName.equals("net.telverel.GeorgieLite")) {
				finalIntent = new Intent(Intent.ACTION_MAIN);
				finalIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				finalIntent.setComponent(new ComponentName(
						activity.applicationInfo.packageName, activity.name));
				finalIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			} else if (activity.packageName
					.equals("net.telverel.GeorgieLauncher")) {
				finalIntent = new Intent(Intent.ACTION_MAIN);
				finalIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				finalIntent.setComponent(new ComponentName(
						activity.applicationInfo.packageName, activity.name));
				finalIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			}
		}
		if (finalIntent != null) {
			startActivity(finalIntent);
		}
		this.finish();
	}

	public void previousPage() {
		if (pageNumber > 0) {
			// Steps back one page, records it for restoring, resets the press times, and announces
			// "title, page X of Y". Y is the page count rounded up; for example, 2 entries at 5
			// per page gives (2 + 4) / 5 = 1.
			lastPageNumber = --pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();
			ALSHelper.newSpeech(textToSpeech, screenNameSpoken + " "
					+ (pageNumber + 1) + " " + getString(R.string.ofSpoken)
					+ " "
					+ ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
			setButtons(pageNumber);
		}
	}

	public void nextPage() {
		// Guarded by the last page index, so it does nothing on the final page.
		if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
			lastPageNumber = ++pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();
			ALSHelper.newSpeech(textToSpeech, screenNameSpoken + " "
					+ (pageNumber + 1) + " " + getString(R.string.ofSpoken)
					+ " "
					+ ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
			setButtons(pageNumber);
		}
	}

	private void closePage() {
		// Returns "YES" only when currentState equals the yes display text; anything else,
		// including the default "NO", returns "NO" with RESULT_OK.
		Intent i = new Intent();
		if (currentState.equals(getString(R.string.yesButtonDisplay))) {
			i.putExtra("yesno", "YES");
		} else {
			i.putExtra("yesno", "NO");
		}
		setResult(RESULT_OK, i);
		finish();
	}

	// ********************

	// The hooks for the activity lifecycle

	// ********************
	//

	// UI onStart
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	// UI onResume
	@Override
	public void onResume() {
		super.onResume();

		// Every resume goes back to the first page and rebuilds from current preferences, so the
		// page reached before a pause is not kept.
		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
	}

	// UI onPause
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
		// Only the instance still held in the static context shuts the shared engine down, so a
		// stale instance cannot stop the engine a newer instance relies on.
		if (context == this) {
			if (textToSpeech != null) {
				textToSpeech.shutdown();
				textToSpeech = null;
			}
		}
		super.onDestroy();
	}

	// UI onActivityResult
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent i) {
		// A voice-data check that passes recreates the engine; one that fails opens the system
		// voice-data installer. Any other result recreates the engine, restores the saved page,
		// restyles it, and then calls the hook.
		if (requestCode == RESULT_CHECK_TTS_DATA) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// The old engine is shut down before it is replaced in the shared field.
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this, this);
			} else {
				Intent installTTSIntent = new Intent();
				installTTSIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		} else {
			if (textToSpeech != null) textToSpeech.shutdown();
			textToSpeech = new TextToSpeech(this, this);
			pageNumber = lastPageNumber;
			setPhone();
			setButtons(pageNumber);
			onActivityResultCallback(requestCode, resultCode, i);
		}
	}

	// UI onInit
	public void onInit(final int initStatus) {
		// Speaks the screen title whatever initStatus reports.
		ALSHelper.newSpeech(textToSpeech, screenNameSpoken);
	}

	// UI onWindowFocusChanged
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Every focus change, gained or lost, rereads settings and restyles the current page.
		setPhone();
		setButtons(pageNumber);
	}
}
