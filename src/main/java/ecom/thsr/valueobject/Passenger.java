/*
 * Builds Passenger objects from a JSON array stored under a caller-supplied key, copying only the
 * keys each element actually has, so absent ones stay null or 0.0. The one-letter profile code
 * becomes a TicketClassCode constant and one leading zero is stripped from the index. Any failure
 * prints the exception and returns null for the whole array.
 */
package ecom.thsr.valueobject;

import ecom.thsr.common.TicketClassCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Passenger {

	public String passIndex;
	public String ticketClass;
	public double ticketPrice;
	public String lastName;
	public String firstName;
	public String identifyId;
	public String roundTrip;

	public static Passenger[] fromJSONToArr(final JSONObject jsonObject, final String sKey) {
		try {
			final JSONArray jsonArray = jsonObject.getJSONArray(sKey);
			final Passenger[] oPassengers = new Passenger[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				final Passenger oPassenger = new Passenger();
				final JSONObject jsonObject1 = jsonArray.getJSONObject(i);

				if (jsonObject1.has("index")) {
					// Only one leading zero is removed: "05" becomes "5", "007" becomes "07". An
					// empty index string makes substring(0, 1) throw, which the outer catch turns
					// into a null result.
					if (jsonObject1.getString("index").substring(0, 1).equals("0")) {
						oPassenger.passIndex = jsonObject1.getString("index").substring(1);
					} else {
						oPassenger.passIndex = jsonObject1.getString("index");
					}
				}

				if (jsonObject1.has("profile")) {
					// A profile code other than F, R, H, E or W leaves ticketClass null.
					if (jsonObject1.getString("profile").equals("F")) {
						oPassenger.ticketClass = TicketClassCode.ADULT_OUTBOUND;
					} else if (jsonObject1.getString("profile").equals("R")) {
						oPassenger.ticketClass = TicketClassCode.ADULT_OUTBOUND_INBOUND;
					} else if (jsonObject1.getString("profile").equals("H")) {
						oPassenger.ticketClass = TicketClassCode.CHILD;
					} else if (jsonObject1.getString("profile").equals("E")) {
						oPassenger.ticketClass = TicketClassCode.SENIOR;
					} else if (jsonObject1.getString("profile").equals("W")) {
						oPassenger.ticketClass = TicketClassCode.DISABLED;
					}
				}

				if (jsonObject1.has("ticketPrice")) {
					// The price is read as a string and parsed; a non-numeric value throws
					// NumberFormatException, caught by the generic handler, so the whole array
					// becomes null.
					oPassenger.ticketPrice = Double.parseDouble(jsonObject1.getString("ticketPrice"));
				}

				if (jsonObject1.has("lastName")) {
					oPassenger.lastName = jsonObject1.getString("lastName");
				}

				if (jsonObject1.has("firstName")) {
					oPassenger.firstName = jsonObject1.getString("firstName");
				}

				if (jsonObject1.has("identifyId")) {
					oPassenger.identifyId = jsonObject1.getString("identifyId");
				}

				if (jsonObject1.has("roundTrip")) {
					oPassenger.roundTrip = jsonObject1.getString("roundTrip");
				}

				oPassengers[i] = oPassenger;
			}
			return oPassengers;
		} catch (JSONException e) {
			System.out.println(e.toString());
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return null;
	}
}
