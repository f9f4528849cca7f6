/*
 * Keeps the launcher's button set in static arrays shared by all callers, where slot k of each
 * array describes the same button. loadDefaultButtons fills buttonIndex with a fixed list of
 * button ids. loadButtons resets the four text arrays and fills them from Georgie/buttons.xml
 * under external storage, one slot per <button> block. Both loaders reset and then advance the
 * shared noOfButtons, so the count reflects whichever ran last.
 */
package net.telverel.GeorgieLauncher;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ALSButtons {
	
	public static final int BUTTON_CONTACT = 1;
	public static final int BUTTON_GEORGIE = 2;
	public static final int BUTTON_PHONE = 3;
	public static final int BUTTON_CONTACTS = 4;
	public static final int BUTTON_CALL_LOGS = 5;
	public static final int BUTTON_TEXTS = 6;
	public static final int BUTTON_EMAIL = 7;
	public static final int BUTTON_BROWSER = 8;
	public static final int BUTTON_PLACES = 9;
	public static final int BUTTON_NEAR_ME = 10;
	public static final int BUTTON_JOURNEYS = 11;
	public static final int BUTTON_WALKING = 12;
	public static final int BUTTON_BUSES = 13;
	public static final int BUTTON_TRAINS = 14;
	public static final int BUTTON_TAXIS = 15;
	public static final int BUTTON_INFO = 16;
	public static final int BUTTON_QUESTION = 17;
	public static final int BUTTON_REMINDERS = 18;
	public static final int BUTTON_SCHEDULES = 19;
	public static final int BUTTON_CAMERA = 20;
	public static final int BUTTON_OCR = 21;
	public static final int BUTTON_BOOKS = 22;
	public static final int BUTTON_RADIO = 23;
	public static final int BUTTON_PODCASTS = 24;
	public static final int BUTTON_NEWSPAPERS = 25;
	public static final int BUTTON_NOTES = 28;
	public static final int BUTTON_BRAILLE = 26;
	public static final int BUTTON_SOUND_CANE = 27;	
	public static final int BUTTON_OTHER_APPS = 99;
	
	public static final int TITLE_BUTTON = 1000001;
	public static final int HOME_BUTTON = 1000002;
	public static final int PREVIOUS_BUTTON = 10000003;
	public static final int NEXT_BUTTON = 10000004;
	public static final int CLOSE_BUTTON = 10000005;
	public static final int ASSISTANCE_BUTTON = 10000006;
	
	/**
	 * Capacity of every button array, so slots run from 0 to 98; it is a size, not the
	 * BUTTON_OTHER_APPS id that shares its value.
	 */
	public static int maxButtons = 99;

	/**
	 * Button ids from the constants above, by slot, as set by loadDefaultButtons.
	 */
	public static int[] buttonIndex = new int[maxButtons];
	
	/**
	 * The text fields of the k-th <button> block in buttons.xml are stored at slot k of these four
	 * arrays.
	 */
	public static String buttonType[] = new String[maxButtons];
	public static String buttonName[] = new String[maxButtons];
	public static String buttonData1[] = new String[maxButtons];
	public static String buttonData2[] = new String[maxButtons];
	
	/**
	 * Number of filled slots; each loader restarts it at zero, so it counts only the latest load.
	 */
	public static int noOfButtons = 0;
	
	public ALSButtons() {
		super();
	}
	
	public static void loadDefaultButtons() {

		// Restarting at zero makes repeated calls overwrite the same 26 slots rather than append;
		// BUTTON_CONTACT, BUTTON_JOURNEYS and BUTTON_NOTES are not in this list.
		noOfButtons = 0;
		buttonIndex[noOfButtons++] = BUTTON_GEORGIE;
		buttonIndex[noOfButtons++] = BUTTON_PHONE;
		buttonIndex[noOfButtons++] = BUTTON_CONTACTS;
		buttonIndex[noOfButtons++] = BUTTON_CALL_LOGS;
		buttonIndex[noOfButtons++] = BUTTON_TEXTS;
		buttonIndex[noOfButtons++] = BUTTON_EMAIL;
		buttonIndex[noOfButtons++] = BUTTON_BROWSER;
		buttonIndex[noOfButtons++] = BUTTON_PLACES;
		buttonIndex[noOfButtons++] = BUTTON_NEAR_ME;
		buttonIndex[noOfButtons++] = BUTTON_WALKING;
		buttonIndex[noOfButtons++] = BUTTON_BUSES;
		buttonIndex[noOfButtons++] = BUTTON_TRAINS;
		buttonIndex[noOfButtons++] = BUTTON_TAXIS;
		buttonIndex[noOfButtons++] = BUTTON_INFO;
		buttonIndex[noOfButtons++] = BUTTON_QUESTION;
		buttonIndex[noOfButtons++] = BUTTON_REMINDERS;
		buttonIndex[noOfButtons++] = BUTTON_SCHEDULES;
		buttonIndex[noOfButtons++] = BUTTON_CAMERA;
		buttonIndex[noOfButtons++] = BUTTON_OCR;
		buttonIndex[noOfButtons++] = BUTTON_BOOKS;
		buttonIndex[noOfButtons++] = BUTTON_RADIO;
		buttonIndex[noOfButtons++] = BUTTON_PODCASTS;
		buttonIndex[noOfButtons++] = BUTTON_NEWSPAPERS;
		buttonIndex[noOfButtons++] = BUTTON_BRAILLE;
		buttonIndex[noOfButtons++] = BUTTON_SOUND_CANE;
		buttonIndex[noOfButtons++] = BUTTON_OTHER_APPS;
				
	}
	
	/**
	 * Reads buttons.xml one line at a time. Each field must sit on its own line as
	 * <name>value</name>, with its closing tag on that line. Other lines are passed over.
	 */
	public static void loadButtons() {
		
		// initialise all button data

		for (int i = 0; i < maxButtons; i++) {
			// Every slot is reset, so a field missing from a block, or a slot left from an earlier
			// load, reads as "Empty" or an empty string.
			buttonType[i] = "Empty";
			buttonName[i] = "Empty";
			buttonData1[i] = "";
			buttonData2[i] = "";
		}

		String il = ""; // input string
		String fieldName = ""; // field name
		String fieldValue = ""; // field value

		// initialise variables

		noOfButtons = 0;

		// first read in application buttons file into array

		int nCurrentTag = 0; // current tag nesting level
		int startNamePos = 0; // start position of field name
		int endNamePos = 0; // end position of field name
		int startValuePos = 0; // start position of field value
		int endValuePos = 0; // end position of field value

		FileInputStream fis = null;
		try {
			// A missing file raises FileNotFoundException, an IOException, so the arrays keep
			// their reset values and noOfButtons stays at zero.
			fis = new FileInputStream(Environment.getExternalStorageDirectory() + "/Georgie/buttons.xml");
			InputStreamReader in = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(in);

			// The first line is discarded whatever it holds, so the tags the loop looks for must
			// start on the second line.
			il = br.readLine(); // skip the first line which is the xml
								// declaration

			noOfButtons = 0;
			while ((il = br.readLine()) != null) {
				// Tags are matched after trimming, so indentation is allowed; <buttons> takes the
				// level to 1 and <button> to 2, and field lines are read only at level 2.
				if (il.trim().startsWith("<buttons>")) {
					nCurrentTag++;
				}
				else if (il.trim().startsWith("<button>")) {
					nCurrentTag++;
				}
				else if (il.trim().startsWith("</button>")) {
					nCurrentTag--;
					// Closing a block moves on to the next slot, so fields land in the slot of the
					// block being read: after two blocks noOfButtons is 2 and the third block
					// fills slot 2.
					noOfButtons++;
				} else if (il.trim().startsWith("</buttons>")) {
					nCurrentTag--;
					break;
				}

				else if (nCurrentTag == 2) {
					// For <buttonName>Phone</buttonName> this gives name bounds 1 and 11, reading
					// "buttonName", and value bounds 12 and 17, reading "Phone"; only the first
					// '<' and '>' on the line count.
					startNamePos = il.indexOf('<', 0) + 1;
					endNamePos = il.indexOf('>', 0);
					startValuePos = il.indexOf('>', 0) + 1;
					endValuePos = il.indexOf('<', startValuePos);
					// Lines lacking a '<', a '>' after it, or a further '<' after the value are
					// passed over.
					if (startNamePos == 0 || endNamePos < startNamePos || endValuePos < 0) {
						continue;
					}

					fieldName = il.substring(startNamePos, endNamePos);
					fieldValue = il.substring(startValuePos, endValuePos);

					// Names match ignoring case; unknown names are ignored, and a name repeated
					// within a block keeps its last value.
					if (fieldName.equalsIgnoreCase("buttonType")) {
						buttonType[noOfButtons] = fieldValue;
					}
					if (fieldName.equalsIgnoreCase("buttonName")) {
						buttonName[noOfButtons] = fieldValue;
					}
					if (fieldName.equalsIgnoreCase("buttonData1")) {
						buttonData1[noOfButtons] = fieldValue;
					}
					if (fieldName.equalsIgnoreCase("buttonData2")) {
						buttonData2[noOfButtons] = fieldValue;
					}

				}
			}

			// close file and exit

			br.close();
			in.close();
			fis.close();

		} catch (IOException e) {
			// On a read error the method returns with the slots parsed so far kept, and
			// noOfButtons counts the blocks closed before the error.
			e.printStackTrace();
		} finally {
			// The finally block closes the file stream when an exception skipped the closes inside
			// the try.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	} // loadButtons()
	
	public static void saveButtons() {

	} // saveButtons()

}
