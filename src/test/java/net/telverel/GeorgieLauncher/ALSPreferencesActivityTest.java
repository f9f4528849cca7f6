/*
 * Covers the Preferences screens. Each menu entry must open its screen, and each choice must be
 * written to SharedPreferences, read back through ALSPreferences or ALSSettings, and spoken as a
 * confirmation. Choices must also carry over to later screens: colours, fonts, volume, brightness
 * and buttons per page. The last tests put a provision XML file in external storage and check that
 * its phone number and user level are taken in at start and that the file is deleted.
 */
package net.telverel.GeorgieLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.telverel.GeorgieLibrary.ALSColors;
import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSPreferencesActivityTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		phone.preferences().edit().putString( "TutorialStatus", "Seen" ).commit();
	}

	/** Starts the home screen and taps through to a settings screen. */
	private void open( String... taps ) {
		phone.start( GeorgieMainActivity.class );
		for ( String tap : taps )
			phone.tap( tap );
	}

	/** The visible buttons other than Home, Previous, Next and Close. */
	private List<String> choices() {
		List<String> choices = new ArrayList<>();
		// Navigation buttons are listed in square brackets, as in [Home], which is how they are
		// told apart here.
		for ( String button : phone.buttons() )
			if ( !button.startsWith( "[" ) )
				choices.add( button );
		return choices;
	}

	@Test
	public void settingsMenuOpensEachSettingsScreen() {
		open( "Georgie", "Preferences" );
		String[] names = { "Feedback", "Colours", "Volume", "Brightness" };
		Class<?>[] screens = { ALSPreferencesFeedbackActivity.class, ALSPreferencesColorsActivity.class, ALSPreferencesVolumeActivity.class, ALSPreferencesBrightnessActivity.class };
		for ( int i = 0; i < names.length; i++ ) {
			phone.tap( names[ i ] );
			assertEquals( screens[ i ], phone.top().getClass() );
			// Back returns to the first Preferences page, so the next name is tapped there.
			phone.back();
		}
		// Buttons is on the second page and Advanced on the third, each reached by Next from the
		// page that Back returned to.
		phone.tap( "Next" );
		phone.tap( "Buttons" );
		assertEquals( ALSPreferencesButtonsActivity.class, phone.top().getClass() );
		phone.back();
		phone.tap( "Next" );
		phone.tap( "Advanced" );
		assertEquals( ALSPreferencesAdvancedActivity.class, phone.top().getClass() );
	}

	@Test
	public void feedbackTypeIsSavedAndScreensSwitchBetweenTouchAndClicks() throws Exception {
		open( "Georgie", "Preferences", "Feedback" );
		phone.tap( "None" );
		assertEquals( "None", phone.preferences().getString( "FeedbackType", "" ) );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Feedback set to none" ) );
		phone.tap( "Speech" );
		// The choice can be read at once through ALSPreferences, not only from the stored
		// preferences.
		assertEquals( "Speech", ALSPreferences.getFeedbackType() );
		// the next screen explores by touch: a touch speaks the button and presses nothing
		phone.back();
		phone.hold( "Colours" );
		assertFalse( phone.find( "Normal" ).isClickable() );
		phone.spoken.clear();
		phone.tap( "White on black" );
		// spoken holds just the button's name: the touch announced it and did nothing else.
		assertEquals( "[White on black]", phone.spoken.toString() );
		assertEquals( 0, phone.preferences().getInt( "ColorScheme", -1 ) );

		// with Accessibility feedback the buttons take ordinary clicks
		phone.preferences().edit().putString( "FeedbackType", "Accessibility" ).commit();
		// Restarting the home screen picks up the changed FeedbackType.
		phone.start( GeorgieMainActivity.class );
		assertTrue( phone.find( "Georgie" ).isClickable() );
		phone.tap( "Georgie" );
		assertEquals( ALSGeorgieActivity.class, phone.top().getClass() );
	}

	@Test
	public void colourSchemeIsSavedAndTheScreensAreDrawnInIt() {
		open( "Georgie", "Preferences", "Colours" );
		phone.tap( "Yellow on black" );
		// Yellow on black is scheme 3, which also indexes ALSColors.deselectedTextColor for the
		// check on the home screen.
		assertEquals( 3, phone.preferences().getInt( "ColorScheme", -1 ) );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Colours set to yellow on black" ) );
		phone.tap( "Home" );
		assertEquals( GeorgieMainActivity.class, phone.top().getClass() );
		assertEquals( ALSColors.deselectedTextColor[ 3 ], ( (TextView) phone.find( "Georgie" ) ).getCurrentTextColor() );
	}

	@Test
	public void transparentIsChosenByTouch() {
		open( "Georgie", "Preferences", "Colours" );
		// Four swipes turn from page 1 to page 5, where Transparent is offered.
		for ( int page = 1; page < 5; page++ )
			phone.swipe( true );
		phone.tap( "Transparent" );
		assertEquals( ALSColors.COLOR_TRANSPARENT, phone.preferences().getInt( "ColorScheme", -1 ) );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Colours set to transparent" ) );
	}

	@Test
	public void volumeAndBrightnessAreSavedAndApplied() {
		open( "Georgie", "Preferences", "Volume" );
		phone.tap( "Quiet" );
		assertEquals( "Quiet", phone.preferences().getString( "Volume", "" ) );
		AudioManager audioManager = (AudioManager) phone.app.getSystemService( Context.AUDIO_SERVICE );
		// ALSSettings.getVolumeLevel scales the music stream's maximum. With a maximum of 15,
		// Quiet is max(1, round(3.75)) = 4 and Medium is round(7.5) = 8, so the two must differ.
		assertEquals( ALSSettings.getVolumeLevel( "Quiet" ), audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) );
		assertTrue( ALSSettings.getVolumeLevel( "Quiet" ) != ALSSettings.getVolumeLevel( "Medium" ) );
		phone.back();
		phone.tap( "Brightness" );
		phone.tap( "Dim" );
		assertEquals( "Dim", phone.preferences().getString( "ScreenBrightness", "" ) );
		// Window brightness is a fraction from 0 to 1, so Dim's level of 64 becomes 64/255, about
		// 0.251.
		assertEquals( ALSSettings.getBrightnessLevel( "Dim" ) / 255f, phone.top().getWindow().getAttributes().screenBrightness, 0.001f );
		phone.tap( "Home" );
		// The home screen opened next must apply the same brightness.
		assertEquals( ALSSettings.getBrightnessLevel( "Dim" ) / 255f, phone.top().getWindow().getAttributes().screenBrightness, 0.001f );
	}

	@Test
	public void buttonsPerPageIsSavedAndTheHomeAndMenuScreensPageWithIt() {
		// Buttons is on the second Preferences page, hence the Next before it.
		open( "Georgie", "Preferences", "Next", "Buttons" );
		phone.tap( "3 buttons" );
		assertEquals( 3, phone.preferences().getInt( "NoOfButtons", 0 ) );
		assertEquals( 3, ALSPreferences.getNoOfButtons() );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Number of buttons set to three" ) );
		phone.tap( "Home" );
		// With three buttons per page the home screen shows only its first three entries, and the
		// Georgie menu needs a Next for the rest.
		assertEquals( "[Georgie, Internet, Travel]", choices().toString() );
		phone.tap( "Georgie" );
		assertEquals( "[Preferences, Store, News]", choices().toString() );
		assertTrue( phone.buttons().contains( "[Next]" ) );
	}

	@Test
	public void advancedMenuOpensEachAdvancedScreen() {
		open( "Georgie", "Preferences", "Next", "Advanced" );
		String[] names = { "Input", "Output", "Fonts", "Units", "Heartbeat" };
		Class<?>[] screens = { ALSPreferencesInputActivity.class, ALSPreferencesOutputActivity.class, ALSPreferencesFontsActivity.class, ALSPreferencesUnitsActivity.class, ALSPreferencesHeartbeatActivity.class };
		for ( int i = 0; i < names.length; i++ ) {
			phone.tap( names[ i ] );
			assertEquals( screens[ i ], phone.top().getClass() );
			phone.back();
		}
		phone.tap( "Next" );
		// Speed is offered with Speech feedback only
		assertEquals( "[User level]", choices().toString() );
		phone.tap( "User level" );
		assertEquals( ALSPreferencesUserLevelActivity.class, phone.top().getClass() );
	}

	@Test
	public void eachAdvancedScreenSavesItsChoiceAndSpeaksIt() {
		open( "Georgie", "Preferences", "Next", "Advanced" );
		// Each row gives the screen to open, the button to tap, the preference key, the value
		// stored and the confirmation spoken. The QWERTY keyboard choice stores Press and Hold
		// under Input.
		String[][] choices = {
				{ "Input", "QWERTY keyboard", "Input", "Press and Hold", "Input set to qwerty keyboard" },
				{ "Output", "Visual", "Output", "Visual", "Output set to visual" },
				{ "Fonts", "Dyslexia", "TypeFace", ALSPreferences.TYPEFACE_DYSLEXIA, "Font set for dyslexia" },
				{ "Units", "Imperial", "Units", "Imperial", "Units set to imperial" },
				{ "Heartbeat", "On", "Heartbeat", "On", "Heartbeat set to on" } };
		for ( String[] choice : choices ) {
			phone.tap( choice[ 0 ] );
			// Cleared after opening each screen, so spoken holds only the confirmation of the
			// choice.
			phone.spoken.clear();
			phone.tap( choice[ 1 ] );
			assertEquals( choice[ 3 ], phone.preferences().getString( choice[ 2 ], "" ) );
			assertEquals( "[" + choice[ 4 ] + "]", phone.spoken.toString() );
			phone.back();
		}
		assertEquals( "Imperial", ALSPreferences.getUnits() );
		// the screens then draw in the chosen font
		Typeface dyslexia = Typeface.createFromAsset( phone.app.getAssets(), ALSPreferences.TYPEFACE_DYSLEXIA );
		assertEquals( dyslexia, ( (TextView) phone.find( "Input" ) ).getTypeface() );
		// The two font assets must give different typefaces, so the check above really tells the
		// dyslexia font apart.
		assertNotEquals( Typeface.createFromAsset( phone.app.getAssets(), ALSPreferences.TYPEFACE_BLINDVI ), dyslexia );
		phone.tap( "Units" );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Units screen 1 of 1" ) );
		phone.back();
		phone.tap( "Next" );
		phone.tap( "User level" );
		phone.tap( "Expert" );
		assertEquals( "Expert", phone.preferences().getString( "UserLevel", "" ) );
		// Choosing Expert also sets Speed to Very Fast and Mode to Derestricted.
		assertEquals( "Very Fast", phone.preferences().getString( "Speed", "" ) );
		assertEquals( "Derestricted", phone.preferences().getString( "Mode", "" ) );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "User level set to expert" ) );
	}

	@Test
	public void speedIsOfferedWithSpeechFeedbackAndSaved() throws Exception {
		// With Speech feedback every press is a hold, and Very Fast keeps each hold at the 300 ms
		// activation period.
		phone.preferences().edit().putString( "FeedbackType", "Speech" ).putString( "Speed", "Very Fast" ).commit();
		phone.start( GeorgieMainActivity.class );
		for ( String button : new String[] { "Georgie", "Preferences", "Next", "Advanced", "Next", "Speed" } )
			phone.hold( button );
		assertEquals( ALSPreferencesSpeedActivity.class, phone.top().getClass() );
		phone.hold( "Slow" );
		assertEquals( "Slow", phone.preferences().getString( "Speed", "" ) );
		// Slow lengthens later holds to the 1500 ms period of getActivationPeriod.
		assertEquals( "Slow", ALSPreferences.getSpeed() );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Speed set to slow" ) );
	}

	@Test
	public void provisionFileSetsPhoneNumberAndUserLevelAtStartAndIsDeleted() throws Exception {
		// The file lies at Georgie/provision.xml under external storage and is written before the
		// home screen starts, so it is read at start.
		File provision = new File( Environment.getExternalStorageDirectory(), "Georgie/provision.xml" );
		provision.getParentFile().mkdirs();
		try ( FileOutputStream out = new FileOutputStream( provision ) ) {
			out.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<provision>\n<phonenumber>07700900123</phonenumber>\n<userlevel>Expert</userlevel>\n</provision>\n".getBytes( "UTF-8" ) );
		}
		phone.start( GeorgieMainActivity.class );
		assertEquals( "07700900123", phone.preferences().getString( "PhoneNumber", "" ) );
		assertEquals( "Expert", phone.preferences().getString( "UserLevel", "" ) );
		assertEquals( "07700900123", GeorgieMainActivity.getPhoneNumber() );
		assertFalse( provision.exists() );
	}

	@Test
	public void aBlankLineInTheProvisionFileIsPassedOver() throws Exception {
		// The doubled \n before phonenumber makes the blank line that the parser must pass over.
		phone.step( "file Georgie/provision.xml <?xml version=\"1.0\"?>\\n<provision>\\n\\n<phonenumber>07700900123</phonenumber>\\n</provision>" );
		phone.start( GeorgieMainActivity.class );
		assertEquals( "07700900123", phone.preferences().getString( "PhoneNumber", "" ) );
	}
}
