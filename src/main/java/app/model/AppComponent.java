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
}
