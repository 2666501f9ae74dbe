/*
 * Adds a size query, based on Options, to a file encoder.
 */
package app.option;

public interface SizedFileEncoder extends FileEncoder {
   int getSize(Options options);
}
