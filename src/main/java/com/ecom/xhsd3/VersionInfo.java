/*
 * Holds a product name, major and minor version numbers, a manufacturer name and a memo, and
 * formats them for display.
 */
package com.ecom.xhsd3;

public class VersionInfo {

	private int majorVer;
	private String productName;
	private int minorVer;
	private String manufacturerName;
	private String memo;

	/**
	 * Protected, so code outside the package and its subclasses can only create an instance by
	 * supplying all five values.
	 */
	protected VersionInfo() {

	}

	public VersionInfo(String productName, int major, int minor, String manufacturer, String memo) {
		this();

		this.setProductName(productName);
		this.setMajorVer(major);
		this.setMinorVer(minor);
		this.setManufacturerName(manufacturer);
		this.setMemo(memo);
	}

	protected void setProductName(String productname) {
		this.productName = productname;
	}

	public String getProductName() {
		return productName;
	}

	protected void setMajorVer(int ver) {
		this.majorVer = ver;
	}

	public int getMajorVer() {
		return majorVer;
	}

	protected void setMinorVer(int ver) {
		this.minorVer = ver;
	}

	public int getMinorVer() {
		return minorVer;
	}

	protected void setManufacturerName(String manufacturer) {
		this.manufacturerName = manufacturer;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	protected void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMemo() {
		return memo;
	}

	/**
	 * Shows the product, version and manufacturer but leaves out the memo. For example, name P,
	 * versions 2 and 5, and maker M give "P v-2.5 by M". A null field prints as the text null.
	 */
	@Override
	public String toString() {
		return (this.getProductName() + " v-" + this.getMajorVer() + "." + this.getMinorVer() + " by " + this.getManufacturerName());
	}

}
