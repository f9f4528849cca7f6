/*
 * Drives the web page screen on a simulated phone through the Phone helper. Each test starts the
 * screen with a "webPageURL" extra and waits for the page to load. It then checks what was spoken,
 * which buttons are listed and, through the menu, the web view. setUp serves the "web" pages
 * before each test, and these tests load their pages from phone.web.
 */
package net.telverel.GeorgieLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import net.telverel.GeorgieLauncher.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
public class ALSBrowserActivityTest {

	/**
	 * A new Phone is made for each test in setUp, so no spoken text or screens carry over between
	 * tests.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		phone.serve( "web" );
	}

	/** The screen keeps its list in statics: close it as the user would. */
	@After
	public void tearDown() {
		// Presses back until phone.top() returns null, so no screen is left open for the next
		// test.
		while ( phone.top() != null )
			phone.back();
	}

	@Test
	public void listsThePageFollowsALinkAndAnInPageLinkScrollsToItsPart() throws Exception {
		// After start, await gives the first page fetch up to 5000 before the spoken wait message
		// and the page's buttons are checked.
		phone.start( ALSBrowserActivity.class, "webPageURL", phone.web + "index.html" );
		phone.await( 5000 );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Please wait getting web page" ) );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "Georgie Community News" ) );
		// Following a link is done with a tap, a short waitFor and then await, so the next page
		// has loaded before its buttons are read.
		phone.tap( "Coming events" );
		phone.waitFor( 500 );
		phone.await( 5000 );
		// The first button after following "Coming events" is that heading, which shows the events
		// page replaced the news page.
		assertEquals( "Coming events", phone.buttons().get( 0 ) );
		// An in-page link keeps the same list and only scrolls, so the first visible item becomes
		// the "Contact" part.
		phone.tap( "Contact us" );
		phone.waitFor( 500 );
		ListView list = phone.top().findViewById( android.R.id.list );
		assertEquals( "Contact", list.getItemAtPosition( list.getFirstVisiblePosition() ) );
	}

	@Test
	public void theMenuKeyShowsWHAndLWhichHideHeadingsAndLinksAndShowTheWebPage() throws Exception {
		phone.start( ALSBrowserActivity.class, "webPageURL", phone.web + "index.html" );
		phone.await( 5000 );
		phone.key( "menu" );
		// H hides headings but not links: "Talking phones" goes while the "Coming events" link
		// stays, until L hides links too.
		phone.tap( "H" );
		assertFalse( phone.buttons().contains( "Talking phones" ) );
		assertTrue( phone.buttons().contains( "Coming events" ) );
		phone.tap( "L" );
		assertFalse( phone.buttons().contains( "Coming events" ) );
		// W shows the web view, and the URL it last loaded must be the page the screen was started
		// with.
		phone.tap( "W" );
		WebView web = phone.top().findViewById( R.id.webview );
		assertEquals( View.VISIBLE, web.getVisibility() );
		assertEquals( phone.web + "index.html", shadowOf( web ).getLastLoadedUrl() );
	}

	@Test
	public void bShowsThePageTheLastFollowedLinkLeft() throws Exception {
		// Starts on the events page, follows its link to the news, then B must bring back the
		// events page whose first button is "Coming events".
		phone.start( ALSBrowserActivity.class, "webPageURL", phone.web + "events.html" );
		phone.await( 5000 );
		phone.tap( "Back to the news" );
		phone.waitFor( 500 );
		phone.await( 5000 );
		phone.key( "menu" );
		phone.tap( "B" );
		phone.waitFor( 500 );
		phone.await( 5000 );
		assertEquals( "Coming events", phone.buttons().get( 0 ) );
		phone.key( "menu" ); // the page's load hid the menu, so one press shows it again
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "B" ) );
	}

	@Test
	public void anAddressThatFailsIsSpokenAndShown() throws Exception {
		// A page that does not exist is both spoken and shown as a toast, and the screen closes,
		// leaving no screen on top.
		phone.start( ALSBrowserActivity.class, "webPageURL", phone.web + "nowhere.html" );
		phone.await( 5000 );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( phone.app.getString( R.string.invalidWebPageAddressSpoken ) ) );
		assertEquals( phone.app.getString( R.string.invalidWebPageAddressDisplay ), ShadowToast.getTextOfLatestToast() );
		assertEquals( null, phone.top() );
		// An address that cannot be connected to gets a different toast, and await waits up to
		// 8000 for the attempt to fail.
		phone.start( ALSBrowserActivity.class, "webPageURL", "http://127.0.0.1:9/" );
		phone.await( 8000 );
		assertEquals( phone.app.getString( R.string.cannotConnectToWebPageDisplay ), ShadowToast.getTextOfLatestToast() );
	}
}
