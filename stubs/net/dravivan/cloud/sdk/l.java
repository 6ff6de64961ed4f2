// Stand-in for the AppC cloud SDK's entry class (net.dravivan.cloud.sdk.l): a() starts it; its
// field b prepares (b.a()) and shows (b.b()) a cut-in, here a plain dialog with a coloured box and
// a close button.
package net.dravivan.cloud.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class l {
    public final CutIn b;

    public l(Activity activity) {
        this.b = new CutIn(activity);
    }

    public l a() {
        return this;
    }

    public static class CutIn {
        final Activity activity;
        public Dialog dialog;

        CutIn(Activity activity) {
            this.activity = activity;
        }

        /** Prepares the cut-in. */
        public void a() {
            dialog = new Dialog(activity);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView ad = new TextView(activity);
            ad.setText("AppC");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0, 120, 200));
            layout.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
            Button close = new Button(activity);
            close.setText("关闭");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layout.addView(close);
            dialog.setContentView(layout);
        }

        /** Shows the cut-in, preparing it first if that was not done. */
        public void b() {
            if (dialog == null) {
                a();
            }
            dialog.show();
        }
    }
}
