package com.renletro.storage;

import android.os.Environment;

/**
 * The SDK's folder on external storage; rootDir ends with a separator.
 */
public class StoragePaths {

	public static String rootDir = Environment.getExternalStorageDirectory().getPath() + "/basewinsdk/";
}
