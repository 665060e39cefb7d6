/*
 * Keeps in-memory caches of static reference data fed by worker tasks on per-market managers:
 * security models by symbol and by security code, market info by market id, statistics by security
 * code, and generic record tables per market and data type. Markets and data groups must be
 * switched on with setEnabled before setup runs, because setup registers a worker on the manager
 * only for each enabled group and then calls init. Each worker's workOutput routes incoming models
 * into addModel, updateModel, addMarket, the statistics map, addOrMergeModel or
 * joinAssociationModel. Generic tables are reached through asMap, keyed by buildMarketTableKey,
 * and reload empties the caches before the managers fetch again.
 */
package com.valletro.dgen.suite;

import com.valletro.dgen.IStaticDataManager;
import com.valletro.dgen.common.CommInfoStaticDataClientManager;
import com.valletro.dgen.common.MarketizedStaticDataClientManager;
import com.valletro.dgen.task.Itr;
import com.valletro.model.ActiveDataModel;
import com.valletro.model.IInfoDataModel;
import com.valletro.model.IValues;
import com.valletro.util.StringUtilities;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class CommInfoStaticDataClientManagerContainer extends DefaultStaticDataClientManagerContainer
{
  /**
   * Market offsets. buildMarketTableKey writes the same values as literals (200000000 for
   * CN/SZ/SH, 600000000 for US, 700000000 for FX/IX), so the two must change together.
   */
  public static final int HK_FUTURE_MASK = 200000;
  public static final int SZ_MASK = 100000000;
  public static final int SH_MASK = 200000000;
  public static final int TW_MASK = 400000000;
  public static final int US_MASK = 600000000;
  public static final int FX_MASK = 700000000;
  public static final int CA_MASK = 500000000;
  public static final int SP_MASK = 800000000;
  /**
   * Filled only by addModel, which stores here the same clone it stores in m_hSID2InfoModel, so a
   * merge from updateModel shows through both lookups.
   */
  private Map<String, ActiveDataModel> m_hSymbol2InfoModel = new HashMap<String, ActiveDataModel>();
  /**
   * Keyed by the security code read from field 30000 of each comminfo model.
   */
  private TIntObjectHashMap<IInfoDataModel> m_hSID2InfoModel = new TIntObjectHashMap<IInfoDataModel>();
  private TIntObjectHashMap<IInfoDataModel> m_hMID2MkInfo = new TIntObjectHashMap<IInfoDataModel>();
  /**
   * Statinfo copies keyed by security code; a later record for the same code replaces the earlier
   * one rather than merging.
   */
  private TIntObjectHashMap<IInfoDataModel> m_hSIDStat = new TIntObjectHashMap<IInfoDataModel>();
  /**
   * Guards only the lookup-or-create of tables in m_hMdl; access to records inside a table relies
   * on the ConcurrentHashMap itself.
   */
  private ReentrantLock m_lk = new ReentrantLock();
  /**
   * Market name mapped to the set of group names setup will register workers for.
   */
  private Map<CharSequence, Set<CharSequence>> m_hEnabled = new HashMap<CharSequence, Set<CharSequence>>();
  /**
   * Table key from buildMarketTableKey mapped to a table of record key to model.
   */
  private TIntObjectHashMap<Map<CharSequence, IInfoDataModel>> m_hMdl = new TIntObjectHashMap<Map<CharSequence, IInfoDataModel>>();

  /**
   * Creates the market's group set on first use; enabling the same group twice has no further
   * effect because it is a set.
   */
  public void setEnabled(CharSequence csMarket, CharSequence csGroup)
  {
    Set<CharSequence> v = (Set)this.m_hEnabled.get(csMarket);
    if (v == null) {
      this.m_hEnabled.put(csMarket, v = new HashSet<CharSequence>());
    }
    v.add(csGroup);
  }

  public boolean isEnabled(CharSequence csMarket, CharSequence csGroup)
  {
    Set<CharSequence> v = (Set)this.m_hEnabled.get(csMarket);
    // An unknown market yields false, so setup registers nothing for it.
    return v == null ? false : v.contains(csGroup);
  }

  /**
   * The argument is treated as a security code, because addModel stores under field 30000.
   */
  public IInfoDataModel getModelByCacheObjUID(int iCacheObjUID)
  {
    return (ActiveDataModel)this.m_hSID2InfoModel.get(iCacheObjUID);
  }

  public IInfoDataModel getModelBySymbol(CharSequence csSymbol) {
    return (ActiveDataModel)this.m_hSymbol2InfoModel.get(csSymbol);
  }

  public IInfoDataModel getStatisticsByCacheObjUID(int iCacheObjUID) {
    return (IInfoDataModel)this.m_hSIDStat.get(iCacheObjUID);
  }

  public IInfoDataModel getMarketInfoByMID(int iMId) {
    return (IInfoDataModel)this.m_hMID2MkInfo.get(iMId);
  }

  /**
   * Rejects a security code that is already cached, logging an error and keeping the first model.
   * Otherwise one clone goes into both maps, so the cache does not share the worker's object.
   */
  void addModel(int iCacheObjUID, ActiveDataModel oCIM)
  {
    String sSymbol = oCIM.getStringValue(6);
    int iSecurityCode = oCIM.getIntValue(30000);
    if (this.m_hSID2InfoModel.contains(iSecurityCode)) {
      this.L.e("Error", "Unable to add model: <" + iCacheObjUID + "> as cached model already exist: " + this.m_hSID2InfoModel.get(iSecurityCode));
      return;
    }
    ActiveDataModel oCIMCloned = (ActiveDataModel)oCIM.clone();
    this.m_hSymbol2InfoModel.put(sSymbol, oCIMCloned);
    this.m_hSID2InfoModel.put(iSecurityCode, oCIMCloned);
  }

  /**
   * The caller passes the security code, the key addModel used. A change that arrives before its
   * comminfo record is logged and dropped. Otherwise it is merged into the cached clone in place.
   */
  void updateModel(int iCacheObjUID, ActiveDataModel oCIM)
  {
    ActiveDataModel oCIMCached = (ActiveDataModel)this.m_hSID2InfoModel.get(iCacheObjUID);
    if (oCIMCached == null)
      this.L.e("Error", "Unable to update model: <" + iCacheObjUID + "> as no cached model found");
    else
      oCIMCached.merge(oCIM, null);
  }

  /**
   * The first model for a market id wins; later ones are logged and ignored.
   */
  private void addMarket(int iMarketUID, ActiveDataModel oMkInfo)
  {
    if (this.m_hMID2MkInfo.contains(iMarketUID))
      this.L.e("Error", "Unable to add market: <" + iMarketUID + "> as cached model already exist: " + this.m_hMID2MkInfo.get(iMarketUID));
    else
      this.m_hMID2MkInfo.put(iMarketUID, (IInfoDataModel)oMkInfo.clone());
  }

  /**
   * Only finding or creating the table runs under m_lk. The record goes in through putIfAbsent, so
   * two threads inserting the same key end with one entry, and the other copy is merged into it.
   * Records whose key is empty are skipped.
   */
  void addOrMergeModel(CharSequence csMarket, IInfoDataModel oIDM)
  {
    ConcurrentHashMap hMap;
    try
    {
      this.m_lk.lock();

      int iDataType = oIDM.getDataType();
      int iDataTypeKey = buildMarketTableKey(csMarket, iDataType);
      hMap = (ConcurrentHashMap)this.m_hMdl.get(iDataTypeKey);
      if (hMap == null)
        this.m_hMdl.put(iDataTypeKey, hMap = new ConcurrentHashMap());
    }
    finally {
      this.m_lk.unlock();
    }

    CharSequence csPK = buildRecordKey(oIDM);
    if (!StringUtilities.isEmpty(csPK)) {
      // Duplicated so the cached record is independent of the worker's model.
      IInfoDataModel oIDMCopy = oIDM.duplicate();
      IInfoDataModel oIDMResult = (IInfoDataModel)hMap.putIfAbsent(csPK, oIDMCopy);
      // putIfAbsent returns null when the copy was inserted, so a merge happens only when a record
      // already sat under csPK.
      if ((oIDMCopy != oIDMResult) && (oIDMResult != null))
        oIDMResult.merge(oIDMCopy, null);
    }
  }

  /**
   * Finds the source record whose key equals the incoming model's join field. It then appends the
   * model to a list kept in the source's target field, creating that list with capacity 5 the
   * first time. Returns false and drops the model when no source record matches, for example when
   * the association arrives before its info record.
   */
  boolean joinAssociationModel(int iSrcDataType, int iJoinFieldID, int iTargetFieldID, IInfoDataModel oIDM)
  {
    boolean bJoined = false;

    // A null market resolves to HK, so associations are always joined against HK's tables whatever
    // manager delivered them.
    Map<CharSequence, IInfoDataModel> hSrcData = asMap(null, iSrcDataType);
    // A single-field key carries no '_' separator, so it can only equal a source key that was
    // built from one field.
    String sKey = buildRecordKey(oIDM, new int[] { iJoinFieldID });
    IValues oIDMSrc = (IValues)hSrcData.get(sKey);
    if (oIDMSrc != null) {
      List v = (List)oIDMSrc.getObjectValue(iTargetFieldID);
      if (v == null)
        oIDMSrc.setObjectValue(iTargetFieldID, v = new ArrayList(5));
      v.add(oIDM);
      bJoined = true;
    }

    return bJoined;
  }

  public Map<CharSequence, IInfoDataModel> asMap(CharSequence csMarket, int iDataType) {
    return asMap(csMarket, iDataType, true);
  }

  /**
   * Creates an empty table on first request, so callers never get null. Read-only callers get an
   * unmodifiable view over the live map. That view shows later inserts and reload's clearing, but
   * rejects writes.
   */
  protected Map<CharSequence, IInfoDataModel> asMap(CharSequence csMarket, int iDataType, boolean bReadOnly)
  {
    Map hMap;
    try
    {
      this.m_lk.lock();
      int iDataTypeKey = buildMarketTableKey(csMarket, iDataType);
      hMap = (Map)this.m_hMdl.get(iDataTypeKey);
      if (hMap == null)
        this.m_hMdl.put(iDataTypeKey, hMap = new ConcurrentHashMap());
      if (!bReadOnly)
        return hMap;
      hMap = Collections.unmodifiableMap(hMap);
    } finally {
      this.m_lk.unlock();
    }

    return hMap;
  }

  public void dump(CharSequence csMarket, int iDataType, PrintStream ps)
  {
    // Read-only view, so dumping cannot alter the table.
    Map<CharSequence, IInfoDataModel> hMap = asMap(csMarket, iDataType);
    Set<Map.Entry<CharSequence, IInfoDataModel>> v = hMap.entrySet();

    ps.print("Data Type:" + iDataType); ps.print('\n');
    ps.print("=========="); ps.print('\n');
    for (Map.Entry e : v) {
      ((IInfoDataModel)e.getValue()).printTo(ps);
    }
    ps.print("=========="); ps.print('\n');
  }

  /**
   * Takes the "Last Update" line from the meta of the first value only. It then prints each model
   * followed by the models listed in its field 210000, the field the association workers fill.
   */
  protected void printInfoAndAssociation(Map<CharSequence, Object> hData)
  {
    boolean bFirst = true;
    Collection v = hData.values();
    for (Iterator itr = v.iterator(); itr.hasNext(); ) { Object oObj = itr.next();

      IInfoDataModel oIDM = (IInfoDataModel)oObj;

      if (bFirst) {
        IInfoDataModel.Meta oMeta = oIDM.getMeta();
        System.out.printf("Last Update: %d\n", new Object[] { Long.valueOf(oMeta.getLastUpdated()) });
        bFirst = false;
      }

      oIDM.printTo(System.out);

      List vAssociation = (List)oIDM.getObjectValue(210000);
      if (vAssociation != null)
        for (Iterator itrAssociation = vAssociation.iterator(); itrAssociation.hasNext(); ) { Object oAssociation = itrAssociation.next();
          IInfoDataModel oIDMAssociation = (IInfoDataModel)oAssociation;
          oIDMAssociation.printTo(System.out);
        }
    }
  }

  /**
   * Falls back to every supported field when the model declares no primary key fields.
   */
  private String buildRecordKey(IInfoDataModel oMdl)
  {
    int[] aiFieldsIDs = oMdl.getPrimayKeyFieldIDs();
    if ((aiFieldsIDs == null) || (aiFieldsIDs.length == 0)) {
      aiFieldsIDs = oMdl.getSupportedFields();
    }
    return buildRecordKey(oMdl, aiFieldsIDs);
  }

  /**
   * Joins the field values with '_' and no trailing separator: values 5 and ABC give "5_ABC". An
   * empty field array gives an empty key, which addOrMergeModel skips.
   */
  private String buildRecordKey(IValues oMdl, int[] aiFields) {
    StringBuilder oSb = new StringBuilder();
    int iLen = aiFields.length;
    for (int i = 0; i < iLen; i++) {
      int iPrimaryKeyField = aiFields[i];
      oSb.append(oMdl.getValueOf(iPrimaryKeyField));
      if (i != iLen - 1) {
        oSb.append("_");
      }
    }
    return oSb.toString();
  }

  /**
   * Folds market and data type into one int. A null market means HK, and the market is cut at
   * TABLET and then at MOBILE. For example "usTablet" with type 10006 becomes "US", giving
   * 600000000 + 10006 = 600010006. CN, SZ and SH share one table and FX and IX another. Any other
   * market falls to 0 and shares HK's tables.
   */
  private int buildMarketTableKey(CharSequence csMarket, int iDataType) {
    if (csMarket == null) {
      csMarket = "hk";
    }
    // strip device suffixes so e.g. "HKMOBILE" shares the "HK" table
    csMarket = csMarket.toString().toUpperCase();
    if (csMarket.toString().contains("TABLET")) {
      csMarket = csMarket.toString().substring(0, csMarket.toString().indexOf("TABLET"));
    }
    if (csMarket.toString().contains("MOBILE")) {
      csMarket = csMarket.toString().substring(0, csMarket.toString().indexOf("MOBILE"));
    }

    int iMarketID = 0;

    if ("HK".equals(csMarket)) {
      iMarketID = 0;
    }
    else if (("CN".equals(csMarket)) || ("SZ".equals(csMarket)) || ("SH".equals(csMarket)))
      iMarketID = 200000000;
    else if ("US".equals(csMarket))
      iMarketID = 600000000;
    else if (("FX".equals(csMarket)) || ("IX".equals(csMarket))) {
      iMarketID = 700000000;
    }

    return iMarketID + iDataType;
  }

  @Override
  public void setup(IStaticDataManager mgr)
    throws Exception
  {
    // Uses syncToManager rather than super.setup, so this manager receives only the workers
    // registered below, not those in the base task registry.
    super.syncToManager(mgr);
    if ((mgr instanceof CommInfoStaticDataClientManager)) {
      final CommInfoStaticDataClientManager mgrCommInfo = (CommInfoStaticDataClientManager)mgr;
      final CharSequence csMarket = mgrCommInfo.getMarket();

      if (isEnabled(csMarket, "holidayinfo")) {
        mgrCommInfo.setWorkTask("holidayinfo", new Itr<ActiveDataModel, Void>() {
          @Override
          protected void workOutput(ActiveDataModel oModel) {
            // The date is a YYYYMMDD long: dividing by 10000 gives the year, the remainder divided
            // by 100 gives the month, and the value modulo 100 gives the day.
            long lDate = oModel.getLongValue(60000);
            int iYYYY = (int)(lDate / 10000L);
            int iMM = (int)(lDate % 10000L / 100L);
            int iDD = (int)(lDate % 100L);
            mgrCommInfo.getTradingProfile().addHolidays(iYYYY, iMM, iDD);
          }
        });
      }

      if (isEnabled(csMarket, "comminfo")) {
        mgrCommInfo.setWorkTask("comminfo", new Itr<ActiveDataModel, Void>() {
          @Override
          protected void workOutput(ActiveDataModel oModel) {
            // The security code doubles as the id argument to addModel.
            int iSecurityCode = oModel.getIntValue(30000);
            CommInfoStaticDataClientManagerContainer.this.addModel(iSecurityCode, oModel);
          }
        });
      }

      if (isEnabled(csMarket, "publicholidayinfo")) {
        // DefaultModelItr captures this manager's market, so records land in that market's table
        // for their data type.
        mgrCommInfo.setWorkTask("publicholidayinfo", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }

      if (isEnabled(csMarket, "halfdaytradeinfo")) {
        mgrCommInfo.setWorkTask("halfdaytradeinfo", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }

      if (isEnabled(csMarket, "warrantcbbccurrencyconversioninfo")) {
        mgrCommInfo.setWorkTask("warrantcbbccurrencyconversioninfo", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }

      if (isEnabled(csMarket, "marketinfo")) {
        mgrCommInfo.setWorkTask("marketinfo", new Itr<ActiveDataModel, Void>() {
          @Override
          protected void workOutput(ActiveDataModel oModel) {
            // The market id is read as a short and widened to int for the map key.
            int iID = oModel.getShortValue(10000);
            CommInfoStaticDataClientManagerContainer.this.addMarket(iID, oModel);
          }
        });
      }
      if (isEnabled(csMarket, "change")) {
        mgrCommInfo.setWorkTask("change", new Itr<ActiveDataModel, Void>() {
          @Override
          protected void workOutput(ActiveDataModel oModel) {
            int iSecurityCode = oModel.getIntValue(30000);
            CommInfoStaticDataClientManagerContainer.this.updateModel(iSecurityCode, oModel);
          }
        });
      }
      if (isEnabled(csMarket, "perfinfo")) {
        mgrCommInfo.setWorkTask("perfinfo", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }

      if (isEnabled(csMarket, "statinfo")) {
        mgrCommInfo.setWorkTask("statinfo", new Itr<ActiveDataModel, Void>() {
          @Override
          protected void workOutput(ActiveDataModel oModel) {
            int iSecurityCode = oModel.getIntValue(30000);
            CommInfoStaticDataClientManagerContainer.this.m_hSIDStat.put(iSecurityCode, oModel.duplicate());
          }
        });
      }
      if (isEnabled(csMarket, "sectorinfo")) {
        mgrCommInfo.setWorkTask("sectorinfo", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }
      if (isEnabled(csMarket, "sectorassociation")) {
        // Each sector association row is matched on its field 30000 against the records of data
        // type 10006 and appended to their field 210000.
        mgrCommInfo.setWorkTask("sectorassociation", new CommInfoStaticDataClientManagerContainer.JoinAssociationModelItr(10006, 30000, 210000));
      }
      if (isEnabled(csMarket, "etfinfo")) {
        mgrCommInfo.setWorkTask("etfinfo", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }
      if (isEnabled(csMarket, "etfassociation")) {
        mgrCommInfo.setWorkTask("etfassociation", new CommInfoStaticDataClientManagerContainer.JoinAssociationModelItr(10010, 30000, 210000));
      }

      if (isEnabled(csMarket, "indicesinfo")) {
        mgrCommInfo.setWorkTask("indicesinfo", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }
      if (isEnabled(csMarket, "indicesassociation")) {
        mgrCommInfo.setWorkTask("indicesassociation", new CommInfoStaticDataClientManagerContainer.JoinAssociationModelItr(10008, 30000, 210000));
      }

      if (isEnabled(csMarket, "regioncategoryinfo")) {
        mgrCommInfo.setWorkTask("regioncategoryinfo", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }

      if (isEnabled(csMarket, "econcalendar")) {
        // Registered under "econcalendar-sub" although the enabling group is "econcalendar";
        // tearDown clears the same "-sub" name.
        mgrCommInfo.setWorkTask("econcalendar-sub", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }

      if (isEnabled(csMarket, "econcountryinfo")) {
        mgrCommInfo.setWorkTask("econcountryinfo", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }
      if (isEnabled(csMarket, "ipoinfo")) {
        mgrCommInfo.setWorkTask("ipoinfo", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }

      if (isEnabled(csMarket, "ipoeventinfo")) {
        mgrCommInfo.setWorkTask("ipoeventinfo", new CommInfoStaticDataClientManagerContainer.DefaultModelItr(csMarket));
      }

      // Runs once, after every enabled worker is in place.
      mgrCommInfo.init();
    }
  }

  @Override
  public void tearDown(IStaticDataManager mgr)
  {
    if ((mgr instanceof CommInfoStaticDataClientManager)) {
      MarketizedStaticDataClientManager mgrCommInfo = 
        (MarketizedStaticDataClientManager)mgr;

      // Detaches each listed task by setting it to null.
      mgrCommInfo.setWorkTask("comminfo", null);
      mgrCommInfo.setWorkTask("marketinfo", null);
      mgrCommInfo.setWorkTask("change", null);
      mgrCommInfo.setWorkTask("holidayinfo", null);
      mgrCommInfo.setWorkTask("sectorinfo", null);
      mgrCommInfo.setWorkTask("sectorassociation", null);
      mgrCommInfo.setWorkTask("etfinfo", null);
      mgrCommInfo.setWorkTask("etfassociation", null);
      mgrCommInfo.setWorkTask("indicesinfo", null);
      mgrCommInfo.setWorkTask("indicesassociation", null);
      mgrCommInfo.setWorkTask("econcalendar-sub", null);
      mgrCommInfo.setWorkTask("econcountryinfo", null);
    }
  }

  public void onBeforeLoad() throws Exception
  {
  }

  /**
   * Synchronized so reloads do not interleave. Tables in m_hMdl are emptied in place rather than
   * removed, so views already handed out by asMap stay attached and see the reloaded data.
   * onAfterReload runs only if super.reload does not throw.
   */
  @Override
  public synchronized void reload() throws Exception
  {
    onBeforeLoad();
    this.m_hSymbol2InfoModel.clear();
    this.m_hSID2InfoModel.clear();
    this.m_hMID2MkInfo.clear();
    TIntObjectIterator itr = this.m_hMdl.iterator();
    while (itr.hasNext()) {
      itr.advance();
      ((Map)itr.value()).clear();
    }
    super.reload();
    onAfterReload();
  }

  public void onAfterReload() throws Exception {
  }

  private class DefaultModelItr extends Itr<ActiveDataModel, Void> {
    /**
     * Fixed at construction, so every record this worker sees goes into that market's tables.
     */
    private final CharSequence m_csMarket;

    DefaultModelItr(CharSequence csMarket) {
      this.m_csMarket = csMarket;
    }

    @Override
    protected void workOutput(ActiveDataModel oIDM)
    {
      CommInfoStaticDataClientManagerContainer.this.addOrMergeModel(this.m_csMarket, oIDM);
    }
  }

  private class JoinAssociationModelItr extends Itr<ActiveDataModel, Void>
  {
    private final int m_iTargetDataType;
    private final int m_iJoinFieldID;
    private final int m_iTargetFieldID;

    public JoinAssociationModelItr(int iTargetDataType, int iJoinFieldID, int iTargetFieldID)
    {
      this.m_iTargetDataType = iTargetDataType;
      this.m_iJoinFieldID = iJoinFieldID;
      this.m_iTargetFieldID = iTargetFieldID;
    }

    @Override
    protected void workOutput(ActiveDataModel oIDM)
    {
      // The model is duplicated before joining, so the association list holds a copy rather than
      // the worker's object.
      CommInfoStaticDataClientManagerContainer.this.joinAssociationModel(this.m_iTargetDataType, this.m_iJoinFieldID, this.m_iTargetFieldID, oIDM.duplicate());
    }
  }
}
