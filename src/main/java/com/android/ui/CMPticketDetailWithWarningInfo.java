/*
 * Builds a vertical Android view for one booking record, looked up by booking code and action
 * date. The view shows the record's status, payment or hold-limit dates, reminder times, car and
 * ticket type, passenger counts and total price, then one block per trip with a row per ticket.
 * The constructor runs a fixed sequence: getData queries the PnrRecord and Ticketing tables into
 * many fields, the createPnr chain builds label rows chosen by the state just loaded, and setData
 * fills those rows and appends the trip blocks. The fields are shared state between these steps,
 * so their order matters, and the public getters expose the loaded values after construction.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.database.Cursor;
import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.info.ProfileInfo;
import com.android.util.FieldRegular;
import com.ecom.thsrc.R;

import java.util.Calendar;

/**
 * Children stack vertically in the order they are added: the subtitle, then the detail table, then
 * the outbound body with its ticket rows, then the return body with its ticket rows when there is
 * one.
 */
public class CMPticketDetailWithWarningInfo extends LinearLayout {
    private String pnr;
    private String actiondate;

    private CMPtransDetail detaillayout;

    /**
     * Three parallel station-name arrays loaded from resources; a station code "n" is looked up at
     * index n-1, so "1" maps to the first entry, while an empty or non-numeric code makes
     * Integer.parseInt throw NumberFormatException.
     */
    private String[] STATIONS;
    private String[] STATIONS_CN;
    private String[] STATIONS_EN;
    private TextView tvPnrvalue, tvStatusvalue, tvPayDatevalue,
            tvOpenDatevalue, tvPayHoldLimitvalue, tvGoWarningDatevalue,
            tvComeWarningDatevalue, tvTranstypevalue, tvTickettypevalue,
            tvPersonsvalue, tvPricesvalue, tvPaytypevalue;
    /**
     * Opened in getData and read again in setData, so they must stay open between the two calls;
     * setData closes both on its normal paths, and the constructor closes them when a
     * RuntimeException escapes.
     */
    private Cursor pnrcursor = null, ticcursor = null;
    /**
     * Row counts of the two queries; when either is zero, getData leaves every booking field at
     * its empty default and setData only closes the cursors.
     */
    private int pnrcount = 0, ticcount = 0;

    /**
     * Filled from the first booking row; PnrState decides which detail rows are built and how they
     * are filled, and PayHoldLimitvalue is set by setData before the reminder time for an unpaid
     * booking is computed.
     */
    private String Archive = "", ActionDate = "", PnrState = "", Split = "",
            RoundTrip = "", ContactId = "", TicketId = "",
            PayHoldLimitvalue = "";
    private String ReservChannel = "";
    private int TotalTicketPrice = 0;
    /**
     * The Go and Come fields take the first non-empty value seen among outbound and return ticket
     * rows; while a field is still empty it is read again on each later row of that direction.
     */
    private String TrainIndex = "", GoTrip = "", GoModified = "",
            GoCreditCardPromoted = "", GoOffpeakFlag = "", GoDiscount = "",
            GoDEPDate = "", GoTrainNo = "", GoTrainIndex = "", GoDEPStation = "", GoDEPTime = "",
            GoArrivalStation = "", GoArrivalTime = "", GoTicketNo = "",
            ComeModified = "", ComeCreditCardPromoted = "",
            ComeOffpeakFlag = "", ComeDiscount = "", ComeDEPDate = "",
            ComeTrainNo = "", ComeTrainIndex = "", ComeDEPStation = "",
            ComeDEPTime = "", ComeArrivalStation = "", ComeArrivalTime = "",
            ComeTicketNo = "";
    /**
     * Passenger counts across both directions. Profile0 counts ADULT_OUTBOUND and
     * ADULT_OUTBOUND_INBOUND rows, Profile1 counts CHILD, Profile3 SENIOR and Profile7 DISABLED,
     * so two adults with separate outbound and return rows give Profile0 = 4.
     */
    private int Profile0 = 0, Profile1 = 0, Profile3 = 0, Profile7 = 0;
    /**
     * True when booking column 7 is anything other than "-"; setData then shows that column as the
     * payment date for states "2" and "3".
     */
    private boolean bPayDateTime = false;
    private CMPticketBody gobody;
    private CMPticketBody comebody;
    /**
     * One ticket row view per cursor position; slots for rows of the other direction stay null.
     */
    private CMPticketDown godown[];
    private CMPticketDown comedown[];
    /**
     * Each array is sized by ticcount and indexed by cursor position, so GoTicketNos[j] and
     * ComeTicketNos[j] stay null for rows of the other direction.
     */
    private String[] delticPnr;
    private String[] Profiles;
    private String[] GoTicketNos;
    private String[] ComeTicketNos;
    private String[] goSeat;
    private String[] comeSeat;
    private String[] ticketId;
    private String[] ticactionDate;
    private String[] splitStates;

    /**
     * Reminder event id and lead time in minutes for each direction, read from ticket columns 31
     * and 32; a lead time of 0 makes the reminder text "-".
     */
    private String GoCalEventId = "", ComeCalEventId = "";
    private int GoCalEventMins = 0, ComeCalEventMins = 0;
    private String BookingDateTime = "";
    private String BookingCityCode = "";
    private String TrainInterval = "";
    private int iDisplayWidth;

    /**
     * Raw codes from ticket columns 29 and 14 of the last qualifying row in each direction. The
     * credit code is kept only when it is "B" or "S", and the off-peak code only when it is not
     * "C"; getData combines them to pick GoDiscount and ComeDiscount.
     */
    String goCredit = "";
    String goOffpeak = "";
    String comeCredit = "";
    String comeOffpeak = "";

    /**
     * The width is handed to every CMPticketBody and CMPticketDown. createSubTitle runs first so
     * the subtitle is the top child, getData must precede createPnr because the row builders
     * branch on PnrState, and setData needs the TextViews that the createPnr chain creates.
     */
    public CMPticketDetailWithWarningInfo(Context context, String pnr, String actiondate,int width) {
        super(context);

        setGravity(Gravity.CENTER);
        this.pnr = pnr;
        this.actiondate = actiondate;
        iDisplayWidth = width;

        setPadding(0, 0, 0, 10);
        setOrientation(LinearLayout.VERTICAL);

        createSubTitle();

        try {
            getData();
            createPnr();
            setData();
        } catch (RuntimeException e) {
            if (pnrcursor != null)
                pnrcursor.close();
            if (ticcursor != null)
                ticcursor.close();
            throw e;
        }
    }

    /**
     * Adds an empty TextView whose only content is its background drawable, as the first child of
     * the layout.
     */
    private void createSubTitle() {


        TextView subTitle = new TextView(getContext());
        subTitle.setBackgroundResource(R.drawable.backbroundtop);

        addView(subTitle);
    }

    /**
     * Loads the station names and runs both queries with the same filter. Only when both return
     * rows does it copy the first booking row into fields and walk every ticket row, splitting the
     * rows into outbound and return data and counting passengers by profile. It finishes by
     * choosing the discount text for each direction, the outbound trip title and the combined
     * train index.
     */
    private void getData() {
        boolean gooffv = false;
        boolean comeoffv = false;

        STATIONS = getResources().getStringArray(R.array.stations);
        STATIONS_CN = getResources().getStringArray(R.array.stations_cn);
        STATIONS_EN = getResources().getStringArray(R.array.stations_en);

        PnrRecord tbpnrrecord = new PnrRecord(getContext());
        Ticketing tbticketing = new Ticketing(getContext());
        // quotes are doubled so the values stay inside the SQL literals
        String safePnr = String.valueOf(pnr).replace("'", "''");
        // String.valueOf turns a null argument into the text "null" rather than throwing, so the
        // replace calls always get a string.
        String safeActiondate = String.valueOf(actiondate).replace("'", "''");
        pnrcursor = tbpnrrecord.select("Pnr='" + safePnr + "' and ActionDate='"
                + safeActiondate + "'");
        ticcursor = tbticketing.select("Pnr='" + safePnr + "' and ActionDate='"
                + safeActiondate + "'");

        // These two counts gate everything downstream, in getData and in setData alike.
        pnrcount = pnrcursor.getCount();
        ticcount = ticcursor.getCount();

        if (pnrcount > 0 && ticcount > 0) {
            boolean bCome = false;
            // Only position 0 of the booking cursor is used; setData later reads the same row
            // because pnrcursor is never moved again.
            pnrcursor.moveToPosition(0);
            ticcursor.moveToPosition(0);

            // Every per-ticket array is sized to the ticket row count, so index j matches cursor
            // position j in both loops of setData.
            ticactionDate = new String[ticcount];
            ticketId = new String[ticcount];
            delticPnr = new String[ticcount];
            Profiles = new String[ticcount];
            GoTicketNos = new String[ticcount];
            ComeTicketNos = new String[ticcount];
            goSeat = new String[ticcount];
            comeSeat = new String[ticcount];

            Archive = pnrcursor.getString(14);
            PnrState = pnrcursor.getString(3);
            ActionDate = pnrcursor.getString(0);
            RoundTrip = pnrcursor.getString(4);
            ContactId = pnrcursor.getString(16);
            TicketId = pnrcursor.getString(11);
            Split = pnrcursor.getString(24);
            BookingDateTime = pnrcursor.getString(21);
            // A null booking time or train interval is stored as "-", so the matching getters
            // always return text.
            if (BookingDateTime == null)
                BookingDateTime =  "-";
            TrainInterval = pnrcursor.getString(22);
            if(TrainInterval == null)
                TrainInterval =  "-";
            // Column 5 is parsed as a double and truncated by the cast, so "1490.0" and "1490.9"
            // both give 1490; a null or non-numeric value throws.
            TotalTicketPrice = (int) Double.parseDouble(pnrcursor.getString(5));
            // The column is compared with equals, so it must be non-null here.
            if (!pnrcursor.getString(7).equals("-")) {
                bPayDateTime = true;
            }

            for (int j = 0; j < ticcount; j++) {

                ticcursor.moveToPosition(j);
                delticPnr[j] = ticcursor.getString(1);
                ticactionDate[j] = ticcursor.getString(0);
                ticketId[j] = ticcursor.getString(2);
                // The channel and city code come from the first ticket row that supplies a
                // non-empty value; a null city code becomes "-", and that stops further reads.
                if (ReservChannel.equals(""))
                    ReservChannel = ticcursor.getString(22);

                if (BookingCityCode.equals(""))
                        BookingCityCode = ticcursor.getString(33);
                if(BookingCityCode == null)
                    BookingCityCode =  "-";

                // The train index is the part of the ticket id after its first "S", so "12S34"
                // yields "34"; ids without an "S" leave the index empty.
                String ticketIds = ticcursor.getString(2);
                // Column 16 "1" or "2" marks an outbound ticket, and any other value sends the row
                // to the return branch.
                if (ticcursor.getString(16).equals("1")
                        || ticcursor.getString(16).equals("2")) {
                    if (GoTrainIndex.equals("") && ticketIds.indexOf("S") > -1) {
                        GoTrainIndex = ticketIds.substring(ticketIds
                                .indexOf("S") + 1);
                    }

                    // The count happens before getOffpeakFlag is called below, so the adult total
                    // already includes this row when the off-peak text is chosen.
                    if (ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND)
                            || ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)) {
                        Profile0++;
                        gooffv = true;
                    } else if (ticcursor.getString(15).equals(ProfileInfo.CHILD))
                        Profile1++;
                    else if (ticcursor.getString(15).equals(ProfileInfo.SENIOR))
                        Profile3++;
                    else if (ticcursor.getString(15).equals(ProfileInfo.DISABLED))
                        Profile7++;

                    // Each "first value" field is read again on every outbound row while it is
                    // still empty, so a blank on the first row is filled from a later one.
                    if (GoCalEventId.equals("")) {
                        GoCalEventId = ticcursor.getString(31);
                    }
                    if (GoCalEventMins == 0) {
                        // Integer.parseInt throws on a null or non-numeric column 32; a value of
                        // zero leaves the field at 0, and the next outbound row is tried.
                        GoCalEventMins = Integer.parseInt(ticcursor.getString(32));
                    }
                    if (GoModified.equals("")) {
                        // getModifiedMsg is non-empty only for "1", so any outbound row flagged
                        // "1" sets the message.
                        GoModified = getModifiedMsg(ticcursor.getString(30));
                    }
                    if (GoCreditCardPromoted.equals("")) {
                        GoCreditCardPromoted = getCreditCardPromotedMsg(ticcursor
                                .getString(29));
                    }
                    if (GoOffpeakFlag.equals("")) {
                        // getOffpeakFlag returns empty while Profile0 is zero, so when the first
                        // outbound rows are not adults the flag is retried on later rows. Once an
                        // adult has been counted in either direction, the current row's code
                        // decides the flag.
                        GoOffpeakFlag = getOffpeakFlag(ticcursor.getString(14));
                    }
                    if (GoDEPDate.equals("")) {
                        GoDEPDate = ticcursor.getString(8);
                    }
                    if (GoTrainNo.equals("")) {
                        GoTrainNo = ticcursor.getString(6);
                    }
                    if (GoDEPStation.equals("")) {
                        GoDEPStation = ticcursor.getString(7);
                    }
                    if (GoDEPTime.equals("")) {
                        GoDEPTime = ticcursor.getString(9);
                    }
                    if (GoArrivalStation.equals("")) {
                        GoArrivalStation = ticcursor.getString(10);
                    }
                    if (GoArrivalTime.equals("")) {
                        GoArrivalTime = ticcursor.getString(12);
                    }
                    if (GoTicketNo.equals("")) {
                        GoTicketNo = ticcursor.getString(4);
                    }
                    // The per-position ticket number, which setData later pads or replaces with a
                    // dash placeholder.
                    GoTicketNos[j] = ticcursor.getString(4);

                    // Each qualifying row overwrites goCredit and goOffpeak, so they end up
                    // holding the codes of the last outbound row that had them.
                    if (ticcursor.getString(29).equals("B") || ticcursor.getString(29).equals("S"))
                        goCredit = ticcursor.getString(29);
                    if (!ticcursor.getString(14).equals("C"))
                        goOffpeak = ticcursor.getString(14);

                } else {

                    // Same extraction as for the outbound index, so a ticket id of "7S9" gives
                    // "9".
                    if (ComeTrainIndex.equals("") && ticketIds.indexOf("S") > -1) {

                        ComeTrainIndex = ticketIds.substring(ticketIds
                                .indexOf("S") + 1);
                    }

                    if (ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND)
                            || ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)) {
                        Profile0++;
                        comeoffv = true;
                    }
                    else if (ticcursor.getString(15).equals(ProfileInfo.CHILD))
                        Profile1++;
                    else if (ticcursor.getString(15).equals(ProfileInfo.SENIOR))
                        Profile3++;
                    else if (ticcursor.getString(15).equals(ProfileInfo.DISABLED))
                        Profile7++;
                    // The return fields follow the same first-non-empty rule as the outbound ones,
                    // read from the same columns.
                    if (ComeCalEventId.equals("")) {
                        ComeCalEventId = ticcursor.getString(31);
                    }
                    if (ComeCalEventMins == 0) {
                        ComeCalEventMins = Integer.parseInt(ticcursor.getString(32));
                    }
                    if (ComeModified.equals("")) {
                        ComeModified = getModifiedMsg(ticcursor.getString(30));
                    }
                    if (ComeCreditCardPromoted.equals("")) {
                        ComeCreditCardPromoted = getCreditCardPromotedMsg(ticcursor
                                .getString(29));
                    }
                    if (ComeOffpeakFlag.equals("")) {
                        ComeOffpeakFlag = getOffpeakFlag(ticcursor.getString(14));
                    }
                    if (ComeDEPDate.equals("")) {
                        ComeDEPDate = ticcursor.getString(8);
                    }
                    if (ComeTrainNo.equals("")) {
                        ComeTrainNo = ticcursor.getString(6);
                    }
                    if (ComeDEPStation.equals("")) {
                        ComeDEPStation = ticcursor.getString(7);
                    }
                    if (ComeDEPTime.equals("")) {
                        ComeDEPTime = ticcursor.getString(9);
                    }
                    if (ComeArrivalStation.equals("")) {
                        ComeArrivalStation = ticcursor.getString(10);
                    }
                    if (ComeArrivalTime.equals("")) {
                        ComeArrivalTime = ticcursor.getString(12);
                    }
                    if (ComeTicketNo.equals("")) {
                        ComeTicketNo = ticcursor.getString(4);
                    }
                    ComeTicketNos[j] = ticcursor.getString(4);

                    if (ticcursor.getString(29).equals("B") || ticcursor.getString(29).equals("S"))
                        comeCredit = ticcursor.getString(29);
                    if (!ticcursor.getString(14).equals("C"))
                        comeOffpeak = ticcursor.getString(14);

                    // bCome records that at least one return row exists, which chooses the
                    // outbound trip title below.
                    bCome = true;
                }
            }

            // The first matching branch wins. goCredit "B" with goOffpeak "N" and an adult
            // outbound row gives offv1. goCredit "" with goOffpeak "X" gives GoOffpeakFlag. "B"
            // with "X", or both codes empty, fall through to GoCreditCardPromoted.
            if(!goCredit.equals("") && goOffpeak.equals("")){
                GoDiscount = GoCreditCardPromoted;
            }else if(goCredit.equals("") && !goOffpeak.equals("")){
                GoDiscount = GoOffpeakFlag;
            }else if(goCredit.equals("B") && goOffpeak.equals("N") && gooffv) {
                GoDiscount = getContext().getString(R.string.offv1);
            }else if(goCredit.equals("B") && goOffpeak.equals("N") && !gooffv){
                GoDiscount = getContext().getString(R.string.offv2);
            }else if(goCredit.equals("S") && goOffpeak.equals("N") && gooffv) {
                GoDiscount = getContext().getString(R.string.offv3);
            }else if(goCredit.equals("S") && goOffpeak.equals("N") && !gooffv){
                GoDiscount = "";
            }else {
                GoDiscount = GoCreditCardPromoted;
            }

            // Same decision table for the return trip, with comeoffv saying whether any return row
            // is an adult.
            if(!comeCredit.equals("") && comeOffpeak.equals("")){
                ComeDiscount = ComeCreditCardPromoted;
            }else if(comeCredit.equals("") && !comeOffpeak.equals("")){
                ComeDiscount = ComeOffpeakFlag;
            }else if(comeCredit.equals("B") && comeOffpeak.equals("N") && comeoffv) {
                ComeDiscount = getContext().getString(R.string.offv1);
            }else if(comeCredit.equals("B") && comeOffpeak.equals("N") && !comeoffv){
                ComeDiscount = getContext().getString(R.string.offv2);
            }else if(comeCredit.equals("S") && comeOffpeak.equals("N") && comeoffv) {
                ComeDiscount = getContext().getString(R.string.offv3);
            }else if(comeCredit.equals("S") && comeOffpeak.equals("N") && !comeoffv){
                ComeDiscount = "";
            }else {
                ComeDiscount = ComeCreditCardPromoted;
            }

            // Without return rows, the outbound block is titled as a one-way trip.
            if (!bCome) {
                GoTrip = getContext().getString(R.string.onetrip);
            } else {
                GoTrip = getContext().getString(R.string.gotrip);
            }
            // The train index joins the two direction indexes with ";": "34" and "56" give
            // "34;56", a one-way trip gives "34;", and ids without an "S" give just ";".
            TrainIndex = GoTrainIndex + ";";
            if (!ComeTrainIndex.equals("")) {
                TrainIndex += ComeTrainIndex;
            }
        }
    }

    /**
     * Fills the rows built by the createPnr chain from the first booking row and the fields
     * getData set. It then adds the outbound body and ticket rows, and the return block when
     * return rows exist. Each branch on PnrState touches only TextViews that the matching branch
     * of createDates or createType created.
     */
    private void setData() {

        // With no rows, the labels built earlier keep empty values and only the cursors are
        // closed.
        if (pnrcount == 0 || ticcount == 0) {
            pnrcursor.close();
            ticcursor.close();
            return;
        }
        tvPnrvalue.setText(pnrcursor.getString(1));
        String payType;

        // Column 6 picks the payment type text for "S", for "C" and for any other value; a booking
        // city code of "FTS" replaces it with "-".
        if (pnrcursor.getString(6).equals("S"))
            payType = getContext().getString(R.string.paytype_s);
        else if (pnrcursor.getString(6).equals("C"))
            payType = getContext().getString(R.string.paytype_c);
        else
            payType = getContext().getString(R.string.paytype_ca);

        if(BookingCityCode.equals("FTS")){
            payType = "-";
        }

        // States "0" and "1" get a hold-limit row instead of payment rows, "2" and "3" show
        // payment date and type, and "4" to "6" also show the ticket date; any other state sets no
        // status text.
        if (PnrState.equals("0") || PnrState.equals("1")) {
            if (PnrState.equals("0")) {
                tvStatusvalue.setText(getContext().getString(R.string.status_unpaid));
                if (Archive.equals("0"))
                {
                    // Dashes become slashes; a result equal to the check30 or s30 resource text is
                    // replaced by the m30 text, drawn at size 10 for language "1".
                    String strPayHoldLimitvalue = pnrcursor.getString(8).replace("-", "/");
                    if (strPayHoldLimitvalue.equals(getContext().getString(R.string.check30))) {
                        strPayHoldLimitvalue = getContext().getString(R.string.m30);
                        if (getContext().getString(R.string.language).equals("1"))
                            tvPayHoldLimitvalue.setTextSize(10);
                    } else if (strPayHoldLimitvalue.equals(getContext().getString(R.string.s30))) {
                        strPayHoldLimitvalue = getContext().getString(R.string.m30);
                        if (getContext().getString(R.string.language).equals("1"))
                            tvPayHoldLimitvalue.setTextSize(10);
                    }
                    tvPayHoldLimitvalue.setText(strPayHoldLimitvalue);
                } else {
                    tvPayHoldLimitvalue.setText("-");
                }
            } else
            {
                tvStatusvalue.setText(getContext().getString(R.string.status_cancel));
                tvPayHoldLimitvalue.setText("-");
            }
            // Stored for both states "0" and "1" and read by getGoWarningDateTime for state "0",
            // so it must be assigned before the reminder text is computed further down.
            PayHoldLimitvalue = pnrcursor.getString(8).replace("-", "/");
        } else if (PnrState.equals("2") || PnrState.equals("3")) {

            if (PnrState.equals("2"))
                tvStatusvalue.setText(getContext().getString(
                        R.string.status_nogetticket));
            else
                tvStatusvalue.setText(getContext().getString(
                        R.string.status_moneyrefunded));

            // When the value is long enough, only its first 16 characters are kept and dashes
            // become slashes, so a 19-character timestamp loses its last three characters; "-" and
            // shorter values are shown as they are.
            if (bPayDateTime) {
                if (!pnrcursor.getString(7).equals("-")
                        && pnrcursor.getString(7).length() >= 16)
                    tvPayDatevalue.setText(pnrcursor.getString(7).substring(0,
                            16).replace("-", "/"));
                else
                    tvPayDatevalue.setText(pnrcursor.getString(7));
            } else
                tvPayDatevalue.setText("-");

            tvPaytypevalue.setText(payType);
        } else if (PnrState.equals("4") || PnrState.equals("5") || PnrState.equals("6")) {

            if (PnrState.equals("4"))
                tvStatusvalue.setText(getContext().getString(
                        R.string.status_gotticket));
            else if (PnrState.equals("5"))
                tvStatusvalue.setText(getContext().getString(
                        R.string.status_refunded));
            else
                tvStatusvalue.setText(getContext().getString(
                        R.string.status_divide));

            // Same truncation for the ticket date in booking column 9.
            if (!pnrcursor.getString(9).equals("-")
                    && pnrcursor.getString(9).length() >= 16)
                tvOpenDatevalue.setText(pnrcursor.getString(9)
                        .substring(0, 16).replace("-", "/"));
            else
                tvOpenDatevalue.setText(pnrcursor.getString(9));

            if (!pnrcursor.getString(7).equals("-")
                    && pnrcursor.getString(7).length() >= 16)
                tvPayDatevalue.setText(pnrcursor.getString(7).substring(0,
                        16).replace("-", "/"));
            else
                tvPayDatevalue.setText(pnrcursor.getString(7));

            tvPaytypevalue.setText(payType);
        }

        // This runs after PayHoldLimitvalue has been set above, which the unpaid case needs.
        tvGoWarningDatevalue.setText(getGoWarningDateTime());
        // The return reminder is filled only for the states and round-trip flag for which
        // createType attached its row.
        if ((PnrState.equals("2") || PnrState.equals("4") || PnrState
                .equals("6")) && RoundTrip.equals("1"))
            tvComeWarningDatevalue.setText(getComeWarningDateTime());
        // ticcursor still sits at the last position from getData's loop, so the car class comes
        // from the last ticket row: "0" gives carclass_0 and anything else carclass_1.
        tvTranstypevalue.setText(ticcursor.getString(17).equals("0") ? getContext().getString(
                R.string.carclass_0) : getContext().getString(R.string.carclass_1));
        // The ticket type comes from booking column 4: "0" shows the one-way text, and anything
        // else shows the round-trip text.
        tvTickettypevalue.setText(pnrcursor.getString(4).equals("0") ?
                getContext().getString(R.string.onetripticket) : getContext().getString(R.string.roundtripticket));

        // count records whether an entry was already written, so a separator goes only between
        // entries; Profile7 comes last and needs no increment.
        int count = 0;
        String Profile = "";

        // Language "1" separates entries with a line break, and other languages use a space. Two
        // adults and one child give the profile0 label with "*2", then the profile1 label with
        // "*1".
        if (getContext().getString(R.string.language).equals("1")) {
            if (Profile0 != 0) {
                Profile += getContext().getString(R.string.profile0) + "*"
                        + Profile0;
                count++;
            }
            if (Profile1 != 0) {
                if (count == 0)
                    Profile += getContext().getString(R.string.profile1) + "*"
                            + Profile1;
                else
                    Profile += "\n"
                            + getContext().getString(R.string.profile1) + "*"
                            + Profile1;
                count++;
            }
            if (Profile3 != 0) {
                if (count == 0)
                    Profile += getContext().getString(R.string.profile3) + "*"
                            + Profile3;
                else
                    Profile += "\n" + getContext().getString(R.string.profile3)
                            + "*" + Profile3;
                count++;
            }
            if (Profile7 != 0) {
                if (count == 0)
                    Profile += getContext().getString(R.string.profile7) + "*"
                            + Profile7;
                else
                    Profile += "\n" + getContext().getString(R.string.profile7)
                            + "*" + Profile7;
            }
        } else {
            if (Profile0 != 0) {
                Profile += getContext().getString(R.string.profile0) + "*"
                        + Profile0;
                count++;
            }
            if (Profile1 != 0) {
                if (count == 0)
                    Profile += getContext().getString(R.string.profile1) + "*"
                            + Profile1;
                else
                    Profile += " " + getContext().getString(R.string.profile1)
                            + "*" + Profile1;
                count++;
            }
            if (Profile3 != 0) {
                if (count == 0)
                    Profile += getContext().getString(R.string.profile3) + "*"
                            + Profile3;
                else
                    Profile += " " + getContext().getString(R.string.profile3)
                            + "*" + Profile3;
                count++;
            }
            if (Profile7 != 0) {
                if (count == 0)
                    Profile += getContext().getString(R.string.profile7) + "*"
                            + Profile7;
                else
                    Profile += " " + getContext().getString(R.string.profile7)
                            + "*" + Profile7;
            }
        }

        tvPersonsvalue.setText(Profile);
        // The total is parsed again from column 5, truncated to an int, and formatted by
        // FieldRegular.formatDecimal.
        tvPricesvalue.setText(FieldRegular.formatDecimal(""
                + (int) Double.parseDouble(pnrcursor.getString(5))));

        String tmpGoDEPTime = "";
        // Times keep only their first five characters, so an "hh:mm:ss" value is shown as "hh:mm".
        if (!GoDEPTime.equals("") && GoDEPTime.length() >= 5)
            tmpGoDEPTime = GoDEPTime.substring(0, 5);
        else
            tmpGoDEPTime = GoDEPTime;

        String tmpGoArrivalTime = "";
        if (!GoArrivalTime.equals("") && GoArrivalTime.length() >= 5)
            tmpGoArrivalTime = GoArrivalTime.substring(0, 5);
        else
            tmpGoArrivalTime = GoArrivalTime;

        // An empty discount becomes four ideographic spaces, so the modified-and-discount line
        // keeps its width.
        if (GoDiscount.equals("")) {
            GoDiscount = "　　　　";
        }
        String goModDis = GoModified + "　" + GoDiscount;
        // Station codes are 1-based indexes into STATIONS, so a code of "3" shows STATIONS[2].
        gobody = new CMPticketBody(getContext(),iDisplayWidth, GoTrip,goModDis,
                GoDEPDate.replace("-", "/"), GoTrainNo,
                STATIONS[Integer.parseInt(GoDEPStation) - 1], tmpGoDEPTime,
                STATIONS[Integer.parseInt(GoArrivalStation) - 1],
                tmpGoArrivalTime);
        addView(gobody, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));

        // A second pass over every ticket row builds one CMPticketDown per outbound row, in cursor
        // order.
        splitStates = new String[ticcount];
        godown = new CMPticketDown[ticcount];
        for (int j = 0; j < ticcount; j++) {
            ticcursor.moveToPosition(j);
            String mProfile = "";
            // Maps the passenger profile code to its label; any other code leaves the label empty.
            if (ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND)
                || ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND))
                mProfile = getContext().getString(R.string.profile0);
            else if (ticcursor.getString(15).equals(ProfileInfo.CHILD))
                mProfile = getContext().getString(R.string.profile1);
            else if (ticcursor.getString(15).equals(ProfileInfo.SENIOR))
                mProfile = getContext().getString(R.string.profile3);
            else if (ticcursor.getString(15).equals(ProfileInfo.DISABLED))
                mProfile = getContext().getString(R.string.profile7);

            splitStates[j] = ticcursor.getString(34);
            // Here every row whose column 16 is not "3" counts as outbound, and its GoTicketNos
            // entry is read.
            if (!ticcursor.getString(16).equals("3")) {
                // A "-" ticket number gets ideographic spaces appended for width; both language
                // branches append the same text.
                if (GoTicketNos[j].equals("-")) {
                    if (getContext().getString(R.string.language).equals("1"))
                        GoTicketNos[j] += "　　　　　　　";
                    else
                        GoTicketNos[j] += "　　　　　　　";
                } else {
                    // With split flag "S", rows whose split state is set but is neither "G" nor
                    // "GR" show a dash placeholder instead of their number. State "6" with no
                    // split flag does the same for every row.
                    if (Split.equals("S")) {
                        if (ticcursor.getString(34) != null
                                && !ticcursor.getString(34).equals("G")
                                && !ticcursor.getString(34).equals("GR")) {
                            GoTicketNos[j] = " -　　　　　　　";
                        }
                    }
                    if (PnrState.equals("6")) {
                        if (Split.equals("") || Split.equals("-")) {
                            GoTicketNos[j] = " -　　　　　　　";
                        }
                    }
                }
                Profiles[j] = ticcursor.getString(15);
                goSeat[j] = getDisSeat("", ticcursor.getString(18));
                // The seat is formatted by getDisSeat with an empty seatinfo, and the price in
                // column 19 is truncated to an int.
                godown[j] = new CMPticketDown(getContext(),iDisplayWidth,
                        goSeat[j], mProfile,
                        ""
                                + (int) Double.parseDouble(ticcursor
                                .getString(19)), GoTicketNos[j] + " ");
                // Split state "G" is marked with setLocDivget whenever Split is non-empty, while
                // "O" and "A" are marked only when Split is "M"; a null split state leaves the row
                // unmarked.
                if (ticcursor.getString(34) != null && !Split.equals("")
                        && ticcursor.getString(34).equals("G")) {
                    godown[j].setLocDivget();
                } else if (ticcursor.getString(34) != null
                        && Split.equals("M")
                        && ticcursor.getString(34).equals("O")) {
                    godown[j].setDivget();
                } else if (ticcursor.getString(34) != null
                        && Split.equals("M")
                        && ticcursor.getString(34).equals("A")) {
                    godown[j].setDivunget();
                }
                addView(godown[j], new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT));
            }
        }

        // The return section is drawn for any RoundTrip value other than "0" when return rows were
        // found.
        if (!RoundTrip.equals("0") && !ComeDEPStation.equals("")) {

            // The return block mirrors the outbound one: times cut to five characters, an empty
            // discount padded, and station codes used as 1-based indexes.
            String ComeTrip = getContext().getString(R.string.cometrip);
            String tmpComeDEPTime = "";
            if (!ComeDEPTime.equals("") && ComeDEPTime.length() >= 5)
                tmpComeDEPTime = ComeDEPTime.substring(0, 5);
            else
                tmpComeDEPTime = ComeDEPTime;
            String tmpComeArrivalTime = "";
            if (!ComeArrivalTime.equals("") && ComeArrivalTime.length() >= 5)
                tmpComeArrivalTime = ComeArrivalTime.substring(0, 5);
            else
                tmpComeArrivalTime = ComeArrivalTime;
            if (ComeDiscount.equals("")) {
                ComeDiscount = "　　　　";
            }
            String ComeModDis = ComeModified + "　" + ComeDiscount;
            comebody = new CMPticketBody(getContext(),iDisplayWidth, ComeTrip,ComeModDis,
                    ComeDEPDate.replace("-", "/"), ComeTrainNo,
                    STATIONS[Integer.parseInt(ComeDEPStation) - 1],
                    tmpComeDEPTime,
                    STATIONS[Integer.parseInt(ComeArrivalStation) - 1],
                    tmpComeArrivalTime);
            addView(comebody, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
            // The array covers every cursor position, but only rows whose column 16 is "3" are
            // built and added.
            comedown = new CMPticketDown[ticcount];
            for (int j = 0; j < ticcount; j++) {
                ticcursor.moveToPosition(j);
                String mProfile = "";
                if (ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND)
                    || ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND))
                    mProfile = getContext().getString(R.string.profile0);
                else if (ticcursor.getString(15).equals(ProfileInfo.CHILD))
                    mProfile = getContext().getString(R.string.profile1);
                else if (ticcursor.getString(15).equals(ProfileInfo.SENIOR))
                    mProfile = getContext().getString(R.string.profile3);
                else if (ticcursor.getString(15).equals(ProfileInfo.DISABLED))
                    mProfile = getContext().getString(R.string.profile7);

                // Only column 16 "3" counts as return here, the complement of the outbound test
                // above.
                if (ticcursor.getString(16).equals("3")) {
                    if (ComeTicketNos[j].equals("-")) {
                        if (getContext().getString(R.string.language).equals("1"))
                            ComeTicketNos[j] += "　　　　　　　";
                        else
                            ComeTicketNos[j] += "　　　　　　　";
                    } else {
                        if (Split.equals("S")) {
                            if (ticcursor.getString(34) != null
                                    && !ticcursor.getString(34).equals("G")
                                    && !ticcursor.getString(34).equals("GR")) {
                                ComeTicketNos[j] = " -　　　　　　　";
                            }
                        }
                        if (PnrState.equals("6")) {
                            if (Split.equals("") || Split.equals("-")) {
                                ComeTicketNos[j] = " -　　　　　　　";
                            }
                        }
                    }
                    comeSeat[j] = getDisSeat("", ticcursor.getString(18));
                    comedown[j] = new CMPticketDown(getContext(),iDisplayWidth,
                            comeSeat[j], mProfile,
                            ""
                                    + (int) Double.parseDouble(ticcursor
                                    .getString(19)), ComeTicketNos[j] + " ");
                    if (ticcursor.getString(34) != null && !Split.equals("")
                            && ticcursor.getString(34).equals("G")) {
                        comedown[j].setLocDivget();
                    } else if (ticcursor.getString(34) != null
                            && Split.equals("M")
                            && ticcursor.getString(34).equals("O")) {
                        comedown[j].setDivget();
                    } else if (ticcursor.getString(34) != null
                            && Split.equals("M")
                            && ticcursor.getString(34).equals("A")) {
                        comedown[j].setDivunget();
                    }
                    addView(comedown[j], new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT));
                }
            }
        }
        // The normal path closes both cursors after the last read from them.
        pnrcursor.close();
        ticcursor.close();

    }

    /**
     * Computes the outbound reminder text. With a lead time of 0 the text is "-". Otherwise the
     * base time is the hold-limit deadline for state "0", or the outbound departure for states
     * "2", "4" and "6", and the lead minutes are subtracted from it. For example, a 60-minute lead
     * before a 10:30 departure gives 09:30, which is formatted while now is still earlier and
     * otherwise gives the finished text.
     */
    private String getGoWarningDateTime() {
        String tvWarningDatevalue = "";
        if (GoCalEventMins != 0) {
            Calendar nowDateTime = Calendar.getInstance();
            Calendar cal = null;
            if (PnrState.equals("0")) {
                // getDateToMM returns formatted text; stripping slashes, colons and spaces leaves
                // the compact digit string that StrDtToCalendar parses.
                String str = getDateToMM(PayHoldLimitvalue).replace("/", "").replace(":", "").replace(" ", "");
                cal = FieldRegular.StrDtToCalendar(str);
                cal.add(Calendar.MINUTE, -GoCalEventMins);
            }
            else if (PnrState.equals("2") || PnrState.equals("4") || PnrState.equals("6"))
            {
                cal = FieldRegular.StrToCalendar(//用計算出來的提醒提前時間
                        GoDEPDate.replace("-", ""), GoDEPTime.replace(":", ""));
                cal.add(Calendar.MINUTE, -GoCalEventMins);
            }

            // For states without a base time cal stays null, and Calendar.before returns false for
            // any non-Calendar argument, so those states show the finished text.
            if (nowDateTime.before(cal)) {
                tvWarningDatevalue = FieldRegular.formatDate(cal, 10);// 把計算出來的時間 format
            } else {
                tvWarningDatevalue = getContext().getString(R.string.finished);
            }
        } else {
            tvWarningDatevalue = "-";
        }
        return tvWarningDatevalue;
    }

    /**
     * Works out the deadline used by the unpaid reminder. When the hold limit equals the check30
     * or s30 resource text, the deadline is 30 minutes before outbound departure. Otherwise the
     * value is read as a day with time "2400" and one minute is subtracted. Both results are
     * formatted with style 10, the same style as the reminder text.
     */
    protected String getDateToMM(String date){
        String sDate = date;
        if (date.equals(getContext().getString(R.string.check30)) || date.equals(getContext().getString(R.string.s30))) {
            Calendar goDateTime = FieldRegular.StrToCalendar(GoDEPDate.replace("-", ""), GoDEPTime.replace(":", ""));
            goDateTime.add(Calendar.MINUTE, -30);
            sDate = FieldRegular.formatDate(goDateTime, 10);
        }
        else
        {
            Calendar goDateTime = FieldRegular.StrToCalendar(sDate.replace("/", ""), ("2400"));
            goDateTime.add(Calendar.MINUTE, -1);
            sDate = FieldRegular.formatDate(goDateTime, 10);
        }
        return sDate;
    }

    /**
     * Return-trip counterpart of getGoWarningDateTime. Only states "2", "4" and "6" give a base
     * time, from the return departure; other states leave cal null and yield the finished text.
     * setData calls it only for those states with RoundTrip "1".
     */
    private String getComeWarningDateTime() {
        String tvWarningDatevalue = "";
        if (ComeCalEventMins != 0) {
            Calendar nowDateTime = Calendar.getInstance();
            Calendar cal = null;
            if (PnrState.equals("2") || PnrState.equals("4")
                    || PnrState.equals("6")) {
                cal = FieldRegular.StrToCalendar(
                        ComeDEPDate.replace("-", ""),
                        ComeDEPTime.replace(":", ""));
                cal.add(Calendar.MINUTE, -ComeCalEventMins);
            }

            if (nowDateTime.before(cal)) {
                tvWarningDatevalue = FieldRegular.formatDate(cal, 10);
            } else {
                tvWarningDatevalue = getContext().getString(R.string.finished);
            }
        } else {
            tvWarningDatevalue = "-";
        }
        return tvWarningDatevalue;
    }

    /**
     * Starts a chain in which each builder calls the next at its end: createStatus, createDates,
     * createType and createCount. Every row goes into detaillayout through setInmainlayout in call
     * order, and createCount attaches the table to this view.
     */
    private void createPnr() {

        detaillayout = new CMPtransDetail(getContext());

        TableRow trPnr = new TableRow(getContext());
        TextView tvPnr = new TextView(getContext());

        trPnr.setBackgroundResource(R.drawable.ticketinfo_title_bg);
        trPnr.setGravity(Gravity.CENTER_VERTICAL);
        trPnr.setPadding(20, 0, 20, 0);

        tvPnr.setText(getContext().getString(R.string.pnr));
        tvPnr.setTextColor(Color.DKGRAY);

        tvPnrvalue = new TextView(getContext());
        tvPnrvalue.setGravity(Gravity.RIGHT);
        tvPnrvalue.setTextSize(22);
        tvPnrvalue.setTextColor(0xFFFF6600);
        tvPnrvalue.getPaint().setFakeBoldText(true);

        trPnr.addView(tvPnr, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        trPnr.addView(tvPnrvalue, new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // The booking code row is added first, so it heads the detail table.
        detaillayout.setInmainlayout(trPnr);

        createStatus();

    }

    /**
     * Adds the status row, whose value view setData fills according to PnrState.
     */
    private void createStatus() {

        TableRow trStatus = new TableRow(getContext());
        TextView tvStatus = new TextView(getContext());

        trStatus.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trStatus.setGravity(Gravity.CENTER_VERTICAL);
        trStatus.setPadding(20, 0, 20, 0);

        tvStatus.setText(getContext().getString(R.string.pnrstatus));
        tvStatus.setTextColor(Color.DKGRAY);

        tvStatusvalue = new TextView(getContext());
        tvStatusvalue.setGravity(Gravity.RIGHT);
        tvStatusvalue.setTextColor(0xFFFF6600);

        trStatus.addView(tvStatus, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        trStatus.addView(tvStatusvalue, new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        detaillayout.setInmainlayout(trStatus);

        createDates();

    }

    /**
     * States "0" and "1" get a hold-limit row, and every other state gets a payment date row,
     * including the empty state left when nothing was found. Only the chosen branch creates its
     * TextView, and setData writes only to the one that exists for the state.
     */
    private void createDates() {

        if (PnrState.equals("0") || PnrState.equals("1")) {

            TableRow trPayDateHoldLimit = new TableRow(getContext());
            TextView tvPayDateHoldLimit = new TextView(getContext());

            trPayDateHoldLimit
                    .setBackgroundResource(R.drawable.ticketinfo_list_bg);
            trPayDateHoldLimit.setGravity(Gravity.CENTER_VERTICAL);
            trPayDateHoldLimit.setPadding(20, 0, 20, 0);

            tvPayDateHoldLimit.setText(getContext().getString(R.string.holdlimit));
            tvPayDateHoldLimit.setTextColor(Color.DKGRAY);

            tvPayHoldLimitvalue = new TextView(getContext());
            tvPayHoldLimitvalue.setGravity(Gravity.RIGHT);
            tvPayHoldLimitvalue.setTextColor(Color.BLACK);

            trPayDateHoldLimit.addView(tvPayDateHoldLimit,
                    new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
            trPayDateHoldLimit.addView(tvPayHoldLimitvalue,
                    new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT));

            detaillayout.setInmainlayout(trPayDateHoldLimit);
        } else {

            TableRow trPayDate = new TableRow(getContext());
            TextView tvPayDate = new TextView(getContext());

            trPayDate.setBackgroundResource(R.drawable.ticketinfo_list_bg);
            trPayDate.setGravity(Gravity.CENTER_VERTICAL);
            trPayDate.setPadding(20, 0, 20, 0);

            tvPayDate.setText(getContext().getString(R.string.mobilepaymentdate));
            tvPayDate.setTextColor(Color.DKGRAY);

            tvPayDatevalue = new TextView(getContext());
            tvPayDatevalue.setGravity(Gravity.RIGHT);
            tvPayDatevalue.setTextColor(Color.BLACK);

            trPayDate.addView(tvPayDate, new TableRow.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            trPayDate.addView(tvPayDatevalue, new TableRow.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            detaillayout.setInmainlayout(trPayDate);
        }

        createType();

    }

    /**
     * Adds a payment type row for states other than "0" and "1" and a ticket date row for "4" to
     * "6". The outbound reminder, car class and ticket type rows are always added. The return
     * reminder row is always built but attached only in the case checked below, so
     * setComeWarningDate still has a view to write to.
     */
    private void createType() {

        if (!PnrState.equals("0") && !PnrState.equals("1")) {

            TableRow trPaytype = new TableRow(getContext());
            TextView tvPaytype = new TextView(getContext());

            trPaytype.setBackgroundResource(R.drawable.ticketinfo_list_bg);
            trPaytype.setGravity(Gravity.CENTER_VERTICAL);
            trPaytype.setPadding(20, 0, 20, 0);

            tvPaytype.setText(getContext().getString(R.string.paytype));
            tvPaytype.setTextColor(Color.DKGRAY);

            tvPaytypevalue = new TextView(getContext());
            tvPaytypevalue.setGravity(Gravity.RIGHT);
            tvPaytypevalue.setTextColor(Color.BLACK);

            trPaytype.addView(tvPaytype, new TableRow.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            trPaytype.addView(tvPaytypevalue, new TableRow.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            detaillayout.setInmainlayout(trPaytype);

        }

        if (PnrState.equals("4") || PnrState.equals("5") || PnrState.equals("6")) {

            TableRow trOpenDate = new TableRow(getContext());
            TextView tvOpenDate = new TextView(getContext());

            trOpenDate.setBackgroundResource(R.drawable.ticketinfo_list_bg);
            trOpenDate.setGravity(Gravity.CENTER_VERTICAL);
            trOpenDate.setPadding(20, 0, 20, 0);

            tvOpenDate.setText(getContext().getString(R.string.mobileticketdate));
            tvOpenDate.setTextColor(Color.DKGRAY);

            tvOpenDatevalue = new TextView(getContext());
            tvOpenDatevalue.setGravity(Gravity.RIGHT);
            tvOpenDatevalue.setTextColor(Color.BLACK);

            trOpenDate.addView(tvOpenDate, new TableRow.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            trOpenDate.addView(tvOpenDatevalue, new TableRow.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            detaillayout.setInmainlayout(trOpenDate);

        }

        TableRow trGoWarningDate = new TableRow(getContext());
        TextView tvGoWarningDate = new TextView(getContext());

        trGoWarningDate.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trGoWarningDate.setGravity(Gravity.CENTER_VERTICAL);
        trGoWarningDate.setPadding(20, 0, 20, 0);

        // The label depends on state and trip type; for other states the label stays blank, but
        // the row is still added.
        if (PnrState.equals("0")) {
            tvGoWarningDate
                    .setText(getContext().getString(R.string.paywarningtitle));
        } else if (PnrState.equals("2") || PnrState.equals("4") || PnrState.equals("6")) {
            if (RoundTrip.equals("0"))
                tvGoWarningDate
                        .setText(getContext().getString(R.string.gowarningtitle));
            else
                tvGoWarningDate.setText(getContext().getString(
                        R.string.gogowarningtitle));
        }

        tvGoWarningDate.setTextColor(Color.DKGRAY);

        tvGoWarningDatevalue = new TextView(getContext());
        tvGoWarningDatevalue.setGravity(Gravity.RIGHT);
        tvGoWarningDatevalue.setTextColor(Color.BLACK);

        trGoWarningDate.addView(tvGoWarningDate, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        trGoWarningDate.addView(tvGoWarningDatevalue, new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        detaillayout.setInmainlayout(trGoWarningDate);

        TableRow trComeWarningDate = new TableRow(getContext());
        TextView tvComeWarningDate = new TextView(getContext());

        trComeWarningDate.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trComeWarningDate.setGravity(Gravity.CENTER_VERTICAL);
        trComeWarningDate.setPadding(20, 0, 20, 0);

        tvComeWarningDate.setTextColor(Color.DKGRAY);

        tvComeWarningDatevalue = new TextView(getContext());
        tvComeWarningDatevalue.setGravity(Gravity.RIGHT);
        tvComeWarningDatevalue.setTextColor(Color.BLACK);

        trComeWarningDate.addView(tvComeWarningDate, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        trComeWarningDate.addView(tvComeWarningDatevalue,
                new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT));

        // Same condition setData uses before it fills the return reminder.
        if ((PnrState.equals("2") || PnrState.equals("4") || PnrState.equals("6"))
                && RoundTrip.equals("1")) {
            tvComeWarningDate.setText(getContext().getString(R.string.gocomewarningtitle));
            detaillayout.setInmainlayout(trComeWarningDate);
        }

        TableRow trTranstype = new TableRow(getContext());
        TextView tvTranstype = new TextView(getContext());

        trTranstype.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trTranstype.setGravity(Gravity.CENTER_VERTICAL);
        trTranstype.setPadding(20, 0, 20, 0);

        tvTranstype.setText(getContext().getString(R.string.carclass));
        tvTranstype.setTextColor(Color.DKGRAY);

        tvTranstypevalue = new TextView(getContext());
        tvTranstypevalue.setGravity(Gravity.RIGHT);
        tvTranstypevalue.setTextColor(Color.BLACK);

        trTranstype.addView(tvTranstype, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        trTranstype.addView(tvTranstypevalue, new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        detaillayout.setInmainlayout(trTranstype);

        TableRow trTickettype = new TableRow(getContext());
        TextView tvTickettype = new TextView(getContext());

        trTickettype.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trTickettype.setGravity(Gravity.CENTER_VERTICAL);
        trTickettype.setPadding(20, 0, 20, 0);

        tvTickettype.setText(getContext().getString(R.string.tictype));
        tvTickettype.setTextColor(Color.DKGRAY);

        tvTickettypevalue = new TextView(getContext());
        tvTickettypevalue.setGravity(Gravity.RIGHT);
        tvTickettypevalue.setTextColor(Color.BLACK);

        trTickettype.addView(tvTickettype, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        trTickettype.addView(tvTickettypevalue, new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        detaillayout.setInmainlayout(trTickettype);

        createCount();

    }

    /**
     * Adds the passenger count and total price rows; the last row uses the bottom background and
     * extra bottom padding. Attaching detaillayout here places it right after the subtitle and
     * before the trip blocks that setData adds.
     */
    private void createCount() {

        TableRow trPersons = new TableRow(getContext());
        TextView tvPersons = new TextView(getContext());

        trPersons.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trPersons.setGravity(Gravity.CENTER_VERTICAL);
        trPersons.setPadding(20, 0, 20, 0);

        tvPersons.setText(getContext().getString(R.string.ticcount));
        tvPersons.setTextColor(Color.DKGRAY);

        tvPersonsvalue = new TextView(getContext());
        tvPersonsvalue.setGravity(Gravity.RIGHT);
        tvPersonsvalue.setTextColor(Color.BLACK);

        trPersons.addView(tvPersons, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        trPersons.addView(tvPersonsvalue, new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        detaillayout.setInmainlayout(trPersons);

        TableRow trPrices = new TableRow(getContext());
        TextView tvPrices = new TextView(getContext());

        trPrices.setBackgroundResource(R.drawable.ticketinfo_down_bg);
        trPrices.setGravity(Gravity.CENTER_VERTICAL);
        trPrices.setPadding(20, 0, 20, 10);

        tvPrices.setText(getContext().getString(R.string.totalprice));
        tvPrices.setTextColor(Color.DKGRAY);

        tvPricesvalue = new TextView(getContext());
        tvPricesvalue.setGravity(Gravity.RIGHT);
        tvPricesvalue.setTextColor(Color.BLACK);

        trPrices.addView(tvPrices, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        trPrices.addView(tvPricesvalue, new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        detaillayout.setInmainlayout(trPrices);

        addView(detaillayout, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Formats a seat code of the form car:seat. For language "1" with an empty seatinfo, "5:12A"
     * becomes the carno text, a space and "5-12A". Other languages give "5", the carno text and
     * "12A". A non-empty seatinfo puts a line break before the car number in both cases, and a
     * code without ":" is returned unchanged.
     */
    private String getDisSeat(String seatinfo, String seat) {

        String tmpSeat = "";
        if (getContext().getString(R.string.language).equals("1")) {
            if (seatinfo.equals("")) {
                if (seat.indexOf(":") == -1) {
                    tmpSeat = seat;
                } else
                    tmpSeat = getContext().getString(R.string.carno) + " "
                            + seat.substring(0, seat.indexOf(":")) + "-"
                            + seat.substring(seat.indexOf(":")).replace(":", "");
            } else {
                if (seat.indexOf(":") == -1) {
                    tmpSeat = seat;
                } else
                    tmpSeat = "\n" + seat.substring(0, seat.indexOf(":"))
                            + getContext().getString(R.string.carno)
                            + seat.substring(seat.indexOf(":")).replace(":", "");
            }
        } else {
            if (seatinfo.equals("")) {
                if (seat.indexOf(":") == -1) {
                    tmpSeat = seat;
                } else
                    tmpSeat = seat.substring(0, seat.indexOf(":"))
                            + getContext().getString(R.string.carno)
                            + seat.substring(seat.indexOf(":")).replace(":", "");
            } else {
                if (seat.indexOf(":") == -1) {
                    tmpSeat = seat;
                } else
                    tmpSeat = "\n" + seat.substring(0, seat.indexOf(":"))
                            + getContext().getString(R.string.carno)
                            + seat.substring(seat.indexOf(":")).replace(":", "");
            }
        }

        return tmpSeat;
    }

    /**
     * "B" and "S" get their own promotion texts and every other code gets irstypec; a null code
     * throws on equals.
     */
    private String getCreditCardPromotedMsg(String promoted) {

        String mCreditCardPromoted = "";

        if (promoted.equals("B"))
            mCreditCardPromoted = getContext().getString(R.string.irstypeb);
        else if (promoted.equals("S"))
            mCreditCardPromoted = getContext().getString(R.string.irstypes);
        else
            mCreditCardPromoted = getContext().getString(R.string.irstypec);

        return mCreditCardPromoted;
    }

    /**
     * Only "1" gives the modified text; any other code gives an empty string.
     */
    private String getModifiedMsg(String modified) {

        String mModified = "";

        if (modified.equals("1"))
            mModified = getContext().getString(R.string.modified);

        return mModified;
    }

    /**
     * Depends on Profile0 at the moment of the call, so it returns empty until an adult has been
     * counted. The codes C, X, V, H and T map to their own texts and N maps to offpeakflag_o; any
     * other code gives an empty string.
     */
    private String getOffpeakFlag(String flag) {

        String mOffpeakFlag = "";

        if (Profile0 != 0) {
            if (flag.equals("C"))
                mOffpeakFlag = getContext().getString(R.string.offpeakflag_c);
            else if (flag.equals("X"))
                mOffpeakFlag = getContext().getString(R.string.offpeakflag_x);
            else if (flag.equals("V"))
                mOffpeakFlag = getContext().getString(R.string.offpeakflag_v);
            else if (flag.equals("H"))
                mOffpeakFlag = getContext().getString(R.string.offpeakflag_h);
            else if (flag.equals("T"))
                mOffpeakFlag = getContext().getString(R.string.offpeakflag_t);
            else if (flag.equals("N"))
                mOffpeakFlag = getContext().getString(R.string.offpeakflag_o);
        }

        return mOffpeakFlag;
    }

    public String getActionDate() {
        return ActionDate;
    }

    public String getPnrState() {
        return PnrState;
    }

    public String getRoundTrip() {
        return RoundTrip;
    }

    public String getContactId() {
        return ContactId;
    }

    /**
     * Truncated integer total from booking column 5, or 0 when nothing was found.
     */
    public int getTotalTicketPrice() {
        return TotalTicketPrice;
    }

    /**
     * These counts include rows of both directions, as counted in getData.
     */
    public int getProfile0() {
        return Profile0;
    }

    public int getProfile1() {
        return Profile1;
    }

    public int getProfile3() {
        return Profile3;
    }

    public int getProfile7() {
        return Profile7;
    }

    public String getTicketId() {
        return TicketId;
    }

    /**
     * Outbound and return indexes joined by ";", or an empty string when no rows were found.
     */
    public String getTrainIndex() {
        return TrainIndex;
    }

    public String getReservChannel() {
        return ReservChannel;
    }

    /**
     * Set only for states "0" and "1", with dashes turned into slashes; otherwise it stays empty.
     */
    public String getPayHoldLimitvalue() {
        return PayHoldLimitvalue;
    }

    /**
     * True when at least one SENIOR or DISABLED ticket row was counted.
     */
    public boolean checkIVRProfile() {
        if (Profile3 != 0 || Profile7 != 0)
            return true;
        else
            return false;
    }

    public String getBookingDateTime() {
        return BookingDateTime;
    }

    public String getTrainInterval() {
        return TrainInterval;
    }

    /**
     * Replaces only the displayed text; the stored lead time and event id are unchanged.
     */
    public void setGoWarningDate(String date) {
        tvGoWarningDatevalue.setText(date);
    }

    /**
     * The return reminder view exists even when its row was not attached, so this call does not
     * fail, but the text is shown only when the row is visible.
     */
    public void setComeWarningDate(String date) {
        tvComeWarningDatevalue.setText(date);
    }

    public String getGoCalEventId() {
        return GoCalEventId;
    }

    public String getComeCalEventId() {
        return ComeCalEventId;
    }

    /**
     * These setters change only the stored ids and leave the views untouched.
     */
    public void setGoCalEventId(String id) {
        GoCalEventId = id;
    }

    public void setComeCalEventId(String id) {
        ComeCalEventId = id;
    }

    public int getGoCalEventMins() {
        return GoCalEventMins;
    }

    public int getComeCalEventMins() {
        return ComeCalEventMins;
    }

    public String getGoTrainNo() {
        return GoTrainNo;
    }

    public String getComeTrainNo() {
        return ComeTrainNo;
    }

    /**
     * Dashes are swapped for slashes on every call; the stored field keeps its original form.
     */
    public String getGoDEPDate() {
        return GoDEPDate.replace("-", "/");
    }

    public String getGoDEPTime() {
        return GoDEPTime;
    }

    public String getGoArrivalTime() {
        return GoArrivalTime;
    }

    public String getComeDEPDate() {
        return ComeDEPDate.replace("-", "/");
    }

    public String getComeDEPTime() {
        return ComeDEPTime;
    }

    public String getComeArrivalTime() {
        return ComeArrivalTime;
    }

    /**
     * Converts the stored code at call time, so on a one-way booking or an empty record the return
     * getters, and any getter with an empty code, throw NumberFormatException.
     */
    public String getGoDEPStation() {
        return STATIONS[Integer.parseInt(GoDEPStation) - 1];
    }

    public String getGoArrivalStation() {
        return STATIONS[Integer.parseInt(GoArrivalStation) - 1];
    }

    public String getComeDEPStation() {
        return STATIONS[Integer.parseInt(ComeDEPStation) - 1];
    }

    public String getComeArrivalStation() {
        return STATIONS[Integer.parseInt(ComeArrivalStation) - 1];
    }

    /**
     * The same 1-based index into the STATIONS_CN array.
     */
    public String getGoDEPStationc() {
        return STATIONS_CN[Integer.parseInt(GoDEPStation) - 1];
    }

    public String getGoArrivalStationc() {
        return STATIONS_CN[Integer.parseInt(GoArrivalStation) - 1];
    }

    public String getComeDEPStationc() {
        return STATIONS_CN[Integer.parseInt(ComeDEPStation) - 1];
    }

    public String getComeArrivalStationc() {
        return STATIONS_CN[Integer.parseInt(ComeArrivalStation) - 1];
    }

    /**
     * The same 1-based index into the STATIONS_EN array.
     */
    public String getGoDEPStatione() {
        return STATIONS_EN[Integer.parseInt(GoDEPStation) - 1];
    }

    public String getGoArrivalStatione() {
        return STATIONS_EN[Integer.parseInt(GoArrivalStation) - 1];
    }

    public String getComeDEPStatione() {
        return STATIONS_EN[Integer.parseInt(ComeDEPStation) - 1];
    }

    public String getComeArrivalStatione() {
        return STATIONS_EN[Integer.parseInt(ComeArrivalStation) - 1];
    }

}
