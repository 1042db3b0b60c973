/*
 * Subclass of FileProvider that adds no behavior of its own.
 */
package renmezo.qclassMA.util;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
