package net.telverel.GeorgieLauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ALSStoreMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// an application has changed so set the georgie apps to be out of date

		ALSGeorgieApps.setGeorgieAppsUpToDate(false);
		ALSGeorgieApps.loadGeorgieApps(context);
		GeorgieMainActivity.refreshPage();
	}

}
