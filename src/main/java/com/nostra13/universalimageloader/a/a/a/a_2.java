/*
 * A file-backed image store keyed by URI: a name generator turns each key into a file in the
 * primary directory, or in the reserve directory when the primary can't be created. Both save
 * methods write to a sibling ".tmp" file first and rename it onto the target only after a
 * successful write. On any failure they delete the temp file, so an incomplete write does not
 * replace the existing target.
 */
package com.nostra13.universalimageloader.a.a.a;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.c.c_2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class a_2 implements com.nostra13.universalimageloader.a.a.a_2 {
	public static final Bitmap.CompressFormat a = Bitmap.CompressFormat.PNG;

	protected final File b;
	protected final File c;
	protected final com.nostra13.universalimageloader.a.a.b.a_2 d;

	/**
	 * Buffer size in bytes, used both for the output stream and for the stream copy; 32768 is 32
	 * KB.
	 */
	protected int e = 32768;
	protected Bitmap.CompressFormat f = a;
	/**
	 * Quality passed to Bitmap.compress, from 0 to 100; the default PNG format is lossless and
	 * ignores it.
	 */
	protected int g = 100;

	/**
	 * reserveCacheDir may be null, and then only the primary directory is used.
	 */
	public a_2(File cacheDir, File reserveCacheDir, com.nostra13.universalimageloader.a.a.b.a_2 fileNameGenerator) {
		if (cacheDir == null) {
			throw new IllegalArgumentException("cacheDir argument must be not null");
		}
		if (fileNameGenerator == null) {
			throw new IllegalArgumentException("fileNameGenerator argument must be not null");
		}

		this.b = cacheDir;
		this.c = reserveCacheDir;
		this.d = fileNameGenerator;
	}

	@Override
	public File get(String imageUri) {
		return a(imageUri);
	}

	@Override
	public boolean a(String imageUri, InputStream imageStream, c_2.a_2 listener) throws IOException {
		File imageFile = a(imageUri);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		boolean loaded = false;
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), e);
			try {
				loaded = c_2.a(imageStream, os, listener, e);
			} finally {
				c_2.a(os);
			}
		} finally {
			// A failed rename counts as a failed save, so the temp file is deleted below and false
			// is returned.
			if (loaded && !tmpFile.renameTo(imageFile)) {
				loaded = false;
			}
			if (!loaded) {
				tmpFile.delete();
			}
		}
		return loaded;
	}

	@Override
	public boolean a(String imageUri, Bitmap bitmap) throws FileNotFoundException {
		File imageFile = a(imageUri);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), e);
		boolean savedSuccessfully = false;
		try {
			savedSuccessfully = bitmap.compress(f, g, os);
		} finally {
			c_2.a(os);
			if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
				savedSuccessfully = false;
			}
			if (!savedSuccessfully) {
				tmpFile.delete();
			}
		}
		// The bitmap is recycled even when saving fails, so callers must not use it after this
		// call.
		bitmap.recycle();
		return savedSuccessfully;
	}

	/** Maps the key to a file in the cache directory, falling back to the reserve directory. */
	protected File a(String imageUri) {
		String fileName = d.a(imageUri);
		File dir = b;
		// Falls back only when the primary directory is missing and cannot be created; if the
		// reserve also can't be made, the primary path is still returned.
		if (!b.exists() && !b.mkdirs()) {
			if (c != null && (c.exists() || c.mkdirs())) {
				dir = c;
			}
		}
		return new File(dir, fileName);
	}
}
