/*
 * Holds one payout transaction as eight strings, set only through the constructor and read through
 * getters. The fields are package-visible, so classes in the same package can still change them
 * directly.
 */
package com.app.scratchtowin;

public class TransactionModel {
    String Date_;
    String Id;
    String amount;
    String Status;
    String attachmenturl;
    String mobileNumber;
    String paymentType;
    String message;

    public String getMessage() {
        return message;
    }

    /**
     * The parameter order (date, id, status, amount, …) differs from the field order. Callers must
     * pass status before amount, or the two values swap.
     */
    public TransactionModel(String date_, String id, String status, String amount, String attachmenturl, String mobileNumber, String paymentType, String message) {
        Date_ = date_;
        Id = id;
        this.amount = amount;
        Status = status;
        this.attachmenturl = attachmenturl;
        this.mobileNumber = mobileNumber;
        this.paymentType = paymentType;
        this.message = message;
    }

    public String getDate_() {
        return Date_;
    }

    public String getId() {
        return Id;
    }

    public String getStatus() {
        return Status;
    }

    public String getAmount() {
        return amount;
    }

    public String getAttachmenturl() {
        return attachmenturl;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPaymentType() {
        return paymentType;
    }
}
