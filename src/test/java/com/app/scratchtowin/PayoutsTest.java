/*
 * Covers the redeem screen and the payouts list end to end. Each test seeds a points balance,
 * opens a screen and drives its buttons and the number dialog, while an in-process HTTPS payment
 * server receives the requests. Before each test the JVM's HTTPS proxy is pointed at that server's
 * port and its keystore becomes the trust store, so the app's outgoing calls land there. AsyncTask
 * work runs inline, so results are in place when a click returns. The server keeps each payout
 * under an id, which the tests read back and compare with the ids stored in DbHelper.
 */
package com.app.scratchtowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import paymentprocess.PaymentServer;

/** The redeem screen and the payouts list, against the payment server from stubs/ on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PayoutsTest {
    private static final String FIRST_10000 = "पहली बार आपका बॅलेन्स 10000 points होने के बाद आप अपने बॅलेन्स को ट्रान्स्फर करवा सकते है ! और उसके बाद रोजाना बॅलेन्स ट्रान्स्फर करवा सकते है.";
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
    private PaymentServer server;

    @Before
    public void startPaymentServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through port().
        server = PaymentServer.start(0);
        // Routes every HTTPS request from the app through the local server.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        // Trusting the server's keystore lets the TLS handshake with it succeed.
        System.setProperty("javax.net.ssl.trustStore", PaymentServer.KEYSTORE.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PaymentServer.PASSWORD);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopPaymentServer() {
        server.stop();
    }

    private RedActivity open(int points) {
        // The balance comes from a single unshared transaction worth that many points.
        db.insertTransation(points, 0);
        return Robolectric.buildActivity(RedActivity.class).setup().get();
    }

    private static void send(AlertDialog dialog, String number) {
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the click handling and any posted UI updates finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payTmPayoutNeedsTenThousandPoints() {
        // 9999 is one point below the 10000 threshold, so a toast appears and no dialog opens.
        open(9999).findViewById(R.id.imageButton1).performClick();
        assertEquals(FIRST_10000, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void payTmPayoutAsksForATenDigitNumberAndSendsThePoints() {
        RedActivity activity = open(12345);
        activity.findViewById(R.id.imageButton1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // An empty number and a five-digit number are each refused with a toast; the dialog stays
        // open and nothing reaches the server, since payout "1" is still null.
        send(dialog, "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("कृपया आपका पे-टिएम मोबाईल नंबर"));
        send(dialog, "98765");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("व्हॅलिड नही"));
        assertTrue(dialog.isShowing());
        assertNull(server.payout("1"));

        send(dialog, "9876543210");
        assertFalse(dialog.isShowing());
        Map<String, String> request = server.payout("1");
        // 12345 points arrive as an amount of 123.45, one hundredth of the balance.
        assertEquals("123.45", request.get("amount"));
        assertEquals("9876543210", request.get("mobileNumber"));
        assertEquals("PayTm", request.get("paymentType"));
        assertTrue(ShadowToast.showedToast("ID = 1"));
        // The id the server returns is stored locally, and the whole balance is cleared.
        assertEquals(Arrays.asList("1"), db.getAllPayOutTransactions());
        assertEquals(0, db.getTotalBalance());

        // Clearing the closed dialog lets the null check below prove that no new one opened.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.imageButton1).performClick();
        // After the payout the balance is 0, so the threshold toast shows again.
        assertEquals(FIRST_10000, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void payTmPayoutThatFailsSaysSoAndKeepsThePoints() {
        open(10000).findViewById(R.id.imageButton1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the server before sending makes the request fail.
        server.stop();
        send(ShadowAlertDialog.getLatestAlertDialog(), "9876543210");
        assertEquals("आपकी पे-आऊट रिक्वेस्ट सबमिट नहीं हो सकी, कृपया फिर से कोशिश करें.", ShadowToast.getTextOfLatestToast());
        // A failed request leaves the balance and the stored payout ids as they were.
        assertEquals(10000, db.getTotalBalance());
        assertTrue(db.getAllPayOutTransactions().isEmpty());
    }

    @Test
    public void otherPayoutOptionsAreNotAvailable() {
        RedActivity poor = open(100);
        // Below the threshold these two buttons give the same threshold toast as the first option.
        for (int id : new int[]{R.id.imageButton2, R.id.imageButton3}) {
            poor.findViewById(id).performClick();
            assertEquals(FIRST_10000, ShadowToast.getTextOfLatestToast());
        }
        // open inserts another row into the same database, so this screen's balance is 100 +
        // 20000.
        RedActivity rich = open(20000);
        for (int id : new int[]{R.id.imageButton2, R.id.imageButton3}) {
            ShadowToast.reset();
            rich.findViewById(id).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("यह पर्याय अभी के लिये उपलब्ध नही है"));
        }
    }

    @Test
    public void allPayoutsOpensThePayoutsList() {
        RedActivity activity = open(0);
        activity.findViewById(R.id.btnAllTrans_).performClick();
        assertEquals(TransactionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static TextView field(View row, int id) {
        return row.findViewById(id);
    }

    private static int background(TextView view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void noPayoutYetOnlyToasts() {
        TransactionsActivity activity = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        assertEquals("आपने अभितक एक भी पे-आऊट ट्रांजेक्शन नहीं किया है", ShadowToast.getTextOfLatestToast());
        // With no stored ids the list gets no adapter at all.
        assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void eachStoredPayoutBecomesARowFromTheServer() {
        db.insertPayout(server.add(Map.of("amount", "123.0", "mobileNumber", "9876543210", "paymentType", "PayTm")));
        // An id the server does not know sits between two real ones; only two rows come back, so
        // unknown ids produce no row.
        db.insertPayout("99");
        db.insertPayout(server.add(Map.of("amount", "150.0", "mobileNumber", "9123456780", "paymentType", "PayTm")));
        TransactionsActivity activity = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row index 1 is the second known payout, so row order follows the order of the stored
        // ids.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Amount =150.0", field(second, R.id.txtamount).getText().toString());
        assertEquals("Payment Method=PayTm", field(second, R.id.txtpaymentType).getText().toString());
        assertEquals("Payment Mobile = 9123456780", field(second, R.id.txtmobileNumber).getText().toString());
        // A new payout reads Under Review, and its empty message hides the message field.
        assertEquals("Status=Under Review", field(second, R.id.txtStatus).getText().toString());
        assertEquals(View.GONE, field(second, R.id.txtmessage).getVisibility());
        assertEquals("Fnished", ShadowToast.getTextOfLatestToast());
        // The progress dialog is dismissed once loading ends.
        assertFalse(activity.progress.isShowing());
    }

    @Test
    public void statusColoursAndMessage() {
        // Only the status (third argument) and the message (last argument) vary here.
        ArrayList<TransactionModel> rows = new ArrayList<>(Arrays.asList(
                new TransactionModel("d", "1", "Paid", "1", "", "m", "PayTm", "Sent to your wallet"),
                new TransactionModel("d", "2", "Under Review", "1", "", "m", "PayTm", ""),
                new TransactionModel("d", "3", "Processing for Payment", "1", "", "m", "PayTm", ""),
                new TransactionModel("d", "4", "Rejected", "1", "", "m", "PayTm", "")));
        TransactionAdapter adapter = new TransactionAdapter(rows, RuntimeEnvironment.getApplication());
        // Paid is green, Under Review and Processing for Payment are blue, and Rejected is red.
        int[] colours = {Color.GREEN, Color.BLUE, Color.BLUE, Color.RED};
        for (int i = 0; i < colours.length; i++) {
            TextView status = field(adapter.getView(i, null, null), R.id.txtStatus);
            assertEquals(colours[i], background(status));
            // White text is set only on blue statuses; other rows keep the view's default text
            // colour.
            assertEquals(colours[i] == Color.BLUE ? Color.WHITE : status.getTextColors().getDefaultColor(),
                    status.getCurrentTextColor());
        }
        // A non-empty message makes the message field visible with that text.
        TextView message = field(adapter.getView(0, null, null), R.id.txtmessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Sent to your wallet", message.getText().toString());
    }
}
