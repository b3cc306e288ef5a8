package app.banner;

public class AutoScrollTask implements Runnable {
    private final HomePagerAdapter owner;

    public AutoScrollTask(HomePagerAdapter owner) {
        this.owner = owner;
    }

    /**
     * Does nothing while paused is true. Otherwise it advances one page, wraps to 0 after the
     * last one, and runs again 2800 ms later.
     */
    @Override
    public void run() {
        if (owner.paused) {
            return;
        }
        int next = owner.viewPager.getCurrentItem() + 1;
        if (next > owner.getCount() - 1) {
            next = 0;
        }
        owner.viewPager.setCurrentItem(next, true);
        owner.handler.postDelayed(this, 2800);
    }
}
