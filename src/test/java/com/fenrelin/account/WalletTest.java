/*
 * Covers the wallet screen: starting balance, preset amounts and amount validation. It also covers
 * a top-up left unpaid versus one completed under paid, and a rotation while a top-up request is
 * pending. Each test signs in its own phone number.
 */
package com.fenrelin.account;

import android.app.Activity;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.wallet.WalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class WalletTest extends AccountBase {

    @Test
    public void topUpWithPresetAmountEndsUnpaid() throws Exception {
        StartApp.signIn("55520001", "Rider");
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        StartApp.settle(2000);
        TextView balance = wallet.findViewById(R.id.tv_rate);
        assertEquals("KWD 0.0", balance.getText().toString());
        RecyclerView presets = wallet.findViewById(R.id.rv_amount);
        // The second preset, at index 1, must fill the amount field with 10.
        presets.getChildAt(1).performClick();
        assertEquals("10", ((EditText) wallet.findViewById(R.id.edt_amt)).getText().toString());
        wallet.findViewById(R.id.cv_ok).performClick();
        StartApp.settle(2000);
        // The payment page is visited outside paid, so the top-up stays unpaid: the failure
        // message shows and the balance keeps KWD 0.0.
        browse(wallet);
        StartApp.settle(1000);
        assertEquals(wallet.getString(R.string.info_payment_failed), dialog(wallet));
        assertEquals("KWD 0.0", balance.getText().toString());
    }

    @Test
    public void amountRulesAndAPaidTopUpReloadsBalanceAndHistory() throws Exception {
        StartApp.signIn("55520002", "Rider");
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        StartApp.settle(2000);
        EditText amount = wallet.findViewById(R.id.edt_amt);
        // Empty, zero and a fractional amount each bring up the same info_wallet dialog, checked
        // without waiting.
        for (String bad : new String[]{"", "0", "2.5"}) {
            amount.setText(bad);
            wallet.findViewById(R.id.cv_ok).performClick();
            assertEquals(wallet.getString(R.string.info_wallet), dialog(wallet));
        }
        amount.setText("25");
        wallet.findViewById(R.id.cv_ok).performClick();
        StartApp.settle(2000);
        // Completing the payment of 25 must reload both the balance, to KWD 25.0, and the history,
        // to exactly one entry.
        paid(() -> browse(wallet));
        StartApp.settle(1000);
        assertEquals(wallet.getString(R.string.info_payment_sucess), dialog(wallet));
        assertEquals("KWD 25.0", ((TextView) wallet.findViewById(R.id.tv_rate)).getText().toString());
        RecyclerView history = wallet.findViewById(R.id.rv_his);
        assertEquals(1, history.getAdapter().getItemCount());
        // The bottom sheet is opened and settled before the row's status is read; that status must
        // say Paid.
        wallet.findViewById(R.id.lay_ln_bottom_sheet).performClick();
        StartApp.settle(1000);
        assertEquals("Paid", ((TextView) history.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void rotatingWhileALongAmountIsSentShowsThePaymentPage() throws Exception {
        StartApp.signIn("55520003", "Rider");
        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class).setup();
        StartApp.settle(2000);
        ((EditText) wallet.get().findViewById(R.id.edt_amt)).setText("12345678901");
        // An 11-digit amount is submitted and the screen recreated before the reply; the pending
        // dialog must belong to the new instance, and the ll_knet layout must show once the reply
        // lands.
        wallet.get().findViewById(R.id.cv_ok).performClick();
        wallet.recreate();
        assertSame(wallet.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        StartApp.settle(2000);
        assertEquals(View.VISIBLE, wallet.get().findViewById(R.id.ll_knet).getVisibility());
    }
}
