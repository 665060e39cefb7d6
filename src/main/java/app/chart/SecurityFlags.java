package app.chart;

import app.model2.CountedModel;
import com.valletro.struc.Market;
import com.valletro.struc.ProductType;

/**
 * Defines characteristics of a {@link StockData}.
 */
public abstract class SecurityFlags extends CountedModel {
  /**
   * All flags start false. These setters only assign the field and send no change notification,
   * unlike the setters in Quote.
   */
  private boolean loaded       = false;
  /** Product is stock. */
  private boolean stock        = false;
  /** Product is warrant. */
  private boolean warrant      = false;
  /** Product is CBBC. */
  private boolean cbbc         = false;
  /** Product is index. */
  private boolean index        = false;
  /** Product is futures. */
  private boolean futures      = false;
  /** Product is Hong Kong. */
  private boolean hk           = false;
  /** Product is A-share. */
  private boolean ashare       = false;
  /** Product in Shanghai. */
  private boolean shanghai     = false;
  /**
   * The delayed flag plays no part in getExchange or getSecurityType.
   */
  private boolean delayed      = false;
  /** Product is US. */
  private boolean us           = false;

  public void setAshare(boolean ashare) {
    this.ashare = ashare;
  }

  public void setFutures(boolean futures) {
    this.futures = futures;
  }

  public void setHk(boolean hk) {
    this.hk = hk;
  }

  public void setIndex(boolean index) {
    this.index = index;
  }

  public void setShanghai(boolean shanghai) {
    this.shanghai = shanghai;
  }

  public void setDelayed(boolean delayed) {
    this.delayed = delayed;
  }

  public void setStock(boolean stock) {
    this.stock = stock;
  }

  public void setUs(boolean us) {
    this.us = us;
  }

  public void setWarrant(boolean warrant) {
    this.warrant = warrant;
  }

  /**
   * Flags are checked in priority order: hk wins over ashare, and ashare wins over us. An A-share
   * product resolves to SH when the Shanghai flag is set, otherwise to SZ. With none of these
   * flags set, the result is UNDEFINED.
   */
  public final Market getExchange() {
    if (hk) {
      return Market.HK;
    }
    else if (ashare) {
      if (shanghai) {
        return Market.SH;
      }
      return Market.SZ;
    }
    else if (us) {
      return Market.US;
    }
    return Market.UNDEFINED;
  }

  /**
   * Determines the symbol type of this model's associated product.
   *
   * @return the symbol type, or <code>null</code> if none is set.
   */
  public final ProductType getSecurityType() {
    // The first set flag wins, in the order stock, index, cbbc, warrant, futures. A product
    // flagged as both warrant and cbbc therefore reports CBBC. With no flag set, the result is
    // null.
    if (stock) {
      return ProductType.STOCK;
    }
    else if (index) {
      return ProductType.INDEX;
    }
    else if (cbbc) {
      return ProductType.CBBC;
    }
    else if (warrant) {
      return ProductType.WARRANT;
    }
    else if (futures) {
      return ProductType.FUTURES;
    }
    return null;
  }

  public final boolean isLoaded() {
    return loaded;
  }

  public boolean isCbbc() {
    return cbbc;
  }

  public final boolean isAshare() {
    return ashare;
  }

  public boolean isFutures() {
    return futures;
  }

  public boolean isHk() {
    return hk;
  }

  public boolean isIndex() {
    return index;
  }

  public final boolean isShanghai() {
    return shanghai;
  }

  public final boolean isDelayed() {
    return delayed;
  }

  public final boolean isStock() {
    return stock;
  }

  public final boolean isWarrant() {
    return warrant;
  }

  /**
   * Marks this model as loaded.
   *
   * @param loaded <code>true</code> if product is loaded.
   */
  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  public void setCbbc(boolean cbbc) {
    this.cbbc = cbbc;
  }

}
