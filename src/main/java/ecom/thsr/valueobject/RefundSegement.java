/*
 * Parses a comma-separated list of slash-delimited refund entries into RefundSegement objects.
 * Each entry needs six fields in order: passenger index, itinerary index, original fare, refund
 * value, service charge and discount return. ticketnumber is never filled here, and any failure
 * returns null.
 */
package ecom.thsr.valueobject;

import ecom.thsr.util.StringUtil;

public class RefundSegement {

	public String passengerIndex;
	public String itineraryIndex;
	public double originalFarePrice;
	public double refundValue;
	public int serviceCharge;
	public int discountReturn;
	public String ticketnumber;
	
	
	public static RefundSegement[] parseStr(String parseString) {

		try {
			String[] sParseString = StringUtil.split(parseString, ",");
			RefundSegement[] oRefundSegementss = new RefundSegement[sParseString.length];

			for (int i = 0; i < sParseString.length; i++) {
				RefundSegement oRefundSegements = new RefundSegement();
				// Quote and backslash characters are removed from each field, so \"3\" becomes 3.
				oRefundSegements.passengerIndex = StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[0], "\"", ""), "\\", "");
				oRefundSegements.itineraryIndex = StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[1], "\"", ""), "\\", "");
				// Parsed with Integer.parseInt and widened to double, so a fractional value such
				// as "100.5" throws and the whole method returns null.
				oRefundSegements.originalFarePrice = Integer.parseInt(StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[2], "\"", ""), "\\", ""));
				oRefundSegements.refundValue = Integer.parseInt(StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[3], "\"", ""), "\\", ""));
				oRefundSegements.serviceCharge = Integer.parseInt(StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[4], "\"", ""), "\\", ""));
				oRefundSegements.discountReturn = Integer.parseInt(StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[5], "\"", ""), "\\", ""));
				oRefundSegementss[i] = oRefundSegements;
			}
			return oRefundSegementss;
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}

	}
}
