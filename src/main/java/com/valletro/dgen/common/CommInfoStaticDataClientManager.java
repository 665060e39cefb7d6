/*
 * Registers, for one market code, the home groups and subgroups of common static data whose
 * archives the client unzips and hands to worker tasks. init first lets the parent class clear the
 * groups and set the base URI, remote URI, descriptor and ".zip" extension, then walks a chain of
 * market checks. Most registrations go through registerGroupIfWorkerPresent, which adds a subgroup
 * only when setWorkTask has stored a worker for that data name, and creates the parent home group
 * on demand. Each subgroup task is a StarterTask over an UnZipTask of the parent's archive, over
 * an Ins2ActiveModel, over the worker.
 */
package com.valletro.dgen.common;

import com.valletro.dgen.IGroupInfo;
import com.valletro.dgen.task.ITask;
import com.valletro.dgen.task.Ins2ActiveModel;

/**
 * The <code>CommInfoStaticDataClientManager</code> class represents how
 * to receive static comm info file.
 */
public class CommInfoStaticDataClientManager extends MarketizedStaticDataClientManager implements ICommInfoConstants {

    /**
     * Creates instance.
     */
    public CommInfoStaticDataClientManager(final CharSequence csMarket) {
        super(csMarket);
    }

    @Override
    public void init() throws Exception {
        // Must run first: the parent init clears all groups and sets the base URI and extension
        // that createUnzipTask reads, so any group added before this call would be lost.
        super.init();

        /* CN / HK / HK Tablet Only */
        if (m_csMarket.toString().equals("cn") || m_csMarket.toString().equals("hk") || m_csMarket.toString().equals("hktablet")) {
            registerGroupIfWorkerPresent("dailychange", "changeinfo");
        }
        
        /* HK Only and Mobile */
        if (m_csMarket.toString().equals("hk") || m_csMarket.toString().equals("hktablet") || m_csMarket.toString().equals("hkmobile")) {
            registerGroupIfWorkerPresent(COMMINFO_DATA, "halfdaytradeinfo");
        }
        // Only hkmobile registers holidayinfo here; cn, hk and hktablet register it inside the
        // comminfo block further down.
        if (m_csMarket.toString().equals("hkmobile")){
            registerGroupIfWorkerPresent(COMMINFO_DATA, HOLIDAY_DATA);
        }

        /* CN / HK Only */
        if (m_csMarket.toString().equals("cn") || m_csMarket.toString().equals("hk")) {
        	// The first call creates the indexbarinfo home group through the helper; the second
        	// call finds it and only adds its subgroup.
        	registerGroupIfWorkerPresent("indexbarinfo", "indexbarcategoryinfo");
        	registerGroupIfWorkerPresent("indexbarinfo", "indexbarcategoryassociation");
        }
        
    	/* HK Tablet Only */
        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent("dailystat", "perfinfo");
        }

        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent("commfrinfo", "frinfo");
            registerGroupIfWorkerPresent("commfrinfo", "frhfyrinfo");
        }

        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent("commbankingfrinfo", "bankingfrinfo");
            registerGroupIfWorkerPresent("commbankingfrinfo", "bankingfrhfyrinfo");
        }

        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent("etfbasicinfo", "etfperfinfo");
        }
        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent("etfbasicinfo", "etffactualinfo");
        }
        
        /* HK Tablet Only */
        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent("etfbasicinfo", "etfissuer");
            registerGroupIfWorkerPresent("etfbasicinfo", "etfunderlying");
        }
        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent("commliquidityinfo", "liquidityinfo");
        }
        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent("commtiinfo1", "tiinfo1");
        }
        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent("commtiinfo2", "tiinfo2");
        }
        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent("commearninginfo", "earninginfo");
        }
        
        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent("commbasicinfo", "basicinfo");
            registerGroupIfWorkerPresent("commbasicinfo", "spreadinfo");
        }

	
	    /* HK Mobile Only */
	    if (m_csMarket.toString().equals("hkmobile")){
	    	// For hkmobile the etf, sector and indices data hang under their own parent groups,
	    	// whereas hktablet registers the same data names under comminfo.
	    	registerGroupIfWorkerPresent("etfbasicinfo", ETFINFO_DATA);
	    }
	    if (m_csMarket.toString().equals("hkmobile")){
	    	registerGroupIfWorkerPresent("etfbasicinfo", ETFASSOCIATION_DATA);
	    }
	    if (m_csMarket.toString().equals("hkmobile")){
	    	registerGroupIfWorkerPresent("sectorbasicinfo", SECTORINFO_DATA);
	    }
	    if (m_csMarket.toString().equals("hkmobile")){
	    	registerGroupIfWorkerPresent("sectorbasicinfo", SECTORASSOCIATION_DATA);
	    }
	    if (m_csMarket.toString().equals("hkmobile")){
	    	registerGroupIfWorkerPresent("indicesbasicinfo", INDICESINFO_DATA);
	    }
	    if (m_csMarket.toString().equals("hkmobile")){
	    	registerGroupIfWorkerPresent("indicesbasicinfo", INDICESASSOCIATION_DATA);
	    }
	    if (m_csMarket.toString().equals("hkmobile")){
	    	registerGroupIfWorkerPresent("dailystat", "perfinfo");
	    }
	    if (m_csMarket.toString().equals("hkmobile")){
	    	registerGroupIfWorkerPresent("dailystat", WARRANT_CBBC_CURRENCY_CONVERSION_INFO);
	    }
	    if (m_csMarket.toString().equals("hkmobile")){
	    	registerGroupIfWorkerPresent("commipoinfo", "ipoinfo");
	    }
	    if (m_csMarket.toString().equals("hkmobile")){
	    	registerGroupIfWorkerPresent("commipoinfo", "ipoeventinfo");
        }
        
        /* CN Mobile Only */
    	if (m_csMarket.toString().equals("cnmobile")){
    		// A single block covers cnmobile, which gets only these two registrations.
    		registerGroupIfWorkerPresent("dailystat", "perfinfo");
    		registerGroupIfWorkerPresent(COMMINFO_DATA, PUBLIC_HOLIDAY_DATA);
    	}

        // Only cn, hk and hktablet build comminfo eagerly here, so its removal can be decided by
        // the counter; other markets get comminfo lazily through the helper.
        if (m_csMarket.toString().equals("cn") || m_csMarket.toString().equals("hk") || m_csMarket.toString().equals("hktablet")) {

            /* CN / HK / HK Tablet Only */

            super.addHomeGroup(COMMINFO_DATA, COMMINFO_DATA);

            // Every subgroup registered in this block raises this counter, including those
            // registered through registerGroupIfWorkerPresent.
            int iCounter = 0;
            ITask task = new Ins2ActiveModel();
            ITask taskSub = getWorkTask(COMMINFO_DATA);
            // This check is done inline rather than through the helper because the subgroup is
            // named "comminfo-sub" while its worker key and URI are "comminfo".
            if (taskSub != null && taskSub != EMPTY_TASK) {
                task.subTask(taskSub);

                super.addSubGroup(COMMINFO_DATA, "comminfo-sub", COMMINFO_DATA,
                        super.createUnzipTask(COMMINFO_DATA, task));
                iCounter++;
            }

            if (m_csMarket.toString().equals("hktablet")) {
                if (registerGroupIfWorkerPresent(COMMINFO_DATA, "settlementinfo")) iCounter++;
            }

            /* marketinfo not in CN*/
            if (m_csMarket.toString().equals("hk") || m_csMarket.toString().equals("hktablet")) {
                // marketinfo is added for hk and hktablet but not cn, and it also counts toward
                // keeping the home group.
                ITask task1 = new Ins2ActiveModel();
                taskSub = getWorkTask(MARKETINFO_DATA);
                if (taskSub != null && taskSub != EMPTY_TASK) {
                    task1.subTask(taskSub);
                    super.addSubGroup(COMMINFO_DATA, MARKETINFO_DATA, MARKETINFO_DATA,
                            super.createUnzipTask(COMMINFO_DATA, task1));
                    iCounter++;
                }
            }

            if (m_csMarket.toString().equals("cn") || m_csMarket.toString().equals("hktablet") || m_csMarket.toString().equals("hk")) {
                if (registerGroupIfWorkerPresent(COMMINFO_DATA, HOLIDAY_DATA)) iCounter++;
            }

            // The "ustablet" test can never be true inside this block, which only runs for cn, hk
            // and hktablet.
            if (m_csMarket.toString().equals("cn") || m_csMarket.toString().equals("hktablet") || m_csMarket.toString().equals("hk") || m_csMarket.toString().equals("ustablet")) {
                if (registerGroupIfWorkerPresent(COMMINFO_DATA, PUBLIC_HOLIDAY_DATA)) iCounter++;
            }

            if (m_csMarket.toString().equals("hktablet") || m_csMarket.toString().equals("hk")) {
                if (registerGroupIfWorkerPresent(COMMINFO_DATA, SECTORINFO_DATA)) iCounter++;
                if (registerGroupIfWorkerPresent(COMMINFO_DATA, SECTORASSOCIATION_DATA)) iCounter++;
            }
            if (m_csMarket.toString().equals("hktablet")) {
                if (registerGroupIfWorkerPresent(COMMINFO_DATA, ETFINFO_DATA)) iCounter++;
                if (registerGroupIfWorkerPresent(COMMINFO_DATA, ETFASSOCIATION_DATA)) iCounter++;
            }
            if (m_csMarket.toString().equals("hktablet")) {
                if (registerGroupIfWorkerPresent(COMMINFO_DATA, INDICESINFO_DATA)) iCounter++;
                if (registerGroupIfWorkerPresent(COMMINFO_DATA, INDICESASSOCIATION_DATA)) iCounter++;
            }
            // regioncategoryinfo is tried for all three markets of this block.
            if (registerGroupIfWorkerPresent(COMMINFO_DATA, REGION_CATEGORY_INFO)) iCounter++;

            // The removal happens only when no subgroup at all was registered above.
            if (iCounter == 0){ 
                // removeGroup is the parent method and takes the full name, so the market prefix
                // is added here, e.g. market "cn" gives "cncomminfo".
                super.removeGroup(marketizedS(COMMINFO_DATA));
            }
        }

        /* US / CN / HK Tablet and HK Mobile Only */
        if (m_csMarket.toString().equals("ustablet") || m_csMarket.toString().equals("cntablet") || m_csMarket.toString().equals("hktablet") || m_csMarket.toString().equals("hkmobile")) {
            // For ustablet and cntablet the comminfo home group does not exist yet, so the helper
            // creates it when a publicholidayinfo worker is present.
            registerGroupIfWorkerPresent(COMMINFO_DATA, PUBLIC_HOLIDAY_DATA);
        }
        
        /* HK / HK tablet Only */
        if (m_csMarket.toString().equals("hk") || m_csMarket.toString().equals("hktablet")) {
            registerGroupIfWorkerPresent(COMMINFO_DATA, "halfdaytradeinfo");
        }

        /* HK Only */
        if (m_csMarket.toString().equals("hk")) {
            // The chartinfo home group is added only when an indicatorschema worker exists, so hk
            // gets no empty chart group.
            ITask taskSub = getWorkTask(INDICATOR_SCHEMA);
            if (taskSub != null && taskSub != EMPTY_TASK) {
                super.addHomeGroup(CHART_DATA, CHART_DATA);

                ITask oTask = new Ins2ActiveModel();
                oTask.subTask(getWorkTask(INDICATOR_SCHEMA));
                super.addSubGroup(CHART_DATA, INDICATOR_SCHEMA, INDICATOR_SCHEMA,
                        super.createUnzipTask(CHART_DATA, oTask));
            }
        }

        /* SGX / US Only */
        if (m_csMarket.toString().equals("sg") || m_csMarket.toString().equals("us")) {
            // Unlike the comminfo and econcalendar groups, this home group is added before the
            // worker lookup and is not removed when no "change" worker exists.
            super.addHomeGroup(DAILYINFO_DATA, DAILYINFO_DATA);

            ITask task = new Ins2ActiveModel();
            ITask taskSub = getWorkTask(DAILYCHANGE_DATA);
            if (taskSub != null && taskSub != EMPTY_TASK) {
                task.subTask(taskSub);

                // The subgroup is named "dailyinfo-sub" but its URI and worker key are "change"
                // (DAILYCHANGE_DATA).
                super.addSubGroup(DAILYINFO_DATA, "dailyinfo-sub", DAILYCHANGE_DATA,
                        super.createUnzipTask(DAILYINFO_DATA, task));
            }
        }
        
        /* HK Tablet Only */
        if (m_csMarket.toString().equals("hktablet")) {
            // The sg/us block above does not run for hktablet, so the helper creates the dailyinfo
            // home group here when a statinfo worker exists.
            registerGroupIfWorkerPresent(DAILYINFO_DATA, STATS_DATA);
        }

        /* IX Only */
        if (m_csMarket.toString().equals("ix")) {
            super.addHomeGroup(ECONOMIC_CALENDAR, ECONOMIC_CALENDAR);

            int iCounter = 0;
            ITask task = new Ins2ActiveModel();
            // The worker for the calendar data is looked up under "econcalendar-sub", not under
            // the group name.
            ITask taskSub = getWorkTask(ECONOMIC_CALENDAR + "-sub");
            if (taskSub != null && taskSub != EMPTY_TASK) {
                task.subTask(taskSub);

                super.addSubGroup(ECONOMIC_CALENDAR, ECONOMIC_CALENDAR + "-sub", ECONOMIC_CALENDAR,
                        super.createUnzipTask(ECONOMIC_CALENDAR, task));
                iCounter++;
            }

            if (registerGroupIfWorkerPresent(ECONOMIC_CALENDAR, ECONOMIC_COUNTRY_INFO)) iCounter++;
            // The group is removed only when neither econcalendar-sub nor econcountryinfo was
            // registered.
            if (iCounter == 0){ 
                super.removeGroup(marketizedS(ECONOMIC_CALENDAR));
            }
        }

        /* HK Only */
        if (m_csMarket.toString().equals("hk")) {
            // Each news subgroup is tried on its own; the newsinfo home group is created by the
            // first call whose worker is present.
            registerGroupIfWorkerPresent(NEWS_INFO, NEWS_SOURCE_INFO);
            registerGroupIfWorkerPresent(NEWS_INFO, NEWS_SOURCE_ASSOCIATION);
            registerGroupIfWorkerPresent(NEWS_INFO, NEWS_CATEGORY_INFO);
            registerGroupIfWorkerPresent(NEWS_INFO, NEWS_ALERT_CATEGORY_INFO);
            
        }

        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent(WARRANT_CBBC_STATIC_INFO, WARRANT_CBBC_ISSUER_INFO);
            registerGroupIfWorkerPresent(WARRANT_CBBC_STATIC_INFO, WARRANT_CBBC_TYPE_INFO);
        }
        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent(WARRANT_CBBC_DAILY_INFO, WARRANT_CBBC_DIVIDEND_INFO);
            registerGroupIfWorkerPresent(WARRANT_CBBC_DAILY_INFO, WARRANT_CBBC_INTEREST_INFO);
            registerGroupIfWorkerPresent(WARRANT_CBBC_DAILY_INFO, WARRANT_CBBC_CURRENCY_CONVERSION_INFO);
        }
        if (m_csMarket.toString().equals("hktablet")){
            // These two calls use different parent groups, each created on demand by the helper.
            registerGroupIfWorkerPresent(WARRANT_HOURLY_INFO, WARRANT_OUTSTANDING_INFO);
            registerGroupIfWorkerPresent(CBBC_HOURLY_INFO, CBBC_OUTSTANDING_INFO);
        }
        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent(WARRANT_DAILY_INFO, WARRANT_INFO);
        }
        if (m_csMarket.toString().equals("hktablet")){
            registerGroupIfWorkerPresent(CBBC_DAILY_INFO, CBBC_INFO);
            registerGroupIfWorkerPresent(CBBC_DAILY_INFO, CBBC_LINKED_INFO);
        }
    }

    /**
     * The profile cleared depends on the market: any code starting with "hk", such as "hkmobile",
     * resolves to the HK profile, "ix" to the "fx" profile, so its holidays are emptied before the
     * new holiday data is loaded.
     */
    @Override
    public void onBeforeLoad() throws Exception {
    	/* Clears all holidays of the trading profile before loading */
		getTradingProfile().removeAllHolidays();
    }
    
	/**
	 * Returns whether the subgroup was added, which lets init count registrations and drop a home
	 * group that ended up empty.
	 */
	private boolean registerGroupIfWorkerPresent(final CharSequence csParent, final CharSequence csSub)
    {
    	boolean success=false;
    	
        final ITask task = new Ins2ActiveModel();
        final ITask taskSub = this.getWorkTask(csSub);
        
        // A worker counts as present only when setWorkTask stored one under csSub; otherwise
        // getWorkTask hands back the shared EMPTY_TASK, which is detected by identity.
        if (taskSub != null && taskSub != EMPTY_TASK) {
            task.subTask(taskSub);

            // When getGroup returns null for csParent, the home group is added first, so callers
            // need not create the parent before registering its children.
            IGroupInfo oGPInfo = getGroup(csParent);
            if (oGPInfo == null) {
            	this.addHomeGroup(csParent, csParent);
            }
            
            // The unzip path comes from the parent name, so every subgroup of one parent reads the
            // same archive; with market "hktablet", parent "commfrinfo" and a base URI of
            // "./local/HKTABLET/", it is "./local/HKTABLET/hktabletcommfrinfo.zip".
            this.addSubGroup(csParent, csSub, csSub, this.createUnzipTask(csParent, task));
            success = true;
        }
        
    	return success;
    }
}
