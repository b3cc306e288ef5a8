package app.dialog;

import com.torrato.clover.R;

/**
 * The subscription offer shown when a user without a purchase leaves.
 */
public class VipRedeemDialog extends SubscribeDialog {

    public VipRedeemDialog() {
        super(R.layout.dialog_vip_redeem);
    }
}
