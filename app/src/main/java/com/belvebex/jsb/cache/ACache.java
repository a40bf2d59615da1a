/*
 * Keeps JSON objects as files under the app's cache dir, with one shared instance for each folder
 * path. get creates an instance or reuses the one in the static map. put writes a value's UTF-8
 * text to the file for its key, and getAsJSONObject reads that whole file back and parses it. Both
 * are synchronized on the instance, so reads and writes through it do not interleave.
 */
package com.belvebex.jsb.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Values kept on disk in the app's cache dir (folder ACache), one file a key.
 */
public class ACache {

	/**
	 * Keyed by absolute path, so every Context that resolves to the same cache dir shares one
	 * instance and its lock.
	 */
	private static final Map<String, ACache> instances = new HashMap<String, ACache>();
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	public synchronized void put(String key, JSONObject value) {
		try {
			OutputStream out = new FileOutputStream(file(key));
			out.write(value.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The stored object, or null. */
	public synchronized JSONObject getAsJSONObject(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			// The buffer is sized from the file length, and the loop reads until the buffer is
			// full or the stream ends.
			byte[] bytes = new byte[(int) file.length()];
			for (int off = 0, n; off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0; off += n) {
			}
			in.close();
			return new JSONObject(new String(bytes, "UTF-8"));
		} catch (IOException e) {
			// An I/O failure and a parse failure both give null, just like a missing key.
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	private File file(String key) {
		// The file name is the key's hashCode, so keys with equal hashes (for example "Aa" and
		// "BB", both 2112) use one file, and the later put replaces the earlier value.
		return new File(dir, String.valueOf(key.hashCode()));
	}
}
