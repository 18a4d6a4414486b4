/*
 * Opens the shared SQLite database named by DataBaseName at version 5 and serves as the base of
 * each table class, so every subclass reads and writes the same file. On a fresh install onCreate
 * builds all tables in their latest layout. On an existing install onUpgrade adds the columns
 * missing for the old version and then creates the Notify table. Both paths end with sql19, so
 * Notify exists after either one. ErrorMessage, OfflineTrainInfo, PnrRecord and Ticketing use
 * composite primary keys, so inserting a duplicate key pair fails in SQLite.
 */
package com.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.util.DataDesProcess;

public class Database extends SQLiteOpenHelper {

    private static final String DataBaseName = "Thsrc";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored old value on the
     * next open. onUpgrade adds columns for old versions 1, 2 and 3, and for any other old version
     * it runs only the Notify step.
     */
    private static final int DataBaseVersion = 5;

    public Database(Context paramContext) {
        // The null argument selects the default cursor factory.
        super(paramContext, DataBaseName, null, DataBaseVersion);
    }

    /**
     * Called by SQLiteOpenHelper when the database is first created. The column lists already
     * contain every column that onUpgrade adds, so a new install and an upgraded one end with the
     * same layout for these tables.
     */
    public void onCreate(SQLiteDatabase db) {
        String sql0 = "Create table ErrorMessage (" + "ErrorType text," + "ReturnCode text," + "ErrorMessage text," + "primary key(ErrorType,ReturnCode));";
        String sql1 = "Create table Message (" + "Message text,"
                + "CreatedTime text,"
                + "ExpiredTime text,"
                + "Language text);";
        String sql2 = "Create table AgentProfile (" + "IdentifyId text,"
                + "PassportId text,"
                + "IndoorPhoneNum text,"
                + "MobilePhoneNum text,"
                + "Email text);";
        String sql3 = "Create table Customer (" + "CustomerIdentifyId text,"
                + "CustomerGuiId text,"
                + "CustomerName text,"
                + "CustomerMobileNum text,"
                + "CustomerPhoneNum text,"
                + "Profile text);";
        String sql4 = "Create table OfflineTrainInfo (" + "TrainNo text,"
                + "DEPDate text,"
                + "LineDir text,"
                + "Station01 text,"
                + "Station02 text,"
                + "Station03 text,"
                + "Station04 text,"
                + "Station05 text,"
                + "Station06 text,"
                + "Station07 text,"
                + "Station08 text,"
                + "Station09 text,"
                + "Station10 text,"
                + "Station11 text,"
                + "Station12 text,"
                + "primary key(TrainNo,DEPDate));";

        String sql5 = "Create table PnrRecord (" + "ActionDate text," + "Pnr text," + "ActionType text," + "PnrState text," + "RoundTrip text,"
                + "TotalTicketPrice text,"
                + "PaymentGateway text,"
                + "PaymentDateTime text,"
                + "HoldLimit text,"
                + "GetTicketDateTime text,"
                + "RefundDateTime text,"
                + "AllTicketId text,"
                + "LastTicketDeptDateTime text,"
                + "LastChangeDateTime text,"
                + "Archive text,"
                + "TicketAmount text,"
                + "ContactId text,"
                + "ContactName text,"
                + "ContactMobileNum text,"
                + "ContactPhoneNum text,"
                + "ContactEmail text,"
                + "BookingDateTime text,"
                + "TrainInterval text,"
                + "LastStatus text,"
                + "Split text,"
                + "PnrVersion text,"
                + "primary key(ActionDate,Pnr));";
        String sql6 = "Create table Ticketing (" + "ActionDate text,"
                + "Pnr text,"
                + "TicketId text,"
                + "TicketDateTime text,"
                + "TicketNum text,"
                + "TicketCode text,"
                + "TrainNo text,"
                + "DEPStation text,"
                + "DEPDate text,"
                + "DEPTime text,"
                + "ArrivalStation text,"
                + "ArrivalDate text,"
                + "ArrivalTime text,"
                + "ReserveFlag text,"
                + "OffpeakFlag text,"
                + "Profile text,"
                + "TicketType text,"
                + "SeatClass text,"
                + "SeatInfo text,"
                + "TransAmount text,"
                + "PaymentType text,"
                + "EndValidDate text,"
                + "ReserveChannel text,"
                + "RefundFee text,"
                + "CustomerId text,"
                + "CustomerName text,"
                + "CustomerMobileNum text,"
                + "CustomerPhoneNum text,"
                + "UDID text,"
                + "CreditCardPromoted text,"
                + "Modified text,"
                + "CalEventId text,"
                + "CalEventMins text,"
                + "BookingCityCode text,"
                + "SplitState text,"
                + "MemberId text,"
                + "PromotionCode text,"
                + "primary key(ActionDate,Pnr,TicketId));";
        // The Version table gets the single row '2', both here and in the version 1 upgrade.
        // VersionNumber is a primary key, so a second insert of the same value would fail.
        String sql7 = "Create table Version (" + "VersionNumber text," + "primary key(VersionNumber));";
        String sql8 = "insert into Version(VersionNumber) values('2');";

        // sql8 must run after sql7, because sql7 creates the Version table that sql8 inserts into.
        db.execSQL(sql0);
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);
        db.execSQL(sql5);
        db.execSQL(sql6);
        db.execSQL(sql7);
        db.execSQL(sql8);
        // sql19 is an instance field, set once the constructor finishes. SQLiteOpenHelper calls
        // onCreate later, on the first getReadableDatabase or getWritableDatabase, so the field is
        // already set here. Its "if not exists" lets the same statement run again from onUpgrade
        // without error.
        db.execSQL(sql19);
    }

    // Notify table, executed on both create and every upgrade
    String sql19 = "Create table if not exists Notify (_id integer primary key autoincrement," + "BatchID text,"
            + "Subject text,"
            + "MsgPush text,"
            + "Content text,"
            + "Content2 text,"
            + "CreateTime text,"
            + "MsgType text,"
            + "IsSeen text);";

    /**
     * Only one branch runs because of else-if, so each branch repeats every statement of the later
     * branches. Old version 1 runs sixteen statements, 2 runs eleven, 3 runs six, and 4 goes
     * straight to the Notify step. For example, upgrading from 3 to 5 adds LastStatus, Split and
     * PnrVersion to PnrRecord and SplitState, MemberId and PromotionCode to Ticketing, then
     * creates Notify.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion == 1) {
            // Existing Message and Ticketing rows get, as defaults, the encryptData output for '0'
            // and 'C'. That output is computed when the upgrade runs and embedded in the SQL text
            // between single quotes, so it must contain no single quote.
            String sql1 = " alter table Message add Language text DEFAULT '" + DataDesProcess.encryptData("0") + "'";
            String sql2 = " alter table Ticketing add CreditCardPromoted text DEFAULT '" + DataDesProcess.encryptData("C") + "'";
            String sql3 = " alter table Ticketing add Modified text DEFAULT '" + DataDesProcess.encryptData("0") + "'";
            String sql4 = " create table Version (VersionNumber text,primary key(VersionNumber));";
            String sql5 = " insert into Version(VersionNumber) values('2');";
            // From here on the defaults are plain text: '0' for CalEventId and CalEventMins and
            // '-' for the remaining columns.
            String sql6 = " alter table Ticketing add CalEventId text DEFAULT '0'";
            String sql7 = " alter table Ticketing add CalEventMins text DEFAULT '0'";
            String sql8 = " alter table PnrRecord add BookingDateTime text DEFAULT '-'";
            String sql9 = " alter table PnrRecord add TrainInterval text DEFAULT '-'";
            String sql10 = " alter table Ticketing add BookingCityCode text DEFAULT '-'";
            String sql11 = " alter table PnrRecord add LastStatus text DEFAULT '-'";
            String sql12 = " alter table PnrRecord add Split text DEFAULT '-'";
            String sql13 = " alter table PnrRecord add PnrVersion text DEFAULT '-'";
            String sql14 = " alter table Ticketing add SplitState text DEFAULT '-'";
            String sql15 = " alter table Ticketing add MemberId text DEFAULT '-'";
            String sql16 = " alter table Ticketing add PromotionCode text DEFAULT '-'";

            // ALTER TABLE ADD fails when the column already exists, and execSQL then throws
            // SQLException. Each branch therefore assumes the database holds exactly the layout of
            // its old version.
            db.execSQL(sql1);
            db.execSQL(sql2);
            db.execSQL(sql3);
            db.execSQL(sql4);
            db.execSQL(sql5);
            db.execSQL(sql6);
            db.execSQL(sql7);
            db.execSQL(sql8);
            db.execSQL(sql9);
            db.execSQL(sql10);
            db.execSQL(sql11);
            db.execSQL(sql12);
            db.execSQL(sql13);
            db.execSQL(sql14);
            db.execSQL(sql15);
            db.execSQL(sql16);
        }
        else if (oldVersion == 2) {
            String sql6 = " alter table Ticketing add CalEventId text DEFAULT '0'";
            String sql7 = " alter table Ticketing add CalEventMins text DEFAULT '0'";
            String sql8 = " alter table PnrRecord add BookingDateTime text DEFAULT '-'";
            String sql9 = " alter table PnrRecord add TrainInterval text DEFAULT '-'";
            String sql10 = " alter table Ticketing add BookingCityCode text DEFAULT '-'";
            String sql11 = " alter table PnrRecord add LastStatus text DEFAULT '-'";
            String sql12 = " alter table PnrRecord add Split text DEFAULT '-'";
            String sql13 = " alter table PnrRecord add PnrVersion text DEFAULT '-'";
            String sql14 = " alter table Ticketing add SplitState text DEFAULT '-'";
            String sql15 = " alter table Ticketing add MemberId text DEFAULT '-'";
            String sql16 = " alter table Ticketing add PromotionCode text DEFAULT '-'";

            db.execSQL(sql6);
            db.execSQL(sql7);
            db.execSQL(sql8);
            db.execSQL(sql9);
            db.execSQL(sql10);
            db.execSQL(sql11);
            db.execSQL(sql12);
            db.execSQL(sql13);
            db.execSQL(sql14);
            db.execSQL(sql15);
            db.execSQL(sql16);
        } else if (oldVersion == 3) {
            String sql11 = " alter table PnrRecord add LastStatus text DEFAULT '-'";
            String sql12 = " alter table PnrRecord add Split text DEFAULT '-'";
            String sql13 = " alter table PnrRecord add PnrVersion text DEFAULT '-'";
            String sql14 = " alter table Ticketing add SplitState text DEFAULT '-'";
            String sql15 = " alter table Ticketing add MemberId text DEFAULT '-'";
            String sql16 = " alter table Ticketing add PromotionCode text DEFAULT '-'";

            db.execSQL(sql11);
            db.execSQL(sql12);
            db.execSQL(sql13);
            db.execSQL(sql14);
            db.execSQL(sql15);
            db.execSQL(sql16);
        }
        // Runs for every old version, including ones that match no branch above.
        db.execSQL(sql19);
    }

}
