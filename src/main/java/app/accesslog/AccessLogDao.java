/*
 * Declares the access-log storage operations: counting and inserting security access records,
 * deleting security or video records older than a date, and ranking security ids by access count.
 */
package app.accesslog;

import java.util.Date;
import java.util.List;

import logrecord.StockLogRecord;

public interface AccessLogDao {
    int countSecurityAccess();

    void deleteSecurityAccessBefore(Date date);

    void deleteVideoAccessBefore(Date date);

    void insertSecurityAccess(StockLogRecord... stockLogRecords);

    List<String> topSecurityIdsByMarket(String type1, String type2, String market, Date date, int limit);

    List<String> topSecurityIdsByTypes(String type1, String type2, Date date);

    List<String> topSecurityIdsSince(String type, Date date);
}
