/*
 * An empty subclass of the support library's FileProvider that adds no behaviour of its own.
 */
package cn.brarerix.utils;

import android.support.v4.content.FileProvider;

public class K12FileProvider extends FileProvider {
}
