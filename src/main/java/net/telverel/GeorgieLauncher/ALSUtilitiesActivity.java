/*
 * Shows a paged screen of large text buttons, one for each of up to five utility apps found in the
 * ALSGeorgieApps registry, with Home, Previous, Next and Close controls. When the feedback type is
 * "Accessibility", ordinary click listeners launch apps and change pages. Otherwise every button
 * is made non-clickable and one touch listener on imageView works out which button lies under the
 * raw touch point. In that mode it speaks or clicks on touch-down and when the finger slides onto
 * a new button, activates on a single-finger lift, and pages on two-finger vertical swipes. All
 * screen state is held in static fields, and every redraw runs setPhone (colours and preferences),
 * then loadTextButtons (fills the button arrays), then setButtons (styles and shows one page),
 * because each step reads values the previous one sets.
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
import android.graphics.Bitmap.Config;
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
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

public class ALSUtilitiesActivity extends Activity implements OnUtteranceCompletedListener, OnInitListener{
	/**
	 * Request code that onActivityResult treats as the text-to-speech voice-data check; any other
	 * request code instead redraws the page stored in lastPageNumber.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1;
	

	private static ContentResolver contentResolver = null;
	/**
	 * Set in onCreate; the static setPhone reads window and resources, so it can only run after
	 * onCreate has assigned them.
	 */
	private static Context context=null;
	private static Window window=null;
	private static Resources resources = null;

	/**
	 * Spoken prefix of every page announcement, such as "<name> 2 of 3"; loadTextButtons reloads
	 * it from the string resources.
	 */
	private static String screenNameSpoken="";
    /**
     * pageNumber is zero-based. lastPageNumber is updated on each page change and restored when a
     * non-TTS activity result comes back.
     */
    private static int pageNumber=0, lastPageNumber=0;

    /**
     * Background view; in touch mode it carries the only touch listener, and setPhone paints the
     * background image or black onto it.
     */
    private static ImageView imageView=null;
    /**
     * Label and speech text of whatever lies under the finger at the latest touch event; each
     * event resets them to the no-button strings first.
     */
    private static String thisButtonDisplay="", thisButtonSpeech="";

	/**
	 * Receives focus at the end of setButtons, so none of the visible buttons shows a focus
	 * highlight.
	 */
	private static TextView btnNoFocus=null;
	private static TextView btn1=null, btn2=null, btn3=null, btn4=null, btn5=null, btn6=null, btn7=null;
	private static ImageButton btnHome=null, btnClose=null, btnPrevious=null, btnNext=null;

	/**
	 * buttonCount counts the distinct buttons entered since touch-down. maxButtonsPerPage matches
	 * the seven slots btn1 to btn7. noOfButtonsPerPage is replaced from preferences in onCreate
	 * and setPhone.
	 */
	private static int buttonCount=0, maxButtonsPerPage=7, noOfButtonsPerPage=5;
	/**
	 * Codes for thisButtonNo and currentButtonNo: -1 means nothing; 1000 to 1003 mean Home,
	 * Previous, Next and Close; any other value is an index into the button arrays.
	 * currentButtonNo keeps the last button entered, so a move inside the same button is ignored.
	 */
	private static int currentButtonNo=-1, thisButtonNo=-1;
	private static Typeface typeFace=null;
	private static int fontSize=0, iconSize=0;
	private static Boolean showIcons=true;
	/**
	 * downY is the base for swipe distance. It is set on touch-down and again each time buttonDown
	 * runs.
	 */
	private static float downX=0, downY=0, upX=0, upY=0;
	/**
	 * buttonDownTime and speechFinishedTime drive activation timing. A null speechFinishedTime
	 * means the speech for the current button has not finished, so a release does nothing.
	 */
	private static Calendar buttonDownTime=null, speechFinishedTime=null,
			twoFingerDownTime=null, twoFingerUpTime=null, buttonUpTime=null;
    /**
     * noOfFingers counts pointers now down. twoFinger stays true from the second pointer until the
     * next ACTION_DOWN, so lifting after any two-finger moment never activates a button.
     */
    private static int noOfFingers=0;
    private static Boolean oneFinger=false;
    private static Boolean twoFinger=false;
    private static int resumeCount = 0;

	/**
	 * Filter mode used only by the fallback colour-scheme branch; setTextButtonDeselected changes
	 * it to DST for the listed schemes.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
	private static Boolean optionsMenuDisplayed = false;

    public static ALSSettings alsSettings=null;
    public static ALSPreferences alsPreferences=null;
    public static ALSHelper alsHelper=null;
    public static ALSColors alsColors=null;
    
    /**
     * Index into the ALSColors arrays; values 0, 5 and 15 to 19 also choose a matte button
     * drawable.
     */
    private static int colorScheme=0;
    private static int selectedTextColor=0, selectedBackground=0,
    		deselectedTextColor=0, deselectedBackground=0;

    private static int volume=0;
    private static String mode=null, userLevel=null;
    private static String feedbackType=null;

    /**
     * Replaced in onResume and after a successful voice-data check; the previous engine is shut
     * down before each replacement.
     */
    public static TextToSpeech textToSpeech = null;
    private static AudioManager audioManager=null;
    public static Vibrator vibrator=null;
    private static int isAccessibilityEnabled=0;
    private static String enabledAccessibilityProviders="";

    /**
     * Only the newest timer matters: startButtonPressTimer cancels a running one before it starts
     * another.
     */
    private ALSButtonPressTimer alsButtonPressTimer=null;
    
    // Buttons
    private static int maxButtons = 20;
    /**
     * Parallel arrays indexed by button number, holding 20 entries. loadTextButtons fills at most
     * five of them and never clears the rest, so every reader checks the index against noOfButtons
     * first.
     */
    private static String[] buttonDisplay=new String[maxButtons];
    private static String[] buttonSpoken=new String[maxButtons];
    private static String[] buttonData=new String[maxButtons];
    private static Drawable[] buttonIcon=new Drawable[maxButtons];
    /**
     * Number of valid entries in the button arrays. It drives paging, visibility and the page
     * total.
     */
    private static int noOfButtons=0;
    private static ArrayList<ALSGeorgieApp> alsGeorgieApps=null;


    /**
     * Builds the button list in a fixed order: camera, OCR, object recognition, colour detection,
     * voice notes. Each block searches the registry for an app whose display name equals a label
     * resource with its first eight characters removed, so every label must be at least eight
     * characters long. An app missing from the registry is skipped, so noOfButtons ends between 0
     * and 5 and later buttons move up into the gap.
     */
    private void loadTextButtons() {

    	iconSize=ALSHelper.getButtonIconSize();
		// The font size depends on how many buttons the preferences place on a page, so fewer
		// buttons per page give larger text.
		fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());

        typeFace = Typeface.createFromAsset(context.getAssets(),ALSPreferences.getTypeFace());
        screenNameSpoken = getString(R.string.utilitiesCategoryScreenSpoken);

        // Initialise Button Properties
        // ================================

        noOfButtons=0;
        // First of five searches. Each adds at most one button and writes at slot noOfButtons, so
        // the order of these blocks is the order on screen.
        for(ALSGeorgieApp alsGeorgieApp: ALSGeorgieApps.getALSGeorgieApps()) {
            // The comparison is exact and case-sensitive. A registry name that differs from the
            // trimmed label in any character leaves the app out.
            if(alsGeorgieApp.getDisplayName().equals(getString(R.string.cameraAppLabel).substring(8))){
                buttonDisplay[noOfButtons]=alsGeorgieApp.getDisplayName();
		        buttonSpoken[noOfButtons]=alsGeorgieApp.getSpokenName();

		        // copy(Config.ARGB_8888, true) gives a separate mutable bitmap for this button.
		        // setBounds is required because setCompoundDrawables draws the icon at its current
		        // bounds, and a drawable without bounds would not show.
		        Bitmap mutableIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_camera).copy(Config.ARGB_8888, true);
                buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableIcon);
   		        buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);

                  noOfButtons++;
                // Stops at the first match, so duplicate registry entries still give only one
                // button.
                break;
                }
            }
        for(ALSGeorgieApp alsGeorgieApp: ALSGeorgieApps.getALSGeorgieApps()) {
            if(alsGeorgieApp.getDisplayName().equals(getString(R.string.ocrAppLabel).substring(8))){
                buttonDisplay[noOfButtons]=alsGeorgieApp.getDisplayName();
		        buttonSpoken[noOfButtons]=alsGeorgieApp.getSpokenName();

		        Bitmap mutableIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_ocr).copy(Config.ARGB_8888, true);
                buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableIcon);
   		        buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);

                  noOfButtons++;
                break;
                }
            }
        for(ALSGeorgieApp alsGeorgieApp: ALSGeorgieApps.getALSGeorgieApps()) {
            if(alsGeorgieApp.getDisplayName().equals(getString(R.string.objectRecognitionAppLabel).substring(8))){
                buttonDisplay[noOfButtons]=alsGeorgieApp.getDisplayName();
		        buttonSpoken[noOfButtons]=alsGeorgieApp.getSpokenName();

		        Bitmap mutableIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_objects).copy(Config.ARGB_8888, true);
                buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableIcon);
   		        buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);

                  noOfButtons++;
                break;
                }
            }
        for(ALSGeorgieApp alsGeorgieApp: ALSGeorgieApps.getALSGeorgieApps()) {
            if(alsGeorgieApp.getDisplayName().equals(getString(R.string.colorDetectionAppLabel).substring(8))){
                buttonDisplay[noOfButtons]=alsGeorgieApp.getDisplayName();
		        buttonSpoken[noOfButtons]=alsGeorgieApp.getSpokenName();

		        Bitmap mutableIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_colors).copy(Config.ARGB_8888, true);
                buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableIcon);
   		        buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);

                  noOfButtons++;
                break;
                }
            }
        for(ALSGeorgieApp alsGeorgieApp: ALSGeorgieApps.getALSGeorgieApps()) {
            if(alsGeorgieApp.getDisplayName().equals(getString(R.string.voiceNotesAppLabel).substring(8))){
                buttonDisplay[noOfButtons]=alsGeorgieApp.getDisplayName();
		        buttonSpoken[noOfButtons]=alsGeorgieApp.getSpokenName();

		        Bitmap mutableIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_voice_notes).copy(Config.ARGB_8888, true);
                buttonIcon[noOfButtons] = new BitmapDrawable(resources, mutableIcon);
   		        buttonIcon[noOfButtons].setBounds(0,0, iconSize, iconSize);

                  noOfButtons++;
                break;
                }
            }

    }

    /**
     * Finds the app by display name and launches the first match. A name that matches no
     * registered app does nothing.
     */
    private void buttonPressed(String buttonDisplay) {

        // Button pressed - use buttonDisplay as discriminator

        for(ALSGeorgieApp alsGeorgieApp: ALSGeorgieApps.getALSGeorgieApps()) {
            if (buttonDisplay.equals(alsGeorgieApp.getDisplayName())) {
                launchApp(alsGeorgieApp);
                break;
            }
        }

    }

    /**
     * Uses the text currently shown on the button, which setTextButtonDeselected copied from
     * buttonDisplay for the current page.
     */
    private void accessibilityButtonPressed(TextView button) {
	
        buttonPressed(button.getText().toString());

	}

    /**
     * Touch-mode entry point. buttonUp passes in thisButtonDisplay, the label found by the hit
     * test.
     */
    private void georgieButtonPressed(String button) {
	
        buttonPressed(button);

    }


	/**
	 * Starts the app's intent but leaves this activity running, so returning to it runs onResume,
	 * which resets to page 1.
	 */
	private void launchApp(ALSGeorgieApp alsGeorgieApp) {
		/*
		 * Launch Georgie App 
		 */
		Intent intent = alsGeorgieApp.getIntent();
		startActivity(intent);
	}
	
    /**
     * Empty hook, called last in onActivityResult for request codes other than the TTS check.
     */
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Order matters: the helper and preferences must exist before setPhone and loadTextButtons,
     * and the accessibility check can change the feedback type that decides between the two input
     * modes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alsbuttons);

        context=this;
        window=getWindow();
        resources = getResources();
		
		alsHelper= new ALSHelper(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Records the screen size; the two-finger swipe test in the touch listener scales its
		// thresholds by ALSHelper.getScreenHeight().
		ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

		// alsPreferences and alsSettings both read this same preference store.
		SharedPreferences sharedPreferences = getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE |Context.MODE_WORLD_WRITEABLE);
		alsPreferences=new ALSPreferences(sharedPreferences);

	    alsSettings=new ALSSettings(sharedPreferences);
        alsColors=new ALSColors();
        colorScheme = alsPreferences.getColorScheme();

        WindowManager.LayoutParams layout = getWindow().getAttributes();
		// screenBrightness expects 0 to 1, so the setting level is divided by 255; a level of 128
		// gives about 0.5.
		layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255f;										
		getWindow().setAttributes(layout);

		// Disable the keyguard and keep the screen on
		// ================================================
		
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		
		// Disabling the keyguard together with these window flags lets the screen turn on and
		// appear over the lock screen, and keeps it lit while the activity is shown.
		KeyguardManager.KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock(Context.KEYGUARD_SERVICE);
		keyguardLock.disableKeyguard();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON 
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON 
		        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
		        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
		        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // These values are read again in setPhone; here they set the music volume at once, and
        // only when it differs, with no flags, so no volume UI appears.
        volume=alsSettings.getVolumeLevel(alsPreferences.getVolume());
        mode=alsPreferences.getMode();
        userLevel=alsPreferences.getUserLevel();
        feedbackType=alsPreferences.getFeedbackType();
        noOfButtonsPerPage = alsPreferences.getNoOfButtons();

        audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        if(volume!=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } 

        vibrator=(Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		// The engine calls onInit once it is ready, and onInit speaks the page announcement.
		textToSpeech=new TextToSpeech(this, this);

		resources = getResources();

        imageView=(ImageView)findViewById(R.id.alsbuttons);
        
        btnNoFocus=(TextView)findViewById(R.id.btnNoFocus);
        btn1=(TextView)findViewById(R.id.btn1);
        btn2=(TextView)findViewById(R.id.btn2);
        btn3=(TextView)findViewById(R.id.btn3);
        btn4=(TextView)findViewById(R.id.btn4);
        btn5=(TextView)findViewById(R.id.btn5);
        btn6=(TextView)findViewById(R.id.btn6);
        btn7=(TextView)findViewById(R.id.btn7);

	    btnHome=(ImageButton)findViewById(R.id.btnHome);
	    // Each image button gets a content description so a screen reader can name it.
	    btnHome.setImageResource(R.drawable.ic_home_white);
	    btnHome.setContentDescription(getString(R.string.homeButtonSpoken));

	    btnPrevious=(ImageButton)findViewById(R.id.btnPrevious);
   	    btnPrevious.setImageResource(R.drawable.ic_previous_white);
  	    btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));

	    btnNext=(ImageButton)findViewById(R.id.btnNext);
	    btnNext.setImageResource(R.drawable.ic_next_white);
	    btnNext.setContentDescription(getString(R.string.nextButtonSpoken));

	    btnClose=(ImageButton)findViewById(R.id.btnClose);
	    btnClose.setImageResource(R.drawable.ic_close_white);
	    btnClose.setContentDescription(getString(R.string.closeButtonSpoken));

	    //Accessibility Stuff
	    isAccessibilityEnabled=Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED,0);
	    // Without system accessibility, the helper level is set to 1 and the preferences are
	    // saved.
	    if(isAccessibilityEnabled==0){
	         // Accessibility is not enabled
            alsHelper.setAccessibilityLevel(1);
            alsPreferences.savePreferences();
	    }
	    else{
	         // Accessibility is enabled
	         enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), 
	           Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
	         // The SDK check does not test whether explore-by-touch is actually on. On Android 4.0
	         // or later with accessibility enabled, the feedback type is always switched to
	         // "Accessibility".
	         Boolean isExploreByTouchEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	         if(isExploreByTouchEnabled){
	        	 // Android 4.0 or later: switch to accessibility feedback
                alsHelper.setAccessibilityLevel(3);
                alsPreferences.setFeedbackType("Accessibility");
                alsPreferences.savePreferences();
	         } else {
            	 // Other Android versions
                alsHelper.setAccessibilityLevel(2);
	         }
	    }

        // setPhone re-reads feedbackType from preferences, so the test below sees any change the
        // accessibility block just saved.
        pageNumber=0;
        setPhone();
        loadTextButtons();
        setButtons(pageNumber);

    	// Accessibility mode: the screen reader turns touches into clicks, so each view gets an
    	// ordinary click listener and the custom hit testing is not used.
    	if(feedbackType.equals("Accessibility")) {

	        // Button 1
	 		// ========
	        btn1.setOnClickListener(
	             new OnClickListener() {
	                 // Each slot reports its own TextView, and the app is looked up from that
	                 // view's visible text.
	                 public void onClick(View view) {
	      				accessibilityButtonPressed(btn1);
	                 }
	             }
	        );  
            
            // Button 2
	 		// ========
	        btn2.setOnClickListener(
	             new OnClickListener() {
	                 public void onClick(View view) {
	      				accessibilityButtonPressed(btn2);
	                 }
	             }
	        );  
	        
            // Button 3
	 		// ========
	        btn3.setOnClickListener(
	             new OnClickListener() {
	                 public void onClick(View view) {
	      				accessibilityButtonPressed(btn3);
	                 }
	             }
	        );  
	        
            // Button 4
	 		// ========
	        btn4.setOnClickListener(
	             new OnClickListener() {
	                 public void onClick(View view) {
	      				accessibilityButtonPressed(btn4);
	                 }
	             }
	        );  
	        
            // Button 5
	 		// ========
	        btn5.setOnClickListener(
	             new OnClickListener() {
	                 public void onClick(View view) {
	      				accessibilityButtonPressed(btn5);
	                 }
	             }
	        );  
	        
            // Button 6
	 		// ========
	        btn6.setOnClickListener(
	             new OnClickListener() {
	                 public void onClick(View view) {
	      				accessibilityButtonPressed(btn6);
	                 }
	             }
	        );  
	        
            // Button 7
	 		// ========
	        btn7.setOnClickListener(
	             new OnClickListener() {
	                 public void onClick(View view) {
	      				accessibilityButtonPressed(btn7);
	                 }
	             }
	        );  
	        
            // Button Home
	 		// ===========
	        btnHome.setOnClickListener(
	             new OnClickListener() {
	                 public void onClick(View view) {
	      				homePage();
	                 }
	             }
	        );  
	        
            // Button Previous
	 		// ===============
	        btnPrevious.setOnClickListener(
	             new OnClickListener() {
	                 public void onClick(View view) {
	      				previousPage();
	                 }
	             }
	        );  
	        
            // Button Next
	 		// ===========
	        btnNext.setOnClickListener(
	             new OnClickListener() {
	                 public void onClick(View view) {
	      				nextPage();
	                 }
	             }
	        );  
	        
            // Button Close
	 		// ============
	        btnClose.setOnClickListener(
	             new OnClickListener() {
	                 public void onClick(View view) {
	      				closePage();
	                 }
	             }
	        );  
    	} else {
    		// All buttons are made non-clickable and non-long-clickable, so taps on them trigger
    		// no clicks; input is handled by the touch listener on imageView instead.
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

	        // Runs the full hit test on every event and then acts by action type. The test order
	        // is slots 1 to 7, Home, Previous, Next, Close; a later match overwrites an earlier
	        // one, so if two areas overlap the last one wins.
	        imageView.setOnTouchListener(new OnTouchListener() {

				@SuppressWarnings("deprecation")
				public boolean onTouch(View v, MotionEvent event) {

                    // Get event type
                    final int action = event.getAction();
                    // Raw coordinates are screen-absolute, which matches getLocationOnScreen
                    // below. getRawX and getRawY report the first pointer.
                    int xpos = (int)event.getRawX();
                    int ypos = (int)event.getRawY();

                    int[] screenpos = new int[2];

					// The margin narrows the horizontal hit area on both sides, not the vertical.
					// A button at x=100 that is 300 pixels wide, with a margin of 20, responds
					// only from 120 to 380.
					int margin = alsSettings.getMargin(); 
        			int x1, x2, y1, y2;
        			
        			// Masking strips the pointer index, so the second-finger down and up events
        			// compare equal to ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        			int motion = (action & MotionEvent.ACTION_MASK);
        			
                    // ButtonId determined by position

                    //Default values
                    thisButtonNo = -1;
                    thisButtonDisplay = getString(R.string.noButtonDisplay);
                    thisButtonSpeech = getString(R.string.noButtonSpoken);

                    // Button 1

                    btn1.getLocationOnScreen(screenpos);
   	    			x1 = screenpos[0]+margin;
        			x2 = screenpos[0]+btn1.getWidth()-margin;
        			y1 = screenpos[1];
        			y2 = screenpos[1]+btn1.getHeight();
        			
                    if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
                        // The slot maps to an array index: on page 1 with 5 buttons per page, slot
                        // 0 is index 5. If the index reaches noOfButtons, thisButtonNo still holds
                        // it, but the label, speech and highlight stay at the no-button defaults.
                        thisButtonNo=(pageNumber*noOfButtonsPerPage)+0;
                    	if(thisButtonNo<noOfButtons) {
                            thisButtonDisplay=buttonDisplay[thisButtonNo];
		  		       		thisButtonSpeech=buttonSpoken[thisButtonNo];

                            setAllButtonsDeselected();
		  		        	setTextButtonSelected(btn1, thisButtonNo);
                    		}
                    	}

                    // Button 2
		        	if(noOfButtonsPerPage>1) {

                        btn2.getLocationOnScreen(screenpos);
	    	    		x1 = screenpos[0]+margin;
	                	x2 = screenpos[0]+btn2.getWidth()-margin;
	                	y1 = screenpos[1];
	                	y2 = screenpos[1]+btn2.getHeight();
                    		
                        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
                            thisButtonNo=(pageNumber*noOfButtonsPerPage)+1;
                 			if(thisButtonNo<noOfButtons) {
                                thisButtonDisplay=buttonDisplay[thisButtonNo];
                                thisButtonSpeech=buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
			  		        	setTextButtonSelected(btn2, thisButtonNo);
                                }
                            }
                        }

                    //Button 3
			        if(noOfButtonsPerPage>2) {

                        btn3.getLocationOnScreen(screenpos);
			    		x1 = screenpos[0]+margin;
			    		x2 = screenpos[0]+btn3.getWidth()-margin;
			        	y1 = screenpos[1];
			    		y2 = screenpos[1]+btn3.getHeight();

                        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
                            thisButtonNo=(pageNumber*noOfButtonsPerPage)+2;
                            if(thisButtonNo<noOfButtons) {
                                thisButtonDisplay=buttonDisplay[thisButtonNo];
		  		       			thisButtonSpeech=buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
			  		        	setTextButtonSelected(btn3, thisButtonNo);
                                }
                            }
                        }

                    //Button 4
			        if(noOfButtonsPerPage>3) {
                        btn4.getLocationOnScreen(screenpos);
			    		x1 = screenpos[0]+margin;
			    		x2 = screenpos[0]+btn4.getWidth()-margin;
			        	y1 = screenpos[1];
			    		y2 = screenpos[1]+btn4.getHeight();
                        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
                            thisButtonNo=(pageNumber*noOfButtonsPerPage)+3;
                            if(thisButtonNo<noOfButtons) {
                                thisButtonDisplay=buttonDisplay[thisButtonNo];
		  		       			thisButtonSpeech=buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
			  		        	setTextButtonSelected(btn4, thisButtonNo);
                                }
                            }
                        }
			        
                    //Button 5
			        if(noOfButtonsPerPage>4) {
                        btn5.getLocationOnScreen(screenpos);
			  			x1 = screenpos[0]+margin;
			  			x2 = screenpos[0]+btn5.getWidth()-margin;
			        	y1 = screenpos[1];
			  			y2 = screenpos[1]+btn5.getHeight();
                        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
                            thisButtonNo=(pageNumber*noOfButtonsPerPage)+4;
                            if(thisButtonNo<noOfButtons) {
                                thisButtonDisplay=buttonDisplay[thisButtonNo];
		  		       			thisButtonSpeech=buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
			  		        	setTextButtonSelected(btn5, thisButtonNo);
                                }
                            }
			        }

                    //Button 6
			        if(noOfButtonsPerPage>5) {
                        btn6.getLocationOnScreen(screenpos);
			  			x1 = screenpos[0]+margin;
			  			x2 = screenpos[0]+btn6.getWidth()-margin;
			        	y1 = screenpos[1];
			  			y2 = screenpos[1]+btn6.getHeight();
                        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
                            thisButtonNo=(pageNumber*noOfButtonsPerPage)+5;
                            if(thisButtonNo<noOfButtons) {
                                thisButtonDisplay=buttonDisplay[thisButtonNo];
		  		       			thisButtonSpeech=buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
			  		        	setTextButtonSelected(btn6, thisButtonNo);
                                }
                            }
			        }

                    //Button 7
			        if(noOfButtonsPerPage>6) {
                        btn7.getLocationOnScreen(screenpos);
			  			x1 = screenpos[0]+margin;
			  			x2 = screenpos[0]+btn7.getWidth()-margin;
			        	y1 = screenpos[1];
			  			y2 = screenpos[1]+btn7.getHeight();
                        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
                            thisButtonNo=(pageNumber*maxButtonsPerPage)+6;
                            if(thisButtonNo<noOfButtons) {
                                thisButtonDisplay=buttonDisplay[thisButtonNo];
		  		       			thisButtonSpeech=buttonSpoken[thisButtonNo];

                                setAllButtonsDeselected();
			  		        	setTextButtonSelected(btn7, thisButtonNo);
                                }
                            }
			        }

	        		   
			        // Button Home

                    btnHome.getLocationOnScreen(screenpos);
		  			// Home and Close use their full width with no margin, unlike the text buttons
		  			// and the arrows.
		  			x1 = screenpos[0];
		  			x2 = screenpos[0]+btnHome.getWidth();
		        	y1 = screenpos[1];
		  			y2 = screenpos[1]+btnHome.getHeight();
                    if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
                        // The fixed codes 1000 to 1003 are routed to homePage, previousPage,
                        // nextPage and closePage in buttonUp.
                        thisButtonNo=1000;
                        thisButtonDisplay=getString(R.string.homeButtonDisplay);
                        thisButtonSpeech=getString(R.string.homeButtonSpoken);

                        setAllButtonsDeselected();
		        	}
                    
			        // Button Previous
			        if(pageNumber>0) {

                        btnPrevious.getLocationOnScreen(screenpos);
			  			x1 = screenpos[0]+margin;
			  			x2 = screenpos[0]+btnPrevious.getWidth()-margin;
			        	y1 = screenpos[1];
			  			y2 = screenpos[1]+btnPrevious.getHeight();
                        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
                            thisButtonNo=1001;
                            thisButtonDisplay=getString(R.string.previousButtonDisplay);
                            thisButtonSpeech=getString(R.string.previousButtonSpoken);
   	                        setAllButtonsDeselected();
			  		    	    }
			  		    	}
		        	
			        // Button Next
			        if(pageNumber<(noOfButtons-1)/noOfButtonsPerPage) {
                        btnNext.getLocationOnScreen(screenpos);
			  			x1 = screenpos[0]+margin;
			  			x2 = screenpos[0]+btnNext.getWidth()-margin;
			        	y1 = screenpos[1];
			  			y2 = screenpos[1]+btnNext.getHeight();
                        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
                            thisButtonNo=1002;
                            thisButtonDisplay=getString(R.string.nextButtonDisplay);
                            thisButtonSpeech=getString(R.string.nextButtonSpoken);
   	                        setAllButtonsDeselected();
			  		    	    }
			  		    	}
		        	
			        // Button Close

                    btnClose.getLocationOnScreen(screenpos);
			    	x1 = screenpos[0];
			    	x2 = screenpos[0]+btnClose.getWidth();
			    	y1 = screenpos[1];
			    	y2 = screenpos[1]+btnClose.getHeight();
                    if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
                        thisButtonNo=1003;
                        thisButtonDisplay=getString(R.string.closeButtonDisplay);
                        thisButtonSpeech=getString(R.string.closeButtonSpoken);

                        setAllButtonsDeselected();
			        	}

				    // A new gesture resets the finger count, the two-finger flag and the slide
				    // counter. Speech or a click starts only when the finger lands on something.
				    if (motion == MotionEvent.ACTION_DOWN) {
				    	currentButtonNo=thisButtonNo;
				    	noOfFingers=1;
				    	twoFinger=false;
				    	downX=xpos;
				    	downY=ypos;
				    	buttonCount=1;
				    
    				    if(thisButtonNo>-1) {
    				    	buttonDown(xpos, ypos);
				
                            // Play buttondown earcon if using button click feedback
    				    	if(alsPreferences.getFeedbackType().equals("Click")) {
    				    		// The earcon is registered again before each play. QUEUE_FLUSH
    				    		// cuts off any sound still playing, so the click is heard at once.
    				    		textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                                textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
    				    		}
    				    	}
    				    }

			        // A second pointer marks the gesture as a swipe, which blocks activation on
			        // lift.
			        if (motion == MotionEvent.ACTION_POINTER_DOWN) {
				    	noOfFingers=noOfFingers+1;
				    	twoFinger=true;
			        	}

			        // Sliding with one finger onto a different button announces it again and
			        // increases buttonCount. Moving within the same button, or over empty space,
			        // does nothing here.
			        if (motion == MotionEvent.ACTION_MOVE && noOfFingers==1
			        		&& thisButtonNo>-1 && thisButtonNo!=currentButtonNo) {

			        	currentButtonNo=thisButtonNo;

		                buttonCount=buttonCount+1;
	    		    	buttonDown(xpos, ypos);

				    	if(alsPreferences.getFeedbackType().equals("Click") && thisButtonNo>-1) {
				    		textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                            // QUEUE_ADD plays this click after what is queued; buttonDown has just
                            // flushed the queue with the new speech, so the click follows that
                            // speech.
                            textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
				    		}
			        	}

			        // Every lift clears the highlight. Only a gesture that stayed single-finger
			        // the whole time reaches buttonUp.
			        if (motion == MotionEvent.ACTION_UP) {
				    	if(alsPreferences.getFeedbackType().equals("Click") && thisButtonNo>-1) {
				    		textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
                            textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
				    		}
    				    
			    		setAllButtonsDeselected();

			    		if(noOfFingers==1 && !twoFinger) {
			    			buttonUp(xpos, ypos);
			    			}
			        	buttonCount=0;
			    		noOfFingers=0;
			        	}

			        // The swipe is judged when a second finger lifts, by the vertical distance
			        // from downY. With a screen height of 1920 and a fraction of 0.25, a move of
			        // more than 480 pixels down goes back a page and one of more than 480 up goes
			        // forward.
			        if (motion == MotionEvent.ACTION_POINTER_UP) {
					    noOfFingers=noOfFingers-1;
					    if(ypos-downY>ALSHelper.getScreenHeight()*alsSettings.getDownSwipePercentage()) {
					    	previousPage();
					    	}
					    else
					    if(downY-ypos>ALSHelper.getScreenHeight()*alsSettings.getUpSwipePercentage()) {
					    	nextPage();
					    	}
			        	}

					// A finger over empty space clears any highlight left from the button it just
					// left.
					if(thisButtonNo==-1) {
						setAllButtonsDeselected();
						}

				    // Consuming every event keeps this view receiving the rest of the gesture,
				    // including moves and the pointer up and down events.
				    return true;
				    }
				});    
     
    	}

    }

	// Accessibility Stuff
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event){
	    /* Stops Accessibility (screen-reader in android) from reading prog out */
	    return true;
	    }

	/**
	 * Passes the key to the normal handlers but reports every key as handled, whatever those
	 * handlers return.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		super.dispatchKeyEvent(event);
		return true;
		}

	/**
	 * A long press on Home is consumed; every other long press goes to the default handling.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME){
			return true;
			}
		else{
			return super.onKeyLongPress(keyCode, event);
			}
		}
	
	// Swallow first presses of the search and volume keys
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Only the first event of a press is swallowed; repeat events from holding the key fall
		// through to super.onKeyDown.
		if ((keycode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
			|| ((keycode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0))
			|| ((keycode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0))
			){
			return true;
			}
		return super.onKeyDown(keycode, event);
		}

    /**
     * Static, and it relies on alsPreferences, alsColors, window, audioManager and imageView, so
     * it may run only after onCreate has set them. It reloads colours, brightness, volume and the
     * cached preference values, and applies them.
     */
    private static void setPhone() {
    	
    	colorScheme=alsPreferences.getColorScheme();

    	// Set colours
    	if(alsPreferences.getBrightness().equals("Off")) {
        	// A brightness of "Off" makes every colour black; setButtons and the navigation
        	// setters also hide all controls in that case.
        	selectedTextColor=Color.BLACK;
        	deselectedTextColor=Color.BLACK;
        	selectedBackground=Color.BLACK;
        	deselectedBackground=Color.BLACK;    		
    	} else {
        	selectedTextColor=alsColors.selectedTextColor[colorScheme];
        	deselectedTextColor=alsColors.deselectedTextColor[colorScheme];
        	selectedBackground=alsColors.selectedBackground[colorScheme];
        	deselectedBackground=alsColors.deselectedBackground[colorScheme];
    	}

    	// Set screen brightness
       	WindowManager.LayoutParams layout = window.getAttributes();
		layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255f;										
		window.setAttributes(layout);   		
    	
    	// Set sound volume
    	
        volume=alsSettings.getVolumeLevel(alsPreferences.getVolume());
        mode=alsPreferences.getMode();
        userLevel=alsPreferences.getUserLevel();
        feedbackType=alsPreferences.getFeedbackType();
        noOfButtonsPerPage = alsPreferences.getNoOfButtons();

        if(volume!=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } 

        // An all-transparent (0) deselected background shows the user's background image from a
        // folder under external storage. Any other value, including the all-black colours of "Off"
        // mode, gives a plain black background.
        if (deselectedBackground==0) {
        	String backgroundImage = alsPreferences.getBackgroundImage();
        	if(backgroundImage!=null) {
    		    Bitmap bgImage= BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/Georgie/etc/"+backgroundImage);
    		    BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bgImage);
       	        imageView.setBackgroundDrawable(bitmapDrawable);
        		}
    	} else {
            imageView.setBackgroundColor(Color.BLACK);
    	}	
 
    }

	
	/**
	 * Each slot ends in one of three states: GONE when it lies beyond the page size, so it takes
	 * no layout space; INVISIBLE when no button exists at its index or brightness is "Off", so it
	 * keeps its space; otherwise styled and VISIBLE. With 5 buttons, 2 per page, on page 2: slot 1
	 * shows index 4, slot 2 (index 5) is invisible, and slots 3 to 7 are gone.
	 */
	private void setButtons(int pageNo) { 
  		
 		// Button 1
        if(noOfButtonsPerPage>0) {

        	if(noOfButtonsPerPage*pageNo+0<noOfButtons 
        			&& !alsPreferences.getBrightness().equals("Off")) {

        		setTextButtonDeselected(btn1, noOfButtonsPerPage*pageNo+0);
        		btn1.setVisibility(View.VISIBLE);

        		}        		
        	else {
        		btn1.setVisibility(View.INVISIBLE);
        		}
        	} 
     	else {
    		btn1.setVisibility(View.GONE);
    		}

 		// Button 2
        if(noOfButtonsPerPage>1) {
            if(noOfButtonsPerPage*pageNo+1<noOfButtons 
            			&& !alsPreferences.getBrightness().equals("Off")) {
        		setTextButtonDeselected(btn2, noOfButtonsPerPage*pageNo+1);
        		btn2.setVisibility(View.VISIBLE);
        		}        		
        	else {
        		btn2.setVisibility(View.INVISIBLE);
        		}
        	}
     	else {
    		btn2.setVisibility(View.GONE);
    		}

 		// Button 3
        if(noOfButtonsPerPage>2) {
            if(noOfButtonsPerPage*pageNo+2<noOfButtons 
            			&& !alsPreferences.getBrightness().equals("Off")) {
        		setTextButtonDeselected(btn3, noOfButtonsPerPage*pageNo+2);
        		btn3.setVisibility(View.VISIBLE);
        		}        		
        	else {
        		btn3.setVisibility(View.INVISIBLE);
        		}
        	}
     	else {
    		btn3.setVisibility(View.GONE);
    		}

 		// Button 4
        if(noOfButtonsPerPage>3) {
            if(noOfButtonsPerPage*pageNo+3<noOfButtons 
            			&& !alsPreferences.getBrightness().equals("Off")) {
        		setTextButtonDeselected(btn4, noOfButtonsPerPage*pageNo+3);
        		btn4.setVisibility(View.VISIBLE);
        		}        		
        	else {
        		btn4.setVisibility(View.INVISIBLE);
        		} 
        	} 
     	else {
    		btn4.setVisibility(View.GONE);
    		}

 		// Button 5
        if(noOfButtonsPerPage>4) {
            if(noOfButtonsPerPage*pageNo+4<noOfButtons 
            			&& !alsPreferences.getBrightness().equals("Off")) {
        		setTextButtonDeselected(btn5, noOfButtonsPerPage*pageNo+4);
        		btn5.setVisibility(View.VISIBLE);
        		}        		
        	else {
        		btn5.setVisibility(View.INVISIBLE);
        		}
        	} 
     	else {
    		btn5.setVisibility(View.GONE);
    		}

 		// Button 6
        if(noOfButtonsPerPage>5) {
            if(noOfButtonsPerPage*pageNo+5<noOfButtons 
            			&& !alsPreferences.getBrightness().equals("Off")) {
        		setTextButtonDeselected(btn6, noOfButtonsPerPage*pageNo+5);
        		btn6.setVisibility(View.VISIBLE);
        		}        		
        	else {
        		btn6.setVisibility(View.INVISIBLE);
        		}
        	} 
     	else {
    		btn6.setVisibility(View.GONE);
    		}

 		// Button 7
        if(noOfButtonsPerPage>6) {
            if(noOfButtonsPerPage*pageNo+6<noOfButtons 
            			&& !alsPreferences.getBrightness().equals("Off")) {
        		setTextButtonDeselected(btn7, noOfButtonsPerPage*pageNo+6);
        		btn7.setVisibility(View.VISIBLE);
        		}        		
        	else {
        		btn7.setVisibility(View.INVISIBLE);
        		}
        	} 
     	else {
    		btn7.setVisibility(View.GONE);
    		}
 		
        // The navigation buttons follow the same page and brightness rules, so the arrows appear
        // only where paging is possible.
        setHomeButton();
        setPreviousButton(btnPrevious, pageNo);
        setNextButton(btnNext, pageNo);
        setCloseButton();


        // Move focus off the visible buttons
        btnNoFocus.requestFocus();
		}
		
	/**
	 * Ignores indices at or past noOfButtons. The icon drawable is shared per button and tinted in
	 * place, so this tint stays until setTextButtonDeselected tints it again.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo) {

        if(buttonNo<noOfButtons) {

		        button.setText(buttonDisplay[buttonNo]);
		        button.setContentDescription(buttonSpoken[buttonNo]);
		        button.setTypeface(typeFace);
		        button.setTextSize(fontSize);
		        button.setTextColor(selectedTextColor);
		        button.setBackgroundColor(selectedBackground);

	  			if(alsPreferences.getShowIcons()) {
		        	buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
                    // Fewer than three buttons per page puts the icon above the text, centred.
                    // Otherwise the icon sits beside the text, on the side chosen by the country
                    // setting.
                    if (alsPreferences.getNoOfButtons() < 3) {
                        button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                        button.setGravity(Gravity.CENTER);
                    } else if(GeorgieMainActivity.configuredForCountry.equals("AE")) {
                    	// Right-to-left layout: icon on the right
                    	button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
                    	button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);                    	
                    } else {
                        button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				    		}
			    	} else {
			    		button.setGravity(Gravity.CENTER);
			    		}

			    	// The listed schemes replace the plain background colour with a matte drawable
			    	// tinted by MULTIPLY; schemes 0 and 17 both use the blue one. Any other scheme
			    	// keeps the plain colour set above and filters it with porterDuffMode.
			    	if(colorScheme==0) {
			    		// Blue
				 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			    		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			    		} else
			    	if (colorScheme==5) {
			    		// Black
				 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			    		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			    		} else
				    if (colorScheme==15) {
				    	// Red
				 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				    	button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
				    	} else
				    if(colorScheme==16) {
				    	// Green
				 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			    		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			    		} else
				    if(colorScheme==17) {
				    	// Blue
				 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			    		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			    		} else
				    if(colorScheme==18) {
				    	// Orange
				 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			    		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			    		} else
				    if(colorScheme==19) {
				    	// Pink
				 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			    		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			    		} else {
				        button.setPadding(2, 0, 0, 0);
				 		// porterDuffMode is changed only by setTextButtonDeselected, and only to
				 		// DST for the listed schemes, so for any other scheme it stays at its
				 		// initial DST_ATOP unless a listed scheme ran earlier.
				 		button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
			   			}	        
	     
    		}
    	}

	/**
	 * Mirrors setTextButtonSelected with the deselected colours. For the matte schemes the
	 * drawable is set with no tint, so only a selected button shows the scheme's background
	 * colour.
	 */
	private void setTextButtonDeselected(TextView button, int buttonNo) {

        if(buttonNo<noOfButtons) {
	        	
	        	button.setText(buttonDisplay[buttonNo]);
		        button.setContentDescription(buttonSpoken[buttonNo]);
		        button.setTypeface(typeFace);
		        button.setTextSize(fontSize);
		        button.setTextColor(deselectedTextColor);
		        button.setBackgroundColor(deselectedBackground);

		        if(alsPreferences.getShowIcons()) {
		        	// Re-tinting here undoes the selected tint left on the same shared icon
		        	// drawable.
		        	buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);
                    if (alsPreferences.getNoOfButtons() < 3) {
                        button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                        button.setGravity(Gravity.CENTER);
                    } else if(GeorgieMainActivity.configuredForCountry.equals("AE")) {
                    	// Right-to-left layout: icon on the right
                    	button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
                    	button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);                    	
                    } else {
                        button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL); 
		        		}	        	
		        	} else {
		        		button.setGravity(Gravity.CENTER);
		        		}	        	

		        if(colorScheme==0) {
		        	// Blue
		        	porterDuffMode=PorterDuff.Mode.DST;
			 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
		        	} else
		        if (colorScheme==5) {
		        	// Black
		        	porterDuffMode=PorterDuff.Mode.DST;
		       		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
		        	} else
			    if (colorScheme==15) {
			    	// Red
		        	porterDuffMode=PorterDuff.Mode.DST;
			 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			    	} else
			    if(colorScheme==16) {
			    	// Green
		        	porterDuffMode=PorterDuff.Mode.DST;
		       		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
		        	} else
			    if(colorScheme==17) {
			    	// Blue
		        	porterDuffMode=PorterDuff.Mode.DST;
			 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
	        	} else
			    if(colorScheme==18) {
			    	// Orange
		        	porterDuffMode=PorterDuff.Mode.DST;
			 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
	        	} else
			    if(colorScheme==19) {
			    	// Pink
		        	porterDuffMode=PorterDuff.Mode.DST;
			 		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
	        	} else {
			        button.setPadding(2, 0, 0, 0);
			 		button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
			 		}
     
		    }	
    	}

	/**
	 * Restyles all seven slots for the current page. Indices at or past noOfButtons are skipped,
	 * while a slot hidden as GONE still gets new text if its index is valid; its visibility does
	 * not change.
	 */
	private void setAllButtonsDeselected() {
		setTextButtonDeselected(btn1, pageNumber*noOfButtonsPerPage+0);
		setTextButtonDeselected(btn2, pageNumber*noOfButtonsPerPage+1);
		setTextButtonDeselected(btn3, pageNumber*noOfButtonsPerPage+2);
		setTextButtonDeselected(btn4, pageNumber*noOfButtonsPerPage+3);
		setTextButtonDeselected(btn5, pageNumber*noOfButtonsPerPage+4);
		setTextButtonDeselected(btn6, pageNumber*noOfButtonsPerPage+5);
		setTextButtonDeselected(btn7, pageNumber*noOfButtonsPerPage+6);
		}	

    private void setHomeButton() {

    	if(alsPreferences.getBrightness().equals("Off")) {
  			btnHome.setVisibility(View.INVISIBLE);
    		}
    	else {
    		btnHome.setVisibility(View.VISIBLE);
    		}
	    
		}

    /**
     * Hidden on the first page, since there is nothing before it, and whenever brightness is
     * "Off".
     */
    private void setPreviousButton(ImageButton imageButton, int pageNo) {
    	
    	if(pageNo==0 || alsPreferences.getBrightness().equals("Off")) {
  			btnPrevious.setVisibility(View.INVISIBLE);
    		}
    	else {
    		btnPrevious.setVisibility(View.VISIBLE);
    		}

	    }

    /**
     * Hidden on the last page, using the same last-page formula as the touch listener and
     * nextPage.
     */
    private void setNextButton(ImageButton imageButton, int pageNo) {
    	
    	if(pageNo==(noOfButtons-1)/noOfButtonsPerPage || alsPreferences.getBrightness().equals("Off")) {
  			btnNext.setVisibility(View.INVISIBLE);
    		}
    	else {
    		btnNext.setVisibility(View.VISIBLE);
    		}
	    }

    private void setCloseButton() {
    	
    	if(alsPreferences.getBrightness().equals("Off")) {
  			btnClose.setVisibility(View.INVISIBLE);
    		}
    	else {
    		btnClose.setVisibility(View.VISIBLE);
    		}
  	
	    }

	/**
	 * Clearing speechFinishedTime means a lift before the new speech ends does nothing. In
	 * "Speech" mode the label is spoken with QUEUE_FLUSH, which cuts off the previous button's
	 * speech, and the label text is used as the utterance id. With any other feedback type the
	 * speech counts as finished at once, so the next lift can activate.
	 */
	public void buttonDown(float X, float Y) {
		buttonDownTime=Calendar.getInstance();
		speechFinishedTime=null;
		downX=X;
		downY=Y;

		if(feedbackType.equals("Speech")) {
			if(textToSpeech!=null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);

				// If the engine is null in "Speech" mode, speechFinishedTime stays null, so no
				// release can activate the button.
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
                textToSpeech.setOnUtteranceCompletedListener(this);
	  			}
			} else {
				speechFinishedTime=Calendar.getInstance();
			}
	    }
	    	
    /**
     * Stamps the moment speech ended; buttonUp measures from this time, and the timer started here
     * gives the audible cue once the activation period has passed.
     */
    public void onUtteranceCompleted(String utteranceId) {
            speechFinishedTime=Calendar.getInstance();
            startButtonPressTimer();
    }

    // Restart the activation timer, cancelling any one still running
    private void startButtonPressTimer() {
        // cancel(true) interrupts the sleeping worker, so its doInBackground returns 0. A
        // cancelled AsyncTask does not run onPostExecute, so only the newest timer can sound the
        // cue.
        if(alsButtonPressTimer!=null && alsButtonPressTimer.getStatus()==AsyncTask.Status.RUNNING) {
            alsButtonPressTimer.cancel(true);
        }
        alsButtonPressTimer=new ALSButtonPressTimer();
        alsButtonPressTimer.execute();
    }
    
	/**
	 * Sleeps for the activation period set by the speed preference, then checks on the UI thread
	 * whether the finger is still down on a button.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {

	    @Override
	    protected Integer doInBackground(String... params) {
	        try {
				// The same getActivationPeriod value is used here, in onPostExecute and in
				// buttonUp, so the cue and the activation threshold stay in step.
				Thread.sleep(alsSettings.getActivationPeriod(alsPreferences.getSpeed()));
	        	} catch (InterruptedException e) {
	        		return 0;
	        		}
	        return 1;
	    	}

	    @SuppressWarnings("deprecation")
		@Override
	    protected void onPostExecute(Integer result) {
            Calendar now=Calendar.getInstance();
            // Every condition must hold: speech finished, a button under the finger, no
            // cancellation, exactly one finger, the full period passed since speech ended, and
            // "Speech" feedback.
            if(speechFinishedTime!=null 
                    && thisButtonNo!=-1 
                    && result == 1 
                    && noOfFingers == 1 
                    && (now.getTimeInMillis()-speechFinishedTime.getTimeInMillis()) 
                    >= alsSettings.getActivationPeriod(alsPreferences.getSpeed())
					&& feedbackType.equals("Speech")) {
				// After sliding across several buttons, each qualifying expiry only decreases
				// buttonCount, and the cue sounds only when it reaches 1. With a count of 3, the
				// first two expiries bring it to 2 and then 1, and the third sounds the cue.
				if(buttonCount>1) {
					buttonCount=buttonCount-1;
					} else {
						// The volume is set to the level it already has, with FLAG_PLAY_SOUND, so
						// the only effect is the system's volume sound. It signals that a release
						// now will activate the button.
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
					}
				}
	    	}
	}

    /**
     * Activates what lies under the finger at lift time. "Click" and "None" activate at once.
     * "Speech" needs the lift to come strictly more than one activation period after the speech
     * ended: with a period of 1000 ms, a lift 800 ms after speech does nothing and one at 1200 ms
     * activates.
     */
    private void buttonUp(float X, float Y) {
		buttonUpTime=Calendar.getInstance();
		
		if(speechFinishedTime==null) {
    		// Speech has not completed anyway. Do nothing
    		} else {
    			if (feedbackType.equals("Click") 
    					|| feedbackType.equals("None")
                        || buttonUpTime.getTimeInMillis()-speechFinishedTime.getTimeInMillis() 
                        > alsSettings.getActivationPeriod(alsPreferences.getSpeed())) {

                        // activate button
    				if(thisButtonNo==1000) {
	                	homePage();
	                	}
	                else
	                if(thisButtonNo==1001) {
	                	previousPage();
	                	}
	                else
	                if(thisButtonNo==1002) {
	                	nextPage();
	                	}
	        		else
	        		if(thisButtonNo==1003) {
	        			closePage();
	                	}
	        		else {
                        // Anything that is not a navigation code is looked up by its label. An
                        // index past the last button carries the no-button label, which normally
                        // matches no app, so nothing launches.
                        georgieButtonPressed(thisButtonDisplay);
	        			}
		        	}

	            // Clear down the timers
	            upX=0;
	            downX=0;
	            upY=0;
	            downY=0;
	            // Resetting speechFinishedTime means the next activation needs a fresh buttonDown
	            // and a finished speech.
	            speechFinishedTime=null;
		    	}

	    }

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back the existing main activity instance, removing activities
	 * above it, and this screen then finishes itself.
	 */
	private void homePage() {
    	Intent intent = new Intent(this, GeorgieMainActivity.class);
    	intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    	finish();
		}

	/**
	 * Changes page only when one exists, announces "<screen> <page> <ofSpoken> <total>" and
	 * redraws. The total pages round up: 5 buttons at 2 per page gives (5+1)/2 = 3.
	 */
	public void previousPage() {
		if(pageNumber>0) {
			--pageNumber;
			lastPageNumber=pageNumber;
			// Both times are set to the same instant, so the paging action itself counts as
			// zero-length.
			buttonUpTime=buttonDownTime=Calendar.getInstance();
            ALSHelper.addSpeech(textToSpeech, screenNameSpoken
                    +" "+String.valueOf(pageNumber+1)
                    +" "+getString(R.string.ofSpoken)
                    +" "+String.valueOf((noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage));
			setButtons(pageNumber);
			}	
		}
		
	public void nextPage() {
		// Same last-page bound as the hit test and setNextButton, so nextPage is a no-op on the
		// last page.
		if(pageNumber<(noOfButtons-1)/noOfButtonsPerPage) {
			++pageNumber;
			lastPageNumber=pageNumber;
			buttonUpTime=buttonDownTime=Calendar.getInstance();
            ALSHelper.addSpeech(textToSpeech, screenNameSpoken
                    +" "+String.valueOf(pageNumber+1)
                    +" "+getString(R.string.ofSpoken)
                    +" "+String.valueOf((noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage));
			setButtons(pageNumber);
			}	
		}
		
	private void closePage() {
		finish();
		}

	public void onStart() {
		super.onStart();
		}

	public void onRestart() {
		super.onRestart();

		}

    /**
     * Also runs right after onCreate, so the engine created there is shut down and replaced here.
     * Every resume starts again at page 1 with freshly loaded buttons, and onInit announces that
     * page.
     */
    public void onResume(){
    	super.onResume();
    	
        if(textToSpeech!=null) {
            textToSpeech.shutdown();
        }
        textToSpeech=new TextToSpeech(this, this);

        pageNumber=0;
        setPhone();
        loadTextButtons();
        setButtons(pageNumber);
        setAllButtonsDeselected();
        
        }

    public void onPause(){
        super.onPause();

	    }
	    
    @Override
    public void onStop(){
        super.onStop();

	    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases the speech engine when the activity is destroyed.
        if (textToSpeech != null) textToSpeech.shutdown();

	    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A passed voice-data check restarts the engine; a failed one opens the system screen for
    	// installing voice data.
    	if (requestCode == RESULT_CHECK_TTS_DATA) {
    		if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
    			if (textToSpeech != null) textToSpeech.shutdown();
    			textToSpeech=new TextToSpeech(this, this);
    			}
    		else {
    			Intent installTTSIntent = new Intent();
    			installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
    			startActivity(installTTSIntent);
    			}
	        } else {
	    		// Any other result redraws the page that was showing when the activity left, using
	    		// the same setPhone, loadTextButtons and setButtons order as onCreate.
	    		pageNumber=lastPageNumber;
		        setPhone();
		        loadTextButtons();
		        setButtons(pageNumber);
		        setAllButtonsDeselected();
		        
				onActivityResultCallback(requestCode, resultCode, data);    
	    		}
    	}

    @Override
    public void onInit(int status) {
        // Runs when the engine reports ready and announces the current page with the rounded-up
        // page total. The status value is not checked.
        ALSHelper.addSpeech(textToSpeech, screenNameSpoken
                +" "+String.valueOf(pageNumber+1)
                +" "+getString(R.string.ofSpoken)
                +" "+String.valueOf((noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage));
    	}

	/**
	 * Each focus change, gained or lost, re-applies preferences and redraws the current page
	 * without reloading the button list, so settings changed elsewhere show up on return.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
        setPhone();
        setButtons(pageNumber);

		}

}
