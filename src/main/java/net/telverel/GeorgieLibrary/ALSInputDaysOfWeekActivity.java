package net.telverel.GeorgieLibrary;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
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
import java.util.List;

public class ALSInputDaysOfWeekActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

	private final static int RESULT_CHECK_TTS_DATA = 1;
	private static ContentResolver contentResolver = null;
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;

	//Page variables
	private static String screenNameSpoken = "";
	private static int pageNumber = 0;
	private static int lastPageNumber = 0;
	private static ImageView imageView = null;
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	
	//Buttons when this is used as an input screen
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

	private static int buttonCount = 0;
	private static int maxButtonsPerPage = 7;
	private static int noOfButtonsPerPage = 5;
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;

	private static Typeface typeFace = null;
	private static int fontSize = 0;
	private static int iconSize = 0;
	private static Boolean showIcons = true;

	//Variables to capture button down and up events
	private static float downX = 0;
	private static float downY = 0; 
	private static float upX = 0;
	private static float upY = 0;  
	private static Calendar buttonDownTime = null;
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	private static int noOfFingers = 0;
	private static Boolean twoFinger = false;
	private static int resumeCount = 0;
	private static PorterDuff.Mode PorterDuffMode = PorterDuff.Mode.DST_ATOP;
	private static Boolean optionsMenuDisplayed = false;

	//Constants for the settings on this phone
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;

	//Settings
	private static int colorScheme = 0;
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

	//Limits on the size of the lists on this phone
	private static int maxButtons = 99;

	//Buttons Arrays 
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	private static int noOfButtons = 0;
	
	//Strings to return to parent activity
	private static String sunStr = "";
	private static String monStr = "";
	private static String tueStr = "";
	private static String wedStr = "";
	private static String thuStr = "";
	private static String friStr = "";
	private static String satStr = "";

	//Async timer
	private ALSButtonPressTimer alsButtonPressTimer = null;

	//Override the on create method when the activity starts.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Get the day settings passed in by the calling activity
		Bundle parameters = getIntent().getExtras();
		if(parameters != null) {
			sunStr = parameters.getString("sunStr");
			monStr = parameters.getString("monStr");
			tueStr = parameters.getString("tueStr");
			wedStr = parameters.getString("wedStr");
			thuStr = parameters.getString("thuStr");
			friStr = parameters.getString("friStr");
			satStr = parameters.getString("satStr");
		}
		
		//Set the pages content
		setContentView(R.layout.alsbuttons);

		//Get this activities context, resources, and display metrics
		context = this;
		window = getWindow();
		resources = getResources();
		alsHelper = new ALSHelper(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		alsHelper.setScreenResolution(displaymetrics.heightPixels, displaymetrics.widthPixels);

		//Try to read the Georgie preferences
		Context georgieContext = this;
		try {
			georgieContext = this.createPackageContext("net.telverel.GeorgieLite", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			try {
				georgieContext = this.createPackageContext("net.telverel.GeorgieLauncher", Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e1) {
				try {
					georgieContext = this.createPackageContext("net.telverel.GeorgiePhone", Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e2) {
				}
			}
		}
		SharedPreferences sharedPreferences = (SharedPreferences)georgieContext.getSharedPreferences("GEORGIE_PREFERENCES", Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE);
		alsPreferences = new ALSPreferences(sharedPreferences);
		alsSettings = new ALSSettings(sharedPreferences);
		alsColors = new ALSColors();

		//Get the Preferences which do not change
		colorScheme = alsPreferences.getColorScheme();

		//Set the screen brightness, and wake up the device.
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255.f;
		getWindow().setAttributes(layout);                                                                                                                                             

		//Disable the key guard so that if the phone falls asleep it will not stay asleep
		KeyguardManager.KeyguardLock keyguardLock = ((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(Context.KEYGUARD_SERVICE);
		keyguardLock.disableKeyguard();

		//Set the Window flags
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		//Get the other Preferences
		volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
		mode = alsPreferences.getMode();
		userLevel = alsPreferences.getUserLevel();
		feedbackType = alsPreferences.getFeedbackType();
		noOfButtonsPerPage = alsPreferences.getNoOfButtons();

		//Set the Audo Manager and the Media Volume
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if(!alsPreferences.getVolume().matches("Match Device") && volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);	
		}

		//Set the Vibrator service
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		//Initialise TTS with an onInitListener, we must wait for the init before we can use TTS
		textToSpeech = new TextToSpeech(this, this);

		//Get the resources
		resources = getResources();

		//Get the Image View
		imageView = (ImageView)findViewById(R.id.alsbuttons);

		//Get the Text Views
		btnNoFocus = (TextView)findViewById(R.id.btnNoFocus);
		btn1 = (TextView)findViewById(R.id.btn1);
		btn2 = (TextView)findViewById(R.id.btn2);
		btn3 = (TextView)findViewById(R.id.btn3);
		btn4 = (TextView)findViewById(R.id.btn4);
		btn5 = (TextView)findViewById(R.id.btn5);
		btn6 = (TextView)findViewById(R.id.btn6);
		btn7 = (TextView)findViewById(R.id.btn7);

		//Get the Home Button and set its image and initial content description
		btnHome = (ImageButton)findViewById(R.id.btnHome);
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(getString(R.string.homeButtonSpoken));

		//Get the Previous Button and set its image and initial content description
		btnPrevious = (ImageButton)findViewById(R.id.btnPrevious);
		btnPrevious.setImageResource(R.drawable.ic_previous_white);
		btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));

		//Get the Next Button and set its image and initial content description
		btnNext = (ImageButton)findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription(getString(R.string.nextButtonSpoken));

		//Get the Close Button and set its image and initial content description
		btnClose = (ImageButton)findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(getString(R.string.closeButtonSpoken));
		
		//Set the accessibility level depending on whether the user has enabled accessibility
		isAccessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		if(isAccessibilityEnabled == 0) {
			//Accessibility not enabled
			alsHelper.setAccessibilityLevel(1);
			alsPreferences.savePreferences();
		} else {
			//Check which accessibility services are enabled
			enabledAccessibilityProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			
			//On Android 4.0 or later set the Accessibility level to 3 and the feedback type to Accessibility
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				alsHelper.setAccessibilityLevel(3);
				alsPreferences.setFeedbackType("Accessibility");
				alsPreferences.savePreferences();
			} else {
				alsHelper.setAccessibilityLevel(2);
			}
		}

		//Set the phone
		pageNumber = 0;
		setPhone();

		//Load the home page text buttons
		loadTextButtons();
		setButtons(pageNumber);

		if(feedbackType.equals("Accessibility")) {
			//Add an on click listener to each button
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn1);
				}
			});

			//Add an on click listener to each button
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn2);
				}
			});

			//Add an on click listener to each button
			btn3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn3);
				}
			});

			//Add an on click listener to each button
			btn4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn4);
				}
			});

			//Add an on click listener to each button
			btn5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn5);
				}
			});

			//Add an on click listener to each button
			btn6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn6);
				}
			});

			//Add an on click listener to each button
			btn7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accessibilityButtonPressed(btn7);
				}
			});

			//Setup an on click listener for the home button.
			btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					homePage();
				}
			});

			//Setup an on click listener for the previous button.
			btnPrevious.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					previousPage();
				}
			});

			//Setup an on click listener for the next button.
			btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nextPage();
				}
			});

			//Setup an onClickListener for the close button
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closePage();
				}
			});
		} else {
			//Remove the text button on click listeners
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

			//Remove the on click listeners
			btnHome.setClickable(false);
			btnHome.setLongClickable(false);
			btnPrevious.setClickable(false);
			btnPrevious.setLongClickable(false);
			btnNext.setClickable(false);
			btnNext.setLongClickable(false);
			btnClose.setClickable(false);
			btnClose.setLongClickable(false);

			//Add our own on touch listen for the Image View
			imageView.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View view, MotionEvent event) {
					//Get the action code for the touch event 
					int action = event.getAction();

					//Get the finger's X and Y position on the screen
					int xpos = (int)event.getRawX(), ypos = (int)event.getRawY();

					//Variable to hold the screen position of the Text View
					int [] screenpos = new int[2];

					//Variables to hold the edges of the button
					int x1 = 0, x2 = 0, y1 = 0, y2 = 0;

					//Get the action that was taken, we do this by using a mask to
					//mask of the event string and leave us with only the MOTION_EVENT
					//value
					int motion = action & MotionEvent.ACTION_MASK;

					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);

					//Button 1
					btn1.getLocationOnScreen(screenpos);
					x1 = screenpos[0] + alsSettings.getMargin();
					x2 = screenpos[0] + btn1.getWidth() - alsSettings.getMargin();
					y1 = screenpos[1];
					y2 = screenpos[1] + btn1.getHeight();
					if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = pageNumber * noOfButtonsPerPage + 0;
						if(thisButtonNo < noOfButtons) {
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);
						}
					}

					//Button 2
					if(noOfButtonsPerPage > 1) {
						btn2.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn2.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn2.getHeight();
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 1;
							if(thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn2, thisButtonNo);
							}
						}
					}

					//Button 3
					if(noOfButtonsPerPage > 2) {
						btn3.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn3.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn3.getHeight();
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 2;
							if(thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn3, thisButtonNo);
							}
						}
					}

					//Button 4
					if(noOfButtonsPerPage > 3) {
						btn4.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn4.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn4.getHeight();
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 3;
							if(thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn4, thisButtonNo);
							}
						}
					}

					//Button 5
					if(noOfButtonsPerPage > 4) {
						btn5.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn5.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn5.getHeight();
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 4;
							if(thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn5, thisButtonNo);
							}
						}
					}

					//Button 6
					if(noOfButtonsPerPage > 5) {
						btn6.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn6.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn6.getHeight();
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = pageNumber * noOfButtonsPerPage + 5;
							if(thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn6, thisButtonNo);
							}
						}
					}

					//Button 7
					if(noOfButtonsPerPage > 6) {
						btn7.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btn7.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btn7.getHeight();
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = pageNumber * maxButtonsPerPage + 6;
							if(thisButtonNo < noOfButtons) {
								thisButtonDisplay = buttonDisplay[thisButtonNo];
								thisButtonSpeech = buttonSpoken[thisButtonNo];
								setAllButtonsDeselected();
								setTextButtonSelected(btn7, thisButtonNo);
							}
						}
					}

					//Home
					btnHome.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnHome.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnHome.getHeight();
					if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}

					//Previous
					if(pageNumber > 0) {
						btnPrevious.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btnPrevious.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnPrevious.getHeight();
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					//Next
					if(pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
						btnNext.getLocationOnScreen(screenpos);
						x1 = screenpos[0] + alsSettings.getMargin();
						x2 = screenpos[0] + btnNext.getWidth() - alsSettings.getMargin();
						y1 = screenpos[1];
						y2 = screenpos[1] + btnNext.getHeight();
						if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					//Close
					btnClose.getLocationOnScreen(screenpos);
					x1 = screenpos[0];
					x2 = screenpos[0] + btnClose.getWidth();
					y1 = screenpos[1];
					y2 = screenpos[1] + btnClose.getHeight();
					if(x1 <= xpos && xpos <= x2 && y1 <= ypos && ypos <= y2) {
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}

					//We have identified the button that was pressed, so perform an action
					//according the action (MotionEvent) code
					if(motion == MotionEvent.ACTION_DOWN) {
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						buttonCount = 1;
						downX = xpos;
						downY = ypos;
						if(thisButtonNo > -1) {
							buttonDown(xpos, ypos);
							if(alsPreferences.getFeedbackType().equals("Click")) {
								textToSpeech.addEarcon("clickdown", alsSettings.getPackageName(), R.raw.clickdown);
								textToSpeech.playEarcon("clickdown", 0, null);
							}
						}
					}

					if(motion == MotionEvent.ACTION_POINTER_DOWN) {
						noOfFingers++;
						twoFinger = true;
					}

					if(motion == MotionEvent.ACTION_MOVE 
							&& noOfFingers == 1 
							&& thisButtonNo > -1
							&& thisButtonNo != currentButtonNo) {
						currentButtonNo = thisButtonNo;
						buttonCount++;
						buttonDown(xpos, ypos);
						if(alsPreferences.getFeedbackType().equals("Click")
								&& thisButtonNo > -1) {
							textToSpeech.addEarcon("clickdown", alsSettings.getPackageName(), R.raw.clickdown);
							textToSpeech.playEarcon("clickdown", 1, null);
						}
					}

					if(motion == MotionEvent.ACTION_UP) {
						if(alsPreferences.getFeedbackType().equals("Click") 
								&& thisButtonNo > -1) {
							textToSpeech.addEarcon("clickup", alsSettings.getPackageName(), R.raw.clickup);
							textToSpeech.playEarcon("clickup", 0, null);
						}

						setAllButtonsDeselected();

						//Only a single finger lift activates the button
						if(noOfFingers == 1 && !twoFinger) {
							buttonUp(xpos, ypos);
						}
						buttonCount = 0;
						noOfFingers = 0;
					}

					if(motion == MotionEvent.ACTION_POINTER_UP) {
						noOfFingers--;

						//Swipe down
						if(ypos - downY > alsHelper.getScreenHeight() * alsSettings.getDownSwipePercentage()) {
							previousPage();
						}

						//Swipe up
						else if(downY - ypos > alsHelper.getScreenHeight() * alsSettings.getUpSwipePercentage()) {
							nextPage();
						}
					}

					//If the no button was pressed, reset all the buttons to deselected
					if(thisButtonNo == -1) {
						setAllButtonsDeselected();
					}
					return(true); 
				} 
			});
		}
	}
	
	private void loadTextButtons() {

		//Set the icon size and the font size
		iconSize = alsHelper.getButtonIconSize();
		fontSize = alsHelper.getOptimumFontSize(1, alsPreferences.getNoOfButtons());

		//Create the Typeface
		typeFace = Typeface.createFromAsset(context.getAssets(), alsPreferences.getTypeFace());

		//Set the screenNameSpoken
		screenNameSpoken = getString(R.string.inputDaysOfWeekScreenSpoken);

		//Set the button text and number of buttons
		noOfButtons = 0;

		buttonDisplay[noOfButtons] = getString(R.string.sundayDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.sundaySpoken);
		
		//Get the checked or blank button icon
		Bitmap bitmap;
		if(sunStr.equals(getString(R.string.yesButtonDisplay))) {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.mondayDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.mondaySpoken);
		
		//Get the checked or blank button icon
		if(monStr.equals(getString(R.string.yesButtonDisplay))) {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.tuesdayDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.tuesdaySpoken);
		
		//Get the checked or blank button icon
		if(tueStr.equals(getString(R.string.yesButtonDisplay))) {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.wednesdayDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.wednesdaySpoken);
		
		//Get the checked or blank button icon
		if(wedStr.equals(getString(R.string.yesButtonDisplay))) {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.thursdayDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.thursdaySpoken);
		
		//Get the checked or blank button icon
		if(thuStr.equals(getString(R.string.yesButtonDisplay))) {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.fridayDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.fridaySpoken);
		
		//Get the checked or blank button icon
		if(friStr.equals(getString(R.string.yesButtonDisplay))) {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;

		buttonDisplay[noOfButtons] = getString(R.string.saturdayDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.saturdaySpoken);
		
		//Get the checked or blank button icon
		if(satStr.equals(getString(R.string.yesButtonDisplay))) {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_checked).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		}
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bitmap);
		buttonIcon[noOfButtons].setBounds(0, 0, iconSize, iconSize);
		noOfButtons++;
	}
	
	private void buttonPressed(String buttonDisplay) {
		//Set selected day of week to Yes or No, depending on the buttons current status
		if(buttonDisplay.equals(getString(R.string.sundayDisplay))) {
			if(sunStr.equals(getString(R.string.yesButtonDisplay))) {
				sunStr = getString(R.string.noButtonDisplay);
			} else {
				sunStr = getString(R.string.yesButtonDisplay);
			}
		} 

		if(buttonDisplay.equals(getString(R.string.mondayDisplay))) {
			if(monStr.equals(getString(R.string.yesButtonDisplay))) {
				monStr = getString(R.string.noButtonDisplay);
			} else {
				monStr = getString(R.string.yesButtonDisplay);
			}
		} 

		if(buttonDisplay.equals(getString(R.string.tuesdayDisplay))) {
			if(tueStr.equals(getString(R.string.yesButtonDisplay))) {
				tueStr = getString(R.string.noButtonDisplay);
			} else {
				tueStr = getString(R.string.yesButtonDisplay);
			}
		} 

		if(buttonDisplay.equals(getString(R.string.wednesdayDisplay))) {
			if(wedStr.equals(getString(R.string.yesButtonDisplay))) {
				wedStr = getString(R.string.noButtonDisplay);
			} else {
				wedStr = getString(R.string.yesButtonDisplay);
			}
		} 

		if(buttonDisplay.equals(getString(R.string.thursdayDisplay))) {
			if(thuStr.equals(getString(R.string.yesButtonDisplay))) {
				thuStr = getString(R.string.noButtonDisplay);
			} else {
				thuStr = getString(R.string.yesButtonDisplay);
			}
		} 

		if(buttonDisplay.equals(getString(R.string.fridayDisplay))) {
			if(friStr.equals(getString(R.string.yesButtonDisplay))) {
				friStr = getString(R.string.noButtonDisplay);
			} else {
				friStr = getString(R.string.yesButtonDisplay);
			}
		} 

		if(buttonDisplay.equals(getString(R.string.saturdayDisplay))) {
			if(satStr.equals(getString(R.string.yesButtonDisplay))) {
				satStr = getString(R.string.noButtonDisplay);
			} else {
				satStr = getString(R.string.yesButtonDisplay);
			}
		} 

		refreshPage();
	}

	private void accessibilityButtonPressed(TextView button) {	
		buttonPressed(button.getText().toString()); 
	}
	
	private void georgieButtonPressed(String button) {
		buttonPressed(button);
	}

	private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Do nothing, we override this method just to disable accessibility
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//Pass the key event on, but always report it as handled
		super.dispatchKeyEvent(event);
		return true;
	}

	@Override
	public boolean onKeyLongPress (int keyCode, KeyEvent event) { 
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_HOME) {
			//Override the home KEYCODE_HOME key
			handled = true;
		} else {
			handled = super.onKeyLongPress(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean stopPropagation = true;
		//Disable the Search button and the Volume buttons
		if(keyCode == KeyEvent.KEYCODE_SEARCH 
				&& event.getRepeatCount() == 0) {
			stopPropagation = true;
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP 
				&& event.getRepeatCount() == 0) {
			stopPropagation = true;
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN 
				&& event.getRepeatCount() == 0) {
			stopPropagation = true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getRepeatCount() == 0) {
			closePage();
		} else {
			stopPropagation = super.onKeyDown(keyCode, event);
		}
		return stopPropagation;
	}

	private void refreshPage() {
		loadTextButtons();
		setPhone();
		setButtons(pageNumber);
		setAllButtonsDeselected();
	}
	
	private static void setPhone() {
		colorScheme = alsPreferences.getColorScheme();
		if(alsPreferences.getBrightness().equals("Off")) {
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

		//Set the screen brightness, and wake up the device.
		WindowManager.LayoutParams layout = window.getAttributes();
		layout.screenBrightness = alsSettings.getBrightnessLevel(alsPreferences.getBrightness()) / 255.f;
		window.setAttributes(layout);

		//Set the other preferences that can be altered in the background
		volume = alsSettings.getVolumeLevel(alsPreferences.getVolume());
		mode = alsPreferences.getMode();
		userLevel = alsPreferences.getUserLevel();
		feedbackType = alsPreferences.getFeedbackType();

		//Only change the volume of the media stream, if the user has changed the
		//setting from Georgie's default level
		if(!(alsPreferences.getVolume().matches("Match Device")) && volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);	
		}

		//Set the background
		if(deselectedBackground == 0) {
			String backgroundImage = alsPreferences.getBackgroundImage();
			if(backgroundImage != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImage);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
				imageView.setBackgroundDrawable(bitmapDrawable);
			}
		} else {
			imageView.setBackgroundColor(Color.BLACK);
		}
	}

	private void setButtons(int pageNo) {

		//Show each button that has an entry on this page, hide the rest

		//Button 1
		if(noOfButtonsPerPage > 0) {
			if((noOfButtonsPerPage * pageNo) + 0 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn1, (noOfButtonsPerPage * pageNo) + 0);
				btn1.setVisibility(View.VISIBLE);
			} else {
				btn1.setVisibility(View.INVISIBLE);
			}
		} else {
			btn1.setVisibility(View.GONE);
		}

		//Button 2
		if(noOfButtonsPerPage > 1) {
			if((noOfButtonsPerPage * pageNo) + 1 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn2, (noOfButtonsPerPage * pageNo) + 1);
				btn2.setVisibility(View.VISIBLE);
			} else {
				btn2.setVisibility(View.INVISIBLE);
			}
		} else {
			btn2.setVisibility(View.GONE);
		}

		//Button 3
		if(noOfButtonsPerPage > 2) {
			if((noOfButtonsPerPage * pageNo) + 2 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn3, (noOfButtonsPerPage * pageNo) + 2);
				btn3.setVisibility(View.VISIBLE);
			} else {
				btn3.setVisibility(View.INVISIBLE);
			}
		} else {
			btn3.setVisibility(View.GONE);
		}

		//Button 4
		if(noOfButtonsPerPage > 3) {
			if((noOfButtonsPerPage * pageNo) + 3 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn4, (noOfButtonsPerPage * pageNo) + 3);
				btn4.setVisibility(View.VISIBLE);
			} else {
				btn4.setVisibility(View.INVISIBLE);
			}
		} else {
			btn4.setVisibility(View.GONE);
		}

		//Button 5
		if(noOfButtonsPerPage > 4) {
			if((noOfButtonsPerPage * pageNo) + 4 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn5, (noOfButtonsPerPage * pageNo) + 4);
				btn5.setVisibility(View.VISIBLE);
			} else {
				btn5.setVisibility(View.INVISIBLE);
			}
		} else {
			btn5.setVisibility(View.GONE);
		}

		//Button 6
		if(noOfButtonsPerPage > 5) {
			if((noOfButtonsPerPage * pageNo) + 5 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn6, (noOfButtonsPerPage * pageNo) + 5);
				btn6.setVisibility(View.VISIBLE);
			} else {
				btn6.setVisibility(View.INVISIBLE);
			}
		} else {
			btn6.setVisibility(View.GONE);
		}

		//Button 7
		if(noOfButtonsPerPage > 6) {
			if((noOfButtonsPerPage * pageNo) + 6 < noOfButtons && !alsPreferences.getBrightness().equals("Off")) {
				setTextButtonDeselected(btn7, (noOfButtonsPerPage * pageNo) + 6);
				btn7.setVisibility(View.VISIBLE);
			} else {
				btn7.setVisibility(View.INVISIBLE);
			}
		} else {
			btn7.setVisibility(View.GONE);
		}

		//Home button
		setHomeButton();

		//Previous button buttons
		setPreviousButton(btnPrevious, pageNo);

		//Next button
		setNextButton(btnNext, pageNo);

		//Close button
		setCloseButton();

		btnNoFocus.requestFocus();
	}

	private void setTextButtonSelected(TextView button, int buttonNo) {
		if(buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(selectedTextColor);
			button.setBackgroundColor(selectedBackground);
			if(alsPreferences.getShowIcons()) {
				buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
				if(alsPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				} else {
					//If we are using Arabic (configured for 'AE') then we will position the icon on the right side 
					if(alsHelper.getConfiguredForCountry().equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					}
				}
			} else {
				button.setGravity(Gravity.CENTER);
			}
			if(colorScheme == 0) {
				//Set the selected Button
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if(colorScheme == 5) {
				//Set the selected Button
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if(colorScheme == 15) {
				//Set the selected Button
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);	
			} else if(colorScheme == 16) {
				//Set the selected Button
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if(colorScheme == 17) {
				//Set the selected Button
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if(colorScheme == 18) {
				//Set the selected Button
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else if(colorScheme == 19) {
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
				button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);
			} else {
				button.setPadding(2,0,0,0);
				button.getBackground().setColorFilter(selectedBackground, PorterDuffMode);
			}
		}
	}

	private void setTextButtonDeselected(TextView button, int buttonNo) {
		if(buttonNo < noOfButtons) {
			button.setText(buttonDisplay[buttonNo]);
			button.setContentDescription(buttonSpoken[buttonNo]);
			button.setTypeface(typeFace);
			button.setTextSize(fontSize);
			button.setTextColor(deselectedTextColor);
			button.setBackgroundColor(deselectedBackground);
			if(alsPreferences.getShowIcons()) {
				buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);
				if(alsPreferences.getNoOfButtons() < 3) {
					button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
					button.setGravity(Gravity.CENTER);
				} else {
					//If we are using Arabic (configured for 'AE') then we will position the icon on the right side 
					if(alsHelper.getConfiguredForCountry().equals("AE")) {
						button.setCompoundDrawables(null, null, buttonIcon[buttonNo], null);
						button.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
					} else {
						button.setCompoundDrawables(buttonIcon[buttonNo], null, null, null);
						button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					}
				}
			} else {
				button.setGravity(Gravity.CENTER);
			}
			if(colorScheme == 0) {
				//Set the deselected Button
				PorterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			} else if(colorScheme == 5) {
				//Set the deselected Button
				PorterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			} else if(colorScheme == 15) {
				//Set the deselected Button
				PorterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			} else if(colorScheme == 16) {
				//Set the deselected Button
				PorterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			} else if(colorScheme == 17) {
				//Set the deselected Button
				PorterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			} else if(colorScheme == 18) {
				//Set the deselected Button
				PorterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			} else if(colorScheme == 19) {
				//Set the deselected Button
				PorterDuffMode = PorterDuff.Mode.DST;
				button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			} else {
				button.setPadding(2,0,0,0);
				button.getBackground().setColorFilter(deselectedBackground, PorterDuffMode);
			}
		}
	}

	private void setAllButtonsDeselected() {
		setTextButtonDeselected(btn1, (pageNumber * noOfButtonsPerPage) + 0);
		setTextButtonDeselected(btn2, (pageNumber * noOfButtonsPerPage) + 1);
		setTextButtonDeselected(btn3, (pageNumber * noOfButtonsPerPage) + 2);
		setTextButtonDeselected(btn4, (pageNumber * noOfButtonsPerPage) + 3);
		setTextButtonDeselected(btn5, (pageNumber * noOfButtonsPerPage) + 4);
		setTextButtonDeselected(btn6, (pageNumber * noOfButtonsPerPage) + 5);
		setTextButtonDeselected(btn7, (pageNumber * noOfButtonsPerPage) + 6);
	}

	private void setHomeButton() {
		if(alsPreferences.getBrightness().equals("Off")) {
			btnHome.setVisibility(View.INVISIBLE);
		} else {
			btnHome.setVisibility(View.VISIBLE);
		}
	}

	private void setPreviousButton(ImageButton imageButton, int pageNo) {
		if(pageNo == 0 || alsPreferences.getBrightness().equals("Off")) {
			btnPrevious.setVisibility(View.INVISIBLE);
		} else {
			btnPrevious.setVisibility(View.VISIBLE);
		}
	}

	private void setNextButton(ImageButton imageButton, int pageNo) {
		if(pageNo == (noOfButtons - 1) / noOfButtonsPerPage || alsPreferences.getBrightness().equals("Off")) {
			btnNext.setVisibility(View.INVISIBLE);
		} else {
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	private void setCloseButton() {
		if(alsPreferences.getBrightness().equals("Off")) {
			btnClose.setVisibility(View.INVISIBLE);
		} else {
			btnClose.setVisibility(View.VISIBLE);
		}
	}

	public void buttonDown(float X, float Y) {
		Boolean buttonPressedTimer = false;

		//Set the time when the button was pressed
		buttonDownTime = Calendar.getInstance();

		//Set speechFinishedTime to null, once the speech is finished we will know the
		//number of milliseconds that have passed since the speech finished
		speechFinishedTime = null;

		//Remember where the finger went down
		downX= X;  
		downY = Y;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
		if(feedbackType.equals("Speech")) {
			if(textToSpeech != null) {
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, params);
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
		} else if(feedbackType.equals("Accessibility")) {
			//No speech required for Accessibility, the speechFinishedTime is needed 
			//for a calculation in buttonUp()
			speechFinishedTime = Calendar.getInstance();
		} else {
			//For any other feedback type start a button press timer so that we can give
			//feedback if the finger is still down after the activation period
			speechFinishedTime = Calendar.getInstance();
			buttonPressedTimer = true;
		}
		if(buttonPressedTimer) {
			runButtonPressTimer();
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		speechFinishedTime = Calendar.getInstance();
		runButtonPressTimer();
	}

	private void runButtonPressTimer() {
		if(alsButtonPressTimer != null) {
			if(alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING) {
				alsButtonPressTimer.cancel(true); 
			}
		}
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute(new String[]{});
	}

	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			Calendar now = Calendar.getInstance();
			if(speechFinishedTime != null 
					&& thisButtonNo != -1
					&& result == 1 
					&& noOfFingers == 1 
					&& now.getTimeInMillis() - speechFinishedTime.getTimeInMillis() >= alsSettings.getActivationPeriod(alsPreferences.getSpeed())
					&& !feedbackType.equals("None")) {
				//Button Vibration
				if(feedbackType.equals("Vibrate")) {
					if(vibrator != null) {
						vibrator.vibrate(alsSettings.getVibrationDuration());
					}
				}
				
				//Feedback Type Sound
				if(feedbackType.equals("Speech") 
						|| feedbackType.equals("Beep")) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
				}
			}
		}

		@Override
		protected Integer doInBackground(String... strings) {
			try {  
				Thread.sleep(alsSettings.getActivationPeriod(alsPreferences.getSpeed())); 
			} catch(InterruptedException e) {
				return 0;
			}
			return 1;
		}
	}

	private void buttonUp(float X, float Y) {  
		buttonUpTime = Calendar.getInstance();

		//Activate the button if the feedback type is Click or None, or if the user
		//lets go after the activation period
		if(speechFinishedTime != null) {
			if(feedbackType.equals("Click")
					|| feedbackType.equals("None")
					|| buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > alsSettings.getActivationPeriod(alsPreferences.getSpeed())) {
				//Home
				if(thisButtonNo == 1000) {
					homePage();
				}

				//Previous
				else if(thisButtonNo == 1001) {
					previousPage();
				}

				//Next
				else if(thisButtonNo == 1002) {
					nextPage();
				}

				//Close Page
				else if(thisButtonNo == 1003) {
					closePage();
				}

				//Everything else
				else {
					georgieButtonPressed(thisButtonDisplay);
				}
			}

			//Reset up, down and speechFinished times
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			speechFinishedTime = null;
		}
	}

	private void homePage() {
		//Find the Georgie Phone home screen home package name
		PackageManager packageManager = getPackageManager();
		Intent homeIntent = null;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);                
		ResolveInfo[] homeAppsArray = new ResolveInfo[0];
		List<ResolveInfo> homeAppsList = packageManager.queryIntentActivities(intent, 0);
		ResolveInfo[] homeAppsArray1 = homeAppsList.toArray(homeAppsArray);
		for(int i = 0; i < homeAppsArray1.length; i++) {
			ActivityInfo activityInfo = homeAppsArray1[i].activityInfo;

			if(activityInfo.packageName.equals("net.telverel.GeorgiePhone")) {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				homeIntent = intent;
				break; 
			} 

			if(activityInfo.packageName.equals("net.telverel.GeorgieLite")) {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				homeIntent = intent;
				break; 
			}

			if(activityInfo.packageName.equals("net.telverel.GeorgieLauncher")) {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				homeIntent = intent;
				break; 
			}
		}

		//Start the Georgie Home Screen
		if(homeIntent != null) {
			startActivity(homeIntent);
		}
		finish();
	}
	
	public void previousPage() {
		if(pageNumber > 0) {
			pageNumber--;
			lastPageNumber = pageNumber;
			buttonDownTime = Calendar.getInstance();
			buttonUpTime = Calendar.getInstance();
			alsHelper.newSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + (((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)));
			setButtons(pageNumber);
		}
	}

	public void nextPage() {
		if(pageNumber < (noOfButtons - 1) / noOfButtonsPerPage) {
			pageNumber++;
			lastPageNumber = pageNumber;
			buttonDownTime = Calendar.getInstance();
			buttonUpTime = Calendar.getInstance();
			alsHelper.newSpeech(textToSpeech, screenNameSpoken + " " + (pageNumber + 1) + " " + getString(R.string.ofSpoken) + " " + (((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage)));
			setButtons(pageNumber);
		}
	}
	
	private void closePage() {
		//Create the Intent to return the day settings to the calling activity
		Intent i = new Intent();
		
		//Add Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday to the Intent
		if(sunStr.equals(getString(R.string.yesButtonDisplay))) {
			i.putExtra("sunStr", getString(R.string.yesButtonDisplay));
		} else {
			i.putExtra("sunStr", getString(R.string.noButtonDisplay));
		}
		if(monStr.equals(getString(R.string.yesButtonDisplay))) {
			i.putExtra("monStr", getString(R.string.yesButtonDisplay));
		} else {
			i.putExtra("monStr", getString(R.string.noButtonDisplay));
		}
		if(tueStr.equals(getString(R.string.yesButtonDisplay))) {
			i.putExtra("tueStr", getString(R.string.yesButtonDisplay));
		} else {
			i.putExtra("tueStr", getString(R.string.noButtonDisplay));
		}
		if(wedStr.equals(getString(R.string.yesButtonDisplay))) {
			i.putExtra("wedStr", getString(R.string.yesButtonDisplay));
		} else {
			i.putExtra("wedStr", getString(R.string.noButtonDisplay));
		}
		if(thuStr.equals(getString(R.string.yesButtonDisplay))) {
			i.putExtra("thuStr", getString(R.string.yesButtonDisplay));
		} else {
			i.putExtra("thuStr", getString(R.string.noButtonDisplay));
		}
		if(friStr.equals(getString(R.string.yesButtonDisplay))) {
			i.putExtra("friStr", getString(R.string.yesButtonDisplay));
		} else {
			i.putExtra("friStr", getString(R.string.noButtonDisplay));
		}
		if(satStr.equals(getString(R.string.yesButtonDisplay))) {
			i.putExtra("satStr", getString(R.string.yesButtonDisplay));
		} else {
			i.putExtra("satStr", getString(R.string.noButtonDisplay));
		}

		//Set the result code to OK and return the Intent
		setResult(RESULT_OK, i);
		
		//Close the page to return to the calling activity
		finish();
	}

	@Override
	public void onStart() { 
		//Called just before the activity becomes visible to the user
		super.onStart();
	}

	@Override
	public void onRestart() {
		//Called after the activity has been stopped, just prior to it being started again
		super.onRestart();
	}

	//Override the resume phone method
	@Override
	public void onResume() { 
		//Called just before the activity starts interacting with the user, at this point
		//the activity is at the top of the activity stack, and has user input focus
		super.onResume();

		pageNumber = 0;
		setPhone();
		loadTextButtons();
		setButtons(pageNumber);
	}

	@Override
	public void onPause() {
		//Called when the system is about to start resuming another activity
		super.onPause();
	}

	@Override
	public void onStop() {
		//Called when the activity is no longer visible to the user
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Called when the activity is finally finished
		if(textToSpeech != null) {
			textToSpeech.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) { 
		//Called when we return from an activity started with startActivityForResult
		if(requestCode == RESULT_CHECK_TTS_DATA) {
			//If no Text to Speech data is installed, we check the result code and start an activity
			//if the result code is not TTS data installed to install TTS
			if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				//Initialise TTS with an onInitListener, we must wait for the init before we can use TTS
				if(textToSpeech != null) {
					textToSpeech.shutdown();
				}
				textToSpeech = new TextToSpeech(this, this);
			} else {
				//Create an activity to start the TSS install activity
				Intent installTTSIntent = new Intent();
				installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		} else {
			//Reinitialise TTS and the phone settings on return to this activity
			if(textToSpeech != null) {
				textToSpeech.shutdown();
			}
			textToSpeech = new TextToSpeech(this, this);

			//New phone
			pageNumber = lastPageNumber;
			setPhone();

			//Set the buttons out new phone screen
			setButtons(pageNumber);

			//Call the custom callback for the phone activity
			onActivityResultCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void onInit(int status) {
		//Now that the TTS is initialised we speak the name of this page
		alsHelper.newSpeech(textToSpeech, screenNameSpoken);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setPhone();

		//Redraw the buttons
		setButtons(pageNumber);
	}
}
