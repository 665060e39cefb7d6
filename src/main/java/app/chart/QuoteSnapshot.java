/*
 * Presents one Quote's fields, one text value and three standalone long values through the
 * id-based data store interface. Reads return empty or zero while no quote is attached. Writes to
 * quote ids create a quote on demand through getOrCreateQuote. Each accessor bounds-checks the id
 * with minIndexOf and maxIndexOf for its group key, and ids inside the bounds but not handled are
 * ignored on write and read back as zero or empty. No value is stored in the base class.
 */
package app.chart;

import app.model2.AbstractDataStore;

public class QuoteSnapshot extends AbstractDataStore {

    private Quote quote;
    private String text;
    private long lastVolume, lastAmount, lastTurnover;

    /**
     * Sets the base store offset to 200 before any access. The ids handled below are 200 to 202,
     * 60200 to 60209 and 100200 to 100206.
     */
    QuoteSnapshot() {
        super();
        super.setOffset(200);
    }

    /**
     * 200 is the symbol and 201 the localized name as a string, both empty without a quote. 202
     * returns the stored text, which stays null until setText writes it.
     */
    @Override
    public String getLabel(int id) {
        final int start = minIndexOf(1000);
        final int end = maxIndexOf(1000);
        if (id < start || id > end) return "";
        switch (id) {
            case 200:
                return quote == null ? "" : quote.getSymbol();
            case 201:
                return quote == null || quote.getLocalizedName() == null ? "" : quote.getLocalizedName().toString();
            case 202:
                return text;
        }
        return "";
    }

    /**
     * Maps group keys 1000 to 1007 to fixed values; for example, 1000 gives 2. Any other key gives
     * -1.
     */
    @Override
    public int convertIndex(int index) {
        switch (index) {
            case 1000:
                return 2;
            case 1001:
                return 0;
            case 1002:
                return 10000;
            case 1003:
                return 30000;
            case 1004:
                return 60019;
            case 1005:
                return 100016;
            case 1006:
                return 150000;
            case 1007:
                return 210009;
            default:
                return -1;
        }
    }

    /**
     * Creates the quote lazily. From then on, the created quote backs every quote read.
     */
    public Quote getOrCreateQuote() {
        if (quote == null)
            quote = new Quote();
        return quote;
    }

    public void setQuote(Quote sq) {
        this.quote = sq;
    }

    /**
     * Only 202 is stored. Other in-range ids are ignored.
     */
    @Override
    public void setText(final int id, final String value) {
        final int start = minIndexOf(1000);
        final int end = maxIndexOf(1000);
        if (id < start || id > end) return;
        switch (id) {
            case 202:
                this.text = value;
        }
    }

    @Override
    public int getDataType() {
        return 0;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    /**
     * Every handled id reads straight from the quote, and all of them give 0 without one.
     */
    @Override
    public float getFloat(int id) {
        final int start = minIndexOf(1005);
        final int end = maxIndexOf(1005);
        if (id < start || id > end) return 0.0f;
        switch (id) {
            case 100200:
                return quote == null ? 0.0f : quote.getLow();
            case 100201:
                return quote == null ? 0.0f : quote.getHigh();
            case 100202:
                return quote == null ? 0.0f : quote.getOpen();
            case 100203:
                return quote == null ? 0.0f : quote.getLast();
            case 100204:
                return quote == null ? 0.0f : quote.getPrevClose();
            case 100205:
                return quote == null ? 0.0f : quote.getChange();
            case 100206:
                return quote == null ? 0.0f : quote.getChangePct();
        }
        return 0.0f;
    }

    @Override
    public int[] getValues() {
        return new int[0];
    }

    /**
     * Any handled write creates the quote, even for a value of 0, so later reads of other fields
     * come from a fresh quote.
     */
    @Override
    public void setFloat(int id, float value) {
        final int start = minIndexOf(1005);
        final int end = maxIndexOf(1005);
        if (id < start || id > end) return;
        switch (id) {
            case 100200:
                getOrCreateQuote().setLow(value);
                break;
            case 100201:
                getOrCreateQuote().setHigh(value);
                break;
            case 100202:
                getOrCreateQuote().setOpen(value);
                break;
            case 100203:
                getOrCreateQuote().setLast(value);
                break;
            case 100204:
                getOrCreateQuote().setPrevClose(value);
                break;
            case 100205:
                getOrCreateQuote().setChange(value);
                break;
            case 100206:
                getOrCreateQuote().setChangePct(value);
                break;
        }
    }

    /**
     * 60207 and 60208 come from local fields whatever the quote. 60209 gives the quote timestamp
     * when a quote exists and falls back to lastTurnover only when none does.
     */
    @Override
    public long getLong(int id) {
        final int start = minIndexOf(1004);
        final int end = maxIndexOf(1004);
        if (id < start || id > end) return 0;
        switch (id) {
            case 60200:
                return quote == null ? 0 : quote.getVolume();
            case 60201:
                return quote == null ? 0 : quote.getShares();
            case 60202:
                return quote == null ? 0 : quote.getAsk();
            case 60203:
                return quote == null ? 0 : quote.getTrades();
            case 60204:
                return quote == null ? 0 : quote.getBid();
            case 60205:
                return quote == null ? 0 : quote.getTradeValue();
            case 60206:
                return quote == null ? 0 : quote.getTurnover();
            case 60207:
                return lastVolume;
            case 60208:
                return lastAmount;
            case 60209:
                return quote == null ? lastTurnover : quote.getTimestamp();
        }
        return 0L;
    }

    @Override
    public void setLong(int id, long value) {
        final int start = minIndexOf(1004);
        final int end = maxIndexOf(1004);
        if (id < start || id > end) return;
        switch (id) {
            case 60200:
                getOrCreateQuote().setVolume(value);
                break;
            case 60201:
                getOrCreateQuote().setShares(value);
                break;
            case 60202:
                getOrCreateQuote().setAsk(value);
                break;
            case 60203:
                getOrCreateQuote().setTrades(value);
                break;
            case 60204:
                getOrCreateQuote().setBid(value);
                break;
            case 60205:
                getOrCreateQuote().setTradeValue(value);
                break;
            case 60206:
                getOrCreateQuote().setTurnover(value);
                break;
            case 60207:
                lastVolume = value;
                break;
            case 60208:
                lastAmount = value;
                break;
            // Writes both the local field and the quote timestamp, creating the quote, so later
            // reads of 60209 come from the quote.
            case 60209:
                lastTurnover = value;
                getOrCreateQuote().setTimestamp(value);
        }
    }

}
