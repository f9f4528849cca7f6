/*
 * Shows a settings screen for choosing the user level from a paged list of text buttons. Three
 * levels are listed, and the one currently stored in preferences carries a check icon. onCreate
 * loads the shared preferences, applies brightness and volume, and builds the page through
 * loadTextButtons, setPhone and setButtons. It then wires input one of two ways: click listeners
 * when the feedback type is Accessibility, otherwise a touch listener on the background image view
 * that hit-tests raw coordinates against every button. Picking a level stores user level, speed
 * and mode, then redraws. Most state sits in static fields shared by the listener, the speech
 * callbacks and the hold timer.
 */
package net.telverel.GeorgieLauncher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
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
import android.view.View.OnClickListener;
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

public class ALSPreferencesUserLevelActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

    // Intent request codes
    private static final int RESULT_CHECK_TTS_DATA = 1;

    /**
     * Static view and resource references are assigned in onCreate and read by the touch listener,
     * the speech callbacks and the timer; they stay set after the activity is destroyed until the
     * next onCreate overwrites them.
     */
    private static ContentResolver contentResolver = null;
    private static Context context = null;
    private static Window window = null;
    private static Resources resources = null;
    /**
     * Screen name used as the prefix of the page announcement "name N of M" in onInit,
     * previousPage and nextPage; loadTextButtons sets it.
     */
    private static String screenNameSpoken = "";
    /**
     * Zero-based index of the page shown; a button's array index is pageNumber *
     * noOfButtonsPerPage + slot.
     */
    private static int pageNumber = 0;
    /**
     * Page remembered by previousPage and nextPage and restored in onActivityResult for results
     * other than the voice-data check.
     */
    private static int lastPageNumber = 0;
    private static ImageView imageView = null;
    /**
     * Display and spoken text of whatever the latest touch event landed on; the hit test resets
     * them to the no-button strings at the start of every event.
     */
    private static String thisButtonDisplay = "";
    private static String thisButtonSpeech = "";
    /**
     * Receives focus at the end of setButtons, so that no text button is left holding focus.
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
     * Counts the buttons spoken during one touch gesture: set to 1 on ACTION_DOWN, incremented on
     * each move onto a new button, decremented by the hold timer and reset to 0 on ACTION_UP.
     */
    private static int buttonCount = 0;
    /**
     * Equals the number of text views btn1 to btn7.
     */
    private static int maxButtonsPerPage = 7;
    /**
     * Overwritten from preferences in onCreate. It is a divisor in the paging arithmetic (touch
     * listener, setNextButton, nextPage and the page announcements), so it must be at least 1 or
     * those divisions throw.
     */
    private static int noOfButtonsPerPage = 5;
    /**
     * Button codes: -1 means no button, 1000 to 1003 mean home, previous, next and close, and any
     * other value is an index into the button arrays. currentButtonNo holds the button last spoken
     * in the current gesture, so a move only speaks again on a change.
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
     * Touch positions in raw screen pixels; downY is the reference for the two-finger swipe, and
     * buttonUp clears all four to 0.
     */
    private static float downX = 0;
    private static float downY = 0;
    private static float upX = 0;
    private static float upY = 0;
    private static Calendar buttonDownTime = null;
    /**
     * Null means no speech has finished since the last buttonDown. buttonUp acts only when it is
     * set, and buttonUp clears it again, so a single press triggers at most one action.
     */
    private static Calendar speechFinishedTime = null;
    private static Calendar twoFingerDownTime = null;
    private static Calendar twoFingerUpTime = null;
    private static Calendar buttonUpTime = null;
    /**
     * Number of fingers currently down in the gesture; twoFinger records that a second finger
     * landed at any point, which stops ACTION_UP from activating a button.
     */
    private static int noOfFingers = 0;
    private static Boolean oneFinger = false;
    private static Boolean twoFinger = false;
    private static int resumeCount = 0;
    /**
     * Static color filter mode for the non-matte schemes. It starts as DST_ATOP, and
     * setTextButtonDeselected switches it to DST permanently once any matte scheme is drawn.
     */
    private static Mode porterDuffMode = Mode.DST_ATOP;
    private static Boolean optionsMenuDisplayed = false;

    /**
     * Public statics created in onCreate; the helper and preference classes are mostly used
     * through their static methods.
     */
    public static ALSSettings alsSettings = null;
    public static ALSPreferences alsPreferences = null;
    public static ALSHelper alsHelper = null;
    public static ALSColors alsColors = null;
    /**
     * Most recent hold timer, kept so startButtonPressTimer can cancel it while it is still
     * running.
     */
    private ALSButtonPressTimer alsButtonPressTimer = null;
    private int colorScheme = 0;
    private int selectedTextColor = 0;
    private int selectedBackground = 0;
    private int deselectedTextColor = 0;
    private int deselectedBackground = 0;
    /**
     * Stream volume level that ALSSettings derives from the stored volume preference; it is
     * applied to STREAM_MUSIC.
     */
    private int volume = 0;
    private String mode = null;
    private String userLevel = null;
    private String feedbackType = null;
    public TextToSpeech textToSpeech = null;
    private AudioManager audioManager = null;
    public Vibrator vibrator = null;
    private int isAccessibilityEnabled = 0;
    private String enabledAccessibilityProviders = "";
    /**
     * Capacity of the four button arrays. loadTextButtons fills three entries; a sixth entry would
     * throw ArrayIndexOutOfBoundsException.
     */
    private int maxButtons = 5;
    private String[] buttonDisplay = new String[maxButtons];
    private String[] buttonSpoken = new String[maxButtons];
    private String[] buttonData = new String[maxButtons];
    private Drawable[] buttonIcon = new Drawable[maxButtons];
    /**
     * Number of filled button entries; every index check, visibility test and page count is
     * measured against it.
     */
    private int noOfButtons = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alsbuttons);
        // Stored statically so loadTextButtons can reach the assets when it creates the typeface.
        context = (Context) this;
        window = getWindow();
        resources = getResources();

        // ALSHelper class instance shared across whole ALS application
        alsHelper = new ALSHelper(this);

        // get the screen resolution of the device
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The screen height recorded here is the base for the two-finger swipe thresholds in the
        // touch listener.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ALSHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

        // ALSPreference class instances shared across whole ALS application
        SharedPreferences preferences = this.getSharedPreferences("GEORGIE_PREFERENCES", MODE_PRIVATE);
        // Preferences and settings wrap the same private SharedPreferences file, so a value saved
        // through one is what the other reads.
        alsPreferences = new ALSPreferences(preferences);
        alsSettings = new ALSSettings(preferences);
        alsColors = new ALSColors();
        colorScheme = ALSPreferences.getColorScheme();

        // set the brightness level on start up
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // The brightness level is on a 0 to 255 scale and the window expects 0 to 1; for example,
        // a level of 128 gives about 0.5. The float cast comes before the division, because
        // integer division would give only 0 or 1.
        layout.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255;
        getWindow().setAttributes(layout);

        // disable the keyguard
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard lock is disabled through KeyguardManager before the window flags below are
        // set.
        KeyguardLock km_lock = km.newKeyguardLock("keyguard");
        km_lock.disableKeyguard();

        // show over the lock screen, turn the screen on and run full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // These are read once here; setPhone reads them again on every redraw, so later preference
        // changes take effect.
        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
        noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The volume is written only when it differs, and flag 0 changes it without showing the
        // volume UI or playing a sound.
        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The engine binds asynchronously; onInit runs later and announces the current page.
        textToSpeech = new TextToSpeech(this, this);

        // find the views used for the buttons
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
        // Each image button gets its icon and a content description, so that accessibility
        // services can speak it.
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

        // check to see if this android device has accessibility enabled or not
        isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (isAccessibilityEnabled == 0) {
            // accessibility is not enabled
            ALSHelper.setAccessibilityLevel(1);
            ALSPreferences.savePreferences();
        } else {
            // accessibility is enabled, so read the enabled accessibility services
            enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            // On ICE_CREAM_SANDWICH or later, an enabled accessibility service forces the feedback
            // type to Accessibility and saves it; on older releases only the accessibility level
            // is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // on Android 4.0 or later use the Accessibility feedback type
                ALSHelper.setAccessibilityLevel(3);
                ALSPreferences.setFeedbackType("Accessibility");
                ALSPreferences.savePreferences();
            } else {
                ALSHelper.setAccessibilityLevel(2);
            }
        }

        // Setup order matters: setPhone fixes the colors, loadTextButtons fills the arrays and
        // icons, and setButtons needs both to draw page 0.
        pageNumber = 0;
        setPhone();
        loadTextButtons();
        setButtons(pageNumber);

        // This branch uses feedbackType as read from preferences near the start of onCreate. The
        // setFeedbackType call above changes only the stored value, which setPhone reads again
        // later.
        if (feedbackType.equals("Accessibility")) {
            // add on click events because the Android TalkBack accessibility mechanism is being used for activating buttons
            btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each text button passes itself, and the handler matches on the button's
                    // current text rather than on the slot.
                    accessibilityButtonPressed(btn1);
                }
            });
            btn2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    accessibilityButtonPressed(btn2);
                }
            });
            btn3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    accessibilityButtonPressed(btn3);
                }
            });
            btn4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    accessibilityButtonPressed(btn4);
                }
            });
            btn5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    accessibilityButtonPressed(btn5);
                }
            });
            btn6.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    accessibilityButtonPressed(btn6);
                }
            });
            btn7.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    accessibilityButtonPressed(btn7);
                }
            });
            // With clicks in use, the navigation buttons act at once, without the hold timing used
            // in touch mode.
            btnHome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    homePage();
                }
            });
            btnPrevious.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousPage();
                }
            });
            btnNext.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextPage();
                }
            });
            btnClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePage();
                }
            });
        } else {
            // remove all click listeners and handle events on the underlying view instead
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
                    // Raw coordinates are relative to the screen, which matches the frame of
                    // getLocationOnScreen used for each button's rectangle.
                    int action = event.getAction();
                    int xpos = (int) event.getRawX();
                    int ypos = (int) event.getRawY();
                    int[] screenpos = new int[2];
                    int x1 = 0;
                    int x2 = 0;
                    int y1 = 0;
                    int y2 = 0;

                    // ACTION_MASK strips the pointer index bits, so secondary-finger events
                    // compare equal to ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                    int motion = (action & MotionEvent.ACTION_MASK);

                    // default to no button selected
                    thisButtonNo = -1;
                    thisButtonDisplay = getString(R.string.noButtonDisplay);
                    thisButtonSpeech = getString(R.string.noButtonSpoken);

                    // The rectangle is narrowed by the margin on both sides, and its edges are
                    // inclusive. For example, a button at x 0 and 400 px wide with a 10 px margin
                    // accepts x from 10 to 390, and the full height.
                    btn1.getLocationOnScreen(screenpos);
                    x1 = screenpos[0] + ALSSettings.getMargin();
                    x2 = (screenpos[0] + btn1.getWidth() - ALSSettings.getMargin());
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn1.getHeight();
                    if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
                        // The slot index becomes an array index. For example, slot 0 on page 1
                        // with 5 per page gives 5. If that is not below noOfButtons, thisButtonNo
                        // keeps the value while display and speech keep the no-button strings, so
                        // later steps still treat the touch as landing on a button.
                        thisButtonNo = (pageNumber * noOfButtonsPerPage + 0);
                        if (thisButtonNo < noOfButtons) {
                            thisButtonDisplay = buttonDisplay[thisButtonNo];
                            thisButtonSpeech = buttonSpoken[thisButtonNo];

                            // set this button as selected and all others as not selected
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn1, thisButtonNo);
                        }
                    }
                    // Slots beyond noOfButtonsPerPage are GONE in setButtons and are never
                    // hit-tested.
                    if (noOfButtonsPerPage > 1) {
                        btn2.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = (screenpos[0] + btn2.getWidth() - ALSSettings.getMargin());
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn2.getHeight();
                        if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage + 1);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                // set this button as selected and all others as not selected
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn2, thisButtonNo);
                            }
                        }
                    }
                    if (noOfButtonsPerPage > 2) {
                        btn3.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = (screenpos[0] + btn3.getWidth() - ALSSettings.getMargin());
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn3.getHeight();
                        if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage + 2);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                // set this button as selected and all others as not selected
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn3, thisButtonNo);
                            }
                        }
                    }
                    if (noOfButtonsPerPage > 3) {
                        btn4.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = (screenpos[0] + btn4.getWidth() - ALSSettings.getMargin());
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn4.getHeight();
                        if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage + 3);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                // set this button as selected and all others as not selected
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn4, thisButtonNo);
                            }
                        }
                    }
                    if (noOfButtonsPerPage > 4) {
                        btn5.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = (screenpos[0] + btn5.getWidth() - ALSSettings.getMargin());
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn5.getHeight();
                        if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage + 4);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                // set this button as selected and all others as not selected
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn5, thisButtonNo);
                            }
                        }
                    }
                    if (noOfButtonsPerPage > 5) {
                        btn6.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = (screenpos[0] + btn6.getWidth() - ALSSettings.getMargin());
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn6.getHeight();
                        if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
                            thisButtonNo = (pageNumber * noOfButtonsPerPage + 5);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                // set this button as selected and all others as not selected
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn6, thisButtonNo);
                            }
                        }
                    }
                    if (noOfButtonsPerPage > 6) {
                        btn7.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = (screenpos[0] + btn7.getWidth() - ALSSettings.getMargin());
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn7.getHeight();
                        if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
                            thisButtonNo = (pageNumber * maxButtonsPerPage + 6);
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];

                                // set this button as selected and all others as not selected
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn7, thisButtonNo);
                            }
                        }
                    }
                    // Home and close are tested without a margin and on every page, which matches
                    // setHomeButton and setCloseButton showing them whenever brightness is not
                    // Off.
                    btnHome.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = (screenpos[0] + btnHome.getWidth());
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnHome.getHeight();
                    if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
                        thisButtonNo = 1000;
                        thisButtonDisplay = getString(R.string.homeButtonDisplay);
                        thisButtonSpeech = getString(R.string.homeButtonSpoken);

                        // set all text buttons as not selected
                        setAllButtonsDeselected();
                    }
                    // Previous is only tested off the first page, matching its visibility in
                    // setPreviousButton.
                    if (pageNumber > 0) {
                        btnPrevious.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = (screenpos[0] + btnPrevious.getWidth() - ALSSettings.getMargin());
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btnPrevious.getHeight();
                        if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
                            thisButtonNo = 1001;
                            thisButtonDisplay = getString(R.string.previousButtonDisplay);
                            thisButtonSpeech = getString(R.string.previousButtonSpoken);

                            // set all text buttons as not selected
                            setAllButtonsDeselected();
                        }
                    }
                    // The last page index is (noOfButtons - 1) / noOfButtonsPerPage. For example,
                    // 3 buttons at 5 per page gives 0, so on that page next is never tested.
                    if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
                        btnNext.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + ALSSettings.getMargin();
                        x2 = (screenpos[0] + btnNext.getWidth() - ALSSettings.getMargin());
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btnNext.getHeight();
                        if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
                            thisButtonNo = 1002;
                            thisButtonDisplay = getString(R.string.nextButtonDisplay);
                            thisButtonSpeech = getString(R.string.nextButtonSpoken);

                            // set all text buttons as not selected
                            setAllButtonsDeselected();
                        }
                    }
                    btnClose.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = (screenpos[0] + btnClose.getWidth());
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnClose.getHeight();
                    if ((x1 <= xpos && xpos <= x2) && (y1 <= ypos && ypos <= y2)) {
                        thisButtonNo = 1003;
                        thisButtonDisplay = getString(R.string.closeButtonDisplay);
                        thisButtonSpeech = getString(R.string.closeButtonSpoken);

                        // set all text buttons as not selected
                        setAllButtonsDeselected();
                    }

                    // ACTION_DOWN starts a new gesture, so the finger count, the two-finger flag,
                    // the swipe origin and the spoken-button count are reset here.
                    if (motion == MotionEvent.ACTION_DOWN) {
                        // indicates the start of processing yet another touch event
                        currentButtonNo = thisButtonNo;
                        noOfFingers = 1;
                        twoFinger = false;
                        downX = xpos;
                        downY = ypos;
                        buttonCount = 1;

                        // speak button if it is a button
                        if (thisButtonNo > -1) {
                            // buttonDown timestamps the press and, with Speech feedback, speaks
                            // the button; touches outside every button speak nothing.
                            buttonDown(xpos, ypos);

                            // if button clicks are being used then play "clickdown" wave file
                            if (ALSPreferences.getFeedbackType().equals("Click")) {
                                // The earcon is registered again before each play. QUEUE_FLUSH
                                // cuts off anything still being spoken.
                                textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                                textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    }

                    // A second finger marks the gesture as two-finger for good, so ACTION_UP will
                    // not activate a button even after that finger lifts.
                    if (motion == MotionEvent.ACTION_POINTER_DOWN) {
                        // indicates that another finger is touching the screen
                        noOfFingers++;
                        twoFinger = true;
                    }

                    // A single-finger slide speaks a button only when it enters a different one.
                    // The click earcon here is queued with QUEUE_ADD rather than flushing the
                    // earlier sound.
                    if (motion == MotionEvent.ACTION_MOVE) {
                        if (noOfFingers == 1) {
                            // indicates the movement of a finger to a different button
                            // if button clicks are being used then play "clickdown" wave file
                            if (thisButtonNo > -1) {
                                if (thisButtonNo != currentButtonNo) {
                                    // moved onto another button, so speak that button
                                    currentButtonNo = thisButtonNo;
                                    buttonCount++;
                                    buttonDown(xpos, ypos);
                                    if (ALSPreferences.getFeedbackType().equals("Click")) {
                                        if (thisButtonNo > -1) {
                                            textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                                            textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // On release the highlight is cleared and the counters are reset. Only a
                    // gesture that never had a second finger reaches buttonUp, which decides
                    // whether to act.
                    if (motion == MotionEvent.ACTION_UP) {
                        if (ALSPreferences.getFeedbackType().equals("Click")) {
                            if (thisButtonNo > -1) {
                                textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
                                textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }

                        setAllButtonsDeselected();

                        if (noOfFingers == 1 && !twoFinger) {
                            buttonUp(xpos, ypos);
                        }
                        buttonCount = 0;
                        noOfFingers = 0;
                    }

                    if (motion == MotionEvent.ACTION_POINTER_UP) {
                        // The finger count drops before the swipe check; the vertical distance
                        // decides between previousPage, nextPage and neither.
                        noOfFingers--;
                        // A two-finger vertical swipe pages: down goes back, up goes forward. The
                        // distance is measured from downY, which the first finger's landing sets and buttonUp
                        // clears to 0. E.g. with a 1000 px screen and a percentage of 0.2, the
                        // finger has to travel more than 200 px.
                        if ((ypos - downY) > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())) {
                            previousPage();
                        } else if ((downY - ypos) > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())) {
                            nextPage();
                        }
                    }

                    // if not on a button deselect all buttons
                    if (thisButtonNo == -1) {
                        // The no-button case also clears highlights left over from an earlier
                        // event in the same gesture.
                        setAllButtonsDeselected();
                    }

                    // Returning true consumes every event, so the view keeps getting the MOVE and
                    // UP events of the gesture.
                    return true;
                }

            });
        }
    }

    /**
     * Returns true without adding any text, so accessibility events dispatched for the activity
     * carry none of its content.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }


    /**
     * The event still goes through the normal dispatch via super, including onKeyDown and
     * onKeyLongPress, but every key event is reported as handled whatever the outcome.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);
        return true;
    }

    /**
     * A long press of the home key is consumed here; other keys fall through to the default
     * handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // don't perform action
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * The first press of search, volume up and volume down is consumed; repeat events (repeat
     * count above 0) fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            // don't perform action
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0) {
            // don't perform action
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0) {
            // don't perform action
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the button entries from index 0, so repeated calls from onResume and refreshPage
     * overwrite them instead of appending. Each entry gets display text, spoken text and a check
     * or blank icon, depending on whether it matches the stored user level.
     */
    private void loadTextButtons() {

        iconSize = ALSHelper.getButtonIconSize();
        // The font size comes from the helper, using the preferred number of buttons per page.
        fontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
        typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());
        screenNameSpoken = getString(R.string.userLevelScreenSpoken);

        noOfButtons = 0;

        buttonDisplay[noOfButtons] = getString(R.string.standardDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.standardSpoken);
        Bitmap icon = null;
        if (ALSPreferences.getUserLevel().equals("Standard")) {
            // The copy gives a mutable ARGB_8888 bitmap for the icon drawable that the color
            // filter is later applied to.
            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
        }
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, icon);
        // setCompoundDrawables draws with the drawable's existing bounds, so each icon must have
        // its iconSize square bounds set here or it would not appear.
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;

        buttonDisplay[noOfButtons] = getString(R.string.advancedDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.advancedSpoken);
        if (ALSPreferences.getUserLevel().equals("Advanced")) {
            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
        }
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, icon);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;

        buttonDisplay[noOfButtons] = getString(R.string.expertDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.expertSpoken);
        if (ALSPreferences.getUserLevel().equals("Expert")) {
            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
        }
        buttonIcon[noOfButtons] = new BitmapDrawable(resources, icon);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;
    }

    /**
     * Matches the button's current text, set by setTextButtonSelected or setTextButtonDeselected,
     * against each level's display string; text that matches none does nothing.
     */
    private void accessibilityButtonPressed(TextView button) {
        if (button.getText().toString().equals(getString(R.string.basicDisplay))) {
            ALSButtons.loadButtons();
            setUserLevel("Basic");
        }
        if (button.getText().toString().equals(getString(R.string.standardDisplay))) {
            setUserLevel("Standard");
        }
        if (button.getText().toString().equals(getString(R.string.advancedDisplay))) {
            setUserLevel("Advanced");
        }
        if (button.getText().toString().equals(getString(R.string.expertDisplay))) {
            setUserLevel("Expert");
        }
    }

    /**
     * Same matching as accessibilityButtonPressed, but on thisButtonDisplay from the touch path.
     * The no-button string matches no level, so releasing on an empty slot changes nothing.
     */
    private void georgieButtonPressed(String button) {
        if (button.toString().equals(getString(R.string.basicDisplay))) {
            ALSButtons.loadButtons();
            setUserLevel("Basic");
        }
        if (button.equals(getString(R.string.standardDisplay))) {
            setUserLevel("Standard");
        }
        if (button.equals(getString(R.string.advancedDisplay))) {
            setUserLevel("Advanced");
        }
        if (button.equals(getString(R.string.expertDisplay))) {
            setUserLevel("Expert");
        }
    }

    /**
     * Each level maps to a speed and a mode. For example, Expert gives Very Fast and Derestricted,
     * while Standard gives Medium and Restricted. The level is announced, everything is saved, and
     * refreshPage redraws so the check icon moves to the new level.
     */
    private void setUserLevel(String level) {
        if (level.equals("Basic")) {
            ALSHelper.addSpeech(textToSpeech, getString(R.string.userLevelSetToBasicSpoken));
            setSpeed("Slow");
            setMode("Restricted");
        }
        if (level.equals("Standard")) {
            ALSHelper.addSpeech(textToSpeech, getString(R.string.userLevelSetToStandardSpoken));
            setSpeed("Medium");
            setMode("Restricted");
        }
        if (level.equals("Advanced")) {
            ALSHelper.addSpeech(textToSpeech, getString(R.string.userLevelSetToAdvancedSpoken));
            setSpeed("Fast");
            setMode("Restricted");
        }
        if (level.equals("Expert")) {
            ALSHelper.addSpeech(textToSpeech, getString(R.string.userLevelSetToExpertSpoken));
            setSpeed("Very Fast");
            setMode("Derestricted");
        }
        ALSPreferences.setUserLevel(level);
        ALSPreferences.savePreferences();
        refreshPage();
    }

    /**
     * Saved at once; the hold timer and buttonUp read the speed back to get the activation period.
     */
    private void setSpeed(String speed) {
        ALSPreferences.setSpeed(speed);
        ALSPreferences.savePreferences();
    }

    /**
     * Stores the mode and saves the preferences at once.
     */
    private void setMode(String mode) {
        ALSPreferences.setMode(mode);
        ALSPreferences.savePreferences();
    }

    private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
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
     * Every resume, including the first after onCreate, returns to page 0 and rebuilds the
     * buttons, so a preference changed elsewhere shows up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageNumber = 0;
        setPhone();
        loadTextButtons();
        setButtons(pageNumber);
    }

    /**
     * Reloads the entries first so new check icons are used, then redraws on the current page
     * instead of going back to page 0.
     */
    private void refreshPage() {
        loadTextButtons();
        setPhone();
        setButtons(pageNumber);
        setAllButtonsDeselected();
    }

    /**
     * Reapplies the stored preferences: colors, brightness, volume and background. Brightness Off
     * turns every text and background color black, which together with setButtons hiding all the
     * buttons blanks the screen.
     */
    private void setPhone() {
        colorScheme = ALSPreferences.getColorScheme();
        if (ALSPreferences.getBrightness().equals("Off")) {
            selectedTextColor = Color.BLACK;
            deselectedTextColor = Color.BLACK;
            selectedBackground = Color.BLACK;
            deselectedBackground = Color.BLACK;
        } else {
            // The colors are looked up by colorScheme index in the ALSColors arrays, so the stored
            // scheme must be a valid index.
            selectedTextColor = ALSColors.selectedTextColor[colorScheme];
            deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
            selectedBackground = ALSColors.selectedBackground[colorScheme];
            deselectedBackground = ALSColors.deselectedBackground[colorScheme];
        }

        // set the brightness level
        WindowManager.LayoutParams layout = window.getAttributes();
        layout.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255;
        window.setAttributes(layout);

        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();

        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        // set the background image for the screen
        if (deselectedBackground == 0) {
            String backgroundImage = ALSPreferences.getBackgroundImage();
            if (backgroundImage != null) {
                // The image file is read from the Georgie/etc folder under external storage, named
                // by the stored preference.
                Bitmap originalImage = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);

                BitmapDrawable background = new BitmapDrawable(resources, originalImage);
                imageView.setBackgroundDrawable(background);
            }
        } else {
            // otherwise use a plain black background color
            imageView.setBackgroundColor(Color.BLACK);
        }
    }

    // sets the appearance of the buttons and display captions to show the correct display depending on whether selected / deselected
    private void setButtons(int pageNo) {

        if (noOfButtonsPerPage > 0) {
            if (((pageNo * noOfButtonsPerPage) + 0 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn1, (pageNo * noOfButtonsPerPage) + 0);
                btn1.setVisibility(View.VISIBLE);
            } else {
                btn1.setVisibility(View.INVISIBLE);
            }
        } else {
            btn1.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 1) {
            if (((pageNo * noOfButtonsPerPage) + 1 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn2, (pageNo * noOfButtonsPerPage) + 1);
                btn2.setVisibility(View.VISIBLE);
            } else {
                btn2.setVisibility(View.INVISIBLE);
            }
        } else {
            btn2.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 2) {

            if (((pageNo * noOfButtonsPerPage) + 2 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn3, (pageNo * noOfButtonsPerPage) + 2);
                btn3.setVisibility(View.VISIBLE);
            } else {
                btn3.setVisibility(View.INVISIBLE);
            }
        } else {
            btn3.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 3) {
            if (((pageNo * noOfButtonsPerPage) + 3 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn4, (pageNo * noOfButtonsPerPage) + 3);
                btn4.setVisibility(View.VISIBLE);
            } else {
                btn4.setVisibility(View.INVISIBLE);
            }
        } else {
            btn4.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 4) {
            if (((pageNo * noOfButtonsPerPage) + 4 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn5, (pageNo * noOfButtonsPerPage) + 4);
                btn5.setVisibility(View.VISIBLE);
            } else {
                btn5.setVisibility(View.INVISIBLE);
            }
        } else {
            btn5.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 5) {
            if (((pageNo * noOfButtonsPerPage) + 5 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn6, (pageNo * noOfButtonsPerPage) + 5);
                btn6.setVisibility(View.VISIBLE);
            } else {
                btn6.setVisibility(View.INVISIBLE);
            }
        } else {
            btn6.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 6) {
            if (((pageNo * noOfButtonsPerPage) + 6 < noOfButtons) && !ALSPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn7, (pageNo * noOfButtonsPerPage) + 6);
                btn7.setVisibility(View.VISIBLE);
            } else {
                btn7.setVisibility(View.INVISIBLE);
            }
        } else {
            btn7.setVisibility(View.GONE);
        }

        // The navigation buttons are updated after the text buttons, and each reads the brightness
        // preference itself.
        setHomeButton();
        setPreviousButton(btnPrevious, pageNo);
        setNextButton(btnNext, pageNo);
        setCloseButton();

        btnNoFocus.requestFocus();
    }

    // sets a text button to be selected
    private void setTextButtonSelected(TextView button, int buttonNo) {
        if (buttonNo < noOfButtons) {
            button.setText(buttonDisplay[buttonNo]);
            button.setContentDescription(buttonSpoken[buttonNo]);
            button.setTypeface(typeFace);
            button.setTextSize(fontSize);
            button.setTextColor(selectedTextColor);
            button.setBackgroundColor(selectedBackground);

            if (ALSPreferences.getShowIcons()) {
                // MULTIPLY tints the icon with the text color; the drawable is shared with
                // setTextButtonDeselected, which sets its own tint, so the last call wins.
                buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
                if (ALSPreferences.getNoOfButtons() < 3) {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                    button.setGravity(Gravity.CENTER);
                } else {
                    if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
                        button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
                        button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else {
                        button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                }
            } else {
                button.setGravity(Gravity.CENTER);
            }

            // matte button backgrounds for the known color schemes
            if (colorScheme == 0) {
                // Blue background
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
                button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
            } else if (colorScheme == 5) {
                // Black background
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
                button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
            } else if (colorScheme == 15) {
                // Red background
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
                button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
            } else if (colorScheme == 16) {
                // Green background
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
                button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
            } else if (colorScheme == 17) {
                // Blue background
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
                button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
            } else if (colorScheme == 18) {
                // Orange background
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
                button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
            } else if (colorScheme == 19) {
                // Pink background
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
                button.getBackground().setColorFilter(selectedBackground, Mode.MULTIPLY);
            } else {
                // The padding is reset only for the non-matte schemes.
                button.setPadding(2, 0, 0, 0);
                button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
            }
        }
    }

    // sets a text button to be deselected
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
                } else {
                    if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
                        button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
                        button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else {
                        button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                }
            } else {
                button.setGravity(Gravity.CENTER);
            }

            // matte schemes switch the porterDuffMode to DST
            if (colorScheme == 0) {
                // Blue background
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            } else if (colorScheme == 5) {
                // Black background
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
            } else if (colorScheme == 15) {
                // Red background
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
            } else if (colorScheme == 16) {
                // Green background
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
            } else if (colorScheme == 17) {
                // Blue background
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            } else if (colorScheme == 18) {
                // Orange background
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
            } else if (colorScheme == 19) {
                // Pink background
                porterDuffMode = Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
            } else {
                button.setPadding(2, 0, 0, 0);
                // This filter uses whichever mode is current, DST_ATOP or DST, depending on
                // whether a matte scheme was drawn earlier.
                button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
            }
        }
    }

    /**
     * All seven slots are reset whatever noOfButtonsPerPage is; the index check in
     * setTextButtonDeselected skips slots with no entry, and visibility is not changed.
     */
    private void setAllButtonsDeselected() {
        setTextButtonDeselected(btn1, (pageNumber * noOfButtonsPerPage + 0));
        setTextButtonDeselected(btn2, (pageNumber * noOfButtonsPerPage + 1));
        setTextButtonDeselected(btn3, (pageNumber * noOfButtonsPerPage + 2));
        setTextButtonDeselected(btn4, (pageNumber * noOfButtonsPerPage + 3));
        setTextButtonDeselected(btn5, (pageNumber * noOfButtonsPerPage + 4));
        setTextButtonDeselected(btn6, (pageNumber * noOfButtonsPerPage + 5));
        setTextButtonDeselected(btn7, (pageNumber * noOfButtonsPerPage + 6));
    }

    /**
     * With brightness Off, home is hidden and also not drawn.
     */
    private void setHomeButton() {
        if (ALSPreferences.getBrightness().equals("Off")) {
            btnHome.setVisibility(View.INVISIBLE);
        } else {
            btnHome.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Previous is visible on any page but the first; it uses the btnPrevious field directly.
     */
    private void setPreviousButton(ImageButton imageButton, int pageNo) {
        if (pageNo != 0 && !ALSPreferences.getBrightness().equals("Off")) {
            btnPrevious.setVisibility(View.VISIBLE);
        } else {
            btnPrevious.setVisibility(View.INVISIBLE);
        }
    }

    private void setNextButton(ImageButton imageButton, int pageNo) {
        // The last page is (noOfButtons - 1) / noOfButtonsPerPage. For example, 3 buttons at 5 per
        // page gives 0, so next stays hidden on the single page.
        if (pageNo != (noOfButtons - 1) / noOfButtonsPerPage && !ALSPreferences.getBrightness().equals("Off")) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.INVISIBLE);
        }
    }

    private void setCloseButton() {
        if (ALSPreferences.getBrightness().equals("Off")) {
            btnClose.setVisibility(View.INVISIBLE);
        } else {
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a press. The press time is recorded, and speechFinishedTime is cleared so buttonUp
     * cannot act until speech completes. With Speech feedback, the button text is spoken and is
     * also the utterance id, which makes the engine report completion. Other feedback types mark
     * speech as finished at once, so a release can act immediately.
     */
    public void buttonDown(float X, float Y) {
        buttonDownTime = Calendar.getInstance();
        speechFinishedTime = null;

        downX = X;
        downY = Y;

        if (feedbackType.equals("Speech")) {

            if (textToSpeech != null) {
                HashMap<String, String> speechParameters = new HashMap<String, String>();
                speechParameters.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
                textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, speechParameters);
                // The completion listener is set again on every press, so onUtteranceCompleted
                // timestamps the end of this speech and starts the hold timer.
                textToSpeech.setOnUtteranceCompletedListener(this);
            }

        } else {
            speechFinishedTime = Calendar.getInstance();
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // This timestamp is where both the hold timer and buttonUp measure the activation period
        // from.
        speechFinishedTime = Calendar.getInstance();
        startButtonPressTimer();
    }

    /**
     * At most one timer runs at a time: a running one is interrupted, so only the latest speech
     * completion can produce the held signal.
     */
    private void startButtonPressTimer() {
        if (alsButtonPressTimer != null && alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel the timer that is still running
            alsButtonPressTimer.cancel(true);
        }

        alsButtonPressTimer = new ALSButtonPressTimer();
        alsButtonPressTimer.execute();
    }

    /**
     * Waits for the activation period of the current speed off the main thread. An interruption
     * from cancel(true) returns 0, and a full wait returns 1.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            // wait for the activation period of the current speed
            try {
                Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
            } catch (InterruptedException e) {
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs only for a timer that was not cancelled. It signals a hold when speech has
            // finished, the finger is still on a button with one finger down, and the full period
            // has passed since speech ended.
            Calendar now = Calendar.getInstance();
            if (speechFinishedTime != null) {
                if (thisButtonNo != -1) {
                    // button held with one finger for the whole activation period after speech finished
                    if (result == 1 && noOfFingers == 1) {
                        long speechPeriod = now.getTimeInMillis() - speechFinishedTime.getTimeInMillis();
                        if (speechPeriod >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
                            if (feedbackType.equals("Speech")) {
                                // When several buttons were spoken in the gesture, the count is
                                // only reduced. Otherwise the unchanged volume is set again with
                                // FLAG_PLAY_SOUND, which plays the platform volume sound to mark
                                // that the hold has lasted long enough.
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
        }
    }

    /**
     * Acts on release only after speech has finished since the press. With Click or None feedback
     * it acts at once; with Speech the finger must stay down longer than the activation period
     * after speech ends. For example, with a 1000 ms period, a release 1200 ms after speech acts
     * and one at 800 ms does not.
     */
    private void buttonUp(float X, float Y) {
        buttonUpTime = Calendar.getInstance();
        if (speechFinishedTime != null) {
            if (feedbackType.equals("Click") || feedbackType.equals("None") || (buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {

                // Codes 1000 to 1003 are the navigation buttons; anything else is looked up by its
                // display text.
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

            // reset the recorded positions
            upX = 0f;
            downX = 0f;
            upY = 0f;
            downY = 0f;
            speechFinishedTime = null;
        }
    }

    private void homePage() {
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing main activity and finishes the ones
        // above it; this screen also finishes itself.
        Intent homePageView = new Intent(this, GeorgieMainActivity.class);
        homePageView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homePageView);
        finish();
    }

    /**
     * Moves back one page when not on the first one and announces "name N of M". M is the page
     * count rounded up, for example (3 + 4) / 5 = 1 for 3 buttons at 5 per page.
     */
    public void previousPage() {
        if (pageNumber > 0) {
            lastPageNumber = --pageNumber;
            buttonDownTime = buttonUpTime = Calendar.getInstance();
            ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    /**
     * Moves forward only while pages remain, using the same last-page formula as setNextButton,
     * then announces the page and redraws.
     */
    public void nextPage() {
        if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
            lastPageNumber = ++pageNumber;
            buttonDownTime = buttonUpTime = Calendar.getInstance();
            ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    private void closePage() {
        // Ends this screen without saving anything further; every level choice is already saved
        // when it is made.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setPhone();
        setButtons(pageNumber);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Shuts the speech engine down so it is released with the activity.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A passed voice-data check recreates the engine; a failed one opens the platform's
        // voice-data installer.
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
            // For any other request the engine is recreated and the remembered page is redrawn,
            // then the result goes to onActivityResultCallback.
            if (textToSpeech != null) textToSpeech.shutdown();
            textToSpeech = new TextToSpeech(this, this);
            pageNumber = lastPageNumber;
            setPhone();
            setButtons(pageNumber);
            onActivityResultCallback(requestCode, resultCode, data);
        }
    }

    @Override
    public void onInit(int status) {
        // Announces the current page whatever the init status. For example, on page 0 with 3
        // buttons at 5 per page it says the screen name followed by "1", the "of" string and "1".
        ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
    }
}
