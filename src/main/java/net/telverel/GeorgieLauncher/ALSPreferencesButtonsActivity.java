/*
 * Shows a settings page where the user picks how many option buttons, one to seven, each page
 * holds, with the current choice carrying a checked icon. loadTextButtons fills parallel arrays
 * with the seven choices, setPhone copies colours, brightness, volume and page size from
 * preferences, and setButtons draws one page from them. With feedback type "Accessibility" the
 * buttons take plain clicks; otherwise a touch listener on the image view hit-tests each event,
 * speaks or clicks as a finger enters a button, and selects on lift after the activation period.
 * setNoOfButtons saves a choice, returns to the first page and redraws. All state sits in static
 * fields.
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

	/**
	 * Every field is static, so values outlive a single instance; onCreate reassigns the view,
	 * window and service references before setPhone or setButtons reads them.
	 */
	public class ALSPreferencesButtonsActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {
		/**
		 * Request code that onActivityResult treats as the text to speech data check; any other
		 * request code takes the branch that rebuilds the engine and redraws the page.
		 */
		private static final int RESULT_CHECK_TTS_DATA = 1;
		private static ContentResolver contentResolver = null;
		private static Context context = null;
		private static Window window = null;
		private static Resources resources = null;
		private static String screenNameSpoken = "";
		/**
		 * pageNumber is zero-based. lastPageNumber is updated by previousPage and nextPage, and
		 * onActivityResult restores the page from it.
		 */
		private static int pageNumber = 0, lastPageNumber = 0;
		private static ImageView imageView = null;
		/**
		 * Label and spoken text of whatever lies under the finger; the touch listener resets both
		 * to the "no button" strings at the start of every event.
		 */
		private static String thisButtonDisplay = "";
		private static String thisButtonSpeech = "";
		/**
		 * setButtons gives focus to this view at its end, so none of the option buttons holds
		 * focus after a redraw.
		 */
		private static TextView btnNoFocus = null;
		private static TextView btn1 = null;
		private static TextView btn2 = null;
		private static TextView btn3 = null;
		private static TextView btn4 = null;
		private static TextView btn5 = null;
		private static TextView btn6 = null;
		private static TextView btn7 = null;
		private static ImageButton btnHome = null;
		private static ImageButton btnClose = null;
		private static ImageButton btnPrevious = null;
		private static ImageButton btnNext = null;
		/**
		 * Counts the distinct buttons a single finger has entered during one gesture; ACTION_DOWN
		 * sets it to 1, each new button on ACTION_MOVE adds one, ACTION_UP clears it, and the
		 * press timer reads it.
		 */
		private static int buttonCount = 0;
		/**
		 * Only the hit test for the seventh slot multiplies by this constant; every other slot
		 * uses noOfButtonsPerPage.
		 */
		private static int maxButtonsPerPage = 7;					// maximum number of buttons on a page
		/**
		 * Page size, copied from the preferences in onCreate and in setPhone. It is the divisor in
		 * every page count, so it must be at least 1.
		 */
		private static int noOfButtonsPerPage = 5;
		/**
		 * currentButtonNo keeps the button last entered during a gesture. thisButtonNo is the hit
		 * for the current event: -1 for none, an option index from page and slot, or 1000 to 1003
		 * for home, previous, next and close.
		 */
		private static int currentButtonNo = -1;
		private static int thisButtonNo = -1;
		private static Typeface typeFace = null;
		private static int fontSize = 0;
		private static int iconSize = 0;
		private static Boolean showIcons = true;
		private static float downX = 0, downY = 0, upX = 0, upY = 0;
		/**
		 * speechFinishedTime being null means no activation window is open; buttonDown clears it,
		 * and either onUtteranceCompleted or buttonDown itself (outside "Speech" mode) sets it.
		 */
		private static Calendar buttonDownTime = null, speechFinishedTime = null, twoFingerDownTime = null, twoFingerUpTime = null, buttonUpTime = null;
		private static int noOfFingers = 0;
		/**
		 * twoFinger becomes true once a second pointer lands and stays true until the next
		 * ACTION_DOWN, which keeps buttonUp from firing at the end of a multi-finger gesture.
		 */
		private static Boolean oneFinger = false, twoFinger = false;
		private static int resumeCount = 0;
		/**
		 * Filter mode used by the fallback colour branch of both select and deselect. Any deselect
		 * under a matte scheme switches it to DST, and nothing in this class switches it back.
		 */
		private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
		private static Boolean optionsMenuDisplayed = false;
		public static ALSSettings alsSettings = null;
		public static ALSPreferences alsPreferences = null;
		public static ALSHelper alsHelper = null;
		public static ALSColors alsColors = null;
		/**
		 * Index into the ALSColors tables; setPhone reads it again on every call.
		 */
		private static int colorScheme = 0;												// setting from preferences
		/**
		 * These four colours come from the ALSColors tables at index colorScheme, or are all
		 * opaque black when brightness is "Off".
		 */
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
		 * The four arrays below are parallel with seven slots each; index n holds the choice for
		 * n+1 buttons per page.
		 */
		private static int maxButtons = 7;
		private static String[] buttonDisplay = new String[maxButtons];
		private static String[] buttonSpoken = new String[maxButtons];
		private static String[] buttonData = new String[maxButtons];
		private static Drawable[] buttonIcon = new Drawable[maxButtons];
		/**
		 * Number of filled slots; loadTextButtons always leaves it at 7.
		 */
		private static int noOfButtons = 0;
		
		/**
		 * Rebuilds all seven choices on every call, restarting at index 0. Each icon is a mutable
		 * ARGB_8888 copy of the decoded checked or blank resource, so each slot owns its own
		 * bitmap. Only the entry that equals the saved button count gets the checked icon: with a
		 * saved value of 3, index 2 is checked and the other six are blank. The font size is
		 * worked out for the current button count, so it changes whenever a new count is chosen.
		 */
		private void loadTextButtons() {
			iconSize = ALSHelper.getButtonIconSize();
			fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
			typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());
			screenNameSpoken = getString(R.string.buttonsScreenSpoken);
			// Restarting at 0 makes the array indices line up with the choices and leaves
			// noOfButtons at 7 when the method ends.
			noOfButtons = 0;
			buttonDisplay[noOfButtons] = getString(R.string.oneButtonDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.oneButtonSpoken);
			Bitmap bMap = null;
			if (ALSPreferences.getNoOfButtons() == 1) {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
			}
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bMap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;

			buttonDisplay[noOfButtons] = getString(R.string.twoButtonsDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.twoButtonsSpoken);
			if (ALSPreferences.getNoOfButtons() == 2) {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
			}
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bMap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;

			buttonDisplay[noOfButtons] = getString(R.string.threeButtonsDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.threeButtonsSpoken);
			if (ALSPreferences.getNoOfButtons() == 3) {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
			}
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bMap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;

			buttonDisplay[noOfButtons] = getString(R.string.fourButtonsDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.fourButtonsSpoken);
			if (ALSPreferences.getNoOfButtons() == 4) {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
			}
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bMap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;

			buttonDisplay[noOfButtons] = getString(R.string.fiveButtonsDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.fiveButtonsSpoken);
			if (ALSPreferences.getNoOfButtons() == 5) {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
			}
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bMap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;

			buttonDisplay[noOfButtons] = getString(R.string.sixButtonsDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.sixButtonsSpoken);
			if (ALSPreferences.getNoOfButtons() == 6) {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
			}
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bMap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;

			buttonDisplay[noOfButtons] = getString(R.string.sevenButtonsDisplay);
			buttonSpoken[noOfButtons] = getString(R.string.sevenButtonsSpoken);
			if (ALSPreferences.getNoOfButtons() == 7) {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
			}
			buttonIcon[noOfButtons] = new BitmapDrawable(resources, bMap);
			buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
			noOfButtons++;
		}

		/**
		 * Empty hook, called last in the non-TTS branch of onActivityResult.
		 */
		private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
		}

		/**
		 * Maps a clicked view to a count by matching its current text against each choice label,
		 * so the page offset needs no arithmetic here. The tests are independent ifs, and text
		 * that matches no label changes nothing.
		 */
		private void accessibilityButtonPressed(TextView button) {
			if (button.getText().toString().equals(getString(R.string.oneButtonDisplay))) {
				setNoOfButtons(1);
			}
			if (button.getText().toString().equals(getString(R.string.twoButtonsDisplay))) {
				setNoOfButtons(2);
			}
			if (button.getText().toString().equals(getString(R.string.threeButtonsDisplay))) {
				setNoOfButtons(3);
			}
			if (button.getText().toString().equals(getString(R.string.fourButtonsDisplay))) {
				setNoOfButtons(4);
			}
			if (button.getText().toString().equals(getString(R.string.fiveButtonsDisplay))) {
				setNoOfButtons(5);
			}
			if (button.getText().toString().equals(getString(R.string.sixButtonsDisplay))) {
				setNoOfButtons(6);
			}
			if (button.getText().toString().equals(getString(R.string.sevenButtonsDisplay))) {
				setNoOfButtons(7);
			}
		}

		/**
		 * Same label matching as accessibilityButtonPressed, fed with thisButtonDisplay from the
		 * touch path; the "no button" label matches none of the choices, so it does nothing.
		 */
		private void georgieButtonPressed(String button) {
			if (button.equals(getString(R.string.oneButtonDisplay))) {
				setNoOfButtons(1);
			}
			if (button.equals(getString(R.string.twoButtonsDisplay))) {
				setNoOfButtons(2);
			}
			if (button.equals(getString(R.string.threeButtonsDisplay))) {
				setNoOfButtons(3);
			}
			if (button.equals(getString(R.string.fourButtonsDisplay))) {
				setNoOfButtons(4);
			}
			if (button.equals(getString(R.string.fiveButtonsDisplay))) {
				setNoOfButtons(5);
			}
			if (button.equals(getString(R.string.sixButtonsDisplay))) {
				setNoOfButtons(6);
			}
			if (button.equals(getString(R.string.sevenButtonsDisplay))) {
				setNoOfButtons(7);
			}
		}

		/**
		 * Speaks the confirmation for the chosen count, saves it, then redraws. The page is reset
		 * first because the page size changes: on page 1 with 3 per page, a switch to 7 per page
		 * leaves only page 0, so page 1 would show nothing. refreshPage calls setPhone, which
		 * reloads noOfButtonsPerPage before setButtons lays out the page.
		 */
		private void setNoOfButtons(int no) {
			if (no == 1) {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.noOfButtons1Spoken));
			}
			if (no == 2) {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.noOfButtons2Spoken));
			}
			if (no == 3) {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.noOfButtons3Spoken));
			}
			if (no == 4) {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.noOfButtons4Spoken));
			}
			if (no == 5) {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.noOfButtons5Spoken));
			}
			if (no == 6) {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.noOfButtons6Spoken));
			}
			if (no == 7) {
				ALSHelper.addSpeech(textToSpeech, getString(R.string.noOfButtons7Spoken));
			}
			ALSPreferences.setNoOfButtons(no);
			ALSPreferences.savePreferences();
			pageNumber = 0;
			refreshPage();
		}

		/** Called when the activity is first created. */
		@SuppressWarnings("deprecation")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// The order matters: static references and preferences come first, then the window,
			// audio and speech setup, then the views, the accessibility level, the first page, and
			// last the input handlers chosen by feedback type.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.alsbuttons);											// set the content view from the ALS XML
			// Stored statically because loadTextButtons loads the typeface through it.
			context = this;
			window = getWindow();
			resources = getResources();
			alsHelper = new ALSHelper(this);
			// get the screen resolution
			DisplayMetrics displaymetrics = new DisplayMetrics();
			// The helper keeps this resolution; the two-finger swipe test later scales its
			// thresholds by ALSHelper.getScreenHeight().
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);
			
			// get preferences
			SharedPreferences sActivityPrefs = getSharedPreferences("GEORGIE_PREFERENCES", MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE);
			// ALSPreferences and ALSSettings both wrap the same SharedPreferences object.
			alsPreferences = new ALSPreferences(sActivityPrefs);
			alsSettings = new ALSSettings(sActivityPrefs);
			alsColors = new ALSColors();
			colorScheme = ALSPreferences.getColorScheme();	

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The brightness level is divided by 255 to give the 0 to 1 fraction the window
			// expects; a level of 255 gives 1.0 and a level of 51 gives 0.2.
			lp.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255;
			getWindow().setAttributes(lp);
			// disable the keyguard
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
			// The keyguard is disabled, and the flags below also let the window turn the screen on
			// and show above the lock screen.
			KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
			lock.disableKeyguard();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

			// The music stream is set only when it differs from the stored level, and with flags
			// 0, so no volume UI or sound appears.
			volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
			mode = ALSPreferences.getMode();
			userLevel = ALSPreferences.getUserLevel();
			feedbackType = ALSPreferences.getFeedbackType();
			noOfButtonsPerPage = ALSPreferences.getNoOfButtons(); 
			
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

	        // do not check for installation of text to speech - assumes that Georgie will only run on phones with text to speech engine installed.
			textToSpeech = new TextToSpeech(this, this);

	        // Assigns the same Resources object again; loadTextButtons and the colour methods read
	        // this field.
	        resources = this.getResources();
						
			// The touch listener in non-accessibility mode is attached to this image view, and
			// setPhone paints its background.
			imageView = (ImageView) findViewById(R.id.alsbuttons);				  			// get image view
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

			// set the accessibility level from the system accessibility settings
			isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
			// Without system accessibility the helper gets level 1. Otherwise, from Ice Cream
			// Sandwich on, it gets level 3 and the feedback type is forced to "Accessibility" and
			// saved; older systems get level 2.
			if (isAccessibilityEnabled == 0) {
				ALSHelper.setAccessibilityLevel(1);
				ALSPreferences.savePreferences();
			} else {
				enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					ALSHelper.setAccessibilityLevel(3);
					ALSPreferences.setFeedbackType("Accessibility");
					ALSPreferences.savePreferences();
				} else {
					ALSHelper.setAccessibilityLevel(2);
				} 
			}

			// setPhone runs before setButtons because it supplies the colours and page size that
			// setButtons uses. It also reloads feedbackType, so a type forced to "Accessibility"
			// above decides the branch that follows.
			pageNumber = 0;
			setPhone();
			loadTextButtons();
			setButtons(pageNumber);
			
			// This choice is made once per creation; a later change of feedback type takes effect
			// only when the activity is created again.
			if (feedbackType.equals("Accessibility")) {
				// Each option view passes itself, and its text decides which count is chosen.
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
			} else {
				// In the other modes the views take no clicks of their own, and all input goes
				// through the image view listener, which hit-tests screen coordinates.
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
				// Every event runs the hit test again from scratch. The buttons are checked in a
				// fixed order and a later match overwrites an earlier one, so thisButtonNo always
				// describes what lies under the finger for this event, including the lift.
				imageView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						int x1=0, x2=0, y1=0, y2=0, xpos=0, ypos=0;
						int[] screenpos = new int[2];
						int action = event.getAction();
						// Raw coordinates are screen-relative, which matches getLocationOnScreen
						// for the buttons.
						xpos = (int)event.getRawX();
						ypos = (int)event.getRawY();
						int motion = action & MotionEvent.ACTION_MASK;
						thisButtonNo = -1;
						thisButtonDisplay = getString(R.string.noButtonDisplay);
						thisButtonSpeech = getString(R.string.noButtonSpoken);
						btn1.getLocationOnScreen(screenpos);
						// Option buttons are narrowed by the margin on both sides: a button at x=0
						// with width 480 and margin 20 accepts x from 20 to 460. Home and close
						// use their full width.
						x1 = screenpos[0]+ALSSettings.getMargin();
						x2 = screenpos[0]+btn1.getWidth()-ALSSettings.getMargin();
						y1 = screenpos[1];									
						y2 = screenpos[1]+btn1.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							// Index is page times page size plus slot; on page 1 with 3 per page,
							// slot 0 gives index 3, the four-buttons choice. An index past the
							// last choice stays in thisButtonNo while the label keeps the "no
							// button" text.
							thisButtonNo = pageNumber*noOfButtonsPerPage+0;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn1, thisButtonNo);
							}
						}
						
						// Slots beyond the page size are skipped, matching the GONE state
						// setButtons gives them.
						if (noOfButtonsPerPage > 1) {
							btn2.getLocationOnScreen(screenpos);
							x1 = screenpos[0]+ALSSettings.getMargin();
							x2 = screenpos[0]+btn2.getWidth()-ALSSettings.getMargin();
							y1 = screenpos[1];									
							y2 = screenpos[1]+btn2.getHeight();
							if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
								thisButtonNo = pageNumber*noOfButtonsPerPage+1;
								if (thisButtonNo < noOfButtons) {
									thisButtonDisplay = buttonDisplay[thisButtonNo];
									thisButtonSpeech = buttonSpoken[thisButtonNo];
									setAllButtonsDeselected();
									setTextButtonSelected(btn2, thisButtonNo);
								}
							}
						}

						if (noOfButtonsPerPage > 2) {
							btn3.getLocationOnScreen(screenpos);
							x1 = screenpos[0]+ALSSettings.getMargin();
							x2 = screenpos[0]+btn3.getWidth()-ALSSettings.getMargin();
							y1 = screenpos[1];									
							y2 = screenpos[1]+btn3.getHeight();
							if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
								thisButtonNo = pageNumber*noOfButtonsPerPage+2;
								if (thisButtonNo < noOfButtons) {
									thisButtonDisplay = buttonDisplay[thisButtonNo];
									thisButtonSpeech = buttonSpoken[thisButtonNo];
									setAllButtonsDeselected();
									setTextButtonSelected(btn3, thisButtonNo);
								}
							}
						}

						if (noOfButtonsPerPage > 3) {
							btn4.getLocationOnScreen(screenpos);
							x1 = screenpos[0]+ALSSettings.getMargin();
							x2 = screenpos[0]+btn4.getWidth()-ALSSettings.getMargin();
							y1 = screenpos[1];									
							y2 = screenpos[1]+btn4.getHeight();
							if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
								thisButtonNo = pageNumber*noOfButtonsPerPage+3;
								if (thisButtonNo < noOfButtons) {
									thisButtonDisplay = buttonDisplay[thisButtonNo];
									thisButtonSpeech = buttonSpoken[thisButtonNo];
									setAllButtonsDeselected();
									setTextButtonSelected(btn4, thisButtonNo);
								}
							}
						}

						if (noOfButtonsPerPage > 4) {
							btn5.getLocationOnScreen(screenpos);
							x1 = screenpos[0]+ALSSettings.getMargin();
							x2 = screenpos[0]+btn5.getWidth()-ALSSettings.getMargin();
							y1 = screenpos[1];									
							y2 = screenpos[1]+btn5.getHeight();
							if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
								thisButtonNo = pageNumber*noOfButtonsPerPage+4;
								if (thisButtonNo < noOfButtons) {
									thisButtonDisplay = buttonDisplay[thisButtonNo];
									thisButtonSpeech = buttonSpoken[thisButtonNo];
									setAllButtonsDeselected();
									setTextButtonSelected(btn5, thisButtonNo);
								}
							}
						}

						if (noOfButtonsPerPage > 5) {
							btn6.getLocationOnScreen(screenpos);
							x1 = screenpos[0]+ALSSettings.getMargin();
							x2 = screenpos[0]+btn6.getWidth()-ALSSettings.getMargin();
							y1 = screenpos[1];									
							y2 = screenpos[1]+btn6.getHeight();
							if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
								thisButtonNo = pageNumber*noOfButtonsPerPage+5;
								if (thisButtonNo < noOfButtons) {
									thisButtonDisplay = buttonDisplay[thisButtonNo];
									thisButtonSpeech = buttonSpoken[thisButtonNo];
									setAllButtonsDeselected();
									setTextButtonSelected(btn6, thisButtonNo);
								}
							}
						}

						if (noOfButtonsPerPage > 6) {
							btn7.getLocationOnScreen(screenpos);
							x1 = screenpos[0]+ALSSettings.getMargin();
							x2 = screenpos[0]+btn7.getWidth()-ALSSettings.getMargin();
							y1 = screenpos[1];									
							y2 = screenpos[1]+btn7.getHeight();
							if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
								thisButtonNo = pageNumber*maxButtonsPerPage+6;
								if (thisButtonNo < noOfButtons) {
									thisButtonDisplay = buttonDisplay[thisButtonNo];
									thisButtonSpeech = buttonSpoken[thisButtonNo];
									setAllButtonsDeselected();
									setTextButtonSelected(btn7, thisButtonNo);
								}
							}
						}

						btnHome.getLocationOnScreen(screenpos);
						x1 = screenpos[0];
						x2 = screenpos[0]+btnHome.getWidth();
						y1 = screenpos[1];									
						y2 = screenpos[1]+btnHome.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							// 1000 to 1003 are the codes buttonUp dispatches to home, previous,
							// next and close.
							thisButtonNo = 1000;
							thisButtonDisplay = getString(R.string.homeButtonDisplay);
							thisButtonSpeech = getString(R.string.homeButtonSpoken);
							setAllButtonsDeselected();
						}

						// Previous is hit-tested only when it is shown, that is, on pages after
						// the first.
						if (pageNumber > 0) {
							btnPrevious.getLocationOnScreen(screenpos);
							x1 = screenpos[0]+ALSSettings.getMargin();
							x2 = screenpos[0]+btnPrevious.getWidth()-ALSSettings.getMargin();
							y1 = screenpos[1];									
							y2 = screenpos[1]+btnPrevious.getHeight();
							if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
								thisButtonNo = 1001;
								thisButtonDisplay = getString(R.string.previousButtonDisplay);
								thisButtonSpeech = getString(R.string.previousButtonSpoken);
								setAllButtonsDeselected();
							}
						}
						
						// The last page index is (noOfButtons-1)/noOfButtonsPerPage; with 7
						// choices and 3 per page that is 6/3 = 2, so next is tested only on pages
						// 0 and 1.
						if (pageNumber < (noOfButtons-1)/noOfButtonsPerPage) {
							btnNext.getLocationOnScreen(screenpos);
							x1 = screenpos[0]+ALSSettings.getMargin();
							x2 = screenpos[0]+btnNext.getWidth()-ALSSettings.getMargin();
							y1 = screenpos[1];									
							y2 = screenpos[1]+btnNext.getHeight();
							if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
								thisButtonNo = 1002;
								thisButtonDisplay = getString(R.string.nextButtonDisplay);
								thisButtonSpeech = getString(R.string.nextButtonSpoken);
								setAllButtonsDeselected();
							}
						}
						
						btnClose.getLocationOnScreen(screenpos);
						x1 = screenpos[0];
						x2 = screenpos[0]+btnClose.getWidth();
						y1 = screenpos[1];									
						y2 = screenpos[1]+btnClose.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = 1003;
							thisButtonDisplay = getString(R.string.closeButtonDisplay);
							thisButtonSpeech = getString(R.string.closeButtonSpoken);
							setAllButtonsDeselected();
						}

						// 0: one finger down on screen
						if (motion == MotionEvent.ACTION_DOWN) {
							// A new gesture starts with one finger, buttonCount at 1, and the down
							// position that the swipe test measures from; only a hit on a button
							// starts speech or a click.
							currentButtonNo = thisButtonNo;			
							noOfFingers = 1;
							twoFinger = false;
							downX = xpos;
							downY = ypos;
							buttonCount = 1;
							if (thisButtonNo > -1) {
								buttonDown(xpos, ypos);
								if (ALSPreferences.getFeedbackType().equals("Click")) {
									// The earcon is registered from the raw resource before each
									// play; queue mode 0 flushes whatever is playing.
									textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
									textToSpeech.playEarcon("clickdown", 0, null);
								}
							}
						}

						// 5: another finger touches the screen
						if (motion == MotionEvent.ACTION_POINTER_DOWN) {
							// A second pointer marks the gesture as multi-finger, which stops
							// one-finger moves and the lift selection.
							noOfFingers++;
							twoFinger = true;
						}

						// 2: finger moving up, down, left or right
						if (motion == MotionEvent.ACTION_MOVE && noOfFingers == 1) {
							// Speech or a click starts again only on entering a different button,
							// and each new button adds one to buttonCount. This earcon uses queue
							// mode 1, so it waits behind sound already playing.
							if (thisButtonNo > -1) {
								if (thisButtonNo != currentButtonNo) {
									currentButtonNo = thisButtonNo;
									buttonCount++;
									buttonDown(xpos, ypos);
									if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
										textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
										textToSpeech.playEarcon("clickdown", 1, null);
									}
								}	
							}
						}

						// 1: one finger lifted off screen
						if (motion == MotionEvent.ACTION_UP) {
							// The lift always clears the highlight and the counters, but it
							// selects only if the whole gesture used a single finger.
							if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
								textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
								textToSpeech.playEarcon("clickup", 0, null);
							}
							setAllButtonsDeselected();
							if (noOfFingers == 1 && !twoFinger) {
								buttonUp(xpos, ypos);
							}
							buttonCount = 0;
							noOfFingers = 0;
						}
						
						// 6: one of several fingers lifted off screen - a vertical swipe changes the page
						if (motion == MotionEvent.ACTION_POINTER_UP) {
							// Vertical travel from the first down point is compared with a
							// fraction of the screen height. With a height of 800 and a fraction
							// of 0.25, moving more than 200 pixels down goes to the previous page
							// and more than 200 up goes to the next page.
							noOfFingers--;
							if ((ypos-downY) > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())) {
								previousPage();
							} else if ((downY-ypos) > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())) {
								nextPage();
							}
						}
						// With nothing under the finger the highlight is cleared, so a button does
						// not stay selected after the finger leaves it.
						if (thisButtonNo == -1) {
							setAllButtonsDeselected();
						}
						// Returning true for every event keeps the rest of the gesture coming to
						// this listener.
						return true;
					}});
			}
		} 

		/**
		 * Returns true without adding any text to the event.
		 */
		@Override
		public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		    // consume the event so the title is not announced
		    return true;
		}

		/**
		 * The event still reaches the normal handlers through super, but this method always
		 * reports it as consumed, whatever super returns.
		 */
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			super.dispatchKeyEvent(event);
		    return true;
		}

		/**
		 * A long press on home is reported as handled; every other key goes to the default
		 * handling.
		 */
		@Override
		public boolean onKeyLongPress(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				return true;
			} else {
			    return super.onKeyLongPress(keyCode, event);
			}
		}

		/**
		 * Only the first press of search, volume up or volume down is consumed; repeats, with a
		 * count above 0, fall through to super.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
		        // Just ignore the search key completely.
		        return true;
		    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0) {
		        // Just ignore the volume up key completely.
		        return true;
		    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0) {
		        // Just ignore the volume down key completely.
		        return true;
		    } else {
		    	return super.onKeyDown(keyCode, event);
		    }
		}

		/**
		 * loadTextButtons runs first so the checked icon follows the newly saved count, and
		 * setPhone then updates the page size before setButtons lays out the page.
		 */
		private void refreshPage() {
			loadTextButtons();
			setPhone();
			setButtons(pageNumber);
			setAllButtonsDeselected();
		}

		/**
		 * Static, so it depends on window, audioManager, imageView and resources already being
		 * assigned; onCreate sets all four before its first call.
		 */
		@SuppressWarnings("deprecation")
		private static void setPhone() {
			colorScheme = ALSPreferences.getColorScheme();	
			// With brightness "Off" every colour is opaque black, and setButtons also hides all
			// buttons.
			if (ALSPreferences.getBrightness().equals("Off")) {
				selectedTextColor = 0xFF000000;
				deselectedTextColor = 0xFF000000;
				selectedBackground = 0xFF000000;
				deselectedBackground = 0xFF000000;
			} else {
				selectedTextColor = ALSColors.selectedTextColor[colorScheme];
				deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
				selectedBackground = ALSColors.selectedBackground[colorScheme];
				deselectedBackground = ALSColors.deselectedBackground[colorScheme];
			}

			WindowManager.LayoutParams lp = window.getAttributes();
			lp.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255;
			window.setAttributes(lp);

			volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
			mode = ALSPreferences.getMode();
			userLevel = ALSPreferences.getUserLevel();
			feedbackType = ALSPreferences.getFeedbackType();
			noOfButtonsPerPage = ALSPreferences.getNoOfButtons(); 
			
			if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
			
			// A deselected background of 0 loads the image named in the preferences from the
			// external storage folder; any other value, including the black used for "Off", paints
			// the image view solid black.
			if (deselectedBackground == 0) {
				String backgroundImage = ALSPreferences.getBackgroundImage();
				if (backgroundImage != null) {
					Bitmap bMap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);			
					BitmapDrawable bMapDrawable = new BitmapDrawable(resources, bMap);
					imageView.setBackgroundDrawable(bMapDrawable);
				}
			} else {
				imageView.setBackgroundColor(0xFF000000);
			}
		}
	    
		/**
		 * For each slot: GONE when the slot is beyond the page size, so it takes no space;
		 * INVISIBLE when its index is past the last choice or brightness is "Off", so it keeps its
		 * space; otherwise drawn deselected and visible. With 3 per page on page 2, slot 0 (index
		 * 6) shows, slots 1 and 2 (indices 7 and 8) are invisible, and slots 3 to 6 are gone.
		 */
		private void setButtons(int pageNo) {								
			// set the following if either no buttons per page indicates this position is used on this button 
			// or the button is not active - or if the next/previous/close buttons indicate no more pages
			if (noOfButtonsPerPage > 0) {
				if ((pageNo*noOfButtonsPerPage+0 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
					setTextButtonDeselected(btn1, pageNo*noOfButtonsPerPage+0);
					btn1.setVisibility(View.VISIBLE);
				} else {
					btn1.setVisibility(View.INVISIBLE);
				}
			} else {
				btn1.setVisibility(View.GONE);
			}
			
			if (noOfButtonsPerPage > 1) {
				if ((pageNo*noOfButtonsPerPage+1 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
					setTextButtonDeselected(btn2, pageNo*noOfButtonsPerPage+1);
					btn2.setVisibility(View.VISIBLE);
				} else {
					btn2.setVisibility(View.INVISIBLE);
				}
			} else {
				btn2.setVisibility(View.GONE);
			}
			
			if (noOfButtonsPerPage > 2) {
				if ((pageNo*noOfButtonsPerPage+2 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
					setTextButtonDeselected(btn3, pageNo*noOfButtonsPerPage+2);
					btn3.setVisibility(View.VISIBLE);
				} else {
					btn3.setVisibility(View.INVISIBLE);
				}
			} else {
				btn3.setVisibility(View.GONE);
			}
			
			if (noOfButtonsPerPage > 3) {
				if ((pageNo*noOfButtonsPerPage+3 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
					setTextButtonDeselected(btn4, pageNo*noOfButtonsPerPage+3);
					btn4.setVisibility(View.VISIBLE);
				} else {
					btn4.setVisibility(View.INVISIBLE);
				}
			} else {
				btn4.setVisibility(View.GONE);
			}
			
			if (noOfButtonsPerPage > 4) {
				if ((pageNo*noOfButtonsPerPage+4 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
					setTextButtonDeselected(btn5, pageNo*noOfButtonsPerPage+4);
					btn5.setVisibility(View.VISIBLE);
				} else {
					btn5.setVisibility(View.INVISIBLE);
				}
			} else {
				btn5.setVisibility(View.GONE);
			}
			
			if (noOfButtonsPerPage > 5) {
				if ((pageNo*noOfButtonsPerPage+5 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
					setTextButtonDeselected(btn6, pageNo*noOfButtonsPerPage+5);
					btn6.setVisibility(View.VISIBLE);
				} else {
					btn6.setVisibility(View.INVISIBLE);
				}
			} else {
				btn6.setVisibility(View.GONE);
			}
			
			if (noOfButtonsPerPage > 6) {
				if ((pageNo*noOfButtonsPerPage+6 < noOfButtons) && (!ALSPreferences.getBrightness().equals("Off"))) {
					setTextButtonDeselected(btn7, pageNo*noOfButtonsPerPage+6);
					btn7.setVisibility(View.VISIBLE);
				} else {
					btn7.setVisibility(View.INVISIBLE);
				}
			} else {
				btn7.setVisibility(View.GONE);
			}

			// The navigation buttons follow the same brightness rule; previous and next also
			// depend on the page.
			setHomeButton();
			setPreviousButton(btnPrevious, pageNo);
			setNextButton(btnNext, pageNo);
			setCloseButton();
			btnNoFocus.requestFocus();
		}
				
		/**
		 * Ignores indices past the last choice. The icon is tinted with the text colour through
		 * MULTIPLY. With fewer than 3 buttons per page it sits above the centred text; with
		 * configuredForCountry "AE" it sits on the right; otherwise it sits on the left. The
		 * listed scheme indices swap in a matte drawable tinted with the selected background;
		 * other schemes keep the plain colour background and filter it with porterDuffMode.
		 */
		private void setTextButtonSelected(TextView button, int buttonNo) {
			if (buttonNo < noOfButtons) {
				button.setText(buttonDisplay[buttonNo]);
				button.setContentDescription(buttonSpoken[buttonNo]);
				button.setTypeface(typeFace);
				button.setTextSize(fontSize);
				button.setTextColor(selectedTextColor);
				button.setBackgroundColor(selectedBackground);
				if (ALSPreferences.getShowIcons()) {
					// The icon drawable belongs to the array slot, so this tint stays until the
					// next select or deselect tints it again.
					buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY); 
					if (ALSPreferences.getNoOfButtons() < 3) {
						button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
						button.setGravity(Gravity.CENTER);
					} else if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				} else {
					button.setGravity(Gravity.CENTER); 
				}
				if (colorScheme == 0) {
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
					button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
				}else if (colorScheme == 5) {
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
					button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
				}else if (colorScheme == 15) {
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
					button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
				} else if (colorScheme == 16) {
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
					button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
				} else if (colorScheme == 17) {
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
					button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
				} else if (colorScheme == 18) {
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
					button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
				} else if (colorScheme == 19) {
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
					button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
				} else {
					// Fallback for schemes without a matte drawable: a 2-pixel left padding and a
					// filter in the current porterDuffMode over the background colour set above.
					button.setPadding(2, 0, 0, 0);
					button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
				}
			}
		}
		
		/**
		 * Mirrors setTextButtonSelected with the deselected colours, but the matte drawables are
		 * not tinted here, and each matte branch also sets porterDuffMode to DST. DST keeps the
		 * destination, so any later fallback filter leaves the colour background unchanged.
		 */
		private void setTextButtonDeselected(TextView button, int buttonNo) {
			if (buttonNo < noOfButtons) {
				button.setText(buttonDisplay[buttonNo]);
				button.setContentDescription(buttonSpoken[buttonNo]);
				button.setTypeface(typeFace);
				button.setTextSize(fontSize);
				button.setTextColor(deselectedTextColor);
				button.setBackgroundColor(deselectedBackground);
				if (ALSPreferences.getShowIcons()) {
					buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY); 
					if (ALSPreferences.getNoOfButtons() < 3) {
						button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
						button.setGravity(Gravity.CENTER);
					} else if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
				} else {
					button.setGravity(Gravity.CENTER); 
				}
				if (colorScheme == 0) {
					porterDuffMode = PorterDuff.Mode.DST;
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				} else if (colorScheme == 5) {
					porterDuffMode = PorterDuff.Mode.DST;
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				} else if (colorScheme == 15) {
					porterDuffMode = PorterDuff.Mode.DST;
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				} else if (colorScheme == 16) {
					porterDuffMode = PorterDuff.Mode.DST;
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				} else if (colorScheme == 17) {
					porterDuffMode = PorterDuff.Mode.DST;
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				} else if (colorScheme == 18) {
					porterDuffMode = PorterDuff.Mode.DST;
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				} else if (colorScheme == 19) {
					porterDuffMode = PorterDuff.Mode.DST;
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				} else {
					button.setPadding(2, 0, 0, 0);
					button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
				}
			}
		}
		
		/**
		 * Covers all seven slots whatever the page size; indices past the last choice are skipped
		 * by the guard, and visibility is left as it is.
		 */
		private void setAllButtonsDeselected() {
			setTextButtonDeselected(btn1, pageNumber*(noOfButtonsPerPage)+0);
			setTextButtonDeselected(btn2, pageNumber*(noOfButtonsPerPage)+1);
			setTextButtonDeselected(btn3, pageNumber*(noOfButtonsPerPage)+2);
			setTextButtonDeselected(btn4, pageNumber*(noOfButtonsPerPage)+3);
			setTextButtonDeselected(btn5, pageNumber*(noOfButtonsPerPage)+4);
			setTextButtonDeselected(btn6, pageNumber*(noOfButtonsPerPage)+5);
			setTextButtonDeselected(btn7, pageNumber*(noOfButtonsPerPage)+6);
		}

		private void setHomeButton() {
			if (ALSPreferences.getBrightness().equals("Off")) {
				btnHome.setVisibility(View.INVISIBLE);
			} else {
				btnHome.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Hidden on the first page and when brightness is "Off".
		 */
		private void setPreviousButton(ImageButton imageButton, int pageNo) {
			if (pageNo == 0 || (ALSPreferences.getBrightness().equals("Off"))) {
				btnPrevious.setVisibility(View.INVISIBLE);
			} else {
				btnPrevious.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Hidden on the last page; with 7 choices and 7 per page the last index is 6/7 = 0, so a
		 * single page never shows next.
		 */
		private void setNextButton(ImageButton imageButton, int pageNo) {
			if (pageNo == (noOfButtons-1)/noOfButtonsPerPage || (ALSPreferences.getBrightness().equals("Off"))) {
				btnNext.setVisibility(View.INVISIBLE);
			} else {
				btnNext.setVisibility(View.VISIBLE);
			}
		}
	
		private void setCloseButton() {
			if (ALSPreferences.getBrightness().equals("Off")) {
				btnClose.setVisibility(View.INVISIBLE);
			} else {
				btnClose.setVisibility(View.VISIBLE);
			}
		}
		
		public void buttonDown(float X, float Y) {
			// set actual time button first pushed
			buttonDownTime = Calendar.getInstance();
			// Clearing the finish time closes any earlier activation window until the speech for
			// this button ends.
			speechFinishedTime = null;
			downX = X; downY = Y;  
			// In "Speech" mode the label is spoken with queue mode 0, so entering a new button
			// cuts off the previous label.
			if (feedbackType.equals("Speech")) {
				if (textToSpeech != null) {
					HashMap<String, String> params = new HashMap<String, String>();
					// Giving the utterance an ID is what makes the engine report its completion to
					// onUtteranceCompleted.
					params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
					textToSpeech.speak(thisButtonSpeech, 0, params);
					textToSpeech.setOnUtteranceCompletedListener(this);
				}
			} else {
				// without speech the activation period starts at button down
				speechFinishedTime = Calendar.getInstance();
			}
		}
		
		@Override
		public void onUtteranceCompleted(String utteranceId) {
	        // set actual time speech completed 
			speechFinishedTime = Calendar.getInstance();
			// The activation window opens when the speech ends, and the timer then waits one
			// activation period from that moment.
			startButtonPressTimer();
	    }

		/**
		 * At most one timer is tracked; starting a new one cancels a timer that is still running.
		 */
		private ALSButtonPressTimer alsButtonPressTimer = null;
		
		/**
		 * cancel(true) interrupts the sleep, and a cancelled AsyncTask reports through onCancelled
		 * rather than onPostExecute, so only the newest timer can act.
		 */
		private void startButtonPressTimer() {
			if (alsButtonPressTimer != null) {
				if (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
					alsButtonPressTimer.cancel(true);
				}
			}
			alsButtonPressTimer = new ALSButtonPressTimer();
			alsButtonPressTimer.execute(new String[0]);	
		}

		private void buttonUp(float X, float Y) {
			// set actual time button first lifted after being pushed 
			buttonUpTime = Calendar.getInstance();
			// Nothing happens until a window is open. "Click" and "None" select on lift; "Speech"
			// needs the finger held past the activation period after the speech ends. With a
			// period of 1000 ms and speech ending at 2.0 s, a lift at 2.5 s does nothing and a
			// lift at 3.2 s selects. The selection is whatever lies under the finger at the lift.
			if (speechFinishedTime != null) {
				// selection made if feedback is Click or None or button has been touched for sufficient time after the speech
				if (feedbackType.equals("Click") || feedbackType.equals("None") || buttonUpTime.getTimeInMillis()-speechFinishedTime.getTimeInMillis() > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
					if (thisButtonNo == 1000) {
						homePage();
					}
					else if (thisButtonNo == 1001) {
						previousPage();
					} else if (thisButtonNo == 1002) {
						nextPage();
					} else if (thisButtonNo == 1003) {
						closePage();
					} else {
						georgieButtonPressed(thisButtonDisplay);
					}
				}
				// The positions and the window are cleared only after an open window, so the next
				// press must open its own.
				upX = 0; downX = 0; upY = 0; downY = 0;  
				speechFinishedTime = null;
			}
		}
		
		/**
		 * CLEAR_TOP brings an existing main activity to the front and removes the activities above
		 * it; this one also finishes itself.
		 */
		private void homePage() {
			Intent returnIntent = new Intent(this, GeorgieMainActivity.class);
			returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(returnIntent);
			finish();
		}
    
		/**
		 * Moves back one page, resets both button times, and announces "screen, page of total".
		 * The total rounds up: 7 choices at 3 per page gives (7+2)/3 = 3.
		 */
		public void previousPage() {
			if (pageNumber > 0) {
				lastPageNumber = --pageNumber;
				buttonUpTime = buttonDownTime = Calendar.getInstance();
				ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber+1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage));
				setButtons(pageNumber);
			}
		}
		
		/**
		 * Moves forward only while the page is below the last index
		 * (noOfButtons-1)/noOfButtonsPerPage, with the same times reset and the same announcement.
		 */
		public void nextPage() {
			if (pageNumber < (noOfButtons-1)/noOfButtonsPerPage) {
				lastPageNumber = ++pageNumber;
				buttonUpTime = buttonDownTime = Calendar.getInstance();
				ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber+1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage));
				setButtons(pageNumber);
			}
		}
		
		private void closePage() {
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
		 * Always returns to the first page and rebuilds; after onCreate this rebuilds a page that
		 * was just drawn.
		 */
		@Override
		public void onResume() {
			super.onResume();
			pageNumber = 0;
			setPhone();
			loadTextButtons();
			setButtons(pageNumber);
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
		public void onDestroy()
		{
			// Shutting down and clearing the static engine makes buttonDown's null check skip
			// speaking if a late touch arrives.
			if (textToSpeech != null) {
				textToSpeech.shutdown();
				textToSpeech = null;
			}
			super.onDestroy();
		}

		/**
		 * A passing data check replaces the engine and a failing one starts the install screen.
		 * Any other result rebuilds the engine, restores the last page and redraws before the
		 * hook. A new engine calls onInit again, which announces the page.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == RESULT_CHECK_TTS_DATA) {
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					if (textToSpeech != null) textToSpeech.shutdown();
					textToSpeech = new TextToSpeech(this, this);	
				} else {
					Intent installTTSIntent = new Intent();
					installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installTTSIntent);
				}
			} else {
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this, this);	
				pageNumber = lastPageNumber;
				setPhone();
				setButtons(pageNumber);
				onActivityResultCallback(requestCode, resultCode, data);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onInit(int status) {
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber+1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons+(noOfButtonsPerPage-1))/noOfButtonsPerPage));
		}
		
		/**
		 * Runs on every focus gain and loss, reapplying colours and redrawing the current page
		 * without reloading the choices.
		 */
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			 setPhone();
			 setButtons(pageNumber);
		}

	    /**
	     * Waits one activation period off the UI thread, then checks on the UI thread whether a
	     * single finger has stayed on a button long enough.
	     */
	    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
	    	
			@Override
			protected void onPostExecute(Integer result) {
				// timer result returned. 
				// if one finger still on the button then select button because screen touched for long enough and the timer has finished the wait period
				// one finger might have gone off the screen
				Calendar now = Calendar.getInstance();
				// Nothing happens once the window has closed or no button is under the finger.
				if (speechFinishedTime != null && thisButtonNo != -1) {
					// 1 means the sleep completed; an interrupted sleep returns 0.
					if (result == 1) {
						// In "Speech" mode, when the gesture has entered more than one button, one
						// is taken off buttonCount instead; otherwise the stream volume is set
						// again with FLAG_PLAY_SOUND, which plays the volume change sound as a
						// cue.
						if (noOfFingers == 1 && (now.getTimeInMillis()-speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
							if (feedbackType.equals("Speech")) {
								if (buttonCount > 1) {
									buttonCount--;
								} else {
									audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
								}
								
							}
						}
					}
				}
			}

			@Override
			protected Integer doInBackground(String... string) {
				try {
					// The sleep length is read again from the speed preference, so a change made
					// while the timer runs is not picked up.
					Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
				} catch (InterruptedException e) {
					return (0);
				}
				return (1);
			}

	    }

	}
