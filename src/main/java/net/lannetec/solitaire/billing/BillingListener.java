/*
 * Callbacks through which billing reports products that are found, bought, or restored.
 */
package net.lannetec.solitaire.billing;

/**
 * Billing operations support interface
 */
public interface BillingListener {

	public abstract void onProductAdded(Product product);
	public abstract void onProductPurchased(Product product);
	public abstract void onProductRestored(Product product);

}
