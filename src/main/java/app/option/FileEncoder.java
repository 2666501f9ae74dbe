/*
 * Declares how a data object is written to a file under given Options.
 */
package app.option;

import java.io.File;

public interface FileEncoder {
   boolean encode(Object data, File file, Options options);
}
