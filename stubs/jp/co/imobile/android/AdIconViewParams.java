// Stand-in for the i-mobile SDK's AdIconViewParams: the layout width of an icon row.
package jp.co.imobile.android;

import android.content.Context;

public class AdIconViewParams {
    int layoutWidth;

    public AdIconViewParams(Context context) {
    }

    public void setAdIconViewLayoutWidth(int width, boolean fixed) {
        this.layoutWidth = width;
    }
}
