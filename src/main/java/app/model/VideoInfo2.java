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
    /** Id of the channel category the video belongs to. */
    public String categoryId;
    public String videoUrl;
    /** Simplified-Chinese variant of videoUrl; empty when there is none. */
    public String videoUrlSc;
    /** Ad tag URL for the player; null or empty plays without ads. */
    public String adUrl;
    public String link;
    public String shareLink;
    /** Redirect target opened instead of the player when set. */
    public String redirect;
    public long dislikeCount;
    /** False once the video turned out not to be playable. */
    public boolean available = true;
    /** False while the server is still processing the upload. */
    public boolean processed = true;
}
