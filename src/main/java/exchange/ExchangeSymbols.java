/*
 * Holds a Gson-bound model of symbol lists for the JSON keys "HK", "CN" and "US". Each entry is a
 * symbol with three names, read from NameEN, NameTC and NameSC.
 */
package exchange;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class ExchangeSymbols implements Serializable {

    /**
     * Fields are filled by Gson through the annotated keys, and a key missing from the JSON leaves
     * its field null.
     */
    public static class SymbolInfo implements Serializable {
        @SerializedName("Symbol")
        private String symbol;

        @SerializedName("NameEN")
        private String nameEn;

        @SerializedName("NameTC")
        private String nameTc;

        @SerializedName("NameSC")
        private String nameSc;

        public String getNameEn() {
            return nameEn;
        }

        public String getNameSc() {
            return nameSc;
        }

        public String getNameTc() {
            return nameTc;
        }

        public String getSymbol() {
            return symbol;
        }
    }

    @SerializedName("HK")
    private ArrayList<SymbolInfo> hkSymbols;

    @SerializedName("CN")
    private ArrayList<SymbolInfo> cnSymbols;

    @SerializedName("US")
    private ArrayList<SymbolInfo> usSymbols;

    /**
     * Returns the stored list itself rather than a copy, and it is null if the key was absent.
     */
    public ArrayList<SymbolInfo> getCnSymbols() {
        return cnSymbols;
    }

    public ArrayList<SymbolInfo> getHkSymbols() {
        return hkSymbols;
    }

    public ArrayList<SymbolInfo> getUsSymbols() {
        return usSymbols;
    }
}
