/*
 * Runs a background sync on a timer that first registers the phone with a web service and then
 * pulls settings from it as XML. Each tick clears the content-update flags, calls registerMyPhone
 * until it succeeds, and then calls getSettings in that same tick and in every later one. Results
 * go into ALSPreferences and ALSSettings and into public static flags. These flags and the
 * registration state belong to the process, not to one service instance. The timer starts in
 * onCreate and is cancelled in onDestroy.
 */
package net.telverel.GeorgieLauncher;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.telverel.GeorgieLibrary.ALSHelper;
import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ALSSyncService extends Service {
	/**
	 * Each service instance gets its own Timer, and the sync task runs on that timer's background
	 * thread, not on the main thread.
	 */
	private Timer timer = new Timer();
	/**
	 * Static, so once registration succeeds it stays done for the life of the process, even if the
	 * service is destroyed and created again.
	 */
	public static Boolean phoneRegistered = false;
	public static Boolean firstLocationSet = false;
	public static Location lastLocation = null;
	public static boolean settingsUpdate = false;
	public static boolean simpleButtonsUpdate = false;
	public static boolean contactsUpdate = false;
	public static boolean easytextsUpdate = false;
	public static boolean easyMailUpdate = false;
	public static boolean destinationsUpdate = false;
	public static boolean webPagesUpdate = false;
	public static boolean booksUpdate = false;
	public static boolean podcastsUpdate = false;
	public static boolean radioStationsUpdate = false;
	public static boolean newspapersUpdate = false;
	public static boolean remindersUpdate = false;
	public static boolean schedulesUpdate = false;
	public static boolean newsitemsUpdate = false;
	public static boolean serviceMessagesUpdate = false;
	/**
	 * Overwritten with "Settings\n" when a settings response changed user settings; it is not
	 * appended to.
	 */
	private static String updatedMessageStr = "";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Scheduling happens once per created instance; onDestroy cancels the same timer.
		_startService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		_shutdownService();
	}

	/**
	 * Both catches cover errors thrown while scheduling, not errors inside the task:
	 * IllegalArgumentException for a non-positive period and IllegalStateException for a cancelled
	 * timer.
	 */
	private void _startService() {
		Log.w("GeorgieLite", "ALSSync: _startService");

		try {
			// A delay of 0 makes the first sync run at once; later runs follow every
			// getSyncPeriod() milliseconds at a fixed rate.
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					Log.w("GeorgieLite", "ALSSync: background service running");
					// The folder is named after the product under external storage and is checked
					// on every tick.
					File downloadFolders = new File(Environment.getExternalStorageDirectory() + "/" + ALSSettings.getProductName());
					if (!downloadFolders.exists()) downloadFolders.mkdirs();
					// Flags are cleared at the start of each tick, so those that getSettings sets
					// reflect only the newest response.
					settingsUpdate = false;
					simpleButtonsUpdate = false;
					contactsUpdate = false;
					easytextsUpdate = false;
					destinationsUpdate = false;
					webPagesUpdate = false;
					booksUpdate = false;
					podcastsUpdate = false;
					newspapersUpdate = false;
					remindersUpdate = false;
					schedulesUpdate = false;
					newsitemsUpdate = false;		
					serviceMessagesUpdate = false;
					if (phoneRegistered == false) {
						Log.w("GeorgieLite", "ALSSync: registerMyPhone()");
						registerMyPhone();
					}
					// This is a second check, not an else, so a tick whose registration just
					// succeeded goes on to fetch settings straight away.
					if (phoneRegistered == true) {
						Log.w("GeorgieLite", "ALSSync: getSettings()");
						getSettings();
					}
					Log.w("GeorgieLite", "ALSSync: background service completed ok");
				}
			}, 0, ALSSettings.getSyncPeriod());
		} catch (IllegalArgumentException e) {
			Log.w("GeorgieLite", "ALSSync: IllegalArgumentException " + e.getLocalizedMessage());
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.w("GeorgieLite", "ALSSync: IllegalStateException " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sends the device identity in the URL path, parses the reply and stores the profile ID and
	 * status. On any failure it returns early with phoneRegistered still false, so the next tick
	 * tries again.
	 */
	private void registerMyPhone() {
		ALSHelper.debug("ALSSyncService: registerMyPhone()");
		if (GeorgieMainActivity.connectedToInternet()) {	
			String myPhoneNumber = GeorgieMainActivity.getPhoneNumber();
			if(myPhoneNumber != null) {
				// An empty or one-character number such as "" or "5" is sent as "UNKNOWN", the
				// same as a null number.
				if (myPhoneNumber.length() <= 1) myPhoneNumber = "UNKNOWN";
			} else {
				myPhoneNumber = "UNKNOWN";
			}
			String myIMEINumber = GeorgieMainActivity.getIMEI();
			if(myIMEINumber == null) myIMEINumber = "UNKNOWN";
			String myIMSINumber = GeorgieMainActivity.getIMSI();
			if(myIMSINumber == null) myIMSINumber = "UNKNOWN";
			// Commas are removed because the URL path uses commas to separate the fields.
			String phoneMake = Build.MANUFACTURER.replace(",","").trim();
			String phoneModel = Build.MODEL.replace(",","").trim();
			String androidVersionNumber = Build.VERSION.RELEASE.replace(",","").trim();
			String productVersion = ALSHelper.getSoftwareVersionName().replace(",","").trim();
			URL registerURL = null;
			try {
				String urlStr = ALSSettings.getWebServiceURL() + "RegisterXML/" + myIMEINumber.toUpperCase() + "," + myPhoneNumber + "," + myIMSINumber.toUpperCase() + "," + phoneMake.toUpperCase() + "," + phoneModel.toUpperCase() + "," + androidVersionNumber + "," + productVersion;
				// Only spaces are encoded; for example model "Nexus 5" becomes "NEXUS%205" after
				// upper-casing.
				urlStr = urlStr.replace(" ", "%20");
				ALSHelper.debug("ALSSyncService: Register url = " + urlStr);
				registerURL = new URL(urlStr);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			}
			InputStream in = null;
			try {ALSHelper.debug("ALSSyncService: Register open stream");
				in = registerURL.openStream();
			} catch (IOException e) {
				ALSHelper.error("ALSSyncService: Register failed (IOException)");
				e.printStackTrace();
				return;
			}
			ALSHelper.debug("ALSSyncService: Register success");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the response comes from the network, so entity references are not expanded
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db;
			try {ALSHelper.debug("ALSSyncService: new document builder");
				db = dbf.newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				ALSHelper.error("ALSSyncService: failed (ParserConfigurationException)");
				e1.printStackTrace();
				// The stream is open by this point, so each early return from here on closes it
				// first.
				closeStream(in);
				return;
			}
			ALSHelper.debug("ALSSyncService: success");
			Document doc = null;
			try {Log.w("GeorgieLite", "ALSSyncService: parse");
				doc = db.parse(in);
			} catch (IllegalArgumentException e1) {
				ALSHelper.error("ALSSyncService: failed (IllegalArgumentException)");
				e1.printStackTrace();
				closeStream(in);
				return;
			} catch (SAXException e1) {
				ALSHelper.error("ALSSyncService: failed (SAXException)");
				e1.printStackTrace();
				closeStream(in);
				return;
			} catch (IOException e1) {
				ALSHelper.error("ALSSyncService: failed (IOException)");
				e1.printStackTrace();
				closeStream(in);
				return;
			}
			ALSHelper.debug("ALSSyncService: success");
			doc.getDocumentElement().normalize();
			NodeList items = doc.getElementsByTagName("MyRegistration");
			int userProfileID = 0; int userProfileStatus = 0; 
			// Each MyRegistration element overwrites the stored ID and status, saves them and
			// relaunches the main activity, so the last element's values are the ones kept.
			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					Element ee = (Element) item;
					try {
						NodeList userProfileIDNameTitleNodeList = ee.getElementsByTagName("myUserProfileID");
						Element userProfileIDNameTitleElement = (Element) userProfileIDNameTitleNodeList.item(0);
						NodeList userProfileIDNameTitle = userProfileIDNameTitleElement.getChildNodes();
						String userProfileIDStr = ((Node) userProfileIDNameTitle.item(0)).getNodeValue();
						// A missing child element gives a null item, and a non-numeric value makes
						// Integer.valueOf throw; both are RuntimeExceptions caught below, which
						// abort the registration.
						userProfileID = Integer.valueOf(userProfileIDStr);
						NodeList profileStatusNameTitleNodeList = ee.getElementsByTagName("myUserProfileStatus");
						Element profileStatusNameTitleElement = (Element) profileStatusNameTitleNodeList.item(0);
						NodeList profileStatusNameTitle = profileStatusNameTitleElement.getChildNodes();
						String profileStatusStr = ((Node) profileStatusNameTitle.item(0)).getNodeValue();
						userProfileStatus = Integer.valueOf(profileStatusStr);
					} catch (RuntimeException e) {
						e.printStackTrace();
						closeStream(in);
						return;
					}
					
					ALSPreferences.setUserProfileID(userProfileID);
					ALSPreferences.setUserProfileStatus(userProfileStatus);
					ALSPreferences.savePreferences();
					Intent intent = new Intent(this, GeorgieMainActivity.class);
					// NEW_TASK is required to start an activity from a Service context; CLEAR_TOP
					// reuses an existing GeorgieMainActivity and removes the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);			
				}
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Set once the reply has parsed, even if it held no MyRegistration element.
			phoneRegistered = true;
		} else {
			ALSHelper.debug("ALSSyncService: no internet connection");
		}
	}

	/**
	 * Used only on paths where openStream has already succeeded, so the stream is not null; a
	 * failing close is logged and ignored.
	 */
	private static void closeStream(InputStream in) {
		try {in.close();} catch (IOException e) {e.printStackTrace();}
	}

	private static void setLocation() {
	}
	
	/**
	 * Asks the server for changes since the value from getSettingsUpdatedString, then applies each
	 * MySetting name and value pair by exact, case-sensitive name match.
	 */
	private static void getSettings() {
		if (GeorgieMainActivity.connectedToInternet()) {
			URL settingsURL = null;
			InputStream in = null;
			String settingName = null;
			String settingValue = null;
			try {
				// The IMEI is sent as returned, without the upper-casing or "UNKNOWN" replacement
				// that registration applies.
				String urlStr = ALSSettings.getWebServiceURL() + "GetXMLSettings/" + GeorgieMainActivity.getIMEI() + "," + ALSSettings.getSettingsUpdatedString();
				Log.w("GeorgieLite", "ALSSyncService: url = " + urlStr);
				settingsURL = new URL(urlStr);
			} catch (MalformedURLException e) {e.printStackTrace();return;}
			try {in = settingsURL.openStream();} catch (IOException e) {e.printStackTrace();return;}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the response comes from the network, so entity references are not expanded
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db;
			try {db = dbf.newDocumentBuilder();} catch (ParserConfigurationException e1) {e1.printStackTrace();closeStream(in);return;}
			Document doc = null;
			try {doc = db.parse(in);} catch (IllegalArgumentException e1) {e1.printStackTrace();closeStream(in);return;}
			catch (SAXException e1) {e1.printStackTrace();closeStream(in);return;}
			catch (IOException e1) {e1.printStackTrace();closeStream(in);return;}
			doc.getDocumentElement().normalize();
			NodeList items = doc.getElementsByTagName("MySetting");
			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					Element ee = (Element) item;
					try {
						NodeList settingNameNodeList = ee.getElementsByTagName("mySettingName");
						Element settingNameElement = (Element) settingNameNodeList.item(0);
						NodeList settingNameList = settingNameElement.getChildNodes();
						settingName = ((Node) settingNameList.item(0)).getNodeValue();
						NodeList settingValueNodeList = ee.getElementsByTagName("mySettingValue");
						Element settingValueElement = (Element) settingValueNodeList.item(0);
						NodeList settingValueList = settingValueElement.getChildNodes();
						settingValue = ((Node) settingValueList.item(0)).getNodeValue();
					} catch (DOMException e) {e.printStackTrace();closeStream(in);return;}
				// keep the password out of the log
				String loggedValue = "gmailPassword".equals(settingName) ? "********" : settingValue;
				Log.w("GeorgieLite", "ALSSyncService: settingName = " + settingName + " setting value = " + loggedValue);
				// Only four level names are recognised, each also setting mode and speed; for
				// example "Advanced" gives Restricted and Medium. Any other value still sets
				// settingsUpdate but changes no preference.
				if (settingName.equals("userLevel")) {
					settingsUpdate = true;
					if (settingValue.equals("5 Buttons")) {
						ALSPreferences.setUserLevel("5 Buttons");
						ALSPreferences.setMode("Restricted");
						ALSPreferences.setSpeed("Slow");
					}
					if (settingValue.equals("Basic")) {
						ALSPreferences.setUserLevel("Basic");
						ALSPreferences.setMode("Restricted");
						ALSPreferences.setSpeed("Slow");
					}
					if (settingValue.equals("Advanced")) {
						ALSPreferences.setUserLevel("Advanced");
						ALSPreferences.setMode("Restricted");
						ALSPreferences.setSpeed("Medium");
					}
					if (settingValue.equals("Expert")) {
						ALSPreferences.setUserLevel("Expert");
						ALSPreferences.setMode("Derestricted");
						ALSPreferences.setSpeed("Fast");
					}
				}
				if (settingName.equals("provisionStatus")) {
					settingsUpdate = true;
					Log.w("GeorgieLite", "ALSSyncService: user profile set to = " + settingValue);
					// The status is stored but not saved here; saving happens below once all items
					// have been handled.
					ALSPreferences.setUserProfileStatus(Integer.valueOf(settingValue));
				}
				if (settingName.equals("emailAddress")) {settingsUpdate = true;ALSPreferences.setEmaiLAddress(settingValue);}
				if (settingName.equals("gmailAddress")) {settingsUpdate = true;ALSPreferences.setGmailAddress(settingValue);}
				if (settingName.equals("gmailPassword")) {settingsUpdate = true;ALSPreferences.setGmailPassword(settingValue);}
				// These names only raise a flag; their values are ignored.
				if (settingName.equals("simpleButtonsUpdate")) {simpleButtonsUpdate = true;}
				if (settingName.equals("contactsUpdate")) {contactsUpdate = true;}
				if (settingName.equals("easytextsUpdate")) {easytextsUpdate = true;}
				if (settingName.equals("destinationsUpdate")) {destinationsUpdate = true;}
				if (settingName.equals("booksUpdate")) {booksUpdate = true;}
				if (settingName.equals("podcastsUpdate")) {podcastsUpdate = true;}
				if (settingName.equals("newspapersUpdate")) {newspapersUpdate = true;}
				if (settingName.equals("remindersUpdate")) {remindersUpdate = true;}
				if (settingName.equals("schedulesUpdate")) {schedulesUpdate = true;}
				}
			}
			// With zero MySetting items nothing is saved and the updated marker stays as it was,
			// so the next request sends the same value.
			if (items.getLength() > 0) {
				ALSPreferences.savePreferences();
				ALSSettings.setSettingsUpdated();
				ALSSettings.saveSettings();
				// Only the user-setting names set settingsUpdate. A reply holding only
				// contactsUpdate saves settings but gives no "Settings updated" speech.
				if (settingsUpdate) {
					ALSHelper.addSpeech(GeorgieMainActivity.textToSpeech, "Settings updated");
					updatedMessageStr = "Settings\n";
				}
			}
			try {in.close();} catch (IOException e) {e.printStackTrace();}
		}
	}
	
	private void getButtons() {}

	private void getContacts() {}

	private void getEasyTexts() {}

	private void getEasyEmails() {}

	private void getMyDestinations() {}

	private void getWebPages() {}
	
	private void getRadioStations() {}
	
	private void getBooks() {}

	private void getPodcasts() {}

	private void getNewspapers() {}
	
	private void getReminders() {}

	private void getSchedules() {}

	private void getServiceMessages() {}

	private void getNewsItems() {}

	private void removeExtantBookmarks() {}

	/**
	 * Cancelling stops further runs, but a run already in progress is allowed to finish.
	 */
	private void _shutdownService() {
		Log.w("GeorgieLite", "ALSSync: _shutdownService");
		if (timer != null) timer.cancel();
	}

}
