/*
 * Holds one stock identifier and a Vector of dividend entries. The constructor starts the Vector
 * empty, and setVecDividend swaps in the caller's Vector by reference.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;
import java.util.Vector;

public class Dividend implements Serializable {
       

        String sStock_id = "";
        Vector vecDividend = null;

        public Dividend() {
                vecDividend = new Vector();
        }

        public String getStockID() {
                return sStock_id;
        }

        /**
         * Writes the same field that getStockID reads, even though the two method names differ.
         */
        public void setStockCode(String stockCode) {
                sStock_id = stockCode;
        }

        public Vector getVecDividend() {
                return vecDividend;
        }

        public void setVecDividend(Vector vec) {
                vecDividend = vec;
        }

}
