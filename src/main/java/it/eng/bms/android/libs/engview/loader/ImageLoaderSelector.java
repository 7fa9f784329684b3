/*
 * Turns an integer loader id into one of three image loaders, falling back to the lazy loader.
 */
package it.eng.bms.android.libs.engview.loader;

import android.content.Context;

public class ImageLoaderSelector {
	
    public static enum IMAGELOADER {
        
        /**
         * Ids are explicit and differ from declaration order: 0 is LRU, 1 is lazy, 2 is cache.
         */
        LAZY_IMAGE_LOADER(1),
        LRU_IMAGE_LOADER(0),
        CACHE_IMAGE_LOADER(2);
        
        private int mIntValue;
        
        IMAGELOADER(int intValue) {
			mIntValue = intValue;
		}
   
        int getIntValue() {
            return mIntValue;
        }

        /**
         * Linear search over the constants; an unknown id such as 5 returns the lazy default
         * instead of failing.
         */
        static IMAGELOADER mapIntToValue(final int modeInt) {
            for (IMAGELOADER value : IMAGELOADER.values()){
                if (modeInt == value.getIntValue()) {
                    return value;
                }
            }
            return getDefaultMode();
        }

        static IMAGELOADER getDefaultMode() {
            return LAZY_IMAGE_LOADER;
        }
        
    }	
	
    @SuppressWarnings("static-access")
	public ImageLoader getLoader(int loaderId, Context context, ImageLoader.OnLoadingImageListener listener) {
		// The LRU and cache branches return instances created on their first call, so later
		// context and listener arguments are not used by them.
		switch (IMAGELOADER.mapIntToValue(loaderId)) {
		case LAZY_IMAGE_LOADER:
			return LazyImageLoader.getLoader(context, listener);
		case LRU_IMAGE_LOADER:
			return LRUImageLoader.getLoader(context, listener);
		case CACHE_IMAGE_LOADER:
			return  CacheImageLoader.getLoader(context, listener);
		default:
			return LazyImageLoader.getLoader(context, listener);
		}
	}
}
