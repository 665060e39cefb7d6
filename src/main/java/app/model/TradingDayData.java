package app.model;

import java.util.List;

/** Trading days the broker accepts orders for (yyyy-MM-dd), first is the next one. */
public class TradingDayData {
    public List<String> days;
}
