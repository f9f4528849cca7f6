/*
 * Checks that the home screen follows package changes. Phone's install and remove steps change the
 * package manager first and then broadcast PACKAGE_ADDED or PACKAGE_REMOVED with a package: Uri,
 * settling afterwards. setUp marks the Georgie app list out of date so each test begins from a
 * rebuild.
 */
package net.telverel.GeorgieLauncher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSStoreMonitorTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		phone.preferences().edit().putString( "TutorialStatus", "Seen" ).commit();
		ALSGeorgieApps.setGeorgieAppsUpToDate( false );
	}

	@Test
	public void removingAndInstallingAppsTakesTheirCategoryOffAndBackOnTheHomeScreen() throws Exception {
		phone.start( GeorgieMainActivity.class );
		assertTrue( phone.buttons().contains( "Travel" ) );
		phone.step( "remove " + phone.app.getString( R.string.journeyAppPackage ) );
		phone.step( "remove " + phone.app.getString( R.string.busesAppPackage ) );
		phone.step( "remove " + phone.app.getString( R.string.taxisAppPackage ) );
		// With all three travel packages gone, Travel leaves the home screen; installing taxis
		// alone brings it back with only Taxis inside.
		assertFalse( phone.buttons().toString(), phone.buttons().contains( "Travel" ) );
		phone.step( "install " + phone.app.getString( R.string.taxisAppPackage ) + " " + phone.app.getString( R.string.taxisAppLabel ) );
		phone.tap( "Travel" );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "Taxis" ) && !phone.buttons().contains( "Buses" ) );
	}

	@Test
	public void aPackageBroadcastBeforeTheHomeScreenEverRanBuildsTheAppList() throws Exception {
		// a fresh process: no app list made yet
		Field apps = ALSGeorgieApps.class.getDeclaredField( "alsGeorgieApps" );
		apps.setAccessible( true );
		// The field name must match ALSGeorgieApps' static field. The install broadcast then
		// arrives with the list null and has to build it before the home screen starts.
		apps.set( null, null );
		phone.step( "install com.example.atlas Atlas" );
		phone.start( GeorgieMainActivity.class );
		assertTrue( phone.buttons().toString(), phone.buttons().contains( "Travel" ) );
	}
}
