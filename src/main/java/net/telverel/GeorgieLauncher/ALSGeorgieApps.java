/*
 * Scans the device's launchable activities and keeps, in static state shared by every caller, the
 * ones whose package matches one of a set of package names held in string resources, with one flag
 * per category of those packages. It also records whether each of three apps is installed,
 * recognised by exact label rather than by package. loadGeorgieApps scans only while
 * georgieAppsUpToDate is false and sets it true afterwards, so repeated constructions reuse the
 * list. ALSStoreMonitor clears that flag and then calls loadGeorgieApps, which forces a fresh
 * scan.
 */
package net.telverel.GeorgieLauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.telverel.GeorgieLibrary.ALSHelper;

public class ALSGeorgieApps {
	
	/**
	 * Shared result list, null until the constructor or getALSGeorgieApps creates it; each scan
	 * empties and refills the same list object.
	 */
	private static ArrayList<ALSGeorgieApp> alsGeorgieApps = null;
	/**
	 * Category flags, each true when the latest scan added at least one app from that category's
	 * packages.
	 */
	private static boolean hasInternetApps = false;
	private static boolean hasTravelApps = false;
	private static boolean hasNavigationApps = false;
	private static boolean hasEntertainmentApps = false;
	private static boolean hasUtilityApps = false;
	private static boolean hasInformationApps = false;
	private static boolean hasMiscellaneousApps = false;
	
	/**
	 * Gate for loadGeorgieApps: false means the next load rescans; only a completed scan sets it
	 * true and only its setter sets it false.
	 */
	private static boolean georgieAppsUpToDate = false;
	
	/**
	 * Set when a launcher activity's label equals the matching app-name string resource; such apps
	 * set their flag and are not added to the list.
	 */
	private static boolean georgieLauncherInstalled = false;
	private static boolean georgieLiteInstalled = false;
	private static boolean georgieFullInstalled = false;
	
	public ALSGeorgieApps(Context context) {
		super();
		
		ALSHelper.debug("ALSGeorgieApps() upto date = " + georgieAppsUpToDate);
		
		// only load apps if list is not up to date

		if (!georgieAppsUpToDate) {
			// The list is created before loading; loadGeorgieApps repeats the staleness check, so
			// construction while up to date does no work.
			if (alsGeorgieApps == null) {
				alsGeorgieApps = new ArrayList<ALSGeorgieApp>();
			}
			loadGeorgieApps(context);
		}
	}
	
	/**
	 * Rebuilds the list from the launcher activities on the device, and returns at once while the
	 * list is marked up to date. The list is created on first use, as by getALSGeorgieApps.
	 */
	public static void loadGeorgieApps(Context context) {
		
		// only load apps if list is not up to date

		if (!georgieAppsUpToDate) {

			// get the installed apps on the device and load georgie apps array
			// - with texts as well as images

			PackageManager packageManager = context.getPackageManager();

			// A MAIN intent with the LAUNCHER category matches activities shown in the app
			// launcher; an app with several such activities yields one entry for each.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
			// Sorting by display label makes the list follow label order, since matches are
			// appended in scan order.
			Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));

			if (apps != null) {
				
				// Category and installed flags are reset before each scan so that removed apps stop counting.
				getALSGeorgieApps().clear();
				georgieLauncherInstalled = false;
				georgieLiteInstalled = false;
				georgieFullInstalled = false;
				hasInternetApps = false;
				hasTravelApps = false;
				hasNavigationApps = false;
				hasEntertainmentApps = false;
				hasUtilityApps = false;
				hasInformationApps = false;
				hasMiscellaneousApps = false;
				
				final int count = apps.size();

				for (int i = 0; i < count; i++) {
					ResolveInfo info = apps.get(i);
					String appPackage = info.activityInfo.packageName;
					// loadLabel may return any CharSequence, so it is converted to a String.
					String appLabel = info.loadLabel(packageManager).toString();
					
					// The three label checks form an else-if chain, so a label matching one of
					// them sets that flag and skips all package checks.
					if (appLabel.equals(context.getString(R.string.georgieLauncherAppName))) {
						georgieLauncherInstalled = true;
					}
					else if (appLabel.equals(context.getString(R.string.georgieLiteAppName))) {
						georgieLiteInstalled = true;
					}
					else if (appLabel.equals(context.getString(R.string.georgieFullAppName))) {
						georgieFullInstalled = true;
					}
					else {
						// An icon and an explicit launch intent naming this activity's package and
						// class are built for every remaining app, even one that matches no
						// package below.
						Drawable appIcon = info.loadIcon(packageManager);
						Intent appIntent = new Intent(android.content.Intent.ACTION_MAIN);
						appIntent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
						appIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,
								info.activityInfo.name));
						
						// Logs each candidate at warning level under the GeorgieLite tag.
						Log.w("GeorgieLite", "GeorgieLite checking " + appLabel + " (" + appPackage + ")");
		
						// The package checks are independent ifs, so a package equal to two
						// resource strings is added twice and sets both flags. Each entry uses the
						// label without its first 8 characters for both names, so a 13-character
						// label keeps its last 5; matched labels need at least 8 characters, as
						// substring(8) throws on shorter ones.
						if (appPackage.equals(context.getString(R.string.browserAppPackage))) {
							hasInternetApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.emailAppPackage))) {
							hasInternetApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.imAppPackage))) {
							hasInternetApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.twitterAppPackage))) {
							hasInternetApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.facebookAppPackage))) {
							hasInternetApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						// The journey, buses and taxis packages set the travel flag.
						if (appPackage.equals(context.getString(R.string.journeyAppPackage))) {
							hasTravelApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.busesAppPackage))) {
							hasTravelApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.taxisAppPackage))) {
							hasTravelApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						// The places, near-me and directions packages set the navigation flag.
						if (appPackage.equals(context.getString(R.string.placesAppPackage))) {
							hasNavigationApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.nearmeAppPackage))) {
							hasNavigationApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.directionsAppPackage))) {
							hasNavigationApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						// The next four packages set the entertainment flag.
						if (appPackage.equals(context.getString(R.string.booksAppPackage))) {
							hasEntertainmentApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.podcastsAppPackage))) {
							hasEntertainmentApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.radioAppPackage))) {
							hasEntertainmentApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.youtubeAppPackage))) {
							hasEntertainmentApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						// The next five packages set the utility flag.
						if (appPackage.equals(context.getString(R.string.objectRecognitionAppPackage))) {
							hasUtilityApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.colorDetectionAppPackage))) {
							hasUtilityApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.magnifierAppPackage))) {
							hasUtilityApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.cameraAppPackage))) {
							hasUtilityApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.ocrAppPackage))) {
							hasUtilityApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						// The next four packages set the information flag.
						if (appPackage.equals(context.getString(R.string.schedulesAppPackage))) {
							hasInformationApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.remindersAppPackage))) {
							hasInformationApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.questionsAppPackage))) {
							hasInformationApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.weatherAppPackage))) {
							hasInformationApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						// Voice notes sets the utility flag, not the information flag of the
						// checks just above.
						if (appPackage.equals(context.getString(R.string.voiceNotesAppPackage))) {
							hasUtilityApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						// The last three packages set the miscellaneous flag.
						if (appPackage.equals(context.getString(R.string.finderAppPackage))) {
							hasMiscellaneousApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.dictationAppPackage))) {
							hasMiscellaneousApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
						if (appPackage.equals(context.getString(R.string.translationAppPackage))) {
							hasMiscellaneousApps = true;
							alsGeorgieApps.add(new ALSGeorgieApp(appPackage, appLabel.substring(8), appLabel.substring(8), true, appIcon, appIntent));
						}
					}
				}
			}

			// Marked up to date even when nothing matched, so later loads and constructions skip
			// scanning until setGeorgieAppsUpToDate(false) is called.
			georgieAppsUpToDate = true;

			Log.w("GeorgieLite", "GeorgieLite: no of georgie apps = " + alsGeorgieApps.size());
		}

	}

	/**
	 * Creates the list on first use and returns the shared list itself, so changes a caller makes
	 * to it alter the state every other caller sees.
	 */
	public static ArrayList<ALSGeorgieApp> getALSGeorgieApps() {
		if (alsGeorgieApps == null) {
			alsGeorgieApps = new ArrayList<ALSGeorgieApp>();
		}
		return alsGeorgieApps;
	}

	public static boolean isGeorgieAppsUpToDate() {
		return georgieAppsUpToDate;
	}

	/**
	 * Passing false makes the next loadGeorgieApps call or construction rescan; passing true makes
	 * them keep the current list.
	 */
	public static void setGeorgieAppsUpToDate(boolean georgieAppsUpToDate) {
		ALSGeorgieApps.georgieAppsUpToDate = georgieAppsUpToDate;
	}

	public static boolean getHasInternetApps() {
		return hasInternetApps;
	}

	/**
	 * The category setters overwrite values that the next scan resets and recomputes.
	 */
	public static void setHasInternetApps(boolean hasInternetApps) {
		ALSGeorgieApps.hasInternetApps = hasInternetApps;
	}

	public static boolean getHasTravelApps() {
		return hasTravelApps;
	}

	public static void setHasTravelApps(boolean hasTravelApps) {
		ALSGeorgieApps.hasTravelApps = hasTravelApps;
	}

	public static boolean getHasNavigationApps() {
		return hasNavigationApps;
	}

	public static void setHasNavigationApps(boolean hasNavigationApps) {
		ALSGeorgieApps.hasNavigationApps = hasNavigationApps;
	}

	public static boolean getHasEntertainmentApps() {
		return hasEntertainmentApps;
	}

	public static void setHasEntertainmentApps(boolean hasEntertainmentApps) {
		ALSGeorgieApps.hasEntertainmentApps = hasEntertainmentApps;
	}

	public static boolean getHasUtilityApps() {
		return hasUtilityApps;
	}

	public static void setHasUtilityApps(boolean hasUtilityApps) {
		ALSGeorgieApps.hasUtilityApps = hasUtilityApps;
	}

	public static boolean getHasInformationApps() {
		return hasInformationApps;
	}

	public static void setHasInformationApps(boolean hasInformationApps) {
		ALSGeorgieApps.hasInformationApps = hasInformationApps;
	}

	public static boolean getHasMiscellaneousApps() {
		return hasMiscellaneousApps;
	}

	public static void setHasMiscellaneousApps(boolean hasMiscellaneousApps) {
		ALSGeorgieApps.hasMiscellaneousApps = hasMiscellaneousApps;
	}

	public static boolean isGeorgieLauncherInstalled() {
		return georgieLauncherInstalled;
	}

	/**
	 * Installed flags set here also last only until the next scan resets them.
	 */
	public static void setGeorgieLauncherInstalled(boolean georgieLauncherInstalled) {
		ALSGeorgieApps.georgieLauncherInstalled = georgieLauncherInstalled;
	}

	public static boolean isGeorgieLiteInstalled() {
		return georgieLiteInstalled;
	}

	public static void setGeorgieLiteInstalled(boolean georgieLiteInstalled) {
		ALSGeorgieApps.georgieLiteInstalled = georgieLiteInstalled;
	}
	
	public static boolean isGeorgieFullInstalled() {
		return georgieFullInstalled;
	}

	public static void setGeorgieFullInstalled(boolean georgieFullInstalled) {
		ALSGeorgieApps.georgieFullInstalled = georgieFullInstalled;
	}

}
