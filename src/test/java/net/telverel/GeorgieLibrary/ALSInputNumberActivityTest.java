package net.telverel.GeorgieLibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import net.telverel.GeorgieLauncher.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ALSInputNumberActivityTest {

	@Test
	public void typedNumberIsReturned() {
		Phone phone = new Phone();
		Activity screen = phone.start( ALSInputNumberActivity.class, "dataName", "Count" );
		phone.tap( "4" );
		phone.tap( "2" );
		phone.tap( "Enter" );
		assertEquals( Activity.RESULT_OK, shadowOf( screen ).getResultCode() );
		assertEquals( "42", shadowOf( screen ).getResultIntent().getStringExtra( "textString" ) );
	}
}
