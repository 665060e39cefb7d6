/*
 * Tracks request progress by keeping one Sample per request object in a map. begin registers a
 * sample, and each outcome callback ORs a flag bit into that sample through record, which ignores
 * requests that were never begun. Only success completes a sample and refreshes the cached
 * percentage. Every method that touches the map is synchronized on the tracker.
 */
package app.params;

import com.valletro.util.BitFlags;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LatencyTracker implements Criteria.Tracker {
	// Sample flag bits: 1 created, 2 success, 4 failure, 8 timeout, 16 rejected
	private class Sample {

		/**
		 * Progress starts at 0 of a target of 100; finish() raises done to target, so ratio() goes
		 * from 0.0 to 1.0.
		 */
		long done = 0;

		long target = 100;

		boolean finished = false;
		
		int flags = 1;

		void finish() {
			this.done = this.target;
			finished = true;
		}

		boolean isFinished() {
			return this.finished;
		}

		/**
		 * A target of zero yields 0 instead of dividing by zero.
		 */
		double ratio() {
			return target == 0 ? 0 : ((double) done / target);
		}
		
		boolean hasFlag(int flag){
			return BitFlags.isSet(this.flags, flag);
		}
		
		long getDone() {
			return done;
		}

		long getTarget() {
			return target;
		}
		
		void addFlag(int flag) {
			this.flags = BitFlags.set(this.flags, flag);
		}
	}

	/**
	 * Keyed by the request's equals/hashCode. Calling begin again with an equal request replaces
	 * its sample, which discards that sample's progress and flags.
	 */
	private Map<Object, Sample> samples = new HashMap<Object, Sample>();

	/**
	 * Cached result of computePercent; it is changed only by onSuccess and reset.
	 */
	private double percent;

	private long startTime = System.currentTimeMillis();

	public LatencyTracker() {
	}
	
	/**
	 * Returns false and changes nothing for a request with no sample. Flag 2 also finishes the
	 * sample, so only success moves its progress.
	 */
	private boolean record(Object request, int flag){
		Sample s = this.samples.get(request);
		boolean triggered = s != null;
		if(triggered) {
			if(flag == 2){
				s.finish();
			}
			s.addFlag(flag);
		}
		return triggered;
	}

	@Override
	public synchronized void onFailure(Object request, Exception e) {
		this.record(request, 4);
	}

	@Override
	public synchronized int count() {
		return this.samples.size();
	}

	@Override
	public synchronized void begin(Object request) {
		this.samples.put(request, new Sample());
	}

	public double getPercent() {
		return percent;
	}

	public synchronized long getTotalTarget() {
		long total = 0;
		for(Sample sample : this.samples.values()){
			total += sample.getTarget();
		}
		return total;
	}

	public synchronized long getTotalCount() {
		long total = 0;
		for(Sample sample : this.samples.values()){
			total += sample.getDone();
		}
		return total;
	}

	public synchronized boolean allSatisfied() {
		Collection<Sample> values = this.samples.values();
		// An empty tracker reports false, not vacuously true.
		if(values.size() == 0){
			return false;
		}
		boolean result = true;
		for(Sample s : values){
			// Failure, timeout and reject never call finish, so any such sample keeps this false.
			result &= s.isFinished();
		}
		return result;
	}

	/**
	 * Averages over every sample, including those that have no qualifying flag. Four samples with
	 * one success give (100 + 0 + 0 + 0) / 4 = 25. With no samples it returns 100. The method
	 * takes no lock itself; its only caller here is the synchronized onSuccess.
	 */
	protected double computePercent() {
		Collection<Sample> values = this.samples.values();
		final int size = values.size();
		if(size == 0){
			return 100;
		}
		double sum = 0;
		for(Sample s : values){
			if(s.hasFlag(2) || s.hasFlag(1)){
				sum += s.ratio() * 100;
			}
		}
		return sum / size;
	}

	@Override
	public synchronized void onSuccess(Object request) {
		if(this.record(request, 2)) {
			this.percent = computePercent();
		}
	}

	@Override
	public synchronized void onTimeout(Object request, Exception e) {
		this.record(request, 8);
	}

	@Override
	public synchronized void reset() {
		this.samples.clear();
		this.percent = 0;
		this.startTime = System.currentTimeMillis();
	}

	@Override
	public Criteria.Tracker copy() {
		Criteria.Tracker copy;
		try {
			// The clone is shallow and would share this tracker's samples map.
			copy = (Criteria.Tracker)clone();
		} catch(CloneNotSupportedException e) {
			throw new Error();
		}
		((LatencyTracker) copy).samples = new HashMap<Object, Sample>();
		copy.reset();
		return copy;
	}

	@Override
	public synchronized void onReject(Object request, Exception e) {
		this.record(request, 16);
	}
}
