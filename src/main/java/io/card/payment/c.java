/*
 * A Runnable bound to one CardIOActivity. When run, it changes the activity's window flags and
 * starts DataEntryActivity for a result, passing any pending scan result along with the activity's
 * own intent extras.
 */
package io.card.payment;

import android.content.Intent;

final class c implements Runnable {
    private CardIOActivity activity;

    c(CardIOActivity parent) {
        this.activity = parent;
    }

    @Override
    public final void run() {
        String tag = CardIOActivity.c;
        this.activity.getWindow().clearFlags(1024);
        this.activity.getWindow().addFlags(512);
        Intent intent = new Intent(this.activity, DataEntryActivity.class);
        if (this.activity.g != null) {
            this.activity.g.c();
            if (CardIOActivity.a != null && !CardIOActivity.a.isRecycled()) {
                CardIOActivity.a.recycle();
            }

            CardIOActivity.a = this.activity.g.b();
        }

        if (this.activity.j != null) {
            intent.putExtra("io.card.payment.scanResult", this.activity.j);
            // The pending result is cleared after it is attached, so a later run does not send it
            // again.
            this.activity.j = null;
        }

        // Extras are copied after the scan result, so a same-named extra in the launching intent
        // would replace it.
        intent.putExtras(this.activity.getIntent());
        intent.addFlags(1082195968);
        this.activity.startActivityForResult(intent, CardIOActivity.f);
    }
}
