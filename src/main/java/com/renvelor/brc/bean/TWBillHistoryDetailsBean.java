/*
 * Serializable history month: YearMonth with a DetailList of TWHistoryBill rows that hold the same
 * fifteen string fields and default-true check flags, but with no JSON writer.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TWBillHistoryDetailsBean implements Serializable {

    private static final long serialVersionUID = 370152556868655121L;
    public boolean billCheck = true;
    public String YearMonth;
    public ArrayList<TWHistoryBill> DetailList;

    /**
     * Inner rather than static, so each row holds a reference to an enclosing
     * TWBillHistoryDetailsBean, needs one to be created, and serializes it along with itself.
     */
    public class TWHistoryBill implements Serializable {

        private static final long serialVersionUID = -4725483303415119650L;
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
    }

}
