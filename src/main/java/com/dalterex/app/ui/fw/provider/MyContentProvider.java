/*
 * Subclasses FileProvider unchanged and publishes its content authority as a constant.
 */
package com.dalterex.app.ui.fw.provider;

import androidx.core.content.FileProvider;

public class MyContentProvider extends FileProvider {

	public static final String CONTENT_AUTHORITY = "com.dalterex.navycrest.provider";
}
