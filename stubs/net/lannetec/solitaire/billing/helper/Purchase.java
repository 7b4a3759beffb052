package net.lannetec.solitaire.billing.helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Part of the stand-in for the store's billing service: one paid purchase. No signature can be
 * made, so getSignature gives null.
 */
public class Purchase {
	private final String orderId;
	private final String sku;
	private final String payload;
	private final String data;

	Purchase(String orderId, String sku, String payload) {
		this.orderId = orderId;
		this.sku = sku;
		this.payload = payload;
		Map<String, String> json = new HashMap<String, String>();
		json.put("orderId", orderId);
		json.put("productId", sku);
		json.put("developerPayload", payload);
		this.data = new JSONObject(json).toString();
	}

	public String getSku() {
		return sku;
	}

	public String getPayload() {
		return payload;
	}

	public String getSignature() {
		return null;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getData() {
		return data;
	}

	public String toString() {
		return "Purchase: " + data;
	}
}
