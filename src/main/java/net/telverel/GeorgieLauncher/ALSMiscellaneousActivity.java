/*
 * Shows a paged screen of text buttons for at most three launcher apps (the dictation, translation
 * and finder entries found in ALSGeorgieApps), plus home, previous, next and close controls, and
 * starts the chosen app's intent. onCreate reads preferences into static fields; setPhone,
 * loadTextButtons and setButtons then fill the colours and button arrays and map the current page
 * onto btn1 to btn7. When the feedback type is "Accessibility", ordinary click listeners drive the
 * screen. Otherwise a single touch listener on the background image hit-tests raw coordinates,
 * speaks on touch-down and activates on lift once speech has finished long enough ago. Static
 * state such as pageNumber, thisButtonNo, noOfFingers and speechFinishedTime links the touch
 * handler, the speech callbacks and the timer task.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.telverel.GeorgieLibrary.ALSColors;
import net.telverel.GeorgieLibrary.ALSHelper;
import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

/**
 * Listens for speech-engine start-up, so the page can be announced once the engine is ready, and
 * for utterance completion, so the activation timer starts after each spoken label. Nearly all
 * fields are static, so every instance of this activity shares them.
 */
public class ALSMiscellaneousActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

    /**
     * Request code that onActivityResult treats as the answer to a voice-data check; any other
     * request code restores the last page instead.
     */
    private static final int RESULT_CHECK_TTS_DATA = 1;

    private static ContentResolver contentResolver = null;
    private static Context context = null;
    private static Window window = null;
    private static Resources resources = null;
    /**
     * Screen name spoken before "page N of M" in every page announcement; loadTextButtons sets it.
     */
    private static String screenNameSpoken = "";
    /**
     * Zero-based index of the page shown; setButtons, the hit test and the page methods all
     * compute button indexes as pageNumber times the per-page count plus the slot.
     */
    private static int pageNumber = 0;
    /**
     * Copy of pageNumber taken whenever the page changes, so onActivityResult can return to that
     * page.
     */
    private static int lastPageNumber = 0;

    private static ImageView imageView = null;

    /**
     * Label and spoken text of whatever the current touch event hit. They are reset to the "no
     * button" strings at the start of every event and read later by buttonDown and buttonUp.
     */
    private static String thisButtonDisplay = "";
    private static String thisButtonSpeech = "";

    /**
     * Receives focus at the end of every setButtons, so none of the real buttons keeps focus.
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
     * Counts the distinct buttons crossed during one single-finger gesture: 1 on touch-down, plus
     * one for each move onto a new button, and back to 0 on lift. The timer task decrements it.
     */
    private static int buttonCount = 0;
    /**
     * Fixed at the seven slots btn1 to btn7. noOfButtonsPerPage is replaced from preferences in
     * onCreate and setPhone, and it decides how many slots are used.
     */
    private static int maxButtonsPerPage = 7;
    private static int noOfButtonsPerPage = 5;
    /**
     * currentButtonNo is the button counted most recently in the gesture. thisButtonNo is the hit
     * for the current event: -1 for none, an array index for text buttons, and 1000 to 1003 for
     * home, previous, next and close.
     */
    private static int currentButtonNo = -1;
    private static int thisButtonNo = -1;

    private static Typeface typeFace = null;
    private static int fontSize = 0;
    private static int iconSize = 0;
    private static Boolean showIcons = true;

    /**
     * downY from the first finger is the start point for the two-finger swipe test. buttonUp
     * zeroes all four coordinates.
     */
    private static float downX = 0;
    private static float downY = 0;
    private static float upX = 0;
    private static float upY = 0;

    /**
     * Of these timestamps, only speechFinishedTime is read. While it is null no announcement has
     * completed, and both buttonUp and the timer task do nothing.
     */
    private static Calendar buttonDownTime = null;
    private static Calendar speechFinishedTime = null;
    private static Calendar twoFingerDownTime = null;
    private static Calendar twoFingerUpTime = null;
    private static Calendar buttonUpTime = null;

    /**
     * twoFinger is set once a second pointer lands and cleared only by the next ACTION_DOWN, so a
     * gesture that ever had two fingers never activates a button on lift.
     */
    private static int noOfFingers = 0;
    private static Boolean oneFinger = false;
    private static Boolean twoFinger = false;

    private static int resumeCount = 0;

    /**
     * Blend mode used by the fallback colour-scheme branch of both highlight methods;
     * setTextButtonDeselected switches it to DST for the schemes that use a drawable background.
     */
    private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

    private static Boolean optionsMenuDisplayed = false;

    public static ALSSettings alsSettings = null;
    public static ALSPreferences alsPreferences = null;
    public static ALSHelper alsHelper = null;
    public static ALSColors alsColors = null;

    /**
     * Filled by setPhone from the ALSColors arrays indexed by colorScheme, or set to black for
     * every role when brightness is "Off".
     */
    private static int colorScheme = 0;
    private static int selectedTextColor = 0;
    private static int selectedBackground = 0;
    private static int deselectedTextColor = 0;
    private static int deselectedBackground = 0;

    private static int volume = 0;
    private static String mode = null;
    private static String userLevel = null;
    private static String feedbackType = null;

    /**
     * Null from onPause until the next onResume creates a new engine; buttonDown checks for null
     * before speaking.
     */
    public static TextToSpeech textToSpeech = null;
    private static AudioManager audioManager = null;
    public static Vibrator vibrator = null;

    /**
     * Raw value of the secure accessibility setting, read with a default of 0 when the setting is
     * absent.
     */
    private static int isAccessibilityEnabled = 0;
    private static String enabledAccessibilityProviders = "";

    /**
     * Parallel arrays with 20 slots indexed by button number. noOfButtons says how many slots are
     * filled, and loadTextButtons resets it to 0 before refilling.
     */
    private static int maxButtons = 20;
    private static String[] buttonDisplay = new String[maxButtons];
    private static String[] buttonSpoken = new String[maxButtons];
    private static String[] buttonData = new String[maxButtons];
    private static Drawable[] buttonIcon = new Drawable[maxButtons];
    private static int noOfButtons = 0;

    private static ArrayList<ALSGeorgieApp> alsGeorgieApps = null;

    /**
     * Builds everything before the first frame: a helper sized to the display, the preference
     * wrappers, brightness, lock-screen flags, volume, speech, the views and the accessibility
     * level. It then draws page 0 and wires one of the two input paths.
     */
    @Override
    public void onCreate(Bundle activityInfo) {
        super.onCreate(activityInfo);

        setContentView(R.layout.alsbuttons);

        context = ALSMiscellaneousActivity.this;
        window = getWindow();
        resources = getResources();

        alsHelper = new ALSHelper(ALSMiscellaneousActivity.this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height is passed first and width second.
        alsHelper.setScreenResolution((dm.heightPixels), (dm.widthPixels));

        // ALSPreferences and ALSSettings both wrap this same preferences object, so values read
        // through one match what the other saved.
        SharedPreferences preferences = getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
        alsPreferences = new ALSPreferences(preferences);
        alsSettings = new ALSSettings(preferences);
        alsColors = new ALSColors();

        colorScheme = alsPreferences.getColorScheme();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The brightness level is divided by 255f to give the window's 0 to 1 brightness fraction;
        // for example, a level of 255 gives 1.0 and a level of 51 gives 0.2.
        p.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255f;
        getWindow().setAttributes(p);

        // Disables the keyguard and sets flags that show this window over the lock screen and turn
        // the screen on.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
        lock.disableKeyguard();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
        mode = alsPreferences.getMode();
        userLevel = alsPreferences.getUserLevel();
        feedbackType = alsPreferences.getFeedbackType();
        noOfButtonsPerPage = alsPreferences.getNoOfButtons();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Writes the music stream volume only when it differs from the stored level. Flag 0 shows
        // no volume UI and plays no sound.
        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Passing this as the init listener makes onInit announce the page once the engine is
        // ready.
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

        // A result of 0 means accessibility is off; any other value takes the else branch.
        isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);

        // Off: accessibility level 1 is stored. On, at Ice Cream Sandwich or later: level 3 is
        // stored and the feedback type saved as "Accessibility". On, below that: level 2 is stored
        // and preferences are left unsaved.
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
            else {
                ALSHelper.setAccessibilityLevel(2);
            }
        }

        // setPhone runs before the branch below, so feedbackType is re-read from preferences after
        // the accessibility block above has run.
        pageNumber = 0;
        setPhone();
        loadTextButtons();
        setButtons(pageNumber);
        // In this path a button activates through its click listener, and buttonPressed looks up
        // the app by the button's visible text.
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
        }
        else {
            // Every button is made non-clickable so it does not consume touches itself; all input
            // is then decoded from raw screen coordinates in the image view's listener.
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
                public boolean onTouch(View v, MotionEvent event) {

                    // The action is masked to get the pointer-independent action. Raw X and Y are
                    // screen coordinates, the same space that getLocationOnScreen returns.
                    int action = event.getAction();
                    int motion = action & MotionEvent.ACTION_MASK;
                    int xpos = (int) event.getRawX();
                    int ypos = (int) event.getRawY();
                    int[] screenpos = new int[2];
                    int x1, x2, y1, y2;

                    // Resetting here means an event that falls between buttons reports -1 and the
                    // "no button" texts.
                    thisButtonNo = -1;
                    thisButtonDisplay = getString(R.string.noButtonDisplay);
                    thisButtonSpeech = getString(R.string.noButtonSpoken);
                    // Hit box for slot 1: the settings margin shrinks it on the left and right,
                    // while the full height counts. For example, a button at x 0 that is 480 wide
                    // with a margin of 20 accepts x from 20 to 460.
                    btn1.getLocationOnScreen(screenpos);
                    x1 = screenpos[0] + alsSettings.getMargin();
                    x2 = screenpos[0] + btn1.getWidth() - alsSettings.getMargin();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn1.getHeight();
                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                        // Index is page times per-page count plus slot. For example, page 1 with 5
                        // per page gives index 5; with only three buttons loaded the labels stay
                        // "no button", but thisButtonNo still holds 5, not -1.
                        thisButtonNo = pageNumber * noOfButtonsPerPage + 0;
                        if (thisButtonNo < noOfButtons) {
                            thisButtonDisplay = buttonDisplay[thisButtonNo];
                            thisButtonSpeech = buttonSpoken[thisButtonNo];
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn1, thisButtonNo);
                        }
                    }
                    // Later slots are tested only when the per-page count includes them. The tests
                    // run in order, so if boxes overlapped, the last match would win.
                    if (noOfButtonsPerPage > 1) {
                        btn2.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + alsSettings.getMargin();
                        x2 = screenpos[0] + btn2.getWidth() - alsSettings.getMargin();
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btn2.getHeight();
                        if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = pageNumber * noOfButtonsPerPage + 1;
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
                        if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = pageNumber * noOfButtonsPerPage + 2;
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
                        if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = pageNumber * noOfButtonsPerPage + 3;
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
                        if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = pageNumber * noOfButtonsPerPage + 4;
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
                        if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = pageNumber * noOfButtonsPerPage + 5;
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
                        if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = pageNumber * maxButtonsPerPage + 6;
                            if (thisButtonNo < noOfButtons) {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn7, thisButtonNo);
                            }
                        }
                    }
                    // Home and close use their full bounds with no margin.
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
                    // Previous is hit-tested only after the first page, matching
                    // setPreviousButton, which hides it on page 0.
                    if (pageNumber > 0) {
                        btnPrevious.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + alsSettings.getMargin();
                        x2 = screenpos[0] + btnPrevious.getWidth() - alsSettings.getMargin();
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btnPrevious.getHeight();
                        if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 1001;
                            thisButtonDisplay = getString(R.string.previousButtonDisplay);
                            thisButtonSpeech = getString(R.string.previousButtonSpoken);
                            setAllButtonsDeselected();
                        }
                    }
                    // The last page index is (noOfButtons - 1) / noOfButtonsPerPage; for example,
                    // 3 buttons at 2 per page gives 1, so next is tested only on page 0.
                    if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
                        btnNext.getLocationOnScreen(screenpos);
                        x1 = screenpos[0] + alsSettings.getMargin();
                        x2 = screenpos[0] + btnNext.getWidth() - alsSettings.getMargin();
                        y1 = screenpos[1];
                        y2 = screenpos[1] + btnNext.getHeight();
                        if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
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

                    // ACTION_DOWN starts a gesture. It records the button, resets the finger state
                    // and count, and, only when something was hit, announces the button through
                    // buttonDown. With "Click" feedback it plays the click earcon, flushing queued
                    // sound.
                    if (motion == MotionEvent.ACTION_DOWN) {
                        currentButtonNo = thisButtonNo;
                        noOfFingers = 1;
                        twoFinger = false;
                        downX = xpos;
                        downY = ypos;
                        buttonCount = 1;
                        if (thisButtonNo > -1) {
                            buttonDown(xpos, ypos);
                            if (alsPreferences.getFeedbackType().equals("Click")) {
                                textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                                textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    }
                    // A second finger marks the gesture as two-finger for the rest of its life.
                    if (motion == MotionEvent.ACTION_POINTER_DOWN) {
                        noOfFingers++;
                        twoFinger = true;
                    }
                    // Sliding one finger onto a different button counts as a new press. The earcon
                    // is queued with QUEUE_ADD, so quick crossings do not cut each other off.
                    if (motion == MotionEvent.ACTION_MOVE && noOfFingers == 1 && thisButtonNo > -1 && thisButtonNo != currentButtonNo) {
                        currentButtonNo = thisButtonNo;
                        buttonCount++;
                        buttonDown(xpos, ypos);
                        if (alsPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
                            textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
                            textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
                        }
                    }
                    // On the final lift, highlights are cleared and the button is activated only
                    // if the gesture stayed single-finger. Counters reset for the next gesture.
                    if (motion == MotionEvent.ACTION_UP) {
                        if (alsPreferences.getFeedbackType().equals("Click") && thisButtonNo > -1) {
                            textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
                            textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
                        }
                        setAllButtonsDeselected();
                        if (noOfFingers == 1 && !twoFinger) {
                            buttonUp(xpos, ypos);
                        }
                        buttonCount = 0;
                        noOfFingers = 0;
                    }
                    // When one of two fingers lifts, its vertical travel from the first finger's
                    // downY is compared with screen height times a factor from settings. For
                    // example, with a height of 800 and a factor of 0.25, moving more than 200
                    // pixels down goes to the previous page, and moving up goes to the next page.
                    if (motion == MotionEvent.ACTION_POINTER_UP) {
                        noOfFingers--;
                        if (ypos - downY > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())) {
                            previousPage();
                        }
                        else if (downY - ypos > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())) {
                            nextPage();
                        }
                    }
                    // Touching empty space clears any highlight. Returning true keeps the move and
                    // up events of the gesture coming to this listener.
                    if (thisButtonNo == -1) {
                        setAllButtonsDeselected();
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Rebuilds the button arrays in a fixed order: dictation, translation, finder. Each loop takes
     * the first app whose display name equals the label resource with its first eight characters
     * removed. An app that is not found is skipped, so later entries move up a slot. Each icon is
     * decoded and copied as a mutable ARGB_8888 bitmap. Its bounds are set to a square of iconSize
     * because setCompoundDrawables uses the drawable's existing bounds.
     */
    private void loadTextButtons() {
        iconSize = alsHelper.getButtonIconSize();

        // Font size is asked of the helper with 1 and the preferred button count.
        fontSize = alsHelper.getOptimumFontSize(1, alsPreferences.getNoOfButtons());
        typeFace = Typeface.createFromAsset(context.getAssets(), alsPreferences.getTypeFace());

        screenNameSpoken = getString(R.string.miscellaneousCategoryScreenSpoken);

        noOfButtons = 0;

        for (ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps()) {
            if (alsGeorgieApp.getDisplayName().equals(getString(R.string.dictationAppLabel).substring(8))) {
                buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
                buttonSpoken[noOfButtons] = alsGeorgieApp.getSpokenName();
                Bitmap icon = BitmapFactory.decodeResource(resources, R.drawable.ic_dictation).copy(Bitmap.Config.ARGB_8888, true);
                buttonIcon[noOfButtons] = new BitmapDrawable(resources, icon);
                buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
                noOfButtons++;
                break;
            }
        }
        for (ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps()) {
            if (alsGeorgieApp.getDisplayName().equals(getString(R.string.translationAppLabel).substring(8))) {
                buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
                buttonSpoken[noOfButtons] = alsGeorgieApp.getSpokenName();
                Bitmap icon = BitmapFactory.decodeResource(resources, R.drawable.ic_translation).copy(Bitmap.Config.ARGB_8888, true);
                buttonIcon[noOfButtons] = new BitmapDrawable(resources, icon);
                buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
                noOfButtons++;
                break;
            }
        }
        for (ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps()) {
            if (alsGeorgieApp.getDisplayName().equals(getString(R.string.finderAppLabel).substring(8))) {
                buttonDisplay[noOfButtons] = alsGeorgieApp.getDisplayName();
                buttonSpoken[noOfButtons] = alsGeorgieApp.getSpokenName();
                Bitmap icon = BitmapFactory.decodeResource(resources, R.drawable.ic_finder).copy(Bitmap.Config.ARGB_8888, true);
                buttonIcon[noOfButtons] = new BitmapDrawable(resources, icon);
                buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
                noOfButtons++;
                break;
            }
        }

    }

    /**
     * Linear search by display name that launches the first match; when no app has that name,
     * nothing happens.
     */
    private void buttonPressed(String buttonDisplay) {
        for (ALSGeorgieApp alsGeorgieApp : ALSGeorgieApps.getALSGeorgieApps()) {
            if (buttonDisplay.equals(alsGeorgieApp.getDisplayName())) {
                launchApp(alsGeorgieApp);
                break;
            }
        }
    }

    /**
     * Click-listener path: the lookup key is whatever text the view shows now.
     */
    private void accessibilityButtonPressed(TextView textView) {
        buttonPressed(textView.getText().toString());
    }

    /**
     * Touch-path entry point; it ends in the same name lookup as the click-listener path.
     */
    private void georgieButtonPressed(String buttonDisplay) {
        buttonPressed(buttonDisplay);
    }

    /**
     * Starts whatever intent the app entry holds, leaving this activity underneath it.
     */
    private void launchApp(ALSGeorgieApp alsGeorgieApp) {
        Intent intent = alsGeorgieApp.getIntent();
        startActivity(intent);
    }

    /**
     * Returns true without calling super, so no child view text is added to accessibility events
     * dispatched from this window.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    /**
     * The event still reaches the normal handling through super, but the result is always reported
     * as handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent caller) {
        super.dispatchKeyEvent(caller);
        return true;
    }

    /**
     * A long press of Home is swallowed; any other long press goes to the default handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * The first press of Search, Volume Up and Volume Down is consumed, so these keys do nothing
     * here; repeats and other keys fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-applies every preference-derived setting: colours, brightness, volume, mode, user level,
     * feedback type, per-page count and background. It uses the static window, audioManager and
     * imageView, so it needs onCreate to have run first. A deselected background of 0 loads the
     * image named in preferences from Georgie/etc under external storage; any other value gives
     * plain black.
     */
    private static void setPhone() {
        colorScheme = alsPreferences.getColorScheme();
        if (alsPreferences.getBrightness().equals("Off")) {
            selectedTextColor = Color.BLACK;
            deselectedTextColor = Color.BLACK;
            selectedBackground = Color.BLACK;
            deselectedBackground = Color.BLACK;
        }
        else {
            selectedTextColor = alsColors.selectedTextColor[colorScheme];
            deselectedTextColor = alsColors.deselectedTextColor[colorScheme];
            selectedBackground = alsColors.selectedBackground[colorScheme];
            deselectedBackground = alsColors.deselectedBackground[colorScheme];
        }

        WindowManager.LayoutParams p = window.getAttributes();
        p.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255f;
        window.setAttributes(p);
        volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
        mode = alsPreferences.getMode();
        userLevel = alsPreferences.getUserLevel();
        feedbackType = alsPreferences.getFeedbackType();
        noOfButtonsPerPage = alsPreferences.getNoOfButtons();
        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        if (deselectedBackground == 0) {
            String backgoundImage = ALSPreferences.getBackgroundImage();
            if (backgoundImage != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgoundImage);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
                imageView.setBackgroundDrawable(bitmapDrawable);
            }
        }
        else {
            imageView.setBackgroundColor(Color.BLACK);
        }

    }

    /**
     * Each slot is GONE when it lies beyond the per-page count, so the layout drops it. It is
     * INVISIBLE, keeping its space, when no button exists at its index or brightness is "Off".
     * Otherwise it is filled as deselected and shown. For example, 3 buttons at 5 per page on page
     * 0 shows btn1 to btn3, leaves btn4 and btn5 invisible, and removes btn6 and btn7.
     */
    private void setButtons(int pageNo) {
        if (noOfButtonsPerPage > 0) {
            if (noOfButtonsPerPage * pageNo + 0 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn1, noOfButtonsPerPage * pageNo + 0);
                btn1.setVisibility(View.VISIBLE);
            } else {
                btn1.setVisibility(View.INVISIBLE);
            }
        } else {
            btn1.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 1) {
            if (noOfButtonsPerPage * pageNo + 1 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn2, noOfButtonsPerPage * pageNo + 1);
                btn2.setVisibility(View.VISIBLE);
            } else {
                btn2.setVisibility(View.INVISIBLE);
            }
        } else {
            btn2.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 2) {
            if (noOfButtonsPerPage * pageNo + 2 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn3, noOfButtonsPerPage * pageNo + 2);
                btn3.setVisibility(View.VISIBLE);
            } else {
                btn3.setVisibility(View.INVISIBLE);
            }
        } else {
            btn3.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 3) {
            if (noOfButtonsPerPage * pageNo + 3 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn4, noOfButtonsPerPage * pageNo + 3);
                btn4.setVisibility(View.VISIBLE);
            } else {
                btn4.setVisibility(View.INVISIBLE);
            }
        } else {
            btn4.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 4) {
            if (noOfButtonsPerPage * pageNo + 4 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn5, noOfButtonsPerPage * pageNo + 4);
                btn5.setVisibility(View.VISIBLE);
            } else {
                btn5.setVisibility(View.INVISIBLE);
            }
        } else {
            btn5.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 5) {
            if (noOfButtonsPerPage * pageNo + 5 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn6, noOfButtonsPerPage * pageNo + 5);
                btn6.setVisibility(View.VISIBLE);
            } else {
                btn6.setVisibility(View.INVISIBLE);
            }
        } else {
            btn6.setVisibility(View.GONE);
        }
        if (noOfButtonsPerPage > 6) {
            if (noOfButtonsPerPage * pageNo + 6 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
                setTextButtonDeselected(btn7, noOfButtonsPerPage * pageNo + 6);
                btn7.setVisibility(View.VISIBLE);
            } else {
                btn7.setVisibility(View.INVISIBLE);
            }
        } else {
            btn7.setVisibility(View.GONE);
        }

        // The navigation buttons are updated after the text slots, and focus is parked on
        // btnNoFocus last.
        setHomeButton();
        setPreviousButton(btnPrevious, pageNo);
        setNextButton(btnNext, pageNo);
        setCloseButton();

        btnNoFocus.requestFocus();
    }

    /**
     * Highlights one slot; indexes at or past noOfButtons are ignored. Icons are tinted with the
     * text colour using MULTIPLY. With fewer than 3 buttons per page the icon sits above centred
     * text; for "AE" it sits on the right with right-aligned text; otherwise it sits on the left.
     */
    private void setTextButtonSelected(TextView btn, int pos) {
        if (pos < noOfButtons) {
            btn.setText(buttonDisplay[pos]);
            btn.setContentDescription(buttonSpoken[pos]);
            btn.setTypeface(typeFace);
            btn.setTextSize(fontSize);
            btn.setTextColor(selectedTextColor);
            btn.setBackgroundColor(selectedBackground);
            if (alsPreferences.getShowIcons()) {
                buttonIcon[pos].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
                if (alsPreferences.getNoOfButtons() < 3) {
                    btn.setCompoundDrawables(null, buttonIcon[pos], null, null);
                    btn.setGravity(Gravity.CENTER);
                }
                else if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
                    btn.setCompoundDrawables(null, null, buttonIcon[pos], null);
                    btn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                else {
                    btn.setCompoundDrawables(buttonIcon[pos], null, null, null);
                    btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
            else {
                btn.setGravity(Gravity.CENTER);
            }
            // Schemes 0, 5 and 15 to 19 replace the background with a matte drawable tinted by the
            // selected background colour. Any other scheme keeps the background and tints it using
            // porterDuffMode.
            if (colorScheme == 0) {
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
                btn.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 5) {
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
                btn.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 15) {
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
                btn.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 16) {
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
                btn.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 17) {
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
                btn.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 18) {
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
                btn.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if (colorScheme == 19) {
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
                btn.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else {
                btn.setPadding(2, 0, 0, 0);
                btn.getBackground().setColorFilter(selectedBackground, porterDuffMode);
            }
        }
    }

    /**
     * Same layout as the selected form but with deselected colours. The matte-drawable schemes set
     * porterDuffMode to DST and leave the drawable untinted, while other schemes tint with the
     * deselected background.
     */
    private void setTextButtonDeselected(TextView btn, int pos) {
        if (pos < noOfButtons) {
            btn.setText(buttonDisplay[pos]);
            btn.setContentDescription(buttonSpoken[pos]);
            btn.setTypeface(typeFace);
            btn.setTextSize(fontSize);
            btn.setTextColor(deselectedTextColor);
            btn.setBackgroundColor(deselectedBackground);
            if (alsPreferences.getShowIcons()) {
                buttonIcon[pos].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);
                if (alsPreferences.getNoOfButtons() < 3) {
                    btn.setCompoundDrawables(null, buttonIcon[pos], null, null);
                    btn.setGravity(Gravity.CENTER);
                }
                else if (GeorgieMainActivity.configuredForCountry.equals("AE")) {
                    btn.setCompoundDrawables(null, null, buttonIcon[pos], null);
                    btn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                else {
                    btn.setCompoundDrawables(buttonIcon[pos], null, null, null);
                    btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
            else {
                btn.setGravity(Gravity.CENTER);
            }
            if (colorScheme == 0) {
                porterDuffMode = PorterDuff.Mode.DST;
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            }
            else if (colorScheme == 5) {
                porterDuffMode = PorterDuff.Mode.DST;
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
            }
            else if (colorScheme == 15) {
                porterDuffMode = PorterDuff.Mode.DST;
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
            }
            else if (colorScheme == 16) {
                porterDuffMode = PorterDuff.Mode.DST;
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
            }
            else if (colorScheme == 17) {
                porterDuffMode = PorterDuff.Mode.DST;
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
            }
            else if (colorScheme == 18) {
                porterDuffMode = PorterDuff.Mode.DST;
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
            }
            else if (colorScheme == 19) {
                porterDuffMode = PorterDuff.Mode.DST;
                btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
            }
            else {
                btn.setPadding(2, 0, 0, 0);
                btn.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
            }
        }
    }

    /**
     * Resets all seven slots for the current page; slots whose index is at or past noOfButtons
     * fail the guard and are left as they are.
     */
    private void setAllButtonsDeselected() {
        setTextButtonDeselected(btn1, pageNumber * noOfButtonsPerPage + 0);
        setTextButtonDeselected(btn2, pageNumber * noOfButtonsPerPage + 1);
        setTextButtonDeselected(btn3, pageNumber * noOfButtonsPerPage + 2);
        setTextButtonDeselected(btn4, pageNumber * noOfButtonsPerPage + 3);
        setTextButtonDeselected(btn5, pageNumber * noOfButtonsPerPage + 4);
        setTextButtonDeselected(btn6, pageNumber * noOfButtonsPerPage + 5);
        setTextButtonDeselected(btn7, pageNumber * noOfButtonsPerPage + 6);
    }

    /**
     * Home and close are hidden only when brightness is "Off".
     */
    private void setHomeButton() {
        if (alsPreferences.getBrightness().equals("Off")) {
            btnHome.setVisibility(View.INVISIBLE);
        }
        else {
            btnHome.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden on page 0 or when brightness is "Off".
     */
    private void setPreviousButton(ImageButton btn, int pos) {
        if (pos == 0 || alsPreferences.getBrightness().equals("Off")) {
            btnPrevious.setVisibility(View.INVISIBLE);
        }
        else {
            btnPrevious.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden on the last page or when brightness is "Off". With no buttons, (0 - 1) / n truncates
     * to 0 in Java, so page 0 counts as last.
     */
    private void setNextButton(ImageButton btn, int pos) {
        if (pos == (noOfButtons - 1) / noOfButtonsPerPage || alsPreferences.getBrightness().equals("Off")) {
            btnNext.setVisibility(View.INVISIBLE);
        }
        else {
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    private void setCloseButton() {
        if (alsPreferences.getBrightness().equals("Off")) {
            btnClose.setVisibility(View.INVISIBLE);
        }
        else {
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts one press. Clearing speechFinishedTime blocks activation until the new announcement
     * ends. With "Speech" feedback the label is spoken, flushing the queue, with the text as the
     * utterance id. Any other feedback marks speech as finished at once, so buttonUp can act
     * straight away.
     */
    public void buttonDown(float x, float y) {
        buttonDownTime = Calendar.getInstance();
        speechFinishedTime = null;
        downX = x;
        downY = y;
        if (feedbackType.equals("Speech")) {
            if (textToSpeech != null) {
                HashMap<String, String> dummy = new HashMap<String, String>();
                dummy.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
                textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, dummy);
                textToSpeech.setOnUtteranceCompletedListener(this);
            }
        }
        else {
            speechFinishedTime = Calendar.getInstance();
        }
    }

    /**
     * Stamps the moment speech ended, then starts the hold timer that measures from it.
     */
    public void onUtteranceCompleted(String id) {
        speechFinishedTime = Calendar.getInstance();
        startButtonPressTimer();
    }

    private ALSButtonPressTimer alsButtonPressTimer = null;

    /**
     * Cancels a still-running timer, so only the latest one reaches onPostExecute; AsyncTask does
     * not call onPostExecute for a cancelled task.
     */
    private void startButtonPressTimer() {
        if (alsButtonPressTimer != null) {
            if (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
                alsButtonPressTimer.cancel(true);
            }
        }
        alsButtonPressTimer = new ALSButtonPressTimer();
        alsButtonPressTimer.execute();
    }

    /**
     * Sleeps the activation period derived from the speed preference. It returns 0 when
     * interrupted, as cancel(true) causes, and 1 when the full period passes.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            try {
                long activationPeriod = alsSettings.getActivationPeriod(alsPreferences.getSpeed());
                Thread.sleep(activationPeriod);
            } catch (InterruptedException e) {
                return 0;
            }
            return 1;
        }
        @Override
        protected void onPostExecute(Integer result) {
            Calendar now = Calendar.getInstance();
            if (speechFinishedTime != null && thisButtonNo != -1) {
                if (result == 1) {
                    if (noOfFingers == 1 && now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >= alsSettings.getActivationPeriod(alsPreferences.getSpeed())) {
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
    }

    /**
     * Does nothing unless the announcement finished. "Click" and "None" activate at once, while
     * "Speech" needs the lift to come strictly more than the activation period after speech ended.
     * For example, with 1500 ms and speech ending at 2.0 s, a lift at 3.0 s does nothing and a
     * lift at 3.6 s activates.
     */
    private void buttonUp(float x, float y) {
        buttonUpTime = Calendar.getInstance();
        if (speechFinishedTime != null) {
            if (feedbackType.equals("Click") || feedbackType.equals("None") || buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > alsSettings.getActivationPeriod(alsPreferences.getSpeed())) {
                if (thisButtonNo == 1000) { homePage(); }
                else if (thisButtonNo == 1001) { previousPage(); }
                else if (thisButtonNo == 1002) { nextPage(); }
                else if (thisButtonNo == 1003) { closePage(); }
                else
                {
                    // Any other hit passes its display text to the name lookup; when no text
                    // button was hit, that text is the "no button" string.
                    georgieButtonPressed(thisButtonDisplay);
                }
            }
            // Clearing speechFinishedTime means a second lift cannot activate again without a new
            // touch-down and announcement.
            upX = 0; downX = 0; upY = 0; downY = 0;
            speechFinishedTime = null;
        }
    }

    /**
     * Returns to the main activity, clearing activities above it, and finishes this one.
     */
    private void homePage() {
        Intent georgieMainActivity = new Intent(this, GeorgieMainActivity.class);
        georgieMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(georgieMainActivity);
        this.finish();
    }

    /**
     * Steps back one page, remembers it for onActivityResult and announces "screen N of M", where
     * M rounds up. For example, 3 buttons at 2 per page gives (3 + 1) / 2 = 2 pages.
     */
    public void previousPage() {
        if (pageNumber > 0) {
            pageNumber--; lastPageNumber = pageNumber;
            buttonDownTime = Calendar.getInstance();
            buttonUpTime = Calendar.getInstance();
            alsHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    /**
     * Uses the same last-page bound as the next-button hit test, so it stops on the last page.
     */
    public void nextPage() {
        if (pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
            pageNumber++; lastPageNumber = pageNumber;
            buttonDownTime = Calendar.getInstance();
            buttonUpTime = Calendar.getInstance();
            alsHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    /**
     * Finishing returns to whatever activity lies underneath in the back stack.
     */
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
     * Creates a new speech engine if onPause shut the old one down, then rebuilds settings, the
     * button list and page 0 with nothing highlighted.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(this, this);
        }
        pageNumber = 0;
        setPhone();
        loadTextButtons();
        setButtons(pageNumber);
        setAllButtonsDeselected();
    }

    /**
     * Empty hook, called at the end of onActivityResult's non-speech branch.
     */
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shutting down and nulling the engine makes onResume build a fresh one, whose onInit
     * announces the page again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * For the voice-data check, a pass replaces the engine and any other result opens the system
     * installer. Every other request code restores lastPageNumber and redraws with fresh settings
     * and buttons.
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
            pageNumber = lastPageNumber;
            setPhone();
            loadTextButtons();
            setButtons(pageNumber);
            setAllButtonsDeselected();
            onActivityResultCallback(requestCode, resultCode, data);
        }
    }

    /**
     * A callback method to be invoked when the
     * underlying TTS Service has been initialized.
     *
     * @param status One of SUCCESS or ERROR.
     * @see TextToSpeech.OnInitListener
     */
    public void onInit(int status) {
        // Announces the current page whatever the status is, using the same rounded-up page count
        // as the page methods.
        alsHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
    }

    /**
     * Runs on both gaining and losing focus; it re-applies settings and redraws the current page
     * but does not reload the button list.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setPhone();
        setButtons(pageNumber);
    }
}
