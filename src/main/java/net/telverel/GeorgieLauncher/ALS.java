/*
 * Holds a Context and the product and package names in static fields, so all instances and callers
 * share one set of values.
 */
package net.telverel.GeorgieLauncher;

import android.content.Context;

public class ALS {
	
	private static Context context = null;
	
	static String productName;
	static String packageName;

	public ALS(Context context) {
		super();
		// Each new instance replaces the Context seen by every instance.
		ALS.context = context;
	}

	public Context getALSContext() {
		return context;
	}

	public static String getProductName() {
		return productName;
	}

	public static void setProductName(String productName) {
		ALS.productName = productName;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static void setPackageName(String packageName) {
		ALS.packageName = packageName;
	}

}
