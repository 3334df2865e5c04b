/*
 * Serializable month of bills: YearMonth plus a DetailList of TWBill rows whose amounts, dates and
 * ids are all kept as strings. The month and each row both carry a selection flag that starts
 * true. TWBill.makeJSONObject writes the fifteen string fields of a row into a JSONObject keyed by
 * field name.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TWBillDetailsBean implements Serializable {

    private static final long serialVersionUID = -5195981499702256459L;
    /**
     * Starts true, so a newly constructed month counts as selected until something clears it.
     */
    public boolean billCheck = true;
    public String YearMonth;
    public ArrayList<TWBill> DetailList;

    /**
     * Static nested class, so rows can be built and serialized without an enclosing
     * TWBillDetailsBean.
     */
    public static class TWBill implements Serializable {

        private static final long serialVersionUID = 6377612228607410976L;
        public String IsCharge;
        public String IsPrec;
        public String DebtsAmount;
        public String DueAmount;
        public String FreezeAmount;
        public String MayPayAmount;
        public String RefundAmount;
        public String BankAmount;
        public String PaidAmount;
        public String FeesDueDate;
        public String WaivAmount;
        public String PrecAmount;
        public String PrePaidAmount;
        public String FeesID;
        public String CostName;
        public boolean billDetailsCheck = true;

        /**
         * Leaves billDetailsCheck out; returns null on JSONException, and null fields produce no
         * key.
         */
        public static JSONObject makeJSONObject(TWBill obj) {
            JSONObject jo = null;
            try {
                jo = new JSONObject();
                jo.put("IsCharge", obj.IsCharge);
                jo.put("IsPrec", obj.IsPrec);
                jo.put("DebtsAmount", obj.DebtsAmount);
                jo.put("DueAmount", obj.DueAmount);
                jo.put("FreezeAmount", obj.FreezeAmount);
                jo.put("MayPayAmount", obj.MayPayAmount);
                jo.put("RefundAmount", obj.RefundAmount);
                jo.put("BankAmount", obj.BankAmount);
                jo.put("PaidAmount", obj.PaidAmount);
                jo.put("FeesDueDate", obj.FeesDueDate);
                jo.put("WaivAmount", obj.WaivAmount);
                jo.put("PrecAmount", obj.PrecAmount);
                jo.put("PrePaidAmount", obj.PrePaidAmount);
                jo.put("FeesID", obj.FeesID);
                jo.put("CostName", obj.CostName);
            } catch (JSONException e) {
                e.printStackTrace();
                jo = null;
            }
            return jo;
        }
    }
}
