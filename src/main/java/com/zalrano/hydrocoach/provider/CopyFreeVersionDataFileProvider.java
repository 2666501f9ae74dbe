/*
 * Serves this app's database files and preference snapshots to other processes through a
 * ContentProvider. A query whose last path segment is "db_paths" lists database names ending in
 * "hydrocoach.db". A query with "shared_pref_paths" first writes each matching preference set into
 * the files directory as a serialized map, then returns the written paths. openFile hands out a
 * descriptor for one such file by name, so a preference file can only be opened after that query
 * has written it. Insert, delete and update are refused.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class CopyFreeVersionDataFileProvider extends ContentProvider {
    /**
     * Set once in onCreate; every other method reads directories and preferences through it.
     */
    private Context appContext;

    @Override
    public boolean onCreate() {
        appContext = getContext();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        if (uri == null) {
            throw new FileNotFoundException();
        }

        // Only the last segment picks the file, so any leading segments in the URI play no part.
        String fileName = uri.getLastPathSegment();

        File file = null;
        File baseDir = null;

        // Names ending in "hydrocoach.db" resolve under the database directory and names ending in
        // ".xml" under the files directory. Any other name leaves file null and ends in
        // FileNotFoundException below.
        if (fileName.endsWith("hydrocoach.db")) {
            file = appContext.getDatabasePath(fileName);
            baseDir = appContext.getDatabasePath("hydrocoach.db").getParentFile();
        } else if (fileName.endsWith(".xml")) {
            file = new File(appContext.getFilesDir().getAbsolutePath(), fileName);
            baseDir = appContext.getFilesDir();
        }

        // A resolved file must lie strictly inside its directory, compared on canonical paths.
        if (file != null && (baseDir == null || !isWithin(baseDir, file))) {
            throw new FileNotFoundException(uri.getPath());
        }

        if (file != null) {
            new StringBuilder("file.path: ").append(file.getAbsolutePath());
        }

        if (file == null || !file.exists()) {
            throw new FileNotFoundException(file != null ? file.getAbsolutePath() : uri.getPath());
        }

        // Opened read-only unless the requested mode asks for write access.
        int openMode = (mode != null && mode.indexOf('w') < 0)
                ? ParcelFileDescriptor.MODE_READ_ONLY : ParcelFileDescriptor.MODE_READ_WRITE;
        // A null mode does not count as read-only, so it yields MODE_READ_WRITE.
        return ParcelFileDescriptor.open(file, openMode);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test, so "files/../x.xml"
     * fails. Appending the separator stops a sibling such as "files2" from matching "files", and
     * the base directory itself never counts as inside it. An IOException while resolving counts
     * as outside.
     */
    private static boolean isWithin(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;

        if (uri != null) {
            // Any other segment, or a null URI, returns a null cursor.
            if (uri.getLastPathSegment().equals("db_paths")) {
                MatrixCursor matrixCursor = new MatrixCursor(new String[]{"path"});
                cursor = matrixCursor;

                // databaseList yields bare names rather than full paths, so these rows carry names
                // only.
                String[] databases = appContext.databaseList();

                for (String dbName : databases) {
                    if (dbName.endsWith("hydrocoach.db")) {
                        matrixCursor.addRow(new Object[]{dbName});
                    }
                }
            } else if (uri.getLastPathSegment().equals("shared_pref_paths")) {
                MatrixCursor matrixCursor = new MatrixCursor(new String[]{"path"});
                cursor = matrixCursor;

                String[] databases = appContext.databaseList();

                for (String dbPath : databases) {
                    if (dbPath.endsWith("hydrocoach.db")) {
                        // Worked example: "a_hydrocoach.db" becomes "a_.xml", and
                        // saveSharedPreferences then reads the preference set named "a_".
                        String prefPath = (new File(dbPath)).getName().replace("hydrocoach.db", ".xml");
                        // The row is added whether or not the write that follows succeeds, because
                        // its boolean result is ignored.
                        matrixCursor.addRow(new Object[]{appContext.getFilesDir() + "/" + prefPath});
                        saveSharedPreferences(appContext, prefPath);
                    }
                }

                // The default preferences row and snapshot are added even when no database name
                // matches.
                matrixCursor.addRow(new Object[]{appContext.getFilesDir() + "/hydrocoach_default_preferences.xml"});
                saveSharedPreferences(appContext, "hydrocoach_default_preferences.xml");
            }
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the same wildcard type.
        return "application/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    // Writes the preference values as a serialized map into the files directory.
    private boolean saveSharedPreferences(Context context, String fileName) {
        // The file written here holds Java serialization output, not XML, and each query
        // overwrites it.
        ObjectOutputStream output = null;
        boolean success = false;

        try {
            output = new ObjectOutputStream(new FileOutputStream(appContext.getFilesDir() + "/" + fileName));

            SharedPreferences prefs;
            // Only the exact default file name maps to the default preferences; any other name
            // opens the set named by dropping ".xml".
            if (fileName.equals("hydrocoach_default_preferences.xml")) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                prefs = context.getSharedPreferences(fileName.replace(".xml", ""), Context.MODE_PRIVATE);
            }

            output.writeObject(prefs.getAll());
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success;
    }
}
