/*
 * Starts the app's ad and billing modules when the activity is created and ties billing to the
 * activity's life. Settings gets its context first. AdConfig's static app id, version and device
 * id are filled next, because the ad config request reads them, and only then does AdManager start
 * with this activity as its listener. A BillingManager is made with this activity as both host and
 * listener. The purchase screen's results reach it through onActivityResult, and onDestroy stops
 * it.
 */
package net.lannetec.cards.spider_wood.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import net.lannetec.common.util.DebugLog;
import net.lannetec.common.util.Settings;
import net.lannetec.solitaire.ads.AdConfig;
import net.lannetec.solitaire.ads.AdListener;
import net.lannetec.solitaire.ads.AdManager;
import net.lannetec.solitaire.billing.BillingListener;
import net.lannetec.solitaire.billing.BillingManager;
import net.lannetec.solitaire.billing.Product;

/**
 * The start: sets the ad and billing modules going. No layout, no game.
 */
public class MainActivity extends Activity implements AdListener, BillingListener {

	BillingManager billingManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.init(this);
		AdConfig.appId = getPackageName();
		try {
			AdConfig.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		AdConfig.deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		AdManager.getInstance().start2(this);
		billingManager = new BillingManager(this, this);
		billingManager.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on here, and this is where a purchase flow started by
		// billingManager.purchase finishes.
		billingManager.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		billingManager.stop();
		super.onDestroy();
	}

	@Override
	public void onProductAdded(Product product) {
		product.execute();
	}

	@Override
	public void onProductPurchased(Product product) {
		DebugLog.log("Product purchased, owned " + product.owned + ": " + product);
	}

	@Override
	public void onProductRestored(Product product) {
		DebugLog.log("Product restored, owned " + product.owned + ": " + product);
	}
}
