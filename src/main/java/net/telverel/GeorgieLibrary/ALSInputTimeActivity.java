/*
 * Collects a time of day from a large-key on-screen keypad, speaks each key, and returns the typed
 * text plus a 24-hour HH:MM string to the caller. onCreate builds the views and chooses the input
 * model: plain click listeners for Accessibility feedback, or one touch listener on the background
 * image that hit-tests every key itself. In touch mode, buttonDown announces a key and starts
 * timing. buttonUp acts once speech has finished and the hold is long enough, then routes into
 * buttonPressed. That method edits the shared static timeString or runs validateTime and finishes.
 */
package net.telverel.GeorgieLibrary;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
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

/**
 * Implements OnInitListener so the opening prompt is spoken once the speech engine is ready.
 * Implements OnUtteranceCompletedListener so the hold timer starts only after a key's name has
 * been spoken. Nearly all state is static, so it outlives a single instance. For that reason
 * timeString is cleared before every finish() call, and the next launch starts with an empty
 * entry.
 */
public class ALSInputTimeActivity extends Activity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
		
	// Intent request codes
    private static final int RESULT_CHECK_TTS_DATA = 1;
    private static final int RESULT_CALL = 2;

	// telephony
	private static PhoneStateListener phoneStateListener;
	private static TelephonyManager telephonyManager;

	// text-to-speech
    private static TextToSpeech textToSpeech = null;
	   
	// audio manager
	private static AudioManager audioManager = null;
	
	// shake listener
	private static ALSShakeListener alsShakeListener = null;
	
	// window
	private static Window window = null;
	
	// context 
	private static Context context = null;
	
	// resources 
	private static Resources resources = null;

	// page
	private static int pageNumber = 0;
	
	// background image;
	private static ImageView imageView = null;
	
	// Buttons
	private static int currentButtonNo = -1;
	/**
	 * Number of the key under the current touch. Values 0 to 15 index buttonDisplay and
	 * buttonSpoken, 1000 to 1003 are home, previous, next and close, and -1 means no key.
	 */
	private static int thisButtonNo = -1;
	/**
	 * Counts the keys the finger has been on during one touch. It starts at 1 on touch-down, rises
	 * on each slide onto a new key, and is reset to 0 on lift.
	 */
	private static int buttonCount = 0;
	private static String thisButton = "";
	private static String thisButtonSpeech = "";

	/**
	 * Views looked up in onCreate. btnTime shows the entry and also acts as key 15, which submits
	 * the entry when touched.
	 */
	private static TextView btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnColon, btnTime, btnNoFocus;
	private static TextView btnAM, btnPM;
	private static ImageButton btnDelete, btnEnter;
	private static int maxButtonsPerPage = 7, noOfButtonsPerPage = 5, buttonWidth = 0, buttonHeight = 0;;
	private static ImageButton btnHome, btnPrevious, btnNext, btnClose;
	private static Typeface typeFace = null;
	private static boolean showIcons = false;
	private static int fontSize = 0, iconSize = 0;
	private static int margin = 10;

	// gestures
	private static float downX = 0, downY = 0, upX = 0, upY = 0;
    /**
     * speechFinishedTime stays null until the current key's name has been spoken, or is set at
     * once for non-speech feedback. buttonUp ignores a lift while it is null, and the hold period
     * is measured from it.
     */
    private static Calendar buttonDownTime = null, speechFinishedTime = null, buttonUpTime = null;
    /**
     * Stays true once a second pointer has landed during the touch, so the final lift is treated
     * as a gesture rather than a key press.
     */
    private static Boolean twoFinger = false;
    /**
     * Number of pointers currently down in this touch. buttonUp, the MOVE handling and the timer
     * act only when it is exactly 1.
     */
    private static int noOfFingers = 0;

	// Color schemes
	private static int colorScheme = 0;
	/**
	 * Filter mode read by the fallback colour-scheme branches. The deselect methods overwrite it
	 * with DST for schemes 0, 5 and 15 to 19, so its value depends on which scheme was drawn
	 * before.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
	
	// vibrator
	public static Vibrator vibrator = null;

    // settings
    public static ALSSettings atSettings = null;    
    /**
     * Supplies every user setting read here: feedback type, speed, colours, brightness, volume and
     * typeface. onCreate reads it without a null check, so it has to be non-null by then.
     */
    public static ALSPreferences atPreferences = null;    
    public static ALSHelper atHelper = null;    
    public static ALSColors atColors = null;
    
    // Colors
	private static int selectedTextColor = 0;
	/**
	 * Filled by setPhone from ALSColors for the current scheme, or all set to black when the
	 * brightness preference is Off.
	 */
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;

    // settings
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;
	/**
	 * Raw entry typed so far, such as "9:30PM". The display shows it with a trailing underscore as
	 * a cursor after each change.
	 */
	private static String timeString = "";
	/**
	 * 24-hour form written only by a successful validateTime, such as "21:30" for "9:30PM". It is
	 * returned to the caller beside the raw text.
	 */
	private static String validatedTimeString = "";
	private static String thisDigit = "";
	private static String digitSpoken = "";
	
	// buttons
	private static int maxButtons = 20;
	/**
	 * Parallel arrays indexed by button number. loadTextButtons fills slots 0 to 15, and the
	 * remaining slots of the 20 stay null.
	 */
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	/**
	 * Number of filled slots, 16 after loadTextButtons. Button numbers at or above it have no
	 * array entry and are skipped by the drawing methods.
	 */
	private static int noOfButtons = 0;	
	/**
	 * The current hold timer. startButtonPressTimer cancels a running one before starting the
	 * next, so only the latest timer can reach onPostExecute.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;
	
	/**
	 * Label of the value being asked for, read from the launching intent and spoken in the opening
	 * prompt.
	 */
	private static String dataName = "";
	private static String dataType = "";

	/**
	 * Fills the display and spoken arrays in the order the touch listener numbers its keys: digits
	 * 0 to 9, 10 AM, 11 PM, 12 delete, 13 colon, 14 enter, and 15 the time display. The final
	 * increment leaves noOfButtons at 16. Reordering here means renumbering the touch listener and
	 * setAllButtonsDeselected as well.
	 */
	private void loadTextButtons() {
	   	iconSize = ALSHelper.getButtonIconSize();
	    fontSize = ALSHelper.getOptimumFontSize(1, 5);
	    typeFace = Typeface.createFromAsset(context.getAssets(), atPreferences.getTypeFace());
	    showIcons = false;

		noOfButtons = 0;
		buttonDisplay[noOfButtons] = "0"; buttonSpoken[noOfButtons] = "0";
		
		noOfButtons++;
		buttonDisplay[noOfButtons] = "1"; buttonSpoken[noOfButtons] = "1";
		
		noOfButtons++;
		buttonDisplay[noOfButtons] = "2"; buttonSpoken[noOfButtons] = "2";
		
		noOfButtons++;
		buttonDisplay[noOfButtons] = "3"; buttonSpoken[noOfButtons] = "3";
		
		noOfButtons++;
		buttonDisplay[noOfButtons] = "4"; buttonSpoken[noOfButtons] = "4";

		noOfButtons++;
		buttonDisplay[noOfButtons] = "5"; buttonSpoken[noOfButtons] = "5";
		
		noOfButtons++;
		buttonDisplay[noOfButtons] = "6"; buttonSpoken[noOfButtons] = "6";
		
		noOfButtons++;
		buttonDisplay[noOfButtons] = "7"; buttonSpoken[noOfButtons] = "7";
		
		noOfButtons++;
		buttonDisplay[noOfButtons] = "8"; buttonSpoken[noOfButtons] = "8";

		noOfButtons++;
		buttonDisplay[noOfButtons] = "9"; buttonSpoken[noOfButtons] = "9";
		
		noOfButtons++;
		buttonDisplay[noOfButtons] = "AM"; buttonSpoken[noOfButtons] = getString(R.string.morningSpoken);

		noOfButtons++;
		buttonDisplay[noOfButtons] = "PM"; buttonSpoken[noOfButtons] = getString(R.string.afternoonSpoken);
		
		noOfButtons++;
		buttonDisplay[noOfButtons] = getString(R.string.deleteButtonDisplay); buttonSpoken[noOfButtons] = getString(R.string.deleteButtonSpoken);
		
		noOfButtons++;
		buttonDisplay[noOfButtons] = ":"; buttonSpoken[noOfButtons] = getString(R.string.colonButtonSpoken);
		
		noOfButtons++;
		buttonDisplay[noOfButtons] = getString(R.string.enterButtonDisplay); buttonSpoken[noOfButtons] = getString(R.string.enterButtonSpoken);
		
		noOfButtons++;
		// Slot 15 is blank because both text-button drawing methods show timeString for btnTime
		// instead of this entry.
		buttonDisplay[noOfButtons] = ""; buttonSpoken[noOfButtons] = "";
		
		noOfButtons++;

	}


	private void loadImageButtons() {

	}
	
	/**
	 * Acts on a key identified by its display text. Text equal to the current entry (three or more
	 * characters) comes from the display key and submits. The enter label validates and, if valid,
	 * finishes with RESULT_OK and both strings. The delete label removes the last key, and any
	 * other text is appended. An invalid time keeps the entry and shows and speaks a message.
	 */
	private void buttonPressed(String buttonDisplay) {
		
		// The three-character floor matches buttonUp, which passes the entry for the display key
		// only at that length. Shorter entries arrive as the blank slot text instead.
		if (buttonDisplay.equals(timeString) && timeString.length() >= 3) {
			if (validateTime(timeString)) {
				btnTime.setText(timeString);
				Intent i = new Intent();
				i.putExtra("timeString", timeString);
				i.putExtra("validatedTimeString", validatedTimeString);
				// Clearing after putExtra leaves the extras intact, because Strings are immutable.
				// It also makes the next launch start empty, since these fields are static.
				timeString = "";
				validatedTimeString = "";
				setResult(RESULT_OK, i);
				finish();
			}
			else {
				ALSHelper.infoMessage(context, getString(R.string.invalidTimeDisplay));
				ALSHelper.addSpeech(textToSpeech, getString(R.string.invalidTimeSpoken));
			}
		}
		else if (buttonDisplay.equals(getString(R.string.enterButtonDisplay))) {
 			if (validateTime(timeString)) {
				btnTime.setText(timeString);
				Intent i = new Intent();
				i.putExtra("timeString", timeString);
				i.putExtra("validatedTimeString", validatedTimeString);
				timeString = "";
				validatedTimeString = "";
				setResult(RESULT_OK, i);
				finish();
 			}				
			else {
				ALSHelper.infoMessage(context, getString(R.string.invalidTimeDisplay));
				ALSHelper.addSpeech(textToSpeech, getString(R.string.invalidTimeSpoken));
			}
		}
		else if (buttonDisplay.equals(getString(R.string.deleteButtonDisplay))) {
			deleteDigit();
		}
		else {
			// Any other text is appended as is, so AM or PM adds two characters, which deleteDigit
			// later removes together. An empty string from the display key adds nothing but still
			// speaks the added prompt.
			ALSHelper.addSpeech(textToSpeech, getString(R.string.addedSpoken));
			timeString = timeString + buttonDisplay;
			btnTime.setText(timeString + "_");
			// The accessible description gets the entry without the cursor underscore, so screen
			// readers do not read it.
			btnTime.setContentDescription(timeString);
		}		
	}

	/**
	 * Takes the key from the view's current text. This works because setTextButtonDeselected has
	 * already written buttonDisplay into every key view during onCreate.
	 */
	private void accessibilityButtonPressed(TextView button) {
		
		String buttonText = button.getText().toString();
		buttonPressed(buttonText);
		
	}
	
	/**
	 * Same validate-and-finish path as the enter branch of buttonPressed. It is called directly by
	 * the enter click listener in Accessibility mode.
	 */
	private void enterButton() {	
		
		if (validateTime(timeString)) {
			btnTime.setText(timeString);
			Intent i = new Intent();
			i.putExtra("timeString", timeString);
			i.putExtra("validatedTimeString", validatedTimeString);
			timeString = "";
			validatedTimeString = "";
			setResult(RESULT_OK, i);
			finish();
		}
		else {
			ALSHelper.infoMessage(context, getString(R.string.invalidTimeDisplay));
			ALSHelper.addSpeech(textToSpeech, getString(R.string.invalidTimeSpoken));
		}
	}
	
	/**
	 * Entry point from buttonUp for keys 0 to 15, forwarding the text unchanged to buttonPressed.
	 */
	private void georgieButtonPressed(String buttonText) {
		
		buttonPressed(buttonText);
		
	}
	
	/**
	 * Accepts H:MM and HH:MM, either with AM or PM appended, or H and HH followed by AM or PM. On
	 * success it stores the 24-hour HH:MM in validatedTimeString and returns true. Lengths are
	 * checked against the colon position first, then the hour and minute are parsed and
	 * range-checked. So "9:30" gives "09:30", "9:30PM" gives "21:30", "12AM" gives "00:00" and
	 * "7PM" gives "19:00". "930", "25:00", "13PM" and "9:75" return false.
	 */
	private boolean validateTime(String s) {
		
		int colon = 0;
		boolean result = false;
		int hour = 0;
		int validatedHour = 0;
		int minute = 0;

		colon = s.indexOf(":");
		
		// Needs a colon after at least one digit or an AM/PM ending, so a bare number such as
		// "930" fails here.
		if (colon >= 1 || s.endsWith("AM") || s.endsWith("PM")) {
			// The colon may sit only at index 1 or 2, allowing at most two hour digits. Entries
			// without a colon (index -1) also pass this test.
			if (colon <= 2) {
				if (s.endsWith("AM") || s.endsWith("PM")) {
					// Required lengths with a suffix: colon at 1 means H:MM plus two letters (6),
					// colon at 2 means HH:MM plus two letters (7), and no colon means Hxx or HHxx
					// (3 or 4).
					if (colon == 1 && s.length() != 6) {
						return(result);
					}
					else if (colon == 2 && s.length() != 7) {
						return(result);
					}
					else if (colon < 1 && s.length() != 3 && s.length() != 4) {
						return(result);
					}
				}
				else {
					// Without a suffix the entry must be exactly H:MM (4) or HH:MM (5), so "9:3"
					// and "9:300" fail.
					if (colon == 1 && s.length() != 4) {
						return(result);
					}
					else if (colon == 2 && s.length() != 5) {
						return(result);
					}
				}
				
				try {
					// With no colon, the hour is the text before the suffix, located by the index
					// where AM or PM starts.
					if (colon < 1) {
						if (s.indexOf("AM") == 1) {
							hour = Integer.valueOf(s.substring(0, 1));
						}
						if (s.indexOf("AM") == 2) {
							hour = Integer.valueOf(s.substring(0, 2));
						}
						if (s.indexOf("PM") == 1) {
							hour = Integer.valueOf(s.substring(0, 1));
						}
						if (s.indexOf("PM") == 2) {
							hour = Integer.valueOf(s.substring(0, 2));
						}
						
					}
					else {
						hour = Integer.valueOf(s.substring(0, colon));
					}
					// hour stays as entered for the range checks, validatedHour is the 24 hour value
					validatedHour = hour;
					Log.w("GeorgiePhone", "GeorgieLibrary: hour = " + hour);
					// 12AM becomes hour 0. PM adds 12 to hours 0 to 11, so 12PM stays 12 and 7PM
					// becomes 19.
					if (s.endsWith("AM") && hour == 12) {
						validatedHour = 0;
					}
					if (s.endsWith("PM") && hour < 12) {
						validatedHour = validatedHour + 12;
					}
				}
				catch (Exception e) {
					return(result);
				}	
				// With a suffix the typed hour may not exceed 12, though 0AM passes and gives
				// "00". Without one, the limit is 23, so "24:00" fails.
				if (s.endsWith("AM") || s.endsWith("PM")) {
					if (hour > 12)
						return(result);
				}
				if (hour > 23 ) {
					return(result);
				}

				// Minutes are the two characters right after the colon, which stop before any
				// suffix. Entries without a colon keep minute 0.
				if (colon > 0) {
					try {
						minute = Integer.valueOf(s.substring(colon+1, colon+3));
						if (minute > 59) {
							return(result);
						}
					}
					catch (Exception e) {
						return(result);
					}					
				}
				// %02d pads each part to two digits, so hour 9 and minute 5 give "09:05".
				validatedTimeString = String.format("%02d", validatedHour) + ":" + String.format("%02d", minute);
				result = true;
			}
		}
		
		return(result);
	}
	
	/**
	 * Speaks the last key, then the removed prompt, and drops that key from timeString. An AM or
	 * PM ending goes as one two-character unit, so "9:30PM" becomes "9:30". It does nothing on an
	 * empty entry. The shake listener, the delete click listener and the delete key branch of
	 * buttonPressed all call it.
	 */
	private void deleteDigit() {
		
		String digit;
		
		if (timeString != null) {
			if (timeString.length() > 0) {
				digit = timeString.substring(timeString.length()-1, timeString.length());
				if (digit.matches("0")) {
					ALSHelper.addSpeech(textToSpeech, "0");
				}
				if (digit.matches("1")) {
					ALSHelper.addSpeech(textToSpeech, "1");
				}
				if (digit.matches("2")) {
					ALSHelper.addSpeech(textToSpeech, "2");
				}
				if (digit.matches("3")) {
					ALSHelper.addSpeech(textToSpeech, "3");
				}
				if (digit.matches("4")) {
					ALSHelper.addSpeech(textToSpeech, "4");
				}
				if (digit.matches("5")) {
					ALSHelper.addSpeech(textToSpeech, "5");
				}
				if (digit.matches("6")) {
					ALSHelper.addSpeech(textToSpeech, "6");
				}
				if (digit.matches("7")) {
					ALSHelper.addSpeech(textToSpeech, "7");
				}
				if (digit.matches("8")) {
					ALSHelper.addSpeech(textToSpeech, "8");
				}
				if (digit.matches("9")) {
					ALSHelper.addSpeech(textToSpeech, "9");
				}
				if (digit.matches(":")) {
					ALSHelper.addSpeech(textToSpeech, getString(R.string.colonButtonSpoken));
				}
				// An M can only come from an AM or PM key, so the character before it decides
				// which word is spoken.
				if (digit.matches("M")) {
					if (timeString.substring(timeString.length()-2, timeString.length()-1).matches("A")) {
						ALSHelper.addSpeech(textToSpeech, getString(R.string.morningSpoken));
					}
					else {
						ALSHelper.addSpeech(textToSpeech, getString(R.string.afternoonSpoken));
					}
					ALSHelper.addSpeech(textToSpeech, getString(R.string.removedSpoken));
					timeString = timeString.substring(0, timeString.length()-2);
				}
				else {
					ALSHelper.addSpeech(textToSpeech, getString(R.string.removedSpoken));
					timeString = timeString.substring(0, timeString.length()-1);
				}				
				btnTime.setText(timeString + "_");
				btnTime.setContentDescription(timeString);
			}
		}
	}
		
	/**
	 * Order matters here. setPhone needs window, resources, audioManager and imageView assigned
	 * first. setAllButtonsDeselected needs loadTextButtons to have filled the arrays, font and
	 * typeface, and setPhone to have set the colours and scheme. The feedback-type preference then
	 * decides between click listeners and the hand-written touch handling.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);
        
        // Extras are optional. Without them, dataName keeps whatever value the static field
        // already holds.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
     	   dataName = bundle.getString("dataName");
     	   dataType = bundle.getString("dataType");
        }

      
	  	setContentView(R.layout.alsinputtime);
        
        window = this.getWindow();

	  	context = this;

	  	resources = this.getResources();
	  	
	  	atHelper = new ALSHelper(context);
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen height and width are stored in ALSHelper here, ahead of the margin calculation,
        // which reads getScreenWidth.
        ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

	   	Context GeorgieContext = context;
	  	// Tries three sibling packages in turn for a context and keeps this activity's own context
	  	// if none of them is installed.
	  	try {
	  	  GeorgieContext = createPackageContext("net.telverel.GeorgieLite", Context.CONTEXT_IGNORE_SECURITY);
	  	}
  	  	catch (PackageManager.NameNotFoundException e) {
		  	try {
		  	  GeorgieContext = createPackageContext("net.telverel.GeorgieLauncher", Context.CONTEXT_IGNORE_SECURITY);
		  	}
	  	  	catch (PackageManager.NameNotFoundException f) {
			  	try {
			  	  GeorgieContext = createPackageContext("net.telverel.GeorgiePhone", Context.CONTEXT_IGNORE_SECURITY);
			  	}
		  	  	catch (PackageManager.NameNotFoundException g) {
			  	}

		  	}
	  	}
	  	
		GeorgieContext.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
	  	
		atColors = new ALSColors();
		
        // Disables the keyguard and keeps the screen on while the keypad is showing.
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	  	audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    	if (!(atPreferences.getVolume().matches("Match Device"))) {
    	  if (volume != (int)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    	  }
    	}
       
        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        
        // The engine calls onInit when it is ready, and onInit speaks the opening prompt.
        textToSpeech = new TextToSpeech(this, (TextToSpeech.OnInitListener) this); 
   
		// calculate margin
		margin = ALSHelper.getScreenWidth() / 50;
		ALSHelper.getOptimumFontSize(1, 5);
		Typeface.createFromAsset(context.getAssets(), "fonts/TiresiasBold.ttf");
	
		imageView = (ImageView) findViewById(R.id.imageView);
        
		btnNoFocus = (TextView) findViewById(R.id.btnNoFocus);
        
        // Find details of display boxes
        btnTime = (TextView) findViewById(R.id.btnTime);
        // An underscore alone shows an empty entry with the cursor.
        btnTime.setText("_");

        // Find and set details of buttons
        btn1 = (TextView) findViewById(R.id.btn1);
        btn2 = (TextView) findViewById(R.id.btn2);
        btn3 = (TextView) findViewById(R.id.btn3);
        btn4 = (TextView) findViewById(R.id.btn4);
        btn5 = (TextView) findViewById(R.id.btn5);
        btn6 = (TextView) findViewById(R.id.btn6);
        btn7 = (TextView) findViewById(R.id.btn7);
        btn8 = (TextView) findViewById(R.id.btn8);
        btn9 = (TextView) findViewById(R.id.btn9);
        btn0 = (TextView) findViewById(R.id.btn0);
        
        btnAM = (TextView) findViewById(R.id.btnAM);
        btnPM = (TextView) findViewById(R.id.btnPM);
        
        // Only show AM and PM buttons for GB and US
        if (ALSHelper.getConfiguredForCountry().equals("GB") || ALSHelper.getConfiguredForCountry().equals("US")) {
			btnAM.setVisibility(View.VISIBLE);
			btnPM.setVisibility(View.VISIBLE);
        }
        else {
			btnAM.setVisibility(View.INVISIBLE);
			btnPM.setVisibility(View.INVISIBLE);        	
        }
        
        btnColon = (TextView) findViewById(R.id.btnColon);
        btnDelete = (ImageButton) findViewById(R.id.btnDelete); btnDelete.setContentDescription(getString(R.string.deleteButtonSpoken));
        btnEnter = (ImageButton) findViewById(R.id.btnEnter); btnEnter.setContentDescription(getString(R.string.enterButtonSpoken));

        btnHome = (ImageButton) findViewById(R.id.btnHome); btnHome.setImageResource(R.drawable.ic_home_white); btnHome.setContentDescription(getString(R.string.homeButtonSpoken));
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious); btnPrevious.setImageResource(R.drawable.ic_previous_white); btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));
        btnNext = (ImageButton) findViewById(R.id.btnNext); btnNext.setImageResource(R.drawable.ic_next_white); btnNext.setContentDescription(getString(R.string.nextButtonSpoken));
        btnClose = (ImageButton) findViewById(R.id.btnClose); btnClose.setImageResource(R.drawable.ic_close_white); btnClose.setContentDescription(getString(R.string.closeButtonSpoken));
       
        loadTextButtons();
        
        setPhone();

		setAllButtonsDeselected();

        phoneStateListener = new PhoneStateListener();        
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	        
        // A shake deletes the last key in either input mode.
        alsShakeListener = new ALSShakeListener(this);
		alsShakeListener.setOnShakeListener(new ALSShakeListener.OnShakeListener() {

			public void onShake(float shakeSpeed, long shakeDuration) {
				deleteDigit();
			}
		});
		
        // Accessibility mode: each view gets an ordinary click listener and acts on a single tap,
        // with no hold timing or speech gating.
        if (atPreferences.getFeedbackType().equals("Accessibility")) {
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
		btn8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accessibilityButtonPressed(btn8);
			}
		});
		btn9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accessibilityButtonPressed(btn9);
			}
		});
		btn0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accessibilityButtonPressed(btn0);
			}
		});
		btnAM.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accessibilityButtonPressed(btnAM);
			}
		});
		btnPM.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accessibilityButtonPressed(btnPM);
			}
		});
		btnColon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accessibilityButtonPressed(btnColon);
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteDigit();
			}
		});
		btnEnter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enterButton();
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
			// Every other mode: views are made non-clickable so they do not take touches
			// themselves. The background image's listener does all the hit-testing.
			btn1.setClickable(false); btn1.setLongClickable(false);
			btn2.setClickable(false); btn2.setLongClickable(false);
			btn3.setClickable(false); btn3.setLongClickable(false);
			btn4.setClickable(false); btn4.setLongClickable(false);
			btn5.setClickable(false); btn5.setLongClickable(false);
			btn6.setClickable(false); btn6.setLongClickable(false);
			btn7.setClickable(false); btn7.setLongClickable(false);
			btn8.setClickable(false); btn8.setLongClickable(false);
			btn9.setClickable(false); btn9.setLongClickable(false);
			btn0.setClickable(false); btn0.setLongClickable(false);
			btnAM.setClickable(false); btnAM.setLongClickable(false);
			btnPM.setClickable(false); btnPM.setLongClickable(false);
			btnColon.setClickable(false); btnColon.setLongClickable(false);
			btnEnter.setClickable(false); btnEnter.setLongClickable(false);
			btnDelete.setClickable(false); btnDelete.setLongClickable(false);
			btnTime.setClickable(false); btnTime.setLongClickable(false);
			btnHome.setClickable(false); btnHome.setLongClickable(false);
			btnPrevious.setClickable(false); btnPrevious.setLongClickable(false);
			btnNext.setClickable(false); btnNext.setLongClickable(false);
			btnClose.setClickable(false); btnClose.setLongClickable(false);
        		
        	imageView.setOnTouchListener(new View.OnTouchListener() {


			    // Runs for every touch event. It first finds the key under the point, then updates
			    // finger and key state by action. DOWN announces the key, and MOVE with one finger
			    // announces each new key slid onto. UP activates the key if only one finger was
			    // used, and a non-final pointer lift is read as a vertical swipe.
			    public boolean onTouch(View v, MotionEvent event) {

			    	int action = event.getAction();
			    	int xpos = (int) event.getX();
			    	int ypos = (int) event.getY();
			    	final int[] screenpos = new int[2];
			    	int motion = (action & MotionEvent.ACTION_MASK );
			    	int x1 , x2, y1, y2 = 0;

			    	// Reset on every event, so the key fields describe the current point and not
			    	// the one from touch-down.
			    	thisButtonNo = -1; thisButton = ""; thisButtonSpeech = ""; thisDigit = "";
			    	
			    	
			        // Each check compares the point with a view's rectangle from
			        // getLocationOnScreen, edges included. If rectangles overlap, the later check
			        // wins because it overwrites the fields.
			        btn0.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btn0.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btn0.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 0; 
						thisButton = "0"; 
						thisButtonSpeech = "0"; 
						thisDigit = "0";
						setAllButtonsDeselected();
						setTextButtonSelected(btn0, thisButtonNo);
			         }
			        btn1.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btn1.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btn1.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 1; thisButton = "1"; thisDigit = "1";
						setAllButtonsDeselected();
						setTextButtonSelected(btn1, thisButtonNo);
			         }
			        btn2.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btn2.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btn2.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 2; thisButton = "2"; thisDigit = "2";
						setAllButtonsDeselected();
						setTextButtonSelected(btn2, thisButtonNo);
			         }			    	
			        btn3.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btn3.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btn3.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 3; thisButton = "3"; thisDigit = "3";
						setAllButtonsDeselected();
						setTextButtonSelected(btn3, thisButtonNo);
			         }
			        btn4.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btn4.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btn4.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 4; thisButton = "4"; thisDigit = "4";
						setAllButtonsDeselected();
						setTextButtonSelected(btn4, thisButtonNo);
			         }
			        btn5.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btn5.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btn5.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 5; thisButton = "5"; thisDigit = "5";
						setAllButtonsDeselected();
						setTextButtonSelected(btn5, thisButtonNo);
			         }
			        btn6.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btn6.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btn6.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 6; thisButton = "6"; thisDigit = "6";
						setAllButtonsDeselected();
						setTextButtonSelected(btn6, thisButtonNo);
			         }
			        btn7.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btn7.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btn7.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 7; thisButton = "7"; thisDigit = "7";
						setAllButtonsDeselected();
						setTextButtonSelected(btn7, thisButtonNo);
			         }
			        btn8.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btn8.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btn8.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 8; thisButton = "8"; thisDigit = "8";
						setAllButtonsDeselected();
						setTextButtonSelected(btn8, thisButtonNo);
			         }
			        btn9.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btn9.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btn9.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 9; thisButton = "9"; thisDigit = "9";
						setAllButtonsDeselected();
						setTextButtonSelected(btn9, thisButtonNo);
			         }
			        btnAM.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btnAM.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btnAM.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 10; thisButton = "AM"; thisDigit = "AM";
						setAllButtonsDeselected();
						setTextButtonSelected(btnAM, thisButtonNo);
			         }
			        btnPM.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btnPM.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btnPM.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 11; thisButton = "PM"; thisDigit = "PM";
						setAllButtonsDeselected();
						setTextButtonSelected(btnPM, thisButtonNo);
			         }
			        btnDelete.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btnDelete.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btnDelete.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						// Delete and enter carry their resource labels as text, and buttonPressed
						// compares against those labels to pick its branch.
						thisButtonNo = 12; thisButton = getString(R.string.deleteButtonDisplay); thisDigit = "";
						setAllButtonsDeselected();
						setImageButtonSelected(btnDelete);
			         }
			        btnColon.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btnColon.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btnColon.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
			 			thisButtonNo = 13; thisButton = ":"; thisDigit = ":";
						setAllButtonsDeselected();
						setTextButtonSelected(btnColon, thisButtonNo);
			         }
			        btnEnter.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btnEnter.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btnEnter.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
			 			thisButtonNo = 14; thisButton = getString(R.string.enterButtonDisplay); thisDigit = "";
						setAllButtonsDeselected();
						setImageButtonSelected(btnEnter);
			         }
			        btnTime.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btnTime.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btnTime.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
			 			// The display key carries the current entry as its text, which lets
			 			// buttonPressed recognise it as a submit.
			 			thisButtonNo = 15; thisButton = timeString; thisDigit = "";
						setAllButtonsDeselected();
						setTextButtonSelected(btnTime, thisButtonNo);
			         }
			        btnHome.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btnHome.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btnHome.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						// Navigation keys use 1000 and up, beyond noOfButtons, so their speech is
						// set here rather than taken from buttonSpoken.
						thisButtonNo = 1000; thisButton = getString(R.string.homeButtonDisplay); thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
			         }
			        btnPrevious.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btnPrevious.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btnPrevious.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 1001; thisButton = getString(R.string.previousButtonDisplay); thisButtonSpeech = getString(R.string.previousButtonSpoken);
						setAllButtonsDeselected();
			         }
			        btnNext.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btnNext.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btnNext.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 1002; thisButton = getString(R.string.nextButtonDisplay); thisButtonSpeech = getString(R.string.nextButtonSpoken);
						setAllButtonsDeselected();
			         }
			        btnClose.getLocationOnScreen(screenpos);
			        x1 = screenpos[0]; x2 = screenpos[0] + btnClose.getWidth();
			        y1 = screenpos[1]; y2 = screenpos[1] + btnClose.getHeight();
			         if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 1003; thisButton = getString(R.string.closeButtonDisplay); thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
			         }
			         
			         
					// Digit checks above leave thisButtonSpeech empty, and this line fills it for
					// keys 0 to 15.
					if (thisButtonNo > -1 && thisButtonNo < noOfButtons) {
						thisButtonSpeech = buttonSpoken[thisButtonNo];
					}
					// Starts a new touch: the key under the finger becomes current and, if there
					// is one, is announced. With Click feedback a click sound is also played.
					if (motion == MotionEvent.ACTION_DOWN) {
						currentButtonNo = thisButtonNo;
	  					noOfFingers = 1;
	  					twoFinger = false;
	  					downX = xpos;
	  					downY = ypos;
	  					buttonCount = 1;
						if (thisButtonNo > -1) {
							buttonDown(xpos, ypos);
							if (atPreferences.getFeedbackType().equals("Click")) {
							  textToSpeech.addEarcon("clickdown", ALSSettings.getPackageName(), R.raw.clickdown);					
							  textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}
					// A second pointer marks the whole touch as a gesture, so the final lift will
					// not activate a key.
					if (motion == MotionEvent.ACTION_POINTER_DOWN) {
						noOfFingers++;
						twoFinger = true;
					}
									
					// Only a change of key counts. Sliding within one key neither restarts the
					// announcement nor resets the hold timing.
					if (motion == MotionEvent.ACTION_MOVE) {
						if (noOfFingers == 1) {
							if (thisButtonNo > -1 && thisButtonNo != currentButtonNo) {
								currentButtonNo = thisButtonNo;
								buttonCount++;
								buttonDown(xpos, ypos);
								if (atPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
									textToSpeech.addEarcon("clickdown", ALSSettings.getPackageName(), R.raw.clickdown);					
									textToSpeech.playEarcon("clickdown", 1, null);
								}
							}
						}
					}
												
					// Last finger lifted: the highlight is cleared, then buttonUp decides whether
					// the held key activates. The counters are reset for the next touch.
					if (motion == MotionEvent.ACTION_UP) {
						if (atPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
						  textToSpeech.addEarcon("clickup", ALSSettings.getPackageName(), R.raw.clickup);					
						  textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
						}
						setAllButtonsDeselected();
						if (noOfFingers == 1 && !twoFinger) {
							buttonUp(xpos, ypos);
						}
						buttonCount = 0;
						noOfFingers = 0;						
					}
					// Measures vertical travel from downY, last set at touch-down or when the
					// finger slid onto a new key. Downward travel beyond the down-swipe share of
					// screen height goes to previousPage, and upward travel beyond the up-swipe
					// share goes to nextPage. With a 1280 px screen and a share of 0.3, the travel
					// must exceed 384 px.
					if (motion == MotionEvent.ACTION_POINTER_UP) {
						noOfFingers--;
						if (ypos - downY > ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage()) {
							previousPage();
						}
						else if (downY - ypos > ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage()) {
							nextPage();
						}
					}
					if (thisButtonNo == -1) {
						setAllButtonsDeselected();				
					}
				// Always consumes the event, so the listener keeps receiving the rest of the
				// gesture after DOWN.
				return true;
			}
		});
 
        }
		
	}
		
	/**
	 * Returns true without filling the event, so the activity adds no text of its own to
	 * accessibility events.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
	  return true;
	}
	
	/**
	 * Passes the key to normal handling, including onKeyDown below, but reports every key event as
	 * consumed.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      super.dispatchKeyEvent(event);
        return true;
    }
    
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		
	    if (keyCode == KeyEvent.KEYCODE_HOME) {
	    	return true;	    
	    }
	    
	    return super.onKeyLongPress(keyCode, event);
	    
	}
	
	/**
	 * The first press of search, volume up or volume down is consumed without action. Repeats and
	 * other keys fall through to the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
        // swallow the search and volume keys
        boolean done = false;
		
		if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
			  (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0) ||
			  (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0))  {
			done = true;
		}
			
		// Back cancels the entry. Both strings are cleared before they are put, so the caller gets
		// RESULT_CANCELED with two empty extras.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			btnTime.setText(timeString);
			Intent i = new Intent();
			timeString = "";
			validatedTimeString = "";
			i.putExtra("timeString", timeString);
			i.putExtra("validatedTimeString", validatedTimeString);
			setResult(RESULT_CANCELED, i);
			finish();
			return true;
		
		}

		if (!done) {		
			return super.onKeyDown(keyCode, event);
		}
		else {
			return true;		
		}
    }	
	
    public void previousPage() {
    	
    }
	
	public void nextPage() {
		
	}
	 
    /**
     * Applies the preference-driven look and sound: key colours for the scheme, window brightness,
     * music volume, mode, feedback type and the background. It is static but uses window,
     * audioManager, resources and imageView, so it can run only after onCreate has assigned them.
     * onResume repeats it so that changes made elsewhere show on return.
     */
    private static void setPhone() {
    	
		colorScheme = atPreferences.getColorScheme();

		if (atPreferences.getBrightness().equals("Off")) {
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

		WindowManager.LayoutParams layout = window.getAttributes();
        // Maps a brightness level from 0–255 onto the 0–1 window scale, so 128 gives about 0.5.
        layout.screenBrightness = (float) ALSSettings.getBrightnessLevel(atPreferences.getBrightness()) / 255;
        window.setAttributes(layout);
        volume = ALSSettings.getVolumeLevel(atPreferences.getVolume());
        mode = atPreferences.getMode();
        userLevel = atPreferences.getUserLevel();
        // buttonDown, buttonUp and the timer read this field, while onCreate and the touch
        // listener read the preference directly.
        feedbackType = atPreferences.getFeedbackType();
       	if (!(atPreferences.getVolume().matches("Match Device")) && volume != (int)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
       	// A deselected background of 0 (fully transparent) lets a user image from external storage
       	// show through. Any other colour, including black in the brightness-off case, gives a
       	// black background.
       	if (deselectedBackground == 0) {
       		String img = atPreferences.getBackgroundImage(); 
       		if (img!= null) {
       			Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + img);
       			BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
       			imageView.setBackgroundDrawable(bitmapDrawable);
     		}
       	}
       	else {
       		imageView.setBackgroundColor(Color.BLACK);
       	}
       	
    }
	
	/**
	 * Draws a key highlighted. The text comes from the arrays, or from timeString for the display
	 * key without the underscore. For schemes 0, 5 and 15 to 19, a matte drawable tinted by
	 * MULTIPLY with the selected background replaces the plain colour. Other schemes tint the
	 * plain colour background with porterDuffMode. Button numbers at or above noOfButtons are
	 * ignored.
	 */
	private void setTextButtonSelected(TextView Button, int buttonNo) {
				
		if (buttonNo < noOfButtons) {
			Button.setText(Button == btnTime ? timeString : buttonDisplay[buttonNo]);
			Button.setContentDescription(Button == btnTime ? timeString : buttonSpoken[buttonNo]);
		    Button.setTypeface(typeFace);
		    Button.setTextSize(fontSize);
	        Button.setTextColor(selectedTextColor);
	        Button.setBackgroundColor(selectedBackground);
	    	if (colorScheme == 0) {
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
		        Button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
	    	}
	    	else if (colorScheme == 5) {
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
		        Button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
	    	}
	    	else if (colorScheme == 15) {
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
		        Button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
	    	}
	    	else if (colorScheme == 16) {
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
		        Button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
	    	}
	    	else if (colorScheme == 17) {
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
		        Button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
	    	}
	    	else if (colorScheme == 18) {
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
		        Button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
	    	}
	    	else if (colorScheme == 19) {
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
		        Button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
	    	}
	    	else {
		        Button.setPadding(2, 0, 0, 0);
		        Button.getBackground().setColorFilter(selectedBackground, porterDuffMode);    					
	    	}

		}
		
	}

	/**
	 * Mirror of the selected drawing in the deselected colours. For the listed schemes the matte
	 * drawable replaces the colour just set, untinted, and porterDuffMode is set to DST. Other
	 * schemes filter the plain colour with whatever mode is current.
	 */
	private void setTextButtonDeselected(TextView Button, int buttonNo) {
				
		if (buttonNo < noOfButtons) {
		    if (Button != btnTime) {
		       Button.setText(buttonDisplay[buttonNo]);
		       Button.setContentDescription(buttonSpoken[buttonNo]);
		    }
		    else {
		       Button.setText(timeString);
		       Button.setContentDescription(timeString);		    	
		    }
		    Button.setTypeface(typeFace);
		    Button.setTextSize(fontSize);
	        Button.setTextColor(deselectedTextColor);
	        Button.setBackgroundColor(deselectedBackground);
	    	if (colorScheme == 0) {
	    		porterDuffMode = PorterDuff.Mode.DST;
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
	    	}
	    	else if (colorScheme == 5) {
	    		porterDuffMode = PorterDuff.Mode.DST;
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
	    	}
	    	else if (colorScheme == 15) {
	    		porterDuffMode = PorterDuff.Mode.DST;
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
	    	}
	    	else if (colorScheme == 16) {
	    		porterDuffMode = PorterDuff.Mode.DST;
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
	    	}
	    	else if (colorScheme == 17) {
	    		porterDuffMode = PorterDuff.Mode.DST;
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
	    	}
	    	else if (colorScheme == 18) {
	    		porterDuffMode = PorterDuff.Mode.DST;
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
	    	}
	    	else if (colorScheme == 19) {
	    		porterDuffMode = PorterDuff.Mode.DST;
    			Button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
	    	}
	    	else {
		        Button.setPadding(2, 0, 0, 0);
		       	Button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);    					
	    	}
		}
	}
	
	/**
	 * Highlights delete or enter. Schemes 0 and 5 get the yellow icon and all others the default
	 * icon. The background follows the same matte-or-tint rule as text keys, always using
	 * MULTIPLY.
	 */
	private void setImageButtonSelected(ImageButton imageButton) {
		
		imageButton.setBackgroundColor(selectedBackground);
		
		if (imageButton.equals(btnDelete)) {
			if (colorScheme == 0 || colorScheme == 5) {
	    		imageButton.setContentDescription(getString(R.string.deleteButtonSpoken));
				btnDelete.setImageResource(R.drawable.ic_backspace_small_yellow);			
			}
			else {
	    		imageButton.setContentDescription(getString(R.string.deleteButtonSpoken));
				btnDelete.setImageResource(R.drawable.ic_backspace_small);			
		    }					
		}
		if (imageButton.equals(btnEnter)) {
			if (colorScheme == 0 || colorScheme == 5) {
	    		imageButton.setContentDescription(getString(R.string.enterButtonSpoken));
				btnEnter.setImageResource(R.drawable.ic_enter_yellow);			
			}
			else {
	    		imageButton.setContentDescription(getString(R.string.enterButtonSpoken));
				btnEnter.setImageResource(R.drawable.ic_enter);			
		    }			
		}
		
    	if (colorScheme == 0) {
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
    	}
    	else if (colorScheme == 5) {
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
    	}
    	else if (colorScheme == 15) {
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
    	}
    	else if (colorScheme == 16) {
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
    	}
    	else if (colorScheme == 17) {
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
    	}
    	else if (colorScheme == 18) {
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
    	}
    	else if (colorScheme == 19) {
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
    	}
    	else {
    		imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);    					
    	}
		
	}

	/**
	 * Restores delete or enter. The icon colour is chosen by scheme: black for 2 and 4, yellow for
	 * 3, 6 and 8, brown for 9, blue for 7, default otherwise. The background follows the same rule
	 * as deselected text keys.
	 */
	private void setImageButtonDeselected(ImageButton imageButton) {
		
		imageButton.setBackgroundColor(deselectedBackground);
		
		if (imageButton.equals(btnDelete)) {
    		imageButton.setContentDescription(getString(R.string.deleteButtonSpoken));
			if (colorScheme == 4 || colorScheme == 2) {
				btnDelete.setImageResource(R.drawable.ic_backspace_small_black);			
			}
			else if (colorScheme == 3 || colorScheme == 6 || colorScheme == 8) {
				btnDelete.setImageResource(R.drawable.ic_backspace_small_yellow);			
			}
			else if (colorScheme == 9) {
				btnDelete.setImageResource(R.drawable.ic_backspace_small_brown);			
			}
			else if (colorScheme == 7) {
				btnDelete.setImageResource(R.drawable.ic_backspace_small_blue);			
			}
			else {
				btnDelete.setImageResource(R.drawable.ic_backspace_small);			
			}					
		}
		if (imageButton.equals(btnEnter)) {
    		imageButton.setContentDescription(getString(R.string.enterButtonSpoken));
			if (colorScheme == 4 || colorScheme == 2) {
		 		btnEnter.setImageResource(R.drawable.ic_enter_black);			
			}
			else if (colorScheme == 3 || colorScheme == 6 || colorScheme == 8) {
				btnEnter.setImageResource(R.drawable.ic_enter_yellow);			
			}
			else if (colorScheme == 9) {
				btnEnter.setImageResource(R.drawable.ic_enter_brown);			
			}
			else if (colorScheme == 7) {
				btnEnter.setImageResource(R.drawable.ic_enter_blue);			
			}
			else {
				btnEnter.setImageResource(R.drawable.ic_enter);			
			}
		}
		
    	if (colorScheme == 0) {
    		porterDuffMode = PorterDuff.Mode.DST;
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
    	}
    	else if (colorScheme == 5) {
    		porterDuffMode = PorterDuff.Mode.DST;
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
    	}
    	else if (colorScheme == 15) {
    		porterDuffMode = PorterDuff.Mode.DST;
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
    	}
    	else if (colorScheme == 16) {
    		porterDuffMode = PorterDuff.Mode.DST;
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
    	}
    	else if (colorScheme == 17) {
    		porterDuffMode = PorterDuff.Mode.DST;
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
    	}
    	else if (colorScheme == 18) {
    		porterDuffMode = PorterDuff.Mode.DST;
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
    	}
    	else if (colorScheme == 19) {
    		porterDuffMode = PorterDuff.Mode.DST;
			imageButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
    	}
    	else {
			imageButton.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
	    }		
	}

	/**
	 * Resets every keypad key to its unselected look and makes home and close visible. It runs at
	 * start, on every hit and on lift. Passing 15 makes the display show bare timeString, which
	 * drops the cursor underscore until the next key is appended.
	 */
	private void setAllButtonsDeselected() {
		
		setTextButtonDeselected(btn0, 0);
		setTextButtonDeselected(btn1, 1);
		setTextButtonDeselected(btn2, 2);
		setTextButtonDeselected(btn3, 3);
		setTextButtonDeselected(btn4, 4);
		setTextButtonDeselected(btn5, 5);
		setTextButtonDeselected(btn6, 6);
		setTextButtonDeselected(btn7, 7);
		setTextButtonDeselected(btn8, 8);
		setTextButtonDeselected(btn9, 9);
		setTextButtonDeselected(btnAM, 10);
		setTextButtonDeselected(btnPM, 11);
		setImageButtonDeselected(btnDelete);
		setTextButtonDeselected(btnColon, 13);
		setTextButtonDeselected(btnTime, 15);
		setImageButtonDeselected(btnEnter);
		
		setHomeButton();
		setCloseButton();
	}				
	
	private void setHomeButton() {
		btnHome.setVisibility(ImageButton.VISIBLE);
	}
	
	private void setCloseButton() {
		btnClose.setVisibility(ImageButton.VISIBLE);
	}
	
	/**
	 * Starts timing a key: records the point and time, then announces by feedback type. Speech
	 * speaks the name, flushing any earlier speech, and onUtteranceCompleted marks the end later.
	 * Accessibility marks it at once with no timer, and every other type marks it at once and
	 * starts the timer. Clearing speechFinishedTime first means a lift before new speech ends does
	 * nothing.
	 */
	public void buttonDown(float X, float Y) {
		
        buttonDownTime = Calendar.getInstance();
        speechFinishedTime = null;
        downX = X;
        downY = Y;

		HashMap<String, String> myHashAlarm = new HashMap<String, String>();
	    // The key's spoken text doubles as the utterance ID. Speech needs an ID for the completion
	    // callback to be delivered.
	    myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
				
    	if (feedbackType.equals("Speech")) {
      	  if (textToSpeech != null) {
      	  	 textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
      	  	 textToSpeech.setOnUtteranceCompletedListener(this);
      	  }
      	}
    	else if (feedbackType.equals("Accessibility")) {
          speechFinishedTime = Calendar.getInstance();
      	}
      	else {
          speechFinishedTime = Calendar.getInstance();
          startButtonPressTimer();
      	}
	}
	
	/**
	 * Marks the end of the key's speech and starts the hold timer, so the activation period counts
	 * from this moment.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
	    speechFinishedTime = Calendar.getInstance();
	    startButtonPressTimer();
	}

	/**
	 * Replaces any running timer with a fresh one, so the hold period always restarts from the
	 * most recent announcement.
	 */
	private void startButtonPressTimer() {
		
	    if (alsButtonPressTimer != null) {
	      if (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
	        alsButtonPressTimer.cancel(true);
	      }
        }			
	    alsButtonPressTimer = new ALSButtonPressTimer ();
	    alsButtonPressTimer.execute();
	}

	/**
	 * Activates the key under the lift point only when speechFinishedTime is set. Click and None
	 * act at once, while other types need the time since speech ended to exceed the activation
	 * period. With a 1000 ms period, speech ending at 2.0 s and a lift at 2.6 s gives 600 ms, so
	 * nothing happens. Either way, the coordinates and speechFinishedTime are reset.
	 */
	private void buttonUp(float X, float Y) {
		
        buttonUpTime = Calendar.getInstance();		
		
        if (speechFinishedTime != null) {
			if (feedbackType.equals("Click") ||
				feedbackType.equals("None") ||
				buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > ALSSettings.getActivationPeriod(atPreferences.getSpeed())) {	 
		          if (thisButtonNo == 1000) {
		        	homePage();
		          }
		          else if (thisButtonNo == 1001) {
		            previousPage();        	  
		          }
		          else if (thisButtonNo == 1002) {
		            nextPage();       	  
		          }
		          else if (thisButtonNo == 1003) {
		            closePage();        	  
		          }
		          else if (thisButtonNo > -1) {
	        		// For the display key, the entry is passed once it has three or more
	        		// characters, and buttonPressed treats that as submit. Shorter entries pass
	        		// the blank slot text instead.
	        		georgieButtonPressed(thisButtonNo == 15 && timeString.length() >= 3 ? timeString : buttonDisplay[thisButtonNo]);
		          }
			}
			upX = 0; downX = 0; upY = 0; downY = 0;
			speechFinishedTime = null;
        }
	}
	
	/**
	 * Delete removes the last key. Enter finishes with RESULT_OK carrying only the timeString
	 * extra.
	 */
	private void imageButtonPressed(ImageButton imageButton) {
		
		if (imageButton.equals(btnDelete)) {
			deleteDigit();
		}
		if (imageButton.equals(btnEnter)) {
			btnTime.setText(timeString);
			Intent i = new Intent();
			i.putExtra("timeString", timeString);
			timeString = "";
			setResult(RESULT_OK, i);
			finish();
		}
		
	}

	/**
	 * Looks for a home-screen activity from one of three sibling packages, in the order the
	 * package manager lists them, and starts the first match in a new task. The activity finishes
	 * even when none is found, leaving the default cancelled result and an empty entry.
	 */
	private void homePage() {
		
		PackageManager packageManager = this. getPackageManager();
		Intent homeIntent = null;
		ResolveInfo[] homeAppsArray = new ResolveInfo[0];
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);       
		
	    for (ResolveInfo display : packageManager.queryIntentActivities(intent, 0).toArray(homeAppsArray))  {
			ActivityInfo activityInfo = display.activityInfo;
			if (activityInfo.packageName.equals("net.telverel.GeorgiePhone")) {
				homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				homeIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			}
			if (activityInfo.packageName.equals("net.telverel.GeorgieLite")) {	
	 			homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				homeIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			}
			if (activityInfo.packageName.equals("net.telverel.GeorgieLauncher")) {  
	 			homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				homeIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			}
		}
	    if (homeIntent != null) {
	    	startActivity(homeIntent);
	    }
	    timeString = "";
	    finish();
	}

	/**
	 * Cancels the entry with an empty result intent and clears the static text so the next launch
	 * starts fresh.
	 */
	private void closePage() {
			Intent i = new Intent();
			timeString = "";
			setResult(RESULT_CANCELED, i);
			finish();
	}
	
	private void btnPreviousPressed() {
		
		
	}
	
	private void btnNextPressed() {
		
		
	}
			
	private void setPreviousButton(ImageButton Button, int pageNo) {
		
	}
	
	private void setNextButton(ImageButton Button, int pageNo) {
		
	}
	
    /**
     * Sleeps for the activation period on a background thread, then on the main thread gives a
     * vibration or a sound to signal the held key is ready. The cue requires one finger still
     * down, a key under it, speech finished, the full period elapsed and a feedback type other
     * than None.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer>  {
				
    	@Override
        protected void onPostExecute(Integer result) {
        	
	        Calendar now = Calendar.getInstance();

	        if (speechFinishedTime != null && thisButtonNo != -1) {
		        if (result == 1 && noOfFingers == 1) {
		        	if (now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()	>= ALSSettings.getActivationPeriod(atPreferences.getSpeed())	
		        		&& !(feedbackType.equals("None")))  {
			    		if (feedbackType.equals("Vibrate") && vibrator != null) {
			    			vibrator.vibrate(ALSSettings.getVibrationDuration());
			    		}
			     	    if (feedbackType.equals("Speech") || feedbackType.equals("Beep")) {
			    	        // Setting the music volume with FLAG_PLAY_SOUND plays the system
			    	        // volume tone, which serves as the audible cue.
			    	        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);  
			    		}
		      	} 
		       } 
	        }	        
		}
        
    	@Override
        protected Integer doInBackground(String... args) {

        	// An interrupt from cancel(true) ends the sleep early and returns 0, which
        	// onPostExecute does not act on.
        	try {
				Thread.sleep(ALSSettings.getActivationPeriod(atPreferences.getSpeed()));
        	} catch (InterruptedException e) {
        		return(0);
        	}
        	return(1);
        }

	}

	/**
	 * Returning from any launched activity shuts down and rebuilds the speech engine, and onInit
	 * then speaks the opening prompt again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		
        textToSpeech = new TextToSpeech(this, (TextToSpeech.OnInitListener) this); 
	    
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
        
    	// Reapplies brightness, colours, volume and feedback type, so preference changes made
    	// while away take effect.
    	setPhone();
				        
	}
	
	@Override
	protected void onDestroy() {
		// Releases the speech engine, which holds a service connection until shut down.
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		
	}
	
	@Override
	public void onInit(int status) {
	
	  	// Builds the prompt around dataName, such as the enter prompt, the label, then the
	  	// on-the-keyboard phrase.
	  	ALSHelper.addSpeech(textToSpeech, getString(R.string.enterSpoken) + " " + dataName + " " + getString(R.string.onTheKeyboardSpoken));
			
	}
	
}
