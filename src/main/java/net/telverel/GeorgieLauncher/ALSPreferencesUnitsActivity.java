/*
 * Shows a two-choice screen for picking metric or imperial units, saves the pick through
 * ALSPreferences and refreshes the page so the checked icon moves and a confirmation is spoken.
 * Each display pass runs setPhone, which resolves colors, brightness and volume, then
 * loadTextButtons, which fills the parallel button arrays, then setButtons, which paints up to
 * seven text slots for the current page. Input takes one of two paths chosen once in onCreate.
 * With "Accessibility" feedback, ordinary click listeners act at once. Otherwise a touch listener
 * on the background hit-tests every event against each button's screen rectangle, speaks or clicks
 * on touch, and acts on release after the timing checks in buttonUp. All of this shares static
 * state: page number, button arrays, gesture counters and timestamps.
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

public class ALSPreferencesUnitsActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

	/**
	 * Request code that onActivityResult compares against to tell a text-to-speech data check
	 * result apart from any other returning activity.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1;

	private static ContentResolver contentResolver = null;

	/**
	 * These statics are filled in onCreate and then read by the static setPhone, so setPhone must
	 * not run before onCreate has assigned them.
	 */
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;
	
	/**
	 * Prefix for every page announcement (onInit, previousPage, nextPage); loadTextButtons sets it
	 * from a string resource.
	 */
	private static String screenNameSpoken = "";
	
	/**
	 * Zero-based page index. lastPageNumber copies it on each page change, and onActivityResult
	 * restores pageNumber from it after another activity returns.
	 */
	private static int pageNumber = 0;
	private static int lastPageNumber = 0;

	/**
	 * Full-screen view that receives all touches in non-accessibility mode and carries the
	 * background image or colour.
	 */
	private static ImageView imageView = null;
	
	/**
	 * Label and speech text from the most recent hit test, reset to the no-button strings at the
	 * start of every touch event.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	/**
	 * Extra view that setButtons hands focus to after each redraw, so none of the seven text slots
	 * is left holding focus.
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
	 * Number of distinct buttons the finger has entered during the current gesture: 1 on touch,
	 * plus one for each move onto a different button, 0 on release. The press timer decrements it.
	 */
	private static int buttonCount = 0;
	/**
	 * Slot count in the layout, btn1 to btn7.
	 */
	private static int maxButtonsPerPage = 7;
	/**
	 * Slots actually used per page, read from preferences in onCreate. It is a divisor in every
	 * page calculation, so it must be at least 1.
	 */
	private static int noOfButtonsPerPage = 5;
	/**
	 * Button under the finger at the last down or accepted move. A move only re-announces when the
	 * hit test gives a different value. Both fields use -1 for nothing, the entry index for text
	 * buttons, and 1000 to 1003 for home, previous, next and close.
	 */
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;

	/**
	 * Typeface and font size that loadTextButtons computes and every setTextButton call applies.
	 */
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int singleFontSize = 0;
	private static int doubleFontSize = 0;
	
	/**
	 * Edge length in pixels given to each icon's bounds in loadTextButtons.
	 */
	private static int iconSize = 0;
	private static Boolean showIcons = true;
	
	/**
	 * Where the first finger landed. The two-finger swipe measures vertical travel from downY, and
	 * buttonUp zeroes these after handling a release.
	 */
	private static float downX = 0;
	private static float downY = 0;
	
	private static float upX = 0;
	private static float upY = 0;
	
	/**
	 * speechFinishedTime is the gate for activation. buttonDown clears it, and it is set either
	 * when the spoken label completes or at once in non-speech modes. While it is null a release
	 * does nothing.
	 */
	private static Calendar buttonDownTime = null;
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	
	/**
	 * Fingers currently down. twoFinger stays true from the moment a second pointer lands until
	 * the next first touch, so a gesture that ever used two fingers never activates a button on
	 * release.
	 */
	private static int noOfFingers = 0;
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;
	
	private static int resumeCount = 0;
	
	/**
	 * Filter mode for scheme backgrounds without a matte drawable. It starts as DST_ATOP and
	 * becomes DST once setTextButtonDeselected has drawn any matte scheme; being static, it keeps
	 * that value afterwards.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
	
	private static Boolean optionsMenuDisplayed = false;

	/**
	 * Helper objects created in onCreate. The rest of this class calls their static methods.
	 */
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;
	
	/**
	 * Colours resolved by setPhone from the current scheme, or all black when brightness is "Off".
	 */
	private static int colorScheme = 0;
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;
	/**
	 * Preference values copied by onCreate and again by every setPhone call. feedbackType decides
	 * the input branch and the timing rules.
	 */
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;
	
    /**
     * Speech engine shared by all speaking calls here. It is recreated in onActivityResult and
     * shut down in onDestroy.
     */
    public static TextToSpeech textToSpeech = null;
    private static AudioManager audioManager = null;
    public static Vibrator vibrator = null;

	/**
	 * Secure setting read in onCreate, where 0 also covers a missing setting because of the
	 * default argument.
	 */
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";

	/**
	 * At most one press timer is meant to run at a time. startButtonPressTimer cancels a running
	 * one before starting another.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;

	/**
	 * Capacity of the four parallel arrays below, so at most 99 entries can be loaded.
	 */
	private static int maxButtons = 99;

	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	
	/**
	 * Entries actually loaded, 2 after loadTextButtons. It bounds every index check and sets the
	 * page count.
	 */
	private static int noOfButtons = 0;

	/**
	 * Rebuilds the entry arrays from index 0 each time, so refreshPage can call it again after a
	 * change and the checked icon follows the stored units. Entry 0 is metric and entry 1 is
	 * imperial. Each gets a checked icon only if ALSPreferences.getUnits() equals its exact stored
	 * string.
	 */
	private void loadTextButtons() {

		iconSize = ALSHelper.getButtonIconSize();
		// Font size is computed from the preferred buttons-per-page count, so every entry on every
		// page shares one size.
		fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

		Bitmap bm = null;
		screenNameSpoken = resources.getString(R.string.unitsScreenSpoken);

		noOfButtons = 0;
		
		buttonDisplay[noOfButtons] = getString(R.string.unitsMetricDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.unitsMetricSpoken);
		if (ALSPreferences.getUnits().equals("Metric")) {
			// The decoded resource is copied into a mutable ARGB_8888 bitmap, and a fresh
			// BitmapDrawable wraps each copy. That way the colour filter that setTextButton
			// applies to one entry's icon is not shared with another entry's.
			bm = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		}
		else {
			bm = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bm);
		// setCompoundDrawables draws a drawable only within bounds already set on it, so without
		// this call the icon would not show.
		buttonIcon[noOfButtons].setBounds(0,  0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.unitsImperialDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.unitsImperialSpoken);
		if (ALSPreferences.getUnits().equals("Imperial")) {
			bm = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		}
		else {
			bm = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bm);
		buttonIcon[noOfButtons].setBounds(0,  0, iconSize, iconSize);
		noOfButtons++;

	}
	
	/**
	 * Maps a clicked slot to a unit by its current text, not by its position, so the slot's label
	 * must already have been set by setTextButtonDeselected. Text matching neither label does
	 * nothing.
	 */
	private void accessibilityButtonPressed(TextView button) {
		
		if (button.getText().toString().equals(getString(R.string.unitsMetricDisplay))) {
			setInput("Metric");
		}

		if (button.getText().toString().equals(getString(R.string.unitsImperialDisplay))) {
			setInput("Imperial");
		}

	}

	/**
	 * Same text-to-unit mapping as accessibilityButtonPressed, but it receives thisButtonDisplay
	 * from the touch hit test. The no-button label matches neither choice.
	 */
	private void georgieButtonPressed(String button) {
		
		if (button.equals(getString(R.string.unitsMetricDisplay))) {
			setInput("Metric");
		}

		if (button.equals(getString(R.string.unitsImperialDisplay))) {
			setInput("Imperial");
		}

		
	}

	/**
	 * Speaks the confirmation before saving, then refreshPage redraws with the new check mark. A
	 * string other than the two known values gets no confirmation but is still stored and saved.
	 */
	private void setInput(String units) {
		
		if (units.equals("Metric")) {
			ALSHelper.addSpeech(textToSpeech, getString(R.string.unitsSetToMetricSpoken));
		}

		if (units.equals("Imperial")) {
			ALSHelper.addSpeech(textToSpeech, getString(R.string.unitsSetToImperialSpoken));
		}

		ALSPreferences.setUnits(units);
		ALSPreferences.savePreferences();

		refreshPage();

	}

	private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Builds the screen: globals, preferences, brightness, lock-screen flags, volume, speech
	 * engine and views, then the accessibility level, the first draw and one of the two input
	 * paths.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before any findViewById below, or every view lookup returns
		// null.
		setContentView(R.layout.alsbuttons);

		// Setup Globals
		context = this;
		window = getWindow();
		resources = getResources();

		alsHelper = new ALSHelper(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Screen height and width go to ALSHelper here, before any font size or swipe calculation
		// later in this class asks ALSHelper about the screen.
		ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);
		
		// Preferences and settings wrap the same private preferences file, so a value saved
		// through one is read back by the other.
		SharedPreferences sharedPreferences = getSharedPreferences("GEORGIE_PREFERENCES", MODE_PRIVATE); 
		alsPreferences = new ALSPreferences(sharedPreferences);
		alsSettings = new ALSSettings(sharedPreferences);
		alsColors = new ALSColors();

		// Set defaults
		colorScheme = ALSPreferences.getColorScheme();
		
		// Brightness
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// Window brightness runs from 0 to 1, so the 0-255 level is divided by 255f. For example,
		// 255 gives 1.0 and 51 gives 0.2.
		layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255f;
    	getWindow().setAttributes(layout);

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
		// The keyguard is turned off and the window flags below let this screen appear over the
		// lock screen, turn the display on and keep it on.
		keyguardLock.disableKeyguard();

		// setFlags takes the flag values and a mask, and passing the same four flags as both sets
		// all four without touching any other flag.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			     WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			     WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			     WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

		// Set Audio
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		// The music stream is changed only when it differs from the preferred level. A flags value
		// of 0 changes it without showing volume UI or playing a sound.
		if (volume != (int)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}

		// Set speech and vibrator
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// The engine starts asynchronously. onInit announces the page once it is ready, and until
		// then speak calls may not be heard.
		textToSpeech=new TextToSpeech(this, this);
		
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
		btnNext =(ImageButton) findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription(getString(R.string.nextButtonSpoken));
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(getString(R.string.closeButtonSpoken));

		// Ensure that accessibility is enabled
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);

		// Accessibility off gives level 1. With accessibility on, API 14 and later gives level 3
		// and forces the "Accessibility" feedback type, while older releases give level 2 and
		// leave the feedback type alone.
		if (isAccessibilityEnabled == 0) {
			ALSHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
		}
		else {
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

			// If Accessibility is enabled test to see if we are on 4.0 or later
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// On 4.x use level 3 and switch feedback to accessibility
				ALSHelper.setAccessibilityLevel(3);
				ALSPreferences.setFeedbackType("Accessibility");
				ALSPreferences.savePreferences();
			}
			else {
				//If accessibility is enabled but we are not on 4.0 or later then set to level 2
				ALSHelper.setAccessibilityLevel(2);
			}
		}

		// setPhone at this point re-reads feedbackType from preferences, so a feedback type forced
		// to "Accessibility" just above already decides the branch below.
		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);


		// The input path is fixed here for the life of this activity. A feedback type changed
		// later only takes effect on the next onCreate.
		if(feedbackType.equals("Accessibility")) {
			// In accessibility mode each slot reacts to a normal click, which the accessibility
			// service can deliver.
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
		} else {
			// This case is for screen reader, click and speech options that rely on touch commands
		// Supress Default Accesibility Buttons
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

		// Setup Surface touch handling
			imageView.setOnTouchListener(new View.OnTouchListener() {
		   	 	// Runs the hit test on every touch event, not just on touch down, so sliding a
		   	 	// finger updates the selection. Checks run in slot order, then home, previous,
		   	 	// next and close, and a later match overwrites an earlier one. Text slots shrink
		   	 	// by the settings margin on left and right only. Always returning true keeps the
		   	 	// gesture stream coming to this listener.
		   	 	public boolean onTouch(View v, MotionEvent ev) {
					final int action = ev.getAction();
					final int actionMasked = action & MotionEvent.ACTION_MASK;
					int xpos = (int)ev.getRawX();
					int ypos = (int)ev.getRawY();
					int x1 = 0;
					int x2 = 0;
					int y1 = 0;
					int y2 = 0;
					int margin = 0;
					margin = ALSSettings.getMargin();
	
					int[] screenpos = new int[2];
	
					// Each event starts from "no button", so an event outside every rectangle
					// leaves thisButtonNo at -1.
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);
					
					btn1.getLocationOnScreen(screenpos);
					x1 = screenpos[0] + margin;
					x2 = screenpos[0] + btn1.getWidth() - margin;
					y1 = screenpos[1];
					y2 = screenpos[1] + btn1.getHeight();
	
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						// Entry index is page times slots per page plus the slot's offset. With 5
						// per page, slot 2 on page 0 gives index 1, the imperial entry.
						thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
						// Past the last entry, for example slot 3 with two entries, thisButtonNo
						// keeps that index while the texts stay the no-button strings. A press
						// there speaks the no-button text, and its release passes a label that
						// matches no choice.
						if (thisButtonNo < noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}
	
					if (noOfButtonsPerPage > 1) {
						btn2.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + margin;
						x2 = screenpos[0] + btn2.getWidth() - margin;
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
						btn3.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + margin;
						x2 = screenpos[0] + btn3.getWidth() - margin;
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
						btn4.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + margin;
						x2 = screenpos[0] + btn4.getWidth() -margin;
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
						btn5.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + margin;
						x2 = screenpos[0] + btn5.getWidth() - margin;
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
						btn6.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + margin;
						x2 = screenpos[0] + btn6.getWidth() - margin;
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
						btn7.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + margin;
						x2 = screenpos[0] + btn7.getWidth() - margin;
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
	
					
					// Home and close are hit-tested on their full width without the margin and are
					// checked whatever the page.
					btnHome.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnHome.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnHome.getHeight();
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}
	
					// Previous is only tested when an earlier page exists, matching
					// setPreviousButton's visibility rule.
					if (pageNumber > 0) {
						btnPrevious.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + margin;
						x2 = screenpos[0] + btnPrevious.getWidth() - margin;
						y1 = screenpos[1];
						y2 = screenpos[1] + btnPrevious.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}
	
					// The last page index is (noOfButtons - 1) / noOfButtonsPerPage. With 2
					// entries and 5 per page that is 1 / 5 = 0, so next is never tested here.
					if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
						btnNext.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + margin;
						x2 = screenpos[0] + btnNext.getWidth() - margin;
						y1 = screenpos[1];
						y2 = screenpos[1] + btnNext.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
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
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}

					// First finger down starts a new gesture: the finger count, the two-finger
					// flag and the button count are reset, and speech or a click plays only when
					// the touch lands on something.
					if (actionMasked == MotionEvent.ACTION_DOWN) {
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = xpos;
						downY = ypos;
						buttonCount = 1;
						if (thisButtonNo > -1) {
							buttonDown(xpos, ypos);
							if (ALSPreferences.getFeedbackType().equals("Click")) {
								// The earcon is registered again before each play, and QUEUE_FLUSH
								// cuts off whatever is still being spoken.
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown); 
								textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH,  null); 
							}
						}
					}
					if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
						noOfFingers = noOfFingers + 1;
						twoFinger = true;
					}
					// A move re-announces only when one finger is down, it is over a button, and
					// that button differs from the one already announced. buttonCount records each
					// such change for the press timer.
					if (actionMasked == MotionEvent.ACTION_MOVE) {
						// If finger moves on top of button change selected button
						if (noOfFingers == 1 && thisButtonNo > -1 && thisButtonNo != currentButtonNo) {
							currentButtonNo = thisButtonNo;
							buttonCount = buttonCount + 1;
							buttonDown(xpos, ypos);
							if (ALSPreferences.getFeedbackType().equals("Click")
									&& thisButtonNo > -1) {
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown); 
								// QUEUE_ADD places this click after anything already queued
								// instead of interrupting it.
								textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null); 
							}
						}
					}
					// Release clears the highlight in every case. It only activates when the whole
					// gesture used one finger, and buttonUp then decides by timing.
					if (actionMasked == MotionEvent.ACTION_UP) {
						if (ALSPreferences.getFeedbackType().equals("Click")
								&& thisButtonNo > -1) {
							textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup); 
							textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH,  null); 
						}
						setAllButtonsDeselected();
						if (noOfFingers == 1 && !twoFinger) {
							buttonUp(xpos, ypos);
						}
						buttonCount = 0;
						noOfFingers = 0;
					}
					// On a second finger lifting, travel is only compared for the swipe; buttonUp
					// is not called.
					if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
						noOfFingers = noOfFingers - 1;
						// A second finger lifting ends a two-finger swipe. Distance is measured
						// from downY, recorded where the first finger landed. Moving down
						// by more than screen height times the down swipe setting goes back a
						// page, and moving up by the up swipe amount goes forward.
						if ((ypos - downY) > ((ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage()))) {
							previousPage();
						}
						else if ((downY - ypos) > ((ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage()))) {
							nextPage();
						}
					}
	
					// Over empty space every slot drops its highlight, so a finger sliding off a
					// button unselects it.
					if (thisButtonNo == -1) {
						setAllButtonsDeselected();
					}
	
					return true;
				}
			});
		}
	}
	
	/**
	 * Returns true without adding anything to the event, so the window supplies no text of its own
	 * to accessibility services.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	/**
	 * The event still goes through normal dispatch, but the caller is always told it was handled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		super.dispatchKeyEvent(event);
		return true;
	}
	
	/**
	 * A long press on HOME is consumed here and never reaches the default handling.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent ev) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Supress home key
			return true;
		}
		else {
			return super.onKeyLongPress(keyCode, ev);
		}
	}
	
	/**
	 * Only the first press of search and volume keys is consumed, with repeat count 0. Held
	 * repeats fall through to the default handling, so volume can still change if the key is held.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		if ((keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& ev.getRepeatCount() == 0) {
			// Supress search key and volume keys on first press
			return true;
		}
		else {
			return super.onKeyDown(keyCode, ev);
		}
	}

	/**
	 * Order matters: loadTextButtons rebuilds the icons for the new units, setPhone refreshes
	 * colours, setButtons redraws the current page with them, and the final pass clears any
	 * selection highlight.
	 */
	private void refreshPage() {

		loadTextButtons();

		setPhone();

		setButtons(pageNumber);

		setAllButtonsDeselected();
		
	}
	
	/**
	 * Copies current preferences into the static fields and applies brightness, volume and
	 * background. Because it is static, it relies on window, resources, audioManager and imageView
	 * set in onCreate.
	 */
	private static void setPhone() {
		
		// Set options based on preferences
		colorScheme = ALSPreferences.getColorScheme();
		
		// Brightness "Off" makes text and backgrounds all black, and setButtons hides every button
		// in the same case.
		if (ALSPreferences.getBrightness().equals("Off")) {
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
		    selectedBackground = Color.BLACK;
		    deselectedBackground = Color.BLACK;
		}
		else {
			// The scheme number indexes the ALSColors colour arrays, so it must be a valid index
			// into each of them.
			selectedTextColor = ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
		    selectedBackground = ALSColors.selectedBackground[colorScheme];
		    deselectedBackground = ALSColors.deselectedBackground[colorScheme];
		}
		
		WindowManager.LayoutParams layout = window.getAttributes();
		layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255f;
	   	window.setAttributes(layout);
	   	
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();

		// Set volume
		if (volume != (int)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}

		// Only a deselected background of 0 loads the background image. Color.BLACK is 0xFF000000,
		// not 0, so the "Off" case takes the black branch.
		if (deselectedBackground == 0) {
			// Set background image
			String backgroundImage = ALSPreferences.getBackgroundImage();
			if (backgroundImage != null) {
				// The image name from preferences is looked up in a folder under external storage.
				// BitmapFactory.decodeFile returns null when the file cannot be decoded.
				Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
				BitmapDrawable bd = new BitmapDrawable(resources, bmp);
		        imageView.setBackgroundDrawable(bd);
			}
		}
		else {
			imageView.setBackgroundColor(Color.BLACK);
		}

	}

	/**
	 * Each slot is GONE when its offset is at or beyond noOfButtonsPerPage, INVISIBLE when its
	 * index passes the last entry or brightness is "Off", and otherwise drawn deselected and
	 * shown. With 5 per page on page 0 and 2 entries, btn1 and btn2 show, btn3 to btn5 are
	 * invisible and btn6 and btn7 are gone.
	 */
	private void setButtons(int pageNo) {
		if (noOfButtonsPerPage > 0) {
			if ((pageNo * noOfButtonsPerPage) + 0 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn1, (pageNo * noOfButtonsPerPage) + 0);
				btn1.setVisibility(View.VISIBLE);
			}
			else {
				btn1.setVisibility(View.INVISIBLE);
			}
		}
		else {
			btn1.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 1) {
			if ((pageNo * noOfButtonsPerPage) + 1 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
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
			if ((pageNo * noOfButtonsPerPage) + 2 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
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
			if ((pageNo * noOfButtonsPerPage) + 3 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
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
			if ((pageNo * noOfButtonsPerPage) + 4 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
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
			if ((pageNo * noOfButtonsPerPage) + 5 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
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
			if ((pageNo * noOfButtonsPerPage) + 6 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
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
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();
	
		btnNoFocus.requestFocus();
		
	}
	
	/**
	 * Draws one slot highlighted. Indexes at or past noOfButtons are ignored. The icon is tinted
	 * with the text colour by MULTIPLY and goes above the text when the preferred count is under
	 * 3. Otherwise it goes on the right for country "AE", or on the left for anything else.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo) {
		if (buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);
			
			if (ALSPreferences.getShowIcons()) {
				// The icon drawable is shared with setTextButtonDeselected, so this tint stays
				// until the next deselected draw of the same entry replaces it.
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
				if (ALSPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else {
					if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
					else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				}
			}
			else {
				button.setGravity(Gravity.CENTER);
			}
		    // Schemes 0, 5 and 15 to 19 replace the plain colour with a matte drawable tinted by
		    // MULTIPLY. Schemes 0 and 17 both use the blue one.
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
				// Any other scheme keeps the colour background set above and filters it with
				// porterDuffMode, whose value depends on which schemes have already been drawn.
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
		    }
		}
	}

	/**
	 * Mirror of setTextButtonSelected using the deselected colours. It is also the only place
	 * porterDuffMode is changed.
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
				}
				else {
					if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
					else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				}
			}
			else {
				button.setGravity(Gravity.CENTER);
			}
		    // Matte schemes get their drawable untinted here and switch porterDuffMode to DST. Any
		    // later non-matte draw therefore filters with DST rather than the initial DST_ATOP.
		    if (colorScheme == 0) {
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
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
		    }
		}
	}

	/**
	 * Restyles all seven slots for the current page. Indexes past the last entry are skipped by
	 * the guard in setTextButtonDeselected, and visibility is left as setButtons set it.
	 */
	private void setAllButtonsDeselected() {
		setTextButtonDeselected(btn1, (pageNumber * noOfButtonsPerPage) + 0);
		setTextButtonDeselected(btn2, (pageNumber * noOfButtonsPerPage) + 1);
		setTextButtonDeselected(btn3, (pageNumber * noOfButtonsPerPage) + 2);
		setTextButtonDeselected(btn4, (pageNumber * noOfButtonsPerPage) + 3);
		setTextButtonDeselected(btn5, (pageNumber * noOfButtonsPerPage) + 4);
		setTextButtonDeselected(btn6, (pageNumber * noOfButtonsPerPage) + 5);
		setTextButtonDeselected(btn7, (pageNumber * noOfButtonsPerPage) + 6);
	}
	
	/**
	 * Home hides only when brightness is "Off".
	 */
	private void setHomeButton() {
		if (ALSPreferences.getBrightness().equals("Off")) {
			btnHome.setVisibility(View.INVISIBLE);
		}
		else {
			btnHome.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Previous shows on any page after the first unless brightness is "Off".
	 */
	private void setPreviousButton(ImageButton imageButton, int pageNo) {
		if (pageNo != 0 && !ALSPreferences.getBrightness().equals("Off")) {
			btnPrevious.setVisibility(View.VISIBLE);
		}
		else {
			btnPrevious.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Next hides on the last page, (noOfButtons - 1) / noOfButtonsPerPage, which is page 0 here
	 * with 2 entries and 5 per page.
	 */
	private void setNextButton(ImageButton imageButton, int pageNo) {
		if (pageNo != ((noOfButtons - 1) / noOfButtonsPerPage) && !ALSPreferences.getBrightness().equals("Off")) {
			btnNext.setVisibility(View.VISIBLE);
		}
		else {
			btnNext.setVisibility(View.INVISIBLE);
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
	
	/**
	 * Records when the press began and speaks the label in "Speech" mode. In every other mode
	 * speechFinishedTime is set at once so a release can act immediately. In "Speech" mode with no
	 * engine it stays null and buttonUp ignores the release.
	 */
	public void buttonDown(float X, float Y) {
		// Button has been pressed
		buttonDownTime = Calendar.getInstance();

		speechFinishedTime = null;
		downX = X;
		downY = Y;

		if (feedbackType.equals("Speech")) {
			if (textToSpeech != null) {
				HashMap<String, String> utterance = new HashMap<String, String>();
				// The utterance id is needed for onUtteranceCompleted to fire. The label text
				// itself is used as the id.
				utterance.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,thisButtonSpeech);
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, utterance);
		        textToSpeech.setOnUtteranceCompletedListener(this);
			}
		}
		else {
			speechFinishedTime = Calendar.getInstance();
		}

	}
	
	/**
	 * Marks the moment the label finished and starts the hold timer that measures the activation
	 * period from here.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
	}

	/**
	 * cancel(true) interrupts a sleeping timer, and a cancelled AsyncTask never reaches
	 * onPostExecute, so only the newest timer can act.
	 */
	private void startButtonPressTimer() {
		// Simulate button press timer
		if (alsButtonPressTimer != null && alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
			alsButtonPressTimer.cancel(true);
		}

		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
	}
	
	/**
	 * Click and None modes act on any release after the touch. Speech mode acts only when the
	 * finger is held longer than the activation period after speech ended. For example, with a
	 * 1000 ms period, a release 500 ms after speech ends does nothing, and one 1200 ms after acts.
	 */
	private void buttonUp(float X, float Y) {
		// Button has been lifted
		buttonUpTime = Calendar.getInstance();

		// No action if speech did not finish
		if (speechFinishedTime != null) {
			if (feedbackType.equals("Click")
				|| feedbackType.equals("None")
				|| ((buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))) {
				// Navigation codes from the hit test come first. Any other value goes to
				// georgieButtonPressed with the hit-tested label.
				if (thisButtonNo == 1000) {
					homePage();
				}
				else if (thisButtonNo == 1001) {
					previousPage();
				} else {
					if (thisButtonNo == 1002) {
						nextPage();
					} else {
						if (thisButtonNo == 1003) {
							closePage();
						} else {
							georgieButtonPressed(thisButtonDisplay);
						}
					}
				}
			}
			// Clearing speechFinishedTime means a later release without a new touch-down cannot
			// trigger anything.
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			speechFinishedTime = null;
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing main activity in the task and removes activities
	 * above it. This activity then finishes itself.
	 */
	private void homePage() {
		Intent intent = new Intent(this, GeorgieMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	public void previousPage() {
		if (pageNumber > 0) {
			// Pre-decrement, so lastPageNumber records the page now shown. The page total in the
			// announcement rounds up: (2 + 4) / 5 = 1 page for 2 entries at 5 per page.
			lastPageNumber = --pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + (((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)));
			setButtons(pageNumber);
		}
	}
	
	public void nextPage() {
		// Same bound as setNextButton, so this does nothing on the last page, even when reached by
		// a swipe.
		if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
			lastPageNumber = ++pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + (((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)));
			setButtons(pageNumber);
		}
	}
	
	/**
	 * Finishing returns to whatever activity started this one.
	 */
	private void closePage() {
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * Every resume resets to page 0 and repeats the setPhone, loadTextButtons, setButtons order. A
	 * fresh start therefore draws twice, once in onCreate and once here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);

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
		super.onDestroy();
		// The engine is static, so shutting it down here also stops any other code still holding
		// textToSpeech.
		if (textToSpeech != null) textToSpeech.shutdown();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A passing voice data check restarts the engine, and a failing one opens the platform's
	    // TTS data installer.
	    if (requestCode == RESULT_CHECK_TTS_DATA) {
	        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	            if (textToSpeech != null) textToSpeech.shutdown();
	            textToSpeech = new TextToSpeech(this, this);
	        }
	        else {
	            Intent installTTSIntent = new Intent();
	            installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	            startActivity(installTTSIntent);
	        }
	    }
	    else {
        	// Any other returning activity gets a new speech engine and a redraw of the page it
        	// left from. Entries are not reloaded.
        	if (textToSpeech != null) textToSpeech.shutdown();
        	textToSpeech=new TextToSpeech(this, this);
	        pageNumber = lastPageNumber;
	        setPhone();
	        setButtons(pageNumber);
			onActivityResultCallback(requestCode, resultCode, data);
	    }
    }

	@Override
	public void onInit(int status) {
		// Announces the screen name, the one-based page number, the ofSpoken string and the
		// rounded-up page total, whatever status value the engine reports.
		ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + (((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on both gaining and losing focus, re-reading preferences and redrawing the current
		// page so changes made elsewhere show.
		super.onWindowFocusChanged(hasFocus);
        setPhone();
        setButtons(pageNumber);
	}

	/**
	 * Hold timer: sleeps off the UI thread for the activation period after speech ends. It then
	 * checks on the UI thread whether the same single-finger press is still held.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

	    	try	{
					Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			 }
			catch (InterruptedException e) {
				// An interrupt from cancel(true) returns 0, which onPostExecute's result == 1
				// check would also reject.
				return 0;
			}

	    	return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Calendar now = Calendar.getInstance();
			// Every condition must hold: speech finished, finger over a button, timer not
			// interrupted, one finger, full period elapsed and "Speech" mode.
			if (speechFinishedTime != null && thisButtonNo != -1
					&& result == 1 && noOfFingers == 1
					&& (now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())
					&& feedbackType.equals("Speech")) {
				// Each extra button the finger slid over uses up one timer expiry without sound.
				// Once the count is 1, setting the unchanged volume with FLAG_PLAY_SOUND plays the
				// volume-change tone at that level.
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
