/*
 * Installs a bundled raw audio resource as a notification sound and keeps the account's chosen
 * sound path in AccountPreferences filled in. addCustomSound copies the resource into the public
 * notifications directory and registers it with the media store unless an audio entry with the
 * same title already exists. isSoundExisting and getSoundUri look sounds up by exact title in the
 * external audio table. deleteCustomSound clears the stored path and removes entries by title. All
 * writers share one rule: the stored path is only overwritten while it equals "-1", which
 * deleteCustomSound uses to mark no sound chosen.
 */
package com.zalrano.hydrocoach.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalrano.hydrocoach.preferences.AccountPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static com.zalrano.hydrocoach.util.LogUtils.LOGE;
import static com.zalrano.hydrocoach.util.LogUtils.makeLogTag;

public class SoundUtils {

    private static final String TAG = makeLogTag(SoundUtils.class);

    /**
     * Never overwrites an existing file and never inserts a second media entry for a title already
     * present. The preference and the new-sound flag change only when the stored path is still
     * "-1", so a sound the user already picked survives repeated calls.
     */
    public static void addCustomSound(Context context, String resName, String fileName, int resId) {

        // The trailing "/" is needed because filepath is built by plain string concatenation
        // below.
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_NOTIFICATIONS).toString()+"/";
        String filepath = path+fileName;
        File baseFolder = new File(path);
        File soundFile = new File(filepath);

        if(!(baseFolder.exists())) {
            if(!baseFolder.mkdirs()) {
                // A failed mkdirs is only logged; the copy then fails to open the file and is
                // logged by the catch below.
                LOGE(TAG, "ERROR CREATING DIRECTORY --> path: " + baseFolder.getAbsolutePath() +"");
            }
        }

        // copy the raw resource to the public notifications folder
        if(!soundFile.exists()) {
            // Opened before the try so the finally block can close it; fileout may still be null
            // there if its constructor threw.
            InputStream is = context.getResources().openRawResource(resId);
            FileOutputStream fileout = null;
            try {
                fileout = new FileOutputStream(filepath);
                byte buf[] = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes actually read.
                while ((len = is.read(buf)) > 0) {
                    fileout.write(buf, 0, len);
                }
            } catch (Throwable t) {
                // Any failure is logged and execution continues to the media store step, which
                // then works with whatever was written.
                LOGE(context, TAG, "error adding sound", t.getMessage(), t);
            } finally {
                try {
                    is.close();
                    if(fileout!=null)
                        fileout.close();
                } catch(IOException e) {
                    LOGE(context, TAG, "error adding sound", e.getMessage(), e);
                }
            }
        }

        // Registration is keyed on the title resName, not on the file path, so an entry with that
        // title from any source counts as present.
        if(isSoundExisting(context, resName)) {
            if(AccountPreferences.getInstance(context).getRingTonePath().equals("-1")) {
                AccountPreferences.getInstance(context).setRingTonePath(getSoundUri(context, resName));
                AccountPreferences.getInstance(context).setNewSoundPresented(true);
            }
        } else {
            File newSoundFile = new File(path, fileName);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, resName);
            values.put(MediaStore.MediaColumns.ARTIST,"Sample Sound Studio");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
            // File.length reports 0 when the copy never created the file.
            values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // The target table is chosen from the file's path rather than always using the
            // external audio table.
            Uri uriSound = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());
            Uri newUri = context.getContentResolver().insert(uriSound, values);

            // A failed insert falls back to the system default notification sound and leaves the
            // new-sound flag unset.
            if(newUri==null) {
                LOGE(TAG, "ERROR NO NEW SOUND POSSIBLE --> path: " + newSoundFile.getAbsolutePath() + ""
                        + ", uri: " + uriSound);
                if(AccountPreferences.getInstance(context).getRingTonePath().equals("-1")) {
                    AccountPreferences.getInstance(context).setRingTonePath(
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
                }
            } else {
                if(AccountPreferences.getInstance(context).getRingTonePath().equals("-1")) {
                    AccountPreferences.getInstance(context).setRingTonePath(newUri.toString());
                    AccountPreferences.getInstance(context).setNewSoundPresented(true);
                }
            }
        }
    }

    /**
     * Only fills an unset ("-1") path; an existing choice is kept.
     */
    public static void setDefaultSound(Context context) {
        if(AccountPreferences.getInstance(context).getRingTonePath().equals("-1")) {
            AccountPreferences.getInstance(context).setRingTonePath(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        }
    }

    /**
     * A null cursor is treated as "not present", the same as zero rows. The sort order has no
     * effect on the count.
     */
    public static boolean isSoundExisting(Context context, String name) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = MediaStore.Audio.Media.TITLE + "=?";
        String[] selectionArgs =  { name };
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, sortOrder);

        if(cursor==null) {
            // query failed
            return false;
        } else if(cursor.getCount()<=0) {
            //no matches were returned.
            cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }

    public static String getSoundUri(Context context, String name) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = MediaStore.Audio.Media.TITLE + "=?";
        String[] selectionArgs =  { name };
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, sortOrder);
        // Base for the returned URI; the row id is appended as the last path segment.
        String path = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();

        if(cursor==null) {
            // query failed, fall back to the default notification sound
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        } else if(cursor.getCount()<=0) {
            //no matches were returned.
            cursor.close();
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        }
        cursor.moveToFirst();
        // When several rows share the title, the first row of the cursor wins. Example: a match
        // with _ID 42 returns the external audio URI followed by "/42".
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        cursor.close();

        return path+"/"+(Integer.toString(id));
    }

    /**
     * The stored path is reset to "-1" only when the current sound's title equals name. Deletion
     * then runs against both the internal and external audio tables. Failures there are logged at
     * debug level and not rethrown.
     */
    public static void deleteCustomSound(Context context, String name) {
        String sound = AccountPreferences.getInstance(context).getRingTonePath();
        if(!sound.equals("-1") &&
                RingtoneManager.getRingtone(context, Uri.parse(sound)).getTitle(context).equals(name)) {
            AccountPreferences.getInstance(context).setRingTonePath("-1");
        }

        try {
            context.getContentResolver().delete(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.TITLE + "=?", new String[] { name });

            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.TITLE + "=?", new String[] { name });
        } catch (Exception e) {
            LogUtils.LOGD(TAG, e.getMessage());
        }
    }

}
