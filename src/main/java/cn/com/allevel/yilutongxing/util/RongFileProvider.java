/*
 * A second empty FileProvider subclass, registrable separately from MyFileProvider.
 */
package cn.com.allevel.yilutongxing.util;

import android.support.v4.content.FileProvider;

public class RongFileProvider extends FileProvider {
}
