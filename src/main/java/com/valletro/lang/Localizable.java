/*
 * Language-code byte constants and matching Locale constants, plus a hook for implementers to swap
 * in a different ResourceBundle.
 */
package com.valletro.lang;

import java.util.Locale;
import java.util.ResourceBundle;

public interface Localizable {

    public static final byte LANGUAGE_ENGLISH = 0;
    public static final byte LANGUAGE_TRADITIONAL_CHINESE = 1;
    public static final byte LANGUAGE_SIMPLIFIED_CHINESE = 2;
    public static final byte LANGUAGE_JP = 3;

    public static final Locale TRADITIONAL_CHINESE = new Locale("zh", "HK");
    public static final Locale SIMPLIFIED_CHINESE = new Locale("zh", "CN");
    public static final Locale ENGLISH = new Locale("en", "US");
    /**
     * Unlike the other three locales, this one carries a language only and no country.
     */
    public static final Locale JP = Locale.JAPANESE;
    
    /**
     * Points at the zh_CN locale, so default lookups use simplified Chinese.
     */
    public static final Locale DEFAULT_LOCALE = SIMPLIFIED_CHINESE;

    /**
     * Change language set to different resource set specified
     * @param  oRes the new resource set
     **/
    public void changeLanguage(ResourceBundle oRes);
}
