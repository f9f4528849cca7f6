/*
 * Looks up a street address for a latitude and longitude on a background thread, then shows it and
 * speaks it. doInBackground expects its arguments in the order Context, TextToSpeech, Double
 * latitude, Double longitude, and stores them in static fields that onPostExecute later reads.
 * Because previousAddress is static, an unchanged address is not repeated, even across separate
 * task instances.
 */
package net.telverel.GeorgieLibrary;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ALSGetCurrentAddressTask extends AsyncTask<Object, Void, Integer> {
	
	private static Context context = null;
	private static TextToSpeech textToSpeech = null;
	private static double latitude = 0;
	private static double longitude = 0;
	private static String currentAddress = "";
	private static String previousAddress = "";
	
	@Override
	protected void onPreExecute() {
		Log.w("ALSGuide", "ALSGuide: onPreExecute()");
	}

	@Override
	protected void onPostExecute(Integer rc) {
		ALSHelper.debug("GPS: address; " + currentAddress);
		if ( ! currentAddress.equals(previousAddress) ) {
			ALSHelper.infoMessage(context, currentAddress);
			ALSHelper.addSpeech(textToSpeech, context.getString(R.string.currentAddressSpoken) + " " + currentAddress );
			previousAddress = currentAddress;
		}
	}

	@Override
	protected Integer doInBackground(
			Object... objects) {
		context = (Context) objects[0];
		textToSpeech = (TextToSpeech) objects[1];
		// These casts need Double objects, and a null entry fails when it is unboxed.
		latitude = (Double) objects[2];
		longitude = (Double) objects[3];
		Integer rc = getCurrentAddress();
		return rc;
	}

	/**
	 * @return  int rc
	 * 			1 = OK
	 * 			0 = address not known or internet not available
	 */
	private Integer getCurrentAddress() {

		// The coordinates round-trip through microdegrees with int truncation, so 51.5074129
		// becomes 51507412 and is looked up as 51.507412.
		GeoPoint p = new GeoPoint((int) (latitude * 1000000),
				(int) (longitude * 1000000));

		Geocoder geoCoder = new Geocoder(
				context, Locale.getDefault());
		currentAddress = "";
		try {

			List<Address> addresses = geoCoder.getFromLocation(
					p.getLatitudeE6() / 1000000.0,
					p.getLongitudeE6() / 1000000.0, 1);

			// Only the first result is used, and each of its lines is followed by a newline.
			if (addresses != null && addresses.size() > 0) {
				// getMaxAddressLineIndex() is the index of the last line, so include it
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++)
					currentAddress += addresses.get(0).getAddressLine(
							i)
							+ "\n";
			} else {
				currentAddress = context.getString(R.string.locationNotKnownSpoken);
				return 0;
			}
		} catch (IOException e) {
			// Failure messages replace the address, so they too are shown and spoken whenever they
			// differ from the previous text.
			currentAddress = context.getString(R.string.internetNotAvailableSpoken);
			return 0;
		}
		return 1;
	}

}
