/*
 * Reads cached chart data from local files whose names are built from the stock id, the period and
 * the ".idata" extension. The data link serves as the base directory until any per-period lookup
 * path is set; after that, every path comes from the lookup map. The three public fetch methods
 * all call getIData0 and differ only in the history flag and whether the caller's start and length
 * are passed or zeros. getIData0 does not use delay, start or length itself but hands them to the
 * failover provider when the file cannot be opened or read. With no failover provider set, such a
 * failure returns null.
 */
package com.valletro.ds.idata2;

import com.valletro.io.StreamUtilities;
import com.valletro.struc.idata2.StockChartInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * A concrete implementation of IData, for local filesystem.
 */
public class FSIDataProvider extends AbstractIDataProvider {

  public static final String EXTENSION = ".idata";
  /**
   * Null until setLookupPath is first called; whether it is null decides how buildDataPath picks
   * the directory.
   */
  private HashMap<Integer, String> m_hLookupPath;

  public FSIDataProvider(final String sDefaultFileSystemPath) {
    // No credentials are kept, and the default delimiter group is used.
    super(sDefaultFileSystemPath, null, null);
  }

  public String getLookupPath(final int iIDataPeriod) {
    // Returns an empty string when no lookup path has ever been set, but null when the map exists
    // and lacks this period.
    return this.m_hLookupPath == null ? "" : this.m_hLookupPath.get(Integer.valueOf(iIDataPeriod));
  }

  /**
   * Sets a per-period directory; once any lookup path is set, data file paths are built
   * from the lookup paths instead of the data link.
   * 
   * @param iIDataPeriod
   * @param sLookupPath
   */
  public void setLookupPath(final int iIDataPeriod, final String sLookupPath) {
    if (this.m_hLookupPath == null) {
      this.m_hLookupPath = new HashMap<Integer, String>();
    }
    // A later call for the same period replaces the earlier path.
    this.m_hLookupPath.put(iIDataPeriod, sLookupPath);
  }

  @Override
  public String getDefaultDataLink() {
    return "./";
  }

  @Override
  public String getVersion() {
    return "_FSDataV1";
  }

  @Override
  public StockChartInfo getIData(final String sStockId, final int iDataPeriod,
                                 final int iDelayInMinutes) throws IDataFetchingException {
    boolean bSkipHistory = true;
    return getIData0(sStockId, iDataPeriod, iDelayInMinutes, 0, 0, bSkipHistory);

  }

  @Override
  public StockChartInfo getIDataWithHistory(final String sStockId, final int iDataPeriod,
                                            final int iDelayInMinutes) throws IDataFetchingException {
    boolean bSkipHistory = false;
    return getIData0(sStockId, iDataPeriod, iDelayInMinutes, 0, 0, bSkipHistory);
  }

  @Override
  public StockChartInfo getIDataWithOffset(final String sStockId, final int iDataPeriod,
                                           final int iDelayInMinutes, final int iStart,
                                           final int iLen) throws IDataFetchingException {
    boolean bSkipHistory = false;
    return getIData0(sStockId, iDataPeriod, iDelayInMinutes, iStart, iLen, bSkipHistory);
  }

  @Override
  public StockChartInfo getIData0(final String sStockId, final int iIDataPeriod,
                                  final int iDelayInMinutes, final int iStart, final int iLen,
                                  final boolean bSkipHistory)
      throws IDataFetchingException {
    FileChannel oFDChannel = null;
    FileInputStream oFin = null;

    StockChartInfo oStockInfo = null;
    try {
      // try main source..
      try {
        oFin = new FileInputStream(buildDataPath(sStockId, iIDataPeriod));
        oFDChannel = oFin.getChannel();
        // The two-argument overload is used, so the info is not pre-sized before it reads from the
        // channel.
        oStockInfo = super.createNewStockInfo(sStockId, iIDataPeriod);
        oStockInfo.read(oFDChannel);
        System.out.println("[FS_IDP] CHART_CACHE FOUND : " + sStockId + " Period: " + iIDataPeriod);
      } catch (IOException ioe1) {
        System.err.println("[FS_IDP] NO_CACHE FOR: " + sStockId + " Period: " + iIDataPeriod);
        oStockInfo = null;
        final IIDataProvider<StockChartInfo> oFOProvider = super.getFailoverProvider();
        if (oFOProvider != null) {
          try {
            oStockInfo = oFOProvider.getIData0(sStockId, iIDataPeriod, iDelayInMinutes, 
                                               iStart, iLen, bSkipHistory);
          } catch (IDataFetchingException idfex1) {
            // Failover errors reach the caller unchanged.
            throw idfex1;
          }
        }
      }
    } finally {
      // The finally block runs on success, on failover and when failover throws, so the channel
      // and the stream are always handed to closeSafe.
      StreamUtilities.closeSafe(oFDChannel);
      StreamUtilities.closeSafe(oFin);
    }
    
    return oStockInfo;
  }

  private String buildDataPath(final String sStockId, final int iDataPeriod) {
    final StringBuilder oSb = new StringBuilder();
    String sDataLink;
    if (this.m_hLookupPath == null) {
      sDataLink = getDataLink();
    } else {
      sDataLink = this.m_hLookupPath.get(iDataPeriod);
    }
    // No separator is inserted, so the directory must end with one: link "/data/", stock "0005"
    // and period 1 give "/data/0005.1.idata".
    oSb.append(sDataLink).append(sStockId).append('.').append(iDataPeriod)
    .append(FSIDataProvider.EXTENSION);
    return oSb.toString();
  }
}
