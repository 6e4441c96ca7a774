/*
 * Exercises the main scratch screen against a DbHelper on the same application. Each test seeds
 * transaction rows, opens the activity with its looper drained, and reads the balance, prize and
 * cards-left text back from the views. Scratching is simulated by touch events on the card
 * container, sweeping full-width rows 20 px apart, so the erased share depends on how far down the
 * sweep goes. The tests cover recording a scratched card, the daily limit and share credit, the
 * offline dialog, the share intent, redeem and back.
 */
package com.app.scratchtowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

    private static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the main looper runs work posted during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The prize that the screen shows for the current card. */
    private static int shownPrize(Activity activity) {
        String prize = text(activity, R.id.txtearnRs);
        // Keeps only digits, so "You Won 25 Points" gives 25; the losing text maps to 0.
        return prize.equals("Better Luck Next time") ? 0 : Integer.parseInt(prize.replaceAll("\\D", ""));
    }

    /** Rubs a finger over the card in lenTxt, row by row, down to the given height in pixels. */
    private static void scratch(Activity activity, int toY) {
        LinearLayout lenTxt = activity.findViewById(R.id.lenTxt);
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; only the coordinates matter to the card.
        lenTxt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Each row is a stroke from the left edge to the right edge at height y; with toY 150 that
        // makes eight rows, at 0, 20, up to 140.
        for (int y = 0; y <= toY; y += 20) {
            lenTxt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            lenTxt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, lenTxt.getWidth(), y, 0));
        }
        lenTxt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, lenTxt.getWidth(), toY, 0));
    }

    private static String remaining(Activity activity) {
        String shown = text(activity, R.id.txtDayremaining);
        // Takes the text after the last space, so a label ending in " 19" gives "19".
        return shown.substring(shown.lastIndexOf(' ') + 1);
    }

    @Test
    public void openShowsBalancePrizeRemainingAndOneCard() {
        db.insertTransation(10, 0);
        db.insertTransation(20, 1);
        MainActivity activity = open();

        assertEquals("Points 30", text(activity, R.id.txtBalance));
        assertTrue(text(activity, R.id.txtearnRs).matches("You Won \\d+ Points|Better Luck Next time"));
        // With one of today's two rows marked shared, the remaining count reads 19.
        assertEquals("19", remaining(activity));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.lenTxt)).getChildCount());
        assertTrue(ShadowToast.showedToast("Welcome Back "));
    }

    @Test
    public void offlineShowsADialogThatOpensTheSettings() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting no active network makes the device look offline to connectivity checks through
        // this manager.
        shadowOf(manager).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, RedActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog cannot be dismissed with back, so its button is the only way on.
            assertFalse(shadowOf(dialog).isCancelable());

            ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void scratchingPastAThirdRecordsTheShownPrizeAndHidesTheCard() {
        MainActivity activity = open();
        View card = ((LinearLayout) activity.findViewById(R.id.lenTxt)).getChildAt(0);

        // A single 20 px sweep covers too little: the card stays visible and no row is written.
        scratch(activity, 20);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(0, db.getTodaysRowCountActual());

        // Sweeping down to 150 px crosses the threshold, so the card is hidden and exactly one row
        // holding the shown prize is stored.
        scratch(activity, 150);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(1, db.getTodaysRowCount());
        assertEquals(shownPrize(activity), db.getTotalBalance());
    }

    @Test
    public void scratchingWithNoCardLeftRecordsNothing() {
        // Fills today's quota with unshared rows, so the screen opens with no cards left.
        for (int i = 0; i < MainActivity.TotalDaysLimit; i++) {
            db.insertTransation(1, 0);
        }
        MainActivity activity = open();
        assertEquals("0", remaining(activity));

        scratch(activity, 150);
        // At the limit a scratch changes the labels and shows a toast instead of storing a row, so
        // the count stays at the limit.
        assertEquals("Limit Over", text(activity, R.id.txtearnRs));
        assertEquals("Ok", ((Button) activity.findViewById(R.id.btnGet)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("लिमिट समाप्त"));
        assertEquals(MainActivity.TotalDaysLimit, db.getTodaysRowCountActual());
    }

    @Test
    public void nextCardRefreshesTheBalanceAndAddsACard() {
        MainActivity activity = open();
        // The row is inserted after opening, so the shown balance changes only when btnGet
        // refreshes it.
        db.insertTransation(7, 0);

        activity.findViewById(R.id.btnGet).performClick();
        assertEquals("Points 7", text(activity, R.id.txtBalance));
        assertEquals("19", remaining(activity));
        // Each press adds another card view to lenTxt rather than replacing the first.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.lenTxt)).getChildCount());
    }

    @Test
    public void aSharedCardIsPaidFromTheShareCreditAtTheLimit() {
        for (int i = 0; i < MainActivity.TotalDaysLimit; i++) {
            db.insertTransation(1, 0);
        }
        MainActivity activity = open();
        activity.findViewById(R.id.btnShare).performClick();
        // The share is started for a result, so credit can come only through onActivityResult.
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals("com.whatsapp", share.intent.getPackage());
        assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.app.scratchtowin"));
        assertEquals(1, share.requestCode);

        // RESULT_OK for request code 1 grants one share credit, raising the remaining count from 0
        // to 1.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("अभिनंदन!"));
        assertEquals("1", remaining(activity));

        scratch(activity, 150);
        // The card scratched on the credit is stored so that the limited count stays at the limit
        // while the full count rises by one, and the credit is used up.
        assertEquals(MainActivity.TotalDaysLimit, db.getTodaysRowCount());
        assertEquals(MainActivity.TotalDaysLimit + 1, db.getTodaysRowCountActual());
        assertEquals(0, activity._totalShareCardsCount);
    }

    @Test
    public void shareWithoutWhatsappOrForAnotherRequestGivesNoCredit() {
        // checkActivities makes startActivity fail for an intent that no installed activity
        // handles, which is how a missing target app is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = open();
        activity.findViewById(R.id.btnShare).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());

        // Request code 0 is not the share request, so even RESULT_OK gives no credit.
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals("प्लिज शेअर किजिए", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity._totalShareCardsCount);
    }

    @Test
    public void redeemOpensTheRedeemScreen() {
        MainActivity activity = open();
        activity.findViewById(R.id.btnReedom).performClick();
        assertEquals(RedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFinishesTheScreen() {
        MainActivity activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
