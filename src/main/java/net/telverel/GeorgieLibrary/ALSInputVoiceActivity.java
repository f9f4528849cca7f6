/*
 * Collects one line of text by voice and hands it back to the calling activity. It speaks a prompt
 * naming the requested item, launches speech recognition once that prompt finishes, and shows the
 * result in a large text button, with a second button that clears it and prompts again. Settings
 * come through static helper objects loaded from a companion package's shared preferences. In
 * "Accessibility" feedback mode the buttons use ordinary click listeners. Otherwise a touch
 * listener on the background image hit-tests each button, gives spoken, beep or vibrate feedback
 * on press, and acts on lift only once the activation period has passed since that feedback ended.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ALSInputVoiceActivity extends Activity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

	/**
	 * Static, so it is visible to other classes; onDestroy clears it only while it still refers to
	 * this instance's engine.
	 */
	public static TextToSpeech textToSpeech = null;
	private static PhoneStateListener phoneStateListener;
	private static TelephonyManager telephonyManager;
	private static AudioManager audioManager = null;
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;

	private static int pageNumber = 0;
	private static ImageView imageView = null;
	private static int singleFontSize = 0;
	private static int doubleFontSize = 0;
	/**
	 * Button number under the finger on the previous touch event; ACTION_MOVE compares it with
	 * thisButtonNo to detect sliding onto a different button.
	 */
	private static int currentButtonNo = -1;
	/**
	 * Button under the current touch: -1 none, 0 the recognised text, 1 clear, 1000 home, 1003
	 * close.
	 */
	private static int thisButtonNo = -1;
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	private static String lastButton = "";
	public static TextView btnSpeech = null;
	public static TextView btnPrompt = null;
	private static ImageButton btnHome = null;
	private static ImageButton btnClose = null;
	private static ImageButton btnNext = null;
	private static ImageButton btnPrevious = null;
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int iconSize = 0;
	private static int margin = 10;
	/**
	 * Coordinates of the last press; downX is the start point for the two-finger left-swipe
	 * distance test.
	 */
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;
	
	private static Calendar buttonDownTime = null;
	/**
	 * Moment the press feedback ended. It stays null while a spoken label is still playing, and
	 * buttonUp ignores a lift until it is set.
	 */
	private static Calendar speechFinishedTime = null;
	private static Calendar buttonUpTime = null;
	private static Calendar lastButtonDownTime = null;
	
	/**
	 * True from a first-finger down until lift; a second finger sets twoFinger, which suppresses
	 * slide-to-select and enables the swipe check.
	 */
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;

	/**
	 * Index into the ALSColors arrays; schemes 0, 5 and 15 to 19 also select a matte button
	 * drawable.
	 */
	private static int colorScheme = 0;
	/**
	 * Shared tint mode for schemes without a matte drawable; it starts as DST_ATOP and
	 * setTextButtonDeselected switches it to DST whenever it styles a matte scheme.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

	private static Boolean optionsMenuDisplayed = false;
	private static Vibrator vibrator = null;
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


	// The string to return
	private static String textString = "";
	/**
	 * Text read aloud for slot 0; for phone numbers it holds the digits separated by spaces so
	 * each is spoken singly.
	 */
	private static String spokenString = "";

        /**
         * Request codes that onActivityResult uses to tell the in-library recogniser from the
         * system recogniser.
         */
        private static final int ACCESSIBLE_VOICE_RECOGNITION = 1;
        private static final int OTHER_VOICE_RECOGNITION = 2;


	/**
	 * Button arrays are sized for 20 entries, but loadTextButtons fills only slots 0 and 1.
	 */
	private static int maxButtons = 20;
	private static String[] buttonDisplay = new String [maxButtons];
	private static String[] buttonSpoken = new String [maxButtons];
	private static String[] buttonData = new String [maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	private static int noOfButtons = 0;
	/**
	 * This instance's own engine, kept apart from the static field so onDestroy can shut down
	 * exactly what this instance created.
	 */
	private TextToSpeech ownTextToSpeech = null;
	
	
	// Need handler for callbacks to the UI thread
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Give feedback once the button has been held for the activation period

			Calendar now = Calendar.getInstance();
			// Runs on the UI thread after a startButtonPressTimer thread has slept the activation
			// period; a press with no button under it (thisButtonNo -1) or feedback not yet
			// finished gives no signal.
			if (speechFinishedTime != null && thisButtonNo != -1)
			{
				// Only signals if the first finger is still down and more than the activation
				// period has elapsed since feedback ended, so a quick lift produces no beep or
				// vibration.
				if (oneFinger && (now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > alsSettings.getActivationPeriod(alsPreferences.getSpeed()))  
				{
					if (!feedbackType.equals("None"))
					{
						if (feedbackType.equals("Vibrate"))
						{
							Vibrator vibrator;
							vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE); 
							vibrator.vibrate(alsSettings.getVibrationDuration());
						}
						if (feedbackType.equals("Speech") || feedbackType.equals("Beep"))
						{	
							// Setting the music stream volume with FLAG_PLAY_SOUND makes the
							// system play its volume tone, which serves as the beep for both
							// "Speech" and "Beep" modes.
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
						}
					}
				}
			}
		}
	};

	

	
	/**
	 * Fills the two button slots: slot 0 shows the current recognised text and slot 1 the clear
	 * label, leaving noOfButtons at 2; setButtons must run afterwards to draw them.
	 */
	private void loadTextButtons() {
		iconSize = alsHelper.getButtonIconSize();
		// Font size is computed for a single line of text, given the configured number of buttons.
		fontSize = alsHelper.getOptimumFontSize(1, alsPreferences.getNoOfButtons());
		typeFace = Typeface.createFromAsset(context.getAssets(), alsPreferences.getTypeFace());
		// Save button info to the button arrays
		noOfButtons = 0;
		// Slot 0 starts with whatever textString holds; onActivityResult later overwrites slot 0
		// with each recognition result.
		buttonDisplay[noOfButtons] = textString;
		buttonSpoken[noOfButtons] = spokenString;
		noOfButtons = noOfButtons + 1;
		
		buttonDisplay[noOfButtons] = getString(R.string.clearButtonDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.clearButtonSpoken);
		noOfButtons = noOfButtons + 1;
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// dataName is spoken inside the prompt and dataType selects the phone-number or
		// web-address normalisation in onActivityResult; without extras both keep their previous
		// static values.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) 
		{
			dataName = bundle.getString("dataName");
			dataType = bundle.getString("dataType");
		}

		setContentView(R.layout.alsvoiceinput);
		context = this;
		window = getWindow();
		resources = this.getResources();
		alsHelper = new ALSHelper(context);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ALSHelper.setScreenResolution(metrics.heightPixels, metrics.widthPixels);

		Context contextGeorgie = this;
		
		// Tries three companion package names in order and uses the first one installed; if none
		// is found, preferences are read from this activity's own context.
		try { 
			contextGeorgie = createPackageContext("net.telverel.GeorgieLite", Context.CONTEXT_IGNORE_SECURITY); 
		} catch (PackageManager.NameNotFoundException e) { 
			try { 
				contextGeorgie = createPackageContext("net.telverel.GeorgieLauncher", Context.CONTEXT_IGNORE_SECURITY); 
			} catch (PackageManager.NameNotFoundException e2) { 
				try { 
					contextGeorgie = createPackageContext("net.telverel.GeorgiePhone", Context.CONTEXT_IGNORE_SECURITY); 
				} catch (PackageManager.NameNotFoundException e3) { 
					
				} 
			} 
		} 
        // gets a reference to the shared preferences 
        SharedPreferences prefs = contextGeorgie.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);		   
        
        // All three helpers share the same preferences object, so a value saved through
        // ALSPreferences is also seen by ALSSettings.
        alsPreferences = new ALSPreferences(prefs);
        alsSettings = new ALSSettings(prefs);
        alsColors = new ALSColors();

		// Dismisses the keyguard and keeps the screen on, so the voice prompt and recognition can
		// run without unlocking.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
		keyguardLock.disableKeyguard();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (!alsPreferences.getVolume().matches("Match Device"))
		{
			if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		}

		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE); 
		textToSpeech = new TextToSpeech(this, this);
		ownTextToSpeech = textToSpeech;
		// Margin is 2 percent of screen width, for example 9 pixels on a 480-pixel-wide screen.
		margin = ALSHelper.getScreenWidth() / 50;


		// Prompt text uses the one-line size and recognised text the two-line size, both in a
		// bundled bold font instead of the preference typeface.
		singleFontSize = alsHelper.getOptimumFontSize(1, alsPreferences.getNoOfButtons());
		doubleFontSize = alsHelper.getOptimumFontSize(2, alsPreferences.getNoOfButtons());
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/TiresiasBold.ttf");
		imageView = (ImageView) findViewById(R.id.alsvoiceinput);
		btnSpeech = (TextView) findViewById(R.id.btnSpeech);

		btnSpeech.setTextSize(doubleFontSize);
		btnSpeech.setTypeface(tf);

		btnPrompt = (TextView) findViewById(R.id.btnPrompt);

		btnPrompt.setTextSize(singleFontSize);
		btnPrompt.setTypeface(tf);

		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(getString(R.string.homeButtonSpoken));

		btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(getString(R.string.closeButtonSpoken));

		// Next and previous paging are disabled and hidden because only two text buttons exist.
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setClickable(false);
		btnNext.setLongClickable(false);
		btnNext.setVisibility(ImageButton.INVISIBLE);

		btnPrevious = (ImageButton) findViewById(R.id.btnNext);
		btnPrevious.setClickable(false);
		btnPrevious.setLongClickable(false);
		btnPrevious.setVisibility(ImageButton.INVISIBLE);

		// Order matters: loadTextButtons fills the labels, setPhone reads colours and
		// feedbackType, and setButtons draws with both.
		loadTextButtons();
		setPhone();
		setButtons(0);

		// With system accessibility off the level is 1. When it is on, API 14 and later force
		// "Accessibility" feedback and save it, overriding what setPhone read; older versions keep
		// the stored feedback type at level 2.
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(),Settings.Secure.ACCESSIBILITY_ENABLED,0);
		if (isAccessibilityEnabled == 0)
		{
			ALSHelper.setAccessibilityLevel(1);
			alsPreferences.savePreferences();
		} 
		else
		{
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				ALSHelper.setAccessibilityLevel(3);
				alsPreferences.setFeedbackType("Accessibility");
				feedbackType = "Accessibility";
				alsPreferences.savePreferences();
			}
			else
			{
				ALSHelper.setAccessibilityLevel(2);
			}
		}

		// feedbackType decides the input model: click listeners for accessibility services, or raw
		// touch handling on the background image with the buttons made non-clickable so touches
		// reach it.
		if (feedbackType.equals("Accessibility"))
		{
			btnSpeech.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					textButtonPressed(btnSpeech);
				}
			});
			
			btnPrompt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					textButtonPressed(btnPrompt);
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
		else
		{
			btnSpeech.setClickable(false);
			btnSpeech.setLongClickable(false);
			btnPrompt.setClickable(false);
			btnPrompt.setLongClickable(false);
			btnHome.setClickable(false);
			btnHome.setLongClickable(false);
			btnClose.setClickable(false);
			btnClose.setLongClickable(false);

			imageView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					final int action = event.getAction();
					final int x = (int) event.getX();
					final int y = (int) event.getY();
					int[] screenPos = new int[2];
					int actionCode;
					actionCode = action & MotionEvent.ACTION_MASK;

					// Determine which button has been pressed
					thisButtonNo = -1;
					// Each rectangle test below can overwrite the result of an earlier one, so
					// where views overlap the last match (close, then home, then prompt, then
					// text) wins.
					thisButtonDisplay = "";
					thisButtonSpeech = "";
					// The touch point is compared against each view's rectangle from
					// getLocationOnScreen, spanning left to left plus width and top to top plus
					// height inclusive.
					btnSpeech.getLocationOnScreen(screenPos);
					int left = screenPos[0];
					int right = screenPos[0] + btnSpeech.getWidth();
					int top = screenPos[1];
					int bottom = screenPos[1] + btnSpeech.getHeight();
					if (left <= x && x <= right && top <= y && y <= bottom)
					{
						thisButtonNo = 0;
						thisButtonDisplay = buttonDisplay[0];
						thisButtonSpeech = buttonSpoken[0];
						setAllButtonsDeselected();
						setTextButtonSelected(btnSpeech, thisButtonNo);
					}

					btnPrompt.getLocationOnScreen(screenPos);
					left = screenPos[0];
					right = screenPos[0] + btnPrompt.getWidth();
					top = screenPos[1];
					bottom = screenPos[1] + btnPrompt.getHeight();
					if (left <= x && x <= right && top <= y && y <= bottom)
					{
						thisButtonNo = 1;
						thisButtonDisplay = getString(R.string.clearButtonDisplay);
						thisButtonSpeech = getString(R.string.clearButtonSpoken);
						setAllButtonsDeselected();
						setTextButtonSelected(btnPrompt, thisButtonNo);
					}

					btnHome.getLocationOnScreen(screenPos);
					left = screenPos[0];
					right = screenPos[0] + btnHome.getWidth();
					top = screenPos[1];
					bottom = screenPos[1] + btnHome.getHeight();
					if (left <= x && x <= right && top <= y && y <= bottom)
					{
						// Home and close get no selected highlight; they are only cleared of any
						// text-button highlight.
						thisButtonNo = 1000;
						thisButtonDisplay = (getString(R.string.homeButtonDisplay));
						thisButtonSpeech = (getString(R.string.homeButtonSpoken));
						setAllButtonsDeselected();
					}

					btnClose.getLocationOnScreen(screenPos);
					left = screenPos[0];
					right = screenPos[0] + btnClose.getWidth();
					top = screenPos[1];
					bottom = screenPos[1] + btnClose.getHeight();
					if (left <= x && x <= right && top <= y && y <= bottom)
					{
						thisButtonNo = 1003;
						thisButtonDisplay = (getString(R.string.closeButtonDisplay));
						thisButtonSpeech = (getString(R.string.closeButtonSpoken));
						setAllButtonsDeselected();
					}

					// A first finger down announces the button and starts timing;
					// lastButtonDownTime is recorded but not read elsewhere in this class.
					if(actionCode == MotionEvent.ACTION_DOWN) {
						oneFinger = true;
						buttonDown (x, y);
						lastButtonDownTime = Calendar.getInstance();
					}

					// A second finger cancels any spoken feedback at once and marks the gesture as
					// two-finger.
					if(actionCode == MotionEvent.ACTION_POINTER_DOWN) {
						twoFinger = true;
						textToSpeech.stop();
					}				

					if(actionCode == MotionEvent.ACTION_MOVE) {
						if (!twoFinger)
						{
							// Sliding onto a different button, or off all buttons, restarts the
							// press as if the finger had just gone down there, so the new label is
							// announced and timing restarts.
							if (oneFinger && thisButtonNo != currentButtonNo)
							{
								buttonDown (x, y);
								lastButtonDownTime = Calendar.getInstance();
							}
						}
					}

					// Lifting the last finger clears highlights and runs buttonUp only if the
					// gesture stayed one-finger.
					if(actionCode == MotionEvent.ACTION_UP) {
						setAllButtonsDeselected();
						if (oneFinger) buttonUp (x, y);
						oneFinger = false;
					}

					// Lifting one of two fingers ends the gesture; the code below then leaves the
					// page if the finger moved left far enough.
					if(actionCode == MotionEvent.ACTION_POINTER_UP) {	
						twoFinger = false;
						oneFinger = false;

						// A two finger swipe leaves the page
						if(downX - x > ALSHelper.getScreenWidth() * alsSettings.getLeftSwipePercentage())
						{
							// The swipe distance is measured from the last buttonDown point; for
							// example, with a left-swipe percentage of 0.25 on a 480-pixel screen,
							// downX minus x must exceed 120 pixels.
							alsHelper.addSpeech(textToSpeech, getString(R.string.backToSpoken));
							buttonDownTime = buttonUpTime = Calendar.getInstance();
							textString = "";
							finish();
						}
					}

					// Saved so the next ACTION_MOVE can tell whether the finger has reached a new
					// button.
					currentButtonNo = thisButtonNo;
					return true;
				}
			});
		}
	}


	/**
	 * Re-reads all display, volume and mode preferences into the static fields; it is called from
	 * onCreate and again on each onResume, so changes made elsewhere take effect.
	 */
	private static void setPhone() {
		colorScheme = alsPreferences.getColorScheme();

		// Brightness "Off" makes text and backgrounds black; setHomeButton and setCloseButton also
		// hide the icons in this case.
		if (alsPreferences.getBrightness().equals("Off")) 
		{
			// Screen will be held asleep
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		} 
		else
		{
			// The colour scheme index selects parallel entries in the four ALSColors arrays.
			selectedTextColor = alsColors.selectedTextColor[colorScheme];
			deselectedTextColor = alsColors.deselectedTextColor[colorScheme];
			selectedBackground = alsColors.selectedBackground[colorScheme];
			deselectedBackground = alsColors.deselectedBackground[colorScheme];
		}

		//set the brightness of the background
		WindowManager.LayoutParams layout = window.getAttributes();
		// The brightness level is scaled from 0–255 to the window's 0–1 range, for example 128
		// gives about 0.5.
		layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255f;
		window.setAttributes(layout);

		// When the volume preference is "Match Device" the stream volume is left untouched;
		// otherwise it is set to the stored level if it differs.
		volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());

		// Set various properties into variables
		mode = alsPreferences.getMode();
		userLevel = alsPreferences.getUserLevel();
		feedbackType = alsPreferences.getFeedbackType();

		// set the volume for the page
		if (!alsPreferences.getVolume().matches("Match Device"))
		{
			if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		}

		// A background value of 0 is fully transparent, so only then is a background image looked
		// up; any opaque colour, including the all-black "Off" scheme, gives the view a black
		// background.
		if (deselectedBackground == 0)
		{
			// See if a background image has been supplied
			String backgroundImage = alsPreferences.getBackgroundImage();
			if (backgroundImage != null)
			{
				// Load the background image and create drawable
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
				// The image is decoded from a folder on external storage named by the preference.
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
	 * The page number is not used; both text buttons are drawn deselected and the icon visibility
	 * follows the brightness setting.
	 */
	private void setButtons(int pageNo) {
		setTextButtonDeselected(btnSpeech, 0);
		setTextButtonDeselected(btnPrompt, 1);
		setHomeButton();
		setCloseButton();
		return;
	}

	/**
	 * Draws one text button in the selected style from its slot in the button arrays; buttonNo
	 * must be 0 or 1.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo){
		button.setText(buttonDisplay[buttonNo]);
		button.setContentDescription(buttonSpoken[buttonNo]);
		button.setTypeface(typeFace);
		button.setTextSize(fontSize);
		button.setTextColor(selectedTextColor);
		button.setBackgroundColor(selectedBackground);
		button.setGravity(Gravity.CENTER);
		// Matte schemes replace the plain colour background with a drawable and multiply it by the
		// selected colour, which tints the drawable while keeping its shading.
		if (colorScheme == 0) // Blue
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme == 5) // Black
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme == 15) // Red
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme == 16) // Green
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme == 17) // Blue
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme == 18) // Orange
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else if (colorScheme == 19) // Pink
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			// Without a matte drawable, the ColorDrawable just created by setBackgroundColor is
			// filtered with the shared porterDuffMode.
			button.setPadding(2, 0, 0, 0);
			button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
		}
	}

	/**
	 * Same layout as the selected style, but with the deselected colours; matte schemes show the
	 * drawable untinted.
	 */
	private void setTextButtonDeselected(TextView button, int buttonNo){
		button.setText(buttonDisplay[buttonNo]);
		button.setContentDescription(buttonSpoken[buttonNo]);
		button.setTypeface(typeFace);
		button.setTextSize(fontSize);
		button.setTextColor(deselectedTextColor);
		button.setBackgroundColor(deselectedBackground);
		button.setGravity(Gravity.CENTER);
		if (colorScheme == 0) // Blue
		{
			// This assignment also changes the mode used later by setTextButtonSelected for
			// schemes that have no matte drawable.
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
		}
		else if (colorScheme == 5) // Black
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
		}
		else if (colorScheme == 15) // Red
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
		}
		else if (colorScheme == 16) // Green
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
		}
		else if (colorScheme == 17) // Blue
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
		}
		else if (colorScheme == 18) // Orange
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
		}
		else if (colorScheme == 19) // Pink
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

	/**
	 * Used before each new highlight so at most one text button appears selected.
	 */
	private void setAllButtonsDeselected() {
		setTextButtonDeselected(btnSpeech, 0);
		setTextButtonDeselected(btnPrompt, 1);
	}

	/**
	 * Home and close are hidden while brightness is "Off"; they remain touchable through the image
	 * hit test because their bounds are still measured.
	 */
	private void setHomeButton(){
		if (alsPreferences.getBrightness().equals("Off")) 
		{
			btnHome.setVisibility(ImageView.INVISIBLE);
		} 
		else
		{
			btnHome.setVisibility(ImageView.VISIBLE);
		}
	}

	private void setCloseButton(){
		if (alsPreferences.getBrightness().equals("Off")) 
		{
			btnClose.setVisibility(ImageView.INVISIBLE);
		} 
		else
		{
			btnClose.setVisibility(ImageView.VISIBLE);
		}
	}

	// Suppress accessibility event population so the screen reader does not speak over our own TTS
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;	  
	}

	/**
	 * optionsMenuDisplayed is never set true in this class, so the return announcement depends on
	 * other code setting it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && optionsMenuDisplayed)
		{
			alsHelper.newSpeech(textToSpeech, getString(R.string.backToSpoken));
			optionsMenuDisplayed = false;
		} 
	};


	/**
	 * Volume keys are always swallowed here; back cancels with an empty result; in "Simple" or
	 * "Restricted" mode home, search and menu are also consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Hardware volume keys are consumed
			return true;
		}

		// Back key is used to backtrack to the previous page
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Accessibility services announce navigation themselves, so only the other modes speak
			// the back message.
			if (!alsPreferences.getFeedbackType().equals("Accessibility"))
			{
				alsHelper.newSpeech(textToSpeech, getString(R.string.backToSpoken));
			}
	        Intent i = new Intent();
		    i.putExtra("textString", "");
		    textString = "";
	        setResult(RESULT_CANCELED, i);
			finish();
		}

		if (alsPreferences.getMode().equals("Simple") || alsPreferences.getMode().equals("Restricted"))
		{
			// Home key is used to return to the Launcher
			if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0) {
			    textString = "";
			    btnPrompt.setText(textString);
				finish();
				return true; // consume.
			}
			if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {return true;}
			if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {return true;}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Starts a press: clears speechFinishedTime and records the press point, then sets up feedback
	 * by type. "Speech" waits for onUtteranceCompleted, "Beep" and "Vibrate" start the hold timer
	 * now, and the remaining types count as finished immediately.
	 */
	public void buttonDown(float X, float Y) {
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = X;
		downY = Y;

		if (thisButtonNo != -1)
		{
			HashMap<String, String> myHashAlarm = new HashMap<String, String>();
			// The utterance id is the label itself, which lets onUtteranceCompleted tell a button
			// label apart from the recognition prompt.
			myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
			if (feedbackType.equals("Speech") && textToSpeech != null) 
			{
				if (thisButtonSpeech != null)
				{
					textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
					textToSpeech.setOnUtteranceCompletedListener(this);
				}
			}
			if (feedbackType.equals("Accessibility"))
			{	
				speechFinishedTime = Calendar.getInstance();
			}
			if (feedbackType.equals("Beep")) 
			{
				speechFinishedTime = Calendar.getInstance();
				startButtonPressTimer();
			}
			if (feedbackType.equals("Vibrate")) 
			{
				speechFinishedTime = Calendar.getInstance();
				startButtonPressTimer();
			}
			if (feedbackType.equals("None") || feedbackType.equals("Click"))
			{	
				speechFinishedTime = Calendar.getInstance();
			}
		}
	}

	/**
	 * Acts on the button under the finger when feedback has finished. Accessibility, None and
	 * Click act at once; Speech, Beep and Vibrate require more than the activation period since
	 * feedback ended, so a quick tap only hears the label.
	 */
	private void buttonUp(float X, float Y) {
		buttonUpTime = Calendar.getInstance();
		if (speechFinishedTime != null) 
		{
			// Example: with a 1000 ms activation period, a lift 600 ms after the label stopped
			// does nothing, and one 1200 ms after runs the button's action.
			if (feedbackType.equals("Accessibility") || feedbackType.equals("None") || feedbackType.equals("Click") || ((buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > alsSettings.getActivationPeriod(alsPreferences.getSpeed())))
			{
				if (thisButtonNo == 1000) { // navigate to Phone Home screen 
					homePage();
				} else if (thisButtonNo == 1003) { // close this page
					closePage();
				} 
				else 
				{
					if (thisButtonNo == 0) { // Selected the input text
				        // Returns the text currently shown in the text button as the "textString"
				        // extra with RESULT_OK.
				        Intent i = new Intent();
					    i.putExtra("textString", btnSpeech.getText().toString());
					    textString = "";
				        setResult(RESULT_OK, i);
				        finish();
					} else if (thisButtonNo == 1) { // Selected clear; prompt for new input
						// Clearing blanks the text and speaks the prompt again under its own
						// utterance id, so onUtteranceCompleted restarts recognition when it ends.
						btnSpeech.setText("");
						btnSpeech.setContentDescription("");
						HashMap<String, String> myHashAlarm = new HashMap<String, String>();
						myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, getString(R.string.speakSpoken) + " " + dataName+ " " + getString(R.string.afterTheBeepSpoken));
						textToSpeech.speak(getString(R.string.speakSpoken) + " " + dataName+ " " + getString(R.string.afterTheBeepSpoken), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                        // Start speech recognition as soon as the speech has finished
						textToSpeech.setOnUtteranceCompletedListener(this);
					} 
				}
			}
			// Reset only after a completed press; a lift ignored because speechFinishedTime was
			// null leaves the stored coordinates in place.
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			speechFinishedTime = null;
		}
	}
	
	/**
	 * Click-listener version of buttonUp for accessibility mode: the text button returns its text,
	 * and the prompt button clears and re-prompts only while it shows the clear label.
	 */
	private void textButtonPressed(TextView button) {
		if (button.equals(btnSpeech)) { // Selected the input text
	        Intent i = new Intent();
		    i.putExtra("textString", btnSpeech.getText().toString());
		    textString = "";
	        setResult(RESULT_OK, i);
	        finish();
		} else if (button.equals(btnPrompt) && button.getText().toString().equals(getString(R.string.clearButtonDisplay))) {
			btnSpeech.setText("");
			btnSpeech.setContentDescription("");
			HashMap<String, String> myHashAlarm = new HashMap<String, String>();
			myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, getString(R.string.speakSpoken) + " " + dataName+ " " + getString(R.string.afterTheBeepSpoken));
			textToSpeech.speak(getString(R.string.speakSpoken) + " " + dataName+ " " + getString(R.string.afterTheBeepSpoken), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
            // Start speech recognition as soon as the speech has finished
			textToSpeech.setOnUtteranceCompletedListener(this);
		} 
	}

	// Setup when the TextToSpeech has been completed
	public void onUtteranceCompleted(String utteranceId) {
		// The prompt utterance id is rebuilt the same way as in onInit and buttonUp, so any change
		// to that string must be made in all four places.
		if (utteranceId.equals(getString(R.string.speakSpoken) + " " + dataName + " "+ getString(R.string.afterTheBeepSpoken))) {
			startVoiceRecognitionActivity();
		} else {
			// Any other utterance is a button label, so its end starts the hold-to-activate
			// timing.
			speechFinishedTime = Calendar.getInstance();
			startButtonPressTimer();
		}
	}
	
	/**
	 * Each call starts a separate thread that sleeps the activation period and then messages the
	 * handler; overlapping presses can leave several timers pending, and the handler re-checks
	 * state when each one fires.
	 */
	private void startButtonPressTimer() {
		Thread thread = new Thread() {
			@Override
			public void run() {

				buttonPressTimer();
				// Send a message to the UI thread so it can update UI
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();   
	}

	private void buttonPressTimer(){
		try {
			// Wait for the activation period
			Thread.sleep(alsSettings.getActivationPeriod(alsPreferences.getSpeed()));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Finds a home-screen activity from one of three companion packages and starts it in a new
	 * task; the activity finishes whether or not one was found.
	 */
	private void homePage() {
		// Go to Phone Home screen or Launcher Home screen as appropriate
		Intent mainIntent = null;
		PackageManager pm  = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		ResolveInfo[] homeApps = new ResolveInfo[0];
		homeApps = list.toArray(homeApps);

		// Takes the first matching activity in the order the package manager returns them, not in
		// order of the three package names.
		for(int i = 0; i < homeApps.length; i++) {
			ResolveInfo ri = homeApps[i];
			ActivityInfo ai = ri.activityInfo;
			// See if this version of Georgie is running, and set the appropriate intent
			if (ai.packageName.equals("net.telverel.GeorgiePhone")){
				mainIntent = new Intent(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			} else
			// See if this version of Georgie is running, and set the appropriate intent
			if (ai.packageName.equals("net.telverel.GeorgieLite")){
				mainIntent = new Intent(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			} else
			// See if this version of Georgie is running, and set the appropriate intent
			if (ai.packageName.equals("net.telverel.GeorgieLauncher")){
				mainIntent = new Intent(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			}
		}

		if (mainIntent != null)
		{
			startActivity(mainIntent);
		}
		finish();
	}

	/**
	 * Cancels with an empty result intent, so the caller receives no "textString" extra.
	 */
	private void closePage() {
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
		finish();
	}

	/**
	 * Accessibility mode uses the in-library recogniser activity after flushing speech with an
	 * empty utterance; other modes use the system free-form recogniser with partial results and a
	 * 2000 ms end-of-speech silence.
	 */
	private void startVoiceRecognitionActivity() {
		// check to see if this is an accessibilty run and use Accessible voice recognition if necessary
		if (alsPreferences.getFeedbackType().equals("Accessibility"))
		{
			alsHelper.newSpeech(textToSpeech, "");
			Intent intent = new Intent(this,ALSInputVoiceTask.class);
			startActivityForResult(intent, ACCESSIBLE_VOICE_RECOGNITION);
		}
		else
		{
			Intent intentSpeech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intentSpeech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intentSpeech.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
			// The calling package name comes from ALSSettings rather than from this context.
			intentSpeech.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,alsSettings.getPackageName());
			// Wait up to 2 seconds before determining that response is complete
			int inputTimeout = 2000;
			intentSpeech.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", inputTimeout);
			// Ask for interim voice results
			intentSpeech.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS,true);
			startActivityForResult(intentSpeech, OTHER_VOICE_RECOGNITION);
		}
	}

	// Get the results back from the speech recognition activity and process
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Take the first string the recognizer thought it could have heard
		if (requestCode == OTHER_VOICE_RECOGNITION) {
			if (resultCode == RESULT_OK) {
				// The recogniser returns candidates with the most likely first; only the first is
				// used.
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				int i;
				i = 0;
				textString = matches.get(i);
				spokenString = textString;
				
				// if this is a phone number let's get the digits
				if (dataType != null)
				{
					if (dataType.equals("phoneNumber"))
					{
						// remove any spaces/
						textString = textString.replace(" ","");
						// "too" is replaced before "to" because "too" contains "to"; the reverse
						// order would turn "too" into "2o". Example: "555 too four" becomes
						// "555toofour", then "5552four", then "55524".
						textString = textString.replace("too", "2");
						textString = textString.replace("to", "2");
						textString = textString.replace("four", "4");
						textString = textString.replace("for", "4");
						spokenString = "";
						// Builds the spoken form one character at a time with trailing spaces, so
						// "55524" is read as "5 5 5 2 4 ".
						for(i = 0; i < textString.length(); i++)
						{
							spokenString = spokenString + textString.substring(i, i + 1) + " ";
						}
					}
					// Web addresses are lowercased and spaces removed, so "Example Dot Com"
					// becomes "exampledotcom".
					if (dataType.equals("webAddress"))
					{
						// remove any spaces and make lowercase
						textString = textString.toLowerCase();
						textString = textString.replace(" ","");
					}
				}

				// Slot 0 is updated as well as the view, because the setButtons and
				// setAllButtonsDeselected calls redraw from the arrays.
				thisButtonSpeech = textString;
				btnSpeech.setText(textString);
				buttonDisplay[0] = textString;
				buttonSpoken[0] = spokenString;
				btnSpeech.setContentDescription(textString);
		        
			} else if (resultCode == RESULT_CANCELED) {
		        // Cancelling recognition also cancels this activity, returning RESULT_CANCELED to
		        // its caller.
		        Intent i = new Intent();
		        setResult(RESULT_CANCELED, i);
				finish();
			}
		} else if (requestCode == ACCESSIBLE_VOICE_RECOGNITION) {
			if (resultCode == RESULT_OK) {
				// The in-library recogniser returns its text in a "textString" extra; an error is
				// reported as text starting with "Error".
				textString = data.getStringExtra("textString");
				spokenString = textString;
				
				// Check first to see if there was an error
				if (textString.startsWith("Error"))
				{
					alsHelper.addSpeech(textToSpeech, getString(R.string.noVoiceRecognitionSpoken));
					finish();
				}

				// if this is a phone number let's get the digits
				if (dataType != null)
				{
					if (dataType.equals("phoneNumber"))
					{
						// remove any spaces/
						textString = textString.replace(" ","");
						textString = textString.replace("too", "2");
						textString = textString.replace("to", "2");
						textString = textString.replace("four", "4");
						textString = textString.replace("for", "4");
						spokenString = "";
						for(int i = 0; i < textString.length(); i++)
						{
							spokenString = spokenString + textString.substring(i, i + 1) + " ";
						}
					}
					if (dataType.equals("webAddress"))
					{
						// remove any spaces and make lowercase
						textString = textString.toLowerCase();
						textString = textString.replace(" ","");
					}
				}
				// Unlike the system recogniser path, this path leaves thisButtonSpeech unchanged.
				btnSpeech.setText(textString);
				buttonDisplay[0] = textString;
				buttonSpoken[0] = spokenString;
				btnSpeech.setContentDescription(textString);
			} else if (resultCode == RESULT_CANCELED) {
		        Intent i = new Intent();
		        setResult(RESULT_CANCELED, i);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Restores the clear label that onPause blanked, then reapplies preferences and redraws
		// the buttons, which takes the label from slot 1.
		btnPrompt.setText(getString(R.string.clearButtonDisplay));
		setPhone();
		setButtons(0);
		return;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    // Blanking textString here means loadTextButtons in a later onCreate starts with an empty
	    // slot 0.
	    textString = "";
	    btnPrompt.setText(textString);
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static field is nulled only if it still points to this instance's engine, so a newer
		// instance's engine is left running.
		if (ownTextToSpeech != null) {
			ownTextToSpeech.shutdown();
			if (textToSpeech == ownTextToSpeech) {
				textToSpeech = null;
			}
			ownTextToSpeech = null;
		}
	}

	@Override
	public void onInit(int status) {
		// Speaks the prompt as soon as the engine reports initialisation; its utterance id is the
		// prompt text, which onUtteranceCompleted matches to start recognition.
		HashMap<String, String> myHashAlarm = new HashMap<String, String>();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, getString(R.string.speakSpoken) + " " + dataName+ " " + getString(R.string.afterTheBeepSpoken));
		textToSpeech.speak(getString(R.string.speakSpoken) + " " + dataName+ " " + getString(R.string.afterTheBeepSpoken), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
        // Start speech recognition as soon as the speech has finished
		textToSpeech.setOnUtteranceCompletedListener(this);
	}
}
