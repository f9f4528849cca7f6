/*
 * Collects a number one digit at a time on an on-screen keypad and hands it back to the calling
 * activity in the "textString" extra, with RESULT_OK on enter and RESULT_CANCELED on back or
 * close. onCreate opens shared preferences from the first sibling package it can reach, fills the
 * keypad label tables, applies colours and brightness, and then wires input in one of two ways.
 * With the "Accessibility" feedback type each view gets an ordinary click listener. Otherwise the
 * views are made non-clickable, and one touch listener on the background image hit-tests every
 * view by its screen bounds. In that touch mode a key is announced by buttonDown when a finger
 * lands or slides onto it, and buttonUp commits it on lift once the activation period has passed
 * since the announcement ended. All state, including the digits typed so far, lives in static
 * fields shared by every instance of the activity.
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

public class ALSInputNumberActivity extends Activity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    private static final int RESULT_CHECK_TTS_DATA = 1;
    private static final int RESULT_CALL = 2;

    /**
     * Static and shared, so a new instance replaces it; onCreate creates it, onActivityResult
     * replaces it, onDestroy shuts it down, and onInit speaks the prompt once it is ready.
     */
    private static TextToSpeech textToSpeech = null;
    private static AudioManager audioManager = null;

    private static PhoneStateListener phoneStateListener;
    private static TelephonyManager telephonyManager;

    private static ALSShakeListener alsShakeListener = null;

    private static Window window = null;
    private static Context context = null;
    private static Resources resources = null;

    private static int pageNumber = 0;

    private static ImageView imageView = null;

    /**
     * currentButtonNo is the key under the finger at the last down or move event. The touch
     * handler compares it with thisButtonNo to notice when the finger has slid onto a different
     * key.
     */
    private static int currentButtonNo = -1;
    /**
     * Key hit by the current touch event: 0 to 9 are digits, 10 enter, 11 delete, 12 the number
     * display, 1000 to 1003 home, previous, next and close, and -1 nothing.
     */
    private static int thisButtonNo = -1;
    /**
     * Counts the keys visited in one gesture: set to 1 on ACTION_DOWN, raised on each slide to a
     * new key, and set back to 0 on ACTION_UP.
     */
    private static int buttonCount = 0;

    private static String thisButton = "";
    /**
     * Text passed to speak() in buttonDown; the same string also serves as the utterance id.
     */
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
    private static TextView btnNumber = null;
    private static TextView btnNoFocus = null;
    private static ImageButton btnVideo = null;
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
     * Replaced in onCreate by one fiftieth of the screen width.
     */
    private static int margin = 10;

    /**
     * Start point of the current gesture; downY is the reference for the vertical swipe test on
     * ACTION_POINTER_UP.
     */
    private static float downX = 0;
    private static float downY = 0;
    private static float upX = 0;
    private static float upY = 0;

    /**
     * A null speechFinishedTime means the current key's announcement has not ended yet, so
     * buttonUp will not commit and the press timer gives no feedback.
     */
    private static Calendar buttonDownTime = null;
    private static Calendar speechFinishedTime = null;
    private static Calendar buttonUpTime = null;

    /**
     * Set when a second pointer goes down and cleared only on the next ACTION_DOWN, so lifting
     * after a two-finger gesture commits no key.
     */
    private static Boolean twoFinger = false;
    private static int noOfFingers = 0;

    private static int colorScheme = 0;
    /**
     * Blend mode for the fallback colour-scheme branch. Any deselect under a scheme with a matte
     * drawable sets it to DST, and nothing here sets it back, so the fallback branches use
     * whichever value was stored last.
     */
    private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
    public static Vibrator vibrator = null;
    public static ALSSettings atSettings = null;
    public static ALSPreferences atPreferences = null;
    public static ALSHelper atHelper = null;
    public static ALSColors atColors = null;

    /**
     * Resolved by setPhone from the colour scheme index, or all black when brightness is "Off".
     */
    private static int selectedTextColor = 0;
    private static int selectedBackground = 0;
    private static int deselectedTextColor = 0;
    private static int deselectedBackground = 0;

    /**
     * Target STREAM_MUSIC level from the preferences, applied unless the volume preference is
     * "Match Device".
     */
    private static int volume = 0;
    private static String mode = null;
    private static String userLevel = null;
    private static String feedbackType = null;
    /**
     * Digits entered so far. While typing, the display shows it with a trailing "_" as a cursor.
     * It is static, so every exit path clears it to keep it out of the next instance.
     */
    private static String textString = "";

    private static String thisDigit = "";
    private static String digitSpoken = "";
    private static Boolean useButtons = true;
    private static Boolean useFinger = false;
    private static Boolean useRotary = false;
    private static String lastNumberReceived = "";
    private static String lastNumberDialled = "";
    /**
     * Sizes the four label and icon arrays; loadTextButtons fills 13 of the 20 slots.
     */
    private static int maxButtons = 20;
    private static String[] buttonDisplay = new String[maxButtons];
    private static String[] buttonSpoken = new String[maxButtons];
    private static String[] buttonData = new String[maxButtons];
    private static Drawable[] buttonIcon = new Drawable[maxButtons];
    /**
     * Number of filled slots, 13 after loadTextButtons. The selection methods and the touch
     * handler read the label arrays only for indices below it.
     */
    private static int noOfButtons = 0;
    private static String dataName = "";
    private static String dataType = "";
    /**
     * The outstanding activation timer; startButtonPressTimer cancels a running one before it
     * starts a new one.
     */
    private ALSButtonPressTimer alsButtonPressTimer = null;

    /**
     * Fills the label tables so that slot index equals the key number used by the touch handler: 0
     * to 9 are the digits, 10 enter, 11 delete and 12 a blank slot for the number display.
     */
    private void loadTextButtons() {

        // fontSize and typeFace are applied later by the select and deselect methods, which
        // restyle every key on each call.
        iconSize = ALSHelper.getButtonIconSize();
        fontSize = ALSHelper.getOptimumFontSize(1, 5);
        typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());
        showIcons = false;

        //**********************************
        //Button 0 - Number
        //**********************************
        noOfButtons = 0;
        // Slots 0 to 9 hold the digit both as shown and as spoken, so touching a digit key speaks
        // the digit itself.
        buttonDisplay[noOfButtons] = "0";
        buttonSpoken[noOfButtons] = "0";

        //*****************************************************************************************************
        //Button 1 - Number
        //*****************************************************************************************************
        noOfButtons++;
        buttonDisplay[noOfButtons] = "1";
        buttonSpoken[noOfButtons] = "1";

        //*****************************************************************************************************
        //Button 2 - Number
        //*****************************************************************************************************
        noOfButtons++;
        buttonDisplay[noOfButtons] = "2";
        buttonSpoken[noOfButtons] = "2";

        //*****************************************************************************************************
        //Button 3 - Number
        //*****************************************************************************************************
        noOfButtons++;
        buttonDisplay[noOfButtons] = "3";
        buttonSpoken[noOfButtons] = "3";

        //*****************************************************************************************************
        //Button 4 - Number
        //*****************************************************************************************************
        noOfButtons++;
        buttonDisplay[noOfButtons] = "4";
        buttonSpoken[noOfButtons] = "4";

        //*****************************************************************************************************
        //Button 5 - Number
        //*****************************************************************************************************
        noOfButtons++;
        buttonDisplay[noOfButtons] = "5";
        buttonSpoken[noOfButtons] = "5";

        //*****************************************************************************************************
        //Button 6 - Number
        //*****************************************************************************************************
        noOfButtons++;
        buttonDisplay[noOfButtons] = "6";
        buttonSpoken[noOfButtons] = "6";

        //*****************************************************************************************************
        //Button 7 - Number
        //*****************************************************************************************************
        noOfButtons++;
        buttonDisplay[noOfButtons] = "7";
        buttonSpoken[noOfButtons] = "7";

        //*****************************************************************************************************
        //Button 8 - Number
        //*****************************************************************************************************
        noOfButtons++;
        buttonDisplay[noOfButtons] = "8";
        buttonSpoken[noOfButtons] = "8";

        //*****************************************************************************************************
        //Button 9 - Number
        //*****************************************************************************************************
        noOfButtons++;
        buttonDisplay[noOfButtons] = "9";
        buttonSpoken[noOfButtons] = "9";

        //*****************************************************************************************************
        //Button 10 - Enter
        //*****************************************************************************************************
        noOfButtons++;
        // georgieButtonPressed compares its argument with this enter label, so slot 10's text is
        // what makes lifting on the enter key finish the activity.
        buttonDisplay[noOfButtons] = getString(R.string.enterButtonDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.enterButtonSpoken);

        //*****************************************************************************************************
        //Button 11 - Delete
        //*****************************************************************************************************
        noOfButtons++;
        // Slot 11's label is what georgieButtonPressed matches to call deleteDigit.
        buttonDisplay[noOfButtons] = getString(R.string.deleteButtonDisplay);
        buttonSpoken[noOfButtons] = getString(R.string.deleteButtonSpoken);

        //*****************************************************************************************************
        //Button 12 - blank
        //*****************************************************************************************************
        noOfButtons++;
        // Slot 12 belongs to the number display, whose text the select and deselect methods take
        // from textString. Its spoken text is empty, so touching the display announces nothing.
        buttonDisplay[noOfButtons] = "";
        buttonSpoken[noOfButtons] = "";
        // The final increment leaves noOfButtons at 13 rather than 12, so index 12 also passes the
        // "buttonNo < noOfButtons" checks.
        noOfButtons++;

    }

    private void loadImageButtons() {


    }

    /**
     * Click handler for the Accessibility mode, which reads the pressed key's current text. Enter
     * returns the typed number, delete removes the last digit, and any other key appends its text
     * after speaking the "added" phrase. For example, "12" plus key "3" gives "123", shown as
     * "123_", with the content description set to the spoken form of 123.
     */
    private void accessibilityButtonPressed(TextView button) {
        // A key whose text equals the typed number, with at least 3 digits, returns that number
        // just as enter does.
        if (button.getText().toString().equals(textString) && textString.length() >= 3) {
            btnNumber.setText(textString);
            // The result carries the digits without the "_" cursor; textString is cleared before
            // finish so the static value does not leak into the next launch.
            Intent i = new Intent();
            i.putExtra("textString", textString);
            textString = "";
            setResult(RESULT_OK, i);
            finish();
        } else if (button.getText().toString().equals(getString(R.string.enterButtonDisplay))) {
            btnNumber.setText(textString);
            Intent i = new Intent();
            i.putExtra("textString", textString);
            textString = "";
            setResult(RESULT_OK, i);
            finish();
        } else if (button.getText().toString().equals(getString(R.string.deleteButtonDisplay))) {
            deleteDigit();
        } else {
            ALSHelper.addSpeech(textToSpeech, getString(R.string.addedSpoken));
            textString = textString + button.getText().toString();
            btnNumber.setText(textString + "_");
            // The content description is built from the bare digits, so screen readers hear the
            // number without the cursor.
            btnNumber.setContentDescription(ALSHelper.readNumberAsText(textString));
        }
    }


    /**
     * Used by the enter button's click listener in the Accessibility mode; returns the typed
     * digits, possibly empty, with RESULT_OK.
     */
    private void enterButton() {
        btnNumber.setText(textString);
        Intent i = new Intent();
        i.putExtra("textString", textString);
        textString = "";
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Commit path for the touch mode, taking the label that buttonUp picked. It has the same
     * branches as accessibilityButtonPressed but speaks no "added" phrase. When buttonUp sends
     * textString for the display key (3 or more digits), the first branch returns the number. With
     * fewer digits it sends slot 12's empty label, which falls through to the append branch and
     * leaves the digits unchanged.
     */
    private void georgieButtonPressed(String button) {
        if (button.equals(textString) && textString.length() >= 3) {
            btnNumber.setText(textString);
            Intent i = new Intent();
            i.putExtra("textString", textString);
            textString = "";
            setResult(RESULT_OK, i);
            finish();
        } else if (button.equals(getString(R.string.enterButtonDisplay))) {
            btnNumber.setText(textString);
            Intent i = new Intent();
            i.putExtra("textString", textString);
            textString = "";
            setResult(RESULT_OK, i);
            finish();
        } else if (button.equals(getString(R.string.deleteButtonDisplay))) {
            deleteDigit();
        } else {
            textString = textString + button;
            btnNumber.setText(textString + "_");
            btnNumber.setContentDescription(ALSHelper.readNumberAsText(textString));
        }
    }

    /**
     * Removes the last typed character, speaking it and then the "removed" phrase; with nothing
     * typed it does nothing. Example: "123" speaks "3", then the removed phrase, and leaves "12",
     * shown as "12_". Both delete buttons and the shake listener call it.
     */
    private void deleteDigit() {
        if (textString != null && textString.length() > 0) {
            // The last character as a one-character string.
            String digit = textString.substring(textString.length() - 1, textString.length());
            // Each check matches the whole string, so only a digit 0 to 9 is spoken; any other
            // character is removed without being named.
            if (digit.matches("0")) ALSHelper.addSpeech(textToSpeech, "0");
            if (digit.matches("1")) ALSHelper.addSpeech(textToSpeech, "1");
            if (digit.matches("2")) ALSHelper.addSpeech(textToSpeech, "2");
            if (digit.matches("3")) ALSHelper.addSpeech(textToSpeech, "3");
            if (digit.matches("4")) ALSHelper.addSpeech(textToSpeech, "4");
            if (digit.matches("5")) ALSHelper.addSpeech(textToSpeech, "5");
            if (digit.matches("6")) ALSHelper.addSpeech(textToSpeech, "6");
            if (digit.matches("7")) ALSHelper.addSpeech(textToSpeech, "7");
            if (digit.matches("8")) ALSHelper.addSpeech(textToSpeech, "8");
            if (digit.matches("9")) ALSHelper.addSpeech(textToSpeech, "9");
            ALSHelper.addSpeech(textToSpeech, getString(R.string.removedSpoken));
            // Trims after the speech calls, so the spoken digit is the one that was removed.
            textString = textString.substring(0, textString.length() - 1);
            btnNumber.setText(textString + "_");
            btnNumber.setContentDescription(ALSHelper.readNumberAsText(textString));
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dataName is spoken in the onInit prompt. Without extras both fields keep the values left
        // by an earlier instance, because they are static.
        Bundle parameters = getIntent().getExtras();
        if (parameters != null) {
            dataName = parameters.getString("dataName");
            dataType = parameters.getString("dataType");
        }


        // The layout has to be inflated before the findViewById calls below.
        setContentView(R.layout.alsinputnumber);

        // These statics must be set before loadTextButtons and setPhone, which read context,
        // window and resources.
        window = getWindow();
        context = this;
        resources = getResources();
        atHelper = new ALSHelper(context);

        // The helper records the screen size; margin and the swipe thresholds in the touch handler
        // are derived from it.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        ALSHelper.setScreenResolution(height, width);
        // Tries three sibling package names in a fixed order and keeps the first context that
        // opens. If none is installed, it keeps this activity's own context, so preferences come
        // from the first installed sibling or from this app.
        Context georgieContext = this;
        try {
            georgieContext = createPackageContext("net.telverel.GeorgieLite", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                georgieContext = createPackageContext("net.telverel.GeorgieLauncher", Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException f) {
                try {
                    georgieContext = createPackageContext("net.telverel.GeorgiePhone", Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException g) {

                }
            }
        }
        // The new instance is not kept; the code below reads settings only through ALSPreferences
        // static getters, so this construction has to come before them.
        new ALSPreferences(georgieContext.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE));
        atColors = new ALSColors();

        // Disables the keyguard and keeps the screen on so the keypad stays visible while the user
        // is entering digits.
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioManager = (AudioManager) getSystemService(context.AUDIO_SERVICE);

        // Uses the static volume as it stands now; setPhone refreshes it from the preferences a
        // few lines later and applies it again.
        if (!ALSPreferences.getVolume().matches("Match Device")) {
            if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        vibrator = (Vibrator) getSystemService(context.VIBRATOR_SERVICE);
        // Initialisation is asynchronous; onInit runs when the engine is ready and speaks the
        // prompt.
        textToSpeech = new TextToSpeech(this, this);

        margin = ALSHelper.getScreenWidth() / 50;
        ALSHelper.getOptimumFontSize(1, 5);
        Typeface.createFromAsset(getAssets(), "fonts/TiresiasBold.ttf");

        imageView = (ImageView) findViewById(R.id.imageView);
        btnNoFocus = (TextView) findViewById(R.id.btnNoFocus);
        btnNumber = (TextView) findViewById(R.id.btnPhoneNumber);
        // With nothing typed the display shows just the cursor.
        btnNumber.setText("_");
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
        btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        btnDelete.setContentDescription(getString(R.string.deleteButtonSpoken));
        btnEnter = (ImageButton) findViewById(R.id.btnEnter);
        btnEnter.setContentDescription(getString(R.string.enterButtonSpoken));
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

        // Order matters: the label tables and colours must exist before setAllButtonsDeselected,
        // which reads both to style every key.
        loadTextButtons();
        setPhone();
        setAllButtonsDeselected();

        phoneStateListener = new PhoneStateListener();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Shaking the device deletes the last digit in both input modes.
        alsShakeListener = new ALSShakeListener(this);
        alsShakeListener.setOnShakeListener(new ALSShakeListener.OnShakeListener() {
                                                public void onShake(float shakeSpeed, long shakeDuration) {
                                                    deleteDigit();
                                                }
                                            }
        );

        // The feedback type chosen at creation decides whether standard clicks or the custom touch
        // handler drive the keypad for this instance.
        if (ALSPreferences.getFeedbackType().equals("Accessibility")) {


            // Each digit listener passes its own view, so the handler reads that key's current
            // label text.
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

            btn8.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    accessibilityButtonPressed(btn8);
                }
            });

            btn9.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    accessibilityButtonPressed(btn9);
                }
            });

            btn0.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    accessibilityButtonPressed(btn0);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    deleteDigit();
                }
            });

            btnEnter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    enterButton();
                }
            });

            // Home launches a sibling home activity and finishes; close cancels the activity.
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

            // In the touch mode every view is made non-clickable, so none consumes touches itself
            // and the hit test below decides which key a touch means.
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

            btn8.setClickable(false);
            btn8.setLongClickable(false);

            btn9.setClickable(false);
            btn9.setLongClickable(false);

            btn0.setClickable(false);
            btn0.setLongClickable(false);

            btnEnter.setClickable(false);
            btnEnter.setLongClickable(false);

            btnDelete.setClickable(false);
            btnDelete.setLongClickable(false);

            btnNumber.setClickable(false);
            btnNumber.setLongClickable(false);

            btnHome.setClickable(false);
            btnHome.setLongClickable(false);

            btnPrevious.setClickable(false);
            btnPrevious.setLongClickable(false);

            btnNext.setClickable(false);
            btnNext.setLongClickable(false);

            btnClose.setClickable(false);
            btnClose.setLongClickable(false);

            // Maps each touch to a key and drives the announce, then lift to commit, interaction,
            // plus a two-finger vertical swipe for page changes.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    final int action = motionEvent.getAction();

                    // Event coordinates are relative to imageView while key bounds come from
                    // getLocationOnScreen, so a match lines up only while imageView's top-left
                    // corner sits at the screen origin.
                    final int xpos = (int) motionEvent.getX();
                    final int ypos = (int) motionEvent.getY();

                    int[] screenpos = new int[2];

                    // Masking strips the pointer index bits so ACTION_POINTER_DOWN and
                    // ACTION_POINTER_UP compare equal for any finger.
                    final int motion = action & MotionEvent.ACTION_MASK;

                    // Reset for every event, so a touch outside all keys leaves thisButtonNo at
                    // -1.
                    thisButtonNo = -1;
                    thisButton = "";
                    thisButtonSpeech = "";
                    thisDigit = "";

                    // Each view is tested in turn with inclusive bounds, so on a shared edge the
                    // later test overwrites the earlier match. A point on the border between btn0
                    // and btn1 is therefore taken as key 1.
                    btn0.getLocationOnScreen(screenpos);
                    int x1 = screenpos[0];
                    int x2 = screenpos[0] + btn0.getWidth();
                    int y1 = screenpos[1];
                    int y2 = screenpos[1] + btn0.getHeight();

                    // Only the 0 key sets its speech here; for keys 0 to 12 the speech is replaced
                    // from buttonSpoken further down.
                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 0;
                            thisButton = "0";
                            thisButtonSpeech = "0";
                            thisDigit = "0";
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn0, 0);
                    }

                    btn1.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btn1.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn1.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 1;
                            thisButton = "1";
                            thisDigit = "1";
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn1, 1);
                    }

                    btn2.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btn2.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn2.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 2;
                            thisButton = "2";
                            thisDigit = "2";
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn2, 2);
                    }

                    btn3.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btn3.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn3.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 3;
                            thisButton = "3";
                            thisDigit = "3";
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn3, 3);
                    }

                    btn4.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btn4.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn4.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 4;
                            thisButton = "4";
                            thisDigit = "4";
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn4, 4);
                    }

                    btn5.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btn5.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn5.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 5;
                            thisButton = "5";
                            thisDigit = "5";
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn5, 5);
                    }

                    btn6.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btn6.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn6.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 6;
                            thisButton = "6";
                            thisDigit = "6";
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn6, 6);
                    }

                    btn7.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btn7.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn7.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 7;
                            thisButton = "7";
                            thisDigit = "7";
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn7, 7);
                    }

                    btn8.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btn8.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn8.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 8;
                            thisButton = "8";
                            thisDigit = "8";
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn8, 8);
                    }

                    btn9.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btn9.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btn9.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 9;
                            thisButton = "9";
                            thisDigit = "9";
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn9, 9);
                    }

                    btnEnter.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btnEnter.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnEnter.getHeight();

                    // Enter gets number 10 to match its slot in the label tables, and its
                    // selection highlight uses the image-button styling.
                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 10;
                            thisButton = getString(R.string.enterButtonDisplay);
                            thisDigit = "";
                            setAllButtonsDeselected();
                            setImageButtonSelected(btnEnter);
                    }

                    btnDelete.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btnDelete.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnDelete.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 11;
                            thisButton = getString(R.string.deleteButtonDisplay);
                            thisDigit = "";
                            setAllButtonsDeselected();
                            setImageButtonSelected(btnDelete);
                    }

                    btnNumber.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btnNumber.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnNumber.getHeight();

                    // For the display key, thisButton is the typed number itself rather than a
                    // label.
                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 12;
                            thisButton = textString;
                            thisDigit = "";
                            setAllButtonsDeselected();
                            setTextButtonSelected(btnNumber, 12);
                    }

                    btnHome.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btnHome.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnHome.getHeight();

                    // The four navigation keys use numbers above noOfButtons, so their speech is
                    // set here and the label lookup below skips them. They are not highlighted.
                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 1000;
                            thisButton = getString(R.string.homeButtonDisplay);
                            thisButtonSpeech = getString(R.string.homeButtonSpoken);
                            setAllButtonsDeselected();
                    }

                    btnPrevious.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btnPrevious.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnPrevious.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 1001;
                            thisButton = getString(R.string.previousButtonDisplay);
                            thisButtonSpeech = getString(R.string.previousButtonSpoken);
                            setAllButtonsDeselected();
                    }

                    btnNext.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btnNext.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnNext.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 1002;
                            thisButton = getString(R.string.nextButtonDisplay);
                            thisButtonSpeech = getString(R.string.nextButtonSpoken);
                            setAllButtonsDeselected();
                    }

                    btnClose.getLocationOnScreen(screenpos);
                    x1 = screenpos[0];
                    x2 = screenpos[0] + btnClose.getWidth();
                    y1 = screenpos[1];
                    y2 = screenpos[1] + btnClose.getHeight();

                    if (x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
                            thisButtonNo = 1003;
                            thisButton = getString(R.string.closeButtonDisplay);
                            thisButtonSpeech = getString(R.string.closeButtonSpoken);
                            setAllButtonsDeselected();
                    }

                    // Keys 0 to 12 take their spoken text from the table. Enter (10), for example,
                    // speaks enterButtonSpoken, and the display (12) speaks the empty string.
                    if (thisButtonNo > -1 && thisButtonNo < noOfButtons) {
                            thisButtonSpeech = buttonSpoken[thisButtonNo];
                    }

                    // Starts a gesture: records the key under the finger, resets the finger count
                    // and two-finger flag, and announces the key if there is one.
                    if (motion == MotionEvent.ACTION_DOWN) {
                            currentButtonNo = thisButtonNo;
                            noOfFingers = 1;
                            twoFinger = false;
                            downX = xpos;
                            downY = ypos;
                            buttonCount = 1;

                            if (thisButtonNo > -1) {
                                buttonDown(xpos, ypos);
                                if (ALSPreferences.getFeedbackType().equals("Click")) {
                                    textToSpeech.addEarcon("clickdown", ALSSettings.getPackageName(), R.raw.clickdown);
                                    // QUEUE_FLUSH drops any earlier speech so the click sounds at
                                    // once.
                                    textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
                                }
                            }

                    }

                    // A second finger marks the gesture as two-finger, which stops the final lift
                    // from committing a key.
                    if (motion == MotionEvent.ACTION_POINTER_DOWN) {
                            noOfFingers++;
                            twoFinger = true;
                    }

                    // Sliding one finger onto a different key announces it anew; sliding off all
                    // keys leaves currentButtonNo unchanged.
                    if (motion == MotionEvent.ACTION_MOVE && noOfFingers == 1)	{

                        if (thisButtonNo > -1 && thisButtonNo != currentButtonNo) {
                            currentButtonNo = thisButtonNo;
                            buttonCount++;
                            buttonDown(xpos, ypos);
                            if (ALSPreferences.getFeedbackType().equals("Click")) {
                                if (thisButtonNo > -1) {
                                    textToSpeech.addEarcon("clickdown", ALSSettings.getPackageName(), R.raw.clickdown);
                                    // QUEUE_ADD plays this click after speech already queued
                                    // instead of cutting it off.
                                    textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
                                }
                            }
                        }
                    }

                    // On lift, all highlights are cleared. A key commits only for a one-finger
                    // gesture, and buttonUp judges it by thisButtonNo, which is the key under the
                    // finger at the moment of lift.
                    if (motion == MotionEvent.ACTION_UP) {
                        if (ALSPreferences.getFeedbackType().equals("Click")) {
                            if (thisButtonNo > -1) {
                                textToSpeech.addEarcon("clickup", ALSSettings.getPackageName(), R.raw.clickup);
                                textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                        setAllButtonsDeselected();
                        if (noOfFingers == 1 && !twoFinger)
                            buttonUp(xpos, ypos);
                        buttonCount = 0;
                        noOfFingers = 0;
                    }

                    // When a finger of a multi-finger gesture lifts, the vertical travel from
                    // downY is compared with a fraction of the screen height. For example, at
                    // height 1000 and a fraction of 0.2, travel over 200 pixels downward means
                    // previous page and over 200 upward means next page.
                    if (motion == MotionEvent.ACTION_POINTER_UP) {

                        noOfFingers--;

                            if (ypos - downY > (ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())) {
                                previousPage();
                            } else if (downY - ypos > (ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())) {
                                nextPage();
                            }
                    }

                    // Touching outside every key clears all highlights.
                    if (thisButtonNo == -1) {
                            setAllButtonsDeselected();
                    }

                    // The touch is always consumed so that no other view handles it.
                    return (true);
                }
            });
        }
    }

    /**
     * Returning true without calling super stops the window from filling accessibility events with
     * its default view text.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    /**
     * The event is still passed to super, but every key event is reported as handled.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);

        return true;
    }

    /**
     * A long press of the home key is swallowed; other long presses go to the default handling.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }


    /**
     * The first press of search, volume up or volume down is swallowed, so the hardware volume
     * keys cannot change the volume here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0)) {
            return true;
        }
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0)) {
            return true;
        }
            // A first back press cancels the activity but still returns the typed digits in the
            // extra. Repeated back events fall through to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            btnNumber.setText(textString);
            Intent i = new Intent();
            i.putExtra("textString", textString);
            textString = "";
            setResult(RESULT_CANCELED, i);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void previousPage() {

    }

    public void nextPage() {

    }


    /**
     * Reapplies the preference-driven look and sound; onCreate and onResume both call it. It needs
     * window, audioManager, resources and imageView to be set first.
     */
    private static void setPhone() {

        colorScheme = ALSPreferences.getColorScheme();

        // With brightness "Off" all four colours are black, so text and background match.
        if (ALSPreferences.getBrightness().equals("Off")) {
            selectedTextColor = Color.BLACK;
            deselectedTextColor = Color.BLACK;
            selectedBackground = Color.BLACK;
            deselectedBackground = Color.BLACK;
        } else {
            // The scheme number indexes parallel colour arrays, so it must be a valid index into
            // each of them.
            selectedTextColor = ALSColors.selectedTextColor[colorScheme];
            deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
            selectedBackground = ALSColors.selectedBackground[colorScheme];
            deselectedBackground = ALSColors.deselectedBackground[colorScheme];
        }

        WindowManager.LayoutParams layout = window.getAttributes();
        // Brightness levels are on a 0 to 255 scale and the window expects 0 to 1: a level of 255
        // gives 1.0, and 128 gives about 0.5.
        layout.screenBrightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / 255f;
        window.setAttributes(layout);

        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();

        if (!ALSPreferences.getVolume().matches("Match Device")) {
            if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        // A colour int of 0 is fully transparent. In that case the background image named in the
        // preferences is loaded from a folder on external storage. Any other colour, including the
        // all-black "Off" case whose value is not 0, gets a black background.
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

    /**
     * Highlights one text key. Indices of noOfButtons (13) or more are ignored. Schemes 0, 5 and
     * 15 to 19 replace the background with a matte drawable tinted by the selected colour in
     * MULTIPLY mode, while other schemes keep the current background and filter it with
     * porterDuffMode.
     */
    private void setTextButtonSelected(TextView button, int buttonNo) {

        if (buttonNo < noOfButtons) {
            // The display key shows the bare digits, so selecting it hides the "_" cursor.
            button.setText(button == btnNumber ? textString : buttonDisplay[buttonNo]);
            button.setContentDescription(button == btnNumber ? textString : buttonSpoken[buttonNo]);
            button.setTypeface(typeFace);
            button.setTextSize(fontSize);
            button.setTextColor(selectedTextColor);
            // For the matte schemes, this plain colour is immediately replaced by the drawable set
            // below.
            button.setBackgroundColor(selectedBackground);
            if (colorScheme == 0) {
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_blue_matte)));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 5) {
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_black_matte)));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 15) {
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_red_matte)));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 16) {
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_green_matte)));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 17) {
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_blue_matte)));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 18) {
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_orange_matte)));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else if (colorScheme == 19) {
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_pink_matte)));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            } else {
                button.setPadding(2, 0, 0, 0);
                button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
            }
        }
    }

    /**
     * Restores one text key to its unselected look. Digit keys get their table labels back, and
     * the display shows the typed digits without the cursor.
     */
    private void setTextButtonDeselected(TextView button, int buttonNo) {

        if (buttonNo < noOfButtons) {
            if (button != btnNumber) {
                button.setText(buttonDisplay[buttonNo]);
                button.setContentDescription(buttonSpoken[buttonNo]);
            } else {
                button.setText(textString);
                button.setContentDescription(textString);
            }
            button.setTypeface(typeFace);
            button.setTextSize(fontSize);
            button.setTextColor(deselectedTextColor);
            button.setBackgroundColor(deselectedBackground);
            if (colorScheme == 0) {
                // DST leaves the destination unchanged, so a filter in this mode has no visible
                // effect.
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_blue_matte)));
            } else if (colorScheme == 5) {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_black_matte)));
            } else if (colorScheme == 15) {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_red_matte)));
            } else if (colorScheme == 16) {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_green_matte)));
            } else if (colorScheme == 17) {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_blue_matte)));
            } else if (colorScheme == 18) {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_orange_matte)));
            } else if (colorScheme == 19) {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_pink_matte)));
            } else {
                button.setPadding(2, 0, 0, 0);
                // Only schemes without a matte drawable get a filter here, using whatever
                // porterDuffMode holds.
                button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
            }
        }
    }

    /**
     * Highlights the delete or enter image key. Schemes 0 and 5 use yellow icons and others the
     * default icons, then the background is tinted like the text keys.
     */
    private void setImageButtonSelected(ImageButton imageButton) {

        imageButton.setBackgroundColor(selectedBackground);
        if (imageButton.equals(btnDelete)) {
            if (colorScheme == 0 || colorScheme == 5) {
                imageButton.setContentDescription(getString(R.string.deleteButtonSpoken));
                btnDelete.setImageResource(R.drawable.ic_backspace_small_yellow);
            } else {
                imageButton.setContentDescription(getString(R.string.deleteButtonSpoken));
                btnDelete.setImageResource(R.drawable.ic_backspace_small);
            }
        }
        if (imageButton.equals(btnEnter)) {
            if (colorScheme == 0 || colorScheme == 5) {
                imageButton.setContentDescription(getString(R.string.enterButtonSpoken));
                btnEnter.setImageResource(R.drawable.ic_enter_yellow);
            } else {
                imageButton.setContentDescription(getString(R.string.enterButtonSpoken));
                btnEnter.setImageResource(R.drawable.ic_enter);
            }
        }
        if (colorScheme == 0) {
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_blue_matte)));
            imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        } else if (colorScheme == 5) {
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_black_matte)));
            imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        } else if (colorScheme == 15) {
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_red_matte)));
            imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        } else if (colorScheme == 16) {
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_green_matte)));
            imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        } else if (colorScheme == 17) {
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_blue_matte)));
            imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        } else if (colorScheme == 18) {
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_orange_matte)));
            imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        } else if (colorScheme == 19) {
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_pink_matte)));
            imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        } else {
            // Schemes without a matte drawable keep their current background and tint it with
            // MULTIPLY.
            imageButton.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Restores the delete or enter image key. Its icon colour is picked per scheme number so it
     * stands out against that scheme's unselected background.
     */
    private void setImageButtonDeselected(ImageButton imageButton) {

        imageButton.setBackgroundColor(deselectedBackground);
        if (imageButton.equals(btnDelete)) {
            imageButton.setContentDescription(getString(R.string.deleteButtonSpoken));
            if (colorScheme == 4 || colorScheme == 2) {
                btnDelete.setImageResource(R.drawable.ic_backspace_small_black);
            } else if (colorScheme == 3 || colorScheme == 6 || colorScheme == 8) {
                btnDelete.setImageResource(R.drawable.ic_backspace_small_yellow);
            } else if (colorScheme == 9) {
                btnDelete.setImageResource(R.drawable.ic_backspace_small_brown);
            } else if (colorScheme == 7) {
                btnDelete.setImageResource(R.drawable.ic_backspace_small_blue);
            } else {
                btnDelete.setImageResource(R.drawable.ic_backspace_small);
            }
        }
        if (imageButton.equals(btnEnter)) {
            imageButton.setContentDescription(getString(R.string.enterButtonSpoken));
            if (colorScheme == 4 || colorScheme == 2) {
                btnEnter.setImageResource(R.drawable.ic_enter_black);
            } else if (colorScheme == 3 || colorScheme == 6 || colorScheme == 8) {
                btnEnter.setImageResource(R.drawable.ic_enter_yellow);
            } else if (colorScheme == 9) {
                btnEnter.setImageResource(R.drawable.ic_enter_brown);
            } else if (colorScheme == 7) {
                btnEnter.setImageResource(R.drawable.ic_enter_blue);
            } else {
                btnEnter.setImageResource(R.drawable.ic_enter);
            }
        }
        if (colorScheme == 0) {
            porterDuffMode = PorterDuff.Mode.DST;
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_blue_matte)));
        } else if (colorScheme == 5) {
            porterDuffMode = PorterDuff.Mode.DST;
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_black_matte)));
        } else if (colorScheme == 15) {
            porterDuffMode = PorterDuff.Mode.DST;
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_red_matte)));
        } else if (colorScheme == 16) {
            porterDuffMode = PorterDuff.Mode.DST;
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_green_matte)));
        } else if (colorScheme == 17) {
            porterDuffMode = PorterDuff.Mode.DST;
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_blue_matte)));
        } else if (colorScheme == 18) {
            porterDuffMode = PorterDuff.Mode.DST;
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_orange_matte)));
        } else if (colorScheme == 19) {
            porterDuffMode = PorterDuff.Mode.DST;
            imageButton.setBackgroundDrawable(resources.getDrawable((R.drawable.btn_pink_matte)));
        } else {
            imageButton.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
        }
    }

    /**
     * Puts every key back to its unselected look; it runs on most touch events and after each
     * lift, so any change here affects every frame of interaction.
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
        // The display branch ignores the index apart from the "< noOfButtons" guard, so any value
        // below 13 styles it the same way.
        setTextButtonDeselected(btnNumber, 10);
        setImageButtonDeselected(btnEnter);
        setImageButtonDeselected(btnDelete);
        // Home and close are made visible on every call.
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
     * Announces the key under the finger and starts the activation wait. speechFinishedTime is
     * cleared first so a lift during the announcement commits nothing. With Speech feedback the
     * wait starts when the utterance completes. With Accessibility it counts from now with no
     * timer, and with other feedback types it counts from now and starts the timer at once.
     */
    public void buttonDown(float X, float Y) {

        buttonDownTime = Calendar.getInstance();
        speechFinishedTime = null;
        downX = X;
        downY = Y;

        HashMap<String, String> params = new HashMap<String, String>();
        // The text engine calls onUtteranceCompleted only for utterances that carry an utterance
        // id, so this id is what lets the wait start after speech.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);

        if (feedbackType.equals("Speech")) {
            if (textToSpeech != null) {
                textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
                textToSpeech.setOnUtteranceCompletedListener(this);
            }
        } else {
            if (feedbackType.equals("Accessibility")) {
                speechFinishedTime = Calendar.getInstance();
            } else {
                speechFinishedTime = Calendar.getInstance();
                startButtonPressTimer();
            }
        }
    }

    /**
     * Marks the end of the spoken announcement, which starts the activation period that buttonUp
     * and the timer measure from.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
        speechFinishedTime = Calendar.getInstance();
        startButtonPressTimer();
    }

    /**
     * A running timer is cancelled so that only the newest key press can give the ready cue. Its
     * interrupted sleep returns 0, and a cancelled task does not run onPostExecute.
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
     * Waits one activation period off the main thread, then on the main thread gives a ready cue
     * if the key is still held. The cue is a vibration for "Vibrate", or the volume-change sound
     * for "Speech" and "Beep".
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {

            Calendar now = Calendar.getInstance();

            // result 1 means the sleep ran to the end. thisButtonNo of -1 means the finger has
            // since moved off every key.
            if (speechFinishedTime != null && thisButtonNo != -1 && result == 1) {
                // Rechecks the elapsed time against the period measured from speechFinishedTime,
                // which a later announcement may have reset.
                if (noOfFingers == 1 && now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()) ) {
                    if (!feedbackType.equals("None")) {
                        if (feedbackType.equals("Vibrate") && vibrator != null) {
                            vibrator.vibrate(ALSSettings.getVibrationDuration());
                        }
                        if (feedbackType.equals("Speech") || feedbackType.equals("Beep")) {
                            // FLAG_PLAY_SOUND makes the system play its volume tone, which works
                            // as an audible "ready" beep at the configured level.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, audioManager.FLAG_PLAY_SOUND);
                        }
                    }
                }
            }
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // The period is read from the speed preference on every run, so a changed speed
                // takes effect on the next press.
                Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
            } catch (InterruptedException e) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Commits the key lifted on, or not, depending on timing. For "Click" and "None" it commits as
     * soon as the announcement has finished. For other types the hold must exceed the activation
     * period after speech: with a period of 800 ms, lifting 500 ms after speech ends does nothing
     * and lifting at 900 ms commits.
     */
    private void buttonUp(float X, float Y) {
        buttonUpTime = Calendar.getInstance();

        if (speechFinishedTime != null) {
            if (feedbackType.equals("Click") || feedbackType.equals("None") || buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())) {
                if (thisButtonNo == 1000) homePage();
                else if (thisButtonNo == 1001) {
                    previousPage();
                } else if (thisButtonNo == 1002) {
                    nextPage();
                } else if (thisButtonNo == 1003) {
                    closePage();
                } else if (thisButtonNo > -1) {
                    // A lift on the display with 3 or more digits sends the number itself, which
                    // georgieButtonPressed returns as the result; other keys send their table
                    // label.
                    georgieButtonPressed(thisButtonNo == 12 && textString.length() >= 3 ? textString : buttonDisplay[thisButtonNo]);
                }
            }

            // Coordinates are cleared only for gestures whose announcement had finished.
            upX = 0;
            downX = 0;
            upY = 0;
            downY = 0;
        }
        // Cleared on every lift so the next gesture has to announce its key again before it can
        // commit.
        speechFinishedTime = null;
    }

    /**
     * Maps the delete and enter image keys to deleting a digit or returning the typed number with
     * RESULT_OK.
     */
    private void imageButtonPressed(ImageButton imageButton) {

        if (imageButton.equals(btnDelete)) {
            deleteDigit();
        }
        if (imageButton.equals(btnEnter)) {
            btnNumber.setText(textString);
            Intent i = new Intent();
            i.putExtra("textString", textString);
            textString = "";
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * Looks up every activity that handles the home intent and launches the first one, in the
     * returned order, that belongs to one of three sibling packages. It then clears the typed
     * number and finishes without setting a result, so the caller gets the default cancelled
     * result.
     */
    private void homePage() {
        PackageManager packageManager = getPackageManager();
        Intent homeIntent = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo[] homeAppsArray = new ResolveInfo[0];
        ResolveInfo[] homeApps = packageManager.queryIntentActivities(intent, 0).toArray(homeAppsArray);
        for (int i = 0; i < homeApps.length; i++) {
            ActivityInfo activityInfo = homeApps[i].activityInfo;
            if (activityInfo.packageName.equals("net.telverel.GeorgiePhone")) {
                homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                homeIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                // NEW_TASK is needed to start the home activity as a separate task from this one.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                break;
            } else if (activityInfo.packageName.equals("net.telverel.GeorgieLite")) {
                homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                homeIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                break;
            } else if (activityInfo.packageName.equals("net.telverel.GeorgieLauncher")) {
                homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                homeIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                break;
            }
        }

        // If none of the sibling packages is a home app, this activity just finishes.
        if (homeIntent != null) startActivity(homeIntent);
        textString = "";
        finish();
    }

    /**
     * Cancels entry, discarding the typed digits; the result intent carries no extras.
     */
    private void closePage() {

        Intent i = new Intent();
        textString = "";
        setResult(RESULT_CANCELED, i);
        finish();
    }

    private void btnPreviousPressed() {

    }

    private void btnNextPressed() {

    }

    private void setPreviousButton(ImageButton imageButton, int pageNo) {

    }

    private void setNextButton(ImageButton imageButton, int pageNo) {

    }

    /**
     * Whatever result arrives, the speech engine is shut down and rebuilt, and its onInit speaks
     * the entry prompt again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (textToSpeech != null) textToSpeech.shutdown();
        textToSpeech = new TextToSpeech(this, this);
    }

    /**
     * Preferences are reapplied each time the activity returns to the front, so changes made
     * elsewhere show here.
     */
    protected void onResume() {

        super.onResume();
        setPhone();
    }

    protected void onPause() {

        super.onPause();
    }

    /**
     * The engine is released before super.onDestroy so its service connection does not outlive the
     * activity.
     */
    protected void onDestroy() {
        if (textToSpeech != null) textToSpeech.shutdown();
        super.onDestroy();
    }

    /**
     * Speaks the entry prompt with dataName in the middle whenever an engine initialises; status
     * is not checked.
     */
    public void onInit(int status) {

        ALSHelper.addSpeech(textToSpeech, getString(R.string.enterSpoken) + " " + dataName + " " + getString(R.string.onTheKeyboardSpoken));

    }
}
