package net.lannetec.solitaire.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Provides access to billing operations
 */
public abstract class BillingProvider {

	/**
	 * Holds the application context as well as the activity. act must be non-null.
	 */
	protected Context context;
	protected BillingListener listener;
	protected Activity activity;
	
	public BillingProvider(Activity act, BillingListener listener) {
		this.context = act.getApplicationContext();
		this.listener = listener;
		this.activity = act;
	}

	/**
	 * Called from BillingManager.start; an implementation may do nothing here.
	 */
	public abstract void start();

	//Passes activity results to the billing implementation
	public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

	//Start billing transactions
	public abstract void purchase(String sku, String payload);

	//Stop billing transactions
	public abstract void stop();
	
}
