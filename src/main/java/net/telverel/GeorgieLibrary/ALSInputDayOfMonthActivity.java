/*
 * Lets the user tick or untick the seven days of the week on a paged screen of large text buttons,
 * then hands the chosen days back to the caller as yes/no strings. onCreate reads the day flags
 * from the intent extras and loads settings from a sibling package's shared preferences. It then
 * fills the parallel button arrays through loadTextButtons and paints one page with setButtons.
 * Presses arrive as ordinary clicks when the feedback type is Accessibility. Otherwise one touch
 * listener hit-tests every button and activates it on release, only after a hold period. Nearly
 * all state is kept in static fields shared by these methods.
 */
package net.telverel.GeorgieLibrary;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import java.util.List;

/**
 * The activity is its own text-to-speech listener. onInit speaks the screen name once the engine
 * is ready, and onUtteranceCompleted starts the hold timer once a button label has been read out.
 */
public class ALSInputDayOfMonthActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener,TextToSpeech.OnInitListener {
	/**
	 * Request code that onActivityResult treats as the reply to a voice-data check; any other
	 * request code takes the branch that rebuilds the speech engine and repaints the page.
	 */
	private static final int RESULT_CHECK_TTS_DATA=1;
	private static ContentResolver contentResolver=null;
	private static Context context=null;
	private static Window window=null;
	private static Resources resources=null;
	/**
	 * Set by loadTextButtons and spoken by onInit; previousPage and nextPage also use it as the
	 * prefix of their page announcements.
	 */
	private static String screenNameSpoken="";
	/**
	 * Zero-based index of the page now shown; onCreate and onResume reset it to 0. lastPageNumber
	 * copies it after every page move so onActivityResult can put it back.
	 */
	private static int pageNumber=0;
	private static int lastPageNumber=0;
	private static ImageView imageView=null;	
	/**
	 * Label and spoken text of the button under the finger. The touch listener recomputes both on
	 * every event, starting from the no-button strings, and buttonDown and buttonUp read them.
	 */
	private static String thisButtonDisplay="";
	private static String thisButtonSpeech="";	
	private static TextView btnNoFocus=null;
	private static TextView btn1=null;	
	private static TextView btn2=null;	
	private static TextView btn3=null;	
	private static TextView btn4=null;	
	private static TextView btn5=null;	
	private static TextView btn6=null;	
	private static TextView btn7=null;	
	private static ImageButton btnHome=null;
	private static ImageButton btnClose=null;	
	private static ImageButton btnPrevious=null;
	private static ImageButton btnNext=null;		
	/**
	 * The only instance field. It holds the latest hold timer so startButtonPressTimer can cancel
	 * it before starting another, because an AsyncTask object can be executed only once.
	 */
	private ALSButtonPressTimer alsButtonPressTimer=null;
	/**
	 * Counts how many buttons the finger has entered during one gesture: 1 on ACTION_DOWN, one
	 * more for each new button reached while moving, and 0 again on ACTION_UP.
	 */
	private static int buttonCount=0;
	/**
	 * The layout has seven text buttons, btn1 to btn7.
	 */
	private static int maxButtonsPerPage=7;
	/**
	 * Replaced from preferences in onCreate. It is the divisor in all page arithmetic, so it must
	 * be positive. Slots numbered at or above it are set to GONE by setButtons.
	 */
	private static int noOfButtonsPerPage=5;
	/**
	 * currentButtonNo remembers the button the finger was last over, so a move only re-announces
	 * when it reaches a different one. thisButtonNo is -1 for no button, 0 to noOfButtons-1 for a
	 * day, and 1000 to 1003 for home, previous, next and close.
	 */
	private static int currentButtonNo=-1;
	private static int thisButtonNo=-1;
	private static Typeface typeFace=null;
	private static int fontSize=0;
	private static int iconSize=0;
	private static Boolean showIcons=true;
    private static float downX=0;
    private static float downY=0;
    private static float upX=0;
    private static float upY=0;
    /**
     * speechFinishedTime arms a press: while it is null, buttonUp ignores the release. It is set
     * when the label finishes speaking, or at once for other feedback types, and both the timer
     * and buttonUp measure the hold from it.
     */
    private static Calendar buttonDownTime=null;
    private static Calendar speechFinishedTime=null; 
    private static Calendar twoFingerDownTime=null;
    private static Calendar twoFingerUpTime=null;
    private static Calendar buttonUpTime=null;
    /**
     * noOfFingers counts fingers now down. twoFinger stays true for the rest of a gesture once a
     * second finger has touched, so the final release then neither activates a button nor counts
     * as a single tap.
     */
    private static int noOfFingers=0;
    private static Boolean twoFinger=false;
    private static int resumeCount=0;
	/**
	 * Blend mode for the colour filter in the colour-only background branches.
	 * setTextButtonDeselected changes it to DST in every drawable-scheme branch, so its value
	 * depends on which scheme was painted last.
	 */
	private static PorterDuff.Mode porterDuffMode=PorterDuff.Mode.DST_ATOP;		
    private static Boolean optionsMenuDisplayed=false;      
    /**
     * Created in onCreate and shared through static references. setPhone and the painting methods
     * read alsPreferences and alsSettings, so those must exist before any painting happens.
     */
    public static ALSSettings alsSettings=null;
    public static ALSPreferences alsPreferences=null;
    public static ALSHelper alsHelper=null;    
    public static ALSColors alsColors=null;
    /**
     * Derived from colorScheme in setPhone. When brightness is "Off", all four are Color.BLACK and
     * setButtons hides every button.
     */
    private static int colorScheme=0;
    private static int selectedTextColor=0;
    private static int selectedBackground=0;
    private static int deselectedTextColor=0;
    private static int deselectedBackground=0;
    /**
     * Media stream level computed from the volume preference. onCreate and setPhone apply it
     * unless the preference is "Match Device", and the hold timer reapplies it as a cue.
     */
    private static int volume=0;
    private static String mode=null;
    private static String userLevel=null;
    /**
     * Chooses the press path: "Speech" waits for the label to finish, "Accessibility" uses click
     * listeners, and "Click", "Vibrate", "Beep" and "None" change the cue given and the release
     * rule in buttonUp.
     */
    private static String feedbackType=null;    
    public static TextToSpeech textToSpeech=null;
    private static AudioManager audioManager=null;
	public static Vibrator vibrator=null;
    /**
     * The system's accessibility-enabled flag, with 0 used as the default; onCreate sets the
     * accessibility level from it.
     */
    private static int isAccessibilityEnabled=0;
    private static String enabledAccessibilityProviders="";  
	/**
	 * Capacity of the parallel arrays below. loadTextButtons fills only indexes 0 to 6, Sunday to
	 * Saturday, and entries with the same index describe the same button.
	 */
	private static int maxButtons=99;    
	private static String[] buttonDisplay=new String[maxButtons];
	private static String[] buttonSpoken=new String[maxButtons];
	private static String[] buttonData=new String[maxButtons];
	private static Drawable[] buttonIcon=new Drawable[maxButtons];
	/**
	 * Number of filled array entries, always 7 after loadTextButtons. Every index check and every
	 * page count is bounded by it.
	 */
	private static int noOfButtons=0;
	/**
	 * Day flags, taken from the caller's extras and flipped by buttonPressed. loadTextButtons,
	 * buttonPressed and closePage compare them with equals, so each must be non-null whenever
	 * those run.
	 */
	private static String sunStr="";
	private static String monStr="";
	private static String tueStr="";
	private static String wedStr="";
	private static String thuStr="";
	private static String friStr="";
	private static String satStr="";
	
	
	
	
	/**
	 * This class starts the Georgie Activation Period Timer. It is called each time a Georgie 
	 * button is pressed. If it detects that the button has been held down for at least the 
	 * activation period it gives the user feedback.
	 *
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {	
		
		
		/**
		 * Runs on the UI thread after the sleep, and is not called for a task that was cancelled.
		 * The cue fires only if the sleep finished (result 1), the finger is alone and still over
		 * a button, a press is armed, and the feedback type is not "None".
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// The elapsed time is checked again from the current speechFinishedTime, because a
			// newer press may have re-armed it. Example: with a 1000 ms period and speech
			// finishing at 0 ms, a wake-up at 1000 ms passes the ">=" test.
			Calendar now=Calendar.getInstance();

			// Check if they just pressed a button and held it down beyond the activation period		
			if(speechFinishedTime!=null && thisButtonNo!=-1 && result.intValue()==1 && noOfFingers==1 && 
			   now.getTimeInMillis()-speechFinishedTime.getTimeInMillis()>=ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()) &&
			   !feedbackType.equals("None")) {

				// Vibrate the device if required
				if(feedbackType.equals("Vibrate") && vibrator!=null) {
					// Vibrate feedback buzzes for the configured duration to show the hold period
					// has passed.
					vibrator.vibrate(ALSSettings.getVibrationDuration());					
				}

				// Restore the media volume (if required)
				if(feedbackType.equals("Speech") || feedbackType.equals("Beep")) {
					// Speech and Beep feedback set the media volume again with FLAG_PLAY_SOUND,
					// which plays the system volume sound as the cue that the button may now be
					// released.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,AudioManager.FLAG_PLAY_SOUND);
				}				
				
			}
			
		}

		
		/**
		 * Sleeps for the activation period on a worker thread. cancel(true) interrupts the sleep,
		 * which returns 0; a full sleep returns 1, which onPostExecute requires.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			try {
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			} catch (InterruptedException e) {
				return 0;
			}
			return 1;
		}
	
	}
 

	/**
	 * This method loads the displays, speech and icon for the buttons on these screens
	 */
	private void loadTextButtons() {
		
        // Rebuilds all seven day entries from index 0 each call, so calling it again after a
        // toggle replaces entries instead of adding new ones. Each day's icon is the checked image
        // when its flag equals the yes display string, and the blank image otherwise.
        Bitmap tmpIcon;
		
        // Load the preferences
		iconSize=ALSHelper.getButtonIconSize();
		// The font size is computed by ALSHelper from the buttons-per-page preference; the icon
		// size comes from ALSHelper as well.
		fontSize=ALSHelper.getOptimumFontSize(1,ALSPreferences.getNoOfButtons());
		// The typeface is loaded from the asset path stored in preferences, using the static
		// context that onCreate sets, so this must not run before onCreate.
		typeFace=Typeface.createFromAsset(context.getAssets(),ALSPreferences.getTypeFace());		
		
		// Set the default values for the screen and button number index
		screenNameSpoken=getString(R.string.inputDaysOfWeekScreenSpoken);
		// Resetting the count to 0 makes the day blocks below write Sunday at index 0 through
		// Saturday at index 6.
		noOfButtons=0;
		
		// Load the sunday button details
        buttonDisplay[noOfButtons]=getString(R.string.sundayDisplay);
        buttonSpoken[noOfButtons]=getString(R.string.sundaySpoken);
        // Example: if sunStr equals the yes display string, index 0 gets the checked icon. Any
        // other value, including the no string, gives the blank icon.
        if(sunStr.equals(getString(R.string.yesButtonDisplay))) {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888,true);
        }
        else {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);        	
        }
        // Each day gets its own mutable ARGB_8888 bitmap copy and its own BitmapDrawable, which
        // the painting methods later tint with setColorFilter.
        buttonIcon[noOfButtons]=new BitmapDrawable(resources,tmpIcon);
        // setCompoundDrawables draws with the bounds already set on the drawable, so without this
        // call the icon would have zero size and not appear.
        buttonIcon[noOfButtons].setBounds(0,0,iconSize,iconSize);
        noOfButtons++;

        // Load the monday button details
        buttonDisplay[noOfButtons]=getString(R.string.mondayDisplay);
        buttonSpoken[noOfButtons]=getString(R.string.mondaySpoken);
        // The same block repeats for each later day. At seven buttons per page, Monday (index 1)
        // lands in btn2 on page 0, and so on to Saturday in btn7.
        if(monStr.equals(getString(R.string.yesButtonDisplay))) {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888,true);
        }
        else {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);        	
        }
        buttonIcon[noOfButtons]=new BitmapDrawable(resources,tmpIcon);
        buttonIcon[noOfButtons].setBounds(0,0,iconSize,iconSize);
        noOfButtons++;

        // Load the tuesday button details
        buttonDisplay[noOfButtons]=getString(R.string.tuesdayDisplay);
        buttonSpoken[noOfButtons]=getString(R.string.tuesdaySpoken);
        if(tueStr.equals(getString(R.string.yesButtonDisplay))) {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888,true);
        }
        else {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);        	
        }
        buttonIcon[noOfButtons]=new BitmapDrawable(resources,tmpIcon);
        buttonIcon[noOfButtons].setBounds(0,0,iconSize,iconSize);
        noOfButtons++;

        // Load the wednesday button details
        buttonDisplay[noOfButtons]=getString(R.string.wednesdayDisplay);
        buttonSpoken[noOfButtons]=getString(R.string.wednesdaySpoken);
        if(wedStr.equals(getString(R.string.yesButtonDisplay))) {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888,true);
        }
        else {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);        	
        }
        buttonIcon[noOfButtons]=new BitmapDrawable(resources,tmpIcon);
        buttonIcon[noOfButtons].setBounds(0,0,iconSize,iconSize);
        noOfButtons++;

        // Load the thursday button details
        buttonDisplay[noOfButtons]=getString(R.string.thursdayDisplay);
        buttonSpoken[noOfButtons]=getString(R.string.thursdaySpoken);
        if(thuStr.equals(getString(R.string.yesButtonDisplay))) {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888,true);
        }
        else {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);        	
        }
        buttonIcon[noOfButtons]=new BitmapDrawable(resources,tmpIcon);
        buttonIcon[noOfButtons].setBounds(0,0,iconSize,iconSize);
        noOfButtons++;

        // Load the friday button details
        buttonDisplay[noOfButtons]=getString(R.string.fridayDisplay);
        buttonSpoken[noOfButtons]=getString(R.string.fridaySpoken);
        if(friStr.equals(getString(R.string.yesButtonDisplay))) {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888,true);
        }
        else {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);        	
        }
        buttonIcon[noOfButtons]=new BitmapDrawable(resources,tmpIcon);
        buttonIcon[noOfButtons].setBounds(0,0,iconSize,iconSize);
        noOfButtons++;

        // Load the saturday button details
        buttonDisplay[noOfButtons]=getString(R.string.saturdayDisplay);
        buttonSpoken[noOfButtons]=getString(R.string.saturdaySpoken);
        if(satStr.equals(getString(R.string.yesButtonDisplay))) {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888,true);
        }
        else {
         	tmpIcon=BitmapFactory.decodeResource(resources,R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888,true);        	
        }
        buttonIcon[noOfButtons]=new BitmapDrawable(resources,tmpIcon);
        buttonIcon[noOfButtons].setBounds(0,0,iconSize,iconSize);
        noOfButtons++;
            


	}		
	
	
	/**
	 * This method takes the text of the button that was pressed and uses it to determine what action to take 
	 * @param buttonDisplay
	 */
	private void buttonPressed(String buttonDisplay) {

        // Each day is tested on its own: a matching label flips that day between the yes and no
        // strings, and any value other than yes becomes yes. A label that matches no day changes
        // nothing, but the page is still refreshed.
        if(buttonDisplay.equals(getString(R.string.sundayDisplay))) {
        	if(sunStr.equals(getString(R.string.yesButtonDisplay))) {
        		sunStr=getString(R.string.noButtonDisplay);
        	}
        	else {
        		sunStr=getString(R.string.yesButtonDisplay);        		
        	}
        }
        if(buttonDisplay.equals(getString(R.string.mondayDisplay))) {
        	if(monStr.equals(getString(R.string.yesButtonDisplay))) {
        		monStr=getString(R.string.noButtonDisplay);
        	}
        	else {
        		monStr=getString(R.string.yesButtonDisplay);        		
        	}
        }
        if(buttonDisplay.equals(getString(R.string.tuesdayDisplay))) {
        	if(tueStr.equals(getString(R.string.yesButtonDisplay))) {
        		tueStr=getString(R.string.noButtonDisplay);
        	}
        	else {
        		tueStr=getString(R.string.yesButtonDisplay);        		
        	}
        }
        if(buttonDisplay.equals(getString(R.string.wednesdayDisplay))) {
        	if(wedStr.equals(getString(R.string.yesButtonDisplay))) {
        		wedStr=getString(R.string.noButtonDisplay);
        	}
        	else {
        		wedStr=getString(R.string.yesButtonDisplay);        		
        	}
        }
        if(buttonDisplay.equals(getString(R.string.thursdayDisplay))) {
        	if(thuStr.equals(getString(R.string.yesButtonDisplay))) {
        		thuStr=getString(R.string.noButtonDisplay);
        	}
        	else {
        		thuStr=getString(R.string.yesButtonDisplay);        		
        	}
        }
        if(buttonDisplay.equals(getString(R.string.fridayDisplay))) {
        	if(friStr.equals(getString(R.string.yesButtonDisplay))) {
        		friStr=getString(R.string.noButtonDisplay);
        	}
        	else {
        		friStr=getString(R.string.yesButtonDisplay);        		
        	}
        }
        if(buttonDisplay.equals(getString(R.string.saturdayDisplay))) {
        	if(satStr.equals(getString(R.string.yesButtonDisplay))) {
        		satStr=getString(R.string.noButtonDisplay);
        	}
        	else {
        		satStr=getString(R.string.yesButtonDisplay);        		
        	}
        }   
        // Refreshing rebuilds the icon arrays from the new flags, so the checked or blank mark
        // changes at once, then repaints the current page.
        refreshPage();
	}
	
	/**
	 * This method takes the button that was pressed using the Android Accessibility standards and 
	 * then uses it to determine what action to take 
	 * @param button
	 */
	private void accessibilityButtonPressed(TextView button) {
		
		// Get the display value for this button		
		String buttonDisplay=button.getText().toString();
		// The view's text is the lookup key, which works because setTextButtonSelected and
		// setTextButtonDeselected always write the day's display string into the view.
		buttonPressed(buttonDisplay);

	}	
	
	/**
	 * This method takes the display text of the button that was pressed using the Georgie 
	 * touch handling and then uses it to determine what action to take 
	 * @param buttonDisplay
	 */
	private void georgieButtonPressed(String buttonDisplay) {
			
		// Touch presses end in the same handler as accessibility clicks, so both paths toggle days
		// identically.
		buttonPressed(buttonDisplay);

		
	}			
	
	
    /**
     * Empty hook called at the end of onActivityResult for results other than the voice-data
     * check.
     */
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {

    }	 	
	
	/** 
	 * Called when the activity is first created. 
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the day flags are read first, then the layout and settings objects are
        // set up, and only then are views found and painted. setPhone, loadTextButtons and
        // setButtons all depend on the static references set here.
        super.onCreate(savedInstanceState);
        
        // Load the selected days
        Bundle parameters=getIntent().getExtras();
    	// Without extras the flags keep whatever static values they already hold.
    	if(parameters!=null) {
	         sunStr=parameters.getString("sunStr");
	         monStr=parameters.getString("monStr");
	         tueStr=parameters.getString("tueStr");
	         wedStr=parameters.getString("wedStr");
	         thuStr=parameters.getString("thuStr");
	         friStr=parameters.getString("friStr");
	         satStr=parameters.getString("satStr");
		}           
        
        // Initialise the main GUI screen layout and save off the reference to applications' context
        setContentView(R.layout.alsbuttons);
        // loadTextButtons reads assets through this static context.
        context=this;
        
        // Get key references for later
        window=getWindow();
        resources=getResources();
        
        // Instantiate an instance of the Georgie Helper functions
        alsHelper=new ALSHelper(this);
        
        // Get the device screen width and height
        DisplayMetrics displaymetrics=new DisplayMetrics();
        // Stores height and width in that order; the swipe test in the touch listener takes its
        // thresholds from ALSHelper.getScreenHeight.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ALSHelper.setScreenResolution(displaymetrics.heightPixels,displaymetrics.widthPixels);        		

		// Get a context for georgie
        Context georgieContext=this;
		// Tries three sibling packages in turn and keeps the first one that exists. If none is
		// installed, this activity's own context is used, so settings come from this package's
		// preferences file instead.
		try {
			georgieContext = createPackageContext("net.telverel.GeorgieLite", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e3) {
			try {
				georgieContext = createPackageContext("net.telverel.GeorgieLauncher", Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e2) {
				try {
					georgieContext = createPackageContext("net.telverel.GeorgiePhone", Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
        
        // The preference file is opened through the chosen package context, so this screen reads
        // the settings file of that package rather than a private copy.
        SharedPreferences georgiePreferences=georgieContext.getSharedPreferences("GEORGIE_PREFERENCES",Context.MODE_WORLD_READABLE+Context.MODE_WORLD_WRITEABLE);   
        alsPreferences=new ALSPreferences(georgiePreferences);
        alsSettings=new ALSSettings(georgiePreferences);
        alsColors=new ALSColors();
        colorScheme=alsPreferences.getColorScheme();
        
        // Set the device brightness
        WindowManager.LayoutParams layout=getWindow().getAttributes();
        // The brightness level is divided by 255 to give the 0 to 1 fraction the window expects;
        // for example, 255 gives full brightness 1.0.
        layout.screenBrightness=(float)alsSettings.getBrightnessLevel(alsPreferences.getBrightness())/(float)255;
        getWindow().setAttributes(layout);
	        
        // Set the screen to be showing, active and be bright
		final KeyguardManager myKeyguardManager=(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		// Disabling the keyguard and setting these flags makes the screen show over the lock
		// screen, turn on and stay on while this activity is visible.
		final KeyguardManager.KeyguardLock myKeyguardLock=myKeyguardManager.newKeyguardLock("keyguard");
		myKeyguardLock.disableKeyguard();
		getWindow().setFlags( 
		    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
		    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
		    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
		    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, 
		    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
		    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
		    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
		    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		//Retrieve the user selected preferences
        volume=alsSettings.getVolumeLevel(alsPreferences.getVolume());
        mode=alsPreferences.getMode();
        userLevel=alsPreferences.getUserLevel();
        feedbackType=alsPreferences.getFeedbackType();
        noOfButtonsPerPage=alsPreferences.getNoOfButtons();
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // The volume string is matched as a regular expression, but it has no special characters,
        // so it behaves like an exact comparison. The stream is only written when it differs from
        // the target level.
        if(!alsPreferences.getVolume().matches("Match Device")) {
        	if(volume!=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
        		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
        	}
        }
        
        // Instantiate the device vibrator
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        // Start the text to speech engine
    	textToSpeech=new TextToSpeech(this,this);        
        
    	// Get the resources
        resources=getResources();
        
        // Get a reference to the images, text and buttons in the main activity
		imageView=(ImageView)findViewById(R.id.alsbuttons);

		btnNoFocus=(TextView)findViewById(R.id.btnNoFocus);
		
		btn1=(TextView)findViewById(R.id.btn1);
	
		btn2=(TextView)findViewById(R.id.btn2);
		
		btn3=(TextView)findViewById(R.id.btn3);
		
		btn4=(TextView)findViewById(R.id.btn4);
		
		btn5=(TextView)findViewById(R.id.btn5);
		
		btn6=(TextView)findViewById(R.id.btn6);
		
		btn7=(TextView)findViewById(R.id.btn7);


		// Get the buttons and assign images to them
		btnHome=(ImageButton)findViewById(R.id.btnHome);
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

		// Check if Out of the Box accessibility is enabled
        isAccessibilityEnabled=Settings.Secure.getInt(getContentResolver(),Settings.Secure.ACCESSIBILITY_ENABLED,0);
        if(isAccessibilityEnabled==0) {
        	ALSHelper.setAccessibilityLevel(1);
        	ALSPreferences.savePreferences();
        }
        else {
        	enabledAccessibilityProviders=Settings.Secure.getString(getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        		ALSHelper.setAccessibilityLevel(3);
        		ALSPreferences.setFeedbackType("Accessibility");
        		ALSPreferences.savePreferences();        		
        	}
        	else {
        		ALSHelper.setAccessibilityLevel(2);            
        	}
        }            
		
		// Set the page number
        pageNumber=0;

        // Set the colours and button background images
		setPhone();
		
        // Set page data for page 1 (page one shown first)
        loadTextButtons();         
        // Page 0 is painted first, after setPhone has filled in the colours that setButtons uses.
        setButtons(pageNumber);
                
		// Assign a listener to the buttons
	    if(feedbackType.equals("Accessibility")) {
	    	// Accessibility path: standard click listeners, each passing its own view. The
	    	// navigation buttons call the page methods directly, with no hold period.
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
	    	
	    	// Touch path: every button is made non-clickable so the buttons do not consume touches
	    	// themselves. The one listener on imageView decides which button was hit from raw
	    	// screen coordinates.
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

	    	// Each event is hit-tested from scratch against every button rectangle. Later checks
	    	// overwrite earlier ones, so the last matching rectangle decides thisButtonNo.
	    	imageView.setOnTouchListener(new View.OnTouchListener() {
		         
		         
		         public boolean onTouch(View v,MotionEvent event) {
		        	 int action=event.getAction();
		        	 // Raw coordinates are screen-relative, which matches getLocationOnScreen
		        	 // below.
		        	 int xpos=(int)event.getRawX();
		        	 int ypos=(int)event.getRawY();
		        	 int[] screenpos=new int[2];
		        	 
		        	 // Masking removes the pointer-index bits, so second-finger down and up events
		        	 // compare equal to the constants used below.
		        	 int motion=action & MotionEvent.ACTION_MASK;
		        	 int x1=0;
		        	 int x2=0;
		        	 int y1=0;
		        	 int y2=0;		        	 

		        	 // Starting from "no button" means a touch outside every rectangle leaves
		        	 // thisButtonNo at -1 and the no-button strings in place.
		        	 thisButtonNo=-1;
		        	 thisButtonDisplay=getString(R.string.noButtonDisplay);
		        	 thisButtonSpeech=getString(R.string.noButtonSpoken);

	 	        	// Check if the button has been pressed
	        		btn1.getLocationOnScreen(screenpos);
	 	        	// Text-button rectangles are narrowed by the margin on the left and right, but
	 	        	// not top and bottom. Example: a button at x=0, 400 wide, with a margin of 20
	 	        	// accepts x from 20 to 380.
	 	        	x1=screenpos[0]+ALSSettings.getMargin();
	 	        	x2=screenpos[0]+btn1.getWidth()-ALSSettings.getMargin();
	 	        	y1=screenpos[1];
	 	        	y2=screenpos[1]+btn1.getHeight();
	 		        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
			        	// Array index is page times buttons per page plus the slot. Example: page
			        	// 1 at five per page gives index 5, Friday. Past the last day,
			        	// thisButtonNo keeps the out-of-range number, but the label stays at the
			        	// no-button strings.
			        	thisButtonNo=(pageNumber*noOfButtonsPerPage)+0;
			        	if(thisButtonNo<noOfButtons) {
				        	thisButtonDisplay=buttonDisplay[thisButtonNo];	        
					        thisButtonSpeech=buttonSpoken[thisButtonNo];
				        	setAllButtonsDeselected();
				        	setTextButtonSelected(btn1,thisButtonNo);
			        	}
			        }
			        
			        // Each later slot is only tested while it lies within the configured buttons
			        // per page, matching the slots that setButtons leaves in the layout.
			        if(noOfButtonsPerPage>1) {
		        		btn2.getLocationOnScreen(screenpos);
		 	        	x1=screenpos[0]+ALSSettings.getMargin();
		 	        	x2=screenpos[0]+btn2.getWidth()-ALSSettings.getMargin();
		 	        	y1=screenpos[1];
		 	        	y2=screenpos[1]+btn2.getHeight();
		 		        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
				        	thisButtonNo=(pageNumber*noOfButtonsPerPage)+1;
				        	if(thisButtonNo<noOfButtons) {
					        	thisButtonDisplay=buttonDisplay[thisButtonNo];	        
						        thisButtonSpeech=buttonSpoken[thisButtonNo]; 
					        	setAllButtonsDeselected();
					        	setTextButtonSelected(btn2,thisButtonNo);
				        	}
			        	}		        	
			        }
			        
			        if(noOfButtonsPerPage>2) {
		        		btn3.getLocationOnScreen(screenpos);
		 	        	x1=screenpos[0]+ALSSettings.getMargin();
		 	        	x2=screenpos[0]+btn3.getWidth()-ALSSettings.getMargin();
		 	        	y1=screenpos[1];
		 	        	y2=screenpos[1]+btn3.getHeight();
		 		        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
				        	thisButtonNo=(pageNumber*noOfButtonsPerPage)+2;
				        	if(thisButtonNo<noOfButtons) {
					        	thisButtonDisplay=buttonDisplay[thisButtonNo];	        
						        thisButtonSpeech=buttonSpoken[thisButtonNo]; 
					        	setAllButtonsDeselected();
					        	setTextButtonSelected(btn3,thisButtonNo);
				        	}
			        	}		        	
			        }
			        
			        if(noOfButtonsPerPage>3) {
		        		btn4.getLocationOnScreen(screenpos);
		 	        	x1=screenpos[0]+ALSSettings.getMargin();
		 	        	x2=screenpos[0]+btn4.getWidth()-ALSSettings.getMargin();
		 	        	y1=screenpos[1];
		 	        	y2=screenpos[1]+btn4.getHeight();
		 		        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
				        	thisButtonNo=(pageNumber*noOfButtonsPerPage)+3;
				        	if(thisButtonNo<noOfButtons) {
					        	thisButtonDisplay=buttonDisplay[thisButtonNo];	        
						        thisButtonSpeech=buttonSpoken[thisButtonNo]; 
					        	setAllButtonsDeselected();
					        	setTextButtonSelected(btn4,thisButtonNo);
				        	}
			        	}		        	
			        }
			        
			        if(noOfButtonsPerPage>4) {
		        		btn5.getLocationOnScreen(screenpos);
		 	        	x1=screenpos[0]+ALSSettings.getMargin();
		 	        	x2=screenpos[0]+btn5.getWidth()-ALSSettings.getMargin();
		 	        	y1=screenpos[1];
		 	        	y2=screenpos[1]+btn5.getHeight();
		 		        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
				        	thisButtonNo=(pageNumber*noOfButtonsPerPage)+4;
				        	if(thisButtonNo<noOfButtons) {
					        	thisButtonDisplay=buttonDisplay[thisButtonNo];	        
						        thisButtonSpeech=buttonSpoken[thisButtonNo]; 
					        	setAllButtonsDeselected();
					        	setTextButtonSelected(btn5,thisButtonNo);
				        	}
			        	}		        	
			        }
			        
			        if(noOfButtonsPerPage>5) {
		        		btn6.getLocationOnScreen(screenpos);
		 	        	x1=screenpos[0]+ALSSettings.getMargin();
		 	        	x2=screenpos[0]+btn6.getWidth()-ALSSettings.getMargin();
		 	        	y1=screenpos[1];
		 	        	y2=screenpos[1]+btn6.getHeight();
		 		        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
					        thisButtonNo=(pageNumber*noOfButtonsPerPage)+5;
				        	if(thisButtonNo<noOfButtons) {
					        	thisButtonDisplay=buttonDisplay[thisButtonNo];	        
						        thisButtonSpeech=buttonSpoken[thisButtonNo]; 
					        	setAllButtonsDeselected();
					        	setTextButtonSelected(btn6,thisButtonNo);
				        	}
			        	}		        	
			        }
			        
			        if(noOfButtonsPerPage>6) {
		        		btn7.getLocationOnScreen(screenpos);
		 	        	x1=screenpos[0]+ALSSettings.getMargin();
		 	        	x2=screenpos[0]+btn7.getWidth()-ALSSettings.getMargin();
		 	        	y1=screenpos[1];
		 	        	y2=screenpos[1]+btn7.getHeight();
		 		        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
					        thisButtonNo=(pageNumber*maxButtonsPerPage)+6;
				        	if(thisButtonNo<noOfButtons) {
					        	thisButtonDisplay=buttonDisplay[thisButtonNo];	        
						        thisButtonSpeech=buttonSpoken[thisButtonNo]; 
					        	setAllButtonsDeselected();
					        	setTextButtonSelected(btn7,thisButtonNo);
				        	}
			        	}		        	
			        }	


			// Check if the Home button has been pressed
				        btnHome.getLocationOnScreen(screenpos);
	 		        	// Home and close use their full width with no margin. The numbers 1000 and
	 		        	// 1003 tell buttonUp to leave the screen instead of toggling a day.
	 		        	x1=screenpos[0];
	 		        	x2=screenpos[0]+btnHome.getWidth();
	 		        	y1=screenpos[1];
	 		        	y2=screenpos[1]+btnHome.getHeight();
		 		        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
		 		        	thisButtonNo=1000;
				        	thisButtonDisplay=getString(R.string.homeButtonDisplay);
					        thisButtonSpeech=getString(R.string.homeButtonSpoken);
				        	setAllButtonsDeselected();	
			        	}		

			// Check if the Previous button has been pressed
			if(pageNumber>0) {
				        // Previous is only hit-tested after page 0, which matches
				        // setPreviousButton hiding it on the first page.
				        btnPrevious.getLocationOnScreen(screenpos);
	 		        	x1=screenpos[0]+ALSSettings.getMargin();
	 		        	x2=screenpos[0]+btnPrevious.getWidth()-ALSSettings.getMargin();
	 		        	y1=screenpos[1];
	 		        	y2=screenpos[1]+btnPrevious.getHeight();
		 		        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
		 		        	thisButtonNo=1001;
				        	thisButtonDisplay=getString(R.string.previousButtonDisplay);
					        thisButtonSpeech=getString(R.string.previousButtonSpoken);
				        	setAllButtonsDeselected();	
			        	}		
			}
			
			// Check if the Next button has been pressed
			if(pageNumber<(noOfButtons-1)/noOfButtonsPerPage) {
				        // Next is only hit-tested before the last page, whose index is
				        // (noOfButtons-1)/noOfButtonsPerPage. Example: 7 days at 5 per page give
				        // 6/5 = 1, so pages 0 and 1.
				        btnNext.getLocationOnScreen(screenpos);
	 		        	x1=screenpos[0]+ALSSettings.getMargin();
	 		        	x2=screenpos[0]+btnNext.getWidth()-ALSSettings.getMargin();
	 		        	y1=screenpos[1];
	 		        	y2=screenpos[1]+btnNext.getHeight();
		 		        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
		 		        	thisButtonNo=1002;
				        	thisButtonDisplay=getString(R.string.nextButtonDisplay);
					        thisButtonSpeech=getString(R.string.nextButtonSpoken);
				        	setAllButtonsDeselected();	
			        	}		
			}			
				
			// Check if the Close button has been pressed
		        btnClose.getLocationOnScreen(screenpos);
	 		        	x1=screenpos[0];
	 		        	x2=screenpos[0]+btnClose.getWidth();
	 		        	y1=screenpos[1];
	 		        	y2=screenpos[1]+btnClose.getHeight();
		 		        if(x1<=xpos && xpos<=x2 && y1<=ypos && ypos<=y2) {
		 		        	thisButtonNo=1003;
				        	thisButtonDisplay=getString(R.string.closeButtonDisplay);
					        thisButtonSpeech=getString(R.string.closeButtonSpoken);
				        	setAllButtonsDeselected();	
			        	}					        
				        				        			        			        				        			        				        			        

			// Check if the screen was pressed
			if(motion==MotionEvent.ACTION_DOWN) {
					// Multi finger support
					currentButtonNo=thisButtonNo;
					// A first finger starts a new gesture. The press is armed and any click sound
					// played only when it lands on a button, including the navigation buttons.
					noOfFingers=1;
					twoFinger=false;
					downX=xpos;
					downY=ypos;
					buttonCount=1;
					 if(thisButtonNo>-1) {				
						  buttonDown(xpos,ypos);
						  if(ALSPreferences.getFeedbackType().equals("Click")) {
							 	// The earcon is registered again before each play. QUEUE_FLUSH
							 	// cuts off any speech still playing.
							 	textToSpeech.addEarcon("clickdown",ALSSettings.getPackageName(),R.raw.clickdown); 
							 	textToSpeech.playEarcon("clickdown",TextToSpeech.QUEUE_FLUSH,null);                 
						  }
					  }	     			 			
			 }

			// After masking, this matches any extra finger going down, not only the second. It
			// marks the gesture as multi-finger for the rest of its life.
			if(motion==MotionEvent.ACTION_POINTER_1_DOWN) {
				noOfFingers++;
				twoFinger=true;
			}


			// Sliding onto a different button restarts the press for that button, announcing it
			// again and resetting downX and downY. Moving within the same button does nothing.
			// QUEUE_ADD lets the click follow speech already queued.
			if(motion==MotionEvent.ACTION_MOVE) {
				if(noOfFingers==1) {
					if(thisButtonNo>-1 && thisButtonNo!=currentButtonNo) {
						currentButtonNo=thisButtonNo;
						buttonCount++;
						buttonDown(xpos,ypos);
					 	if(ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo>-1) {
					 		textToSpeech.addEarcon("clickdown",ALSSettings.getPackageName(),R.raw.clickdown); 
		                	textToSpeech.playEarcon("clickdown",TextToSpeech.QUEUE_ADD,null);                                                         		
					 	}						
					}
				}
			}

			// Release always clears the highlight. It only activates when exactly one finger was
			// used for the whole gesture, then the finger counters reset for the next gesture.
			if(motion==MotionEvent.ACTION_UP) {
				if(ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo>-1) {
					textToSpeech.addEarcon("clickup",ALSSettings.getPackageName(),R.raw.clickup); 
					textToSpeech.playEarcon("clickup",TextToSpeech.QUEUE_FLUSH,null);                 									
				}
				setAllButtonsDeselected();			 			
				if(noOfFingers==1 && !twoFinger) {				
					buttonUp(xpos,ypos);
				}	
				buttonCount=0;
				noOfFingers=0;
				  			 			
			}
			
			// A second finger lifting ends a two-finger swipe, measured from the last point
			// buttonDown recorded. Example: screen height 800 and a percentage of 0.25 give a 200
			// pixel threshold; down more than that goes to the previous page, up more than that to
			// the next.
			if(motion==MotionEvent.ACTION_POINTER_1_UP) {
				
				noOfFingers--;
				
				// Check if they are swiping
				if(ypos-downY>ALSHelper.getScreenHeight()*ALSSettings.getDownSwipePercentage()) {
					previousPage();				
				}
				else if(downY-ypos>ALSHelper.getScreenHeight()*ALSSettings.getUpSwipePercentage()) {
					nextPage();
				} 
			}

			// if the pointer is not over a button then move all the buttons back to normal
			if(thisButtonNo==-1) {
	        	// A finger over empty space removes any highlight left from an earlier button.
	        	setAllButtonsDeselected();				
			}
			  
			// And finally report the event as handled
			return true;		        	
	        }
	     });
	     
	    }
        
   }
    

    /**
     * This method always reports accessibility events as populated.
     */
    @Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    	// Returning true without calling super skips the default step that adds the views' text to
    	// the event.
    	return true;
	}  
    
	/** 
	 * This method passes key events on to the framework and always reports 
	 * them as handled.
	 */
   @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys still reach onKeyDown and onKeyLongPress through super, but every key is reported
        // as handled.
        super.dispatchKeyEvent(event);
        return true;
    }

   /** 
    * Long presses of the Home key are consumed
    */
   @Override
   public boolean onKeyLongPress(int keyCode,KeyEvent event) {
        // A long press of Home is consumed here; any other long press goes to the framework.
        if(keyCode==KeyEvent.KEYCODE_HOME) {      
            return true;
        }
        return super.onKeyLongPress(keyCode,event);
    }     
		
   /** 
    * This method traps the pressing of any hard keys. If you want/need to respond to these 
    * just code it in this method and do not forget to return true if you want to stop the 
    * normal Android actions.
    */
   @Override
   public boolean onKeyDown(int keyCode,KeyEvent event) {
	   // Search and the volume keys are swallowed on their first press. Repeats of those keys fail
	   // every test and fall through to the framework. Back returns the selection through
	   // closePage, just like the Close button.
	   Boolean returnValue=false;
	   
	   // Check if they pressed the Search key
   	  if(keyCode==KeyEvent.KEYCODE_SEARCH && event.getRepeatCount()==0) {
   		 returnValue=true;
   	  }
          
       // Check if they pressed the volume up key       
         else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount()==0) {
          returnValue=true;
        }

       // Check if they pressed the volume down key       
         else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount()==0) {
          returnValue=true;
        }

       // Check if they pressed the back key       
         else if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
          closePage();
          returnValue=true;
        }          
         
        // Ignore other keys and pass control back to the framework
	    else {
	    	returnValue=super.onKeyDown(keyCode,event);
	    }
        return returnValue;
   }
     
   
   /**
    * This method reloads the data, sets the phone and 
    * re-paints the buttons and screen.
    */
   private void refreshPage() {
     
       // Load the page data
	   loadTextButtons();  
       
       // Apply the phone settings
       setPhone();

       // Paint the buttons
       setButtons(pageNumber);
       
       // Set all buttons to deselected
       setAllButtonsDeselected();

   }
   
   /**
    * This method applies the colours, brightness, volume and background from the preferences
    */
     private static void setPhone() {
     	// Static, yet it uses the window, audioManager, imageView and resources that onCreate
     	// stores, so it must not run before them. It rereads colours, brightness, volume and
     	// feedback type from preferences each time.
     	colorScheme=alsPreferences.getColorScheme();
		if(alsPreferences.getBrightness().equals("Off")) {
			selectedTextColor=Color.BLACK;
			deselectedTextColor=Color.BLACK;
	    	selectedBackground=Color.BLACK;
	    	deselectedBackground=Color.BLACK;		
		}
		else {
			// The colour scheme number indexes all four colour tables.
			selectedTextColor=ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor=ALSColors.deselectedTextColor[colorScheme];
	    	selectedBackground=ALSColors.selectedBackground[colorScheme];
	    	deselectedBackground=ALSColors.deselectedBackground[colorScheme];		
		}        
        
        // Set the brightness of the device
        WindowManager.LayoutParams layout=window.getAttributes();
        layout.screenBrightness=(float)alsSettings.getBrightnessLevel(alsPreferences.getBrightness())/(float)255;
        window.setAttributes(layout);
        
        //Retrieve the user selected preferences
        volume=alsSettings.getVolumeLevel(alsPreferences.getVolume());
        mode=alsPreferences.getMode();
        userLevel=alsPreferences.getUserLevel();
        feedbackType=alsPreferences.getFeedbackType();
        if(!alsPreferences.getVolume().matches("Match Device")) {
        	if(volume!=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
        		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
        	}
        }
        
        // Set the colours and button background images
		if(deselectedBackground==0) {
			// The background image is only loaded while the unselected background colour is 0, the
			// value of Color.TRANSPARENT. The file comes from the Georgie/etc folder on external
			// storage, and decodeFile returns null if it cannot decode it.
			String backgroundImage=alsPreferences.getBackgroundImage();			
			if(backgroundImage!=null) {
				final Bitmap bitmap=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/Georgie/etc/"+backgroundImage);
				final BitmapDrawable bitmapDrawable=new BitmapDrawable(resources,bitmap);				
				imageView.setBackgroundDrawable(bitmapDrawable);						
			}
		} 
		else {
			// Any non-transparent unselected background, including the all-black "Off" case, gives
			// a black screen background.
			imageView.setBackgroundColor(Color.BLACK);
		}
   
     }



     /**
      * Paints the buttons for a specific page number.
      * @param pageNo
      */
	   private void setButtons(int pageNo) {
	    	    
	   // Set button 1 image and text
		if(noOfButtonsPerPage>0) {
	       // Each slot is GONE when it lies past the configured buttons per page, so it takes no
	       // space. It is INVISIBLE when it lies past the last day or brightness is "Off", keeping
	       // its space. Otherwise it is painted unselected and shown. Example: page 1 at five per
	       // page shows Friday and Saturday in btn1 and btn2.
	       if((pageNo*noOfButtonsPerPage)+0<noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
	           setTextButtonDeselected(btn1,(pageNo*noOfButtonsPerPage)+0);
	           btn1.setVisibility(View.VISIBLE);
	       }
	       else {
	           btn1.setVisibility(View.INVISIBLE);	    	   
	       }
		}
		else {
		    	   btn1.setVisibility(View.GONE);	    	   
		}
		
		// Set button 2 image and text
		if(noOfButtonsPerPage>1) {
			if((pageNo*noOfButtonsPerPage)+1<noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn2,(pageNo*noOfButtonsPerPage)+1);
				btn2.setVisibility(View.VISIBLE);
			}
			else {
				btn2.setVisibility(View.INVISIBLE);	    	   
			}
		 }
		else {
			btn2.setVisibility(View.GONE);	    	   
		}
		
		// Set button 3 image and text
	    if(noOfButtonsPerPage>2) {
	       if((pageNo*noOfButtonsPerPage)+2<noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
	           setTextButtonDeselected(btn3,(pageNo*noOfButtonsPerPage)+2);
	           btn3.setVisibility(View.VISIBLE);
	       }
	       else {
	           btn3.setVisibility(View.INVISIBLE);	    	   
	       }
	    }
   	    else {
		    	   btn3.setVisibility(View.GONE);	    	   
	    }
		
		// Set button 4 image and text
	    if(noOfButtonsPerPage>3) {
	       if((pageNo*noOfButtonsPerPage)+3<noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
	           setTextButtonDeselected(btn4,(pageNo*noOfButtonsPerPage)+3);
	           btn4.setVisibility(View.VISIBLE);
	       }
	       else {
	           btn4.setVisibility(View.INVISIBLE);	    	   
	       }
	    }
   	    else {
		    	   btn4.setVisibility(View.GONE);	    	   
	    }
			        
		
		// Set button 5 image and text
	    if(noOfButtonsPerPage>4) {
	       if((pageNo*noOfButtonsPerPage)+4<noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
	           setTextButtonDeselected(btn5,(pageNo*noOfButtonsPerPage)+4);
	           btn5.setVisibility(View.VISIBLE);
	       }
	       else {
	           btn5.setVisibility(View.INVISIBLE);	    	   
	       }
	    }
   	    else {
		    	   btn5.setVisibility(View.GONE);	    	   
	    }
		
		
		// Set button 6 image and text
	    if(noOfButtonsPerPage>5) {
	       if((pageNo*noOfButtonsPerPage)+5<noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
	           setTextButtonDeselected(btn6,(pageNo*noOfButtonsPerPage)+5);
	           btn6.setVisibility(View.VISIBLE);
	       }
	       else {
	           btn6.setVisibility(View.INVISIBLE);	    	   
	       }
	    }
   	    else {
		    	   btn6.setVisibility(View.GONE);	    	   
	    }			
		
		// Set button 7 image and text
	    if(noOfButtonsPerPage>6) {
	       if((pageNo*noOfButtonsPerPage)+6<noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
	           setTextButtonDeselected(btn7,(pageNo*noOfButtonsPerPage)+6);
	           btn7.setVisibility(View.VISIBLE);
	       }
	       else {
	           btn7.setVisibility(View.INVISIBLE);	    	   
	       }
	    }
   	    else {
		    	   btn7.setVisibility(View.GONE);	    	   
	    }			

			
		// Set the home button
	    setHomeButton();
		
	    // Set the previous button
		setPreviousButton(btnPrevious,pageNo);
		
		// Set the next button
		setNextButton(btnNext,pageNo);
		
		// Set the close button
		setCloseButton();	  		

		// Move the focus to the no-focus view
		btnNoFocus.requestFocus();
			

	   }
	   
	/**
    * This method sets the display, colour and image used on a selected button
    * @param button
    * @param buttonNo
    */
	  private void setTextButtonSelected(TextView button,int buttonNo) {
	        	 
	    	  // The text, description and typeface are written on every call, because the same
	    	  // view shows a different day on each page. Indexes at or past noOfButtons leave the
	    	  // view untouched.
	    	  if(buttonNo<noOfButtons) {
		      	button.setText(buttonDisplay[buttonNo]);
		      	button.setContentDescription(buttonSpoken[buttonNo]);
		      	button.setTypeface(typeFace);
		      	button.setTextSize(fontSize);
		      	button.setTextColor(selectedTextColor);
	        	button.setBackgroundColor(selectedBackground);
	    		  
		      	// Set the position of this image/button
	    		if(alsPreferences.getShowIcons()) {    			
		      		
		      		// Now set the icon colour
		      		buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
	        		// Icon placement: above the text when fewer than three buttons per page are
	        		// configured, to the right when the configured country is "AE", and to the
	        		// left otherwise.
	        		if(alsPreferences.getNoOfButtons()<3) { // icon top
			      		button.setCompoundDrawables(null,buttonIcon[buttonNo],null,null);        		
			    		button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);        		
	        		}
	        		else if(ALSHelper.getConfiguredForCountry().equals("AE")) { // icon right
			      		button.setCompoundDrawables(null,null,buttonIcon[buttonNo],null);        		
			    		button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);        		
	        		}
	        		else {  // icon left 
			      		button.setCompoundDrawables(buttonIcon[buttonNo],null,null,null);        		
			    		button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
	        		}
	    		}
	    		else {
		    		button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	    		}
	    		
	    		// Set the background colour (note that some of the colours actually reside as graphics)
	    		if(colorScheme==0) {
	    			// Schemes 0, 5 and 15 to 19 replace the plain colour with a matte drawable,
	    			// tinted with the selected background by MULTIPLY. Other schemes keep the
	    			// plain colour and filter it with porterDuffMode.
	    			button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_blue_matte));
	    			button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
	    		}	
	    		else if(colorScheme==5) {
	        		button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_black_matte));
	        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
	    		}	
	    		else if(colorScheme==15) {
	        		button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_red_matte));
	        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
	    		}	
	    		else if(colorScheme==16) {
	        		button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_green_matte));
	        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
	    		}	
	    		else if(colorScheme==17) {
	        		button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_blue_matte));
	        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
	    		}	
	    		else if(colorScheme==18) {
	        		button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_orange_matte));
	        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
	    		}
	    		else if(colorScheme==19) {
	        		button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_pink_matte));
	        		button.getBackground().setColorFilter(selectedBackground,PorterDuff.Mode.MULTIPLY);
	    		}
	    		
	    		// All other colours run through the code below
	    		else {	    			
		        	// Colour-only schemes get a 2 pixel left padding.
		        	button.setPadding(2,0,0,0);	    			
		        	button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
	    		}
	    	  }
	    	
	    }
	    	

	    /**
	     * Mirrors setTextButtonSelected with the unselected colours. In the drawable schemes the
	     * drawable gets no colour filter, so it shows untinted.
	     */
	    private void setTextButtonDeselected(TextView button,int buttonNo) {
	    	// Slots past the last day are skipped, which lets setAllButtonsDeselected call this
	    	// for all seven slots on any page.
	    	if(buttonNo<noOfButtons) {
	    		button.setText(buttonDisplay[buttonNo]);
	    		button.setContentDescription(buttonSpoken[buttonNo]);
	    		button.setTypeface(typeFace);
	    		button.setTextSize(fontSize);
	    		button.setTextColor(deselectedTextColor);
	    		button.setBackgroundColor(deselectedBackground);	    		
	    		
	         	// Set the position of this image/button
	    		if(alsPreferences.getShowIcons()) {

	    			// Set the colour each time
	    			buttonIcon[buttonNo].setColorFilter(deselectedTextColor,PorterDuff.Mode.MULTIPLY);
	        		if(alsPreferences.getNoOfButtons()<3) { // icon top
			    		button.setCompoundDrawables(null,buttonIcon[buttonNo],null,null);        		
			    		button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);        		
	        		}
	        		else if(ALSHelper.getConfiguredForCountry().equals("AE")) { // icon right
	        			button.setCompoundDrawables(null,null,buttonIcon[buttonNo],null);        		
			    		button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);        		         		
	        		}
	        		else {  // icon left
			    		button.setCompoundDrawables(buttonIcon[buttonNo],null,null,null);        		
			    		button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
	        		}
	    		}
	    		else {
		    		button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	    		}
	    		
	    		
	    		// Set the background colour (note that some of the colours actually reside as graphics)
	    		if(colorScheme==0) {
	    			porterDuffMode=PorterDuff.Mode.DST;
	    			button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_blue_matte));
	    		}	
	    		else if(colorScheme==5) {
	    			porterDuffMode=PorterDuff.Mode.DST;
	    			button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_black_matte));
	    		}
	    		else if(colorScheme==15) {
	    			porterDuffMode=PorterDuff.Mode.DST;
	    			button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_red_matte));
	    		}	
	    		else if(colorScheme==16) {
	    			porterDuffMode=PorterDuff.Mode.DST;
	    			button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_green_matte));
	    		}	
	    		else if(colorScheme==17) {
	    			porterDuffMode=PorterDuff.Mode.DST;
	    			button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_blue_matte));
	    		}	
	    		else if(colorScheme==18) {
	    			porterDuffMode=PorterDuff.Mode.DST;
	    			button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_orange_matte));
	    		}
	    		else if(colorScheme==19) {
	    			porterDuffMode=PorterDuff.Mode.DST;
	    			button.setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_pink_matte));
	    		}
	    		
	    		// All other colours run through the code below
	    		else {
		        	button.setPadding(2,0,0,0);
		        	button.getBackground().setColorFilter(deselectedBackground,porterDuffMode);
	    		}
	    	}
	    }	
	    
	    /**
	     * Repaints all seven slots for the current page. A slot beyond the configured buttons per
	     * page can still be painted when its index is a valid day, but setButtons has made it
	     * GONE, so it stays hidden.
	     */
	    private void setAllButtonsDeselected() {
	    	setTextButtonDeselected(btn1,(pageNumber*noOfButtonsPerPage)+0);
	    	setTextButtonDeselected(btn2,(pageNumber*noOfButtonsPerPage)+1);
	    	setTextButtonDeselected(btn3,(pageNumber*noOfButtonsPerPage)+2);
	    	setTextButtonDeselected(btn4,(pageNumber*noOfButtonsPerPage)+3);
	    	setTextButtonDeselected(btn5,(pageNumber*noOfButtonsPerPage)+4);
	    	setTextButtonDeselected(btn6,(pageNumber*noOfButtonsPerPage)+5);
	    	setTextButtonDeselected(btn7,(pageNumber*noOfButtonsPerPage)+6);
	    }

   /**
    * Home is hidden only when brightness is "Off".
    */
   private void setHomeButton() {
	   if(alsPreferences.getBrightness().equals("Off")) {
		   btnHome.setVisibility(View.INVISIBLE);		   
	   }
	   else {
		   btnHome.setVisibility(View.VISIBLE);		   		   
	   }
	    
   }

	   /**
	    * Works on btnPrevious directly and hides it on page 0 or when brightness is "Off".
	    */
	   private void setPreviousButton(ImageButton imageButton,int pageNo) {

	       if((pageNo==0) || (alsPreferences.getBrightness().equals("Off"))) {
	    	   btnPrevious.setVisibility(View.INVISIBLE);	    	   
	       }
	       else {
	    	   btnPrevious.setVisibility(View.VISIBLE);	    	   
	       }
	    }
	    
	   /**
	    * Hides next on the last page, (noOfButtons-1)/noOfButtonsPerPage. Example: at seven per
	    * page that is 6/7 = 0, so next never shows for the seven days.
	    */
	   private void setNextButton(ImageButton imageButton,int pageNo) {
	    
	       if((pageNo==(noOfButtons-1)/noOfButtonsPerPage) || (alsPreferences.getBrightness().equals("Off"))) {
	    	   btnNext.setVisibility(View.INVISIBLE);	    	   
	       }
	       else {
	    	   btnNext.setVisibility(View.VISIBLE);	    	   
	       }

	    }
   	   
    /**
     * Close is hidden only when brightness is "Off".
     */
    private void setCloseButton() {
     if(alsPreferences.getBrightness().equals("Off")) {
  	   btnClose.setVisibility(View.INVISIBLE);		   
     }
     else {
 	   btnClose.setVisibility(View.VISIBLE);		   		   
     }
	    
    }    

    /**
     * Starts a press and disarms it by clearing speechFinishedTime. Speech re-arms it when the
     * label finishes, Accessibility re-arms it at once with no timer, and every other feedback
     * type re-arms it at once and starts the hold timer.
     */
    public void buttonDown(float X,float Y) {

    	// Record the time that the button was pressed
    	buttonDownTime=Calendar.getInstance();
    	speechFinishedTime=null;

       	// Save off the downX and downY values to check the amount of movement
       	downX=X;
       	downY=Y;
		
		HashMap<String,String> params=new HashMap<String,String>();
        // The spoken text serves as the utterance id, because the completion callback only fires
        // for utterances that carry one.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,thisButtonSpeech);

        // If using speech the speak the label, and set the completed listener
      	if(feedbackType.equals("Speech")) {
      		if(textToSpeech!=null) {
	       		textToSpeech.speak(thisButtonSpeech,TextToSpeech.QUEUE_FLUSH,params);
	       		textToSpeech.setOnUtteranceCompletedListener(this);
      		}
     	}
      	else {
      		if(feedbackType.equals("Accessibility")) {
      	   		speechFinishedTime=Calendar.getInstance();      			
      		}
      		else { // This is for the other feedback types
           		speechFinishedTime=Calendar.getInstance();
        		startButtonPressTimer();
      		}
      	}

    }
    
    /**
     * The hold period counts from the end of the spoken label rather than from the touch, so a
     * slow voice does not eat into it.
     */
    @Override
	public void onUtteranceCompleted(String utteranceId) {
       	speechFinishedTime=Calendar.getInstance();		
		startButtonPressTimer();		       	
	}
    
	/**
	 * Only a timer in the RUNNING state is cancelled; cancel(true) interrupts its sleep, so it
	 * gives no cue. A new task is always created because a finished AsyncTask cannot be executed
	 * again.
	 */
	private void startButtonPressTimer() {    
			// Cancel a timer that is still running
    		if(alsButtonPressTimer!=null && alsButtonPressTimer.getStatus()==AsyncTask.Status.RUNNING) {
    			alsButtonPressTimer.cancel(true);
    		}
	   		
			// Instantiate a new asynchronous task and execute it
    		alsButtonPressTimer=new ALSButtonPressTimer();
			alsButtonPressTimer.execute();	
	}    

    /**
     * Nothing happens while the press is disarmed. Click and None activate on any armed release;
     * other types need the hold to exceed the activation period. Example: a 1500 ms period and
     * speech ending at 2000 ms ignore a release at 3400 ms but act at 3600 ms.
     */
    private void buttonUp(float X,float Y) {
    	
    	// get the buttonUpTime
    	buttonUpTime=Calendar.getInstance();
    	
    	if(speechFinishedTime!=null) {
	    	// Check that the user held it down for at least the designated activation period of seconds
	    	if((feedbackType.equals("Click")) || (feedbackType.equals("None")) || (buttonUpTime.getTimeInMillis()-speechFinishedTime.getTimeInMillis()>ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))) {
            	// Activate the button
        		if(thisButtonNo==1000) {
            		homePage();
            	}        		
	    		else if(thisButtonNo==1001) {
	    			previousPage();
            	}
        		else if(thisButtonNo==1002) {
        			nextPage();
            	}
        		else if(thisButtonNo==1003) {
        			closePage();
            	}
        		else {
                	georgieButtonPressed(thisButtonDisplay);           		
        		}
	    	}
	    	
	    	// Reset the button down and up x,y values
	    	upX=0;
	    	// The press is cleared after any armed release, activated or not, so a later up event
	    	// cannot trigger the same button again.
	    	downX=0;
	        upY=0;
	    	downY=0;
	    	
	    	// Reset speech finished time	    	
	    	speechFinishedTime=null;
    	}
    }
    

    /**
     * This method returns the user to Georgie when the home button is pressed
     */    
    private void homePage() {
				
		    	// Looks through the installed home-screen activities in the order the package
		    	// manager lists them and launches the first that belongs to one of the three
		    	// sibling packages.
		    	final PackageManager packageManager=getPackageManager();
		    	Intent intent=null;
		    	Intent intent1=new Intent(Intent.ACTION_MAIN);
		    	intent1.addCategory(Intent.CATEGORY_HOME);    	
		    	final List<ResolveInfo> mList=packageManager.queryIntentActivities(intent1,0);
		    	final ResolveInfo[] resolves=mList.toArray(new ResolveInfo[0]);  
		    	int count=resolves.length;
		    	for(int i=0;i<count;i++)
		    	{
		    		ActivityInfo activityInfo=resolves[i].activityInfo;
		    		if((activityInfo.packageName.equals("net.telverel.GeorgiePhone"))) {	    			
			    		intent=new Intent(Intent.ACTION_MAIN);
			    		intent.addCategory(Intent.CATEGORY_LAUNCHER);
			    		intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,activityInfo.name));
			    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);			    		
		    			break;
		    		}
		    		else if((activityInfo.packageName.equals("net.telverel.GeorgieLite"))) {	    			
			    		intent=new Intent(Intent.ACTION_MAIN);
			    		intent.addCategory(Intent.CATEGORY_LAUNCHER);
			    		intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,activityInfo.name));
			    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);			    		
		    			break;
		    		}		    		
		    		else if(activityInfo.packageName.equals("net.telverel.GeorgieLauncher")) {
			    		intent=new Intent(Intent.ACTION_MAIN);
			    		intent.addCategory(Intent.CATEGORY_LAUNCHER);
			    		intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,activityInfo.name));
			    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);			    		
		    			break;
		    		}
		    	}
		    	if(intent!=null) {
		    		startActivity(intent);
		    	}
		    	// The screen finishes even when no sibling was found. No result is set here, so
		    	// the caller sees RESULT_CANCELED and the day changes are not returned.
		    	finish();
		    }	    
    
    /**
     * This method controls what to do when the previous page button is pressed
     */    
   public void previousPage() {
		// Steps back one page, records it for onActivityResult and announces it. The total is
		// rounded up: 7 days at 5 per page give (7+4)/5 = 2, so the announcement says page 1 of 2.
		if(pageNumber>0) {
      	  lastPageNumber=--pageNumber;
      	  buttonDownTime=buttonUpTime=Calendar.getInstance();	
      	  ALSHelper.newSpeech(textToSpeech,screenNameSpoken+" "+(pageNumber+1)+" "+getString(R.string.ofSpoken)+" "+((noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage));
          setButtons(pageNumber);	    		
		}		
    }

   /**
    * This method controls what to do when the next page button is pressed
    */        
    public void nextPage() {
 		// Steps forward only while the page is before the last one, using the same count, then
 		// announces and repaints.
 		if(pageNumber<((noOfButtons-1)/noOfButtonsPerPage)) {
          	lastPageNumber=++pageNumber;
          	buttonDownTime=buttonUpTime=Calendar.getInstance();	
          	ALSHelper.newSpeech(textToSpeech,screenNameSpoken+" "+(pageNumber+1)+" "+getString(R.string.ofSpoken)+" "+((noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage));
          	setButtons(pageNumber);	    		
	    	}		
     }    
   
    /**
     * Writes each day back as exactly the yes or no display string; any flag not equal to yes is
     * returned as no. Both the Close button and the Back key end here with RESULT_OK.
     */
    private void closePage() {
      	  Intent i=new Intent();
            if(sunStr.equals(getString(R.string.yesButtonDisplay))) {    
      	  	i.putExtra("sunStr",getString(R.string.yesButtonDisplay));
            }
            else {
          	  i.putExtra("sunStr",getString(R.string.noButtonDisplay));
            }
            if(monStr.equals(getString(R.string.yesButtonDisplay))) {    
          	  	i.putExtra("monStr",getString(R.string.yesButtonDisplay));
            }
            else {
              	  i.putExtra("monStr",getString(R.string.noButtonDisplay));
            }
            if(tueStr.equals(getString(R.string.yesButtonDisplay))) {    
          	  	i.putExtra("tueStr",getString(R.string.yesButtonDisplay));
            }
            else {
          	  	i.putExtra("tueStr",getString(R.string.noButtonDisplay));
            }
            if(wedStr.equals(getString(R.string.yesButtonDisplay))) {    
          	  	i.putExtra("wedStr",getString(R.string.yesButtonDisplay));
            }
            else {
          	  	i.putExtra("wedStr",getString(R.string.noButtonDisplay));
            }
            if(thuStr.equals(getString(R.string.yesButtonDisplay))) {    
          	  	i.putExtra("thuStr",getString(R.string.yesButtonDisplay));
            }
            else {
          	  	i.putExtra("thuStr",getString(R.string.noButtonDisplay));
            }
            if(friStr.equals(getString(R.string.yesButtonDisplay))) {    
          	  	i.putExtra("friStr",getString(R.string.yesButtonDisplay));
            }
            else {
          	  	i.putExtra("friStr",getString(R.string.noButtonDisplay));
            }
            if(satStr.equals(getString(R.string.yesButtonDisplay))) {    
          	  	i.putExtra("satStr",getString(R.string.yesButtonDisplay));
            }
            else {
          	  	i.putExtra("satStr",getString(R.string.noButtonDisplay));
            }
          	setResult(RESULT_OK,i);     

    	finish();        	
    }    
    
    /**
     * When the activity is started the first time the system calls it's onCreate() method. 
     * If the activity has been stopped and is then restarted (as relevent in this class), 
     * the activity calls onStart(). 
     */
	@Override
	public void onStart() {
		super.onStart();
	}

    /**
     * When the activity is started after having been stopped, the Android system calls the 
     * activity's onRestart, onStart() and onResume() methods. 
     */
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
    /**
     * When the activity is first resumed after it is created (as relevent in this class), 
     * the activity calls onCreate(), onStart() and then onResume() methods, in that order. 
     */
	@Override
	public void onResume() {
		// Each resume starts again on the first page, reapplies the settings and rebuilds the
		// icons from the current day flags.
		super.onResume();
		
		// Start again on the first page
		pageNumber=0;		

		// Apply the phone settings and reload the page data
		setPhone();
        loadTextButtons();

        // Paint the buttons
	    setButtons(pageNumber);
				
	}
	
	/**
     * Called when the activity moves to the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
    /**
     * Called when the activity is no longer visible.
	 */
	@Override
	public void onStop() {
		super.onStop();

	}
	
    /**
     * Called when the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();		
		// Releases the speech engine created in onCreate or onActivityResult.
		if (textToSpeech != null) textToSpeech.shutdown();
	}
	
    /**
     * This method checks the result codes returned when this method is called. 
     * It capture the case when the Text to Speech resource is finished checking the data
     * on the system. If the results are good then a new Text to Speech engine is instantiated.
     * If there is a problem then the correct data files are loaded.
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A passed voice-data check replaces the speech engine. A failed check opens the system
		// screen for installing voice data. Any other result also rebuilds the engine, returns to
		// the last page and repaints it.
		if(requestCode==RESULT_CHECK_TTS_DATA) {
			if(resultCode==TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech=new TextToSpeech(this,this);
			}
			else {
				Intent installTTSIntent=new Intent(); 
				installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		}
		else {
			if (textToSpeech != null) textToSpeech.shutdown();
			textToSpeech=new TextToSpeech(this,this);
			pageNumber=lastPageNumber;
			setPhone();
		    setButtons(pageNumber);
	        onActivityResultCallback(requestCode,resultCode,data);
		}
	}
	
    /**
     * Called when the Text to Speech engine has initialised; it speaks the screen name.
     */
	@Override
	public void onInit(int status) {
		// The screen name is spoken whatever the init status.
		ALSHelper.newSpeech(textToSpeech,screenNameSpoken);
	}	
		
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs whenever the window gains or loses focus, so settings changed while another window
		// was in front are applied and the page repainted.
		super.onWindowFocusChanged(hasFocus);
	    setPhone();
	    setButtons(pageNumber);		
	}

}
