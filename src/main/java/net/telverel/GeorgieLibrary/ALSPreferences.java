/*
 * Keeps the app's user settings in static fields and mirrors them to an Android SharedPreferences
 * store under string keys. The constructor binds the store. loadPreferences then copies each
 * stored value, or a fixed default, into the fields and writes the full set straight back.
 * loadInitialPreferences overlays values from a provision.xml file on external storage and saves
 * again. Getters and setters touch only the in-memory fields, and nothing reaches storage until
 * savePreferences runs. Because all state is static, whichever SharedPreferences was bound last,
 * through the constructor or copyPreferences, receives every later save.
 */
package net.telverel.GeorgieLibrary;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Holds all the preference settings available.  
 */
public class ALSPreferences
{	
	/**
	 * loadPreferences and savePreferences both dereference this, so the constructor or
	 * copyPreferences must set it before either is called, or they throw NullPointerException.
	 */
	private static SharedPreferences sharedPreferences=null;

	public static final String PREFERENCES="ALSDEVICES";
	private static final String UserProfileIDKey="UserProfileID";
	private static int userProfileID=-1;
	private static final String UserProfileStatusKey="UserProfileStatus";
	/**
	 * The PROVISIONED_* codes are what userProfileStatus holds, and what a provision.xml
	 * "provisioned" entry must contain as a decimal number, e.g. "3" for PROVISIONED_EXPIRED.
	 */
	static public final int PROVISIONED_NO=0;
	static public final int PROVISIONED_YES=1;
	static public final int PROVISIONED_EVALUATION=2;
	static public final int PROVISIONED_EXPIRED=3;
	static public final int PROVISIONED_CANCELLED=4;
	static public final int PROVISIONED_LOCKED=5;
	private static int userProfileStatus=PROVISIONED_YES;
	private static final String VersionCodeKey="VersionCode";
	private static String versionCode="";
	private static final String VersionNameKey="VersionName";
	private static String versionName="";
	private static final String ExpiryKey="Expiry";
	/**
	 * expiry is not among the values loadPreferences and savePreferences handle, so a value set
	 * here lives only in memory for the life of the process.
	 */
	private static long expiry=0;
	private static final String TutorialStatusKey="TutorialStatus";
	public static final String TUTORIAL_UNSEEN="Unseen";
	public static final String TUTORIAL_SEEN="Seen";
	public static final String TUTORIAL_DISMISSED="Dismissed";
	public static final String TUTORIAL_POSTPONED="Postponed";		
	private static String tutorialStatus=TUTORIAL_UNSEEN;
	private static final String PhoneNumberKey="PhoneNumber";
	private static String phoneNumber="";
	private static final String IMEIKey="IMEI";
	private static String IMEI="";
	private static final String IMSIKey="IMSI";
	private static String IMSI="";
	private static final String NicknameKey="Nickname";
	private static String nickname="";
	private static final String GmailAddressKey="GmailAddress";
	private static String gmailAddress="";
	private static final String GmailPasswordKey="GmailPassword";
	private static String gmailPassword="";
	private static final String EmailAddressKey="EmailAddress";
	private static String emailAddress="";
	private static final String EmailPasswordKey="EmailPassword";
	private static String emailPassword="";
	private final static String emailTypeKey="emailType";
	public static int EMAIL_TYPE_IMAP=1;
	public static int EMAIL_TYPE_POP3=2;
	public static int EMAIL_TYPE_EXCHANGE=3;	
    /**
     * Like expiry, emailType is neither loaded nor saved, and it starts at 0, which matches none
     * of the EMAIL_TYPE_* values. Those values are public and non-final, so code elsewhere can
     * reassign them.
     */
    private static int emailType=0;

    public static final String UserLevelKey = "UserLevel";
    public static final String USER_LEVEL_BEGINNER = "Beginner";
    public static final String USER_LEVEL_INTERMEDIATE = "Intermediate";
    public static final String USER_LEVEL_STANDARD = "Standard";
    public static final String USER_LEVEL_ADVANCED = "Advanced";
    public static final String USER_LEVEL_EXPERT = "Expert";
    public static final String USER_LEVEL_BASIC = "Basic";
    public static final String USER_LEVEL_POWER_USER = "Power User";
    public static final String USER_LEVEL_5_BUTTONS = "5 Buttons";
    /**
     * userLevel and mode are public and non-final, so code can assign them directly and bypass the
     * setters; either way nothing is persisted until savePreferences.
     */
    public static String userLevel=USER_LEVEL_STANDARD;

    public static final String ModeKey="Mode";
    
    public static final String MODE_ADVANCED="Advanced";
	public static final String MODE_SIMPLE="Simple";
	public static final String MODE_MAINTENANCE="Maintenance";
	public static final String MODE_RESTRICTED="Restricted";
	public static final String MODE_DERESTRICTED="Derestricted";

	public static String mode=MODE_RESTRICTED;
	
	public static int colorScheme=0;
	public static final String ColorSchemeKey="ColorScheme";
	
	public static final String FEEDBACK_BEEP="Beep";
	public static final String FEEDBACK_CLICK="Click";
	public static final String FEEDBACK_VIBRATE="Vibrate";
	public static final String FEEDBACK_SPEECH="Speech";
	public static final String FEEDBACK_NONE="None";
	public static final String FEEDBACK_ACCESSIBILITY="Accessibility";
	private static final String FeedbackTypeKey="FeedbackType";
	private static String feedbackType=FEEDBACK_CLICK;
	
	/**
	 * Values are stored as these display strings rather than as indexes, so editing a constant's
	 * text leaves earlier saved values matching no constant. Some text is shared across groups:
	 * "Match Device" is both VOLUME_MATCH_DEVICE and SCREEN_MATCH_DEVICE, and "Advanced" is both a
	 * user level and a mode, so a string alone does not identify its group.
	 */
	public static final String VOLUME_MATCH_DEVICE="Match Device";
	public static final String VOLUME_MAXIMUM="Maximum";
	public static final String VOLUME_LOUD="Loud";
	public static final String VOLUME_MEDIUM="Medium";
	public static final String VOLUME_QUIET="Quiet";
	public static final String VOLUME_MUTE="Mute";
	private static final String VolumeKey="Volume";
	public static String volume=VOLUME_MATCH_DEVICE;
	
	public static final String SCREEN_MATCH_DEVICE="Match Device";
	public static final String SCREEN_MAXIMUM="Maximum";
	public static final String SCREEN_BRIGHT="Bright";
	public static final String SCREEN_MEDIUM="Medium";
	public static final String SCREEN_DIM="Dim";
	public static final String SCREEN_OFF="Off";
	private static final String ScreenBrightnessKey="ScreenBrightness";
	private static String screenBrightness=SCREEN_MATCH_DEVICE;

	public static final String HEARTBEAT_ON="On";
	public static final String HEARTBEAT_OFF="Off";
	private static final String HeartbeatKey="Heartbeat";
	private static String heartbeat=HEARTBEAT_ON;

	public static final String UNITS_METRIC="Metric";
	public static final String UNITS_IMPERIAL="Imperial";
	private static final String UnitsKey="Units";
	private static String units=UNITS_METRIC;
	
	private static final String SpeedKey="Speed";
	public static final String SPEED_FAST="Fast";
	public static final String SPEED_MEDIUM="Medium";
	public static final String SPEED_NORMAL="Normal";
	public static final String SPEED_SLOW="Slow";
	public static final String SPEED_VERY_FAST="Very Fast";
	public static final String SPEED_VERY_SLOW="Very Slow";
	private static String speed=SPEED_NORMAL;
	
	private static final String InputKey="Input";
	/**
	 * The QWERTY and ABC constants hold the texts "Press and Hold" and "Single Tap", so saved
	 * input values carry those labels, not the constant names.
	 */
	public static final String INPUT_QWERTY_KEYBOARD="Press and Hold";
	public static final String INPUT_ABC_KEYBOARD="Single Tap";
	public static final String INPUT_BRAILLE="Braille";
	public static final String INPUT_VOICE_RECOGNITION="Voice";
	private static String input=INPUT_VOICE_RECOGNITION;
	
	private static final String OutputKey="Output";
	public static final String OUTPUT_BRAILLE="Braille";
	public static final String OUTPUT_SPOKEN="Spoken";
	public static final String OUTPUT_VISUAL="Visual";
	private static String output=OUTPUT_SPOKEN;
	
	private static final String NotifyPhoneCallKey="Notify Phone Call";
	public static final String YES="Yes";
	public static final String NO="No";
	private static String notifyPhoneCall=NO;
	
	private static final String NotifyTextMessageKey="Notify Text Message";
	private static String notifyTextMessage=NO;
	
	private static final String TaxiPreferencesKey="TaxiPreferences";
	public static final String TAXI_ALL="All";
	public static final String TAXI_WHEELCHAIR="Wheelchair";
	private static String taxiPreferences=TAXI_ALL;
	
	private static final String OCROutputKey="OCROutput";
	public static final String OCR_OUTPUT_BRAILLE="Braille";
	public static final String OCR_OUTPUT_SPOKEN="Spoken";
	public static final String OCR_OUTPUT_VISUAL="Visual";
	private static String ocrOutput=OCR_OUTPUT_VISUAL;
	
	private static final String TextSizeKey="TextSize";
	public static final String TEXT_SMALLEST="Smallest";
	public static final String TEXT_SMALLER="Smaller";
	public static final String TEXT_NORMAL="Normal";
	public static final String TEXT_BIGGER="Bigger";
	public static final String TEXT_BIGGEST="Biggest";
	private static String textSize=TEXT_NORMAL;
	private static final String TextColorKey="TextColor";
	public static final String TEXT_DEFAULT="Default";
	public static final String TEXT_BLACK_WHITE="Black White";
	public static final String TEXT_WHITE_BLACK="White Black";
	public static final String TEXT_BLUE_YELLOW="Blue Yellow";
	public static final String TEXT_YELLOW_BLUE="Yellow Blue";
	private static String textColor=TEXT_DEFAULT;
	
	private static final String BackgroundImageKey="BackgroundImage";
	/**
	 * Only a file name; this class never opens it, and loadPreferences falls back to the same name
	 * when the key is missing.
	 */
	private static String backgroundImage="background.png";
	
	private static final String MagnifierZoomKey="MagnifierZoom";
	private static int magnifierZoom=0;
	private static final String MagnifierEffectKey="MagnifierEffect";
	private static String magnifierEffect="";
	
	private static final String NoOfButtonsKey="NoOfButtons";
	/**
	 * No range check is made on the button count, so any int passed to setNoOfButtons is saved as
	 * given.
	 */
	private static int noOfButtons=5;
	private static final String ShowIconsKey="ShowIcons";
	private static boolean showIcons=false;
	
	/**
	 * The TYPEFACE_* paths are public and non-final. getTypeFace compares against TYPEFACE_DEFAULT
	 * at call time, so reassigning it changes which stored value maps to null.
	 */
	public static String TYPEFACE_DEFAULT="";
	public static String TYPEFACE_BLINDVI="fonts/TiresiasBold.ttf";
	public static String TYPEFACE_DYSLEXIA="fonts/OpenDyslexic-Bold.otf";
	private static final String TypeFaceKey="TypeFace";
	private static String typeFace=TYPEFACE_BLINDVI;
	
	private static final String ContactsLocalKey="ContactsLocal";
	private static String contactsLocal=YES;
	private static final String ContactsFromWebKey="ContactsFromWeb";
	private static String contactsFromWeb=NO;
	private static final String ContactsFromPhoneKey="ContactsFromPhone";
	private static String contactsFromPhone=NO;
	private static final String ContactsFromSIMKey="ContactsFromSIM";
	private static String contactsFromSIM=NO;
	public static String CONTACTS_NATURAL_ORDER="Natural";
	public static String CONTACTS_ALPHABETICAL="Alphabetical";
	private static final String ContactsOrderKey="ContactsOrder";
	private static String contactsOrder=CONTACTS_NATURAL_ORDER;
	
	private static final String SpeakPersonalPlacesKey="SpeakPersonalPlaces";
	private static String speakPersonalPlaces=YES;
	private static final String SpeakPublicPlacesKey="SpeakPublicPlaces";
	private static String speakPublicPlaces=YES;
	private static final String SpeakAddressesKey="SpeakAddresses";
	private static String speakAddresses=YES;
	

	/**
	 * The instance carries no state of its own. Constructing it rebinds the shared static store
	 * and reloads every field, so a second construction with another SharedPreferences sends all
	 * later saves to that store.
	 */
	public ALSPreferences(SharedPreferences s)
	{
		// Makes sure a Georgie directory exists on external storage. The boolean result of mkdirs
		// is not checked, so a failure here passes silently and construction continues.
		File file=new File(Environment.getExternalStorageDirectory().toString()+"/Georgie/");
		if (!file.exists())
			file.mkdirs();
		
		sharedPreferences=s;
		// Order matters: loadPreferences first fills every field from storage, then
		// loadInitialPreferences lets provision.xml override the status, phone number and user
		// level before saving. Reversed, the stored values would overwrite the provisioned ones.
		loadPreferences();	
		loadInitialPreferences();		
	}
	
	/**
	 * Each setter below only assigns its static field, with no validation and no write to storage.
	 * Call savePreferences afterwards, or the change is lost when the process ends and is reverted
	 * by the next loadPreferences.
	 */
	public static void setUserProfileID(int u)
		{userProfileID=u;}
	public static int getUserProfileID()
		{return userProfileID;}
	public static void setUserProfileStatus(int u)
		{userProfileStatus=u;}
	public static int getUserProfileStatus()
		{return userProfileStatus;}
	public static void setVersionCode(String v)
		{versionCode=v;}
	public static String getVersionCode()
		{return versionCode;}
	public static void setVersionName(String v)
		{versionName=v;}
	public static String getVersionName()
		{return versionName;}
	public static void setExpiry(long e)
		{expiry=e;}
	public static long getExpiry()
		{return expiry;}
	public static void setTutorialStatus(String t)
		{tutorialStatus=t;}
	public static String getTutorialStatus()
		{return tutorialStatus;}
	public static void setPhoneNumber(String s){phoneNumber=s;}
	public static String getPhoneNumber(){return phoneNumber;}
	public static void setIMEI(String s){IMEI=s;}
	public static String getIMEI(){return IMEI;}
	public static void setIMSI(String s){IMSI=s;}
	public static String getIMSI(){return IMSI;}
	public static void setNickname(String n){nickname=n;}
	public static String getNickname(){return nickname;}
	public static void setGmailAddress(String g){gmailAddress=g;}
	public static String getGmailAddress(){return gmailAddress;}
	public static void setGmailPassword(String g){gmailPassword=g;}
	public static String getGmailPassword(){return gmailPassword;}
	public static void setEmaiLAddress(String e){emailAddress=e;}
	public static String getEmailAddress(){return emailAddress;}
	public static void setEmailPassword(String e){emailPassword=e;}
	public static String getEmailPassword(){return emailPassword;}
	public static void setEmailType(int n){emailType=n;}
	public static int getEmailType(){return emailType;}
	public static void setUserLevel(String level) {userLevel = level;}
	public static String getUserLevel() {return userLevel;}
	public static void setMode(String a) {mode = a;}
	public static String getMode() {return mode;}	
	public static void setColorScheme(int c) {colorScheme = c;}
	public static int getColorScheme() {return colorScheme;}
	public static void setFeedbackType(String f) {feedbackType = f;}
	public static String getFeedbackType() {return feedbackType;}
	public static void setVolume(String v) {volume = v;}
	public static String getVolume() {return volume;}
	public static void setBrightness(String b) {screenBrightness = b;}
	public static String getBrightness() {return screenBrightness;}
	public static void setHeartbeat(String h) {heartbeat = h;}
	public static String getHeartbeat() {return heartbeat;}
	public static void setUnits(String u) {units = u;}
	public static String getUnits() {return units;}
	public static void setSpeed(String s) {speed = s;}
	public static String getSpeed() {return speed;}
	public static void setInput(String i) {input = i;}
	public static String getInput() {return input;}
	public static void setOutput(String o) {output = o;}
	public static String getOutput() {return output;}
	public static void setNotifyPhoneCall(String d) {notifyPhoneCall = d;}
	public static void setNotifyTextMessage(String s) {notifyTextMessage = s;}
	public static String getNotifyPhoneCall() {return notifyPhoneCall;}
	public static String getNotifyTextMessage() {return notifyTextMessage;}
	public static void setTaxiPreferences(String t) {taxiPreferences = t;}
	public static String getTaxiPreferences() {return taxiPreferences;}
	public static void setOCROutput(String ocr) {ocrOutput=ocr;}
	public static String getOCROutput() {return ocrOutput;}
	public static void setTextSize(String ts) {textSize=ts;}
	public static String getTextSize() {return textSize;}
	public static void setTextColor(String tc) {textColor=tc;}
	public static String getTextColor() {return textColor;}
	public static void setBackgroundImage(String bi) {backgroundImage=bi;}
	public static String getBackgroundImage() {return backgroundImage;}
	public static void setMagnifierZoom(int mz) {magnifierZoom=mz;}
	public static int getMagnifierZoom() {return magnifierZoom;}
	public static void setMagnifierEffect(String me) {magnifierEffect=me;}
	public static String getMagnifierEffect() {return magnifierEffect;}
	public static void setNoOfButtons(int nob){noOfButtons=nob;}
	public static int getNoOfButtons(){return noOfButtons;}
	public static void setShowIcons(boolean s){showIcons=s;}
	public static boolean getShowIcons(){return showIcons;}
	public static void setTypeFace(String t){typeFace=t;}
	/**
	 * Returns null instead of the TYPEFACE_DEFAULT value, so callers see "no custom font" as null;
	 * any other value, e.g. "fonts/TiresiasBold.ttf", is returned unchanged. A null typeFace,
	 * reachable through setTypeFace(null), throws NullPointerException here.
	 */
	public static String getTypeFace(){if (typeFace.equals(TYPEFACE_DEFAULT)) return null; else return typeFace;}
	public static void setContactsLocal(String c){contactsLocal=c;}
	public static String getContactsLocal(){return contactsLocal;}
	public static void setContactsFromWeb(String c){contactsFromWeb=c;}
	public static String getContactsFromWeb(){return contactsFromWeb;}
	public static void setContactsFromPhone(String c){contactsFromPhone=c;}
	public static String getContactsFromPhone(){return contactsFromPhone;}
	public static void setContactsFromSIM(String s){contactsFromSIM=s;}
	public static String getContactsFromSIM(){return contactsFromSIM;}
	public static void setContactsOrder(String o){contactsOrder=o;}
	public static String getContactsOrder(){return contactsOrder;}
	public static void setSpeakPersonalPlaces(String p){speakPersonalPlaces=p;}
	public static String getSpeakPersonalPlaces(){return speakPersonalPlaces;}
	public static void setSpeakPublicPlaces(String p){speakPublicPlaces=p;}
	public static String getSpeakPublicPlaces(){return speakPublicPlaces;}
    public static void setSpeakAddresses(String a){speakAddresses=a;}
	public static String getSpeakAddresses(){return speakAddresses;}
	
	/**
	 * Replaces every persisted field with its stored value, or with the literal default given here
	 * when the key is absent; expiry and emailType are left as they are. If a key was stored with
	 * a different type than the one requested, e.g. a String under MagnifierZoom, the
	 * SharedPreferences getter throws ClassCastException.
	 */
	public static void loadPreferences()
	{
		userProfileID=sharedPreferences.getInt(UserProfileIDKey, -1);
		// An absent key yields 0, i.e. PROVISIONED_NO, although the field initializer is
		// PROVISIONED_YES. A fresh store therefore starts unprovisioned unless provision.xml
		// supplies a value.
		userProfileStatus=sharedPreferences.getInt(UserProfileStatusKey, 0);
		versionCode=sharedPreferences.getString(VersionCodeKey, "");
		versionName=sharedPreferences.getString(VersionNameKey, "");
		tutorialStatus=sharedPreferences.getString(TutorialStatusKey, TUTORIAL_UNSEEN);
		phoneNumber=sharedPreferences.getString(PhoneNumberKey, "");
		IMEI=sharedPreferences.getString(IMEIKey, "");
		IMSI=sharedPreferences.getString(IMSIKey, "");
		nickname=sharedPreferences.getString(NicknameKey, "");
		gmailAddress=sharedPreferences.getString(GmailAddressKey, "");
		gmailPassword=sharedPreferences.getString(GmailPasswordKey, "");
		emailAddress=sharedPreferences.getString(EmailAddressKey, "");
		emailPassword=sharedPreferences.getString(EmailPasswordKey, "");
		userLevel=sharedPreferences.getString(UserLevelKey, USER_LEVEL_STANDARD);
		colorScheme=sharedPreferences.getInt(ColorSchemeKey, 0);
		volume=sharedPreferences.getString(VolumeKey, VOLUME_MEDIUM);
		screenBrightness=sharedPreferences.getString(ScreenBrightnessKey, SCREEN_MEDIUM);
		heartbeat=sharedPreferences.getString(HeartbeatKey, HEARTBEAT_OFF);
		feedbackType=sharedPreferences.getString(FeedbackTypeKey, FEEDBACK_CLICK);
		units=sharedPreferences.getString(UnitsKey, UNITS_METRIC);
		mode=sharedPreferences.getString(ModeKey, MODE_RESTRICTED);
		speed=sharedPreferences.getString(SpeedKey, SPEED_NORMAL);
		input=sharedPreferences.getString(InputKey, INPUT_VOICE_RECOGNITION);
		output=sharedPreferences.getString(OutputKey, OUTPUT_SPOKEN);
		notifyPhoneCall=sharedPreferences.getString(NotifyPhoneCallKey, NO);
		notifyTextMessage=sharedPreferences.getString(NotifyTextMessageKey, NO);
		taxiPreferences=sharedPreferences.getString(TaxiPreferencesKey, TAXI_ALL);			
		ocrOutput=sharedPreferences.getString(OCROutputKey, OCR_OUTPUT_SPOKEN);
		textSize=sharedPreferences.getString(TextSizeKey, ALSPreferences.TEXT_NORMAL);
		textColor=sharedPreferences.getString(TextColorKey, ALSPreferences.TEXT_DEFAULT);
		backgroundImage=sharedPreferences.getString(BackgroundImageKey, "background.png");
		magnifierZoom=sharedPreferences.getInt(MagnifierZoomKey, 0);
		magnifierEffect=sharedPreferences.getString(MagnifierEffectKey, "");
		noOfButtons=sharedPreferences.getInt(NoOfButtonsKey, 5);
		// Defaults to true on load although the field starts false, so a store with no ShowIcons
		// key shows icons.
		showIcons=sharedPreferences.getBoolean(ShowIconsKey, true);
		typeFace=sharedPreferences.getString(TypeFaceKey, TYPEFACE_BLINDVI);
		contactsLocal=sharedPreferences.getString(ContactsLocalKey, YES);
		contactsFromWeb=sharedPreferences.getString(ContactsFromWebKey, NO);
		contactsFromPhone=sharedPreferences.getString(ContactsFromPhoneKey, NO);
		contactsFromSIM=sharedPreferences.getString(ContactsFromSIMKey, NO);
		contactsOrder=sharedPreferences.getString(ContactsOrderKey, CONTACTS_NATURAL_ORDER);
		speakPersonalPlaces=sharedPreferences.getString(SpeakPersonalPlacesKey, YES);
		speakPublicPlaces=sharedPreferences.getString(SpeakPublicPlacesKey, NO);
		speakAddresses=sharedPreferences.getString(SpeakAddressesKey, NO);
	
		// Writing back at once means every key exists in the store after the first load, holding
		// either its earlier value or the default above.
		savePreferences();
	}

	/**
	 * Puts every persisted field into one editor and commits them together, so the store holds a
	 * complete snapshot. Per SharedPreferences, putString with a null value removes that key, so a
	 * String field set to null reverts to its default on the next load.
	 */
	public static void savePreferences()
	{
		SharedPreferences.Editor sPrefsEditor=sharedPreferences.edit();
		sPrefsEditor.putInt(UserProfileIDKey, userProfileID);
		sPrefsEditor.putInt(UserProfileStatusKey, userProfileStatus);
		sPrefsEditor.putString(VersionCodeKey, versionCode);
		sPrefsEditor.putString(VersionNameKey, versionName);
		sPrefsEditor.putString(TutorialStatusKey, tutorialStatus);
		sPrefsEditor.putString(PhoneNumberKey, phoneNumber);
		sPrefsEditor.putString(IMEIKey, IMEI);
		sPrefsEditor.putString(IMSIKey, IMSI);
		sPrefsEditor.putString(NicknameKey, nickname);
		sPrefsEditor.putString(GmailAddressKey, gmailAddress);
		sPrefsEditor.putString(GmailPasswordKey, gmailPassword);
		sPrefsEditor.putString(EmailAddressKey, emailAddress);
		sPrefsEditor.putString(EmailPasswordKey, emailPassword);
		sPrefsEditor.putString(UserLevelKey, userLevel);
		sPrefsEditor.putInt(ColorSchemeKey, colorScheme);
		sPrefsEditor.putString(VolumeKey, volume);
		sPrefsEditor.putString(ScreenBrightnessKey, screenBrightness);
		sPrefsEditor.putString(HeartbeatKey, heartbeat);
		sPrefsEditor.putString(FeedbackTypeKey, feedbackType);
		sPrefsEditor.putString(UnitsKey, units);
		sPrefsEditor.putString(ModeKey, mode);
		sPrefsEditor.putString(SpeedKey, speed);
		sPrefsEditor.putString(InputKey, input);
		sPrefsEditor.putString(OutputKey, output);
		sPrefsEditor.putString(NotifyPhoneCallKey, notifyPhoneCall);
		sPrefsEditor.putString(NotifyTextMessageKey, notifyTextMessage);
		sPrefsEditor.putString(TaxiPreferencesKey, taxiPreferences);
		sPrefsEditor.putString(OCROutputKey, ocrOutput);
		sPrefsEditor.putString(TextSizeKey, textSize);
		sPrefsEditor.putString(TextColorKey, textColor);
		sPrefsEditor.putString(BackgroundImageKey, backgroundImage);
		sPrefsEditor.putInt(MagnifierZoomKey, magnifierZoom);
		sPrefsEditor.putString(MagnifierEffectKey, magnifierEffect);
		sPrefsEditor.putInt(NoOfButtonsKey, noOfButtons);
		sPrefsEditor.putBoolean(ShowIconsKey, showIcons);
		sPrefsEditor.putString(TypeFaceKey, typeFace);
		sPrefsEditor.putString(ContactsLocalKey, contactsLocal);
		sPrefsEditor.putString(ContactsFromWebKey, contactsFromWeb);
		sPrefsEditor.putString(ContactsFromPhoneKey, contactsFromPhone);
		sPrefsEditor.putString(ContactsFromSIMKey, contactsFromSIM);
		sPrefsEditor.putString(ContactsOrderKey, contactsOrder);
		sPrefsEditor.putString(SpeakPersonalPlacesKey, speakPersonalPlaces);
		sPrefsEditor.putString(SpeakPublicPlacesKey, speakPublicPlaces);
		sPrefsEditor.putString(SpeakAddressesKey, speakAddresses);
		// commit writes synchronously on the calling thread before returning; its boolean result
		// is not used.
		sPrefsEditor.commit();		
	}
	
	/**
	 * Loads every field from src, which also saves that full set back into src, then saves the
	 * same values into dest. Afterwards the in-memory fields hold src's values and the shared
	 * store stays bound to dest, so later savePreferences calls write to dest.
	 */
	public static void copyPreferences(SharedPreferences src,SharedPreferences dest)
	{
		sharedPreferences=src;
		loadPreferences();
		sharedPreferences=dest;
		savePreferences();
	}
	
	/**
	 * Reads the initial settings from provision.xml, then deletes that file.
	 */	
	public static void loadInitialPreferences()
	{
		// Opening the file is inside the try, so a missing provision.xml throws
		// FileNotFoundException. That lands in the empty IOException handler and falls through to
		// savePreferences with nothing changed.
		try
		{
			// The directory comes from ALSSettings.getCoreName(), not the fixed Georgie path the
			// constructor creates, and this method does not create it.
			FileInputStream fin=new FileInputStream(Environment.getExternalStorageDirectory()+"/"+ALSSettings.getCoreName()+"/provision.xml");
			InputStreamReader inputStreamReader=new InputStreamReader(fin,"UTF-8");
			BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
			// Because the first line is skipped unconditionally, a <provision> tag on that line is
			// never counted and the whole file yields nothing.
			String inputLine=bufferedReader.readLine();//remove first line, the xml header
			// i counts open <provision> tags. Setting lines are parsed only while i is exactly 1,
			// so a second, nested <provision> suspends parsing.
			int i=0;
			while (true)
			{
				inputLine=bufferedReader.readLine();
				if (inputLine==null)
					break;
				// Lines are trimmed before the tag test, so indentation is allowed; anything after
				// the tag on the same line is ignored.
				if (inputLine.trim().startsWith("<provision>"))
				{
					i++;
				}
				else if (inputLine.trim().startsWith("</provision>"))
				{
					// Reading stops at the first closing tag; lines after it, including any
					// further provision blocks, are never looked at.
					i--;
					break;
				}
				else if (i==1)
				{
					// each line is expected as <name>value</name>
					int p1=inputLine.indexOf('<',0);
					// p2 and p3 both find the first '>', so the name ends where the value begins.
					// Trace for "  <phonenumber>123</phonenumber>": p1=2, p2=p3=14, p4=18, giving
					// name "phonenumber" and value "123". The value is taken exactly, without
					// trimming.
					int p2=inputLine.indexOf('>',0);
					int p3=inputLine.indexOf('>',0);
					int p4=inputLine.indexOf('<',p3+1);
					// Skips lines with no '<', with no '>' (p2 is -1, below p1), or with no '<'
					// after the first '>'. For example, "<userlevel>Expert" with no closing tag
					// has p4=-1 and is ignored.
					if (p1<0 || p2<p1 || p4<0)
						continue;
					String name=inputLine.substring(p1+1,p2);
					String value=inputLine.substring(p3+1,p4);
					// Names match case-sensitively, and only "provisioned", "phonenumber" and
					// "userlevel" take effect; other names are read and dropped. A later entry
					// with the same name overwrites an earlier one. A non-numeric provisioned
					// value makes Integer.valueOf throw NumberFormatException, which the
					// IOException handler does not catch, so the method exits before deleting the
					// file or saving.
					if (name.equals("provisioned"))
						setUserProfileStatus(Integer.valueOf(value));
					if (name.equals("phonenumber"))
						setPhoneNumber(value);
					if (name.equals("userlevel"))
						setUserLevel(value);
		        }
			}
			bufferedReader.close();
			inputStreamReader.close();
			fin.close();
			// The file is deleted only after a complete read, so provisioning applies once; a
			// later run without the file keeps the values already saved.
			File f=new File(Environment.getExternalStorageDirectory()+"/"+ALSSettings.getCoreName()+"/provision.xml");
			if (f.exists())
				f.delete();
		}
		catch(IOException e){}
		// Runs whether or not the file was read, persisting the fields loadPreferences set
		// together with any provisioned overrides.
		savePreferences();
	}
	
	
	
}
