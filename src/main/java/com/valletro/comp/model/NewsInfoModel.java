package com.valletro.comp.model;

import com.valletro.struc.idata2.NewsTimedInfo;

/**
 * Model wrapping the news headlines of a security ({@link NewsTimedInfo}) together with the cache
 * type of the news request that filled it.
 */
public class NewsInfoModel extends ChartInfoModel<NewsTimedInfo> {

	private int m_iCacheType;

	public NewsInfoModel(NewsTimedInfo oNewsInfo) {
		super(oNewsInfo);
	}

	public int getCacheType() {
		return m_iCacheType;
	}

	public void setCacheType(int iCacheType) {
		m_iCacheType = iCacheType;
	}
}
