/*
 * Shows up to five news headlines from string resources as a paged list of large text buttons, and
 * opens ALSNewsItemActivity with the chosen item's detail text. onCreate, onResume and
 * onActivityResult each run setPhone, loadTextButtons and setButtons in that order. setPhone pulls
 * colours, brightness, volume and page size from ALSPreferences, loadTextButtons fills the shared
 * buttonDisplay, buttonSpoken and buttonIcon arrays, and setButtons maps the current page onto the
 * seven text slots. With feedback type "Accessibility" plain click listeners drive the buttons;
 * otherwise one touch listener on imageView hit-tests each event, gives speech or click feedback
 * on entry, and acts on release through buttonDown, onUtteranceCompleted and buttonUp. Nearly all
 * state is static, so pageNumber, the button arrays and the speech timestamps are shared by every
 * method and every instance in the process.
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
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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

public class ALSNewsItemsActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {
  /**
   * Request code checked in onActivityResult; a result under this code is treated as the outcome
   * of a text-to-speech voice data check.
   */
  private static final int RESULT_CHECK_TTS_DATA = 1;
  private static final int RESULT_HELP = 2;

  private static ContentResolver contentResolver = null;
  private static Context context = null;
  private static Window window = null;
  private static Resources resources = null;
  /**
   * Spoken screen name, filled by loadTextButtons and used as the first word of every "page N of
   * M" announcement.
   */
  private static String screenNameSpoken = ""; 
  /**
   * Zero-based index of the page shown; the first item on a page is pageNumber *
   * noOfButtonsPerPage.
   */
  private static int pageNumber = 0;
  /**
   * Page reached by the last previousPage or nextPage call; onActivityResult copies it back into
   * pageNumber before rebuilding the screen.
   */
  private static int lastPageNumber = 0;

  private static ImageView imageView = null;

  /**
   * Text of the target under the finger, recomputed on every touch event; georgieButtonPressed
   * receives it and matches it against the news titles.
   */
  private static String thisButtonDisplay = "";
  /**
   * Speech text of the target under the finger; buttonDown speaks it and also uses it as the
   * utterance id.
   */
  private static String thisButtonSpeech = "";
  /**
   * Receives focus at the end of setButtons, so no real button is left holding focus after the
   * page is redrawn.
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
   * Counts the targets entered during one drag: ACTION_DOWN sets 1, each new target during
   * ACTION_MOVE adds 1, ACTION_UP clears it, and the press timer counts it down.
   */
  private static int buttonCount = 0;
  private static int maxButtonsPerPage = 7;
  /**
   * Text slots used per page, overwritten from ALSPreferences.getNoOfButtons in onCreate and
   * setPhone; the seven slots btn1 to btn7 cover values up to 7.
   */
  private static int noOfButtonsPerPage = 5;
  /**
   * Target entered most recently during the current gesture; ACTION_MOVE compares it with
   * thisButtonNo so feedback fires only when the finger crosses onto a different target.
   */
  private static int currentButtonNo = -1;
  /**
   * Target under the finger: -1 for none, 0 to noOfButtons - 1 for a news item, and 1000, 1001,
   * 1002 and 1003 for home, previous, next and close.
   */
  private static int thisButtonNo = -1;
  private static Typeface typeFace = null;
  private static int fontSize = 0;
  private static int iconSize = 0;
  /**
   * Never reassigned here, so icons are always attached to the text buttons.
   */
  private static Boolean showIcons = true;
  /**
   * Raw screen coordinates; downY is the start point for the two-finger swipe test in the touch
   * listener.
   */
  private static float downX = 0, downY = 0, upX = 0, upY = 0;
  private static Calendar buttonDownTime = null;
  private static Calendar speechFinishedTime = null;
  private static Calendar twoFingerDownTime = null;
  private static Calendar twoFingerUpTime = null;
  private static Calendar buttonUpTime = null;
  /**
   * Fingers currently down in the gesture, raised by ACTION_POINTER_DOWN and lowered by
   * ACTION_POINTER_UP; buttonUp and the press timer act only when it is 1.
   */
  private static int noOfFingers = 0;
  private static Boolean oneFinger = false;
  /**
   * Set once a second finger touches and kept until the next ACTION_DOWN, so the whole gesture is
   * ignored on release even after that finger lifts.
   */
  private static Boolean twoFinger = false;
  private static int resumeCount = 0;
  /**
   * Blend mode for the colour filter in the final else branch of both setText methods;
   * setTextButtonDeselected sets it to DST for schemes 0, 5 and 15 to 19, and since it is static
   * that choice then applies to every later call in the process.
   */
  private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
  private static Boolean optionsMenuDisplayed = false;

  /** Classes */
  public static ALSSettings alsSettings = null;
  public static ALSPreferences alsPreferences = null;
  public static ALSHelper alsHelper = null;
  public static ALSColors alsColors = null;
  
  /**
   * Index into the ALSColors arrays; setPhone refreshes it from preferences, and setText methods
   * also use it to choose a matte drawable.
   */
  private static int colorScheme = 0;
  private static int selectedTextColor = 0;
  /**
   * Background colours for the two button states; setPhone also tests deselectedBackground against
   * 0 to decide between a background image and plain black.
   */
  private static int selectedBackground = 0; 
  private static int deselectedTextColor = 0; 
  private static int deselectedBackground = 0; 
  /**
   * Target STREAM_MUSIC level, converted from the stored volume preference by
   * ALSSettings.getVolumeLevel.
   */
  private static int volume = 0;
  private static String mode = null;
  private static String userLevel = null;
  /**
   * One of the strings compared here: "Speech", "Click", "None" or "Accessibility"; it chooses
   * between the click-listener and touch-listener paths and the feedback given on touch.
   */
  private static String feedbackType = null;

  public static TextToSpeech textToSpeech = null;
  private static AudioManager audioManager = null;
  public static Vibrator vibrator = null;
  /**
   * Value of Settings.Secure.ACCESSIBILITY_ENABLED read in onCreate; 0 means the system setting is
   * off.
   */
  private static int isAccessibilityEnabled = 0;
  private static String enabledAccessibilityProviders = "";

  public static Sensor lightSensor = null;

  public static SensorEventListener lightSensorListener = null;
  public static String lightSensorMessage = "No light sensor found";

  // Define buttons data
  private static int maxButtons = 20;
  /**
   * Parallel arrays indexed by item number; only entries 0 to noOfButtons - 1 are filled, and
   * loadTextButtons writes at most five of the maxButtons slots.
   */
  private static String[] buttonDisplay = new String[maxButtons];
  private static String[] buttonSpoken = new String[maxButtons];
  private static String[] buttonData = new String[maxButtons];
  private static Drawable[] buttonIcon = new Drawable[maxButtons];
  /**
   * Number of filled entries, recounted from zero by each loadTextButtons call; every hit test and
   * slot update checks an index against it before touching the arrays.
   */
  private static int noOfButtons = 0;

  public SensorManager sensorManager;
  public SensorEventListener sensorEventListener;
  /**
   * The press timer now running, kept so startButtonPressTimer can cancel it before starting
   * another.
   */
  private ALSButtonPressTimer alsButtonPressTimer = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // setContentView must come first, because every findViewById below looks up views in the
    // alsbuttons layout.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.alsbuttons);

    context = (Context)this;
    window = (Window)this.getWindow();
    resources = (Resources)getResources();

    alsHelper = new ALSHelper(this);

    DisplayMetrics dm = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(dm);

    int screenHeight = dm.heightPixels;
    int screenWidth = dm.widthPixels;

    // Stores the screen size in ALSHelper; the swipe test reads the height back through
    // ALSHelper.getScreenHeight.
    ALSHelper.setScreenResolution(screenHeight, screenWidth);

    // ALSPreferences and ALSSettings are both built on this one preferences file, so values saved
    // through one are seen by the other.
    SharedPreferences prefs = this.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);

    alsPreferences = new ALSPreferences(prefs);
    alsSettings = new ALSSettings(prefs);

    alsColors = new ALSColors();

    colorScheme = ALSPreferences.getColorScheme();

    WindowManager.LayoutParams layout = getWindow().getAttributes(); 
    // The stored level runs from 0 to 255 while screenBrightness takes a fraction, so a level of
    // 255 gives 1.0 and a level of 51 gives 0.2.
    layout.screenBrightness = (float)ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255F; 
    getWindow().setAttributes(layout);	

    KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
    KeyguardManager.KeyguardLock kl = km.newKeyguardLock("keyguard");
    // Turns off the lock screen while this activity is running, so the button screen is reachable
    // without unlocking.
    kl.disableKeyguard();

    // Passing the same bits as both value and mask sets exactly these four flags: turn the screen
    // on, dismiss and show over the keyguard, and run full screen.
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN);

    volume = (int)ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
    mode = ALSPreferences.getMode();
    userLevel = ALSPreferences.getUserLevel();
    feedbackType = ALSPreferences.getFeedbackType();
    noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

    audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    // Changes STREAM_MUSIC only when it differs from the stored level; flags of 0 change it
    // without showing the volume panel or playing a sound.
    if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
    vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

    // Initialises asynchronously; onInit is called back later and announces the page using
    // screenNameSpoken and noOfButtons, which loadTextButtons fills in below.
    textToSpeech = new TextToSpeech(this, this);

    resources = getResources();
    imageView = (ImageView)findViewById(R.id.alsbuttons);

    btnNoFocus = (TextView)findViewById(R.id.btnNoFocus);
    btn1 = (TextView)findViewById(R.id.btn1);
    btn2 = (TextView)findViewById(R.id.btn2);
    btn3 = (TextView)findViewById(R.id.btn3);
    btn4 = (TextView)findViewById(R.id.btn4);
    btn5 = (TextView)findViewById(R.id.btn5);
    btn6 = (TextView)findViewById(R.id.btn6);
    btn7 = (TextView)findViewById(R.id.btn7);

    btnHome = (ImageButton)findViewById(R.id.btnHome);
    // The icon buttons get their images and spoken labels here; setHomeButton, setPreviousButton,
    // setNextButton and setCloseButton later control only their visibility.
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

    // Set the accessibility level from the system accessibility setting
    isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(),
                                                    Settings.Secure.ACCESSIBILITY_ENABLED, 0);
    // With system accessibility off, the helper is set to level 1 and the preferences are saved,
    // and the stored feedback type stays as it is.
    if (isAccessibilityEnabled == 0) {
      ALSHelper.setAccessibilityLevel(1);

      ALSPreferences.savePreferences();
    } else {
      enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(),
                                                                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
      // On Ice Cream Sandwich and later the feedback type is forced to "Accessibility" and saved,
      // which makes the code below choose the click-listener path; older versions get level 2 and
      // keep their stored feedback type.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        ALSHelper.setAccessibilityLevel(3);

        ALSPreferences.setFeedbackType("Accessibility");
        ALSPreferences.savePreferences();
      } else {
        ALSHelper.setAccessibilityLevel(2);
      }
    }

    // Every open starts on the first page.
    pageNumber = 0;

    // setPhone must run after the accessibility block because it re-reads feedbackType from
    // preferences, picking up the "Accessibility" value saved just above before the feedback-type
    // test below.
    setPhone();
    loadTextButtons();
    setButtons(pageNumber);

    // Accessibility path: each text slot gets an ordinary click listener that hands its current
    // label to buttonPressed, and the four icon buttons call the navigation methods directly.
    if (feedbackType.equals("Accessibility")) {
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
      // Non-accessibility path: the buttons stop acting on clicks and long clicks themselves, so
      // selection in this mode comes only from the touch listener on imageView below.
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
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // Every event runs the whole hit test from scratch, so the target is always the one
          // under the finger now, not the one where the gesture began.
          int action = event.getAction();
          int x1;
          int x2;
          int y1;
          int y2;
          int xpos = (int)event.getRawX();
          int ypos = (int)event.getRawY();
          int[] screenpos = new int[2];
          // Masking with 0xff keeps the action code and drops the pointer index, so the
          // POINTER_DOWN and POINTER_UP cases below match for any finger.
          int motion = action & 0xff;

          // Defaults to no target with the "no button" texts; any block below whose area holds the
          // touch overwrites them, and a later match wins over an earlier one.
          thisButtonNo = -1;
          thisButtonDisplay = getString(R.string.noButtonDisplay);
          thisButtonSpeech = getString(R.string.noButtonSpoken);

          btn1.getLocationOnScreen(screenpos);
          // Text slot areas are narrowed on the left and right by ALSSettings.getMargin, so a
          // touch in the margin near a slot edge selects nothing.
          x1 = screenpos[0] + (int)ALSSettings.getMargin();
          x2 = screenpos[0] + btn1.getWidth() - (int)ALSSettings.getMargin();
          y1 = screenpos[1];
          y2 = screenpos[1] + btn1.getHeight();

          if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
            // Slot 0 on the current page is item pageNumber * noOfButtonsPerPage; with 2 per page,
            // page 1 maps btn1 to item 2 and btn2 to item 3.
            thisButtonNo = (pageNumber * (int)noOfButtonsPerPage) + 0;

            // An invisible slot past the last item still has a layout position and can be hit;
            // this guard keeps the index out of the arrays and leaves the "no button" texts in
            // place, although thisButtonNo keeps the out-of-range index.
            if (thisButtonNo < noOfButtons) {
              thisButtonDisplay = buttonDisplay[thisButtonNo];
              thisButtonSpeech = buttonSpoken[thisButtonNo];
            
              setAllButtonsDeselected();
              setTextButtonSelected(btn1, thisButtonNo);
            }
          }

          // Slots beyond noOfButtonsPerPage are GONE, so each further slot is tested only if the
          // page is set to use it.
          if (noOfButtonsPerPage > 1) {
            btn2.getLocationOnScreen(screenpos);
            x1 = screenpos[0] + (int)ALSSettings.getMargin();
            x2 = screenpos[0] + btn2.getWidth() - (int)ALSSettings.getMargin();
            y1 = screenpos[1];
            y2 = screenpos[1] + btn2.getHeight();

            if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
              thisButtonNo = (pageNumber * (int)noOfButtonsPerPage) + 1;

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
            x1 = screenpos[0] + (int)ALSSettings.getMargin();
            x2 = screenpos[0] + btn3.getWidth() - (int)ALSSettings.getMargin();
            y1 = screenpos[1];
            y2 = screenpos[1] + btn3.getHeight();

            if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
              thisButtonNo = (pageNumber * (int)noOfButtonsPerPage) + 2;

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
            x1 = screenpos[0] + (int)ALSSettings.getMargin();
            x2 = screenpos[0] + btn4.getWidth() - (int)ALSSettings.getMargin();
            y1 = screenpos[1];
            y2 = screenpos[1] + btn4.getHeight();

            if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
              thisButtonNo = (pageNumber * (int)noOfButtonsPerPage) + 3;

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
            x1 = screenpos[0] + (int)ALSSettings.getMargin();
            x2 = screenpos[0] + btn5.getWidth() - (int)ALSSettings.getMargin();
            y1 = screenpos[1];
            y2 = screenpos[1] + btn5.getHeight();

            if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
              thisButtonNo = (pageNumber * (int)noOfButtonsPerPage) + 4;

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
            x1 = screenpos[0] + (int)ALSSettings.getMargin();
            x2 = screenpos[0] + btn6.getWidth() - (int)ALSSettings.getMargin();
            y1 = screenpos[1];
            y2 = screenpos[1] + btn6.getHeight();

            if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
              thisButtonNo = (pageNumber * (int)noOfButtonsPerPage) + 5;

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
            x1 = screenpos[0] + (int)ALSSettings.getMargin();
            x2 = screenpos[0] + btn7.getWidth() - (int)ALSSettings.getMargin();
            y1 = screenpos[1];
            y2 = screenpos[1] + btn7.getHeight();

            if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
              thisButtonNo = (pageNumber * (int)maxButtonsPerPage) + 6;

              if (thisButtonNo < noOfButtons) {
                thisButtonDisplay = buttonDisplay[thisButtonNo];
                thisButtonSpeech = buttonSpoken[thisButtonNo];

                setAllButtonsDeselected();
                setTextButtonSelected(btn7, thisButtonNo);
              }
            }
          }

          // Home and close use their full bounds with no margin, and their codes 1000 and 1003 lie
          // outside the item range, so buttonUp routes them to homePage and closePage.
          btnHome.getLocationOnScreen(screenpos);
          x1 = screenpos[0];
          x2 = screenpos[0] + btnHome.getWidth();
          y1 = screenpos[1];
          y2 = screenpos[1] + btnHome.getHeight();

          if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
            thisButtonNo = 1000;

            thisButtonDisplay = getString(R.string.homeButtonDisplay);
            thisButtonSpeech = getString(R.string.homeButtonSpoken);

            setAllButtonsDeselected();
          }

          // Previous is tested only when it can be shown: pageNumber above 0, matching
          // setPreviousButton.
          if (pageNumber > 0) {
            btnPrevious.getLocationOnScreen(screenpos);
            x1 = screenpos[0] + (int)ALSSettings.getMargin();
            x2 = screenpos[0] + btnPrevious.getWidth() - (int)ALSSettings.getMargin();
            y1 = screenpos[1];
            y2 = screenpos[1] + btnPrevious.getHeight();

            if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
              thisButtonNo = 1001;
              thisButtonDisplay = getString(R.string.previousButtonDisplay);
              thisButtonSpeech = getString(R.string.previousButtonSpoken);

              setAllButtonsDeselected();
            }
          }

          // Next is tested only before the last page, using the same last-page index as
          // setNextButton and nextPage.
          if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
            btnNext.getLocationOnScreen(screenpos);
            x1 = screenpos[0] + (int)ALSSettings.getMargin();
            x2 = screenpos[0] + btnNext.getWidth() - (int)ALSSettings.getMargin();
            y1 = screenpos[1];
            y2 = screenpos[1] + btnNext.getHeight();

            if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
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

          if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
            thisButtonNo = 1003;
            thisButtonDisplay = getString(R.string.closeButtonDisplay);
            thisButtonSpeech = getString(R.string.closeButtonSpoken);

            setAllButtonsDeselected();
          }

          if (motion == MotionEvent.ACTION_DOWN) {
            // A new gesture begins here: finger tracking, the two-finger flag and the swipe start
            // point are all reset before the first target gets its feedback.
            currentButtonNo = thisButtonNo;

            noOfFingers = 1;
            twoFinger = false;
            downX = xpos;
            downY = ypos;
            buttonCount = 1;
            
            if (thisButtonNo > -1) {
              buttonDown(xpos, ypos);

              // The earcon is registered again on each use, and QUEUE_FLUSH cuts off any speech
              // still playing so the click is heard at once.
              if (ALSPreferences.getFeedbackType().equals("Click")) {
                textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
              }
            }
          }

          if (motion == MotionEvent.ACTION_POINTER_DOWN) {
            noOfFingers = noOfFingers + 1;
            twoFinger = true;
          }

          if (motion == MotionEvent.ACTION_MOVE) {
            // While one finger drags, feedback fires only on entering a different target; moving
            // inside one button does nothing. QUEUE_ADD lets clicks from fast crossings play one
            // after another.
            if (noOfFingers == 1) {
              if (thisButtonNo > -1 && thisButtonNo != currentButtonNo) {
                currentButtonNo = thisButtonNo;
                
                buttonCount = buttonCount + 1;
                buttonDown(xpos, ypos);
                
                if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
                  textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                  textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
                }
              }
            }
          }

          if (motion == MotionEvent.ACTION_UP) {
            if (ALSPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
              textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
              textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
            }

            // Lifting the finger clears all highlights, whatever happens to the press.
            setAllButtonsDeselected();

            // Ignore two finger presses
            if (noOfFingers == 1 && !twoFinger) {
              buttonUp(xpos, ypos);
            }
            
            // Clearing these counts means the next gesture starts fresh even if ACTION_POINTER_UP
            // events left noOfFingers out of step.
            buttonCount = 0;
            noOfFingers = 0;
          }

          if (motion == MotionEvent.ACTION_POINTER_UP) {
            noOfFingers = noOfFingers - 1;

            // A two-finger vertical swipe, measured as the first pointer's raw Y against downY,
            // changes page once its length passes a share of the screen height. For example, with
            // an 800-pixel screen and a share of 0.25, a downward move over 200 pixels goes to the
            // previous page and an upward one to the next.
            if ((ypos - downY) > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())) {
              previousPage();
            } else if ((downY - ypos) > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())) {
              nextPage();
            }
          }

          // Deselect everything if no button pressed
          if (thisButtonNo == -1) {
            setAllButtonsDeselected();
          }

          // Returning true keeps this listener receiving the rest of the gesture after
          // ACTION_DOWN.
          return true;
        }
      });
    }
  }

  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    // Returning true reports the event as already filled, so no text from this window's views is
    // added to accessibility events sent for it.
    return(true);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The event is still passed to the normal handlers, but the result is always reported as
    // handled.
    super.dispatchKeyEvent(event);

    return(true);
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    // A long press on home is consumed here and not passed to the default handling.
    if (keyCode == KeyEvent.KEYCODE_HOME) {
      // Consume home
      return(true);
    }

    return(super.onKeyLongPress(keyCode, event));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consume search, volume up and volume down
    if (keyCode  == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
      return(true);
    } else if (keyCode  == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0) {
      return(true);
    } else if (keyCode  == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0) {
      return(true);
    }

    return(super.onKeyDown(keyCode, event));
  }

  /**
   * Static, and uses the window, audioManager and imageView set in onCreate, so it must not run
   * before onCreate. It re-reads every display and sound preference, and is called again on
   * resume, on return from another activity and on each window focus change.
   */
  private static void setPhone() {
    colorScheme = ALSPreferences.getColorScheme();
    // Brightness "Off" makes all four colours black, hiding text and button backgrounds;
    // setButtons and the set...Button methods also hide every button in that case.
    if (ALSPreferences.getBrightness().equals("Off")) {
      selectedTextColor = Color.BLACK;
      deselectedTextColor = Color.BLACK;
      selectedBackground = Color.BLACK;
      deselectedBackground = Color.BLACK;
    } else {
      selectedTextColor = ALSColors.selectedTextColor[colorScheme];
      deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
      selectedBackground = ALSColors.selectedBackground[colorScheme];
      deselectedBackground = ALSColors.deselectedBackground[colorScheme];
    }

    WindowManager.LayoutParams layout = window.getAttributes(); 
    layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255F; 
    window.setAttributes(layout);	

    // Same volume update as in onCreate, repeated so a change saved elsewhere takes effect when
    // this screen returns.
    volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
    mode = ALSPreferences.getMode();
    userLevel = ALSPreferences.getUserLevel();
    feedbackType = ALSPreferences.getFeedbackType();
    noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

    if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    // A deselected background of 0 selects a user image from Georgie/etc on external storage named
    // by ALSPreferences; any other value gives a black background, which is also the case for
    // brightness "Off" since Color.BLACK is not 0.
    if (deselectedBackground == 0) {
      String backgroundImage = ALSPreferences.getBackgroundImage();

      if (backgroundImage != null) {
        Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
        imageView.setBackgroundDrawable(bitmapDrawable);
      }
    } else {
      imageView.setBackgroundColor(Color.BLACK);
    }
  }

  private void loadTextButtons() {
    // Icon size, font size and typeface are all taken again here on every load, so a change to
    // button count or font preference applies on the next rebuild.
    iconSize = ALSHelper.getButtonIconSize();

    fontSize = ALSHelper.getOptimumFontSize(2, ALSPreferences.getNoOfButtons());

    typeFace = Typeface.createFromAsset(context.getAssets(),
                                        ALSPreferences.getTypeFace());

    // Loaded together with the items, so the page announcement always uses the news screen name.
    screenNameSpoken = getString(R.string.newsScreenSpoken);
 
    // Restarting the count at zero makes each reload overwrite the arrays from index 0; without
    // it, repeated loads would keep appending past the five news entries.
    noOfButtons = 0;

    // Headlines with an empty display title are skipped and later ones move up, so if item 2 is
    // empty, item 3 fills index 1 and noOfButtons ends at 4 when the rest are present.
    if (!context.getString(R.string.newsItem1TitleDisplay).equals("")) {
      buttonDisplay[noOfButtons] = context.getString(R.string.newsItem1TitleDisplay);
      buttonSpoken[noOfButtons] = context.getString(R.string.newsItem1TitleSpoken);

      // Each entry gets its own mutable ARGB_8888 copy of the news icon in its own drawable, so
      // the colour filter set for one button's state is applied to that drawable alone.
      Bitmap mutable = BitmapFactory.decodeResource(resources, R.drawable.ic_news).copy(Bitmap.Config.ARGB_8888, true);
      buttonIcon[noOfButtons] = (Drawable)new BitmapDrawable(resources, mutable); 
      buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);

      noOfButtons++;
    }

    if (!context.getString(R.string.newsItem2TitleDisplay).equals("")) {
      buttonDisplay[noOfButtons] = context.getString(R.string.newsItem2TitleDisplay);
      buttonSpoken[noOfButtons] = context.getString(R.string.newsItem2TitleSpoken);

      Bitmap mutable = BitmapFactory.decodeResource(resources, R.drawable.ic_news).copy(Bitmap.Config.ARGB_8888, true);
      buttonIcon[noOfButtons] = (Drawable)new BitmapDrawable(resources, mutable); 
      buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);

      noOfButtons++;
    }

    if (!context.getString(R.string.newsItem3TitleDisplay).equals("")) {
      buttonDisplay[noOfButtons] = context.getString(R.string.newsItem3TitleDisplay);
      buttonSpoken[noOfButtons] = context.getString(R.string.newsItem3TitleSpoken);

      Bitmap mutable = BitmapFactory.decodeResource(resources, R.drawable.ic_news).copy(Bitmap.Config.ARGB_8888, true);
      buttonIcon[noOfButtons] = (Drawable)new BitmapDrawable(resources, mutable); 
      buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);

      noOfButtons++;
    }

    if (!context.getString(R.string.newsItem4TitleDisplay).equals("")) {
      buttonDisplay[noOfButtons] = context.getString(R.string.newsItem4TitleDisplay);
      buttonSpoken[noOfButtons] = context.getString(R.string.newsItem4TitleSpoken);

      Bitmap mutable = BitmapFactory.decodeResource(resources, R.drawable.ic_news).copy(Bitmap.Config.ARGB_8888, true);
      buttonIcon[noOfButtons] = (Drawable)new BitmapDrawable(resources, mutable); 
      buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);

      noOfButtons++;
    }

    if (!context.getString(R.string.newsItem5TitleDisplay).equals("")) {
      buttonDisplay[noOfButtons] = context.getString(R.string.newsItem5TitleDisplay);
      buttonSpoken[noOfButtons] = context.getString(R.string.newsItem5TitleSpoken);

      Bitmap mutable = BitmapFactory.decodeResource(resources, R.drawable.ic_news).copy(Bitmap.Config.ARGB_8888, true);
      buttonIcon[noOfButtons] = (Drawable)new BitmapDrawable(resources, mutable); 
      buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);

      noOfButtons++;
    }
  }

  /**
   * Finds the headline by comparing the given text with each of the five titles; if two titles are
   * equal the later one wins, and if none matches the new activity gets empty strings.
   */
  private void buttonPressed(String buttonDisplay) {
    String newsDisplay = "";
    String newsSpoken = "";

    if (buttonDisplay.equals(context.getString(R.string.newsItem1TitleDisplay))) {
      newsDisplay = context.getString(R.string.newsItem1DetailDisplay);
      newsSpoken = context.getString(R.string.newsItem1DetailSpoken);
    }
    if (buttonDisplay.equals(context.getString(R.string.newsItem2TitleDisplay))) {
      newsDisplay = context.getString(R.string.newsItem2DetailDisplay);
      newsSpoken = context.getString(R.string.newsItem2DetailSpoken);
    }
    if (buttonDisplay.equals(context.getString(R.string.newsItem3TitleDisplay))) {
      newsDisplay = context.getString(R.string.newsItem3DetailDisplay);
      newsSpoken = context.getString(R.string.newsItem3DetailSpoken);
    }
    if (buttonDisplay.equals(context.getString(R.string.newsItem4TitleDisplay))) {
      newsDisplay = context.getString(R.string.newsItem4DetailDisplay);
      newsSpoken = context.getString(R.string.newsItem4DetailSpoken);
    }
    if (buttonDisplay.equals(context.getString(R.string.newsItem5TitleDisplay))) {
      newsDisplay = context.getString(R.string.newsItem5DetailDisplay);
      newsSpoken = context.getString(R.string.newsItem5DetailSpoken);
    }

    Intent intent = new Intent(ALSNewsItemsActivity.this, ALSNewsItemActivity.class);
    intent.putExtra("newsDisplay", newsDisplay);
    intent.putExtra("newsSpoken", newsSpoken);
    // Request code 999 is not RESULT_CHECK_TTS_DATA, so when the detail screen returns,
    // onActivityResult takes its rebuild branch.
    startActivityForResult(intent, 999);
  }

  private void accessibilityButtonPressed(TextView button) {
    // The slot's visible text is the headline title, which is what buttonPressed matches on.
    buttonPressed(button.getText().toString());
  }

  private void georgieButtonPressed(String button) {
    // Called from buttonUp with thisButtonDisplay, the title set by the touch hit test.
    buttonPressed(button);
  }

  /**
   * Each of the seven slots falls into one of three cases. Past noOfButtonsPerPage it is GONE and
   * leaves the layout. Within the page but past the last item, or with brightness "Off", it is
   * INVISIBLE and keeps its space. Otherwise it gets its item's text and deselected styling and is
   * shown.
   */
  private void setButtons(int pageNo) {
    if (noOfButtonsPerPage > 0) {
      // With 5 items and 2 per page, page 2 shows btn1 as item 4 and hides btn2 because index 5 is
      // not below 5.
      if (((pageNo * (int)noOfButtonsPerPage) + 0 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
        setTextButtonDeselected(btn1, (pageNo * (int)noOfButtonsPerPage) + 0);
        btn1.setVisibility(TextView.VISIBLE);
      } else {
        btn1.setVisibility(TextView.INVISIBLE);
      }
    } else {
      btn1.setVisibility(TextView.GONE);
    }

    if (noOfButtonsPerPage > 1) {
      if (((pageNo * (int)noOfButtonsPerPage) + 1 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
        setTextButtonDeselected(btn2, (pageNo * (int)noOfButtonsPerPage) + 1);
        btn2.setVisibility(TextView.VISIBLE);
      } else {
        btn2.setVisibility(TextView.INVISIBLE);
      }
    } else {
      btn2.setVisibility(TextView.GONE);
    }

    if (noOfButtonsPerPage > 2) {
      if (((pageNo * (int)noOfButtonsPerPage) + 2 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
        setTextButtonDeselected(btn3, (pageNo * (int)noOfButtonsPerPage) + 2);
        btn3.setVisibility(TextView.VISIBLE);
      } else {
        btn3.setVisibility(TextView.INVISIBLE);
      }
    } else {
      btn3.setVisibility(TextView.GONE);
    }

    if (noOfButtonsPerPage > 3) {
      if (((pageNo * (int)noOfButtonsPerPage) + 3 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
        setTextButtonDeselected(btn4, (pageNo * (int)noOfButtonsPerPage) + 3);
        btn4.setVisibility(TextView.VISIBLE);
      } else {
        btn4.setVisibility(TextView.INVISIBLE);
      }
    } else {
      btn4.setVisibility(TextView.GONE);
    }

    if (noOfButtonsPerPage > 4) {
      if (((pageNo * (int)noOfButtonsPerPage) + 4 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
        setTextButtonDeselected(btn5, (pageNo * (int)noOfButtonsPerPage) + 4);
        btn5.setVisibility(TextView.VISIBLE);
      } else {
        btn5.setVisibility(TextView.INVISIBLE);
      }
    } else {
      btn5.setVisibility(TextView.GONE);
    }

    if (noOfButtonsPerPage > 5) {
      if (((pageNo * (int)noOfButtonsPerPage) + 5 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
        setTextButtonDeselected(btn6, (pageNo * (int)noOfButtonsPerPage) + 5);
        btn6.setVisibility(TextView.VISIBLE);
      } else {
        btn6.setVisibility(TextView.INVISIBLE);
      }
    } else {
      btn6.setVisibility(TextView.GONE);
    }

    if (noOfButtonsPerPage > 6) {
      if (((pageNo * (int)noOfButtonsPerPage) + 6 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
        setTextButtonDeselected(btn7, (pageNo * (int)noOfButtonsPerPage) + 6);
        btn7.setVisibility(TextView.VISIBLE);
      } else {
        btn7.setVisibility(TextView.INVISIBLE);
      }
    } else {
      btn7.setVisibility(TextView.GONE);
    }

    // The icon buttons are updated after the text slots so their visibility follows the same page
    // number and brightness rule.
    setHomeButton();
    setPreviousButton(btnPrevious, pageNo);
    setNextButton(btnNext, pageNo);
    setCloseButton();

    btnNoFocus.requestFocus();
  }

  /**
   * Draws a slot in its pressed look for item buttonNo; calls with buttonNo at or past noOfButtons
   * do nothing, so callers may pass any slot index.
   */
  private void setTextButtonSelected(TextView button, int buttonNo) {
    if (buttonNo < noOfButtons) {
      button.setText(buttonDisplay[buttonNo]);
      button.setContentDescription(buttonSpoken[buttonNo]);
      button.setTypeface(typeFace);
      button.setTextSize(fontSize);
      button.setTextColor(selectedTextColor);

      button.setBackgroundColor(selectedBackground);

      // The icon is tinted with the text colour, using MULTIPLY so its shape keeps the colour's
      // tone.
      if (showIcons) {
        buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);

        // With fewer than 3 buttons per page the icon goes above the centred text; otherwise it
        // sits beside left-aligned text, or on the right with right alignment when
        // configuredForCountry is "AE".
        if (ALSPreferences.getNoOfButtons() < 3) {
          button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
          button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        } else {
          if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
            button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
            button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
          } else {
            button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
            button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
          }
        }
      } else {
        button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
      }

      // Schemes 0, 5 and 15 to 19 swap the plain colour for a matte drawable tinted with the
      // selected background; scheme 0 and 17 both use the blue drawable.
      if (colorScheme == 0)  {
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
        button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
      } else if (colorScheme == 5)  {
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
        button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
      } else if (colorScheme == 15)  {
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
        button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
      } else if (colorScheme == 16)  {
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
        button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
      } else if (colorScheme == 17)  {
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
        button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
      } else if (colorScheme == 18)  {
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
        button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
      } else if (colorScheme == 19)  {
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
        button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
      } else {
        // Other schemes keep the ColorDrawable set by setBackgroundColor above and filter it with
        // porterDuffMode, whose value depends on the last deselected call for a listed scheme.
        button.setPadding(2, 0, 0, 0);
        button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
      }
    }
  }

  /**
   * Same text, font, icon and placement steps as setTextButtonSelected but with the deselected
   * colours; indices at or past noOfButtons are ignored.
   */
  private void setTextButtonDeselected(TextView button, int buttonNo) {
    if (buttonNo < noOfButtons) {
      button.setText(buttonDisplay[buttonNo]);
      button.setContentDescription(buttonSpoken[buttonNo]);
      button.setTypeface(typeFace);
      button.setTextSize(fontSize);
      button.setTextColor(deselectedTextColor);

      button.setBackgroundColor(deselectedBackground);

      if (showIcons) {
        buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);

        if (ALSPreferences.getNoOfButtons() < 3) {
          button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
          button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        } else {
          if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
            button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
            button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
          } else  {
            button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
            button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
          } 
        }
      } else {
        button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
      }

      // For the listed schemes the matte drawable is used with no colour filter, and
      // porterDuffMode is set to DST, which keeps the background's own pixels when later used as a
      // filter mode.
      if (colorScheme == 0)  {
        porterDuffMode = PorterDuff.Mode.DST;
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
      } else if (colorScheme == 5)  {
        porterDuffMode = PorterDuff.Mode.DST;
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
      } else if (colorScheme == 15)  {
        porterDuffMode = PorterDuff.Mode.DST;
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
      } else if (colorScheme == 16)  {
        porterDuffMode = PorterDuff.Mode.DST;
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
      } else if (colorScheme == 17)  {
        porterDuffMode = PorterDuff.Mode.DST;
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
      } else if (colorScheme == 18)  {
        porterDuffMode = PorterDuff.Mode.DST;
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
      } else if (colorScheme == 19)  {
        porterDuffMode = PorterDuff.Mode.DST;
        button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
      } else {
        button.setPadding(2, 0, 0, 0);
        button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
      }
    }
  }

  /**
   * Passes every slot index for the current page, including slots past the page size or the item
   * count; the noOfButtons guard in setTextButtonDeselected skips those that have no item.
   */
  private void setAllButtonsDeselected() {
    setTextButtonDeselected(btn1, (pageNumber * (int)noOfButtonsPerPage) + 0);
    setTextButtonDeselected(btn2, (pageNumber * (int)noOfButtonsPerPage) + 1);
    setTextButtonDeselected(btn3, (pageNumber * (int)noOfButtonsPerPage) + 2);
    setTextButtonDeselected(btn4, (pageNumber * (int)noOfButtonsPerPage) + 3);
    setTextButtonDeselected(btn5, (pageNumber * (int)noOfButtonsPerPage) + 4);
    setTextButtonDeselected(btn6, (pageNumber * (int)noOfButtonsPerPage) + 5);
    setTextButtonDeselected(btn7, (pageNumber * (int)noOfButtonsPerPage) + 6);
  }

  private void setHomeButton() {
    if (ALSPreferences.getBrightness().equals("Off")) {
      btnHome.setVisibility(ImageButton.INVISIBLE);
    } else {
      btnHome.setVisibility(ImageButton.VISIBLE);
    }
  }

  private void setPreviousButton(ImageButton imageButton, int pageNo) {
    // Hidden on the first page, where there is nothing before it, and whenever brightness is
    // "Off".
    if (pageNo == 0 || ALSPreferences.getBrightness().equals("Off")) {
      btnPrevious.setVisibility(ImageButton.INVISIBLE);
    } else {
      btnPrevious.setVisibility(ImageButton.VISIBLE);
    }
  }

  private void setNextButton(ImageButton imageButton, int pageNo) {
    // The last page index is (noOfButtons - 1) / noOfButtonsPerPage: with 5 items and 2 per page
    // it is 2, and with no items Java's integer division gives 0, so next stays hidden on page 0.
    if (pageNo == ((noOfButtons - 1) / noOfButtonsPerPage) || ALSPreferences.getBrightness().equals("Off")) {
      btnNext.setVisibility(ImageButton.INVISIBLE);
    } else {
      btnNext.setVisibility(ImageButton.VISIBLE);
    }
  }

  private void setCloseButton() {
    if (ALSPreferences.getBrightness().equals("Off")) {
      btnClose.setVisibility(ImageButton.INVISIBLE);
    } else {
      btnClose.setVisibility(ImageButton.VISIBLE);
    }
  }

  /**
   * Records the start of a press on a target. In "Speech" mode speechFinishedTime is cleared until
   * onUtteranceCompleted sets it, so buttonUp cannot activate before the label has been spoken;
   * other modes mark speech as finished at once.
   */
  public void buttonDown(float X, float Y) {
      buttonDownTime = Calendar.getInstance();

      speechFinishedTime = null;

      downX = X;
      // Updating the swipe start point on every new target means a later two-finger swipe is
      // measured from the last target entered, not from where the gesture began.
      downY = Y;

      if (feedbackType.equals("Speech")) {
        if (textToSpeech != null) {
          HashMap<String, String> params = new HashMap<String, String>();
          // The spoken text is also the utterance id, and QUEUE_FLUSH cuts off the previous label
          // as the finger moves onto a new target.
          params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
          textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
          textToSpeech.setOnUtteranceCompletedListener(this);
        }
      } else {
        speechFinishedTime = Calendar.getInstance();
      }
  }

  @Override
  public void onUtteranceCompleted(String utteranceId) {
    // Marks the moment speech ended, the point from which buttonUp and the press timer measure the
    // activation period.
    speechFinishedTime = Calendar.getInstance();

    startButtonPressTimer();
  }

  private void startButtonPressTimer() {
    // Cancelling with interruption stops an earlier timer's sleep, so when labels are spoken one
    // after another only the newest timer can reach onPostExecute.
    if (alsButtonPressTimer != null && alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)
      alsButtonPressTimer.cancel(true);

    alsButtonPressTimer = new ALSButtonPressTimer();
    alsButtonPressTimer.execute();
  }

  /**
   * Sleeps for the activation period on a background thread, then checks on the main thread
   * whether the same one-finger press is still held.
   */
  private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
    @Override
    protected void onPostExecute(Integer result) {
      Calendar now = Calendar.getInstance();

      if (speechFinishedTime != null) {
        if (thisButtonNo != -1) {
          // A result of 1 means the sleep was not interrupted; noOfFingers of 1 means the finger
          // has not been lifted and no second finger is down.
          if (result == 1 && noOfFingers == 1) {
            // The activation period is read again here and compared with the time since speech
            // ended, so the check holds even if the speed preference changed during the sleep.
            if (now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
              if (feedbackType.equals("Speech")) {
                // When the drag has crossed several targets, each completed timer lowers
                // buttonCount by one instead of giving the cue; only once it reaches 1 does the
                // volume call run.
                if (buttonCount > 1) {
                  buttonCount = buttonCount - 1;
                } else  {
                  // Setting the stream to its current level with FLAG_PLAY_SOUND asks the platform
                  // to play its volume tone at that level.
                  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                }
              }
            }
          }
        }
      }
    }

    @Override
    protected Integer doInBackground(String... strings) {
      try {
        // Sleeps for the period given by the speed preference; cancel(true) interrupts it and the
        // task returns 0.
        Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
      } catch(InterruptedException e) {
        return(0);
      }

      return(1);
    }
  }

  /**
   * Acts only when speechFinishedTime is set. In "Speech" mode, a lift before the label finishes
   * does nothing and leaves the stored coordinates as they are.
   */
  private void buttonUp(float X, float Y) {
      buttonUpTime = Calendar.getInstance();

      if (speechFinishedTime != null) {
          // Click and None act on release at once, while Speech also needs the finger held longer
          // than the activation period after speech ended. With a period of 1000 ms, lifting 1200
          // ms after the label ends activates, and lifting at 800 ms does not.
          if (feedbackType.equals("Click") || feedbackType.equals("None") || buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
            if (thisButtonNo == 1000) {
              homePage();
            } else if (thisButtonNo == 1001) {
              previousPage();
            } else if (thisButtonNo == 1002) {
              nextPage();
            } else if (thisButtonNo == 1003) {
              closePage();
            } else if (thisButtonNo >= 0 && thisButtonNo < noOfButtons) {
              georgieButtonPressed(thisButtonDisplay);
            }
          }

          // Reset
          upX = 0;
          downX = 0;
          upY = 0;
          downY = 0;

          // Clearing the timestamp makes one completed speech activate at most one release.
          speechFinishedTime = null;
      }
  }

  private void homePage() {
    Intent intent = new Intent(this, GeorgieMainActivity.class);
    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing GeorgieMainActivity in the
    // task, and finish closes this screen as well.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  public void previousPage() {
    if (pageNumber > 0) {
      // lastPageNumber follows each page change so onActivityResult can restore the page when a
      // detail screen returns.
      lastPageNumber = --pageNumber;

      buttonDownTime = buttonUpTime = Calendar.getInstance();

      // Announces the new page as one-based "N of M", where M = (noOfButtons + noOfButtonsPerPage
      // - 1) / noOfButtonsPerPage rounds up; moving to page index 1 with 5 items and 2 per page
      // says "2 of 3".
      ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
      setButtons(pageNumber);
    }
  }

  public void nextPage() {
    // Stops at the same last page index used by setNextButton, so a swipe on the last page does
    // nothing and says nothing.
    if (pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage)) {
      lastPageNumber = ++pageNumber;

      buttonDownTime = buttonUpTime = Calendar.getInstance();

      ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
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

  @Override
  public void onResume() {
    super.onResume();

    // Each resume sets the page back to 0 and rebuilds colours, items and slots from the current
    // preferences.
    pageNumber = 0;

    setPhone();
    loadTextButtons();
    setButtons(pageNumber);
    // setButtons has already styled visible slots; this pass also applies the deselected look to
    // all seven slots for the current page.
    setAllButtonsDeselected();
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
    // Shuts down the speech engine and clears the static reference, so the null checks in
    // buttonDown and onActivityResult see that no engine is left.
    if (textToSpeech != null) {
      textToSpeech.shutdown();
      textToSpeech = null;
    }

    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A passing voice data check replaces any existing engine with a new one; a failing check
    // opens the platform's speech data installer.
    if (requestCode == RESULT_CHECK_TTS_DATA) {
      if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
        // Speech data installed
        if (textToSpeech != null) textToSpeech.shutdown();
        textToSpeech = new TextToSpeech(this, this);
      } else {
        // Missing speech data, install it
        Intent installTTSIntent = new Intent();
        installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        startActivity(installTTSIntent);
      }
    } else {
      // Any other request code, such as 999 from the detail screen, gets a fresh speech engine,
      // the page saved in lastPageNumber and a full rebuild of colours, items and slots.
      if (textToSpeech != null) {
        textToSpeech.shutdown();
      }
      textToSpeech = new TextToSpeech(this, this);

      pageNumber = lastPageNumber;

      setPhone();
      loadTextButtons();
      setButtons(pageNumber);
      setAllButtonsDeselected();

      onActivityResultCallback(requestCode, resultCode, data);
    }
  }

  @Override
  public void onInit(int status) {
    // Announces the page once the engine has initialised; the status argument is not checked.
    ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
  }

  private void help(String helpName, String helpUrl) {
  }

  private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {

  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    setPhone();
    setButtons(pageNumber);
  }
}
