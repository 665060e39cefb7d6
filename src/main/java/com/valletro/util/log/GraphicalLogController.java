/*
 * Keeps each log entry in memory, both in an all-entries list and in a list for its level, and
 * shows entries in a log view filtered by entity set, level and keyword. addLog stores an entry,
 * displays it at once if it passes the current filters, and can also print it through the base
 * controller. pushAllFilteredLogToView replays the stored entries that match, and cleanLog empties
 * the stored lists. The stored lists and keyword checks are guarded by this object's lock.
 */
package com.valletro.util.log;

import com.valletro.util.LoggingUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class GraphicalLogController extends DefaultController {
    public static final int MAX_RECORD = 5000;
    
    private static String ALL_ITEM = "ALL";
    
    private Set<String> m_vsEntityFilter = null;
    private LoggingUtilities.Level m_oLevelFilter = null;
    private String m_sKeywordFilter = null;
    
    private boolean m_bPassLogToPrintStream;
    
    private ILogViewUI m_ologUI;
    private Map<LoggingUtilities.Level, Color> m_hLevelAndColorMapping;
    /**
     * The keys are ALL_ITEM plus each Level constant, which is why the key type is Object; each
     * value is a Vector.
     */
    private Map<Object, List<LogItem>> m_hLevelAndLogMapping;
    
    public GraphicalLogController(ILogFormatter oFormatter, boolean bPassLogToPrintStream, boolean bInitAsFrame) {
        super(oFormatter);
        m_bPassLogToPrintStream = bPassLogToPrintStream;
        m_ologUI = new GraphicalLogUI(this);
        m_hLevelAndColorMapping = new HashMap<LoggingUtilities.Level, Color>();
        m_hLevelAndLogMapping = new ConcurrentHashMap<Object, List<LogItem>>();
        m_hLevelAndLogMapping.put(ALL_ITEM, new Vector<LogItem>());
        for (LoggingUtilities.Level oLevel: LoggingUtilities.Level.values()) {
            m_hLevelAndLogMapping.put(oLevel, new Vector<LogItem>());
            m_hLevelAndColorMapping.put(oLevel, getColor(oLevel));
        }
        if (bInitAsFrame) {
            initAsFrame();
        }
    }

    /**
     * Opens the view in its own window on the first screen that is not the default, or on the
     * default screen when no other exists. The window spans the screen's full width and half its
     * height, so a 1920x1080 screen gives 1920x540.
     */
    protected void initAsFrame() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        GraphicsConfiguration gc = ge.getDefaultScreenDevice().getDefaultConfiguration();
        for (int i = 0; i < gs.length; i++) {
            if (gs[i] != ge.getDefaultScreenDevice()) {
                gc = gs[i].getDefaultConfiguration();
                break;
            }
        }
        JFrame oFrame = new JFrame("ValleTro debug console", gc) {
            private static final long serialVersionUID = 7877214657798826393L;

            @Override
            public void dispose() {
                m_ologUI.dispose();
                super.dispose();
            }
        };
        oFrame.setSize(gc.getBounds().width, gc.getBounds().height / 2);
        oFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        oFrame.setLayout(new BorderLayout());
        oFrame.add(m_ologUI.getLogUIContainer());
        oFrame.setVisible(true);
    }
    
    Color getColor(LoggingUtilities.Level oLevel) {
        final Color color;
        switch (oLevel) {
            case DEBUG:
                color = Color.BLUE;
                break;
            case ERROR:
                color = Color.RED;
                break;
            case INFO:
                color = Color.MAGENTA;
                break;
            case VERBOSE:
                color = Color.BLACK;
                break;
            default:            
                color = Color.RED;
                break;
        }
        return color;
    }
    
    public Container getUI() {
        return m_ologUI.getLogUIContainer();
    }
    
    @Override
    public void addLog(String sEntity, String sOp, String sMessage, LoggingUtilities.Level oLevel, PrintStream ps) {
        LogItem oLog = new LogItem(sEntity, sOp, sMessage, oLevel);
        synchronized (this) {
            // Both lists receive the same item under the lock that replay and cleanLog also hold.
            // oLevel must be non-null, because ConcurrentHashMap rejects null keys.
            m_hLevelAndLogMapping.get(ALL_ITEM).add(oLog);
            m_hLevelAndLogMapping.get(oLevel).add(oLog);
        }
        pushLogToView(oLog);
        if (m_bPassLogToPrintStream) {
            super.addLog(sEntity, sOp, sMessage, oLevel, ps);
        }
    }
    
    private void pushLogToView(LogItem oLog) {
        String sLog = m_oFormatter.getFormattedLog(oLog);
        Color oColor = getColor(oLog.getLevel());
        boolean bAddToLog = false;
        // The entity and level filters are checked on the stored item. A null filter accepts
        // everything, while an empty entity set accepts nothing.
        if ((m_vsEntityFilter == null) && (m_oLevelFilter == null)) {
            bAddToLog = true;
        } else if (m_vsEntityFilter == null) {
            if (oLog.getLevel() == m_oLevelFilter) {
                bAddToLog = true;
            }
        } else if (m_oLevelFilter == null) {
            if (m_vsEntityFilter.contains(oLog.getEntity())) {
                bAddToLog = true;
            }
        } else if ((oLog.getLevel() == m_oLevelFilter) && (m_vsEntityFilter.contains(oLog.getEntity()))) {
            bAddToLog = true;
        }
        if (bAddToLog) {
            synchronized (this) {
                // Unlike the other filters, the keyword is matched against the whole formatted
                // line, so it can hit the timestamp, entity or thread name as well as the message.
                if (m_sKeywordFilter == null) {
                    m_ologUI.addLog(oColor, sLog);
                } else if (sLog.contains(m_sKeywordFilter)) {
                    m_ologUI.addLog(oColor, sLog);
                }
            }
        }
    }

    @Override
    public void pushAllFilteredLogToView() {
        synchronized (this) {
            List<LogItem> vList;
            // Picks the narrowest stored list that fits: the level's list when a level filter is
            // set, reduced by entity when an entity filter is set. pushLogToView then applies the
            // keyword.
            if ((m_vsEntityFilter == null) && (m_oLevelFilter == null)) {
                vList = m_hLevelAndLogMapping.get(ALL_ITEM);
            } else if (m_vsEntityFilter == null) {
                vList = m_hLevelAndLogMapping.get(m_oLevelFilter);
            } else {
                List<LogItem> vFullList = m_hLevelAndLogMapping.get(ALL_ITEM);
                if (m_oLevelFilter != null) {
                    vFullList = m_hLevelAndLogMapping.get(m_oLevelFilter);
                }
                vList = new ArrayList<LogItem>();
                for (LogItem oLog: vFullList) {
                    if (m_vsEntityFilter.contains(oLog.getEntity())) {
                        vList.add(oLog);
                    }
                }
            }
            // The whole replay holds the lock, so addLog cannot append to the list while it is
            // being iterated.
            for (Iterator<LogItem> oIterator = vList.iterator(); oIterator.hasNext();) {
                pushLogToView(oIterator.next());
            }
        }
    }
   
    @Override
    public void setEntityFilter(Set<String> vsEntities) {
        m_vsEntityFilter = vsEntities;
    }

    @Override
    public void setLevelFilter(String sLevel) {
        if (sLevel != null) {
            for (LoggingUtilities.Level oLevel : LoggingUtilities.Level.values()) {
                // Matching uses the exact, case-sensitive enum name, and any unmatched name or
                // null clears the level filter.
                if (oLevel.name().equals(sLevel)) {
                    m_oLevelFilter = oLevel;
                    return;
                }
            }
            m_oLevelFilter = null;
        } else {
            m_oLevelFilter = null;
        }
    }
    
    @Override
    public void setKeywordFilter(String sKeyword) {
        // Surrounding blanks are trimmed, and a blank or null keyword turns the filter off.
        if (sKeyword != null && !"".equals(sKeyword.trim())) {
            m_sKeywordFilter = sKeyword.trim();
        } else {
            m_sKeywordFilter = null;
        }
    }

    @Override
    public List<String> getAllLevel() {
        int iLevelSize = LoggingUtilities.Level.values().length;
        LoggingUtilities.Level[] voLevel = LoggingUtilities.Level.values();
        // The list starts with ALL_ITEM and continues with the level names in enum order.
        List<String> vsList = new ArrayList<String>();
        vsList.add(ALL_ITEM);
        for (int i = 0; i < iLevelSize; i++) {
            vsList.add(voLevel[i].name());
        }
        return vsList;
    }
    
    @Override
    public void cleanLog() {
        // Only the stored lists are emptied; the map keeps its keys, so later addLog calls still
        // find their lists.
        Set<Object> vObject = m_hLevelAndLogMapping.keySet();
        synchronized (this) {
            for (Object object: vObject) {
                m_hLevelAndLogMapping.get(object).clear();
            }
        }
    }
}
