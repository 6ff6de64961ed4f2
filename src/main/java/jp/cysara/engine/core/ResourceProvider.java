/*
 * AssetLoader implements it. Asset paths are relative to the assets folder, and openInput and
 * openOutput take plain file names, which MapLoader uses as cache keys.
 */
package jp.cysara.engine.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads packaged assets and reads and writes the app's private files.
 */
public interface ResourceProvider {

    public InputStream open(String assetPath) throws IOException;

    public String[] listFiles(String dir) throws IOException;

    public FileOutputStream openOutput(String name) throws FileNotFoundException;

    public FileInputStream openInput(String name) throws FileNotFoundException;

}
