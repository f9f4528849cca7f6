/*
 * Checks that the News screen lists its headlines and stays on the list after a swipe. Choosing an
 * item must show its detail and speak it last, and Dismiss must return to the list.
 */
package net.telverel.GeorgieLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSNewsItemActivityTest {

	@Test
	public void newsListsTheHeadlinesAndShowsAndSpeaksOneItem() {
		Phone phone = new Phone();
		phone.preferences().edit().putString( "TutorialStatus", "Seen" ).commit();
		phone.start( GeorgieMainActivity.class );
		phone.tap( "Georgie" );
		phone.tap( "News" );
		assertTrue( phone.buttons().toString(), phone.buttons().containsAll( java.util.Arrays.asList( "Welcome to Georgie", "More apps", "Checking your phone" ) ) );
		// The swipe is expected to page within the list, not to leave it.
		phone.swipe( true );
		assertEquals( ALSNewsItemsActivity.class, phone.top().getClass() );
		phone.tap( "More apps" );
		String detail = phone.app.getString( R.string.newsItem4DetailSpoken );
		assertEquals( ALSNewsItemActivity.class, phone.top().getClass() );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( phone.app.getString( R.string.newsItem4DetailDisplay ) ) );
		// The detail must be the last thing spoken, after any announcement of the screen itself.
		assertEquals( detail, phone.spoken.get( phone.spoken.size() - 1 ) );
		phone.tap( "Dismiss" );
		assertEquals( ALSNewsItemsActivity.class, phone.top().getClass() );
	}
}
