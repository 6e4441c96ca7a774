/*
 * Shows a rewards screen where three image buttons each check the stored point balance and may
 * trigger an interstitial ad, and only the first button can start a payout. That payout path runs
 * from a number-entry dialog, through a background HTTP POST of the balance and mobile number, to
 * storing the returned Id in the local database. The shared fields connect these steps: the dialog
 * writes MobileNumber and shows progress, then SendPayoutRequest reads the number and dismisses
 * progress when it finishes. A separate button opens TransactionsActivity, and an offline check at
 * startup replaces ad loading with a settings prompt.
 */
package com.app.scratchtowin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RedActivity extends AppCompatActivity {
    DbHelper db;
    ImageButton  imageButton1 ;
    ImageButton  imageButton2 ;
    ImageButton  imageButton3 ;
    ProgressDialog progress;
    /**
     * Written on the UI thread just before SendPayoutRequest is executed, and read by
     * doInBackground when it builds the request body.
     */
    String MobileNumber = "";
    /**
     * Activity reference kept as a field so the anonymous listeners can use it as the Context for
     * the dialog inflater and builder.
     */
    final Context c = this;
    Button btnAllTrans_;
    /**
     * Starts at 1, and only the interstitial callback sets it to 0. Until that callback runs,
     * every button click asks for an ad again; after it runs, no click does.
     */
    int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red);
        // When offline, only the settings prompt is shown and interstitials are never loaded. The
        // buttons are still wired below, so their ad calls run without a prior load.
        if (!InterAd.isInternetOn(this)){
            alert(this);
        }else {
            InterAd.getInstance().loadInterstitialAds(RedActivity.this);
        }

        db = new DbHelper(RedActivity.this);
         imageButton1 = findViewById(R.id.imageButton1);
         imageButton2 = findViewById(R.id.imageButton2);
         imageButton3 = findViewById(R.id.imageButton3);
         progress=new ProgressDialog(this);
         btnAllTrans_ = findViewById(R.id.btnAllTrans_);
         btnAllTrans_.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 Intent intent = new Intent(RedActivity.this,TransactionsActivity.class);
                 startActivity(intent);
             }
         });
        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad call does not block, so the balance check below runs on the same click
                // whether or not an ad appears.
                if (count ==1) {
                    InterAd.getInstance().displayInterstitial(RedActivity.this, new InterAd.MyCallback() {
                        @Override
                        public void callbackCall() {
                            count = 0;
                        }

                    });
                }
                // The balance is re-read on each click, so points earned elsewhere count at once.
                // For example, 9999 shows the threshold toast, while exactly 10000 opens the
                // number dialog.
                int _balance = db.getTotalBalance();
               if (_balance < 10000)
               {
                    Toast.makeText(RedActivity.this,"पहली बार आपका बॅलेन्स 10000 points होने के बाद आप अपने बॅलेन्स को ट्रान्स्फर करवा सकते है ! और उसके बाद रोजाना बॅलेन्स ट्रान्स्फर करवा सकते है.",Toast.LENGTH_LONG).show();                }
               else {

                       LayoutInflater li = LayoutInflater.from(c);
                       // Inflated with a null parent because the AlertDialog supplies the
                       // container once setView is called.
                       View promptsView = li.inflate(R.layout.input_dialog, null);

                       AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
                       alertDialogBuilder.setView(promptsView);

                       final EditText userInputDialogEditText = promptsView
                               .findViewById(R.id.userInputDialog);

                       // Non-cancelable, so only Cancel or a valid Send closes the dialog. The
                       // positive button gets a null listener here because its real handler is
                       // attached in onShow.
                       alertDialogBuilder
                               .setCancelable(false)
                               .setPositiveButton("Send", null)
                               .setNegativeButton("Cancel",
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int id) {
                                               dialog.cancel();
                                           }
                                       });

                       final AlertDialog alertDialogAndroid = alertDialogBuilder.create();

                       // Positive button is wired after showing so invalid input keeps the dialog open
                       alertDialogAndroid.setOnShowListener(new DialogInterface.OnShowListener() {
                           @Override
                           public void onShow(DialogInterface dialog) {

                               Button button = alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE);
                               button.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       // Checks run in order: first an empty field, then a length
                                       // other than exactly ten characters. Each failure shows a
                                       // toast and leaves the dialog open.
                                       if (userInputDialogEditText.getText().toString().matches("")) {
                                           Toast.makeText(RedActivity.this, "कृपया आपका पे-टिएम मोबाईल नंबर एन्टर करें.\n", Toast.LENGTH_LONG).show();
                                       } else {
                                           if (userInputDialogEditText.getText().length() != 10) {
                                               Toast.makeText(RedActivity.this, "आपका मोबाईल नंबर व्हॅलिड नही है, कृपया आपका दस अंकी पे-टिएम मोबाईल नंबर एन्टर करें\n", Toast.LENGTH_LONG).show();

                                           } else {
                                               // The number must be stored before execute(),
                                               // because doInBackground reads the field. The
                                               // progress dialog shown here is dismissed only in
                                               // onPostExecute.
                                               MobileNumber = userInputDialogEditText.getText().toString();
                                               new SendPayoutRequest().execute();
                                               alertDialogAndroid.dismiss();
                                               progress.show();
                                           }
                                       }
                                   }
                               });
                           }
                       });
                       alertDialogAndroid.show();
               }
            }
        });
        // Uses the same ad and balance gate as the first button, but even at or above 10000 points
        // it only shows a not-available toast.
        imageButton2.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                if (count ==1) {
                    InterAd.getInstance().displayInterstitial(RedActivity.this, new InterAd.MyCallback() {
                        @Override
                        public void callbackCall() {
                            count = 0;
                        }

                    });
                }
                int _balance = db.getTotalBalance();
               if (_balance < 10000)
               {
                   Toast.makeText(RedActivity.this,"पहली बार आपका बॅलेन्स 10000 points होने के बाद आप अपने बॅलेन्स को ट्रान्स्फर करवा सकते है ! और उसके बाद रोजाना बॅलेन्स ट्रान्स्फर करवा सकते है.",Toast.LENGTH_LONG).show();                }
               else {
                   Toast.makeText(RedActivity.this,"यह पर्याय अभी के लिये उपलब्ध नही है, कृपया दुसरा विकल्प इस्तेमाल करें !",Toast.LENGTH_LONG).show();
               }
            }
        });
        imageButton3.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                if (count ==1) {
                    InterAd.getInstance().displayInterstitial(RedActivity.this, new InterAd.MyCallback() {
                        @Override
                        public void callbackCall() {
                            count = 0;
                        }

                    });
                }
                int _balance = db.getTotalBalance();
                if (_balance < 10000)
                {
                    Toast.makeText(RedActivity.this,"पहली बार आपका बॅलेन्स 10000 points होने के बाद आप अपने बॅलेन्स को ट्रान्स्फर करवा सकते है ! और उसके बाद रोजाना बॅलेन्स ट्रान्स्फर करवा सकते है.",Toast.LENGTH_LONG).show();                }
                else {
                    Toast.makeText(RedActivity.this,"यह पर्याय अभी के लिये उपलब्ध नही है, कृपया दुसरा विकल्प इस्तेमाल करें !",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog whose only button opens the system Settings screen (request
     * code 0) and then closes the dialog.
     */
    public void alert(Context context) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle("No Internet Connection");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage("Please check your internet connection.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(intent, 0);
                dialog.cancel();
            }
        });
        android.support.v7.app.AlertDialog dialog = builder.show();
        // Restyles the message text after show(), because the message view exists only once the
        // dialog is displayed. A missing font or colour resource is caught, and the dialog keeps
        // its default look.
        try {
            TextView messageText = dialog.findViewById(android.R.id.message);
            Typeface typeface = ResourcesCompat.getFont(this, R.font.poppinsmedium);
            messageText.setTypeface(typeface);
            messageText.setTextColor(ContextCompat.getColor(this, R.color.ColorBlack));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the payout request off the UI thread and hands the raw response body to onPostExecute,
     * which records the result and ends the progress dialog.
     */
    private class SendPayoutRequest extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            HttpURLConnection urlConnection = null;
            // Stays empty if any step below throws, and onPostExecute then treats the empty string
            // as a failed submission.
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL("https://scratch.example/index.php/paymentprocess/PostData");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                // The amount is the balance divided by 100, sent as a float string. For example,
                // 12345 points gives "123.45" and 10000 gives "100.0".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("amount", String.valueOf((float) (db.getTotalBalance() / 100.0)))
                        .appendQueryParameter("mobileNumber", MobileNumber)
                        .appendQueryParameter("paymentType", "PayTm");
                // Produces a form-encoded body (key=value pairs joined by &), which is written as
                // the POST payload.
                String query = builder.build().getEncodedQuery();
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                // The writer and stream are closed before getInputStream so the full body is sent
                // before the response is read.
                writer.close();
                os.close();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // Lines are joined without separators, which is enough for a single JSON object.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }


            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                // An empty or non-JSON body, or a response with no "Id" key, throws JSONException
                // and lands in the failure toast.
                JSONObject jsonObject = new JSONObject(s);
                String id = jsonObject.getString("Id");
                Toast.makeText(RedActivity.this, "ID = " + id, Toast.LENGTH_LONG).show();

                // The previous data is deleted before the new Id is inserted, so the insert is not
                // undone by the delete.
                db.deletePreviousData();
                db.insertPayout(id);
                Toast.makeText(RedActivity.this, "अभिनंदन ! आपकी पे-आऊट रिक्वेस्ट सबमिट हो चुकी है ! उपर दिये हुये \" All PayOuts \" बटन को क्लिक करके आप अपने रिक्वेस्ट का स्टेटस देख सकते है !.\n", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(RedActivity.this, "आपकी पे-आऊट रिक्वेस्ट सबमिट नहीं हो सकी, कृपया फिर से कोशिश करें.", Toast.LENGTH_LONG).show();
            }

            // Runs after both the success and failure branches, so the progress dialog shown by
            // the Send button is always closed here.
            progress.dismiss();
        }

    }
}
