/*
 * Shows a paged menu of two choices that switch the heartbeat preference on or off, marks the
 * current one with a check icon, and speaks page and button names through text-to-speech. onCreate
 * applies preferences to brightness, keyguard, volume and views, then picks an input path. With
 * feedback type "Accessibility" the buttons get ordinary click listeners. Otherwise the buttons
 * are made non-clickable and one touch listener on the background image finds the button under the
 * finger by screen position; it speaks the button on touch down and acts on lift, and a timer
 * gives an audible cue once the finger has been held long enough. loadTextButtons fills the entry
 * arrays, setPhone reads colours and audio settings, and setButtons maps the current page onto the
 * seven slots; refreshPage and the lifecycle callbacks rerun them in that order. All state lives
 * in static fields, so every instance of the activity shares it.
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

/**
 * Implements both speech listeners itself: onInit announces the page once the engine is ready, and
 * onUtteranceCompleted starts the activation timer after a button name has been spoken.
 */
public class ALSPreferencesModeActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener,
																	TextToSpeech.OnInitListener
{

	// request integer for text to speech check data
	private static final int RESULT_CHECK_TTS_DATA = 1;

	// Dependencies
	private static ContentResolver contentResolver = null;
	/**
	 * These static references are set in onCreate, and the static setPhone depends on window,
	 * resources, audioManager and imageView being set before it first runs.
	 */
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;

	// page attributes
	private static String screenNameSpoken = "";
	/**
	 * Zero-based index of the page shown; slot k on page p shows entry p * noOfButtonsPerPage + k,
	 * so page 1 with 5 per page puts entry 6 on btn2.
	 */
	private static int pageNumber = 0;
	/**
	 * Copied from pageNumber on each page turn and restored by onActivityResult when another
	 * activity returns; onResume resets pageNumber to 0 without reading it.
	 */
	private static int lastPageNumber = 0;

	// View references
	private static ImageView imageView = null;
	/**
	 * Label and spoken text of whatever the latest touch event hit; the touch listener resets both
	 * to the no-button strings on every event before testing positions.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	/**
	 * Given focus at the end of each setButtons call so that none of the seven menu buttons holds
	 * focus.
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

	// no of buttons and buttons per page
	private static int buttonCount = 0;
	/**
	 * Capacity of the layout, btn1 to btn7; the per-page count read from preferences decides how
	 * many of them are used.
	 */
	private static int maxButtonsPerPage = 7;
	/**
	 * Read from preferences in onCreate and used as a divisor in the page arithmetic of nextPage,
	 * setNextButton and the page announcements, so it must be at least 1.
	 */
	private static int noOfButtonsPerPage = 5;

	// button attributes
	private static int currentButtonNo = -1;
	/**
	 * Index into the entry arrays, -1 when nothing is under the finger, or one of the codes 1000
	 * home, 1001 previous, 1002 next, 1003 close that buttonUp dispatches on.
	 */
	private static int thisButtonNo = -1;
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int singleFontSize = 0;
	private static int doubleFontSize = 0;
	private static int iconSize = 0;
	private static Boolean showIcons = true;

	// RESTRICTED button actions
	private static float downX = 0, downY = 0, upX = 0, upY = 0;
	private static Calendar buttonDownTime = null;
	/**
	 * Time the spoken button name finished, or the touch-down time when feedback is not Speech;
	 * while it is null, buttonUp and the timer do nothing.
	 */
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	/**
	 * Fingers currently down in the touch path: set to 1 on ACTION_DOWN, raised on each extra
	 * pointer, lowered on pointer up and cleared on lift; buttonUp and the timer act only when it
	 * is 1.
	 */
	private static int noOfFingers = 0;
	private static Boolean oneFinger = false;
	/**
	 * Latches true when a second finger touches and is cleared only on the next ACTION_DOWN, so a
	 * two-finger swipe never also activates a button on lift.
	 */
	private static Boolean twoFinger = false;

	private static int resumeCount = 0;
	
	// porter duff mode variable
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

	// selectedTextColor, selectedBackground and backgroundImage used by this
	// activity
	private static Boolean optionsMenuDisplayed = false;
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;
	/**
	 * Index into the ALSColors arrays; the button styling methods also use it to pick a matte
	 * background drawable for schemes 0, 5, 15, 16, 17, 18 and 19.
	 */
	private static int colorScheme = 0;
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;

	// preferences read on setup
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;

	// text to speech engine and audio manager
	public static TextToSpeech textToSpeech = null;
	private static AudioManager audioManager = null;

	// vibrator object
	public static Vibrator vibrator = null;

	// accessibility search helper variables
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";

	// data arrays to hold menu / app details for display
	private static int maxButtons = 99;
	/**
	 * Parallel arrays with 99 slots: index i in each describes the same entry, and only the first
	 * noOfButtons slots are filled.
	 */
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	/**
	 * Rebuilt from zero by every loadTextButtons call, which always leaves it at 2.
	 */
	private static int noOfButtons = 0;

	// Threads
	private ALSButtonPressTimer alsButtonPressTimer = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// set contentview and context
		setContentView(R.layout.alsbuttons);
		// The static context is used later by loadTextButtons to load the typeface from assets.
		context = this;
		window = getWindow();
		resources = getResources();
		alsHelper = new ALSHelper(this);

		// set screen size to ensure correct rendering of button contents
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen size must be stored before loadTextButtons asks ALSHelper for icon and font
		// sizes; getScreenHeight also sets the two-finger swipe threshold.
		ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

		// automatically control alsSettings and alsColors
		SharedPreferences sharedPreferences = this.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_PRIVATE);
		// Both wrappers read the same private preferences file, and the static getters used
		// throughout the class depend on them being built here first.
		alsPreferences = new ALSPreferences(sharedPreferences);
		alsSettings = new ALSSettings(sharedPreferences);
		alsColors = new ALSColors();
		colorScheme = ALSPreferences.getColorScheme();

		// ALS specific settings, including disabling the key guard
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// The level is divided by 255 to give the window's brightness fraction; for example a
		// level of 255 gives 1.0.
		layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / (float) 255;
		getWindow().setAttributes(layout);
		// disable keyguard
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// Disables the keyguard through a KeyguardLock; the window flags set next turn the screen
		// on, dismiss the keyguard, show over the lock screen and go full screen.
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("keyguard");
		kl.disableKeyguard();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// only reset the audio manager if a change outside the application is detected
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		// The per-page count must be set before loadTextButtons and setButtons use it.
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The preference volume is applied to the music stream, which speech and earcons use by
		// default, only when it differs from the current stream volume.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}

		// initialise the vibrator
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// enable text to speech
		textToSpeech = new TextToSpeech(this, this);

		// view event handlers
		resources = getResources();
		// This ImageView carries the touch listener in the non-accessibility path, and its
		// background is the colour or image chosen in setPhone.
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
		btnHome.setContentDescription(this.getString(R.string.homeButtonSpoken));
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnPrevious.setImageResource(R.drawable.ic_previous_white);
		btnPrevious.setContentDescription(this.getString(R.string.previousButtonSpoken));
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription(this.getString(R.string.nextButtonSpoken));
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(this.getString(R.string.closeButtonSpoken));
		
		// set accessibility feature and service providers details
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		// ACCESSIBILITY_ENABLED is 0 when no accessibility service is on; the level stored in
		// ALSHelper records which of the three cases below applied.
		if (isAccessibilityEnabled == 0)
		{
			ALSHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
		}
		else
		{
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			// handle permitted versions of the operating system
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				// On Ice Cream Sandwich and later, an enabled accessibility service switches the
				// saved feedback type to Accessibility, which selects the click-listener path
				// below.
				ALSHelper.setAccessibilityLevel(3);
				ALSPreferences.setFeedbackType("Accessibility");
				ALSPreferences.savePreferences();
			}
			else
			{
				// Older versions record level 2 but keep the saved feedback type.
				ALSHelper.setAccessibilityLevel(2);
			}
		}	
		
		// set main screen
		pageNumber = 0;
		// setPhone re-reads feedbackType from ALSPreferences, and loadTextButtons must fill the
		// arrays before setButtons draws the page.
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
		// Accessibility feedback uses normal click listeners so the service can activate buttons;
		// every other feedback type disables clicking and handles raw touches.
		if (feedbackType.equals("Accessibility"))
		{
			btn1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Each handler passes its own view so accessibilityButtonPressed can choose
					// the action from the label now shown on it.
					accessibilityButtonPressed(btn1);

				}
			});
			btn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn2);
				}
			});
			btn3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn3);
				}
			});
			btn4.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn4);
				}
			});
			btn5.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn5);
				}
			});
			btn6.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn6);
				}
			});
			btn7.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					accessibilityButtonPressed(btn7);
				}
			});
			btnHome.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					homePage();
				}
			});
			btnPrevious.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					previousPage();
				}
			});
			btnNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					nextPage();
				}
			});
			btnClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					closePage();
				}
			});
		}
		else
		{
			// Clicking is turned off for every button so none acts by itself; selection is done by
			// the ImageView listener below by screen position.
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
			imageView.setOnTouchListener( new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// get the x and y position of this event
					// get the action that was done on this event
					int action = event.getAction();
					// Raw coordinates are screen-based, matching getLocationOnScreen, which gives
					// each button's bounds; with several fingers they belong to the event's first
					// pointer.
					int xpos = (int) event.getRawX();
					int ypos = (int) event.getRawY();

					// screen position and bounds of the button being checked
					int[] btnPosn = new int[2];
					int x1, y1, x2, y2;
					int motionAction = action & MotionEvent.ACTION_MASK;

					// no touch down or selected button at start
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);

					// check to see if one of the call buttons has been touched
					btn1.getLocationOnScreen(btnPosn);
					// Horizontal bounds are narrowed by the margin on each side, so touches near a
					// button's side edges hit nothing; a button at x 0 and 400 wide with a margin
					// of 20 accepts x from 20 to 380.
					x1 = btnPosn[0] + ALSSettings.getMargin();
					x2 = btnPosn[0] + btn1.getWidth() - ALSSettings.getMargin();
					y1 = btnPosn[1];
					y2 = btnPosn[1] + btn1.getHeight();
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						// If the slot is past the last entry, thisButtonNo stays set but nothing
						// is highlighted, and the no-button label kept in thisButtonDisplay
						// matches no action in georgieButtonPressed.
						thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
						if (thisButtonNo < noOfButtons)
						{
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}
					// Each further slot is tested only when the per-page count includes it, so
					// slots made GONE never match.
					if (noOfButtonsPerPage > 1)
					{
						btn2.getLocationOnScreen(btnPosn);
						x1 = btnPosn[0] + ALSSettings.getMargin();
						x2 = btnPosn[0] + btn2.getWidth() - ALSSettings.getMargin();
						y1 = btnPosn[1];
						y2 = btnPosn[1] + btn2.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 1;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn2, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 2)
					{
						btn3.getLocationOnScreen(btnPosn);
						x1 = btnPosn[0] + ALSSettings.getMargin();
						x2 = btnPosn[0] + btn3.getWidth() - ALSSettings.getMargin();
						y1 = btnPosn[1];
						y2 = btnPosn[1] + btn3.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 2;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn3, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 3)
					{
						btn4.getLocationOnScreen(btnPosn);
						x1 = btnPosn[0] + ALSSettings.getMargin();
						x2 = btnPosn[0] + btn4.getWidth() - ALSSettings.getMargin();
						y1 = btnPosn[1];
						y2 = btnPosn[1] + btn4.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 3;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn4, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 4)
					{
						btn5.getLocationOnScreen(btnPosn);
						x1 = btnPosn[0] + ALSSettings.getMargin();
						x2 = btnPosn[0] + btn5.getWidth() - ALSSettings.getMargin();
						y1 = btnPosn[1];
						y2 = btnPosn[1] + btn5.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 4;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn5, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 5)
					{
						btn6.getLocationOnScreen(btnPosn);
						x1 = btnPosn[0] + ALSSettings.getMargin();
						x2 = btnPosn[0] + btn6.getWidth() - ALSSettings.getMargin();
						y1 = btnPosn[1];
						y2 = btnPosn[1] + btn6.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 5;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn6, thisButtonNo);
							}
						}
					}
					if (noOfButtonsPerPage > 6)
					{
						btn7.getLocationOnScreen(btnPosn);
						x1 = btnPosn[0] + ALSSettings.getMargin();
						x2 = btnPosn[0] + btn7.getWidth() - ALSSettings.getMargin();
						y1 = btnPosn[1];
						y2 = btnPosn[1] + btn7.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = (pageNumber * maxButtonsPerPage) + 6;
							if (thisButtonNo < noOfButtons)
							{
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					}

					// check to see if home button has been touched
					btnHome.getLocationOnScreen(btnPosn);
					// Home and close are tested on every event without the margin; previous and
					// next are tested only on pages where they are shown.
					x1 = btnPosn[0];
					x2 = btnPosn[0] + btnHome.getWidth();
					y1 = btnPosn[1];
					y2 = btnPosn[1] + btnHome.getHeight();
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						// Code 1000 marks home; buttonUp maps codes 1000 to 1003 to homePage,
						// previousPage, nextPage and closePage.
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}

					// check to see if previous button has been touched
					if (pageNumber > 0)
					{
						// Uses the same condition that hides previous on page 0, so touching its
						// empty area there does nothing.
						btnPrevious.getLocationOnScreen(btnPosn);
						x1 = btnPosn[0] + ALSSettings.getMargin();
						x2 = btnPosn[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
						y1 = btnPosn[1];
						y2 = btnPosn[1] + btnPrevious.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// check to see if next button has been touched
					if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage))
					{
						// The last page index is (noOfButtons - 1) / noOfButtonsPerPage; with 2
						// entries and 1 per page it is 1, so next reacts only on page 0, and with
						// 5 per page it is 0, so next never reacts.
						btnNext.getLocationOnScreen(btnPosn);
						x1 = btnPosn[0] + ALSSettings.getMargin();
						x2 = btnPosn[0] + btnNext.getWidth() - ALSSettings.getMargin();
						y1 = btnPosn[1];
						y2 = btnPosn[1] + btnNext.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
						{
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// check to see if close button has been touched
					btnClose.getLocationOnScreen(btnPosn);
					x1 = btnPosn[0];
					x2 = btnPosn[0] + btnClose.getWidth();
					y1 = btnPosn[1];
					y2 = btnPosn[1] + btnClose.getHeight();
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
					{
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}
					
					// first finger down on a button
					if (motionAction == MotionEvent.ACTION_DOWN)
					{
						// A new gesture starts: the touched target becomes current, finger state
						// is reset, and buttonCount restarts at 1 to count the buttons passed
						// over.
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = xpos;
						downY = ypos;
						buttonCount = 1;
						// Touching empty space still records the start position for swipes but
						// speaks nothing.
						if (thisButtonNo > -1)
						{
							buttonDown(xpos, ypos);
							if (ALSPreferences.getFeedbackType().equals("Click"))
							{
								// Click feedback plays the clickdown earcon through the speech
								// engine, and queue mode 0 (QUEUE_FLUSH) cuts off anything still
								// playing.
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								textToSpeech.playEarcon("clickdown", 0, null); 
							}
						}
					}
					// count the fingers
					if (motionAction == MotionEvent.ACTION_POINTER_DOWN)
					{
						// Any extra finger latches twoFinger, which blocks activation on lift for
						// the rest of the gesture.
						noOfFingers++;
						twoFinger = true;
					}
					if (motionAction == MotionEvent.ACTION_MOVE)
					{
						// a single finger moved onto a different button
						if (noOfFingers == 1 && thisButtonNo > -1 && thisButtonNo != currentButtonNo)
						{
							currentButtonNo = thisButtonNo;
							buttonCount++;
							buttonDown(xpos,ypos);	
							if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1)
							{
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								// Queue mode 1 (QUEUE_ADD) plays this click after any sound
								// already queued.
								textToSpeech.playEarcon("clickdown", 1, null); 
							}
						}
					}
					if (motionAction == MotionEvent.ACTION_UP)
					{
						if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1)
						{
							textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
							textToSpeech.playEarcon("clickup", 0, null); 
						}
						setAllButtonsDeselected();
						// The highlight is cleared on lift, but only a gesture that never had a
						// second finger reaches buttonUp and its timing check.
						if (noOfFingers == 1 && !twoFinger)
						{
							buttonUp(xpos, ypos);
						}
						buttonCount = 0;
						noOfFingers = 0;
					}
					if (motionAction == MotionEvent.ACTION_POINTER_UP)
					{
						// Swipe distance runs from downY, set at the first touch-down, to this
						// event's position; with a screen height of 1000 and a factor of 0.3, more
						// than 300 pixels down turns back a page.
						noOfFingers--;
						// previous page on two finger down swipe
						if (ypos - downY > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage()))
						{
							previousPage();
						}

						// next page on two finger up swipe
						else if (downY - ypos > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage()))
						{
							nextPage();
						}	
					}
					// Clears any highlight while the finger is over no target.
					if (thisButtonNo == -1)
					{
						setAllButtonsDeselected();
					}
					// Returning true keeps this listener receiving the MOVE and UP events of the
					// gesture.
					return true;
				}
			});
		}
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		// Returns true without calling super, so the activity's default filling of accessibility
		// events is skipped.
		return true;	
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Keys still go through normal dispatch, so onKeyDown below runs, but every key is
		// reported as handled whatever that returns.
		super.dispatchKeyEvent(event);
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_HOME: // home page
			{
				return true;
			}
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_SEARCH: // consume the search button
			{
				// The first press of search and of each volume key is consumed; repeats from
				// holding the key fall through to the default handling.
				if (event.getRepeatCount() == 0)
				{
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_UP: // volume up
			{
				if (event.getRepeatCount() == 0)
				{
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: // volume down
			{
				if (event.getRepeatCount() == 0)
				{
					return true;
				}
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadTextButtons()
	{
		// calculate optimum icon size and font size for the buttons
		iconSize = ALSHelper.getButtonIconSize();
		// Font size is fitted to the per-page button count, and icon size to the screen stored in
		// onCreate.
		fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		
		// The preference holds an asset path, and createFromAsset fails when no such asset exists.
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

		screenNameSpoken = this.getString(R.string.heartbeatScreenSpoken);
		// Refilling from index 0 means repeated calls overwrite the same two entries instead of
		// adding more.
		noOfButtons = 0;
		buttonDisplay[noOfButtons] = this.getString(R.string.onDisplay);
		buttonSpoken[noOfButtons] = this.getString(R.string.onSpoken);
		Bitmap bm;
		// At most one entry gets the checked icon: On when the preference is "On", Off when it is
		// "Off"; any other value leaves both blank.
		if (ALSPreferences.getHeartbeat().equals("On"))
		{
			// Each decoded image is copied to a mutable ARGB_8888 bitmap before being wrapped in a
			// drawable.
			bm = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		}
		else
		{
			bm = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bm);
		// Bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
		// draws the drawable at its current bounds.
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
		buttonDisplay[noOfButtons] = this.getString(R.string.offDisplay);
		buttonSpoken[noOfButtons] = this.getString(R.string.offSpoken);
		if (ALSPreferences.getHeartbeat().equals("Off"))
		{
			bm = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		}
		else
		{
			bm = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bm);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
	}
	
	private void accessibilityButtonPressed(TextView button) 
	{
		// Compares the visible label with the localised On and Off strings; a label matching
		// neither does nothing.
		if (button.getText().toString().equals(getString(R.string.onDisplay)))
		{
			setInput("On");
		}
		if (button.getText().toString().equals(getString(R.string.offDisplay)))
		{
			setInput("Off");
		}
	}	
	
	/**
	 * Counterpart of accessibilityButtonPressed for the touch path, given the label captured by
	 * the touch listener instead of a view.
	 */
	private void georgieButtonPressed(String button) 
	{
		if (button.equals(getString(R.string.onDisplay)))
		{
			setInput("On");
		}
		if (button.equals(getString(R.string.offDisplay)))
		{
			setInput("Off");
		}
	}
	
	private void setInput(String setting) 
	{
		if (setting.equals("On")) 
		{
			// The confirmation is spoken before the preference is saved and the page redrawn.
			ALSHelper.addSpeech(textToSpeech,getString(R.string.heartbeatSetToOnSpoken));
		}
		if (setting.equals("Off")) 
		{
			ALSHelper.addSpeech(textToSpeech,getString(R.string.heartbeatSetToOffSpoken));
		}
		// Saving and then refreshing reloads the entries so the check mark moves to the chosen
		// option.
		ALSPreferences.setHeartbeat(setting);
		ALSPreferences.savePreferences();
		refreshPage();
    }
	
	private void onActivityResultCallback(int requestCode, int resultCode, Intent data) 
	{
	}
	
	private void refreshPage()
	{
		// Entries are rebuilt first so setButtons draws the new icons with the colours setPhone
		// has just read.
		loadTextButtons();
		setPhone();
		setButtons(pageNumber);
		setAllButtonsDeselected();	
	}

	/**
	 * Static, so it touches only static fields, and it needs onCreate to have set window,
	 * audioManager, resources and imageView.
	 */
	private static void setPhone()
	{
		// REQUIRED FOR MENU - get background and text colours and presentation size
		colorScheme = ALSPreferences.getColorScheme();
		// everything is black while the brightness is off
		if (ALSPreferences.getBrightness().equals("Off"))
		{
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		}
		else
		{
			// The colour arrays are indexed by the scheme number, which must be a valid index into
			// each of them.
			selectedTextColor = ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
			selectedBackground = ALSColors.selectedBackground[colorScheme];
			deselectedBackground = ALSColors.deselectedBackground[colorScheme];
		}

		// apply the brightness preference to the window
		WindowManager.LayoutParams layout = window.getAttributes();
		layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / (float) 255;
		window.setAttributes(layout);

		// only reset the audio manager if a change outside the application is detected
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}

		// show the background image when the deselected background is transparent
		if (deselectedBackground == 0)
		{
			String backgroundImage = ALSPreferences.getBackgroundImage();
			if (backgroundImage != null)
			{
				Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
				BitmapDrawable bd = new BitmapDrawable(resources, bm);
				imageView.setBackgroundDrawable(bd);
			}
		}
		else
		{
			// Any other deselected background paints the ImageView black.
			imageView.setBackgroundColor(Color.BLACK);
		}
	}

	private void setButtons(int pageNo)
	{
		// Each slot is GONE beyond the per-page count, INVISIBLE when its entry is missing or
		// brightness is Off, and otherwise styled as deselected and shown; page 0 with 5 per page
		// and 2 entries shows btn1 and btn2, hides btn3 to btn5 and removes btn6 and btn7.
		if (noOfButtonsPerPage > 0)
		{
			if (((pageNo * noOfButtonsPerPage) + 0) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn1, (pageNo * noOfButtonsPerPage) + 0);
				btn1.setVisibility(View.VISIBLE);
			}
			else
			{
				btn1.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			btn1.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 1)
		{
			if (((pageNo * noOfButtonsPerPage) + 1) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn2, (pageNo * noOfButtonsPerPage) + 1);
				btn2.setVisibility(View.VISIBLE);
			}
			else
			{
				btn2.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			btn2.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 2)
		{
			if (((pageNo * noOfButtonsPerPage) + 2) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn3, (pageNo * noOfButtonsPerPage) + 2);
				btn3.setVisibility(View.VISIBLE);
			}
			else
			{
				btn3.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			btn3.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 3)
		{
			if (((pageNo * noOfButtonsPerPage) + 3) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn4, (pageNo * noOfButtonsPerPage) + 3);
				btn4.setVisibility(View.VISIBLE);
			}
			else
			{
				btn4.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			btn4.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 4)
		{
			if (((pageNo * noOfButtonsPerPage) + 4) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn5, (pageNo * noOfButtonsPerPage) + 4);
				btn5.setVisibility(View.VISIBLE);
			}
			else
			{
				btn5.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			btn5.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 5)
		{
			if (((pageNo * noOfButtonsPerPage) + 5) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn6, (pageNo * noOfButtonsPerPage) + 5);
				btn6.setVisibility(View.VISIBLE);
			}
			else
			{
				btn6.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			btn6.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 6)
		{
			if (((pageNo * noOfButtonsPerPage) + 6) < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn7, (pageNo * noOfButtonsPerPage) + 6);
				btn7.setVisibility(View.VISIBLE);
			}
			else
			{
				btn7.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			btn7.setVisibility(View.GONE);
		}
		// The navigation buttons are set last, each hidden while brightness is Off.
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();
		btnNoFocus.requestFocus();
	}

	private void setTextButtonSelected(TextView button, int buttonNo)
	{
		// Styles a slot as highlighted; an index past the last entry leaves the view untouched.
		if (buttonNo < noOfButtons)
		{
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);
			// With icons on, fewer than 3 buttons per page put the icon above centred text;
			// otherwise it sits beside the text, on the right when the configured country is "AE"
			// and on the left otherwise.
			if (ALSPreferences.getShowIcons())
			{
				// The icon is tinted with the current text colour by MULTIPLY, so it follows the
				// selected or deselected colours.
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
				if (ALSPreferences.getNoOfButtons() < 3)
				{
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else
				{
					if (GeorgieMainActivity.configuredForCountry.equals("AE"))
					{
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					}
					else
					{
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					}
				}
			}
			else
			{
				button.setGravity(Gravity.CENTER);
			}
			// Matte schemes replace the background with a drawable tinted by the selected colour;
			// other schemes keep the plain colour set above and filter it with porterDuffMode.
			if (colorScheme == 0) // blue
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 5) // black
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 15) // red
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 16) // green
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 17) // light blue
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 18) // orange
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme == 19) // pink
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else
			{
				button.setPadding(2, 0, 0, 0);
				// porterDuffMode is a shared static that setTextButtonDeselected sets to DST for
				// matte schemes; it starts as DST_ATOP and is never set back in this class.
				button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
			}
		}
	}

	private void setTextButtonDeselected(TextView button, int buttonNo)
	{
		if (buttonNo < noOfButtons)
		{
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(deselectedTextColor);
			button.setBackgroundColor(deselectedBackground);
			if (ALSPreferences.getShowIcons())
			{
				buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);
				if (ALSPreferences.getNoOfButtons() < 3)
				{
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else
				{
					if (GeorgieMainActivity.configuredForCountry.equals("AE"))
					{
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					}
					else
					{
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					}
				}
			}
			else
			{
				button.setGravity(Gravity.CENTER);
			}
			// Deselected matte schemes show the drawable untinted and record DST as the shared
			// mode.
			if (colorScheme == 0) // blue
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if (colorScheme == 5) // black
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			}
			else if (colorScheme == 15) // red
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			}
			else if (colorScheme == 16) // green
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			}
			else if (colorScheme == 17) // light blue
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if (colorScheme == 18) // orange
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			}
			else if (colorScheme == 19) // pink
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			}
			else
			{
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
			}
		}
	}

	private void setAllButtonsDeselected()
	{
		// Restyles all seven slots of the current page whatever their visibility; indexes past the
		// last entry are skipped inside setTextButtonDeselected.
		setTextButtonDeselected(btn1, (pageNumber * noOfButtonsPerPage) + 0);
		setTextButtonDeselected(btn2, (pageNumber * noOfButtonsPerPage) + 1);
		setTextButtonDeselected(btn3, (pageNumber * noOfButtonsPerPage) + 2);
		setTextButtonDeselected(btn4, (pageNumber * noOfButtonsPerPage) + 3);
		setTextButtonDeselected(btn5, (pageNumber * noOfButtonsPerPage) + 4);
		setTextButtonDeselected(btn6, (pageNumber * noOfButtonsPerPage) + 5);
		setTextButtonDeselected(btn7, (pageNumber * noOfButtonsPerPage) + 6);
	}

	private void setHomeButton()
	{
		if (ALSPreferences.getBrightness().equals("Off"))
		{
			btnHome.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnHome.setVisibility(View.VISIBLE);
		}
	}

	private void setPreviousButton(ImageButton imageButton, int pageNo)
	{
		// Previous is hidden on page 0, matching the guard in previousPage.
		if (pageNo == 0 || ALSPreferences.getBrightness().equals("Off"))
		{
			btnPrevious.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnPrevious.setVisibility(View.VISIBLE);
		}
	}

	private void setNextButton(ImageButton imageButton, int pageNo)
	{
		// Next is hidden on the last page, (noOfButtons - 1) / noOfButtonsPerPage; with 2 entries
		// and 5 per page that is page 0, so it stays hidden.
		if (pageNo == ((noOfButtons - 1) / noOfButtonsPerPage) || ALSPreferences.getBrightness().equals("Off"))
		{
			btnNext.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	private void setCloseButton()
	{
		if (ALSPreferences.getBrightness().equals("Off"))
		{
			btnClose.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnClose.setVisibility(View.VISIBLE);
		}
	}

	public void buttonDown(float X, float Y)
	{
		buttonDownTime = Calendar.getInstance();
		// Clearing the finish time means a lift before the name has been spoken cannot activate.
		speechFinishedTime = null;
		downX = X;
		downY = Y;
		if (feedbackType.equals("Speech"))
		{
			if (textToSpeech != null)
			{
				HashMap<String, String> hmAlarm = new HashMap<String, String>();
				// The spoken text doubles as the utterance id; QUEUE_FLUSH stops the previous
				// button's name so only the latest target is heard.
				hmAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, hmAlarm);
				textToSpeech.setOnUtteranceCompletedListener(this);	
			}
		}
		else
		{
			// Other feedback types count as already finished, so the timing check in buttonUp
			// passes at once.
			speechFinishedTime = Calendar.getInstance();
		}
	}
	
	@Override
	public void onUtteranceCompleted(String utteranceId)
	{
		// Marks when speech ended, the start of the hold time measured by buttonUp and the timer.
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
	}
	
	private void startButtonPressTimer()
	{
		// At most one timer runs: a running one is cancelled with interruption before a new one
		// starts, and a cancelled AsyncTask skips onPostExecute.
		if (alsButtonPressTimer != null)
		{
    		if (alsButtonPressTimer.getStatus().equals(AsyncTask.Status.RUNNING))
    		{
    			alsButtonPressTimer.cancel(true);
    		}
    		alsButtonPressTimer = null;
    	}
    	alsButtonPressTimer = new ALSButtonPressTimer();
    	alsButtonPressTimer.execute();
	}

	private void buttonUp(float X, float Y)
	{
		buttonUpTime = Calendar.getInstance();
		// A lift while the name is still being spoken changes nothing.
		if (speechFinishedTime != null)
		{
			// Click and None act at once, while Speech needs the hold since speech ended to exceed
			// the activation period; with 1000 ms, speech ending at 2000 and a lift at 3500 gives
			// 1500 and acts, and a lift at 2600 gives 600 and does not.
			if (feedbackType.equals("Click") || feedbackType.equals("None") || (buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))
			{
				// act on the button that was touched
				if (thisButtonNo == 1000)
				{
					homePage();
				}
				else if (thisButtonNo == 1001)
				{
					previousPage();
				}
				else if (thisButtonNo == 1002)
				{
					nextPage();
				}
				else if (thisButtonNo == 1003)
				{
					closePage();
				}
				else
				{
					georgieButtonPressed(thisButtonDisplay);
				}
			}
			// Positions and the finish time are cleared whether or not the press acted, so one
			// spoken name allows at most one activation.
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			speechFinishedTime = null;
		}
	}

	private void homePage()
	{
		Intent intent = new Intent(this, GeorgieMainActivity.class);
		// CLEAR_TOP removes activities above an existing main activity instance, and finish closes
		// this one as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void previousPage()
	{
		// Guarded at page 0; the announcement is "name N of M", where M rounds noOfButtons /
		// noOfButtonsPerPage up, so 2 entries give 2 pages with 1 per page and (2 + 4) / 5 = 1
		// with 5 per page.
		if (pageNumber > 0)
		{
			pageNumber--;
			lastPageNumber = pageNumber;
			buttonUpTime = Calendar.getInstance();
			buttonDownTime = buttonUpTime;
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " "
					+ (noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage);
			setButtons(pageNumber);
		}
	}

	public void nextPage()
	{
		// Mirrors previousPage, bounded by the last page index, and also keeps lastPageNumber in
		// step.
		if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage))
		{
			pageNumber++;
			lastPageNumber = pageNumber;
			buttonUpTime = Calendar.getInstance();
			buttonDownTime = buttonUpTime;
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " "
					+ (noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage);
			setButtons(pageNumber);
		}
	}

	private void closePage()
	{
		// Finishes without starting another activity, returning to whatever lies beneath it.
		finish();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume starts again on page 0 with settings and entries read afresh, so preference
		// changes made elsewhere show up.
		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the speech engine created in onCreate or onActivityResult.
		if (textToSpeech != null) textToSpeech.shutdown();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// check status of text to speech
		if (requestCode == RESULT_CHECK_TTS_DATA)
		{
			// Request code 1 is the speech data check: passing data restarts the engine, and
			// missing data opens the system installer.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			{
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this, this);
			}
			else
			{
				// missing data, install it
				Intent installTTSIntent = new Intent();
				installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		}
		else
		{
			// Any other request means another activity has returned: the engine is recreated, the
			// last page viewed is restored and the page redrawn with colours read afresh.
			if (textToSpeech != null) textToSpeech.shutdown();
			textToSpeech = new TextToSpeech(this, this);
			pageNumber = lastPageNumber;
			setPhone();
			setButtons(pageNumber);
			onActivityResultCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void onInit(int status)
	{
		// Runs when the engine is ready, whatever the status, and announces the screen and page,
		// for example 1 of 1 with 2 entries and 5 per page.
		ALSHelper.addSpeech(textToSpeech,screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " " + (noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Redraws on every focus gain or loss so colours and visibility follow preferences changed
		// while another window was in front.
		super.onWindowFocusChanged(hasFocus);
		setPhone();
		setButtons(pageNumber);
	}
	
	/**
	 * Waits out the activation period after a spoken name ends and gives an audible cue when the
	 * finger has been held long enough.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer>
    {
    	@Override
		protected Integer doInBackground(String... arg0)
    	{
    		try 
    		{
    			// Sleeps on a background thread for the activation period; an interruption from
    			// cancel returns 0.
    			Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			} 
    		catch (InterruptedException e) 
			{
				return 0;
			}
			return 1;
    	}
		
        @Override
        protected void onPostExecute(Integer result)
        {
        	// Runs on the UI thread and cues only if speech has ended, a target is still touched
        	// with one finger, and the full period has passed since speech ended.
        	Calendar now = Calendar.getInstance();
    		if (speechFinishedTime != null)
    		{
    			if (thisButtonNo != -1)
    			{
    				if (result == 1 && noOfFingers == 1)
    				{
    					if ((now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))
    					{
    						if (feedbackType.equals("Speech"))
    						{
    							// While buttonCount is above 1 each finished timer lowers it by
    							// one with no cue; only at 1 is the volume set again with
    							// FLAG_PLAY_SOUND, which plays the system volume tone.
    							if (buttonCount > 1)
    							{
    								buttonCount--;
    							}
    							else
    							{
    								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    							}
    						}
    					}
    				}
    			}
    		}
        }
    }

}
