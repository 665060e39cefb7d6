package model;

/**
 * The hub's settings for one broker: the messages shown with it (URL-encoded text), its links,
 * whether the hub switches it off, and the broker-specific css and saved date.
 */
public class ConfigSection {
    public Message primaryMessage;
    public Message secondaryMessage;
    public String css;
    public String savedDate;
    public boolean disabled;
    public Link link;
    public Urls urls;

    /** A message text. */
    public static class Message {
        public String text;
    }

    /** The link a broker row opens. */
    public static class Link {
        public String url;
    }

    /** The broker's pages. */
    public static class Urls {
        public String openAccountUrl;
    }
}
