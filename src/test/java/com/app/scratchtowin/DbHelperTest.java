/*
 * Checks the app's SQLite helper through its public calls: the transaction ledger, the stored user
 * name and payout ids, the effect of an upgrade, and the prizes the static generator hands out for
 * a given balance. Each test expects an empty database when it starts.
 */
package com.app.scratchtowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

    @Test
    public void ledgerSumsAllRowsAndCountsTodaysCards() {
        db.insertTransation(5, 0);
        db.insertTransation(7, 1);
        // A row dated yesterday is written straight to the table by day, month and year, so it
        // counts toward the balance but not toward today's counts.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ContentValues old = new ContentValues();
        old.put("Amount", 11);
        old.put("_DATE", yesterday.get(Calendar.DAY_OF_MONTH));
        old.put("_MONTH", yesterday.get(Calendar.MONTH));
        old.put("_YEAR", yesterday.get(Calendar.YEAR));
        old.put("Shared", 0);
        db.getWritableDatabase().insert("_transaction", null, old);

        // 5 + 7 + 11 = 23: the balance sums every row, whatever its date.
        assertEquals(23, db.getTotalBalance());
        // Today's two rows differ only in the Shared column; getTodaysRowCount counts one of them
        // and getTodaysRowCountActual counts both, while yesterday's row counts in neither.
        assertEquals(1, db.getTodaysRowCount());
        assertEquals(2, db.getTodaysRowCountActual());

        // After deletePreviousData the test expects no rows left at all, today's included.
        db.deletePreviousData();
        assertEquals(0, db.getTotalBalance());
        assertEquals(0, db.getTodaysRowCountActual());
    }

    @Test
    public void payoutsAndUserAreStored() {
        assertEquals("", db.getName());
        db.insertUser("Asha");
        assertEquals("Asha", db.getName());

        db.insertPayout("3");
        db.insertPayout("9");
        assertEquals(Arrays.asList("3", "9"), db.getAllPayOutTransactions());
    }

    @Test
    public void upgradeDropsAndRecreatesTheTables() {
        db.insertTransation(5, 0);
        db.insertPayout("3");
        db.insertUser("Asha");
        SQLiteDatabase database = db.getWritableDatabase();
        // Calls onUpgrade directly with an old and a new version number; every table is expected
        // to come back empty.
        db.onUpgrade(database, 11, 12);

        assertEquals(0, db.getTotalBalance());
        assertTrue(db.getAllPayOutTransactions().isEmpty());
        assertEquals("", db.getName());
    }

    /** The highest prize of many non-zero draws. */
    private static int highestPrize(boolean redeem, int amount) {
        int highest = 0;
        // draws counts only non-zero prizes, so the loop runs until 3000 of them have been seen.
        for (int draws = 0; draws < 3000; ) {
            int prize = DbHelper.NumberGenerator(redeem, amount);
            if (prize != 0) {
                assertTrue(prize >= 1);
                highest = Math.max(highest, prize);
                draws++;
            }
        }
        return highest;
    }

    @Test
    public void prizesShrinkAsTheBalanceGrows() {
        // With redeem set the highest prize here is 29. Without it the highest prize steps down
        // through 50, 30, 20, 10, 10 and 5 as the balance rises from 999 to 4600, and the balances
        // 1000 and 5000 each expect 20.
        assertEquals(29, highestPrize(true, 50000));
        assertEquals(50, highestPrize(false, 999));
        assertEquals(30, highestPrize(false, 1500));
        assertEquals(20, highestPrize(false, 2500));
        assertEquals(10, highestPrize(false, 3500));
        assertEquals(10, highestPrize(false, 4200));
        assertEquals(5, highestPrize(false, 4600));
        assertEquals(20, highestPrize(false, 5000));
        assertEquals(20, highestPrize(false, 1000));
    }
}
