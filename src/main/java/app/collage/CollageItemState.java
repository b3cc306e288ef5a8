package app.collage;

/**
 * One collage layout offered in the thumbnail list. enabled marks the layout currently shown.
 */
public class CollageItemState {
    public final int layoutRes;
    public boolean enabled;

    public CollageItemState(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /** The layout resource of this collage. */
    public int getLayoutRes() {
        return layoutRes;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
