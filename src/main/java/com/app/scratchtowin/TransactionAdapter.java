/*
 * Binds a list of TransactionModel entries to rows of R.layout.item. Each row shows date, amount,
 * method and mobile number, plus an optional message and a colour-coded status. Rows reuse
 * recycled views through a tag-stored ViewHolder, so every per-row visual property is set again on
 * each bind.
 */
package com.app.scratchtowin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TransactionAdapter extends ArrayAdapter<TransactionModel> {

    Context mContext;
    private ArrayList<TransactionModel> dataSet;
    public TransactionAdapter(ArrayList<TransactionModel> data, Context context) {
        super(context, R.layout.item, data);
        this.dataSet= data;
        mContext = context;
    }

    /**
     * Caches the six row TextViews on the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView txtDate_;
        TextView txtamount;
        TextView txtpaymentType;
        TextView txtmobileNumber;
        TextView txtmessage;
        TextView txtStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TransactionModel info = getItem(position);
        ViewHolder viewHolder;

        // Inflates a row and looks up its views only when no recycled view is given; otherwise the
        // cached holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item, parent, false);
            viewHolder.txtDate_ = convertView.findViewById(R.id.txtDate_);
            viewHolder.txtamount = convertView.findViewById(R.id.txtamount);
            viewHolder.txtpaymentType = convertView.findViewById(R.id.txtpaymentType);
            viewHolder.txtmobileNumber = convertView.findViewById(R.id.txtmobileNumber);
            viewHolder.txtmessage = convertView.findViewById(R.id.txtmessage);
            viewHolder.txtStatus = convertView.findViewById(R.id.txtStatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtDate_.setText("Date=" + info.getDate_());
        viewHolder.txtamount.setText("Amount =" + info.getAmount());
        viewHolder.txtpaymentType.setText("Payment Method=" + info.getPaymentType());
        viewHolder.txtmobileNumber.setText("Payment Mobile = " + info.getMobileNumber());
        // An empty message hides its view entirely (GONE), so the row collapses; a non-empty
        // message makes the view visible again.
        if (info.getMessage().equals(""))
        {
            viewHolder.txtmessage.setVisibility(View.GONE);
        }
        else {
            viewHolder.txtmessage.setVisibility(View.VISIBLE);
            viewHolder.txtmessage.setText(info.getMessage());
        }
        viewHolder.txtStatus.setText("Status=" + info.getStatus());
        // Resets the background and text colour (copied from the date view) before applying a
        // status colour. Without this, a recycled row would keep the previous row's colours for
        // statuses that match no branch.
        viewHolder.txtStatus.setBackgroundColor(Color.TRANSPARENT);
        viewHolder.txtStatus.setTextColor(viewHolder.txtDate_.getTextColors());
             // "Paid" is green, "Rejected" is red, and "Under Review" and "Processing for Payment"
             // get blue with white text. Any other status keeps the neutral look set above.
             if (info.getStatus().equals("Paid"))
        {
            viewHolder.txtStatus.setBackgroundColor(Color.GREEN);
        }
             else if (info.getStatus().equals("Under Review"))
        {
            viewHolder.txtStatus.setBackgroundColor(Color.BLUE);
            viewHolder.txtStatus.setTextColor(Color.WHITE);
        }
        else if (info.getStatus().equals("Rejected"))
        {
            viewHolder.txtStatus.setBackgroundColor(Color.RED);
        }
        else if( info.getStatus().equals("Processing for Payment"))
        {
            viewHolder.txtStatus.setBackgroundColor(Color.BLUE);
            viewHolder.txtStatus.setTextColor(Color.WHITE);
        }


        return convertView;
    }
}
