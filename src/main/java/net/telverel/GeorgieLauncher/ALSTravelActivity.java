/*
 * Shows a paged menu of travel app shortcuts, launches the chosen one, and gives spoken, click or
 * accessibility feedback. onCreate reads preferences into static fields, applies brightness and
 * volume, finds the views, then runs setPhone, loadTextButtons and setButtons in that order, so
 * colours, button arrays and noOfButtons exist before a page is drawn. In Accessibility feedback
 * mode, ordinary click listeners drive the buttons. In every other mode, one touch listener on the
 * background image hit-tests each event against every button and activates on lift through
 * buttonUp. Speech completion starts an AsyncTask timer that decides when holding a finger counts
 * as a deliberate press.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.telverel.GeorgieLibrary.ALSColors;
import net.telverel.GeorgieLibrary.ALSHelper;
import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

public class ALSTravelActivity extends Activity 
implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {
	
    /**
     * Request code compared in onActivityResult to tell a text-to-speech data check result apart
     * from the results of other activities.
     */
    private static final int RESULT_CHECK_TTS_DATA          = 1;

	private static ContentResolver contentResolver 	= null;  
    private static Context context                  = null;  
             		
    private static Window window                    = null;            
    private static Resources resources              = null;
    /**
     * Screen name used as the first word of each page announcement; loadTextButtons sets it from
     * the travel category string.
     */
    private static String screenNameSpoken          = "";
    
    /**
     * Zero-based page shown now; the first app slot on a page is pageNumber * noOfButtonsPerPage.
     */
    private static int pageNumber                   = 0;
    /**
     * Page saved by previousPage and nextPage and restored in onActivityResult when a result
     * arrives for another request code.
     */
    private static int lastPageNumber               = 0;
    private static ImageView imageView = null;
    /**
     * Label and speech text of the button under the finger, reset to the no-button strings at the
     * start of every touch event.
     */
    private static String thisButtonDisplay = "";
    private static String thisButtonSpeech = "";
     
	/**
	 * Takes focus at the end of setButtons, so no menu button starts out focused.
	 */
	private static TextView btnNoFocus           = null;
    /**
     * The seven text buttons show slots 0 to 6 of the current page; only the first
     * noOfButtonsPerPage of them are ever laid out.
     */
    private static TextView btn1          = null;    
	private static TextView btn2          = null;    
	private static TextView btn3          = null;    
	private static TextView btn4          = null;    
	private static TextView btn5          = null;    
	private static TextView btn6          = null;    
	private static TextView btn7          = null;    
    
    private static ImageButton btnHome     = null; 
    private static ImageButton btnClose    = null; 
    private static ImageButton btnPrevious = null; 
    private static ImageButton btnNext     = null; 
       
    /**
     * Counts the distinct buttons entered during one gesture: 1 on down, plus 1 for each new
     * button entered on move, and 0 after lift. The timer lowers it while it is above 1.
     */
    private static int buttonCount                  = 0;
    private static int maxButtonsPerPage            = 7;
    /**
     * Buttons per page, read from preferences. It is the divisor in every page calculation, so it
     * must be at least 1.
     */
    private static int noOfButtonsPerPage           = 5;
    /**
     * Button the finger was over at the last down or move. A move only counts as entering a new
     * button when the hit test differs from this.
     */
    private static int currentButtonNo              = -1;
    /**
     * Hit-test result: -1 means no button, 0 to 19 index the button arrays, and 1000 to 1003 are
     * home, previous, next and close.
     */
    private static int thisButtonNo                 = -1;    
              
    /**
     * Typeface, text size and square icon size, all set in loadTextButtons before any button is
     * styled.
     */
    private static Typeface typeFace                = null;
    private static int fontSize                     = 0;
    private static int iconSize                     = 0;
                              
    private static Boolean showIcons                = true;

    /**
     * Raw screen position where the gesture started; the two-finger swipe measures vertical travel
     * from downY.
     */
    private static float downX                      = 0;
    private static float downY                      = 0;
    private static float upX                        = 0;
    private static float upY                        = 0;
    
    private static Calendar buttonDownTime          = null;    
    /**
     * Null means no speech has finished since the last buttonDown; buttonUp does nothing while it
     * is null.
     */
    private static Calendar speechFinishedTime      = null;    
    private static Calendar twoFingerDownTime       = null;    
    private static Calendar twoFingerUpTime         = null;    
    private static Calendar buttonUpTime            = null;    
    
    /**
     * Fingers currently down. twoFinger stays true from the first extra finger until the next
     * ACTION_DOWN, which blocks activation on lift.
     */
    private static int noOfFingers                  = 0;    
    private static Boolean oneFinger                = false;    
    private static Boolean twoFinger                = false;    
    
    private static int resumeCount                  = 0;
	/**
	 * Blend mode for the fallback background filter. setTextButtonDeselected switches it to DST
	 * for the listed schemes, and being static it then stays DST.
	 */
	private static PorterDuff.Mode porterDuffMode   = PorterDuff.Mode.DST_ATOP;
	
	private static Boolean optionsMenuDisplayed     = false;
	
	/**
	 * Library objects created in onCreate; their getters are called statically throughout this
	 * class.
	 */
	public static ALSSettings           alsSettings         = null;	
	public static ALSPreferences        alsPreferences      = null;	
	public static ALSHelper             alsHelper           = null;	
	public static ALSColors             alsColors           = null;	
               
    /**
     * Index into the ALSColors arrays. Schemes 0, 5 and 15 to 19 also pick a matte button
     * drawable.
     */
    private static int colorScheme                  = 0;
    
	/**
	 * Button colours set by setPhone from the scheme, or all Color.BLACK when brightness is "Off".
	 */
	private static int selectedTextColor            = 0;
	private static int selectedBackground           = 0;
	
	private static int deselectedTextColor   		= 0;
	private static int deselectedBackground  		= 0;
	
	/**
	 * Target music stream volume derived from the volume preference; setPhone and the timer both
	 * apply it.
	 */
	private static int volume                       = 0;
	private static String mode                      = null;
	private static String userLevel                 = null;

	/**
	 * Compared against "Speech", "Click", "None" and "Accessibility" to choose how touches are
	 * handled and confirmed.
	 */
	private static String feedbackType              = null;
	
	/**
	 * Timer started by the latest finished utterance; startButtonPressTimer cancels a running one
	 * before replacing it.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;
	
	//android text to speech
	public static TextToSpeech textToSpeech         = null;
    private static AudioManager audioManager        = null;
    public static Vibrator vibrator                 = null;

    //accessibility
    private static int isAccessibilityEnabled       = 0;
    private static String enabledAccessibilityProviders = "";
    
    //application buttons
    private static int maxButtons                   = 20;
    private static String[] buttonDisplay           = new String[maxButtons];
    private static String[] buttonSpoken            = new String[maxButtons];
    private static String[] buttonData              = new String[maxButtons];
    private static Drawable[] buttonIcon            = new Drawable[maxButtons];
    /**
     * Number of filled slots. Indices at or above it are treated as empty by hit-testing, styling
     * and paging.
     */
    private static int noOfButtons                  = 0;    
    private static ArrayList<ALSGeorgieApp> alsGeorgieApps = null;
    
    /**
     * Builds the screen once: it stores the window and resources for the static helpers, loads
     * preferences, sets brightness, lock-screen flags and volume, picks an accessibility level,
     * draws page 0, and then wires either click listeners or the touch listener according to
     * feedbackType.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.alsbuttons);
        // The static context is used by loadTextButtons to reach the assets; window, resources and
        // audioManager must be set before setPhone runs.
        context = this;
        window = this.getWindow();
        resources = this.getResources();
        
        alsHelper = new ALSHelper(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Records the display size; the two-finger swipe threshold scales with
        // ALSHelper.getScreenHeight.
        ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);
        
		// A single preferences file backs both the preference and the settings helpers.
		SharedPreferences sharedPreferences = this.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_PRIVATE);
		alsPreferences = new ALSPreferences(sharedPreferences);
		alsSettings = new ALSSettings(sharedPreferences);	

		alsColors = new ALSColors();
		
		colorScheme = ALSPreferences.getColorScheme();
		
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// The brightness level on a 0 to 255 scale becomes the window's 0.0 to 1.0 value; for
		// example 128 / 255f is about 0.50.
		layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255f;
		getWindow().setAttributes(layout);

		// Disabling the keyguard and setting these window flags let this menu turn the screen on
		// and appear over the lock screen.
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
		keyguardLock.disableKeyguard();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        
        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
       
        noOfButtonsPerPage  = ALSPreferences.getNoOfButtons();
        
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

        // Only writes the stream volume when it differs, and flag 0 shows no volume UI and plays
        // no sound.
        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)){        
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);        	
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                
        // Passing this as the init listener makes onInit announce the page once the engine is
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
	    
	    //get the accessibility status
    	isAccessibilityEnabled = Settings.Secure.getInt(this.getContentResolver(),
    			Settings.Secure.ACCESSIBILITY_ENABLED, 0); 	    	
    	
	    // Level 1 when accessibility is off. When it is on, ICE_CREAM_SANDWICH and later get level
	    // 3 and Accessibility feedback saved to preferences, while older releases get level 2.
	    if (isAccessibilityEnabled == 0){
    		ALSHelper.setAccessibilityLevel(1);
    		ALSPreferences.savePreferences();    		
    	}
    	else{
    		enabledAccessibilityProviders = Settings.Secure.getString(this.getContentResolver(), 
        			Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);	
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){	
    			ALSHelper.setAccessibilityLevel(3);
    			ALSPreferences.setFeedbackType("Accessibility");
	    		ALSPreferences.savePreferences();  
    		}
    		else{
    			ALSHelper.setAccessibilityLevel(2);
    		}
    	}
    	

    	pageNumber = 0;

        // setPhone reloads feedbackType and the other preference fields before the listener branch
        // below reads them.
        setPhone();
    	
        loadTextButtons();
    	
        setButtons(pageNumber);

        //text button handlers
	    if (feedbackType.equals("Accessibility")){
    	    btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {accessibilityButtonPressed(btn1);}
            });

    	    btn2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {accessibilityButtonPressed(btn2);}
            });

    	    btn3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {accessibilityButtonPressed(btn3);}
            });

    	    btn4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {accessibilityButtonPressed(btn4);}
            });

    	    btn5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {accessibilityButtonPressed(btn5);}
            });

    	    btn6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {accessibilityButtonPressed(btn6);}
            });

    	    btn7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {accessibilityButtonPressed(btn7);}
            });

    	    btnHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {homePage();}
            });

    	    btnPrevious.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {previousPage();}
            });

    	    btnNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {nextPage();}
            });

    	    btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {closePage();}
            });
	    }
	    else{
	    	// The buttons themselves take no clicks here; all input goes through the touch
	    	// listener registered on imageView below.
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

		    //GeorgieLauncher image view touch handler
	    	imageView.setOnTouchListener(
		    new View.OnTouchListener() {
		         @Override
		         public boolean onTouch(View v, MotionEvent event) {
		        	int action          = event.getAction();
		        	int xpos            = (int) event.getRawX();
		        	int ypos            = (int) event.getRawY();
		            int x1              = 0;
		            int x2              = 0;
		            int y1              = 0;
		            int y2              = 0;
		        	int[] screenpos     = new int[2];        	
		        	int  motion = action & MotionEvent.ACTION_MASK;
		        	
		        	// Resetting on every event means a touch outside all buttons ends with -1 and
		        	// the no-button strings.
		        	thisButtonNo = -1;
		        	thisButtonDisplay = getString(R.string.noButtonDisplay);
		        	thisButtonSpeech = getString(R.string.noButtonSpoken);

		        	//text buttons
		        	btn1.getLocationOnScreen(screenpos);
		        	// The margin narrows the hit zone on both sides but not vertically. For
		        	// example, x 0, width 480 and margin 20 accept x from 20 to 460.
		        	x1 = screenpos[0] + ALSSettings.getMargin();
		        	x2 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin();
		        	y1 = screenpos[1];
		        	y2 = screenpos[1] + btn1.getHeight();

		        	if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)){
		        		// The slot index adds the page offset; page 1 with 5 per page makes btn1
		        		// slot 5. An empty slot still leaves thisButtonNo at that index, with the
		        		// no-button strings.
		        		thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
		        		
		        		if (thisButtonNo < noOfButtons){
		        			thisButtonDisplay = buttonDisplay[thisButtonNo];
		        			thisButtonSpeech = buttonSpoken[thisButtonNo];
		        			
		        			setAllButtonsDeselected();
		        			setTextButtonSelected(btn1, thisButtonNo);						
						}
		        	}
		        	// Later buttons are only tested when the page size reaches them, matching
		        	// setButtons, which sets the rest to GONE.
		        	if (noOfButtonsPerPage > 1){
			        	btn2.getLocationOnScreen(screenpos);
			        	x1 = screenpos[0] + ALSSettings.getMargin();
			        	x2 = screenpos[0] + btn2.getWidth() - ALSSettings.getMargin();
			        	y1 = screenpos[1];
			        	y2 = screenpos[1] + btn2.getHeight();
	
			        	if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)){
			        		thisButtonNo = (pageNumber * noOfButtonsPerPage) + 1;
			        		
			        		if (thisButtonNo < noOfButtons){
			        			thisButtonDisplay = buttonDisplay[thisButtonNo];
			        			thisButtonSpeech = buttonSpoken[thisButtonNo];
			        			
			        			setAllButtonsDeselected();
			        			setTextButtonSelected(btn2, thisButtonNo);						
							}
			        	}
		        	}
		        	if (noOfButtonsPerPage > 2){
			        	btn3.getLocationOnScreen(screenpos);
			        	x1 = screenpos[0] + ALSSettings.getMargin();
			        	x2 = screenpos[0] + btn3.getWidth() - ALSSettings.getMargin();
			        	y1 = screenpos[1];
			        	y2 = screenpos[1] + btn3.getHeight();
	
			        	if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)){
			        		thisButtonNo = (pageNumber * noOfButtonsPerPage) + 2;
			        		
			        		if (thisButtonNo < noOfButtons){
			        			thisButtonDisplay = buttonDisplay[thisButtonNo];
			        			thisButtonSpeech = buttonSpoken[thisButtonNo];
			        			
			        			setAllButtonsDeselected();
			        			setTextButtonSelected(btn3, thisButtonNo);						
							}
			        	}
		        	}
		        	if (noOfButtonsPerPage > 3){
	        			btn4.getLocationOnScreen(screenpos);
			        	x1 = screenpos[0] + ALSSettings.getMargin();
			        	x2 = screenpos[0] + btn4.getWidth() - ALSSettings.getMargin();
			        	y1 = screenpos[1];
			        	y2 = screenpos[1] + btn4.getHeight();
				        	
			        	if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)){
			        		thisButtonNo = (pageNumber * noOfButtonsPerPage) + 3;
			        		
			        		if (thisButtonNo < noOfButtons){
			        			thisButtonDisplay = buttonDisplay[thisButtonNo];
			        			thisButtonSpeech = buttonSpoken[thisButtonNo];
			        			
			        			setAllButtonsDeselected();
			        			setTextButtonSelected(btn4, thisButtonNo);						
							}
			        	}
		        	}
		        	if (noOfButtonsPerPage > 4){
	        			btn5.getLocationOnScreen(screenpos);
			        	x1 = screenpos[0] + ALSSettings.getMargin();
			        	x2 = screenpos[0] + btn5.getWidth() - ALSSettings.getMargin();
			        	y1 = screenpos[1];
			        	y2 = screenpos[1] + btn5.getHeight();
				        	
			        	if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)){
			        		thisButtonNo = (pageNumber * noOfButtonsPerPage) + 4;
			        		
			        		if (thisButtonNo < noOfButtons){
			        			thisButtonDisplay = buttonDisplay[thisButtonNo];
			        			thisButtonSpeech = buttonSpoken[thisButtonNo];
			        			
			        			setAllButtonsDeselected();
			        			setTextButtonSelected(btn5, thisButtonNo);						
							}
			        	}
		        	}
		        	if (noOfButtonsPerPage > 5){
	        			btn6.getLocationOnScreen(screenpos);
			        	x1 = screenpos[0] + ALSSettings.getMargin();
			        	x2 = screenpos[0] + btn6.getWidth() - ALSSettings.getMargin();
			        	y1 = screenpos[1];
			        	y2 = screenpos[1] + btn6.getHeight();
				        	
			        	if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)){
			        		thisButtonNo = (pageNumber * noOfButtonsPerPage) + 5;
			        		
			        		if (thisButtonNo < noOfButtons){
			        			thisButtonDisplay = buttonDisplay[thisButtonNo];
			        			thisButtonSpeech = buttonSpoken[thisButtonNo];
			        			
			        			setAllButtonsDeselected();
			        			setTextButtonSelected(btn6, thisButtonNo);						
							}
			        	}
		        	}
		        	if (noOfButtonsPerPage > 6){
	        			btn7.getLocationOnScreen(screenpos);
			        	x1 = screenpos[0] + ALSSettings.getMargin();
			        	x2 = screenpos[0] + btn7.getWidth() - ALSSettings.getMargin();
			        	y1 = screenpos[1];
			        	y2 = screenpos[1] + btn7.getHeight();
				        	
			        	if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)){
			        		thisButtonNo = (pageNumber * maxButtonsPerPage) + 6;
			        		
			        		if (thisButtonNo < noOfButtons){
			        			thisButtonDisplay = buttonDisplay[thisButtonNo];
			        			thisButtonSpeech = buttonSpoken[thisButtonNo];
			        			
			        			setAllButtonsDeselected();
			        			setTextButtonSelected(btn7, thisButtonNo);						
							}
			        	}
		        	}

		        	//picture buttons (home 1000, previous 1001, next 1002, close 1003)
		        	btnHome.getLocationOnScreen(screenpos);
		        	// Image buttons get fixed codes above the largest slot index so buttonUp can
		        	// tell them apart. Home and close are tested without the margin.
		        	x1 = screenpos[0];
		        	x2 = screenpos[0] + btnHome.getWidth();
		        	y1 = screenpos[1];
		        	y2 = screenpos[1] + btnHome.getHeight();
		        	
		        	if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)){
                        thisButtonNo = 1000;
		        		thisButtonDisplay = getString(R.string.homeButtonDisplay);
		        		thisButtonSpeech = getString(R.string.homeButtonSpoken);
		        		
		        		setAllButtonsDeselected();
		        	}		        	
		        	
		        	// Previous is only live past page 0, matching setPreviousButton, which hides
		        	// it on the first page.
		        	if (pageNumber > 0){
			        	btnPrevious.getLocationOnScreen(screenpos);
			        	x1 = screenpos[0] + ALSSettings.getMargin();
			        	x2 = screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
			        	y1 = screenpos[1];
			        	y2 = screenpos[1] + btnPrevious.getHeight();
			        	
			        	if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)){
                            thisButtonNo = 1001;
			        		thisButtonDisplay = getString(R.string.previousButtonDisplay);
			        		thisButtonSpeech = getString(R.string.previousButtonSpoken);
			        		
			        		setAllButtonsDeselected();
			        	}
		        	}
		        	
		        	// The last page index is (noOfButtons - 1) / noOfButtonsPerPage. With 3
		        	// buttons and 5 per page that is 0, so next never responds; with 12 buttons it
		        	// is 2.
		        	if (pageNumber < (noOfButtons-1)/noOfButtonsPerPage){
			        	btnNext.getLocationOnScreen(screenpos);
			        	x1 = screenpos[0] + ALSSettings.getMargin();
			        	x2 = screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin();
			        	y1 = screenpos[1];
			        	y2 = screenpos[1] + btnNext.getHeight();
			        	
			        	if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)){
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
		        	
		        	if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)){
                        thisButtonNo = 1003;
		        		thisButtonDisplay = getString(R.string.closeButtonDisplay);
		        		thisButtonSpeech = getString(R.string.closeButtonSpoken);
		        		
		        		setAllButtonsDeselected();
		        	}

		        	// A first finger starts a new gesture: it resets the finger state, records the
		        	// start point, and announces or clicks the button under it.
		        	if (motion == MotionEvent.ACTION_DOWN){                		
			        	currentButtonNo = thisButtonNo;
	    		        noOfFingers = 1;
	    		        twoFinger = false;
	    		        downX = xpos;
	    		        downY = ypos;
	    		        buttonCount = 1;
			        	
	    		        if (thisButtonNo > -1){
				    		buttonDown(xpos, ypos);        
				    		
				        	// The earcon is registered from the raw resource just before each
				        	// play. QUEUE_FLUSH cuts off any sound still playing.
				        	if (ALSPreferences.getFeedbackType().equals("Click")){
        		                textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
        		                textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
				        	}	        	
			        	}
		        	}
		        	
		        	// Any extra finger marks the whole gesture as two-finger, so the final lift
		        	// will not activate a button.
		        	if (motion == MotionEvent.ACTION_POINTER_DOWN){      
		        		noOfFingers++;
		        		twoFinger = true;
	    		    }   
		        	
		        	// Sliding one finger onto a different button re-announces it and counts it.
		        	// QUEUE_ADD lets successive clicks play in turn rather than cut each other
		        	// off.
		        	if (motion == MotionEvent.ACTION_MOVE){        
		        		if(noOfFingers == 1){ //one finger
							if ((thisButtonNo > -1) && (thisButtonNo != currentButtonNo)){    
	    		        		currentButtonNo = thisButtonNo;
		    		        	buttonCount++;

	    		        		buttonDown(xpos, ypos);        
	    		        		
					        	if (ALSPreferences.getFeedbackType().equals("Click")){
					        		if (thisButtonNo > -1){
	        		                    textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
	        		                    textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);					        			
					        		}
					        	}	        	
	    		        	}
			        	}
		        	}
		     		
		        	// On the last finger's lift, the click-up earcon plays, highlights are
		        	// cleared, and buttonUp runs only if the gesture stayed single-finger
		        	// throughout.
		        	if (motion == MotionEvent.ACTION_UP){                
				        	if (ALSPreferences.getFeedbackType().equals("Click")){
				        		if (thisButtonNo > -1){
        		                    textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
        		                    textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);					        			
				        		}
				        	}      
		        		
		        		setAllButtonsDeselected();
		        		
		        		if((noOfFingers == 1) && !twoFinger){ //one finger
		        			buttonUp(xpos, ypos);
		    		    }
		        		buttonCount = 0;
		    		    noOfFingers = 0;
		        	}
		     		
		        	// A non-final finger lifting is what ends a two-finger swipe.
		        	if (motion == MotionEvent.ACTION_POINTER_UP){
	 		        	noOfFingers--;
	    		        
	    		    	// Two-finger vertical swipe, measured from downY where the first finger
	    		    	// landed. Dragging down by more than the percentage of screen
	    		    	// height goes back, and dragging up goes forward. Example: an 800 px
	    		    	// screen at 0.25 needs more than 200 px.
	    		    	if ((ypos - downY) > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())){    	            		             	    		        		
	    		    		previousPage();
	    		    	}
	    		    	else if ((downY - ypos) > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())){    	            		           
	    		    		nextPage();
	    		    	}
		        	}

		        	if (thisButtonNo == -1){
		        		setAllButtonsDeselected();
		        	}
			    
		        	// Consuming every event keeps the MOVE and UP events of the same gesture
		        	// coming to this listener.
		        	return true;
		        }
		    });
	    }        
    }

    /**
     * Reports the accessibility event as fully populated without adding any text from this
     * window's views.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    	return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Keys still get their default handling, but reporting every one as consumed stops them
    	// going any further.
    	super.dispatchKeyEvent(event);
    	
     	return true;
    } 
    
    @Override
   	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
   		// A long press of Home is swallowed; every other key's long press gets default handling.
   		if (keyCode == KeyEvent.KEYCODE_HOME) {
   			return true;
   		}
   		else{
   			return super.onKeyLongPress(keyCode, event);
   		}	    		
   	}  
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// The first press of search, volume up or volume down is swallowed, leaving the volume
    	// where setPhone set it. Repeat events for held keys still go to the default handler.
    	if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
    		return true;
    	}
    	else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0)) {
    		return true;
    	}
    	else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0)) {
    		return true;
    	}
    	else{
    		return super.onKeyDown(keyCode, event);
    	}
    }  

    /**
     * Re-applies every preference-driven value: colours, brightness, volume, feedback type, page
     * size and background. It is static but uses window, audioManager, imageView and resources, so
     * onCreate must assign those first. It runs on create, resume, focus change and activity
     * results.
     */
    private static void setPhone(){
    	colorScheme = ALSPreferences.getColorScheme();
		// Brightness "Off" paints everything black; the visibility helpers also hide every button
		// in that state.
		if (ALSPreferences.getBrightness().equals("Off")){
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		}
		else{
			// colorScheme must lie within the ALSColors arrays.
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
       
        noOfButtonsPerPage  = ALSPreferences.getNoOfButtons();

        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)){        
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);        	
        }
        
		// The background image is used only when the deselected background colour is 0.
		// Color.BLACK is 0xFF000000, not 0, so the "Off" case takes the black branch.
		if (deselectedBackground == 0){
	        String backgroundImage = ALSPreferences.getBackgroundImage();
    		// The image file name is resolved under Georgie/etc on external storage; a null name
    		// leaves the current background unchanged.
    		if (backgroundImage != null){
	    		Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
	    		BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
	    		imageView.setBackgroundDrawable(bitmapDrawable);
    		}
		}
		else{
    		imageView.setBackgroundColor(Color.BLACK); 
		}      
    }
    
    /**
     * Each slot gets one of three states. Beyond the page size it is GONE and frees its layout
     * space; past the last app, or with brightness "Off", it is INVISIBLE and keeps its space;
     * otherwise it is filled, deselected and shown. With 3 apps and 5 per page, page 0 shows btn1
     * to btn3, hides btn4 and btn5, and removes btn6 and btn7.
     */
    private void setButtons(int pageNo){      
	    if (noOfButtonsPerPage  > 0){
		    if (((noOfButtonsPerPage * pageNo) + 0 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))){
		    	setTextButtonDeselected(btn1, (noOfButtonsPerPage * pageNo) + 0);
		    	btn1.setVisibility(TextView.VISIBLE);
		    }
		    else{
		    	btn1.setVisibility(TextView.INVISIBLE);
		    }
	    }
	    else{
	    	btn1.setVisibility(TextView.GONE);
	    }
	    if (noOfButtonsPerPage  > 1){
		    if (((noOfButtonsPerPage * pageNo) + 1 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))){
		    	setTextButtonDeselected(btn2, (noOfButtonsPerPage * pageNo) + 1);
		    	btn2.setVisibility(TextView.VISIBLE);
		    }
		    else{
		    	btn2.setVisibility(TextView.INVISIBLE);
		    }
	    }
	    else{
	    	btn2.setVisibility(TextView.GONE);
	    }
	    if (noOfButtonsPerPage  > 2){
		    if (((noOfButtonsPerPage * pageNo) + 2 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")){
		    	setTextButtonDeselected(btn3, (noOfButtonsPerPage * pageNo) + 2);
		    	btn3.setVisibility(TextView.VISIBLE);
		    }
		    else{
		    	btn3.setVisibility(TextView.INVISIBLE);
		    }
	    }
	    else{
	    	btn3.setVisibility(TextView.GONE);
	    }
	    if (noOfButtonsPerPage  > 3){
		    if (((noOfButtonsPerPage * pageNo) + 3 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")){
		    	setTextButtonDeselected(btn4, (noOfButtonsPerPage * pageNo) + 3);
		    	btn4.setVisibility(TextView.VISIBLE);
		    }
		    else{
		    	btn4.setVisibility(TextView.INVISIBLE);
		    }
	    }
	    else{
	    	btn4.setVisibility(TextView.GONE);
	    }
	    if (noOfButtonsPerPage  > 4){
		    if (((noOfButtonsPerPage * pageNo) + 4 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")){
		    	setTextButtonDeselected(btn5, (noOfButtonsPerPage * pageNo) + 4);
		    	btn5.setVisibility(TextView.VISIBLE);
		    }
		    else{
		    	btn5.setVisibility(TextView.INVISIBLE);
		    }
	    }
	    else{
	    	btn5.setVisibility(TextView.GONE);
	    }
	    if (noOfButtonsPerPage  > 5){
		    if (((noOfButtonsPerPage * pageNo) + 5 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")){
		    	setTextButtonDeselected(btn6, (noOfButtonsPerPage * pageNo) + 5);
		    	btn6.setVisibility(TextView.VISIBLE);
		    }
		    else{
		    	btn6.setVisibility(TextView.INVISIBLE);
		    }
	    }
	    else{
	    	btn6.setVisibility(TextView.GONE);
	    }
	    if (noOfButtonsPerPage  > 6){
		    if (((noOfButtonsPerPage * pageNo) + 6 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")){
		    	setTextButtonDeselected(btn7, (noOfButtonsPerPage * pageNo) + 6);
		    	btn7.setVisibility(TextView.VISIBLE);
		    }
		    else{
		    	btn7.setVisibility(TextView.INVISIBLE);
		    }
	    }
	    else{
	    	btn7.setVisibility(TextView.GONE);
	    }

	    // The image buttons are refreshed for the same page, and focus is parked on btnNoFocus so
	    // no menu button looks focused.
	    setHomeButton();	    
	    setPreviousButton(btnPrevious, pageNo);
	    setNextButton(btnNext, pageNo);
	    setCloseButton();
	    btnNoFocus.requestFocus();
    }    
    
    /**
     * Styles one text button as highlighted from its slot; slots at or above noOfButtons are
     * ignored. The icon tint is applied to the stored drawable itself, so it stays on that array
     * entry until the next styling call.
     */
    private void setTextButtonSelected(TextView button, int buttonNo){
		if (buttonNo < noOfButtons){ 
			button.setText(buttonDisplay[buttonNo]);
	    	button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);  
	        button.setTextSize(fontSize);
	        button.setTextColor(selectedTextColor);
	        button.setBackgroundColor(selectedBackground);
	        
	        if (ALSPreferences.getShowIcons()){
	        	buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY); 
	        	// With fewer than three buttons per page, the icon sits above the centred text.
	        	// Otherwise it sits beside the text: on the right with right gravity when the
	        	// country is "AE", and on the left elsewhere.
	        	if (ALSPreferences.getNoOfButtons() < 3){
	        		button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
	        		button.setGravity(Gravity.CENTER);	        			        		
	        	}
	        	else{
	        		if (GeorgieMainActivity.configuredForCountry.equals("AE")){
		        		button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
		        		button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);	        			        		
	        		}
	        		else{
		        		button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
		        		button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);	        			        		
	        		}
	        	}
	        }
	        else{
	        	button.setGravity(Gravity.CENTER);
	        }
		    
	        // Schemes 0, 5 and 15 to 19 replace the plain colour set above with a matte drawable
	        // multiplied by the selected colour. Any other scheme keeps the colour and adds a
	        // filter using porterDuffMode.
	        if (colorScheme == 0){
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);  
	        }
	        else if (colorScheme == 5){
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);  
	        }
	        else if (colorScheme == 15){
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);  
	        }
	        else if (colorScheme == 16){
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);  
	        }
	        else if (colorScheme == 17){
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);  
	        }
	        else if (colorScheme == 18){
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);  
	        }
	        else if (colorScheme == 19){
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);  
	        }
	        else{
		    	button.setPadding(2,0,0,0);
		    	button.getBackground().setColorFilter(selectedBackground,  porterDuffMode);        	
			}    
		}	    
    }
    
    /**
     * Mirrors setTextButtonSelected with the deselected colours. For the listed schemes it leaves
     * the matte drawable untinted and sets porterDuffMode to DST, which the fallback branch of
     * both methods then uses.
     */
    private void setTextButtonDeselected(TextView button, int buttonNo){
		if (buttonNo < noOfButtons){ 
			button.setText(buttonDisplay[buttonNo]);
	    	button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);  
	        button.setTextSize(fontSize);
	        button.setTextColor(deselectedTextColor);
	        button.setBackgroundColor(deselectedBackground);

	        if (ALSPreferences.getShowIcons()){
	        	buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY); 
	        	
	        	if (ALSPreferences.getNoOfButtons() < 3){
	        		button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
	        		button.setGravity(Gravity.CENTER);	        			        		
	        	}
	        	else{
	        		if (GeorgieMainActivity.configuredForCountry.equals("AE")){
		        		button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
		        		button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);	        			        		
	        		}
	        		else{
		        		button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
		        		button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);	        			        		
	        		}
	        	}
	        }
	        else{
	        	button.setGravity(Gravity.CENTER);
	        }
		    
	        if (colorScheme == 0){
	        	porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
	        }
	        else if (colorScheme == 5){
	        	porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
	        }
	        else if (colorScheme == 15){
	        	porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
	        }
	        else if (colorScheme == 16){
	        	porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
	        }
	        else if (colorScheme == 17){
	        	porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
	        }
	        else if (colorScheme == 18){
	        	porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
	        }
	        else if (colorScheme == 19){
	        	porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
	        }
	        else{			        	
		    	button.setPadding(2,0,0,0);
		    	button.getBackground().setColorFilter(deselectedBackground,  porterDuffMode);        	
			}    
		}	    
    }

    /**
     * Slots past noOfButtons fail the guard in setTextButtonDeselected, so buttons shown as
     * INVISIBLE or GONE are left as they are.
     */
    private void setAllButtonsDeselected(){
        setTextButtonDeselected(btn1, (pageNumber * noOfButtonsPerPage) + 0);
        setTextButtonDeselected(btn2, (pageNumber * noOfButtonsPerPage) + 1);
        setTextButtonDeselected(btn3, (pageNumber * noOfButtonsPerPage) + 2);
        setTextButtonDeselected(btn4, (pageNumber * noOfButtonsPerPage) + 3);
        setTextButtonDeselected(btn5, (pageNumber * noOfButtonsPerPage) + 4);
        setTextButtonDeselected(btn6, (pageNumber * noOfButtonsPerPage) + 5);
        setTextButtonDeselected(btn7, (pageNumber * noOfButtonsPerPage) + 6);
    }
    
    /**
     * Home and close are hidden only when brightness is "Off".
     */
    private void setHomeButton(){
    	if (ALSPreferences.getBrightness().equals("Off")){
    		btnHome.setVisibility(ImageButton.INVISIBLE);
    	}
    	else{
    		btnHome.setVisibility(ImageButton.VISIBLE);
    	}
    }

   private void setPreviousButton(ImageButton imageButton, int pageNo){
	   if ((pageNo == 0) || (ALSPreferences.getBrightness().equals("Off"))){
		    btnPrevious.setVisibility(ImageButton.INVISIBLE);
	   }
	   else{
		    btnPrevious.setVisibility(ImageButton.VISIBLE);
	   }
   }

   private void setNextButton(ImageButton imageButton, int pageNo){
	   // Next is hidden on the last page, using the same last-page formula as the touch handler
	   // and nextPage.
	   if ((pageNo == (noOfButtons-1)/noOfButtonsPerPage) || (ALSPreferences.getBrightness().equals("Off"))){
   		   btnNext.setVisibility(ImageButton.INVISIBLE);
	   }
	   else{
   		   btnNext.setVisibility(ImageButton.VISIBLE);
	   }
   }
   
    private void setCloseButton(){
		if(ALSPreferences.getBrightness().equals("Off")){
			btnClose.setVisibility(ImageButton.INVISIBLE);
		}
		else{
			btnClose.setVisibility(ImageButton.VISIBLE);
		}
    }

    /**
     * Starts the press timing for the button under the finger. In Speech mode it speaks the button
     * with its text as the utterance id, so the completion callback fires. The other modes have
     * nothing to wait for and mark speech as finished at once, which lets buttonUp act
     * immediately.
     */
    public void buttonDown(float X, float Y){
    	buttonDownTime = Calendar.getInstance();
    	speechFinishedTime = null;
    	downX = X;
    	downY = Y;
    	
        if (feedbackType.equals("Speech")){
        	if(textToSpeech != null) { 
	            HashMap<String, String> params = new HashMap<String, String>();
	            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
	            textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
                textToSpeech.setOnUtteranceCompletedListener(this);
        	}
        }
        else{
        	//no speech to wait for
        	speechFinishedTime = Calendar.getInstance();
        }
    }    
    
    /**
     * Marks when speech ended and restarts the hold timer measured from that moment.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
    	speechFinishedTime = Calendar.getInstance();
    	
    	startButtonPressTimer();
    }

    private void startButtonPressTimer(){
    	//restart the activation timer
    	if ((alsButtonPressTimer != null) && (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)){
    		alsButtonPressTimer.cancel(true);
    	}
    	alsButtonPressTimer = new ALSButtonPressTimer();
    	alsButtonPressTimer.execute(new String[0]);
    }
        
    /**
     * Sleeps for the activation period that the speed preference maps to, off the UI thread. It
     * returns 1 if the full period passed and 0 if interrupted; onPostExecute runs on the UI
     * thread.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            try {
            	Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
                return 1;
    	    } catch (InterruptedException e) {            	
                return 0;
    	    }
        }
        @Override
        protected void onPostExecute(Integer result) {
        	Calendar now = Calendar.getInstance(); 
        	// Feedback happens only if speech has finished, a button is under the finger, the
        	// timer was not interrupted, exactly one finger is still down, and at least one
        	// activation period has passed since speech ended.
        	if (speechFinishedTime != null){
	    		if (thisButtonNo != -1){
            		if (result == 1){
            			if (noOfFingers == 1){
                			if ((now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())){
                    	       if (feedbackType.equals("Speech")){
                    	    	   // When several buttons were crossed, each finished timer lowers
                    	    	   // buttonCount instead. Once it is back to 1, re-applying the
                    	    	   // volume with FLAG_PLAY_SOUND plays the system volume sound as
                    	    	   // a cue.
                    	    	   if (buttonCount > 1){
                    	    		   buttonCount--;
                    	    	   }
                    	    	   else{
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

	/**
	 * Activates the button under the lifted finger. Click and None act at once. Speech requires
	 * the finger to stay down longer than the activation period after speech ends: with 1000 ms
	 * and speech ending at 10.0 s, a lift at 10.8 s does nothing and a lift at 11.2 s acts. While
	 * speech is still playing, speechFinishedTime is null and nothing happens.
	 */
	private void buttonUp(float X, float Y) {
		buttonUpTime = Calendar.getInstance();
    	    	
    	if (speechFinishedTime != null){
    		if ((feedbackType.equals("Click")) || 	
    				(feedbackType.equals("None")) || 	
    				((buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))){


                if (thisButtonNo == 1000){
                    homePage();
                }
                else if (thisButtonNo == 1001){
                    previousPage();
                }
                else if (thisButtonNo == 1002){
                    nextPage();
                }
                else if (thisButtonNo == 1003){
                    closePage();
                }
                else {
                    // Any other code, including -1, looks up the shown label by name; a label that
                    // matches no app launches nothing.
                    georgieButtonPressed(thisButtonDisplay);
                }
    		}
	
    		upX = 0;
    		downX = 0;
    		upY = 0;
    		downY = 0;
    		// Clearing speechFinishedTime stops a second activation until the next buttonDown.
    		speechFinishedTime = null;
    	}
	}

    /**
     * Stamps the down and up times as equal, moves back one page, saves it for onActivityResult,
     * and announces "name N of M". M rounds up, so 12 buttons at 5 per page gives (12 + 4) / 5 =
     * 3.
     */
    public void previousPage(){
 		if (pageNumber > 0){
    		buttonDownTime = Calendar.getInstance();
    		buttonUpTime = buttonDownTime;

    		lastPageNumber = --pageNumber;
	
 			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + 
        			(pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage-1)) / noOfButtonsPerPage));

 			setButtons(pageNumber);
 		}
    }
    
    public void nextPage(){    	
	    // The bound is the last-page index, so page N + 1 exists only while N is below
	    // (noOfButtons - 1) / noOfButtonsPerPage.
	    if (pageNumber < (noOfButtons-1)/noOfButtonsPerPage){	
    		buttonDownTime = Calendar.getInstance();
    		buttonUpTime = buttonDownTime;

    		lastPageNumber = ++pageNumber;
	    	
	    	ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + 
	    			(pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage-1)) / noOfButtonsPerPage));

	    	setButtons(pageNumber);
		}
    }

    private void closePage(){
        // Ends this activity and returns to whatever is below it in the task.
        finish();
    }
    
    /**
     * Rebuilds the button arrays from scratch, starting noOfButtons at 0. It adds journey, buses
     * and taxis in that fixed order, each only if an app with a matching display name exists, so
     * missing apps leave no gaps.
     */
    private void loadTextButtons(){
         iconSize = ALSHelper.getButtonIconSize();
         fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
         
         // The typeface file name comes from preferences and is loaded from the app assets.
         typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

         screenNameSpoken = getString(R.string.travelCategoryScreenSpoken);
         
         noOfButtons = 0;
         
         Bitmap bitmapIcon = null;
         
         for(ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps()){
        	//get data from each app
        	 
             if (alsGeorgieApp.getDisplayName().equals(getString(R.string.journeyAppLabel).substring(8))){
                 buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
                 buttonSpoken[noOfButtons] = alsGeorgieApp.getSpokenName();

                 // Each load decodes the icon into its own mutable ARGB_8888 bitmap. setBounds is
                 // required because setCompoundDrawables draws a drawable at its bounds.
                 bitmapIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_journey_planner).copy(Bitmap.Config.ARGB_8888, true);
                 buttonIcon[noOfButtons] = new BitmapDrawable(resources,bitmapIcon);
                 buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
                 
                 noOfButtons++;
        		 // Stops at the first matching app, so each category fills at most one slot.
        		 break;                	 
        	 }
        }        
        for(ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps()){
        	//get data from each app
        	 
             if (alsGeorgieApp.getDisplayName().equals(getString(R.string.busesAppLabel).substring(8))){
                 buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
                 buttonSpoken[noOfButtons] = alsGeorgieApp.getSpokenName();
                 
                 bitmapIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_bus).copy(Bitmap.Config.ARGB_8888, true);
                 buttonIcon[noOfButtons] = new BitmapDrawable(resources,bitmapIcon);
                 buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
                 
                 noOfButtons++;
        		 break;                	 
        	 }
        }        
        for(ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps()){
        	//get data from each app
        	 
             if (alsGeorgieApp.getDisplayName().equals(getString(R.string.taxisAppLabel).substring(8))){
                 buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
                 buttonSpoken[noOfButtons] = alsGeorgieApp.getSpokenName();
                 
                 bitmapIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_taxi).copy(Bitmap.Config.ARGB_8888, true);
                 buttonIcon[noOfButtons] = new BitmapDrawable(resources,bitmapIcon);
                 buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
                 
                 noOfButtons++;
        		 break;                	 
        	 }
        }        
    }
      
    private void georgieButtonPressed(String thisButton){
        buttonPressed(thisButton);
    }

    /**
     * Uses the text currently on the view, which setTextButtonDeselected or setTextButtonSelected
     * set from buttonDisplay.
     */
    private void accessibilityButtonPressed(TextView button){
        String thisButton = button.getText().toString();

        buttonPressed(thisButton);
    }
	
	/**
	 * Searches all apps linearly and launches the first whose display name equals the label; when
	 * no name matches, nothing happens.
	 */
	private void buttonPressed(String thisButton){
       //look for application shortcut
	   
        for(ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps()){
        	//get data from each app
        	 
            if (thisButton.equals(alsGeorgieApp.getDisplayName())){
            	launchApp(alsGeorgieApp);
            	break;
            }        
        }
    }
    
    /**
     * Starts the intent stored on the app entry; a failure in startActivity is not caught here.
     */
    private void launchApp(ALSGeorgieApp alsGeorgieApp){
        startActivity(alsGeorgieApp.getIntent());  
    }

    private void homePage(){
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity forward and removes the
		// activities above it; finish then closes this one as well.
		Intent intent = new Intent(this, GeorgieMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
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
     * Each resume creates a fresh speech engine, whose onInit announces the page, and redraws page
     * 0 from freshly loaded data. Because onResume also runs right after onCreate, the engine made
     * there is shut down and replaced here.
     */
    @Override
    public void onResume() {
      super.onResume();
      if (textToSpeech != null) {
        textToSpeech.shutdown();
      }
      textToSpeech = new TextToSpeech(this, this);
      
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
    public void onStop() {
      super.onStop();
    }
    
    @Override
    public void onDestroy() {
      // Setting the static to null after shutdown makes buttonDown skip speaking.
      if (textToSpeech != null) {
        textToSpeech.shutdown();
        textToSpeech = null;
      }
      super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A passed voice data check gets a fresh engine; a failed one opens the platform's
    	// installer for speech data.
    	if (requestCode == RESULT_CHECK_TTS_DATA) {
    		if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
    			if (textToSpeech != null) {
    				textToSpeech.shutdown();
    			}
    			textToSpeech = new TextToSpeech(this, this);
    		}
    		else {
    			Intent installTTSIntent = new Intent();
    			installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	    		startActivity(installTTSIntent);
    		}
    	}
    	else{
	    	// Any other request code returns to the page saved by the last page change, then
	    	// reloads and redraws it.
	    	pageNumber = lastPageNumber;
	        setPhone();
	        loadTextButtons();
	        setButtons(pageNumber);
	        setAllButtonsDeselected();

    		onActivityResultCallback(requestCode, resultCode, data);
    	}
    }
    
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data){    
    }
    
    /**
     * Announces the page whatever the init status. With 3 buttons, 5 per page and page 0, it says
     * the screen name, then 1, the "of" word, then 1.
     */
    @Override
    public void onInit(int status) {
    	ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + 
    			(pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage-1)) / noOfButtonsPerPage));
    }	
    
    /**
     * Re-applies colours, brightness and volume and redraws the current page whenever focus is
     * gained or lost; the button list is not reloaded here.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus){
    	super.onWindowFocusChanged (hasFocus);    	    
        setPhone();
        setButtons(pageNumber);
    }    
}
