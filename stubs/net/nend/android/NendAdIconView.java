// Stand-in for the nend SDK's NendAdIconView: one icon, a plain coloured box whose title the
// NendAdIconLoader stand-in sets.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdIconView extends TextView {

    public NendAdIconView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 140, 0));
        setGravity(Gravity.CENTER);
    }

    /**
     * Recolours this box's own text, not a title under an icon image.
     */
    public void setTitleColor(int color) {
        setTextColor(color);
    }
}
