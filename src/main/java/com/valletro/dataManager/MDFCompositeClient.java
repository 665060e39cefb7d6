/*
 * Fans most IMDFClient calls out to a list of child clients, while the first child is also the
 * wrapped delegate for any call this class does not override. Configuration, lifecycle, observer
 * and subscribe calls loop over every child in list order. requestBlock and fetchPage go only to
 * the children that a subclass picks from the criteria through getChildClients, and both return
 * null, dropping the children's results. The host is kept locally as the name and is not passed to
 * the children.
 */
package com.valletro.dataManager;

import net.melroro.Connection;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import app.params.Criteria;

abstract class MDFCompositeClient extends MDFClientWrapper {
	/**
	 * Children in fan-out order. The list is held by reference, not copied, so later changes to it
	 * change which clients receive calls.
	 */
	private List<IMDFClient> clients;
	/**
	 * Set only by setHost and returned by getName; both methods are final, so a subclass cannot
	 * separate them.
	 */
	private String name;
	
	/**
	 * The first child is also the delegate of the calls that are not fanned out, so clients must
	 * not be empty.
	 */
	protected MDFCompositeClient(List<IMDFClient> clients) {
		super(clients.get(0));
		this.clients = clients;
	}

	@Override
	public void setLimit(int limit) {
		for (IMDFClient client : clients) {
			client.setLimit(limit);
		}
	}

	@Override
	public final void setHost(String host) {
		this.name = host;
	}

	@Override
	public void setTimeout(long timeout) {
		for (IMDFClient client : clients) {
			client.setTimeout(timeout);
		}
	}

	@Override
	public void open() {
		for (IMDFClient client : clients) {
			client.open();
		}
	}

	@Override
	public int[] requestBlock(short msgID, Criteria criteria) {
		// Each selected child gets the same msgID and criteria, and the arrays they return are
		// discarded.
		IMDFClient[] childs = getChildClients(criteria);
		for (IMDFClient client : childs) {
			client.requestBlock(msgID, criteria);
		}
		return null;
	}

	@Override
	public void addObserver(ClientCallback listener) {
		for (IMDFClient client : clients) {
			client.addObserver(listener);
		}
	}

	@Override
	public void setRetries(int retries) {
		// Retries go to the delegate (the first child) as well as to every child.
		super.setRetries(retries);
		for (IMDFClient client : clients) {
			client.setRetries(retries);
		}
	}

	@Override
	public void setExecutor(ThreadPoolExecutor executor) {
		for (IMDFClient client : clients) {
			client.setExecutor(executor);
		}
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public void setScheduler(ScheduledThreadPoolExecutor scheduler) {
		for (IMDFClient client : clients) {
			client.setScheduler(scheduler);
		}
	}

	@Override
	public void setPort(int port) {
		for (IMDFClient client : clients) {
			client.setPort(port);
		}
	}

	@Override
	public void subscribe(Connection connection) {
		for (IMDFClient client : clients) {
			client.subscribe(connection);
		}
	}

	@Override
	public int[] fetchPage(short msgID, Criteria criteria) {
		IMDFClient[] childs = getChildClients(criteria);
		for (IMDFClient client : childs) {
			client.fetchPage(msgID, criteria);
		}
		return null;
	}
	
	@Override
	public void run() {
		for (IMDFClient client : clients) {
			client.run();
		}
	}
	
	@Override
	public void shutdown() {
		for (IMDFClient client : clients) {
			client.shutdown();
		}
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

	/**
	 * Chooses the children that serve a block or page request for these criteria. The result is
	 * iterated directly, so it must not be null.
	 */
	public abstract IMDFClient[] getChildClients(Criteria criteria);
}
