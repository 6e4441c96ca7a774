/*
 * Stores a user name, point transactions and payout ids in a local SQLite database, and picks the
 * random points a scratch card awards. Callers write rows through insertUser, insertTransation and
 * insertPayout. They read back a name, a summed balance, payout ids or counts of today's rows.
 * Today's counts compare the _DATE, _MONTH and _YEAR columns with the current Calendar, and Shared
 * separates share-earned rows from ordinary ones.
 */
package com.app.scratchtowin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Changing this number makes onUpgrade run on existing installs, which drops every table along
     * with all stored points, names and payouts.
     */
    private static final int DATABASE_VERSION = 11;
    private static final String DATABASE_NAME = "earntoClick_db_6";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns 0 when the current second is a multiple of ten. Otherwise it returns 1 to 29 when
     * IsReedomBalance is true, or else a range whose ceiling mostly shrinks as Amount grows. For
     * example, Amount 2500 gives 1 to 20. Amounts of exactly 1000, 2000, 3000, 4000 or 4500 match
     * no branch and reach the last return, which also gives 1 to 20.
     */
    public static int NumberGenerator(boolean IsReedomBalance, int Amount) {
        Random random = new Random();
        Calendar calendar = Calendar.getInstance();

        int second = calendar.get(Calendar.SECOND);

        // no win when the current second is a multiple of ten
        if (second % 10 == 0) {
            return 0;
        } else if (IsReedomBalance) {
            // nextInt(n) yields 0 to n-1, so the +1 on every branch keeps a win from ever being 0.
            return random.nextInt(29) + 1;
        } else if (Amount >= 0 && Amount < 1000) {
            return random.nextInt(50) + 1;
        } else if (Amount > 1000 && Amount < 2000) {
            return random.nextInt(30) + 1;
        } else if (Amount > 2000 && Amount < 3000) {
            return random.nextInt(20) + 1;
        } else if (Amount > 3000 && Amount < 4000) {
            return random.nextInt(10) + 1;
        } else if (Amount > 4000 && Amount < 4500) {
            return random.nextInt(10) + 1;
        } else if (Amount > 4500 && Amount < 5000) {
            return random.nextInt(5) + 1;
        } else if (Amount >= 5000) {
            return random.nextInt(20) + 1;
        }
        return random.nextInt(20) + 1;
    }


    /**
     * Reads only the first row the cursor yields and returns an empty string when userMaster has
     * no rows; any further names are ignored.
     */
    public String getName() {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("userMaster", new String[]{"_Name"}, null,
                null, null, null, null);

        StringBuffer buffer = new StringBuffer();

        if (cursor.moveToNext()) {
            buffer.append(cursor.getString(cursor
                    .getColumnIndex("_Name")));
        }
        cursor.close();

        return buffer.toString();
    }

    /**
     * Adds up Amount over every transaction row, shared or not, so an empty table gives a balance
     * of 0.
     */
    public int getTotalBalance() {
        SQLiteDatabase db = this.getWritableDatabase();
        int Amount = 0;
        Cursor cursor = db.query("_transaction", new String[]{"Amount"}, null,
                null, null, null, null);

        while (cursor.moveToNext()) {
            Amount = Amount + cursor.getInt(cursor
                    .getColumnIndex("Amount"));
        }
        cursor.close();

        return Amount;
    }

    /**
     * Each stored Id comes back as a string, and an empty table gives an empty list.
     */
    public ArrayList<String> getAllPayOutTransactions() {
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<String> payoutIds = new ArrayList<String>();
        Cursor cursor = db.query("_PayOutransaction", new String[]{"Id"}, null,
                null, null, null, null);
        while (cursor.moveToNext()) {
            payoutIds.add(cursor.getString(cursor
                    .getColumnIndex("Id")));
        }
        cursor.close();
        return payoutIds;
    }

    /**
     * Clears only _transaction, which resets the balance and today's counts while user and payout
     * rows remain.
     */
    public void deletePreviousData() {
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "delete from _transaction";
        database.execSQL(deleteQuery);
        database.close();
    }


    /**
     * Counts today's rows with Shared=0, the cards taken from the daily allowance. Calendar.MONTH
     * is zero-based, so rows match only when their stored _MONTH uses the same numbering.
     */
    public int getTodaysRowCount() {
        Calendar calendar = Calendar.getInstance();
        int count = 0;
        String selectQuery = "SELECT  * FROM _transaction where _YEAR=" + calendar.get(Calendar.YEAR) + "    and _DATE=" + calendar.get(Calendar.DAY_OF_MONTH) + "    and _MONTH=" + calendar.get(Calendar.MONTH) + "    and Shared=0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int getTodaysRowCountActual() {
        Calendar calendar = Calendar.getInstance();
        int count = 0;
        String selectQuery = "SELECT  * FROM _transaction where _YEAR=" + calendar.get(Calendar.YEAR) + "    and _DATE=" + calendar.get(Calendar.DAY_OF_MONTH) + "    and _MONTH=" + calendar.get(Calendar.MONTH);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this again after dropping the tables.
        // _PayOutransaction has no key, so the same Id can be stored twice.
        db.execSQL("CREATE TABLE IF NOT EXISTS userMaster(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_Name TEXT"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS _transaction (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_DATE INTEGER "
                + ",_MONTH INTEGER "
                + ",_YEAR INTEGER "
                + ",Shared INTEGER "
                + ",Amount INTEGER "
                + ")");


        db.execSQL("CREATE TABLE IF NOT EXISTS _PayOutransaction (Id INTEGER "
                + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs whatever the old and new versions are, so no rows survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS userMaster");
        db.execSQL("DROP TABLE IF EXISTS _transaction");
        db.execSQL("DROP TABLE IF EXISTS _PayOutransaction");

        // Create tables again
        onCreate(db);
    }


    public void insertPayout(String payoutId) {
        tbl_pay.getPayout(payoutId);
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Id", payoutId);
        database.insert("_PayOutransaction", null, cv);
        database.close();
    }

    public long insertTransation(int Amount, int Shared) {
        // Amount is stored as passed, while the date columns and Shared come from the tbl_trans
        // object built from the same arguments. insert returns -1 if the row cannot be written.
        tbl_trans tb = tbl_trans.gettransaction(Amount, Shared);

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Amount", Amount);
        cv.put("_DATE", tb.getDD());
        cv.put("_MONTH", tb.getMM());
        cv.put("_YEAR", tb.getYY());
        cv.put("Shared", tb.getShared());
        long rowId = database.insert("_transaction", null, cv);
        database.close();
        return rowId;
    }

    public long insertUser(String name) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_Name", name);
        long rowId = database.insert("userMaster", null, cv);
        database.close();
        return rowId;
    }
}
