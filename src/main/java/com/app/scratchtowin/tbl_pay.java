/*
 * Table name and single Id column for stored payout ids, plus a small object wrapping one id as a
 * string, built through getPayout.
 */
package com.app.scratchtowin;

public class tbl_pay {
    public static final String TABLE_NAME = "_PayOutransaction";

    public static final String COLUMN_ID = "Id";
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COLUMN_ID + " INTEGER "
            + ")";

    private String id;

    public tbl_pay() {
    }
    public static tbl_pay getPayout(String  id) {

        tbl_pay pay= new tbl_pay();
        pay.id = id;
        return pay;
    }
    public String getId() {
        return id;
    }

}
