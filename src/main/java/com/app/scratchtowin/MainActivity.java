/*
 * Runs the scratch-card screen. It shows the stored point balance, draws a prize in advance with
 * DbHelper.NumberGenerator, and places a Card view that records that prize once enough of it is
 * scratched. The cards left today are TotalDaysLimit plus cards earned by sharing, minus today's
 * unshared transactions. Sharing goes through an interstitial-gated send intent and adds one card
 * when the result comes back OK. CalculateScreen must run before GenerateNextPrise, because the
 * scratch listener stores the WonRs value that CalculateScreen set.
 */
package com.app.scratchtowin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.scratchtowin.view.Card;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MainActivity extends AppCompatActivity {
    LinearLayout MainInterface;
    DbHelper db;
    TextView txtBalance;
    TextView txtearnRs;
    Button btnGet;
    Button btnReedom;
    Button btnShare;
    LinearLayout lenTxt;
    TextView txtDayremaining;
    LinearLayout linProgressbar;
    /**
     * Prize from the latest CalculateScreen, read at scratch time. A value of 0 still inserts a
     * 0-point row.
     */
    int WonRs = 0;
    /**
     * Static, so every instance shares one value: the cards allowed per day before share cards are
     * needed.
     */
    public static int TotalDaysLimit=20;
    private int _shared = 0;
    /**
     * Share-earned cards held only in this field, so the count starts at 0 each time the activity
     * is created.
     */
    public int _totalShareCardsCount = 0;
    private boolean _veryfyLoad = true;
    private Card mScratchCard;
    RequestQueue requestQueue;

    private int _todaysCount() {
        return db.getTodaysRowCount();
    }

    /**
     * Example: with a limit of 20, one share card and 5 unshared rows today, this gives 16.
     */
    private int _totalRemaining() {
        return (TotalDaysLimit + _totalShareCardsCount) - _todaysCount();
    }

    private StartAppAd startAppAd = new StartAppAd(MainActivity.this);

    private void initStartAppSdk() {
        StartAppSDK.init(this, getString(R.string.ApplicationID), true);
    }

    @Override
    public void onBackPressed() {
        finish();
        System.gc();
        startAppAd.onBackPressed();
    }

    /**
     * Once this reaches TotalDaysLimit, the next scratch is booked as a share card rather than an
     * allowance card.
     */
    private int _ActualProcessed() {
        return _todaysCount() + _totalShareCardsCount;
    }

    /**
     * Refreshes the balance and remaining-card text and draws a new prize from the current
     * balance. The prize is fixed here, before any scratching.
     */
    private void CalculateScreen() {
        txtearnRs = findViewById(R.id.txtearnRs);
        txtBalance = findViewById(R.id.txtBalance);
        txtDayremaining = findViewById(R.id.txtDayremaining);
        int BalanceTotal = db.getTotalBalance();
        txtBalance.setText("Points " + BalanceTotal);
        // false selects the balance-tiered ranges rather than the 1-to-29 range.
        WonRs = DbHelper.NumberGenerator(false, BalanceTotal);
        if(WonRs==0){
            txtearnRs.setText("Better Luck Next time");

        }else{
            txtearnRs.setText("You Won " + WonRs + " Points");
        }
        txtDayremaining.setText("आपके खाते मे आजके लिये टोटल कुपन्स है... " + _totalRemaining());

    }

    /**
     * Adds a new Card to lenTxt and rebinds the share button on every call. Earlier cards that
     * were never scratched past the threshold stay in the layout.
     */
    private void GenerateNextPrise() {
        lenTxt = findViewById(R.id.lenTxt);
        btnShare=findViewById(R.id.btnShare);
        Card mScratchCard = new Card(this);
        lenTxt.addView(mScratchCard);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterAd.getInstance().displayInterstitial(MainActivity.this, new InterAd.MyCallback() {
                    @Override
                    public void callbackCall() {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        // The intent is limited to one messaging app package. If that app is
                        // absent, startActivityForResult throws ActivityNotFoundException and a
                        // toast is shown instead.
                        i.setPackage("com.whatsapp");
                        i.putExtra(Intent.EXTRA_TEXT, "\uD83D\uDCF1\uD83D\uDCF1\uD83D\uDCF1 सभी स्मार्टफोन यूजर ध्यान दे \uD83D\uDCF1\uD83D\uDCF1\uD83D\uDCF1ऑनलाइन पैसे \uD83D\uDCB0कमाने का एक बहुत ही सुनहरा अवसर हैं आपके पास, \"इसे एक बार जरूर प\u095Dे\"| \uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47 \uD83C\uDF81\uD83C\uDF81\uD83C\uDF81 Scratch Cash  में आपका स्वागत हैं\uD83C\uDF81\uD83C\uDF81\uD83C\uDF81ScratchCash दे रहा हैं पैसे कमाने का एक सुनहरा मौका | ScratchCash अप्प में आप रोजाना 400-500 रूपए आसानी से कमा सकते हो | महीने के 15000 से 20000 रूपए आपकी इनकम हो सकती हैं | ScratchCash आपको फ्री में Cash नहीं दे रहा हैं आपको रोजाना अप्प में 10 मिनट का वर्क करना हैं उसी के पैसे आपको दे रहा हैं तो दोस्तों पैसे कमाने के इस अच्छे मोके को गवांये नहीं और अभी डाउनलोड करे और वर्क स्टार्ट कर दे| Download this link https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                        try {
                            // Request code 1 is the code onActivityResult checks before granting a
                            // share card.
                            startActivityForResult(i, 1);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(MainActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        mScratchCard.setVisibility(View.VISIBLE);
        mScratchCard.setScratchDrawable(ContextCompat.getDrawable(this,R.drawable.scratch_backg));
        mScratchCard.setOnScratchListener(new Card.OnScratchListener() {
            @Override
            public void onScratch(Card scratchCard, float visiblePercent) {
                // Acts once more than 30% of the card is uncovered, then hides the card.
                if (visiblePercent > 0.3) {
                    // At the limit nothing is inserted; the texts just change to tell the user.
                    if (_totalRemaining() == 0) {
                        Toast.makeText(MainActivity.this, "आपके आजकी स्क्रॅच कार्ड की लिमिट समाप्त हो गई है.\n" +
                                "फिर भी आप एक शेअर पे एक स्क्रॅच कार्ड  पा सकते है.", Toast.LENGTH_LONG).show();
                        txtearnRs.setText("Limit Over");
                        btnGet.setText("Ok");
                    } else if (TotalDaysLimit <= _ActualProcessed()) {
                        db.insertTransation(WonRs, 1);
                        _totalShareCardsCount = _totalShareCardsCount - 1;
                    } else {
                        db.insertTransation(WonRs, 0);
                    }
                    scratchCard.setVisibility(View.GONE);
                }


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 adds a card. RESULT_OK for any other code shows a
        // prompt toast, and a cancellation does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 1) {
                    _totalShareCardsCount = _totalShareCardsCount + 1;
                    Toast.makeText(getApplicationContext(),
                            "अभिनंदन!\n"
                                    + "आपके खाते मे एक कुपन बढाया गया है", Toast.LENGTH_SHORT)
                            .show();
                    // Besides updating the remaining count, this draws a new WonRs, so a card
                    // already on screen will store the new prize.
                    CalculateScreen();
                } else {
                    Toast.makeText(MainActivity.this, "प्लिज शेअर किजिए", Toast.LENGTH_LONG).show();
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initStartAppSdk();
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        mAdView.loadAd(adRequest);
        // Without a connection the interstitial is not loaded and a dialog is shown, but the setup
        // below still runs.
        if (!InterAd.isInternetOn(MainActivity.this)) {
            alert(MainActivity.this);
        } else {
            InterAd.getInstance().loadInterstitialAds(MainActivity.this);
        }


        // db must exist before CalculateScreen and the scratch listener run, since both query it.
        db = new DbHelper(this);
        MainInterface = findViewById(R.id.MainInterface);
        btnGet = findViewById(R.id.btnGet);
        btnReedom = findViewById(R.id.btnReedom);

        // Each tap draws a new prize and adds another card to the layout.
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculateScreen();
                GenerateNextPrise();
            }
        });

        btnReedom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RedActivity opens only from inside the InterAd callback.
                InterAd.getInstance().displayInterstitial(MainActivity.this, new InterAd.MyCallback() {
                    @Override
                    public void callbackCall() {
                        Intent start = new Intent(MainActivity.this, RedActivity.class);
                        startActivity(start);
                    }
                });
            }
        });


        Toast.makeText(this, "Welcome Back ", Toast.LENGTH_LONG).show();
        requestQueue = Volley.newRequestQueue(this);
        CalculateScreen();
        GenerateNextPrise();
    }


    /**
     * The dialog cannot be dismissed except through OK, which opens system settings with request
     * code 0.
     */
    public void alert(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("No Internet Connection");

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage("Please check your internet connection.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                dialog.cancel();
            }
        });

        AlertDialog box = builder.show();
        // The message view is looked up after show() so that it exists. Only
        // Resources.NotFoundException from the font lookup is caught.
        try {
            TextView textView = box.findViewById(android.R.id.message);
            Typeface face = ResourcesCompat.getFont(this, R.font.poppinsmedium);
            textView.setTypeface(face);
            textView.setTextColor(ContextCompat.getColor(this, R.color.ColorBlack));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
