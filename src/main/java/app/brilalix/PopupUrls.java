/*
 * Account-opening popup pages, one per language, indexed by the launcher's language index.
 */
package app.brilalix;

public interface PopupUrls {
    String urls[] = {
            "https://www.brilalix.com/dam/investment/securities/aa/popup_e.html",
            "https://www.brilalix.com/dam/investment/securities/aa/popup_s.html",
            "https://www.brilalix.com/dam/investment/securities/aa/popup_t.html"
    };
}
