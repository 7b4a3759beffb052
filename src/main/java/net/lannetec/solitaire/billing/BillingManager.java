package net.lannetec.solitaire.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Access to billing transactions
 */
public class BillingManager {

	// The billing implementation
	protected BillingProvider billing;
	protected Context context;
	protected Activity activity;
	protected BillingListener listener;
	
	/**
	 * The concrete provider is always PlayBilling; its setup starts in this constructor.
	 */
	public BillingManager(Activity act, BillingListener listener) {
		this.activity = act;
		this.context = act.getApplicationContext();
		this.listener = listener;
		billing = new PlayBilling(act, listener);
	}

	/**
	 * Delegates to the provider, so its effect depends on the provider; in PlayBilling it does
	 * nothing.
	 */
	public void start() {
		billing.start();
	}

	//Stop billing transactions
	public void stop() {
		// Exceptions are swallowed so shutdown never fails.
		try {
			billing.stop();
		} catch (Exception e) {
		}
	}

	//Start billing transactions
	public void purchase(String sku, String payload) {
		billing.purchase(sku, payload);
	}

	//Passes activity results to the billing implementation
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		billing.handleActivityResult(requestCode, resultCode, data);
	}
	
	
}
