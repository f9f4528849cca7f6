package net.telverel.GeorgieLauncher;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One installed app shown on a category screen: its package, the names to show and to speak, its
 * icon, and the Intent that launches it.
 */
public class ALSGeorgieApp
{
	private String appPackage;
	private String displayName;
	private String spokenName;
	private boolean georgieApp;
	private Drawable icon;
	private Intent intent;

	public ALSGeorgieApp(String appPackage, String displayName, String spokenName, boolean georgieApp, Drawable icon, Intent intent)
	{
		this.appPackage=appPackage;
		this.displayName=displayName;
		this.spokenName=spokenName;
		this.georgieApp=georgieApp;
		this.icon=icon;
		this.intent=intent;
	}

	public String getDisplayName() {return displayName;}
	public String getSpokenName() {return spokenName;}
	public Intent getIntent() {return intent;}
}
