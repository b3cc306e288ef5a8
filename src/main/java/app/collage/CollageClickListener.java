package app.collage;

import android.view.View;

import com.torrato.clover.collage.EditCollageActivity;

/**
 * A tap on a collage slot shows the slot menu under it. The slot the menu was showing for before
 * is deselected.
 */
public class CollageClickListener implements View.OnClickListener {
    public final EditCollageActivity activity;

    public CollageClickListener(EditCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Object previous = activity.menuLayout.getTag();
        if (previous instanceof View && previous != view) {
            ((View) previous).setSelected(false);
        }
        activity.showMenuAt(view);
    }
}
