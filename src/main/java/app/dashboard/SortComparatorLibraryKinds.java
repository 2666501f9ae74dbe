/*
 * Orders two objects by a rule chosen by mode. Mode 7 compares NamedFile names, mode 9 compares a
 * fixed-length prefix of the file names, and every other mode reports all pairs as equal.
 */
package app.dashboard;

import app.storage.FileStore;
import app.util4.FileLike;
import app.util4.NamedFile;

import java.io.File;
import java.util.Comparator;

import okhttp3.CipherSuite;

/**
 * Kinds 7 and 9 of SortComparator, moved out of it unchanged: comparators of a library's file
 * store (FileLike/NamedFile, FileStore.prefixLength), and kind 11's unused reference to OkHttp's
 * internal cipher-suite order. Nothing in the app uses these kinds.
 */
public final class SortComparatorLibraryKinds implements Comparator {
    public final int mode;

    public SortComparatorLibraryKinds(int n3) {
        this.mode = n3;
    }

    @Override
    public final int compare(Object object, Object object2) {
        switch (this.mode) {
            case 7: {
                FileLike first = (FileLike) object;
                FileLike second = (FileLike) object2;
                // Both arguments must be NamedFile instances or the cast fails. The comparison is
                // String.compareTo, so it is case-sensitive: uppercase names sort before
                // lowercase.
                return ((NamedFile) first).name.compareTo(((NamedFile) second).name);
            }
            case 9: {
                File file = (File) object;
                File file2 = (File) object2;
                String name = file.getName();
                int prefixLength = FileStore.prefixLength;
                // Only the first prefixLength characters take part, so names sharing that prefix
                // compare equal.
                return name.substring(0, prefixLength).compareTo(file2.getName().substring(0, prefixLength));
            }
            default: {
                Comparator suiteComparator = CipherSuite.b;
                return 0;
            }
        }
    }
}
