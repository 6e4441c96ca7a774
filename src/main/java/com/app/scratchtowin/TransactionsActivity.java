/*
 * Lists the user's payout transactions by reading their ids from the local database and fetching
 * each one's details from a server. onCreate loads the ids through DbHelper and either shows a
 * toast when there are none or shows a progress dialog and starts LoadData. LoadData and
 * FetchPayoutDetails call each other in a chain: each task posts the id at index totalLoop, and
 * its onPostExecute advances the index, appends the parsed TransactionModel to dataModels and
 * calls LoadData again. When every id has been handled, the collected models are bound to the list
 * and the dialog is dismissed.
 */
package com.app.scratchtowin;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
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
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsActivity extends AppCompatActivity {
    ListView listView;
    private static TransactionAdapter adapter;
    ArrayList<TransactionModel> dataModels;
    DbHelper db;
    ArrayList<String> _PayOuts;
    ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        listView = findViewById(R.id.list);
        dataModels =new ArrayList<>();
        progress = new ProgressDialog(TransactionsActivity.this);
        db=new DbHelper(this);
         _PayOuts=db.getAllPayOutTransactions();
        if (_PayOuts.size()==0){
            Toast.makeText(this, "आपने अभितक एक भी पे-आऊट ट्रांजेक्शन नहीं किया है", Toast.LENGTH_LONG).show();
        }
        else{
            progress.show();
            LoadData();
        }

    }
/**
 * Index of the next id to fetch, shared by LoadData and the task; only onPostExecute advances it,
 * so at most one request is in flight at a time.
 */
int totalLoop=0;
    public void LoadData(){
        // With three ids, tasks run for indexes 0, 1 and 2; the fourth call sees 3 equal to the
        // size and builds the list instead.
        if(totalLoop<_PayOuts.size()) {
            new FetchPayoutDetails().execute();
        }
        else {
            adapter= new TransactionAdapter(dataModels,getApplicationContext());
            listView.setAdapter(adapter);
            Toast.makeText(this,"Fnished",Toast.LENGTH_LONG).show();
            progress.dismiss();
        }



    }
    private class FetchPayoutDetails extends AsyncTask<Void, Void, String> {


        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            StringBuilder result = new StringBuilder();
            try {
                try {
                    // Sends a form-encoded POST body of the form Id=<value> for the current id.
                    URL url = new URL("https://api.example/index.php/paymentprocess/getTransactionDetailsById");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("Id", _PayOuts.get(totalLoop));
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } finally {
                urlConnection.disconnect();
            }
            return result.toString();
        }
        protected void onPostExecute(String result) {
            // Advancing before parsing means a response that fails to parse still moves the chain
            // on to the next id instead of retrying it.
            totalLoop=totalLoop+1;
            try {
                // An empty or non-JSON result, or a missing key in any getString call, throws
                // JSONException, so that transaction is left out of the list.
                JSONObject jObject = new JSONObject(result);
                dataModels.add(new TransactionModel(
                        jObject.getString("Date_"),
                        jObject.getString("Id"),
                        jObject.getString("Status"),
                        jObject.getString("amount"),
                        jObject.getString("attachmenturl"),
                        jObject.getString("mobileNumber"),
                        jObject.getString("paymentType"),
                        jObject.getString("message")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Calling LoadData from onPostExecute, which runs on the UI thread, starts the next
            // request or finishes the list.
            LoadData();

        }

    }
}
