package app.chart;

import app.AppRegistry;
import app.core.Locales;
import app.model2.CountedModel;

import java.util.Locale;

/**
 * Represents quote data of a product.
 */
public class Quote extends CountedModel {
  /**
   * Each setter stores the new value and then fires a change notification whose key is a numeric
   * string. Listeners match on these keys, so each key must stay unchanged and distinct from the
   * others. Prices such as last, high and low are floats, while bid and ask are longs.
   */
  private long bid;
  private float last;
  private float change;
  private long timestamp;
  /**
   * Nothing in this class assigns nameEn, nameSc, nameTc or symbol. Their getters, and so
   * getLocalizedName, can return null.
   */
  private CharSequence nameEn;
  private CharSequence nameSc;
  private float changePct;
  private float prevClose;
  private long volume;
  private float open;
  private long tradeValue;
  private long trades;
  private long turnover;
  private long shares;
  private float high;
  private CharSequence nameTc;
  private String name2;
  private float low;
  private long ask;
  private String symbol;

  /**
   * Gets bid price of this stock.
   *
   * @return best bid price.
   */
  public long getBid() {
    return bid;
  }

  /**
   * Gets the highest price of this stock.
   *
   * @return highest price.
   */
  public float getHigh() {
    return high;
  }

  /**
   * Gets the closing price of the prior trading day.
   *
   * @return previous closing price.
   */
  public float getPrevClose() {
    return prevClose;
  }

  /**
   * Gets number of outstanding shares of this stock.
   *
   * @return current number of shares.
   */
  public long getShares() {
    return shares;
  }

  /**
   * Gets volume of trade of this stock.
   *
   * @return current total quantity of shares traded.
   */
  public long getVolume() {
    return volume;
  }

  /**
   * Gets change in percent.
   *
   * @return change in percent.
   */
  public float getChangePct() {
    return changePct;
  }

  /**
   * Sets last trading price of a product.
   *
   * @param last new trade price.
   */
  public void setLast(float last) {
    // The old value is captured before assignment, so the notification carries both the previous
    // and the new value. Every setter below follows the same pattern.
    float old = this.last;
    this.last = last;
    notifyFloat("13", old, last);
  }

  /**
   * Sets lowest trade price of a product.
   *
   * @param low lowest price amongst all trades.
   */
  public void setLow(float low) {
    float old = this.low;
    this.low = low;
    notifyFloat("11", old, low);
  }

  /**
   * Sets number of total number of trades of a product.
   *
   * @param trades total number of trades in this product.
   */
  public void setTrades(long trades) {
    long old = this.trades;
    this.trades = trades;
    notifyLong("7", old, trades);
  }

  /**
   * Sets change in price compared to closing price.
   *
   * @param change value of rise or fall.
   */
  public void setChange(float change) {
    float old = this.change;
    this.change = change;
    // Change is stored exactly as given and is not derived from last and prevClose here. Callers
    // keep change, changePct and prevClose consistent with each other.
    notifyFloat("15", old, change);
  }

  /**
   * Sets the best ask price of this model's associated product.
   *
   * @param ask best ask price.
   */
  public void setAsk(long ask) {
    long old = this.ask;
    this.ask = ask;
    notifyLong("6", old, ask);
  }

  /**
   * Sets time of last transaction.
   *
   * @param timestamp time of last transaction.
   */
  public void setTimestamp(long timestamp) {
    long old = this.timestamp;
    this.timestamp = timestamp;
    notifyLong("34", old, timestamp);
  }

  /**
   * Sets opening price of this product.
   *
   * @param open opening price.
   */
  public void setOpen(float open) {
    float old = this.open;
    this.open = open;
    notifyFloat("12", old, open);
  }

  /**
   * Sets total amount of currency traded with product.
   *
   * @param turnover amount of currency sold or bought.
   */
  public void setTurnover(long turnover) {
    long old = this.turnover;
    this.turnover = turnover;
    notifyLong("4", old, turnover);
  }

  /**
   * Sets total combined cost of trades.
   *
   * @param tradeValue value based on combined quantity and cost.
   */
  public void setTradeValue(long tradeValue) {
    long old = this.tradeValue;
    this.tradeValue = tradeValue;
    notifyLong("8", old, tradeValue);
  }

  /**
   * Sets best bid price of a product.
   *
   * @param bid best bid price.
   */
  public void setBid(long bid) {
    long old = this.bid;
    this.bid = bid;
    notifyLong("10", old, bid);
  }

  /**
   * Sets the highest trade price of a product.
   *
   * @param high highest price amongst all trades.
   */
  public void setHigh(float high) {
    float old = this.high;
    this.high = high;
    notifyFloat("9", old, high);
  }

  /**
   * Sets previous trading day's closing price.
   *
   * @param prevClose latest available closing price.
   */
  public void setPrevClose(float prevClose) {
    float old = this.prevClose;
    this.prevClose = prevClose;
    notifyFloat("14", old, prevClose);
  }

  /**
   * Sets human readable name of this product.
   *
   * @param name text indication of product.
   */
  public void setName(String name) {
    // The name goes into name2 under key "0". It does not touch the localized name fields read by
    // getLocalizedName.
    String old = this.name2;
    this.name2 = name;
    notifyObject("0", old, name);
  }

  /**
   * Sets the current number of outstanding shares for this model's associated product.
   *
   * @param shares number of shares.
   */
  public void setShares(long shares) {
    long old = this.shares;
    this.shares = shares;
    notifyLong("5", old, shares);
  }

  /**
   * Sets the number of shares changing hands.
   *
   * @param volume number of shares traded.
   *
   * @see #setShares(long)
   */
  public void setVolume(long volume) {
    long old = this.volume;
    this.volume = volume;
    notifyLong("3", old, volume);
  }

  /**
   * Sets change of this price against previous day's close.
   *
   * @param changePct value of change expressed in percent.
   */
  public void setChangePct(float changePct) {
    float old = this.changePct;
    this.changePct = changePct;
    // Key "28" is set independently of "15" (change). A listener tracking both receives two
    // separate notifications.
    notifyFloat("28", old, changePct);
  }

  /**
   * Gets last available trading price.
   *
   * @return last price.
   */
  public float getLast() {
    return last;
  }

  /**
   * Gets lowest trade price.
   *
   * @return lowest price amongst all trades.
   */
  public float getLow() {
    return low;
  }

  /**
   * Gets total number of trades.
   *
   * @return number of trades in this product.
   */
  public long getTrades() {
    return trades;
  }

  /**
   * Gets change in price compared to closing price.
   *
   * @return value of rise or fall.
   */
  public float getChange() {
    return change;
  }

  /**
   * Gets the best ask price of this model's associated product.
   *
   * @return best ask price.
   */
  public long getAsk() {
    return ask;
  }

  /**
   * Gets time of last transaction.
   *
   * @return time of last transaction.
   */
  public long getTimestamp() {
    return timestamp;
  }

  /**
   * Gets locale specific name of product.
   *
   * @return if model is inside US locale, then {@link #getNameEn()} is used.
   */
  public CharSequence getLocalizedName() {
    // Locales are compared by identity, so only the exact constant instances from Locales match.
    // An equal but distinct Locale object falls through to the English name.
    app.App ar = AppRegistry.getCurrent();
    final Locale loc = ar.getLocale();
    if (loc == Locales.HONG_KONG) {
      return getNameTc();
    }
    else if (loc == Locales.SIMPLIFIED_CHINA) {
      return getNameSc();
    }
    return getNameEn();
  }

  /**
   * Gets product's name in Simplified Chinese.
   *
   * @return a Unicode value in Simplified CJK block.
   */
  public CharSequence getNameSc() {
    return nameSc;
  }

  /**
   * Gets product's name in Traditional Chinese.
   *
   * @return a Unicode value in Traditional CJK block.
   */
  public CharSequence getNameTc() {
    return nameTc;
  }

  /**
   * Gets product's name in English.
   *
   * @return a Unicode value in Latin alphabet block.
   */
  public CharSequence getNameEn() {
    return nameEn;
  }

  /**
   * Gets opening price of this product.
   *
   * @return opening price.
   */
  public float getOpen() {
    return open;
  }

  /**
   * Gets total amount of currency made so far.
   *
   * @return amount of currency sold or bought.
   */
  public long getTurnover() {
    return turnover;
  }

  /**
   * Gets symbol of product.
   *
   * @return stock code as string value.
   */
  public String getSymbol() {
    return symbol;
  }

  /**
   * Gets total combined cost.
   *
   * @return value based on combined quantity and cost.
   */
  public long getTradeValue() {
    return tradeValue;
  }

}
