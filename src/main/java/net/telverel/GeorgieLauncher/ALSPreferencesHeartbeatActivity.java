/*
 * Shows a full-screen page, able to appear over the lock screen, where the user sets the saved
 * heartbeat preference to "On" or "Off". onCreate builds the preference, settings, colour and
 * helper objects from one shared-preferences file, applies brightness and volume, and fills two
 * option entries through loadTextButtons. setButtons then lays out up to seven text buttons plus
 * Home, Previous, Next and Close. In "Accessibility" feedback mode, ordinary click listeners act
 * at once. Otherwise one touch listener on the background image hit-tests every button, announces
 * the touched one, and acts on release only after speech has ended and an activation period has
 * passed. Choosing an option saves the preference, speaks a confirmation and rebuilds the page;
 * the callbacks share all state through static fields.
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
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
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

@SuppressWarnings("static-access")

public class ALSPreferencesHeartbeatActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {
	
    /**
     * Request code that onActivityResult compares against to tell a text-to-speech voice-data
     * check apart from any other returning activity.
     */
    private static final int RESULT_CHECK_TTS_DATA = 1;

	@SuppressWarnings("unused")
	private static ContentResolver contentResolver = null ;
	private static Context 			context = null;
	private static Window           window = null;
	private static Resources        resources = null;

	/**
	 * Spoken screen name, set in loadTextButtons and used as the prefix of every page
	 * announcement, such as "name 1 of 1".
	 */
	private static String	screenNameSpoken = "";

	/**
	 * Zero-based index of the page being shown; the option for slot s on page p is at index p *
	 * noOfButtonsPerPage + s.
	 */
	private static int		pageNumber = 0;
	/**
	 * Copy of pageNumber kept by previousPage and nextPage so onActivityResult can restore the
	 * page after another activity returns.
	 */
	private static int		lastPageNumber = 0;

	private static ImageView	imageView = null;

    /**
     * Label and spoken text of the button under the finger, reset to the "no button" strings at
     * the start of every touch event.
     */
    private static String thisButtonDisplay = "";
    private static String thisButtonSpeech  = "";

	/**
	 * Receives focus at the end of setButtons so that no option button starts out focused.
	 */
	private static TextView 	btnNoFocus = null;
	private static TextView 	btn1 = null;
	private static TextView 	btn2 = null;
	private static TextView 	btn3 = null;
	private static TextView 	btn4 = null;
	private static TextView 	btn5 = null;
	private static TextView 	btn6 = null;
	private static TextView 	btn7 = null;
	private static ImageButton  btnHome = null;
	private static ImageButton  btnClose = null;
	private static ImageButton  btnPrevious = null;
	private static ImageButton  btnNext = null;

	/**
	 * Number of distinct buttons entered during one single-finger gesture: 1 on ACTION_DOWN, plus
	 * one for each new button reached by ACTION_MOVE, back to 0 on ACTION_UP; the press timer
	 * counts it down.
	 */
	private static int		buttonCount = 0;
	private static int 		maxButtonsPerPage = 7;
	/**
	 * Taken from preferences in onCreate and used as the divisor in the page arithmetic of
	 * setNextButton, nextPage, previousPage and onInit, so it must be at least 1 or those
	 * divisions throw ArithmeticException.
	 */
	private static int 		noOfButtonsPerPage = 5;
	/**
	 * Button on which the last buttonDown was triggered; ACTION_MOVE compares it with thisButtonNo
	 * so each button is announced once per entry.
	 */
	private static int		currentButtonNo = -1;
	/**
	 * Button under the finger for the current event: -1 for none, an option index, or 1000 Home,
	 * 1001 Previous, 1002 Next, 1003 Close, which buttonUp dispatches on.
	 */
	private static int		thisButtonNo = -1;

	private static Typeface typeFace;
	/**
	 * Text size for every option button, recomputed in loadTextButtons.
	 */
	private static int		fontSize = 0;
	private static int 		singleFontSize = 0;
	private static int		doubleFontSize = 0;

	/**
	 * Width and height in pixels of each option icon, applied through setBounds in
	 * loadTextButtons.
	 */
	private static int		iconSize = 0;
	private static Boolean	showIcons = true;

	/**
	 * Where the finger went down; downY is compared with the pointer-up position to detect a
	 * vertical swipe.
	 */
	private static float 	downX = 0;
	private static float 	downY = 0;
	private static float 	upX   = 0;
	private static float 	upY   = 0;
	  
    private static Calendar buttonDownTime      = null;
    /**
     * Time the spoken label finished, or the press time in non-speech modes; null means the
     * current button may not yet be activated, and buttonUp does nothing while it is null.
     */
    private static Calendar speechFinishedTime  = null;
    private static Calendar twoFingerDownTime   = null;
    private static Calendar twoFingerUpTime     = null;
    private static Calendar buttonUpTime        = null;

    /**
     * Pointer count for the current gesture: ACTION_DOWN sets it to 1, ACTION_POINTER_DOWN and
     * ACTION_POINTER_UP add and remove one, and ACTION_UP clears it.
     */
    private static int      noOfFingers = 0;
    private static Boolean  oneFinger   = false;
    /**
     * Set on any second pointer and cleared only by the next ACTION_DOWN, so a gesture that ever
     * used two fingers never activates a button on release.
     */
    private static Boolean  twoFinger   = false;
    
	private static int 		resumeCount = 0;
	/**
	 * Blend mode for the colour filter of colour schemes without a matte drawable;
	 * setTextButtonDeselected switches it to DST whenever it draws a matte scheme, and it stays
	 * DST for later calls.
	 */
	private static Mode 	porterDuffMode = PorterDuff.Mode.DST_ATOP;
	
	private static Boolean  optionsMenuDisplayed = false;

	public  static ALSSettings  	  alsSettings = null;
    public  static ALSPreferences	  alsPreferences = null;
    public  static ALSHelper		  alsHelper = null;
    public  static ALSColors		  alsColors = null;

    /**
     * Index into the ALSColors arrays, re-read from preferences in setPhone; 0, 5 and 15 to 19
     * also select a matte background drawable.
     */
    private static int      colorScheme;
    /**
     * Button colours resolved in setPhone, either from the colour scheme or all forced to black
     * when brightness is "Off".
     */
    private static int      selectedTextColor;
    private static int      selectedBackground;
    private static int      deselectedTextColor;
    private static int      deselectedBackground;
    /**
     * STREAM_MUSIC level derived from the saved volume preference and applied whenever the stream
     * differs from it.
     */
    private static int      volume;
	private static String   mode;
	private static String   userLevel;
	private static String   feedbackType;

    public static TextToSpeech textToSpeech = null;

	private static AudioManager audioManager = null;
	public 	static Vibrator vibrator = null;

	/**
	 * Secure ACCESSIBILITY_ENABLED setting, read with a default of 0 so a missing setting counts
	 * as disabled.
	 */
	private static int	isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";
	
	/**
	 * Capacity of the parallel option arrays; Home, Previous, Next and Close use codes from 1000
	 * upward so they can never collide with an option index.
	 */
	private static int maxButtons = 99;

	/**
	 * Parallel arrays indexed by option number: shown label, spoken text, and icon; only the first
	 * noOfButtons entries are valid.
	 */
	private static String[] buttonDisplay	= new String[maxButtons];
	private static String[] buttonSpoken	= new String[maxButtons];
	private static String[] buttonData	    = new String[maxButtons];
	private static Drawable[] buttonIcon	= new Drawable[maxButtons];
	/**
	 * Count of filled option entries, rebuilt from 0 by loadTextButtons; here it is always 2.
	 */
	private static int 		noOfButtons = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.alsbuttons);     

        // Kept in static fields so the static setPhone can reach the window and resources of the
        // current instance.
        context = this;
        window = getWindow();
        resources = this.getResources();

        // The helper receives the screen size next; the swipe test in the touch listener later
        // reads getScreenHeight from it.
        alsHelper = new ALSHelper(ALSPreferencesHeartbeatActivity.this);

    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        alsHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

        // All four helpers read the same private "GEORGIE_PREFERENCES" file, so any value saved
        // through alsPreferences is seen by every screen that opens that file.
        SharedPreferences preferences = getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_PRIVATE);
        alsPreferences = new ALSPreferences(preferences);
        alsSettings = new ALSSettings(preferences);
        alsColors = new ALSColors();

		colorScheme = alsPreferences.getColorScheme();
		
    	WindowManager.LayoutParams layout = getWindow().getAttributes();
    	// Dividing by 255f maps a 0–255 level to the 0–1 fraction that screenBrightness takes; for
    	// example, 255 gives 1.0 and 128 gives about 0.5.
    	layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255f;
    	getWindow().setAttributes(layout);

    	// Disables the keyguard and sets the window flags so the page is full screen, shows over
    	// the lock screen and turns the screen on; the same flags are passed as value and mask, so
    	// only those bits change.
    	KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("keyguard");
		kl.disableKeyguard();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON , WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
		mode   = alsPreferences.getMode();
		userLevel = alsPreferences.getUserLevel();
		feedbackType = alsPreferences.getFeedbackType();
		noOfButtonsPerPage = alsPreferences.getNoOfButtons();

		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		// The stream volume is written only when it differs, with flags 0 so no volume panel or
		// sound accompanies the change.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		
		vibrator = (Vibrator) getSystemService(context.VIBRATOR_SERVICE);

		// The engine starts asynchronously; onInit, called back on this activity, makes the first
		// page announcement.
		textToSpeech = new TextToSpeech(ALSPreferencesHeartbeatActivity.this, this);
		resources   = this.getResources();

		imageView  = (ImageView)  findViewById(R.id.alsbuttons);		
		btnNoFocus = (TextView) findViewById(R.id.btnNoFocus);
		btn1	   = (TextView) findViewById(R.id.btn1);
		btn2	   = (TextView) findViewById(R.id.btn2);
		btn3	   = (TextView) findViewById(R.id.btn3);
		btn4	   = (TextView) findViewById(R.id.btn4);
		btn5	   = (TextView) findViewById(R.id.btn5);
		btn6	   = (TextView) findViewById(R.id.btn6);
		btn7	   = (TextView) findViewById(R.id.btn7);

		btnHome	   = (ImageButton) findViewById(R.id.btnHome);

		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(getString(R.string.homeButtonSpoken));

		btnPrevious	   = (ImageButton) findViewById(R.id.btnPrevious);
		btnPrevious.setImageResource(R.drawable.ic_previous_white);
		btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));

		btnNext	   = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription(getString(R.string.nextButtonSpoken));

		btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(getString(R.string.closeButtonSpoken));

		// Chooses the accessibility level: 1 when accessibility is off, 3 on Ice Cream Sandwich or
		// later (where the feedback type is also forced to "Accessibility" and saved), and 2 on
		// older releases.
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);

		if (isAccessibilityEnabled == 0) {
			alsHelper.setAccessibilityLevel(1);
			alsPreferences.savePreferences();
		}
		else {
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				alsHelper.setAccessibilityLevel(3);
				alsPreferences.setFeedbackType("Accessibility");
				alsPreferences.savePreferences();
			}
			else {
				alsHelper.setAccessibilityLevel(2);
			}
		}

    	// Order matters: setPhone resolves colours and re-reads feedbackType, loadTextButtons
    	// fills the option arrays, and setButtons needs both to style the visible slots.
    	pageNumber = 0;
    	setPhone();
		loadTextButtons();
    	setButtons(pageNumber);

		// In Accessibility mode each control gets an ordinary click listener; option buttons are
		// matched by their displayed text in accessibilityButtonPressed, and the navigation
		// buttons act at once.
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
			// In the other modes the buttons are made non-clickable so they take no action on taps
			// themselves; selection is handled by the touch listener on the image view below.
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

			// Detect touch, select button and show clicked button
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Get the action that was done on this touch event
					int action = event.getAction();
					// Raw coordinates are in screen space, the same space that getLocationOnScreen
					// reports for each button.
					int xpos = (int)event.getRawX();
					int ypos = (int)event.getRawY();
					int[] screenpos = new int[2];
					int x1=0, x2=0, y1=0, y2=0;
					int motion = (action & MotionEvent.ACTION_MASK);

					// Reset for every event, so a touch outside every button leaves thisButtonNo
					// at -1 and the no-button strings in place.
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech  = getString(R.string.noButtonSpoken);

					// Hit test: each side is shrunk horizontally by the settings margin, while the
					// full height is used; for example, a button at x 0 and 400 wide with a margin
					// of 20 accepts x 20 to 380.
					btn1.getLocationOnScreen(screenpos);
					x1=screenpos[0]+alsSettings.getMargin();
					x2 = (screenpos[0]+btn1.getWidth())-alsSettings.getMargin();
					y1=screenpos[1];
					y2 = screenpos[1]+btn1.getHeight();

					if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
						// Option index for slot 0; if it is past the last option, thisButtonNo
						// keeps that index while the label and speech stay at the no-button text
						// and nothing is highlighted.
						thisButtonNo = pageNumber * noOfButtonsPerPage + 0;
						if (thisButtonNo < noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech  = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}

					// Slots beyond the per-page count are skipped here, matching setButtons, which
					// sets them to GONE.
					if (noOfButtonsPerPage > 1) {
						btn2.getLocationOnScreen(screenpos);
						x1=screenpos[0]+alsSettings.getMargin();
						x2 = (screenpos[0]+btn2.getWidth())-alsSettings.getMargin();
						y1=screenpos[1];
						y2 = screenpos[1]+btn2.getHeight();

						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 1;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech  = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn2, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 2) {
						btn3.getLocationOnScreen(screenpos);
						x1=screenpos[0]+alsSettings.getMargin();
						x2 = screenpos[0]+btn3.getWidth()-alsSettings.getMargin();
						y1=screenpos[1];
						y2 = screenpos[1]+btn3.getHeight();

						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 2;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech  = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn3, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 3) {
						btn4.getLocationOnScreen(screenpos);
						x1=screenpos[0]+alsSettings.getMargin();
						x2 = screenpos[0]+btn4.getWidth()-alsSettings.getMargin();
						y1=screenpos[1];
						y2 = screenpos[1]+btn4.getHeight();

						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 3;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech  = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn4, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 4) {
						btn5.getLocationOnScreen(screenpos);
						x1=screenpos[0]+alsSettings.getMargin();
						x2 = screenpos[0]+btn5.getWidth()-alsSettings.getMargin();
						y1=screenpos[1];
						y2 = screenpos[1]+btn5.getHeight();

						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 4;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech  = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn5, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 5) {
						btn6.getLocationOnScreen(screenpos);
						x1=screenpos[0]+alsSettings.getMargin();
						x2 = screenpos[0]+btn6.getWidth()-alsSettings.getMargin();
						y1=screenpos[1];
						y2 = screenpos[1]+btn6.getHeight();

						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 5;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech  = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn6, thisButtonNo);
							}
						}
					}
				  
					if (noOfButtonsPerPage > 6) {
						btn7.getLocationOnScreen(screenpos);
						x1=screenpos[0]+alsSettings.getMargin();
						x2 = screenpos[0]+btn7.getWidth()-alsSettings.getMargin();
						y1=screenpos[1];
						y2 = screenpos[1]+btn7.getHeight();

						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = pageNumber * maxButtonsPerPage + 6;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech  = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					 }

					// Check to see if finger is on Home button
					btnHome.getLocationOnScreen(screenpos);
					// Home and Close are tested over their full bounds, without the margin, and
					// are checked after the option slots, so a match here overrides any earlier
					// match.
					x1=screenpos[0];
					x2 = screenpos[0]+btnHome.getWidth();
					y1=screenpos[1];
					y2 = screenpos[1]+btnHome.getHeight();

					if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
						// Codes 1000 to 1003 lie above any option index, which is below
						// maxButtons, so buttonUp can dispatch on them directly.
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech  = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}

					// Check to see if finger is on Previous button
					if (pageNumber > 0) {
						// Previous is only tested when it is visible, that is, on any page after
						// the first.
						btnPrevious.getLocationOnScreen(screenpos);
						x1=screenpos[0]+alsSettings.getMargin();
						x2 = (screenpos[0]+btnPrevious.getWidth())-alsSettings.getMargin();
						y1=screenpos[1];
						y2 = screenpos[1]+btnPrevious.getHeight();

						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech  = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// Check to see if finger is on Next button
					if (pageNumber < ((noOfButtons - 1)/noOfButtonsPerPage)) {
						// The last page index is (noOfButtons - 1) / noOfButtonsPerPage; with 2
						// options and 5 per page that gives 0, so Next is never hit on this
						// screen's only page.
						btnNext.getLocationOnScreen(screenpos);
						x1=screenpos[0]+alsSettings.getMargin();
						x2 = (screenpos[0]+btnNext.getWidth())-alsSettings.getMargin();
						y1=screenpos[1];
						y2 = screenpos[1]+btnNext.getHeight();

						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech  = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// Check to see if finger is on Close button
					btnClose.getLocationOnScreen(screenpos);
					// Close is checked last, so its match takes precedence over every other
					// button.
					x1=screenpos[0];
					x2 = screenpos[0]+btnClose.getWidth();
					y1=screenpos[1];
					y2 = screenpos[1]+btnClose.getHeight();
				  
					if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech  = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}

					if (motion == MotionEvent.ACTION_DOWN) {
						// A new gesture starts: the button is remembered, the counters are reset,
						// and the second-finger flag is cleared.
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = xpos;
						downY = ypos;
						buttonCount = 1;
						if (thisButtonNo > -1) {
							// buttonDown announces the button and clears speechFinishedTime; it
							// runs only when the finger is on something, so touching empty space
							// leaves any earlier state untouched.
							buttonDown(xpos, ypos);
							if (alsPreferences.getFeedbackType().equals("Click")) {
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								// QUEUE_FLUSH cuts off any speech still playing, so the click is
								// heard immediately on touch.
								textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
				    }

					if (motion == MotionEvent.ACTION_POINTER_DOWN) {
						// A second finger marks the gesture as multi-finger; ACTION_UP then skips
						// activation.
						noOfFingers = noOfFingers + 1;
						twoFinger = true;
					}

					if (motion == MotionEvent.ACTION_MOVE) {
						// Reacts only when one finger slides onto a different button; moving
						// within the same button or onto empty space announces nothing.
						if ((noOfFingers == 1) && (thisButtonNo > -1) && (thisButtonNo != currentButtonNo)) {
							currentButtonNo = thisButtonNo;
							buttonCount = buttonCount + 1;
							buttonDown(xpos, ypos);
							if (alsPreferences.getFeedbackType().equals("Click") && (thisButtonNo > -1)) {
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								// QUEUE_ADD plays the click after the announcement queued by
								// buttonDown instead of cutting it off.
								textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
							}
						}
				    }

					if (motion == MotionEvent.ACTION_UP) {
						// Play click to signal a button was released
						if (alsPreferences.getFeedbackType().equals("Click") && (thisButtonNo > -1)) {
							textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
							// QUEUE_FLUSH stops any announcement still playing as the finger
							// lifts.
							textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
						}
						setAllButtonsDeselected();
						// Activation happens only on a clean single-finger gesture; the counters
						// are cleared afterwards whether or not anything was activated.
						if ((noOfFingers == 1) && !twoFinger) {
							buttonUp(xpos, ypos);
						}
						buttonCount = 0;
						noOfFingers = 0;
					}

					if (motion == MotionEvent.ACTION_POINTER_UP) {
						// A lifted second finger ends a two-finger swipe, measured from the first
						// finger's down position; for example, with a screen 800 pixels high and a
						// percentage of 0.25, moving down more than 200 pixels goes to the
						// previous page.
						noOfFingers = noOfFingers - 1;
						if ((ypos-downY) > (alsHelper.getScreenHeight() * alsSettings.getDownSwipePercentage())) {
							previousPage();
						}
						else {
							// Moving up by more than the up-swipe share of the screen height goes
							// to the next page; a downward swipe is checked first, so only one
							// page change happens per release.
							if ((downY-ypos) > (alsHelper.getScreenHeight() * alsSettings.getUpSwipePercentage())) {
								nextPage();
							}
						}
					}

					if (thisButtonNo == -1) {
						// With no button under the finger, every slot is redrawn unhighlighted so
						// no selection lingers.
						setAllButtonsDeselected();
					}
					
					// Returning true keeps this view as the target of the gesture, so the later
					// MOVE and UP events reach the listener.
					return true;
				}
			});
		}
    }

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Don't allow applications to use this method
		return true;
	}

	// Consume every key event, so the back key is disabled
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// The superclass still runs, so onKeyDown and onKeyLongPress below see each key, but the
    	// event is always reported as handled.
    	super.dispatchKeyEvent(event);
    	return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on Home is swallowed; other long presses go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The first press of Search, Volume Up or Volume Down is consumed, keeping the volume set
      // from preferences; repeated events fall through to the default handling.
      if ( (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0) ) {
        return true;
      }
      
      if ( (keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0) ) {
          return true;
        }
      
      if ( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0) ) {
          return true;
        }
      
      return super.onKeyDown(keyCode, event);
    }

    /**
     * Used after a setting changes: the options are rebuilt first so the checked icon moves, then
     * colours, then the layout, then every slot is shown unhighlighted.
     */
    private void refreshPage() {
		loadTextButtons();
		setPhone();
    	setButtons(pageNumber);
    	setAllButtonsDeselected();
    }

    /**
     * Re-reads colour, brightness, volume, mode, user level and feedback type from preferences and
     * applies them; it uses the static window, audioManager and imageView, so it can only run
     * after onCreate has set them.
     */
    private static void setPhone() {
    	colorScheme = alsPreferences.getColorScheme();
		
        // Brightness "Off" makes text and backgrounds all black, and the visibility methods also
        // hide every control in that case.
        if (alsPreferences.getBrightness().equals("Off")) {
        	selectedTextColor 	 = Color.BLACK;
        	deselectedTextColor  = Color.BLACK;
        	selectedBackground 	 = Color.BLACK;
        	deselectedBackground = Color.BLACK;
        }
        else {
        	selectedTextColor 	 = alsColors.selectedTextColor[colorScheme];
        	deselectedTextColor  = alsColors.deselectedTextColor[colorScheme];
        	selectedBackground 	 = alsColors.selectedBackground[colorScheme];
        	deselectedBackground = alsColors.deselectedBackground[colorScheme];
        }
		
    	WindowManager.LayoutParams layout = window.getAttributes();
    	layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255f;
    	window.setAttributes(layout);
     
		volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
		mode   = alsPreferences.getMode();
		userLevel = alsPreferences.getUserLevel();
		feedbackType = alsPreferences.getFeedbackType();

		if (volume != audioManager.getStreamVolume(audioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(audioManager.STREAM_MUSIC, volume, 0);
		}
     
     // A deselected background of 0 (fully transparent) shows a user image from the "Georgie/etc"
     // folder of external storage; Color.BLACK is not 0, so the brightness-"Off" case takes the
     // black branch.
     if (deselectedBackground == 0) {
    	 String backgroundImage = alsPreferences.getBackgroundImage();
    	 if (backgroundImage != null) {
    		 Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
        	 BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
    		 imageView.setBackgroundDrawable(bitmapDrawable);
    	 }
     }
     else {
    	imageView.setBackgroundColor(Color.BLACK);
     }
    }

    /**
     * Per slot: GONE when the slot is beyond the per-page count, INVISIBLE when it has no option
     * or brightness is "Off", and otherwise styled as deselected and VISIBLE. INVISIBLE keeps the
     * layout space, so the remaining buttons do not move.
     */
    private void setButtons(int pageNo) {
    	if (noOfButtonsPerPage > 0) {
        	if (((noOfButtonsPerPage * pageNo) + 0) < noOfButtons && (!alsPreferences.getBrightness().equals("Off"))) {
        		setTextButtonDeselected(btn1, ((noOfButtonsPerPage * pageNo) + 0));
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
        	if (((noOfButtonsPerPage * pageNo) + 1) < noOfButtons && (!alsPreferences.getBrightness().equals("Off"))) {
        		setTextButtonDeselected(btn2, ((noOfButtonsPerPage * pageNo) + 1));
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
        	if (((noOfButtonsPerPage * pageNo) + 2) < noOfButtons && (!alsPreferences.getBrightness().equals("Off"))) {
        		setTextButtonDeselected(btn3, ((noOfButtonsPerPage * pageNo) + 2));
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
        	if (((noOfButtonsPerPage * pageNo) + 3) < noOfButtons && (!alsPreferences.getBrightness().equals("Off"))) {
        		setTextButtonDeselected(btn4, ((noOfButtonsPerPage * pageNo) + 3));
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
        	if (((noOfButtonsPerPage * pageNo) + 4) < noOfButtons && (!alsPreferences.getBrightness().equals("Off"))) {
        		setTextButtonDeselected(btn5, ((noOfButtonsPerPage * pageNo) + 4));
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
        	if (((noOfButtonsPerPage * pageNo) + 5) < noOfButtons && (!alsPreferences.getBrightness().equals("Off"))) {
        		setTextButtonDeselected(btn6, ((noOfButtonsPerPage * pageNo) + 5));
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
        	if (((noOfButtonsPerPage * pageNo) + 6) < noOfButtons && (!alsPreferences.getBrightness().equals("Off"))) {
        		setTextButtonDeselected(btn7, ((noOfButtonsPerPage * pageNo) + 6));
        		btn7.setVisibility(View.VISIBLE);
        	}
        	else {
        		btn7.setVisibility(View.INVISIBLE);
        	}
    	}
    	else {
    		btn7.setVisibility(View.GONE);
    	}

    	// The navigation buttons follow the same brightness rule, with Previous and Next also
    	// depending on the page number.
    	setHomeButton();
    	setPreviousButton(btnPrevious,pageNo);
    	setNextButton(btnNext,pageNo);
    	setCloseButton();
    	
    	// Moving focus to the invisible placeholder stops the framework from showing any option as
    	// focused.
    	btnNoFocus.requestFocus();
    }

    /**
     * Draws one option as highlighted: its label, spoken description and font, its icon tinted
     * with the selected text colour, and a matte background tinted with the selected colour.
     * Indices past the last option are ignored.
     */
    private void setTextButtonSelected(TextView button, int buttonNo) {
      	if (buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);

			if (alsPreferences.getShowIcons()) {
				// The tint is set on the shared drawable in buttonIcon, so it stays until the next
				// selected or deselected call for that option.
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, Mode.MULTIPLY);
				// With fewer than three buttons per page the icon sits above a centred label;
				// otherwise it sits beside the label, on the right when the configured country is
				// "AE" and on the left for any other value.
				if (alsPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else {
					if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					}
					else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					}
				}
			}
			else {
				button.setGravity(Gravity.CENTER);
			}

			// Schemes 0, 5 and 15 to 19 each have a matte drawable that is MULTIPLY-tinted with
			// the selected background; any other scheme keeps the plain colour background set
			// above and filters it with porterDuffMode.
			if (colorScheme == 0) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
			}
			else {
				if (colorScheme == 5) {
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
					button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
				}
				else {
					if (colorScheme == 15) {
						button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
						button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
					}
					else {
						if (colorScheme == 16) {
							button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
							button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
						}
						else {
							if (colorScheme == 17) {
								button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
								button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
							}
							else {
								if (colorScheme == 18) {
									button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
									button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
								}
								else {
									if (colorScheme == 19) {
										button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
										button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
									}
									else {
										// The left padding of 2 applies only to schemes without a
										// matte drawable.
										button.setPadding(2, 0, 0, 0);
										button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
									}
								}
							}
						}
					}
				}
          	}
		}
    }

    /**
     * Draws one option unhighlighted; it matches setTextButtonSelected, except that matte schemes
     * get an untinted drawable and set porterDuffMode to DST for later fallback drawing.
     */
    private void setTextButtonDeselected(TextView button, int buttonNo) {
       	if (buttonNo < noOfButtons) {
       		button.setText(buttonDisplay[buttonNo]);
          	button.setContentDescription(buttonSpoken[buttonNo]);
          	button.setTypeface(typeFace);
          	button.setTextSize(fontSize);
          	button.setTextColor(deselectedTextColor);
          	button.setBackgroundColor(deselectedBackground);

          	if (alsPreferences.getShowIcons()) {
          		buttonIcon[buttonNo].setColorFilter(deselectedTextColor, Mode.MULTIPLY);
				if (alsPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				}
				else {
					if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					}
					else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					}
				}
          	}
          	else {
				button.setGravity(Gravity.CENTER);
          	}

			if (colorScheme == 0) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else {
				if (colorScheme == 5) {
					porterDuffMode = PorterDuff.Mode.DST;
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				}
				else {
					if (colorScheme == 15) {
						porterDuffMode = PorterDuff.Mode.DST;
						button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
					}
					else {
						if (colorScheme == 16) {
							porterDuffMode = PorterDuff.Mode.DST;
							button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
						}
						else {
							if (colorScheme == 17) {
								porterDuffMode = PorterDuff.Mode.DST;
								button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
							}
							else {
								if (colorScheme == 18) {
									porterDuffMode = PorterDuff.Mode.DST;
									button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
								}
								else {
									if (colorScheme == 19) {
										porterDuffMode = PorterDuff.Mode.DST;
										button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
									}
									else {
										button.setPadding(2, 0, 0, 0);
										// Uses whichever mode was last stored: DST_ATOP at start,
										// DST once any matte scheme has been drawn.
										button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
									}
								}
							}
						}
					}
				}
			}
       	}
    }

    /**
     * Covers all seven slots; the index check inside setTextButtonDeselected skips slots without
     * an option, so hidden slots keep their state.
     */
    private void setAllButtonsDeselected() {
    	setTextButtonDeselected(btn1, ((pageNumber * noOfButtonsPerPage) + 0));
    	setTextButtonDeselected(btn2, ((pageNumber * noOfButtonsPerPage) + 1));
    	setTextButtonDeselected(btn3, ((pageNumber * noOfButtonsPerPage) + 2));
    	setTextButtonDeselected(btn4, ((pageNumber * noOfButtonsPerPage) + 3));
    	setTextButtonDeselected(btn5, ((pageNumber * noOfButtonsPerPage) + 4));
    	setTextButtonDeselected(btn6, ((pageNumber * noOfButtonsPerPage) + 5));
    	setTextButtonDeselected(btn7, ((pageNumber * noOfButtonsPerPage) + 6));
    }

    private void setHomeButton() {
        // Home is hidden only when brightness is "Off", so the screen shows nothing in that state.
        if (alsPreferences.getBrightness().equals("Off")) {
			btnHome.setVisibility(View.INVISIBLE);
        }
        else {
			btnHome.setVisibility(View.VISIBLE);
        }
    }

    private void setPreviousButton(ImageButton button, int pageNo) {
        // Hidden on the first page, where there is nothing before it, and whenever brightness is
        // "Off".
        if ( (pageNo == 0) || (alsPreferences.getBrightness().equals("Off")) ) {
			btnPrevious.setVisibility(View.INVISIBLE);
        }
        else {
			btnPrevious.setVisibility(View.VISIBLE);
        }
    }

    private void setNextButton(ImageButton button, int pageNo) {
        // Hidden on the last page, (noOfButtons - 1) / noOfButtonsPerPage; with 2 options and 5
        // per page that is page 0, so Next stays hidden here.
        if ( (pageNo == ((noOfButtons-1)/noOfButtonsPerPage)) || (alsPreferences.getBrightness().equals("Off")) ) {
			btnNext.setVisibility(View.INVISIBLE);
        }
        else {
			btnNext.setVisibility(View.VISIBLE);
        }
    }

    private void setCloseButton() {
        // Close follows the same brightness-only rule as Home.
        if (alsPreferences.getBrightness().equals("Off")) {
			btnClose.setVisibility(View.INVISIBLE);
        }
        else {
  			btnClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the two option entries, "On" then "Off". The one that matches the saved heartbeat
     * value gets the checked icon and the other gets a blank one; if the value is neither, both
     * are blank.
     */
    private void loadTextButtons() {
	   	iconSize   = alsHelper.getButtonIconSize();
		// Font size, icon size and typeface are recomputed on every rebuild, so changed
		// preferences take effect on refresh.
		fontSize   = alsHelper.getOptimumFontSize(1, alsPreferences.getNoOfButtons());
		typeFace   = Typeface.createFromAsset(getAssets(), alsPreferences.getTypeFace()); 

	 	screenNameSpoken  = getString(R.string.heartbeatScreenSpoken);
		// Counting restarts at 0 so that each rebuild overwrites the same two slots instead of
		// appending.
		noOfButtons = 0;

		buttonDisplay[noOfButtons] = getString(R.string.onDisplay);
		buttonSpoken[noOfButtons]  = getString(R.string.onSpoken);
		Bitmap bitmap;
		if (alsPreferences.getHeartbeat().equals("On")) {
			// copy returns a new mutable ARGB_8888 bitmap, so each icon owns its own pixels and
			// its colour filter affects only that entry.
			bitmap      = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy( Bitmap.Config.ARGB_8888 , true);
		}
		else {
			bitmap      = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy( Bitmap.Config.ARGB_8888 , true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		// Bounds are required because setCompoundDrawables draws the drawable at the bounds it
		// already has.
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.offDisplay);
		buttonSpoken[noOfButtons]  = getString(R.string.offSpoken);
		if (alsPreferences.getHeartbeat().equals("Off")) {
			bitmap      = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy( Bitmap.Config.ARGB_8888 , true);
		}
		else {
			bitmap      = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy( Bitmap.Config.ARGB_8888 , true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
    }

	private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
    }

	private void accessibilityButtonPressed(TextView button) {
		// Matches on the button's current text against the localised labels; any other text, or an
		// empty slot, does nothing.
		if (button.getText().toString().equals(getString(R.string.onDisplay))) {
			setInput("On");
		}
		if (button.getText().toString().equals(getString(R.string.offDisplay))) {
			setInput("Off");
		}
	}

	private void georgieButtonPressed(String button) {
		// Gets the label chosen by the touch path; the no-button text matches neither option, so
		// nothing happens for it.
		if (button.equals(getString(R.string.onDisplay))) {
			setInput("On");
		}
		if (button.equals(getString(R.string.offDisplay))) {
			setInput("Off");
		}
	}

	/**
	 * Speaks the confirmation, stores and saves the new value, then rebuilds the page so the
	 * checked icon moves; any value other than "On" or "Off" is still saved, but without speech.
	 */
	private void setInput(String onOff) {
		if (onOff.equals("On")) {
			alsHelper.addSpeech(textToSpeech, getString(R.string.heartbeatSetToOnSpoken));
		}
		if (onOff.equals("Off")) {
			alsHelper.addSpeech(textToSpeech, getString(R.string.heartbeatSetToOffSpoken));
		}

		alsPreferences.setHeartbeat(onOff);
		alsPreferences.savePreferences();

		refreshPage();
	}

    /**
     * Starts the activation cycle for the button under the finger, clearing speechFinishedTime so
     * that a release before the announcement ends does nothing.
     */
    public void buttonDown(float X, float Y)
    {
    	buttonDownTime     = Calendar.getInstance();
    	speechFinishedTime = null;
    	downX 		       = X;
    	downY 		       = Y;

		if (feedbackType.equals("Speech")) {
			if (textToSpeech != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				// The utterance ID is what makes the engine report completion to
				// onUtteranceCompleted, which sets speechFinishedTime and starts the press timer.
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
    	}
    	else {
    		// Without speech feedback the activation window opens at once, so buttonUp acts on the
    		// next release.
    		speechFinishedTime = Calendar.getInstance();
    	}
    }

	@Override
	public void onUtteranceCompleted(String uttId) {
		// Marks the moment from which buttonUp and the press timer measure the activation period.
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
	}

	/**
	 * Holds the timer most recently started, so a new start can cancel one still running.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;

	private void startButtonPressTimer() {
		// Only one timer runs at a time; cancel(true) interrupts the sleeping one, which then
		// returns 0 and does nothing.
		if (alsButtonPressTimer != null) {
			if (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
				alsButtonPressTimer.cancel(true);
			}
		}
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
	}

	/**
	 * Waits one activation period off the main thread, then checks on the main thread whether one
	 * finger is still resting on a button whose speech ended at least that long ago.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... voids) {
			try {
				// The period comes from the speed preference; an interrupt from cancel ends the
				// wait early with result 0.
				Thread.sleep(alsSettings.getActivationPeriod(alsPreferences.getSpeed()));
			} catch (InterruptedException e) {
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Calendar now = Calendar.getInstance();

			// Every condition must hold: speech finished, a button under the finger, the full
			// sleep, exactly one finger, and enough elapsed time since the speech ended.
			if ((speechFinishedTime != null) && (thisButtonNo != -1) && (result == 1) && (noOfFingers == 1) &&
					((now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= alsSettings.getActivationPeriod(alsPreferences.getSpeed()))) {
				if (feedbackType.equals("Speech")) {
					// When several buttons were entered in one gesture, each timer run counts one
					// of them down; the volume is applied again only once the count reaches 1.
					if (buttonCount > 1) {
						buttonCount = buttonCount - 1;
					}
					else {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_ALLOW_RINGER_MODES);
					}
				}
			}
		}
	}

    /**
     * Acts on release only if a press cycle is open. Click and None act at once, while other modes
     * need more than one activation period since speech ended: with a 1000 ms period, a release
     * 600 ms after speech does nothing and one after 1200 ms activates. The state is reset either
     * way.
     */
    private void buttonUp(float X, float Y)
    {
    	buttonUpTime = Calendar.getInstance();
    	if (speechFinishedTime != null) {
    		if ( 
		    	(feedbackType.equals("Click") || feedbackType.equals("None")) || 
	    		( buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() ) > alsSettings.getActivationPeriod(alsPreferences.getSpeed())) {
   		
    			if (thisButtonNo == 1000) {
    				homePage();
    			}
    	      	else if (thisButtonNo == 1001) {
    	      		previousPage();
    	      	}
    	      	else {
    	      		if (thisButtonNo == 1002) {
    	      			nextPage();
    	      		}
    	      		else {
    	      			if (thisButtonNo == 1003) {
    	      				closePage();
    	      			}
    	      			else {
    	      				// Option buttons are dispatched by their label, not by index.
    	      				georgieButtonPressed(thisButtonDisplay);
    	      			}
    	      		}
    	      	}
    	   	}
	    	upX  = 0;
	    	downX = 0;
	    	upY  = 0;
	    	downY = 0;
	    	// Clearing this closes the cycle, so a later release needs a fresh buttonDown first.
	    	speechFinishedTime = null;
    	}
    }

    private void homePage() {
    	Intent intent = new Intent(this,GeorgieMainActivity.class);
    	// CLEAR_TOP brings an existing main activity forward and removes the activities above it;
    	// finish then drops this page as well.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	finish();
    }

    public void previousPage() {
    	if (pageNumber > 0) {
    		lastPageNumber = pageNumber = pageNumber - 1;
    		// Both timestamps are set to the same moment, marking the page change as a press and
    		// release together.
    		buttonDownTime = buttonUpTime = Calendar.getInstance();
    		// Announces "name page of total"; the total is the page count rounded up, (noOfButtons
    		// + perPage - 1) / perPage, so 2 options at 5 per page gives 1.
    		alsHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber+1) + " " + getString(R.string.ofSpoken) + " " + (((noOfButtons + (noOfButtonsPerPage-1))/noOfButtonsPerPage)));
    		setButtons(pageNumber);
    	}
    }

    public void nextPage() {
    	// Moves forward only while a later page exists, using the same last-page index as
    	// setNextButton.
    	if (pageNumber < ((noOfButtons-1)/noOfButtonsPerPage)) {
    		lastPageNumber = pageNumber = pageNumber + 1;
    		buttonDownTime = buttonUpTime = Calendar.getInstance();
    		alsHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber+1) + " " + getString(R.string.ofSpoken) + " " + (((noOfButtons + (noOfButtonsPerPage-1))/noOfButtonsPerPage)));
			setButtons(pageNumber);
    	}
    }

    private void closePage() {
		// Ends only this activity, returning to whichever screen started it.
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

	@Override
	public void onResume() {
		super.onResume();

	   	// Each resume, including the one right after onCreate, returns to the first page and
	   	// rebuilds colours, options and layout from the saved preferences.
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
		// Shuts down the engine so it is released together with this activity.
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		super.onDestroy();
	}

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // After a voice-data check, passing data restarts the engine, whose onInit announces the
      // page again; otherwise the install screen is opened.
      if (requestCode == RESULT_CHECK_TTS_DATA) {
          if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
              // Text to speech data is installed
              // Initialize speech engine
              if (textToSpeech != null) {
                  textToSpeech.shutdown();
              }
              textToSpeech = new TextToSpeech(ALSPreferencesHeartbeatActivity.this, this);
          }
          else {
              // Start intent to install Text to Speech data
              Intent installTTSIntent = new Intent();
              installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
              startActivity(installTTSIntent);
          }
      }
	else {
        // Initialize speech engine
        if (textToSpeech != null) {
            // For any other returning activity the engine is recreated, then the page seen before
            // leaving is restored and redrawn.
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(ALSPreferencesHeartbeatActivity.this, this);

        // Restore initial page number
        pageNumber = lastPageNumber;
    	setPhone();
    	setButtons(pageNumber);

      	// Callback
    	onActivityResultCallback(requestCode, resultCode, data);
    }
  }

	@Override
	public void onInit(int status) {
		// Runs once the engine is ready, whatever the status, and announces the current page and
		// total with the same rounded-up page count as page navigation.
		alsHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber+1) + " " + getString(R.string.ofSpoken) + " " + (((noOfButtons + (noOfButtonsPerPage-1))/noOfButtonsPerPage)));
	}
	
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
	  // Every gain or loss of window focus reapplies the preferences and redraws the current page,
	  // so changes made elsewhere appear without a restart.
	  super.onWindowFocusChanged(hasFocus);

	  setPhone();
	  setButtons(pageNumber);
  }
}
