/*
 * Chart request that keeps chart settings (period, data mode, date, parameters, viewable size,
 * bid/ask flag) both as typed fields and as entries in the inherited parameter table. Setters
 * write the field and mirror it under a fixed key with put2. putField goes the other way: it
 * stores any key in the table, then updates the matching field, so copyFrom2 can rebuild a request
 * from another Criteria. getAt answers lookups from the single parameter, then the date, then the
 * parameter list.
 */
package app.request;

import app.params.Criteria;
import com.valletro.util.ObjectValues;
import com.valletro.util.Strings;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChartRequest extends StockRequest {

	public static Date BASE_DATE;

	static {
		// Only year and day of month are set; the calendar is cleared first, so month is January
		// and time of day is midnight, and the second day-of-month call overrides the first.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, 2000);
		cal.set(Calendar.DAY_OF_MONTH, 4);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		BASE_DATE = new Date(cal.getTimeInMillis());
	}

	public static byte ON_VALUE = (byte)2;
	public static byte OFF_VALUE = (byte)4;
	public static int DEFAULT_PERIOD = -1;

	/**
	 * Starts at -1, but setPeriod only accepts values of 0 or more, so this default cannot be
	 * restored through it.
	 */
	public int period = DEFAULT_PERIOD;
	private byte dataMode = OFF_VALUE; // OFF by default
	private Date date;
	private transient Object internal;
	private Object param;
	private List<Object> paramList;
	private int viewableDimension = 108;

	private boolean bidAsk = false;

	/**
	 * setStock(null) leaves a single null first stock in keyNames and in the key table.
	 */
	public ChartRequest() {
		super();
		super.setStock(null);
	}

	@Override
	public boolean isEmpty() {
		// Reports empty when data mode is ON_VALUE (2), which happens after data.fm is set to
		// true.
		return dataMode == ChartRequest.ON_VALUE;
	}

	/**
	 * The field argument is ignored. A non-null param wins over date, and paramList is indexed by
	 * pos only when both are null, which throws if pos is outside the list.
	 */
	@Override
	public Object getAt(CharSequence field, int pos) {
		if (param != null) {
			return param;
		}
		if (date != null) {
			return date;
		}
		if (paramList != null) {
			return paramList.get(pos);
		}
		return null;
	}

	@Override
	protected String describe() {
		return "Period: " + period + " DM: " + dataMode + " IndType: " +
				lookup(getKeyName(), 0, "req.indicator");
	}

	public byte getDataMode() {
		return dataMode;
	}
	public int getPeriod() {
		return period;
	}
	public Date getDate() {
		return date;
	}
	public Object getInternal() {
		return internal;
	}
	public Object getParam() {
		return param;
	}

	public int getViewableDimension() {
		return viewableDimension;
	}

	public Criteria putField(CharSequence key, Object value) {
		// Every key, including a null or empty one, is stored through put2 first; the typed field
		// is updated afterwards.
		super.put2(key, value);
		if (Strings.isNullOrEmpty(key)) {
			return this;
		}
		if (key.equals("req.chart.bidAsk")) {
			// The value must be a Boolean; null or another type throws here, after put2 has
			// already stored it.
			bidAsk = ((Boolean) value).booleanValue();
			return this;
		}

        if (key.equals("req.chart.period")) {
			// A result of -1 leaves period unchanged and falls through to the final return; other
			// negatives reach setPeriod, which also ignores them.
			int n = ObjectValues.getInt(value, 0, -1);
            if (n != -1) {
				setPeriod(n);
				return this;
			}
		} else {
            if (key.equals("data.fm")) {
				dataMode = ((Boolean) value).booleanValue() ? ChartRequest.ON_VALUE : ChartRequest.OFF_VALUE;
				return this;
			} else {
			  if (key.equals("param")) {
			    setParam(value);
			    return this;
				}
			  if (key.equals("param.list")) {
			    // Passes the array to the superclass setter, so the local paramList read by getAt
			    // is not changed here.
			    super.setParamList((Object[]) value);
			    return this;
			  }
			  if (key.equals("req.date")) {
			    this.date = ((Date) value);
			    return this;
			  }
			  if (key.equals("req.viewable.dimension")) {
			    this.viewableDimension = ((Integer) value).intValue();
			    return this;
			  }
			  if (key.equals("req.internal")) {
					this.internal = value;
					return this;
				}
			}
		}
		return this;
	}
	public boolean isBidAsk(String key) {
		if (Strings.isNullOrEmptyString(key)) {
			return false;
		}
		if (key.equals("req.chart.bidAsk")) {
			return bidAsk;
		}
		return false;
	}

    public void setDataMode(boolean enabled) {
		dataMode =  enabled ? ChartRequest.ON_VALUE : ChartRequest.OFF_VALUE;
		// Stores a Boolean under data.fm so that putField on a copied request maps it back to the
		// same mode.
		super.put2("data.fm", Boolean.valueOf(enabled));
	}
	public void setPeriod(int newPeriod) {
		if (newPeriod >= 0) {
			period = newPeriod;
			super.put2("req.chart.period", Integer.valueOf(newPeriod));
		}
	}
	public void setInternal(Object value) {
		this.internal = value;
		super.put2("req.internal", value);
	}
	public void setParam(Object value) {
		this.param = value;
		super.put2("param", value);
	}
	public void setParamList(List<Object> paramList) {
		// Unlike the other setters, nothing is written to the parameter table, so copyFrom2 does
		// not carry this list.
		this.paramList = paramList;
	}
	public void setViewableDimension(int dimension) {
		viewableDimension = dimension;
		super.put2("req.viewable.dimension", Integer.valueOf(dimension));
	}

	public void copyFrom2(Criteria source) {
		// Each source key goes through putField, so known keys also update the typed fields, while
		// unknown ones only land in the table.
		for (CharSequence key : source.keys()) {
			putField(key, source.get(key));
		}
	}
}
