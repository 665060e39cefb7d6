/*
 * Base request holding a list of stock keys (keyNames) beside the inherited parameter table, plus
 * a cursor index and a values array read at that cursor. Static helpers convert between text codes
 * such as 00700.HK and int codes that add a per-market offset to the number. replaceFirstStock and
 * setStocks keep keyNames and the table's key list in step. Subclasses add their own fields and
 * override describe, which toString appends.
 */
package app.request;

import app.params.Criteria;
import app.params.ParamTable;
import com.valletro.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StockRequest extends ParamTable implements Cloneable, Serializable, Criteria {
	private static AtomicInteger idCounter = new AtomicInteger(0);
	public Object[] values;

	private boolean reload;
	public int hotkey = -1;
	private byte kind = 0;
	private boolean exclusive = false;
	private transient int index;

	/**
	 * Returns -1 for null, empty or at most 3-character input. The dot is looked for at length-3
	 * first, otherwise the first dot is used. For 000001.SZ the dot is at 6, the market is SZ and
	 * the stock text is 000001, so a parsed 1 gives 100000001. Unknown markets such as HK, or a
	 * number that fails to parse, give the number with no offset.
	 */
	public static final int parseCode(CharSequence code) {
		if (code == null || Strings.isNullOrEmptyString(code.toString())) {
			return -1;
		}
		int length = code.length();
		if (length <= 3) {
			return -1;
		}
		String market = null;
		int marketStartPos = -1;

		int dotPos = -1;
		if (code.charAt(length - 3) == '.') {
			dotPos = length - 3;
		} else {
			for (int i = 0; i < length; ++i) {
				if (code.charAt(i) == '.') {
					dotPos = i;
					break;
				}
			}
		}
		marketStartPos = dotPos + 1;
		if (marketStartPos > 0) {
			market = code.subSequence(marketStartPos, length).toString();
		}
		String stock = null;
		if (dotPos >= 0) {
			stock = code.subSequence(0, dotPos).toString();
		}
		int pureCode = Strings.toIntOrDefault(stock, -1);

		// non-HK markets are encoded by adding a fixed offset to the numeric code
		int extra = 0;
		if (market == null || pureCode == -1) {
			return pureCode;
		} else if (market.equalsIgnoreCase("SZ")) {
			extra = 100000000;
		} else if (market.equalsIgnoreCase("SH")) {
			extra = 200000000;
		} else if (market.equalsIgnoreCase("US")) {
			extra = 600000000;
		} else if (market.equalsIgnoreCase("SP")) {
			extra = 800000000;
		} else {
			return pureCode;
		}

		return pureCode + extra;
	}

	/**
	 * Offsets are tested from largest to smallest with strict comparisons, and the remainder is
	 * left-padded with zeros. 100000001 gives 000001.SZ and 700 gives 00700.HK. Exactly 100000000
	 * falls to HK unpadded, since its text is already longer than 5.
	 */
	public static final CharSequence formatCode(int code) {
		String suffix;
		int fixedLen;
		if (code > 800000000) {
			suffix = "SP";
			code -= 800000000;
			fixedLen = 6;
		} else if (code > 600000000) {
			suffix = "US";
			code -= 600000000;
			fixedLen = 6;
		} else if (code > 200000000) {
			suffix = "SH";
			code -= 200000000;
			fixedLen = 6;
		} else if (code > 100000000) {
			suffix = "SZ";
			code -= 100000000;
			fixedLen = 6;
		} else {
			fixedLen = 5;
			suffix = "HK";
		}
		StringBuilder sb = new StringBuilder(8);
		String codeStr = String.valueOf(code);
		int prefixLen = fixedLen - codeStr.length();
		for (int i = 0; i < prefixLen; ++i) {
			sb.append('0');
		}
		sb.append(codeStr).append('.').append(suffix);
		return sb.toString();
	}

	@Override
	public Object getValue() {
		// setIndex keeps the cursor inside keyNames, but here it is only checked against values; a
		// null slot falls back to getAt with an empty field name.
		if (values != null && index < values.length) {
			Object value = values[index];
			if (value == null) {
				value = getAt("", index);
			}
			return value;
		}
		return null;
	}

	@Override
	public final String[] names() {
		return (keyNames == null ? new String[0] : keyNames);
	}

	public int getIndex() {
		return index;
	}

	public boolean isEmpty2() {
		return keyNames == null || keyNames.length == 0;
	}

	/**
	 * Sets the current index; values outside the stock range are ignored.
	 * 
	 * @param pos
	 *            current index
	 */
	public void setIndex(int pos) {
		int len = keyNames == null ? 0 : keyNames.length;
		if (pos >= 0 && pos < len) {
			index = pos;
		}
	}

	public void setStock(String key) {
		replaceFirstStock(key, false);
	}

	/**
	 * Slot 0 of keyNames is overwritten in place, or a one-element array is made. In the table, if
	 * the old first key is null or not found at position 0, the table's current key name is
	 * replaced, or the key is added when the table is empty. Otherwise the old key is replaced
	 * with fixedIndex forced to true.
	 */
	public void replaceFirstStock(String key, boolean fixedIndex) {
		String lastKey = null;
		if (keyNames != null && keyNames.length >= 1) {
			lastKey = keyNames[0];
			keyNames[0] = key;
		} else {
			keyNames = new String[] { key };
		}
		if (lastKey == null || !super.hasKeyAt(lastKey, 0)) {
			List<CharSequence> list = super.getKeyList();
			if (list.size() > 0) {
				super.replaceKeyAt(super.getKeyName(), 0, key, fixedIndex);
			} else {
				super.addKey(key);
			}
		} else {
			super.replaceKeyAt(lastKey, 0, key, true);
		}
	}

	public void setStocks(String... keys) {
		clearValues();
		clearKeys();
		// Keeps the caller's array itself, so later changes to it show in keyNames but not in the
		// table.
		keyNames = keys;
		List<CharSequence> keyList = new ArrayList<>();
		for (String str : keys) {
			keyList.add(str);
		}
		super.addKeys(keyList);
	}

	protected String describe() {
		return "";
	}

	@Override
	public String getLegacyName() {
		String result = "";
		if (keyNames != null && keyNames.length != 0) {
			String legacyKey = keyNames[0];
			if (legacyKey != null) {
				result = legacyKey;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		int outpos = 0;
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append("[ stocks: ");
		int len = keyNames == null ? 0 : keyNames.length;
		sb.append(" num: ").append(len + " ");
		for (int i = outpos; i < len; ++i) {
			sb.append(i).append(':').append(keyNames[i]);
			if (labels != null && labels[i] != null) {
				sb.append('-').append(labels[i]);
			}
			if (i != len - 1) {
				sb.append(',');
			}
		}
		sb.append(" hotkey: ").append(hotkey)
		  .append(" reload:").append(reload)
		  .append(" ").append(describe())
		  .append(" hash:").append(hashCode()).append(']');
		return sb.toString();
	}
}
