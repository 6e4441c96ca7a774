package com.app.scratchtowin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import paymentprocess.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class TransactionsActivityTest {
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
    private PaymentServer server;

    @Before
    public void startPaymentServer() throws Exception {
        server = PaymentServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopPaymentServer() {
        server.stop();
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
        assertEquals(null, ((ListView) activity.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void eachStoredPayoutBecomesARowFromTheServer() {
        db.insertPayout(server.add(Map.of("amount", "123.0", "mobileNumber", "9876543210", "paymentType", "PayTm")));
        db.insertPayout(server.add(Map.of("amount", "150.0", "mobileNumber", "9123456780", "paymentType", "PayTm")));
        TransactionsActivity activity = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Amount =150.0", field(second, R.id.txtamount).getText().toString());
        assertEquals("Payment Method=PayTm", field(second, R.id.txtpaymentType).getText().toString());
        assertEquals("Payment Mobile = 9123456780", field(second, R.id.txtmobileNumber).getText().toString());
        assertEquals("Status=Under Review", field(second, R.id.txtStatus).getText().toString());
        assertEquals(View.GONE, field(second, R.id.txtmessage).getVisibility());
        assertEquals("Fnished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusColoursAndMessage() {
        ArrayList<TransactionModel> rows = new ArrayList<>(Arrays.asList(
                new TransactionModel("d", "1", "Paid", "1", "", "m", "PayTm", "Sent to your wallet"),
                new TransactionModel("d", "2", "Under Review", "1", "", "m", "PayTm", ""),
                new TransactionModel("d", "3", "Processing for Payment", "1", "", "m", "PayTm", ""),
                new TransactionModel("d", "4", "Rejected", "1", "", "m", "PayTm", "")));
        TransactionAdapter adapter = new TransactionAdapter(rows, RuntimeEnvironment.getApplication());
        int[] colours = {Color.GREEN, Color.BLUE, Color.BLUE, Color.RED};
        for (int i = 0; i < colours.length; i++) {
            TextView status = field(adapter.getView(i, null, null), R.id.txtStatus);
            assertEquals(colours[i], background(status));
            assertEquals(colours[i] == Color.BLUE ? Color.WHITE : status.getTextColors().getDefaultColor(),
                    status.getCurrentTextColor());
        }
        TextView message = field(adapter.getView(0, null, null), R.id.txtmessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Sent to your wallet", message.getText().toString());
    }
}
