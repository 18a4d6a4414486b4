/*
 * Parses a comma-separated list of slash-delimited refund entries into RefundSegements objects.
 * Each entry needs six fields: passenger index, itinerary index, ticket number, original fare,
 * refund value and service charge. Any failure prints the exception and returns null.
 */
package ecom.thsr.valueobject;

import ecom.thsr.util.StringUtil;

public class RefundSegements {

	public String passengerIndex;
	public String itineraryIndex;
	public double originalFarePrice;
	public double refundValue;
	public int serviceCharge;
	public String ticketnumber;
	
	public static RefundSegements[] parseStr(String parseString) {

		try {
			String[] sParseString = StringUtil.split(parseString, ",");
			RefundSegements[] oRefundSegementss = new RefundSegements[sParseString.length];

			for (int i = 0; i < sParseString.length; i++) {
				RefundSegements oRefundSegements = new RefundSegements();
				oRefundSegements.passengerIndex = StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[0], "\"", ""), "\\", "");
				oRefundSegements.itineraryIndex = StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[1], "\"", ""), "\\", "");
				// Here position 2 is the ticket number, which shifts the fares to positions 3 and
				// 4.
				oRefundSegements.ticketnumber = StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[2], "\"", ""), "\\", "");
				// Fares use Double.parseDouble, so "100.5" is accepted, while serviceCharge must
				// still be a whole number or the method returns null.
				oRefundSegements.originalFarePrice = Double.parseDouble(StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[3], "\"", ""), "\\", ""));
				oRefundSegements.refundValue = Double.parseDouble(StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[4], "\"", ""), "\\", ""));
				oRefundSegements.serviceCharge = Integer.parseInt(StringUtil.replace(StringUtil.replace(StringUtil.split(sParseString[i], "/")[5], "\"", ""), "\\", ""));
				oRefundSegementss[i] = oRefundSegements;
			}
			return oRefundSegementss;
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}

	}
}
