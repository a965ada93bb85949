package com.mellerix.android.sctpayment;

/**
 * The SCT gateway's answer to a transaction status check, as SctResponseParser reads it.
 * PaymentActivity counts a payment as made only for status code "0", transaction status
 * "SUCCESS" and an amount equal to the order's net payable.
 */
public class TransactionStatus {

    private String statusCode;
    private String transactionStatus;
    private String amount;
    private String merchantTransactionId;
    private String remark;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
