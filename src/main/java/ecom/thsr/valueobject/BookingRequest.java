/*
 * Public-field holder for a booking request: outbound and return stations, dates, times and train
 * numbers, a round-trip flag kept as a string, captcha text with its hash, four int counts, and
 * contact and passenger objects. Reference fields start null and ints start at 0.
 */
package ecom.thsr.valueobject;

public class BookingRequest {
	public String startFrom = null;

	public String startTo = null;

	public int apNum;

	public int cpNum;

	public int spNum;
	
	public String captcha = null;
	
	public String captchaHash = null;

	public String acmdCode = null;

	public String carriageCategory = null;

	public String isRoundTrip = null;

	public String startDate  = null;
	
	public String startTime  = null;

	public String startTrainNumber = null;

	public String endDate= null;
	
	public String endTime  = null;

	public String endTrainNumber = null;

	public ContactMan contactMan = null;

	public Passenger[] passengers = null;
	
	public int dpNum;
	
	//肢體障礙人數
	
	public String endFrom = null;

	public String endTo = null;

	public BookingRequest() {
	}

	
}
