/*
 * Shows a paged list of five volume choices (Maximum, Loud, Medium, Quiet, Mute), stores the one
 * picked and applies it to the music stream. onCreate reads the shared preferences through
 * ALSPreferences and ALSSettings and sets brightness, lock-screen flags and volume.
 * loadTextButtons then fills the parallel arrays of labels, spoken text and icons, setPhone picks
 * colours, and setButtons maps the current page onto seven text views and four image buttons. With
 * the "Accessibility" feedback type, click listeners act at once. Otherwise a touch listener on
 * the background image finds the button under the finger and speaks it, and buttonUp acts only
 * after the speech and an activation period. All state lives in static fields shared by these
 * methods, so loadTextButtons must run before setButtons or any hit test reads the arrays.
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

public class ALSPreferencesVolumeActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener
{
	/**
	 * Request code that onActivityResult treats as the reply to a text-to-speech data check; any
	 * other request code rebuilds the engine and redraws the page instead.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1;

    private static ContentResolver												contentResolver = null;
    private static Context														context = null;
    private static Window														window = null;
    private static Resources													resources = null;

    /**
     * Set in loadTextButtons and spoken with the page position, such as "name 2 of 3", by onInit,
     * previousPage and nextPage.
     */
    private static String														screenNameSpoken = "";
    /**
     * Zero-based page index. Page p shows choices p*noOfButtonsPerPage up to
     * p*noOfButtonsPerPage+noOfButtonsPerPage-1 in btn1 onward.
     */
    private static int                                                          pageNumber = 0;
    /**
     * Kept in step with pageNumber by previousPage and nextPage so onActivityResult can go back to
     * the same page after another activity returns.
     */
    private static int                                                          lastPageNumber = 0;
    private static ImageView                                                    imageView = null;
    /**
     * Label and spoken text of whatever the touch listener last hit. Each touch event first resets
     * them to the "no button" strings, and buttonDown and buttonUp then read them.
     */
    private static String                                                       thisButtonDisplay = "";
    private static String                                                       thisButtonSpeech = "";

    /**
     * Takes focus at the end of setButtons so that none of the choice buttons starts out focused.
     */
    private static TextView 													btnNoFocus = null;
    private static TextView 													btn1 = null;
    private static TextView 													btn2 = null;
    private static TextView 													btn3 = null;
    private static TextView 													btn4 = null;
    private static TextView 													btn5 = null;
    private static TextView 													btn6 = null;
    private static TextView 													btn7 = null;
    private static ImageButton													btnHome = null;
    private static ImageButton													btnClose = null;
    private static ImageButton													btnPrevious = null;
    private static ImageButton													btnNext = null;
    /**
     * Number of different buttons the finger has entered during one gesture: 1 on ACTION_DOWN,
     * plus one on each move onto a new button, lowered by the press timer and set back to 0 on
     * ACTION_UP.
     */
    private static int 															buttonCount = 0;
    /**
     * Number of text views in the layout (btn1 to btn7).
     */
    private static int 															maxButtonsPerPage = 7;
    /**
     * Loaded from preferences in onCreate. It sets how many of btn1..btn7 take part, and it is the
     * divisor in every page calculation, so it must be at least 1.
     */
    private static int                                                          noOfButtonsPerPage = 5;
    /**
     * currentButtonNo keeps the button found by the previous event of the gesture, so a move only
     * counts when thisButtonNo changes. thisButtonNo is -1 for none, 0..noOfButtons-1 for a
     * choice, and 1000, 1001, 1002 or 1003 for home, previous, next or close.
     */
    private static int                                                          currentButtonNo = -1;
    private static int                                                          thisButtonNo = -1;
    private static Typeface														typeFace = null;
    /**
     * fontSize is computed in loadTextButtons and applied by both text-button styling methods.
     */
    private static int															fontSize = 0;
    private static int															singleFontSize = 0;
    private static int                                           				doubleFontSize = 0;
    private static int                                           				iconSize = 0;
    private static Boolean														showIcons = true;
    
    /**
     * Where the gesture started. The pointer-up swipe test measures vertical travel from downY;
     * upX and upY are only reset.
     */
    private static float														downX = 0;
    private static float														downY = 0;
    private static float														upX = 0;
    private static float														upY = 0;
    private static Calendar														buttonDownTime = null;
    /**
     * Set when the spoken name of a button has finished, or at once for non-speech feedback. It
     * stays null until then, and buttonUp ignores a release while it is null.
     */
    private static Calendar														speechFinishedTime = null;
    private static Calendar														twoFingerDownTime = null;
    private static Calendar														twoFingerUpTime = null;
	private static Calendar														buttonUpTime = null;
	/**
	 * Fingers currently down. twoFinger stays true from the second finger's arrival until the next
	 * ACTION_DOWN, so a release after any two-finger swipe never activates a button.
	 */
	private static int                                                          noOfFingers = 0;
	private static Boolean														oneFinger = false;
	private static Boolean														twoFinger = false;
	
	private static int															resumeCount = 0;
	/**
	 * Mode used when the colour filter is applied to the plain background of schemes that have no
	 * matte drawable. It starts as DST_ATOP and is switched to DST whenever a matte scheme is
	 * deselected; because the field is static, the change lasts for the life of the process.
	 */
	private static PorterDuff.Mode												porterDuffMode = PorterDuff.Mode.DST_ATOP;
	
	private static Boolean 														optionsMenuDisplayed = false;
	

	public static ALSSettings													alsSettings = null;
	public static ALSPreferences												alsPreferences = null;
	public static ALSHelper 													alsHelper = null;
	public static ALSColors														alsColors = null;
	
	/**
	 * Index into the ALSColors colour arrays. Values 0, 5 and 15 to 19 also choose a matte button
	 * drawable.
	 */
	private static int															colorScheme = 0;

    private static int															selectedTextColor = 0;
	private static int															selectedBackground = 0;
	private static int															deselectedTextColor = 0;
	private static int															deselectedBackground = 0;
    /**
     * Stream level from ALSSettings.getVolumeLevel for the saved volume name. It is written to
     * STREAM_MUSIC whenever it differs from the current stream volume.
     */
    private static int															volume = 0;
    private static String														mode = null;
    private static String														userLevel = null;
    private static String														feedbackType = null;
    
    public static TextToSpeech 													textToSpeech = null;
    private static AudioManager													audioManager = null;
    public static Vibrator 														vibrator = null;
    /**
     * Value of Settings.Secure.ACCESSIBILITY_ENABLED: 0 when no accessibility service is on.
     */
    private static int  														isAccessibilityEnabled = 0;
    private static String  														enabledAccessibilityProviders = "";
    
    /**
     * Size of the four parallel choice arrays. loadTextButtons writes five entries, so adding a
     * choice means raising this as well.
     */
    private static int															maxButtons = 5;
    private static String[]														buttonDisplay = new String[maxButtons];
    private static String[]														buttonSpoken = new String[maxButtons];
    private static String[]														buttonData = new String[maxButtons];
    private static Drawable[]													buttonIcon = new Drawable[maxButtons];
    /**
     * Number of choices filled by loadTextButtons. It bounds every index check and the page count.
     */
    private static int															noOfButtons = 0;

    /**
     * Pending activation-period timer. startButtonPressTimer replaces it and cancels the old one
     * if it is still running.
     */
    private ALSButtonPressTimer 												alsButtonPressTimer = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before the findViewById calls below can find the buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alsbuttons);
        context = this;
        window = getWindow();
        resources = getResources();
        
			// ALSHelper is created first because its static screen size, font size and speech
			// helpers are used throughout.
			alsHelper = new ALSHelper(this);
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Height is passed first. getScreenHeight later scales the two-finger swipe threshold.
			ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);
	
			// ALSPreferences and ALSSettings wrap the same private preferences file, and later
			// code reads both only through their static getters.
			SharedPreferences sp = this.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_PRIVATE);
			alsPreferences = new ALSPreferences(sp);
			alsSettings = new ALSSettings(sp);
			alsColors = new ALSColors();
			colorScheme = ALSPreferences.getColorScheme();
			WindowManager.LayoutParams layout = this.getWindow().getAttributes();
			// The brightness level is divided by 255f to give the 0..1 range that screenBrightness
			// expects; for example a level of 128 gives about 0.5.
			layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255f;
			this.getWindow().setAttributes(layout);
			// Turns off the keyguard so that this screen can be used without unlocking.
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock("keyguard");
			kl.disableKeyguard();
			
			// The mask equals the flags, so only these four bits change: full screen, show over
			// the lock screen, turn the screen on and dismiss the keyguard.
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					          					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
																					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			
		    volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		    mode = ALSPreferences.getMode();
		    userLevel = ALSPreferences.getUserLevel();
		    feedbackType = ALSPreferences.getFeedbackType();
		    noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
		    
		    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    // The stream volume is written only when it differs from the saved level. Flags 0
		    // means no volume panel and no sound.
		    if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
		    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

	    	vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    	
	    	// The engine starts asynchronously. onInit is called on this activity when it is ready
	    	// and speaks the page position.
	    	textToSpeech = new TextToSpeech(this /* context */, this);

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
			// Each image button gets its icon and a spoken description from string resources.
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
			
		    // No accessibility service gives level 1. With accessibility on, Android 4.0 and later
		    // get level 3 and a saved Accessibility feedback type, and others get level 2.
		    isAccessibilityEnabled = Settings.Secure.getInt(
		            getContentResolver(), 
		            Settings.Secure.ACCESSIBILITY_ENABLED,
		            0);

		    if (isAccessibilityEnabled == 0)
		    {
		    	ALSHelper.setAccessibilityLevel(1);
		    	// Saves the accessibility level that was just set.
		    	ALSPreferences.savePreferences();
		    }
		    else
		    {
				enabledAccessibilityProviders = Settings.Secure.getString(
			            getContentResolver(), 
			            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
			    	ALSHelper.setAccessibilityLevel(3);
			    	// setPhone, which runs just below, reads feedbackType again from
			    	// ALSPreferences before the listener choice further down checks it.
			    	ALSPreferences.setFeedbackType("Accessibility");
			    	ALSPreferences.savePreferences();
				}
				else
				{
			    	ALSHelper.setAccessibilityLevel(2);
				}
		    }
	        
		    // Always starts on the first page. setPhone must run before setButtons so that the
		    // colours are set before the buttons are styled.
		    pageNumber = 0;
		    setPhone();
		    
		    // display the buttons according to the phone's configuration
	        loadTextButtons();
            setButtons(pageNumber);
            
	        // In accessibility mode every view gets a normal click listener. In every other mode
	        // the buttons stop taking clicks and the background image's touch listener does all
	        // hit testing.
	        if (feedbackType.equals("Accessibility"))
	        {
			    // Each text button passes itself. The action is chosen from its current label, so
			    // the same listener works on every page.
			    btn1.setOnClickListener(new View.OnClickListener()
			    {
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn1);	
					}
			    });
			    
			    btn2.setOnClickListener(new View.OnClickListener()
			    {
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn2);				
					}
			    });
			    
			    btn3.setOnClickListener(new View.OnClickListener()
			    {
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn3);				
					}
			    });
			    
			    btn4.setOnClickListener(new View.OnClickListener()
			    {
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn4);			
					}
			    });
			    
			    btn5.setOnClickListener(new View.OnClickListener()
			    {
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn5);
					}
			    });
			    
			    btn6.setOnClickListener(new View.OnClickListener()
			    {
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn6);			
					}
			    });
				
			    btn7.setOnClickListener(new View.OnClickListener()
			    {
					public void onClick(View v)
					{
						accessibilityButtonPressed(btn7);
					}
			    });
				
			    // The four navigation buttons go straight to their actions, with no speech step or
			    // delay.
			    btnHome.setOnClickListener(new View.OnClickListener()
			    {
					public void onClick(View v)
					{
						homePage();
					}
			    });
			    
			    btnPrevious.setOnClickListener(new View.OnClickListener()
			    {
					public void onClick(View v)
					{
						previousPage();						
					}
			    });
			    
			    btnNext.setOnClickListener(new View.OnClickListener()
			    {
					public void onClick(View v)
					{
						nextPage();
					}
			    });
			    
			    btnClose.setOnClickListener(new View.OnClickListener()
			    {
					public void onClick(View v)
					{
						closePage();
					}
			    });
	        }
	        else
	        {
	        // With clicking and long-clicking off, the buttons do not act on taps themselves;
	        // selection is left to the touch listener set on imageView below.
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
	        
	        imageView.setOnTouchListener(new View.OnTouchListener()
	        {    	
	    		@Override
	    		public boolean onTouch(View v, MotionEvent event)
	    		{
	      			// Raw screen coordinates are used because getLocationOnScreen returns screen
	      			// coordinates too, so both can be compared without conversion.
	      			int action = event.getAction();  
	      			int xpos = (int) event.getRawX();
	    			int ypos = (int) event.getRawY();
	    			int[] screenpos = new int[2];
	    			int x1;
	    			int y1;
	    			int x2;
	    			int y2;
	
	    			// ACTION_MASK removes the pointer index bits, so the POINTER_DOWN and
	    			// POINTER_UP checks below match for any finger.
	    			int motion = action & MotionEvent.ACTION_MASK;
	 
	    			// Every event starts with nothing hit. If no button contains the point, the -1
	    			// and the "no button" strings remain and the highlight is cleared at the end.
	    			thisButtonNo = -1;
	    			thisButtonDisplay = getString(R.string.noButtonDisplay);
	    			thisButtonSpeech = getString(R.string.noButtonSpoken);

	    			btn1.getLocationOnScreen(screenpos);
	    			// Horizontal edges are pulled in by the margin, so a touch near a button's
	    			// side does not count. For example, a button at x=100 and 300 wide with a
	    			// margin of 10 accepts x from 110 to 390.
	    			x1 = screenpos[0] + ALSSettings.getMargin();
	    			x2 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin();
	    			y1 = screenpos[1];
	    			y2 = (screenpos[1] + btn1.getHeight());
        			if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
	    			{
	   				    // Turns the slot into a choice index. With 3 per page, slot 0 on page 1 is
	   				    // choice 3.
	   				    thisButtonNo = (pageNumber * noOfButtonsPerPage + 0);
	   				    // Slots past the last choice, which setButtons hides on a short last page,
	   				    // are ignored here, so the arrays are never read past noOfButtons.
	   				    if (thisButtonNo < noOfButtons)
	   				    {
			    			thisButtonDisplay = buttonDisplay[thisButtonNo];
			    			thisButtonSpeech = buttonSpoken[thisButtonNo];
			    			setAllButtonsDeselected();
		        			setTextButtonSelected(btn1, thisButtonNo);
	   				    }
	    			}
	    			
	    			// Only the first noOfButtonsPerPage text views are tested, matching the slots
	    			// setButtons makes visible.
	    			if (noOfButtonsPerPage > 1)
	    			{	    			
		    			btn2.getLocationOnScreen(screenpos);
		    			x1 = screenpos[0] + ALSSettings.getMargin();
		    			x2 = screenpos[0] + btn2.getWidth() - ALSSettings.getMargin();
		    			y1 = screenpos[1];
		    			y2 = (screenpos[1] + btn2.getHeight());
	        			if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
		    			{
	    				    thisButtonNo = (pageNumber * noOfButtonsPerPage + 1);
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
		    			y2 = (screenpos[1] + btn3.getHeight());
	        			if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
		    			{
	    				    thisButtonNo = (pageNumber * noOfButtonsPerPage + 2);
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
		    			y2 = (screenpos[1] + btn4.getHeight());
	        			if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
		    			{
	    				    thisButtonNo = (pageNumber * noOfButtonsPerPage + 3);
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
		    			y2 = (screenpos[1] + btn5.getHeight());
	        			if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
		    			{
	    				    thisButtonNo = (pageNumber * noOfButtonsPerPage + 4);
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
		    			y2 = (screenpos[1] + btn6.getHeight());
	        			if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
		    			{
	    				    thisButtonNo = (pageNumber * noOfButtonsPerPage + 5);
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
		    			y2 = (screenpos[1] + btn7.getHeight());
	        			if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
		    			{
	    				    thisButtonNo = (pageNumber * maxButtonsPerPage + 6);
	    				    if (thisButtonNo < noOfButtons)
	    				    {
				    			thisButtonDisplay = buttonDisplay[thisButtonNo];
				    			thisButtonSpeech = buttonSpoken[thisButtonNo];
				    			setAllButtonsDeselected();
			        			setTextButtonSelected(btn7, thisButtonNo);
	    				    }
		    			}
	    			}
	    			
	    			// Home and close are tested without the margin. The tests run in order, so a
	    			// later match overwrites an earlier one.
	    			btnHome.getLocationOnScreen(screenpos);
	    			x1 = screenpos[0];
	    			x2 = (screenpos[0] + btnHome.getWidth());
	    			y1 = screenpos[1];
	    			y2 = (screenpos[1] + btnHome.getHeight());
	    			if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
	    			{
			    		thisButtonNo = 1000;
			    		thisButtonDisplay = getString(R.string.homeButtonDisplay);
	    				thisButtonSpeech = getString(R.string.homeButtonSpoken);
	    				setAllButtonsDeselected();
	    			}
	
	    			// The previous button is only tested when it is shown, that is, when not on
	    			// the first page.
	    			if (pageNumber > 0)
	    			{
		    			btnPrevious.getLocationOnScreen(screenpos);
		    			x1 = screenpos[0] + ALSSettings.getMargin();
		    			x2 = screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
		    			y1 = screenpos[1];
		    			y2 = (screenpos[1] + btnPrevious.getHeight());
		    			if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
		    			{
				    		thisButtonNo = 1001;
				    		thisButtonDisplay = getString(R.string.previousButtonDisplay);
		    				thisButtonSpeech = getString(R.string.previousButtonSpoken);
		    				setAllButtonsDeselected();
		    			}
	    			}
	    			
	    			// The last page is (noOfButtons - 1) / noOfButtonsPerPage: with 5 choices and
	    			// 5 per page it is 0, and with 3 per page it is 1. Next is only tested before
	    			// the last page.
	    			if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage)
	    			{
		    			btnNext.getLocationOnScreen(screenpos);
		    			x1 = screenpos[0] + ALSSettings.getMargin();
		    			x2 = screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin();
		    			y1 = screenpos[1];
		    			y2 = (screenpos[1] + btnNext.getHeight());
		    			if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
		    			{
				    		thisButtonNo = 1002;
				    		thisButtonDisplay = getString(R.string.nextButtonDisplay);
		    				thisButtonSpeech = getString(R.string.nextButtonSpoken);
		    				setAllButtonsDeselected();
		    			}
	    			}
	    			
	    			btnClose.getLocationOnScreen(screenpos);
	    			x1 = screenpos[0];
	    			x2 = (screenpos[0] + btnClose.getWidth());
	    			y1 = screenpos[1];
	    			y2 = (screenpos[1] + btnClose.getHeight());
	    			if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2)
	    			{
			    		thisButtonNo = 1003;
			    		thisButtonDisplay = getString(R.string.closeButtonDisplay);
	    				thisButtonSpeech = getString(R.string.closeButtonSpoken);
	    				setAllButtonsDeselected();
	    			}
	
					// A new gesture: record the starting button and point, reset the finger and
					// button counts, and if the finger is on a button, speak it or play the
					// click-down sound, cutting off any earlier sound.
					if (motion == MotionEvent.ACTION_DOWN)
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
		            			textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
	            			}
						}
					}
					
					// A second finger turns the gesture into a swipe, and the following ACTION_UP
					// will not activate anything.
					if (motion == MotionEvent.ACTION_POINTER_DOWN)
					{
						noOfFingers++;
						twoFinger = true;
					}
					
					// While one finger slides, a button is announced only when the finger enters a
					// different one. Click sounds are queued here rather than flushed, so quick
					// moves do not cut them short.
					if (motion == MotionEvent.ACTION_MOVE && noOfFingers == 1 && thisButtonNo > -1)
					{
						if (thisButtonNo != currentButtonNo)
						{
							currentButtonNo = thisButtonNo;
							buttonCount++;
							
							buttonDown(xpos, ypos);
							if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1)
							{		
		            			textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
		            			textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
	            			}
						}
					}
					
					// Lifting the last finger clears the highlight. buttonUp decides whether to
					// act only when the whole gesture used one finger.
					if (motion == MotionEvent.ACTION_UP)
					{
						if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1)
						{
	            			textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
	            			textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
            			}

						setAllButtonsDeselected();
						
						if (noOfFingers == 1 && !twoFinger)
							buttonUp(xpos, ypos);
						
				        buttonCount = 0;
						noOfFingers = 0;
					}
					
					// When one of two fingers lifts, the vertical distance from the start point
					// picks a page. Down goes back and up goes forward once it passes a share of
					// the screen height, for example 200 px on a 1000 px screen at 0.2. ypos comes
					// from getRawY, which reports the first pointer.
					if (motion == MotionEvent.ACTION_POINTER_UP)
					{
						noOfFingers--;
						
	                	if (ypos - downY > ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())
	                	{
	                		previousPage();
	                	}
	                	else if (downY - ypos > ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())
	                	{
	                		nextPage();
	                	}
	                	   
	    			}
	
					// Nothing under the finger, so no button stays highlighted.
					if (thisButtonNo == -1)
					{
						setAllButtonsDeselected();
					}
					
	    			// The event is always consumed, so the image view gets the whole gesture,
	    			// including moves and the release.
	    			return true;
	    		}
	        });
	        }	
    }

    /**
     * Reports the event as handled without adding any text to it, so the window's own
     * accessibility events carry nothing from this activity.
     */
    @Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
        return true;
	}
    
    /**
     * Every key goes through the normal dispatch, and then every key is reported as handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        super.dispatchKeyEvent(event);
        return true;
    }

	@Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		// A long press of the Home key is consumed here.
		if (keyCode == android.view.KeyEvent.KEYCODE_HOME)
		{   
		    return true;
		}
		else
	    	return super.onKeyLongPress(keyCode, event);		
	}
	    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{      
	    // The first press of Search, Volume Up or Volume Down is swallowed, so a single tap of the
	    // hardware volume keys does not change the level set here. Held keys with a repeat count
	    // above zero still get the default handling.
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
     * Reloads the choices first, so the check icon moves to the newly saved volume, then applies
     * preferences, redraws the current page and clears any highlight.
     */
    private void refreshPage()
    {
    	loadTextButtons();
    	setPhone();
    	setButtons(pageNumber);
    	setAllButtonsDeselected();
    }
    
	/**
	 * Reads the colour scheme, brightness and volume preferences again and applies them to the
	 * window, the music stream and the background. With brightness "Off", all four colours are
	 * black and setButtons hides every button.
	 */
	private static void setPhone()
	{
    	// Set the preferences
	    colorScheme = ALSPreferences.getColorScheme();
	    
	    if (ALSPreferences.getBrightness().equals("Off"))
	    {
		    selectedTextColor = Color.BLACK;
		    deselectedTextColor = Color.BLACK;
		    selectedBackground = Color.BLACK;
		    deselectedBackground = Color.BLACK;
	    }
	    else
	    {
		    selectedTextColor = ALSColors.selectedTextColor[colorScheme];
		    deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
		    selectedBackground = ALSColors.selectedBackground[colorScheme];
		    deselectedBackground = ALSColors.deselectedBackground[colorScheme];
	    }
	    // Brightness is applied again on each call, so a changed preference takes effect on the
	    // next refresh or focus change.
	    WindowManager.LayoutParams layout = window.getAttributes();
	    layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255f;
	    window.setAttributes(layout);
	    
	    volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
	    mode = ALSPreferences.getMode();
	    userLevel = ALSPreferences.getUserLevel();
	    feedbackType = ALSPreferences.getFeedbackType();
		
	    // After a new volume is saved, this is where it reaches STREAM_MUSIC, silently because the
	    // flags are 0.
	    if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
	    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	    
	    // A deselected background of 0 (fully transparent) in the colour scheme means an image
	    // from the device's external storage is shown behind the buttons. Any other colour,
	    // including Color.BLACK in "Off" mode, gives a plain black background.
	    if (deselectedBackground == 0)
	    {
	    	String backgroundImage = ALSPreferences.getBackgroundImage();
	    	if (backgroundImage != null)
	    	{
		    	// BitmapFactory.decodeFile returns null if the file is missing or cannot be
		    	// decoded.
		    	Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
			    BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
			    imageView.setBackgroundDrawable(bitmapDrawable); 
	    	}
	    }
	    else
	    {
	    	imageView.setBackgroundColor(Color.BLACK);
	    }
	}

	// add the buttons to the display
	private void setButtons(int pageNo)
	{
		// Each of the seven slots is set to one of three states. It is GONE when past the per-page
		// count, INVISIBLE when there is no choice at that index or brightness is "Off", and
		// otherwise VISIBLE and styled as deselected. For example, with 5 choices, 3 per page and
		// page 1, btn1 and btn2 show choices 3 and 4, btn3 is invisible and btn4 to btn7 are gone.
		if (noOfButtonsPerPage > 0)
		{
	        if (noOfButtonsPerPage * pageNo + 0 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn1, noOfButtonsPerPage * pageNo + 0);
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
	        if (noOfButtonsPerPage * pageNo + 1 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn2, noOfButtonsPerPage * pageNo + 1);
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
	        if (noOfButtonsPerPage * pageNo + 2 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn3, noOfButtonsPerPage * pageNo + 2);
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
	        if (noOfButtonsPerPage * pageNo + 3 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn4, noOfButtonsPerPage * pageNo + 3);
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
	        if (noOfButtonsPerPage * pageNo + 4 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn5, noOfButtonsPerPage * pageNo + 4);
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
	        if (noOfButtonsPerPage * pageNo + 5 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn6, noOfButtonsPerPage * pageNo + 5);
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
	        if (noOfButtonsPerPage * pageNo + 6 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
			{
				setTextButtonDeselected(btn7, noOfButtonsPerPage * pageNo + 6);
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

		// The navigation buttons follow the same brightness rule, and previous and next also
		// depend on the page.
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();
		
        // Focus goes back to the hidden placeholder after every redraw.
        btnNoFocus.requestFocus();
	}

	/**
	 * Styles a choice in the highlight colours. Icons are tinted with the text colour and placed
	 * above the text when fewer than 3 buttons are shown per page, on the right for the "AE"
	 * country setting, and on the left otherwise. Nothing happens for an index at or past
	 * noOfButtons.
	 */
	@SuppressWarnings("deprecation")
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
				// The icon drawable belongs to the choice, not the view, so this tint stays until
				// the next select or deselect call changes it.
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
			    if (ALSPreferences.getNoOfButtons() < 3)
				{
				    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
				    button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				}
				else if (GeorgieMainActivity.configuredForCountry.equals("AE"))
				{
				    button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
					button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				}
				else
				{
				    button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
				    button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}
			}
			else
			{
				button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			}
									
			// Schemes 0, 5 and 15 to 19 replace the plain colour set above with a matte drawable
			// tinted by the selected colour. Other schemes keep the plain colour and filter it
			// with porterDuffMode.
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
	}

	/**
	 * Mirror of setTextButtonSelected in the deselected colours. Matte schemes get their drawable
	 * untinted, and porterDuffMode is set to DST for them.
	 */
	@SuppressWarnings("deprecation")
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
				    button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				}
				else if (GeorgieMainActivity.configuredForCountry.equals("AE"))
				{
				    button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
					button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				}
				else
				{
				    button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
				    button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}
			}
			else
			{
				button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			}
						
			if (colorScheme == 0)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if (colorScheme == 5)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			}
			else if (colorScheme == 15)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			}
			else if (colorScheme == 16)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			}
			else if (colorScheme == 17)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if (colorScheme == 18)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			}
			else if (colorScheme == 19)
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
	
	/**
	 * Styles all seven slots of the current page as deselected. Indices past noOfButtons are
	 * skipped inside setTextButtonDeselected, so hidden slots are left alone.
	 */
	private void setAllButtonsDeselected()
	{
		setTextButtonDeselected(btn1, (pageNumber * noOfButtonsPerPage + 0));
		setTextButtonDeselected(btn2, (pageNumber * noOfButtonsPerPage + 1));
		setTextButtonDeselected(btn3, (pageNumber * noOfButtonsPerPage + 2));
		setTextButtonDeselected(btn4, (pageNumber * noOfButtonsPerPage + 3));
		setTextButtonDeselected(btn5, (pageNumber * noOfButtonsPerPage + 4));
		setTextButtonDeselected(btn6, (pageNumber * noOfButtonsPerPage + 5));
		setTextButtonDeselected(btn7, (pageNumber * noOfButtonsPerPage + 6));
	}

	private void setHomeButton()
	{
		if (ALSPreferences.getBrightness().equals("Off"))
			btnHome.setVisibility(View.INVISIBLE);
		else
			btnHome.setVisibility(View.VISIBLE);  
	}
	
	private void setPreviousButton(ImageButton imageButton, int pageNo)
	{
		// Hidden on the first page, where there is nothing to go back to, and whenever brightness
		// is "Off".
		if (pageNo == 0 || ALSPreferences.getBrightness().equals("Off"))
			btnPrevious.setVisibility(View.INVISIBLE);
		else
			btnPrevious.setVisibility(View.VISIBLE);    		
	}
	
	private void setNextButton(ImageButton imageButton, int pageNo)
	{
		// Hidden on the last page, (noOfButtons - 1) / noOfButtonsPerPage; with 5 choices and 5
		// per page that is page 0, so next never shows.
		if (pageNo == (noOfButtons - 1) / noOfButtonsPerPage || ALSPreferences.getBrightness().equals("Off"))
			btnNext.setVisibility(View.INVISIBLE);
		else
			btnNext.setVisibility(View.VISIBLE);
	}

	private void setCloseButton()
	{
		if (ALSPreferences.getBrightness().equals("Off"))
			btnClose.setVisibility(View.INVISIBLE);
		else
			btnClose.setVisibility(View.VISIBLE);  
	}

	public void buttonDown(float x, float y)
    {
    	// A new press clears speechFinishedTime, so a release cannot act until this button's
    	// speech has finished, or at once for other feedback types.
    	buttonDownTime = Calendar.getInstance();
    	speechFinishedTime = null;
		downX = x;
		downY = y;
		
		if (feedbackType.equals("Speech"))
		{
 			if (textToSpeech != null)
 			{
				HashMap<String, String> params = new HashMap<String, String>();
				// The spoken text doubles as the utterance id, which the engine hands back to
				// onUtteranceCompleted. QUEUE_FLUSH stops the name of the previous button.
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
		        textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
		        textToSpeech.setOnUtteranceCompletedListener(this);
 			}
		}
		else
		{
	    	// Click and None feedback need no wait, so the finish time is stamped at once and
	    	// buttonUp can act on release.
	    	speechFinishedTime = Calendar.getInstance();
		}
    } 
    
    @Override
    public void onUtteranceCompleted(String utteranceId)
    {
    	// Marks when the name finished and starts the activation-period timer for the button-ready
    	// cue.
    	speechFinishedTime = Calendar.getInstance();
    	startButtonPressTimer();
    }
    
    private void startButtonPressTimer()
    {
        // cancel(true) interrupts the sleeping timer, whose doInBackground then returns 0, so only
        // the newest press can produce the cue.
        if (alsButtonPressTimer != null && alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)
        	alsButtonPressTimer.cancel(true);
    	
        alsButtonPressTimer = new ALSButtonPressTimer();
        alsButtonPressTimer.execute();
    }
    
    /**
     * Background task that sleeps for one activation period and returns 1, or 0 if interrupted.
     * Its result is then checked on the UI thread.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer>
    {
    	@Override
    	protected void onPostExecute(Integer result)
    	{   
    		Calendar now = Calendar.getInstance();
    		
	    	// The cue fires only if speech feedback is on, the finger is still on a button,
	    	// exactly one finger is down, the timer was not cancelled, and a full activation
	    	// period has passed since the speech ended.
	    	if (speechFinishedTime != null && thisButtonNo != -1 
	    			&& result == 1 && noOfFingers == 1 && now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())
	    			&& feedbackType.equals("Speech"))
	    	{
			    // If the finger has passed over several buttons, one is taken off the count and no
			    // cue plays. Otherwise the volume is set again with FLAG_PLAY_SOUND, which plays
			    // the system volume sound.
			    if (buttonCount > 1)
			    	buttonCount--;
			    
			    else
			    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);  
	    	}
    	}

		@Override
		protected Integer doInBackground(String... strings)
		{
			try 
			{
				// The activation period comes from the saved speed setting, the same value
				// buttonUp and onPostExecute compare against.
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));  // wait for the activation period
			}
			catch (InterruptedException e)
			{ 
				return 0;
			}	

			return 1;	
		}	
    }

	private void buttonUp(float x, float y)
    {
    	buttonUpTime = Calendar.getInstance();
    	
    	// A release before the button was announced (speechFinishedTime still null) does nothing
    	// and keeps the state.
    	if (speechFinishedTime != null)
    	{
        	// Click and None act on any release. Speech needs the release more than one activation
        	// period after the speech ended. With a 1000 ms period and speech ending at 2000 ms, a
        	// release at 2500 ms does nothing, while one at 3200 ms acts.
        	if (feedbackType.equals("Click") ||  feedbackType.equals("None") 
        			|| buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))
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
    				// Choices are matched by their display label, so a touch that hit nothing
    				// passes the "no button" string, which matches none of them.
    				georgieButtonPressed(thisButtonDisplay);
    			}
    		}  
        	
    		upX = 0.0f;
    		downX = 0.0f;
    		upY = 0.0f;
    		downY = 0.0f;
	    	// Cleared so the next press has to be announced again before its release can act.
	    	speechFinishedTime = null;  // clear this before the next button is pushed
    	}  
	}

	private void accessibilityButtonPressed(TextView button)
	{
		// Compares the view's current label with each of the five choice labels. A label matching
		// none of them does nothing.
		if (button.getText().toString().equals(getString(R.string.maximumDisplay)))
			setPhoneVolume("Maximum");
		if (button.getText().toString().equals(getString(R.string.loudDisplay)))
			setPhoneVolume("Loud");
		if (button.getText().toString().equals(getString(R.string.mediumDisplay)))
			setPhoneVolume("Medium");
		if (button.getText().toString().equals(getString(R.string.quietDisplay)))
			setPhoneVolume("Quiet");
		if (button.getText().toString().equals(getString(R.string.muteDisplay)))
			setPhoneVolume("Mute");
	}

	private void georgieButtonPressed(String button /*View sender*/)
	{
		// Same label matching as accessibilityButtonPressed, but given the label found by the
		// touch listener.
		if (button.equals(getString(R.string.maximumDisplay)))
			setPhoneVolume("Maximum");
		if (button.equals(getString(R.string.loudDisplay)))
			setPhoneVolume("Loud");
		if (button.equals(getString(R.string.mediumDisplay)))
			setPhoneVolume("Medium");
		if (button.equals(getString(R.string.quietDisplay)))
			setPhoneVolume("Quiet");
		if (button.equals(getString(R.string.muteDisplay)))
			setPhoneVolume("Mute");
	}

	/**
	 * Rebuilds the five choices from scratch in a fixed order, with a check icon on the one equal
	 * to the saved volume and a blank icon on the rest. It must run again after the volume changes
	 * so that the check moves.
	 */
	private void loadTextButtons()
	{
		///////////////////////////////////////////////////////////////
		// Text button size changes depending on phone size
		iconSize = ALSHelper.getButtonIconSize();
		// Font size is based on the number of buttons per page set in preferences.
		fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());
		///////////////////////////////////////////////////////////////
		
		screenNameSpoken = getString(R.string.volumeScreenSpoken);
		
		// noOfButtons is reset to 0 and counts up as each choice is written, so it also serves as
		// the write index.
		noOfButtons = 0;
    	buttonDisplay[noOfButtons] = getString(R.string.maximumDisplay);
    	buttonSpoken[noOfButtons] = getString(R.string.maximumSpoken);
    	Bitmap bitmap = null;
		if (ALSPreferences.getVolume().equals("Maximum"))
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource((resources), R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		// setCompoundDrawables uses the drawable's own bounds, so each icon is given a square
		// iconSize bound here.
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
    	noOfButtons++;
    	
    	buttonDisplay[noOfButtons] = getString(R.string.loudDisplay);
    	buttonSpoken[noOfButtons] = getString(R.string.loudSpoken);
		if (ALSPreferences.getVolume().equals("Loud"))
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource((resources), R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
    	
    	buttonDisplay[noOfButtons] = getString(R.string.mediumDisplay);
    	buttonSpoken[noOfButtons] = getString(R.string.mediumSpoken);
		if (ALSPreferences.getVolume().equals("Medium"))
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource((resources), R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
    	
    	buttonDisplay[noOfButtons] = getString(R.string.quietDisplay);
    	buttonSpoken[noOfButtons] = getString(R.string.quietSpoken);
		if (ALSPreferences.getVolume().equals("Quiet"))
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource((resources), R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
    	
    	buttonDisplay[noOfButtons] = getString(R.string.muteDisplay);
    	buttonSpoken[noOfButtons] = getString(R.string.muteSpoken);
		if (ALSPreferences.getVolume().equals("Mute"))
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = BitmapFactory.decodeResource((resources), R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
		
	}

	private void setPhoneVolume(String level)
	{
		// Queues a spoken confirmation of the new level before it is saved.
		if (level.equals("Maximum"))
			ALSHelper.addSpeech(textToSpeech, getString(R.string.volumeSetToMaximumSpoken));
		if (level.equals("Loud"))
			ALSHelper.addSpeech(textToSpeech, getString(R.string.volumeSetToLoudSpoken));
		if (level.equals("Medium"))
			ALSHelper.addSpeech(textToSpeech, getString(R.string.volumeSetToMediumSpoken));
		if (level.equals("Quiet"))
			ALSHelper.addSpeech(textToSpeech, getString(R.string.volumeSetToQuietSpoken));
		if (level.equals("Mute"))
			ALSHelper.addSpeech(textToSpeech, getString(R.string.volumeSetToMuteSpoken));
		
		// The name is saved, and refreshPage then applies it. setPhone turns it into a stream
		// level, and loadTextButtons moves the check icon.
		ALSPreferences.setVolume(level);
		ALSPreferences.savePreferences();
		refreshPage();
	}

    private void homePage()
    {
		Intent i = new Intent(this, GeorgieMainActivity.class);
		// With CLEAR_TOP, activities above an existing GeorgieMainActivity in the task are closed,
		// and this screen finishes as well.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
    }

	public void previousPage()
	{
	        // Does nothing on the first page. Otherwise it moves back, remembers the page for
	        // onActivityResult, stamps the press times, speaks the new position and redraws.
	        if (pageNumber > 0)
	        {
	        	lastPageNumber = --pageNumber;
	        	buttonDownTime = buttonUpTime = Calendar.getInstance();
	    	    // The page count uses ceiling division: 5 choices at 3 per page gives (5 + 2) / 3
	    	    // = 2.
	    	    ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
	    	    setButtons(pageNumber);
	        }
	}

	public void nextPage()
	{
	        // Same steps as previousPage, guarded by the last-page limit (noOfButtons - 1) /
	        // noOfButtonsPerPage.
	        if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage)
	        {
	        	lastPageNumber = ++pageNumber;
	        	buttonDownTime = buttonUpTime = Calendar.getInstance();
	    	    ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
	    	    setButtons(pageNumber);
	        }
	}

    private void closePage()
    {
    	// Closes this screen and returns to the activity below it.
    	finish();  // Go down to the onDestroy() method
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
       	super.onResume();  // Always call the superclass method first

       	// Each resume goes back to the first page and reloads preferences and choices, so changes
       	// made elsewhere appear.
       	pageNumber = 0;
       	setPhone();
		loadTextButtons();
		setButtons(pageNumber);
   	}

    @Override
    public void onPause()
    {
        super.onPause(); // Always call the superclass method first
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
        // Releases the speech engine. Later calls in this class guard against a null engine but
        // not against one that has been shut down.
        if (textToSpeech != null) textToSpeech.shutdown();
   	}

    ////////////////////////////////////////////////////////////////////////////////
    // Text-To-Speech install check
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RESULT_CHECK_TTS_DATA)
        {
			// If the data check passes, the engine is recreated. Otherwise the system screen for
			// installing speech data is opened.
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
    		// Any other returning activity gets a new engine and the page that was showing before
    		// it left, with preferences applied again.
    		if (textToSpeech != null) textToSpeech.shutdown();
    		textToSpeech = new TextToSpeech(this, this);
        	pageNumber = lastPageNumber;
			setPhone();
			setButtons(pageNumber);
    		onActivityResultCallback(requestCode, resultCode, data);
        }
    }
    
    /**
     * Empty hook called after the page is restored in onActivityResult.
     */
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data)
    {
    	
    }
   
	@Override
	public void onInit(int status)
	{		
  	    // Speaks the page position once the engine is ready, whatever the init status.
  	    ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));		
	}

	@Override  // called when the window focus of this activity changes
    public void onWindowFocusChanged(boolean hasFocus)
	{
	    super.onWindowFocusChanged(hasFocus);
	    // Runs on gaining and on losing focus, so preference changes made in another window show
	    // when focus comes back.
	    setPhone();
		setButtons(pageNumber);
	}

}
