package net.telverel.GeorgieLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSSyncServiceTest {

	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		phone.preferences().edit().putString( "TutorialStatus", "Seen" ).commit();
		phone.webService();
	}

	@Test
	public void thePhoneRegistersAndTheStatusScreenShowsTheRefusedLicence() {
		phone.start( GeorgieMainActivity.class );
		// -1 is only the default for a missing key, so a positive ID shows registration stored
		// one.
		assertTrue( phone.preferences().getInt( "UserProfileID", -1 ) > 0 );
		assertEquals( 0, phone.preferences().getInt( "UserProfileStatus", -1 ) );
		assertEquals( GeorgieMainActivity.class, phone.top().getClass() );
		phone.tap( "Georgie" );
		phone.tap( "Status" );
		// The licence line is on the second status page.
		phone.swipe( true );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "Licence: / None" ) );
	}

	@Test
	public void settingsFromTheWebServiceAreAppliedSavedAndAnnounced() {
		phone.start( GeorgieMainActivity.class );
		SharedPreferences preferences = phone.preferences();
		assertEquals( "Expert", preferences.getString( "UserLevel", "" ) );
		assertEquals( "Derestricted", preferences.getString( "Mode", "" ) );
		assertEquals( "Fast", preferences.getString( "Speed", "" ) );
		assertEquals( "georgie.user@example.org", preferences.getString( "EmailAddress", "" ) );
		assertEquals( "georgie.user@example.com", preferences.getString( "GmailAddress", "" ) );
		// A changed stamp shows the downloaded settings were saved, not only applied.
		assertNotEquals( "19700101000000", preferences.getString( "SettingsUpdated", "" ) );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Settings updated" ) );
	}

	@Test
	public void nothingNewerThanTheLastUpdateLeavesTheSettingsAlone() {
		// The stamp stored before start must survive unchanged, along with the default Standard
		// level and no announcement.
		phone.preferences().edit().putString( "SettingsUpdated", "20991231000000" ).commit();
		phone.start( GeorgieMainActivity.class );
		assertEquals( "Standard", phone.preferences().getString( "UserLevel", "" ) );
		assertEquals( "20991231000000", phone.preferences().getString( "SettingsUpdated", "" ) );
		assertFalse( phone.spoken.toString(), phone.spoken.contains( "Settings updated" ) );
	}
}
