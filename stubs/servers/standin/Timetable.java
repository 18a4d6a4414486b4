/*
 * Stands in for the booking server's timetable and fare data (the real server's host is a
 * placeholder). The 12 stations are numbered 1-12 along the line; every day the same trains run
 * both ways: an all-stop train each hour on the hour and a faster train at half past that skips
 * stations 5, 6, 8, 9 and 10, from 06:00 to 21:30 at the first station.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class Timetable {

	public static final int STATIONS = 12;

	/** Minutes from station 1 to each station for the all-stop train. */
	static final int[] RUN = {0, 8, 21, 35, 47, 60, 74, 89, 101, 113, 125, 140};

	/** Stations the half-past train stops at. */
	static final boolean[] FAST_STOPS = {true, true, true, true, false, false, true, false, false, false, true, true};

	/** Standard-class adult fare from station 1; a trip costs the difference, at least MIN_FARE. */
	static final int[] FARE = {0, 40, 130, 215, 330, 440, 545, 650, 790, 930, 1080, 1180};
	static final int MIN_FARE = 40;

	/** One train of the daily timetable: minute of the day at each station, or -1 where it does not stop. */
	public static class Run {
		public final String trainNo;
		public final boolean up;
		public final int[] at = new int[STATIONS];

		Run(String trainNo, boolean up) {
			this.trainNo = trainNo;
			this.up = up;
		}

		public boolean stops(int station) {
			return station >= 1 && station <= STATIONS && at[station - 1] >= 0;
		}

		public int time(int station) {
			return at[station - 1];
		}
	}

	static final List<Run> RUNS = new ArrayList<Run>();

	static {
		for (int h = 6; h <= 21; h++) {
			for (int fast = 0; fast < 2; fast++) {
				for (int dir = 0; dir < 2; dir++) {
					boolean up = dir == 0;
					int base = (fast == 1 ? 101 : 601) + 2 * (h - 6) + dir;
					Run r = new Run(Integer.toString(base), up);
					int start = h * 60 + fast * 30;
					for (int s = 0; s < STATIONS; s++) {
						int fromOrigin = up ? RUN[s] : RUN[STATIONS - 1] - RUN[s];
						if (fast == 1)
							fromOrigin = fromOrigin * 85 / 100;
						r.at[s] = (fast == 1 && !FAST_STOPS[s]) ? -1 : start + fromOrigin;
					}
					RUNS.add(r);
				}
			}
		}
	}

	public static Run find(String trainNo) {
		for (Run r : RUNS)
			if (r.trainNo.equals(trainNo))
				return r;
		return null;
	}

	/** Trains that call at from and then at to, leaving from at or after minute, by departure. */
	public static List<Run> between(int from, int to, int minute) {
		List<Run> list = new ArrayList<Run>();
		for (Run r : RUNS)
			if (r.stops(from) && r.stops(to) && r.up == (from < to) && r.time(from) >= minute)
				list.add(r);
		list.sort((a, b) -> a.time(from) - b.time(from));
		return list;
	}

	/** Standard adult fare; business class costs half as much again, rounded up to 5. */
	public static int fare(int from, int to, boolean business) {
		int f = Math.max(MIN_FARE, Math.abs(FARE[to - 1] - FARE[from - 1]));
		return business ? (f * 3 / 2 + 4) / 5 * 5 : f;
	}

	/** Peak trains leave 07:00-08:59 or 17:00-19:59; the others give adults 10% off. */
	public static boolean peak(int minute) {
		int h = minute / 60;
		return (h >= 7 && h < 9) || (h >= 17 && h < 20);
	}

	/** Price of one ticket for a profile (F, R adult; H, E, W half fare). */
	public static int price(int from, int to, boolean business, int deptMinute, String profile) {
		int f = fare(from, to, business);
		if (profile.equals("H") || profile.equals("E") || profile.equals("W"))
			return f / 2 / 5 * 5;
		return peak(deptMinute) ? f : f * 9 / 10 / 5 * 5;
	}

	static String hhmm(int minute) {
		return String.format("%02d%02d", minute / 60, minute % 60);
	}
}
