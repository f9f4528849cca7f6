/*
 * Presents a paged menu of four input choices, stored as the preference values "Voice", "Press and
 * Hold", "Single Tap" and "Braille", and saves whichever one the user picks. onCreate and onResume
 * read ALSPreferences, build the entry arrays in loadTextButtons, then setPhone and setButtons
 * colour and show up to seven slot views for the current page. When feedbackType is
 * "Accessibility", ordinary click listeners select entries. Otherwise a full-screen touch listener
 * hit-tests the finger, speaks or clicks for each button it enters, and on lift calls buttonUp,
 * which activates the button once the finger has been held long enough after the label was spoken.
 * Views, page, timing and the TextToSpeech engine are all static fields, shared by every method
 * and by the inner timer task.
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
 * Implements both TextToSpeech listeners. The engine reports readiness through onInit, which
 * announces the page, and the end of each spoken label through onUtteranceCompleted, which starts
 * the hold timer.
 */
public class ALSPreferencesInputActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {
	/**
	 * Request code that onActivityResult compares against, to tell a voice-data check result from
	 * any other activity returning here.
	 */
	private static final int	RESULT_CHECK_TTS_DATA = 1;
	
	private static ContentResolver	contentResolver = null;		

	/**
	 * These fields are static, so they belong to the class rather than to one activity instance.
	 * Each onCreate reassigns the context, window and views, and every method reads the values
	 * from the latest assignment.
	 */
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;

	private static String screenNameSpoken = "";

	/**
	 * pageNumber is the zero-based page shown now. lastPageNumber records the page after each
	 * previousPage or nextPage so that onActivityResult can restore it.
	 */
	private static int pageNumber = 0;
	private static int lastPageNumber = 0;
	private static ImageView imageView = null;

	/**
	 * Label and speech for whatever the latest touch event hit, or the no-button strings when it
	 * hit nothing. buttonDown speaks thisButtonSpeech and buttonUp passes thisButtonDisplay to
	 * georgieButtonPressed.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";

	/**
	 * btnNoFocus only receives focus at the end of setButtons. Slot k (btn1 being slot 0) on page
	 * p shows entry p * noOfButtonsPerPage + k.
	 */
	private static TextView btnNoFocus = null;
	private static TextView btn1 = null;
	private static TextView btn2 = null;
	private static TextView btn3 = null;
	private static TextView btn4 = null;
	private static TextView btn5 = null;
	private static TextView btn6 = null;
	private static TextView btn7 = null;

	private static ImageButton	btnHome = null;
	private static ImageButton btnClose = null;
	private static ImageButton btnPrevious = null;
	private static ImageButton btnNext = null;

	private static int buttonCount = 0;			// Number of buttons currently tapped.
	private static int maxButtonsPerPage = 7;		// Maximum buttons that can be displayed per page.
	private static int noOfButtonsPerPage = 5;		// Current no of buttons to be displayed per page.

	/**
	 * currentButtonNo is the button the finger was last over; during a drag it detects entering a
	 * different button. thisButtonNo is what the current event hits: an entry index, 1000 home,
	 * 1001 previous, 1002 next, 1003 close, or -1 for nothing.
	 */
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;

	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int singleFontSize = 0;
	private static int doubleFontSize = 0;
	private static int iconSize = 0;
	private static Boolean showIcons = true;

	/**
	 * Screen position where the gesture began. The two-finger swipe compares the lifting y against
	 * downY, and buttonUp zeroes all four after a completed press.
	 */
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;

	/**
	 * speechFinishedTime drives the decisions: buttonUp and the hold timer measure from it, and
	 * null means no press is pending.
	 */
	private static Calendar buttonDownTime = null;
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;

	/**
	 * noOfFingers counts pointers down in the current gesture. twoFinger turns true once a second
	 * finger lifts and stays true until the next ACTION_DOWN, which blocks activation on lift.
	 */
	private static int noOfFingers = 0;
	private static Boolean	oneFinger = false;
	private static Boolean	twoFinger = false;

	private static int resumeCount = 0;
	/**
	 * Blend mode for the background colour filter on schemes without a matte drawable.
	 * setTextButtonDeselected switches it to DST for the listed schemes, and that value then
	 * persists for later calls, including the selected style.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

	private static Boolean optionsMenuDisplayed = false;

	// Create objects for holding settings, preferences etc.
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;

	/**
	 * Resolved by setPhone from ALSColors for the current scheme, or all set to opaque black when
	 * brightness is "Off".
	 */
	private static int colorScheme = 0;
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;

	/**
	 * Copies of preference values that setPhone refreshes. volume is the STREAM_MUSIC level this
	 * screen enforces.
	 */
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;

	public static TextToSpeech	textToSpeech = null;
	private static AudioManager audioManager = null;
	public static Vibrator vibrator = null;

	/**
	 * Raw Settings.Secure values read in onCreate. An isAccessibilityEnabled of 0 means the
	 * platform accessibility switch is off.
	 */
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";

	// Fill in text for buttons.
	private static int maxButtons = 99;
	/**
	 * Parallel arrays indexed by entry number, filled from index 0 by loadTextButtons. noOfButtons
	 * counts the valid entries, so the styling methods ignore any index at or beyond it.
	 * maxButtons caps the total number of entries.
	 */
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	private static int noOfButtons = 0;

	/**
	 * Hold timer for the current button. startButtonPressTimer cancels a still-running one before
	 * starting its replacement.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The alsbuttons layout holds the full-screen image view, the seven text slots, the
		// no-focus view and the four image buttons looked up below.
		setContentView(R.layout.alsbuttons);

		context = this;
		window = this.getWindow();
		resources = this.getResources();

		this.alsHelper = new ALSHelper(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Screen size is handed to ALSHelper before loadTextButtons computes font and icon sizes,
		// and the swipe test later reads ALSHelper.getScreenHeight.
		ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

		// ALSPreferences and ALSSettings are both built over the same GEORGIE_PREFERENCES store,
		// and every static call on them below follows this construction.
		SharedPreferences sharedPrefs = getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);

		this.alsPreferences = new ALSPreferences(sharedPrefs);
		this.alsSettings = new ALSSettings(sharedPrefs);
		this.alsColors = new ALSColors();

		colorScheme = ALSPreferences.getColorScheme();

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// screenBrightness is a fraction from 0 to 1, so the level from ALSSettings is divided by
		// 255. For example, 255 gives full brightness and 0 the darkest.
		layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255.0f;
		getWindow().setAttributes(layout);

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
		// The keyguard is disabled, and the flags below turn the screen on, dismiss the lock
		// screen and show this activity over it at full screen.
		keyguardLock.disableKeyguard();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
		                     WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
		                     WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN);

		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Forces the media stream to the preferred level, writing only when it differs. Flags of 0
		// mean no volume panel and no sound.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

		this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Engine creation is asynchronous; onInit runs once it is ready and announces the page.
		textToSpeech = new TextToSpeech(this, this);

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
		// Each image button gets its icon and a spoken content description, which the
		// accessibility path reads out.
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(this.getString(R.string.homeButtonSpoken));
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnPrevious.setImageResource(R.drawable.ic_previous_white);
		btnPrevious.setContentDescription(this.getString(R.string.previousButtonSpoken));
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription(this.getString(R.string.nextButtonSpoken));
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(this.getString(R.string.closeButtonSpoken));

		// Accessibility level is 1 when the platform switch is off. When it is on, the level is 3
		// on Ice Cream Sandwich or later, with feedback type forced to "Accessibility" and saved,
		// and 2 otherwise.
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		if (isAccessibilityEnabled == 0) {
			ALSHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
		}
		else {
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ALSHelper.setAccessibilityLevel(3);

				ALSPreferences.setFeedbackType("Accessibility");
				ALSPreferences.savePreferences();
			}
			else
				ALSHelper.setAccessibilityLevel(2);
		}

		pageNumber = 0;
		// setPhone rereads feedbackType from ALSPreferences, so the branch below tests the value
		// after any forced "Accessibility" change above.
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);

		// In Accessibility mode the platform delivers clicks to each view, so plain listeners
		// suffice and no hold timing is applied. The slot listeners match the view's current text
		// against the entry labels.
		if (feedbackType.equals("Accessibility")) {
			btn1.setOnClickListener(new View.OnClickListener() {
				// Someone has pressed a button.
				public void onClick(View view) {
					accessibilityButtonPressed(btn1);
				}
			});

			btn2.setOnClickListener(new View.OnClickListener() {
				// Someone has pressed a button.
				public void onClick(View view) {
					accessibilityButtonPressed(btn2);
				}
			});

			btn3.setOnClickListener(new View.OnClickListener() {
				// Someone has pressed a button.
				public void onClick(View view) {
					accessibilityButtonPressed(btn3);
				}
			});

			btn4.setOnClickListener(new View.OnClickListener() {
				// Someone has pressed a button.
				public void onClick(View view) {
					accessibilityButtonPressed(btn4);
				}
			});

			btn5.setOnClickListener(new View.OnClickListener() {
				// Someone has pressed a button.
				public void onClick(View view) {
					accessibilityButtonPressed(btn5);
				}
			});

			btn6.setOnClickListener(new View.OnClickListener() {
				// Someone has pressed a button.
				public void onClick(View view) {
					accessibilityButtonPressed(btn6);
				}
			});

			btn7.setOnClickListener(new View.OnClickListener() {
				// Someone has pressed a button.
				public void onClick(View view) {
					accessibilityButtonPressed(btn7);
				}
			});

			btnHome.setOnClickListener(new View.OnClickListener() {
				// Someone has pressed a button.
				public void onClick(View view) {
					homePage();
				}
			});

			btnPrevious.setOnClickListener(new View.OnClickListener() {
				// Someone has pressed a button.
				public void onClick(View view) {
					previousPage();
				}
			});

			btnNext.setOnClickListener(new View.OnClickListener() {
				// Someone has pressed a button.
				public void onClick(View view) {
					nextPage();
				}
			});

			btnClose.setOnClickListener(new View.OnClickListener() {
				// Someone has pressed a button.
				public void onClick(View view) {
					closePage();
				}
			});
		}
		else {
			// Otherwise every view is made non-clickable, so touches reach the full-screen
			// imageView, whose listener does all hit testing itself.
			btn1.setClickable(false); btn1.setLongClickable(false);
			btn2.setClickable(false); btn2.setLongClickable(false);
			btn3.setClickable(false); btn3.setLongClickable(false);
			btn4.setClickable(false); btn4.setLongClickable(false);
			btn5.setClickable(false); btn5.setLongClickable(false);
			btn6.setClickable(false); btn6.setLongClickable(false);
			btn7.setClickable(false); btn7.setLongClickable(false);
			btnHome.setClickable(false); btnHome.setLongClickable(false);
			btnPrevious.setClickable(false); btnPrevious.setLongClickable(false);
			btnNext.setClickable(false); btnNext.setLongClickable(false);
			btnClose.setClickable(false); btnClose.setLongClickable(false);

			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					// Raw coordinates are screen-relative, matching the getLocationOnScreen
					// rectangles tested below.
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					int[] location = new int[2];

					int x1, x2;
					int y1, y2;
					int motion = (action & MotionEvent.ACTION_MASK);

					// Each event starts from "no button", and every later rectangle that matches
					// overwrites the result, so the last match wins.
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);

					btn1.getLocationOnScreen(location);
					// The margin narrows the hit area on both sides, leaving a dead strip between
					// neighbours. For example, a 300 px slot at x 0 with margin 20 accepts only 20
					// to 280. A hit past noOfButtons still sets thisButtonNo but keeps the
					// no-button strings.
					x1 = location[0] + ALSSettings.getMargin();
					x2 = location[0] + btn1.getWidth() - ALSSettings.getMargin();
					y1 = location[1];
					y2 = location[1] + btn1.getHeight();
					if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
						// Entry index is page * per-page count + slot. With 3 per page, slot 0 on
						// page 1 is entry 3, the fourth and last entry.
						thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
						if (thisButtonNo < noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];

							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}

					// Slots 2 to 7 are tested only when the per-page count includes them.
					if (noOfButtonsPerPage > 1) {
						btn2.getLocationOnScreen(location);
						x1 = location[0] + ALSSettings.getMargin();
						x2 = location[0] + btn2.getWidth() - ALSSettings.getMargin();
						y1 = location[1];
						y2 = location[1] + btn2.getHeight();
						if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 1;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];

								setAllButtonsDeselected();
								setTextButtonSelected(btn2, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 2) {
						btn3.getLocationOnScreen(location);
						x1 = location[0] + ALSSettings.getMargin();
						x2 = location[0] + btn3.getWidth() - ALSSettings.getMargin();
						y1 = location[1];
						y2 = location[1] + btn3.getHeight();
						if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 2;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];

								setAllButtonsDeselected();
								setTextButtonSelected(btn3, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 3) {
						btn4.getLocationOnScreen(location);
						x1 = location[0] + ALSSettings.getMargin();
						x2 = location[0] + btn4.getWidth() - ALSSettings.getMargin();
						y1 = location[1];
						y2 = location[1] + btn4.getHeight();
						if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 3;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];

								setAllButtonsDeselected();
								setTextButtonSelected(btn4, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 4) {
						btn5.getLocationOnScreen(location);
						x1 = location[0] + ALSSettings.getMargin();
						x2 = location[0] + btn5.getWidth() - ALSSettings.getMargin();
						y1 = location[1];
						y2 = location[1] + btn5.getHeight();
						if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 4;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];

								setAllButtonsDeselected();
								setTextButtonSelected(btn5, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 5) {
						btn6.getLocationOnScreen(location);
						x1 = location[0] + ALSSettings.getMargin();
						x2 = location[0] + btn6.getWidth() - ALSSettings.getMargin();
						y1 = location[1];
						y2 = location[1] + btn6.getHeight();
						if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
							thisButtonNo = (pageNumber * noOfButtonsPerPage) + 5;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];

								setAllButtonsDeselected();
								setTextButtonSelected(btn6, thisButtonNo);
							}
						}
					}

					if (noOfButtonsPerPage > 6) {
						btn7.getLocationOnScreen(location);
						x1 = location[0] + ALSSettings.getMargin();
						x2 = location[0] + btn7.getWidth() - ALSSettings.getMargin();
						y1 = location[1];
						y2 = location[1] + btn7.getHeight();
						if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
							thisButtonNo = (pageNumber * maxButtonsPerPage) + 6;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];

								setAllButtonsDeselected();
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					}

					// Home and close use their full rectangle with no margin. Previous is tested
					// only after page 0 and next only before the last page, matching when
					// setButtons shows them.
					btnHome.getLocationOnScreen(location);
					x1 = location[0];
					x2 = location[0] + btnHome.getWidth();
					y1 = location[1];
					y2 = location[1] + btnHome.getHeight();
					if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}

					if (pageNumber > 0) {
						btnPrevious.getLocationOnScreen(location);
						x1 = location[0] + ALSSettings.getMargin();
						x2 = location[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
						y1 = location[1];
						y2 = location[1] + btnPrevious.getHeight();
						if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// The last page index is (noOfButtons - 1) / noOfButtonsPerPage. With 4
					// entries and 5 per page it is 0, so next never hits on a one-page list.
					if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
						btnNext.getLocationOnScreen(location);
						x1 = location[0] + ALSSettings.getMargin();
						x2 = location[0] + btnNext.getWidth() - ALSSettings.getMargin();
						y1 = location[1];
						y2 = location[1] + btnNext.getHeight();
						if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					btnClose.getLocationOnScreen(location);
					x1 = location[0];
					x2 = location[0] + btnClose.getWidth();
					y1 = location[1];
					y2 = location[1] + btnClose.getHeight();
					if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}

					// A new gesture resets the finger count, two-finger flag, drag counter and
					// start point. Feedback starts only if the touch began on a button.
					if (motion == MotionEvent.ACTION_DOWN) {
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = x;
						downY = y;
						buttonCount = 1;
						if (thisButtonNo > -1) {
							buttonDown(x, y);

							// Click feedback registers the click sound as an earcon and plays it,
							// flushing anything queued. It reads the preference directly rather
							// than the cached feedbackType.
							if (ALSPreferences.getFeedbackType().equals("Click")) {
							    textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
							    textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}

					if (motion == MotionEvent.ACTION_POINTER_DOWN)
						noOfFingers += 1;

					// Dragging with one finger onto a different button adds to buttonCount and
					// restarts feedback for it. Because buttonDown flushes the speech queue, the
					// new label cuts off the old one. Moves within the same button or onto nothing
					// change nothing.
					if (motion == MotionEvent.ACTION_MOVE) {
						if (noOfFingers == 1) {
							if (thisButtonNo > -1 && thisButtonNo != currentButtonNo) {
								currentButtonNo = thisButtonNo;
								buttonCount += 1;
								buttonDown(x, y);
								if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
								    textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								    textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
								}
							}
						}
					}

					// The press is judged at the lift position. buttonUp runs only if one finger
					// was down and no second finger lifted during the gesture, so a two-finger
					// swipe never also activates a button.
					if (motion == MotionEvent.ACTION_UP) {
						if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
						    textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
						    textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
						}

						setAllButtonsDeselected();

						if (noOfFingers == 1 && !twoFinger)
							buttonUp(x, y);

						// Counters are cleared for the next gesture. The hold timer checks
						// noOfFingers, so after a lift it no longer plays its cue.
						buttonCount = 0;
						noOfFingers = 0;
					}

					// Lifting one of two fingers decides a swipe from the gesture's starting y.
					// Moving down by more than the down fraction of screen height goes back a
					// page; moving up by more than the up fraction goes forward. For example, with
					// an 800 px screen and 0.25, the change must exceed 200 px.
					if (motion == MotionEvent.ACTION_POINTER_UP) {
						noOfFingers -= 1;
						twoFinger = true;
                      	if (y - downY > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())) {
                          	previousPage();
                      	}
                      	else if (downY - y > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())) {
                          	nextPage();
                      	}
					}

					if (thisButtonNo == -1)
						setAllButtonsDeselected();

    				// Returning true keeps the rest of the gesture, including move and up events,
    				// coming to this listener.
    				return true;
				}
			});
		}
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key still goes through the normal handlers via super, but reporting it handled
		// stops it propagating further.
		super.dispatchKeyEvent(event);
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		else
			return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of search and of either volume key is consumed, so those keys cannot
		// change the volume set from preferences. Auto-repeat events fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

    /**
     * Rebuilds all four entries from index 0 on each call, so calling it again after the input
     * preference changes moves the check mark. An entry's icon is the checked image when
     * ALSPreferences.getInput() equals that entry's stored value, and the blank image otherwise.
     */
    private void loadTextButtons() {
    	iconSize = ALSHelper.getButtonIconSize();
    	// Font size is computed from the configured buttons-per-page count, and the same size is
    	// applied to every slot.
    	fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());

    	typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

    	screenNameSpoken = this.getString(R.string.inputScreenSpoken);

    	// VOICE RECOGNITION SETTINGS ----------------------------------------------------------
    	noOfButtons = 0;
    	buttonDisplay[noOfButtons] = this.getString(R.string.inputVoiceDisplay);
    	buttonSpoken[noOfButtons] = this.getString(R.string.inputVoiceSpoken);
    	Bitmap bitmap;
    	if (ALSPreferences.getInput().equals("Voice"))
        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
    	else
        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
    	buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
    	// Bounds must be set because setCompoundDrawables, used when styling slots, draws with the
    	// drawable's own bounds; here they are an iconSize square.
    	buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
    	noOfButtons++;

    	// DIRECT QWERTY SETTINGS ----------------------------------------------------------
    	buttonDisplay[noOfButtons] = this.getString(R.string.inputQWERTYKeyboardDisplay);
    	buttonSpoken[noOfButtons] = this.getString(R.string.inputQWERTYKeyboardSpoken);
    	if (ALSPreferences.getInput().equals("Press and Hold"))
        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
    	else
        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
    	buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
    	buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
    	noOfButtons++;

    	// INDIRECT ABC SETTINGS ----------------------------------------------------------
    	buttonDisplay[noOfButtons] = this.getString(R.string.inputABCKeyboardDisplay);
    	buttonSpoken[noOfButtons] = this.getString(R.string.inputABCKeyboardSpoken);
    	if (ALSPreferences.getInput().equals("Single Tap"))
        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
    	else
        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
    	buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
    	buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
    	noOfButtons++;

    	// BRAILLE DEVICE SETTINGS ----------------------------------------------------------
    	buttonDisplay[noOfButtons] = this.getString(R.string.inputBrailleDisplay);
    	buttonSpoken[noOfButtons] = this.getString(R.string.inputBrailleSpoken);
    	if (ALSPreferences.getInput().equals("Braille"))
        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
    	else
        	bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
    	buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
    	buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
    	noOfButtons++;
    }

	/**
	 * Matches the clicked view's text against each entry's display label and stores the matching
	 * input value. Text that matches no label does nothing.
	 */
	private void accessibilityButtonPressed(TextView button) {
		// VOICE RECOGNITION INPUT
		if (button.getText().toString().equals(this.getString(R.string.inputVoiceDisplay))) {
			setInput("Voice");
		}
		// DIRECT QWERTY KEYBOARD INPUT
		if (button.getText().toString().equals(this.getString(R.string.inputQWERTYKeyboardDisplay))) {
			setInput("Press and Hold");
		}
		// INDIRECT ABC KEYBOARD INPUT
		if (button.getText().toString().equals(this.getString(R.string.inputABCKeyboardDisplay))) {
			setInput("Single Tap");
		}
		// BRAILLE INPUT
		if (button.getText().toString().equals(this.getString(R.string.inputBrailleDisplay))) {
			setInput("Braille");
		}
	}

	/**
	 * Same mapping as accessibilityButtonPressed, but driven by the label the touch listener
	 * captured; buttonUp calls it for entry buttons.
	 */
	private void georgieButtonPressed(String button) {
		// VOICE RECOGNITION INPUT
		if (button.equals(this.getString(R.string.inputVoiceDisplay))) {
			setInput("Voice");
		}
		// DIRECT QWERTY KEYBOARD INPUT
		if (button.equals(this.getString(R.string.inputQWERTYKeyboardDisplay))) {
			setInput("Press and Hold");
		}
		// INDIRECT ABC KEYBOARD INPUT
		if (button.equals(this.getString(R.string.inputABCKeyboardDisplay))) {
			setInput("Single Tap");
		}
		// BRAILLE INPUT
		if (button.equals(this.getString(R.string.inputBrailleDisplay))) {
			setInput("Braille");
		}
	}

	/**
	 * Speaks the confirmation for the chosen value, saves it, then rebuilds the page so the check
	 * mark moves to the new choice. The current page number is kept.
	 */
	private void setInput(String input) {
		if (input.equals("Voice"))
			ALSHelper.addSpeech(textToSpeech, this.getString(R.string.inputSetToVoiceRecognitionSpoken));
		if (input.equals("Press and Hold"))
			ALSHelper.addSpeech(textToSpeech, this.getString(R.string.inputSetToQWERTYKeyboardSpoken));
		if (input.equals("Single Tap"))
			ALSHelper.addSpeech(textToSpeech, this.getString(R.string.inputSetToABCKeyboardSpoken));
		if (input.equals("Braille"))
			ALSHelper.addSpeech(textToSpeech, this.getString(R.string.inputSetToBrailleDeviceSpoken));
		ALSPreferences.setInput(input);
		ALSPreferences.savePreferences();
		refreshPage();
	}

	private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
	}

    /**
     * Order matters: entries and icons are rebuilt and setPhone refreshes the colours before
     * setButtons copies both into the slots.
     */
    private void refreshPage() {
    	this.loadTextButtons();
        this.setPhone();
        this.setButtons(pageNumber);
        this.setAllButtonsDeselected();
    }

    /**
     * Reads the scheme and brightness, picks the colours, applies window brightness and media
     * volume, and sets the full-screen background. With brightness "Off" all four colours are
     * opaque black.
     */
    private static void setPhone() {
    	colorScheme = ALSPreferences.getColorScheme();

		if (ALSPreferences.getBrightness().equals("Off")) {
			selectedTextColor = 0xFF000000;
			deselectedTextColor = 0xFF000000;
			selectedBackground = 0xFF000000;
			deselectedBackground = 0xFF000000;
		}
		else {
			selectedTextColor = ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
			selectedBackground = ALSColors.selectedBackground[colorScheme];
			deselectedBackground = ALSColors.deselectedBackground[colorScheme];
		}

		WindowManager.LayoutParams layout = window.getAttributes();
		layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255.0f;
		window.setAttributes(layout);

		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();

		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

		// A deselected background of 0 is fully transparent, and only then is the user's image
		// from the Georgie/etc folder on external storage shown behind the buttons. A null image
		// name leaves the background unchanged. Any other colour, including the black used for
		// "Off", gets a solid black backdrop.
		if (deselectedBackground == 0) {
			String backgroundImage = ALSPreferences.getBackgroundImage();
			if (backgroundImage != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
				imageView.setBackgroundDrawable(bitmapDrawable);
			}
		}
		else {
			imageView.setBackgroundColor(0xFF000000);
		}
    }

	/**
	 * Each slot has three states: GONE when its number is beyond the per-page count, INVISIBLE
	 * when its entry is missing on this page or brightness is "Off", and VISIBLE otherwise. With 5
	 * per page and 4 entries, page 0 shows btn1 to btn4, btn5 is invisible, and btn6 and btn7 are
	 * gone.
	 */
	private void setButtons(int pageNo) {
    	if (noOfButtonsPerPage > 0) {
    		if ((noOfButtonsPerPage * pageNo) + 0 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
    			setTextButtonDeselected(btn1, (noOfButtonsPerPage * pageNo) + 0);
    			btn1.setVisibility(View.VISIBLE);
    		}
    		else
    			btn1.setVisibility(View.INVISIBLE);
    	}
    	else
    		btn1.setVisibility(View.GONE);

    	if (noOfButtonsPerPage > 1){
    		if ((noOfButtonsPerPage * pageNo) + 1 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
    			setTextButtonDeselected(btn2, (noOfButtonsPerPage * pageNo) + 1);
    			btn2.setVisibility(View.VISIBLE);
    		}
    		else
    			btn2.setVisibility(View.INVISIBLE);
    	}
    	else
    		btn2.setVisibility(View.GONE);

    	if (noOfButtonsPerPage > 2){
    		if ((noOfButtonsPerPage * pageNo) + 2 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
    			setTextButtonDeselected(btn3, (noOfButtonsPerPage * pageNo) + 2);
    			btn3.setVisibility(View.VISIBLE);
    		}
    		else
    			btn3.setVisibility(View.INVISIBLE);
    	}
    	else
    		btn3.setVisibility(View.GONE);

    	if (noOfButtonsPerPage > 3){
    		if ((noOfButtonsPerPage * pageNo) + 3 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
    			setTextButtonDeselected(btn4, (noOfButtonsPerPage * pageNo) + 3);
    			btn4.setVisibility(View.VISIBLE);
    		}
    		else
    			btn4.setVisibility(View.INVISIBLE);
    	}
    	else
    		btn4.setVisibility(View.GONE);

    	if (noOfButtonsPerPage > 4){
    		if ((noOfButtonsPerPage * pageNo) + 4 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
    			setTextButtonDeselected(btn5, (noOfButtonsPerPage * pageNo) + 4);
    			btn5.setVisibility(View.VISIBLE);
    		}
    		else
    			btn5.setVisibility(View.INVISIBLE);
    	}
    	else
    		btn5.setVisibility(View.GONE);

    	if (noOfButtonsPerPage > 5) {
    		if ((noOfButtonsPerPage * pageNo) + 5 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
    			setTextButtonDeselected(btn6, (noOfButtonsPerPage * pageNo) + 5);
    			btn6.setVisibility(View.VISIBLE);
    		}
    		else
    			btn6.setVisibility(View.INVISIBLE);
    	}
    	else
    		btn6.setVisibility(View.GONE);

    	if (noOfButtonsPerPage > 6) {
    		if ((noOfButtonsPerPage * pageNo) + 6 < noOfButtons && !ALSPreferences.getBrightness().equals("Off")) {
    			setTextButtonDeselected(btn7, (noOfButtonsPerPage * pageNo) + 6);
    			btn7.setVisibility(View.VISIBLE);
    		}
    		else
    			btn7.setVisibility(View.INVISIBLE);
    	}
    	else
    		btn7.setVisibility(View.GONE);

		// The navigation buttons follow the same brightness rule, and previous and next also
		// depend on the page.
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();

        // Parks focus on btnNoFocus rather than on one of the real buttons.
        btnNoFocus.requestFocus();
    }

    @SuppressWarnings("deprecation")
	private void setTextButtonSelected(TextView button, int buttonNo) {
		if (buttonNo < noOfButtons) {
    		button.setText(buttonDisplay[buttonNo]);
    		button.setContentDescription(buttonSpoken[buttonNo]);

    		button.setTypeface(typeFace);
    		button.setTextSize(fontSize);

       		button.setTextColor(selectedTextColor);
       		button.setBackgroundColor(selectedBackground);

    		// Icons are tinted by multiplying with the text colour. Below 3 buttons per page the
    		// icon sits above centred text. Otherwise it sits on the left with left-aligned text,
    		// or on the right with right-aligned text when the configured country is "AE".
    		if (ALSPreferences.getShowIcons()) {
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
        		if (ALSPreferences.getNoOfButtons() < 3) {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
            		button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        		}
        		else {
        			if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
                        button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
                		button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        			}
        			else {
                        button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
                		button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        			}
        		}
    		}
    		else
        		button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

    		// The listed schemes swap in a matte drawable tinted by multiplying with the selected
    		// background. Any other scheme keeps the plain colour background set above and filters
    		// it with the shared porterDuffMode.
    		if (colorScheme == 0) {
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
        		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
    		}
    		else if (colorScheme == 5) {
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
        		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
    		}
    		else if (colorScheme == 15) {
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
        		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
    		}
    		else if (colorScheme == 16) {
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
        		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
    		}
    		else if (colorScheme == 17) {
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
        		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
    		}
    		else if (colorScheme == 18) {
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
        		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
    		}
    		else if (colorScheme == 19) {
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
        		button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
    		}
    		else {
    			button.setPadding(2, 0, 0, 0);
        		button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
    		}
		}
    }

    @SuppressWarnings("deprecation")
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
            		button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        		}
        		else {
        			if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
	                    button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
	            		button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        			}
        			else {
	                    button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
	            		button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        			}
        		}
    		}
    		else
        		button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

    		if (colorScheme == 0) {
    			porterDuffMode = PorterDuff.Mode.DST;
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
    		}
    		else if (colorScheme == 5) {
    			porterDuffMode = PorterDuff.Mode.DST;
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
    		}
    		else if (colorScheme == 15) {
    			porterDuffMode = PorterDuff.Mode.DST;
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
    		}
    		else if (colorScheme == 16) {
    			porterDuffMode = PorterDuff.Mode.DST;
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
    		}
    		else if (colorScheme == 17) {
    			porterDuffMode = PorterDuff.Mode.DST;
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
    		}
    		else if (colorScheme == 18) {
    			porterDuffMode = PorterDuff.Mode.DST;
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
    		}
    		else if (colorScheme == 19) {
    			porterDuffMode = PorterDuff.Mode.DST;
        		button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
    		}
    		else {
    			button.setPadding(2, 0, 0, 0);
        		button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
    		}
		}
    }

    /**
     * Restyles all seven slots for the current page whatever the per-page count; the guard in
     * setTextButtonDeselected skips indexes past the last entry.
     */
    private void setAllButtonsDeselected() {
        setTextButtonDeselected(btn1, (pageNumber * noOfButtonsPerPage) + 0);
        setTextButtonDeselected(btn2, (pageNumber * noOfButtonsPerPage) + 1);
        setTextButtonDeselected(btn3, (pageNumber * noOfButtonsPerPage) + 2);
        setTextButtonDeselected(btn4, (pageNumber * noOfButtonsPerPage) + 3);
        setTextButtonDeselected(btn5, (pageNumber * noOfButtonsPerPage) + 4);
        setTextButtonDeselected(btn6, (pageNumber * noOfButtonsPerPage) + 5);
        setTextButtonDeselected(btn7, (pageNumber * noOfButtonsPerPage) + 6);
    }

	/**
	 * Home and close are hidden only when brightness is "Off".
	 */
	private void setHomeButton() {
		if (ALSPreferences.getBrightness().equals("Off")) {
    		btnHome.setVisibility(View.INVISIBLE);
		}
		else
    		btnHome.setVisibility(View.VISIBLE);
	}

	/**
	 * Previous is shown on every page except the first, unless brightness is "Off".
	 */
	private void setPreviousButton(ImageButton imageButton, int pageNo) {
		if (pageNo != 0 && !ALSPreferences.getBrightness().equals("Off")) {
			btnPrevious.setVisibility(View.VISIBLE);
		}
		else
			btnPrevious.setVisibility(View.INVISIBLE);
	}

	/**
	 * Next is hidden on the last page, index (noOfButtons - 1) / noOfButtonsPerPage.
	 * noOfButtonsPerPage is a divisor here, so it must not be 0.
	 */
	private void setNextButton(ImageButton imageButton, int pageNo) {
		if (pageNo != (noOfButtons - 1) / noOfButtonsPerPage && !ALSPreferences.getBrightness().equals("Off")) {
			btnNext.setVisibility(View.VISIBLE);
		}
		else
			btnNext.setVisibility(View.INVISIBLE);
	}

	private void setCloseButton() {
		if (ALSPreferences.getBrightness().equals("Off")) {
    		btnClose.setVisibility(View.INVISIBLE);
		}
		else
    		btnClose.setVisibility(View.VISIBLE);
	}

    /**
     * Starts a press by stamping the time. For Speech feedback it speaks the label, using the
     * label itself as the utterance id, so completion reaches onUtteranceCompleted and starts the
     * hold timer. For other feedback types speechFinishedTime is set immediately, so buttonUp can
     * activate on lift.
     */
    public void buttonDown(float X, float Y) {
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = X;
		downY = Y;

		if (feedbackType.equals("Speech")) {
			if (textToSpeech != null) {
				HashMap<String,String> params = new HashMap<String, String>();
				params.put("utteranceId", thisButtonSpeech);
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
		}
		else
			speechFinishedTime = Calendar.getInstance();
	}

	/**
	 * Records when the label finished speaking; buttonUp and the timer measure the hold from this
	 * moment.
	 */
	public void onUtteranceCompleted(String utteranceId) {
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
	}

	/**
	 * Cancels a timer that is still sleeping, so only the latest label's timer runs, then starts a
	 * new one.
	 */
	private void startButtonPressTimer() {
		if (this.alsButtonPressTimer != null)
			if (this.alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)
				this.alsButtonPressTimer.cancel(true);

		this.alsButtonPressTimer = new ALSButtonPressTimer();
		this.alsButtonPressTimer.execute();
	}

	/**
	 * Acts only when a press is pending. Click and None feedback activate on any lift; otherwise
	 * the finger must stay down longer than the activation period after speech ended. For example,
	 * with a 1000 ms period and speech ending at 2000 ms, a lift at 3500 ms gives 1500 > 1000 and
	 * activates, while a lift at 2500 ms does nothing. Either way the pending press is cleared.
	 */
	private void buttonUp(float X, float Y) {
		buttonUpTime = Calendar.getInstance();

		if (speechFinishedTime != null) {
			if (feedbackType.equals("Click") || feedbackType.equals("None") || (buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))) {
            	// Codes 1000 to 1003 come from the navigation rectangles in the hit test; anything
            	// else is treated as an entry and resolved by its label.
            	if (thisButtonNo == 1000)
            		homePage();
            	else if (thisButtonNo == 1001)
                	previousPage();
            	else if (thisButtonNo == 1002)
                	nextPage();
            	else if (thisButtonNo == 1003)
            		closePage();
            	else
            		georgieButtonPressed(thisButtonDisplay);
			}
			upX = 0; downX = 0; upY = 0; downY = 0;
			speechFinishedTime = null;
		}
	}

	/**
	 * Returns to GeorgieMainActivity, clearing activities above it, and closes this screen.
	 */
	private void homePage() {
		Intent intent = new Intent(this, GeorgieMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Steps back one page, announces the screen name with "page of total", and redraws. Total
	 * pages is the ceiling (noOfButtons + perPage - 1) / perPage; for example, 4 entries at 3 per
	 * page gives 2. Does nothing on page 0.
	 */
	public void previousPage() {
    	if (pageNumber > 0) {
    		lastPageNumber = --pageNumber;
    		buttonDownTime = buttonUpTime = Calendar.getInstance();
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
    		this.setButtons(pageNumber);
    	}
	}

	/**
	 * Forward counterpart of previousPage; stops at the last page index.
	 */
	public void nextPage() {
    	if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
    		lastPageNumber = ++pageNumber;
    		buttonDownTime = buttonUpTime = Calendar.getInstance();
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
    		this.setButtons(pageNumber);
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

	@Override
	public void onResume() {
		super.onResume();

		// Each resume returns to the first page and rebuilds colours, entries and slots, so
		// changes to the preferences show up. On first launch this repeats the work already done
		// in onCreate.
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
	public void onDestroy() {
		super.onDestroy();
		// Releases the speech engine created in onCreate or onActivityResult.
		if (textToSpeech != null) textToSpeech.shutdown();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A voice-data check result either recreates the engine when the check passed or opens the
		// platform installer. Any other returning activity gets a fresh engine and the page it
		// left from, restyled.
		if (requestCode == RESULT_CHECK_TTS_DATA) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// Text To Speech has been installed, so create the object for use.
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this, this);
			}
			else {
				// Text To Speech has not been installed, so install it.
				Intent installTTSIntent = new Intent();
				installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
        }
		else {
    		// Create the object for ordinary use.
			if (textToSpeech != null) textToSpeech.shutdown();
			textToSpeech = new TextToSpeech(this, this);
			pageNumber = lastPageNumber;
    		setPhone();
    		setButtons(pageNumber);
			onActivityResultCallback(requestCode, resultCode, data);
		}
	}

	public void onInit(int status) {
		// Announces the screen name with "page X of Y" whatever the status, for example "1 of 1"
		// for 4 entries at 5 per page.
		ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
	}

	/**
	 * Restyles on every focus gain or loss, so the slots reflect the current preferences and
	 * colours.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    setPhone();
		setButtons(pageNumber);
	}

    /**
     * Sleeps for one activation period in the background, then checks on the UI thread whether the
     * finger is still holding the press.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
 		@Override
 		protected Integer doInBackground(String... url) {
    		try {
				// Cancelling interrupts the sleep, and the result 0 then marks the run as not
				// completed.
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			}
			catch (InterruptedException e) {
    			return 0;
			}
    		return 1;
    	}

    	@Override
    	protected void onPostExecute(Integer result) {
    		// After the button activation period has elapsed, check that the user has not lifted their finger.
    		Calendar now = Calendar.getInstance();

			// The cue needs a pending press on a button, a full period since speech ended, no
			// interruption, and still exactly one finger down. Under Speech feedback, while
			// buttonCount is above 1, one count is used up instead. At 1, setting the media volume
			// with FLAG_PLAY_SOUND makes the platform play its volume sound as the hold cue.
			if (speechFinishedTime != null && thisButtonNo != -1 && result == 1 && noOfFingers == 1 && ((now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))) {
        		if (feedbackType.equals("Speech")) {
        			if (buttonCount > 1)
						buttonCount--;
        			else
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
        		}
			}
     	}
    }
}
