package app.model;

import java.io.Serializable;

/**
 * A channel of the video feed: a category (with its group) or an author whose videos are listed.
 */
public class Author implements Serializable {
    public String id;
    public String name;
    public String iconUrl;
    public String group;
    public String groupName;
    public String groupId;
    public String channelId;
    public String thumbnailUrl;
    public String avatarUrl;
    /** Time of the author's latest video, epoch milliseconds. */
    public long publishedAt;
}
