/*
 * Base dialog fragment that inflates a layout chosen at construction or by a subclass, shows a
 * centered wrap-content window on start, and closes itself when a button is clicked. Configuration
 * fields are written to the saved-state Bundle and read back in onCreate, so they survive
 * recreation. Actions queued through runWhenResumed run in order on the next onResume, which lets
 * dismissSafely put off closing until the fragment is resumed. Subclasses change behavior through
 * overridable hooks for the default layout, theme, animation, keep-open choice and window layout
 * params.
 */
package ui.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import app.lorvinia.ActivityTracker;

import com.torrato.clover.R;
import com.torrato.clover.app.CloverApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 弹出框代理 BaseDialogFragment
 */
@SuppressLint("ValidFragment")
public class BaseDialogFragment extends DialogFragment implements OnClickListener {

    /**
     * Inflated in onCreateView; a 0 passed to configure falls back to getDefaultLayoutId, which
     * returns 0 here, so a subclass or caller must supply a real layout id.
     */
    public int layoutId;

    public ArrayList<String> listItems;
    public ArrayList<Integer> idList;
    public ArrayList<Integer> selectedIds;

    /**
     * True from onCreateView until onDestroyView.
     */
    public boolean viewCreated;

    public boolean showCloseButton = false;

    public int leftButtonId = 0;

    public int rightButtonId = 0;

    public int backgroundId = 0;
    public int buttonId = 0;

    /**
     * Only checked for null in onClick: while it is null, button clicks never dismiss the dialog.
     */
    public List<Button> buttons;

    public List<DialogInterface.OnDismissListener> dismissListeners;

    /**
     * Runnables deferred by runWhenResumed; kept only in memory and not written to the saved
     * state.
     */
    public LinkedList<Runnable> pendingActions = new LinkedList<Runnable>();

    public BaseDialogFragment() {
        // configure runs inside the constructor, so overrides of getDefaultLayoutId and
        // getDefaultThemeId execute before subclass fields are initialized.
        this(0);
    }

    public BaseDialogFragment(int layoutId) {
        configure(layoutId, 0);
    }

    public void runWhenResumed(Runnable r) {
        // Runs r at once when resumed; otherwise it waits in pendingActions until the next
        // onResume.
        if (isResumed()) {
            r.run();

        } else {
            pendingActions.add(r);
        }
    }

    public void addOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dismissListeners == null) {
            dismissListeners = new ArrayList<DialogInterface.OnDismissListener>();
        }

        // The list is created even for a null listener, but nulls are never stored, so onDismiss
        // never calls a null entry.
        if (listener != null) {
            dismissListeners.add(listener);
        }
    }

    /**
     * 在 onResume 之后安全地关闭窗口
     */
    public void dismissSafely() {
        runWhenResumed(new Runnable() {
            @Override
            public void run() {
                // Checked when the deferred action finally runs, because the fragment may have
                // been detached or removed while it waited.
                if (!isDetached() && !isRemoving() && getFragmentManager() != null) {
                    // The state-loss variant does not throw when the host has already saved its
                    // state.
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * 点击按钮之后是否保持窗口打开，默认关闭
     */
    public boolean isKeepOpen() {
        // Subclasses return true to keep the dialog open after a button click.
        return false;
    }

    public void markViewCreated() {
        if(viewCreated) {
            return;
        }

        viewCreated = true;
    }

    public int getScreenWidth() {
        // Goes through the application context, so the result does not depend on which activity
        // hosts the dialog.
        WindowManager windowManager = (WindowManager) CloverApplication.instance.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    public boolean showInCurrentActivity() {
        // Shows on the top activity from ActivityTracker with an empty tag; returns false in the
        // same cases as showIfNotVisible.
        return showIfNotVisible(ActivityTracker.instance.getTopActivity(), "");
    }

    @Override
    public void onClick(View v) {
        // Only Button views count; clicks from any other view are ignored.
        if (!(v instanceof Button)) {
            return;
        }

        if (buttons == null) {
            return;
        }

        // Subclasses keep the dialog open by overriding isKeepOpen.
        if (isKeepOpen()) {
            return;
        }

        // 关闭窗口
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores what onSaveInstanceState wrote; a saved layout id of 0 keeps the one set by
        // configure.
        if (savedInstanceState != null) {
            int id = savedInstanceState.getInt("resid");
            if (id != 0) {
                this.layoutId = id;
            }

            showCloseButton = savedInstanceState.getBoolean("closebtn");

            leftButtonId = savedInstanceState.getInt("leftbtnid");
            rightButtonId = savedInstanceState.getInt("rightbtnid");
            backgroundId = savedInstanceState.getInt("bgid");
            buttonId = savedInstanceState.getInt("btnid");

            listItems = savedInstanceState.getStringArrayList("list");
            // These keys must match those in onSaveInstanceState exactly, including hehe.
            idList = savedInstanceState.getIntegerArrayList("hehe");
            selectedIds = savedInstanceState.getIntegerArrayList("ids");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Removes a leftover view with id root from the container before inflating, so recreating
        // the view does not add a second copy.
        if (container != null) {
            View oldView = container.findViewById(R.id.root);
            if (oldView != null) {
                container.removeView(oldView);
            }
        }

        // attachToRoot is false because the fragment framework adds the returned view itself.
        View root = inflater.inflate(layoutId, container, false);

        markViewCreated();

        return root;
    }

    public void configure(int layoutId, int styleId) {
        if (layoutId != 0) {
            this.layoutId = layoutId;

        } else {
            this.layoutId = getDefaultLayoutId();
        }

        // Every configure call makes the dialog cancelable again.
        setCancelable(true);

        // For example, configure(someLayout, 0) uses getDefaultThemeId, which is BaseDialogTheme
        // unless a subclass overrides it.
        if (styleId == 0) {
            // 默认样式
            setStyle(STYLE_NORMAL, getDefaultThemeId());

        } else {
            setStyle(STYLE_NORMAL, styleId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        viewCreated = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Listeners run after the superclass has handled the dismissal, in the order they were
        // added.
        super.onDismiss(dialog);

        if (dismissListeners == null) {
            return;
        }

        for (OnDismissListener listener : dismissListeners) {
            listener.onDismiss(dialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Drains pendingActions oldest first; each action runs once and is removed.
        while (true) {
            Runnable runnable = pendingActions.poll();
            if (runnable != null) {
                runnable.run();

            } else {
                return;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The list fields may be null, and the Bundle then stores null, which onCreate reads back
        // as null.
        savedInstanceState.putInt("resid", layoutId);
        savedInstanceState.putBoolean("closebtn", showCloseButton);
        savedInstanceState.putInt("leftbtnid", leftButtonId);
        savedInstanceState.putInt("rightbtnid", rightButtonId);
        savedInstanceState.putInt("bgid", backgroundId);
        savedInstanceState.putInt("btnid", buttonId);
        savedInstanceState.putStringArrayList("list", listItems);
        savedInstanceState.putIntegerArrayList("hehe", idList);
        savedInstanceState.putIntegerArrayList("ids", selectedIds);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onStart() {
        // Window attributes are set before super.onStart, which shows the dialog, so the first
        // frame already has the final size and gravity.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            LayoutParams params = window.getAttributes();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            // adjustLayoutParams runs after these defaults, so subclasses can override width,
            // height or gravity.
            params.gravity = Gravity.CENTER;

            adjustLayoutParams(params);

            window.setAttributes(params);
            window.setWindowAnimations(getAnimationStyle());
        }

        super.onStart();
    }

    public int getDefaultLayoutId() {
        return 0;
    }

    public int getDefaultThemeId() {
        return R.style.BaseDialogTheme;
    }

    public int getAnimationStyle() {
        return R.style.BaseDialogAnimationFade;
    }

    /**
     * Hook for subclasses to change window size, gravity or position before the params are
     * applied.
     */
    public void adjustLayoutParams(LayoutParams params) {
        // 子类重载
    }

    /**
     * Returns false if act is not a FragmentActivity, if the dialog is already visible, or if show
     * throws. Exceptions from show are swallowed.
     */
    public boolean showIfNotVisible(Activity act, String tag) {
        // The cast below needs a FragmentActivity; a null act also fails this check.
        if (!(act instanceof FragmentActivity)) {
            return false;
        }

        FragmentManager fm = ((FragmentActivity) act).getSupportFragmentManager();

        try {
            if (!isVisible()) {
                // show commits a fragment transaction, which can throw once the activity has saved
                // its state; that case ends in the catch and returns false.
                show(fm, tag);
                return true;
            }
        } catch (Exception e) {
            // 显示失败时忽略异常
        }

        return false;
    }

}
