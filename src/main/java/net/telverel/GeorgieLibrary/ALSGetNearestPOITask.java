/*
 * Looks up places near a position in the background, picks the closest one and announces it on
 * screen and by speech. doInBackground copies its five arguments into static fields. It then
 * requests a places search as XML and parses the reply line by line into the shared ALSNearestPOIs
 * arrays, measuring each finished result against the given Location. The nearest result's name,
 * type, distance in the preferred units, compass direction and address become static display and
 * spoken strings. onPostExecute runs on the UI thread and announces them only when the name is new
 * and the place is under 100 metres away, so repeated runs near one place stay quiet.
 */
package net.telverel.GeorgieLibrary;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ALSGetNearestPOITask
	extends AsyncTask<Object, Void, Integer>
{
	/**
	 * All state is static, so every task instance shares it and each run overwrites what the
	 * previous run stored.
	 */
	private static Context context = null;
	private static TextToSpeech textToSpeech = null;
	private static double latitude = 0.0;
	private static double longitude = 0.0;
	private static Location location = null;
	/**
	 * Starting at 500 metres keeps the 100-metre test in onPostExecute false until a lookup has
	 * found something close.
	 */
	private static float distanceToNearestPOI = 500.0F;
	
	private static String currentPOIName = "";
	private static String currentPOIDisplay = "";
	private static String currentPOISpoken = "";
	/**
	 * Name last announced; an unchanged name suppresses a repeat announcement.
	 */
	private static String previousPOIName = "";

	@Override
	protected void onPreExecute()
	{
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		ALSHelper.debug("GPS: POI; " + currentPOIName);
		// Example: two runs that both find the same place at 40 m announce it once; a different
		// place at 120 m is not announced.
		if (!(currentPOIName.equals(previousPOIName)) && (distanceToNearestPOI < 100))
		{
			ALSHelper.infoMessage(context, currentPOIDisplay);
			ALSHelper.addSpeech(textToSpeech, currentPOISpoken);
			previousPOIName = currentPOIName;
		}
	}
	
	@Override
	protected Integer doInBackground(Object ... objects)
	{
		// Argument order is fixed: Context, TextToSpeech, latitude and longitude as decimal
		// strings, then the Location used for distances.
		context = (Context) objects[0];
		textToSpeech = (TextToSpeech) objects[1];
		latitude = Double.valueOf((String) objects[2]);
		longitude = Double.valueOf((String) objects[3]);
		location = (Location) objects [4];
		
		// Result is the index of the nearest place, -1 when the reply had no results, or 0 when
		// any exception was caught.
		Integer rc = getNearMePlacesFromGoogle();
		return rc;
	}
	
	private Integer getNearMePlacesFromGoogle()
	{
		Log.w("ALSGuide", "ALSGuide: getNearMePlacesFromGoogle");
		// Only a result closer than 999 m can become the nearest; the value stays 999 when none
		// does.
		float nearestPOIDistance = 999.0F;
		float nearestPOIBearing = 0.0F;
		int nearestPOI = -1;
		String googlePlacesRequest = "";
		String bearing = "";
		String intentString = "";
		
		googlePlacesRequest = ALSSettings.getMapsURL() + "place/search/xml?" +
				"location=" + latitude + "," + longitude +
				"&radius=500&sensor=true&key=" + ALSSettings.getGoogleAPIKey();
		// Log the request without the API key
		Log.w("ALSGuide", "ALSGuide: request = " + googlePlacesRequest.substring(0, googlePlacesRequest.indexOf("&key=") + 5));
				
		// Initialise data
		ALSNearestPOIs.noOfPOIs = 0;
		// Clears every slot so a result missing a tag can't inherit a field from an earlier
		// lookup.
		for(int i = 0; i < ALSNearestPOIs.maximumPOIs; i++)
		{
			ALSNearestPOIs.poiSpokenName[i] = null;
			ALSNearestPOIs.poiDisplayName[i] = null;
			ALSNearestPOIs.poiLatitude[i] = 0.0;
			ALSNearestPOIs.poiLongitude[i] = 0.0;
			ALSNearestPOIs.poiAddress[i] = "";
			ALSNearestPOIs.poiType[i] = "";
			ALSNearestPOIs.poiDistance[i] = 0.0F;
			ALSNearestPOIs.poiBearing[i] = 0.0F;
		}
		
		HttpClient client = new DefaultHttpClient();
		try
       {
    	 // Perform HTTP request
    	 HttpGet request = new HttpGet();
    	 request.setURI(new URI(googlePlacesRequest));
    	 HttpResponse response = client.execute(request);
    	 
    	 // Interpret XML response
    	 BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
    	 String line = "";
    	 String fieldValue = "";
    	 // Set on each <result> and cleared after that result's first <type>, so only the first
    	 // type per result is kept.
    	 boolean findFirstType = false;
    	 int startValuePos = 0;
    	 int endValuePos = 0;
    	 
    	 // Loop through each XML tag
    	 while((line = in.readLine()) != null)
    	 {
    		 Log.w("ALSGuide", "ALSGuide: response = " + line.trim());
    		 // Parsing assumes each element sits on its own line; a tag is recognised only at the
    		 // start of a trimmed line.
    		 if (line.trim().startsWith("<result>")) findFirstType = true;
    		 if (line.trim().startsWith("</result>"))
    		 {
    			 // The count rises only at a closing tag, so fields of the result being read go
    			 // into slot noOfPOIs and the finished result sits at noOfPOIs - 1.
    			 ALSNearestPOIs.noOfPOIs++;
    		 }
    		 if (line.trim().startsWith("<name>"))
    		 {
    			 startValuePos = line.indexOf(">",0) + 1;
    			 endValuePos = line.indexOf("<",startValuePos);
    			 // The value runs from the first '>' to the next '<'; "<name>Red Lion</name>"
    			 // gives "Red Lion".
    			 fieldValue = line.substring(startValuePos, endValuePos);
    			 // The spoken name keeps the unaltered text; the replacements below only shape the
    			 // display name.
    			 ALSNearestPOIs.poiSpokenName[ALSNearestPOIs.noOfPOIs] = fieldValue.trim();
    			 fieldValue = fieldValue.replace("&amp;", "and");
    			 fieldValue = fieldValue.replace("The ", "");
    			 // Order matters: "Public House" becomes "Pub", which the next line removes. "The
    			 // Red Lion Public House" ends as "Red Lion" after the trim.
    			 fieldValue = fieldValue.replace("Public House", "Pub");
    			 fieldValue = fieldValue.replace("Pub", "");
    			 fieldValue = fieldValue.replace("PH", "");
    			 fieldValue = fieldValue.replace("School", "");
    			 fieldValue = fieldValue.replace("College", "");
    			 fieldValue = fieldValue.replace("Day Nursery", "");
    			 fieldValue = fieldValue.replace("Community", "");
    			 
    			 ALSNearestPOIs.poiDisplayName[ALSNearestPOIs.noOfPOIs] = fieldValue.trim();
    		 }
    		 if (line.trim().startsWith("<lat>"))
    		 {
    			 startValuePos = line.indexOf(">",0) + 1;
    			 endValuePos = line.indexOf("<",startValuePos);
    			 fieldValue = line.substring(startValuePos, endValuePos);
    			 // A non-numeric value throws here and the catch below returns 0.
    			 ALSNearestPOIs.poiLatitude[ALSNearestPOIs.noOfPOIs] = Double.valueOf(fieldValue);
    		 }
    		 if (line.trim().startsWith("<lng>"))
    		 {
    			 startValuePos = line.indexOf(">",0) + 1;
    			 endValuePos = line.indexOf("<",startValuePos);
    			 fieldValue = line.substring(startValuePos, endValuePos);
    			 ALSNearestPOIs.poiLongitude[ALSNearestPOIs.noOfPOIs] = Double.valueOf(fieldValue);
    		 }
    		 if (line.trim().startsWith("<type>"))
    		 {
    			 startValuePos = line.indexOf(">",0) + 1;
    			 endValuePos = line.indexOf("<",startValuePos);
    			 fieldValue = line.substring(startValuePos, endValuePos);
    			 if (findFirstType)
    			 {
    				 // Underscores become spaces, so "train_station" is stored as "train station".
    				 ALSNearestPOIs.poiType[ALSNearestPOIs.noOfPOIs] = fieldValue.replace("_", " ").trim();
    				 findFirstType = false;
    			 }
    		 }
    		 if (line.trim().startsWith("<vicinity>"))
    		 {
    			 startValuePos = line.indexOf(">",0) + 1;
    			 endValuePos = line.indexOf("<",startValuePos);
    			 fieldValue = line.substring(startValuePos, endValuePos);
    			 ALSNearestPOIs.poiAddress[ALSNearestPOIs.noOfPOIs] = fieldValue;
    		 }
    		 
    		 // Compare the current POI's location with our location
    		if (line.trim().startsWith("</result>"))
    		{
    		int poiIndex = ALSNearestPOIs.noOfPOIs - 1;
    		// Copying the given Location and replacing its coordinates gives a second Location to
    		// measure against.
    		Location poiLocation = new Location(location);
    		poiLocation.setLatitude(ALSNearestPOIs.poiLatitude[poiIndex]);
    		poiLocation.setLongitude(ALSNearestPOIs.poiLongitude[poiIndex]);
    		// distanceTo gives metres and bearingTo gives degrees east of true north, negative
    		// when west of north.
    		float distanceToPOI = location.distanceTo(poiLocation);
    		float bearingToPOI = location.bearingTo(poiLocation);
					
    		// The strict comparison keeps the earlier result when two are equally close.
    		if (distanceToPOI < nearestPOIDistance)
    		{
    			nearestPOIDistance = distanceToPOI;
    			nearestPOIBearing = bearingToPOI;
    			nearestPOI = poiIndex;
    		}
    		}
    	 }
    	 in.close();
    	
    	 // Convert the bearing to a compass direction
    	 if ((nearestPOIBearing >= 0 && nearestPOIBearing < 22.5) || (nearestPOIBearing <= 0 && nearestPOIBearing > -22.5))
    	 {
    		 bearing = "North";
    	 }
		 // Each branch covers a 45-degree sector around its direction. For example, 30 gives North
		 // East, -100 gives West and both 170 and -170 give South.
		 if (nearestPOIBearing >= 22.5 && nearestPOIBearing < 67.5)
		 {
    		 bearing = "North East";
    	 }
    	 if (nearestPOIBearing >= 67.5 && nearestPOIBearing < 112.5)
    	 {
    		 bearing = "East";
    	 }
    	 if (nearestPOIBearing >= 112.5 && nearestPOIBearing < 157.5)
    	 {
    		 bearing = "South East";
    	 }
    	 if ((nearestPOIBearing >= 157.5 && nearestPOIBearing <= 180.0) || (nearestPOIBearing <= -157.5 && nearestPOIBearing > -180.0))
    	 {
    		 bearing = "South";
    	 }
    	 if (nearestPOIBearing <= -22.5 && nearestPOIBearing > -67.5)
    	 {
    		 bearing = "North West";
    	 }
    	 if (nearestPOIBearing <= -67.5 && nearestPOIBearing > -112.5)
    	 {
    		 bearing = "West";
    	 }
    	 if (nearestPOIBearing <= -112.5 && nearestPOIBearing > -157.5)
    	 {
    		 bearing = "South West";
    	 }
    	 
    	// Any units setting other than "Metric" falls through to yards and miles.
    	if (ALSPreferences.getUnits().equals("Metric"))
		{
			// Metric
    		if (nearestPOIDistance > 500.0F)
    		{
    			// Over 500 m the distance is shown in km to one decimal, so 1234 m gives "1.2km";
    			// otherwise whole metres are used, for example "320m".
    			intentString = String.format("%.1f", (nearestPOIDistance / 1000.0F)) + "km";
    	 	}
    		else
    		{
    			intentString = String.format("%.0f", nearestPOIDistance) + "m";
    		}
		}
    	else
    	{
    		// Imperial
    		//yds=m*3.2808399/3
    		double yards = nearestPOIDistance * 3.2808399/3;
    		// 440 yards is a quarter mile. 500 m is about 546.8 yards, giving "0.3 miles"; 300 m
    		// is about 328.1 yards, giving "328 yards".
    		if (yards > 440.0)
    		{
    			intentString = String.format("%.1f",  (yards / 1760.0)) + " miles";
    		}
    		else
    		{
    			intentString = String.format("%.0f",  yards) + " yards";
    		}	
    	}
    	 // With no result the stored distance becomes 999, so onPostExecute announces nothing and
    	 // the earlier strings are left as they were.
    	 if (nearestPOI < 0)
    	 {
    		 distanceToNearestPOI = nearestPOIDistance;
    		 return nearestPOI;
    	 }
    	 // The repeat check uses the simplified display name, so places whose names simplify to
    	 // the same text count as one.
    	 currentPOIName = ALSNearestPOIs.poiDisplayName[nearestPOI];
    	 currentPOIDisplay =  "Name: " +
    			 	ALSNearestPOIs.poiDisplayName[nearestPOI] +
    			 	"\nType: " +
    			 	ALSNearestPOIs.poiType[nearestPOI] +
    			 	"\nLocation: " +
    			 	intentString + " " +
    			 	bearing +
    			 	"\nAddress: " +
    			 	ALSNearestPOIs.poiAddress[nearestPOI];
    	 // The spoken line also uses the display name, not poiSpokenName, and begins with "POI."
    	 // so it is heard as a place announcement.
    	 currentPOISpoken = "POI. " +
		 		 	ALSNearestPOIs.poiDisplayName[nearestPOI] +
		 		 	", " +
		 		 	ALSNearestPOIs.poiType[nearestPOI] +
		 		 	", " +
		 		 	intentString + " " +
		 		 	bearing +
		 		 	", " +
		 		 	ALSNearestPOIs.poiAddress[nearestPOI];
    		
    	 distanceToNearestPOI = nearestPOIDistance;
       }
       catch(Exception e)
       {
   		  // Any failure leaves the static announcement fields as the previous run left them.
   		  return 0;
       }
       finally
       {
    	  // Runs on every exit from the try, including both early returns, so the client's
    	  // connections are always released.
    	  client.getConnectionManager().shutdown();
       }
		Integer rc = nearestPOI;
		return rc;
	}
}
