/*
 * Checks that with two buttons per page the Entertainment menu splits its four apps over two
 * pages, announces the page it turned to and launches the app chosen.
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
public class ALSEntertainmentActivityTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		// Two buttons per page is what puts Books and Podcasts on page 1 and Radio and YouTube on
		// page 2.
		phone.preferences().edit().putString( "TutorialStatus", "Seen" ).putInt( "NoOfButtons", 2 ).commit();
		ALSGeorgieApps.setGeorgieAppsUpToDate( false );
	}

	@Test
	public void entertainmentListsItsAppsInPagesAndOpensTheChosenOne() {
		phone.start( GeorgieMainActivity.class );
		phone.tap( "Next" );
		phone.tap( "Next" );
		phone.tap( "Entertainment" );
		phone.spoken.clear();
		assertEquals( Arrays.asList( "[Home]", "[Next]", "[Close]", "Books", "Podcasts" ), phone.buttons() );
		phone.tap( "Next" );
		assertEquals( Arrays.asList( "[Home]", "[Previous]", "[Close]", "Radio", "YouTube" ), phone.buttons() );
		// Only one utterance is expected, because spoken was cleared on entering the menu and
		// turning the page says just the screen name and page count.
		assertEquals( Arrays.asList( "Entertainment screen 2 of 2" ), phone.spoken );
		phone.tap( "Radio" );
		assertTrue( phone.events.toString(), phone.events.toString().contains( "component=" + phone.app.getString( R.string.radioAppPackage ) + "/" ) );
	}
}
