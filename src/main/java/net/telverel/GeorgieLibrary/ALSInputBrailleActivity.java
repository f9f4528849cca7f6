/*
 * Shows a text field with Cancel, Enter, Home and Close controls, and returns the field's text to
 * the caller in a result intent under the key "textString". When the feedback type is
 * "Accessibility", each control gets an ordinary click listener. Otherwise a touch listener on the
 * image view works out which control is under the finger, announces it on down or on crossing into
 * it, and acts on it at lift only once the activation period has passed since the announcement
 * ended. Between those steps the touch listener, buttonDown, buttonUp, the timer thread and the
 * handler share their state through static fields, chiefly thisButtonNo, oneFinger and
 * speechFinishedTime. Preferences come from the shared preferences of the first companion package
 * found.
 */
package net.telverel.GeorgieLibrary;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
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
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements OnInitListener so the entry prompt can be spoken once the speech engine is ready, and
 * OnUtteranceCompletedListener so the activation timer starts only after a control's name has
 * finished being spoken.
 */
public class ALSInputBrailleActivity extends Activity implements OnInitListener, OnUtteranceCompletedListener {
	/**
	 * Created in onCreate, replaced in onActivityResult, and shut down in onDestroy only while
	 * context still points at the instance being destroyed.
	 */
	public static TextToSpeech textToSpeech = null;
	
	private static final int ACCESSIBLE_VOICE_RECOGNITION = 1;
	private static final int OTHER_VOICE_RECOGNITION = 2;
	
	private static AudioManager audioManager = null;
	
	private static TelephonyManager telephonyManager;
	private static PhoneStateListener phoneStateListener;

	/**
	 * Set to this in onCreate. onDestroy compares against it, so an older instance being destroyed
	 * leaves alone the shared engine that a newer instance created.
	 */
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;

	private static int pageNumber = 0;
	
	private static ImageView imageView = null;
	
	private static int singleFontSize = 0;
	private static int doubleFontSize = 0;
	
	/**
	 * currentButtonNo holds the control found on the previous touch event and thisButtonNo the one
	 * found on the current event. The codes are -1 for none, 0 for the text field, 1 for Cancel, 2
	 * for Enter, 1000 for Home and 1003 for Close.
	 */
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	private static String lastButton = "";
	
	public static EditText inputString = null;
	public static TextView btnCancel = null;
	public static TextView btnEnter = null;
	private static ImageButton btnHome = null;
	private static ImageButton btnClose = null;
	
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int iconSize = 0;
	private static int margin = 10;
	
	/**
	 * downX and downY are recorded by buttonDown. downX is the start point for the two-finger
	 * left-swipe distance test.
	 */
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;
	
	private static Calendar buttonDownTime = null;
	/**
	 * A null value means no control is armed. buttonDown clears it. It is set when the
	 * announcement ends, or at once for feedback types that do not speak. buttonUp acts only while
	 * it is non-null and clears it afterwards.
	 */
	private static Calendar speechFinishedTime = null;
	private static Calendar buttonUpTime = null;
	private static Calendar lastButtonDownTime = null;
	
	/**
	 * oneFinger is true from a first-finger down until lift or until a second finger lifts.
	 * twoFinger is true while a second finger is down, and it blocks re-announcing on move.
	 */
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;
	
	private static int colorScheme = 0;
	/**
	 * Used only in the fallback branches of the two styling methods. setTextButtonDeselected
	 * switches it to DST for the matte schemes, and because the field is static that change
	 * carries over into later fallback styling.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
	
	private static Boolean optionsMenuDisplayed = false;
	
	private static Vibrator vibrator = null;
	
	/**
	 * Copy of the secure ACCESSIBILITY_ENABLED setting, read with 0 as the default, so a missing
	 * setting counts as off.
	 */
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";
	
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
    public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;
	
	private static int volume = 0;
    
    private static String mode = null;
    private static String userLevel = null;
    private static String feedbackType = null;

    private static boolean firstEntry = true;
	
	private static String dataType = "";
	private static String dataName = "";
	
	private static String textString = "";
	private static String spokenString = "";
	
	/**
	 * Each parallel array has 20 slots. loadTextButtons fills only slots 0 to 2, and the styling
	 * methods read slots 1 and 2 by index.
	 */
	private static int maxButtons = 20;
	
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	
	private static int noOfButtons = 0;
	
	/**
	 * Creates an alarm handler for checking the time
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread when a timer thread posts its message. A cue is given only if a
		// control is still selected, one finger is still down, and strictly more than the
		// activation period has passed since speechFinishedTime. An elapsed time exactly equal to
		// the period gives no cue.
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			
			Calendar now = Calendar.getInstance();
			if (speechFinishedTime != null) {
				if (thisButtonNo != -1) {
					// Checking oneFinger means lifting the finger before the timer fires
					// suppresses the cue.
					if (oneFinger && ((now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))) {
						if (!feedbackType.equals("None")) {
							if (feedbackType.equals("Vibrate")) {
								// Get instance of Vibrator from current Context
								Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							 
								// Vibrate for the the vibration period
								v.vibrate(ALSSettings.getVibrationDuration());
							}
							// For Speech or Beep the cue is setting the music stream to the stored
							// volume with FLAG_PLAY_SOUND, which asks the system to play its
							// volume-change sound.
							if (feedbackType.equals("Speech") || feedbackType.equals("Beep")) {
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
							}
						}
					}
				}
			}
		}
	};
	
    /**
     * Fills slot 0 with the current textString, slot 1 with Cancel and slot 2 with Enter. It also
     * sets typeFace and fontSize for the styling methods, so it must run before setButtons or
     * setAllButtonsDeselected.
     */
    private void loadTextButtons() {
    	iconSize = ALSHelper.getButtonIconSize();
    	fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
    	
		//Load text buttons
    	typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());
    	
    	// Restarting the count at 0 makes repeated calls overwrite the same three slots instead of
    	// moving past them.
    	noOfButtons = 0;
    	buttonDisplay[noOfButtons] = textString;
    	buttonSpoken[noOfButtons] = spokenString;
    	noOfButtons++;
    	
    	buttonDisplay[noOfButtons] = getString(R.string.cancelDisplay);
    	buttonSpoken[noOfButtons] = getString(R.string.cancelSpoken);
    	noOfButtons++;
    	
    	buttonDisplay[noOfButtons] = getString(R.string.enterDisplay);
    	buttonSpoken[noOfButtons] = getString(R.string.enterSpoken);
    	noOfButtons++;
    }
	
    /**
     * Order matters here. Helpers and preferences are built first, then the views are looked up,
     * then the text slots are loaded, then setPhone fixes colours and feedbackType, and finally
     * the accessibility check may override feedbackType before the input wiring is chosen from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Get the params passed in by the call to show this activity
		Bundle extras = getIntent().getExtras();
        // Without extras, dataName and dataType keep whatever values an earlier instance left in
        // these static fields. dataName is spoken in the onInit prompt.
        if (extras != null) {
        	dataName = extras.getString("dataName");
        	dataType = extras.getString("dataType");
        }
        
    	// Must precede every findViewById call below.
    	setContentView(R.layout.alsinputbraille);
   
    	context = this;
    	
		window = getWindow();
    	resources = getResources();

		// Built before any static ALSHelper call, because the screen resolution and font sizes
		// that follow go through it.
		alsHelper = new ALSHelper(context);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Set the screen resolution so other routines can use
		ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

		Context georgieContext = this;
		// Tries the Lite, Launcher and Phone packages in that order, and the first one present
		// supplies the preferences. If none is installed, georgieContext stays as this activity.
		try {
			georgieContext = this.createPackageContext("net.telverel.GeorgieLite",Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			try {
				georgieContext = this.createPackageContext("net.telverel.GeorgieLauncher",Context.CONTEXT_IGNORE_SECURITY);
			} catch (NameNotFoundException e1) {
				try {
					georgieContext = this.createPackageContext("net.telverel.GeorgiePhone",Context.CONTEXT_IGNORE_SECURITY);
				} catch (NameNotFoundException e2) {			
				}
			}
		}

		// Load the preferences and settings
		SharedPreferences sp = georgieContext.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
	    // Both wrappers read the same SharedPreferences. Their static getters supply every
	    // preference this class uses from here on.
	    alsPreferences = new ALSPreferences(sp);
		alsSettings = new ALSSettings(sp);
		alsColors = new ALSColors();

		// Disables the keyguard and keeps the screen on while the activity is shown.
		KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardLock kl = km.newKeyguardLock("keyguard");
		kl.disableKeyguard();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//Set the volume management for devices with sounds turned off
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    // At this point volume still holds the value from any earlier setPhone call, or 0 in a new
	    // process. setPhone below recomputes it from preferences and repeats this check.
	    if (!ALSPreferences.getVolume().matches("Match Device")) {
	            if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
	            	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC , volume, 0);
	            }
	    }
		
		//Set up the vibrator
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		//Set up speech
		textToSpeech = new TextToSpeech(this, this);
		margin = ALSHelper.getScreenWidth() / 50;
		
		// The input field gets the double size and the text buttons the single size.
		// setTextButtonDeselected later resizes the buttons with fontSize, which uses the same
		// arguments as singleFontSize.
		singleFontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		doubleFontSize = ALSHelper.getOptimumFontSize(2, ALSPreferences.getNoOfButtons());
		Typeface tf = Typeface.createFromAsset(getAssets(), ALSPreferences.getTypeFace());
		
		imageView = (ImageView) findViewById(R.id.alsvoiceinput);
		
		inputString = (EditText)findViewById(R.id.txtInput);
		inputString.setTextSize(doubleFontSize);
		inputString.setTypeface(tf);
				
		btnCancel = (TextView)findViewById(R.id.btnCancel);
		btnCancel.setTextSize(singleFontSize);
		btnCancel.setTypeface(tf);
		// setButtons below replaces this description with slot 1's spoken string.
		btnCancel.setContentDescription("Cancel");
		
		btnEnter = (TextView)findViewById(R.id.btnEnter);
		btnEnter.setTextSize(singleFontSize);
		btnEnter.setTypeface(tf);
		btnEnter.setContentDescription(getString(R.string.enterButtonSpoken));
		
		btnHome = (ImageButton)findViewById(R.id.btnHome);
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(getString(R.string.homeButtonSpoken));
		
		btnClose = (ImageButton)findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(getString(R.string.closeButtonSpoken));

		// The slots must be loaded before setPhone and setButtons, because setButtons styles
		// Cancel and Enter from slots 1 and 2.
		loadTextButtons();

		setPhone();
		setButtons(0);
        
	    //Check the accessibility configuration
	    isAccessibilityEnabled = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
	    if (isAccessibilityEnabled == 0) {
	    	ALSHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
	    }
	    else {
	    	enabledAccessibilityProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    	ALSHelper.setAccessibilityLevel(3);
				ALSPreferences.setFeedbackType("Accessibility");
				feedbackType = ALSPreferences.getFeedbackType();
				ALSPreferences.savePreferences();
	    	}
	    	else
	    		ALSHelper.setAccessibilityLevel(2);
	    }

		// In accessibility mode the screen reader delivers clicks, so plain listeners are enough.
		// Every other feedback type goes through the touch-explore listener on the image view.
		if (feedbackType.equals("Accessibility")) {
			btnEnter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					textButtonPressed(btnEnter);
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					textButtonPressed(btnCancel);
				}
			});

			btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					homePage();
				}
			});

			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closePage();
				}
			});
		}
		else {
			// These controls stop acting on taps themselves, so selection and activation go
			// through the image view's listener.
			inputString.setClickable(false);
			inputString.setLongClickable(false);
			
			btnCancel.setClickable(false);
			btnCancel.setLongClickable(false);
			
			btnHome.setClickable(false);
			btnHome.setLongClickable(false);

			btnClose.setClickable(false);
			btnClose.setLongClickable(false);

			// Hit-tests each event against every control's on-screen rectangle. getX and getY are
			// relative to the image view, while getLocationOnScreen is absolute, so the test
			// assumes the image view starts at the screen's top-left corner.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int operation = event.getAction();
					int screenX = (int) event.getX();
					int screenY = (int) event.getY();
					int buttonX1, buttonX2, buttonY1, buttonY2;
					int[] xy = new int[2];

					int maskedOperation = operation & MotionEvent.ACTION_MASK;
					// Reset on every event. Because the checks run in order, overlapping
					// rectangles resolve to the last match, and Close is checked last.
					thisButtonNo = -1;

					inputString.getLocationOnScreen(xy);
					buttonX1 = xy[0]; buttonX2 = xy[0] + inputString.getWidth();
					buttonY1 = xy[1]; buttonY2 = xy[1] + inputString.getHeight();
					// The bounds are inclusive. A control at x 20 that is 400 pixels wide matches
					// x from 20 through 420.
					if ((buttonX1 <= screenX) && (screenX <= buttonX2)  && (buttonY1 <= screenY) && (screenY <= buttonY2)) {
						// This is the button we are touching
						thisButtonNo = 0;
						thisButtonDisplay = buttonDisplay[0];
						thisButtonSpeech = buttonSpoken[0];

						// Set all other buttons to be unselected
						setAllButtonsDeselected();
					}

					//Text buttons
					btnCancel.getLocationOnScreen(xy);
					buttonX1 = xy[0]; buttonX2 = xy[0] + btnCancel.getWidth();
					buttonY1 = xy[1]; buttonY2 = xy[1] + btnCancel.getHeight();
					if ((buttonX1 <= screenX) && (screenX <= buttonX2)  && (buttonY1 <= screenY) && (screenY <= buttonY2)) {
						// This is the button we are touching
						thisButtonNo = 1;
						thisButtonDisplay = getString(R.string.cancelDisplay);
						thisButtonSpeech = getString(R.string.cancelSpoken);

						// Set all other buttons to be unselected
						setAllButtonsDeselected();
						setTextButtonSelected(btnCancel, thisButtonNo);
					}

					btnEnter.getLocationOnScreen(xy);
					buttonX1 = xy[0]; buttonX2 = xy[0] + btnEnter.getWidth();
					buttonY1 = xy[1]; buttonY2 = xy[1] + btnEnter.getHeight();
					if ((buttonX1 <= screenX) && (screenX <= buttonX2)  && (buttonY1 <= screenY) && (screenY <= buttonY2)) {
						// This is the button we are touching
						thisButtonNo = 2;
						thisButtonDisplay = getString(R.string.enterDisplay);
						thisButtonSpeech = getString(R.string.enterSpoken);

						// Set all other buttons to be unselected
						setAllButtonsDeselected();
						setTextButtonSelected(btnEnter, thisButtonNo);
					}

					//Image buttons
					btnHome.getLocationOnScreen(xy);
					buttonX1 = xy[0]; buttonX2 = xy[0] + btnHome.getWidth();
					buttonY1 = xy[1]; buttonY2 = xy[1] + btnHome.getHeight();
					if ((buttonX1 <= screenX) && (screenX <= buttonX2)  && (buttonY1 <= screenY) && (screenY <= buttonY2)) {
						// This is the button we are touching
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);

						// Set all other buttons to be unselected
						setAllButtonsDeselected();
					}

					btnClose.getLocationOnScreen(xy);
					buttonX1 = xy[0]; buttonX2 = xy[0] + btnClose.getWidth();
					buttonY1 = xy[1]; buttonY2 = xy[1] + btnClose.getHeight();
					if ((buttonX1 <= screenX) && (screenX <= buttonX2)  && (buttonY1 <= screenY) && (screenY <= buttonY2)) {
						// This is the button we are touching
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);

						// Set all other buttons to be unselected
						setAllButtonsDeselected();
					}

					// A first finger arms selection and announces the control under it, if there
					// is one.
					if (maskedOperation == MotionEvent.ACTION_DOWN) {
						oneFinger = true;
						buttonDown(screenX, screenY);
						lastButtonDownTime = Calendar.getInstance();
					}

					// Fingers 2nd, etc......
					if (maskedOperation == MotionEvent.ACTION_POINTER_DOWN) {
						twoFinger = true;
						textToSpeech.stop();
					}

					// Re-announces only when the finger crosses onto a different control. Crossing
					// onto empty space calls buttonDown with -1, which clears speechFinishedTime,
					// so lifting there does nothing.
					if (maskedOperation == MotionEvent.ACTION_MOVE && !twoFinger  && oneFinger && thisButtonNo != currentButtonNo) {
						buttonDown(screenX, screenY);
						lastButtonDownTime = Calendar.getInstance();
					}

					// Lifting clears highlights and, if the gesture stayed one-fingered, lets
					// buttonUp decide whether to activate.
					if (maskedOperation == MotionEvent.ACTION_UP) {
		        		setAllButtonsDeselected();
		        		if (oneFinger) {
		        			buttonUp(screenX, screenY);
		        		}
		        		oneFinger = false;
					}

					// Fingers 2nd, etc......
					if (maskedOperation == MotionEvent.ACTION_POINTER_UP) {
						twoFinger = false;
						oneFinger = false;
						if ((downX - screenX) > (ALSHelper.getScreenWidth() * ALSSettings.getLeftSwipePercentage())) {
							ALSHelper.addSpeech(textToSpeech, getString(R.string.backToSpoken));
							buttonUpTime = Calendar.getInstance();
							buttonDownTime = buttonUpTime;
							textString = "";
							finish();
						}
					}
					
					// Saved so the next move event can tell whether the finger has changed
					// controls.
					currentButtonNo = thisButtonNo;
					return true;
				}
			});
		}
    }
    
    /**
     * Reads the colour scheme, brightness, volume, mode, user level and feedback type into the
     * static fields. It runs from both onCreate and onResume, so preference changes made elsewhere
     * take effect on return.
     */
    private static void setPhone() {
     	colorScheme = ALSPreferences.getColorScheme();
    	
     	//Colors
        if (ALSPreferences.getBrightness().equals("Off")) {
        	selectedTextColor = Color.BLACK;
        	deselectedTextColor = Color.BLACK;
        	selectedBackground = Color.BLACK;
        	deselectedBackground = Color.BLACK;
        }
        else {
	    	selectedTextColor = ALSColors.selectedTextColor[colorScheme];
	    	deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
	    	selectedBackground = ALSColors.selectedBackground[colorScheme];
	    	deselectedBackground = ALSColors.deselectedBackground[colorScheme];
        }

        //Brightness
        WindowManager.LayoutParams layout = window.getAttributes();
        // Maps the brightness level onto the window's 0 to 1 scale. For example, a level of 128
        // gives about 0.50.
        layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255.0F;  
        window.setAttributes(layout);
        
        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();  
        feedbackType = ALSPreferences.getFeedbackType();
      
        if (!ALSPreferences.getVolume().matches("Match Device")) {
            if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC , volume, 0);
            }
        }
        
        // Colour value 0 is transparent, not Color.BLACK. Only schemes whose deselected background
        // is 0 load the image from Georgie/etc on external storage. A null preference leaves the
        // background untouched.
        if (deselectedBackground == 0) {
	        String backgroundImage = ALSPreferences.getBackgroundImage();
			if (backgroundImage != null) {
				//Load the background image
				Bitmap bg = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
				Drawable dbg = new BitmapDrawable(resources, bg);
		        imageView.setBackgroundDrawable(dbg);
			}
        }
        else {
        	imageView.setBackgroundColor(Color.BLACK);
        }
    }
    
    /**
     * Returns Cancel and Enter to their deselected style and shows or hides Home and Close
     * according to brightness.
     */
    private void setButtons(int pageNo) {
        setTextButtonDeselected(btnCancel, 1);
        setTextButtonDeselected(btnEnter, 2);
        setHomeButton();
        setCloseButton();
    }
    
    /**
     * Text and description come from the given slot. Schemes 0, 5 and 15 to 19 replace the plain
     * colour with a matte drawable tinted by the selected background using MULTIPLY. Any other
     * scheme keeps the colour background, filtered with the shared porterDuffMode.
     */
    private void setTextButtonSelected(TextView button, int buttonNo) {
        button.setText(buttonDisplay[buttonNo]);
        button.setContentDescription(buttonSpoken[buttonNo]);
        button.setTypeface(typeFace);
        button.setTextSize(fontSize);
        button.setTextColor(selectedTextColor);
        button.setBackgroundColor(selectedBackground);
        button.setGravity(Gravity.CENTER);
        if (colorScheme == 0) {
            //Use the matte button drawable
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        }
        else if (colorScheme == 5) {
            //Use the matte button drawable
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
            button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        }
        else if (colorScheme == 15) {
        	//Use the matte button drawable
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
            button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        }
        else if (colorScheme == 16) {
        	//Use the matte button drawable
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
            button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        }
        else if (colorScheme == 17) {
        	//Use the matte button drawable
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        }
        else if (colorScheme == 18) {
        	//Use the matte button drawable
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
            button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        }
        else if (colorScheme == 19) {
        	//Use the matte button drawable
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
            button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        }
        else {
          	button.setPadding(2, 0, 0, 0);
          	button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
        }
    }
    
    /**
     * Matte schemes get the drawable with no tint and set porterDuffMode to DST, which keeps the
     * destination unchanged. Other schemes filter the colour background with porterDuffMode.
     */
    private void setTextButtonDeselected(TextView button, int buttonNo) {
    	button.setText(buttonDisplay[buttonNo]);
        button.setContentDescription(buttonSpoken[buttonNo]);
    	button.setTypeface(typeFace);
    	button.setTextSize(fontSize);
        button.setTextColor(deselectedTextColor);
        button.setBackgroundColor(deselectedBackground);
        button.setGravity(Gravity.CENTER);
        if (colorScheme == 0) {
            // Use the matte button drawable
            porterDuffMode = PorterDuff.Mode.DST;
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
        }
        else if (colorScheme == 5) {
            // Use the matte button drawable
            porterDuffMode = PorterDuff.Mode.DST;
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
        }
        else if (colorScheme == 15) {
            // Use the matte button drawable
            porterDuffMode = PorterDuff.Mode.DST;
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
        }
        else if (colorScheme == 16) {
            // Use the matte button drawable
            porterDuffMode = PorterDuff.Mode.DST;
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
        }
        else if (colorScheme == 17) {
            // Use the matte button drawable
            porterDuffMode = PorterDuff.Mode.DST;
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
        }
        else if (colorScheme == 18) {
            // Use the matte button drawable
            porterDuffMode = PorterDuff.Mode.DST;
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
        }
        else if (colorScheme == 19) {
            // Use the matte button drawable
            porterDuffMode = PorterDuff.Mode.DST;
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
        }
        else {
        	button.setPadding(2, 0, 0, 0);
        	button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
        }
    }

    
    /**
     * Only the two text buttons have a selected style, so only they need clearing.
     */
    private void setAllButtonsDeselected() {
    	setTextButtonDeselected(btnCancel, 1);
    	setTextButtonDeselected(btnEnter, 2);
    }
    
    /**
     * INVISIBLE keeps the view's size and position, so the touch listener's hit test still finds
     * Home in its area while it is hidden.
     */
    private void setHomeButton() {
        if (ALSPreferences.getBrightness().equals("Off")) {
        	btnHome.setVisibility(View.INVISIBLE);
        }
        else {
        	btnHome.setVisibility(View.VISIBLE);
         }
    }

    /**
     * Follows the same brightness rule as setHomeButton.
     */
    private void setCloseButton() {
        if (ALSPreferences.getBrightness().equals("Off")) {
        	btnClose.setVisibility(View.INVISIBLE);
        }
        else {
        	btnClose.setVisibility(View.VISIBLE);
         }
    }

    /**
     * Returning true without adding any text marks the event as handled with no text from this
     * window's views.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    	return true;
    }    
	
    /**
     * When focus returns with the menu flag set, the return prompt is spoken, and clearing the
     * flag means it is spoken only once.
     */
    @Override
	public void onWindowFocusChanged(boolean hasFocus)  {
	    super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Activity has focus
            if (optionsMenuDisplayed) {
            	ALSHelper.newSpeech(textToSpeech, getString(R.string.backToSpoken));
            	optionsMenuDisplayed = false;
            }
        }
    }

	/**
	 * Method which is used to handle the appropriate back of keydown event based on the current screen.
	 */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Volume keys are consumed
		if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
    	
		// A first Back press (repeat count 0) returns RESULT_CANCELED with an empty textString.
		// Execution then continues to the mode checks and super.onKeyDown instead of returning
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
			if (!(ALSPreferences.getFeedbackType().equals("Accessibility")))
				ALSHelper.newSpeech(textToSpeech, getString(R.string.backToSpoken));
			
			Intent i = new Intent();
			i.putExtra("textString", "");
			textString = "";
			setResult(RESULT_CANCELED, i);
			finish();		
	    }        
	    // In Simple or Restricted mode, first presses of Home, Menu and Search are consumed, and
	    // Home also closes the activity.
	    if (ALSPreferences.getMode().equals("Simple") || ALSPreferences.getMode().equals("Restricted")) {
	    	if (keyCode == KeyEvent.KEYCODE_HOME  && (event.getRepeatCount() == 0)) {
	    		textString = "";
				btnCancel.setText(textString);
				this.finish();
	    		return true;
	    	}
		    if ((keyCode == KeyEvent.KEYCODE_MENU && (event.getRepeatCount() == 0))) {
		    	return true;
		    }
		    if ((keyCode == KeyEvent.KEYCODE_SEARCH && (event.getRepeatCount() == 0))) {
		    	return true;
		    }
	    }
        return super.onKeyDown(keyCode, event);
	}

    /**
     * Records the time and position and disarms any earlier selection before returning early when
     * no control is touched. Speech arms later, in onUtteranceCompleted. Accessibility, None and
     * Click arm at once. Beep and Vibrate arm at once and also start the timer whose handler gives
     * the cue.
     */
    public void buttonDown(float X, float Y) {
    	buttonDownTime = Calendar.getInstance();
    	speechFinishedTime = null;

		downX = X;
		downY = Y;

		// If down event is not from a button then ignore
		if (thisButtonNo == -1)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
        // The spoken text doubles as the utterance ID.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);

        if (feedbackType.equals("Speech")) {
		    if ((textToSpeech != null) && (thisButtonSpeech != null)) {
		    	textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
				textToSpeech.setOnUtteranceCompletedListener(this);
		    }
		}
       	if (feedbackType.equals("Accessibility"))
        	speechFinishedTime = Calendar.getInstance();
       	if (feedbackType.equals("Beep")) {
        	speechFinishedTime = Calendar.getInstance();
			//Start the thread for the button press
			startButtonPressTimer();
       	}
       	if (feedbackType.equals("Vibrate")) {
        	speechFinishedTime = Calendar.getInstance();
			//Start the thread for the button press
			startButtonPressTimer();
       	}
		if (feedbackType.equals("None") || feedbackType.equals("Click")) {
        	speechFinishedTime = Calendar.getInstance();
		}
    }

    /**
     * Acts only on an armed selection. Accessibility, None and Click activate immediately. Other
     * types need the lift to come strictly after the activation period. For example, with an 800
     * ms period and speech finished at 10.000 s, a lift at 10.500 s does nothing and a lift at
     * 10.900 s activates the control. Either way the selection is then disarmed.
     */
    private void buttonUp(float X, float Y) {
		buttonUpTime = Calendar.getInstance();
		
		if (speechFinishedTime != null) {
			if (feedbackType.equals("Accessibility") || feedbackType.equals("None") || feedbackType.equals("Click") || ((buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))) {
				
				// The text field (0) has no action, so lifting on it only disarms.
				switch (thisButtonNo) {
				case 1000: //home
					homePage();
					break;
				case 1003: //close
					closePage();
					break;
				// Enter returns the field's current text with RESULT_OK. Cancel returns an empty
				// string with RESULT_CANCELED.
				case 2: //ENTER
					Intent i = new Intent();
					i.putExtra("textString", inputString.getText().toString());
					textString = "";
					setResult(RESULT_OK, i);
					finish();
					break;
				case 1: //CANCEL
					i = new Intent();
					i.putExtra("textString", "");
					textString = "";
					setResult(RESULT_CANCELED, i);
					finish();
					break;
				default:
					break;
				}
			}
			// Positions are reset whether or not a control was activated.
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
		
			speechFinishedTime = null;
		}
    }
    
    /**
     * In accessibility mode, does the same as buttonUp's Enter and Cancel cases, without any
     * timing check.
     */
    private void textButtonPressed(TextView button) {
        if (button.equals(btnEnter)) {
        	Intent i = new Intent();
			i.putExtra("textString", inputString.getText().toString());
			textString = "";
			setResult(RESULT_OK, i);
			finish();
        }
        if (button.equals(btnCancel)) {
        	Intent i = new Intent();
			i.putExtra("textString", "");
			textString = "";
			setResult(RESULT_CANCELED, i);
			finish();
        }
    }                              
    
    /**
     * @see OnInitListener#onInit(int)
     */
    @Override
    public void onInit(int status) {
    	ALSHelper.addSpeech(textToSpeech, getString(R.string.enterSpoken) + " " + dataName + " " + getString(R.string.onTheBrailleDeviceSpoken));
    }
	
	/**
	 * Arms the selection at the moment speech ends, so the activation period is measured from
	 * there, and starts the timer for the cue.
	 */
	@Override
	public void onUtteranceCompleted(String uttId) {
    	speechFinishedTime = Calendar.getInstance();
    	startButtonPressTimer();
	}

	
    /**
     * Set a button press timer to allow time for the finger to move off
     * the button.
     */
    private void startButtonPressTimer() {
    	new Thread() {
    		public void run() {
    			buttonPressTimer();

    			//Notify the handler that the timer has finished
    			handler.sendEmptyMessage(0);
    		}
    	}.start();
    }

    /**
     * Sleeps for the activation period of the current speed setting.
     */
    private void buttonPressTimer() {
        try {
      	   Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
        } catch (InterruptedException e) {
      	   e.printStackTrace();
        }
    }

	/**
	 * Looks through the home-category activities in resolver order and launches the first one from
	 * one of the three companion packages as a new task. The activity finishes whether or not a
	 * match was found.
	 */
	private void homePage() {
	 	PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		ResolveInfo[] apps = {};
		// Passing an empty array makes toArray allocate one of the right length.
		apps = packageManager.queryIntentActivities(intent, 0).toArray(apps);

		Intent launcher = null;
		for (int i = 0; i < apps.length; i++) {
			ActivityInfo app = apps[i].activityInfo;
			if (app.packageName.equals("net.telverel.GeorgiePhone")) {
				launcher = new Intent(Intent.ACTION_MAIN);
				launcher.addCategory(Intent.CATEGORY_LAUNCHER);
				launcher.setComponent(new ComponentName(app.applicationInfo.packageName, app.name));
				launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			}
			if (app.packageName.equals("net.telverel.GeorgieLite")) {
				launcher = new Intent(Intent.ACTION_MAIN);
				launcher.addCategory(Intent.CATEGORY_LAUNCHER);
				launcher.setComponent(new ComponentName(app.applicationInfo.packageName, app.name));
				launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			}
			if (app.packageName.equals("net.telverel.GeorgieLauncher")) {
				launcher = new Intent(Intent.ACTION_MAIN);
				launcher.addCategory(Intent.CATEGORY_LAUNCHER);
				launcher.setComponent(new ComponentName(app.applicationInfo.packageName, app.name));
				launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			}
		}

		if (launcher != null)
			startActivity(launcher);
		finish();		
	}
	
	/**
	 * Unlike Cancel, this result carries no textString extra.
	 */
	private void closePage() {
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		finish();		
	}
	
	/**
	 * Replacing the engine makes onInit run again, which repeats the entry prompt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (textToSpeech != null)
			textToSpeech.shutdown();
		textToSpeech = new TextToSpeech(this, this);

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * setButtons restores Cancel's text and description from slot 1, replacing the clear strings
	 * set just above.
	 */
	@Override
	protected void onResume()
	{
		 super.onResume();

		 btnCancel.setText(getString(R.string.clearButtonDisplay));
		 btnCancel.setContentDescription(getString(R.string.clearButtonSpoken));

		 setPhone();
	     setButtons(0);
	}
	
	/**
	 * Clears textString, but slot 0 of buttonDisplay keeps the text that loadTextButtons copied in
	 * onCreate.
	 */
	@Override
	protected void onPause()
	{
    	 super.onPause();

    	 textString = "";
    	 btnCancel.setText(textString);
	}
	
	/**
	 * Only the instance that context still points to shuts down the shared speech engine.
	 */
	@Override
	protected void onDestroy()
	{
		if (context == this) {
			if (textToSpeech != null)
				textToSpeech.shutdown();
		}
		super.onDestroy();
	}
}
