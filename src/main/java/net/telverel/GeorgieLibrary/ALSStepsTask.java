/*
 * Fetches directions in the background and turns them into spoken and displayed steps.
 * onPreExecute checks for a known location and internet access and records the outcome in
 * okToQuery. doInBackground passes origin, destination and travel mode to getRouteFromGoogle,
 * which reads the XML reply line by line, fills the static ALSSteps arrays and counts steps in
 * ALSSteps.noOfSteps. onPostExecute then speaks the step count and the first step's instruction,
 * distance and duration, skipping any part already said, and resets ALSStepsActivity to its first
 * page. All state is shared through static fields of ALSSteps and ALSStepsActivity.
 */
package net.telverel.GeorgieLibrary;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//------------------------------------------------------------------------------

public class ALSStepsTask extends AsyncTask<String, Void, Integer> {

	/**
	 * Static, so the outcome of the last onPreExecute check is what onPostExecute sees; it is true
	 * only when a location is known and the internet is reachable.
	 */
	private static Boolean okToQuery = false;
	private int requestNo = 0;

	/**
	 * Runs on the UI thread before doInBackground. Each failed check speaks its own message and
	 * leaves okToQuery false, so onPostExecute stays silent and does not touch the page.
	 */
	@Override
	protected void onPreExecute() {

		okToQuery = true;

		if (ALSStepsActivity.currentLocation == null) {

			ALSHelper.debug("ALSStepsTask: currentLocation is null");
			okToQuery = false;
			ALSHelper.addSpeech(ALSStepsActivity.textToSpeech, ALSStepsActivity.locationNotKnownStr);

		} else if (!ALSHelper.connectedToInternet()) {

			ALSHelper.debug("ALSStepsTask: connectedToInternet is false");
			okToQuery = false;
			ALSHelper.addSpeech(ALSStepsActivity.textToSpeech, ALSStepsActivity.internetNotAvailableStr);

		} else {

			// ---reset the step count---

			ALSHelper.debug("ALSStepsTask: noOfSteps = 0");

			// Clearing the count here stops a count from an earlier route being reported if the
			// background query yields nothing.
			ALSSteps.noOfSteps = 0;
		}
	}

	/**
	 * result is the step count returned by getRouteFromGoogle, so 0 also covers a failed request
	 * or an OVER_QUERY_LIMIT or REQUEST_DENIED status.
	 */
	@Override
	protected void onPostExecute(Integer result) {

		ALSHelper.debug("ALSStepsTask: onPostExecute()");

		if (okToQuery) {

			if (ALSSteps.noOfSteps==0) {
				ALSHelper.debug("ALSStepsTask: no steps found");
				ALSHelper.addSpeech(ALSStepsActivity.textToSpeech, ALSStepsActivity.noStepsFoundStr);
			}
			else if (ALSSteps.noOfSteps==1) {
				ALSHelper.debug("ALSStepsTask: no steps found");
				ALSHelper.addSpeech(ALSStepsActivity.textToSpeech, ALSStepsActivity.oneStepFoundStr);
			}
			else {
				// Counts of two or more are kept in lastNoOfSteps so a repeated query for the same
				// route does not announce the count again; for example, 5 then 5 is spoken once,
				// while 5 then 4 is spoken twice.
				ALSStepsActivity.currentNoOfSteps = ALSSteps.noOfSteps;
				ALSHelper.debug("ALSStepsTask: " + ALSSteps.noOfSteps + " steps found");
				// don't say number of steps found if they are the same as earlier nav
				if (ALSStepsActivity.currentNoOfSteps != ALSStepsActivity.lastNoOfSteps) {
					ALSHelper.addSpeech(ALSStepsActivity.textToSpeech, ALSSteps.noOfSteps + " " + ALSStepsActivity.stepsFoundStr);
				}
				ALSStepsActivity.lastNoOfSteps = ALSStepsActivity.currentNoOfSteps;			
			}

			// ---get the first step---

			if (result==0) {

				// ---sorry cannot get steps---			

				ALSSteps.stepSpokenName[0] = "Sorry, cannot get directions";
				// Slot 0 gets a placeholder so refreshPage has something to show. Storing it as
				// lastStepSpoken means the next real instruction always differs from it and gets
				// spoken.
				ALSSteps.stepDisplayName[0] = "Sorry, cannot get directions";
				ALSSteps.stepDistance[0] = "";
				ALSSteps.stepDuration[0] = "";				

				ALSHelper.addSpeech(ALSStepsActivity.textToSpeech, ALSSteps.stepSpokenName[0]);
				ALSStepsActivity.lastStepSpoken = ALSSteps.stepSpokenName[0];

			}
			else 
			{

				ALSHelper.debug("ALSStepsTask: thisStepSpoken = " + ALSSteps.stepSpokenName[0]);
				ALSHelper.debug("ALSStepsTask: lastStepSpoken = " + ALSStepsActivity.lastStepSpoken);

				// Each part of the first step is spoken only when it differs from what was last
				// said, and a new instruction clears the remembered distance and duration so both
				// are read out with it. For example, a repeat query that returns the same
				// instruction with 15 metres instead of 20 metres speaks only 15 metres.
				if (!ALSSteps.stepSpokenName[0].equals(ALSStepsActivity.lastStepSpoken)) {
					ALSHelper.addSpeech(ALSStepsActivity.textToSpeech, ALSSteps.stepSpokenName[0]);
					ALSStepsActivity.lastStepSpoken = ALSSteps.stepSpokenName[0];
					ALSStepsActivity.lastDistanceSpoken = "";
					ALSStepsActivity.lastDurationSpoken = "";
				}

				ALSHelper.debug("ALSStepsTask: thisDistanceSpoken = " + ALSSteps.stepDistance[0]);
				ALSHelper.debug("ALSStepsTask: lastDistanceSpoken = " + ALSStepsActivity.lastDistanceSpoken);

				if (!ALSSteps.stepDistance[0].equals(ALSStepsActivity.lastDistanceSpoken)) {
					ALSHelper.addSpeech(ALSStepsActivity.textToSpeech, ALSSteps.stepDistance[0]);
					ALSStepsActivity.lastDistanceSpoken = ALSSteps.stepDistance[0];
				}

				ALSHelper.debug("ALSStepsTask: thisDurationSpoken = " + ALSSteps.stepDuration[0]);
				ALSHelper.debug("ALSStepsTask: lastDurationSpoken = " + ALSStepsActivity.lastDurationSpoken);

				if (!ALSSteps.stepDuration[0].equals(ALSStepsActivity.lastDurationSpoken)) {
					ALSHelper.addSpeech(ALSStepsActivity.textToSpeech, ALSSteps.stepDuration[0]);
					ALSStepsActivity.lastDurationSpoken = ALSSteps.stepDuration[0];
				}

			}

			// --- start with page number 0---			

			ALSStepsActivity.currentStepNumber = 0;
			// Returning to step and page 0 makes refreshPage show the route from its first step.
			ALSStepsActivity.pageNumber = 0;
			ALSStepsActivity.refreshPage();
		}
	}

	/**
	 * Runs off the UI thread. It expects origin, destination and travel mode in that order and
	 * returns the step count.
	 */
	@Override
	protected Integer doInBackground(String... strings) 
	{
		String origin = strings[0];	
		String destination = strings[1];	
		String means = strings[2];	

		Integer rc = getRouteFromGoogle(origin,destination,means);

		return rc;
	}


	/**
	 * Returns the number of completed steps parsed, which is also left in ALSSteps.noOfSteps. On
	 * any exception it returns the count reached so far.
	 */
	private Integer getRouteFromGoogle(String origin, String destination, String means) {

		// Origin and destination are URL-encoded. If the URI constructor throws, the catch
		// returns 0.
		String googleStepsRequest = ALSSettings.getMapsURL() + "directions/xml?origin=" + encodeParam(origin) + "&destination=" + encodeParam(destination) + "&mode=" + means + "&sensor=true";
		// URLEncoder turns spaces in origin and destination into '+', so this only affects spaces
		// elsewhere, such as in the base URL or the mode.
		googleStepsRequest = googleStepsRequest.replace(" ", "%20");	

		ALSHelper.debug("request = " + googleStepsRequest);
		HttpClient httpClient = new DefaultHttpClient();
		try {

			// Reset here because step slots are indexed by noOfSteps while parsing.
			ALSSteps.noOfSteps = 0;

			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(googleStepsRequest));
			HttpResponse response;

			String fieldValue = "";
			int valuePos = 0;
			int valueEndPos = 0;

			// state is 1 inside a distance element, 2 inside a duration element and 0 otherwise;
			// it tells a later <text> line which field it belongs to.
			int state = 0;

			response = httpClient.execute(httpGet);

			// get the input stream from the connection
			BufferedReader in = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent())
					);

			while (true)
			{
				String line = in.readLine();
				if (line == null)
					break;
				// Trimming removes XML indentation so each tag can be matched with startsWith; the
				// parser relies on one element per line.
				line = line.trim();

				ALSHelper.debug("response = " + line);
				Log.w("GeorgieLibrary", "ALSStepsTask: line = " + line);

				// Either error status speaks its message and stops reading, leaving noOfSteps at
				// 0, so onPostExecute reports no steps and the cannot-get-directions text.
				if (line.startsWith("<status>"))
				{
					//<status>XXXXXXXX</status>
					valuePos = line.indexOf('>', 0) + 1;
					valueEndPos = line.indexOf('<', valuePos);
					fieldValue = line.substring (valuePos, valueEndPos);	
					if (fieldValue.equals("OVER_QUERY_LIMIT")) {
						ALSHelper.addSpeech(ALSStepsActivity.textToSpeech, "Sorry, daily quota exceeded");
						break;
					}
					else if (fieldValue.equals("REQUEST_DENIED")) {
						ALSHelper.addSpeech(ALSStepsActivity.textToSpeech, "Sorry, request denied");
						break;
					}
				}

				// Opening a step clears the slot at index noOfSteps, so leftovers from an earlier
				// route never mix into this one.
				if (line.startsWith("<step>")) {
					Log.w("GeorgieLibrary", "ALSStepsTask: start of step number " + ALSSteps.noOfSteps);
					//<start_location>
					//<lat>37.7911420</lat>
					//<lng>-122.4118580</lng>
					//</start_location>
					//<duration><value>1</value><text>0 mins</text></duration>
					//<distance><value>16</value><text>52 ft</text></distance>
					//<start_location><lat>37.7911330</lat><lng>-122.4118440</lng></start_location>
					//<html_instructions>Go &lt;b&gt;south&lt;/b&gt; on &lt;b&gt;City Center Ln&lt;/b&gt;</html_instructions>
					//</step>
					state = 0;	
					ALSSteps.stepDuration[ALSSteps.noOfSteps] = "";
					ALSSteps.stepDistance[ALSSteps.noOfSteps] = "";	
					ALSSteps.stepSpokenName[ALSSteps.noOfSteps] = "";	
					ALSSteps.stepManeuver[ALSSteps.noOfSteps] = "";	
				}

				// Closing a step commits the slot by advancing noOfSteps; everything parsed since
				// <step> was written at the old index.
				if (line.startsWith("</step>")) {
					Log.w("GeorgieLibrary", "ALSStepsTask: step distance = " + ALSSteps.stepDistance[ALSSteps.noOfSteps]);
					Log.w("GeorgieLibrary", "ALSStepsTask: step duration = " + ALSSteps.stepDuration[ALSSteps.noOfSteps]);
					Log.w("GeorgieLibrary", "ALSStepsTask: step spoken   = " + ALSSteps.stepSpokenName[ALSSteps.noOfSteps]);
					Log.w("GeorgieLibrary", "ALSStepsTask: step maneuver = " + ALSSteps.stepManeuver[ALSSteps.noOfSteps]);
					Log.w("GeorgieLibrary", "ALSStepsTask: end of step number " + ALSSteps.noOfSteps);
					// may not be valid if this is data from an unfinished step
					if (ALSSteps.stepDuration[ALSSteps.noOfSteps] != null && ALSSteps.stepDistance[ALSSteps.noOfSteps] != null && ALSSteps.stepSpokenName[ALSSteps.noOfSteps] != null)
					{
						ALSSteps.noOfSteps++;
					}
				}

				if (line.startsWith("<distance>")) state=1;

				if (line.startsWith("<duration>")) state=2;

				// A <text> line is used only when state places it inside distance or duration; the
				// same tag elsewhere is ignored.
				if (line.startsWith("<text>")) {

					if (state==1) {
						//<distance><value>16</value><text>52 ft</text></distance>
						valuePos = line.indexOf('>', 0) + 1;
						valueEndPos = line.indexOf('<', valuePos);
						String distanceString = line.substring (valuePos, valueEndPos);
						//<distance><value>175</value><text>0.1 mi</text></distance>
						
						String [] parts = distanceString.split(" ");
						
						// Expects the text as number, space, unit; for example, "0.1 mi" gives
						// distance 0.1 and units "mi".
						float distance = Float.valueOf(parts[0]);
						String units = parts[1];
						
						Log.w("Georgie", "ALSSteps distance = " + distance + " units = " + units);
						
						// convert to the preferred units
						if (ALSPreferences.getUnits().equals("Imperial")) {
							// Imperial keeps the reply's units and only spells out miles, so "52
							// ft" is left as it is.
							distanceString = distanceString.replace(" mi", " miles");		
						} else {
							if (units.equals("feet") || units.equals("ft")) {
								// Feet become whole metres by truncation: 52 ft times 0.3048 is
								// 15.85, giving "15 metres".
								distanceString = String.format("%d", (int) (distance * 0.3048)) + " metres";
							}
							if (units.equals("mi")) {
								// Miles become kilometres with one decimal: 0.1 mi times 1.60934
								// is 0.16, giving "0.2 kilometres".
								distanceString = String.format("%.1f", (double) (distance * 1.60934)) + " kilometres";
							}
						}
						
						Log.w("GeorgieLibrary", "ALSStepsTask: step number = " + ALSSteps.noOfSteps + " distance = " + distanceString);
						ALSSteps.stepDistance[ALSSteps.noOfSteps] = distanceString;
					}
					if (state==2) {
						//<duration><value>65</value><text>1 min</text></duration>
						valuePos = line.indexOf('>', 0) + 1;
						valueEndPos = line.indexOf('<', valuePos);
						String durationString = line.substring (valuePos, valueEndPos);
						// "5 mins" becomes "5 minutes", which no longer ends with "min", so the
						// next line leaves it alone, while "1 min" becomes "1 minute".
						if (durationString.endsWith("mins")) durationString = durationString.replace(" mins", " minutes");		
						if (durationString.endsWith("min")) durationString = durationString.replace(" min", " minute");				
						Log.w("GeorgieLibrary", "ALSStepsTask: step number = " + ALSSteps.noOfSteps + " duration = " + durationString);
						ALSSteps.stepDuration[ALSSteps.noOfSteps] = durationString;
					}
				}

				// Closing tags reset state so a later <text> is not taken as a distance or
				// duration.
				if (line.startsWith("</distance>")) state=0;

				if (line.startsWith("</duration>")) state=0;

				if (line.startsWith("<maneuver>")) {
					//<maneuver>turn-left</maneuver>
					valuePos = line.indexOf('>', 0) + 1;
					valueEndPos = line.indexOf('<', valuePos);
					String maneuverString = line.substring (valuePos, valueEndPos);
					Log.w("GeorgieLibrary", "ALSStepsTask: step number = " + ALSSteps.noOfSteps + " maneuver = " + maneuverString);
					ALSSteps.stepManeuver[ALSSteps.noOfSteps] = maneuverString;					
				}

				if (line.startsWith("<html_instructions>")) {

					// The instruction arrives with its inner HTML escaped. Removing the escaped
					// bold and div tags leaves plain text, and the only remaining '<' starts the
					// closing tag.
					line = line.replace("&lt;b&gt;","");
					line = line.replace("&lt;/b&gt;","");
					line = line.replace("&lt;div style=&quot;font-size:0.9em&quot;&gt;","");
					line = line.replace("&lt;/div&gt;","");

					// Each known verb that is not at the start gets a newline before it, so a
					// combined instruction splits into lines; for example, "Turn left onto Main St
					// Destination will be on the right" gets a break before "Destination".
					if (!line.startsWith("<html_instructions>Go")) line = line.replace("Go ", "\nGo ");
					if (!line.startsWith("<html_instructions>Turn")) line = line.replace("Turn ", "\nTurn ");
					if (!line.startsWith("<html_instructions>Bear")) line = line.replace("Bear ", "\nBear ");
					if (!line.startsWith("<html_instructions>Continue")) line = line.replace("Continue ", "\nContinue ");
					if (!line.startsWith("<html_instructions>Destination")) line = line.replace("Destination ", "\nDestination ");

					line = line.replace("RdRestricted", "Rd\nRestricted");

					// Find the value within the xml tag

					valuePos = line.indexOf('>', 0) + 1;
					valueEndPos = line.indexOf('<', valuePos);
					// The display text keeps abbreviations; the spoken copy below expands " Rd"
					// and " Ln" so speech reads them as words.
					ALSSteps.stepDisplayName[ALSSteps.noOfSteps] = line.substring (valuePos, valueEndPos);

					String spokenString = line.substring (valuePos, valueEndPos);
					spokenString = spokenString.replace(" Rd", " Road");
					spokenString = spokenString.replace(" Ln", " Lane");

					Log.w("GeorgieLibrary", "GeorgieLibrary: step number = " + ALSSteps.noOfSteps + " ALSStepsTask = " + spokenString);
					ALSHelper.debug("ALSStepsTask: step number = " + ALSSteps.noOfSteps + " ALSStepsTask = " + spokenString);
					ALSSteps.stepSpokenName[ALSSteps.noOfSteps] = spokenString;

				}			
			}

		} catch (Exception e) 
		{
			Log.w("ALSSteps", "ALSSteps: error occurred = " + e.getMessage());

			return (ALSSteps.noOfSteps);
		} finally {
			// Runs after success, an error or an early break alike, releasing the client's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}

		Log.w("ALSSteps", "ALSSteps: no of steps = " + ALSSteps.noOfSteps);
		return (ALSSteps.noOfSteps);
	}

	/**
	 * UTF-8 is always supported in Java, so the fallback that returns the value unencoded is not
	 * expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}


}
