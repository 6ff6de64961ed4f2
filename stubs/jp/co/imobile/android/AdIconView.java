// Stand-in for the i-mobile SDK's AdIconView: a row of plain coloured icon boxes, as many as asked
// for, across the width the params give. start() shows the icons' words.
package jp.co.imobile.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdIconView extends LinearLayout {
    AdIconView(Activity activity) {
        super(activity);
    }

    public static AdIconView create(Activity activity, int publisherId, int mediaId, int count,
            AdIconViewParams params) {
        AdIconView view = new AdIconView(activity);
        view.setLayoutParams(new LinearLayout.LayoutParams(params.layoutWidth,
                LinearLayout.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < count; i++) {
            TextView icon = new TextView(activity);
            icon.setBackgroundColor(Color.rgb(200, 30, 90));
            icon.setTextColor(Color.WHITE);
            icon.setGravity(Gravity.CENTER);
            view.addView(icon, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        return view;
    }

    public void start() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText("i-mobile " + (i + 1));
        }
    }
}
