/*
 * Runnable that makes the given CutoutView recompute its hole and indicator position when run.
 */
package ui.dialog;

public class CutoutLayoutTask implements Runnable {
    public final CutoutView view;

    public CutoutLayoutTask(CutoutView view) {
        this.view = view;
    }

    @Override
    public void run() {
        CutoutView.requestUpdate(view);
    }
}
