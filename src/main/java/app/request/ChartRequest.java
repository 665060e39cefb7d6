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

	public int period = DEFAULT_PERIOD;
	private byte dataMode = OFF_VALUE; // OFF by default
	private Date date;
	private transient Object internal;
	private Object param;
	private List<Object> paramList;
	private int viewableDimension = 108;

	private boolean bidAsk = false;

	public ChartRequest() {
		super();
		super.setStock(null);
	}

	@Override
	public boolean isEmpty() {
		// Reports empty exactly when the data mode is on.
		return dataMode == ChartRequest.ON_VALUE;
	}

	@Override
	public Object getAt(CharSequence field, int pos) {
		// Precedence is param, then date, then the list; pos is used only for the list, which
		// throws when pos is out of range.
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

	public Criteria putField(CharSequence paramString, Object paramObject) {
		// Every key is recorded in the table before the typed field is updated; the casts below
		// throw on a null or mistyped value.
		super.put2(paramString, paramObject);
		if (Strings.isNullOrEmpty(paramString)) {
			return this;
		}
		if (paramString.equals("req.chart.bidAsk")) {
			bidAsk = ((Boolean) paramObject).booleanValue();
			return this;
		}

        if (paramString.equals("req.chart.period")) {
			// A -1 result leaves the period unchanged.
			int n = ObjectValues.getInt(paramObject, 0, -1);
            if (n != -1) {
				setPeriod(n);
				return this;
			}
		} else {
            if (paramString.equals("data.fm")) {
				dataMode = ((Boolean) paramObject).booleanValue() ? ChartRequest.ON_VALUE : ChartRequest.OFF_VALUE;
				return this;
			} else {
			  if (paramString.equals("param")) {
			    setParam(paramObject);
			    return this;
				}
			  if (paramString.equals("param.list")) {
			    // Goes to the table's param array; the paramList field read by getAt is set only
			    // by setParamList.
			    super.setParamList((Object[]) paramObject);
			    return this;
			  }
			  if (paramString.equals("req.date")) {
			    this.date = ((Date) paramObject);
			    return this;
			  }
			  if (paramString.equals("req.viewable.dimension")) {
			    this.viewableDimension = ((Integer) paramObject).intValue();
			    return this;
			  }
			  if (paramString.equals("req.internal")) {
					this.internal = paramObject;
					return this;
				}
			}
		}
		return this;
	}
	public boolean isBidAsk(String paramString) {
		if (Strings.isNullOrEmptyString(paramString)) {
			return false;
		}
		if (paramString.equals("req.chart.bidAsk")) {
			return bidAsk;
		}
		return false;
	}

    /**
     * Setters mirror their value into the table so copyFrom2 can replay it; setParamList does not.
     */
    public void setDataMode(boolean paramBoolean) {
		dataMode =  paramBoolean ? ChartRequest.ON_VALUE : ChartRequest.OFF_VALUE;
		super.put2("data.fm", Boolean.valueOf(paramBoolean));
	}
	public void setPeriod(int paramInt) {
		// Negative periods are ignored.
		if (paramInt >= 0) {
			period = paramInt;
			super.put2("req.chart.period", Integer.valueOf(paramInt));
		}
	}
	public void setInternal(Object paramObject) {
		this.internal = paramObject;
		super.put2("req.internal", paramObject);
	}
	public void setParam(Object paramObject) {
		this.param = paramObject;
		super.put2("param", paramObject);
	}
	public void setParamList(List<Object> paramList) {
		this.paramList = paramList;
	}
	public void setViewableDimension(int paramInt) {
		viewableDimension = paramInt;
		super.put2("req.viewable.dimension", Integer.valueOf(paramInt));
	}

	public void copyFrom2(Criteria paramCriteria) {
		// Replays each key through putField so the typed fields follow the source.
		for (CharSequence str : paramCriteria.keys()) {
			putField(str, paramCriteria.get(str));
		}
	}
}
