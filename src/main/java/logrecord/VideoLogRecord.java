package logrecord;

import java.util.Date;

/**
 * One row of UBA_video_access_log: a video group the user watched, when and for how long. A uid
 * of 0 lets the database assign one.
 */
public class VideoLogRecord {
    private long uid;
    private String videoGroup;
    private Date accessTime;
    private long duration;

    public long getUid() { return uid; }

    public String getVideoGroup() { return videoGroup; }

    public Date getAccessTime() { return accessTime; }

    public long getDuration() { return duration; }
}
