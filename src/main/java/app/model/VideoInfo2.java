package app.model;

import java.io.Serializable;

/**
 * One video (programme) of the feed.
 */
public class VideoInfo2 implements Serializable {
    public String id;
    public String title;
    public String thumbnailUrl;
    public String duration;
    public double viewCount;
    public double likeCount;
    /** Publication time, epoch milliseconds. */
    public long publishedAt;
    public boolean live;
    /** Collapses the row's details panel in the swipe lists. */
    public boolean hidden;
    public String authorId;
    public String avatarUrl;
    public String channelId;
    public String channelName;
}
