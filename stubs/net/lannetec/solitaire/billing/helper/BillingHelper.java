/*
 * Answers setup and inventory queries at once, on the calling thread. A purchase records its sku,
 * payload, request code and listener, then opens a screen. A matching handleActivityResult ends it
 * and, when paid and the result is RESULT_OK, adds the purchase to the owned list. That list is
 * static, so every instance shares it until consume removes the purchase.
 */
package net.lannetec.solitaire.billing.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's billing service and its client: not the real store. It keeps the
 * store's record of owned purchases for the process and answers unpaid; only a test's own call
 * sets paid. No signature can be made, so purchases carry none.
 */
public class BillingHelper {

	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	//Whether the store takes payment; false unless a test sets it
	public static boolean paid;
	//The store's owned purchases
	static final List<Purchase> owned = new ArrayList<Purchase>();
	private static int orderCount;

	public boolean setupDone;
	private boolean debugLogging;
	//The running async operation, null when none
	private String asyncOperation;
	private int purchaseRequestCode;
	private String purchaseSku;
	private String purchasePayload;
	private OnPurchaseFinishedListener purchaseListener;

	public BillingHelper(Activity activity, String publicKey) {
	}

	public void setDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void log(String message) {
		if (debugLogging)
			Log.d("BillingHelper", message);
	}

	public void startSetup(OnSetupFinishedListener listener) {
		setupDone = true;
		log("Setup done");
		listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
	}

	public void queryInventory(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."),
				new Inventory(new ArrayList<Purchase>(owned)));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnPurchaseFinishedListener listener, String payload) {
		if (asyncOperation != null) {
			listener.onPurchaseFinished(new BillingResult(BillingResult.ERROR,
					"Can't start purchase because " + asyncOperation + " is in progress."), null);
			return;
		}
		asyncOperation = "launchPurchaseFlow";
		purchaseRequestCode = requestCode;
		purchaseSku = sku;
		purchasePayload = payload;
		purchaseListener = listener;
		log("Starting the purchase screen for " + sku);
		activity.startActivityForResult(new Intent("net.lannetec.solitaire.billing.PURCHASE")
				.putExtra("sku", sku).putExtra("payload", payload), requestCode);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (asyncOperation == null || requestCode != purchaseRequestCode)
			return;
		endAsyncOperation();
		if (!paid || resultCode != Activity.RESULT_OK) {
			purchaseListener.onPurchaseFinished(new BillingResult(BillingResult.ERROR,
					"Purchase not paid (result code " + resultCode + ")"), null);
			return;
		}
		Purchase purchase = new Purchase("order." + (++orderCount), purchaseSku, purchasePayload);
		owned.add(purchase);
		purchaseListener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Success"), purchase);
	}

	public void consume(Purchase purchase, OnConsumeFinishedListener listener) {
		if (owned.remove(purchase))
			listener.onConsumeFinished(purchase, new BillingResult(BillingResult.OK, "Successful consume of sku " + purchase.getSku()));
		else
			listener.onConsumeFinished(purchase, new BillingResult(BillingResult.ERROR, "Item not owned: " + purchase.getSku()));
	}

	public void endAsyncOperation() {
		asyncOperation = null;
	}

	public void dispose() {
		log("Disposing.");
		setupDone = false;
		endAsyncOperation();
	}
}
