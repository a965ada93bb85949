package com.mellerix.android.sctpayment;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the XML reply of the SCT gateway's status check into a TransactionStatus. The values are
 * the texts of the elements StatusCode, TransactionStatus, Amount, MerchantTxnId and Remarks,
 * wherever they sit in the reply; a missing element leaves its value null.
 */
public class SctResponseParser {

    public static TransactionStatus parse(String response) throws Exception {
        TransactionStatus transactionStatus = new TransactionStatus();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(response));
        String element = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                element = parser.getName();
            } else if (event == XmlPullParser.END_TAG) {
                element = null;
            } else if (event == XmlPullParser.TEXT && element != null) {
                String text = parser.getText().trim();
                if (element.equals("StatusCode")) {
                    transactionStatus.setStatusCode(text);
                } else if (element.equals("TransactionStatus")) {
                    transactionStatus.setTransactionStatus(text);
                } else if (element.equals("Amount")) {
                    transactionStatus.setAmount(text);
                } else if (element.equals("MerchantTxnId")) {
                    transactionStatus.setMerchantTransactionId(text);
                } else if (element.equals("Remarks")) {
                    transactionStatus.setRemark(text);
                }
            }
            event = parser.next();
        }
        return transactionStatus;
    }
}
