package net.lannetec.solitaire.billing.helper;

import java.util.List;

/**
 * Part of the stand-in for the store's billing service: the purchases that the store holds as owned.
 */
public class Inventory {
	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
