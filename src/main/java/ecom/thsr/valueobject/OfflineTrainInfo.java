/*
 * Turns a comma-separated list of quoted, pipe-delimited records into OfflineTrainInfo objects,
 * one per comma-separated entry. Each record holds a train number, a departure date, a line
 * direction and twelve station values at fixed positions 0 to 14. Parsing is all-or-nothing: any
 * malformed record makes parseStr print the exception and return null instead of a partial array.
 */
package ecom.thsr.valueobject;

public class OfflineTrainInfo {
	public String trainNo;
	public String deptDate;
	public String lineDir;
	public String station01;
	public String station02;
	public String station03;
	public String station04;
	public String station05;
	public String station06;
	public String station07;
	public String station08;
	public String station09;
	public String station10;
	public String station11;
	public String station12;

	public static OfflineTrainInfo[] parseStr(String parseString) {
		try {

			// String.split takes a regex and drops trailing empty entries, so "a,b," gives two
			// records; an empty input still gives one empty entry, which then has too few fields
			// and ends in the catch with null.
			String[] sParseString = parseString.split(",");
			OfflineTrainInfo[] oOffilineScheduledTables = new OfflineTrainInfo[sParseString.length];
			for (int i = 0; i < sParseString.length; i++) {
				OfflineTrainInfo oOffilineScheduledTable = new OfflineTrainInfo();
				// Quotes are stripped before the pipe split, so no field value keeps a quote
				// character.
				sParseString[i] = sParseString[i].replaceAll("\"", "");
				// The pipe must be escaped because split reads it as regex alternation, which
				// would split between every character. Trailing empty fields are dropped, so a
				// record ending in blank stations has fewer than fifteen fields and throws
				// ArrayIndexOutOfBoundsException.
				String[] sTempParseString = sParseString[i].split("\\|");
				oOffilineScheduledTable.trainNo = sTempParseString[0];
				oOffilineScheduledTable.deptDate = sTempParseString[1];
				oOffilineScheduledTable.lineDir = sTempParseString[2];
				oOffilineScheduledTable.station01 = sTempParseString[3];
				oOffilineScheduledTable.station02 = sTempParseString[4];
				oOffilineScheduledTable.station03 = sTempParseString[5];
				oOffilineScheduledTable.station04 = sTempParseString[6];
				oOffilineScheduledTable.station05 = sTempParseString[7];
				oOffilineScheduledTable.station06 = sTempParseString[8];
				oOffilineScheduledTable.station07 = sTempParseString[9];
				oOffilineScheduledTable.station08 = sTempParseString[10];
				oOffilineScheduledTable.station09 = sTempParseString[11];
				oOffilineScheduledTable.station10 = sTempParseString[12];
				oOffilineScheduledTable.station11 = sTempParseString[13];
				oOffilineScheduledTable.station12 = sTempParseString[14];
				oOffilineScheduledTables[i] = oOffilineScheduledTable;
			}
			return oOffilineScheduledTables;
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}
}
