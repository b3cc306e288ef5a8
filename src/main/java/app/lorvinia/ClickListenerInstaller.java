/*
 * Wraps the click listeners of an activity's views so each click goes through a
 * WrappedClickListener before reaching the original. The constructor looks up View internals by
 * reflection once; hookClicks then walks the visible view tree on every global layout, and
 * hookViewTree passes each candidate to hookView with a depth telling whether it sits inside a
 * list. hookView swaps the stored listener for a wrapper and tags the view with that depth under
 * R.id.click_params.
 */
package app.lorvinia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrato.clover.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ClickListenerInstaller {
    public Field clickListenerField;
    public Method getListenerInfoMethod;
    public Field resourceField;

    public ClickHookHost hookHost = new ClickHookHostImpl(this);

    /**
     * Lookup failures are swallowed and leave the field null; hookView then throws inside its try
     * and hooks nothing.
     */
    public ClickListenerInstaller() {
        try {
            getListenerInfoMethod = Class.forName("android.view.View").getDeclaredMethod("getListenerInfo");
            getListenerInfoMethod.setAccessible(true);
        } catch (Exception e) {
        }
        try {
            clickListenerField = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnClickListener");
            clickListenerField.setAccessible(true);
        } catch (Exception e) {
        }

        try {
            resourceField = ImageView.class.getDeclaredField("mResource");
            resourceField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public void hookClicks(Activity activity) {
        if (activity == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();

        // Re-scan the view tree on every layout pass so views added later get hooked too
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hookViewTree(decorView, 0);
            }
        });
    }

    public final void hookViewTree(View view, int depth) {
        // Invisible or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean isListItem = depth == 1; // direct child of a list is a list item view
        if (view instanceof ViewGroup) {
            // Depth 0 means outside any list. The first list met at depth 0 is not hooked itself;
            // its children get depth 1 and count as list items. Example: decor, then RecyclerView,
            // then an item layout at depth 1 (hooked even if not clickable), then its buttons at
            // depth 2. A list nested inside a list is handled as an ordinary group.
            boolean isList = view instanceof AbsListView || view instanceof RecyclerView;
            boolean containList = depth > 0;
            if (isList && !containList) {
                depth = 1;
            } else {
                hookView(view, depth, isListItem);
                // Inside a list each group level adds one, so the stored tag tells how far below
                // the list level a view sits.
                if (containList) {
                    depth++;
                }
            }
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, childCount = group.getChildCount(); i < childCount; i++) {
                hookViewTree(group.getChildAt(i), depth);
            }
        } else {
            hookView(view, depth, isListItem);
        }
    }

    public final void hookView(View view, int depth, boolean isListItem) {
        boolean hook = isListItem;
        // Otherwise clickable views; outside lists only those not tagged yet
        if (!hook) {
            hook = view.isClickable();
            // At depth 0 a view already carrying the tag is skipped on later layout passes; inside
            // lists the wrapper check below prevents double wrapping instead.
            if (hook && depth == 0) {
                hook = view.getTag(R.id.click_params) == null;
            }
        }
        if (hook) {
            try {
                Object listenerInfo = getListenerInfoMethod.invoke(view);
                View.OnClickListener listener = listenerInfo == null ? null : (View.OnClickListener) clickListenerField.get(listenerInfo);
                if (listener != null) {
                    // Already-wrapped listeners are left alone, so a view is wrapped once however
                    // often the tree is scanned; views without a click listener are not tagged.
                    if (!(listener instanceof ClickHookHost.WrappedClickListener)) {
                        clickListenerField.set(listenerInfo, new ClickHookHost.WrappedClickListener(listener, hookHost));
                        view.setTag(R.id.click_params, depth);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public interface ClickHookHost {

        class WrappedClickListener implements View.OnClickListener {
            public View.OnClickListener delegate;
            /**
             * Weak, so wrapped listeners held by views do not keep the host alive.
             */
            public WeakReference<ClickHookHost> hostRef;

            public WrappedClickListener(View.OnClickListener delegate, ClickHookHost host) {
                this.delegate = delegate;
                this.hostRef = new WeakReference<>(host);
            }

            @Override
            public void onClick(View v) {
                // The original listener always runs.
                if (delegate != null) {
                    delegate.onClick(v);
                }
            }
        }
    }
}
