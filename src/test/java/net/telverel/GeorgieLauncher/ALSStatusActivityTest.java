/*
 * Drives the status screen on the simulated Phone. Each test marks the tutorial as seen so the
 * home screen opens directly, stores a user level, then taps Georgie and Status. The checks
 * compare visible labels, which Phone.buttons joins with " / " across lines and brackets for image
 * buttons, and the outside screens recorded in Phone.events.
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
public class ALSStatusActivityTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		phone.preferences().edit().putString( "TutorialStatus", "Seen" ).commit();
	}

	/**
	 * The level is written before start, so the status screen reads it when it is built.
	 */
	private void openStatus( String userLevel ) {
		phone.preferences().edit().putString( "UserLevel", userLevel ).commit();
		phone.start( GeorgieMainActivity.class );
		phone.tap( "Georgie" );
		phone.tap( "Status" );
	}

	@Test
	public void statusShowsThePhonesState() {
		openStatus( "Standard" );
		assertEquals( Arrays.asList( "[Home]", "[Next]", "[Close]", "Battery: / 80% remaining", "Phone service: / Available", "3G: / Connected", "Wi-Fi: / Not connected", "GPS: / Enabled" ), phone.buttons() );
		assertTrue( phone.spoken.toString(), phone.spoken.contains( "Status screen 1 of 2" ) );
		phone.tap( "Next" );
		assertEquals( Arrays.asList( "[Home]", "[Previous]", "[Close]", "Bluetooth: / Disabled", "Licence: / None" ), phone.buttons() );
		// Events are cleared so the empty-list check covers only the Bluetooth tap, which at
		// Standard level starts nothing.
		phone.events.clear();
		phone.tap( "Bluetooth" );
		assertEquals( Arrays.asList(), phone.events );
	}

	@Test
	public void atAdvancedLevelWiFiAndBluetoothOpenTheSystemSettings() {
		openStatus( "Advanced" );
		phone.events.clear();
		phone.tap( "Wi-Fi" );
		phone.tap( "Next" );
		phone.tap( "Bluetooth" );
		// Both settings screens belong to another package, so Phone records each as "started" plus
		// its intent URI instead of pushing it.
		assertEquals( Arrays.asList( "started #Intent;action=android.settings.WIRELESS_SETTINGS;end", "started #Intent;action=android.settings.BLUETOOTH_SETTINGS;end" ), phone.events );
	}
}
