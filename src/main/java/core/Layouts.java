package core;

import com.valletro.dzh.R;

/**
 * Layout resource ids of the video activities.
 */
public final class Layouts {
    public static final int activityMain = R.layout.activity_main;
    public static final int activityProgramList = R.layout.activity_program_list;

    private Layouts() {
    }
}
