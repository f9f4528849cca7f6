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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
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

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import net.telverel.GeorgieLibrary.ALSColors;
import net.telverel.GeorgieLibrary.ALSHelper;
import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

public class ALSDisplayItemActivity extends Activity 
                                    implements	TextToSpeech.OnUtteranceCompletedListener,
	                                            TextToSpeech.OnInitListener {
	
	/**
	 * Request code for the voice-data check. onActivityResult handles only this code specially;
	 * any other code goes to the reload branch.
	 */
	private static final int RESULT_CHECK_TTS_DATA	= 1;
	private static final int RESULT_BUS_TIMES		= 2;
	
	private static ContentResolver contentResolver		= null;

	private static Context  context   = null;
	private static Window window      = null;
	private static Resources resources  = null;
	
	/**
	 * Set from textType by loadTextButtons and spoken by onInit as the heading before the page
	 * count.
	 */
	private static String screenNameSpoken = "";
	/**
	 * loadTextButtons always sets this to 1, so pageNumber stays 0 and the previous and next
	 * actions never change page.
	 */
	private static int noOfPages = 0;
	private static int pageNumber = 0;
	/**
	 * Copied into pageNumber when onActivityResult returns with a request code other than the
	 * voice-data check.
	 */
	private static int lastPageNumber = 0;
	
	private static ImageView imageView  = null;
	
	/**
	 * Label and spoken text of the button under the finger in the latest touch event; each event
	 * resets them to the noButton strings before hit-testing.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech  = "";
	
	/**
	 * Takes focus at the end of setButtons, so none of the visible buttons holds focus.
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
	 * Number of distinct buttons entered during one single-finger drag; ALSButtonPressTimer counts
	 * it down before giving its volume cue.
	 */
	private static int buttonCount = 0;
	private static int maxButtonsPerPage = 7;
	private static int noOfButtonsPerPage = 5;
	/**
	 * Codes used by currentButtonNo and thisButtonNo: -1 is no button, 0 and up index
	 * buttonDisplay, and 1000 to 1003 are home, previous, next and close.
	 */
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;
	
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int singleFontSize = 0;
	private static int doubleFontSize = 0;
	private static int iconSize = 0;

	private static Boolean showIcons = true;
	
	/**
	 * Raw screen coordinates of the gesture start. downY is also the reference point for the
	 * two-finger swipe test.
	 */
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;

	private static Calendar buttonDownTime = null;
	/**
	 * Null until the current button's speech has finished, or set at once when feedback is not
	 * speech; buttonUp acts only when this is non-null and then clears it.
	 */
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	/**
	 * Fingers currently down. twoFinger becomes true once any extra pointer lifts, which blocks
	 * activation on the final lift.
	 */
	private static int noOfFingers = 0;
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;
	private static int resumeCount = 0;
	/**
	 * Color-filter mode used only by schemes without a matte drawable. Deselecting a matte scheme
	 * sets it to DST, and that value then stays in this static field.
	 */
	private static Mode porterDuffMode = Mode.DST_ATOP;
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
	public static Vibrator vibrator = null;
	
	/**
	 * Secure-settings flag read in onCreate: 0 means accessibility is off.
	 */
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";
	
	private static String textType = null;
	private static String textToDisplay = null;
	private static String textToSpeak = null;
	
	/**
	 * All button arrays hold a single slot, and loadTextButtons fills only index 0.
	 */
	private static int maxButtons = 1;
	private static String buttonDisplay[] = new String[maxButtons];
	private static String buttonSpoken[] = new String[maxButtons];
	private static String buttonData[] = new String[maxButtons];
	private static Drawable buttonIcon[] = new Drawable[maxButtons];
	private static int noOfButtons = 0;

	/**
	 * At most one running timer is kept; startButtonPressTimer cancels the previous one before
	 * starting another.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras, the three text fields keep whatever static values they already hold,
		// which start as null.
		Bundle parameters = getIntent().getExtras();
		if (parameters != null) {
			textType = parameters.getString("textType");
			textToDisplay = parameters.getString("textToDisplay");
			textToSpeak = parameters.getString("textToSpeak");
		}
		
		setContentView(R.layout.als1button);

		context = this;
		window = getWindow();
		resources = getResources();
		
    	alsHelper = new ALSHelper(this);

    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	
    	alsHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

    	// Both wrappers read the same preference store, so settings saved through one are visible
    	// to the other.
    	SharedPreferences sharedPreferences = getSharedPreferences("GEORGIE_PREFERENCES", MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE);
        alsPreferences = new ALSPreferences(sharedPreferences);
        alsSettings = new ALSSettings(sharedPreferences);
        
        alsColors = new ALSColors();
        colorScheme = alsPreferences.getColorScheme();
        
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // The level is divided by 255F to get the window's 0 to 1 brightness, so 255 gives 1.0 and
        // 128 gives about 0.5.
        layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255F;
        getWindow().setAttributes(layout);
        
        // The keyguard is disabled and the window flags keep the screen on and show this activity
        // over the lock screen.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keylock =  keyguardManager.newKeyguardLock("keyguard");
        keylock.disableKeyguard();
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
    						 | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
    						 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
    						 | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    	volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
    	mode = alsPreferences.getMode();
    	userLevel = alsPreferences.getUserLevel();
		feedbackType = alsPreferences.getFeedbackType();
    	
    	noOfButtonsPerPage = alsPreferences.getNoOfButtons();
        
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The music stream is only written when its current volume differs from the stored level.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// This activity is the init listener, so onInit speaks the heading and the text once the
		// engine is ready.
		textToSpeech = new TextToSpeech(this, this);

    	resources = getResources();
		imageView = (ImageView) findViewById(R.id.als1button);
    	btnNoFocus = (TextView) findViewById(R.id.btnNoFocus);
    	btn1 = (TextView) findViewById(R.id.btn1);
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
    	
    	// Accessibility off gives level 1. Accessibility on gives level 3 on Ice Cream Sandwich
    	// and later, where the feedback type is also forced to "Accessibility" and saved, and
    	// level 2 on older systems.
    	isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
    	if (isAccessibilityEnabled == 0) {
			alsHelper.setAccessibilityLevel(1);
			alsPreferences.savePreferences();
    	} else {
    		enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    			alsHelper.setAccessibilityLevel(3);
    			alsPreferences.setFeedbackType("Accessibility");
    			alsPreferences.savePreferences();
    		} else
    			alsHelper.setAccessibilityLevel(2);    		
    	}

    	resources = getResources();

    	pageNumber = 0;
 		// setPhone re-reads feedbackType from alsPreferences, so the branch below sees the value
 		// as it stands after the accessibility step above.
 		setPhone();
 		loadTextButtons();		
 		setAllButtonsDeselected();
 		
 		// In accessibility mode the views receive plain clicks; in every other mode the image
 		// view's touch listener does all hit-testing itself.
 		if (feedbackType.equals("Accessibility")) { 		
 			btn1.setOnClickListener(new View.OnClickListener() {
 				public void onClick(View v) {
 					accessibilityButtonPressed(btn1);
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
 			
 			// Lets a long text scroll inside btn1 when accessibility clicks are used.
 			btn1.setMovementMethod(new ScrollingMovementMethod());

 		} else {
 			// With clicks turned off, input goes through the touch listener on imageView below
 			// instead of per-button listeners.
 			btn1.setClickable(false);
 			btn1.setLongClickable(false);
 			btnHome.setClickable(false);
 			btnHome.setLongClickable(false);
 			btnPrevious.setClickable(false);
 			btnPrevious.setLongClickable(false);
 			btnNext.setClickable(false);
 			btnNext.setLongClickable(false);
 			btnClose.setClickable(false);
 			btnClose.setLongClickable(false);
 	 			
 			// Returns true for every event, so the view keeps receiving the rest of each gesture
 			// (moves, pointer changes, lift) after ACTION_DOWN.
 			imageView.setOnTouchListener(new View.OnTouchListener() {
 				public boolean onTouch(View v, MotionEvent event) {
 			    	final int action = event.getAction();
 			        final int xpos = (int) event.getRawX();
 			        final int ypos = (int) event.getRawY();
 			        final int[] screenpos = new int[2];
 			        int x1, x2, y1, y2;
 			        int motion = action & MotionEvent.ACTION_MASK;

 		        	// Determine which button in which we are located.
 			        // Regardless of button, we are always within the bounds of area of the imageView used
 			        // to display the View, so we ignore that and just check all of the buttons to see
 			        // if any of those contain our X and Y coordinates.
 			        thisButtonNo = -1;
 			        thisButtonDisplay = getString(R.string.noButtonDisplay);
 			        thisButtonSpeech = getString(R.string.noButtonSpoken);
    		        // The text button's hit box is inset horizontally by the settings margin. It
    		        // maps to index pageNumber * 2, so page 0 gives index 0, and it is selected
    		        // only while that index is below noOfButtons.
    		        btn1.getLocationOnScreen(screenpos);
    		        x1 = screenpos[0] + alsSettings.getMargin();
    		        x2 = screenpos[0] + btn1.getWidth() - alsSettings.getMargin();
    		        y1 = screenpos[1];
    		        y2 = screenpos[1] + btn1.getHeight();
    		        if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
    		        	thisButtonNo = pageNumber * 2 + 0;
    		        	if (thisButtonNo < noOfButtons) {
	    		        	thisButtonDisplay = buttonDisplay[thisButtonNo];
	    		        	thisButtonSpeech = buttonSpoken[thisButtonNo];
	    		        	setAllButtonsDeselected();
	    		        	setTextButtonSelected(btn1, thisButtonNo);
    		        	}
    		        }
      		        // Home and close are tested without the margin inset. Each later match
      		        // overwrites thisButtonNo, so where boxes overlap the last test wins.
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
      		        // Previous is only hit-tested off the first page and next only before the last
      		        // page; with noOfPages at 1, neither can match.
      		        if (pageNumber > 0) {
	      		        btnPrevious.getLocationOnScreen(screenpos);
	      		        x1 = screenpos[0] + alsSettings.getMargin();
	      		        x2 = screenpos[0] + btnPrevious.getWidth() - alsSettings.getMargin();
	      		        y1 = screenpos[1];
	      		        y2 = screenpos[1] + btnPrevious.getHeight();
	      		        if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
	      		        	thisButtonNo = 1001;
		    		        thisButtonDisplay = getString(R.string.previousButtonDisplay);
		    		        thisButtonSpeech = getString(R.string.previousButtonSpoken);
		    		        setAllButtonsDeselected();
	    		        }
      		        }
      		        if (pageNumber < noOfPages - 1) {
	      		        btnNext.getLocationOnScreen(screenpos);
	      		        x1 = screenpos[0] + alsSettings.getMargin();
	      		        x2 = screenpos[0] + btnNext.getWidth() - alsSettings.getMargin();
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

    		        // A new gesture: the remembered button, finger count and drag counter restart,
    		        // and entering a real button triggers speech or a click earcon.
    		        if (motion == MotionEvent.ACTION_DOWN) {
			        	currentButtonNo = thisButtonNo;
            			noOfFingers = 1;
            			twoFinger = false;
            			downX = xpos;
            			downY = ypos;
    			        buttonCount   = 1;
    		        	if (thisButtonNo > -1) {
	    			        buttonDown(xpos, ypos);
	    		    		if (alsPreferences.getFeedbackType().equals("Click")) {
	    		    			// The earcon is registered before each play; QUEUE_FLUSH cuts off
	    		    			// any speech still playing.
	    		    			textToSpeech.addEarcon(("clickdown"), ALS.getPackageName(), R.raw.clickdown);
	    		    			textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
	    		    		}
    		        	}
			        }
			        if (motion == MotionEvent.ACTION_POINTER_DOWN)
            			noOfFingers = noOfFingers + 1;
			        // While dragging with one finger, only entering a button different from the
			        // last one counts, and its earcon is queued with QUEUE_ADD behind any sound
			        // already playing.
			        if (motion == MotionEvent.ACTION_MOVE) {
            			if (noOfFingers == 1 && thisButtonNo > -1 && thisButtonNo != currentButtonNo) {
			            	currentButtonNo = thisButtonNo;
    			        	buttonCount   = buttonCount + 1;
                			buttonDown(xpos, ypos);
	    		    		if (alsPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
	    		    			textToSpeech.addEarcon(("clickdown"), ALS.getPackageName(), R.raw.clickdown);
	    		    			textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
	    		    		}    			        	
            			}
			        }
			        // On lift, any highlight is cleared and buttonUp runs only for a plain
			        // single-finger touch; the counters are then zeroed for the next gesture.
			        if (motion == MotionEvent.ACTION_UP) {
	    		    	if (alsPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
	    		    		textToSpeech.addEarcon(("clickup"), ALS.getPackageName(), R.raw.clickup);
	    		    		textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
	    		    	}
        		        setAllButtonsDeselected();
			        			      
			            if (noOfFingers == 1 && !twoFinger)
			                buttonUp(xpos, ypos);
			            buttonCount = 0;
			            noOfFingers = 0;
			        }
			        // Lifting an extra finger marks the gesture as two-finger, so the final lift
			        // will not activate a button. The vertical travel from downY is then checked:
			        // with a fraction of 0.25 on an 800 px screen, moving down more than 200 px
			        // calls previousPage and moving up more than the up threshold calls nextPage.
			        if (motion == MotionEvent.ACTION_POINTER_UP) {
			            noOfFingers = noOfFingers - 1;      
			            twoFinger = true;
						if (ypos - downY > alsHelper.getScreenHeight() * alsSettings.getDownSwipePercentage())
		            		previousPage();
						else if (downY - ypos > alsHelper.getScreenHeight() * alsSettings.getUpSwipePercentage())
		            		nextPage();      			        
			        }
			        
			        // A touch outside every button clears the selection highlight.
			        if (thisButtonNo == -1)
				    	setAllButtonsDeselected();

			        return true;
			      }
 			});
 		} 			
	}
	
	/**
	 * Reports the event as handled without adding any view text to it, so the views add nothing to
	 * accessibility events dispatched this way.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
	    return true;
	}

	/**
	 * Keys are dispatched normally, but the result is always reported as consumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    super.dispatchKeyEvent(event);
	    return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_HOME)
	        return true;

	    return super.onKeyLongPress(keyCode, event);
	}
	
	/**
	 * The first press of search, volume up or volume down is swallowed; repeats and other keys go
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
			(keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0) ||
			(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0))
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Font size comes from the helper for 2 and the preferred button count, and the typeface from
	 * the asset path stored in preferences. Exactly one page and one button are set up, holding
	 * the intent's display and spoken text, so this needs context, alsHelper and alsPreferences to
	 * be set first.
	 */
	public static void loadTextButtons() {
		iconSize = alsHelper.getButtonIconSize();
		fontSize = alsHelper.getOptimumFontSize(2, alsPreferences.getNoOfButtons());
		typeFace = Typeface.createFromAsset(context.getAssets(), alsPreferences.getTypeFace());
		noOfPages = 1;
		noOfButtons = 1;
		screenNameSpoken = textType;
		buttonDisplay[0] = textToDisplay;
		buttonSpoken[0] = textToSpeak;
	}
	
	private void accessibilityButtonPressed(TextView theButton) {
    }
	
	/**
	 * Reloads the text, reapplies the stored settings, then redraws the current page with nothing
	 * selected.
	 */
	public static void refreshPage() {
		
		loadTextButtons();
		setPhone();
	 	setButtons(pageNumber);
		setAllButtonsDeselected();
	}
	
    /**
     * With brightness "Off", every text and background color becomes black; otherwise the four
     * colors are read from the alsColors arrays at the stored scheme index. The window brightness,
     * the volume and the per-page count are reapplied each time this runs.
     */
    public static void setPhone() {
    	
    	colorScheme = alsPreferences.getColorScheme();
    	if (alsPreferences.getBrightness().equals("Off")) {	    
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

        WindowManager.LayoutParams layout = window.getAttributes();
        layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255F;
        window.setAttributes(layout);

    	volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
    	mode = alsPreferences.getMode();
    	userLevel = alsPreferences.getUserLevel();
		feedbackType = alsPreferences.getFeedbackType();
    	
    	noOfButtonsPerPage = alsPreferences.getNoOfButtons();
    	    	
    	if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        // Only a deselected background of 0 (fully transparent) shows the background image; any
        // other value, including the all-black "Off" case, paints the view black.
        if (deselectedBackground == 0) {
        	String backgroundImage = alsPreferences.getBackgroundImage();
          	// A missing preference skips the image, and a name that resolves outside the
          	// Georgie/etc folder also gives null, leaving the background as it was.
          	String backgroundImagePath = (backgroundImage != null) ? getBackgroundImagePath(backgroundImage) : null;
          	if (backgroundImagePath != null) {
          		Bitmap bitmap = BitmapFactory.decodeFile(backgroundImagePath);
           		BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
           		imageView.setBackgroundDrawable(bitmapDrawable);
           	}
        } else
       		imageView.setBackgroundColor(Color.BLACK);
    }

    /**
     * Both paths are made canonical before comparing, so "../x.png" resolves into the parent
     * folder and fails the prefix test. Appending the separator also rejects a sibling folder
     * whose name merely starts with "etc". An IOException gives null.
     */
    private static String getBackgroundImagePath(String backgroundImage) {
    	try {
    		File baseDir = new File(Environment.getExternalStorageDirectory() + "/Georgie/etc/").getCanonicalFile();
    		File imageFile = new File(baseDir, backgroundImage).getCanonicalFile();
    		if (!imageFile.getPath().startsWith(baseDir.getPath() + File.separator))
    			return null;
    		return imageFile.getPath();
    	} catch (IOException e) {
    		return null;
    	}
    }

    /**
     * With brightness "Off" the text button is hidden; otherwise it is restyled as deselected and
     * shown. The four controls then apply their own visibility rules, and focus moves to
     * btnNoFocus.
     */
    private static void setButtons(int pageNo) {

        if (alsPreferences.getBrightness().equals("Off")) {
        	btn1.setVisibility(View.INVISIBLE);
        } else {
        	setTextButtonDeselected(btn1, 0);
        	btn1.setVisibility(View.VISIBLE);
        } 
    	
    	setHomeButton();
    	setPreviousButton(btnPrevious, pageNo);
    	setNextButton(btnNext, pageNo);
    	setCloseButton();

    	btnNoFocus.requestFocus();
    }

    /**
     * Ignored when buttonNo has no entry. setBackgroundColor first gives a plain color background;
     * schemes 0, 5 and 15 to 19 replace it with a matte drawable tinted with MULTIPLY, and every
     * other scheme keeps it and filters it with porterDuffMode.
     */
    private void setTextButtonSelected(TextView theButton, int buttonNo) {
    	if (buttonNo < noOfButtons) {
			theButton.setText(buttonDisplay[buttonNo]);
			theButton.setContentDescription(buttonSpoken[buttonNo]);
			theButton.setTypeface(typeFace);
	    	theButton.setTextSize(fontSize);
	    	theButton.setTextColor(selectedTextColor);
	    	theButton.setBackgroundColor(selectedBackground);
	    	theButton.setGravity(Gravity.CENTER);
	    	if (colorScheme == 0) {
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
	    		theButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
	    	} else if (colorScheme == 5) {
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
	    		theButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
	    	} else if (colorScheme == 15) {
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
	    		theButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
	    	} else if (colorScheme == 16) {
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
	    		theButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
	    	} else if (colorScheme == 17) {
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
	    		theButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
	    	} else if (colorScheme == 18) {
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
	    		theButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
	    	} else if (colorScheme == 19) {
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
	    		theButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
	    	} else {
	    		theButton.setPadding(2, 0, 0, 0);
		    	theButton.getBackground().setColorFilter(selectedBackground, porterDuffMode);
	    	}
		}
    }

    /**
     * Same layout as the selected style, but with the deselected colors. Matte schemes get their
     * drawable with no color filter and set porterDuffMode to DST, a mode that leaves the
     * drawable's own pixels unchanged.
     */
    private static void setTextButtonDeselected(TextView theButton, int buttonNo) {
    	if (buttonNo < noOfButtons) {
			theButton.setText(buttonDisplay[buttonNo]);
			theButton.setContentDescription(buttonSpoken[buttonNo]);
			theButton.setTypeface(typeFace);
	    	theButton.setTextSize(fontSize);
	    	theButton.setTextColor(deselectedTextColor);
	    	theButton.setBackgroundColor(deselectedBackground);
	    	theButton.setGravity(Gravity.CENTER);
	    	if (colorScheme == 0) {
	    		porterDuffMode = Mode.DST;
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
	    	} else if (colorScheme == 5) {
	    		porterDuffMode = Mode.DST;
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
	    	} else if (colorScheme == 15) {
	    		porterDuffMode = Mode.DST;
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
	    	} else if (colorScheme == 16) {
	    		porterDuffMode = Mode.DST;
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
	    	} else if (colorScheme == 17) {
	    		porterDuffMode = Mode.DST;
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
	    	} else if (colorScheme == 18) {
	    		porterDuffMode = Mode.DST;
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
	    	} else if (colorScheme == 19) {
	    		porterDuffMode = Mode.DST;
	    		theButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
	    	} else {
	    		theButton.setPadding(2, 0, 0, 0);
		    	theButton.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
	    	}
    	} 	
    }
    
	/**
	 * btn1 is the only text button, always at index 0.
	 */
	private static void setAllButtonsDeselected() {
		setTextButtonDeselected(btn1, 0);
	}
    
    private static void setHomeButton() {

    	if (alsPreferences.getBrightness().equals("Off"))
			btnHome.setVisibility(View.INVISIBLE);
    	else
			btnHome.setVisibility(View.VISIBLE);
    }

    /**
     * Previous shows only off page 0 and when brightness is not "Off".
     */
    private static void setPreviousButton(ImageButton thisButton, int pageNo) {
    	if (pageNo != 0 && !alsPreferences.getBrightness().equals("Off"))
			btnPrevious.setVisibility(View.VISIBLE);
    	else
			btnPrevious.setVisibility(View.INVISIBLE);
    }

    /**
     * Next is hidden when pageNo equals (noOfButtons - 1) / 2; with one button that is 0, so on
     * page 0 it stays hidden.
     */
    private static void setNextButton(ImageButton thisButton, int pageNo) {
    	if (pageNo != (noOfButtons - 1) / 2 && !alsPreferences.getBrightness().equals("Off"))
			btnNext.setVisibility(View.VISIBLE);
    	else
    		btnNext.setVisibility(View.INVISIBLE);
    }
    
    private static void setCloseButton() {
    	
    	if (alsPreferences.getBrightness().equals("Off"))
    		btnClose.setVisibility(View.INVISIBLE);
    	else
			btnClose.setVisibility(View.VISIBLE);
    }
    
    /**
     * Stamps the press time and clears the speech-finished time. With speech feedback the button's
     * spoken text is queued with QUEUE_FLUSH, using that text as the utterance id, and this
     * activity is registered for completion. Any other feedback type marks speech as finished at
     * once, so buttonUp can act straight away.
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
        } else {
        	speechFinishedTime = Calendar.getInstance();
        }	        
    }

    /**
     * Completion of any utterance stamps the finish time and starts the activation timer.
     */
    public void onUtteranceCompleted(String uttId) {
    	speechFinishedTime = Calendar.getInstance();
        startButtonPressTimer();
	}
	
    /**
     * A running timer is cancelled with interruption, so its doInBackground returns 0, before a
     * fresh one starts.
     */
    private void startButtonPressTimer() {
    	
    	if (alsButtonPressTimer != null) {
		    if (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)
			alsButtonPressTimer.cancel(true);
    	}
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();        	
    }
    
	/**
	 * Sleeps for the activation period for the current speed, then returns 1, or 0 if interrupted.
	 * onPostExecute acts only when speech has finished, a button is still under a single finger,
	 * the full period has elapsed and feedback is speech. It then counts buttonCount down, or when
	 * it reaches 1 sets the volume again with FLAG_PLAY_SOUND, which makes the system play its
	 * volume tone.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected void onPostExecute(Integer result) {
			
			Calendar now = Calendar.getInstance();
        	if (speechFinishedTime != null && thisButtonNo != -1 && result == 1 && noOfFingers == 1 &&
        		now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >= alsSettings.getActivationPeriod(alsPreferences.getSpeed()) &&
    			feedbackType.equals("Speech")) {
        		if (buttonCount > 1)
        			buttonCount = buttonCount - 1;
        		else
        			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
        	}
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				Thread.sleep(alsSettings.getActivationPeriod(alsPreferences.getSpeed()));
			} catch (InterruptedException e) {
				return 0;
			}
	        
			return 1;
		}
	};

	/**
	 * Nothing happens until speechFinishedTime is set. Click and None act at once, while Speech
	 * needs the lift to come more than the activation period after speech ended: with 1000 ms and
	 * speech ending at 2000 ms, a lift at 2500 ms does nothing and one at 3200 ms acts. Codes 1000
	 * to 1003 run the controls, and anything else goes to georgieButtonPressed.
	 */
	private void buttonUp(float X, float Y) {

    	buttonUpTime = Calendar.getInstance();

    	if (speechFinishedTime != null) {
    		if ((feedbackType.equals("Click") || feedbackType.equals("None")) ||
	     	    (buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > alsSettings.getActivationPeriod(alsPreferences.getSpeed()))) {
	    		if (thisButtonNo == 1000)
	            	homePage();
	    		else if (thisButtonNo == 1001)
	            	previousPage();
		    	else if (thisButtonNo == 1002)
		    		nextPage();
		        else if (thisButtonNo == 1003) {
		        	closePage();
		        } else {
		        	georgieButtonPressed(thisButtonDisplay);
		        }	
    		}
	    	// Clearing speechFinishedTime means a later lift cannot act again until buttonDown and
	    	// speech run once more.
	    	upX = 0;
	    	downX = 0;
	    	upY = 0;
	    	downY = 0;
	    	speechFinishedTime = null;
	    }
    }

	private void georgieButtonPressed(String buttonDisplay) {
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity to the front and removes the
	 * activities above it; this one then finishes.
	 */
	private void homePage() {
        Intent intent = new Intent(ALSDisplayItemActivity.this, GeorgieMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
        finish();
    }
    
    /**
     * Both page moves are bounded by the page range and refresh the press timestamps before
     * redrawing.
     */
    public void previousPage() {
    	if (pageNumber > 0) {
    		pageNumber--;
    		buttonDownTime = buttonUpTime = Calendar.getInstance();
    		setButtons(pageNumber);
    	}
    }

    public void nextPage() {
    	if (pageNumber < noOfPages - 1) {
    		pageNumber++;
    		buttonDownTime = buttonUpTime = Calendar.getInstance();
    		setButtons(pageNumber);
    	}
    }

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
     * Each resume returns to page 0, reapplies the stored settings, reloads the text and redraws
     * with nothing selected.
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
    protected void onPause() {
        super.onPause();
    }

	/**
	 * The engine is shut down and the static reference cleared when the activity is destroyed.
	 */
	@Override
    protected void onDestroy() {
		super.onDestroy();
		if (textToSpeech != null) {
			textToSpeech.shutdown();
			textToSpeech = null;
		}

    }

	/**
	 * A passed voice-data check rebuilds the engine, and a failed one opens the system's
	 * voice-data installer. Any other request code rebuilds the engine, returns to lastPageNumber,
	 * redraws and then calls the result hook.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == RESULT_CHECK_TTS_DATA) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this, this);
			} else {
			    final Intent installTTSIntent = new Intent();
			    installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			    startActivity(installTTSIntent);
		   }
		} else {
			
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
	
	/**
	 * Speaks the heading as name, page, "of" and the page count, where (noOfButtons +
	 * noOfButtonsPerPage - 1) / noOfButtonsPerPage rounds up: 1 button with 5 per page gives 5 / 5
	 * = 1, so "... 1 of 1". noOfButtonsPerPage must be positive because it is the divisor. The
	 * text itself is spoken next.
	 */
	@Override
	public void onInit(int status) {
		ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)); 
		ALSHelper.addSpeech(textToSpeech, textToSpeak);
	}
	
	/**
	 * Every focus change, for example when a dialog closes, reapplies the stored settings and
	 * redraws the current page.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setPhone();	 	
	    setButtons(pageNumber);

	}
	
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
	}

}
