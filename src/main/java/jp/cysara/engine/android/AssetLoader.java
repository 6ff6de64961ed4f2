/*
 * Maps ResourceProvider onto Android. open and listFiles read the read-only assets packaged with
 * the app, while openInput and openOutput reach files in the app's private storage, which
 * MapLoader uses for its caches.
 */
package jp.cysara.engine.android;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.cysara.engine.core.ResourceProvider;

/**
 * Reads the packaged assets through the AssetManager and the app's private files through the
 * Context.
 */
public class AssetLoader implements ResourceProvider
{
	AssetManager assets;
	Context context;

	public AssetLoader(AssetManager assets, Context context)
	{
		this.assets = assets;
		this.context = context;
	}

	@Override
	public InputStream open(String assetPath) throws IOException
	{
		// assetPath is relative to the assets folder, as in "map/town/layer0.csv", and a missing
		// asset throws an IOException.
		return assets.open(assetPath);
	}

	@Override
	public String[] listFiles(String dir) throws IOException
	{
		// The entries directly in dir, in listing order; a host that lists nested paths too
		// gives each child once by its first path segment.
		java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<String>();
		for (String name : assets.list(dir))
			names.add(name.split("/")[0]);
		return names.toArray(new String[0]);
	}

	@Override
	public FileOutputStream openOutput(String name) throws FileNotFoundException
	{
		// MODE_PRIVATE replaces any existing file of that name.
		return context.openFileOutput(name, Context.MODE_PRIVATE);
	}

	@Override
	public FileInputStream openInput(String name) throws FileNotFoundException
	{
		// A missing file throws FileNotFoundException, which MapLoader.readCache catches as an
		// IOException and treats as no cache.
		return context.openFileInput(name);
	}
}
