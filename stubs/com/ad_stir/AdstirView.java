// Stand-in for the AdStir SDK's AdstirView: a plain coloured banner box with a word in it.
package com.ad_stir;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdstirView extends TextView {
    public AdstirView(Activity activity, String mediaId, int spot) {
        super(activity);
        setBackgroundColor(Color.rgb(120, 60, 180));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("AdStir " + spot);
    }
}
