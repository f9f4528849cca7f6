/*
 * Collects a date typed on an on-screen keypad of digits, a slash, delete and enter, speaks what
 * it does, and returns the text to the caller through the activity result. Keys work in one of two
 * ways chosen once in onCreate from the feedback preference: ordinary click listeners in
 * Accessibility mode, or a single touch listener on the background image that hit-tests every key,
 * announces the key under the finger and acts only when the finger lifts after the activation
 * period. The text being built lives in the static dateString. validateDate parses it in day-first
 * or month-first order, depending on the configured country, and fills validatedDateString before
 * the result is set. All fields are static, so the input, the selection state and the styling
 * values are shared by every instance of the activity.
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
import java.util.List;

/**
 * Registers itself both as the TextToSpeech init listener, which speaks the opening prompt, and as
 * the utterance listener that starts the long-press timer once a key's name has been spoken.
 */
public class ALSInputDateActivity extends Activity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

	private static final int RESULT_CHECK_TTS_DATA = 1;
	private static final int RESULT_CALL = 2;
	/**
	 * Static, like every field below, so values survive from one launch of this activity to the
	 * next unless a code path resets them.
	 */
	private static TextToSpeech textToSpeech = null;
	private static AudioManager audioManager = null;
	private static ALSShakeListener alsShakeListener = null;
	private static PhoneStateListener phoneStateListener;
	private static TelephonyManager telephonyManager;
	private static Window window = null;
	private static Context context = null; 
	private static Resources resources = null;
	private static int pageNumber = 0;

	private static ImageView imageView = null;
	/**
	 * The key the finger was last reported on by buttonDown during the current gesture; the move
	 * branch compares it with thisButtonNo to announce a key only when the finger slides onto a
	 * different one.
	 */
	private static int currentButtonNo = -1;
	/**
	 * Key under the latest touch point, or -1 for none. Values 0 to 15 double as indexes into
	 * buttonDisplay and buttonSpoken (0-9 digits, 12 delete, 13 slash, 14 enter, 15 the date
	 * field); 1000 to 1003 are home, previous, next and close, which lie outside those arrays.
	 */
	private static int thisButtonNo = -1;
	/**
	 * Counts how many keys the finger has entered during one gesture: set to 1 on the first touch,
	 * raised on each slide to a new key, and reset to 0 when the finger lifts.
	 */
	private static int buttonCount = 0;
	private static String thisButton = "";
	private static String thisButtonSpeech = "";
	private static TextView btn0 = null;
	private static TextView btn1 = null;
	private static TextView btn2 = null;
	private static TextView btn3 = null;
	private static TextView btn4 = null;
	private static TextView btn5 = null;
	private static TextView btn6 = null;
	private static TextView btn7 = null;
	private static TextView btn8 = null;
	private static TextView btn9 = null;
	private static TextView btnAM = null;
	private static TextView btnPM = null;
	private static TextView btnSlash = null;
	private static TextView btnDate = null;
	private static TextView btnNoFocus = null;
	private static ImageButton btnDelete = null;
	private static ImageButton btnEnter = null;

	private static int maxButtonsPerPage = 7;
	private static int noOfButtonsPerPage = 5;
	private static int buttonWidth = 0;
	private static int buttonHeight = 0;
	private static ImageButton btnHome = null;
	private static ImageButton btnPrevious = null;
	private static ImageButton btnNext = null;
	private static ImageButton btnClose = null;
	private static Typeface typeFace = null;
	private static boolean showIcons = false;
	private static int fontSize = 0;
	private static int iconSize = 0;
	/**
	 * Placeholder value; onCreate replaces it with one fiftieth of the screen width.
	 */
	private static int margin = 10;
	/**
	 * Touch coordinates of the press and the release; downY is the reference point for the
	 * vertical swipe test when a second finger lifts.
	 */
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;
	/**
	 * buttonDownTime is set when a key is pressed; speechFinishedTime is set once the key's name
	 * has been spoken, or straight away in the non-speech modes, and stays null until then;
	 * buttonUpTime is set on release.
	 */
	private static Calendar buttonDownTime = null;
	private static Calendar speechFinishedTime = null;
	private static Calendar buttonUpTime = null;
	/**
	 * twoFinger stays true for the rest of a gesture once a second pointer touches, so that
	 * lifting the last finger does not press a key; noOfFingers counts the pointers that are
	 * currently down.
	 */
	private static Boolean twoFinger = false;
	private static int noOfFingers = 0;
	private static int colorScheme = 0;
	/**
	 * Blend mode shared by the styling methods: the deselect methods set it to DST when they use a
	 * themed drawable, and the fallback colour branches read it, so until one of those calls runs
	 * it is DST_ATOP.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

	public static Vibrator vibrator = null;
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;  
	/**
	 * Colours that setPhone copies out of ALSColors for the current scheme, or all black when
	 * brightness is "Off"; every select and deselect call reads them.
	 */
	private static int selectedTextColor=0;
	private static int selectedBackground=0;
	private static int deselectedTextColor=0;
	private static int deselectedBackground=0;

	/**
	 * Music stream level that setPhone derives from the volume preference; the timer also
	 * reapplies it for Speech and Beep feedback.
	 */
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;
	/**
	 * Text the user has typed. It is static, so every path that leaves the activity (a valid
	 * enter, back, close, home) clears it; otherwise it would reappear in the next launch.
	 */
	private static String dateString = "";
	/**
	 * Written only by validateDate when a date passes, in day/month/year form with zero-padded
	 * fields, and returned next to dateString.
	 */
	private static String validatedDateString = "";
	private static String thisDigit = "";
	private static String digitSpoken = "";
    /**
     * Array capacity; loadTextButtons fills 16 entries (indexes 0 to 15), so noOfButtons ends at
     * 16.
     */
    private static int maxButtons = 20;
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	/**
	 * Number of filled entries in the button arrays; setTextButtonSelected and
	 * setTextButtonDeselected ignore any index at or above it.
	 */
	private static int noOfButtons = 0;
	/**
	 * dataName goes into the spoken prompt in onInit. Both values stay as they were if the
	 * launching intent carries no extras.
	 */
	private static String dataName = "";
	private static String dataType = ""; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras are optional; with none, dataName and dataType keep whatever a previous launch
		// stored in these static fields.
		Bundle parameters = getIntent().getExtras();
		if (parameters != null) {
			dataName = parameters.getString("dataName");
			dataType = parameters.getString("dataType");
		}
		
		setContentView(R.layout.alsinputtime);

		window = getWindow();
		context = this;
		resources = getResources();
		
		alsHelper = new ALSHelper(context);

		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Stores the display size in ALSHelper before any size-dependent call such as
		// getScreenWidth or getOptimumFontSize runs below.
		ALSHelper.setScreenResolution(displaymetrics.heightPixels,displaymetrics.widthPixels);
		
		// Read the shared preferences of whichever Georgie app is installed
		Context context2 = this;
		// Tries the three packages in turn and uses the first that exists; if none is installed,
		// context2 stays this activity, so preferences come from this app's own file of the same
		// name.
		try {
			context2 = createPackageContext("net.telverel.GeorgieLite", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			try {
				context2 = createPackageContext("net.telverel.GeorgieLauncher", Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e1) {
				try {
					context2 = createPackageContext("net.telverel.GeorgiePhone", Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e2) {
				}
			}
		}
		// ALSPreferences and ALSSettings are built on this one SharedPreferences object and then
		// read through static getters everywhere in this class.
		SharedPreferences sharedPreferences = context2.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE);
		alsPreferences = new ALSPreferences(sharedPreferences);
		alsSettings = new ALSSettings(sharedPreferences);
		alsColors = new ALSColors();

		
		
		// Disables the keyguard and keeps the screen on for as long as this window is showing, so
		// the keypad stays usable without unlocking.
		KeyguardManager.KeyguardLock k1 = ((KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE)).newKeyguardLock("keyguard");
		k1.disableKeyguard();   
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (!ALSPreferences.getVolume().matches("Match Device"))
		{
			if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		}
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Construction is asynchronous; onInit runs later and speaks the prompt, so nothing can be
		// spoken through textToSpeech before that callback.
		textToSpeech = new TextToSpeech(this, this);

		// Example: on a 1080-pixel-wide screen the margin becomes 1080 / 50 = 21 pixels (integer
		// division).
		margin = ALSHelper.getScreenWidth()/50;
		ALSHelper.getOptimumFontSize(1,5);
		
		Typeface.createFromAsset(getAssets(),"fonts/TiresiasBold.ttf");

		imageView = (ImageView) findViewById(R.id.imageView);
		btnNoFocus = (TextView)findViewById(R.id.btnNoFocus);
		btnDate = (TextView)findViewById(R.id.btnTime);
		// The underscore marks the cursor position; the entry methods redraw the field as
		// dateString followed by "_".
		btnDate.setText("_");
		btn1 = (TextView)findViewById(R.id.btn1);
		btn2 = (TextView)findViewById(R.id.btn2);
		btn3 = (TextView)findViewById(R.id.btn3);
		btn4 = (TextView)findViewById(R.id.btn4);
		btn5 = (TextView)findViewById(R.id.btn5);
		btn6 = (TextView)findViewById(R.id.btn6);
		btn7 = (TextView)findViewById(R.id.btn7);
		btn8 = (TextView)findViewById(R.id.btn8);
		btn9 = (TextView)findViewById(R.id.btn9);
		btn0 = (TextView)findViewById(R.id.btn0);
		btnAM = (TextView)findViewById(R.id.btnAM);
		// AM and PM stay in the layout but hidden; setAllButtonsDeselected still styles them as
		// indexes 10 and 11, whose labels are single spaces.
		btnAM.setVisibility(View.INVISIBLE);
		btnPM = (TextView)findViewById(R.id.btnPM);
		btnPM.setVisibility(View.INVISIBLE);
		btnSlash = (TextView)findViewById(R.id.btnColon);
		btnDelete = (ImageButton)findViewById(R.id.btnDelete);
		btnDelete.setContentDescription(getString(R.string.deleteButtonSpoken));
		btnEnter = (ImageButton)findViewById(R.id.btnEnter);
		btnEnter.setContentDescription(getString(R.string.enterButtonSpoken));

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

		
		// Order matters: loadTextButtons fills the label arrays and noOfButtons, and setPhone sets
		// the colours, before setAllButtonsDeselected reads both to style every key.
		loadTextButtons();
		
		setPhone();
		
		setAllButtonsDeselected();

    	phoneStateListener = new PhoneStateListener();
		telephonyManager	= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		

		// A shake removes the last typed character, as the delete key does, in either input mode.
		alsShakeListener = new ALSShakeListener(this);
		alsShakeListener.setOnShakeListener(new ALSShakeListener.OnShakeListener()
		{
			@Override
			public void onShake(float shakeSpeed, long shakeDuration) {
				deleteDigit();
			}
		});

		//Accessibility
		if (ALSPreferences.getFeedbackType().equals("Accessibility"))
		{
			
			// Accessibility mode: each key is an ordinary click target, and every text key goes
			// through accessibilityButtonPressed, which acts on the key's current label.
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessibilityButtonPressed(btn1);
				}
			});
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessibilityButtonPressed(btn2);
				}
			});
			btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessibilityButtonPressed(btn3);
				}
			});
			btn4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessibilityButtonPressed(btn4);
				}
			});
			btn5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessibilityButtonPressed(btn5);
				}
			});
			btn6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessibilityButtonPressed(btn6);
				}
			});
			btn7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessibilityButtonPressed(btn7);
				}
			});
			btn8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessibilityButtonPressed(btn8);
				}
			});
			btn9.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessibilityButtonPressed(btn9);
				}
			});
			btn0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessibilityButtonPressed(btn0);
				}
			});
			btnSlash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessibilityButtonPressed(btnSlash);
				}
			});
			// Delete and enter are image buttons with no text label, so their clicks call
			// deleteDigit and enterButton directly instead of going through
			// accessibilityButtonPressed.
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDigit();
				}
			});
			btnEnter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterButton();
				}
			});
			btnHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					homePage();
				}
			});
			btnPrevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previousPage();
				}
			});
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextPage();
				}
			});
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePage();
				}
			});
		}
		else
		{
			// GEORGIE
			btn1.setClickable(false);
			// In the touch-driven mode the keys do not handle their own taps or long presses; all
			// key handling here comes from the touch listener on imageView below.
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
			btn8.setClickable(false);
			btn8.setLongClickable(false);
			btn9.setClickable(false);
			btn9.setLongClickable(false);
			btn0.setClickable(false);
			btn0.setLongClickable(false);
			btnSlash.setClickable(false);
			btnSlash.setLongClickable(false);
			btnEnter.setClickable(false);
			btnEnter.setLongClickable(false);
			btnDelete.setClickable(false);
			btnDelete.setLongClickable(false);
			btnDate.setClickable(false);
			btnDate.setLongClickable(false);
			btnHome.setClickable(false);
			btnHome.setLongClickable(false);
			btnPrevious.setClickable(false);
			btnPrevious.setLongClickable(false);
			btnNext.setClickable(false);
			btnNext.setLongClickable(false);
			btnClose.setClickable(false);
			btnClose.setLongClickable(false);
			
			// Every touch event on the background image is hit-tested against all key rectangles.
			// The key found is highlighted and announced on down or on a move to a new key, and
			// pressed on up, while a second finger turns the gesture into a page swipe.
			imageView.setOnTouchListener(new View.OnTouchListener() {	

				@Override
				public boolean onTouch(View view, MotionEvent event) {
	            	
					int action = event.getAction();
					int xpos = (int)event.getX(); 
					int ypos = (int)event.getY();
	            	int leftEdge;
	            	int rightEdge;
					int topEdge;
					int bottomEdge;
					int[] location = new int[2];
					// Masking strips the pointer index bits, so ACTION_POINTER_DOWN and
					// ACTION_POINTER_UP compare equal whichever finger caused them.
					int motion = (action & MotionEvent.ACTION_MASK);
					
					// The selection is recomputed from scratch on each event, so a point outside
					// every key leaves thisButtonNo at -1.
					thisButtonNo = -1;
					thisButton = "";
					thisButtonSpeech = "";
					thisDigit = "";
					
					btn0.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btn0.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btn0.getHeight());
					// Edges are inclusive, and the tests run in sequence with no early exit, so if
					// two rectangles share a boundary pixel the key tested later wins.
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 0;
						thisButton = "0";
						// Only the 0 key sets its speech here; for the other digits
						// thisButtonSpeech is filled from buttonSpoken after all the tests.
						thisButtonSpeech = "0";
						thisDigit = "0";
						setAllButtonsDeselected();
						setTextButtonSelected(btn0,0);
					}
					btn1.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btn1.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btn1.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 1;
						thisButton = "1";
						thisDigit = "1";
						setAllButtonsDeselected();
						setTextButtonSelected(btn1,1);
					}
					btn2.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btn2.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btn2.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 2;
						thisButton = "2";
						thisDigit = "2";
						setAllButtonsDeselected();
						setTextButtonSelected(btn2,2);
					}
					btn3.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btn3.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btn3.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 3;
						thisButton = "3";
						thisDigit = "3";
						setAllButtonsDeselected();
						setTextButtonSelected(btn3,3);
					}
					btn4.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btn4.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btn4.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 4;
						thisButton = "4";
						thisDigit = "4";
						setAllButtonsDeselected();
						setTextButtonSelected(btn4,4);
					}
					btn5.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btn5.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btn5.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 5;
						thisButton = "5";
						thisDigit = "5";
						setAllButtonsDeselected();
						setTextButtonSelected(btn5,5);
					}
					btn6.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btn6.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btn6.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 6;
						thisButton = "6";
						thisDigit = "6";
						setAllButtonsDeselected();
						setTextButtonSelected(btn6,6);
					}
					btn7.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btn7.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btn7.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 7;
						thisButton = "7";
						thisDigit = "7";
						setAllButtonsDeselected();
						setTextButtonSelected(btn7,7);
					}
					btn8.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btn8.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btn8.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 8;
						thisButton = "8";
						thisDigit = "8";
						setAllButtonsDeselected();
						setTextButtonSelected(btn8,8);
					}
					btn9.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btn9.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btn9.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 9;
						thisButton = "9";
						thisDigit = "9";
						setAllButtonsDeselected();
						setTextButtonSelected(btn9,9);
					}
					btnDelete.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btnDelete.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btnDelete.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						// 12 is the delete key's slot in buttonDisplay, which holds the delete
						// label that georgieButtonPressed recognises.
						thisButtonNo = 12;
						thisButton = getString(R.string.deleteButtonDisplay);
						thisDigit = "";
						setAllButtonsDeselected();
						setImageButtonSelected(btnDelete);
					}
					btnSlash.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btnSlash.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btnSlash.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 13;
						// thisButton records ":", but a press is handled through
						// buttonDisplay[13], which is "/", so the slash is what gets appended to
						// the date.
						thisButton = ":";
						thisDigit = ":";
						setAllButtonsDeselected();
						setTextButtonSelected(btnSlash,13);
					}
					btnEnter.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btnEnter.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btnEnter.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 14;
						thisButton = getString(R.string.enterButtonDisplay);
						thisDigit = "";
						setAllButtonsDeselected();
						setImageButtonSelected(btnEnter);
					}
					btnDate.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btnDate.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btnDate.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge)) 
					{
						thisButtonNo = 15;
						// 15 is the date field itself; pressing it with at least three characters
						// typed submits the text, as enter does.
						thisButton = dateString;
						thisDigit = "";
						setAllButtonsDeselected();
						setTextButtonSelected(btnDate,15);
					}
					btnHome.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btnHome.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btnHome.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge))
					{
						// Navigation keys use numbers of 1000 and up, which are outside the label
						// arrays, so they set their own spoken text here and are dispatched by
						// number in buttonUp.
						thisButtonNo = 1000;
						thisButton = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}
					btnPrevious.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btnPrevious.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btnPrevious.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge))
					{
						thisButtonNo = 1001;
						thisButton = getString(R.string.previousButtonDisplay);
						thisButtonSpeech = getString(R.string.previousButtonSpoken);
						setAllButtonsDeselected();
					}
					btnNext.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btnNext.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btnNext.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge))
					{
						thisButtonNo = 1002;
						thisButton = getString(R.string.nextButtonDisplay);
						thisButtonSpeech = getString(R.string.nextButtonSpoken);
						setAllButtonsDeselected();
					}
					btnClose.getLocationOnScreen(location);
					leftEdge = (location[0]);
					rightEdge = (location[0] + btnClose.getWidth());
					topEdge = (location[1]);
					bottomEdge = (location[1] + btnClose.getHeight());
					if ((leftEdge <= xpos) && (xpos <= rightEdge) && (topEdge <= ypos) && (ypos <= bottomEdge))
					{
						thisButtonNo = 1003;
						thisButton = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}
					// Gives each in-array key its spoken label. For example, touching the 5 key
					// gives buttonSpoken[5] = "5", while the date field (15) gets the empty label
					// at index 15.
					if (thisButtonNo > -1 && thisButtonNo < noOfButtons)
					{
						thisButtonSpeech = buttonSpoken[thisButtonNo];
					}
					// First finger down: starts a new gesture, records the press and announces the
					// key only if the finger landed on one.
					if (motion == MotionEvent.ACTION_DOWN)
					{
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = xpos;
						downY = ypos;
						buttonCount = 1;
						if (thisButtonNo>-1)
						{
							buttonDown(xpos,ypos);
							if (ALSPreferences.getFeedbackType().equals("Click"))
							{
								// The earcon is registered again before every play; QUEUE_FLUSH
								// cuts off any speech still playing.
								textToSpeech.addEarcon("clickdown", ALSSettings.getPackageName(), R.raw.clickdown);
								textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}
					if (motion == MotionEvent.ACTION_POINTER_DOWN)
					{
						noOfFingers=noOfFingers+1;
						twoFinger = true;
					}
					if (motion == MotionEvent.ACTION_MOVE)
					{
						// Sliding one finger onto a different key re-announces it; QUEUE_ADD lets
						// the click sounds follow one another instead of cutting each other off.
						if ((noOfFingers==1)&&(thisButtonNo>-1)&&(thisButtonNo!=currentButtonNo))
						{
							currentButtonNo = thisButtonNo;
							buttonCount=buttonCount+1;
							buttonDown(xpos,ypos);
							if (ALSPreferences.getFeedbackType().equals("Click"))
							{
								if (thisButtonNo>-1)
								{
									textToSpeech.addEarcon("clickdown", ALSSettings.getPackageName(), R.raw.clickdown);
									textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
								}
							}
						}
					}
					// On release every highlight is cleared first; the key is pressed only if the
					// gesture used a single finger from start to finish.
					if (motion == MotionEvent.ACTION_UP)
					{
						if (ALSPreferences.getFeedbackType().equals("Click"))
						{
							if (thisButtonNo>-1)
							{
								textToSpeech.addEarcon("clickup", ALSSettings.getPackageName(), R.raw.clickup);
								textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
						
						setAllButtonsDeselected();
						if ((noOfFingers==1)&&!twoFinger)
						{
							buttonUp(xpos,ypos);
						}
						// Resetting the finger count here makes the next ACTION_DOWN start from a
						// clean gesture even if pointer-up events were missed.
						buttonCount = 0;
						noOfFingers = 0;
					}
					// Lifting a second finger is read as a vertical swipe measured from the first
					// touch. For example, with a screen height of 800 and a down-swipe value of
					// 0.25, moving down by more than 200 pixels calls previousPage; an upward move
					// past the up-swipe share calls nextPage.
					if (motion == MotionEvent.ACTION_POINTER_UP)
					{
						noOfFingers = noOfFingers-1;
						if ((ypos - downY)>(ALSHelper.getScreenHeight()*ALSSettings.getDownSwipePercentage())) 
						{
							previousPage();
						}
						else if  ((downY - ypos)>(ALSHelper.getScreenHeight()*ALSSettings.getUpSwipePercentage())) 
						{
							nextPage();
						}
					}
					if (thisButtonNo==-1)
					{
						setAllButtonsDeselected();
					}
					// Consumes every event so the image keeps receiving the rest of the gesture.
					return true;
				}
			});	


		}
		
	} 

	//Accessibility
	private void accessibilityButtonPressed(TextView btn)
	{

		// Tapping the date field with at least three characters submits, like enter; with fewer,
		// its text cannot equal dateString, and the label falls through to the append branch at
		// the end.
		if ((btn.getText().toString().equals(dateString))&&(dateString.length()>=3))
		{
			if (validateDate(dateString))
			{
				btnDate.setText(dateString);
				Intent i = new Intent();
				// On success the caller receives both the raw text and the normalised
				// day/month/year form under these two keys.
				i.putExtra("dateString", dateString);
				i.putExtra("validatedDateString", validatedDateString);
				// Cleared before finishing because the field is static and would otherwise prefill
				// the next launch.
				dateString = "";
				validatedDateString = "";
				setResult(RESULT_OK,i);
				finish();
			}
			else
			{
				ALSHelper.infoMessage(context,getString(R.string.invalidDateDisplay));
				ALSHelper.addSpeech(textToSpeech, getString(R.string.invalidDateSpoken));
			}

		}
		else if (btn.getText().toString().equals(getString(R.string.enterButtonDisplay)))
		{
			if (validateDate(dateString))
			{
				btnDate.setText(dateString);
				Intent i = new Intent();
				i.putExtra("dateString", dateString);
				i.putExtra("validatedDateString", validatedDateString);
				dateString = "";
				validatedDateString = "";
				setResult(RESULT_OK,i);
				finish();
			}
			else
			{
				ALSHelper.infoMessage(context,getString(R.string.invalidDateDisplay));
				ALSHelper.addSpeech(textToSpeech, getString(R.string.invalidDateSpoken));
			}
		}
		else if (btn.getText().toString().equals(getString(R.string.deleteButtonDisplay))) 
		{
			// Matches the delete label; in this mode delete is normally reached through its own
			// click listener, which calls deleteDigit directly.
			deleteDigit();
		}
		else
		{
			// Any other label is appended. For example, the text "12" followed by a tap on "/"
			// gives "12/", shown as "12/_".
			ALSHelper.addSpeech(textToSpeech, getString(R.string.addedSpoken));
			dateString = dateString + btn.getText().toString();
			btnDate.setText(dateString+"_");
			btnDate.setContentDescription(dateString);
		}
	}
	
	/**
	 * Submits if dateString validates; otherwise the activity stays open and shows and speaks the
	 * invalid-date message, leaving the text so the user can correct it.
	 */
	private void enterButton()
	{
		if (validateDate(dateString))
		{
			btnDate.setText(dateString);
			Intent i = new Intent();
			i.putExtra("dateString", dateString);
			i.putExtra("validatedDateString", validatedDateString);
			dateString = "";
			validatedDateString = "";
			setResult(RESULT_OK,i);
			finish();
		}
		else
		{
			ALSHelper.infoMessage(context,getString(R.string.invalidDateDisplay));
			ALSHelper.addSpeech(textToSpeech, getString(R.string.invalidDateSpoken));
		}
	}
	
	private void georgieButtonPressed(String btn)
	{
		// Same decision order as accessibilityButtonPressed, but it takes the label string picked
		// by buttonUp instead of reading a view's text.
		if ((btn.equals(dateString))&&(dateString.length()>=3))
		{
			if (validateDate(dateString))
			{
				btnDate.setText(dateString);
				Intent i = new Intent();
				i.putExtra("dateString", dateString);
				i.putExtra("validatedDateString", validatedDateString);
				dateString = "";
				validatedDateString = "";
				setResult(RESULT_OK,i);
				finish();
			}
			else
			{
				ALSHelper.infoMessage(context,getString(R.string.invalidDateDisplay));
				ALSHelper.addSpeech(textToSpeech, getString(R.string.invalidDateSpoken));
			}

		}
		else if (btn.equals(getString(R.string.enterButtonDisplay)))
		{
			if (validateDate(dateString))
			{
				btnDate.setText(dateString);
				Intent i = new Intent();
				i.putExtra("dateString", dateString);
				i.putExtra("validatedDateString", validatedDateString);
				dateString = "";
				validatedDateString = "";
				setResult(RESULT_OK,i);
				finish();
			}
			else
			{
				ALSHelper.infoMessage(context,getString(R.string.invalidDateDisplay));
				ALSHelper.addSpeech(textToSpeech, getString(R.string.invalidDateSpoken));
			}
		}
		else if (btn.equals(getString(R.string.deleteButtonDisplay))) 
		{
			deleteDigit();
		}
		else
		{
			ALSHelper.addSpeech(textToSpeech, getString(R.string.addedSpoken));
			// Labels arrive from buttonDisplay, so digits append themselves and the slash key
			// appends "/".
			dateString = dateString + btn;
			btnDate.setText(dateString+"_");
			btnDate.setContentDescription(dateString);
		}
	}
	
	/**
	 * Returns true only for text that parses as a real day and month, and as a side effect stores
	 * the normalised form in validatedDateString. A parse exception, such as a non-digit part or a
	 * substring out of range, returns false.
	 */
	private boolean validateDate(String inputDate) 
	{
        // Days per month indexed 1 to 12; index 0 is filler so the month number can be used
        // directly.
        int monyear[] = {0,31,28,31,30,31,30,31,31,30,31,30,31};
        int monleap[] = {0,31,29,31,30,31,30,31,31,30,31,30,31};
                
		Calendar c = Calendar.getInstance();
		boolean isGoodDay = true;
		boolean isLeap = true;
		// A date typed without a year uses the current calendar year.
		int year = c.get(Calendar.YEAR);
		int mon = 0;
		int day = 0;

		// slash2 is searched from after the first slash. For example, "5/3" gives slash1 = 1 and
		// slash2 = -1, and "25/12/24" gives 2 and 5.
		int slash1=inputDate.indexOf("/",0);
		int slash2=inputDate.indexOf("/",slash1+1);
		// Text with no slash at all, including the empty string, fails here.
		if ((slash1 == -1) && (slash2 == -1)) 
		{
			isGoodDay = false;
			Log.w("GeorgiePhone", "GeorgieReminders: failed validation (1)");
		}
		else if (inputDate.length()>10)
		{
			// More than ten characters is longer than any form the parser below accepts, so it
			// fails before any parsing.
			isGoodDay = false;
			Log.w("GeorgiePhone", "GeorgieReminders: failed validation (2)");
		}
		else if ((inputDate.length()==3) && (!((slash1==1) || (slash2==-1))))
		{
			// Shape check for three characters: with a slash at index 1, as in "5/3", the text
			// moves on to parsing.
			isGoodDay = false;
			Log.w("GeorgiePhone", "GeorgieReminders: failed validation (3)");
		}
		else if ((inputDate.length()==4) && (!((slash1==1 && slash2==2) || (slash2==-1))))
		{
			isGoodDay = false;
			Log.w("GeorgiePhone", "GeorgieReminders: failed validation (4)");
		}
		else if ((inputDate.length()==5) && (!((slash1==2) || (slash2==-1))))
		{
			isGoodDay = false;
			Log.w("GeorgiePhone", "GeorgieReminders: failed validation (5)");
		}
		else if ((inputDate.length()==6) && (!((slash1==1 || slash2==3))))
		{
			isGoodDay = false;
			Log.w("GeorgiePhone", "GeorgieReminders: failed validation (6a)");
		}
		else if ((inputDate.length()==7) && (!(slash1==1 || slash2==4) || !(slash1==2 || slash2==4)))
		{
			isGoodDay = false;
			Log.w("GeorgiePhone", "GeorgieReminders: failed validation (6b)");
		}
		else if ((inputDate.length()==8) && !((slash1==1 && slash2==3) || (slash1==2 && slash2==5)))
		{
			isGoodDay = false;
			Log.w("GeorgiePhone", "GeorgieReminders: failed validation (6c)");
		}
		else
		{
			// For nine characters the second slash must be at index 4; either other layout returns
			// false at once.
			if (inputDate.length()==9)
			{
				if ((slash1==1) && (slash2!=4))
				{
					isGoodDay = false;
					Log.w("GeorgiePhone", "GeorgieReminders: failed validation (7)");
					return false;
				}
				else if ((slash1==2) && (slash2!=4))
				{
					isGoodDay = false;
					Log.w("GeorgiePhone", "GeorgieReminders: failed validation (8)");
					return false;
				}
			}
			// Ten characters are accepted when either slash sits at its two-digit position (index
			// 2 or 5).
			if ((inputDate.length()==10) && !((slash1==2) || (slash2==5)))
			{
				isGoodDay = false;
				Log.w("GeorgiePhone", "GeorgieReminders: failed validation (9)");
			}
			else
			{
				// The country decides the field order: "US" reads month then day, every other
				// country reads day then month. Both write validatedDateString day first.
				if (ALSHelper.getConfiguredForCountry().equals("US")) 
				{
					// US format: month first, then day
					try 
					{
						if (slash1 == 1)
						{
							// Example "12/25" with US order: slash1 is 2, so this block is skipped
							// and the two-digit block below takes day = 25 and month = 12; with no
							// second slash the year stays current.
							day = Integer.valueOf(inputDate.substring(2, slash2 > -1 ? slash2 : inputDate.length()));
							mon = Integer.valueOf(inputDate.substring(0, 1));
							if (slash2==3)
							{
								year = Integer.valueOf(inputDate.substring(4));
							}
							if (slash2==4)
							{
								year = Integer.valueOf(inputDate.substring(5));
							}
						}
						if (slash1 == 2)
						{
							day = Integer.valueOf(inputDate.substring(3, slash2 > -1 ? slash2 : inputDate.length()));
							mon = Integer.valueOf(inputDate.substring(0, 2));
							if (slash2==4)
							{
								year = Integer.valueOf(inputDate.substring(5));
							}
							if (slash2==5)
							{
								year = Integer.valueOf(inputDate.substring(6));
							}
						}
					}
					catch (Exception ex)
					{
						return false;
					}
				}
				else
				{
					// Other countries: day first, then month
					try 
					{
						if (slash1 == 1)
						{
							// Example "5/3" in day-first order: day = 5 from index 0, and because
							// the length is 3 the month is the single character at index 2, which
							// is 3.
							day = Integer.valueOf(inputDate.substring(0, 1));
							if ((inputDate.length()==3) || (slash2==3))
							{
								mon = Integer.valueOf(inputDate.substring(2, 3));
							}
							if ((inputDate.length()==4) || (slash2==4))
							{
								mon = Integer.valueOf(inputDate.substring(2, 4));
							}
							if (slash2==3)
							{
								year = Integer.valueOf(inputDate.substring(4));
							}
							if (slash2==4)
							{
								year = Integer.valueOf(inputDate.substring(5));
							}
						}
						if (slash1 == 2)
						{
							// Example "31/4": day = 31, the length of 4 makes the month the
							// character at index 3, which is 4; the table check below then rejects
							// it, since April has 30 days in both tables.
							day = Integer.valueOf(inputDate.substring(0, 2));
							if ((inputDate.length()==4) || (slash2==4))
							{
								mon = Integer.valueOf(inputDate.substring(3, 4));
							} 
							if ((inputDate.length()==5) || (slash2==5))
							{
								mon = Integer.valueOf(inputDate.substring(3, 5));
							} 
							if (slash2==4)
							{
								year = Integer.valueOf(inputDate.substring(5));
							}
							if (slash2==5)
							{
								year = Integer.valueOf(inputDate.substring(6));
							}
						}
					}
					catch (Exception ex)
					{
						Log.w("GeorgiePhone", "GeorgieReminders: failed validation (10)");
						return false;
					}

				}
				
				// Checking the month range here keeps the month usable as an index into the day
				// tables below, since mon is never outside 1 to 12 when the tables are read.
				if (mon < 1 || mon > 12 || day < 1) 
				{
					isGoodDay = false;
					Log.w("GeorgiePhone", "GeorgieReminders: failed validation (11)");
				} 
				else 
				{
					// years below 2000 are taken as offsets from 2000
					if (year < 2000) {
						// Example: a typed year of 7 becomes 2007; a four-digit year such as 2030
						// is left unchanged.
						year += 2000;
					}
					// check for Leap Year
					if (((year % 4 == 0) && (year % 100 != 0))
							|| (year % 1000 == 0)) {
						isLeap = true;
					} else {
						isLeap = false;
					}
					// check for valid day
					if (isLeap) {
						// isLeap picks which table caps the day; a day above that month's limit
						// returns false without touching validatedDateString.
						if (day > monleap[mon]) {
							Log.w("GeorgiePhone", "GeorgieReminders: failed validation (12)");
							return false;
						}
					} 
					else 
					{
						if (day > monyear[mon]) 
						{
							Log.w("GeorgiePhone", "GeorgieReminders: failed validation (13)");
							return false;
						}
					}
					// Always day/month/year with at least two digits per field. For example, "5/3"
					// in day-first order gives "05/03/" followed by the current year.
					validatedDateString = String.format("%02d",day) + "/" + String.format("%02d",mon) + "/" + String.format("%02d",year);
					Log.w("GeorgiePhone", "GeorgieReminders: passed validation " + validatedDateString);
				}
			}
		}
		// Reached for every path that did not return early; any failed shape or range check has
		// already set this to false.
		return isGoodDay;
	}

	/**
	 * Does nothing on null or empty text. Otherwise it speaks the character being removed, then
	 * the removed message, then drops that character and redraws the field with the cursor.
	 */
	private void deleteDigit()
	{
		if ((dateString!=null) && (dateString.length()>0))
		{
			// The last character is taken as a one-character string, so each match below compares
			// a whole string and at most one of them can succeed.
			String digit = dateString.substring(dateString.length()-1,dateString.length());
			if (digit.matches("0"))
			{
				ALSHelper.addSpeech(textToSpeech, "0");
			}
			if (digit.matches("1"))
			{
				ALSHelper.addSpeech(textToSpeech, "1");
			}
			if (digit.matches("2"))
			{
				ALSHelper.addSpeech(textToSpeech, "2");
			}
			if (digit.matches("3"))
			{
				ALSHelper.addSpeech(textToSpeech, "3");
			}
			if (digit.matches("4"))
			{
				ALSHelper.addSpeech(textToSpeech, "4");
			}
			if (digit.matches("5"))
			{
				ALSHelper.addSpeech(textToSpeech, "5");
			}
			if (digit.matches("6"))
			{
				ALSHelper.addSpeech(textToSpeech, "6");
			}
			if (digit.matches("7"))
			{
				ALSHelper.addSpeech(textToSpeech, "7");
			}
			if (digit.matches("8"))
			{
				ALSHelper.addSpeech(textToSpeech, "8");
			}
			if (digit.matches("9"))
			{
				ALSHelper.addSpeech(textToSpeech, "9");
			}
			if (digit.matches("/"))
			{
				ALSHelper.addSpeech(textToSpeech, getString(R.string.slashButtonSpoken));
			}
			// Spoken after the character, so the user hears which character went before hearing
			// that it was removed.
			ALSHelper.addSpeech(textToSpeech, getString(R.string.removedSpoken));
			dateString = dateString.substring(0, dateString.length()-1);
			btnDate.setText(dateString+"_");
			btnDate.setContentDescription(dateString);
		}
	}

	/**
	 * Fills the label arrays so that the array index equals the key number used by the touch
	 * handler: 0-9 digits, 10 and 11 blank AM/PM slots, 12 delete, 13 slash, 14 enter, 15 the date
	 * field.
	 */
	private void loadTextButtons()
	{
		
    	iconSize = ALSHelper.getButtonIconSize(); 
		// One font size and one typeface apply to every text key; the select and deselect methods
		// reapply them each time.
		fontSize = ALSHelper.getOptimumFontSize(1,5);
		typeFace = Typeface.createFromAsset(context.getAssets(),ALSPreferences.getTypeFace());
		showIcons = false;
		
		noOfButtons = 0;
		
		buttonDisplay[noOfButtons] = "0";
		buttonSpoken[noOfButtons] = "0";
		noOfButtons++;
		
		buttonDisplay[noOfButtons] = "1";
		buttonSpoken[noOfButtons] = "1";
		noOfButtons++;

		buttonDisplay[noOfButtons] = "2";
		buttonSpoken[noOfButtons] = "2";
		noOfButtons++;

		buttonDisplay[noOfButtons] = "3";
		buttonSpoken[noOfButtons] = "3";
		noOfButtons++;

		buttonDisplay[noOfButtons] = "4";
		buttonSpoken[noOfButtons] = "4";
		noOfButtons++;

		buttonDisplay[noOfButtons] = "5";
		buttonSpoken[noOfButtons] = "5";
		noOfButtons++;

		buttonDisplay[noOfButtons] = "6";
		buttonSpoken[noOfButtons] = "6";
		noOfButtons++;

		buttonDisplay[noOfButtons] = "7";
		buttonSpoken[noOfButtons] = "7";
		noOfButtons++;

		buttonDisplay[noOfButtons] = "8";
		buttonSpoken[noOfButtons] = "8";
		noOfButtons++;

		buttonDisplay[noOfButtons] = "9";
		buttonSpoken[noOfButtons] = "9";
		noOfButtons++;

		// Indexes 10 and 11 belong to the hidden AM and PM keys; single spaces keep them in the
		// index layout without showing anything.
		buttonDisplay[noOfButtons] = " ";
		buttonSpoken[noOfButtons] = " ";
		noOfButtons++;

		buttonDisplay[noOfButtons] = " ";
		buttonSpoken[noOfButtons] = " ";
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.deleteButtonDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.deleteButtonSpoken);
		noOfButtons++;

		buttonDisplay[noOfButtons] = "/";
		buttonSpoken[noOfButtons] = getString(R.string.slashButtonSpoken);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.enterButtonDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.enterButtonSpoken);
		noOfButtons++;

		// The date field's slot is empty because its text always comes from dateString; a press on
		// it with fewer than three characters therefore appends nothing.
		buttonDisplay[noOfButtons] = "";
		buttonSpoken[noOfButtons] = "";
		noOfButtons++;

	}
	
	private void loadImageButtons()
	{
	}
	
	/**
	 * Reports the window's accessibility event as handled without adding anything to it.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) 
	{
		return true;
	}

    
	/**
	 * Passes each key event on to the normal handling, then reports it as consumed whatever that
	 * handling returned.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		super.dispatchKeyEvent(event);
		return true;
	}
	
	
	/**
	 * A long press on home is consumed here; every other long press keeps the default handling.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode,  KeyEvent event) 
	{
		if (keyCode==KeyEvent.KEYCODE_HOME)
		{
			return true;
		}
		else
		{
			return super.onKeyLongPress(keyCode, event);
		}
	}

	/**
	 * Search and volume key presses are swallowed, and back cancels; key repeats of these keys,
	 * and all other keys, go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
		{
			// consumed
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			// Back returns RESULT_CANCELED with whatever was typed so far but no validated form,
			// then clears the static text.
			btnDate.setText(dateString);
			Intent i = new Intent();
			i.putExtra("dateString", dateString);
			dateString = "";
			setResult(RESULT_CANCELED,i);
			finish();
		}		
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				&& event.getRepeatCount() == 0) 
		{
			// consumed
		} 
		else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Static because it works only on static fields. Called from onCreate and again from onResume,
	 * so changes to the preferences are picked up whenever the activity returns to the front.
	 */
	private static void setPhone()
	{
		
		//Colours from preferences
		colorScheme = ALSPreferences.getColorScheme();
		// With brightness "Off", text and background are set to the same black, so the keys show
		// no visible contrast.
		if (ALSPreferences.getBrightness().equals("Off"))
		{
			selectedTextColor=Color.BLACK;
			deselectedTextColor=Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		}
		else
		{
			selectedTextColor=ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor=ALSColors.deselectedTextColor[colorScheme];
			selectedBackground = ALSColors.selectedBackground[colorScheme];
			deselectedBackground = ALSColors.deselectedBackground[colorScheme];
		}

		WindowManager.LayoutParams layout = window.getAttributes();
		// Brightness levels are scaled to the window's 0-1 range; for example, a level of 255
		// gives full brightness and 51 gives 0.2.
		layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255f;
		window.setAttributes(layout);

		// Later code reads these values instead of calling the preferences again, which is why
		// setPhone has to run before the first touch.
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();


		if (!ALSPreferences.getVolume().matches("Match Device"))
		{
			if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		}

		// Only a deselected background of 0 (fully transparent) loads the background picture from
		// external storage; any other value, Color.BLACK included, gives a plain black background.
		if (deselectedBackground==0)
		{
			String backgroundImage = ALSPreferences.getBackgroundImage();
			if (backgroundImage!=null)
			{
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/Georgie/etc/"+backgroundImage); 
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
	 * Highlights one key. The index must be below noOfButtons; for example, 13 styles the slash
	 * key, while the navigation numbers 1000 and up would be ignored, which is why the touch
	 * handler never passes them here.
	 */
	private void setTextButtonSelected(TextView txtView, int buttonNo)
	{
		
		if (buttonNo < noOfButtons)
		{
			// The date field shows and speaks the typed text instead of its empty label.
			txtView.setText(txtView == btnDate ? dateString : buttonDisplay[buttonNo]);
			txtView.setContentDescription(txtView == btnDate ? dateString : buttonSpoken[buttonNo]);
			txtView.setTypeface(typeFace);
			txtView.setTextSize(fontSize);
			txtView.setTextColor(selectedTextColor);
			txtView.setBackgroundColor(selectedBackground);
			// Schemes 0, 5 and 15 to 19 get a themed drawable tinted with MULTIPLY; every other
			// scheme tints the view's existing background with the shared porterDuffMode.
			if (colorScheme==0)
			{
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				txtView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme==5)
			{
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				txtView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme==15)
			{
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				txtView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme==16)
			{
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				txtView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme==17)
			{
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				txtView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme==18)
			{
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				txtView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else if (colorScheme==19)
			{
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				txtView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			}
			else
			{
				// The fallback branch tints whatever background the view already has, so it relies
				// on an earlier setBackgroundColor having given the view a background.
				txtView.setPadding(2,0, 0, 0);
				txtView.getBackground().setColorFilter(selectedBackground, porterDuffMode);
			}
		}
	}

	/**
	 * Restores a key's normal look. For the date field it also rewrites the text without the
	 * trailing "_", which the entry methods add back after every change.
	 */
	private void setTextButtonDeselected(TextView txtView, int buttonNo)
	{
		if (buttonNo < noOfButtons)
		{
			if (txtView != btnDate)
			{
				txtView.setText(buttonDisplay[buttonNo]);
				txtView.setContentDescription(buttonSpoken[buttonNo]);
			}
			else
			{
				txtView.setText(dateString);
				txtView.setContentDescription(dateString);
			}
			txtView.setTypeface(typeFace);
			txtView.setTextSize(fontSize);
			txtView.setTextColor(deselectedTextColor);
			txtView.setBackgroundColor(deselectedBackground);
			if (colorScheme==0)
			{
				// Each themed branch resets the shared blend mode to DST, which the fallback
				// branches of the select and deselect methods read.
				porterDuffMode = PorterDuff.Mode.DST;
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if (colorScheme==5)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			}
			else if (colorScheme==15)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			}
			else if (colorScheme==16)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			}
			else if (colorScheme==17)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			}
			else if (colorScheme==18)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			}
			else if (colorScheme==19)
			{
				porterDuffMode = PorterDuff.Mode.DST;
				txtView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			}
			else
			{
				txtView.setPadding(2,0, 0, 0);
				txtView.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
			}
		}
	}


	/**
	 * Highlights delete or enter: schemes 0 and 5 switch to a yellow icon, the others to the plain
	 * icon, and the background then follows the same scheme table as the text keys.
	 */
	private void setImageButtonSelected(ImageButton imageView)
	{
		imageView.setBackgroundColor(selectedBackground);
		if (imageView.equals(btnDelete)) {
			if ((colorScheme==0) || (colorScheme==5)) 
  			{
  				imageView.setContentDescription(getString(R.string.deleteButtonSpoken));
  				btnDelete.setImageResource(R.drawable.ic_backspace_small_yellow);
  			}
  			else
  			{
  				imageView.setContentDescription(getString(R.string.deleteButtonSpoken));
  				btnDelete.setImageResource(R.drawable.ic_backspace_small);
  			}
		}
		if (imageView.equals(btnEnter)) {
			if ((colorScheme==0) || (colorScheme==5)) 
  			{
  				imageView.setContentDescription(getString(R.string.enterButtonSpoken));
  				btnEnter.setImageResource(R.drawable.ic_enter_yellow);
			}
  			else
  			{
  				imageView.setContentDescription(getString(R.string.enterButtonSpoken));
  				btnEnter.setImageResource(R.drawable.ic_enter);
  			}
		}
		// Unlike the text keys, the fallback here always uses MULTIPLY instead of the shared
		// porterDuffMode.
		if (colorScheme==0)
		{
			imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			imageView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme==5)
		{
			imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			imageView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme==15)
		{
			imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			imageView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme==16)
		{
			imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			imageView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme==17)
		{
			imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			imageView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme==18)
		{
			imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			imageView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme==19)
		{
			imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			imageView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			imageView.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * Picks the idle icon colour for delete and enter by scheme (black for 2 and 4, yellow for 3,
	 * 6 and 8, brown for 9, blue for 7, plain otherwise), then restyles the background by the same
	 * scheme table as the text keys.
	 */
	private void setImageButtonDeselected(ImageButton imageView)
	{
		imageView.setBackgroundColor(deselectedBackground);
		if (imageView.equals(btnDelete)) {
  			imageView.setContentDescription(getString(R.string.deleteButtonSpoken));
			if ((colorScheme==4) || (colorScheme==2)) {
	  			btnDelete.setImageResource(R.drawable.ic_backspace_small_black);
			}
			else if ((colorScheme==3) || (colorScheme==6) || (colorScheme==8)) {
	  			btnDelete.setImageResource(R.drawable.ic_backspace_small_yellow);
			}
			else if (colorScheme==9) {
	  			btnDelete.setImageResource(R.drawable.ic_backspace_small_brown);
			}
			else if (colorScheme==7) {
	  			btnDelete.setImageResource(R.drawable.ic_backspace_small_blue);
			}
			else {
	  			btnDelete.setImageResource(R.drawable.ic_backspace_small);
			}
		}
		if (imageView.equals(btnEnter)) {
  			imageView.setContentDescription(getString(R.string.enterButtonSpoken));
			if ((colorScheme==4) || (colorScheme==2)) {
	  			btnEnter.setImageResource(R.drawable.ic_enter_black);
			}
			else if ((colorScheme==3) || (colorScheme==6) || (colorScheme==8)) {
	  			btnEnter.setImageResource(R.drawable.ic_enter_yellow);
			}
			else if (colorScheme==9) {
	  			btnEnter.setImageResource(R.drawable.ic_enter_brown);
			}
			else if (colorScheme==7) {
	  			btnEnter.setImageResource(R.drawable.ic_enter_blue);
			}
			else {
	  			btnEnter.setImageResource(R.drawable.ic_enter);
			}
		}
		
		if (colorScheme==0)
		{
			porterDuffMode = PorterDuff.Mode.DST;
            imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
		}
		else if (colorScheme==5)
		{
			porterDuffMode = PorterDuff.Mode.DST;
            imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
		}
		else if (colorScheme==15)
		{
			porterDuffMode = PorterDuff.Mode.DST;
            imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
		}
		else if (colorScheme==16)
		{
			porterDuffMode = PorterDuff.Mode.DST;
            imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
		}
		else if (colorScheme==17)
		{
			porterDuffMode = PorterDuff.Mode.DST;
            imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
		}
		else if (colorScheme==18)
		{
			porterDuffMode = PorterDuff.Mode.DST;
            imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
		}
		else if (colorScheme==19)
		{
			porterDuffMode = PorterDuff.Mode.DST;
            imageView.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
		}
		else
		{
			imageView.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
		}
	}

	
	/**
	 * Runs on nearly every touch event, so it must stay cheap and must leave all sixteen indexed
	 * keys plus the home and close buttons in their idle state.
	 */
	private void setAllButtonsDeselected()
	{
		setTextButtonDeselected(btn0,0);
			setTextButtonDeselected(btn1,1);
			setTextButtonDeselected(btn2,2);
			setTextButtonDeselected(btn3,3);
			setTextButtonDeselected(btn4,4);
			setTextButtonDeselected(btn5,5);
			setTextButtonDeselected(btn6,6);
			setTextButtonDeselected(btn7,7);
			setTextButtonDeselected(btn8,8);
			setTextButtonDeselected(btn9,9);
			setTextButtonDeselected(btnAM,10);
			setTextButtonDeselected(btnPM,11);
			setImageButtonDeselected(btnDelete);
			setTextButtonDeselected(btnSlash,13);
			setTextButtonDeselected(btnDate,15);
			setImageButtonDeselected(btnEnter);
			setHomeButton();
			setCloseButton();
	}

	private void setHomeButton()
	{
		btnHome.setVisibility(View.VISIBLE);
	}

	private void setCloseButton()
	{
		btnClose.setVisibility(View.VISIBLE);
	}

	private void setPreviousButton(ImageButton imgBtn, int btnNumber)
	{
	}

	private void setNextButton(ImageButton imgBtn, int btnNumber)
	{
	}

	/**
	 * Starts the press timing for the key in thisButtonNo. Speech feedback speaks the label and
	 * waits for onUtteranceCompleted; Accessibility marks the speech as finished at once; every
	 * other mode marks it finished and starts the long-press timer straight away.
	 */
	public void buttonDown(float X, float Y) 
	{
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = X;
		downY = Y;
		final HashMap<String, String> params = new HashMap<String, String>();
		// The spoken label doubles as the utterance id, so onUtteranceCompleted is called for this
		// utterance.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,thisButtonSpeech);
		if (feedbackType.equals("Speech")) 
		{
			if (textToSpeech != null)
			{
			  textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
			  // QUEUE_FLUSH drops any earlier label, so sliding across keys only completes the
			  // last one announced.
			  textToSpeech.setOnUtteranceCompletedListener(this);
			}
		} 
		else if (feedbackType.equals("Accessibility")) 
		{
	  		// No timer in Accessibility mode; a release after the activation period still acts
	  		// through buttonUp.
	  		speechFinishedTime = Calendar.getInstance();
		} 
		else //Click, None, Beep, Vibrate 
		{
	  		speechFinishedTime = Calendar.getInstance();
	  		startButtonPressTimer();
		}
	}

	
	/**
	 * Called when TTS completes an utterance
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) 
	{
		// Marks the moment the key's name finished playing; buttonUp measures the hold from here,
		// not from the first touch.
		speechFinishedTime = Calendar.getInstance();
  		startButtonPressTimer();
	}
	
	/**
	 * Only one timer runs at a time: a running one is cancelled before a new one starts, so a
	 * quick slide to another key restarts the wait.
	 */
	private void startButtonPressTimer()
	{
		if ((alsButtonPressTimer != null) && (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING))
		{
			alsButtonPressTimer.cancel(true);
		}
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
	}

	private ALSButtonPressTimer alsButtonPressTimer = null;
	
	/**
	 * Acts only once speechFinishedTime is set. Click and None act at once; the other modes need
	 * the finger held past the activation period after the speech ended. For example, with a 1000
	 * ms period, lifting 1200 ms after the name finished presses the key, while lifting after 500
	 * ms does nothing.
	 */
	private void buttonUp(float X, float Y) 
	{
		buttonUpTime = Calendar.getInstance();
		if (speechFinishedTime != null)
		{
			if (feedbackType.equals("Click") || feedbackType.equals("None") || (buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >  ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())))
			{
				if (thisButtonNo == 1000) //Home
				{
					homePage();
				}
				else if (thisButtonNo == 1001) //Prev
				{
					previousPage();
				}
				else if (thisButtonNo == 1002) //Next
				{
					nextPage();
				}
				else if (thisButtonNo == 1003) //Close
				{
					closePage();
				}
				else if (thisButtonNo > -1)
				{
					// The date field submits only when at least three characters are typed;
					// otherwise it passes its empty label and nothing is added.
					georgieButtonPressed(thisButtonNo == 15 && dateString.length() >= 3 ? dateString : buttonDisplay[thisButtonNo]);
				}
			}
			// Clearing speechFinishedTime makes any later release ignored until a new press has
			// been announced.
			upX = 0f;
			downX = 0f;
			upY = 0f;
			downY = 0f;	
			speechFinishedTime = null;
		}
	}

	
	/**
	 * Async Task to check for long press by delaying for x milliseconds
	 *
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> 
	{
		/**
		 * Waits one activation period off the main thread; an interruption, such as from
		 * cancel(true), returns 0 so onPostExecute does nothing.
		 */
		@Override
		protected Integer doInBackground(final String... args) 
		{
			try 
			{
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			} 
			catch (final InterruptedException e) 
			{
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(final Integer result) 
		{
			// Signals that the hold is long enough: it needs a key still selected, one finger
			// down, a full period since the speech ended, and any feedback type other than None;
			// Vibrate vibrates, Speech and Beep reapply the volume.
			final Calendar now = Calendar.getInstance();
			if ((speechFinishedTime != null) && (thisButtonNo != -1) && (result == 1) && (noOfFingers == 1) && (now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >=  ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) && !feedbackType.equals("None")) 
			{ 
				if (feedbackType.equals("Vibrate") && (vibrator != null))
				{
					vibrator.vibrate(ALSSettings.getVibrationDuration());
				}
				if (feedbackType.equals("Speech")|| feedbackType.equals("Beep"))
				{
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 4);
				}


			}
		}
	}

	
	private void imageButtonPressed(ImageButton ibtn) 
	{
		if (ibtn.equals(btnDelete))
		{
			deleteDigit();
		}
		if (ibtn.equals(btnEnter))
		{
			btnDate.setText(dateString);
			Intent i = new Intent();
			i.putExtra("dateString", dateString);
			dateString = "";
			setResult(RESULT_OK,i);
			finish();
		}
	}

	public void previousPage()
	{
	}

	public void nextPage()
	{
	}

	
	private void btnPreviousPressed()
	{
		
	}
	
	private void btnNextPressed()
	{
		
	}
	
	/**
	 * Looks for a home-screen activity belonging to one of the three packages and launches the
	 * first one found in the list, then finishes this activity with no result whether or not a
	 * match was found.
	 */
	private void homePage()
	{
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ActivityInfo ai;
		PackageManager pm = getPackageManager();
		List<ResolveInfo> lri;     
		Intent i = null;
		lri = pm.queryIntentActivities(intent,0);
		ResolveInfo[] temp = {};
		temp = lri.toArray(temp);     
		// The list order from the package manager decides which package wins when more than one is
		// installed; the break stops at the first match.
		for (int k=0;k<temp.length;k++)
		{
		    ai=temp[k].activityInfo;
		    if (ai.packageName.equals("net.telverel.GeorgiePhone"))
		    {
		        i=new Intent(Intent.ACTION_MAIN);
		        i.addCategory(Intent.CATEGORY_LAUNCHER);
		        i.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        break;
		    }
		    else if (ai.packageName.equals("net.telverel.GeorgieLite"))
		    {
		        i=new Intent(Intent.ACTION_MAIN);
		        i.addCategory(Intent.CATEGORY_LAUNCHER);
		        i.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        break;
		    }
		    else if (ai.packageName.equals("net.telverel.GeorgieLauncher"))
		    {
		        i=new Intent(Intent.ACTION_MAIN);
		        i.addCategory(Intent.CATEGORY_LAUNCHER);
		        i.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        break;
		    }        
		}
		if (i != null)
		{
			ALSInputDateActivity.this.startActivity(i);
		}                 
		// Cleared before finishing because the typed text is static and would otherwise reappear
		// in the next launch.
		dateString = "";
    	finish();
	}
	
	/**
	 * Cancels without returning any typed text; the result intent carries no extras.
	 */
	private void closePage()
	{
		Intent i = new Intent();
		dateString = "";
		setResult(RESULT_CANCELED,i);
		finish();
	}

	/**
	 * Any returning child activity causes the speech engine to be rebuilt, and its onInit then
	 * speaks the prompt again.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent callIntent) 
	{
		if (textToSpeech != null) textToSpeech.shutdown();
		textToSpeech = new TextToSpeech(this, this);
	}


	/** Activity Event Handler **/

	@Override
	protected void onResume() 
	{
		// Reapplies colours, brightness, volume and background so that preference changes made
		// while this activity was hidden take effect.
		super.onResume();
		setPhone();

	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		
	}

	@Override
	protected void onDestroy() 
	{
		// Releases the speech engine before the activity is torn down.
		if (textToSpeech != null) textToSpeech.shutdown();
		super.onDestroy();
	}

	/**
	 * Called to signal the completion of the TextToSpeech engine initialization.
	 */
	@Override
	public void onInit(final int status) 
	{
		// Runs once the engine is ready and speaks the prompt with dataName in the middle; the
		// status argument is not checked.
		ALSHelper.addSpeech(textToSpeech, getString(R.string.enterSpoken) + " " + dataName + " " + getString(R.string.onTheKeyboardSpoken));
	}

}
