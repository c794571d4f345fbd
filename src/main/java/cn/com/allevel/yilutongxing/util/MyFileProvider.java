/*
 * An empty FileProvider subclass, usable as its own registered provider class.
 */
package cn.com.allevel.yilutongxing.util;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
