/*
 * Routes chart requests one stock name at a time to one of several clients, chosen by a list of
 * period specs. For each name it builds a single-name ChartRequest through criteria.with, parses
 * the market code, and picks the last spec whose accepts(msgId, code) is true. Spec s maps to
 * clients index s + 1, and a name that no spec accepts goes to index 0. Criteria that are not a
 * ChartRequest are ignored, and both request methods return null. start and stop reach every
 * client; other calls go to the first client as the delegate.
 */
package com.valletro.dataManager;

import java.util.List;
import app.params.Criteria;
import app.request.ChartRequest;
import app.request.StockRequest;

public class MDFDevChartClient extends MDFClientWrapper {

	private List<IMDFClient> clients;
	private List<SpecTable.ValueSpec> periods;

	/**
	 * clients.get(0) is both the delegate and the default target for names that no spec accepts.
	 */
	public MDFDevChartClient(List<SpecTable.ValueSpec> periods, List<IMDFClient> clients) {
		super(clients.get(0));
		this.clients = clients;
		this.periods = periods;
	}

	@Override
	public int[] requestBlock(short msgId, Criteria criteria) {

		if (!(criteria instanceof ChartRequest)) {
			return null;
		}

		String[] names = criteria.names();
		int length = names.length;
		int services = periods.size();
		int service;

		for (int i = 0; i < length; i++) {
			StockRequest chartRequest = (ChartRequest) criteria.with(names[i], i, null);
			int code = MarketCodes.parseCode(names[i]);

			service = -1;

			// the last accepting spec wins; index 0 of clients is the default client
			for (int s = 0; s < services; s++) {
				if (periods.get(s).accepts(msgId, code)) {
					service = s;
				}
			}
			// Example: with three specs where specs 0 and 2 accept, service is 2 and
			// clients.get(3) is used. clients must therefore hold at least periods.size() + 1
			// entries.
			clients.get(service + 1).requestBlock(msgId, chartRequest);
		}

		return null;
	}

	@Override
	public int[] fetchPage(short msgId, Criteria criteria) {

		if (!(criteria instanceof ChartRequest)) {
			return null;
		}

		String[] names = criteria.names();
		int length = names.length;
		int services = periods.size();
		int service;

		for (int i = 0; i < length; i++) {
			StockRequest chartRequest = (ChartRequest) criteria.with(names[i], i, null);
			int code = MarketCodes.parseCode(names[i]);

			service = -1;

			for (int s = 0; s < services; s++) {
				if (periods.get(s).accepts(msgId, code)) {
					service = s;
				}
			}

			clients.get(service + 1).fetchPage(msgId, chartRequest);
		}

		return null;
	}

	@Override
	public void start() {
		for (IMDFClient client : clients) {
			client.start();
		}
	}

	@Override
	public void stop() {
		for (IMDFClient client : clients) {
			client.stop();
		}
	}
}
