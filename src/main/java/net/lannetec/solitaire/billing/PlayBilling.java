/*
 * Connects the billing interfaces to an in-app billing helper and turns the helper's purchases
 * into Product objects for the listener. The constructor starts helper setup and, on success,
 * queries the inventory. Every purchase found there, and every new one from purchase, becomes an
 * anonymous Product handed to onProductAdded. A product's execute either has the helper consume
 * it, which ends in consumeListener reporting onProductPurchased, or marks it owned and reports it
 * directly. All these callbacks share the helper and the listener, and most errors are only logged
 * or dropped.
 */
package net.lannetec.solitaire.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import net.lannetec.cards.spider_wood.android.R;
import net.lannetec.common.util.DebugLog;
import net.lannetec.solitaire.billing.helper.BillingHelper;
import net.lannetec.solitaire.billing.helper.BillingResult;
import net.lannetec.solitaire.billing.helper.Inventory;
import net.lannetec.solitaire.billing.helper.Purchase;

/**
 * Purchases through the in-app billing helper
 */
public class PlayBilling extends BillingProvider {
    // The helper object

    private BillingHelper billingHelper;

    public PlayBilling(Activity activity, BillingListener listener) {
        super(activity, listener);

        try {
            // Setup runs asynchronously with a key string from resources; an exception here can
            // leave billingHelper null, which the later callbacks check for.
            billingHelper = new BillingHelper(activity, activity.getResources().getString(R.string.base));
            billingHelper.setDebugLogging(false);
            billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    try {
                        // Inventory is queried only after a successful setup; a failed or missing
                        // result is just logged, so no products get reported.
                        if ((result == null) || (!result.isSuccess())) {
                            DebugLog.log("Problem setting up In-app Billing: " + result);
                        } else {
                            billingHelper.queryInventory(inventoryListener);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Nothing to do here, since setup already begins in the constructor.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Any exception from dispose is ignored, including one thrown because billingHelper is
        // null.
        try {
            billingHelper.dispose();
        } catch (Exception e) {
        }
    }

    @Override
    public void purchase(final String sku, String payload) {
        // Until setup has finished, purchases are dropped without any callback to the listener.
        if (!billingHelper.setupDone)
            return;
        billingHelper.endAsyncOperation();
        try {
            // The purchase screen uses request code 10001; its result is passed to the helper
            // through handleActivityResult.
            billingHelper.launchPurchaseFlow(activity, sku, 10001, new BillingHelper.OnPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult result, final Purchase purchase) {
                    try {
                        DebugLog.log("Purchase finished: " + result + ", purchase: " + purchase);
                        if (billingHelper == null) return;
                        if (result == null) {
                            return;
                        }
                        // A failed purchase is only logged; nothing is reported to the listener.
                        if (result.isFailure()) {
                            DebugLog.log("Error purchasing: " + result);
                            return;
                        }

                        DebugLog.log("Purchase successful.");
                        // The type argument is null, so the type comes from the sku: one ending in
                        // _consumable becomes CONSUMABLE.
                        Product product = new Product(purchase.getSku(), null) {

                            @Override
                            public void execute() {
                                if (type == ProductType.CONSUMABLE) {
                                    DebugLog.log("Purchase is consumable. Starting consumption.");
                                    try {
                                        billingHelper.consume(purchase, consumeListener);
                                    } catch (Exception e) {
                                        DebugLog.log("Error consumption: " + e.getMessage());
                                    }
                                } else {
                                    // Here a non-consumable is reported as purchased, while the
                                    // same kind found by the inventory query is reported as
                                    // restored.
                                    owned = true;
                                    DebugLog.log("Purchase some objects. Without consumption.");
                                    listener.onProductPurchased(this);
                                }
                            }

                        };
                        product.payload = purchase.getPayload();
                        product.signature = purchase.getSignature();
                        product.orderId = purchase.getOrderId();
                        product.data = purchase.getData();
                        // addProduct does not run execute, so consumption or the purchased
                        // callback happens only when something calls execute on the product.
                        addProduct(product);
                    } catch (Exception e) {
                    }
                }
            }, payload);
        } catch (Exception e) {
            DebugLog.log("inapp error: " + e.getMessage());
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the helper without checking the request code.
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
    // Listener that's called when the inventory query finishes
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            DebugLog.log("Query inventory finished.");
            if ((billingHelper == null) || (result == null))
                return;
            // Is it a failure?
            if (result.isFailure()) {
                DebugLog.log("Failed to query inventory: " + result);
            } else {
                DebugLog.log("Query inventory was successful.");
                // Every inventory purchase is reported. When execute runs, a consumable is
                // consumed, and a non-consumable is marked owned and reported as restored.
                List<Purchase> purchases = inventory.getAllPurchases();
                for (int i = 0; i < purchases.size(); i++) {
                    final Purchase purchase = purchases.get(i);
                    Product product = new Product(purchase.getSku(), null) {

                        @Override
                        public void execute() {
                            if (type == ProductType.CONSUMABLE) {
                                try {
                                    billingHelper.consume(purchase, consumeListener);
                                } catch (Exception e) {
                                    DebugLog.log("Error consumption: " + e.getMessage());
                                }
                            } else {
                                owned = true;
                                listener.onProductRestored(this);
                            }
                        }

                    };
                    product.payload = purchase.getPayload();
                    product.signature = purchase.getSignature();
                    product.orderId = purchase.getOrderId();
                    product.data = purchase.getData();
                    addProduct(product);
                }
                DebugLog.log("Initial inventory query finished; enabling main UI.");
            }
        }
    };
    // Called when consumption is complete

    BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            DebugLog.log("Consumption finished. Purchase: " + purchase + ", result: " + result);
            // if we were disposed of in the meantime, quit.
            if ((billingHelper == null) || result == null)
                return;
            // On success a fresh Product is built from the purchase, with owned set and an empty
            // execute. For example, buying coins_consumable gives onProductAdded first, then, once
            // execute consumes it, onProductPurchased here.
            if (result.isSuccess()) {
                DebugLog.log("Consumption successful. Provisioning.");
            } else {
                // A failed consumption reports nothing, so the listener never gets
                // onProductPurchased for that purchase.
                DebugLog.log("Error while consuming: " + result);
                DebugLog.log("End consumption flow.");
                return;
            }

            DebugLog.log("End consumption flow.");
            Product product = new Product(purchase.getSku(), null) {

                @Override
                public void execute() {
                }

            };
            product.payload = purchase.getPayload();
            product.signature = purchase.getSignature();
            product.orderId = purchase.getOrderId();
            product.data = purchase.getData();
            product.owned = true;
            listener.onProductPurchased(product);
        }
    };

    /**
     * Used by both the purchase and inventory paths; it only forwards to onProductAdded.
     */
    public void addProduct(Product product) {
        listener.onProductAdded(product);
    }
}
