/*
 * Callback a content source uses to report that its data has changed.
 */
package com.teltario.ephoto.data;

public interface ContentListener {
	public void onContentDirty();
}
