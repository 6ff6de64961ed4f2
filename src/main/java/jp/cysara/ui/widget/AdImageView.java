/*
 * Each setImageUrl call starts its own thread, which opens the URL, decodes the stream with
 * BitmapFactory and posts the bitmap to the main looper; after several calls, whichever download
 * finishes last sets the image.
 */
package jp.cysara.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that downloads its image from a URL on a background thread and shows it once
 * decoded.
 */
public class AdImageView extends ImageView
{
	public AdImageView(Context context)
	{
		super(context);
	}

	public void setImageUrl(final String url)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					InputStream in = new URL(url).openStream();
					// decodeStream returns null for data it cannot decode, and
					// setImageBitmap(null) then clears the view; any exception is printed and
					// leaves the view as it was.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Views are only touched on the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							setImageBitmap(bitmap);
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
}
