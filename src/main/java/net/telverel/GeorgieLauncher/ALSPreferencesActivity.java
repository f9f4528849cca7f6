/*
 * Shows the preferences menu as pages of up to seven large text buttons, with home, previous, next
 * and close image buttons around them. onCreate loads shared preferences from the first Georgie
 * package context it can open. setPhone then applies brightness, volume and colors,
 * loadTextButtons fills the parallel entry arrays, and setButtons lays out one page. When the
 * feedback type is "Accessibility", the buttons take ordinary clicks. Otherwise a single touch
 * listener on the background image hit-tests every finger position, speaks or clicks as the finger
 * enters a button, runs that button when the finger lifts after the activation period, and treats
 * two-finger vertical swipes as page turns. Each entry opens a sub-screen, and onActivityResult
 * rebuilds speech and the page when it returns; all of this state lives in static fields shared by
 * every method.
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

public class ALSPreferencesActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult handles RESULT_CHECK_TTS_DATA on
	 * its own path and treats every other code as a returning sub-screen.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1;
	private static final int RESULT_FEEDBACK = 2;
	private static final int RESULT_COLORS = 3;
	private static final int RESULT_VOLUME = 4;	
	private static final int RESULT_BRIGHTNESS = 5;
    private static final int RESULT_BUTTONS = 6;
    private static final int RESULT_ADVANCED = 9;
	    
	/**
	 * Static copies of this activity's context, window and resources, set in onCreate so the
	 * static setPhone can reach them; they always refer to the most recently created instance.
	 */
	private static ContentResolver contentResolver = null;
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;

	/**
	 * Spoken prefix of the page announcement, which is built as prefix, page number, the "of"
	 * string and the page count.
	 */
	private static String screenNameSpoken = "";
	
	/**
	 * Zero-based page shown now; lastPageNumber is the page that onActivityResult restores after a
	 * sub-screen closes.
	 */
	private static int pageNumber = 0;
	private static int lastPageNumber = 0;
	/**
	 * Background view that receives every touch when the buttons themselves are made
	 * non-clickable.
	 */
	private static ImageView imageView = null;
	/**
	 * Display and spoken text of whatever is under the finger; each touch event first resets them
	 * to the no-button strings.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	
	/**
	 * Takes focus after each layout so that no real button is left highlighted by focus.
	 */
	private static TextView btnNoFocus = null;
	
	/**
	 * Text button slots; slot k on page p shows entry p * noOfButtonsPerPage + k.
	 */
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
	 * Number of different buttons the finger has entered since it went down; the press timer
	 * lowers it before it allows the ready sound.
	 */
	private static int buttonCount = 0;
	/**
	 * Number of physical slots; noOfButtonsPerPage, read from preferences, decides how many of
	 * them are used.
	 */
	private static int maxButtonsPerPage = 7;
	private static int noOfButtonsPerPage = 5;
	/**
	 * -1 means no button; 0 upward indexes the entry arrays; 1000 to 1003 mean home, previous,
	 * next and close, and buttonUp dispatches on these codes.
	 */
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;

	/**
	 * Filled by loadTextButtons from preferences and screen size, and applied by the select and
	 * deselect methods.
	 */
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int iconSize = 0;
	private static Boolean showIcons = true;
    
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;

	/**
	 * A null speechFinishedTime means no press is ready; buttonDown clears it and buttonUp only
	 * acts once it is set.
	 */
	private static Calendar buttonDownTime = null; 
	private static Calendar speechFinishedTime = null; 
	
	private static Calendar twoFingerDownTime = null;                            
	private static Calendar twoFingerUpTime = null;                            
	private static Calendar buttonUpTime = null;                            
	
	/**
	 * Fingers currently down; twoFinger is set when any extra finger lifts, so the final lift of
	 * that gesture does not activate a button.
	 */
	private static int noOfFingers = 0;
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;

	private static int resumeCount = 0;

	/**
	 * Blend mode used to tint plain backgrounds in schemes that have no matte drawable;
	 * setTextButtonDeselected switches it to DST whenever a matte scheme is drawn.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
	
	private static Boolean optionsMenuDisplayed = false;
	                
    /**
     * Helper objects; ALSPreferences and ALSSettings are built over the shared preferences and
     * then read through static methods.
     */
    public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;
	
	/**
	 * Current scheme index and the four colors setPhone derives from it.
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
    
  	/**
  	 * Speech engine, replaced each time a sub-screen returns and shut down in onDestroy.
  	 */
  	public static TextToSpeech textToSpeech= null;
	private static AudioManager audioManager = null;
	public static Vibrator vibrator = null;

	/**
	 * Secure setting read in onCreate; 0 means system accessibility is off, which also decides
	 * whether the feedback entry is listed.
	 */
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";
	
	/**
	 * Capacity of the parallel entry arrays; loadTextButtons fills at most seven slots, and only
	 * indexes below noOfButtons hold current data.
	 */
	private static int maxButtons = 20;
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	private static int noOfButtons = 0;
	
	                              
    /**
     * Builds the screen once. The order matters: the helper and screen size come first, then
     * preferences, window, audio and speech, then views, the accessibility level, the page layout
     * and the input handling.
     */
    public void onCreate(Bundle savedInstanceState) {                            
        super.onCreate(savedInstanceState);                            
        setContentView(R.layout.alsbuttons);                            
        
    	// Stored before any helper call because setPhone and the button methods read these
    	// statics.
    	context = this;
    	window = getWindow();
    	resources = getResources();

		alsHelper = new ALSHelper(this);
		
		// Get screen resolution.
		{
			// Screen size is recorded before getOptimumFontSize and getScreenHeight use it for
			// font sizing and swipe distances.
			DisplayMetrics displaymetrics = new DisplayMetrics();    	
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);
		}
    	
		// Tries three package names in turn and keeps this activity's own context if none
		// resolves, so preferences come from the first of these packages that is installed.
		Context georgieContext = this;
		try { georgieContext = createPackageContext("net.telverel.GeorgieLite", Context.CONTEXT_IGNORE_SECURITY); }
		catch (PackageManager.NameNotFoundException e1) {
			try { georgieContext = createPackageContext("net.telverel.GeorgieLauncher", Context.CONTEXT_IGNORE_SECURITY); }
			catch (PackageManager.NameNotFoundException e2) {
				try { georgieContext = createPackageContext("net.telverel.GeorgiePhone", Context.CONTEXT_IGNORE_SECURITY); }
				catch (PackageManager.NameNotFoundException e3) { }
			}
		}
		        
        // The same preferences file name is opened in whichever package resolved, with world read
        // and write flags so the other packages can open it too.
        SharedPreferences sharedPreferences = georgieContext.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);

		// Both wrappers share one SharedPreferences, so a save made through ALSPreferences is seen
		// by ALSSettings.
		alsPreferences = new ALSPreferences(sharedPreferences);
        alsSettings = new ALSSettings(sharedPreferences);
		
		alsColors = new ALSColors();
    	colorScheme = ALSPreferences.getColorScheme();
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// The stored brightness level is scaled to the window's 0 to 1 range; for example, a level
		// of 128 gives about 0.5.
		layout.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255F;
		getWindow().setAttributes(layout);
    	
		// Disables the keyguard.
    	KeyguardManager mKeyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    	// Turns off the keyguard, and the window flags below let this screen appear over the lock
    	// screen, dismiss it and switch the display on.
    	KeyguardManager.KeyguardLock mLock = mKeyGuardManager.newKeyguardLock("keyguard");
    	mLock.disableKeyguard();
    	{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    	}

        // The music stream is only set when it differs from the stored level; flag 0 means no
        // volume panel and no sound.
        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
 		userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
 		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

    	audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    	// Passing this as the init listener means onInit announces the page once the engine is
    	// ready.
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
    	// Content descriptions give screen readers a spoken label for each image button.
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
    			
		// Check whether system accessibility is enabled.
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		// Accessibility off gives level 1, which is saved. Accessibility on with API 14 or later
		// gives level 3 and forces "Accessibility" feedback, which is saved. Accessibility on
		// below API 14 gives level 2 and nothing is saved.
		if (isAccessibilityEnabled == 0) {
			ALSHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
		}
   		else {		    	    	
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    			ALSHelper.setAccessibilityLevel(3);
   				ALSPreferences.setFeedbackType("Accessibility");
   				ALSPreferences.savePreferences();
			}
   			else
   				ALSHelper.setAccessibilityLevel(2);
		}

		// setPhone reads feedbackType again, so the value forced above decides the branch below;
		// it also sets noOfButtonsPerPage before loadTextButtons and setButtons use it.
		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
   		// In accessibility mode each view gets a normal click listener; a text button acts by
   		// matching its visible label.
   		if (feedbackType.equals("Accessibility")) {   			
   			btn1.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { accessibilityButtonPressed(btn1); } }); 
   			btn2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { accessibilityButtonPressed(btn2); } }); 
   			btn3.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { accessibilityButtonPressed(btn3); } }); 
   			btn4.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { accessibilityButtonPressed(btn4); } }); 
   			btn5.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { accessibilityButtonPressed(btn5); } }); 
   			btn6.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { accessibilityButtonPressed(btn6); } }); 
   			btn7.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { accessibilityButtonPressed(btn7); } }); 
   			btnHome.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { homePage(); } }); 
   			btnPrevious.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { previousPage(); } }); 
   			btnNext.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { nextPage(); } }); 
   			btnClose.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { closePage(); } }); 
   		}	
   		else {   			
			// In the other modes the views are made non-clickable so they do not consume touches,
			// and handling is left to the listener on imageView.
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

			// Each event works out again which button lies under the finger. The checks run in a
			// fixed order, and a later match overwrites an earlier one.
			imageView.setOnTouchListener(new View.OnTouchListener() { 
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
			
					int action, x1, x2, y1, y2;
					int screenpos[] = new int[2];
						// Returns the absolute position on the screen of the view's top left corner. 
						// Screen top left = 0,0
					int xpos = (int) event.getRawX();
					int ypos = (int) event.getRawY();
		
					action = event.getAction();
					// Masking removes the pointer index bits so that secondary pointer down and up
					// events compare equal to their constants.
					action = action & MotionEvent.ACTION_MASK;

					// Starts every event as "no button", so a finger between buttons ends with -1
					// unless some check below matches.
					thisButtonNo = -1;

					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);
					
					// Determine if finger is over button - display button.
					btn1.getLocationOnScreen(screenpos);
					// The hit box is narrowed by the margin on both sides and includes its edges.
					// For example, a button at x 0, width 480 and margin 20 accepts x from 20 to
					// 460.
					x1 = screenpos[0] + ALSSettings.getMargin();
					x2 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin();
					y1 = screenpos[1];
					y2 = screenpos[1] + btn1.getHeight();
					if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
						// Entry index is page * per-page + slot; on page 1 with 5 per page, slot 0
						// gives 5. If the index is not below noOfButtons, thisButtonNo keeps it
						// while the texts stay at the no-button strings.
						thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
						// Check its a valid button.
						if (thisButtonNo < noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}

					// Each further slot is tested only when it is in use, which matches setButtons
					// marking unused slots GONE.
					if (noOfButtonsPerPage > 1) {
						// Determine if finger is over button - display button.
						btn2.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn2.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn2.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 1;
							// Check its a valid button.
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn2, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 2) {
						// Determine if finger is over button - display button.
						btn3.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn3.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn3.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 2;
							// Check its a valid button.
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn3, thisButtonNo);
							}
						}
					}
	
					if (noOfButtonsPerPage > 3) {
						// Determine if finger is over button - display button.
						btn4.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn4.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn4.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 3;
							// Check its a valid button.
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn4, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 4) {
						// Determine if finger is over button - display button.
						btn5.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn5.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn5.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 4;
							// Check its a valid button.
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn5, thisButtonNo);
							}
						}
					}
	
					if (noOfButtonsPerPage > 5) {
						// Determine if finger is over button - display button.
						btn6.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn6.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn6.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 5;
							// Check its a valid button.
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn6, thisButtonNo);
							}
						}
					}
	
					if (noOfButtonsPerPage > 6) {
						// Determine if finger is over button - display button.
						btn7.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btn7.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn7.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = (pageNumber * maxButtonsPerPage) + 6;
							// Check its a valid button.
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					}
	
					// Determine if finger is over button - home.
					btnHome.getLocationOnScreen(screenpos);
					// Home and close use their full width with no margin.
					x1 = screenpos[0];
					x2 = screenpos[0] + btnHome.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnHome.getHeight();
					if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
						// Codes at 1000 and above cannot clash with entry indexes, which stay
						// below the array capacity of 20.
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}
	
					// Determine if finger is over button - previous.  
					if (pageNumber > 0) {
						btnPrevious.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnPrevious.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					} 
	
					// Determine if finger is over button - next.  
					if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
						btnNext.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + ALSSettings.getMargin();
						x2 = screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnNext.getHeight();
						if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					} 
	
					// Determine if finger is over button - close.
					btnClose.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnClose.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnClose.getHeight();
					if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) {
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}
					
					// Toggle to one finger if first finger down.
					if (action == MotionEvent.ACTION_DOWN) {
						// The first finger down starts a new gesture: it records the button and
						// start point and resets the finger and button counts.
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = xpos;
						downY = ypos;
						buttonCount = 1;
						
						if (thisButtonNo > -1) {
							// buttonDown is only called over a button, so touching empty space
							// never starts speech or sets speechFinishedTime.
							buttonDown(xpos, ypos);
							// If click mode then play a click.
							if (ALSPreferences.getFeedbackType().equals("Click")) {
								// Click feedback registers the earcon before each play and flushes
								// the queue so the click is heard at once.
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}
	
					// Determine how many fingers are down.
					if (action == MotionEvent.ACTION_POINTER_DOWN) 
						noOfFingers++;
	
					// If one finger and button has changed.
					if (	(action == MotionEvent.ACTION_MOVE) &&
							(noOfFingers == 1) &&
							(thisButtonNo > -1) &&
							(thisButtonNo != currentButtonNo)) {
	
						// Sliding onto a different button with one finger counts it and restarts
						// speech. Its click is queued rather than flushed, so a fast slide does
						// not cut off earlier clicks.
						currentButtonNo = thisButtonNo;
						buttonCount++;
	                           
						buttonDown(xpos, ypos);

						if (ALSPreferences.getFeedbackType().equals("Click")) {	
							if (thisButtonNo > -1) {
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
							}
						}
					}
	
					// Last finger is up.
					if ((action == MotionEvent.ACTION_UP)) {
						// Final finger lifted. The highlight is cleared, the button runs only for
						// a gesture that stayed one-finger, and the counts reset for the next
						// touch.
						if (ALSPreferences.getFeedbackType().equals("Click")) {	
							if (thisButtonNo > -1) {
								textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
								textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
						setAllButtonsDeselected();
						if ((noOfFingers == 1) && !twoFinger) {
							buttonUp(xpos, ypos);
						}
						buttonCount = 0;
						noOfFingers = 0;
					}

					// One finger is up.
					if ((action == MotionEvent.ACTION_POINTER_UP)) {
						// A finger lifting marks the gesture as two-finger. Vertical travel from
						// the first down point beyond a fraction of screen height turns the page:
						// down goes back, up goes forward. For example, if the fraction were 0.25
						// on an 800-pixel screen, the finger would need to move more than 200
						// pixels.
						noOfFingers--;
						twoFinger = true;
						// Check for swipes of the screen.
						if (ypos - downY > ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())
							previousPage();
						else if (downY - ypos > ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())
							nextPage();
					}
					
					// Removes any highlight left from an earlier event when the finger is now over
					// nothing.
					if (thisButtonNo == -1)
						setAllButtonsDeselected();

					// Consuming every event keeps the rest of the gesture coming to this listener.
					return(true); 
				} 
			}); 
   		}
    } 

	/**
	 * Reports the event as populated without adding any text, so the system has nothing of this
	 * window's own to announce.
	 */
	@Override 
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
    }
        
	/**
	 * The key still reaches the normal dispatch, but every key is reported as handled to the
	 * caller.
	 */
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event) { 
		 // Prevent volume button use.
		 super.dispatchKeyEvent(event); 
		 return true;
	 }

    // Disable long button press.
	@Override 
	public boolean onKeyLongPress (int keyCode, KeyEvent event) {
		// Long presses of home are reported as consumed; other keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME)
			return true;
		else
			return super.onKeyLongPress(keyCode, event);
    }

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of search, volume up or volume down is consumed; repeated events fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) 
			return true;
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0))
			return true;
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0))
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the display, sound and layout preferences into the statics and applies brightness,
	 * music volume and the background. It relies on window, audioManager, resources and imageView,
	 * which onCreate sets before its first call.
	 */
	private static void setPhone() {

		colorScheme = ALSPreferences.getColorScheme();

		// If brightness = Off.
		if (ALSPreferences.getBrightness().equals("Off")) {
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		}
		else  {		
			// Every color comes from the ALSColors arrays at the current scheme index.
			selectedTextColor = ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
			selectedBackground = ALSColors.selectedBackground[colorScheme];
			deselectedBackground = ALSColors.deselectedBackground[colorScheme];
		}
		
		WindowManager.LayoutParams layout = window.getAttributes();
		layout.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255F;
		window.setAttributes(layout);
		
	    volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
	    mode = ALSPreferences.getMode();
	    userLevel = ALSPreferences.getUserLevel();
	    feedbackType = ALSPreferences.getFeedbackType();
	    noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

	    if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

	    // A transparent deselected background means the scheme shows an image from the Georgie/etc
	    // folder on external storage; a null image name leaves the background as it was, and every
	    // other scheme gets solid black.
	    if (deselectedBackground == Color.TRANSPARENT) {    	
		    String backgroundImage = ALSPreferences.getBackgroundImage();
			if (backgroundImage != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
			    imageView.setBackgroundDrawable(bitmapDrawable);
			}
	    }
	    else
	    	imageView.setBackgroundColor(Color.BLACK);
	}

	/**
	 * Rebuilds the entry list from index 0 in a fixed order. The feedback entry is added only when
	 * system accessibility is off, so there are 7 or 6 entries, and every later entry shifts down
	 * by one when it is missing.
	 */
	private void loadTextButtons() {
		
		iconSize = ALSHelper.getButtonIconSize();
		// Font size is sized for the number of buttons per page taken from preferences.
		fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

		screenNameSpoken = getString(R.string.preferencesScreenSpoken);
		
		noOfButtons = 0;

		// Reset to defaults.
		buttonDisplay[noOfButtons] = getString(R.string.resetToDefaultsDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.resetToDefaultsSpoken);
		// Each icon is decoded and copied into a mutable ARGB_8888 bitmap so it can be
		// color-filtered. Bounds are set because setCompoundDrawables draws using them.
		Bitmap mutableBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_settings).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableBitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
     
	    // Feedback.
	    if (isAccessibilityEnabled == 0) {
			buttonDisplay[noOfButtons] = getString(R.string.feedbackDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.feedbackSpoken);
			mutableBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_speak).copy(Bitmap.Config.ARGB_8888, true);
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableBitmap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
	    }

        // Colors.
		buttonDisplay[noOfButtons] = getString(R.string.colorsDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.colorsSpoken);
		mutableBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_colors).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableBitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
      
        // Volume.       
		buttonDisplay[noOfButtons] = getString(R.string.volumeDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.volumeSpoken);
		mutableBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_volume).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableBitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
		     
        // Brightness.            	    
		buttonDisplay[noOfButtons] = getString(R.string.brightnessDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.brightnessSpoken);
		mutableBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_brightness).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableBitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
     
        // Buttons.            	    
		buttonDisplay[noOfButtons] = getString(R.string.buttonsDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.buttonsSpoken);
		mutableBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_buttons).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableBitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
		
        // Advanced	    
		buttonDisplay[noOfButtons] = getString(R.string.advancedDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.advancedSpoken);
		mutableBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_feedback).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableBitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
	}

	/**
	 * Slot k shows entry pageNo * per-page + k. Slots beyond per-page are GONE and give up their
	 * space; slots past the last entry, or every slot when brightness is "Off", are INVISIBLE and
	 * keep their space. For example, with 7 entries and 5 per page, page 1 shows entries 5 and 6
	 * in the first two slots.
	 */
	private void setButtons(int pageNo) {
		if (noOfButtonsPerPage > 0) {
			if (((noOfButtonsPerPage * pageNo) + 0 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn1, (noOfButtonsPerPage * pageNo) + 0);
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
			if (((noOfButtonsPerPage * pageNo) + 1 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn2, (noOfButtonsPerPage * pageNo) + 1);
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
			if (((noOfButtonsPerPage * pageNo) + 2 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn3, (noOfButtonsPerPage * pageNo) + 2);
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
			if (((noOfButtonsPerPage * pageNo) + 3 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn4, (noOfButtonsPerPage * pageNo) + 3);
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
			if (((noOfButtonsPerPage * pageNo) + 4 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn5, (noOfButtonsPerPage * pageNo) + 4);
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
			if (((noOfButtonsPerPage * pageNo) + 5 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn6, (noOfButtonsPerPage * pageNo) + 5);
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
			if (((noOfButtonsPerPage * pageNo) + 6 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
				setTextButtonDeselected(btn7, (noOfButtonsPerPage * pageNo) + 6);
				btn7.setVisibility(View.VISIBLE);
			}
			else {
				btn7.setVisibility(View.INVISIBLE);
			}
		}
		else {
				btn7.setVisibility(View.GONE);
		}
		
		// Navigation visibility depends on the same page number and brightness setting.
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();
	
		// Focus moves to the hidden view after each layout so no slot starts in a focused state.
		btnNoFocus.requestFocus();
	}
	
	/**
	 * Draws a slot in its selected colors. The icon is tinted with the text color and placed on
	 * top when fewer than 3 buttons fit a page, on the right when configuredForCountry is "AE",
	 * and on the left otherwise. Schemes 0, 5 and 15 to 19 use a matte drawable tinted with the
	 * selected background; any other scheme tints its plain color background using porterDuffMode.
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
		    	buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
				if (ALSPreferences.getNoOfButtons() < 3) {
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
			else
				button.setGravity(Gravity.CENTER);

			// Schemes 0 and 17 both use the blue matte drawable.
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
				button.setPadding(2,0,0,0);
				button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
			}
		}
	}
	
	/**
	 * Draws a slot in its deselected colors with the same icon rules as the selected state. Matte
	 * schemes set porterDuffMode to DST and apply the drawable untinted; other schemes tint the
	 * color background with the current porterDuffMode, which stays DST after any matte scheme has
	 * been drawn.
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
				else if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
					button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);			
					button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}
				else {
					button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);			
					button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
			}
			else
				button.setGravity(Gravity.CENTER);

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
				button.setPadding(2,0,0,0);
				button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
			}
		}
	}

	/**
	 * Redraws all seven slots for the current page; indexes past the last entry are skipped by the
	 * check in setTextButtonDeselected, and visibility is not changed.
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
	 * Home is hidden only when brightness is "Off".
	 */
	private void setHomeButton() {
		if (ALSPreferences.getBrightness().equals("Off"))
			btnHome.setVisibility(View.INVISIBLE);
		else
			btnHome.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Previous is hidden on the first page or when brightness is "Off"; it changes btnPrevious
	 * directly rather than the passed button.
	 */
	private void setPreviousButton(ImageButton imageButton, int pageNo) {
		if ((pageNo == 0) || (ALSPreferences.getBrightness().equals("Off")))
			btnPrevious.setVisibility(View.INVISIBLE);
		else
			btnPrevious.setVisibility(View.VISIBLE);
	}
	       
	/**
	 * Next is hidden on the last page, (noOfButtons - 1) / per-page, or when brightness is "Off".
	 */
	private void setNextButton(ImageButton imageButton, int pageNo) {
		if ((pageNo == ((noOfButtons - 1) / noOfButtonsPerPage)) || (ALSPreferences.getBrightness().equals("Off")))
			btnNext.setVisibility(View.INVISIBLE);
		else
			btnNext.setVisibility(View.VISIBLE);
	}

	/**
	 * Close is hidden only when brightness is "Off".
	 */
	private void setCloseButton() {
		if (ALSPreferences.getBrightness().equals("Off"))
			btnClose.setVisibility(View.INVISIBLE);
		else
			btnClose.setVisibility(View.VISIBLE);
	}
                                         
	/**
	 * Starts a press. It clears speechFinishedTime so nothing can activate until the entry has
	 * been announced. Speech feedback speaks with the spoken text as the utterance id so
	 * completion calls back here; if the engine is null the time stays unset. Other feedback types
	 * mark the press ready at once.
	 */
	public void buttonDown(float X, float Y) {                                    
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = X;                                    
		downY = Y;                                    
		if (feedbackType.equals("Speech")) {
			if (textToSpeech != null) {				
				HashMap<String, String> params = new HashMap<String, String>();
		        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
		    	textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
		}
		else
			speechFinishedTime = Calendar.getInstance();                                    
	}
	
	/**
	 * Marks the announcement as finished and starts the hold timer that may sound the ready tone.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
	}	
	
	/**
	 * Only one timer is kept; starting a new one cancels a running one, and the interrupt makes
	 * its sleep return 0.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;
	private void startButtonPressTimer() {
		if (alsButtonPressTimer != null)
			if (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)
				alsButtonPressTimer.cancel(true);
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
	}
	
	/**
	 * Sleeps for the speed-based activation period in the background, then checks the press on the
	 * UI thread in onPostExecute.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> { 
		@Override protected Integer doInBackground(String... params) { 
			try { Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())); } 
			catch (InterruptedException e) { return 0; } 
			return 1; 
		} 
		
		@Override protected void onPostExecute(Integer result) {
	    	Calendar now = Calendar.getInstance();
			// The tone is sounded only if the press is still one-finger, on a button, held the
			// full period since speech ended, and in Speech feedback. Setting the stream volume
			// with FLAG_PLAY_SOUND plays the system volume sound.
			if ((speechFinishedTime != null) && 										// Valid button.
					(thisButtonNo != -1) && 											// Valid button.
					(result == 1) &&													// Ok.
					(noOfFingers == 1) &&												// One finger on screen.
					((now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) &&	// Button held down for required activation period.
					(feedbackType.equals("Speech"))) {		
				// With buttonCount at 2, a passing check lowers it to 1 with no sound, and the
				// next passing check sounds the tone.
				if (buttonCount > 1)                                    
					buttonCount--;
				else
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
			}
		} 
	}

    /**
     * Runs the button under the finger when the finger lifts. Click and None feedback act at once;
     * other types need the lift to come strictly more than the activation period after speech
     * ended. For example, with a 1000 ms period, a lift 1200 ms after speech runs the button and a
     * lift at 800 ms does not. Either way, the coordinates and ready time are cleared afterwards.
     */
    private void buttonUp(float X, float Y) {                                    
    	buttonUpTime = Calendar.getInstance();
		if (speechFinishedTime != null) {
			// If clicking, or the button was held long enough, run the button action.
			if (	(feedbackType.equals("Click")) || 
					(feedbackType.equals("None")) || 
					((buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))) {	// Button held down for sufficient time.

				// Codes 1000 to 1003 are navigation; any other value is dispatched by its display
				// text.
				if (thisButtonNo == 1000)		// Home button
					homePage();
				else if (thisButtonNo == 1001)		// Previous button
					previousPage();
				else if (thisButtonNo == 1002)		// Next button
					nextPage();
				else if (thisButtonNo == 1003)		// Close button
					closePage();
				else 
					georgieButtonPressed(thisButtonDisplay);
			}
    	
			upX = 0;                                    
			downX = 0;                                    
			upY = 0;                                    
			downY = 0;
			speechFinishedTime = null;                                    
		}	
	}
    
	/**
	 * Finds the action by comparing the clicked view's label with each entry's display string;
	 * each test is independent, so the labels must be distinct.
	 */
	private void accessibilityButtonPressed(TextView button) {
		if (button.getText().toString().equals(getString(R.string.resetToDefaultsDisplay)))
			resetToDefaultSettings();
		if (button.getText().toString().equals(getString(R.string.feedbackDisplay)))
			setFeedback();
		if (button.getText().toString().equals(getString(R.string.colorsDisplay)))
			setColors();
		if (button.getText().toString().equals(getString(R.string.volumeDisplay)))
			setVolume();
		if (button.getText().toString().equals(getString(R.string.brightnessDisplay)))
			setBrightness();
		if (button.getText().toString().equals(getString(R.string.buttonsDisplay)))
			setNoOfButtons();
		if (button.getText().toString().equals(getString(R.string.advancedDisplay)))
			advancedPreferences();
	}
	
	/**
	 * Same dispatch as the accessibility path, using the display text captured by the touch
	 * listener.
	 */
	private void georgieButtonPressed(String button) {
    	if (button.equals(getString(R.string.resetToDefaultsDisplay)))
    		resetToDefaultSettings();
    	if (button.equals(getString(R.string.feedbackDisplay)))
    		setFeedback();
    	if (button.equals(getString(R.string.colorsDisplay)))
	    	setColors();
    	if (button.equals(getString(R.string.volumeDisplay)))
	    	setVolume();
    	if (button.equals(getString(R.string.brightnessDisplay)))
	    	setBrightness();
    	if (button.equals(getString(R.string.buttonsDisplay)))
	    	setNoOfButtons();
    	if (button.equals(getString(R.string.advancedDisplay)))
	    	advancedPreferences();
	}
	 
	/**
	 * Plays the volume tone at the current level, writes and saves the default preferences, then
	 * reapplies them and lays out page 0.
	 */
	private void resetToDefaultSettings() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
		ALSPreferences.setUserLevel("Standard");
		ALSPreferences.setFeedbackType("Speech");
		ALSPreferences.setSpeed("Slow");
		ALSPreferences.setBrightness("Medium");
		ALSPreferences.setVolume("Medium");
		ALSPreferences.setNoOfButtons(5);
		ALSPreferences.setColorScheme(0);
		ALSPreferences.savePreferences();
		setPhone();
		loadTextButtons();
		setButtons(0);
		setAllButtonsDeselected();
	}
	
	/**
	 * With accessibility on (value 1) and API 14 or later, speaks a request to switch it off
	 * instead of opening the feedback screen.
	 */
	private void setFeedback() {
		// On Android 4.0 or later with accessibility on, ask the user to switch accessibility off.
		if ((isAccessibilityEnabled == 1) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			String speech = getString(R.string.switchAccessibilityOffSpoken);
			ALSHelper.addSpeech(textToSpeech, speech);				
		}
		else {
	        // Each sub-screen is started for a result so that onActivityResult rebuilds this
	        // screen when it closes.
	        Intent i = new Intent(this, ALSPreferencesFeedbackActivity.class);
	        startActivityForResult(i, RESULT_FEEDBACK);
		}
	}
	
	private void setColors() {
        Intent i = new Intent(this, ALSPreferencesColorsActivity.class);
        startActivityForResult(i, RESULT_COLORS);
	}
	
	private void setVolume() {
        Intent i = new Intent(this, ALSPreferencesVolumeActivity.class);
        startActivityForResult(i, RESULT_VOLUME);
	}
	
	private void setBrightness() {
        Intent i = new Intent(this, ALSPreferencesBrightnessActivity.class);
        startActivityForResult(i, RESULT_BRIGHTNESS);
	}
	
	private void setNoOfButtons() {
        Intent i = new Intent(this, ALSPreferencesButtonsActivity.class);
        startActivityForResult(i, RESULT_BUTTONS);
	}
	
	private void advancedPreferences() {
        Intent i = new Intent(this, ALSPreferencesAdvancedActivity.class);
        startActivityForResult(i, RESULT_ADVANCED);
	}
	
	/**
	 * Moves back one page and records it in lastPageNumber for when a sub-screen returns. The
	 * announced page count rounds up: 7 entries at 5 per page gives (7 + 4) / 5 = 2.
	 */
	public void previousPage() {
		if (pageNumber > 0) {
			lastPageNumber = --pageNumber;
			buttonDownTime = Calendar.getInstance();
			buttonUpTime = buttonDownTime;
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
			setButtons(pageNumber);
		}
	}

	/**
	 * Moves forward only while the page is below the last page index, then announces and redraws
	 * it in the same way as previousPage.
	 */
	public void nextPage() {
		if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
			lastPageNumber = ++pageNumber;
			buttonDownTime = Calendar.getInstance();
			buttonUpTime = buttonDownTime;
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
			setButtons(pageNumber);
		}
	}

	/**
	 * CLEAR_TOP brings an existing main activity to the front and clears the activities above it,
	 * then this screen finishes.
	 */
	private void homePage() {
		Intent intent = new Intent(this, GeorgieMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();
	}
	
	private void closePage() {
		finish();
	}
	
	
	
	/*********************************** Standard Android Functions ***********************************/

	
	@Override 
	public void onStart() {
		super.onStart();
	}

	@Override 
	public void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Rebuilds from preferences and page 0 each time the screen comes to the front, so changes
	 * saved elsewhere are shown.
	 */
	@Override 
    public void onResume() {                            
        super.onResume();                            
		pageNumber = 0;
        setPhone();
		loadTextButtons();
        setButtons(pageNumber);                            
		setAllButtonsDeselected();
    }                            
            
    @Override                            
    public void onPause() {                            
        super.onPause();                            
    }                             
   
   @Override                            
   public void onStop(){                            
       super.onStop();                            
   }                            
   
   /**
    * Shuts the speech engine down before the activity is destroyed.
    */
   @Override                            
   public void onDestroy() {                            
       if (textToSpeech != null)
           textToSpeech.shutdown();
       super.onDestroy();                            
   }
   
	/**
	 * A speech-data check recreates the engine when it passes and opens the voice-data installer
	 * when it fails. Any other code means a sub-screen closed: speech is recreated, the page saved
	 * in lastPageNumber is restored and redrawn, and then the callback runs.
	 */
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_CHECK_TTS_DATA) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// Success! Create the TTS instance.
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this, this);            	    
			} else {
				// Missing data, install it.
				Intent installTTSIntent = new Intent();
				installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		}
		else {
			 // Tidy up sub screens.
			if (textToSpeech != null)
				textToSpeech.shutdown();
	    	textToSpeech = new TextToSpeech(this, this);            	    
			pageNumber = lastPageNumber;
	        setPhone();
			loadTextButtons();
	        setButtons(pageNumber);                            
			setAllButtonsDeselected();

			onActivityResultCallback(requestCode, resultCode, data);
		}
	}

	/**
	 * Announces the current page and the page count whatever the init status is.
	 */
	@Override
	public void onInit(int status) {
		String speech = screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage);
		ALSHelper.addSpeech(textToSpeech, speech);				
	}

	/**
	 * Reapplies preferences and the page layout on every gain or loss of focus; the entry list is
	 * not rebuilt here.
	 */
	@Override 
    public void onWindowFocusChanged(boolean hasFocus) {                             
        super.onWindowFocusChanged(hasFocus);
        setPhone();
        setButtons(pageNumber);                            
    }
	
	/**
	 * Empty hook, called after a returning sub-screen has been redrawn.
	 */
	private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
	}
}
