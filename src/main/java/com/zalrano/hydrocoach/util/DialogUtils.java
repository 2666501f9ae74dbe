package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.sync.SyncHelper;
import com.zalrano.hydrocoach.ui.NavigationDrawerFragment;
import com.zalrano.hydrocoach.util.shealth.SHealthUtils;

import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Every show* method picks the platform AlertDialog on Lollipop and newer and MaterialDialog on
 * older versions. A change to one branch usually needs the same change in the other.
 */
public class DialogUtils {

    public static void showInfoDialog(final Context context, String title, String body){
        if(UIUtils.hasLollipop()) {
            final AlertDialog ad = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(body)
                    .setCancelable(true)
                    .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }

                    }).create();
            ad.show();
        }else{
            // MaterialDialog hands its buttons a View rather than the dialog, so each handler
            // closes the dialog through the captured final reference.
            final MaterialDialog ad = new MaterialDialog(context);

            ad.setTitle(title);
            ad.setMessage(body);
            ad.setCanceledOnTouchOutside(true);
            ad.setPositiveButton(context.getString(android.R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                }
            });
            ad.show();
        }
    }

    /**
     * Identical to showInfoDialog; the two differ only by name.
     */
    public static void showErrorDialog(final Context context, String title, String body) {
        if(UIUtils.hasLollipop()) {
            final AlertDialog ad = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(body)
                    .setCancelable(true)
                    .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }

                    }).create();
            ad.show();
        }else{
            final MaterialDialog ad = new MaterialDialog(context);

            ad.setTitle(title);
            ad.setMessage(body);
            ad.setCanceledOnTouchOutside(true);
            ad.setPositiveButton(context.getString(android.R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                }
            });
            ad.show();
        }
    }

    /**
     * Built but not shown, and not cancellable, so the user has to pick one of the three answers.
     */
    public static AlertDialog getRatingDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(context.getString(R.string.rating_title));
        builder.setMessage(context.getString(R.string.rating_text));
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                UIUtils.navigateToStoreByFlavor(context);
                AccountPreferences.getInstance(context).setAlreadyRated(true, true);
                GoogleAnalyticsUtils.getInstance(context).reportEvent("Rating", "OK", "Rating OK clicked", null);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(context.getString(R.string.rating_remind_me_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AccountPreferences.getInstance(context).setRatingDialogShownAt(System.currentTimeMillis());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.rating_never), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // "Never" records the time and also marks the app as rated, which suppresses
                // further prompts just as OK does. "Remind me later" only records the time.
                AccountPreferences.getInstance(context).setRatingDialogShownAt(System.currentTimeMillis());
                AccountPreferences.getInstance(context).setAlreadyRated(true, true);
                GoogleAnalyticsUtils.getInstance(context).reportEvent("Rating", "NEVER", "Rating Never clicked", null);
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * The inflated layout gets no parent, so the dialog supplies its container. Like the rating
     * dialog, it cannot be cancelled.
     */
    public static Dialog getGooglePlusDialog(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.dialog_g_plus, null);

        ImageView img = (ImageView) v.findViewById(R.id.dialog_g_plus_img);
        // This compares language names, not full locales, so every German region gets the German
        // image. Any other language falls back to the US image.
        if(Locale.getDefault().getDisplayLanguage().equals(Locale.GERMAN.getDisplayLanguage())){
            img.setImageResource(R.drawable.g_plus_germany);
        }else {
            img.setImageResource(R.drawable.g_plus_usa);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(v);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                UIUtils.navigateToStoreByFlavor(context);
                AccountPreferences.getInstance(context).setAlreadyGooglePlused(true, true);
                GoogleAnalyticsUtils.getInstance(context).reportEvent("Google Plus", "OK", "Google Plus OK clicked", null);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(context.getString(R.string.rating_remind_me_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AccountPreferences.getInstance(context).setGooglePlusDialogShownAt(System.currentTimeMillis());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.rating_never), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Same pattern as the rating dialog: the time is stored for both "later" and
                // "never", but only "never" and OK set the done flag.
                AccountPreferences.getInstance(context).setGooglePlusDialogShownAt(System.currentTimeMillis());
                AccountPreferences.getInstance(context).setAlreadyGooglePlused(true, true);
                GoogleAnalyticsUtils.getInstance(context).reportEvent("Google Plus", "NEVER", "Google Plus Never clicked", null);
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    public static void showLearnerDayOfWeekRemindingDialog(final Activity activity) {
        if(UIUtils.hasLollipop()) {
            final AlertDialog ad = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.reminding_dialog_title))
                    .setMessage(activity.getString(R.string.reminding_dialog_text))
                    .setCancelable(true)
                    .setNeutralButton(activity.getString(R.string.reminding_dialog_customize), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            UIUtils.startRemindingTimeSettingsFlow(activity);

                            dialog.dismiss();
                        }

                    })
                    .setPositiveButton(activity.getString(R.string.action_ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }

                    }).create();
            ad.show();
        }else{
            final MaterialDialog ad = new MaterialDialog(activity);

            ad.setTitle(activity.getString(R.string.reminding_dialog_title));
            ad.setMessage(activity.getString(R.string.reminding_dialog_text));
            ad.setCanceledOnTouchOutside(true);
            // Before Lollipop the customize action sits on the negative button, and on Lollipop it
            // sits on the neutral one. Keep this in mind if button positions matter.
            ad.setNegativeButton(activity.getString(R.string.reminding_dialog_customize), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtils.startRemindingTimeSettingsFlow(activity);

                    ad.dismiss();
                }
            });
            ad.setPositiveButton(activity.getString(android.R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                }
            });
            ad.show();
        }
    }

    public static void showFeedbackDialog(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.create_feedback).setCancelable(true)
                .setItems(R.array.feedback_list_options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        // Positions follow the order of R.array.feedback_list_options. Reordering
                        // that array changes which action each entry triggers, and any extra entry
                        // does nothing.
                        switch(position){
                            case 0:
                                UIUtils.navigateToStoreByFlavor(activity);
                                // Only the store entry counts as having rated. The social pages
                                // leave the rating state alone.
                                AccountPreferences.getInstance(activity).setAlreadyRated(true, true);
                                break;
                            case 1:
                                UIUtils.navigateToFacebookFanpage(activity);
                                break;
                            case 2:
                                UIUtils.navigateToGooglePlusPage(activity);
                                break;
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.action_back),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public static void showMasterSyncDialog(Context context, final View.OnClickListener positiveBtnListener){
        if(UIUtils.hasLollipop()) {
            final AlertDialog ad = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.pref_drive_synchronisation))
                    .setMessage(context.getString(R.string.use_cloud_backup_hint))
                    .setCancelable(true)
                    .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }

                    })
                    .setPositiveButton(context.getString(R.string.turn_on), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            SyncHelper.setMasterSync(true);

                            // Callers get null instead of a View, so a listener must not use its
                            // argument. Master sync is already switched on when the listener runs.
                            if (positiveBtnListener != null)
                                positiveBtnListener.onClick(null);

                            dialog.dismiss();

                        }

                    }).create();
            ad.show();
        }else{
            final MaterialDialog ad = new MaterialDialog(context);

            ad.setTitle(context.getString(R.string.pref_drive_synchronisation));
            ad.setMessage(context.getString(R.string.use_cloud_backup_hint));
            ad.setCanceledOnTouchOutside(true);
            ad.setNegativeButton(context.getString(android.R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                }
            });
            ad.setPositiveButton(context.getString(R.string.turn_on), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SyncHelper.setMasterSync(true);

                    if (positiveBtnListener != null)
                        positiveBtnListener.onClick(null);

                    ad.dismiss();
                }
            });
            ad.show();
        }
    }

    /**
     * Builds the dialog without showing it; the caller shows it. One MediaPlayer belongs to one
     * dialog instance and cannot be reused once released.
     */
    public static AlertDialog getNewSoundDialog(final Context context) {
        final MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.glug);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.new_sound_title));
        builder.setMessage(context.getString(R.string.new_sound_text));
        // The dialog cannot be cancelled, so it only closes through the two buttons that release
        // mPlayer. A back press cannot skip the release.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.action_use), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The player is released before dismissing. This is done on both closing buttons,
                // and no further start() can run after this point.
                mPlayer.release();
                // Choosing the sound clears the custom-sound flag. Cancelling leaves the
                // preference untouched.
                AccountPreferences.getInstance(context).setUseCustomSound(false);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(context.getString(R.string.new_sound_play_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //replaced in onShow so that the dialog stays open
            }
        });
        builder.setNegativeButton(context.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mPlayer.release();

                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Playback starts each time the dialog is shown, not when it is built. A dialog
                // that is created but never shown plays nothing.
                mPlayer.start();

                // The sound is marked as presented as soon as it is shown, whichever button is
                // pressed afterwards.
                AccountPreferences.getInstance(context).setNewSoundPresented(true);

                // getButton only returns the button once the dialog is showing, so the replacement
                // click handler is attached here in onShow. Set on the builder, it would close the
                // dialog on every press; a plain View listener keeps it open so the sound can be
                // replayed.
                Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPlayer.start();
                    }
                });
            }
        });

        return dialog;
    }

    public static AlertDialog getSHealthDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.settings_shealth_dialog_title));
        builder.setMessage(context.getString(R.string.settings_shealth_dialog_text));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.action_use), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only the cancel path calls dismiss() explicitly; the positive path relies on the
                // builder's own auto-dismiss.
                AccountPreferences.getInstance(context).setPendingSHealthSyncs(-1);
                SHealthUtils.getInstance(context);
            }
        });
        builder.setNegativeButton(context.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling turns off S Health use, while the positive choice leaves that setting
                // as it was.
                AccountPreferences.getInstance(context).setUseSHealth(false);
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * The dialog cannot be dismissed except through OK, so selectItem and recreate() always run
     * once the user leaves it. productPrice fills the format placeholder in thanks_pro_text.
     */
    public static void showThanksForPurchaseDialog(final Activity activity, String productPrice, final NavigationDrawerFragment drawerFragment){
        if(UIUtils.hasLollipop()) {
            final AlertDialog ad = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.pro_parachute_header))
                    .setMessage(String.format(activity.getString(R.string.thanks_pro_text), productPrice))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Dismiss runs before recreate(). recreate() tears down this activity,
                            // and the dialog's window belongs to it.
                            dialog.dismiss();
                            drawerFragment.selectItem(1, true, false);
                            activity.recreate();
                        }
                    }).create();
            ad.show();
        }else{
            final MaterialDialog ad = new MaterialDialog(activity);

            ad.setTitle(activity.getString(R.string.pro_parachute_header));
            ad.setMessage(String.format(activity.getString(R.string.thanks_pro_text), productPrice));
            // Matches the non-cancellable AlertDialog branch, so tapping outside cannot skip the
            // recreate.
            ad.setCanceledOnTouchOutside(false);
            ad.setPositiveButton(activity.getString(android.R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    drawerFragment.selectItem(1, true, false);
                    activity.recreate();
                }
            });
            ad.show();
        }
    }

    /**
     * A dialog that can't be cancelled: its only button (OK) runs the listener (the wrong app
     * variant's notice of the first Firebase version's screens).
     */
    public static void showDialog(Activity activity, String title, CharSequence message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(android.R.string.ok), listener)
                .create().show();
    }
}
