/*
 * Holds rows as string arrays keyed by row index, with moveToPosition choosing the current row for
 * getString.
 */
package com.android.database;

import java.util.Hashtable;

// 保存已解密查詢結果的簡易Cursor，以列位置為鍵存放每列資料
public class Cursor {
    private Hashtable hashTable = new Hashtable();
    private String[] dataStr;

	public Cursor()
	{

	}

	/**
	 * Copies s, so the caller may reuse its array. Inserting the same index twice replaces that
	 * row without changing getCount.
	 */
	public void insertData(int i, String[] s)
	{
		dataStr = new String[s.length];
		for (int j = 0; j < s.length; j++)
		{

			dataStr[j] = s[j];
		}
		hashTable.put(i, dataStr);
	}
	public boolean moveToPosition(int Index)
	{
        // Returns true for any index. An index never inserted leaves dataStr null, so the next
        // getString throws NullPointerException.
        dataStr = (String[])hashTable.get(Index);
        return true;
	}

	public String getString(int Index)
	{
		String data;
		data = dataStr[Index];
		return data;
	}

	public int getCount()
	{
		return hashTable.size();
	}

	public void close()
	{

	}

}
