/*
 * A File with helpers that read the name's suffix. The suffix chooses a PNG or JPEG bitmap format,
 * and "min" can be inserted before it.
 */
package com.renlalio.platform;

import android.graphics.Bitmap;

import java.io.File;

public class TP_File extends File{

	private static final long serialVersionUID = -7945550332633622192L;

	public TP_File(String path) {
		super(path);
	}

	public TP_File(File parent, String child) {
		super(parent, child);
	}
	public String getSuffix() {
		// With no dot, lastIndexOf gives -1, so the whole name is returned.
		return getName().substring(getName().lastIndexOf(".")+1);
	}
	public Bitmap.CompressFormat getCompressFormat() {
		String suffix = getSuffix();
		// Case-insensitive; any other suffix, such as "gif", maps to JPEG.
		if (suffix.equalsIgnoreCase("PNG")) {
			return Bitmap.CompressFormat.PNG;
		}else {
			return Bitmap.CompressFormat.JPEG;
		}
	}
	
	/**
	 * "a.png" becomes "amin.png"; the name must contain a dot, because otherwise substring(0, -1)
	 * throws.
	 */
	public String getMinFileName() {
		String suffix = getName().substring(getName().lastIndexOf(".")+1);
		String baseName = getName().substring(0, getName().lastIndexOf("."));
		StringBuffer sb = new StringBuffer();
		sb.append(baseName).append("min.").append(suffix);
		return sb.toString();
	}

}
