package view;

public interface ModeAwareView extends ManagedView {

    /**
     * A new AbstractManagedView starts in EXCLUSIVE mode.
     */
    enum ViewMode {

        GROUP,
        EXCLUSIVE,
        SHARED
    }

    /**
     * Get the current view mode of the view.
     * @return The ViewMode of the view.
     */
    ViewMode getMode();
}
