/*
 * Contract for loaders that show a URL's image in a view, optionally switching a view switcher as
 * well.
 */
package it.eng.bms.android.libs.engview.loader;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Interface for asynchronous image loader
 *
 */
public interface ImageLoader {
	public void displayImage(String url, Context context, ImageView image);
	public void displayImage(String url, Context context, ImageView image, ViewSwitcher switcher);
	public interface OnLoadingImageListener {
		/**
		 * Supplies the placeholder resource that is set while an image is missing or its URL is
		 * null.
		 */
		public int getDefaultResource();
		public void onLoadingImage();
	}
	
}
