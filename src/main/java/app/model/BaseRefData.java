package app.model;

import java.util.List;
import java.util.Map;

/** The broker's reference data (refdata/base.json): error codes, button labels and order choices. */
public class BaseRefData {
    public List<OrderLabel> codes;
    public List<OrderLabel> labels;
    public List<OrderLabel> buyOrderTypes;
    public List<OrderLabel> sellOrderTypes;
    public List<OrderLabel> orderTerms;
    public List<OrderLabel> goodTillDateTypes;
    public List<OrderLabel> orderStatuses;
    public List<OrderLabel> changeStatuses;
    public OrderLabel notice;

    /** Puts each entry into map under its code; a null list adds nothing. */
    public static void indexByCode(List<OrderLabel> list, Map<String, OrderLabel> map) {
        if (list == null) {
            return;
        }
        for (OrderLabel it : list) {
            map.put(it.code, it);
        }
    }
}
