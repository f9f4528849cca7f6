package net.telverel.GeorgieLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

@RunWith( RobolectricTestRunner.class )
public class ALSStoreItemActivityTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		phone.preferences().edit().putString( "TutorialStatus", "Seen" ).commit();
	}

	private void openCategory( String... taps ) throws Exception {
		phone.start( GeorgieMainActivity.class );
		phone.tap( "Georgie" );
		phone.tap( "Store" );
		for ( String tap : taps )
			phone.tap( tap );
		// Events are cleared after navigating, so events.get(0) in each test is the first intent
		// started by the tapped store button.
		phone.events.clear();
	}

	/** The user comes back from the store app that the item screen started. */
	private void storeReturns( String packageName ) {
		// The cancelled result with no data goes to the current top screen, the item screen;
		// settle then pops it if it finished.
		shadowOf( phone.top() ).receiveResult( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + packageName ) ), Activity.RESULT_CANCELED, null );
		phone.settle();
	}

	@Test
	public void aGeorgieAppNotInstalledCanBePurchasedFromTheStore() throws Exception {
		// The remove step clears the package's launcher filter, removes the package and broadcasts
		// PACKAGE_REMOVED, so Finder is offered for Purchase.
		phone.step( "remove net.telverel.GeorgieFinder" );
		openCategory( "Next", "Miscellaneous" );
		assertEquals( Arrays.asList( "[Home]", "[Close]", "Dictation", "Translation", "Finder" ), phone.buttons() );
		phone.tap( "Finder" );
		assertEquals( Arrays.asList( "[Home]", "[Close]", phone.app.getString( R.string.finderItemDisplay ), "Purchase" ), phone.buttons() );
		phone.tap( "Purchase" );
		assertEquals( "started market://details?id=net.telverel.GeorgieFinder", phone.events.get( 0 ) );
		assertEquals( ALSStoreItemActivity.class, phone.top().getClass() );
		storeReturns( "net.telverel.GeorgieFinder" );
		assertEquals( ALSStoreItemsActivity.class, phone.top().getClass() );
		// After a purchase round trip the Georgie app list is expected to be marked out of date.
		assertFalse( ALSGeorgieApps.isGeorgieAppsUpToDate() );
	}

	@Test
	public void anInstalledAppOffersUninstallAndAnUnavailableOneComingSoon() throws Exception {
		openCategory( "Internet", "Browser" );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "Uninstall" ) );
		phone.tap( "Uninstall" );
		assertEquals( "started market://details?id=net.telverel.GeorgieWebReader", phone.events.get( 0 ) );
		storeReturns( "net.telverel.GeorgieWebReader" );
		phone.back();
		phone.tap( "Travel" );
		phone.tap( "Trains" );
		phone.events.clear();
		phone.tap( "Coming soon" );
		assertEquals( ALSStoreItemsActivity.class, phone.top().getClass() );
		// Phone's pop records the finished screen and its result code, 0 here, before resuming the
		// item list.
		assertEquals( Arrays.asList( "ALSStoreItemActivity finished, result 0" ), phone.events );
	}

	@Test
	public void aSwipeInTheStoreTurnsThePageAndPressesNothing() throws Exception {
		openCategory();
		phone.swipe( true );
		assertEquals( Arrays.asList( "[Home]", "[Previous]", "[Close]", "Utilities", "Miscellaneous" ), phone.buttons() );
		phone.tap( "Utilities" );
		phone.swipe( true );
		assertEquals( ALSStoreItemsActivity.class, phone.top().getClass() );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "Voice Notes" ) );
	}
}
