/*
 * Unpacks a zip file into a folder on a background thread and returns the number of bytes written.
 * Each entry is checked against the folder's canonical path, directories are created, and files
 * that already exist are kept unless replaceAll is set. An IOException stops the unpacking and is
 * logged, and the count so far is still returned.
 */
package com.belvebex.jsb.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip into a folder in the background; replaceAll overwrites files already there.
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

	private final File input;
	private final File output;
	private final boolean replaceAll;

	public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
		this.input = new File(in);
		this.output = new File(out);
		this.replaceAll = replaceAll;
	}

	@Override
	protected Long doInBackground(Void... params) {
		long written = 0;
		try {
			ZipFile zip = new ZipFile(input);
			// The trailing separator makes a sibling folder such as "out2" fail the prefix test
			// for "out".
			String root = output.getCanonicalPath() + File.separator;
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File file = new File(output, entry.getName());
				// Entries whose names resolve outside the output folder, e.g. through "../" parts,
				// are skipped and not written.
				if (!file.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Without replaceAll a file already there is kept, and its bytes are not counted.
				if (file.exists() && !replaceAll) {
					continue;
				}
				// Some zips list files without their folder entries, so the parent is made here.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					written += n;
				}
				out.close();
				in.close();
			}
			zip.close();
		} catch (IOException e) {
			Log.e("ZipExtractorTask", "unzip " + input, e);
		}
		// Bytes of file data written, not the zip size; 0 when the zip could not be opened.
		return written;
	}
}
