package net.lannetec.solitaire.billing.helper;

/**
 * Part of the stand-in for the store's billing service: the outcome of an operation.
 */
public class BillingResult {
	public static final int OK = 0;
	public static final int ERROR = 6;

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
