/*
 * Shows a subscription offer whose layout a subclass picks through the int constructor. Whatever
 * layout is used must contain R.id.button and R.id.close, because onCreateView wires both to
 * onClick.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ui.dialog.BaseDialogFragment;

import com.torrato.clover.R;
import com.torrato.clover.pay.PayContentActivity;

/**
 * Offers the subscription: its button asks billing for it, as the paywall does, and closes.
 */
public class SubscribeDialog extends BaseDialogFragment {

    public SubscribeDialog() {
        this(R.layout.dialog_subscribe);
    }

    public SubscribeDialog(int layoutId) {
        super(layoutId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.button).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the main button starts the purchase query, for the hosting activity. Every tap, the
        // close button included, then dismisses the dialog.
        if (v.getId() == R.id.button) {
            PayContentActivity.queryPurchases(getActivity(), "com.clovercamera", null);
        }
        dismissSafely();
    }
}
