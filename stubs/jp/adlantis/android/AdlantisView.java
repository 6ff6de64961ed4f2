// Stand-in for the AD Lantis SDK's AdlantisView: a plain coloured banner box that shows its
// publisher id.
package jp.adlantis.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdlantisView extends TextView {
    public AdlantisView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(230, 180, 0));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public void setPublisherID(String publisherId) {
        setText("Adlantis " + publisherId);
    }
}
