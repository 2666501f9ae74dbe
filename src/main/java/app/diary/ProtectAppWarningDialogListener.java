/*
 * Handles the buttons of the app protection warning dialog on the diary pie page. Kind 0 opens the
 * protection settings and dismisses, and kind 1 hides the warning and dismisses. Kind 2 does the
 * same as kind 1 and also records that the warning should not show again. Any other kind hides the
 * warning without dismissing.
 */
package app.diary;

import android.content.DialogInterface;

import app.dialogs.ActionClickListener;
import app.prefs2.AppPreferences;
import app.protectapp.ProtectAppHelper;

public final class ProtectAppWarningDialogListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final DiaryDayPieFragment fragment;

    public ProtectAppWarningDialogListener(DiaryDayPieFragment diaryDayPieFragment, int kind) {
        this.kind = kind;
        this.fragment = diaryDayPieFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(final DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                DiaryDayPieFragment diaryDayPieFragment = this.fragment;
                // A new ActionClickListener built with this listener and 1 is passed along with
                // the fragment's purchase handler.
                ProtectAppHelper.openProtectSettings(diaryDayPieFragment.getContext(), diaryDayPieFragment.purchaseHandler, new ActionClickListener(this, 1));
                dialog.dismiss();
                return;
            case 1:
                DiaryDayPieFragment diaryDayPieFragment2 = this.fragment;
                int i2 = DiaryDayPieFragment.DEFAULT_INDEX;
                diaryDayPieFragment2.hideProtectWarning();
                dialog.dismiss();
                return;
            case 2:
                DiaryDayPieFragment diaryDayPieFragment3 = this.fragment;
                int i3 = DiaryDayPieFragment.DEFAULT_INDEX;
                diaryDayPieFragment3.hideProtectWarning();
                AppPreferences appPreferences = AppPreferences.getInstance(this.fragment.getContext());
                // Both the in-memory field and the stored key are set, so this preferences object
                // and later reads of the stored key agree; apply() writes in the background.
                appPreferences.protectAppWarningShowNeverAgain = Boolean.TRUE;
                appPreferences.prefs.edit().putBoolean("protectAppWarningShowNeverAgainInDiaryDayPie", true).apply();
                dialog.dismiss();
                return;
            default:
                DiaryDayPieFragment diaryDayPieFragment4 = this.fragment;
                int i4 = DiaryDayPieFragment.DEFAULT_INDEX;
                // Unlike the other kinds, the dialog is not dismissed here.
                diaryDayPieFragment4.hideProtectWarning();
                return;
        }
    }
}
