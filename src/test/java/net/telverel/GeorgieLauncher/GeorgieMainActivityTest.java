/*
 * Checks the home screen on the simulated Phone: its buttons, its first announcement, and what it
 * says when a screen opened from it closes. Announcements are built from mainScreenSpoken, the
 * page number and, in full, ofSpoken and the page count.
 */
package net.telverel.GeorgieLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class GeorgieMainActivityTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		phone.preferences().edit().putString( "TutorialStatus", "Seen" ).commit();
	}

	@Test
	public void homeScreenShowsItsButtonsAndGeorgieOpensTheGeorgieMenu() {
		phone.start( GeorgieMainActivity.class );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "Georgie" ) );
		assertTrue( phone.spoken.toString(), phone.spoken.get( 0 ).startsWith( phone.app.getString( R.string.mainScreenSpoken ) + " 1 " ) );
		phone.tap( "Georgie" );
		assertEquals( ALSGeorgieActivity.class, phone.top().getClass() );
	}

	@Test
	public void onReturnTheHomeScreenAnnouncesThePageItShows() {
		phone.start( GeorgieMainActivity.class );
		phone.tap( "Next" );
		phone.tap( "Information" );
		// Clearing spoken limits the check to what is said on return. Next had shown page 2, yet
		// the resumed home screen announces page 1 of 2 once.
		phone.spoken.clear();
		phone.back();
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "Georgie" ) );
		assertEquals( Arrays.asList( phone.app.getString( R.string.mainScreenSpoken ) + " 1 " + phone.app.getString( R.string.ofSpoken ) + " 2" ), phone.spoken );
	}
}
