/*
 * One in-app product and its store data; subclasses decide in execute what a purchase does, and
 * PlayBilling fills the public fields after construction. With no type given, a name ending in
 * _consumable makes it CONSUMABLE and any other name NONCONSUMABLE, e.g. gems_consumable versus
 * remove_ads.
 */
package net.lannetec.solitaire.billing;

/**
 * An in-app product
 */
public abstract class Product {

	public enum ProductType {
		CONSUMABLE, SUBSCRIPTION, NONCONSUMABLE
	}

	public String name;
	public ProductType type;
	public String price;
	public String payload;
	public String orderId;
	public boolean owned;
	public String data;
	public String signature;

	public Product(String name, ProductType type) {
		this.name = name;
		if(type != null)
			this.type = type;
		else {
			if(name.endsWith("_consumable"))
				this.type = ProductType.CONSUMABLE;
			else
				this.type = ProductType.NONCONSUMABLE;
		}
	}

	//Handles the purchased product
	public abstract void execute();

	/**
	 * The constructor always sets type, so type.toString() can be called here; data is appended
	 * only when it is set.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder() ;
		sb.append("InApp [ ");
		sb.append(" name : " + name);
		sb.append(" price : " + price);
		sb.append(" orderId : " + orderId);
		sb.append(" payload: " + payload);
		sb.append(" signature : " + signature);
		sb.append(" type : " + type.toString());
		if(data != null)
			sb.append(" data" + data);
		return sb.toString();
	}

}
