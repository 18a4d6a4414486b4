/*
 * Holds booking details for one email: passengers, PNR, price, outbound and inbound train data,
 * passenger counts by type and contact data, all in public fields with no methods.
 */
package ecom.thsr.valueobject;

public class SendEmailRequest {
	public String passengers;
	public String pnr;
	public String totalprice;
	public String outboundTrain;
	public String outboundDate;
	public String outboundCar;
	public String outboundSeats;
	public String inboundTrain;
	public String inboundDate;
	public String inboundCar;
	public String inboundSeats;
	public int cpNum; //成人
	public int spNum; //孩童
	public int dpNum; //敬老愛心
	public int apNum; //愛心
	public String email;
	public String telephone;
	public String paymentDeadline;
	public String identifyId;
}
