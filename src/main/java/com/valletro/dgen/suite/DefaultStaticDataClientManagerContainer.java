/*
 * Holds one static data manager per market type and keeps each in step with shared base and remote
 * URIs and a registry of worker tasks keyed by data type. add stores a manager and calls setup,
 * which pushes the URIs, installs every registered task on a MarketizedStaticDataClientManager and
 * initialises it. remove drops a manager and calls tearDown to detach those tasks. Changing either
 * URI pushes both again to every manager held.
 */
package com.valletro.dgen.suite;

import com.valletro.dgen.IStaticDataManager;
import com.valletro.dgen.common.MarketizedStaticDataClientManager;
import com.valletro.dgen.task.ITask;
import com.valletro.dgen.task.Itr;
import com.valletro.model.IValues;
import com.valletro.struc.IMarketConstants;
import com.valletro.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultStaticDataClientManagerContainer
{
  private Map<IMarketConstants.MarketType, IStaticDataManager> m_hDataMgr;
  protected Log L = Log.createLogger(getClass().getSimpleName());
  /**
   * Tasks registered here reach a manager only in setup, so one registered after add is not pushed
   * to managers already held.
   */
  private final Map<CharSequence, ITask> m_hWorkerTasks = new HashMap(1, 3.0F);

  private CharSequence m_csBaseURI = null;
  private CharSequence m_csRemoteURI = null;

  public final void setBaseURI(CharSequence csURI)
  {
    this.m_csBaseURI = csURI;
    syncToAllmanager();
  }

  public final CharSequence getBaseURI() {
    return this.m_csBaseURI;
  }

  public final void setRemoteURI(CharSequence csRemoteURI) {
    this.m_csRemoteURI = csRemoteURI;
    syncToAllmanager();
  }

  public final CharSequence getRemoteURI() {
    return this.m_csRemoteURI;
  }

  public final <M extends IValues> void setWorkTask(CharSequence csDataType, Itr<M, Void> oWorkerTask) {
    this.m_hWorkerTasks.put(csDataType, oWorkerTask);
  }

  /**
   * Falls back to MarketizedStaticDataClientManager.EMPTY_TASK when nothing is registered for the
   * data type.
   */
  protected final <M extends IValues> Itr<M, Void> getWorkTask(CharSequence csDataType) {
    ITask oTask = (ITask)this.m_hWorkerTasks.get(csDataType);
    if (oTask != null)
      oTask = (Itr)oTask;
    else {
      oTask = (Itr)MarketizedStaticDataClientManager.EMPTY_TASK;
    }
    return (Itr)oTask;
  }

  protected final synchronized void syncToAllmanager()
  {
    // Does nothing until the first add creates the manager map.
    if (this.m_hDataMgr != null) {
      Iterator itr = this.m_hDataMgr.values().iterator();
      while (itr.hasNext()) {
        IStaticDataManager mgr = (IStaticDataManager)itr.next();
        syncToManager(mgr);
      }
    }
  }

  protected final void syncToManager(IStaticDataManager mgr) {
    // Both URIs are pushed every time, including null for one never set.
    mgr.setBaseURI(this.m_csBaseURI);
    mgr.setRemoteURI(this.m_csRemoteURI);
  }

  public final synchronized void add(IMarketConstants.MarketType eType, IStaticDataManager mgr) throws Exception
  {
    // A null manager is ignored. Otherwise the entry for that type is replaced and the new manager
    // is set up while the lock is held.
    if (mgr != null) {
      if (this.m_hDataMgr == null) {
        this.m_hDataMgr = new HashMap();
      }
      this.m_hDataMgr.put(eType, mgr);
      setup(mgr);
    }
  }

  public final synchronized boolean remove(IMarketConstants.MarketType eType) {
    boolean bRemoved = false;
    if (this.m_hDataMgr != null) {
      IStaticDataManager mgr = (IStaticDataManager)this.m_hDataMgr.remove(eType);
      // tearDown runs only when a manager was mapped to the type, and the result reports whether
      // one was.
      if (mgr != null) {
        tearDown(mgr);
        bRemoved = true;
      }
    }
    return bRemoved;
  }

  public final synchronized Collection<IStaticDataManager> values() {
    // Returns the live values view rather than a copy, or an empty list before any add.
    return this.m_hDataMgr == null ? Collections.emptyList() : this.m_hDataMgr.values();
  }

  public final synchronized IStaticDataManager get(IMarketConstants.MarketType eType)
  {
    return this.m_hDataMgr == null ? null : (IStaticDataManager)this.m_hDataMgr.get(eType);
  }

  public void setup(IStaticDataManager mgr)
    throws Exception
  {
    syncToManager(mgr);
    if ((mgr instanceof MarketizedStaticDataClientManager)) {
      MarketizedStaticDataClientManager mgrMarket = (MarketizedStaticDataClientManager)mgr;
      Iterator itr = this.m_hWorkerTasks.entrySet().iterator();
      while (itr.hasNext()) {
        Map.Entry e = (Map.Entry)itr.next();
        mgrMarket.setWorkTask((CharSequence)e.getKey(), (Itr)e.getValue());
      }
      mgrMarket.init();
    }
  }

  public void tearDown(IStaticDataManager mgr)
  {
    syncToManager(mgr);
    if ((mgr instanceof MarketizedStaticDataClientManager)) {
      MarketizedStaticDataClientManager mgrMarket = (MarketizedStaticDataClientManager)mgr;
      Iterator itr = this.m_hWorkerTasks.entrySet().iterator();
      while (itr.hasNext()) {
        Map.Entry e = (Map.Entry)itr.next();
        mgrMarket.setWorkTask((CharSequence)e.getKey(), null);
      }
    }
  }

  public synchronized void reload()
    throws Exception
  {
    if (this.m_hDataMgr == null)
      return;
    // Reloads managers in map order; an exception from one stops the rest.
    for (IStaticDataManager mgr : this.m_hDataMgr.values())
      mgr.reload();
  }
}
