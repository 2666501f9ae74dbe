/*
 * Checks a user-entered export file name and returns a localized error message, or null when the
 * name passes. The checks run in order (empty name, required ending, restricted characters in the
 * part before the ending, then path resolution), and the first failure decides which message is
 * returned.
 */
package com.zalrano.hydrocoach.util;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /**
     * For example, "export.csv" with the ending ".csv" strips to "export", passes every check and
     * returns null.
     */
    public static String isFilenameValid(Context context, String fileNameOverwrite,String filename, String expectedEnding) {
        String errorMessage = null;

        // A null or empty name returns at once, before endsWith could be called on it.
        if(TextUtils.isEmpty(filename)){
            return context.getString(R.string.err_filename_cant_be_empty);
        }

        // it must have exactly the expected ending
        if(!filename.endsWith(expectedEnding))
        { errorMessage = context.getString(R.string.err_filename_invalid_ending);}
        else
        {
            // strip of the ending
            String filenameRaw = filename.substring(0, filename.length() - expectedEnding.length());
            LOGD("Filename",filenameRaw);

            // Because "." is in the set, "my.data.csv" fails here, since its stripped part
            // "my.data" still contains a dot; "/" and ":" likewise reject anything written as a
            // path.
            if (filenameRaw.contains("[")
                    || filenameRaw.contains("]")
                    || filenameRaw.contains("@")
                    || filenameRaw.contains("!")
                    || filenameRaw.contains("$")
                    || filenameRaw.contains("&")
                    || filenameRaw.contains("'")
                    || filenameRaw.contains("+")
                    || filenameRaw.contains(",")
                    || filenameRaw.contains(";")
                    || filenameRaw.contains("=")
                    || filenameRaw.contains(".")
                    || filenameRaw.contains("~")
                    || filenameRaw.contains(":")
                    || filenameRaw.contains("/")
                    || filenameRaw.contains("?")
                    || filenameRaw.contains("#")) {
                // the name contains restricted uri characters
                errorMessage =
                        context.getString(R.string.err_filename_restricted_uri_characters);
            } else {
                // last one: make sure that the path can be resolved
                File csvFile = new File(filename); // get file with path
                // getCanonicalPath resolves the name relative to the process's working directory;
                // if it throws IOException, the method returns the same message it uses for an
                // invalid ending.
                try {
                    csvFile.getCanonicalPath();
                } catch (IOException e) {
                    // cant save file here
                    errorMessage = context.getString(R.string.err_filename_invalid_ending);
                }
            }
        }

        // A null result means every check passed.
        return errorMessage;
    }

}
