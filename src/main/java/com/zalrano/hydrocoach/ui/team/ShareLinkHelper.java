/*
 * Turns a Challenge's dynamic link into a plain-text share chooser or a clipboard entry. Both
 * paths handle a missing link.
 */
package com.zalrano.hydrocoach.ui.team;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;

/**
 * The share-profile link of ShareProfileActivity: shared as text through the system's chooser, or
 * copied to the clipboard.
 */
public class ShareLinkHelper {

    public static Intent createShareIntent(Activity activity, Challenge profile) {
        // May be null; the share text is then empty rather than the text "null".
        Uri link = Challenge.getDynamicLinkOrNull(profile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link == null ? "" : link.toString());
        // The chooser title comes from the action_add_friend string.
        return Intent.createChooser(intent, activity.getString(R.string.action_add_friend));
    }

    /**
     * Returns false when there is no link to copy.
     */
    public static boolean copyLinkToClipboard(Context context, Uri link) {
        if (link == null) {
            return false;
        }
        // The clip's label is "link" and its text is the link's string form.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link.toString()));
        return true;
    }
}
