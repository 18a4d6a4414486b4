/*
 * Holds product name, major and minor version and manufacturer. The setters and the no-arg
 * constructor are protected, so outside this package only subclasses can set the fields after
 * construction.
 */
package com.ecom.hsd;

public class VersionInfo {
    private String productName;
    private int majorVer;
    private int minorVer;
    private String manufacturerName;

    public VersionInfo(String productName, int majorVer, int minorVer, String manufacturerName) 
    {
    	this();
        this.setProductName(productName);
        this.setMajorVer(majorVer);
        this.setMinorVer(minorVer);
        this.setManufacturerName(manufacturerName);
    }

    protected VersionInfo() {
    	
    }

    protected void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    protected void setMajorVer(int majorVer) {
        this.majorVer = majorVer;
    }

    public int getMajorVer() {
        return majorVer;
    }

    protected void setMinorVer(int minorVer) {
        this.minorVer = minorVer;
    }

    public int getMinorVer() {
        return minorVer;
    }

    protected void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    /**
     * Formats as name v-major.minor by manufacturer, so "Disk", 1, 2, "Maker" gives "Disk v-1.2 by
     * Maker"; a null name prints as "null".
     */
    @Override
    public String toString() {
        return getProductName() + " v-" + getMajorVer() + "." + getMinorVer() + " by " +getManufacturerName();
    }
}
