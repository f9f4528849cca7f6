/*
 * Runs one check on both day screens on a single phone. Each starts with Monday and Saturday set
 * to YES and the rest to NO. Tapping Sunday and Monday and then Close must give RESULT_OK with
 * Sunday changed to YES, Monday changed to NO and the other days unchanged.
 */
package net.telverel.GeorgieLibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

import net.telverel.GeorgieLauncher.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSInputDaysOfWeekActivityTest {

	@Test
	public void tappedDaysAreToggledInBothDayScreens() {
		Phone phone = new Phone();
		for ( Class<? extends Activity> type : List.of( ALSInputDaysOfWeekActivity.class, ALSInputDayOfMonthActivity.class ) ) {
			Activity screen = phone.start( type, "dataName", "Days", "sunStr", "NO", "monStr", "YES", "tueStr", "NO", "wedStr", "NO",
					"thuStr", "NO", "friStr", "NO", "satStr", "YES" );
			phone.tap( "Sunday" );
			phone.tap( "Monday" );
			phone.tap( "Close" );
			Bundle days = shadowOf( screen ).getResultIntent().getExtras();
			assertEquals( Activity.RESULT_OK, shadowOf( screen ).getResultCode() );
			// The seven day extras are joined from Sunday to Saturday, so the expected string
			// lists them in that order.
			assertEquals( "YES NO NO NO NO NO YES", String.join( " ", days.getString( "sunStr" ), days.getString( "monStr" ), days.getString( "tueStr" ),
					days.getString( "wedStr" ), days.getString( "thuStr" ), days.getString( "friStr" ), days.getString( "satStr" ) ) );
		}
	}
}
