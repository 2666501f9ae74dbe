/*
 * Lets the user export statistics for the picked date range. Four database reads run one after
 * another: entries in the range, the reference date, intakes in the range, then the last timestamp
 * from the start date. Each read stores its result in a field, sets its flag, detaches all
 * listeners and starts the next. In offline mode a read gathers child events until a timer posts
 * its done callback to the main thread; otherwise one single-value read does the same job. After
 * the last read, runExport hands the stored results to a background task that builds and writes
 * the export file, then opens or shares it and closes the dialog. Stopping cancels the task and
 * listeners, and starting again reruns the reads from the first one.
 */
package com.zalrano.hydrocoach.ui.statistic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.share.utils.TextFormatter;
import com.zalrano.hydrocoach.share.utils.DateUtils;
import com.zalrano.hydrocoach.ui.components.IntervalPicker;
import com.zalrano.hydrocoach.util.ActivityLaunchHelper;
import com.zalrano.hydrocoach.util.CollectionUtils;
import com.zalrano.hydrocoach.util.settings.ExportSettings;
import com.zalrano.hydrocoach.util.export.ExportBuilder;
import com.zalrano.hydrocoach.util.export.ExportData;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class StatisticExportDialogFragment extends IntervalPicker {

	public static final String LOG_TAG = Logger.makeLogTag(StatisticExportDialogFragment.class);

	// region variables
	private ExportTask exportTask = null;
	/**
	 * Set by the four loaded callbacks in chain order, and isReady needs all four; this class sets
	 * them but never clears them.
	 */
	private boolean entriesLoaded = false;
	private boolean userLoaded = false;
	private boolean recordsLoaded = false;
	private boolean timestampLoaded = false;
	/**
	 * Snapshots are keyed by their database key, so a key reported twice keeps only its latest
	 * snapshot; each map is recreated at the start of its load.
	 */
	private HashMap<String, DataSnapshot> entrySnapshots = null;
	private HashMap<String, DataSnapshot> intakeSnapshots = null;
	/**
	 * Parsed from the key of a reference-date child; it stays null when no child with a non-empty
	 * key is seen.
	 */
	private DateTime referenceDate = null;
	/**
	 * Zero until a long value is read from the timestamp query.
	 */
	private long lastTimestamp = 0;
	/**
	 * One timer at a time: each offline load cancels the previous one before scheduling, and
	 * removeListeners cancels it too, so an earlier step's timeout that has not yet run is
	 * dropped.
	 */
	private Timer timer = null;

	/**
	 * Each query keeps both listener kinds so removeListeners can detach whichever one the current
	 * sync mode attached.
	 */
	Query entriesQuery = null;
	ValueEventListener entriesSingleListener = null;
	ChildEventListener entriesChildListener = null;

	Query userQuery = null;
	ValueEventListener userSingleListener = null;
	ChildEventListener userChildListener = null;

	Query intakesQuery = null;
	ValueEventListener intakesSingleListener = null;
	ChildEventListener intakesChildListener = null;

	Query timestampQuery = null;
	ValueEventListener timestampSingleListener = null;
	ChildEventListener timestampChildListener = null;
	// endregion

	// region basics

	/**
	 * Returns a new instance without a preset date range ({@link IntervalPicker#withInterval(DateTime, DateTime)}).
	 *
	 * @return a new instance ready to be used
	 */
	@SuppressWarnings("unused")
	public static IntervalPicker createDefault() {
		// Null bounds go straight to withInterval, leaving the range to the picker.
		return createForRange(null, null);
	}

	/**
	 * Returns a new instance with the supplied date range ({@link IntervalPicker#withInterval(DateTime, DateTime)}).
	 *
	 * @param from start of the range, may be null
	 * @param to end of the range, may be null
	 * @return a new instance ready to be used
	 */
	@SuppressWarnings("SameParameterValue")
	public static IntervalPicker createForRange(@Nullable DateTime from, @Nullable DateTime to) {
		StatisticExportDialogFragment frag = new StatisticExportDialogFragment();
		return frag.withInterval(from, to);
	}

	// endregion

	// region overrides

	@Override
	public void onStart() {
		super.onStart();

		// restart if data was not loaded already
		if (super.isInProgress() && !super.isFinished()) {
			// onStop detached every listener and cancelled the task, so a load cut off by a stop
			// cannot continue; it is rerun from the entries query.
			restart();
		}
	}

	@Override
	public void onStop() {
		// stop any running task
		if (exportTask != null) {
			// The task's progress and result callbacks check isCancelled, so nothing reaches the
			// fragment once this has run.
			exportTask.cancel(true);
		}

		// remove all listeners
		removeListeners();

		super.onStop();
	}

	// endregion

	// region implementations

	@Override
	protected String getNotificationTitle() {
		return getString(R.string.statistic_export_notification_title);
	}

	@Override
	protected String getButtonText() {
		return getString(R.string.statistic_export_dialog_button_export);
	}

	@Override
	protected void onPositiveAction() {
		// Each confirm discards earlier progress and starts the chain again from the entries
		// query.
		restart();
	}

	// The picker's title, action and description are the export's; its range is of past days.

	@Override
	protected String getTitle() {
		return getNotificationTitle();
	}

	@Override
	protected String getActionText() {
		return getButtonText();
	}

	@Override
	protected String getDescription() {
		return getNotificationContent();
	}

	@Override
	protected int getPickerType() {
		return 0;
	}

	@Override
	protected void onConfirm() {
		// Confirm and the positive action both lead to restart.
		onPositiveAction();
	}

	// endregion

	// region private methods

	private void restart() {
		// reset progress
		resetProgress();

		// restart work
		loadEntries();
	}

    @Override
    protected int getProgressMax() {
        // If daysBetween gives 7 for the picked range, the bar's maximum is 7 * 2 + 4 = 18.
        return (DateUtils.daysBetween(getStartDate().getMillis(), getEndDate().getMillis()) * 2) + 4;
    }

    @Override
    protected String getNotificationContent() {
        return getString(R.string.statistic_export_notification_content_days,
                String.valueOf(DateUtils.daysBetween(getStartDate().getMillis(), getEndDate().getMillis())));
    }

    private void loadEntries() {
		// start queries
		queryEntries();
	}

	/**
	 * Last link of the chain, called from onTimestampLoaded; when the ready check fails the bar
	 * still moves one step but no task starts.
	 */
	private void runExport() {
		// only do if activity available & progress is complete
		if (!isAdded()) {
			return;
		} else if (!isReady()) {
            incrementProgress();
            return;
		}

        // update progress
        incrementProgress();

		// start task
		exportTask = new StatisticExportDialogFragment.ExportTask(getActivity().getApplicationContext(), new ExportCallback() {
			@Override
			public void onProgress() {
				// only do if fragment still added
				if (!isAdded()) {
					return;
				}

                // update progress
                incrementProgress();
			}

			@Override
			public void onResult(Uri result) {
				// only do if fragment still added
				if (!isAdded()) {
					return;
				}

                // remove progress bar
                setProgressVisible(false);

                // get intent and open file
                Intent openIntent = ActivityLaunchHelper.getOpenIntent(getActivity(), result);
                // With no app to open the file, a share intent is tried; if both are missing or no
                // file was written, the error is shown and the dialog stays open.
                if (openIntent == null) {
                    openIntent = ActivityLaunchHelper.getShareIntent(getActivity(), result, getStartDate(), getEndDate());
                }
                if (result == null || openIntent == null) {
                    showError(TextFormatter.format(getString(R.string.statistic_export_undefined_error)));
                    return;
                }
                // Called with the same file and range just before the launch.
                ActivityLaunchHelper.prepareLaunch(getActivity(), result, getStartDate(), getEndDate());

                getActivity().startActivity(openIntent);

                // done
                dismiss();
			}
		});
		// The order is fixed: doInBackground reads indexes 0 to 7 by position and casts each one,
		// so reordering here breaks those casts.
		exportTask.execute(
				getStartDate(),
				getEndDate(),
				AppConfig.getInstance().getExportSettings(),
				referenceDate,
				entrySnapshots,
				intakeSnapshots,
				lastTimestamp,
				ExportBuilder.getFileName(getStartDate(), getEndDate()),
				1,
				2,
				3);
	}

	// endregion

	// region observer

	private interface ExportCallback {
		void onProgress();
		void onResult(Uri result);
	}

	/**
	 * Builds and writes the export off the main thread; each builder progress call becomes
	 * publishProgress, which AsyncTask delivers to onProgressUpdate on the main thread.
	 */
	private static class ExportTask extends AsyncTask<Object, Integer, Uri> {

		// region variables

		private final WeakReference<Context> contextRef;
		private final StatisticExportDialogFragment.ExportCallback callback;

		// endregion

		// region constructor

		ExportTask(Context context, StatisticExportDialogFragment.ExportCallback callback) {
			this.contextRef = new WeakReference<>(context);
			this.callback = callback;
		}

		// endregion

		// region main

		@Override
		@SuppressWarnings("unchecked")
		protected Uri doInBackground(Object... params) {
			// parse arguments
			DateTime from = (DateTime)params[0];
			DateTime to = (DateTime)params[1];
			ExportSettings settings = (ExportSettings)params[2];
			DateTime user = (DateTime)params[3];
			HashMap<String, DataSnapshot> entries = (HashMap<String, DataSnapshot>)params[4];
			HashMap<String, DataSnapshot> intakes = (HashMap<String, DataSnapshot>)params[5];
			// Arrives boxed from the primitive lastTimestamp field, so the unboxing cast never
			// sees null.
			long lastTimestamp = (long)params[6];

			// build export
			ExportBuilder.ExportProgressListener listener = new ExportBuilder.ExportProgressListener() {
				@Override
				public void onProgress() {
					// update task progress
					publishProgress();
				}
			};
			// The same listener is passed to building and to writing, so both phases move the
			// progress bar.
			ExportData export = ExportBuilder.buildExport(
					from,
					to,
					settings,
					user,
					entries,
					intakes,
					lastTimestamp,
					false,
					listener);

			// render file
			return ExportBuilder.writeFile(
					contextRef.get(),
					AppConfig.getInstance().getProfile(),
					export,
					from,
					to,
					String.valueOf(params[7]),
					listener);
		}

		// endregion

		// region ui

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (callback != null && !isCancelled()) {
				callback.onProgress();
			}
		}

		@Override
		protected void onPostExecute(Uri result) {
			// A null Uri is still delivered here; onResult treats it as an error.
			if (callback != null && !isCancelled()) {
				callback.onResult(result);
			}
		}

		// endregion
	}

    /**
     * Offline, child events are collected for a fixed 1000 ms and the chain moves on when the
     * timer fires, whether or not any child arrived; online, one single-value read gathers every
     * child and moves on directly.
     */
    private void queryEntries() {
		// prepare storage
		entrySnapshots = new HashMap<>();

		// create query
		entriesQuery = FirebaseRefs.getEntriesQuery(getStartDate(), getEndDate());

		// add listener according to sync mode
		if (AppConfig.isOfflineMode()) {
			entriesChildListener = new ChildEventListener() {
				@Override
				public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
					entrySnapshots.put(dataSnapshot.getKey(), dataSnapshot);
				}

				@Override
				public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

				}

				@Override
				public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

				}

				@Override
				public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

				}

				@Override
				public void onCancelled(@NonNull DatabaseError databaseError) {
					onLoadError();
				}
			};

			// add delayed operation
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// Timer runs its task on its own background thread, so the callback is posted to the
			// main looper, where the fragment's methods run.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							onEntriesLoaded();
						}
					});
				}
			},


					// timeout
					1000);
			// The listener is attached after scheduling, so the timeout is already counting when
			// the first child event arrives.
			entriesQuery.addChildEventListener(entriesChildListener);
		} else {
			entriesSingleListener = new ValueEventListener() {
				@Override
				public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
					// convert all data once
					for (DataSnapshot entry : dataSnapshot.getChildren()) {
						entrySnapshots.put(entry.getKey(), entry);
					}
					onEntriesLoaded();
				}

				@Override
				public void onCancelled(@NonNull DatabaseError databaseError) {
					onLoadError();
				}
			};
			entriesQuery.addListenerForSingleValueEvent(entriesSingleListener);
		}
	}

	/**
	 * Reached on the main thread from either the timer or the single read; removing listeners here
	 * stops later child events from writing into the map after it counts as loaded.
	 */
	private void onEntriesLoaded() {
		// only do if fragment still added
		if (!isAdded()) {
			return;
		}

		entriesLoaded = true;

		// end this query
		removeListeners();

        // update progress
        incrementProgress();

		// start next query
		loadReferenceDate();
	}

	/**
	 * Same pattern as queryEntries, but the offline wait is 500 ms.
	 */
	private void loadReferenceDate() {
		// prepare storage
		referenceDate = null;

		// create query
		userQuery = FirebaseRefs.getReferenceDateQuery();

		// add listener according to sync mode
		if (AppConfig.isOfflineMode()) {
			userChildListener = new ChildEventListener() {
				@Override
				public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
					// Every added child with a non-empty key overwrites the date, so offline the
					// last such child wins, while the online read below keeps the first.
					if (!TextUtils.isEmpty(
							dataSnapshot.getRef().getKey())) {
						// get date
						referenceDate = FirebaseRefs.parseDate(dataSnapshot.getRef().getKey());
					}
				}

				@Override
				public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

				}

				@Override
				public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

				}

				@Override
				public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

				}

				@Override
				public void onCancelled(@NonNull DatabaseError databaseError) {
					onLoadError();
				}
			};

			// add delayed operation
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							onUserLoaded();
						}
					});
				}
			},


					// timeout
					500);
			userQuery.addChildEventListener(userChildListener);
		} else {
			userSingleListener = new ValueEventListener() {
				@Override
				public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
					// convert first entry only
					for (DataSnapshot user : dataSnapshot.getChildren()) {
						if (!TextUtils.isEmpty(user.getRef().getKey())) {
							// get date
							referenceDate = FirebaseRefs.parseDate(user.getRef().getKey());
							break;
						}
					}
					onUserLoaded();
				}

				@Override
				public void onCancelled(@NonNull DatabaseError databaseError) {
					onLoadError();
				}
			};
			userQuery.addListenerForSingleValueEvent(userSingleListener);
		}
	}

	private void onUserLoaded() {
		// only do if fragment still added
		if (!isAdded()) {
			return;
		}

		userLoaded = true;

		// end this query
		removeListeners();

        // update progress
        incrementProgress();

		// start next query
		loadIntakes();
	}

	/**
	 * Same pattern as queryEntries, with the intakes query for the range and a 1000 ms offline
	 * wait; its done callback sets recordsLoaded.
	 */
	private void loadIntakes() {
		// prepare storage
		intakeSnapshots = new HashMap<>();

		// create query
		intakesQuery = FirebaseRefs.getIntakesQuery(getStartDate(), getEndDate());

		// add listener according to sync mode
		if (AppConfig.isOfflineMode()) {
			intakesChildListener = new ChildEventListener() {
				@Override
				public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
					intakeSnapshots.put(dataSnapshot.getKey(), dataSnapshot);
				}

				@Override
				public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

				}

				@Override
				public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

				}

				@Override
				public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

				}

				@Override
				public void onCancelled(@NonNull DatabaseError databaseError) {
					onLoadError();
				}
			};

			// add delayed operation
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							onIntakesLoaded();
						}
					});
				}
			},


					// timeout
					1000);
			intakesQuery.addChildEventListener(intakesChildListener);
		} else {
			intakesSingleListener = new ValueEventListener() {
				@Override
				public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
					// convert all data once
					for (DataSnapshot entry : dataSnapshot.getChildren()) {
						intakeSnapshots.put(entry.getKey(), entry);
					}
					onIntakesLoaded();
				}

				@Override
				public void onCancelled(@NonNull DatabaseError databaseError) {
					onLoadError();
				}
			};
			intakesQuery.addListenerForSingleValueEvent(intakesSingleListener);
		}
	}

	private void onIntakesLoaded() {
		// only do if fragment still added
		if (!isAdded()) {
			return;
		}

		recordsLoaded = true;

		// end this query
		removeListeners();

        // update progress
        incrementProgress();

		// start next query
		loadLastTimestamp();
	}

	/**
	 * The query is built from the start date only. Offline, each added child's value replaces the
	 * last, so the last child reported within 500 ms sets lastTimestamp; online, only the last
	 * child of the single read is used.
	 */
	private void loadLastTimestamp() {
		// prepare storage
		lastTimestamp = 0;

		// create query
		timestampQuery = FirebaseRefs.getTimestampQuery(getStartDate());

		// add listener according to sync mode
		if (AppConfig.isOfflineMode()) {
			// create child listener with own child processing method
			timestampChildListener = new ChildEventListener() {
				@Override
				public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
					// A child with no value gives null and leaves the earlier timestamp in place.
					Long timestamp = dataSnapshot.getValue(Long.class);
					if (timestamp != null) {
						lastTimestamp = timestamp;
					}
				}

				@Override
				public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

				}

				@Override
				public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

				}

				@Override
				public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

				}

				@Override
				public void onCancelled(@NonNull DatabaseError databaseError) {
					onLoadError();
				}
			};

			// add delayed operation
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							onTimestampLoaded();
						}
					});
				}
			},


					// timeout
					500);
			timestampQuery.addChildEventListener(timestampChildListener);
		} else {
			timestampSingleListener = new ValueEventListener() {
				@Override
				public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
					// get last value only
					DataSnapshot lastTimestampSnapshot = CollectionUtils.getLast(dataSnapshot.getChildren(), null);
					if (lastTimestampSnapshot != null) {
						Long timestamp = lastTimestampSnapshot.getValue(Long.class);
						if (timestamp != null) {
							lastTimestamp = timestamp;
						}
					}
					onTimestampLoaded();
				}

				@Override
				public void onCancelled(@NonNull DatabaseError databaseError) {
					onLoadError();
				}
			};
			timestampQuery.addListenerForSingleValueEvent(timestampSingleListener);
		}
	}

	private void onTimestampLoaded() {
		// only do if fragment still added
		if (!isAdded()) {
			return;
		}

		timestampLoaded = true;

		// end this query
		removeListeners();

        // update progress
        incrementProgress();

		// run export
		runExport();
	}

	/**
	 * Detaches from every query, not only the current one, and cancels the timer; queries and
	 * listeners still null are skipped, so it can run at any point, including from onStop before
	 * any load has started.
	 */
	private void removeListeners() {
		if (timer != null) {
			timer.cancel();
		}

		// entries
		if (entriesQuery != null) {
			if (entriesSingleListener != null) {
				entriesQuery.removeEventListener(entriesSingleListener);
			}
			if (entriesChildListener != null) {
				entriesQuery.removeEventListener(entriesChildListener);
			}
		}

		// user
		if (userQuery != null) {
			if (userSingleListener != null) {
				userQuery.removeEventListener(userSingleListener);
			}
			if (userChildListener != null) {
				userQuery.removeEventListener(userChildListener);
			}
		}

		// intakes
		if (intakesQuery != null) {
			if (intakesSingleListener != null) {
				intakesQuery.removeEventListener(intakesSingleListener);
			}
			if (intakesChildListener != null) {
				intakesQuery.removeEventListener(intakesChildListener);
			}
		}

		// timestamp
		if (timestampQuery != null) {
			if (timestampSingleListener != null) {
				timestampQuery.removeEventListener(timestampSingleListener);
			}
			if (timestampChildListener != null) {
				timestampQuery.removeEventListener(timestampChildListener);
			}
		}
	}

	/**
	 * True only after each of the four loaded callbacks has run.
	 */
	public boolean isReady() {
		return entriesLoaded && userLoaded && recordsLoaded && timestampLoaded;
	}

	/**
	 * Ends the current load and shows the message. The chain is not continued, so no export runs
	 * after a failed load.
	 */
	private void onLoadError() {
		removeListeners();
		showError(TextFormatter.format(getString(R.string.statistic_export_undefined_error)));
	}

	// endregion
}
