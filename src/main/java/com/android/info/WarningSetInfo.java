/*
 * Serializable value holder carrying a pay flag and time and a go flag and time, all set together
 * through the single constructor.
 */
package com.android.info;

import java.io.Serializable;

public class WarningSetInfo implements Serializable {

    public boolean PayFlag = false;
    public boolean GoFlag = false;
    public int PayTime = -1;
    public int GoTime = -1;

    public WarningSetInfo(boolean payflag, boolean goflag, int paytime,
            int gotime) {
        PayFlag = payflag;
        GoFlag = goflag;
        PayTime = paytime;
        GoTime = gotime;
    }
}
