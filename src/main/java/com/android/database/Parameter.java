/*
 * Keeps app settings as public string fields with built-in defaults. They are persisted not in a
 * table but as one serialized ParameterInfo object, written through FileAccessM to a file in a
 * fixed app data folder. load reads that file into the fields, first saving the current values
 * when the file is missing. insert serializes the fields to the file, and update loads, overlays
 * values from a SyncParameterResult and saves. select(String) reads only the in-memory fields, so
 * it reflects the file only after load or update.
 */
package com.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.file.FileAccessM;
import com.android.info.ParameterInfo;

import ecom.thsr.valueobject.SyncParameterResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Parameter extends Database {
	private static String TableName = "Parameter";

	/**
	 * These defaults apply until load succeeds, and the first load saves them when no file exists
	 * yet.
	 */
	public String AgreeTerms = "";// 是否同意規章
	public String NewMsg = ""; // 新訊息
	public String BookingLeadingMinute = "60";// 設定訂位提前之分鐘數
	public String ParameterVersion = "20111111";
	public String EarlyBirdLeadingDay = "28";// 設定訂位提前之天數
	public String SpecialDate = "2011-11-11";// 特殊日期設定
	public String WaitingTimeout = "60000";
	public String GetTicketRule = "S";
	public String CreditCardIsPayable = "1";// 設定使用信用卡付款是否可Pay
	public String PreviousQueryMinute = "60";// 設定使用前後車次查詢之間隔上限分鐘
	public String NextQueryMinute = "1";// 前後車次查詢之間隔
	public String StoreIdA = "80010";
	public String StoreIdI = "80020";
	public String VendorIdA = "00001";
	public String VendorIdI = "00001";

	public Parameter(Context context) {
		super(context);
	}

	/**
	 * Returns a field by exact key without touching storage. An unlisted key yields an empty
	 * string, and a null key throws on equals.
	 */
	public String select(String Where) {
		if (Where.equals("AgreeTerms"))
			return AgreeTerms;
		else if (Where.equals("NewMsg"))
			return NewMsg;
		else if (Where.equals("BookingLeadingMiniute"))
			return BookingLeadingMinute;
		else if (Where.equals("ParameterVersion"))
			return ParameterVersion;
		else if (Where.equals("EarlyBirdLeadingDay"))
			return EarlyBirdLeadingDay;
		else if (Where.equals("SpecialDate"))
			return SpecialDate;
		else if (Where.equals("WaitingTimeout"))
			return WaitingTimeout;
		else if (Where.equals("GetTicketRule"))
			return GetTicketRule;
		else if (Where.equals("CreditCardIsPayable"))
			return CreditCardIsPayable;
		else if (Where.equals("PreviousQueryMinute"))
			return PreviousQueryMinute;
		else if (Where.equals("NextQueryMinute"))
			return NextQueryMinute;
		else if (Where.equals("StoreIdA"))
			return StoreIdA;
		else if (Where.equals("StoreIdI"))
			return StoreIdI;
		else if (Where.equals("VendorIdA"))
			return VendorIdA;
		else if (Where.equals("VendorIdI"))
			return VendorIdI;
		else
			return "";
	}

	/*
	 * selection - 可以使用?（問號）佔位符（解決 Injection 安全隱）
	 * 
	 * selectionArgs - 可以有序的抓與問號佔位符對應的資料陣列
	 */
	public Cursor select(String[] co, String Where, String Order) {
		// Queries the Parameter table directly, unlike the field-based lookup; the caller owns and
		// must close the cursor.
		SQLiteDatabase db = getReadableDatabase();

		return db.query(TableName, co, Where, null, null, null, Order);
	}

	public void insert() {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		ByteArrayInputStream bis = null;
		// Snapshot of the fields at call time, so later field changes need another insert to be
		// saved.
		ParameterInfo parameterInfo = new ParameterInfo(AgreeTerms, NewMsg,
				BookingLeadingMinute, ParameterVersion, EarlyBirdLeadingDay,
				SpecialDate, WaitingTimeout, GetTicketRule,
				CreditCardIsPayable, PreviousQueryMinute, NextQueryMinute,
				StoreIdA, StoreIdI, VendorIdA, VendorIdI);

		FileAccessM fileAccess = new FileAccessM();

		try {
			// 把物件寫進byteoutputstream轉換byts
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			// If ParameterInfo cannot be serialized, NotSerializableException is an IOException
			// and is only printed below, and no file is written.
			oos.writeObject(parameterInfo); // 物件轉換byts
			byte[] b = bos.toByteArray();
			// 把byts寫進inputstream用來讀出物件用
			bis = new ByteArrayInputStream(b);
			// 建立存放檔案資料夾
			String privataFilePath = "data/data/com.ecom.thsrc/file";
			File folder = new File(privataFilePath);

			if (!folder.exists()) {
				// mkdir creates only the final folder level, so its parent must already exist.
				folder.mkdir();
			}

			fileAccess.writeFile(bis, privataFilePath + "/Parameter.txt");
		} catch (FileNotFoundException e) {
			// 沒有找到檔案的exception
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing one does not skip the
			// others.
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Loading first keeps the saved AgreeTerms, the only field not set below. Every other value
	 * comes from the sync result, except NewMsg, which is reset to "false". insert handles its own
	 * I/O errors, so true only means no exception reached this method.
	 */
	public boolean update(SyncParameterResult syncParametergenResult) {
		boolean sucess = false;
		try {
			// The load result is ignored; if it fails, AgreeTerms is saved from its in-memory
			// value.
			load();
			this.NewMsg = "false";
			this.BookingLeadingMinute = syncParametergenResult.bookingLeadingMinute;
			this.ParameterVersion = syncParametergenResult.parameterVersion;
			this.EarlyBirdLeadingDay = syncParametergenResult.earlyBirdLeadingDay;
			this.SpecialDate = syncParametergenResult.specialDate;
			this.WaitingTimeout = syncParametergenResult.waitingTimeout;
			this.GetTicketRule = syncParametergenResult.getTicketRule;
			this.CreditCardIsPayable = syncParametergenResult.creditCardIsPayable;
			this.PreviousQueryMinute = syncParametergenResult.previousQueryMinute;
			this.NextQueryMinute = syncParametergenResult.nextQueryMinute;
			this.StoreIdA = syncParametergenResult.storeIdA;
			this.StoreIdI = syncParametergenResult.storeIdI;
			this.VendorIdA = syncParametergenResult.vendorIdA;
			this.VendorIdI = syncParametergenResult.vendorIdI;
			this.insert();
			sucess = true;
		} catch (Exception e) {

		}

		return sucess;
	}

	/**
	 * Returns true only after the file is read, deserialized and copied. The fields are assigned
	 * only once a ParameterInfo has been read, so a failed read leaves them unchanged.
	 */
	public boolean load() {
		boolean sucess = false;
		FileAccessM fileAccess = new FileAccessM();
		ByteArrayOutputStream bis = new ByteArrayOutputStream();
		// 這個就是我存資料的空間，和永久存放資料的檔案
		String privataFilePath = "data/data/com.ecom.thsrc/file";
		try {
			File file = new File(privataFilePath + "/Parameter.txt");
			// First run: saves the current field values, the defaults on a new object, so the read
			// below finds a file.
			if (!file.exists())
				insert();
			fileAccess.readFile(privataFilePath + "/Parameter.txt", bis);

			ByteArrayInputStream bain = new ByteArrayInputStream(
					bis.toByteArray());

			// ClassNotFoundException, caught below, arises if the stored object's class cannot be
			// resolved.
			ObjectInputStream oin = new ObjectInputStream(bain);
			ParameterInfo parameterInfo = (ParameterInfo) oin.readObject();
			this.AgreeTerms = parameterInfo.AgreeTerms;
			this.NewMsg = parameterInfo.NewMsg;
			this.BookingLeadingMinute = parameterInfo.BookingLeadingMinute;
			this.ParameterVersion = parameterInfo.ParameterVersion;
			this.EarlyBirdLeadingDay = parameterInfo.EarlyBirdLeadingDay;
			this.SpecialDate = parameterInfo.SpecialDate;
			this.WaitingTimeout = parameterInfo.WaitingTimeout;
			this.GetTicketRule = parameterInfo.GetTicketRule;
			this.CreditCardIsPayable = parameterInfo.CreditCardIsPayable;
			this.PreviousQueryMinute = parameterInfo.PreviousQueryMinute;
			this.NextQueryMinute = parameterInfo.NextQueryMinute;
			this.StoreIdA = parameterInfo.StoreIdA;
			this.StoreIdI = parameterInfo.StoreIdI;
			this.VendorIdA = parameterInfo.VendorIdA;
			this.VendorIdI = parameterInfo.VendorIdI;

			sucess = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}

		return sucess;
	}
}
