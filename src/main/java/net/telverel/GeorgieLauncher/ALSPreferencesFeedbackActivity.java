/*
 * Runs a paged settings screen that offers three feedback choices (speech, click, none), marks the
 * stored one with a checked icon, and saves a new choice through ALSPreferences. Input arrives in
 * one of two ways, chosen once in onCreate. In "Accessibility" mode the text buttons get ordinary
 * click listeners. Otherwise a touch listener on the backing image hit-tests raw touch coordinates
 * against each button's screen rectangle, speaks or clicks when a finger enters a button, and acts
 * on lift only after speech has finished and an activation period has passed. Static fields hold
 * the views, settings and per-gesture state shared by that listener, the speech callback and the
 * background timer. Each rebuild runs setPhone, then loadTextButtons, then setButtons, because
 * setButtons reads the colours and arrays the first two fill.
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

public class ALSPreferencesFeedbackActivity extends Activity implements
		TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

	/**
	 * Views, resources and settings are static, so they outlive one instance; onCreate reassigns
	 * them before any other method reads them.
	 */
	private static Context context = null;
	private static ContentResolver contentResolver = null;
	private static Window window = null;
	private static Resources resources = null;

	/**
	 * Zero-based index of the page on show; slot k of page p shows entry p * noOfButtonsPerPage +
	 * k.
	 */
	private static int pageNumber = 0;
	/**
	 * Kept equal to pageNumber on every page turn, so onActivityResult can restore the page after
	 * another activity returns.
	 */
	private static int lastPageNumber = 0;

	/**
	 * Receives every touch when the touch listener is used; its background is either a stored
	 * image or plain black (see setPhone).
	 */
	private static ImageView imageView = null;
	/**
	 * Label and utterance for whatever lies under the latest touch event; reset to the no-button
	 * strings at the start of each event.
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
	private static ImageButton btnHome = null;
	private static ImageButton btnClose = null;
	private static ImageButton btnPrevious = null;
	private static ImageButton btnNext = null;

	/**
	 * Only the newest timer is kept; startButtonPressTimer cancels a running one before replacing
	 * it.
	 */
	private ALSButtonPressTimer alsButtonPressTimer = null;

	/**
	 * Counts the buttons a single finger has entered since touch-down; the timer skips its audible
	 * cue while this is above one and decrements it instead.
	 */
	private static int buttonCount = 0;
	/**
	 * Upper bound on slots in the layout (btn1 to btn7); noOfButtonsPerPage is the count actually
	 * used and comes from preferences.
	 */
	private static int maxButtonsPerPage = 7;
	private static int noOfButtonsPerPage = 5;
	/**
	 * currentButtonNo is the button the finger was last reported on, while thisButtonNo is what
	 * the current event hit: -1 for nothing, an entry index, or 1000 to 1003 for home, previous,
	 * next and close.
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
	 * Where the first finger came down; the two-finger swipe test measures vertical travel from
	 * downY.
	 */
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;
	private static Calendar buttonDownTime = null;
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	/**
	 * noOfFingers tracks pointers now down, while twoFinger stays true until the next ACTION_DOWN,
	 * so a gesture that ever used a second finger never triggers buttonUp.
	 */
	private static int noOfFingers = 0;
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;
	private static int resumeCount = 0;
	/**
	 * Blend mode for the background filter on colour schemes without a matte drawable.
	 * setTextButtonDeselected changes it to DST for matte schemes, and the static value carries
	 * over to later calls.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

	private static Boolean optionsMenuDisplayed = false;

	/**
	 * Public and static, so other classes can read the settings objects this activity creates.
	 */
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;

	private static int colorScheme = 0;
	/**
	 * Filled by setPhone from alsColors for the current scheme, or all black when brightness is
	 * "Off".
	 */
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;
	private static int volume = 0;

	private static String mode = null;
	private static String userLevel = null;

	/**
	 * Cached copy of the stored feedback type, refreshed by every setPhone call; buttonDown,
	 * buttonUp and the timer branch on it.
	 */
	private static String feedbackType = null;
	public static TextToSpeech textToSpeech = null;
	private static AudioManager audioManager = null;
	public static Vibrator vibrator = null;
	/**
	 * Request code whose result reports whether the text-to-speech voice data check passed.
	 */
	private static final int RESULT_CHECK_TTS_DATA = 1;
	/**
	 * Screen name used in the "page N of M" announcement.
	 */
	private static String screenNameSpoken = "";

	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";

	/**
	 * Fixed capacity of 99 entries in the parallel arrays below; noOfButtons says how many are
	 * filled, and here loadTextButtons fills three.
	 */
	private static int maxButtons = 99;
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	private static int noOfButtons = 0;

	/**
	 * Rebuilds the three entries from scratch, starting at index 0, so calling it again after a
	 * change replaces rather than appends. An entry shows ic_checked when the stored feedback type
	 * equals its name ("Speech", "Click" or "None"), otherwise ic_blank. Any other stored value,
	 * such as "Accessibility", leaves all three blank.
	 */
	private void loadTextButtons() {
		iconSize = alsHelper.getButtonIconSize();
		fontSize = alsHelper.getOptimumFontSize(1,
				alsPreferences.getNoOfButtons());
		typeFace = Typeface.createFromAsset(context.getAssets(),
				alsPreferences.getTypeFace());

		// Display Speech FeedBack
		screenNameSpoken = getString(R.string.feedbackScreenSpoken);
		// Resetting the count here keeps repeated calls from onResume and refreshPage from growing
		// the list.
		noOfButtons = 0;
		buttonDisplay[noOfButtons] = getString(R.string.feedbackSpeechDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.feedbackSpeechSpoken);
		Bitmap bitmap;
		if (alsPreferences.getFeedbackType().equals("Speech")) {
			// Decoding and copying to ARGB_8888 gives each entry its own bitmap for its own
			// BitmapDrawable.
			bitmap = BitmapFactory.decodeResource(resources,
					R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = BitmapFactory.decodeResource(resources,
					R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		// Bounds must be set because the buttons attach icons with setCompoundDrawables, which
		// draws at the drawable's own bounds rather than its intrinsic size.
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		// Display Click FeedBack
		buttonDisplay[noOfButtons] = getString(R.string.feedbackClickDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.feedbackClickSpoken);
		if (alsPreferences.getFeedbackType().equals("Click")) {
			bitmap = BitmapFactory.decodeResource(resources,
					R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = BitmapFactory.decodeResource(resources,
					R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		// Display None FeedBack
		buttonDisplay[noOfButtons] = getString(R.string.feedbackNoneDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.feedbackNoneSpoken);
		if (alsPreferences.getFeedbackType().equals("None")) {
			bitmap = BitmapFactory.decodeResource(resources,
					R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = BitmapFactory.decodeResource(resources,
					R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
	}

	/**
	 * Used only in accessibility mode. It maps a clicked button to a feedback type by comparing
	 * its visible text with the three display strings, so the labels set by
	 * setTextButtonDeselected must match those resources exactly.
	 */
	private void accessibilityButtonPressed(TextView button) {
		if (button.getText().toString()
				.equals(getString(R.string.feedbackSpeechDisplay))) {
			setFeedback("Speech");
		}
		if (button.getText().toString()
				.equals(getString(R.string.feedbackClickDisplay))) {
			setFeedback("Click");
		}
		if (button.getText().toString()
				.equals(getString(R.string.feedbackNoneDisplay))) {
			setFeedback("None");
		}
	}

	/**
	 * Touch-mode counterpart, called from buttonUp with the label under the lifted finger; text
	 * matching no choice, such as the no-button string, does nothing.
	 */
	private void georgieButtonPressed(String button) {
		if (button.equals(getString(R.string.feedbackSpeechDisplay))) {
			setFeedback("Speech");
		}
		if (button.equals(getString(R.string.feedbackClickDisplay))) {
			setFeedback("Click");
		}
		if (button.equals(getString(R.string.feedbackNoneDisplay))) {
			setFeedback("None");
		}
	}

	/**
	 * Speaks a confirmation, stores and saves the new type, then calls refreshPage, which reloads
	 * the entries so the checked icon moves and re-reads feedbackType through setPhone. A string
	 * other than the three known ones is still saved, but nothing is spoken.
	 */
	private void setFeedback(String feedback) {
		if (feedback.equals("Speech")) {
			alsHelper.addSpeech(textToSpeech,
					getString(R.string.feedbackSetToSpeechSpoken));
		}
		if (feedback.equals("Click")) {
			alsHelper.addSpeech(textToSpeech,
					getString(R.string.feedbackSetToClickSpoken));
		}
		if (feedback.equals("None")) {
			alsHelper.addSpeech(textToSpeech,
					getString(R.string.feedbackSetToNoneSpoken));
		}
		alsPreferences.setFeedbackType(feedback);
		alsPreferences.savePreferences();
		refreshPage();
	}

	/**
	 * Called last in onActivityResult for request codes other than the voice data check; it
	 * returns at once.
	 */
	private void onActivityResultCallback(int requestCode, int resultCode,
			Intent data) {
		return;
	}

	/**
	 * Builds everything in order: helpers and preferences, window and audio setup, view lookups,
	 * the accessibility check, the first page, then one input path. The input path is fixed here,
	 * so a later change of feedback type does not switch between click listeners and the touch
	 * listener.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alsbuttons);

		context = this;
		window = getWindow();
		resources = getResources();

		alsHelper = new ALSHelper(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen height stored here is later used to scale the two-finger swipe distance.
		alsHelper.setScreenResolution(displaymetrics.heightPixels,
				displaymetrics.widthPixels);

		// Shares one preferences file by name with the rest of the program; ALSPreferences and
		// ALSSettings both read from it.
		SharedPreferences preferences = getSharedPreferences(
				"GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
		alsPreferences = new ALSPreferences(preferences);
		alsSettings = new ALSSettings(preferences);
		alsColors = new ALSColors();
		colorScheme = alsPreferences.getColorScheme();

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// The stored brightness is turned into a level and divided by 255.0 to give the window's 0
		// to 1 screenBrightness fraction.
		layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences
				.getBrightness()) / 255.0F;
		getWindow().setAttributes(layout);
		
		// Turns off the keyguard, and the window flags below let the screen show over a lock, turn
		// the display on, and run full screen; setFlags uses the same value as mask, so only those
		// bits are set.
		KeyguardManager mKeyGuardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock mLock = mKeyGuardManager.newKeyguardLock("keyguard");
		mLock.disableKeyguard();

		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_FULLSCREEN
								| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_FULLSCREEN
								| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
		mode = alsPreferences.getMode();
		userLevel = alsPreferences.getUserLevel();
		feedbackType = alsPreferences.getFeedbackType();
		noOfButtonsPerPage = alsPreferences.getNoOfButtons();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Music stream volume is written only when it differs; flags 0 means no volume UI or sound
		// on this change.
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The engine starts asynchronously; onInit runs later and announces the page, so speech
		// requests made before then may not be heard.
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

		// Reads the system accessibility switch with a default of 0. Off selects level 1. On
		// selects level 3 and stores "Accessibility" as the feedback type on Ice Cream Sandwich or
		// later, and level 2 on earlier versions, where the feedback type stays as it was.
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(),
				Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		if (isAccessibilityEnabled == 0) {
			alsHelper.setAccessibilityLevel(1);
			alsPreferences.savePreferences();
		} else {
			enabledAccessibilityProviders = Settings.Secure.getString(
					getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				alsHelper.setAccessibilityLevel(3);
				alsPreferences.setFeedbackType("Accessibility");
				alsPreferences.savePreferences();
			} else {
				alsHelper.setAccessibilityLevel(2);
			}
		}

		pageNumber = 0;
		// setPhone re-reads feedbackType from preferences, so the check below sees "Accessibility"
		// if it was just stored above, not the value read before the accessibility check.
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
		// In accessibility mode the buttons act on ordinary clicks, so an accessibility service
		// can drive them; choosing an entry happens at once, with no speech-then-hold delay.
		if (feedbackType.equals("Accessibility")) {
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn1);
				}
			});
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn2);
				}
			});
			btn3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn3);
				}
			});
			btn4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn4);
				}
			});
			btn5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn5);
				}
			});
			btn6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn6);
				}
			});
			btn7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					accessibilityButtonPressed(btn7);
				}
			});
			btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					homePage();
				}
			});
			btnPrevious.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					previousPage();
				}
			});
			btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					nextPage();
				}
			});
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					closePage();
				}
			});
		} else {
			// Making every button non-clickable keeps them from handling taps as clicks; selection
			// comes instead from the touch listener below, which finds buttons by their screen
			// rectangles.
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
			imageView.setOnTouchListener(new View.OnTouchListener() {
				// Each event re-runs the whole hit test, so thisButtonNo always reflects where
				// this event is, not where the gesture began.
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					int xpos = (int) event.getRawX();
					int ypos = (int) event.getRawY();
					int[] screenpos = new int[2];
					int x1 = 0;
					int x2 = 0;
					int y1 = 0;
					int y2 = 0;
					// Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match
					// for any finger.
					int motion = action & MotionEvent.ACTION_MASK;

					// Start from "nothing hit"; if no rectangle below contains the point, these
					// defaults remain and the highlight is cleared at the end.
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);

					// Text buttons count a hit only inside a horizontal inset of
					// alsSettings.getMargin(). For a button at x = 0 that is 480 wide with a
					// margin of 10, x from 10 to 470 counts, while the full height counts.
					btn1.getLocationOnScreen(screenpos);
					x1 = screenpos[0] + alsSettings.getMargin();
					x2 = screenpos[0] + btn1.getWidth() - alsSettings.getMargin();
					y1 = screenpos[1];
					y2 = screenpos[1] + btn1.getHeight();
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						// Slot 0 on page 1 with five per page is entry 5. With three entries that
						// index is not loaded, so the entry is not highlighted, but thisButtonNo
						// keeps 5 while the label and speech stay at the no-button strings.
						thisButtonNo = (pageNumber * noOfButtonsPerPage) + 0;
						if (thisButtonNo < noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}
					// Slots past noOfButtonsPerPage were set GONE by setButtons, so they are not
					// tested.
					if (noOfButtonsPerPage > 1) {
						btn2.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn2.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn2.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos
								&& ypos <= y2) {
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
						btn3.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn3.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn3.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos
								&& ypos <= y2) {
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
						btn4.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn4.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn4.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos
								&& ypos <= y2) {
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
						btn5.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn5.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn5.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos
								&& ypos <= y2) {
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
						btn6.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn6.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn6.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos
								&& ypos <= y2) {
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
						btn7.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn7.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn7.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos
								&& ypos <= y2) {
							thisButtonNo = (pageNumber * maxButtonsPerPage) + 6;
							if (thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					}

					// Home and close use their full rectangles with no margin. These blocks run
					// after the text buttons, so where rectangles overlap the later test wins.
					btnHome.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnHome.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnHome.getHeight();
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}

					// Previous is tested only when it is visible, matching setPreviousButton's
					// rule that page 0 hides it.
					if (pageNumber > 0) {
						btnPrevious.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btnPrevious.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnPrevious.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos
								&& ypos <= y2) {
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}
					// Same last-page test as setNextButton: with three entries and two per page,
					// (3 - 1) / 2 = 1, so only page 0 tests next.
					if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
						btnNext.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btnNext.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnNext.getHeight();
						if (x1 <= xpos && xpos <= x2 && y1 <= ypos
								&& ypos <= y2) {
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
					if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}
					// Touch-down starts a fresh gesture: one finger, no second finger yet, and one
					// button entered. If the point is on a button, buttonDown starts its speech or
					// marks it ready, and click mode plays the down earcon, flushing anything
					// queued.
					if (motion == MotionEvent.ACTION_DOWN) {
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = xpos;
						downY = ypos;
						buttonCount = 1;
						if (thisButtonNo > -1) {
							buttonDown(xpos, ypos);
							if (alsPreferences.getFeedbackType().equals(
									"Click")) {
								// The earcon is registered under its name before each play, so
								// playEarcon always has a sound to map the name to.
								textToSpeech
										.addEarcon(
												"clickdown",
												ALS.getPackageName(),
												R.raw.clickdown);
								textToSpeech.playEarcon(
										"clickdown",
										TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}
					if (motion == MotionEvent.ACTION_POINTER_DOWN) {
						noOfFingers = noOfFingers + 1;
						twoFinger = true;
					}
					// Button Moved To Another Button Action
					if (motion == MotionEvent.ACTION_MOVE) {
						// Reacts only when a single finger slides onto a different button. Sliding
						// onto empty space leaves currentButtonNo alone, so returning to the same
						// button does not repeat its speech.
						if (noOfFingers == 1 && thisButtonNo > -1
								&& thisButtonNo != currentButtonNo) {
							currentButtonNo = thisButtonNo;
							buttonCount = buttonCount + 1;
							buttonDown(xpos, ypos);
							if (alsPreferences.getFeedbackType().equals(
									"Click")
									&& thisButtonNo > -1) {
								textToSpeech
										.addEarcon(
												"clickdown",
												ALS.getPackageName(),
												R.raw.clickdown);
								// QUEUE_ADD lets clicks from a quick slide across several buttons
								// play in turn instead of cutting each other off.
								textToSpeech.playEarcon(
										"clickdown",
										TextToSpeech.QUEUE_ADD, null);
							}
						}
					}
					// The button under the lift point, not the one pressed first, is what buttonUp
					// acts on. A gesture that ever had two fingers skips buttonUp entirely, so a
					// swipe never also presses a button.
					if (motion == MotionEvent.ACTION_UP) {
						if (alsPreferences.getFeedbackType().equals(
								"Click")
								&& thisButtonNo > -1) {
							textToSpeech.addEarcon(
									"clickup",
									ALS.getPackageName(),
									R.raw.clickup);
							textToSpeech.playEarcon(
									"clickup",
									TextToSpeech.QUEUE_FLUSH, null);
						}
						setAllButtonsDeselected();
						if (noOfFingers == 1 && !twoFinger) {
							buttonUp(xpos, ypos);
						}
						buttonCount = 0;
						noOfFingers = 0;
					}
					// Lifting the second finger compares its raw Y with downY from where the
					// first finger landed. With a screen height of 800 and a percentage of 0.25, a move of
					// more than 200 pixels down turns to the previous page, and more than 200 up
					// turns to the next.
					if (motion == MotionEvent.ACTION_POINTER_UP) {
						// The lifted finger is counted off before the swipe test, so single-finger
						// checks elsewhere see the right count.
						noOfFingers = noOfFingers - 1;
						if (ypos - downY > (alsHelper.getScreenHeight() * alsSettings
								.getDownSwipePercentage())) {
							previousPage();
						} else {
							if (downY - ypos > (alsHelper.getScreenHeight() * alsSettings
									.getUpSwipePercentage())) {
								nextPage();
							}
						}
					}
					// Touching empty space removes any highlight left from an earlier event.
					if (thisButtonNo == -1) {
						setAllButtonsDeselected();
					}
					// Returning true on ACTION_DOWN is what keeps the later MOVE and UP events of
					// the gesture coming to this listener.
					return true;
				}
			});
		}
	}

	/**
	 * Returning true without adding anything reports the event as already populated, so no view
	 * text is gathered into it at the window level.
	 */
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	/**
	 * The event still goes through normal dispatch, including onKeyDown below, but is always
	 * reported as handled.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		super.dispatchKeyEvent(event);
		return true;
	}

	/**
	 * A long press of the home key is reported as handled here instead of being passed to the
	 * default handling.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * The first press of search, volume up or volume down is consumed and does nothing, so the
	 * volume set from preferences is not changed by the keys; repeats with a count above 0 fall
	 * through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event
						.getRepeatCount() == 0)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event
						.getRepeatCount() == 0)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Order matters: loadTextButtons rebuilds icons from the new preference, setPhone refreshes
	 * colours and feedbackType, and setButtons redraws with both.
	 */
	private void refreshPage() {
		loadTextButtons();
		setPhone();
		setButtons(pageNumber);
		setAllButtonsDeselected();
	}

	/**
	 * Static, so it works only through static fields; window, audioManager, imageView and the
	 * settings objects must already be set by onCreate. With brightness "Off", every colour
	 * becomes black, and setButtons then hides all the buttons.
	 */
	private static void setPhone() {

		// Colours
		colorScheme = alsPreferences.getColorScheme();
		if (alsPreferences.getBrightness().equals("Off")) {
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		} else {
			selectedTextColor = alsColors.selectedTextColor[colorScheme];
			deselectedTextColor = alsColors.deselectedTextColor[colorScheme];
			selectedBackground = alsColors.selectedBackground[colorScheme];
			deselectedBackground = alsColors.deselectedBackground[colorScheme];
		}

		// Screen Brightness
		WindowManager.LayoutParams layout = window.getAttributes();
		layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences
				.getBrightness()) / 255.0F;
		window.setAttributes(layout);

		// Preferences
		volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
		mode = alsPreferences.getMode();
		userLevel = alsPreferences.getUserLevel();
		feedbackType = alsPreferences.getFeedbackType();

		// Volume
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}

		// Background
		if (deselectedBackground == 0) {
			String backgroundImage = alsPreferences.getBackgroundImage();
			if (backgroundImage != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ "/Georgie/etc/" + backgroundImage);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(resources,
						bitmap);
				imageView.setBackgroundDrawable(bitmapDrawable);
			}
		} else {
			imageView.setBackgroundColor(Color.BLACK);
		}
	}

	/**
	 * For each of the seven slots there are three outcomes. A slot beyond noOfButtonsPerPage is
	 * GONE, so it takes no layout space. A slot within it but past the last entry, or any slot
	 * when brightness is "Off", is INVISIBLE and keeps its space. Otherwise it is drawn deselected
	 * and shown.
	 */
	private void setButtons(int pageNo) {
		if (noOfButtonsPerPage > 0) {
			if (((pageNo * noOfButtonsPerPage) + 0) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn1, (pageNo * noOfButtonsPerPage)
						+ 0);
				btn1.setVisibility(View.VISIBLE);
			} else {
				btn1.setVisibility(View.INVISIBLE);
			}
		} else {
			btn1.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 1) {
			if (((pageNo * noOfButtonsPerPage) + 1) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn2, (pageNo * noOfButtonsPerPage)
						+ 1);
				btn2.setVisibility(View.VISIBLE);
			} else {
				btn2.setVisibility(View.INVISIBLE);
			}
		} else {
			btn2.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 2) {
			if (((pageNo * noOfButtonsPerPage) + 2) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn3, (pageNo * noOfButtonsPerPage)
						+ 2);
				btn3.setVisibility(View.VISIBLE);
			} else {
				btn3.setVisibility(View.INVISIBLE);
			}
		} else {
			btn3.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 3) {
			if (((pageNo * noOfButtonsPerPage) + 3) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn4, (pageNo * noOfButtonsPerPage)
						+ 3);
				btn4.setVisibility(View.VISIBLE);
			} else {
				btn4.setVisibility(View.INVISIBLE);
			}
		} else {
			btn4.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 4) {
			if (((pageNo * noOfButtonsPerPage) + 4) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn5, (pageNo * noOfButtonsPerPage)
						+ 4);
				btn5.setVisibility(View.VISIBLE);
			} else {
				btn5.setVisibility(View.INVISIBLE);
			}
		} else {
			btn5.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 5) {
			if (((pageNo * noOfButtonsPerPage) + 5) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn6, (pageNo * noOfButtonsPerPage)
						+ 5);
				btn6.setVisibility(View.VISIBLE);
			} else {
				btn6.setVisibility(View.INVISIBLE);
			}
		} else {
			btn6.setVisibility(View.GONE);
		}
		if (noOfButtonsPerPage > 6) {
			if (((pageNo * noOfButtonsPerPage) + 6) < noOfButtons
					&& !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn7, (pageNo * noOfButtonsPerPage)
						+ 6);
				btn7.setVisibility(View.VISIBLE);
			} else {
				btn7.setVisibility(View.INVISIBLE);
			}
		} else {
			btn7.setVisibility(View.GONE);
		}
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();
		// Focus is moved to btnNoFocus so none of the visible buttons holds it after a redraw.
		btnNoFocus.requestFocus();
	}

	/**
	 * Does nothing for an index past the last entry, so empty slots keep their old look. The icon
	 * is tinted by multiplying with the text colour. With fewer than three buttons per page it
	 * sits above the text, otherwise beside it, on the right with right-aligned text when
	 * configuredForCountry is "AE". Schemes 0, 5 and 15 to 19 get a matte drawable tinted with
	 * selectedBackground; any other scheme tints the ColorDrawable from setBackgroundColor using
	 * porterDuffMode.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo) {
		if (buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);
			if (alsPreferences.getShowIcons()) {
				buttonIcon[buttonNo].setColorFilter(selectedTextColor,
						PorterDuff.Mode.MULTIPLY);
				if (alsPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo],
							null, null);
					button.setGravity(Gravity.CENTER);
				} else {
					if (GeorgieMainActivity.configuredForCountry
							.equals("AE")) {
						button.setCompoundDrawables(null, null,
								buttonIcon[buttonNo], null);
						button.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo],
								null, null, null);
						button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					}
				}
			} else {
				button.setGravity(Gravity.CENTER);
			}
			// Scheme 17 uses the same blue matte drawable as scheme 0.
			if (colorScheme == 0) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground,
						PorterDuff.Mode.MULTIPLY);
			} else {
				if (colorScheme == 5) {
					button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
					button.getBackground().setColorFilter(selectedBackground,
							PorterDuff.Mode.MULTIPLY);
				} else {
					if (colorScheme == 15) {
						button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
						button.getBackground().setColorFilter(
								selectedBackground, PorterDuff.Mode.MULTIPLY);
					} else {
						if (colorScheme == 16) {
							button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
							button.getBackground().setColorFilter(
									selectedBackground,
									PorterDuff.Mode.MULTIPLY);
						} else {
							if (colorScheme == 17) {
								button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
								button.getBackground().setColorFilter(
										selectedBackground,
										PorterDuff.Mode.MULTIPLY);
							} else {
								if (colorScheme == 18) {
									button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
									button.getBackground().setColorFilter(
											selectedBackground,
											PorterDuff.Mode.MULTIPLY);
								} else {
									if (colorScheme == 19) {
										button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
										button.getBackground().setColorFilter(
												selectedBackground,
												PorterDuff.Mode.MULTIPLY);
									} else {
										// For non-matte schemes, porterDuffMode is whatever the
										// last setTextButtonDeselected call left, or DST_ATOP if
										// no matte scheme has been drawn in this process.
										button.setPadding(2, 0, 0, 0);
										button.getBackground().setColorFilter(
												selectedBackground,
												porterDuffMode);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Mirrors setTextButtonSelected with the deselected colours. For matte schemes the new
	 * background drawable is left untinted and porterDuffMode becomes DST; only non-matte schemes
	 * apply deselectedBackground as a filter.
	 */
	private void setTextButtonDeselected(TextView button, int buttonNo) {
		if (buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(deselectedTextColor);
			button.setBackgroundColor(deselectedBackground);
			if (alsPreferences.getShowIcons()) {
				buttonIcon[buttonNo].setColorFilter(deselectedTextColor,
						PorterDuff.Mode.MULTIPLY);
				if (alsPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo],
							null, null);
					button.setGravity(Gravity.CENTER);
				} else {
					if (GeorgieMainActivity.configuredForCountry
							.equals("AE")) {
						button.setCompoundDrawables(null, null,
								buttonIcon[buttonNo], null);
						button.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo],
								null, null, null);
						button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					}
				}
			} else {
				button.setGravity(Gravity.CENTER);
			}
			if (colorScheme == 0) {
				porterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources
						.getDrawable(R.drawable.btn_blue_matte));
			} else {
				if (colorScheme == 5) {
					porterDuffMode = PorterDuff.Mode.DST;
					button.setBackgroundDrawable(resources
							.getDrawable(R.drawable.btn_black_matte));
				} else {
					if (colorScheme == 15) {
						porterDuffMode = PorterDuff.Mode.DST;
						button.setBackgroundDrawable(resources
								.getDrawable(R.drawable.btn_red_matte));
					} else {
						if (colorScheme == 16) {
							porterDuffMode = PorterDuff.Mode.DST;
							button.setBackgroundDrawable(resources
									.getDrawable(R.drawable.btn_green_matte));
						} else {
							if (colorScheme == 17) {
								porterDuffMode = PorterDuff.Mode.DST;
								button.setBackgroundDrawable(resources
										.getDrawable(R.drawable.btn_blue_matte));
							} else {
								if (colorScheme == 18) {
									porterDuffMode = PorterDuff.Mode.DST;
									button.setBackgroundDrawable(resources
											.getDrawable(R.drawable.btn_orange_matte));
								} else {
									if (colorScheme == 19) {
										porterDuffMode = PorterDuff.Mode.DST;
										button.setBackgroundDrawable(resources
												.getDrawable(R.drawable.btn_pink_matte));
									} else {
										button.setPadding(2, 0, 0, 0);
										button.getBackground()
												.setColorFilter(
														deselectedBackground,
														porterDuffMode);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Clears every slot on the current page; indices past the last entry are skipped by the guard
	 * in setTextButtonDeselected.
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
	 * Home and close are hidden only while brightness is "Off".
	 */
	private void setHomeButton() {
		if (alsPreferences.getBrightness().equals("Off")) {
			btnHome.setVisibility(View.INVISIBLE);
		} else {
			btnHome.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hidden on the first page or when brightness is "Off"; it reads btnPrevious directly, not the
	 * passed view.
	 */
	private void setPreviousButton(ImageButton imageButton, int pageNo) {
		if (pageNo == 0
				|| alsPreferences.getBrightness().equals("Off")) {
			btnPrevious.setVisibility(View.INVISIBLE);
		} else {
			btnPrevious.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hidden on the last page, (noOfButtons - 1) / noOfButtonsPerPage. With three entries and five
	 * per page that is page 0, so next never shows.
	 */
	private void setNextButton(ImageButton imageButton, int pageNo) {
		if (pageNo == (noOfButtons - 1) / noOfButtonsPerPage
				|| alsPreferences.getBrightness().equals("Off")) {
			btnNext.setVisibility(View.INVISIBLE);
		} else {
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	private void setCloseButton() {
		if (alsPreferences.getBrightness().equals("Off")) {
			btnClose.setVisibility(View.INVISIBLE);
		} else {
			btnClose.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called when a finger lands on or slides into a button. In speech mode it clears
	 * speechFinishedTime and speaks the button, flushing earlier speech, with the utterance text
	 * as its ID, so readiness waits for onUtteranceCompleted. In every other mode the button is
	 * ready at once.
	 */
	public void buttonDown(float x, float y) {
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = x;
		downY = y;
		if (feedbackType.equals("Speech")) {
			if (textToSpeech != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						thisButtonSpeech);
				textToSpeech.speak(thisButtonSpeech,
						TextToSpeech.QUEUE_FLUSH, params);
				// The listener is set after speak is queued; the completion callback then sets
				// speechFinishedTime and starts the hold timer.
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
		} else {
			speechFinishedTime = Calendar.getInstance();
		}
	}

	/**
	 * Called by the speech engine when an utterance ends. It marks when speech finished and starts
	 * the timer that gives an audible cue once the button has been held long enough.
	 */
	public void onUtteranceCompleted(String utteranceId) {
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
	}

	/**
	 * An AsyncTask runs only once, so each utterance gets a new timer; a running one is cancelled
	 * first so only the latest completion can give the cue.
	 */
	private void startButtonPressTimer() {
		if (alsButtonPressTimer != null
				&& alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
			alsButtonPressTimer.cancel(true);
		}
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();
	}

	/**
	 * Sleeps for the activation period that matches the speed preference, then returns 1, or 0 if
	 * the sleep is interrupted, for example by cancel(true).
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				Thread.sleep(alsSettings.getActivationPeriod(alsPreferences
						.getSpeed()));
			} catch (InterruptedException e) {
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Calendar now = Calendar.getInstance();
			// The cue needs all of these: speech finished and not reset by a newer buttonDown, a
			// button under the finger, the full sleep, exactly one finger down, at least one
			// activation period since speech ended, and speech mode. With a 1500 ms period and a
			// finger still resting after 1500 ms, the cue plays.
			if (speechFinishedTime != null
					&& (thisButtonNo != -1)
					&& result == 1
					&& noOfFingers == 1
					&& (now.getTimeInMillis() - speechFinishedTime
							.getTimeInMillis()) >= alsSettings
							.getActivationPeriod(alsPreferences.getSpeed())
					&& feedbackType.equals("Speech")) {
				// While the finger has passed over more than one button, each qualifying timer
				// uses up one count instead of playing; the cue plays only when the count is down
				// to one.
				if (buttonCount > 1) {
					buttonCount = buttonCount - 1;
				} else {
					// Writing the same volume with FLAG_PLAY_SOUND asks AudioManager to play its
					// volume sound, which serves as the audible cue.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							volume, AudioManager.FLAG_PLAY_SOUND);
				}
			}
		}
	}

	/**
	 * Lifting acts only if the button became ready, meaning speechFinishedTime is set. Click and
	 * None act at once; speech mode needs more than one activation period since speech ended. With
	 * a 1000 ms period, a lift 600 ms after speech ends does nothing, and one 1200 ms after acts.
	 */
	private void buttonUp(float x, float y) {
		buttonUpTime = Calendar.getInstance();
		if (speechFinishedTime != null) {
			if (feedbackType.equals("Click")
					|| feedbackType.equals("None")
					|| ((buttonUpTime.getTimeInMillis() - speechFinishedTime
							.getTimeInMillis()) > alsSettings
							.getActivationPeriod(alsPreferences.getSpeed()))) {
				// 1000 to 1003 are the codes the hit test gives home, previous, next and close;
				// any other value is passed on as the label under the finger.
				if (thisButtonNo == 1000) {
					homePage();
				}
				else if (thisButtonNo == 1001) {
					previousPage();
				} else {
					if (thisButtonNo == 1002) {
						nextPage();
					} else {
						if (thisButtonNo == 1003) {
							closePage();
						} else {
							georgieButtonPressed(thisButtonDisplay);
						}
					}
				}
			}
			// Clearing speechFinishedTime means a later lift cannot act again until a new
			// buttonDown makes a button ready. A lift before readiness leaves this state as it
			// was.
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			speechFinishedTime = null;
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing GeorgieMainActivity to the top and removes
	 * activities above it; this screen then finishes.
	 */
	private void homePage() {
		Intent intent = new Intent(this, GeorgieMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Does nothing on page 0. Otherwise it moves back one page, keeps lastPageNumber in step, and
	 * announces "page N of M", where M rounds up: three entries at two per page gives (3 + 1) / 2
	 * = 2. The button timestamps are set to the same instant.
	 */
	public void previousPage() {
		if (pageNumber > 0) {
			lastPageNumber = --pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();
			alsHelper.addSpeech(
					textToSpeech,
					screenNameSpoken + " " + (pageNumber + 1) + " "
							+ getString(R.string.ofSpoken) + " "
							+ (int) ((noOfButtons + (noOfButtonsPerPage - 1))
									/ noOfButtonsPerPage));
			setButtons(pageNumber);
		}
	}

	/**
	 * Same as previousPage in the other direction, stopping at page (noOfButtons - 1) /
	 * noOfButtonsPerPage.
	 */
	public void nextPage() {
		if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
			lastPageNumber = ++pageNumber;
			buttonDownTime = buttonUpTime = Calendar.getInstance();
			alsHelper.addSpeech(
					textToSpeech,
					screenNameSpoken + " " + (pageNumber + 1) + " "
							+ getString(R.string.ofSpoken) + " "
							+ (int) ((noOfButtons + (noOfButtonsPerPage - 1))
									/ noOfButtonsPerPage));
			setButtons(pageNumber);
		}
	}

	private void closePage() {
		finish();
	}

	public void onStart() {
		super.onStart();
	}

	public void onRestart() {
		super.onRestart();
	}

	/**
	 * Every return to the foreground starts again at page 0 with settings and entries re-read from
	 * preferences.
	 */
	public void onResume() {
		super.onResume();
		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Releases the speech engine before the activity goes away; the static field still points at
	 * the shut-down instance.
	 */
	public void onDestroy() {
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * For the voice data check, a pass replaces the engine with a new one, and a failure opens the
	 * system installer for voice data. Any other request code also replaces the engine and then
	 * redraws at lastPageNumber, the page shown before leaving.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_CHECK_TTS_DATA) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this, this);
			} else {
				Intent installTTSIntent = new Intent();
				installTTSIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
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

	/**
	 * Runs whenever an engine from this class finishes starting, including the ones created in
	 * onActivityResult. It announces the current page whatever status is reported.
	 */
	public void onInit(int status) {
		alsHelper.addSpeech(
				textToSpeech,
				screenNameSpoken + " " + (pageNumber + 1) + " "
						+ getString(R.string.ofSpoken) + " "
						+ (int) ((noOfButtons + (noOfButtonsPerPage - 1))
								/ noOfButtonsPerPage));
	}

	/**
	 * Runs on both gaining and losing focus, re-applying preferences that another screen may have
	 * changed, such as brightness or colours.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setPhone();
		setButtons(pageNumber);
	}

}
