/*
 * Shows route directions as a paged list of large, speakable buttons built from the steps held in
 * ALSSteps, one step per page: a top button carries the compass heading and a second button
 * carries the step text with a maneuver icon. onCreate reads the route request from the intent
 * extras, loads shared preferences, and starts the speech engine. When a last known GPS fix
 * exists, it also starts an ALSStepsTask, and a WaitForResultsThread redraws the page once steps
 * arrive. With Accessibility feedback, touches go through ordinary click listeners; otherwise they
 * are hit-tested by hand on the background image, so a button is announced on touch and activated
 * only after a hold. When navigating, location fixes re-run the steps task and optional address
 * and point-of-interest lookups, while accelerometer and magnetometer readings keep the heading
 * button current; most state is static and shared by the static helpers and background tasks.
 */
package net.telverel.GeorgieLibrary;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ALSStepsActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener, SensorEventListener 
{	
	/**
	 * Request code compared in onActivityResult; any other code takes the branch that rebuilds the
	 * speech engine and restores lastPageNumber.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1;
	private static final int RESULT_BUS_TIMES = 2;
	/**
	 * Static so the static helpers such as loadTextButtons can reach assets and strings; onCreate
	 * sets it, and it must be set before refreshPage or loadTextButtons run.
	 */
	public static Context context = null;
    private static Window window = null;
    private static Resources resources = null;
    private static String screenNameSpoken = null;
    
    /**
     * Zero-based page index; page p shows button slot p*2 (heading) in btn1 and slot p*2+1 (step
     * p) in btn2.
     */
    public static int pageNumber = 0;
    /**
     * Set to the step count by loadTextButtons; nextPage moves forward only while pageNumber is
     * below noOfPages - 1.
     */
    private static int noOfPages = 0;

    private static ImageView imageView = null;
    /**
     * Button the finger was over when it was last announced; a move event re-announces only when
     * the button under the finger differs from this one.
     */
    private static int currentButtonNo = -1;
    /**
     * Button under the finger for the touch event being handled: -1 for none, a slot index for a
     * step button, or 1000 home, 1001 previous, 1002 next, 1003 close.
     */
    private static int thisButtonNo = -1;
    /**
     * Text for the button under the finger; the spoken text is also the utterance ID that
     * onUtteranceCompleted matches against.
     */
    private static String thisButtonDisplay = "";
    private static String thisButtonSpeech = "";
    /**
     * Focus holder: setButtons and accessibilityButtonPressed move focus here.
     */
    private static TextView btnNoFocus = null;
    private static TextView btn1 = null;
    private static TextView btn2 = null;
    private static ImageButton btnHome = null;
    private static ImageButton btnClose = null;
    private static ImageButton btnPrevious = null;
    private static ImageButton btnNext = null;
    private static int buttonPress = 0;
    private static int maxButtonsPerPage = 7;
    /**
     * Read from preferences; the touch code only checks whether it is above 1 to decide if btn2 is
     * hit-tested.
     */
    private static int noOfButtonsPerPage = 5;
    private static Typeface typeFace = null;
    /**
     * Font sizes computed in loadTextButtons: the single size is used on btn1 and the double size
     * on btn2.
     */
    private static int singleFontSize = 0;
    private static int doubleFontSize = 0;
    private static int iconSize = 0;

    /**
     * Touch-down position in raw screen pixels, used by the two-finger swipe test; buttonUp resets
     * it to 0.
     */
    private static float downX = 0;
    private static float downY = 0;
    private static float upX = 0;
    private static float upY = 0;
    /**
     * Hold-timing clocks: speechFinishedTime stays null until the button's announcement has
     * finished (or, for non-speech feedback, until the touch), and buttonUp acts only when it is
     * set.
     */
    private static Calendar buttonDownTime = null;
    private static Calendar speechFinishedTime = null;
    private static Calendar twoFingerDownTime = null;
    private static Calendar twoFingerUpTime = null;
    private static Calendar buttonUpTime = null;
    /**
     * oneFinger is true from a single-finger down until the up; twoFinger is true from a second
     * pointer down until a pointer up. A move announces only while one finger and not two are
     * down.
     */
    private static Boolean oneFinger = false;
    private static Boolean twoFinger = false;
    /**
     * Blend mode used by the fallback colour schemes; setTextButtonDeselected switches it to DST
     * for the matte schemes, and the fallback branches use whatever mode was last set.
     */
    private static Mode porterDuffMode = Mode.DST_ATOP;
    private static Boolean optionsMenuDisplayed = false;
    private static int lastPageNumber = 0;
    /**
     * Stays true unless onCreate can create the context of one of three sibling packages; while
     * true, the home button is hidden.
     */
    private static boolean isStandAlone = true;
    
    /**
     * Built in onCreate from the shared preference file; most reads in this class go through their
     * static getters.
     */
    public static ALSSettings alsSettings = null;
    public static ALSPreferences alsPreferences = null;
    public static ALSHelper alsHelper = null;
    public static ALSColors alsColors = null;

    /**
     * Index into the ALSColors arrays; schemes 0, 5 and 15 to 19 also pick a matte button
     * drawable.
     */
    private static int colorScheme = 0;
    private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;
	
	/**
	 * Stream level derived from the volume preference; applied to STREAM_MUSIC unless the
	 * preference is Match Device.
	 */
	private static int volume = 0;
    private static String mode = null;
    private static String userLevel = null;
	private static String feedbackType = null;
	private static Boolean showIcons = true;
	
	public static TextToSpeech textToSpeech = null;
	private static AudioManager audioManager = null;
	public static Vibrator vibrator = null;
	
    /**
     * Secure setting read once in onCreate; 0 means accessibility services are off.
     */
    private static int isAccessibilityEnabled = 0;
    private static String enabledAccessibilityProviders = "";    
 
    /**
     * Latest fix values, public and static so other classes can read the current position.
     */
    public static float myAccuracy = 0;
    public static float myBearing = 0;
    public static double myLatitude = 0;
    public static double myLongitude = 0;
    public static Location currentLocation = null;
    public static int locationChangeNumber = 0;
    /**
     * Set false in onCreate and true on each location fix.
     */
    private static Boolean locationChanged = false;
    private static int locationChangeNo = 0;
    
    private static String currentStep = null;

    // maximum number of buttons
	private static int maxButtons = 500;	
	// button text
    private static String[] buttonDisplay = new String[maxButtons];
    /**
     * Parallel arrays indexed by button slot, 500 long: even slots hold the heading text written
     * by the sensor code, and odd slots hold the step text and icon written by loadTextButtons.
     * Each step takes two slots, so at most 250 steps fit (step 249 uses slots 498 and 499).
     */
    private static String[] buttonSpoken = new String[maxButtons];
    private static String[] buttonData= new String[maxButtons];
    private static Drawable[] buttonIcon = new Drawable[maxButtons];
    /**
     * Twice the step count once loadTextButtons runs; the touch and paint code only reads slots
     * below this.
     */
    private static int noOfButtons = 0;
    
    // spoken strings
    public static String locationNotKnownStr = null;
    /**
     * Spoken messages loaded from resources in onCreate, public so the background tasks can use
     * them.
     */
    public static String internetNotAvailableStr = null;
    public static String noStepsFoundStr = null;
    public static String oneStepFoundStr = null;
    public static String stepsFoundStr = null;
      
    // direction data
    public static String origin = "";
    /**
     * Route request copied from the intent extras. A navigate value of yes turns on GPS updates
     * and shows the heading button, and origin is replaced with the lat,lng text of each known
     * fix.
     */
    public static String originName = "";
    public static String destination = "";
    public static String destinationName = "";
    public static String means = "";
    public static String navigate = "";
    
    /**
     * Route progress fields; the last…Spoken strings hold the step parts already queued for
     * speech, so that previousPage and nextPage skip a part equal to them.
     */
    public static String currentAddress = "";
    public static String currentDestination = "";
    public static String currentDestinationName = "";
    public static int currentStepNumber = 0;
    public static int currentNoOfSteps = 0;
    public static String lastStepSpoken = "";
    public static String lastDistanceSpoken = "";
    public static String lastDurationSpoken = "";
    public static int lastStepNumber = 0;
    public static int lastNoOfSteps = 0;
    
    /**
     * Only feeds the debug log; starts at 1 and rises with each fix.
     */
    private static int locationUpdateCount = 1;
    
    public static boolean gettingDirections = false;
    public static boolean gettingAddresses = false;
    public static boolean gettingPOIs = false;
    
    /**
     * At most one task of each kind runs at a time: the location listener starts a new one only
     * when the field is null or the old task's status is FINISHED.
     */
    private static ALSStepsTask alsStepsTask = null;
    private static ALSGetCurrentAddressTask alsGetCurrentAddressTask = null;
    private static ALSGetNearestPOITask alsGetNearestPOITask = null;

    // location stuff
    public LocationManager locationManager = null;
    /**
     * Created in onCreate; onPause removes the listener and onResume adds it back when navigating.
     */
    public LocationListener locationListener = null;
    public Location lastLocation = null;
    public Boolean sensorRunning = false;
    /**
     * Latest heading in degrees, set by the sensor callbacks and turned into words by
     * ALSHelper.getDirection.
     */
    private float directionDegrees = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
    	// Extras are optional; without them, the route fields keep their earlier static values,
    	// which start as empty strings.
    	Bundle parameters = getIntent().getExtras();
		if (parameters != null) 
		{
			origin = parameters.getString("origin");
			originName = parameters.getString("originName");
			destination = parameters.getString("destination");
			destinationName = parameters.getString("destinationName");
			means = parameters.getString("means");
			navigate = parameters.getString("navigate");
		}
		
        // These statics are set first because the static helpers called later, setPhone and
        // loadTextButtons, read window, resources and context.
        context = this;
        window = getWindow();
        resources = getResources();
        alsHelper = new ALSHelper(this);
        
    	DisplayMetrics displaymetrics = new DisplayMetrics();
        // Screen size is handed to ALSHelper before any font or icon size is computed.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);  
        
        Context georgieContext = this;
        // Preferences are shared with a sibling app: the first of three packages whose context can
        // be created supplies the preference file, and finding any of them marks the screen as not
        // stand-alone. If none is installed, this activity's own context is used.
        try { georgieContext = createPackageContext("net.telverel.GeorgieLite", Context.CONTEXT_IGNORE_SECURITY); isStandAlone = false; } 
        catch (NameNotFoundException e1) 
        { 
            try { georgieContext = createPackageContext("net.telverel.GeorgieLauncher", Context.CONTEXT_IGNORE_SECURITY);  isStandAlone = false; } 
            catch (NameNotFoundException e2) 
            {
                try { georgieContext = createPackageContext("net.telverel.GeorgiePhone", Context.CONTEXT_IGNORE_SECURITY); isStandAlone = false; } 
                catch (NameNotFoundException e3) { }
            }
        }
        // World-readable and world-writable mode lets the sibling apps and this library open the
        // same file; ALSPreferences and ALSSettings both wrap this one instance.
        SharedPreferences sharedPreferences = georgieContext.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
        alsPreferences = new ALSPreferences(sharedPreferences);
        alsSettings = new ALSSettings(sharedPreferences);          
        alsColors = new ALSColors();
        colorScheme = ALSPreferences.getColorScheme();
        
        LayoutParams layout1 = getWindow().getAttributes();
        // The preferred level is on a 0 to 255 scale and is divided by 255 to give the 0.0 to 1.0
        // fraction the window expects; for example, 128 gives about 0.50.
        layout1.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255.0f;
        getWindow().setAttributes(layout1);                 
        // The keyguard is disabled and the window flags turn the screen on and show it over the
        // lock screen, so the directions are visible without unlocking.
        KeyguardManager.KeyguardLock lock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock(KEYGUARD_SERVICE); 
        lock.disableKeyguard(); 
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD, LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD);             
        
        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());	
    	mode = ALSPreferences.getMode();
    	userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
        noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

        // A default layout is set first, so a button count above 7 keeps the five-button layout;
        // the chain then picks the smallest layout that fits, for example 6 loads alssteps6.
        setContentView(R.layout.alssteps5);
        if(ALSPreferences.getNoOfButtons() <= 4){ setContentView(R.layout.alssteps4); }
        else if(ALSPreferences.getNoOfButtons() <= 5){ setContentView(R.layout.alssteps5); }  
        else if(ALSPreferences.getNoOfButtons() <= 6){ setContentView(R.layout.alssteps6); }
        else if(ALSPreferences.getNoOfButtons() <= 7){ setContentView(R.layout.alssteps7); }
        
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The media volume is forced only when the preference names a level, and only if the
        // stream is not already at that level.
        if(!ALSPreferences.getVolume().matches("Match Device"))
        {
        	if(volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)){ audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0); }
        }
    	vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
        // When the engine is ready, it calls onInit on this activity, which queues the opening
        // announcement.
        textToSpeech = new TextToSpeech(this, this);  
        resources = getResources();

        imageView = (ImageView) findViewById(R.id.alssteps);
        btnNoFocus = (TextView) findViewById(R.id.btnNoFocus);
        // Step buttons start hidden until loadTextButtons finds steps.
        btn1 = (TextView) findViewById(R.id.btn1); btn1.setVisibility(View.INVISIBLE);
        btn2 = (TextView) findViewById(R.id.btn2); btn2.setVisibility(View.INVISIBLE);
        btnHome = (ImageButton) findViewById(R.id.btnHome); btnHome.setImageResource(R.drawable.ic_home_white); btnHome.setContentDescription(getString(R.string.homeButtonSpoken));
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious); btnPrevious.setImageResource(R.drawable.ic_previous_white); btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));
        btnNext = (ImageButton) findViewById(R.id.btnNext); btnNext.setImageResource(R.drawable.ic_next_white); btnNext.setContentDescription(getString(R.string.nextButtonSpoken));
        btnClose = (ImageButton) findViewById(R.id.btnClose); btnClose.setImageResource(R.drawable.ic_close_white); btnClose.setContentDescription(getString(R.string.closeButtonSpoken));
        
        // Accessibility level: 1 when services are off, and that is saved. With services on, Ice
        // Cream Sandwich and later get level 3 and feedback forced to Accessibility; older
        // versions get level 2 with feedback unchanged. setPhone later re-reads feedbackType, so
        // the forced value is in place before the listeners below are chosen.
        isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);  
        // disabled
        if(isAccessibilityEnabled == 0){ ALSHelper.setAccessibilityLevel(1); ALSPreferences.savePreferences(); }
        else
        {
        	enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES); 
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        	{
        		// on
        		ALSHelper.setAccessibilityLevel(3); ALSPreferences.setFeedbackType("Accessibility"); ALSPreferences.savePreferences();
        	}
        	else 
        	{
        		// on
        		ALSHelper.setAccessibilityLevel(2);
        	}
        }
        
        // get page number
        pageNumber = 0;        
        // no alsSteps to write yet
        ALSSteps.noOfSteps = 0;
        
        resources = this.getResources();
        ALSHelper.debug("ALSSteps: 18:35!");

        // lets now deal with locations
        locationChanged = false;
        
        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Define a listener which updates fields when location changes and get steps
        locationListener = new MyLocationListener();
        // With a last known GPS fix, the route is requested at once from that position; without
        // one, origin keeps the value from the extras and no task starts here.
        currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(currentLocation != null)
        {
        	myLatitude = currentLocation.getLatitude();
        	myLongitude = currentLocation.getLongitude();
            // Origin as lat,lng text, for example 51.5,-0.12, in the form the steps task is given.
            origin = myLatitude + "," + myLongitude;
    		// get steps
    		alsStepsTask = new ALSStepsTask();
    		alsStepsTask.execute(origin, destination, means);
        }       
        
        if(navigate.equals("yes"))
        {
            ALSHelper.debug("ALSSteps: request location updates");
            // Updates come at most every 10000 ms and only after at least 10 metres of movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener);
        }
        
        // compass sensors
		sensorManager = (SensorManager)getSystemService( Context.SENSOR_SERVICE);
		// Both sensors feed onSensorChanged, which needs a reading from each before it can compute
		// a heading.
		accelerometer = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD);
		int accuracy = SensorManager.SENSOR_DELAY_UI;		
		sensorManager.registerListener(this, accelerometer, accuracy);
		sensorManager.registerListener(this, magnetometer, accuracy);
		
        // Loaded here so the background tasks started later can speak them.
        locationNotKnownStr = getString(R.string.locationNotKnownSpoken);
		internetNotAvailableStr = getString(R.string.internetNotAvailableSpoken);
		noStepsFoundStr = getString(R.string.noStepsFoundSpoken);
		oneStepFoundStr = getString(R.string.oneStepFoundSpoken);
		stepsFoundStr = getString(R.string.stepsFoundSpoken);

		// setPhone and loadTextButtons must run before setAllButtonsDeselected, which paints with
		// the colours, fonts and slot arrays they fill.
		setPhone();
	   	loadTextButtons();
	   	setAllButtonsDeselected();

	   	Log.w("GeorgieLibrary", "ALSSteps: executing alsStepsTask (1)");
		// Polls for steps off the UI thread and calls refreshPage when they arrive or after about
		// 11 seconds.
		WaitForResultsThread waitForResultsThread = new WaitForResultsThread();
		waitForResultsThread.execute();  

		// This pass builds the page from whatever steps exist now; refreshPage from the waiting
		// task redraws it later.
		pageNumber = 0;
	   	setPhone();
	   	loadTextButtons();
        setButtons(pageNumber);

        // Accessibility feedback keeps normal click listeners so a screen reader can drive the
        // buttons. Every other feedback type makes all six buttons non-clickable, and touches are
        // hit-tested through the listener on the background image.
        if(feedbackType.equals("Accessibility"))
        {
        	btn1.setOnClickListener(new View.OnClickListener() { public void onClick(View view){ accessibilityButtonPressed(btn1); }});
        	btn2.setOnClickListener(new View.OnClickListener() { public void onClick(View view){ accessibilityButtonPressed(btn2); }});
        	btnHome.setOnClickListener(new View.OnClickListener() { public void onClick(View view){ homePage(); }});
        	btnPrevious.setOnClickListener(new View.OnClickListener() { public void onClick(View view){ previousPage(); }});
        	btnNext.setOnClickListener(new View.OnClickListener() { public void onClick(View view){ nextPage(); }});
        	btnClose.setOnClickListener(new View.OnClickListener() { public void onClick(View view){ closePage(); }});
        }
        else
        {
        	btn1.setClickable(false); btn1.setLongClickable(false);
        	btn2.setClickable(false); btn2.setLongClickable(false);
        	btnHome.setClickable(false); btnHome.setLongClickable(false);
        	btnPrevious.setClickable(false); btnPrevious.setLongClickable(false);
        	btnNext.setClickable(false); btnNext.setLongClickable(false);
        	btnClose.setClickable(false); btnClose.setLongClickable(false);
        	// Each touch event reruns the hit tests below against every control, using raw screen
        	// coordinates.
        	imageView.setOnTouchListener(new View.OnTouchListener(){
        	
        	public boolean onTouch(View v, MotionEvent event) {

            	int action = event.getAction();
    			int xpos = (int) event.getRawX();
    			int ypos = (int) event.getRawY();
    			int[] screenpos = new int[2];
    			int x1 = 0; int x2 = 0; int y1 = 0; int y2 = 0;
    			int motion = (action & MotionEvent.ACTION_MASK);
    			// Reset to none before the hit tests; a later matching test overwrites an earlier
    			// one, so close, tested last, wins any overlap.
    			thisButtonNo = -1;
    			thisButtonDisplay = getString(R.string.noButtonDisplay);
    			thisButtonSpeech = getString(R.string.noButtonSpoken);
    	
    			btn1.getLocationOnScreen(screenpos);
    			// Step buttons and previous/next are narrowed by the margin on both sides, so
    			// touches near their side edges count as no button; home and close use their full
    			// bounds.
    			x1 = screenpos[0] + ALSSettings.getMargin();
    			x2 = screenpos[0] + btn1.getWidth() - ALSSettings.getMargin();
    			y1 = screenpos[1];
    			y2 = screenpos[1] + btn1.getHeight();
    			if((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) 
    			{
    				// btn1 is slot p*2 on page p, for example slot 4 on page 2; a slot at or past
    				// noOfButtons keeps the default text and no highlight.
    				thisButtonNo = (pageNumber * 2) + 0;
    				if(thisButtonNo < noOfButtons)
    				{
    					thisButtonDisplay = buttonDisplay[thisButtonNo];
    					thisButtonSpeech = buttonSpoken[thisButtonNo];
    					setAllButtonsDeselected();
    					setTextButtonSelected(btn1, thisButtonNo);
    				}
    			}
    			if(noOfButtonsPerPage > 1)
    			{
    				btn2.getLocationOnScreen(screenpos);
    				x1 = screenpos[0] + ALSSettings.getMargin();
    				x2 = screenpos[0] + btn2.getWidth() - ALSSettings.getMargin();
    				y1 = screenpos[1];
    				y2 = screenpos[1] + btn2.getHeight();
    				if((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) 
    				{
    					// btn2 is slot p*2+1, the step text for page p, for example slot 5 on page
    					// 2.
    					thisButtonNo = (pageNumber * 2) + 1;
    					if(thisButtonNo < noOfButtons)
    					{
    						thisButtonDisplay = buttonDisplay[thisButtonNo];
    						thisButtonSpeech = buttonSpoken[thisButtonNo];
    						setAllButtonsDeselected();
    						setTextButtonSelected(btn2, thisButtonNo);
    					}
    				}
    			}
    			
    			// home button
    			btnHome.getLocationOnScreen(screenpos);
    			x1 = screenpos[0];
    			x2 = screenpos[0] + btnHome.getWidth();
    			y1 = screenpos[1];
    			y2 = screenpos[1] + btnHome.getHeight();
    			if((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) 
    			{
    				// Fixed codes above any slot number separate the navigation buttons from step
    				// slots in buttonUp.
    				thisButtonNo = 1000;
    				thisButtonDisplay = getString(R.string.homeButtonDisplay);
    				thisButtonSpeech = getString(R.string.homeButtonSpoken);
    				setAllButtonsDeselected();
    			}
    			
    			// previous button
    			if(pageNumber > 0)
    			{
    				// Previous is hit-tested only off the first page.
    				btnPrevious.getLocationOnScreen(screenpos);
    				x1 = screenpos[0] + ALSSettings.getMargin();
    				x2 = screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
    				y1 = screenpos[1];
    				y2 = screenpos[1] + btnPrevious.getHeight();
    				if((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) 
    				{
    					thisButtonNo = 1001;
    					thisButtonDisplay = getString(R.string.previousButtonDisplay);
    					thisButtonSpeech = getString(R.string.previousStepSpoken);
    					setAllButtonsDeselected();
    				}
    			}
    			
    			// next button
    			if(pageNumber < noOfPages)
    			{
    				// Next is hit-tested only while pageNumber is below noOfPages.
    				btnNext.getLocationOnScreen(screenpos);
    				x1 = screenpos[0] + ALSSettings.getMargin();
    				x2 = screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin();
    				y1 = screenpos[1];
    				y2 = screenpos[1] + btnNext.getHeight();
    				if((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) 
    				{
    					thisButtonNo = 1002;
    					thisButtonDisplay = getString(R.string.nextButtonDisplay);
    					thisButtonSpeech = getString(R.string.nextStepSpoken);
    					setAllButtonsDeselected();
    				}
    			}
    			
    			// close button
    			btnClose.getLocationOnScreen(screenpos);
    			x1 = screenpos[0];
    			x2 = screenpos[0] + btnClose.getWidth();
    			y1 = screenpos[1];
    			y2 = screenpos[1] + btnClose.getHeight();
    			if((x1 <= xpos) && (xpos <= x2) && (y1 <= ypos) && (ypos <= y2)) 
    			{
    				thisButtonNo = 1003;
    				thisButtonDisplay = getString(R.string.closeButtonDisplay);
    				thisButtonSpeech = getString(R.string.closeButtonSpoken);
    				setAllButtonsDeselected();
    			}
    			
    			// A new touch records the button under the finger and announces it.
    			if(motion == MotionEvent.ACTION_DOWN) 
    			{
    				currentButtonNo = thisButtonNo;
    				oneFinger = true;
    				buttonDown(xpos, ypos);
    			} 
    			
    	        // A second finger cuts off speech and starts timing the two-finger gesture.
    	        if(motion == MotionEvent.ACTION_POINTER_DOWN){ twoFinger = true; textToSpeech.stop(); twoFingerDownTime = Calendar.getInstance(); } 
    	        if(motion == MotionEvent.ACTION_MOVE)
    	        {
    	        	// Sliding one finger onto a different button announces it; staying on the same
    	        	// button or sliding onto empty space does nothing here.
    	        	if(oneFinger && !twoFinger)
    	        	{
    	        		// if thisButtonNo hasn't changed ignore
    	        		if(thisButtonNo > -1)
    	        		{
    		        		if(thisButtonNo != currentButtonNo)
    		        		{
    		        			currentButtonNo = thisButtonNo;
    		        	    	buttonDown(xpos, ypos); 
    		        		}
    	        		}
		        	}
    	        } 
    	        // Lifting the last finger activates the button under it, subject to the hold rules
    	        // in buttonUp; a gesture that became two-finger has already cleared oneFinger, so
    	        // it activates nothing.
    	        if(motion == MotionEvent.ACTION_UP) 
    	        { 
    	        	setAllButtonsDeselected();
    	        	if(oneFinger){ buttonUp(xpos, ypos); }
    	        	oneFinger = false;
    	        }
    	        
    	        if(motion == MotionEvent.ACTION_POINTER_UP) 
    	        { 
    	        	// Any pointer lifting ends both modes, so the remaining finger's final up
    	        	// activates nothing. The swipe test below compares the event's raw y with
    	        	// downY: for example, on a 1920-pixel screen with a share of 0.25, a change of
    	        	// more than 480 pixels is needed.
    	        	twoFinger = oneFinger = false; 
    	        	twoFingerUpTime = Calendar.getInstance(); 
    	        	// a long two finger hold resets to assisted settings
    	        	if(twoFingerDownTime != null)
    	        	{
    	        		// A hold longer than 10000 ms resets feedback to Speech and brightness and
    	        		// volume to Medium, saves them, and applies them at once through setPhone.
    	        		if((twoFingerUpTime.getTimeInMillis() - twoFingerDownTime.getTimeInMillis()) > 10000L)
    	        		{
    	        			userLevel = "Intermediate"; ALSPreferences.setFeedbackType("Speech"); ALSPreferences.setBrightness("Medium"); ALSPreferences.setVolume("Medium"); ALSPreferences.savePreferences();
    	    	  			setPhone(); setButtons(0); 
    	        		}
    	        	}
    	        	
    	        	// swipes
    	        	if((ypos - downY) > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage()))
    				{
    					// return to previous step if not at start
    					previousPage();
    				}
    				else if((downY - ypos) > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage()))
    				{
    					// next step
    					nextPage();
    				}
    	        	
    	        	// Cleared so the next pointer-up does not measure from this gesture's start.
    	        	twoFingerDownTime = null;    	        	
    	        	twoFingerUpTime = null;
    	        }   
    	        
			// Touching empty space clears any highlight.
			if(thisButtonNo == -1)
			{
				setAllButtonsDeselected();
			}
				
    	    // Returning true consumes the down event, which keeps later move and up events coming
    	    // to this listener.
    	    return true;
        	}}
	);}
    }

    // swallow accessibility events for this screen
    @Override
	public boolean dispatchPopulateAccessibilityEvent (AccessibilityEvent event)
    {
        return true;
    }
    
  	/**
  	 * Rebuilds the page from ALSSteps and the current preferences; it is static so
  	 * WaitForResultsThread can call it. It touches views, so it must run on the UI thread, as
  	 * onPostExecute does.
  	 */
  	public static void refreshPage()
	{
	   	loadTextButtons();
	   	setPhone();
        setButtons(pageNumber);
        setAllButtonsDeselected();
	}
	
	/**
	 * Applies the preferences to the screen: colours (all black when brightness is Off), window
	 * brightness, volume, feedback type, button count and background. It reads window,
	 * audioManager, imageView and resources, so onCreate must have set them first.
	 */
	public static void setPhone()
	{
		colorScheme = ALSPreferences.getColorScheme();
        if(ALSPreferences.getBrightness().equals("Off"))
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

	    LayoutParams layout = window.getAttributes();
	    layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255.0f;
	    window.setAttributes(layout);
	    
    	volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
    	mode = ALSPreferences.getMode();
    	userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
        noOfButtonsPerPage = ALSPreferences.getNoOfButtons();
        
    	if(!ALSPreferences.getVolume().matches("Match Device"))
        {
        	if(volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)){ audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0); }
        }
      	// A deselected background of 0 (fully transparent) means the scheme uses a picture, named
      	// by the preference and read from a fixed folder on external storage. Any non-zero colour,
      	// including the opaque black of the Off case, gives a plain black background.
      	if(deselectedBackground == 0)
        {
        	String backgroundImage = ALSPreferences.getBackgroundImage();
        	if(backgroundImage != null)
        	{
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

	/**
	 * Sets the visibility of the four navigation buttons for page pageNo, repaints both step
	 * buttons deselected, and moves focus to btnNoFocus.
	 */
	private static void setButtons(int pageNo)
	{
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();
	 	setAllButtonsDeselected();
	 	btnNoFocus.requestFocus();
	}
	
	/**
	 * Paints a step button as selected: the step text and spoken description, selected colours,
	 * and for btn2 the maneuver icon above the text. Slots at or past noOfButtons are left
	 * untouched. Matte schemes swap in a drawable tinted by multiplying with the selected
	 * background; the others tint the existing background with porterDuffMode.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo) 
	{
		if(buttonNo < noOfButtons)
		{
	        button.setText(buttonDisplay[buttonNo]);
	        button.setContentDescription(buttonSpoken[buttonNo]);
	        button.setTypeface(typeFace);
	        button.setTextColor(selectedTextColor);
	        button.setTextSize(doubleFontSize);
	        button.setBackgroundColor(selectedBackground);
	        button.setGravity(Gravity.CENTER);
	        if(button == btn2)
	        {
	        	// MULTIPLY keeps the icon's shape and alpha while taking on the colour, so a white
	        	// icon turns into the text colour.
	        	buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
	        	button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);	
            	button.setGravity(Gravity.CENTER);
            	button.setTextSize(doubleFontSize);	        	
	        }
	        else{ button.setTextSize(singleFontSize); }
		       
	        if(colorScheme == 0)
	        {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
			}
			else if(colorScheme == 5)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
			}
			else if(colorScheme == 15)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
			}
			else if(colorScheme == 16)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
			}
			else if(colorScheme == 17)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
			}
			else if(colorScheme == 18)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
			}
			else if(colorScheme == 19)
			{
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
			}
			else 
			{
				button.setPadding(2, 0, 0, 0);
				button.getBackground().setColorFilter(selectedBackground, porterDuffMode);	
			}
		}
	}

	/**
	 * Paints a step button as deselected with the same layout as setTextButtonSelected. Matte
	 * schemes set porterDuffMode to DST and use the plain drawable without a tint. With no steps,
	 * both page-0 slots (0 and 1) are at or past noOfButtons (0), so nothing is repainted.
	 */
	private static void setTextButtonDeselected(TextView button, int buttonNo) 
	{
        Log.w("GeorgiePhone", "ALSSteps setTextButtonDeselected " + buttonNo + " = " + buttonSpoken[buttonNo]);
		if(buttonNo < noOfButtons)
		{
	        button.setText(buttonDisplay[buttonNo]);
	        button.setContentDescription(buttonSpoken[buttonNo]);
	        button.setTypeface(typeFace);
	        button.setTextColor(deselectedTextColor);
	        button.setBackgroundColor(deselectedBackground);
	        button.setGravity(Gravity.CENTER);

	        if(button == btn2)
	        {
	        	buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);
	        	button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);	
            	button.setGravity(Gravity.CENTER);
            	button.setTextSize(doubleFontSize);	        	
	        }
	        else{ button.setTextSize(singleFontSize); }

			if(colorScheme == 0)
	        {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if(colorScheme == 5)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			}
			else if(colorScheme == 15)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			}
			else if(colorScheme == 16)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			}
			else if(colorScheme == 17)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if(colorScheme == 18)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			}
			else if(colorScheme == 19)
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
	 * Repaints both slots of the current page; for example, page 1 repaints slots 2 and 3.
	 */
	private static void setAllButtonsDeselected() 
	{
		// 2 single line
        setTextButtonDeselected(btn1, (pageNumber * 2) + 0);
        setTextButtonDeselected(btn2, (pageNumber * 2) + 1);
	}

	/**
	 * Home is hidden when brightness is Off or when no sibling app was found.
	 */
	private static void setHomeButton() 
	{
        if(ALSPreferences.getBrightness().equals("Off") || (isStandAlone == true))
        {
        	btnHome.setVisibility(View.INVISIBLE);
        }
        else
        {
        	btnHome.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * The passed button is not used; btnPrevious is changed directly, hidden on the first page or
	 * when brightness is Off.
	 */
	private static void setPreviousButton(ImageButton imageButton, int pageNo) 
	{
        if((pageNo == 0) || ALSPreferences.getBrightness().equals("Off"))
        {
        	btnPrevious.setVisibility(View.INVISIBLE);
        }
        else
        {
        	btnPrevious.setVisibility(View.VISIBLE);
        }
	}

	private static void setNextButton(ImageButton imageButton, int pageNo) 
	{
        // (noOfButtons - 1)/2 is the last page index: 3 steps give 6 slots and (6-1)/2 = 2. With
        // no steps, integer division gives (0-1)/2 = 0, so next is hidden on page 0.
        if((pageNo == ((noOfButtons - 1)/2)) || ALSPreferences.getBrightness().equals("Off"))
        {
        	btnNext.setVisibility(View.INVISIBLE);
        }
        else
        {
        	btnNext.setVisibility(View.VISIBLE);
        }
	}

	private static void setCloseButton() 
	{
        if(ALSPreferences.getBrightness().equals("Off")){ btnClose.setVisibility(View.INVISIBLE); }
        else{ btnClose.setVisibility(View.VISIBLE); }
	}
	
	/**
	 * Copies ALSSteps into the button arrays. For step s, slot s*2+1 gets the display text (name,
	 * distance and duration on three lines), the spoken text (the same parts joined by commas) and
	 * an icon chosen from the maneuver; even slots are left to the heading code. For example, 4
	 * steps give pages 0 to 3 and noOfButtons 8.
	 */
	public static void loadTextButtons()
	{	
        iconSize = ALSHelper.getButtonIconSize();
        singleFontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
        doubleFontSize = ALSHelper.getOptimumFontSize(2, ALSPreferences.getNoOfButtons());
        typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());
        screenNameSpoken = context.getString(R.string.stepsScreenSpoken);
 
        noOfButtons = 0;         
        // btn1, the heading, is shown only when navigating and steps exist. When not navigating it
        // is GONE, which also frees its layout space; when navigating without steps it is
        // INVISIBLE and keeps its space.
        if(ALSSteps.noOfSteps == 0)
        {
        	if(navigate.equals("yes")){ btn1.setVisibility(View.INVISIBLE); }
        	else{ btn1.setVisibility(View.GONE); }
        	btn2.setVisibility(View.INVISIBLE);
        }
        else
        {     
        	if(navigate.equals("yes")){ btn1.setVisibility(View.VISIBLE); }
        	else{ btn1.setVisibility(View.GONE); }
        	btn2.setVisibility(View.VISIBLE);
        }
        
        // 2 text buttons per page
        for(int stepNo = 0;stepNo < ALSSteps.noOfSteps; stepNo++)
        {
            buttonDisplay[(stepNo * 2) + 1] = ALSSteps.stepDisplayName[stepNo] + "\n" + ALSSteps.stepDistance[stepNo] + "\n" + ALSSteps.stepDuration[stepNo];
            buttonSpoken[(stepNo * 2) + 1] = ALSSteps.stepDisplayName[stepNo] + ", " + ALSSteps.stepDistance[stepNo] + ", " + ALSSteps.stepDuration[stepNo];

        	// get icon
        	int icon = R.drawable.ic_forward;
        	// Maneuver names are matched by prefix, and the first matching branch wins; a missing
        	// maneuver gets the blank icon and an unknown one keeps the forward icon.
        	if(ALSSteps.stepManeuver[stepNo] == null){ icon = R.drawable.ic_blank; }
        	else if(ALSSteps.stepManeuver[stepNo].startsWith("straight")) { icon = R.drawable.ic_forward; }         	
        	else if(ALSSteps.stepManeuver[stepNo].startsWith("roundabout")) { icon = R.drawable.ic_roundabout; }
        	else if(ALSSteps.stepManeuver[stepNo].startsWith("uturn")) { icon = R.drawable.ic_backward; }
        	else if(ALSSteps.stepManeuver[stepNo].startsWith("turn-left") || ALSSteps.stepManeuver[stepNo].startsWith("keep-left")){ icon = R.drawable.ic_left; }
        	else if(ALSSteps.stepManeuver[stepNo].startsWith("turn-right") || ALSSteps.stepManeuver[stepNo].startsWith("keep-right")) { icon = R.drawable.ic_right; }
        	else if(ALSSteps.stepManeuver[stepNo].startsWith("turn-slight-left") || ALSSteps.stepManeuver[stepNo].startsWith("ramp_left") || ALSSteps.stepManeuver[stepNo].startsWith("fork_left")){ icon = R.drawable.ic_slight_left; }
        	else if(ALSSteps.stepManeuver[stepNo].startsWith("turn-slight-right") || ALSSteps.stepManeuver[stepNo].startsWith("ramp_right") || ALSSteps.stepManeuver[stepNo].startsWith("fork_right")) { icon = R.drawable.ic_slight_right; }
        	else if(ALSSteps.stepManeuver[stepNo].startsWith("turn-sharp-left")) { icon = R.drawable.ic_sharp_left; }
        	else if(ALSSteps.stepManeuver[stepNo].startsWith("turn-sharp-right")) { icon = R.drawable.ic_sharp_right; }
        	
        	// mutable copy so the icon can be tinted
            Bitmap mutable = BitmapFactory.decodeResource(resources, icon).copy(Bitmap.Config.ARGB_8888, true);
            buttonIcon[stepNo * 2 + 1] = new BitmapDrawable(resources, mutable);
            // setCompoundDrawables draws a drawable at its bounds, so bounds must be set; iconSize
            // makes the icon square.
            buttonIcon[stepNo * 2 + 1].setBounds(0, 0, iconSize, iconSize);
            
            Log.w("GeorgiePhone", "ALSSteps " + stepNo + " = " + buttonSpoken[(stepNo * 2) + 1]);
        }
        
        noOfPages = ALSSteps.noOfSteps;
        noOfButtons = ALSSteps.noOfSteps * 2;
	}
	
	/**
	 * Starts a hold: records the time and position, clears speechFinishedTime, then gives the
	 * announcement for the feedback type. With Speech, the text is queued with QUEUE_FLUSH and
	 * used as the utterance ID, and the hold clock starts when onUtteranceCompleted sees it
	 * finish. Every other type marks speech as finished now, and Beep and Vibrate also start the
	 * press timer.
	 */
	public void buttonDown(float X, float Y)
	{
        buttonDownTime = Calendar.getInstance();
        speechFinishedTime = null;
        downX = X;
        downY = Y;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);

        if(feedbackType.equals("Speech") && (textToSpeech != null))
        {
        	textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
        	textToSpeech.setOnUtteranceCompletedListener(this);
        }
        if(feedbackType.equals("Accessibility")){ speechFinishedTime = Calendar.getInstance(); }        
        if(feedbackType.equals("Beep"))
        {
        	speechFinishedTime = Calendar.getInstance(); 
            // set off volume changing thread
            startButtonPressTimer();
        }
        if(feedbackType.equals("Vibrate"))
        {
        	speechFinishedTime = Calendar.getInstance(); 
            // set off vibration thread
            startButtonPressTimer();
        }
        if(feedbackType.equals("None") || feedbackType.equals("Click")){ speechFinishedTime = Calendar.getInstance(); }
	}
	
	/**
	 * Called on a speech engine thread, so the work is posted to the UI thread. Only an utterance
	 * matching the current button's label (home, next, previous, close, or the current step slot's
	 * spoken text) starts the hold clock. The slot bounds check keeps -1 and the 1000+ codes from
	 * indexing buttonSpoken.
	 */
	@Override
	public void onUtteranceCompleted(final String utteranceId)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
        if(utteranceId.equalsIgnoreCase(ALSStepsActivity.this.getString(R.string.homeButtonSpoken))) { speechFinishedTime = Calendar.getInstance(); startButtonPressTimer(); }
        else if(utteranceId.equalsIgnoreCase(ALSStepsActivity.this.getString(R.string.nextStepSpoken))) { speechFinishedTime = Calendar.getInstance(); startButtonPressTimer(); }
        else if(utteranceId.equalsIgnoreCase(ALSStepsActivity.this.getString(R.string.previousStepSpoken))) { speechFinishedTime = Calendar.getInstance(); startButtonPressTimer(); }
        else if(utteranceId.equalsIgnoreCase(ALSStepsActivity.this.getString(R.string.closeButtonSpoken))) { speechFinishedTime = Calendar.getInstance(); startButtonPressTimer(); }
        else if(thisButtonNo >= 0 && thisButtonNo < noOfButtons && utteranceId.equalsIgnoreCase(buttonSpoken[thisButtonNo])){ speechFinishedTime = Calendar.getInstance(); startButtonPressTimer(); }
			}
		});
        
    }
	
	/**
	 * One timer at a time; starting a new one cancels any running one.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;
	
	private void startButtonPressTimer()
	{
        // cancel(true) interrupts the sleep, and a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so a cancelled timer gives no cue.
        if((alsButtonPressTimer != null) && (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)){ alsButtonPressTimer.cancel(true); }
        alsButtonPressTimer = new ALSButtonPressTimer();
        alsButtonPressTimer.execute();
	}
	
    /**
     * Waits one activation period off the UI thread, then gives the ready cue if the finger is
     * still down on a button. The cue is a vibration, or, for Speech and Beep, a volume set with
     * FLAG_PLAY_SOUND, which plays the system volume sound.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer>   
	{
    	@Override
    	protected void onPreExecute() 
    	{

    	}

    	@Override
    	protected void onPostExecute(Integer result) 
    	{
    		Calendar now = Calendar.getInstance();       
    		// All must hold: a finished announcement, a button under the finger, an uninterrupted
    		// sleep, the finger still down, at least one activation period since speech ended, and
    		// feedback other than None.
    		if((speechFinishedTime != null) && (thisButtonNo != -1) && (result == 1) && oneFinger && (now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()) && !feedbackType.equals("None"))
    		{    			
    			if(feedbackType.equals("Vibrate") && (vibrator != null)){ vibrator.vibrate(ALSSettings.getVibrationDuration()); }
    			if(feedbackType.equals("Speech") || feedbackType.equals("Beep")){ audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND); }
       		}

    	}

		@Override
		protected Integer doInBackground(String... strings) 
		{
    		try 
    		{
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			} 
    		catch (InterruptedException e) 
			{
				return 0;
			}

			return 1;
		}	
	}
       
	/**
	 * Activates the button under the finger only once its announcement has finished.
	 * Accessibility, None and Click act at once; Speech, Beep and Vibrate need more than one
	 * activation period between speech end and lift. For example, with a 1000 ms period, lifting
	 * 1200 ms after speech ended activates and 800 ms does not; a lift before speech ends does
	 * nothing.
	 */
	private void buttonUp(float X, float Y)
	{
        buttonUpTime = Calendar.getInstance();

        if(speechFinishedTime != null)
		{
        	// if one to one feedback (vibrate or beep) time between button down and up is at least minimum button activation period
        	if(feedbackType.equals("Accessibility") || (feedbackType.equals("None")) || (feedbackType.equals("Click")) || ((buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())))
        	{
	      		if(thisButtonNo == 1000){ homePage(); } 
	      		else if(thisButtonNo == 1001){ previousPage(); }
	      		else if(thisButtonNo == 1002){ nextPage(); }
	      		else if(thisButtonNo == 1003){ closePage(); }
	      		else{ georgieButtonPressed(thisButtonDisplay); }
        	}
			// Hold state is cleared after every lift that got this far, so a second up cannot
			// reuse the same announcement.
			upX = 0; downX = 0; upY = 0; downY = 0; speechFinishedTime = null; 
		}
	}
	
    /**
     * Lists the activities that handle the HOME intent and, in query order, launches the first one
     * belonging to one of three sibling packages, started as a launcher entry in a new task. This
     * activity finishes whether or not a match was found.
     */
    private void homePage()
    {  
    	PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);       
        intent.addCategory(Intent.CATEGORY_HOME);
        Intent finalIntent = null;
        
        ResolveInfo[] homeApps = new ResolveInfo[0];
        List<ResolveInfo> info = packageManager.queryIntentActivities(intent, 0);
        homeApps = info.toArray(homeApps);
        for(int a = 0; a < homeApps.length; a++)
        {
        	ResolveInfo homeInfo = homeApps[a];
        	ActivityInfo activityInfo = homeInfo.activityInfo;
        	if(activityInfo.packageName.equals("net.telverel.GeorgiePhone"))
        	{
        		finalIntent = new Intent(Intent.ACTION_MAIN);
        		finalIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        		finalIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
        		finalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        		break;
        	}  
            if(activityInfo.packageName.equals("net.telverel.GeorgieLite"))
            {
            	finalIntent = new Intent(Intent.ACTION_MAIN);
            	finalIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            	finalIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
            	finalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            	break;
            }  
            if(activityInfo.packageName.equals("net.telverel.GeorgieLauncher"))
            {
            	finalIntent = new Intent(Intent.ACTION_MAIN);
            	finalIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            	finalIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
            	finalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            	break;
            }   
            	
        }
        if(finalIntent != null){ startActivity(finalIntent); } 
        finish();
    }
	
    /**
     * Moves focus to the focus holder after a click, so the clicked step button does not keep it;
     * the button argument is not used.
     */
    private void accessibilityButtonPressed(TextView button)
    {
        btnNoFocus.setFocusable(true);
        btnNoFocus.setFocusableInTouchMode(true);
        btnNoFocus.requestFocus();
    }
    
	private void georgieButtonPressed(String button)
	{
	}	
	
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data){ }
	
	/**
	 * Steps back one page and, when output is Spoken, queues the step's name, distance and
	 * duration through ALSHelper.addSpeech, using pageNumber as the step index. At page 0 it only
	 * rechecks the previous button's visibility.
	 */
	public void previousPage()
	{
	    if(pageNumber > 0)
	    {
	    	pageNumber -= 1; 
	        buttonUpTime = buttonDownTime = Calendar.getInstance();	        
	        setButtons(pageNumber);
	        if(ALSPreferences.getOutput().equals("Spoken"))
	        {
	        	// Each part is queued only if it differs from the matching last…Spoken string,
	        	// which then records it.
	        	if(!ALSSteps.stepSpokenName[pageNumber].equals(lastStepSpoken))
	        	{
	        		ALSHelper.addSpeech(textToSpeech, ALSSteps.stepSpokenName[pageNumber]);
	        		lastStepSpoken = ALSSteps.stepSpokenName[pageNumber];
	        	}
	        	if(!ALSSteps.stepDistance[pageNumber].equals(lastDistanceSpoken))
	        	{
	        		ALSHelper.addSpeech(textToSpeech, ALSSteps.stepDistance[pageNumber]);
	        		lastDistanceSpoken = ALSSteps.stepDistance[pageNumber];
	        	}
	        	if(!ALSSteps.stepDuration[pageNumber].equals(lastDurationSpoken))
	        	{
	        		ALSHelper.addSpeech(textToSpeech, ALSSteps.stepDuration[pageNumber]);
	        		lastDurationSpoken = ALSSteps.stepDuration[pageNumber];
	        	}
	        }
	        lastStepSpoken = "";
        	lastDistanceSpoken = "";
        	lastDurationSpoken = "";
	    }

	    if(pageNumber == 0){ btnPrevious.setVisibility(View.INVISIBLE); } else{ btnPrevious.setVisibility(View.VISIBLE); }
	}

	/**
	 * Advances while another step exists: with 3 steps, pages run 0 to 2, so nothing happens from
	 * page 2. Unlike previousPage, it queues the step's parts whatever the output preference is.
	 */
	public void nextPage()
	{
	    if(pageNumber < noOfPages - 1)
	    {
	    	pageNumber += 1;
    		Log.w("GeorgiePhone", "ALSSteps next page, page number = " + pageNumber);
	        buttonUpTime = buttonDownTime = Calendar.getInstance();	        
	        setButtons(pageNumber);
        	if(!ALSSteps.stepSpokenName[pageNumber].equals(lastStepSpoken))
        	{
        		ALSHelper.addSpeech(textToSpeech, ALSSteps.stepSpokenName[pageNumber]);
        		lastStepSpoken = ALSSteps.stepSpokenName[pageNumber];
        	}
        	if(!ALSSteps.stepDistance[pageNumber].equals(lastDistanceSpoken))
        	{
        		ALSHelper.addSpeech(textToSpeech, ALSSteps.stepDistance[pageNumber]);
        		lastDistanceSpoken = ALSSteps.stepDistance[pageNumber];
        	}
        	if(!ALSSteps.stepDuration[pageNumber].equals(lastDurationSpoken))
        	{
        		ALSHelper.addSpeech(textToSpeech, ALSSteps.stepDuration[pageNumber]);
        		lastDurationSpoken = ALSSteps.stepDuration[pageNumber];
        	}
        	lastStepSpoken = "";
        	lastDistanceSpoken = "";
        	lastDurationSpoken = "";
	    }

	    if(pageNumber == noOfPages)	
	    {  
	    	if(pageNumber == 0){ btnNext.setVisibility(View.INVISIBLE); } else { btnNext.setVisibility(View.VISIBLE); }
	    }
	}
	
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
     * Each resume returns to the first page and rebuilds it, then re-registers what onPause
     * removed: GPS updates (only when navigating) and both compass sensors. currentLocation is
     * refreshed from the last known fix, but no task is started here.
     */
    @Override
    public void onResume()
    {
    	super.onResume();
        pageNumber = 0;

	   	setPhone();
	   	loadTextButtons();
        setButtons(pageNumber);
    	setAllButtonsDeselected();

        if(navigate.equals("yes")){ locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener); }
        currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }
    
	/**
	 * Stops location and sensor callbacks while the screen is not in front.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		locationManager.removeUpdates(locationListener);
		sensorManager.unregisterListener(this);
	}

	/**
	 * Stops any speech in progress and releases the engine.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		if ((textToSpeech != null) && textToSpeech.isSpeaking()){ textToSpeech.stop(); }
        textToSpeech.shutdown();
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{	   
		if(requestCode == RESULT_CHECK_TTS_DATA)
		{
			// A passed voice-data check recreates the engine; otherwise the system installer for
			// speech data is opened.
			if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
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
			// For any other request, a fresh engine is created and the page saved in
			// lastPageNumber is rebuilt before the callback runs.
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
	 * Runs once the engine is ready: announces that steps are being fetched, then the destination
	 * name when one is set.
	 */
	@Override
	public void onInit(int status) 
	{
    	// announce that steps are being fetched
		ALSHelper.addSpeech(textToSpeech, getString(R.string.gettingStepsSpoken));
		if((currentDestinationName != null) && !currentDestinationName.equals(""))
		{
			ALSHelper.addSpeech(textToSpeech, "to " + currentDestinationName);
		}
	}

	/**
	 * Reapplies preferences and button visibility whenever focus changes, so changes made in
	 * another screen show on return.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	    super.onWindowFocusChanged(hasFocus);   
  	   	setPhone();
        setButtons(pageNumber);
	}
	  
	//
	// location stuff
	//
	
	private class MyLocationListener implements LocationListener 
	{
		/**
		 * Each fix updates the shared position fields, plays the ding, and restarts the lookups
		 * from the new origin. A lookup starts only when the previous one of its kind is absent or
		 * FINISHED, so fixes arriving while one runs start nothing new.
		 */
		@Override
	    public void onLocationChanged(Location location) 
		{
            ALSHelper.debug("ALSSteps: on location change (god is great, beer is good, people are crazy)");
	   		locationChanged = true;
            currentLocation = location;
            myAccuracy = location.getAccuracy();
            myBearing = location.getBearing();
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();
            ALSHelper.debug("ALSSteps: location change; " + locationUpdateCount + " latitude = " + myLatitude + " longitude = " + myLongitude);

            // Play a ding to signal that the location has changed
    	    textToSpeech.addEarcon("ding", ALSSettings.getPackageName(), R.raw.ding);
    	    // QUEUE_ADD plays the ding after any queued speech; the name must match the one just
    	    // registered with addEarcon.
    	    textToSpeech.playEarcon("ding", TextToSpeech.QUEUE_ADD, null);
            locationUpdateCount++;

            // update location for directions
	        // update step display
		    ALSHelper.debug("ALSSteps: execute steps task");
            
            // Origin is always updated, so a steps task started on a later fix uses the newest
            // position.
            origin = myLatitude + "," + myLongitude; 
            if(alsStepsTask == null || alsStepsTask.getStatus().equals(Status.FINISHED))
            {
            	alsStepsTask = new ALSStepsTask();
            	alsStepsTask.execute(origin, destination, means);
            }

            // update address
            if(ALSPreferences.getSpeakAddresses().equals("Yes") && (alsGetCurrentAddressTask == null || alsGetCurrentAddressTask.getStatus().equals(Status.FINISHED)))
            {
            	// Address lookups run only when the speak-addresses preference is Yes; public
            	// places follow the same rule with their own preference.
            	ALSHelper.debug("ALSSteps: execute current address task");
            	alsGetCurrentAddressTask = new ALSGetCurrentAddressTask();
           	 	alsGetCurrentAddressTask.execute(context, textToSpeech, myLatitude, myLongitude);
            }
            
            // update nearest public place
            if(ALSPreferences.getSpeakPublicPlaces().equals("Yes") && (alsGetNearestPOITask == null || alsGetNearestPOITask.getStatus().equals(Status.FINISHED)))
            {
            	ALSHelper.debug("ALSSteps: execute nearest POI task");
            	alsGetNearestPOITask = new ALSGetNearestPOITask();
            	alsGetNearestPOITask.execute(context, textToSpeech, String.valueOf(myLatitude), String.valueOf(myLongitude), location);
            }
	    }

		@Override
		public void onProviderDisabled(String provider) {} 

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { } 
	}
	
	//
	// Wait for directions
	//
	 
	private class WaitForResultsThread extends AsyncTask<Integer, Void, Integer>   
    {
		/**
		 * Runs on the UI thread, so it can redraw views directly; the page is refreshed whether or
		 * not steps arrived.
		 */
		@Override
		protected void onPostExecute(Integer result) 
		{	    
    		refreshPage();
		}

    	@Override
    	protected Integer doInBackground(Integer... params) 
		{

	    	// Sleeps in one-second steps until a task reports steps or the counter passes 10; the
	    	// counter rises only after a completed sleep, so with no steps the wait is about 11
	    	// seconds.
	    	int noOfSeconds = 0;
     	   	do
            {
                 try 
                 {
					Thread.sleep(1000);
					noOfSeconds ++;
				} 
                 catch (Exception e) 
				{
					e.printStackTrace();
				}
            } 
            while((ALSSteps.noOfSteps == 0) && (noOfSeconds <= 10));
            return ((ALSSteps.noOfSteps > 0) ? 1 : 0);
		}	
    }
	
	//
	// Get bearing data
	//
	
	private class AtSensorEventListener implements SensorEventListener 
	{
		/**
		 * Exponential smoothing state: each reading moves the value 5% of the way toward the raw
		 * value, so from 0 with readings of 100 it goes to 5, then to 9.75.
		 */
		public float direction = 0.0f;
		public float kFilteringFactor = 0.05f;
		public float inclination;
		public float aboveOrBelow = 0.0f;

		@Override
		public void onAccuracyChanged( Sensor sensor, int accuracy) {}

		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			// directionDegrees takes the raw first value for every event type; only orientation
			// events then shift it by 180.
			directionDegrees = event.values[0];
			float[] vals = event.values;

			// north
			if( event.sensor.getType() == Sensor.TYPE_ORIENTATION) 
			{
				// For orientation events, the first value is the heading and the third is the
				// tilt; both are smoothed.
				float rawStep = vals[0];
				direction = (float) (rawStep * kFilteringFactor + direction * (1.0 - kFilteringFactor));
				inclination = (float) (vals[2] * kFilteringFactor + inclination * (1.0 - kFilteringFactor));
				// A positive smoothed vertical acceleration flips the sign of the inclination.
				if(aboveOrBelow > 0.0){ inclination *= -1.0f; }
				
				// final correction for straight ahead
				directionDegrees = directionDegrees - 180.0f;
	   			// Views and slot arrays are written on the UI thread.
	   			runOnUiThread(new Runnable() 
		   			{ 
	   				public void run() 
		   				{	 
						if(navigate.equals("yes"))
		   				{
				   			// The current page's heading slot shows the step text with the
				   			// whole-degree heading in brackets, but speaks only the step text.
				   			buttonDisplay[pageNumber * 2] = currentStep + " (" + String.format("%d", (int) directionDegrees) + ")";
				   			buttonSpoken[pageNumber * 2] = currentStep;
				   			btn1.setText(buttonDisplay[pageNumber * 2]);
				   			btn1.setContentDescription(buttonDisplay[pageNumber * 2]);
		   				}

	   				}});
			}
			
			// smoothed vertical acceleration
			if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
			{
				aboveOrBelow = (float) (vals[2] * kFilteringFactor + aboveOrBelow * (1.0 - kFilteringFactor));
			}

		}
	}
	
	// sensor stuff
    public SensorManager sensorManager;
    /**
     * Heading state for the activity's own sensor callback; both reading arrays must be non-null
     * before a rotation matrix is computed.
     */
    public SensorEventListener sensorEventListener;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Latest accelerometer and magnetometer values; each event replaces only the array for its
     * sensor type.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;
    private Float azimut;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
	    if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){ mGravity = event.values; }
	    if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){ mGeomagnetic = event.values; }
	    if(mGravity != null && mGeomagnetic != null) 
	    {
	    	// Rotation and inclination matrices, 3x3 row-major, filled by getRotationMatrix.
	    	float R[] = new float[9];
	    	float I[] = new float[9];
	        // getRotationMatrix returns false for readings it cannot use, such as in free fall;
	        // the heading then keeps its last value.
	        boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
	        if (success) 
	        {
	            float orientation[] = new float[3];
	            SensorManager.getOrientation(R, orientation);
	            
	            // azimuth in degrees, rounded to the nearest half degree
	    		directionDegrees = (float) (Math.round(Math.toDegrees(orientation[0]) * 2) / 2.0);
	    		// Azimuth from getOrientation is in radians from -π to π, so the half-degree value
	    		// runs from -180 to 180; adding 360 and taking % 360 folds it into [0, 360). For
	    		// example, -1.0 rad is -57.2958°, which doubles to -114.59, rounds to -115, halves
	    		// to -57.5 and becomes 302.5.
	    		directionDegrees = (directionDegrees + 360) % 360;
	            currentStep = ALSHelper.getDirection(directionDegrees);
	
	            // The heading replaces the even slot of the current page, for example slot 4 on
	            // page 2, and is shown on btn1 whether or not navigating.
	            runOnUiThread(new Runnable()
	            { 
	            	@Override
	            	public void run() 
	            	{	
			   			buttonDisplay[pageNumber * 2] = currentStep;
			   			buttonSpoken[pageNumber * 2] = currentStep;
			   			btn1.setText(buttonDisplay[pageNumber * 2]);
			   			btn1.setContentDescription(buttonDisplay[pageNumber * 2]);		   				
	            	}
	            });
		        
	        }
	    }
		
	}

}
