/*
 * Defines the schema of a transaction table with an auto-incremented key, day, month, year, shared
 * and amount columns, plus a value object for one row. gettransaction builds that object stamped
 * with the device's current local date.
 */
package com.app.scratchtowin;

import java.util.Calendar;

public class tbl_trans {
    public static final String TABLE_NAME = "_transaction";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DD = "_DATE";
    public static final String COLUMN_MM = "_MONTH";
    public static final String COLUMN_YY = "_YEAR";
    public static final String COLUMN_Shared = "Shared";
    public static final String COLUMN_Amount = "Amount";
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_DD + " INTEGER ,"
                    + COLUMN_MM + " INTEGER ,"
                    + COLUMN_YY + " INTEGER ,"
                    + COLUMN_Shared + " INTEGER ,"
                    + COLUMN_Amount + " INTEGER "
            + ")";

    /**
     * gettransaction never assigns id, so objects it builds keep 0; the AUTOINCREMENT column
     * supplies a key when a row is inserted without one.
     */
    private int id;
    private int DD;
    private int MM;
    private int YY;
    private int Amount;
    private int Shared;

    public tbl_trans() {
    }
    public static tbl_trans gettransaction(int _Amount,int _Shared) {
        tbl_trans trans= new tbl_trans();

        Calendar newDate = Calendar.getInstance();

        trans.DD=(newDate.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based, so a record made on 15 March stores DD 15, MM 2 and the
        // full year.
        trans.MM=(newDate.get(Calendar.MONTH));
        trans.YY=(newDate.get(Calendar.YEAR));
        trans.Amount=_Amount;
        trans.Shared=_Shared;

        return trans;
    }
    public int getId() {
        return id;
    }

    public int getDD() {
        return DD;
    }
    public int getMM() {
        return MM;
    }
    public int getYY() {
        return YY;
    }
    public int getAmount() {
        return Amount;
    }
    public int getShared() {
        return Shared;
    }


}
