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
    /** Category id of the channel; videos carry the same id. */
    public String categoryId;
    /** Short code of the author, used to look it up and to load its dated lists. */
    public String code;
    /** Id sent with subscription tracking events; empty when the channel has none. */
    public String syncId;
}
