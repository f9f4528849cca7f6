/*
 * Shows a paged screen of device status entries (battery, phone service, mobile data, WiFi, GPS,
 * Bluetooth and licence) for users who move through it by touch and speech. loadTextButtons fills
 * parallel arrays of display text, spoken text and icons from static fields of GeorgieMainActivity
 * and from the preferences. setButtons then maps one page of those entries onto seven fixed text
 * views plus home, previous, next and close buttons. When the feedback type is Accessibility,
 * plain click listeners drive the screen; otherwise one touch listener on the background image
 * hit-tests every event against the views' screen rectangles, speaks the target on touch down,
 * starts an activation timer once speech ends and acts on release only if the target was held long
 * enough. Most state lives in static fields shared by the listener, the timer task and the
 * lifecycle callbacks, and setPhone must run after onCreate has set the window, audio manager and
 * image view it uses.
 */
package net.telverel.GeorgieLauncher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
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
 * Acts as its own TextToSpeech init and utterance-completion listener, so speech callbacks arrive
 * in onInit and onUtteranceCompleted below.
 */
public class ALSStatusActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener
{
    /**
     * Set to this activity in onCreate and read by loadTextButtons to open the typeface asset;
     * being static, it holds whichever instance ran onCreate last.
     */
    public static Context context = null;

    /**
     * Request code checked in onActivityResult; any other request code is treated as a return from
     * another screen and rebuilds the page.
     */
    private static final int RESULT_CHECK_TTS_DATA = 1;
    private static final int RESULT_WIFI_SETTINGS = 2;
    private static final int RESULT_BLUETOOTH_SETTINGS = 3;

    /**
     * Window and resources are held statically so that the static setPhone can change brightness
     * and decode the background image without an instance.
     */
    private static Window window = null;
    private static Resources res = null;

    /**
     * Screen name that starts every page announcement, followed by the one-based page number, the
     * localized word for "of" and the page count.
     */
    private static String screenNameSpoken = null;

    /**
     * Zero-based index of the page shown; the entry drawn in slot k is pageNumber *
     * noOfButtonsPerPage + k.
     */
    private static int pageNumber = 0;

    /**
     * Full-screen background view; outside Accessibility mode it receives every touch, and it also
     * carries the optional background image.
     */
    private static ImageView imageView = null;

    /**
     * Target under the finger at the last down or target change; a move re-announces only when the
     * newly hit target differs from this one.
     */
    private static int currentButtonNo = -1;
    /**
     * Target of the current touch event: -1 for none, an entry index for a text slot, or 1000
     * home, 1001 previous, 1002 next and 1003 close.
     */
    private static int thisButtonNo = -1;
    /**
     * Display and spoken text of the current target; buttonDown speaks the spoken text, and on
     * release georgieButtonPressed matches on the display text.
     */
    private static String thisButtonDisplay = "";
    private static String thisButtonSpeech = "";

    /**
     * Placeholder view that setButtons gives focus to, so focus is moved off the entry slots after
     * each redraw.
     */
    private static TextView btnNoFocus = null;

    /**
     * Seven fixed slot views; setButtons hides slots past noOfButtonsPerPage with GONE and empty
     * ones with INVISIBLE.
     */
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

    private static int buttonPress = 0;
    /**
     * Number of slot views in the layout, btn1 to btn7.
     */
    private static int maxButtonsPerPage = 7;
    /**
     * Slots in use per page, read from preferences; it is the divisor in every page calculation,
     * so page counts follow it.
     */
    private static int noOfButtonsPerPage = 5;
    private static Typeface typeFace = null;
    private static int fontSize = 0;
    private static int iconSize = 0;

    /**
     * Pointer position saved by buttonDown; downY is the starting point for the two-finger swipe
     * test.
     */
    private static float downX = 0;
    private static float downY = 0;
    private static float upX = 0;
    private static float upY = 0;

    /**
     * Press timing; speechFinishedTime gates both the timer feedback and the release action, and
     * null means speech for the current target has not finished yet.
     */
    private static Calendar buttonDownTime = null;
    private static Calendar speechFinishedTime = null;

    /**
     * Press and release times of a second finger, used to detect a hold longer than ten seconds.
     */
    private static Calendar twoFingerDownTime = null;
    private static Calendar twoFingerUpTime = null;
    private static Calendar buttonUpTime = null;

    /**
     * oneFinger is true from a first-finger down until release or until the second finger lifts;
     * twoFinger is true while a second pointer is down and blocks target changes on move.
     */
    private static Boolean oneFinger = false;
    private static Boolean twoFinger = false;

    /**
     * Blend mode shared by both selection methods for colour schemes without a matte drawable;
     * setTextButtonDeselected switches it to DST for the schemes that have one, and the value
     * persists between calls.
     */
    private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;

    private static Boolean optionsMenuDisplayed = false;
    /**
     * Page saved by previousPage and nextPage so that onActivityResult can return to it after
     * another screen.
     */
    private static int lastPageNumber = 0;

    /**
     * Created in onCreate from the shared preferences; this class reads settings and colours
     * through static methods and arrays of these classes.
     */
    public static ALSSettings alsSettings = null;
    public static ALSPreferences alsPreferences = null;
    public static ALSHelper alsHelper = null;
    public static ALSColors alsColors = null;

    /**
     * Colours for the current scheme, or all black when brightness is Off; refreshed by setPhone
     * and applied by the selection methods.
     */
    private static int colorScheme = 0;
    private static int selectedTextColor = 0;
    private static int selectedBackground = 0;
    private static int deselectedTextColor = 0;
    private static int deselectedBackground = 0;

    /**
     * Cached preference values that setPhone re-reads; feedbackType chooses between click
     * listeners and the touch listener and decides how buttonDown gives feedback.
     */
    private static int volume = 0;
    private static String mode = null;
    private static String userLevel = null;
    private static String feedbackType = null;

    /**
     * Speech engine, recreated in onActivityResult and shut down in onDestroy.
     */
    public static TextToSpeech textToSpeech = null;
    private static AudioManager audioManager = null;
    public static Vibrator vibrator = null;
    /**
     * startButtonPressTimer cancels a running timer before it starts the next one.
     */
    private ALSButtonPressTimer alsButtonPressTimer = null;

    /**
     * Read from secure settings in onCreate; zero means system accessibility is off.
     */
    private static int isAccessibilityEnabled = 0;
    private static String enabledAccessibilityProviders = "";

    /**
     * Array capacity for entries; loadTextButtons fills seven, indices 0 to 6, and noOfButtons
     * counts how many are filled.
     */
    private static int maxButtons = 20;
    private static String[] buttonDisplay = new String[maxButtons];
    private static String[] buttonSpoken = new String[maxButtons];
    private static String[] buttonData = new String[maxButtons];
    private static Drawable[] buttonIcon = new Drawable[maxButtons];
    private static int noOfButtons = 0;


    /**
     * Rebuilds every entry from index 0, so a reload overwrites entries in place. Entry order
     * fixes index and page: battery 0, phone 1, 3G 2, WiFi 3, GPS 4, Bluetooth 5, licence 6; with
     * 5 per page, page 0 holds 0 to 4 and page 1 holds 5 and 6.
     */
    private void loadTextButtons()
    {
        Bitmap bitmap = null;

        // Icon size and font size read here are used later when the selection methods draw each
        // slot.
        iconSize = ALSHelper.getButtonIconSize();

        // Font size depends on the buttons-per-page preference and is recomputed on each reload,
        // so a changed preference takes effect on the next resume.
        fontSize = ALSHelper.getOptimumFontSize(2, ALSPreferences.getNoOfButtons());

        // The typeface path comes from preferences and is loaded from the app assets; context must
        // already have been set by onCreate.
        typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

        screenNameSpoken = this.getString(R.string.statusScreenSpoken);

        // Reset the count so this reload writes from index 0.
        noOfButtons = 0;

        // Battery status
        if(GeorgieMainActivity.isCharging)
        {
            // Charging state wins over the level: the charging text and icon are used whatever the
            // level is.
            buttonDisplay[noOfButtons] = this.getString(R.string.batteryDisplay) + ":\n" + this.getString(R.string.batteryChargingDisplay);
            buttonSpoken[noOfButtons] = this.getString(R.string.batterySpoken) + " " + this.getString(R.string.batteryChargingSpoken);
            // Each icon is copied to a mutable ARGB_8888 bitmap, so every entry gets its own
            // drawable that can carry its own colour filter.
            bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_battery_charging).copy(Bitmap.Config.ARGB_8888, true);
        }
        else
        {
            buttonDisplay[noOfButtons] = this.getString(R.string.batteryDisplay) + ":\n" + GeorgieMainActivity.batteryStatusDisplay;
            buttonSpoken[noOfButtons] = this.getString(R.string.batterySpoken) + " " + GeorgieMainActivity.batteryStatusSpoken;
            // The level icon is picked by rising thresholds, each passing check overwriting the
            // last: a level of 65 passes 20, 40 and 60 but not 80, so the 75 icon is kept; below
            // 20 the empty icon stays.
            bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_battery_empty).copy(Bitmap.Config.ARGB_8888, true);
            if(GeorgieMainActivity.currentBatteryLevel >= 20)
            {
                bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_battery_25).copy(Bitmap.Config.ARGB_8888, true);
            }
            if(GeorgieMainActivity.currentBatteryLevel >= 40)
            {
                bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_battery_50).copy(Bitmap.Config.ARGB_8888, true);
            }
            if(GeorgieMainActivity.currentBatteryLevel >= 60)
            {
                bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_battery_75).copy(Bitmap.Config.ARGB_8888, true);
            }
            if(GeorgieMainActivity.currentBatteryLevel >= 80)
            {
                bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_battery_full).copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        // Bounds must be set because the selection methods use setCompoundDrawables, which draws
        // the drawable at its bounds rather than at its intrinsic size.
        buttonIcon[noOfButtons] = new BitmapDrawable(res, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        // Incrementing after each entry keeps noOfButtons equal to the number of filled entries.
        noOfButtons++;

        // Phone Services
        buttonDisplay[noOfButtons] = this.getString(R.string.phoneServiceDisplay) + ":\n" + GeorgieMainActivity.phoneStatusDisplay;
        buttonSpoken[noOfButtons] = this.getString(R.string.phoneServiceSpoken) + GeorgieMainActivity.phoneStatusSpoken;
        bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_phone).copy(Bitmap.Config.ARGB_8888, true);
        buttonIcon[noOfButtons] = new BitmapDrawable(res, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;

        // 3G Data
        if(GeorgieMainActivity.connectedVia3G)
        {
            buttonDisplay[noOfButtons] = this.getString(R.string.threeGDisplay) + ":\n" + this.getString(R.string.connectedDisplay);
            buttonSpoken[noOfButtons] = this.getString(R.string.threeGSpoken) + " " + this.getString(R.string.connectedSpoken);
        }
        else
        {
            buttonDisplay[noOfButtons] = this.getString(R.string.threeGDisplay) + ":\n" + this.getString(R.string.notConnectedDisplay);
            buttonSpoken[noOfButtons] = this.getString(R.string.threeGSpoken) + " " + this.getString(R.string.notConnectedSpoken);
        }
        bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_3g).copy(Bitmap.Config.ARGB_8888, true);
        buttonIcon[noOfButtons] = new BitmapDrawable(res, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;

        // WiFi
        if(GeorgieMainActivity.connectedViaWiFi)
        {
            buttonDisplay[noOfButtons] = this.getString(R.string.wifiDisplay) + ":\n" + this.getString(R.string.connectedDisplay);
            buttonSpoken[noOfButtons] = this.getString(R.string.wifiSpoken) + " " + this.getString(R.string.connectedSpoken);
        }
        else
        {
            buttonDisplay[noOfButtons] = this.getString(R.string.wifiDisplay) + ":\n" + this.getString(R.string.notConnectedDisplay);
            buttonSpoken[noOfButtons] = this.getString(R.string.wifiSpoken) + " " + this.getString(R.string.notConnectedSpoken);
        }
        bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_wifi).copy(Bitmap.Config.ARGB_8888, true);
        buttonIcon[noOfButtons] = new BitmapDrawable(res, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;

        // GPS status
        buttonDisplay[noOfButtons] = "GPS:\n" + GeorgieMainActivity.gpsStatusDisplay;
        buttonSpoken[noOfButtons] = "gps " + GeorgieMainActivity.gpsStatusSpoken;
        bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_gps).copy(Bitmap.Config.ARGB_8888, true);
        buttonIcon[noOfButtons] = new BitmapDrawable(res, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;

        // Bluetooth Status
        String bluetoothDisplayStr = "";
        String bluetoothSpokenStr = "";
        // getDefaultAdapter returns null on a device without Bluetooth, giving the not-available
        // text; otherwise the enabled flag chooses the text.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)
        {
            bluetoothDisplayStr = this.getString(R.string.notAvailableDisplay);
            bluetoothSpokenStr = this.getString(R.string.notAvailableSpoken);
        }
        else if(!mBluetoothAdapter.isEnabled())
        {
            bluetoothDisplayStr = this.getString(R.string.statusDisabledDisplay);
            bluetoothSpokenStr = this.getString(R.string.statusDisabledSpoken);
        }
        else
        {
            bluetoothDisplayStr = this.getString(R.string.statusEnabledDisplay);
            bluetoothSpokenStr = this.getString(R.string.statusEnabledSpoken);
        }
        buttonDisplay[noOfButtons] = this.getString(R.string.bluetoothDisplay) + ":\n" + bluetoothDisplayStr;
        // The spoken text reuses the Bluetooth display label resource as its prefix.
        buttonSpoken[noOfButtons] = this.getString(R.string.bluetoothDisplay) + " " + bluetoothSpokenStr;
        bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_bluetooth).copy(Bitmap.Config.ARGB_8888, true);
        buttonIcon[noOfButtons] = new BitmapDrawable(res, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;

        // Licence Status
        if(ALSPreferences.getUserProfileStatus() == 0)
        {
            // Profile status codes 0 to 5 select none, full, evaluation, expired, cancelled and
            // locked licence text; each code is tested separately.
            buttonDisplay[noOfButtons] = this.getString(R.string.licenceDisplay) + ":\n" + this.getString(R.string.licenceNoneDisplay);
            buttonSpoken[noOfButtons] = this.getString(R.string.licenceSpoken) + " " + this.getString(R.string.licenceNoneSpoken);
        }
        if(ALSPreferences.getUserProfileStatus() == 1)
        {
            buttonDisplay[noOfButtons] = this.getString(R.string.licenceDisplay) + ":\n" + this.getString(R.string.licenceFullDisplay);
            buttonSpoken[noOfButtons] = this.getString(R.string.licenceSpoken) + " " + this.getString(R.string.licenceFullSpoken);
        }
        if(ALSPreferences.getUserProfileStatus() == 2)
        {
            buttonDisplay[noOfButtons] = this.getString(R.string.licenceDisplay) + ":\n" + this.getString(R.string.licenceEvaluationDisplay);
            buttonSpoken[noOfButtons] = this.getString(R.string.licenceSpoken) + " " + this.getString(R.string.licenceEvaluationSpoken);
        }
        if(ALSPreferences.getUserProfileStatus() == 3)
        {
            buttonDisplay[noOfButtons] = this.getString(R.string.licenceDisplay) + ":\n" + this.getString(R.string.licenceExpiredDisplay);
            buttonSpoken[noOfButtons] = this.getString(R.string.licenceSpoken) + " " + this.getString(R.string.licenceExpiredSpoken);
        }
        if(ALSPreferences.getUserProfileStatus() == 4)
        {
            buttonDisplay[noOfButtons] = this.getString(R.string.licenceDisplay) + ":\n" + this.getString(R.string.licenceCancelledDisplay);
            buttonSpoken[noOfButtons] = this.getString(R.string.licenceSpoken) + " " + this.getString(R.string.licenceCancelledSpoken);
        }
        if(ALSPreferences.getUserProfileStatus() == 5)
        {
            buttonDisplay[noOfButtons] = this.getString(R.string.licenceDisplay) + ":\n" + this.getString(R.string.licenceLockedDisplay);
            buttonSpoken[noOfButtons] = this.getString(R.string.licenceSpoken) + " " + this.getString(R.string.licenceLockedSpoken);
        }
        // The licence icon is the same whatever the status.
        bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_licence).copy(Bitmap.Config.ARGB_8888, true);
        buttonIcon[noOfButtons] = new BitmapDrawable(res, bitmap);
        buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
        noOfButtons++;
    }

    /**
     * Click handler for Accessibility mode. Only Advanced or Expert users get an action, and the
     * entry is recognized by its visible text starting with the WiFi or Bluetooth label, which
     * loadTextButtons places before ":\n". Clicks on other entries do nothing.
     */
    private void accessibilityButtonPressed(TextView button)
    {
        if(ALSPreferences.getUserLevel().equals("Advanced") || ALSPreferences.getUserLevel().equals("Expert"))
        {
            String buttonText = button.getText().toString();

            // WiFi Settings
            if(buttonText.startsWith(this.getString(R.string.wifiDisplay)))
            {
                // When the user comes back, onResume rebuilds the entries from the current status
                // values.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }

            // Bluetooth Settings
            if(buttonText.startsWith(this.getString(R.string.bluetoothDisplay)))
            {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        }
    }

    /**
     * Release action on the touch path, matching on the display text of the released target with
     * the same user-level rule and label test as accessibilityButtonPressed. Navigation targets do
     * not arrive here because buttonUp handles codes 1000 to 1003 first.
     */
    private void georgieButtonPressed(String buttonText)
    {
        if(ALSPreferences.getUserLevel().equals("Advanced") || ALSPreferences.getUserLevel().equals("Expert"))
        {
            // WiFi Settings
            if(buttonText.startsWith(this.getString(R.string.wifiDisplay)))
            {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }

            // Bluetooth Settings
            if(buttonText.startsWith(this.getString(R.string.bluetoothDisplay)))
            {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        }
    }

    private void onActivityResultCallback(int requestCode, int resultCode, Intent data)
    {

    }


    /**
     * Sets up the window, preferences, audio and speech, finds the views, chooses an accessibility
     * level, draws the first page and wires input for the feedback type. The static window, audio
     * manager and image view must be assigned before setPhone runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alsbuttons);

        // These static references are read by setPhone and loadTextButtons, so they have to be set
        // before either is called.
        context = this;
        window = getWindow();
        res = getResources();

        alsHelper = new ALSHelper(this);

        // The screen size is handed to ALSHelper, which later supplies the height used by the
        // swipe threshold.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        ALSHelper.setScreenResolution(screenHeight, screenWidth);

        // Load the preferences.
        SharedPreferences preferences = getSharedPreferences("GEORGIE_PREFERENCES", MODE_PRIVATE);

        // The preference objects must exist before any ALSPreferences or ALSSettings getter below
        // is used.
        alsPreferences = new ALSPreferences(preferences);
        alsSettings = new ALSSettings(preferences);
        alsColors = new ALSColors();

        colorScheme = ALSPreferences.getColorScheme();

        // Set screen brightness
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        int brightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness());
        // The brightness level is on a 0 to 255 scale and the window expects 0 to 1, so a level of
        // 128 becomes about 0.5.
        layout.screenBrightness = (float)brightness / 255.0f;
        getWindow().setAttributes(layout);

        // Turn off keyguard
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
        // Disables the keyguard for this lock so the status screen opens without unlocking.
        keyguardLock.disableKeyguard();

        // Full screen, turned on and shown over the lock screen
        int windowFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        // Passing the same value as flags and mask sets exactly these four flags and leaves every
        // other window flag as it was.
        getWindow().setFlags(windowFlags, windowFlags);

        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
        noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

        // Set audio volume
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // The music stream volume is written only when it differs, with no flags, so no volume
        // panel or sound appears here.
        if(volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);

        // The engine starts asynchronously; onInit announces the page once it is ready.
        textToSpeech = new TextToSpeech(this, this);

        res = this.getResources();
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
        btnHome.setImageResource(R.drawable.ic_home_white);
        // Navigation icons get content descriptions so that screen readers can speak them.
        btnHome.setContentDescription(this.getString(R.string.homeButtonSpoken));

        btnPrevious = (ImageButton)findViewById(R.id.btnPrevious);
        btnPrevious.setImageResource(R.drawable.ic_previous_white);
        btnPrevious.setContentDescription(this.getString(R.string.previousButtonSpoken));

        btnNext = (ImageButton)findViewById(R.id.btnNext);
        btnNext.setImageResource(R.drawable.ic_next_white);
        btnNext.setContentDescription(this.getString(R.string.nextButtonSpoken));

        btnClose = (ImageButton)findViewById(R.id.btnClose);
        btnClose.setImageResource(R.drawable.ic_close_white);
        btnClose.setContentDescription(this.getString(R.string.closeButtonSpoken));

        // Zero when system accessibility is off, and also the default when the setting is missing.
        isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        // Check for accessibility settings
        if(isAccessibilityEnabled == 0)
        {
            // Switch on default accessibility settings
            ALSHelper.setAccessibilityLevel(1);
            // With accessibility off, level 1 is chosen and saved with the preferences.
            ALSPreferences.savePreferences();
        }
        else
        {
            // Read enabled accessibility providers
            enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            // Check android version
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                // Switch on enhanced accessibility settings
                ALSHelper.setAccessibilityLevel(3);
                // On Android 4.0 or later the feedback type becomes Accessibility and is saved, so
                // the click-listener branch below is taken.
                ALSPreferences.setFeedbackType("Accessibility");
                ALSPreferences.savePreferences();
            }
            else
            {
                // Older versions get level 2 without changing the feedback type or saving.
                ALSHelper.setAccessibilityLevel(2);
            }
        }

        pageNumber = 0;
        // setPhone re-reads the feedback type, so a type saved just above is the one the branch
        // below sees.
        setPhone();
        loadTextButtons();
        // Page 0 is drawn before any listener is attached.
        setButtons(pageNumber);

        // Accessibility mode relies on the platform's click events on each view; every other type
        // turns clicking off on each view and routes input through a single touch listener on the
        // background image.
        if(feedbackType.equals("Accessibility"))
        {
            // Each slot passes its own view so the handler can read the text currently shown in
            // it.
            btn1.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {accessibilityButtonPressed(btn1);}});
            btn2.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {accessibilityButtonPressed(btn2);}});
            btn3.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {accessibilityButtonPressed(btn3);}});
            btn4.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {accessibilityButtonPressed(btn4);}});
            btn5.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {accessibilityButtonPressed(btn5);}});
            btn6.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {accessibilityButtonPressed(btn6);}});
            btn7.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {accessibilityButtonPressed(btn7);}});

            btnHome.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {homePage();}});
            btnPrevious.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {previousPage();}});
            btnNext.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {nextPage();}});
            btnClose.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {closePage();}});
        }
        else
        {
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

            // Runs for every event: it first resolves which target lies under the first pointer,
            // then applies that target according to the action.
            imageView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    final int action = event.getAction();
                    // Raw coordinates are screen-relative, matching getLocationOnScreen below; in
                    // two-finger events they still belong to the first pointer.
                    final int x = (int) event.getRawX();
                    final int y = (int) event.getRawY();
                    final int[] screenPos = new int[2];
                    int x1, x2, y1, y2;
                    // Masking strips the pointer index, so pointer down and up compare equal
                    // whichever finger caused them.
                    int motion = action & MotionEvent.ACTION_MASK;

                    // Every event starts with no target; any hit below overwrites this, and a
                    // later hit wins over an earlier one.
                    thisButtonNo = -1;
                    thisButtonDisplay = ALSStatusActivity.this.getString(R.string.noButtonDisplay);
                    thisButtonSpeech = ALSStatusActivity.this.getString(R.string.noButtonSpoken);

                    btn1.getLocationOnScreen(screenPos);
                    // Slot rectangles are shrunk by the margin on the left and right only, so
                    // touches near the side edges count as no target; home and close use their
                    // full rectangles.
                    x1 = screenPos[0] + ALSSettings.getMargin();
                    x2 = screenPos[0] + btn1.getWidth() - ALSSettings.getMargin();
                    y1 = screenPos[1];
                    y2 = screenPos[1] + btn1.getHeight();
                    if(x1 <= x && x <= x2 && y1 <= y && y <= y2)
                    {
                        // Entry index for this slot: on page 1 with 5 per page, slot 0 gives 1 * 5
                        // + 0 = 5, the Bluetooth entry.
                        thisButtonNo = pageNumber * noOfButtonsPerPage + 0;
                        // Past the last entry the number is kept, but the text stays the no-button
                        // text and no highlight is drawn.
                        if(thisButtonNo < noOfButtons)
                        {
                            thisButtonDisplay = buttonDisplay[thisButtonNo];
                            thisButtonSpeech = buttonSpoken[thisButtonNo];
                            // All highlights are cleared before this slot is marked, so one slot
                            // is highlighted at a time.
                            setAllButtonsDeselected();
                            setTextButtonSelected(btn1, thisButtonNo);
                        }
                    }

                    // Slots past the configured count are GONE from the layout, so they are not
                    // hit-tested.
                    if(noOfButtonsPerPage > 1)
                    {
                        btn2.getLocationOnScreen(screenPos);
                        x1 = screenPos[0] + ALSSettings.getMargin();
                        x2 = screenPos[0] + btn2.getWidth() - ALSSettings.getMargin();
                        y1 = screenPos[1];
                        y2 = screenPos[1] + btn2.getHeight();
                        if(x1 <= x && x <= x2 && y1 <= y && y <= y2)
                        {
                            thisButtonNo = pageNumber * noOfButtonsPerPage + 1;
                            if(thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn2, thisButtonNo);
                            }
                        }
                    }

                    if(noOfButtonsPerPage > 2)
                    {
                        btn3.getLocationOnScreen(screenPos);
                        x1 = screenPos[0] + ALSSettings.getMargin();
                        x2 = screenPos[0] + btn3.getWidth() - ALSSettings.getMargin();
                        y1 = screenPos[1];
                        y2 = screenPos[1] + btn3.getHeight();
                        if(x1 <= x && x <= x2 && y1 <= y && y <= y2)
                        {
                            thisButtonNo = pageNumber * noOfButtonsPerPage + 2;
                            if(thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn3, thisButtonNo);
                            }
                        }
                    }

                    if(noOfButtonsPerPage > 3)
                    {
                        btn4.getLocationOnScreen(screenPos);
                        x1 = screenPos[0] + ALSSettings.getMargin();
                        x2 = screenPos[0] + btn4.getWidth() - ALSSettings.getMargin();
                        y1 = screenPos[1];
                        y2 = screenPos[1] + btn4.getHeight();
                        if(x1 <= x && x <= x2 && y1 <= y && y <= y2)
                        {
                            thisButtonNo = pageNumber * noOfButtonsPerPage + 3;
                            if(thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn4, thisButtonNo);
                            }
                        }
                    }

                    if(noOfButtonsPerPage > 4)
                    {
                        btn5.getLocationOnScreen(screenPos);
                        x1 = screenPos[0] + ALSSettings.getMargin();
                        x2 = screenPos[0] + btn5.getWidth() - ALSSettings.getMargin();
                        y1 = screenPos[1];
                        y2 = screenPos[1] + btn5.getHeight();
                        if(x1 <= x && x <= x2 && y1 <= y && y <= y2)
                        {
                            thisButtonNo = pageNumber * noOfButtonsPerPage + 4;
                            if(thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn5, thisButtonNo);
                            }
                        }
                    }

                    if(noOfButtonsPerPage > 5)
                    {
                        btn6.getLocationOnScreen(screenPos);
                        x1 = screenPos[0] + ALSSettings.getMargin();
                        x2 = screenPos[0] + btn6.getWidth() - ALSSettings.getMargin();
                        y1 = screenPos[1];
                        y2 = screenPos[1] + btn6.getHeight();
                        if(x1 <= x && x <= x2 && y1 <= y && y <= y2)
                        {
                            thisButtonNo = pageNumber * noOfButtonsPerPage + 5;
                            if(thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn6, thisButtonNo);
                            }
                        }
                    }

                    if(noOfButtonsPerPage > 6)
                    {
                        btn7.getLocationOnScreen(screenPos);
                        x1 = screenPos[0] + ALSSettings.getMargin();
                        x2 = screenPos[0] + btn7.getWidth() - ALSSettings.getMargin();
                        y1 = screenPos[1];
                        y2 = screenPos[1] + btn7.getHeight();
                        if(x1 <= x && x <= x2 && y1 <= y && y <= y2)
                        {
                            thisButtonNo = pageNumber * maxButtonsPerPage + 6;
                            if(thisButtonNo < noOfButtons)
                            {
                                thisButtonDisplay = buttonDisplay[thisButtonNo];
                                thisButtonSpeech = buttonSpoken[thisButtonNo];
                                setAllButtonsDeselected();
                                setTextButtonSelected(btn7, thisButtonNo);
                            }
                        }
                    }

                    btnHome.getLocationOnScreen(screenPos);
                    x1 = screenPos[0];
                    x2 = screenPos[0] + btnHome.getWidth();
                    y1 = screenPos[1];
                    y2 = screenPos[1] + btnHome.getHeight();
                    if(x1 <= x && x <= x2 && y1 <= y && y <= y2)
                    {
                        // Codes from 1000 up mark navigation targets, which buttonUp handles
                        // before entry actions.
                        thisButtonNo = 1000;
                        thisButtonDisplay = ALSStatusActivity.this.getString(R.string.homeButtonDisplay);
                        thisButtonSpeech = ALSStatusActivity.this.getString(R.string.homeButtonSpoken);
                        setAllButtonsDeselected();
                    }

                    // Previous is a target only where it is shown, on pages after the first.
                    if(pageNumber > 0)
                    {
                        btnPrevious.getLocationOnScreen(screenPos);
                        x1 = screenPos[0] + ALSSettings.getMargin();
                        x2 = screenPos[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
                        y1 = screenPos[1];
                        y2 = screenPos[1] + btnPrevious.getHeight();
                        if(x1 <= x && x <= x2 && y1 <= y && y <= y2)
                        {
                            thisButtonNo = 1001;
                            thisButtonDisplay = ALSStatusActivity.this.getString(R.string.previousButtonDisplay);
                            thisButtonSpeech = ALSStatusActivity.this.getString(R.string.previousButtonSpoken);
                            setAllButtonsDeselected();
                        }
                    }

                    // Next is a target only before the last page, whose index is (noOfButtons - 1)
                    // / noOfButtonsPerPage; with 7 entries and 5 per page that is (7 - 1) / 5 = 1.
                    if(pageNumber < (noOfButtons - 1) / noOfButtonsPerPage)
                    {
                        btnNext.getLocationOnScreen(screenPos);
                        x1 = screenPos[0] + ALSSettings.getMargin();
                        x2 = screenPos[0] + btnNext.getWidth() - ALSSettings.getMargin();
                        y1 = screenPos[1];
                        y2 = screenPos[1] + btnNext.getHeight();
                        if(x1 <= x && x <= x2 && y1 <= y && y <= y2)
                        {
                            thisButtonNo = 1002;
                            thisButtonDisplay = ALSStatusActivity.this.getString(R.string.nextButtonDisplay);
                            thisButtonSpeech = ALSStatusActivity.this.getString(R.string.nextButtonSpoken);
                            setAllButtonsDeselected();
                        }
                    }

                    btnClose.getLocationOnScreen(screenPos);
                    x1 = screenPos[0];
                    x2 = screenPos[0] + btnClose.getWidth();
                    y1 = screenPos[1];
                    y2 = screenPos[1] + btnClose.getHeight();
                    if(x1 <= x && x <= x2 && y1 <= y && y <= y2)
                    {
                        thisButtonNo = 1003;
                        thisButtonDisplay = ALSStatusActivity.this.getString(R.string.closeButtonDisplay);
                        thisButtonSpeech = ALSStatusActivity.this.getString(R.string.closeButtonSpoken);
                        setAllButtonsDeselected();
                    }

                    // First finger down: remember the target, mark a one-finger touch and announce
                    // the target.
                    if(motion == MotionEvent.ACTION_DOWN)
                    {
                        currentButtonNo = thisButtonNo;
                        oneFinger = true;
                        ALSStatusActivity.this.buttonDown(x, y);
                    }

                    // Second finger down: silence speech and start timing the hold for the reset
                    // gesture.
                    if(motion == MotionEvent.ACTION_POINTER_DOWN)
                    {
                        twoFinger = true;
                        textToSpeech.stop();
                        twoFingerDownTime = Calendar.getInstance();
                    }

                    // Sliding onto a different target re-announces it and restarts its timing;
                    // sliding onto empty space does not re-announce anything.
                    if(motion == MotionEvent.ACTION_MOVE && oneFinger && !twoFinger)
                    {
                        if(thisButtonNo > -1 && thisButtonNo != currentButtonNo)
                        {
                            currentButtonNo = thisButtonNo;
                            ALSStatusActivity.this.buttonDown(x, y);
                        }
                    }

                    // Release clears highlights and runs buttonUp only for a one-finger gesture,
                    // so lifting the last finger after a two-finger gesture does nothing.
                    if(motion == MotionEvent.ACTION_UP)
                    {
                        setAllButtonsDeselected();
                        if(oneFinger)
                        {
                            ALSStatusActivity.this.buttonUp(x, y);
                        }
                        oneFinger = false;
                    }

                    if(motion == MotionEvent.ACTION_POINTER_UP)
                    {
                        // Ending a two-finger gesture also cancels the one-finger state.
                        twoFinger = false;
                        oneFinger = false;

                        twoFingerUpTime = Calendar.getInstance();

                        // If two fingers held down for more than 10 seconds, reset to default settings
                        if(twoFingerDownTime != null && twoFingerUpTime.getTimeInMillis() - twoFingerDownTime.getTimeInMillis() > 10 * 1000)
                        {
                            // Held more than 10 000 ms: feedback goes back to Speech and
                            // brightness and volume to Medium; these are saved, reapplied through
                            // setPhone, and page 0 is redrawn.
                            userLevel = "Intermediate";
                            ALSPreferences.setFeedbackType("Speech");
                            ALSPreferences.setBrightness("Medium");
                            ALSPreferences.setVolume("Medium");
                            ALSPreferences.savePreferences();
                            ALSStatusActivity.setPhone();
                            pageNumber = 0;
                            ALSStatusActivity.this.setButtons(0);
                        }

                        // Check for two finger swipes
                        if(y - downY > ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())
                        {
                            // The swipe compares the first pointer's release y with downY from
                            // buttonDown; a drop larger than the screen-height fraction pages back
                            // and a rise pages forward. With a 1000 px screen and a fraction of
                            // 0.3, a 350 px drop calls previousPage.
                            previousPage();
                        }
                        else if(downY - y > ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage())
                        {
                            nextPage();
                        }

                        // Clearing both times keeps the next gesture from using stale values.
                        twoFingerDownTime = null;
                        twoFingerUpTime = null;
                    }

                    // Deselect all buttons when no button is touched
                    if(thisButtonNo == -1)
                    {
                        // With no target under the finger, every highlight is cleared.
                        setAllButtonsDeselected();
                    }

                    // Consuming every event keeps the following move and up events coming to this
                    // listener.
                    return true;
                }
            });
        }
    }

    /**
     * Reports the event as handled without adding the activity's title or any other text to it.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
    {
        return true;
    }

    /**
     * Applies preferences to colours, window brightness, volume and background. Being static, it
     * uses the static window, audioManager, imageView and res set in onCreate, so it can't run
     * before them.
     */
    private static void setPhone()
    {
        colorScheme = ALSPreferences.getColorScheme();

        // Brightness Off paints every colour black, and setButtons also hides every slot and
        // navigation button in that case.
        if(ALSPreferences.getBrightness().equals("Off"))
        {
            selectedTextColor = 0xFF000000;
            deselectedTextColor = 0xFF000000;
            selectedBackground = 0xFF000000;
            deselectedBackground = 0xFF000000;
        }
        else
        {
            selectedTextColor = ALSColors.selectedTextColor[colorScheme];
            deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
            selectedBackground = ALSColors.selectedBackground[colorScheme];
            deselectedBackground = ALSColors.deselectedBackground[colorScheme];
        }

        // Set screen brightness
        WindowManager.LayoutParams layout = window.getAttributes();
        int brightness = ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness());
        layout.screenBrightness = (float)brightness / 255.0f;
        window.setAttributes(layout);

        volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
        mode = ALSPreferences.getMode();
        userLevel = ALSPreferences.getUserLevel();
        feedbackType = ALSPreferences.getFeedbackType();
        noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

        // Set audio volume
        if(volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        // A zero deselected background from the scheme is fully transparent, so a saved image from
        // the Georgie/etc folder on external storage is shown behind the slots; any other value
        // gives a solid black background.
        if(deselectedBackground == 0)
        {
        	// Retrieve saved file name
            String backgroundFileName = ALSPreferences.getBackgroundImage();

            // Check if previously user has saved background
            if (backgroundFileName != null)
            {
                Bitmap b = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundFileName);
                BitmapDrawable bd = new BitmapDrawable(res, b);
                imageView.setBackgroundDrawable(bd);
            }
        }
        else
        {
            imageView.setBackgroundColor(0xFF000000);
        }
    }


    /**
     * Fills and shows up to seven slots for a page: a slot past the per-page count is GONE, and a
     * slot without an entry, or any slot while brightness is Off, is INVISIBLE and keeps its
     * space. On page 1 with 5 per page and 7 entries, slots 1 and 2 show entries 5 and 6, slots 3
     * to 5 are invisible and slots 6 and 7 are gone.
     */
    private void setButtons(int pageNo)
    {
        if(noOfButtonsPerPage > 0)
        {
            if(pageNo * noOfButtonsPerPage + 0 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
            {
                setTextButtonDeselected(btn1, pageNo * noOfButtonsPerPage + 0);
                btn1.setVisibility(View.VISIBLE);
            }
            else
            {
                btn1.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            btn1.setVisibility(View.GONE);
        }

        if(noOfButtonsPerPage > 1)
        {
            if(pageNo * noOfButtonsPerPage + 1 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
            {
                setTextButtonDeselected(btn2, pageNo * noOfButtonsPerPage + 1);
                btn2.setVisibility(View.VISIBLE);
            }
            else
            {
                btn2.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            btn2.setVisibility(View.GONE);
        }

        if(noOfButtonsPerPage > 2)
        {
            if(pageNo * noOfButtonsPerPage + 2 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
            {
                setTextButtonDeselected(btn3, pageNo * noOfButtonsPerPage + 2);
                btn3.setVisibility(View.VISIBLE);
            }
            else
            {
                btn3.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            btn3.setVisibility(View.GONE);
        }

        if(noOfButtonsPerPage > 3)
        {
            if(pageNo * noOfButtonsPerPage + 3 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
            {
                setTextButtonDeselected(btn4, pageNo * noOfButtonsPerPage + 3);
                btn4.setVisibility(View.VISIBLE);
            }
            else
            {
                btn4.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            btn4.setVisibility(View.GONE);
        }

        if(noOfButtonsPerPage > 4)
        {
            if(pageNo * noOfButtonsPerPage + 4 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
            {
                setTextButtonDeselected(btn5, pageNo * noOfButtonsPerPage + 4);
                btn5.setVisibility(View.VISIBLE);
            }
            else
            {
                btn5.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            btn5.setVisibility(View.GONE);
        }

        if(noOfButtonsPerPage > 5)
        {
            if(pageNo * noOfButtonsPerPage + 5 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
            {
                setTextButtonDeselected(btn6, pageNo * noOfButtonsPerPage + 5);
                btn6.setVisibility(View.VISIBLE);
            }
            else
            {
                btn6.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            btn6.setVisibility(View.GONE);
        }

        if(noOfButtonsPerPage > 6)
        {
            if(pageNo * noOfButtonsPerPage + 6 < noOfButtons && !ALSPreferences.getBrightness().equals("Off"))
            {
                setTextButtonDeselected(btn7, pageNo * noOfButtonsPerPage + 6);
                btn7.setVisibility(View.VISIBLE);
            }
            else
            {
                btn7.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            btn7.setVisibility(View.GONE);
        }

        // The navigation buttons follow the same Off rule, and previous and next also depend on
        // the page.
        setHomeButton();
        setPreviousButton(btnPrevious, pageNo);
        setNextButton(btnNext, pageNo);
        setCloseButton();

        btnNoFocus.requestFocus();
    }

    /**
     * Draws the highlighted look of a slot from entry buttonNo; an index past the last entry
     * leaves the view untouched. Schemes 0, 5 and 15 to 19 swap in a matte drawable tinted with
     * the selected background by MULTIPLY, and any other scheme tints the current background with
     * the shared porterDuffMode.
     */
    private void setTextButtonSelected(TextView button, int buttonNo)
    {
        if(buttonNo < noOfButtons)
        {
            button.setText(buttonDisplay[buttonNo]);
            button.setContentDescription(buttonSpoken[buttonNo]);
            button.setTypeface(typeFace);
            button.setTextSize(fontSize);
            button.setTextColor(selectedTextColor);
            // For the listed schemes this colour is replaced by the matte drawable below; other
            // schemes keep it and tint it at the end.
            button.setBackgroundColor(selectedBackground);

            if(ALSPreferences.getShowIcons())
            {
                // MULTIPLY with the text colour tints the icon to match the text.
                buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
                // With fewer than 3 slots per page the icon sits above centred text; otherwise it
                // sits beside the text, on the right for the AE country setting and on the left
                // for every other country.
                if(ALSPreferences.getNoOfButtons() < 3)
                {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                    button.setGravity(Gravity.CENTER);
                }
                else
                {
                    if(GeorgieMainActivity.configuredForCountry.equals("AE"))
                    {
                        button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
                        button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                    else
                    {
                        button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                }
            }
            else
            {
                button.setGravity(Gravity.CENTER);
            }

            if(colorScheme == 0)
            {
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_blue_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if(colorScheme == 5)
            {
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_black_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if(colorScheme == 15)
            {
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_red_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if(colorScheme == 16)
            {
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_green_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if(colorScheme == 17)
            {
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_blue_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if(colorScheme == 18)
            {
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_orange_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else if(colorScheme == 19)
            {
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_pink_matte));
                button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
            }
            else
            {
                // Small left padding, then a tint with the shared mode, which starts as DST_ATOP
                // and becomes DST once a listed scheme has been drawn deselected.
                button.setPadding(2, 0, 0, 0);
                button.getBackground().setColorFilter(selectedBackground, porterDuffMode);
            }
        }
    }

    /**
     * Same layout as the selected form but with deselected colours; for the listed schemes the
     * matte drawable is shown without a tint.
     */
    private void setTextButtonDeselected(TextView button, int buttonNo)
    {
        if(buttonNo < noOfButtons)
        {
            button.setText(buttonDisplay[buttonNo]);
            button.setContentDescription(buttonSpoken[buttonNo]);
            button.setTypeface(typeFace);
            button.setTextSize(fontSize);
            button.setTextColor(deselectedTextColor);
            button.setBackgroundColor(deselectedBackground);

            if(ALSPreferences.getShowIcons())
            {
                buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);
                if(ALSPreferences.getNoOfButtons() < 3)
                {
                    button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
                    button.setGravity(Gravity.CENTER);
                }
                else
                {
                    if(GeorgieMainActivity.configuredForCountry.equals("AE"))
                    {
                        button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
                        button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                    else
                    {
                        button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                }
            }
            else
            {
                button.setGravity(Gravity.CENTER);
            }

            if(colorScheme == 0)
            {
                // The listed schemes set the shared mode to DST, and that value also applies to
                // later fallback-branch drawing.
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_blue_matte));
            }
            else if(colorScheme == 5)
            {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_black_matte));
            }
            else if(colorScheme == 15)
            {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_red_matte));
            }
            else if(colorScheme == 16)
            {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_green_matte));
            }
            else if(colorScheme == 17)
            {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_blue_matte));
            }
            else if(colorScheme == 18)
            {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_orange_matte));
            }
            else if(colorScheme == 19)
            {
                porterDuffMode = PorterDuff.Mode.DST;
                button.setBackgroundDrawable(res.getDrawable(R.drawable.btn_pink_matte));
            }
            else
            {
                button.setPadding(2, 0, 0, 0);
                button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);
            }
        }
    }

    /**
     * Resets all seven slots for the current page; indices past the last entry are skipped by the
     * guard in setTextButtonDeselected, so empty or gone slots are left alone.
     */
    private void setAllButtonsDeselected()
    {
        setTextButtonDeselected(btn1, pageNumber * noOfButtonsPerPage + 0);
        setTextButtonDeselected(btn2, pageNumber * noOfButtonsPerPage + 1);
        setTextButtonDeselected(btn3, pageNumber * noOfButtonsPerPage + 2);
        setTextButtonDeselected(btn4, pageNumber * noOfButtonsPerPage + 3);
        setTextButtonDeselected(btn5, pageNumber * noOfButtonsPerPage + 4);
        setTextButtonDeselected(btn6, pageNumber * noOfButtonsPerPage + 5);
        setTextButtonDeselected(btn7, pageNumber * noOfButtonsPerPage + 6);
    }

    private void setHomeButton()
    {
        if(ALSPreferences.getBrightness().equals("Off"))
        {
            btnHome.setVisibility(View.INVISIBLE);
        }
        else
        {
            btnHome.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Previous is visible on any page after the first unless brightness is Off.
     */
    private void setPreviousButton(ImageButton button, int pageNo)
    {
        if(pageNo != 0 && !ALSPreferences.getBrightness().equals("Off"))
        {
            btnPrevious.setVisibility(View.VISIBLE);
        }
        else
        {
            btnPrevious.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Next is hidden on the last page, (noOfButtons - 1) / noOfButtonsPerPage; with 7 entries and
     * 5 per page that is page 1.
     */
    private void setNextButton(ImageButton button, int pageNo)
    {
        if(pageNo != ((noOfButtons - 1) / noOfButtonsPerPage) && !ALSPreferences.getBrightness().equals("Off"))
        {
            btnNext.setVisibility(View.VISIBLE);
        }
        else
        {
            btnNext.setVisibility(View.INVISIBLE);
        }
    }

    private void setCloseButton()
    {
        if(ALSPreferences.getBrightness().equals("Off"))
        {
            btnClose.setVisibility(View.INVISIBLE);
        }
        else
        {
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a press on the current target: it records time and position and clears
     * speechFinishedTime, so a release before speech ends does nothing. Speech waits for
     * onUtteranceCompleted to start the timer; Accessibility marks speech finished without a
     * timer; every other type marks it finished and starts the timer at once.
     */
    public void buttonDown(float X, float Y)
    {
        buttonDownTime = Calendar.getInstance();
        speechFinishedTime = null;

        downX = X;
        downY = Y;

        HashMap<String, String> myHashAlarm = new HashMap<String, String>();
        // The spoken text doubles as the utterance id, which the engine needs in order to report
        // completion.
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);

        if(feedbackType.equals("Speech"))
        {
            if(textToSpeech != null)
            {
                // QUEUE_FLUSH cuts off the previous target's speech when the finger moves on.
                textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                textToSpeech.setOnUtteranceCompletedListener(this);
            }
        }
        else if(feedbackType.equals("Accessibility"))
        {
            speechFinishedTime = Calendar.getInstance();
        }
        else
        {
            speechFinishedTime = Calendar.getInstance();
            startButtonPressTimer();
        }
    }

    /**
     * Called by the engine when an utterance ends; both the release window and the timer count
     * from this moment.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId)
    {
        speechFinishedTime = Calendar.getInstance();
        startButtonPressTimer();
    }

    private void startButtonPressTimer()
    {
        // A running timer is cancelled with interruption; a cancelled AsyncTask does not get
        // onPostExecute, so it gives no feedback.
        if(alsButtonPressTimer != null && alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)
        {
            alsButtonPressTimer.cancel(true);
        }
        alsButtonPressTimer = new ALSButtonPressTimer();
        alsButtonPressTimer.execute();
    }

    /**
     * Waits the activation period in the background, then on the UI thread confirms a long enough
     * hold with a vibration or the volume sound.
     */
    private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected void onPostExecute(Integer result)
        {
            // Feedback needs all of these: speech done, a target, an uninterrupted sleep, the
            // finger still down, at least the activation period since speech ended, and a feedback
            // type other than None. A re-announce clears speechFinishedTime, so an older timer
            // firing while new speech plays gives no feedback.
            Calendar now = Calendar.getInstance();

            // Give feedback once the button has been held for the activation period
            if(speechFinishedTime != null && thisButtonNo != -1 && result == 1 && oneFinger && now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()) && !feedbackType.equals("None"))
            {
                // Vibrate the key
                if(feedbackType.equals("Vibrate") && vibrator != null)
                {
                    vibrator.vibrate(ALSSettings.getVibrationDuration());
                }

                // Restore the audio volume with a sound
                if(feedbackType.equals("Speech") || feedbackType.equals("Beep"))
                {
                    // Setting the same volume with FLAG_PLAY_SOUND plays the system volume tone,
                    // which serves as the confirmation sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        }

        @Override
        protected Integer doInBackground(String... keys)
        {
            try
            {
                // The sleep lasts the activation period for the current speed setting;
                // cancel(true) interrupts it, and the task then returns 0.
                Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
                return 1;
            }
            catch(InterruptedException e)
            {
                return 0;
            }
        }
    }

    /**
     * Runs the target's action on release. Nothing happens until speech has finished; Click and
     * None act at once, and other types need the hold after speech to exceed the activation
     * period. With a 1000 ms period and speech ending at 2.0 s, a release at 2.5 s does nothing
     * and a release at 3.2 s acts.
     */
    private void buttonUp(float X, float Y)
    {
        buttonUpTime = Calendar.getInstance();

        if(speechFinishedTime != null)
        {
            // Only act if the button was held longer than the activation period, unless no spoken feedback is given
            if(feedbackType.equals("Click") || feedbackType.equals("None") || buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))
            {
                // Navigation codes are checked first; any other value goes to georgieButtonPressed
                // with the target's display text.
                if(thisButtonNo == 1000)
                {
                    homePage();
                }
                else if(thisButtonNo == 1001)
                {
                    previousPage();
                }
                else if(thisButtonNo == 1002)
                {
                    nextPage();
                }
                else if(thisButtonNo == 1003)
                {
                    closePage();
                }
                else
                {
                    georgieButtonPressed(thisButtonDisplay);
                }
            }

            upX = 0;
            downX = 0;
            upY = 0;
            downY = 0;

            // Clearing this makes a second release without a new press do nothing.
            speechFinishedTime = null;
         }
    }

    private void homePage()
    {
        // CLEAR_TOP brings back an existing main activity and removes the activities above it,
        // then this one finishes.
        Intent intent = new Intent(this, GeorgieMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Moves back one page, remembers it for onActivityResult, announces the screen name with the
     * one-based page and the page count rounded up, then redraws. With 7 entries and 5 per page
     * the count is (7 + 4) / 5 = 2.
     */
    public void previousPage()
    {
        if(pageNumber > 0)
        {
            lastPageNumber = --pageNumber;
            buttonDownTime = buttonUpTime = Calendar.getInstance();
            ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    public void nextPage()
    {
        // Moves forward only while the page is before the last one, (noOfButtons - 1) /
        // noOfButtonsPerPage, with the same announcement and redraw as previousPage.
        if(pageNumber < (noOfButtons - 1) / noOfButtonsPerPage)
        {
            lastPageNumber = ++pageNumber;
            buttonDownTime = buttonUpTime = Calendar.getInstance();
            ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
            setButtons(pageNumber);
        }
    }

    private void closePage()
    {
        finish();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every return to this screen goes back to page 0 and rebuilds the entries from the
        // current status values, so changes made in other screens show up.
        pageNumber = 0;
        setPhone();
        loadTextButtons();
        setButtons(pageNumber);
        setAllButtonsDeselected();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Releases the speech engine before the activity is destroyed.
        if(textToSpeech != null)
        {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A passing voice-data check restarts the engine and a failing one opens the voice-data
        // installer; any other request code restarts speech, returns to lastPageNumber and
        // rebuilds the page.
        if(requestCode == RESULT_CHECK_TTS_DATA)
        {
            if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
            {
                if (textToSpeech != null) textToSpeech.shutdown();
                textToSpeech = new TextToSpeech(this, this);
            }
            else
            {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        }
        else
        {
            if(textToSpeech != null)
            {
                textToSpeech.shutdown();
            }
            textToSpeech = new TextToSpeech(this, this);
            // lastPageNumber holds the page from the last page change, or 0 if none has happened.
            pageNumber = lastPageNumber;
            setPhone();
            loadTextButtons();
            setButtons(pageNumber);
            setAllButtonsDeselected();

            onActivityResultCallback(requestCode, resultCode, data);
        }
    }

    // Implements TextToSpeech.OnInitListener.
    @Override
    public void onInit(int status)
    {
        // Announces the screen name and page once the engine calls back, for example 1 of 2 on the
        // first of two pages.
        ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + this.getString(R.string.ofSpoken) + " " + ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // A focus change reapplies preferences and redraws the current page without rebuilding the
        // entries, so the status text stays as last loaded.
        setPhone();
        setButtons(pageNumber);
    }
}
