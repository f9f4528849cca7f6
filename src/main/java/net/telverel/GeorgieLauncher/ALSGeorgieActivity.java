/*
 * Shows a full-screen, paged menu of six text buttons for settings, store, news, help, status and
 * about. Each is read aloud, and choosing one opens a child screen. onCreate gets the system
 * services, preferences and speech engine ready, then setPhone, loadTextButtons and setButtons
 * apply colours, build the button arrays and fill the on-screen slots for the current page. Input
 * takes one of two routes. With "Accessibility" feedback every view gets a click listener.
 * Otherwise a touch listener on the background image matches raw touch points against each view's
 * screen rectangle; buttonDown speaks on press and buttonUp acts on lift, but only once speech has
 * ended and the activation period has passed. Static fields link the touch listener, speech
 * callbacks, timer task and page navigation, chiefly pageNumber, thisButtonNo, speechFinishedTime
 * and noOfFingers. When a child screen returns, the speech engine is recreated and the page is
 * rebuilt.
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
import android.util.Log;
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

public class ALSGeorgieActivity extends Activity
		implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

	/**
	 * Request codes passed to startActivityForResult. onActivityResult treats
	 * RESULT_CHECK_TTS_DATA on its own and handles every other code as a returning child screen;
	 * only RESULT_HELP gets extra handling in onActivityResultCallback.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1, 
			RESULT_SETTINGS = 2, 
			RESULT_STORE = 3, 
			RESULT_NEWS = 4,
			RESULT_HELP = 5,
			RESULT_STATUS = 6,
			RESULT_ABOUT = 7;
	
	private static ContentResolver contentResolver = null;
	/**
	 * Static copies that onCreate sets. setPhone is static and reaches the window and resources
	 * only through these fields, so it must not run before onCreate has assigned them.
	 */
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;

	/**
	 * Prefix of the spoken page announcement "<screen> N of M". loadTextButtons sets it, and
	 * onInit, previousPage and nextPage use it.
	 */
	private static String screenNameSpoken = "";
	
	/**
	 * pageNumber is the zero-based page now shown. lastPageNumber remembers the page a page change
	 * last reached, so onActivityResult can restore it when a child screen returns.
	 */
	private static int pageNumber = 0, lastPageNumber = 0;
	private static ImageView imageView = null;
	/**
	 * The slot the latest touch event resolved to: -1 for nothing, an array index for a text
	 * button, and 1000, 1001, 1002 or 1003 for Home, Previous, Next and Close. The display and
	 * speech strings travel with it to buttonDown and buttonUp.
	 */
	private static String thisButtonDisplay = "", thisButtonSpeech = "";
	private static TextView btnNoFocus = null, btn1 = null, btn2 = null, btn3 = null, btn4 = null, btn5 = null, btn6 = null, btn7 = null;
	private static ImageButton btnHome = null, btnClose = null, btnPrevious = null, btnNext = null;
	/**
	 * buttonCount counts the distinct buttons entered during one gesture and feeds the timer
	 * task's tone decision. currentButtonNo is the last button announced in the gesture, so a move
	 * inside the same button does not re-announce it. noOfButtonsPerPage comes from preferences
	 * and sets how many of the seven slots are used.
	 */
	private static int buttonCount = 0, maxButtonsPerPage = 7, noOfButtonsPerPage = 5, currentButtonNo = -1, thisButtonNo = -1;
	private static Typeface typeFace = null;
	/**
	 * fontSize and iconSize are recomputed on each loadTextButtons call from the configured button
	 * count and screen size, and every text button uses them.
	 */
	private static int fontSize = 0, singleFontSize = 0, doubleFontSize = 0, iconSize = 0;
	private static Boolean showIcons = true; 
	/**
	 * downY is the baseline for the two-finger swipe. It is set on ACTION_DOWN and again in
	 * buttonDown, and buttonUp zeroes it.
	 */
	private static float downX = 0, downY = 0, upX = 0, upY = 0;

	/**
	 * speechFinishedTime gates activation. It is null from a press until the announcement ends,
	 * and buttonUp does nothing while it is null.
	 */
	private static Calendar buttonDownTime = null, speechFinishedTime = null, twoFingerDownTime = null, twoFingerUpTime = null, buttonUpTime = null;
	/**
	 * noOfFingers tracks pointers in the current gesture. twoFinger becomes true once a second
	 * pointer lifts, and it stops the final lift from activating a button.
	 */
	private static int noOfFingers = 0;
	private static Boolean oneFinger = false, twoFinger = false;
	private static int resumeCount = 0;
	/**
	 * Blend mode for the fallback background tint in both selection methods. It starts as DST_ATOP
	 * and setTextButtonDeselected sets it to DST for each listed colour scheme; DST keeps only the
	 * destination, so the tint then has no visible effect.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
	
	private static Boolean optionsMenuDisplayed = false;
    
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;
	
	private static int colorScheme = 0;
	/**
	 * Filled by setPhone from the ALSColors tables indexed by colorScheme, or set all black when
	 * brightness is "Off".
	 */
	private static int selectedTextColor = 0, selectedBackground = 0, deselectedTextColor = 0, deselectedBackground = 0, volume = 0;
	private static String mode = null, userLevel = null, feedbackType = null;
	
	/**
	 * The activity is both this engine's init listener and its utterance-completed listener. The
	 * engine is shut down and recreated whenever a child screen returns.
	 */
	public static TextToSpeech textToSpeech = null;

	private static AudioManager audioManager = null;
	public static Vibrator vibrator = null;

	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";
	
	/**
	 * Capacity for ten buttons. loadTextButtons fills the first six and sets noOfButtons to
	 * match.
	 */
	private static int maxButtons = 10;
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	/**
	 * Number of valid entries in the four button arrays. Every index comparison against it keeps
	 * slots beyond it from being drawn or activated.
	 */
	private static int noOfButtons = 0;

	/**
	 * Setup order matters. Statics, preferences and services come first, because setPhone,
	 * loadTextButtons and setButtons read them before the input route is chosen from feedbackType.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById call below, or those lookups would
		// find no views.
		setContentView(R.layout.alsbuttons);
		
        // These statics must be set here, before setPhone runs further down, since setPhone
        // reaches the window and resources only through them.
        context = this;
        window = getWindow();
        resources = getResources();
        
        alsHelper = new ALSHelper(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( displaymetrics );  

        // ALSHelper keeps the screen height and width. The touch listener later scales the
        // two-finger swipe distance from getScreenHeight.
        ALSHelper.setScreenResolution( displaymetrics.heightPixels, displaymetrics.widthPixels );

        // ALSPreferences and ALSSettings both wrap this one private preferences file, so a value
        // one saves can be read through the other.
        SharedPreferences sharedPreferences = getSharedPreferences( "GEORGIE_PREFERENCES", Context.MODE_PRIVATE );

        alsPreferences = new ALSPreferences( sharedPreferences );
        alsSettings = new ALSSettings( sharedPreferences );
        alsColors = new ALSColors();
        
        colorScheme = ALSPreferences.getColorScheme();
        
    	WindowManager.LayoutParams layout = getWindow().getAttributes();
    	// The brightness preference maps to a level from 0 to 255, and dividing by 255f gives the
    	// 0 to 1 range that screenBrightness takes; for example, 128 gives about 0.5.
    	layout.screenBrightness = ALSSettings.getBrightnessLevel( ALSPreferences.getBrightness() ) / 255f;
    	getWindow().setAttributes( layout );
            	
        // Turns off the keyguard while this screen is active, using the platform KeyguardLock.
        KeyguardManager.KeyguardLock keyguardLock = ((KeyguardManager) getSystemService( Context.KEYGUARD_SERVICE ) ).newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();

        // setFlags takes the same value as both flags and mask, so all four flags are set. The
        // window shows over the lock screen, turns the screen on, dismisses the keyguard and hides
        // the status bar.
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        		WindowManager.LayoutParams.FLAG_FULLSCREEN
                );

		volume = ALSSettings.getVolumeLevel( ALSPreferences.getVolume() );
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();	

		audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
		
        // The music stream volume changes only when it differs from the preferred level. Flag 0
        // means no volume panel and no sound.
        if ( volume != audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) )
        	audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, volume, 0 );

        vibrator = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );

		// Engine startup is asynchronous, and onInit later speaks the page announcement built from
		// screenNameSpoken, noOfButtons and noOfButtonsPerPage.
		textToSpeech = new TextToSpeech( this, this );
		
    	// Set up the resources and user interface.
        resources = getResources();
		iconSize = ALSHelper.getButtonIconSize();
        
        imageView = (ImageView) findViewById( R.id.alsbuttons );

    	btnNoFocus = (TextView) findViewById(R.id.btnNoFocus );
    	btn1 = (TextView) findViewById(R.id.btn1);
    	btn2 = (TextView) findViewById(R.id.btn2);
    	btn3 = (TextView) findViewById(R.id.btn3);
    	btn4 = (TextView) findViewById(R.id.btn4);
    	btn5 = (TextView) findViewById(R.id.btn5);
    	btn6 = (TextView) findViewById(R.id.btn6);
    	btn7 = (TextView) findViewById(R.id.btn7);

		// The four navigation buttons get fixed white icons and spoken descriptions here.
		// setButtons only changes their visibility.
		btnHome = (ImageButton) findViewById( R.id.btnHome );
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription( getString( R.string.homeButtonSpoken ) );
		
		btnPrevious = (ImageButton) findViewById( R.id.btnPrevious );
		btnPrevious.setImageResource(R.drawable.ic_previous_white);
		btnPrevious.setContentDescription( getString( R.string.previousButtonSpoken ) );
		
		btnNext = (ImageButton) findViewById( R.id.btnNext );
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription( getString( R.string.nextButtonSpoken ) );
		
		btnClose = (ImageButton) findViewById( R.id.btnClose );
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription( getString( R.string.closeButtonSpoken ) );

        imageView.setContentDescription( "Georgie Page" );
        imageView.requestFocus();
    	
        // ACCESSIBILITY_ENABLED is read with default 0. When it is off, level 1 is stored and
        // saved; otherwise the level depends on the platform version.
        isAccessibilityEnabled = Settings.Secure.getInt( getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0 );
    	if ( isAccessibilityEnabled == 0 )
    	{
    		ALSHelper.setAccessibilityLevel( 1 );
        	ALSPreferences.savePreferences();
    	}
    	else
    	{
    		enabledAccessibilityProviders = Settings.Secure.getString( getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES );
    		
    		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
    		{
    			// On Ice Cream Sandwich or later, feedback is forced to "Accessibility" and saved.
    			// This decides which input route is wired further down.
    			ALSHelper.setAccessibilityLevel( 3 );
                ALSPreferences.setFeedbackType( "Accessibility" );
            	ALSPreferences.savePreferences();
    		}
    		else
    		{
    			ALSHelper.setAccessibilityLevel( 2 );
    		}
    	}
		
    	pageNumber = 0;
		// setPhone reads feedbackType again after the accessibility branch may have changed it, so
		// the check that picks the input route sees the saved value.
		setPhone();
		loadTextButtons();
        setButtons( pageNumber );

        // The accessibility route lets each view handle its own clicks. The view's current text
        // decides the action, and the navigation buttons call the page methods directly.
        if ( feedbackType.equals("Accessibility") )
        {
        	btn1.setOnClickListener( new View.OnClickListener() {
        		public void onClick( View v ) {
        			accessibilityButtonPressed( btn1 );
        		}
        	});
        	
        	btn2.setOnClickListener( new View.OnClickListener() {
        		public void onClick( View v ) {
        			accessibilityButtonPressed( btn2 );
        		}
        	});
        	
        	btn3.setOnClickListener( new View.OnClickListener() {
        		public void onClick( View v ) {
        			accessibilityButtonPressed( btn3 );
        		}
        	});
        	
        	btn4.setOnClickListener( new View.OnClickListener() {
        		public void onClick( View v ) {
        			accessibilityButtonPressed( btn4 );
        		}
        	});
        	
        	btn5.setOnClickListener( new View.OnClickListener() {
        		public void onClick( View v ) {
        			accessibilityButtonPressed( btn5 );
        		}
        	});
        	
        	btn6.setOnClickListener( new View.OnClickListener() {
        		public void onClick( View v ) {
        			accessibilityButtonPressed( btn6 );
        		}
        	});
        	
        	btn7.setOnClickListener( new View.OnClickListener() {
        		public void onClick( View v ) {
        			accessibilityButtonPressed( btn7 );
        		}
        	});

        	btnHome.setOnClickListener( new View.OnClickListener() {
        		public void onClick( View v ) {
        			homePage();
        		}
        	});

        	btnPrevious.setOnClickListener( new View.OnClickListener() {
        		public void onClick( View v ) {
        			previousPage();
        		}
        	});

        	btnNext.setOnClickListener( new View.OnClickListener() {
        		public void onClick( View v ) {
        			nextPage();
        		}
        	});

        	btnClose.setOnClickListener( new View.OnClickListener() {
        		public void onClick( View v ) {
        			closePage();
        		}
        	});
        }
        else
        {
        	// On the touch route every view is made non-clickable so none acts on clicks itself.
        	// The touch listener below resolves every press by position instead.
        	btn1.setClickable( false );
        	btn1.setLongClickable( false );
        	btn2.setClickable( false );
        	btn2.setLongClickable( false );
        	btn3.setClickable( false );
        	btn3.setLongClickable( false );
        	btn4.setClickable( false );
        	btn4.setLongClickable( false );
        	btn5.setClickable( false );
        	btn5.setLongClickable( false );
        	btn6.setClickable( false );
        	btn6.setLongClickable( false );
        	btn7.setClickable( false );
        	btn7.setLongClickable( false );
    		btnHome.setClickable( false );
    		btnHome.setLongClickable( false );
    		btnPrevious.setClickable( false );
    		btnPrevious.setLongClickable( false );
    		btnNext.setClickable( false );
    		btnNext.setLongClickable( false );
    		btnClose.setClickable( false );
    		btnClose.setLongClickable( false );

        	// Touches are resolved against the button positions on screen
        imageView.setOnTouchListener( new View.OnTouchListener() {
        	// Handles each touch event in two stages. It first finds which visible slot lies under
        	// the finger, then updates the gesture state for the event type: down announces the
        	// button, move re-announces on entering a new button, up activates, and pointer-up
        	// checks for a swipe.
        	@Override
        	public boolean onTouch( View v, MotionEvent event ) {
        		int action = event.getAction();
        		// Raw coordinates are in screen space, matching getLocationOnScreen below, so the
        		// hit tests ignore where the image view itself sits.
        		int xpos = (int) event.getRawX();
            	int ypos = (int) event.getRawY();
            	
            	// variables used to get the screen positions and size of each text button
            	int[] screenpos = new int[2]; 
            	int x1, x2, y1, y2;
            	
            	// button and action variables
                int motion = action & MotionEvent.ACTION_MASK;

            	// Every event starts as "no button". The tests below run in order and each match
            	// overwrites the result, so when areas overlap the last match wins.
            	thisButtonNo = -1;
                thisButtonDisplay = getString( R.string.noButtonDisplay );
                thisButtonSpeech = getString( R.string.noButtonSpoken );
                
                // Test if this is button 1 being pressed
                btn1.getLocationOnScreen( screenpos );
                // The margin trims the hit area on both sides but not top or bottom. For example,
                // a button at x 0 and width 480 with a margin of 20 accepts x from 20 to 460.
                x1 = screenpos[0] + ALSSettings.getMargin();
                x2 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin();
                y1 = screenpos[1];
            	y2 = screenpos[1] + btn1.getHeight();
                
                if ( x1 <= xpos && xpos <= x2 )
                	if ( y1 <= ypos && ypos <= y2 )
                	{
                		// Maps the slot to an array index. With 5 per page on page 1, slot 0 gives
                		// index 5.
                		thisButtonNo = ( pageNumber * noOfButtonsPerPage ) + 0;
                		// Past the end of the list, thisButtonNo keeps the index but the display
                		// and speech strings stay at their "no button" values and nothing is
                		// highlighted.
                		if ( thisButtonNo < noOfButtons )
                		{
                			thisButtonDisplay = buttonDisplay[thisButtonNo];
                			thisButtonSpeech = buttonSpoken[thisButtonNo];
                			setAllButtonsDeselected();
                			setTextButtonSelected( btn1, thisButtonNo );
                		}
                	}
                
                // Test if this is button 2 being pressed
                
                if ( noOfButtonsPerPage > 1 )
                {
	                // A slot is tested only when the page size reaches it. This matches
	                // setButtons, which sets slots beyond the page size to GONE.
	                btn2.getLocationOnScreen( screenpos );
	                x1 = screenpos[0] + ALSSettings.getMargin();
	                x2 = screenpos[0] + btn2.getWidth() - ALSSettings.getMargin();
	                y1 = screenpos[1];
	            	y2 = screenpos[1] + btn2.getHeight();
	                
	                if ( x1 <= xpos && xpos <= x2 )
	                	if ( y1 <= ypos && ypos <= y2 )
	                	{
	                		thisButtonNo = ( pageNumber * noOfButtonsPerPage ) + 1;
	                		if ( thisButtonNo < noOfButtons )
	                		{
	                			thisButtonDisplay = buttonDisplay[thisButtonNo];
	                			thisButtonSpeech = buttonSpoken[thisButtonNo];
	                			setAllButtonsDeselected();
	                			setTextButtonSelected( btn2, thisButtonNo );
	                		}
	                	}
                }
                
                // Test if this is button 3 being pressed
                
                if ( noOfButtonsPerPage > 2 )
                {
	                btn3.getLocationOnScreen( screenpos );
	                x1 = screenpos[0] + ALSSettings.getMargin();
	                x2 = screenpos[0] + btn3.getWidth() - ALSSettings.getMargin();
	                y1 = screenpos[1];
	            	y2 = screenpos[1] + btn3.getHeight();
	                
	                if ( x1 <= xpos && xpos <= x2 )
	                	if ( y1 <= ypos && ypos <= y2 )
	                	{
	                		thisButtonNo = ( pageNumber * noOfButtonsPerPage ) + 2;
	                		if ( thisButtonNo < noOfButtons )
	                		{
	                			thisButtonDisplay = buttonDisplay[thisButtonNo];
	                			thisButtonSpeech = buttonSpoken[thisButtonNo];
	                			setAllButtonsDeselected();
	                			setTextButtonSelected( btn3, thisButtonNo );
	                		}
	                	}
                }
                
                // Test if this is button 4 being pressed
                
                if ( noOfButtonsPerPage > 3 )
                {
	                btn4.getLocationOnScreen( screenpos );
	                x1 = screenpos[0] + ALSSettings.getMargin();
	                x2 = screenpos[0] + btn4.getWidth() - ALSSettings.getMargin();
	                y1 = screenpos[1];
	            	y2 = screenpos[1] + btn4.getHeight();
	                
	                if ( x1 <= xpos && xpos <= x2 )
	                	if ( y1 <= ypos && ypos <= y2 )
	                	{
	                		thisButtonNo = ( pageNumber * noOfButtonsPerPage ) + 3;
	                		if ( thisButtonNo < noOfButtons )
	                		{
	                			thisButtonDisplay = buttonDisplay[thisButtonNo];
	                			thisButtonSpeech = buttonSpoken[thisButtonNo];
	                			setAllButtonsDeselected();
	                			setTextButtonSelected( btn4, thisButtonNo );
	                		}
	                	}
                }
                
                // Test if this is button 5 being pressed
                
                if ( noOfButtonsPerPage > 4 )
                {
	                btn5.getLocationOnScreen( screenpos );
	                x1 = screenpos[0] + ALSSettings.getMargin();
	                x2 = screenpos[0] + btn5.getWidth() - ALSSettings.getMargin();
	                y1 = screenpos[1];
	            	y2 = screenpos[1] + btn5.getHeight();
	                
	                if ( x1 <= xpos && xpos <= x2 )
	                	if ( y1 <= ypos && ypos <= y2 )
	                	{
	                		thisButtonNo = ( pageNumber * noOfButtonsPerPage ) + 4;
	                		if ( thisButtonNo < noOfButtons )
	                		{
	                			thisButtonDisplay = buttonDisplay[thisButtonNo];
	                			thisButtonSpeech = buttonSpoken[thisButtonNo];
	                			setAllButtonsDeselected();
	                			setTextButtonSelected( btn5, thisButtonNo );
	                		}
	                	}
                }
                                                                
                // Test if this is button 6 being pressed
                
                if ( noOfButtonsPerPage > 5 )
                {
	                btn6.getLocationOnScreen( screenpos );
	                x1 = screenpos[0] + ALSSettings.getMargin();
	                x2 = screenpos[0] + btn6.getWidth() - ALSSettings.getMargin();
	                y1 = screenpos[1];
	            	y2 = screenpos[1] + btn6.getHeight();
	                
	                if ( x1 <= xpos && xpos <= x2 )
	                	if ( y1 <= ypos && ypos <= y2 )
	                	{
	                		thisButtonNo = ( pageNumber * noOfButtonsPerPage ) + 5;
	                		if ( thisButtonNo < noOfButtons )
	                		{
	                			thisButtonDisplay = buttonDisplay[thisButtonNo];
	                			thisButtonSpeech = buttonSpoken[thisButtonNo];
	                			setAllButtonsDeselected();
	                			setTextButtonSelected( btn6, thisButtonNo );
	                		}
	                	}
                }
                                
                // Test if this is button 7 being pressed
                
                if ( noOfButtonsPerPage > 6 )
                {
	                btn7.getLocationOnScreen( screenpos );
	                x1 = screenpos[0] + ALSSettings.getMargin();
	                x2 = screenpos[0] + btn7.getWidth() - ALSSettings.getMargin();
	                y1 = screenpos[1];
	            	y2 = screenpos[1] + btn7.getHeight();
	                
	                if ( x1 <= xpos && xpos <= x2 )
	                	if ( y1 <= ypos && ypos <= y2 )
	                	{
	                		thisButtonNo = ( pageNumber * maxButtonsPerPage ) + 6;
	                		if ( thisButtonNo < noOfButtons )
	                		{
	                			thisButtonDisplay = buttonDisplay[thisButtonNo];
	                			thisButtonSpeech = buttonSpoken[thisButtonNo];
	                			setAllButtonsDeselected();
	                			setTextButtonSelected( btn7, thisButtonNo );
	                		}
	                	}
                }
                
                // Test if this is the Home button being pressed
                btnHome.getLocationOnScreen( screenpos );
                // Home and Close use their full width with no margin, unlike the text buttons and
                // Previous/Next.
                x1 = screenpos[0];
                x2 = screenpos[0] + btnHome.getWidth();
                y1 = screenpos[1];
            	y2 = screenpos[1] + btnHome.getHeight();
                if ( x1 <= xpos && xpos <= x2 )
                	if ( y1 <= ypos && ypos <= y2 )
                	{
                		// These codes lie well above any array index, and buttonUp branches on
                		// them before falling back to the text buttons.
                		thisButtonNo = 1000;
                		thisButtonDisplay = getString( R.string.homeButtonDisplay );
                		thisButtonSpeech = getString( R.string.homeButtonSpoken );
                		setAllButtonsDeselected();
                	}
                
                // Test if this is the Previous button being pressed - only valid if the previous button is displayed
                if ( pageNumber > 0 )
                {
	                // Previous is tested only after page 0, the same condition setPreviousButton
	                // uses to show it.
	                btnPrevious.getLocationOnScreen( screenpos );
	                x1 = screenpos[0] + ALSSettings.getMargin();
	                x2 = screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
	                y1 = screenpos[1];
	                y2 = screenpos[1] + btnPrevious.getHeight();
	                if ( x1 <= xpos && xpos <= x2 )
	                	if ( y1 <= ypos && ypos <= y2 )
	                	{
	                		thisButtonNo = 1001;
	                		thisButtonDisplay = getString( R.string.previousButtonDisplay );
	                		thisButtonSpeech = getString( R.string.previousButtonSpoken );
	                		setAllButtonsDeselected();
	                	}
                }
                
                // Test if this is the Next button being pressed - only valid if the Next button is displayed
                if ( pageNumber < ( ( noOfButtons - 1 ) / noOfButtonsPerPage ) )
                {
	                // The last page index is (noOfButtons - 1) / noOfButtonsPerPage. For example,
	                // 6 buttons at 5 per page give 1, so Next is live on page 0 only.
	                btnNext.getLocationOnScreen( screenpos );
	                x1 = screenpos[0] + ALSSettings.getMargin();
	                x2 = screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin();
	                y1 = screenpos[1];
	                y2 = screenpos[1] + btnNext.getHeight();
	                if ( x1 <= xpos && xpos <= x2 )
	                	if ( y1 <= ypos && ypos <= y2 )
	                	{
	                		thisButtonNo = 1002;
	                		thisButtonDisplay = getString( R.string.nextButtonDisplay );
	                		thisButtonSpeech = getString( R.string.nextButtonSpoken );
	                		setAllButtonsDeselected();
	                	}
                }
                                
                // Test if this is the Close button being pressed
                btnClose.getLocationOnScreen( screenpos );
                x1 = screenpos[0];
                x2 = screenpos[0] + btnClose.getWidth();
                y1 = screenpos[1];
            	y2 = screenpos[1] + btnClose.getHeight();
                if ( x1 <= xpos && xpos <= x2 )
                	if ( y1 <= ypos && ypos <= y2 )
                	{
                		thisButtonNo = 1003;
                		thisButtonDisplay = getString( R.string.closeButtonDisplay );
                		thisButtonSpeech = getString( R.string.closeButtonSpoken );
                		setAllButtonsDeselected();
                	}
                
                // A fresh gesture. The finger count, swipe flag, start point and entered-button
                // count are all reset here, before anything is announced.
                if ( motion == MotionEvent.ACTION_DOWN )
                {
                	currentButtonNo = thisButtonNo;
                	noOfFingers = 1;
                	twoFinger = false;
                	downX = xpos;
                	downY = ypos;
                	buttonCount = 1;
                	
                    // Any non-negative number counts, including a past-the-end index, so
                    // buttonDown may speak the "no button" string.
                    if ( thisButtonNo > -1 )		// This will only be true for a button that has been pressed
                    {
                       	buttonDown( xpos, ypos );
                       	
                        // The earcon is registered before each play, and QUEUE_FLUSH cuts off any
                        // speech or sound still queued.
                        if ( ALSPreferences.getFeedbackType().equals( "Click" ) )
                        {
                        	textToSpeech.addEarcon( "clickdown", ALS.getPackageName(), R.raw.clickdown );
                        	textToSpeech.playEarcon( "clickdown", TextToSpeech.QUEUE_FLUSH, null );
                        }
                    }
                }

                // A second finger only raises the count. The count is checked again on pointer-up
                // and on the final lift.
                if ( motion == MotionEvent.ACTION_POINTER_DOWN )
                	noOfFingers++;

                if ( motion == MotionEvent.ACTION_MOVE )
                {
                    // Moves re-announce only with a single finger and only when the finger enters
                    // a different button. Each new button adds one to buttonCount and restarts
                    // timing in buttonDown.
                    if ( noOfFingers == 1 )
                    {
                        if ( thisButtonNo > -1 && thisButtonNo != currentButtonNo )
                        {
                        	currentButtonNo = thisButtonNo;
                        	buttonCount++;
                       		buttonDown( xpos, ypos );
                            if ( ALSPreferences.getFeedbackType().equals( "Click" ) && thisButtonNo > -1 )
                            {
                            	textToSpeech.addEarcon( "clickdown", ALS.getPackageName(), R.raw.clickdown );
                            	// QUEUE_ADD is used here, so this click plays after whatever is
                            	// already queued instead of interrupting it.
                            	textToSpeech.playEarcon( "clickdown", TextToSpeech.QUEUE_ADD, null );
                            }
                        }
                    }
                }
                
                // On lift, selection is cleared first. The button acts only if the gesture stayed
                // single-finger throughout; otherwise the lift only plays the click.
                if ( motion == MotionEvent.ACTION_UP )
                {
                	if ( ALSPreferences.getFeedbackType().equals( "Click" ) && thisButtonNo > -1 )
                	{
                        textToSpeech.addEarcon( "clickup", ALS.getPackageName(), R.raw.clickup );
                        textToSpeech.playEarcon( "clickup", TextToSpeech.QUEUE_FLUSH, null );
                	}
                	
                	setAllButtonsDeselected();

                	if ( noOfFingers == 1 && !twoFinger )
                		buttonUp( xpos, ypos );
                	
                	// Resetting both counters means a stray move event before the next down cannot
                	// re-announce anything.
                	buttonCount = 0;
                	noOfFingers = 0;
                }
                
                // A second finger lifting ends a two-finger swipe. It is measured from downY,
                // set where the first finger landed, against a fraction of the screen height. Example: height
                // 800 and a 0.25 fraction means a move of more than 200 px. Dragging down goes
                // back a page, and dragging up goes forward.
                if ( motion == MotionEvent.ACTION_POINTER_UP )
                {
                	// twoFinger stays true until the next ACTION_DOWN, so the later final lift
                	// will not activate a button.
                	noOfFingers--;
                	twoFinger = true;

                	if ( ypos - downY > ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage() )
                		previousPage();
                	else if ( downY - ypos > ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage() )
                		nextPage();
                }

                // Clear any selection when no button is under the finger
                if ( thisButtonNo == -1 )
                	setAllButtonsDeselected();

                // Returning true for every event, ACTION_DOWN included, keeps the move, pointer
                // and up events of the same gesture coming to this listener.
                return true;
        	}   	
        });
        }        
	}

	/**
	 * Reports the event as fully populated without adding any text, so accessibility events from
	 * this window carry no content from it.
	 */
	@Override 
	public boolean dispatchPopulateAccessibilityEvent( AccessibilityEvent event ) { 
		return true;
	} 
	
	/**
	 * Keys still go through normal dispatch, but every key event is reported as handled to the
	 * caller.
	 */
	@Override
	public boolean dispatchKeyEvent( KeyEvent event ) { 
	    super.dispatchKeyEvent( event );
	    return true;
	}

	/**
	 * A long press of Home is consumed; any other long press goes to the default handling.
	 */
	@Override
	public boolean onKeyLongPress( int keyCode, KeyEvent event ) {
		boolean result = false;
		switch ( keyCode ) {
			case KeyEvent.KEYCODE_HOME:
				result = true;
				break;
		}
		if ( result )
			return true;
		else
			return super.onKeyLongPress( keyCode, event );
	}

	/**
	 * The first press of Search, Volume Up or Volume Down returns true before reaching super, so
	 * the system does not act on it. Repeats, with a repeat count above zero, fall through to
	 * super.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
	    if ( ( keyCode == KeyEvent.KEYCODE_SEARCH ) && ( event.getRepeatCount() == 0 ) ) {
			return true;
	    } else if ( ( keyCode == KeyEvent.KEYCODE_VOLUME_UP ) && ( event.getRepeatCount() == 0 ) ) {
			return true;
	    } else if ( ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) && ( event.getRepeatCount() == 0 ) ) {
	    	return true;
	    } else
	    	return super.onKeyDown( keyCode, event );
	}
	
	/**
	 * Applies colours, brightness, volume and the page background from the current preferences. It
	 * is called on create, resume, child return and every focus change, so preference changes take
	 * effect without restarting the screen.
	 */
	private static void setPhone() {
		colorScheme = ALSPreferences.getColorScheme();
    	
		// "Off" makes every colour black, and setButtons and the navigation setters also hide all
		// views in this state.
		if ( ALSPreferences.getBrightness().equals( "Off" ) ) {
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		} else {
			selectedTextColor = ALSColors.selectedTextColor[ colorScheme ];
			deselectedTextColor = ALSColors.deselectedTextColor[ colorScheme ];
			selectedBackground = ALSColors.selectedBackground[ colorScheme ];
			deselectedBackground = ALSColors.deselectedBackground[ colorScheme ];
		}
		
    	// Uses the static window reference rather than getWindow(), because this method is static.
    	WindowManager.LayoutParams layout = window.getAttributes();
    	layout.screenBrightness = ALSSettings.getBrightnessLevel( ALSPreferences.getBrightness() ) / 255f;
    	window.setAttributes( layout );
    	
		volume = ALSSettings.getVolumeLevel( ALSPreferences.getVolume() );
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();	

        // As in onCreate, the stream volume is set only when it differs, with no panel and no
        // sound.
        if ( volume != audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) )
        	audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, volume, 0 );
        
        // A deselected background of 0, which is fully transparent in ARGB, selects the
        // background-image path. Any other value, including the black "Off" colours, paints the
        // image view black.
        if ( deselectedBackground == 0 ) {
			String backgroundImage = ALSPreferences.getBackgroundImage();
			if ( backgroundImage != null ) {
				// The image name from preferences is resolved under a fixed folder on external
				// storage.
				Bitmap bitmap = BitmapFactory.decodeFile( Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage );				
				BitmapDrawable bitmapDrawable = new BitmapDrawable( resources, bitmap );								
				imageView.setBackgroundDrawable( bitmapDrawable );
			}
        } else {
        	imageView.setBackgroundColor( Color.BLACK );
        }
	}

	/**
	 * Rebuilds the button list from scratch each time, overwriting slots 0 to 5 and resetting
	 * noOfButtons.
	 */
	private void loadTextButtons() {		
		// Also recomputes the icon size, font size, typeface and announcement prefix. These can
		// change with preferences between calls, which is why onResume and onActivityResult call
		// this method again.
		iconSize = ALSHelper.getButtonIconSize();

		// Font size comes from one column and the configured buttons per page, so fewer buttons
		// per page get larger text from ALSHelper.
		fontSize = ALSHelper.getOptimumFontSize( 1, ALSPreferences.getNoOfButtons() );
		
	   	// The typeface file path comes from preferences and is loaded from the app's assets each
	   	// time this runs.
	   	typeFace = Typeface.createFromAsset( context.getAssets(), ALSPreferences.getTypeFace() ); 

	   	screenNameSpoken = getString( R.string.georgieScreenSpoken );
	   	
	   	// settings button
		noOfButtons = 0;		
		buttonDisplay[ noOfButtons ] = getString( R.string.preferencesDisplay );
		buttonSpoken[ noOfButtons ] = getString( R.string.preferencesSpoken );
		// The resource bitmap is copied into a mutable ARGB_8888 bitmap, and each slot gets its
		// own BitmapDrawable. That way the colour filter the selection methods set on one icon
		// stays on that icon.
		Bitmap mutable = BitmapFactory.decodeResource( resources, R.drawable.ic_settings ).copy( Bitmap.Config.ARGB_8888, true );		
		buttonIcon[ noOfButtons ] = new BitmapDrawable( resources, mutable );
		// setCompoundDrawables uses the drawable's existing bounds, so without this call the icon
		// would have no size when attached to a button.
		buttonIcon[ noOfButtons ].setBounds( 0, 0, iconSize, iconSize );
		noOfButtons++;	

		// store button
		buttonDisplay[ noOfButtons ] = getString( R.string.storeDisplay );
		buttonSpoken[ noOfButtons ] = getString( R.string.storeSpoken );
		mutable = BitmapFactory.decodeResource( resources, R.drawable.ic_store ).copy( Bitmap.Config.ARGB_8888, true );		
		buttonIcon[ noOfButtons ] = new BitmapDrawable( resources, mutable );
		buttonIcon[ noOfButtons ].setBounds( 0, 0, iconSize, iconSize );
		noOfButtons++;	

		// news button
		buttonDisplay[ noOfButtons ] = getString( R.string.newsDisplay );
		buttonSpoken[ noOfButtons ] = getString( R.string.newsSpoken );
		mutable = BitmapFactory.decodeResource( resources, R.drawable.ic_news ).copy( Bitmap.Config.ARGB_8888, true );		
		buttonIcon[ noOfButtons ] = new BitmapDrawable( resources, mutable );
		buttonIcon[ noOfButtons ].setBounds( 0, 0, iconSize, iconSize );
		noOfButtons++;	

		// help button
		buttonDisplay[ noOfButtons ] = getString( R.string.helpDisplay );
		buttonSpoken[ noOfButtons ] = getString( R.string.helpSpoken );
		mutable = BitmapFactory.decodeResource( resources, R.drawable.ic_help ).copy( Bitmap.Config.ARGB_8888, true );		
		buttonIcon[ noOfButtons ] = new BitmapDrawable( resources, mutable );
		buttonIcon[ noOfButtons ].setBounds( 0, 0, iconSize, iconSize );
		noOfButtons++;	
		
		// status button
		buttonDisplay[ noOfButtons ] = getString( R.string.statusDisplay );
		buttonSpoken[ noOfButtons ] = getString( R.string.statusSpoken );
		mutable = BitmapFactory.decodeResource( resources, R.drawable.ic_status ).copy( Bitmap.Config.ARGB_8888, true );		
		buttonIcon[ noOfButtons ] = new BitmapDrawable( resources, mutable );
		buttonIcon[ noOfButtons ].setBounds( 0, 0, iconSize, iconSize );
		noOfButtons++;	

		// about button
		buttonDisplay[ noOfButtons ] = getString( R.string.aboutDisplay );
		buttonSpoken[ noOfButtons ] = getString( R.string.aboutSpoken );
		mutable = BitmapFactory.decodeResource( resources, R.drawable.ic_about ).copy( Bitmap.Config.ARGB_8888, true );		
		buttonIcon[ noOfButtons ] = new BitmapDrawable( resources, mutable );
		buttonIcon[ noOfButtons ].setBounds( 0, 0, iconSize, iconSize );
		noOfButtons++;	
	}
	
	/**
	 * Compares the clicked view's text with each display string. setTextButtonDeselected set that
	 * text from buttonDisplay, so a match identifies the slot. A blank or unmatched text calls
	 * nothing.
	 */
	private void accessibilityButtonPressed( TextView button ) {
        if ( button.getText().toString().equals( getString( R.string.preferencesDisplay ) ) )
          	settings();
        
        if ( button.getText().toString().equals( getString( R.string.storeDisplay ) ) )
          	store();
        
        if ( button.getText().toString().equals( getString( R.string.newsDisplay ) ) )
        	news();
        
        if ( button.getText().toString().equals( getString( R.string.helpDisplay ) ) )
        	help();
        
        if ( button.getText().toString().equals( getString( R.string.statusDisplay ) ) )
        	status();
        
        if ( button.getText().toString().equals( getString( R.string.aboutDisplay ) ) )
        	aboutGeorgie();
	}
	
	/**
	 * The touch route's version of the dispatch, keyed on the display string buttonUp passes. The
	 * "no button" string matches no case and does nothing.
	 */
	private void georgieButtonPressed( String button ) {
		
        if ( button.equals( getString( R.string.preferencesDisplay ) ) )
          	settings();
        
        if ( button.equals( getString( R.string.storeDisplay ) ) )
          	store();
        
        if ( button.equals( getString( R.string.newsDisplay ) ) )
        	news();
        
        if ( button.equals( getString( R.string.helpDisplay ) ) )
        	help();
        
        if ( button.equals( getString( R.string.statusDisplay ) ) )
        	status();
        
        if ( button.equals( getString( R.string.aboutDisplay ) ) )
        	aboutGeorgie();
	}
	
	/**
	 * Each launcher starts a child screen with its own request code. On return, onActivityResult
	 * rebuilds this page from possibly changed preferences.
	 */
	private void settings() {
		Intent i = new Intent( this, ALSPreferencesActivity.class );    
		startActivityForResult( i, RESULT_SETTINGS );		
	}
	
	private void store() {
		Intent i = new Intent( this, ALSStoreCategoriesActivity.class );    
		startActivityForResult( i, RESULT_STORE );		
	}
	
	private void news() {
		Intent i = new Intent( this, ALSNewsItemsActivity.class );    
		startActivityForResult( i, RESULT_NEWS );	
	}

	private void help() {
		// The tutorial flag is set before launch. onActivityResultCallback clears it when the
		// RESULT_HELP request returns, whatever the result code.
		GeorgieMainActivity.inTutorial = true;
		startActivityForResult( new Intent( this, ALSTutorialPage01Activity.class ), RESULT_HELP );
	}
	
	private void status() {
		Intent i = new Intent( this, ALSStatusActivity.class );    
		startActivityForResult( i, RESULT_STATUS );	
	}
	
	/**
	 * Builds two forms of the device summary. The display form has newline-separated labels and
	 * values; the spoken form is one sentence with numbers passed through readNumberAsText. Both
	 * go to the display screen as extras.
	 */
	private void aboutGeorgie() {
    	
    	// Capitalises only the first letter of the manufacturer, so "samsung" becomes "Samsung".
    	String manufacturerStr = Build.MANUFACTURER.substring( 0, 1 ).toUpperCase() + Build.MANUFACTURER.substring( 1 ).toLowerCase();
    	// Dots become the word " dot " for speech, so a release of "4.1.2" is spoken as "4 dot 1
    	// dot 2".
    	String androidVersionSpoken = Build.VERSION.RELEASE.replace( ".", " dot " );
    	String softwareVersionSpoken = ALSHelper.getSoftwareVersionName().replace( ".", " dot " );
    	
    	String aboutDisplay = "Phone" + "\n" + manufacturerStr + "\n" + Build.MODEL + "\n" + getString( R.string.phoneNumberDisplay ) + "\n" + GeorgieMainActivity.getPhoneNumber() + "\n" + "IMEI" + "\n" + GeorgieMainActivity.getIMEI() + "\n" + getString( R.string.aboutAndroidVersionDisplay ) + "\n" + Build.VERSION.RELEASE + "\n" + "Georgie Launcher" + "\n" + ALSHelper.getSoftwareVersionName();
		String aboutSpoken = "Phone " + Build.MANUFACTURER + " " + Build.MODEL + ". " + getString( R.string.phoneNumberSpoken ) + " " + ALSHelper.readNumberAsText( GeorgieMainActivity.getPhoneNumber() ) + " " + "I M E I" + " " + ALSHelper.readNumberAsText( GeorgieMainActivity.getIMEI() ) + " " + getString( R.string.aboutAndroidVersionSpoken ) + " " + androidVersionSpoken + ". " + "Georgie Launcher" + " " + softwareVersionSpoken;
		
    	// In development mode, "DEV" is appended straight after the version with no separator, and
    	// the spoken form gets a matching phrase.
    	if ( ALSSettings.developmentMode ) {
			aboutDisplay += "DEV";
			aboutSpoken += " development version";
    	}

		Intent i = new Intent( this, ALSDisplayItemActivity.class );
		// The display screen reads these three extra keys: the heading text, the text to show and
		// the text to speak.
		i.putExtra( "textType", getString( R.string.aboutSpoken ) );
		i.putExtra( "textToDisplay", aboutDisplay );
		i.putExtra( "textToSpeak", aboutSpoken );
		startActivityForResult( i, RESULT_ABOUT );

	}
	
	/**
	 * Only the help request gets extra handling. A RESULT_OK return marks the tutorial as seen and
	 * saves it.
	 */
	private void onActivityResultCallback( int requestCode, int resultCode, Intent data ) {
		if ( requestCode == RESULT_HELP ) {
			GeorgieMainActivity.inTutorial = false;
			if ( resultCode == RESULT_OK ) {
				ALSPreferences.setTutorialStatus( ALSPreferences.TUTORIAL_SEEN );
				ALSPreferences.savePreferences();
			}
		}
	}
	
	/**
	 * Fills the seven slots for one page. A slot beyond the page size is GONE so it takes no
	 * space. A slot within the page size but past the last button, or any slot when brightness is
	 * "Off", is INVISIBLE and keeps its space. For example, with 6 buttons, 5 per page and page 1,
	 * slot 0 shows index 5, slots 1 to 4 are invisible and slots 5 and 6 are gone.
	 */
	private void setButtons( int pageNo ) {
		
		if ( noOfButtonsPerPage > 0 ) {
			// A shown slot gets its text, icon and deselected colours before becoming visible, so
			// it is never drawn with stale content.
			if ( ( noOfButtonsPerPage * pageNo ) + 0 < noOfButtons && !ALSPreferences.getBrightness().equals( "Off" ) ) {
				setTextButtonDeselected( btn1, ( noOfButtonsPerPage * pageNo ) + 0 );				
				btn1.setVisibility( View.VISIBLE );
			} else {
				btn1.setVisibility( View.INVISIBLE );
			}
		} else {
			btn1.setVisibility( View.GONE );
		}

		if ( noOfButtonsPerPage > 1 ) {
			if ( ( noOfButtonsPerPage * pageNo ) + 1 < noOfButtons && !ALSPreferences.getBrightness().equals( "Off" ) ) {
				setTextButtonDeselected( btn2, ( noOfButtonsPerPage * pageNo ) + 1 );				
				btn2.setVisibility( View.VISIBLE );
			} else {
				btn2.setVisibility( View.INVISIBLE );
			}
		} else {
			btn2.setVisibility( View.GONE );
		}
		
		if ( noOfButtonsPerPage > 2 ) {
			if ( ( noOfButtonsPerPage * pageNo ) + 2 < noOfButtons && !ALSPreferences.getBrightness().equals( "Off" ) ) {
				setTextButtonDeselected( btn3, ( noOfButtonsPerPage * pageNo ) + 2 );				
				btn3.setVisibility( View.VISIBLE );
			} else {
				btn3.setVisibility( View.INVISIBLE );
			}
		} else {
			btn3.setVisibility( View.GONE );
		}

		if ( noOfButtonsPerPage > 3 ) {
			if ( ( noOfButtonsPerPage * pageNo ) + 3 < noOfButtons && !ALSPreferences.getBrightness().equals( "Off" ) ) {
				setTextButtonDeselected( btn4, ( noOfButtonsPerPage * pageNo ) + 3 );				
				btn4.setVisibility( View.VISIBLE );
			} else {
				btn4.setVisibility( View.INVISIBLE );
			}
		} else {
			btn4.setVisibility( View.GONE );
		}

		if ( noOfButtonsPerPage > 4 ) {
			if ( ( noOfButtonsPerPage * pageNo ) + 4 < noOfButtons && !ALSPreferences.getBrightness().equals( "Off" ) ) {
				setTextButtonDeselected( btn5, ( noOfButtonsPerPage * pageNo ) + 4 );				
				btn5.setVisibility( View.VISIBLE );
			} else {
				btn5.setVisibility( View.INVISIBLE );
			}
		} else {
			btn5.setVisibility( View.GONE );
		}

		if ( noOfButtonsPerPage > 5 ) {
			if ( ( noOfButtonsPerPage * pageNo ) + 5 < noOfButtons && !ALSPreferences.getBrightness().equals( "Off" ) ) {
				setTextButtonDeselected( btn6, ( noOfButtonsPerPage * pageNo ) + 5 );				
				btn6.setVisibility( View.VISIBLE );
			} else {
				btn6.setVisibility( View.INVISIBLE );
			}
		} else {
			btn6.setVisibility( View.GONE );
		}

		if ( noOfButtonsPerPage > 6 ) {
			if ( ( noOfButtonsPerPage * pageNo ) + 6 < noOfButtons && !ALSPreferences.getBrightness().equals( "Off" ) ) {
				setTextButtonDeselected( btn7, ( noOfButtonsPerPage * pageNo ) + 6 );				
				btn7.setVisibility( View.VISIBLE );
			} else {
				btn7.setVisibility( View.INVISIBLE );
			}
		} else {
			btn7.setVisibility( View.GONE );
		}
		
		// The navigation buttons are set after the text slots, each by its own visibility rule.
		setHomeButton();
		setPreviousButton( btnPrevious, pageNo );
		setNextButton( btnNext, pageNo );		
		setCloseButton();
	}

	/**
	 * Draws one slot in the highlighted state. It writes the same text and description as the
	 * deselected state, so only colours, tint and background differ; indices past noOfButtons are
	 * ignored.
	 */
	private void setTextButtonSelected( TextView button, int buttonNo ) {
		if ( buttonNo < noOfButtons ) {
			button.setText( buttonDisplay[ buttonNo ] );
	        button.setContentDescription( buttonSpoken[ buttonNo ] );
	        button.setTypeface( typeFace );
	        button.setTextSize( fontSize );	        
	        button.setTextColor( selectedTextColor );
	        button.setBackgroundColor( selectedBackground );
	        
	        // With icons on, fewer than 3 buttons per page puts the icon above centred text.
	        // Otherwise the icon sits to the left, or to the right when the configured country is
	        // "AE".
	        if ( ALSPreferences.getShowIcons() ) {
	        	buttonIcon[ buttonNo ].setColorFilter( selectedTextColor, PorterDuff.Mode.MULTIPLY );
	        	if ( ALSPreferences.getNoOfButtons() < 3 ) {
	        		button.setCompoundDrawables( null, buttonIcon[ buttonNo ], null, null );
	        		button.setGravity( Gravity.CENTER );
	        	} else {
		        	if ( GeorgieMainActivity.configuredForCountry.equals( "AE" ) ) {
		        		button.setCompoundDrawables( null, null, buttonIcon[ buttonNo ], null );
		        		button.setGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT );
		        	} else {
		        		button.setCompoundDrawables( buttonIcon[ buttonNo ], null, null, null );
		        		button.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
		        	}
	        	}
	        } else {
	        	button.setGravity( Gravity.CENTER );
	        }

	        // Schemes 0, 5, 15, 16, 17, 18 and 19 replace the background with a matte drawable
	        // tinted by multiplying with the selected colour. Any other scheme keeps the solid
	        // colour set above and tints it with porterDuffMode.
	        if ( colorScheme == 0 ) {
        		button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_blue_matte ) );
        		button.getBackground().setColorFilter( selectedBackground, PorterDuff.Mode.MULTIPLY );
        	} else if ( colorScheme == 5 ) {
	    			button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_black_matte ) );
	    			button.getBackground().setColorFilter( selectedBackground, PorterDuff.Mode.MULTIPLY );
        	} else if ( colorScheme == 15 ) {
        		button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_red_matte ) );
        		button.getBackground().setColorFilter( selectedBackground, PorterDuff.Mode.MULTIPLY );
        	} else if ( colorScheme == 16 ) {
        		button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_green_matte ) );
        		button.getBackground().setColorFilter( selectedBackground, PorterDuff.Mode.MULTIPLY );
        	} else if ( colorScheme == 17 ) {
        		button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_blue_matte ) );
        		button.getBackground().setColorFilter( selectedBackground, PorterDuff.Mode.MULTIPLY );
        	} else if ( colorScheme == 18 ) {
        		button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_orange_matte ) );
        		button.getBackground().setColorFilter( selectedBackground, PorterDuff.Mode.MULTIPLY );
        	} else if ( colorScheme == 19 ) {
        		button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_pink_matte ) );
        		button.getBackground().setColorFilter( selectedBackground, PorterDuff.Mode.MULTIPLY );
        	} else {
	        	// Fallback path for schemes without a matte drawable. It adds a small left padding
	        	// and tints the existing background.
	        	button.setPadding( 2, 0, 0, 0 );
		        button.getBackground().setColorFilter( selectedBackground, porterDuffMode );
        	}
		}
	}

	/**
	 * Draws one slot in the normal state. It is used both for first display in setButtons and for
	 * clearing highlights in setAllButtonsDeselected.
	 */
	private void setTextButtonDeselected( TextView button, int buttonNo ) {
		if ( buttonNo < noOfButtons ) {
			button.setText( buttonDisplay[ buttonNo ] );
	        button.setContentDescription( buttonSpoken[ buttonNo ] );
	        button.setTypeface( typeFace );
			button.setTextSize( fontSize );
			button.setTextColor( deselectedTextColor );
			button.setBackgroundColor( deselectedBackground );
	
	        if ( ALSPreferences.getShowIcons() ) {
	        	buttonIcon[ buttonNo ].setColorFilter( deselectedTextColor, PorterDuff.Mode.MULTIPLY );	        	
	        	if ( ALSPreferences.getNoOfButtons() < 3 ) {
	        		button.setCompoundDrawables( null, buttonIcon[ buttonNo ], null, null );
	        		button.setGravity( Gravity.CENTER );
	        	} else {
		        	if ( GeorgieMainActivity.configuredForCountry.equals( "AE" ) ) {
		        		button.setCompoundDrawables( null, null, buttonIcon[ buttonNo ], null );
		        		button.setGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT );
		        	} else {
		        		button.setCompoundDrawables( buttonIcon[ buttonNo ], null, null, null );
		        		button.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
		        	}
	        	}
	        } else {
	        	button.setGravity( Gravity.CENTER );
	        }

	        // Listed schemes get an untinted matte drawable and set porterDuffMode to DST, which
	        // later fallback tints in both methods then use.
	        if ( colorScheme == 0 ) {
	        	porterDuffMode = PorterDuff.Mode.DST;
		        button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_blue_matte ) );
	       	} else if ( colorScheme == 5 ) {
	        	porterDuffMode = PorterDuff.Mode.DST;
		        button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_black_matte ) );
	       	} else if ( colorScheme == 15 ) {
	        	porterDuffMode = PorterDuff.Mode.DST;
		        button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_red_matte ) );
	       	} else if ( colorScheme == 16 ) {
	        	porterDuffMode = PorterDuff.Mode.DST;
		        button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_green_matte ) );
	       	} else if ( colorScheme == 17 ) {
	        	porterDuffMode = PorterDuff.Mode.DST;
		        button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_blue_matte ) );
	       	} else if ( colorScheme == 18 ) {
	        	porterDuffMode = PorterDuff.Mode.DST;
		        button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_orange_matte ) );
	       	} else if ( colorScheme == 19 ) {
	        	porterDuffMode = PorterDuff.Mode.DST;
		        button.setBackgroundDrawable( resources.getDrawable( R.drawable.btn_pink_matte ) );
	       	} else {
	        	// Fallback tint with whichever mode porterDuffMode holds: DST_ATOP until a listed
	        	// scheme has set it to DST.
	        	button.setPadding( 2, 0, 0, 0 );
	       		button.getBackground().setColorFilter( deselectedBackground, porterDuffMode );
	       	}
		}
	}
		
	/**
	 * Resets all seven slots on the current page. Indices past the last button are skipped by the
	 * guard in setTextButtonDeselected, and visibility is not touched.
	 */
	private void setAllButtonsDeselected() {
		setTextButtonDeselected( btn1, ( pageNumber * noOfButtonsPerPage ) + 0 );
		setTextButtonDeselected( btn2, ( pageNumber * noOfButtonsPerPage ) + 1 );
		setTextButtonDeselected( btn3, ( pageNumber * noOfButtonsPerPage ) + 2 );
		setTextButtonDeselected( btn4, ( pageNumber * noOfButtonsPerPage ) + 3 );
		setTextButtonDeselected( btn5, ( pageNumber * noOfButtonsPerPage ) + 4 );
		setTextButtonDeselected( btn6, ( pageNumber * noOfButtonsPerPage ) + 5 );
		setTextButtonDeselected( btn7, ( pageNumber * noOfButtonsPerPage ) + 6 );
	}

	private void setHomeButton() {
    	if ( ALSPreferences.getBrightness().equals( "Off" ) )
    	{
    		btnHome.setVisibility( View.INVISIBLE );
    	}
    	else
    	{
    		btnHome.setVisibility( View.VISIBLE );
    	}
	}

	/**
	 * Previous is hidden on page 0 and whenever brightness is "Off". The touch hit test uses the
	 * same page condition.
	 */
	private void setPreviousButton( ImageButton btn, int pageNo ) {
    	if ( pageNo == 0 || ALSPreferences.getBrightness().equals( "Off" ) )
    	{
    		btnPrevious.setVisibility( View.INVISIBLE );
    	}
    	else
    	{
    		btnPrevious.setVisibility( View.VISIBLE );
    	}		
	}

	/**
	 * Next is hidden on the last page, found as (noOfButtons - 1) / noOfButtonsPerPage, and
	 * whenever brightness is "Off".
	 */
	private void setNextButton( ImageButton btn, int pageNo ) {
    	if ( pageNo == ( ( noOfButtons - 1 ) / noOfButtonsPerPage ) || ALSPreferences.getBrightness().equals( "Off" ) )
    	{
    		btnNext.setVisibility( View.INVISIBLE );
    	}
    	else
    	{
    		btnNext.setVisibility( View.VISIBLE );
    	}
	}
	
	private void setCloseButton() {
    	if ( ALSPreferences.getBrightness().equals( "Off" ) )
    	{
    		btnClose.setVisibility( View.INVISIBLE );
    	}
    	else
    	{
    		btnClose.setVisibility( View.VISIBLE );
    	}
	}
	
	/**
	 * Starts timing for a press. It stamps the down time and then either speaks the button or, for
	 * non-speech feedback, marks speech as already finished so a lift can act at once.
	 */
	public void buttonDown( float X, float Y ) {		
		buttonDownTime = Calendar.getInstance();
		// Clearing this first means a lift arriving before the new announcement ends does nothing
		// in buttonUp.
		speechFinishedTime = null;
		downX = X;
		downY = Y;
				
		if ( feedbackType.equals( "Speech" ) ) {
			
			if ( textToSpeech != null ) {
				HashMap<String, String> params = new HashMap<String,String>();					        		

				// The utterance id is set so the engine reports completion to
				// onUtteranceCompleted, which stamps the finish time and starts the timer.
				params.put( "utteranceId", thisButtonSpeech );

				textToSpeech.speak( thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params );
				textToSpeech.setOnUtteranceCompletedListener( this );
			}
		} else {
			// Click and None feedback count speech as finished at press time, so buttonUp acts on
			// the lift without waiting.
			speechFinishedTime = Calendar.getInstance();
		}
	}

	/**
	 * Marks the end of the announcement that buttonUp and the timer task measure from, then starts
	 * a fresh wait.
	 */
	@Override
	public void onUtteranceCompleted( String utteranceId ) {
        speechFinishedTime = Calendar.getInstance();
        
        startButtonPressTimer();
	}

	/**
	 * A timer still sleeping is cancelled with interruption. Its doInBackground then returns 0 and
	 * its onPostExecute condition fails, so only the newest wait can signal.
	 */
	private void startButtonPressTimer() {
		if ( alsButtonPressTimer != null )
			if ( alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING )
				alsButtonPressTimer.cancel( true );
		
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
	}
	
	private ALSButtonPressTimer alsButtonPressTimer = null;

	/**
	 * Waits one activation period after an announcement, then plays a system volume tone if the
	 * same single-finger gesture is still on a button. The check runs in onPostExecute on the main
	 * thread.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
		
	    @Override
	    protected Integer doInBackground( String... r ) {
	    	try {
	    		// The sleep length comes from the speed preference through ALSSettings, the same
	    		// period buttonUp requires between speech end and lift.
	    		Thread.sleep( ALSSettings.getActivationPeriod( ALSPreferences.getSpeed() ) );
	    	} catch ( InterruptedException e ) {
	    		return 0;
	    	}
	    	
	    	return 1;
	    }
	    
		@Override
		protected void onPostExecute( Integer result ) {
	        Calendar now = Calendar.getInstance();
        	
    		// Every condition must still hold after the sleep: speech finished, a button under the
    		// finger, no interruption, one finger, at least the activation period elapsed and
    		// speech feedback. A lift, a second finger or a new press makes it fail.
    		if ( speechFinishedTime != null && thisButtonNo != -1 && result == 1 && noOfFingers == 1 && ( ( now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() ) >= ALSSettings.getActivationPeriod( ALSPreferences.getSpeed() ) ) && feedbackType.equals( "Speech" ) )
        	{
            	// When the finger has crossed several buttons, each qualifying wait lowers the
            	// count instead. For example, crossing two buttons gives 2; one qualifying wait
            	// brings it to 1, and a later one plays the tone by setting the same volume with
            	// FLAG_PLAY_SOUND.
            	if ( buttonCount > 1 )
            		buttonCount--;
            	else
            		audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND );
        	}
		}
	}
	
	/**
	 * Activates the resolved button only when speech has finished. With speech feedback the lift
	 * must also come more than one activation period after speech ended.
	 */
	private void buttonUp( float X, float Y ) {
		buttonUpTime = Calendar.getInstance();
    	if ( speechFinishedTime != null ) {
			// For example, with speech ending at 2.0 s and a period of 1.5 s, a lift at 3.0 s is
			// only 1.0 s later and does nothing, while a lift at 3.6 s acts. Click and None skip
			// the timing test.
			if ( feedbackType.equals( "Click" ) || feedbackType.equals( "None" ) || buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > ALSSettings.getActivationPeriod( ALSPreferences.getSpeed() ) ) {
				
				// Navigation codes are handled first. Any other number, including a past-the-end
				// index, goes to georgieButtonPressed by its display string.
				if ( thisButtonNo == 1000 )
					homePage();

				else if ( thisButtonNo == 1001 )
					previousPage();
				else if ( thisButtonNo == 1002 )
					nextPage();
				else if ( thisButtonNo == 1003 )
					closePage();
				else {
					georgieButtonPressed( thisButtonDisplay );
				}
				
	        }
			
	    	// The reset happens whether or not the button acted, so every later lift needs a new
	    	// press and a finished announcement.
	    	upX = 0;
	    	downX = 0;
	    	upY = 0;
	    	downY = 0;
			speechFinishedTime = null;
    	}
	}

	/**
	 * CLEAR_TOP brings an existing main screen forward and removes screens above it. This screen
	 * then finishes itself.
	 */
	private void homePage() {		
		Intent intent = new Intent( this, GeorgieMainActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity( intent );
		finish();
	}
	
	
	/**
	 * Moves back one page and announces "N of M", where M rounds noOfButtons / noOfButtonsPerPage
	 * up. Example: 6 buttons at 5 per page give (6 + 4) / 5 = 2, so page 0 is announced as "1 of
	 * 2".
	 */
	public void previousPage() {
		if ( pageNumber > 0 ) {
			pageNumber--;
			lastPageNumber = pageNumber;
			buttonDownTime = Calendar.getInstance();
			buttonUpTime = Calendar.getInstance();
			// Announcement text is the screen prefix, the one-based page number, the "of" word and
			// the total page count.
			ALSHelper.addSpeech( textToSpeech, screenNameSpoken + " " + ( pageNumber + 1 ) + " " + getString( R.string.ofSpoken ) + " " + ( ( noOfButtons + ( noOfButtonsPerPage - 1 ) ) / noOfButtonsPerPage ) );
			setButtons( pageNumber );
		}
	}
	
	/**
	 * Moves forward only while a later page exists, bounded by the same last-page formula
	 * setNextButton uses. It announces the new page and rebuilds the slots.
	 */
	public void nextPage() {
		if ( pageNumber < ( ( noOfButtons - 1 ) / noOfButtonsPerPage ) ) {
			pageNumber++;
			lastPageNumber = pageNumber;
			buttonDownTime = Calendar.getInstance();
			buttonUpTime = Calendar.getInstance();
			ALSHelper.addSpeech( textToSpeech, screenNameSpoken + " " + ( pageNumber + 1 ) + " " + getString( R.string.ofSpoken ) + " " + ( ( noOfButtons + ( noOfButtonsPerPage - 1 ) ) / noOfButtonsPerPage ) );
			setButtons( pageNumber );
		}
	}

	private void closePage() {		
		finish();
	}
	
	// Activity Stuff
	
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Each resume starts at page 0 and rebuilds colours, buttons and highlights from current
	 * preferences, so settings changed elsewhere take effect.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		pageNumber = 0;
    	setPhone();
		loadTextButtons();
		setButtons( pageNumber );
		setAllButtonsDeselected();
	}

	@Override
	public void onPause() {
	    super.onPause();
	}
	
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * The speech engine is released here because the activity holds the only reference to it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (textToSpeech != null) textToSpeech.shutdown();
	}
	
	/**
	 * Runs when a child screen or a voice-data check returns. The request code decides between
	 * reinstalling speech data and rebuilding this page.
	 */
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {		
        
		Log.w( "GeorgieLite", "ALSGeorgie onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode );
		
		// A passed voice-data check recreates the engine. A failure opens the platform's
		// speech-data installer instead.
		if ( requestCode == RESULT_CHECK_TTS_DATA ) {
			if ( resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS ) {
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech( this, this );
			} else {
				Intent installTTSIntent = new Intent();
				installTTSIntent.setAction( TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA );
				startActivity( installTTSIntent );
			}
		} else {
			// Any other request code means a child screen has returned. Speech is recreated
			// and the screen is rebuilt at the remembered page.
			if ( textToSpeech != null )
				textToSpeech.shutdown();
			textToSpeech = new TextToSpeech( this, this );
			
			// The page remembered from the last page change is restored before the rebuild, so
			// slots fill for that page.
			pageNumber = lastPageNumber;
			setPhone();
			loadTextButtons();
			setButtons( pageNumber );
			setAllButtonsDeselected();
	        
			// Per-request handling runs after the rebuild and currently acts only on the help
			// screen's return.
			onActivityResultCallback( requestCode, resultCode, data );
		}
	}

	/**
	 * Called once the engine is ready. It announces the current page and total page count without
	 * checking the status argument.
	 */
	@Override
	public void onInit( int status ) {
		ALSHelper.addSpeech( textToSpeech, screenNameSpoken + " " + ( pageNumber + 1 ) + " " + getString( R.string.ofSpoken ) + " " + ( ( noOfButtons + ( noOfButtonsPerPage - 1 ) ) / noOfButtonsPerPage ) );
	}
	
	/**
	 * Each gain or loss of window focus reapplies colours, brightness, volume and visibility for
	 * the current page. Button arrays are not reloaded here.
	 */
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
		setPhone();
		setButtons( pageNumber );
	}
}
