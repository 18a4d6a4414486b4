/*
 * Stands in for the booking server that ecom.thsr.ThsrServiceClient talks to (ETS and NewETS
 * bases; the real hosts are placeholders). A small working server: it answers from the Timetable
 * (trains both ways each day, fares), keeps bookings (PNRs with tickets, seats and prices) in
 * memory, and checks every caller's deviceidhash against ThsrServiceClient.genHash(deviceid).
 * Request bodies are the client's raw name=value&... text; replies are
 * {"resultCode":...,"resultValue":...} with the dataStatus codes the screens branch on.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import ecom.thsr.ThsrServiceClient;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the app's booking calls from in-memory maps: handle takes the name=value form from the
 * body (or from the raw query when the body is empty), and answer rejects with 120 any caller
 * whose deviceidhash is not genHash(deviceid), then dispatches on the last path segment while
 * holding the server's lock, sending any call it does not name to pnrCall for an existing PNR. A
 * booking draws seats in order per day, train and class through seatsTaken, and each change raises
 * the PNR version that mismatch compares with the caller's pnrversion. Its state goes 0 unpaid,
 * then 2 paid, 6 while passengers are left to collect and 4 once all are collected, then 5
 * refunded, with 1 for cancelled and 3 when a change leaves more to pay; live cancels an unpaid
 * booking past its hold limit whenever the booking is looked up. The public paid, transferPaid and
 * pay methods take the payment steps without HTTP.
 */
public class BookingServer implements HttpHandler {

	/** Days ahead that can be booked (also sent as earlyBirdLeadingDay) and the offline timetable covers. */
	static final int BOOK_DAYS = 28;
	/** Days an unpaid booking is held, at most until its first departure day. */
	static final int HOLD_DAYS = 2;
	/** Service charge kept per refunded ticket. */
	static final int REFUND_CHARGE = 20;
	static final int MAX_TRAINS = 10;
	static final String PARAMETER_VERSION = "1";
	static final String STORE_ID = "80010";
	static final int[] STANDARD_CARS = {1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12};
	static final int BUSINESS_CAR = 6, ROWS = 20, BUSINESS_ROWS = 17;

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class Ticket {
		int pass, itin, from, to, dep, arr, amount;
		String profile, last, first, id, trainNo, date, car, row, seat, ticketNum, paymentType = "-", collectedBy;
		boolean business, refunded;
	}

	static class Pnr {
		String pnr, state = "0", roundTrip, actionDate, holdLimit, bookingDateTime, lastChanged;
		String contactId, contactLast, contactFirst, mobile, phone, email;
		String paymentGateway = "-", paymentDateTime = "-", getTicketDateTime = "-";
		String transId, transDate, transTime, collectedBy, paidTransId, bookedBy;
		boolean locked;
		int version = 1, paid;
		final List<Ticket> tickets = new ArrayList<Ticket>();
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Pnr> pnrs = new LinkedHashMap<String, Pnr>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, Integer> seatsTaken = new HashMap<String, Integer>();
	private final Set<String> devices = new HashSet<String>();
	private final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();
	private final String salt = Long.toHexString(random.nextLong());
	/** The server's clock; a test may set it back to make bookings that have since been travelled. */
	public volatile java.time.Clock clock = java.time.Clock.systemDefaultZone();

	/** The newest app version, when one is known: older apps are answered 011 (done, update suggested). */
	public volatile String newestAppVersion;

	// ---- what tests read without HTTP ----

	/** The state code of a booking (0 unpaid … 5 refunded), or null when there is none. */
	public synchronized String pnrState(String pnr) {
		Pnr p = live(pnr);
		return p == null ? (pnrs.containsKey(pnr) ? pnrs.get(pnr).state : null) : p.state;
	}

	/** Whether the device has registered (registerDevice.do). */
	public synchronized boolean registered(String deviceId) {
		return devices.contains(deviceId);
	}

	/** The code drawn in a captcha image this server handed out (tests cannot read the picture). */
	public synchronized String captchaCode(String captchaHash) {
		return captchas.get(captchaHash);
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String q = ex.getRequestURI().getRawQuery();
			Map<String, String> f = form(body.isEmpty() && q != null ? q : body);
			String path = ex.getRequestURI().getPath();
			String call = path.substring(path.lastIndexOf('/') + 1);
			synchronized (this) {
				reply = answer(call, f);
			}
			String newest = newestAppVersion;
			if (newest != null && !newest.equals(f.get("appversion")) && reply.startsWith("{\"resultCode\":\"100\""))
				reply = "{\"resultCode\":\"011\"" + reply.substring(19);
		} catch (RuntimeException e) {
			reply = Json.write(Json.obj("resultCode", "120"));
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The client sends the body unencoded: split on '&', then on the first '='. */
	static Map<String, String> form(String body) {
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				f.put(pair.substring(0, i), pair.substring(i + 1));
		}
		return f;
	}

	private String answer(String call, Map<String, String> f) {
		String id = f.get("deviceid");
		if (id == null || id.isEmpty() || !ThsrServiceClient.genHash(id).equals(f.get("deviceidhash")))
			return Json.write(Json.obj("resultCode", "120"));
		switch (call) {
		case "registerDevice.do":
			devices.add(id);
			return ok(Json.obj());
		case "uploadAgentProfile.do":
			profiles.put(id, f);
			return ok(Json.obj());
		case "syncParameter.do":
			return syncParameter();
		case "getOffilineScheduledTimeTable.do":
			return offlineTimetable();
		case "queryTrain.do":
			return queryTrain(f);
		case "captchaCode.do":
			return captcha();
		case "booking.do":
			return booking(f, id);
		case "sendEmail.do":
			return live(f.get("pnr")) == null ? status("001", "", null) : ok(Json.obj("dataStatus", "000"));
		case "shopper.do":
			return shopper(f);
		default:
			return pnrCall(call, f, id);
		}
	}

	private static String ok(Object value) {
		return Json.write(Json.obj("resultCode", "100", "resultValue", value));
	}

	private static String code(String resultCode) {
		return Json.write(Json.obj("resultCode", resultCode));
	}

	private String syncParameter() {
		List<Object> codes = new ArrayList<Object>();
		for (Map.Entry<String, String> e : CardGateway.RET_CODES.entrySet())
			codes.add(Json.obj("syroRexReturnCode", e.getKey(), "hiTrusterrorMesage", e.getValue()));
		// queryTrain lists from the time sent: later trains from a minute after the last one shown.
		return ok(Json.obj("nakStn", "1", "milStn", "1", "chaStn", "1", "yulStn", "1",
				"parameterVersion", PARAMETER_VERSION, "earlyBirdLeadingDay", "" + BOOK_DAYS,
				"specialDate", LocalDate.now(clock).plusDays(BOOK_DAYS).format(DAY), "waitingTimeout", "60",
				"getTicketRule", "1", "creditCardIsPayable", "1", "previousQueryMinute", "60",
				"nextQueryMinute", "1", "bookingLeadingMinute", "30", "storeIdA", STORE_ID,
				"storeIdI", STORE_ID, "vendorIdA", STORE_ID, "vendorIdI", STORE_ID,
				"syroRexReturnCodes", codes, "messages", new ArrayList<Object>()));
	}

	/** Fixed layout: OffilineScheduledTableResult reads it at character offsets. */
	private String offlineTimetable() {
		StringBuilder sb = new StringBuilder("{\"resultCode\":\"100\",\"resultValue\":{\"offlineTrainInfos\":[");
		LocalDate day = LocalDate.now(clock);
		for (int d = 0; d <= BOOK_DAYS; d++, day = day.plusDays(1)) {
			for (Timetable.Run r : Timetable.RUNS) {
				if (sb.charAt(sb.length() - 1) != '[')
					sb.append(',');
				sb.append('"').append(r.trainNo).append('|').append(day.format(DAY)).append('|').append(r.up ? "1" : "0");
				for (int s = 1; s <= Timetable.STATIONS; s++)
					sb.append('|').append(r.stops(s) ? Timetable.hhmm(r.time(s)) : "-");
				sb.append('"');
			}
		}
		return sb.append("]}}").toString();
	}

	// ---- trains ----

	private static int minute(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}

	/** A bookable day: from today up to BOOK_DAYS ahead, or null. */
	private LocalDate day(String date) {
		try {
			LocalDate d = LocalDate.parse(date, DAY);
			LocalDate today = LocalDate.now(clock);
			return d.isBefore(today) || d.isAfter(today.plusDays(BOOK_DAYS)) ? null : d;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The train if it runs from -> to on date and has not left yet. */
	private Timetable.Run train(String trainNo, int from, int to, String date) {
		Timetable.Run r = Timetable.find(trainNo);
		LocalDate d = day(date);
		if (r == null || d == null || !r.stops(from) || !r.stops(to) || r.up != (from < to))
			return null;
		LocalDateTime now = LocalDateTime.now(clock);
		return d.equals(now.toLocalDate()) && r.time(from) <= now.getHour() * 60 + now.getMinute() ? null : r;
	}

	private static String stamp(String date, int minute) {
		return String.format("%s %02d:%02d:00", date, minute / 60, minute % 60);
	}

	private static String peakType(boolean business, int minute) {
		return (business ? "J" : "Y") + (Timetable.peak(minute) ? "C" : "N");
	}

	private int free(String date, String trainNo, boolean business) {
		int cap = business ? BUSINESS_ROWS * 3 : STANDARD_CARS.length * ROWS * 5;
		Integer taken = seatsTaken.get(date + "|" + trainNo + "|" + business);
		return cap - (taken == null ? 0 : taken);
	}

	private void seat(Ticket t) {
		String key = t.date + "|" + t.trainNo + "|" + t.business;
		Integer n = seatsTaken.get(key);
		n = n == null ? 0 : n;
		seatsTaken.put(key, n + 1);
		if (t.business) {
			t.car = "" + BUSINESS_CAR;
			t.row = "" + (n / 3 + 1);
			t.seat = "" + "ACD".charAt(n % 3);
		} else {
			t.car = "" + STANDARD_CARS[n / (ROWS * 5)];
			t.row = "" + (n % (ROWS * 5) / 5 + 1);
			t.seat = "" + "ABCDE".charAt(n % 5);
		}
	}

	private static int[] counts(String ticket) {
		String[] c = ticket.split(":");
		return new int[] {Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]), Integer.parseInt(c[3])};
	}

	private String queryTrain(Map<String, String> f) {
		int from = Integer.parseInt(f.get("from")), to = Integer.parseInt(f.get("to"));
		boolean business = "1".equals(f.get("carriagecategory"));
		boolean discountOnly = "1".equals(f.get("onlyshowdiscount"));
		int count = Integer.parseInt(f.get("ticketcount"));
		String date = f.get("date");
		List<Object> trains = new ArrayList<Object>();
		if (day(date) != null && from != to)
			for (Timetable.Run r : Timetable.between(from, to, minute(f.get("timetable")))) {
				int dep = r.time(from);
				if (trains.size() == MAX_TRAINS || train(r.trainNo, from, to, date) == null
						|| free(date, r.trainNo, business) < count || (discountOnly && Timetable.peak(dep)))
					continue;
				trains.add(Json.obj("trainNumber", r.trainNo, "deptStation", "" + from, "destStation", "" + to,
						"deptDateTime", stamp(date, dep), "arrivalDateTime", stamp(date, r.time(to)),
						"acmdCode", business ? "1" : "0", "peakOffpeakType", peakType(business, dep),
						"roundTrip", "0", "modified", "0"));
			}
		return trains.isEmpty() ? code("110") : ok(trains);
	}

	private String captcha() {
		String c = String.format("%04d", random.nextInt(10000));
		String hash = sha(salt + c);
		captchas.put(hash, c);
		return ok(Json.obj("captchaImage", Base64.getEncoder().encodeToString(Picture.digits(c, 4, random)),
				"captchaHash", hash));
	}

	static String sha(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String profileOf(int kind, boolean roundTrip) {
		return kind == 0 ? (roundTrip ? "R" : "F") : kind == 1 ? "H" : kind == 2 ? "E" : "W";
	}

	/** Price check for a change of trains: what the passengers would pay on the chosen trains. */
	private String shopper(Map<String, String> f) {
		boolean round = !"0".equals(f.get("isroundtrip"));
		int[] c = counts(f.get("ticket"));
		boolean business = f.get("acmdcodes").startsWith("1");
		List<Object> trains = new ArrayList<Object>(), passengers = new ArrayList<Object>();
		boolean available = true;
		for (int leg = 0; leg < (round ? 2 : 1); leg++) {
			String p = leg == 0 ? "start" : "end";
			int from = Integer.parseInt(f.getOrDefault(p + "from", f.get("startto")));
			int to = Integer.parseInt(f.getOrDefault(p + "to", f.get("startfrom")));
			String date = f.get(p + "date");
			Timetable.Run r = train(f.get(p + "trainnumber"), from, to, date);
			if (r == null || free(date, r.trainNo, business) < c[0] + c[1] + c[2] + c[3]) {
				available = false;
				continue;
			}
			int dep = r.time(from);
			trains.add(Json.obj("roundTrip", "" + leg, "acmdCode", business ? "1" : "0", "trainNumber", r.trainNo,
					"deptStation", "" + from, "destStation", "" + to, "deptDateTime", stamp(date, dep),
					"arrivalDateTime", stamp(date, r.time(to)), "peakOffpeakType", peakType(business, dep)));
			int index = 1;
			for (int kind = 0; kind < 4; kind++)
				for (int i = 0; i < c[kind]; i++) {
					String profile = profileOf(kind, round);
					passengers.add(Json.obj("index", String.format("%02d", index++), "profile", profile,
							"roundTrip", "" + leg, "ticketPrice", "" + Timetable.price(from, to, business, dep, profile)));
				}
		}
		if (!available)
			return ok(Json.obj("isAvailable", "0"));
		return ok(Json.obj("isAvailable", "1", "trains", trains, "passengers", passengers));
	}

	// ---- booking ----

	private String booking(Map<String, String> f, String device) {
		// A captcha stays valid until it is answered right: the form keeps its picture after a wrong code.
		if (!captchas.remove(f.get("captchaHash"), f.get("captcha")))
			return status("020", "The verification code is wrong. Please try again.", null);
		boolean round = !"0".equals(f.get("isroundtrip"));
		boolean business = "1".equals(f.get("carriagecategory"));
		int from = Integer.parseInt(f.get("startfrom")), to = Integer.parseInt(f.get("startto"));
		String[] dates = {f.get("startdate"), f.get("enddate")};
		String[] nos = {f.get("starttrainnumber"), f.get("endtrainnumber")};
		int[] c = counts(f.get("ticket"));
		int n = c[0] + c[1] + c[2] + c[3];
		Timetable.Run[] runs = new Timetable.Run[round ? 2 : 1];
		for (int leg = 0; leg < runs.length; leg++) {
			runs[leg] = leg == 0 ? train(nos[0], from, to, dates[0]) : train(nos[1], to, from, dates[1]);
			if (runs[leg] == null)
				return status("020", "The chosen train does not run on that day or has left.", null);
			if (free(dates[leg], runs[leg].trainNo, business) < n)
				return status("020", "The chosen train is full.", null);
		}
		Pnr p = new Pnr();
		do
			p.pnr = String.format("%08d", random.nextInt(100000000));
		while (pnrs.containsKey(p.pnr));
		LocalDateTime now = LocalDateTime.now(clock);
		p.roundTrip = round ? "1" : "0";
		p.actionDate = now.format(DAY);
		p.bookingDateTime = p.lastChanged = now.format(STAMP);
		LocalDate hold = now.toLocalDate().plusDays(HOLD_DAYS), first = LocalDate.parse(dates[0], DAY);
		p.holdLimit = (first.isBefore(hold) ? first : hold).format(DAY);
		p.contactId = f.getOrDefault("contactid", "");
		p.contactLast = f.getOrDefault("contactlastname", "");
		p.contactFirst = f.getOrDefault("contactfirstname", "");
		Map<String, String> agent = profiles.get(device);
		if (agent != null && (p.contactLast + p.contactFirst).isEmpty()) {
			p.contactLast = agent.getOrDefault("lastname", "");
			p.contactFirst = agent.getOrDefault("firstname", "");
		}
		p.mobile = f.getOrDefault("contactmobilenum", "");
		p.phone = f.getOrDefault("contactphonenum", "");
		p.email = f.getOrDefault("email", "");
		String[] people = f.getOrDefault("passengersinfo", "").isEmpty() ? new String[0] : f.get("passengersinfo").split(";");
		int pass = 0;
		for (int kind = 0; kind < 4; kind++)
			for (int i = 0; i < c[kind]; i++, pass++) {
				String[] who = pass < people.length ? (people[pass] + "| | | | ").split("\\|") : null;
				for (int leg = 0; leg < runs.length; leg++) {
					Ticket t = new Ticket();
					t.pass = pass + 1;
					t.itin = leg + 1;
					t.profile = profileOf(kind, round);
					t.last = who == null ? p.contactLast : who[2].trim();
					t.first = who == null ? p.contactFirst : who[3].trim();
					t.id = who == null ? p.contactId : who[4].trim();
					t.business = business;
					t.ticketNum = "2" + p.pnr + String.format("%02d%02d", t.pass, t.itin);
					route(t, runs[leg], leg == 0 ? from : to, leg == 0 ? to : from, dates[leg]);
					p.tickets.add(t);
				}
			}
		p.bookedBy = device;
		pnrs.put(p.pnr, p);
		return ok(view(p, "000", "", device));
	}

	/** Puts a ticket on a train: times, seat and price. */
	private void route(Ticket t, Timetable.Run r, int from, int to, String date) {
		t.trainNo = r.trainNo;
		t.from = from;
		t.to = to;
		t.date = date;
		t.dep = r.time(from);
		t.arr = r.time(to);
		t.amount = Timetable.price(from, to, t.business, t.dep, t.profile);
		seat(t);
	}

	// ---- calls on an existing booking ----

	/** The booking unless it is unknown or cancelled; an unpaid one past its hold limit is cancelled here. */
	private Pnr live(String pnr) {
		Pnr p = pnr == null ? null : pnrs.get(pnr);
		if (p != null && p.state.equals("0") && LocalDate.now(clock).isAfter(LocalDate.parse(p.holdLimit, DAY)))
			p.state = "1";
		return p == null || p.state.equals("1") ? null : p;
	}

	private static List<Ticket> held(Pnr p) {
		List<Ticket> list = new ArrayList<Ticket>();
		for (Ticket t : p.tickets)
			if (!t.refunded)
				list.add(t);
		return list;
	}

	private static int total(Pnr p) {
		int sum = 0;
		for (Ticket t : held(p))
			sum += t.amount;
		return sum;
	}

	private static String allTicketId(Pnr p) {
		StringBuilder sb = new StringBuilder();
		for (Ticket t : held(p))
			sb.append(sb.length() == 0 ? "" : ";").append("P").append(t.pass).append("S").append(t.itin);
		return sb.toString();
	}

	/** A data status other than 000 when the caller's copy of the booking no longer matches it. */
	private static String mismatch(Pnr p, Map<String, String> f) {
		String who = f.get("identifyid");
		if (who != null && !who.isEmpty() && !p.contactId.equalsIgnoreCase(who) && !p.contactId.endsWith(who)) {
			boolean passenger = false;
			for (Ticket t : p.tickets)
				passenger |= t.id.equalsIgnoreCase(who);
			if (!passenger)
				return "006";
		}
		String v = f.get("pnrversion"), state = f.get("pnrstate");
		if (v != null && !v.isEmpty() && !v.equals("-") && !v.equals(String.format("%08d", p.version)))
			return "014";
		if (state != null && !state.isEmpty() && !state.equals(p.state))
			return "014";
		String ids = f.get("allticketid");
		if (ids != null && !ids.isEmpty() && !ids.equals(allTicketId(p)))
			return "008";
		String count = f.get("ticketcount");
		if (count != null && count.matches("\\d+") && Integer.parseInt(count) != held(p).size())
			return "008";
		return "000";
	}

	private String pnrCall(String call, Map<String, String> f, String device) {
		Pnr p = live(f.get("pnr"));
		if (p == null) {
			if (!call.endsWith(".do") || !f.containsKey("pnr"))
				return code("120");
			return call.equals("cancelPnr.do") || call.startsWith("confirm") || call.equals("pnrUnlock.do")
					? ok(Json.obj("dataStatus", "001", "dataStatusMessage", "", "isSuccess", "0"))
					: status("001", "", null);
		}
		String check = call.equals("cancelPnr.do") || call.equals("pnrUnlock.do") || call.equals("payment.do")
				|| call.equals("modifyPnr.do") || call.startsWith("confirm") || call.equals("unpay.do")
				? "000" : mismatch(p, f);
		if (call.equals("confirmRefundPnr.do"))
			check = f.getOrDefault("pnrversion", "-").matches("-|" + String.format("%08d", p.version)) ? "000" : "014";
		if (!check.equals("000"))
			return status(check, "", p);
		LocalDateTime now = LocalDateTime.now(clock);
		switch (call) {
		case "queryPnr.do":
		case "queryPnrByPid.do":
			return ok(view(p, "000", "", device));
		case "lockPnr.do":
			if (!p.state.equals("0") && !p.state.equals("3"))
				return status("020", "This booking has no amount to pay.", p);
			p.locked = true;
			p.transId = String.format("%08d", random.nextInt(100000000));
			p.transDate = now.format(DAY);
			p.transTime = now.format(TIME);
			Map<String, Object> v = view(p, "000", "", device);
			v.put("transDate", p.transDate);
			v.put("transTime", p.transTime);
			v.put("transId", p.transId);
			return ok(v);
		case "pnrUnlock.do":
			p.locked = false;
			return ok(withSuccess(view(p, "000", "", device), "1"));
		case "payment.do":
			return payment(p, f, device, now);
		case "cancelPnr.do":
			if (!p.state.equals("0") || p.locked)
				return ok(withSuccess(view(p, "020", "Only an unpaid booking can be cancelled.", device), "0"));
			p.state = "1";
			changed(p, now);
			return ok(withSuccess(view(p, "000", "", device), "1"));
		case "getTicket.do":
		case "updateTicket.do":
			return collect(p, f.getOrDefault("getProfile", ""), device, now);
		case "modifyPnr.do":
			return modify(p, f, device, now);
		case "refundPnr.do":
		case "unpay.do":
			return refundQuote(p, f, call.equals("unpay.do"), device, now);
		case "confirmRefundPnr.do":
		case "confirmUnpay.do":
			return refund(p, f, call.equals("confirmUnpay.do"), device, now);
		default:
			return code("120");
		}
	}

	private static void changed(Pnr p, LocalDateTime now) {
		p.version++;
		p.lastChanged = now.format(STAMP);
	}

	private static Map<String, Object> withSuccess(Map<String, Object> v, String success) {
		v.put("isSuccess", success);
		return v;
	}

	/** Records payment of a locked booking; a card payment must have been approved by the card gateway. */
	private String payment(Pnr p, Map<String, String> f, String device, LocalDateTime now) {
		String gateway = f.get("paymentgateway"), transId = f.getOrDefault("transid", "");
		return record(p, transId, Integer.parseInt(f.get("totalprice")), gateway,
				"C".equals(gateway) && CardGateway.approved(transId), device, now);
	}

	/**
	 * For the X-card payment stand-in, once its transfer is approved: records the payment of a
	 * locked booking and returns the reply payment.do gives (TransResult JSON).
	 */
	public synchronized String paid(String deviceId, String pnr, String transId, int totalPrice) {
		Pnr p = live(pnr);
		return p == null ? status("001", "", null) : record(p, transId, totalPrice, "S", true, deviceId, LocalDateTime.now());
	}

	private String record(Pnr p, String transId, int sent, String gateway, boolean approved, String device, LocalDateTime now) {
		if (transId.equals(p.paidTransId))
			return ok(view(p, "000", "", device));
		if (!p.locked || !transId.equals(p.transId))
			return status("020", "The booking is not locked for this payment.", p);
		if (sent != total(p) - p.paid && sent != total(p))
			return status("008", "", p);
		if (!approved)
			return status("020", "The payment was not approved.", p);
		settle(p, gateway, now);
		p.paidTransId = transId;
		return ok(view(p, "000", "", device));
	}

	/** Test code only: records an unpaid booking as paid by card, as an approved card payment would. */
	public synchronized void pay(String pnr) {
		settle(live(pnr), "C", LocalDateTime.now());
	}

	private static void settle(Pnr p, String gateway, LocalDateTime now) {
		p.locked = false;
		p.paid = total(p);
		p.state = p.collectedBy == null ? "2" : "4";
		p.paymentGateway = gateway;
		p.paymentDateTime = now.format(STAMP);
		for (Ticket t : held(p))
			t.paymentType = "C".equals(gateway) ? "1" : "8";
		changed(p, now);
	}

	/**
	 * A phone collects the tickets of one passenger (of the profile asked for when one is left);
	 * the booking is divided ("6") while passengers are left to collect on other phones.
	 */
	private String collect(Pnr p, String profile, String device, LocalDateTime now) {
		if (!p.state.equals("2") && !p.state.equals("4") && !p.state.equals("6"))
			return status("020", "This booking has no paid tickets to collect.", p);
		int pass = 0;
		for (Ticket t : held(p))
			if (device.equals(t.collectedBy))
				return ok(view(p, "000", "", device));
			else if (t.collectedBy == null && (pass == 0 || t.profile.equals(profile)))
				pass = t.pass;
		if (pass == 0)
			return status("007", "", p);
		boolean left = false;
		for (Ticket t : held(p)) {
			if (t.pass == pass)
				t.collectedBy = device;
			left |= t.collectedBy == null;
		}
		p.state = left ? "6" : "4";
		p.collectedBy = p.collectedBy == null ? device : p.collectedBy;
		p.getTicketDateTime = now.format(STAMP);
		changed(p, now);
		return ok(view(p, "000", "", device));
	}

	/**
	 * The X-card billing service reports a paid transfer (its request fields by name): recorded
	 * as payment.do with gateway "S", the transfer's decipherText standing for the device hash.
	 */
	public synchronized String transferPaid(Map<String, String> t) {
		String id = t.get("deviceID");
		if (id == null || !ThsrServiceClient.genHash(id).equals(t.get("decipherText")))
			return Json.write(Json.obj("resultCode", "120"));
		return paid(id, t.get("orderID"), t.get("transactionID"), Integer.parseInt(t.get("totalprice")));
	}

	/** Change trains or days of the legs named, and/or remove passengers. */
	private String modify(Pnr p, Map<String, String> f, String device, LocalDateTime now) {
		if (p.state.equals("5") || (p.collectedBy != null && !p.collectedBy.equals(device)))
			return status(p.state.equals("5") ? "020" : "007", p.state.equals("5") ? "This booking was refunded." : "", p);
		String[] nos = (f.getOrDefault("trainnumbers", "|") + "| ").split("\\|");
		String[] stations = (f.getOrDefault("stations", "|") + "| ").split("\\|");
		String[] dates = (f.getOrDefault("dates", "|") + "| ").split("\\|");
		for (int leg = 0; leg < 2; leg++) {
			if (nos[leg].trim().isEmpty())
				continue;
			Ticket any = null;
			for (Ticket t : held(p))
				if (t.itin == leg + 1)
					any = t;
			if (any == null)
				return status("020", "The booking has no such leg.", p);
			int from = any.from, to = any.to;
			if (stations[leg].contains(";")) {
				from = Integer.parseInt(stations[leg].split(";")[0]);
				to = Integer.parseInt(stations[leg].split(";")[1]);
			}
			Timetable.Run r = train(nos[leg].trim(), from, to, dates[leg].trim());
			if (r == null)
				return status("020", "The chosen train does not run on that day or has left.", p);
			for (Ticket t : held(p))
				if (t.itin == leg + 1)
					route(t, r, from, to, dates[leg].trim());
		}
		for (String gone : f.getOrDefault("rmpassengers", "").split(";"))
			for (Ticket t : p.tickets)
				if (!gone.isEmpty() && t.pass == Integer.parseInt(gone.trim()))
					t.refunded = true;
		if (held(p).isEmpty())
			p.state = p.paid > 0 ? "5" : "1";
		else if (p.paid > 0 && total(p) > p.paid)
			p.state = "3";
		else if (p.paid > 0)
			p.paid = total(p);
		changed(p, now);
		return ok(view(p, "000", "", device));
	}

	/** The refund on offer: a segment per ticket chosen (all when none is named), less the charge. */
	private String refundQuote(Pnr p, Map<String, String> f, boolean uncollected, String device, LocalDateTime now) {
		if (!(uncollected ? p.state.equals("2") : p.state.matches("[2346]")))
			return status("020", "This booking cannot be refunded now.", p);
		List<Ticket> chosen = new ArrayList<Ticket>();
		String names = f.getOrDefault(uncollected ? "trainsegments" : "ticketNums", "");
		for (Ticket t : held(p))
			if (names.isEmpty() && yours(t, device))
				chosen.add(t);
		for (String name : names.split("[;|,]")) {
			if (name.trim().isEmpty())
				continue;
			Ticket hit = null;
			for (Ticket t : held(p))
				if (yours(t, device) && (t.ticketNum.equals(name.trim()) || ("P" + t.pass + "S" + t.itin).equals(name.trim())))
					hit = t;
			// A phone knows no number of a ticket no phone has collected: "-" names the next such ticket.
			for (Ticket t : held(p))
				if (hit == null && name.trim().equals("-") && t.collectedBy == null && !chosen.contains(t))
					hit = t;
			for (Ticket t : held(p))
				if (uncollected && name.trim().equals("" + t.itin))
					chosen.add(t);
			if (hit == null && !uncollected)
				return status("025", "", p);
			if (hit != null)
				chosen.add(hit);
		}
		List<Object> segments = new ArrayList<Object>();
		for (Ticket t : chosen) {
			if (LocalDateTime.parse(stamp(t.date, t.dep), STAMP).isBefore(now))
				return status("020", "A chosen train has already left.", p);
			int back = Math.max(0, t.amount - REFUND_CHARGE), charge = t.amount - back;
			segments.add(uncollected ? t.pass + "/" + t.itin + "/" + t.amount + "/" + back + "/" + charge + "/0"
					: t.pass + "/" + t.itin + "/" + t.ticketNum + "/" + t.amount + "/" + back + "/" + charge);
		}
		if (segments.isEmpty())
			return status("020", "Nothing to refund.", p);
		Map<String, Object> v = view(p, "000", "", device);
		v.put(uncollected ? "unpayFlag" : "refundFlag", "1");
		v.put("isEnabled", "1");
		v.put("refundSegements", segments);
		return ok(v);
	}

	/** Refunds the tickets of the segments sent (pi/ii/...); the booking is refunded when none is left. */
	private String refund(Pnr p, Map<String, String> f, boolean uncollected, String device, LocalDateTime now) {
		List<Ticket> chosen = new ArrayList<Ticket>();
		for (String seg : f.getOrDefault("inputrefundsegement", "").split(";")) {
			String[] part = seg.split("/");
			if (part.length < 3)
				continue;
			Ticket hit = null;
			for (Ticket t : held(p))
				if (part[0].equals("" + t.pass) && part[1].equals("" + t.itin) && yours(t, device)
						&& (uncollected || part[2].equals(t.ticketNum)))
					hit = t;
			if (hit == null)
				return ok(withSuccess(view(p, "020", "The refund does not match this booking.", device), "0"));
			chosen.add(hit);
		}
		if (chosen.isEmpty() || (uncollected && !p.state.equals("2")))
			return ok(withSuccess(view(p, "020", "Nothing to refund.", device), "0"));
		for (Ticket t : chosen)
			t.refunded = true;
		boolean all = held(p).isEmpty(), left = false;
		for (Ticket t : held(p))
			left |= t.collectedBy == null;
		if (all)
			p.state = "5";
		else if (p.state.equals("6") && !left)
			p.state = "4";
		p.paid = all ? p.paid : total(p);
		changed(p, now);
		return ok(withSuccess(view(p, "000", "", device), all ? "1" : "2"));
	}

	/** A ticket the device may refund: one it collected, or one no phone has collected. */
	private static boolean yours(Ticket t, String device) {
		return t.collectedBy == null || t.collectedBy.equals(device);
	}

	// ---- replies ----

	private String status(String dataStatus, String message, Pnr p) {
		Map<String, Object> v = p == null ? Json.obj() : view(p, dataStatus, message, null);
		v.put("dataStatus", dataStatus);
		v.put("dataStatusMessage", message);
		v.put("dataStatusMessgae", message);
		return ok(v);
	}

	/** The booking as the TransResult family reads it; tickets collected to this device carry their code. */
	private Map<String, Object> view(Pnr p, String dataStatus, String message, String device) {
		List<Object> tickets = new ArrayList<Object>(), zips = new ArrayList<Object>();
		String last = "-";
		String first = null;
		for (Ticket t : held(p)) {
			String dept = stamp(t.date, t.dep);
			last = last.equals("-") || dept.compareTo(last) > 0 ? dept : last;
			first = first == null || dept.compareTo(first) < 0 ? dept : first;
			tickets.add(Json.obj("actionDate", p.actionDate, "pnr", p.pnr,
					"train", Json.obj("trainNumber", t.trainNo, "deptStation", "" + t.from, "destStation", "" + t.to,
							"acmdCode", t.business ? "1" : "0", "peakOffpeakType", peakType(t.business, t.dep),
							"deptDateTime", dept, "arrivalDateTime", stamp(t.date, t.arr),
							"roundTrip", "" + (t.itin - 1), "modified", "0"),
					"ticketId", "P" + t.pass + "S" + t.itin, "ticketNum", t.ticketNum,
					"offpeakFlag", Timetable.peak(t.dep) ? "C" : "N", "profile", t.profile,
					"ticketType", t.itin == 2 ? "3" : p.roundTrip.equals("1") ? "2" : "1", "seatClass", t.business ? "1" : "0",
					"carNo", t.car, "rowNo", t.row, "seatNo", t.seat, "transAmount", "" + t.amount,
					"paymentType", t.paymentType, "reserveChannel", "APP", "refundFee", "0",
					"customerId", t.id, "customerLastName", t.last, "customerFirstName", t.first,
					"creditCardPromoted", "C", "memberId", "-", "promotionCode", "-",
					"bookingCityCode", "APP", "splitState", t.collectedBy != null ? (t.collectedBy.equals(device) ? "G" : "O") : p.state.equals("6") ? "A" : "-"));
			if (device != null && device.equals(t.collectedBy)) {
				String qr = Base64.getEncoder().encodeToString(Picture.digits(t.ticketNum, 3, null));
				zips.add(Json.obj("ticketId", "P" + t.pass + "S" + t.itin, "ticketNum", t.ticketNum,
						"qrCode", qr, "md5", md5(qr)));
			}
		}
		long toFirst = first == null ? 99 : java.time.Duration.between(LocalDateTime.now(clock),
				LocalDateTime.parse(first, STAMP)).toHours();
		String interval = p.state.equals("0") && toFirst < 24 ? (toFirst < 3 ? "1" : "2") : "0";
		Map<String, Object> v = Json.obj("dataStatus", dataStatus, "dataStatusMessage", message,
				"pnrRecord", Json.obj("actionDate", p.actionDate, "pnr", p.pnr,
						"actionType", p.state.equals("4") ? "G" : p.state.equals("5") ? "R" : p.paid > 0 ? "P" : "B",
						"pnrState", p.state, "roundTrip", p.roundTrip, "totalPrice", "" + total(p),
						"paymentGateway", p.paymentGateway, "paymentDateTime", p.paymentDateTime,
						"getTicketDateTime", p.getTicketDateTime,
						"holdLimit", p.state.equals("0") || p.state.equals("3") ? p.holdLimit : "-",
						"allTicketId", allTicketId(p), "lastTicketDeptDateTime", last,
						"lastChangedDateTime", p.lastChanged, "contactId", p.contactId,
						"contactLastName", p.contactLast, "contactFirstName", p.contactFirst,
						"contactMobileNum", p.mobile, "contactPhoneNum", p.phone, "contactEmail", p.email,
						"pnrVersion", String.format("%08d", p.version), "split", !p.state.equals("6") ? "-" : p.bookedBy.equals(device) ? "M" : "S"),
				"ticketings", tickets, "bookingDatetime", p.bookingDateTime, "trainInterval", interval);
		if (!zips.isEmpty())
			v.put("zips", zips);
		return v;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
