/*
 * Shows a paged screen of up to five internet-category app buttons and launches the app behind the
 * button the user picks. loadTextButtons fills the parallel buttonDisplay, buttonSpoken and
 * buttonIcon arrays. setPhone applies colours, brightness and volume from preferences, and
 * setButtons styles and shows the seven text slots for the current page; they are always called in
 * that order. If the feedback type is "Accessibility", ordinary click listeners drive the buttons.
 * Otherwise a single touch listener on the background image hit-tests raw touch positions against
 * each button, speaks or clicks on entry, and activates on lift through buttonUp. Almost all state
 * lives in static fields shared by these methods and the timer task.
 */
package net.telverel.GeorgieLauncher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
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
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.Engine;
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

/**
 * Implements OnInitListener so onInit can announce the page once the speech engine is ready.
 * Implements OnUtteranceCompletedListener so the end of a spoken button name starts the activation
 * timer.
 */
public class ALSInternetActivity extends Activity implements OnUtteranceCompletedListener, OnInitListener
{
	// Check that text to speech is fully installed...
	private static final int RESULT_CHECK_TTS_DATA = 1;
	private static ContentResolver contentResolver = null;
	private static Context context = null;
	/**
	 * Kept static because the static setPhone needs the window to change brightness; it is set in
	 * onCreate before setPhone first runs.
	 */
	private static Window window = null;
	private static Resources resources = null;	
	private static String screenNameSpoken = "";
	/**
	 * Zero-based page index. Slot n on page p shows the button at array index p *
	 * noOfButtonsPerPage + n.
	 */
	private static int pageNumber = 0;
	/**
	 * Updated by previousPage and nextPage, and restored into pageNumber when a non-speech
	 * activity result comes back.
	 */
	private static int lastPageNumber = 0;
	private static ImageView imageView = null;
	/**
	 * What the latest touch event is over. Reset at the start of every event to the no-button
	 * strings and overwritten only when a hit test matches.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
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
	 * Counts the distinct buttons entered since the finger went down: 1 on ACTION_DOWN, plus 1 for
	 * each new button reached by ACTION_MOVE, and back to 0 on ACTION_UP.
	 */
	private static int buttonCount = 0;
	private static int maxButtonsPerPage = 7; 
	/**
	 * Text slots in use per page, read from preferences. It controls which of btn1 to btn7 are
	 * hit-tested and shown, and it is the divisor in all page arithmetic.
	 */
	private static int noOfButtonsPerPage = 5;
	/**
	 * thisButtonNo is the button under the current event: -1 for none, an array index for a text
	 * slot, or 1000 to 1003 for home, previous, next and close. currentButtonNo holds the value
	 * from the last down or move that announced a button, so a move announces again only when the
	 * button changes.
	 */
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int iconSize = 0;
	private static Boolean showIcons = true;	
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;
	/**
	 * Timestamps for the press cycle; speechFinishedTime is what buttonUp and the timer measure
	 * the activation period from.
	 */
	private static Calendar buttonDownTime = null;
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	/**
	 * Finger bookkeeping for the touch listener. twoFinger stays true for the rest of a gesture
	 * once a second pointer goes down, which blocks activation on lift.
	 */
	private static int noOfFingers = 0;
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;
	private static int resumeCount = 0;	
	/**
	 * Starts as DST_ATOP. setTextButtonDeselected switches it to DST for the colour schemes that
	 * have a matte drawable, and the fallback colour-scheme branch of both styling methods tints
	 * with it.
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
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";
	/**
	 * Instance field holding only the most recent timer, so startButtonPressTimer can cancel it
	 * before starting another.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;
	
	/**
	 * Fixed capacity of 20 entries for the parallel arrays. noOfButtons is how many leading
	 * entries are valid.
	 */
	private static int maxButtons = 20;
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	private static int noOfButtons = 0;
	
	private static ArrayList<ALSGeorgieApp> alsGeorgieApps = null;
	
	
	

	/**
	 * Rebuilds the button arrays from scratch on every call. Five passes over the app list run in
	 * a fixed label order. Each pass takes the first app whose display name equals that label
	 * resource with its first eight characters removed, and appends its display name, spoken name
	 * and icon. A label with no matching app is skipped, so later buttons move up and no gap is
	 * left. At most five entries are written, well inside the 20-slot arrays.
	 */
	private void loadTextButtons()
	{
		// Icon and font sizes are cached in static fields here because every icon built below and
		// every later setTextButton call uses them.
		iconSize = ALSHelper.getButtonIconSize();		
		fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		// The typeface is loaded from the asset path stored in preferences each time the buttons
		// are rebuilt, so a changed preference takes effect on resume.
		typeFace = Typeface.createFromAsset(this.getAssets(), ALSPreferences.getTypeFace());	
		screenNameSpoken = getString(R.string.internetCategoryScreenSpoken);
		
		// Resetting the count makes repeated calls from onCreate, onResume and onActivityResult
		// overwrite the arrays instead of appending past the previous entries.
		noOfButtons = 0;		
	  		
		Bitmap bitmap = null;

	     	       
		for(ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps())
		{
        	if (alsGeorgieApp.getDisplayName().equals(this.getString(R.string.browserAppLabel).substring(8)))
        	{
        		buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
        		buttonSpoken[noOfButtons] = alsGeorgieApp.getSpokenName();
	        	// The decoded resource is copied into a new mutable ARGB_8888 bitmap, so each call
	        	// gets its own bitmap object for the drawable that is later tinted.
	        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_browser).copy(Bitmap.Config.ARGB_8888, true);
	        	buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
	        	// setCompoundDrawables draws with the drawable's own bounds, so without this
	        	// square iconSize bound the icon would be laid out with whatever bounds the
	        	// drawable has, possibly none.
	        	buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        		noOfButtons++;
        		// Stopping at the first match means an app list with two entries of the same
        		// display name still yields only one button per label.
        		break;
        	}
		}
		
		// Same search-and-append pattern as above, for the next label and its icon. The position
		// this button takes depends on how many earlier labels matched.
		for(ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps())
		{
        	if (alsGeorgieApp.getDisplayName().equals(this.getString(R.string.emailAppLabel).substring(8)))
        	{
        		buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
        		buttonSpoken[noOfButtons] = alsGeorgieApp.getSpokenName();
	        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_email).copy(Bitmap.Config.ARGB_8888, true);
	        	buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
	        	buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        		noOfButtons++;
        		break;
        	}
		}
		
		for(ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps())
		{
        	if (alsGeorgieApp.getDisplayName().equals(this.getString(R.string.imAppLabel).substring(8)))
        	{
        		buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
        		buttonSpoken[noOfButtons] = alsGeorgieApp.getSpokenName();
	        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_im).copy(Bitmap.Config.ARGB_8888, true);
	        	buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
	        	buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        		noOfButtons++;
        		break;
        	}
		}
		
		for(ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps())
		{
        	if (alsGeorgieApp.getDisplayName().equals(this.getString(R.string.twitterAppLabel).substring(8)))
        	{
        		buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
        		buttonSpoken[noOfButtons] = alsGeorgieApp.getSpokenName();
	        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_twitter).copy(Bitmap.Config.ARGB_8888, true);
	        	buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
	        	buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        		noOfButtons++;
        		break;
        	}
		}
		
		for(ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps())
		{
        	if (alsGeorgieApp.getDisplayName().equals(this.getString(R.string.facebookAppLabel).substring(8)))
        	{
        		buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
        		buttonSpoken[noOfButtons] = alsGeorgieApp.getSpokenName();
	        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_facebook).copy(Bitmap.Config.ARGB_8888, true);
	        	buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
	        	buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        		noOfButtons++;
        		break;
        	}
		}
		
		return;
	}
	
		
	/**
	 * Finds the first app whose display name equals the given text and launches it. If the text,
	 * such as the no-button string, matches no display name, nothing happens.
	 */
	private void buttonPressed(String buttonDisplay)
	{
		for(ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps())
		{
        	if (buttonDisplay.equals(alsGeorgieApp.getDisplayName()))
        	{
        		launchApp(alsGeorgieApp);
        		break;
        	}
		}
		
		return;
	}	
	
	
    /**
     * Uses the text currently shown on the slot, which setTextButtonSelected or
     * setTextButtonDeselected copied from buttonDisplay, so the clicked view itself identifies the
     * app.
     */
    private void accessibilityButtonPressed(TextView button)
    {
    	String buttonDisplay = button.getText().toString();
    	buttonPressed(buttonDisplay);
    }
    
    
    private void georgieButtonPressed(String button)
    {
    	String buttonDisplay = button;
    	   	
    	buttonPressed(buttonDisplay);
    }
   
   	
    /**
     * This activity is not finished after the launch, so going back from the launched app returns
     * here.
     */
    private void launchApp(ALSGeorgieApp alsGeorgieApp)
    {
    	startActivity(alsGeorgieApp.getIntent());
    }
    
    
    /**
     * Empty hook, called last from onActivityResult after the screen has been rebuilt for results
     * other than the speech-data check.
     */
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data)
    {

    }

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.alsbuttons);
        
        // Stored in a static field alongside the other statics that setPhone and the styling
        // methods share.
        context = this;
        
        window = getWindow();
        resources = getResources();
        
        alsHelper = new ALSHelper(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen size is handed to ALSHelper once here; the swipe test in the touch listener later
        // reads ALSHelper.getScreenHeight().
        ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);
        
        // Both preference wrappers are built on the same SharedPreferences file. After this the
        // code reads settings through their static getters.
        SharedPreferences sp = this.getSharedPreferences("GEORGIE_PREFERENCES", MODE_WORLD_READABLE
        		| MODE_WORLD_WRITEABLE); 
        alsPreferences = new ALSPreferences(sp);
        alsSettings = new ALSSettings(sp);
        alsColors = new ALSColors();
        
        colorScheme = ALSPreferences.getColorScheme();
            
    	WindowManager.LayoutParams layout = getWindow().getAttributes();
    	// screenBrightness takes a fraction from 0.0 to 1.0, so the level is divided by 255f. For
    	// example, a level of 51 gives 0.2 and a level of 255 gives full brightness.
    	layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255f;
    	getWindow().setAttributes(layout);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        // Disabling the keyguard together with the window flags below lets this screen appear over
        // the lock screen and turn the display on.
        KeyguardLock lock = keyguardManager.newKeyguardLock("keyguard");
        lock.disableKeyguard();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
          | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
          | WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
          | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
          | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Settings are cached in static fields; setPhone reads the same values again whenever it
        // runs.
        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
        noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		
    	audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	
    	
		// The music stream is written only when it differs from the stored level. Flags 0 change
		// the volume without showing the system volume panel.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)volume, 0);
		}	
		
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // Passing this as the init listener means onInit announces the screen name and page once
        // the engine is ready.
        textToSpeech = new TextToSpeech(this, this);
        resources = getResources();
        imageView = (ImageView)findViewById(R.id.alsbuttons);
        btnNoFocus = (TextView)findViewById(R.id.btnNoFocus);
        btn1 = (TextView)findViewById(R.id.btn1);
        btn2 = (TextView)findViewById(R.id.btn2);
        btn3 = (TextView)findViewById(R.id.btn3);
        btn4 = (TextView)findViewById(R.id.btn4);
        btn5 = (TextView)findViewById(R.id.btn5);
        btn6 = (TextView)findViewById(R.id.btn6);
        btn7 = (TextView)findViewById(R.id.btn7);
        btnHome = (ImageButton)findViewById(R.id.btnHome);
        btnHome.setImageResource(R.drawable.ic_home_white);
        btnHome.setContentDescription(getString(R.string.homeButtonSpoken));
        btnPrevious = (ImageButton)findViewById(R.id.btnPrevious);
        btnPrevious.setImageResource(R.drawable.ic_previous_white);
        btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));
        btnNext = (ImageButton)findViewById(R.id.btnNext);
        btnNext.setImageResource(R.drawable.ic_next_white);
        btnNext.setContentDescription(getString(R.string.nextButtonSpoken));
        btnClose = (ImageButton)findViewById(R.id.btnClose);
        btnClose.setImageResource(R.drawable.ic_close_white);
        btnClose.setContentDescription(getString(R.string.closeButtonSpoken));
	    // Picks the accessibility level. When the system setting is off, the level is 1 and is
	    // saved. When it is on and the API level is at least Ice Cream Sandwich, the level is 3,
	    // the feedback type is forced to "Accessibility", and both are saved. Otherwise the level
	    // is 2 and preferences are not saved.
	    isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(),Settings.Secure.ACCESSIBILITY_ENABLED, 0);
	    if (isAccessibilityEnabled == 0)
	    {
			ALSHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
	    }
	    else
	    {
	    	enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    	{
				ALSHelper.setAccessibilityLevel(3);
				ALSPreferences.setFeedbackType("Accessibility");
				ALSPreferences.savePreferences();
	    	}
	    	else
	    	{
	    		ALSHelper.setAccessibilityLevel(2);
	    	}
	    }
        
        
        // Each creation starts on the first page.
        pageNumber = 0;
        
        // This order is required: setPhone sets colours and noOfButtonsPerPage, loadTextButtons
        // fills the arrays, and setButtons needs both. setPhone also re-reads feedbackType from
        // ALSPreferences before the branch below tests it.
        setPhone();
        loadTextButtons();
        setButtons(pageNumber);
        
		// Two input modes. Accessibility feedback uses plain click listeners on every view. Every
		// other feedback type uses the single touch listener on imageView.
		if (feedbackType.equals("Accessibility"))
		{
			// Each slot passes its own view, so the press is resolved from that view's current
			// text rather than from an index.
			btn1.setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	            	accessibilityButtonPressed(btn1);
	            }
		    });
			
			btn2.setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	            	accessibilityButtonPressed(btn2);
	            }
		    });
						
			btn3.setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	            	accessibilityButtonPressed(btn3);
	            }
		    });
						
			btn4.setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	            	accessibilityButtonPressed(btn4);
	            }
		    });
						
			btn5.setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	            	accessibilityButtonPressed(btn5);
	            }
		    });
						
			btn6.setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	            	accessibilityButtonPressed(btn6);
	            }
		    });
						
			btn7.setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	            	accessibilityButtonPressed(btn7);
	            }
		    });
			
			btnHome.setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	            	homePage();
	            }
		    });
			
			btnPrevious.setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	            	previousPage();
	            }
		    });
			
			btnNext.setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	            	nextPage();
	            }
		    });
			
			btnClose.setOnClickListener(new OnClickListener()
			{
	            public void onClick(View v)
	            {
	            	closePage();
	            }
		    });	
		}
		
		else
		{
	        // In touch mode the buttons are made non-clickable so they don't react to taps
	        // themselves. Selection and activation come only from the imageView touch listener
	        // below.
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
		

        
        // Runs once per touch event. It first hit-tests every visible target to set thisButtonNo,
        // thisButtonDisplay and thisButtonSpeech. It then acts on the event type. Targets are
        // tested in a fixed order, so a later match overrides an earlier one.
        imageView.setOnTouchListener(new OnTouchListener()
		{
    		@Override
            public boolean onTouch(View v, MotionEvent event)
    		{
    			int action = event.getAction();
		        // Raw coordinates are screen-relative, which matches getLocationOnScreen used for
		        // the button rectangles. On multi-touch events they belong to the first pointer.
		        final int xpos = (int)event.getRawX();
	            final int ypos = (int)event.getRawY();
	            final int[] screenpos = new int[2];
	            final int motionaction = action & MotionEvent.ACTION_MASK;
	            
    			// Reset on every event, so the result reflects only where the finger is now. If no
    			// rectangle matches, the value stays at -1 and the no-button strings.
    			thisButtonNo = -1;
    			thisButtonDisplay = getString(R.string.noButtonDisplay);
    			thisButtonSpeech = getString(R.string.noButtonSpoken);
        		btn1.getLocationOnScreen(screenpos);
        		// The margin shrinks the hit area on the left and right but not vertically. For
        		// example, a button at x 0 with width 400 and margin 20 accepts x from 20 to 380.
        		int x1 = screenpos[0] + ALSSettings.getMargin();
        		int x2 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin();
        		int y1 = screenpos[1];
        		int y2 = screenpos[1] + btn1.getHeight();
        		
        		if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
        		{
        			// Slot-to-index mapping, for example page 1 with 5 per page makes slot 0 index
        			// 5. On an empty slot of the last page the index is still stored in
        			// thisButtonNo, but the display and speech keep the no-button strings and
        			// nothing is highlighted.
        			thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
        			if (thisButtonNo < noOfButtons)
        			{
        		        thisButtonDisplay = buttonDisplay[thisButtonNo];
        		        thisButtonSpeech = buttonSpoken[thisButtonNo];
        		        
	        			// Everything is deselected before one slot is selected, so at most one
	        			// text button shows the selected style.
	        			setAllButtonsDeselected();
	        		    setTextButtonSelected(btn1, thisButtonNo);
        			}
        		}        			
        		
        		// Slots beyond noOfButtonsPerPage are GONE in setButtons, so they are skipped here
        		// and can never be hit.
        		if (noOfButtonsPerPage > 1)
        		{
            		btn2.getLocationOnScreen(screenpos);
            		x1 = screenpos[0] + ALSSettings.getMargin();
            		x2 = screenpos[0] + btn2.getWidth() - ALSSettings.getMargin();
            		y1 = screenpos[1];
            		y2 = screenpos[1] + btn2.getHeight();
        		
	        		if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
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
            		btn3.getLocationOnScreen(screenpos);
            		x1 = screenpos[0] + ALSSettings.getMargin();
            		x2 = screenpos[0] + btn3.getWidth() - ALSSettings.getMargin();
            		y1 = screenpos[1];
            		y2 = screenpos[1] + btn3.getHeight();
        		
	        		if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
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
            		btn4.getLocationOnScreen(screenpos);
            		x1 = screenpos[0] + ALSSettings.getMargin();
            		x2 = screenpos[0] + btn4.getWidth() - ALSSettings.getMargin();
            		y1 = screenpos[1];
            		y2 = screenpos[1] + btn4.getHeight();
        		
	        		if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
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
            		btn5.getLocationOnScreen(screenpos);
            		x1 = screenpos[0] + ALSSettings.getMargin();
            		x2 = screenpos[0] + btn5.getWidth() - ALSSettings.getMargin();
            		y1 = screenpos[1];
            		y2 = screenpos[1] + btn5.getHeight();
        		
	        		if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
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
            		btn6.getLocationOnScreen(screenpos);
            		x1 = screenpos[0] + ALSSettings.getMargin();
            		x2 = screenpos[0] + btn6.getWidth() - ALSSettings.getMargin();
            		y1 = screenpos[1];
            		y2 = screenpos[1] + btn6.getHeight();
        		
	        		if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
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
            		btn7.getLocationOnScreen(screenpos);
            		x1 = screenpos[0] + ALSSettings.getMargin();
            		x2 = screenpos[0] + btn7.getWidth() - ALSSettings.getMargin();
            		y1 = screenpos[1];
            		y2 = screenpos[1] + btn7.getHeight();
        		
	        		if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
	        		{
	        			// Same test as the slots above; this slot derives its index from
	        			// maxButtonsPerPage, which is 7.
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
	        		
	        		
	        	        	
	        	// Home and close use their full width with no margin and are tested on every page.
	        	// Matching one of them overrides a text-slot match from above.
	        	btnHome.getLocationOnScreen(screenpos);
	        	x1 = screenpos[0];
	        	x2 = screenpos[0] + btnHome.getWidth();
	        	y1 = screenpos[1];
	        	y2 = screenpos[1] + btnHome.getHeight();
	        		
	        	if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
	        	{
	        		// Numbers 1000 to 1003 lie outside any array index and are dispatched by
	        		// buttonUp to home, previous, next and close.
	        		thisButtonNo = 1000;
	        		thisButtonDisplay = getString(R.string.homeButtonDisplay);
	        		thisButtonSpeech = getString(R.string.homeButtonSpoken);
	        		
	    			setAllButtonsDeselected();
	    		}
	        		
	        	// Previous is hit-tested only when not on the first page, matching the visibility
	        	// set in setPreviousButton.
	        	if (pageNumber > 0)
	        	{
	                btnPrevious.getLocationOnScreen(screenpos);
	        		x1 = screenpos[0] + ALSSettings.getMargin();
	        		x2 = screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
	        		y1 = screenpos[1];
	        		y2 = screenpos[1] + btnPrevious.getHeight();

		        	if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
		        	{
		        		thisButtonNo = 1001;
		        		thisButtonDisplay = getString(R.string.previousButtonDisplay);
		        		thisButtonSpeech = getString(R.string.previousButtonSpoken);
		        		
		    			setAllButtonsDeselected();
		    		}
	        	}
        		
	               	
	        	// The last page index is (noOfButtons - 1) / noOfButtonsPerPage. For example, 7
	        	// buttons at 5 per page gives 6 / 5 = 1, so next is testable only on page 0. With
	        	// 0 buttons, -1 / 5 truncates to 0.
	        	if (pageNumber < ((noOfButtons-1)/noOfButtonsPerPage))
	        	{
	        		btnNext.getLocationOnScreen(screenpos);
	        		x1 = screenpos[0] + ALSSettings.getMargin();
	        		x2 = screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin();
	        		y1 = screenpos[1];
	        		y2 = screenpos[1] + btnNext.getHeight();

		        	if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
		        	{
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

	            if ((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2))
	            {
	               	thisButtonNo = 1003;
	            	thisButtonDisplay = getString(R.string.closeButtonDisplay);
	            	thisButtonSpeech = getString(R.string.closeButtonSpoken);
	        		
	    			setAllButtonsDeselected();
	    		}                            

	        		
            	// A new gesture begins here. The count and position are reset, and the button
            	// under the finger is announced at once through buttonDown.
            	if (motionaction == MotionEvent.ACTION_DOWN)
            	{
	        		currentButtonNo = thisButtonNo;
        			noOfFingers = 1;
        			twoFinger = false;
        			downX = xpos;
        			downY = ypos;
	            	buttonCount = 1;
	            	if (thisButtonNo > -1)
	            	{
	            		buttonDown(xpos, ypos);
	                	if (ALSPreferences.getFeedbackType().equals("Click"))
	                	{
	                		textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
	                		// QUEUE_FLUSH on touch-down drops any earcon or speech still queued.
	                		// Moves use QUEUE_ADD, so clicks while sliding queue behind each
	                		// other.
	                		textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
	                	}
	            	}
            	}
	            
            	// Any second finger marks the whole gesture as two-finger, so lifting will not
            	// activate a button.
            	if (motionaction == MotionEvent.ACTION_POINTER_DOWN)
            	{
        			noOfFingers = noOfFingers + 1;
        			twoFinger = true;
            	}

            	if (motionaction == MotionEvent.ACTION_MOVE)
            	{
    				// While one finger slides, buttonDown runs only on entering a different
    				// button. Moving within one button or into a gap does not restart speech.
    				if ((noOfFingers == 1) && (thisButtonNo > -1) && (thisButtonNo != currentButtonNo))
		            {
		            	currentButtonNo = thisButtonNo;
	    	            buttonCount = buttonCount + 1;
                		buttonDown(xpos, ypos);
                    	if (ALSPreferences.getFeedbackType().equals("Click"))
                    	{
                    		if (thisButtonNo > -1)
                    		{
		                    	textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
		                    	textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
                    		}
                    	}
		            }
            	}
            	                
	            // On lift the highlight is cleared first. buttonUp activates only for a gesture
	            // that stayed one-finger throughout; the counters are then reset for the next
	            // gesture.
	            if (motionaction == MotionEvent.ACTION_UP)
	            {
	            	if (ALSPreferences.getFeedbackType().equals("Click"))
	            	{
	            		if (thisButtonNo > -1)
	            		{
	            			textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
	            			textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
	            		}
	            	}
            		
            		setAllButtonsDeselected();
	            		
    				if ((noOfFingers == 1) && !twoFinger)
		            {
	            		buttonUp(xpos, ypos);
    				}
                		            		
    				buttonCount = 0;
    				noOfFingers = 0;
	            }

        		
    			// A swipe is measured when a second finger lifts, from downY of the first touch to
    			// the first pointer's current y. For example, on a 1000 px screen where the
    			// percentage getter returned 0.25, moving down more than 250 px goes to the
    			// previous page, and moving up more than 250 px goes to the next page.
    			if (motionaction == MotionEvent.ACTION_POINTER_UP)
            	{
        			noOfFingers = noOfFingers - 1;
        			
            		if (ypos - downY > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage()))
            		{
                		previousPage();
            		}
            		else if ((downY - ypos) > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage()))
            		{
                		nextPage();
            		}
            	}

	            // Touches that land on no target remove any highlight left from an earlier event.
	            if (thisButtonNo == -1)
	            {
 	        		setAllButtonsDeselected();
	            }

    			// Consuming every event keeps the following MOVE and UP events of the gesture
    			// coming to this listener.
    			return true;
    		}
		});
	}
        
	}
	
    
    
    /**
     * Returns true without calling super, so the text of this activity's views is not added to
     * accessibility events dispatched from it.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
    {
    	return true;
    }
    
    
    /**
     * The event is still processed by super, but true is always returned, reporting every key as
     * handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	super.dispatchKeyEvent(event);
    	
    	return true;
    }
	  
    
    /**
     * A long press of Home is consumed; all other long presses go to the default handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
		if (keyCode == KeyEvent.KEYCODE_HOME)
		{
			return true;
		}
		
		else
		{
			return super.onKeyLongPress(keyCode, event);
		}

    }
    
    
    /**
     * The first press of Search, Volume Up or Volume Down is consumed, so those keys do not change
     * the volume here. Repeats and all other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
    	{
    		return true;
    	}
    	
    	else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0))
    	{
    		return true;
    	}
    	
    	else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0))
    	{
    		return true;
    	}
    	
    	else
    	{
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
   
		
	/**
	 * Static, yet it uses window, audioManager, imageView and resources, which onCreate assigns.
	 * It must not run before onCreate. It also re-reads every cached preference, so calling it
	 * picks up changes made elsewhere.
	 */
	private static void setPhone()
	{
        colorScheme = ALSPreferences.getColorScheme();
        
        // With brightness "Off", all four colours are black, making text and buttons
        // indistinguishable from the background. setButtons also hides every button in this case.
        if (ALSPreferences.getBrightness().equals("Off"))
        {
        	selectedTextColor = Color.BLACK;
        	deselectedTextColor = Color.BLACK;
        	selectedBackground = Color.BLACK;
         	deselectedBackground = Color.BLACK;
        }
        else
        {
        	// The four colour tables are indexed by colour scheme number, so a scheme index
        	// outside their length would throw.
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
        noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
    	
		
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)volume, 0);
		}	

    	
		// The background image is used only when the deselected background colour is 0.
		// Color.BLACK is 0xFF000000, not 0, so brightness "Off" always takes the black branch.
		if (deselectedBackground == 0)
		{
			String backgroundImage = ALSPreferences.getBackgroundImage();
			
			if (backgroundImage != null)
			{
				// The file name comes from preferences and sits under Georgie/etc on external
				// storage. decodeFile returns null when the file can't be decoded.
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
				BitmapDrawable bitmapDrawable = null;
				bitmapDrawable = new BitmapDrawable(resources, bitmap);
				imageView.setBackgroundDrawable(bitmapDrawable);
			}
		}
		else
		{
			imageView.setBackgroundColor(Color.BLACK);
		}
    }
		
	
	/**
	 * For each slot k below: if k is not below noOfButtonsPerPage the slot is GONE. If index page
	 * * perPage + k exists and brightness isn't "Off", it is styled and VISIBLE. Otherwise it is
	 * INVISIBLE, keeping its space. For example, 5 buttons, 3 per page, page 1: slots 0 and 1 show
	 * indexes 3 and 4, slot 2 is invisible, and slots 3 to 6 are gone.
	 */
	private void setButtons(int pageNo)
	{
		if (noOfButtonsPerPage > 0)
		{
	        if (((noOfButtonsPerPage * pageNo) + 0) < noOfButtons && 
	        		!ALSPreferences.getBrightness().equals("Off"))
	        {
	            setTextButtonDeselected(btn1, ((noOfButtonsPerPage * pageNo) + 0));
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
	        if (((noOfButtonsPerPage * pageNo) + 1) < noOfButtons &&
	        		!ALSPreferences.getBrightness().equals("Off"))
	        {
	            setTextButtonDeselected(btn2, ((noOfButtonsPerPage * pageNo) + 1));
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
	        if (((noOfButtonsPerPage * pageNo) + 2) < noOfButtons &&
	        		!ALSPreferences.getBrightness().equals("Off"))
	        {
	            setTextButtonDeselected(btn3, ((noOfButtonsPerPage * pageNo) + 2));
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
	        if (((noOfButtonsPerPage * pageNo) + 3) < noOfButtons &&
	        		!ALSPreferences.getBrightness().equals("Off"))
	        {
	            setTextButtonDeselected(btn4, ((noOfButtonsPerPage * pageNo) + 3));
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
	        if (((noOfButtonsPerPage * pageNo) + 4) < noOfButtons &&
	        		!ALSPreferences.getBrightness().equals("Off"))
	        {
	            setTextButtonDeselected(btn5, ((noOfButtonsPerPage * pageNo) + 4));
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
		    if (((noOfButtonsPerPage * pageNo) + 5) < noOfButtons &&
		    		!ALSPreferences.getBrightness().equals("Off"))
		    {
		        setTextButtonDeselected(btn6, ((noOfButtonsPerPage * pageNo) + 5));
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
		    if (((noOfButtonsPerPage * pageNo) + 6) < noOfButtons &&
		    		!ALSPreferences.getBrightness().equals("Off"))
		    {
		        setTextButtonDeselected(btn7, ((noOfButtonsPerPage * pageNo) + 6));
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
				
		// Navigation buttons are updated with the same page number so their visibility matches
		// what the touch listener will hit-test.
		setHomeButton();
        setPreviousButton(btnPrevious, pageNo);
        setNextButton(btnNext, pageNo);
        setCloseButton();
        
        // Moving focus to btnNoFocus leaves none of the text slots holding focus after a rebuild.
        btnNoFocus.requestFocus();
	}
	
		
	/**
	 * Does nothing for an index at or beyond noOfButtons, so callers can pass the index of an
	 * empty slot.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo)
	{
		if (buttonNo < noOfButtons)
		{
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);
				
			if (ALSPreferences.getShowIcons())
			{
				// Tints the shared icon drawable in place with the text colour. The same drawable
				// is re-tinted by the deselected style, so the last call decides its colour.
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
					
				// With fewer than three buttons per page, the icon sits above centred text. With
				// more, it sits beside the text: on the right when configuredForCountry is "AE",
				// otherwise on the left.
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
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
					else
					{
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				}
			}
			else
			{
				button.setGravity(Gravity.CENTER);
			}
			
			// The colour schemes listed here replace the background with a matte drawable and
			// multiply it by the selected background colour. Any other scheme keeps the plain
			// colour set above and tints it with porterDuffMode.
			if (colorScheme == 0)
			{
    			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			
			else if (colorScheme == 5)
			{
    			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			
			else if (colorScheme == 15)
			{
    			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			
			else if (colorScheme == 16)
			{
    			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			
			else if (colorScheme == 17)
			{
    			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			
			else if (colorScheme == 18)
			{
    			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			
			else if (colorScheme == 19)
			{
    			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			
			else
			{
    			button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
			}
		}
		
		return;	
    }
	

	/**
	 * Mirror of setTextButtonSelected using the deselected colours. For the listed schemes the
	 * matte drawable is shown untinted.
	 */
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
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
					else
					{
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				}
			}
			else
			{
				button.setGravity(Gravity.CENTER);
			}

			// Each listed scheme also sets porterDuffMode to DST, which later affects the fallback
			// branch of both styling methods.
			if (colorScheme == 0)
  			{
  				porterDuffMode = Mode.DST;
  				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
  			}
			
			else if (colorScheme == 5)
  			{
  				porterDuffMode = Mode.DST;
  				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
  			}
  			
			else if (colorScheme == 15)
  			{
  				porterDuffMode = Mode.DST;
  				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
  			}

			else if (colorScheme == 16)
  			{
  				porterDuffMode = Mode.DST;
  				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
  			}

			else if (colorScheme == 17)
  			{
  				porterDuffMode = Mode.DST;
  				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
  			}

			else if (colorScheme == 18)
  			{
  				porterDuffMode = Mode.DST;
  				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
  			}
			
			else if (colorScheme == 19)
  			{
  				porterDuffMode = Mode.DST;
  				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
  			}

  			else
  			{
  				// Fallback schemes keep the ColorDrawable set by setBackgroundColor above and tint
  				// it with porterDuffMode.
  				button.setPadding(2, 0, 0, 0);
  				button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
  			}
		}
		
		return;
    }


	/**
	 * Restyles all seven slots of the current page as deselected. Indexes past noOfButtons are
	 * skipped by the guard in setTextButtonDeselected, and visibility is not changed.
	 */
	private void setAllButtonsDeselected()
	{
		setTextButtonDeselected(btn1, ((pageNumber * noOfButtonsPerPage) + 0));
		setTextButtonDeselected(btn2, ((pageNumber * noOfButtonsPerPage) + 1));
		setTextButtonDeselected(btn3, ((pageNumber * noOfButtonsPerPage) + 2));
		setTextButtonDeselected(btn4, ((pageNumber * noOfButtonsPerPage) + 3));
		setTextButtonDeselected(btn5, ((pageNumber * noOfButtonsPerPage) + 4));
		setTextButtonDeselected(btn6, ((pageNumber * noOfButtonsPerPage) + 5));
		setTextButtonDeselected(btn7, ((pageNumber * noOfButtonsPerPage) + 6));
	                
		return;
	}
		
	
	/**
	 * Home is hidden only when brightness is "Off", matching the all-black colours setPhone
	 * applies then.
	 */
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

		return;
	}
	
		
	/**
	 * Visible on every page except the first, unless brightness is "Off".
	 */
	private void setPreviousButton(ImageButton imageButton, int pageNo)
	{
        if (pageNo != 0 &&
        		!ALSPreferences.getBrightness().equals("Off"))
        {
		    btnPrevious.setVisibility(View.VISIBLE);
        }
        else
		{
		    btnPrevious.setVisibility(View.INVISIBLE);
        }

		return;
	}
	
		
	/**
	 * Hidden on the last page, whose index is (noOfButtons - 1) / noOfButtonsPerPage. For example,
	 * 5 buttons at 5 per page gives 0, so next never shows. Also hidden when brightness is "Off".
	 */
	private void setNextButton(ImageButton imageButton, int pageNo) 	
	{
        if (pageNo != ((noOfButtons-1) / noOfButtonsPerPage) &&
        		!ALSPreferences.getBrightness().equals("Off"))
        {
		    btnNext.setVisibility(View.VISIBLE);
        }
        else
		{
		    btnNext.setVisibility(View.INVISIBLE);
        }

		return;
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

		return;
	}
	
	
	/**
	 * Starts a press on the button under the finger. In Speech mode it speaks the button name and
	 * waits for onUtteranceCompleted to set speechFinishedTime. In other modes the speech is
	 * treated as already finished, so buttonUp can act immediately. In Speech mode with no engine,
	 * speechFinishedTime stays null and the lift does nothing.
	 */
	public void buttonDown(float X, float Y)
	{		
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = (float) X;
		downY = (float) Y;	

        if (feedbackType.equals("Speech"))
        {
        	if (textToSpeech != null)
	        {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
        		// The spoken text doubles as the utterance id, which the completion listener needs
        		// in order to fire. QUEUE_FLUSH cuts off the previous button's name when the
        		// finger slides onto a new one.
        		textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
        		textToSpeech.setOnUtteranceCompletedListener(this);
        	}
        }
        else
        {
			speechFinishedTime = Calendar.getInstance();
        }
		
		return; 
	}
	

	/**
	 * Marks when the name finished playing. buttonUp measures the activation period from this
	 * point, and the timer is restarted from here.
	 */
	public void onUtteranceCompleted(String utteranceId)
	{
		speechFinishedTime = Calendar.getInstance();			
		startButtonPressTimer();
	}
	
	
	/**
	 * Cancels a still-running timer before starting a new one, so only the timer for the latest
	 * utterance reaches onPostExecute.
	 */
	private void startButtonPressTimer()
	{
		if (alsButtonPressTimer != null)
		{
			if (alsButtonPressTimer.getStatus() == Status.RUNNING)
			{
				alsButtonPressTimer.cancel(true);
			}
		}
		
		alsButtonPressTimer = (ALSButtonPressTimer)new ALSButtonPressTimer();    		   						    	 
		alsButtonPressTimer.execute();
	}
	
	
	/**
	 * Waits one activation period after speech ends, then checks whether the finger still rests on
	 * a button with one finger. If so, and the period has fully elapsed, it adjusts the speech
	 * state in Speech mode.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer>
	{
		protected Integer doInBackground(String... messages)
		{
			try
			{
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			}
			
			catch(InterruptedException e)
			{
				// A cancel interrupts the sleep and returns 0. A cancelled AsyncTask calls
				// onCancelled instead of onPostExecute, so a replaced timer has no effect.
				return 0;
			} 
				
		    return 1;
		}
    	    	
		protected void onPostExecute(Integer result)
    	{
			Calendar now = Calendar.getInstance();

    		if (speechFinishedTime != null)
			{
				if (thisButtonNo != -1 && 
						result == 1 &&
						noOfFingers == 1)
				{
					// For example, with a 1000 ms period and speech ending at time t, this passes
					// only if the task posts at t + 1000 or later.
					if (now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))
					{
	    	        	if (feedbackType.equals("Speech"))
	    	        	{
	    	        		// Each expiry while more than one button was entered during the
	    	        		// gesture lowers buttonCount by one. Once it reaches 1, the stored
	    	        		// music volume is applied again with flags value 4.
	    	        		if (buttonCount > 1)
	    	        	    {
	    	        			buttonCount = buttonCount - 1;
	    	        	    }
	    	        	    else
	    	        	    {
	    	        	    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)volume, 4);
	    	        	    }
	    	        	}
					}
				}
			}
	    }
	}
	
	
	/**
	 * Acts only once a press has finished speaking, or was never spoken. Click and None modes
	 * activate at once. Speech mode activates only if the lift comes more than one activation
	 * period after speech ended. For example, with an 800 ms period, lifting 900 ms after speech
	 * ended activates and lifting at 500 ms does not.
	 */
	private void buttonUp(float X, float Y)
	{
		buttonUpTime = Calendar.getInstance();
		
		if (speechFinishedTime != null)
		{
			if (feedbackType.equals("Click") || feedbackType.equals("None") ||
					(buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >
			ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())))
			{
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
					// Any other value, including -1 and empty-slot indexes, goes through the
					// display text. The no-button text launches nothing unless some app has that
					// display name.
					georgieButtonPressed(thisButtonDisplay);
				}
			}
			
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			
			// Cleared so that a lift without a new press and finished speech cannot activate
			// anything.
			speechFinishedTime = null;
		}			
		
		return; 
	}
		
			
    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing main activity instance, and
     * finishing this one keeps it off the back stack.
     */
    private void homePage()
    {
		Intent intent = new Intent(this, GeorgieMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
    }
    
 
    /**
     * The announcement reads screen name, page, "of", and page count. The count is a ceiling
     * division: for example, 7 buttons at 5 per page gives (7 + 4) / 5 = 2, so page 0 becomes "1
     * of 2".
     */
    public void previousPage()
    {
		if (pageNumber > 0)
		{
			--pageNumber;
			lastPageNumber = pageNumber;
				
			// Both timestamps are set to the same instant by the chained assignment.
			buttonDownTime = buttonUpTime = Calendar.getInstance();
				
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) +
					" " + getString(R.string.ofSpoken) + " " +
							((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));		        	

			setButtons(pageNumber);
		}
    }

    
    /**
     * Advances only while a later page exists. It uses the same last-page formula as setNextButton
     * and the touch listener, so all three agree.
     */
    public void nextPage()
    {
		if (pageNumber < ((noOfButtons-1)/noOfButtonsPerPage))
		{
			++pageNumber;
			lastPageNumber = pageNumber;
				
			buttonDownTime = buttonUpTime = Calendar.getInstance();
				
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) +
					" " + getString(R.string.ofSpoken) + " " +
							((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));		        	
			
			setButtons(pageNumber);
		}
    }

    
    /**
     * Finishing returns to whichever activity lies below this one on the back stack.
     */
    private void closePage()
    {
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
	
	
	/**
	 * Every resume shuts down the current speech engine and creates a new one, so onInit announces
	 * the page again. The page returns to 0 and the buttons are rebuilt in the same order as in
	 * onCreate.
	 */
	@Override
	public void onResume()
	{
        super.onResume();
        
        if (textToSpeech != null)
        {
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
	public void onPause()
	{
		super.onPause();      
	}
	

	@Override
	public void onStop()
	{
		super.onStop();
  	}
	

	/**
	 * Shuts down the engine before the activity goes away so the speech service is released.
	 */
	@Override
	public void onDestroy()
	{
		if (textToSpeech != null)
		{
			textToSpeech.shutdown();
		}
		super.onDestroy();
   	}
    
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // A passed voice check replaces the engine with a fresh one. A failed check opens the
        // system activity that installs speech data.
        if (requestCode == RESULT_CHECK_TTS_DATA)
		{
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) 
			{
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this, this);
			}
			
			else
			{
		        Intent installTTSIntent = new Intent();
		        installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		        startActivity(installTTSIntent);
			}
		}
		
		else
		{
			// Any other result restores the last page the user moved to and rebuilds the screen
			// before calling the empty hook.
			pageNumber = lastPageNumber;
			setPhone();
			loadTextButtons();
			setButtons(pageNumber);
	        setAllButtonsDeselected();
			onActivityResultCallback(requestCode, resultCode, data);
		}
    }
    
    
    /**
     * The status is not checked; the announcement is passed to ALSHelper.addSpeech whatever the
     * outcome. On first load with 5 buttons at 5 per page it says the screen name followed by "1",
     * the "of" word and "1".
     */
    public void onInit(int status)
    {
    	ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " +
    			((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
    }
     

	/**
	 * Runs on every focus gain or loss, re-applying preferences and restyling the current page.
	 * Settings changed while another window had focus therefore show up here.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		setPhone();
		setButtons(pageNumber);
	}

}
