package app.model;

import java.util.ArrayList;

/**
 * The video section's state kept across screens: display language and mode, the three video
 * lists of the home page, categories, favourite authors, bookmarked videos and search tags
 * (loaded and saved by app.core2.SettingsStorage).
 */
public class AppComponent {
    public int languageIndex;
    public int mode;
    public int selectedIndex;
    public ArrayList<VideoInfo2> primaryVideos;
    public ArrayList<VideoInfo2> secondaryVideos;
    public ArrayList<VideoInfo2> tertiaryVideos;
    public ArrayList<Author> categories;
    public ArrayList<Author> favorites;
    public ArrayList<VideoInfo2> bookmarks;
    public ArrayList<String> tags;
    /** The player's audio language choice; -1 until the user picks one, so the default applies. */
    public int audioLanguage = -1;

    /** How many videos one watch-later list holds. */
    private static final int WATCH_LATER_CAPACITY = 100;

    /** Watch-later list 0, 1 or 2 (primaryVideos, secondaryVideos, tertiaryVideos); null for any other index. */
    private ArrayList<VideoInfo2> watchLater(int list) {
        switch (list) {
            case 0:
                return primaryVideos;
            case 1:
                return secondaryVideos;
            case 2:
                return tertiaryVideos;
            default:
                return null;
        }
    }

    public boolean isListFull(int list) {
        ArrayList<VideoInfo2> videos = watchLater(list);
        return videos != null && videos.size() >= WATCH_LATER_CAPACITY;
    }

    /** True when every watch-later list is full, so nothing more can be added anywhere. */
    public boolean isWatchLaterFull() {
        return isListFull(0) && isListFull(1) && isListFull(2);
    }

    /** Whether the list already holds a video with the same id. */
    public boolean isInList(int list, VideoInfo2 video) {
        ArrayList<VideoInfo2> videos = watchLater(list);
        if (videos == null || video == null) return false;
        for (VideoInfo2 v : videos) {
            if (v.id != null && v.id.equals(video.id)) return true;
        }
        return false;
    }

    /** True when any watch-later list holds the video. */
    public boolean isInWatchLater(VideoInfo2 video) {
        return isInList(0, video) || isInList(1, video) || isInList(2, video);
    }

    /** True when all three watch-later lists hold the video, so there is no list left to add it to. */
    public boolean isInAllWatchLater(VideoInfo2 video) {
        return isInList(0, video) && isInList(1, video) && isInList(2, video);
    }

    /** Adds the video to the list unless it is already there or the list is full. */
    public void addToWatchLater(int list, VideoInfo2 video) {
        ArrayList<VideoInfo2> videos = watchLater(list);
        if (videos == null || video == null || isInList(list, video) || isListFull(list)) return;
        videos.add(video);
    }

    /** Removes every entry with the video's id from the list. */
    public void removeFromWatchLater(int list, VideoInfo2 video) {
        ArrayList<VideoInfo2> videos = watchLater(list);
        if (videos == null || video == null) return;
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (videos.get(i).id != null && videos.get(i).id.equals(video.id)) videos.remove(i);
        }
    }

    /** Whether a favourite channel has this category id (case ignored). */
    public boolean isSubscribed(String categoryId) {
        if (favorites == null || categoryId == null) return false;
        for (Author author : favorites) {
            if (categoryId.equalsIgnoreCase(author.categoryId)) return true;
        }
        return false;
    }

    /** Drops every favourite channel with this category id (case ignored). */
    public void unsubscribe(String categoryId) {
        if (favorites == null || categoryId == null) return;
        for (int i = favorites.size() - 1; i >= 0; i--) {
            if (categoryId.equalsIgnoreCase(favorites.get(i).categoryId)) favorites.remove(i);
        }
    }
}
