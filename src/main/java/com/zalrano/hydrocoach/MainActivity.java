/*
 * Runs the watch-side screen of a hydration tracker: it reads the account, settings, cup sizes and
 * drink logs from the Wearable Data Layer and shows them in a grid pager whose fragments act as
 * PageListener. onCreate builds the GoogleApiClient, onLayoutInflated binds the views and
 * connects, and onConnected registers the data listener and calls loadData. loadData chains three
 * data-item reads (account, initial-sync flag, phone-setup flag) and then either asks the phone
 * for an initial sync by capability lookup and message, or calls loadSettings, which chains six
 * reads and ends in setupPager. Afterwards onDataChanged keeps the shared fields (accountName,
 * reminderSettings, cupSizes, intakes, unit, target, default cup) current and pushes changes to
 * existing fragments on the UI thread. The initialSyncRequested flag switches onDataChanged
 * between waiting only for the initial-sync result and handling normal updates.
 */
package com.zalrano.hydrocoach;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zalrano.hydrocoach.adapter.MainPagerAdapter;
import com.zalrano.hydrocoach.data.DataLayerUtils;
import com.zalrano.hydrocoach.data.PlayServicesUtils;
import com.zalrano.hydrocoach.services.WearSyncServiceOnWatch;
import com.zalrano.hydrocoach.share.endpoints.Endpoints;
import com.zalrano.hydrocoach.share.sync.AccountUtils;
import com.zalrano.hydrocoach.share.sync.Defaults;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.share.sync.SecureRandomUtil;
import com.zalrano.hydrocoach.share.sync.TimeParser;
import com.zalrano.hydrocoach.share.cup.AmountComparator;
import com.zalrano.hydrocoach.share.cup.CupItem;
import com.zalrano.hydrocoach.share.cup.CupRecord;
import com.zalrano.hydrocoach.share.cup.LevelComparator;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends Activity
		implements GridViewPager.OnPageChangeListener, WatchViewStub.OnLayoutInflatedListener,
		           GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {

	/**
	 * Callbacks for the pager pages. Fragments found at row 0, columns 0 to 2, are cast to this
	 * type without a check, so each of them must implement it. Columns 0 and 1 get intake and
	 * reminder updates, column 2 gets cup-size updates, and settings changes go to all three.
	 */
	public interface PageListener {
		/**
		 * policyGranted receives the activity's noReminderWindow flag.
		 */
		public void onReminderSettingsChanged(DaySchedule daySchedule, boolean policyGranted);

		public void onDefaultCupSizeChanged(CupRecord cupSize);

		public void onCupSizesChanged(ArrayList<CupRecord> cupSizes);

		public void onIntakesChanged(ArrayList<CupItem> intakes);

		public void onUnitChanged(int unitTypeId);

		public void onTargetAmountChanged(int targetAmount);

	}

	private GridViewPager pager;
	private DotsPageIndicator pageIndicator;
	private View errorView;
	private TextView errorText = null;
	private View progressView;
	private ViewStub errorViewStub = null;
	/**
	 * Set in onLayoutInflated from whichever pager id the inflated layout contains.
	 */
	public boolean isRound = false;
	private GoogleApiClient googleApiClient;

	/**
	 * Startup row and column come from readStartupArgs; setupPager scrolls there unless both are
	 * 0.
	 */
	private int startupRow = 0;
	private int startupColumn = 0;
	private boolean fromNotification = false;
	/**
	 * Set only at the end of onLayoutInflated; onStart waits for it before connecting, so data
	 * callbacks never run before the views are bound.
	 */
	private boolean layoutInflated = false;
	/**
	 * Stays null until every read in loadSettings has succeeded, so each event handler checks it
	 * before looking up fragments.
	 */
	private MainPagerAdapter pagerAdapter;

	/**
	 * Registered for the "initial_sync" capability in requestInitialSync. It retries the sync when
	 * a capable node shows up before any request was sent, and toggles the offline error once a
	 * request is out.
	 */
	private class MyWearableListener implements CapabilityApi.CapabilityListener {
		@Override
        public void onCapabilityChanged(com.google.android.gms.wearable.CapabilityInfo capabilityInfo) {

			// TextUtils.isEmpty covers both null and "", so either result counts as no reachable
			// node below.
			String mNode = DataLayerUtils.pickNodeId(capabilityInfo.getNodes());

			// a capable node is reachable before the initial sync was requested - request it now
			if(!initialSyncRequested && !TextUtils.isEmpty(mNode))
			{
				// The listener removes itself first, because requestInitialSync registers it
				// again.
				Wearable.CapabilityApi.removeCapabilityListener(googleApiClient, dataListener, "initial_sync");
				hideErrorView();
				requestInitialSync();
			}
			else if(initialSyncRequested && TextUtils.isEmpty(mNode))
			{
				// we are connected to the app, but the phone is currently not available
				showOfflineError();
			}
			else if(initialSyncRequested && !TextUtils.isEmpty(mNode))
			{
				hideErrorView();
			}
		}
	}

	/**
	 * A single instance is kept so the remove calls here and in onStop match the listener that was
	 * added.
	 */
	private final MyWearableListener dataListener = new MyWearableListener();

	/**
	 * Runs only as the last step of loadSettings, after the cup sizes, settings and intakes have
	 * all been filled in.
	 */
	private void setupPager() {
		pagerAdapter = new MainPagerAdapter(MainActivity.this, getFragmentManager());
		pager.setAdapter(pagerAdapter);

		// Page (0,0) is where the pager starts anyway, so a scroll is needed only for other
		// startup positions.
		if(startupColumn != 0 || startupRow != 0 ) {
			// The scroll is posted to the looper rather than run directly, so it takes place on a
			// later pass, after the new adapter has been set.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					scrollToPage(startupRow, startupColumn, false);
				}
			});
		}

		pager.setOnPageChangeListener(this);
	}

	/**
	 * Shown in two passes. If the error stub is not inflated yet, an inflate listener is installed
	 * that stores the view and text and calls this method again; then the stub is inflated.
	 * ViewStub calls that listener synchronously during inflate, so the second call sees errorView
	 * set and fills in the text. Before onLayoutInflated both the stub and errorText are null, so
	 * nothing is shown.
	 */
	private void showError(final Result status) {
		if (errorViewStub != null && errorView == null)
			errorViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
				@Override
				public void onInflate(ViewStub viewStub, View view) {
					errorView = view;
					errorText = (TextView) view.findViewById(R.id.error_text);
					showError(status);
				}
			});
		if (errorViewStub != null && errorView == null)
			errorViewStub.inflate();
		else if(errorText != null) {
			// A null result, which isResultOk can pass in, gets the generic unknown-error text
			// instead of a status code.
			if (status != null)
				errorText.setText(getString(R.string.wear_error_with_code, status.getStatus()) );
			else
				errorText.setText(getString(R.string.wear_error_unknown));

			errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
		}
	}

	/**
	 * First of the two load chains. Each callback reads one item, releases the buffer and starts
	 * the next request. The account item decides whether the user is logged in; if not, or if the
	 * initial-sync item is missing or false, an initial sync is requested. Otherwise the
	 * phone-setup flag for that account decides between the setup-needed screen and loadSettings.
	 * A failed read stops the chain inside isResultOk.
	 */
	private void loadData() {
		Uri dataUri = DataLayerUtils.buildWearUri(com.zalrano.hydrocoach.share.endpoints.Endpoints
				                           .CurrentAccountEndpoint.path());
		Logger.debug("MainActivityOnWatch", "tryLoadData() request " + dataUri
				.getPath());
		Wearable.DataApi.getDataItems(googleApiClient, dataUri).setResultCallback
				(new ResultCallback<com.google.android.gms.wearable.DataItemBuffer>() {
					@Override
					public void onResult(com.google.android.gms.wearable.DataItemBuffer result) {
						if (!isResultOk(result))
							return;

						// A missing account item falls back to "guest", which
						// AccountUtils.isLoggedIn then judges.
						if(result.getCount() > 0)
							accountName = DataMapItem.fromDataItem((com.google.android.gms.wearable.DataItem) result.get(0)).getDataMap().getString
									("account");
						else
							accountName = "guest";

						final boolean loggedIn = AccountUtils.isLoggedIn(accountName);

						// Released as soon as the needed value is copied out, before the next
						// request is started.
						result.release();

						if(!loggedIn) {
							requestInitialSync();
						}
						else {
							Uri initialSyncUri = DataLayerUtils.buildWearUri(Endpoints.InitialSyncEndpoint.path());
							Logger.debug("MainActivityOnWatch", "tryLoadData() " +
									"request " + initialSyncUri.getPath());
							Wearable.DataApi.getDataItems(googleApiClient, initialSyncUri).setResultCallback
									(new ResultCallback<com.google.android.gms.wearable.DataItemBuffer>() {
										@Override
										public void onResult(com.google.android.gms.wearable.DataItemBuffer result) {
											if (!isResultOk(result))
												return;

											if(result.getCount() > 0)
											{
												// Reads with a default of false, so an item without
												// the key is treated like a missing item.
												initialSyncDone = DataMapItem.fromDataItem((com.google.android.gms.wearable.DataItem) result.get(0)).getDataMap()
														.getBoolean("initial_sync_done", false);
											}
											else
												initialSyncDone = false;

											result.release();

											if(!initialSyncDone) {
												requestInitialSync();
											}
											else
											{
												Uri phoneSetupDoneUri = DataLayerUtils.buildWearUri(Endpoints.PhoneSetupEndpoint.path
														(accountName));
												Logger.debug("MainActivityOnWatch", "tryLoadData() " +
														"request " + phoneSetupDoneUri.getPath());
												Wearable.DataApi.getDataItems(googleApiClient, phoneSetupDoneUri).setResultCallback
														(new ResultCallback<com.google.android.gms.wearable.DataItemBuffer>() {
															@Override
															public void onResult(com.google.android.gms.wearable.DataItemBuffer result) {
																if (!isResultOk(result))
																	return;

																if (result.getCount() > 0) {
																	// Keyed by accountName, so it needs the account read
																	// earlier in the chain.
																	phoneSetupDone = DataMapItem.fromDataItem((com.google.android.gms.wearable.DataItem) result.get(0)).getDataMap().getBoolean
																			("phone_setup_done", false);
																} else
																	phoneSetupDone = false;

																result.release();

																if (!phoneSetupDone) {
																	showPhoneSetupNeeded();
																} else {
																	loadSettings();
																}
															}
														}
														);
												}
											}
									});
							}
					}
					});
	}


	/**
	 * Works like showError but takes resource ids. The parameters are copied into finals so the
	 * anonymous inflate listener can capture them and replay the call after inflation.
	 */
	private void showErrorMessage(int stringId, int drawableId) {
		final int textResId = stringId;
		final int iconResId = drawableId;

		if (errorViewStub != null && errorView == null)
			errorViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
				@Override
				public void onInflate(ViewStub viewStub, View view) {
					errorView = view;
					errorText = (TextView) view.findViewById(R.id.error_text);
					showErrorMessage(textResId, iconResId);
				}
			});

		if (errorViewStub != null && errorView == null)
			errorViewStub.inflate();
		else if(errorText != null) {
			errorText.setText(textResId);
			errorText.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
		}

	}

	/**
	 * Saved state wins over intent extras. Intent extras are used only on a first launch, for
	 * example from a notification that sets STARTUP_COLUMN to 1, which later makes setupPager
	 * scroll to (0,1).
	 */
	private void readStartupArgs(Bundle savedInstanceState) {
		if(savedInstanceState == null)
			if (getIntent() != null)
				savedInstanceState = getIntent().getExtras();

		if(savedInstanceState != null) {
			startupRow = savedInstanceState.getInt("STARTUP_ROW", 0);
			startupColumn = savedInstanceState.getInt("STARTUP_COLUMN", 0);
			fromNotification = savedInstanceState.getBoolean("FROM_NOTIFICATION", false);
		}
	}

	/**
	 * Looks up reachable nodes with the "initial_sync" capability. On failure the status is shown
	 * as an error. On success the capability listener is registered, so a node that appears later
	 * triggers another attempt. With no node the offline error is shown and initialSyncRequested
	 * stays false; otherwise an "initial_sync_request" message is sent.
	 */
	private void requestInitialSync() {
		Wearable.CapabilityApi.getCapability(googleApiClient, "initial_sync",
				CapabilityApi.FILTER_REACHABLE)
				.setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
					@Override
					public void onResult(CapabilityApi.GetCapabilityResult getCapabilityResult) {
						if (!getCapabilityResult.getStatus().isSuccess()) {
							// Failed to get the capability
							Logger.error("MainActivityOnWatch", "get" +
									                                    " " +
									                                    "capability " +
									                                    "failed" +
									                                    " -" +
									                                    " " +
									                                    "error" +
									                                    " " + getCapabilityResult
													.getStatus()
													.getStatusCode() + ": " +
									                                    getCapabilityResult
											                                    .getStatus()
											                                    .getStatusMessage()
							);

							showError(getCapabilityResult);
						} else {
							// We find at least one reachable node that is capable to run
							// the message action.
							final String mNode = DataLayerUtils.pickNodeId(getCapabilityResult.getCapability()
							                                                    .getNodes());

							// Added on every successful lookup, whether or not a node is found, so
							// reachability changes reach MyWearableListener in both cases.
							Wearable.CapabilityApi.addCapabilityListener(googleApiClient, dataListener, "initial_sync");

							if (TextUtils.isEmpty(mNode))
								showOfflineError();
							else {
								Wearable.MessageApi.sendMessage(googleApiClient, mNode, "initial_sync_request",
										"initial_sync_request".getBytes()).setResultCallback
										(new ResultCallback<MessageApi.SendMessageResult>() {
											@Override
											public void onResult(MessageApi.SendMessageResult sendMessageResult) {
												if (!sendMessageResult.getStatus().isSuccess()) {
													// Failed to send message
													Logger.error("MainActivityOnWatch",
													             "send " +
													             "message " +
													             "failed for path "
															             + sendMessageResult
															             .toString()
															             +
															             " " +
															             "-" +
															             " "
															             + "error "
															             + sendMessageResult
															             .getStatus().getStatusCode() + ": "
															             +
															             sendMessageResult
																             .getStatus().getStatusMessage() );

													showError(sendMessageResult);
												}

												// Set even when sending failed. From now on
												// onDataChanged only reacts to the initial-sync item
												// until that item arrives.
												initialSyncRequested = true;
											}
										});
							}
						}
					}
				});
	}


	/**
	 * Callers must return at once when this gives false, because the buffer has already been
	 * released here. On failure it shows the error (the unknown-error text for null) and logs the
	 * status code and message.
	 */
	private boolean isResultOk(com.google.android.gms.wearable.DataItemBuffer result) {
		if (result == null || !result.getStatus().isSuccess()) {
			showError(result); boolean ret = false;if ( result != null) { Logger.error
					("MainActivityOnWatch" , "data items request failed for path " + result
					.toString() + " - error " + result.getStatus().getStatusCode() + ": " + result.getStatus()
					.getStatusMessage() );result.release(); } else {Logger.error("MainActivityOnWatch", "data items request failed for: NULL " ); } return ret;
		}

		return true;
	}

	/**
	 * Second load chain: account, reminder times, settings, cup sizes, then drink logs for the
	 * schedule day and the following day. Each step uses values stored by the ones before it
	 * (accountName, reminderSettings, unitTypeId, newDefaultCupSizeId). Only the last callback
	 * builds the pager and hides the progress view, so any failed read leaves the error view over
	 * the still-visible progress view.
	 */
	private void loadSettings() {
		Uri dataUri = DataLayerUtils.buildWearUri(com.zalrano.hydrocoach.share.endpoints.Endpoints
				                           .CurrentAccountEndpoint.path());
		Wearable.DataApi.getDataItems(googleApiClient, dataUri).setResultCallback(new ResultCallback<com.google.android.gms.wearable.DataItemBuffer>() {
			@Override
			public void onResult(com.google.android.gms.wearable.DataItemBuffer result) {
				if (!isResultOk(result))
					return;

				if(result.getCount() > 0)
					accountName = DataMapItem.fromDataItem((com.google.android.gms.wearable.DataItem) result.get(0)).getDataMap().getString
							("account");
				else
					accountName = "guest_account";

				result.release();

				Uri dataUri = DataLayerUtils.buildWearUri(Endpoints.RemindingTimesEndpoint.path(accountName));
				// The three-argument form passes a filter type with the URI; the callbacks then
				// walk every returned item rather than just the first.
				Wearable.DataApi.getDataItems(googleApiClient, dataUri, 1).setResultCallback(
						new ResultCallback<com.google.android.gms.wearable.DataItemBuffer>() {
							@Override
							public void onResult(com.google.android.gms.wearable.DataItemBuffer result) {
								if (!isResultOk(result))
									return;

								// Built before release, because buildReminderSettings iterates the
								// buffer's items.
								reminderSettings = buildReminderSettings(result);

								result.release();


								Uri dataUri = DataLayerUtils.buildWearUri(Endpoints.SettingsEndpoint.path
										                           (accountName));
								Wearable.DataApi.getDataItems(googleApiClient, dataUri).setResultCallback(new ResultCallback<com.google.android.gms.wearable.DataItemBuffer>() {
											                                  @Override
											                                  public void onResult(com.google.android.gms.wearable.DataItemBuffer result) {
												                                  if (!isResultOk
														                                  (result))
													                                  return;

												                                  final int
														                               newDefaultCupSizeId;
												                                  // Without a settings item the defaults are unit 1,
												                                  // the default daily goal for that unit, and no
												                                  // default cup (-1).
												                                  if(result.getCount() > 0){
													                                  DataMap settings = DataMapItem.fromDataItem((com.google.android.gms.wearable.DataItem) result
															                                                           .get(0))
													                                                .getDataMap();
													                                  unitTypeId =
															                                  settings.getInt
																	                                  ("unit_type_id", 1);
													                                  // The target's fallback depends on the unit just
													                                  // read, so the unit has to be read first.
													                                  targetAmount =
															                                  settings.getInt
																	                                  ("target_amount",
															                                   Defaults
																	                                    .defaultDailyGoal
																			                                  (unitTypeId));
													                                  newDefaultCupSizeId =
															                                  settings.getInt
																	                                  ("default_cup_size_id", -1);
												                                  }
												                                  else{
													                                  unitTypeId =
															                                  1;

													                                  targetAmount =
															                                  Defaults.defaultDailyGoal(
																	                                  unitTypeId);

													                                  newDefaultCupSizeId = -1;
												                                  }

												                                  result.release();

												                                  Uri dataUri = DataLayerUtils.buildWearUri
														                                  (Endpoints.CupSizesEndpoint
																                                   .path(accountName));
												                                  Wearable.DataApi.getDataItems(googleApiClient,
												                                        dataUri,
												                                        1)
												                                    .setResultCallback(new ResultCallback<com.google.android.gms.wearable.DataItemBuffer>
															                                       () {
													                                    @Override
													                                    public void onResult(com.google.android.gms.wearable.DataItemBuffer result) {
														                                    if
														                                    (!isResultOk
																                                    (result))
															                                    return;

														                                    cupSizes
																                                    =
																                                    new
																                                    ArrayList<CupRecord>();
														                                    // Only cups whose unit_type_id equals the current
														                                    // unit are kept. With unit 1 and stored cups for
														                                    // units 1 and 2, only the unit-1 cups end up in the
														                                    // list. Cups with no unit key read as -1 and are
														                                    // dropped.
														                                    for
														                                    (final
														                                    com.google.android.gms.wearable.DataItem item
																                                    :
																                                    result) {
															                                    DataMap
																                                    cupBundle
																                                    =
																                                    DataMapItem.fromDataItem(item)
																                                     .getDataMap();
															                                    if
															                                    (cupBundle
																                                     .getInt
																		                                     ("unit_type_id", -1)
																    == unitTypeId)
																                                    cupSizes
																		                                    .add(toCupSize(cupBundle));
														                                    }
														                                    Collections
																                                    .sort
																		                                    (cupSizes,
								                                                    new LevelComparator());

														                                    // Looked up only after cupSizes has been rebuilt,
														                                    // because findCupSize searches that list; an id of
														                                    // -1 or an unknown id gives null.
														                                    defaultCupSize
																                                    =
																                                    findCupSize
																                                    (newDefaultCupSizeId);

														                                    result.release();

														                                    // Drink logs are read for the schedule's day first
														                                    // and then for the next day. loadIntakes keeps only
														                                    // entries that the schedule's containsTime accepts
														                                    // from either read.
														                                    Uri dataUri
																                                    = DataLayerUtils.buildWearUri(Endpoints.DrinkLogsEndpoint.pathForDate(
																    accountName, reminderSettings.getDay()));
														                                    Wearable.DataApi.getDataItems(googleApiClient, dataUri, 1).setResultCallback(
																new ResultCallback<com.google.android.gms.wearable.DataItemBuffer>() {
																	@Override
																	public void onResult(com.google.android.gms.wearable.DataItemBuffer result) {
																		if (!isResultOk(result))
																			return;

																		// Cleared only here. The second loadIntakes call
																		// appends to the same list, and each call sorts it
																		// again.
																		intakes = new ArrayList<CupItem>();

																		loadIntakes(result);

																		result.release();

																		Uri dataUri = DataLayerUtils.buildWearUri(com.zalrano.hydrocoach.share.endpoints.Endpoints.DrinkLogsEndpoint.pathForDate(accountName, reminderSettings.getDay().plusDays(1)));
																		Wearable.DataApi.getDataItems(googleApiClient, dataUri, 1).setResultCallback(
																				new ResultCallback<com.google.android.gms.wearable.DataItemBuffer>() {
																					@Override
																					public void onResult(com.google.android.gms.wearable.DataItemBuffer result) {
																						if (!isResultOk(result))
																							return;

																						loadIntakes(result);

																						result.release();

																						// Reached only when all six reads have succeeded.
																						setupPager();

																						hideProgressView();
																					}
																				}
																		);
																	}
																}
														                                    );
													                                    }
												                                    }
												                                  );
											                                  }
										                                  }
								);
							}
						}
				);
			}
		}
		);

	}

	private void showPhoneSetupNeeded() {
		showErrorMessage(R.string.wear_error_phone_setup_needed, R.drawable.ic_phone_setup);
	}

	/**
	 * Same screen as showPhoneSetupNeeded; this name is the one called from data-change handling.
	 */
	private void showPhoneSetupNeededFromData() {
		showErrorMessage(R.string.wear_error_phone_setup_needed, R.drawable.ic_phone_setup);
	}

	private void showOfflineError() {
		showErrorMessage(R.string.wear_error_initial_sync_offline, R.drawable.ic_offline);
	}

	private void showUnknownError() {
		showErrorMessage(R.string.wear_error_unknown, R.drawable.ic_error);
	}

	private void hideErrorView() {
		if(errorView != null)
			errorView.setVisibility(View.GONE);
	}

	private void hideProgressView() {
		if(progressView != null)
			progressView.setVisibility(View.GONE);
	}

	/**
	 * Maps a cup DataMap to a CupRecord, with -1 for any missing int. The same keys are read back
	 * here that saveDrinkLog writes for intakes, plus id, is_favorit and use_count; onDataChanged
	 * ignores records whose id came out as -1.
	 */
	public CupRecord toCupSize(DataMap cupBundle) {
		return new
				CupRecord(cupBundle.getInt("id", -1),
				          cupBundle.getInt("amount", -1),
				          cupBundle.getString("title"),
				          cupBundle.getBoolean("is_favorit"),
				          cupBundle.getInt("cup_type_id", -1),
				          cupBundle.getInt("cup_theme_id", -1),
				          cupBundle.getInt("max_amount_ml", -1),
				          cupBundle.getInt("max_amount_floz", -1),
				          cupBundle.getInt("color", -1),
				          cupBundle.getInt("hydration_factor", -1),
				          cupBundle.getInt("use_count", -1)
				);
	}


	/**
	 * The intake id comes from the caller, which takes it from the item's URI, not from the
	 * bundle. A missing time falls back to the same fixed constant used in onDataChanged and
	 * loadIntakes.
	 */
	public CupItem toIntake(DataMap intakeBundle, long intakeId) {
		return new CupItem(intakeId,
		                   intakeBundle.getInt("amount", -1),
		                   intakeBundle.getString("title"),
		                   intakeBundle.getInt("cup_type_id", -1),
		                   intakeBundle.getInt("cup_theme_id", -1),
		                   intakeBundle.getInt("max_amount_ml", -1),
		                   intakeBundle.getInt("max_amount_floz", -1),
		                   intakeBundle.getInt("color", -1),
		                   intakeBundle.getInt("hydration_factor", -1),
		                   intakeBundle.getLong("intake_date_time", -5364666000000L));
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onPageScrolled(int i, int i2, float v, float v2, int i3, int i4) {

	}

	@Override
	public void onPageSelected(int i, int i2) {

	}

	/**
	 * Needs pager, which is set only in onLayoutInflated.
	 */
	public void scrollToPage(int row, int col, boolean smooth) {
		pager.setCurrentItem(row,col,smooth);
	}

	@Override
	public void onConnected(Bundle bundle) {
		Logger.debug("MainActivityOnWatch", "GoogleApiClient onConnected" +
				"(): " + bundle);

		// Registered before loadData so that changes made while the load chains run still reach
		// onDataChanged.
		Wearable.DataApi.addListener(googleApiClient, this);

		loadData();
	}

	/**
	 * The square layout contains pager_square and the round one pager_round; a missing square
	 * pager therefore means the round layout was inflated.
	 */
	@Override
	public void onLayoutInflated(WatchViewStub stub) {

		View coinView = findViewById(R.id.pager_square);

		if (coinView == null) {
			pager = (GridViewPager) findViewById(R.id.pager_round);
			isRound = true;
		} else {
			pager = (GridViewPager) coinView;
			isRound = false;
		}

		errorViewStub = (ViewStub) findViewById(R.id.view_stub_error);

		progressView = findViewById(R.id.progress_view);

		pageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
		pageIndicator.setPager(pager);

		// trigger connecting again if we missed that before
		if(!googleApiClient.isConnected() && !googleApiClient.isConnecting())
			googleApiClient.connect();

		layoutInflated = true;
	}

	/**
	 * Writes a new drink-log item whose path combines the account, the current time and a random
	 * id, with the same keys toIntake reads back. The intakes list is not touched here; it changes
	 * when onDataChanged receives the new item. On success the pager goes back to page (0,0).
	 */
	public void saveDrinkLog(CupRecord cupSize) {
		long intakeTimeStamp = System.currentTimeMillis();
		long intakeId = SecureRandomUtil.nextRandomLong();
		PutDataMapRequest dataRequest = PutDataMapRequest
				.create(com.zalrano.hydrocoach.share.endpoints
						   .Endpoints.DrinkLogsEndpoint.pathForRange
								   (accountName, intakeTimeStamp, intakeId));
		DataMap intakeBundle = dataRequest.getDataMap();
		intakeBundle.putInt("amount", cupSize.amount);
		intakeBundle.putInt("color", cupSize.color);
		intakeBundle.putInt("cup_theme_id", cupSize.cupThemeId);
		intakeBundle.putInt("cup_type_id", cupSize.cupTypeId);
		intakeBundle.putString("title", cupSize.title);
		intakeBundle.putInt("max_amount_ml", cupSize.maxAmountMl);
		intakeBundle.putInt("max_amount_floz", cupSize.maxAmountFloz);
		intakeBundle.putInt("hydration_factor", cupSize.hydrationFactor);
		intakeBundle.putLong("intake_date_time", intakeTimeStamp);

		Wearable.DataApi.putDataItem(googleApiClient, dataRequest.asPutDataRequest()).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
			@Override
			public void onResult(DataApi.DataItemResult putResult) {
				if (!putResult.getStatus().isSuccess()) {
					// Failed to store the drink log
					Logger.error("MainActivityOnWatch", "failed to" +
																	" " +
																	"put" +
																	" " +
																	"drink" +
																	" " +
																	"log" +
																	" " +
																	"on" +
																	" " +
																	"watch" +
																	" " +
																	" - " +
																	"error"
							+ " " + putResult.getStatus().getStatusCode() + ": " +
							putResult.getStatus().getStatusMessage() );

					showError(putResult);
				}
				else
					scrollToPage(0,0, true);
			}
		});
	}



	/**
	 * Rebuilds the path from the intake's own time and id with the same pathForRange call
	 * saveDrinkLog uses, so it points at the item that call created. The Uri has the "wear" scheme
	 * and no host. Removal from intakes happens in the delete branch of onDataChanged.
	 */
	public void deleteDrinkLog(final CupItem intake) {

		Uri intakeUri = new Uri.Builder().scheme("wear").path
				(com.zalrano.hydrocoach.share.endpoints.Endpoints.DrinkLogsEndpoint.pathForRange(accountName,intake.intakeDateTime,
				                                                                        intake
						                                                                        .id)).build();

		Logger.debug("MainActivityOnWatch", "Deleting Uri on watch: " + intakeUri.toString());

		Wearable.DataApi.deleteDataItems(googleApiClient, intakeUri).setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
			@Override
			public void onResult(DataApi.DeleteDataItemsResult deleteResult) {
				if (!deleteResult.getStatus().isSuccess()) {
					// Failed to delete the drink log
					Logger.error("MainActivityOnWatch", "failed to" +
																	" " +
																	"delete" +
																	" " +
																	"drink" +
																	" " +
																	"log" +
																	" " +
																	"on" +
																	" " +
																	"watch" +
																	" " +
																	" - " +
																	"error " +
																	deleteResult
																			.getStatus().getStatusCode() + ": " +
																	deleteResult.getStatus().getStatusMessage() );

					showError(deleteResult);
				}
			}
		});
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only one resolution is handled at a time. When the failure has no resolution the flag is
		// still set and stays set, so onStart no longer starts connecting.
		if (!resolutionInProgress) {
			if (result.hasResolution()) {
				try {
					resolutionInProgress = true;
					result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
				} catch (IntentSender.SendIntentException e) {
					// If the resolution intent can't be started, a plain reconnect is attempted
					// instead.
					googleApiClient.connect();
				}
			}
			else {
				resolutionInProgress = true;
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the flag whatever the outcome, but reconnects only when the user confirmed the
		// resolution and no connection is active or starting.
		if (requestCode == REQUEST_RESOLVE_ERROR) {
			resolutionInProgress = false;
			if (resultCode == RESULT_OK && !googleApiClient.isConnected() && !googleApiClient.isConnecting())
				googleApiClient.connect();
		}
	}

	private boolean resolutionInProgress = false;
	/**
	 * Two modes. While initialSyncRequested is false, every changed or deleted item is routed by
	 * path prefix (account, drink logs, cup sizes, reminder times, settings) into the shared
	 * fields, and the affected pages are told. While it is true, only the initial-sync item is
	 * acted on.
	 */
	@Override
	public void onDataChanged(com.google.android.gms.wearable.DataEventBuffer dataEventBuffer) {
		if(dataEventBuffer == null) {
			Logger.error("MainActivityOnWatch", "onDataChanged() failed");
		}
		else if (dataEventBuffer.getStatus().isSuccess() && dataEventBuffer.getCount() > 0) {

			if(!initialSyncRequested)
				for (DataEvent event : dataEventBuffer) {
					Uri uri = event.getDataItem().getUri();


					String path = uri.getPath();

					// Type 1 events are handled as changed items and type 2 events as deleted
					// items, as the log messages say.
					if (event.getType() == 1) {
						Logger.debug("MainActivityOnWatch", "DataItem changed in app on watch: " + path);

						if (Endpoints.CurrentAccountEndpoint.path().equals(path)) {
							DataMap settings = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
							String newAccount = settings.getString
									("account");

							// A logged-out account shows the setup screen. A different logged-in
							// account replaces accountName and reruns loadData, so every path
							// below is rebuilt for that account.
							if(!AccountUtils.isLoggedIn(newAccount))
								showPhoneSetupNeededFromData();
							else if(!newAccount.equals(accountName)) {
								accountName = newAccount;
								loadData();
							}

							// Returns at once, so later events in the same buffer are not handled.
							return;
						}
						else {
							// The prefixes are built from the current accountName, so items
							// belonging to another account match no branch and are ignored.
							if (path.startsWith(Endpoints.DrinkLogsEndpoint.path(accountName))) {
								DataMap item = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();

								// TODO: should we respect the time of the intake for displaying?
								long intakeTime = item.getLong("intake_date_time", -5364666000000L);

								// Ignored while reminderSettings is still null (before
								// loadSettings has built it) and when the intake time falls
								// outside the schedule.
								if(reminderSettings != null && reminderSettings.containsTime(intakeTime)) {
									long intakeId = Long.valueOf(uri.getLastPathSegment());

									final CupItem intake = toIntake(item, intakeId);

									// Replace-or-add by id. If id 42 sits at index 3, it is
									// removed, the new copy is appended, and the sort below puts
									// it back in order.
									int foundIndex = -1;

									int intakeCount = intakes.size();
									for (int intakeIndex = 0; intakeIndex < intakeCount; intakeIndex++)
										if (intakes.get(intakeIndex).id == intakeId) {
											foundIndex = intakeIndex;
											break;
										}

									if (foundIndex != -1)
										intakes.remove(foundIndex);

									intakes.add(intake);

									// The same comparator as in loadIntakes, so the order matches
									// a full load.
									Collections.sort(intakes, new AmountComparator());

									// Columns 0 and 1 show intakes. runOnUiThread is used because
									// the fragments' views may only be touched on the main thread;
									// both receive the same list object.
									if(pagerAdapter != null) {
										final Fragment fragment = pagerAdapter.findExistingFragment(0, 0);
										if (fragment != null)
											MainActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													((PageListener) fragment).onIntakesChanged(intakes);
												}
											});

										final Fragment fragment2 = pagerAdapter.findExistingFragment(0, 1);
										if (fragment2 != null)
											MainActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													((PageListener) fragment2).onIntakesChanged(intakes);
												}
											});
									}
								}

							} else if (path.startsWith(Endpoints.CupSizesEndpoint
									                           .path(accountName))) {
								DataMap cupItem = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
								CupRecord size = toCupSize(cupItem);

								// An id of -1 means the bundle had no id, and such items are
								// skipped.
								if(size.id != -1) {
									int foundIndex = -1;

									int cupCount = cupSizes.size();
									for (int cupIndex = 0; cupIndex < cupCount; cupIndex++)
										if (cupSizes.get(cupIndex).id == size.id) {
											foundIndex = cupIndex;
											break;
										}

									if (foundIndex != -1)
										cupSizes.remove(foundIndex);

									cupSizes.add(size);

									Collections.sort(cupSizes, new LevelComparator());

									if(pagerAdapter != null) {
										final Fragment fragment = pagerAdapter.findExistingFragment(0, 2);
										if (fragment != null)
											MainActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													((PageListener) fragment).onCupSizesChanged(cupSizes);
												}
											});
									}
								}

							} else if (path.startsWith(Endpoints.RemindingTimesEndpoint
									                           .path(accountName))) {
								// The changed item is not used; all reminder items are read again
								// because buildReminderSettings needs the entries for both today
								// and tomorrow.
								Uri dataUri = DataLayerUtils.buildWearUri(Endpoints.RemindingTimesEndpoint.path(accountName));
								Wearable.DataApi.getDataItems(googleApiClient, dataUri, 1).setResultCallback(
										new ResultCallback<com.google.android.gms.wearable.DataItemBuffer>() {
											@Override
											public void onResult(com.google.android.gms.wearable.DataItemBuffer result) {

												// A failed read is only logged. The buffer is still
												// passed on, so an empty result yields the default
												// hours.
												if (!result.getStatus().isSuccess()) {
													Logger.error("MainActivityOnWatch", "get reminding times failed on watch");
												}

												// update the day startTime and endTime
												reminderSettings = buildReminderSettings(result);

												result.release();

												if (pagerAdapter != null) {
													final Fragment fragment = pagerAdapter.findExistingFragment(0, 0);
													if (fragment != null)
														MainActivity.this.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																((PageListener) fragment).onReminderSettingsChanged(reminderSettings, noReminderWindow);
															}
														});

													final Fragment fragment2 = pagerAdapter.findExistingFragment(0, 1);
													if (fragment2 != null)
														MainActivity.this.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																((PageListener) fragment2).onReminderSettingsChanged(reminderSettings, noReminderWindow);
															}
														});
												}
											}
										}
								);

							} else if (path.startsWith(Endpoints.SettingsEndpoint.path
									                           (accountName))) {
								// Old values are kept to work out which of the three settings
								// changed. For example, a unit going from 1 to 2 sets
								// unitTypeChanged and causes the cup sizes to be read again below.
								int oldUnitType = unitTypeId;
								int oldTargetAmount = targetAmount;
								int oldDefaultCupSize = defaultCupSize == null ? -1 : defaultCupSize.id;

								final int newDefaultCupSizeId;

								DataMap settings = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();

								unitTypeId = settings.getInt("unit_type_id", 1);
								targetAmount = settings.getInt("target_amount", Defaults.defaultDailyGoal(unitTypeId));
								newDefaultCupSizeId = settings.getInt("default_cup_size_id", -1);

								// Looked up in the current list, which still holds the old unit's
								// cups when the unit changed; the reload callback looks it up
								// again.
								defaultCupSize = findCupSize(newDefaultCupSizeId);

								final boolean unitTypeChanged = oldUnitType != unitTypeId;
								final boolean targetAmountChanged = oldTargetAmount != targetAmount;
								final boolean defaultCupSizeChanged = oldDefaultCupSize != newDefaultCupSizeId;

								// The cup list is filtered by unit, so a unit change needs a fresh
								// read. When it arrives, all three pages get both the list and the
								// default cup.
								if(unitTypeChanged) {
									Uri dataUri = DataLayerUtils.buildWearUri(Endpoints.CupSizesEndpoint.path(accountName));
									Wearable.DataApi.getDataItems(googleApiClient, dataUri, 1).setResultCallback(new ResultCallback<com.google.android.gms.wearable.DataItemBuffer>() {
										@Override
										public void onResult(com.google.android.gms.wearable.DataItemBuffer result) {
											if (!isResultOk(result))
												return;

											cupSizes = new ArrayList<CupRecord>();
											for (final com.google.android.gms.wearable.DataItem item : result) {
												DataMap cupBundle = DataMapItem.fromDataItem(item).getDataMap();

												if(cupBundle.getInt("unit_type_id", -1) == unitTypeId) {
													cupSizes.add(toCupSize(cupBundle));
												}
											}
											Collections.sort(cupSizes, new LevelComparator());

											result.release();

											defaultCupSize = findCupSize(newDefaultCupSizeId);

											if(pagerAdapter != null)
												for(int col = 0; col < 3; col++) {
													final Fragment page = pagerAdapter.findExistingFragment(0, col);
													if(page != null)
														MainActivity.this.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																((PageListener) page).onCupSizesChanged(cupSizes);
																((PageListener) page).onDefaultCupSizeChanged(defaultCupSize);
															}
														});
												}
										}
									});
								}

								// These run without waiting for the reload, so after a unit change
								// the pages first get the old cup list and then the reloaded one.
								if(pagerAdapter != null){
									final Fragment fragment = pagerAdapter.findExistingFragment(0, 0);
									if(fragment != null)
										MainActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(unitTypeChanged)
												{
													((PageListener) fragment).onUnitChanged(unitTypeId);
													((PageListener) fragment).onCupSizesChanged(cupSizes);
												}

												if(targetAmountChanged)
													((PageListener) fragment).onTargetAmountChanged(targetAmount);

												if(defaultCupSizeChanged)
													((PageListener) fragment).onDefaultCupSizeChanged(defaultCupSize);
											}
										});

									final Fragment fragment2 = pagerAdapter.findExistingFragment(0, 1);
									if(fragment2 != null)
										MainActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(unitTypeChanged)
												{
													((PageListener) fragment2).onUnitChanged(unitTypeId);
													((PageListener) fragment2).onCupSizesChanged(cupSizes);
												}

												if(targetAmountChanged)
													((PageListener) fragment2).onTargetAmountChanged(targetAmount);

												if(defaultCupSizeChanged)
													((PageListener) fragment2).onDefaultCupSizeChanged(defaultCupSize);
											}
										});

									final Fragment fragment3 = pagerAdapter.findExistingFragment(0, 2);
									if(fragment3 != null)
										MainActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(unitTypeChanged)
												{
													((PageListener) fragment3).onUnitChanged(unitTypeId);
													((PageListener) fragment3).onCupSizesChanged(cupSizes);
												}

												if(targetAmountChanged)
													((PageListener) fragment3).onTargetAmountChanged(targetAmount);

												if(defaultCupSizeChanged)
													((PageListener) fragment3).onDefaultCupSizeChanged(defaultCupSize);
											}
										});
								}
							}
						}
					} else if (event.getType() == 2) {

						Logger.debug("MainActivityOnWatch", "DataItem deleted in app on watch: " + path);

						// A deleted account item is treated as logged out: the setup screen is
						// shown and the pager returns to the first page.
						if (Endpoints.CurrentAccountEndpoint.path().equals(path)) {
							showPhoneSetupNeededFromData();
							scrollToPage(0, 0, false);
							return;
						} else if (path.startsWith(Endpoints.DrinkLogsEndpoint.path(
								accountName))) {
							// The intake id is the last URI segment, the same segment saveDrinkLog
							// wrote through pathForRange.
							long intakeId = Long.valueOf(uri.getLastPathSegment());

							int foundIndex = -1;


							int intakeCount = intakes.size();
							for (int intakeIndex = 0; intakeIndex < intakeCount; intakeIndex++)
								if (intakes.get(intakeIndex).id == intakeId) {
									foundIndex = intakeIndex;
									break;
								}

							if (foundIndex != -1) {
								intakes.remove(foundIndex);
							}

							if(pagerAdapter != null) {
								final Fragment fragment = pagerAdapter.findExistingFragment(0, 0);
								if (fragment != null)
									MainActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((PageListener) fragment).onIntakesChanged(intakes);
										}
									});

								final Fragment fragment2 = pagerAdapter.findExistingFragment(0, 1);
								if (fragment2 != null)
									MainActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((PageListener) fragment2).onIntakesChanged(intakes);
										}
									});
							}

						} else if (path.startsWith(com.zalrano.hydrocoach.share.endpoints
								                           .Endpoints.CupSizesEndpoint.path(
								accountName)))

						{
							// Cup sizes are matched by the id in the last URI segment, and only
							// column 2 is told.
							long cupSizeId = Long.valueOf(uri.getLastPathSegment());

							int foundIndex = -1;

							int cupCount = cupSizes.size();
							for (int cupIndex = 0; cupIndex < cupCount; cupIndex++)
								if (cupSizes.get(cupIndex).id == cupSizeId) {
									foundIndex = cupIndex;
									break;
								}

							if (foundIndex != -1)
								cupSizes.remove(foundIndex);

							if(pagerAdapter != null) {
								final Fragment fragment = pagerAdapter.findExistingFragment(0, 2);
								if (fragment != null)
									MainActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((PageListener) fragment).onCupSizesChanged(cupSizes);
										}
									});
							}
						}
					}
				}

			else {
				// While waiting for the initial sync, only the initial-sync item counts; every
				// other path is skipped.
				for (DataEvent event : dataEventBuffer) {
					Uri uri = event.getDataItem().getUri();

					String path = uri.getPath();

					if (Endpoints.InitialSyncEndpoint.path().equals(path)) {
						DataMap result = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();

						// DataMap.getBoolean without a default gives false when the key is
						// missing, so a result without it is treated as not done.
						initialSyncDone = result.getBoolean("initial_sync_done");

						if(!initialSyncDone) {
							int resultCode = result.getInt("internal_error_code");
							// Codes 20 and 30 are mapped to the phone-setup screen; any other
							// code, including a missing one, which reads as 0, shows the unknown
							// error.
							switch (resultCode) {
								case 20:
									showPhoneSetupNeededFromData();
									break;
								case 30:
									showPhoneSetupNeeded();
									break;
								default:
									showUnknownError();
									break;
							}
						}
						else
							loadSettings();

						// Cleared whether the sync succeeded or not, so later events take the
						// normal routing path.
						initialSyncRequested = false;
					}


				}
			}

			dataEventBuffer.release();
		}
		else {
			// Reached when the status is not successful or the buffer holds no events.
			Logger.error("MainActivityOnWatch", "onDataChanged() failed for path " + dataEventBuffer.toString() + " - error " + dataEventBuffer.getStatus().getStatusCode() + ": " + dataEventBuffer.getStatus().getStatusMessage() );
			dataEventBuffer.release();
		}
	}

	/**
	 * Appends to intakes, so the caller must create the list first, and it needs reminderSettings
	 * to be non-null. Each item's id comes from its URI's last segment; items whose time the
	 * schedule does not contain are skipped.
	 */
	public void loadIntakes(com.google.android.gms.wearable.DataItemBuffer result) {
		for (com.google.android.gms.wearable.DataItem item : result) {
			long intakeId = Long.valueOf(item.getUri()
					                             .getLastPathSegment());
			DataMap intakeBundle = DataMapItem.fromDataItem(item)
					.getDataMap();


			long intakeTime = intakeBundle.getLong("intake_date_time", -5364666000000L);

			if(reminderSettings.containsTime(intakeTime))
				intakes.add(toIntake(intakeBundle, intakeId));
		}

		Collections.sort(intakes, new AmountComparator());

	}

	/**
	 * Set from the initial-sync item in loadData and onDataChanged.
	 */
	private boolean initialSyncDone = false;
	/**
	 * Switches onDataChanged between its two modes; set true after a sync message is sent and
	 * false when the initial-sync item arrives.
	 */
	private boolean initialSyncRequested = false;

	private boolean phoneSetupDone = false;

	/**
	 * Replaced in loadSettings and whenever a reminder-time item changes; read by loadIntakes and
	 * by the intake handling in onDataChanged.
	 */
	public DaySchedule reminderSettings = null;

	private static final int REQUEST_RESOLVE_ERROR = 1001;
	/**
	 * Every endpoint path except the account and initial-sync ones is built from this name, so it
	 * must be set before those reads.
	 */
	private String accountName = "guest";

	/**
	 * Holds only cups of the current unit, kept sorted by LevelComparator; pages get this same
	 * list object.
	 */
	public ArrayList<CupRecord> cupSizes = new ArrayList<CupRecord>();
	/**
	 * Sorted by AmountComparator, holding only intakes inside the current schedule.
	 */
	public ArrayList<CupItem> intakes = new ArrayList<CupItem>();
	public CupRecord defaultCupSize = null;

	public int unitTypeId = -1;
	public int targetAmount = -1;

	/**
	 * Set only when an entry for today is found, so it keeps its old value when there is none.
	 */
	public boolean noReminderWindow = false;

	/**
	 * Starts from the default window given by Defaults (start plus eight hours, end plus twenty
	 * hours, and the same end for tomorrow), then overrides it with entries whose day_of_week
	 * matches today or tomorrow in Joda's numbering (Monday 1 to Sunday 7). On a Sunday, entry 7
	 * sets today's start and end and entry 1 sets only tomorrow's end. A time string that
	 * TimeParser turns into null leaves the default in place.
	 */
	public DaySchedule buildReminderSettings(com.google.android.gms.wearable.DataItemBuffer result) {
		DaySchedule daySchedule;

		DateTime today = DateTime.now();
		DateTime start = Defaults.plusEightHours(today);
		DateTime end = Defaults.plusTwentyHours(today);
		DateTime endTomorrow = Defaults.plusTwentyHours(today.plusDays(1));

		if(result.getCount() > 0) {
			int todayDayOfWeek = today.getDayOfWeek();
			int tomorrowDayOfWeek = today.plusDays(1).getDayOfWeek();

			for (com.google.android.gms.wearable.DataItem item : result) {
				DataMap reminderBundle = DataMapItem.fromDataItem(item)
						.getDataMap();

				int dayOfWeek = reminderBundle.getInt("day_of_week");

				if(dayOfWeek == todayDayOfWeek) {

					String startTimeString = reminderBundle.getString("start_time");
					DateTime s = TimeParser.applyTimeString(today, startTimeString);
					if(s != null)
						start = s;

					String endTimeString = reminderBundle.getString("end_time");
					DateTime e = TimeParser.applyTimeString(today, endTimeString);
					if(e != null)
						end = e;

					// Either of today's times equal to the marker string "-99" marks the day as
					// having no reminder window.
					noReminderWindow = "-99".equals(startTimeString) || "-99".equals(endTimeString);
				}
				else if(dayOfWeek == tomorrowDayOfWeek){
					String endTimeString = reminderBundle.getString("end_time");
					DateTime e = TimeParser.applyTimeString(today.plusDays(1), endTimeString);
					if(e != null)
						endTomorrow = e;
				}
			}
		}

		daySchedule = new DaySchedule(today, start, end, endTomorrow);
		return daySchedule;
	}

	@Override
	public void onConnectionSuspended(int i) {
		Logger.debug("MainActivityOnWatch", "onConnectionSuspended: " + i);
	}

	/**
	 * -1 is the value used for "no default cup", so it returns null without searching. Otherwise
	 * the first cup with a matching id is returned, or null when none matches.
	 */
	public CupRecord findCupSize(int cupSizeId) {
		if(cupSizeId == -1)
			return null;

		for(CupRecord size : cupSizes)
			if(size.id == cupSizeId)
				return size;

		return null;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must run before the notification check below, which reads fromNotification.
		readStartupArgs(savedInstanceState);

		// When the screen was opened from a drink notification, the watch sync service is started
		// with a dismiss action.
		if(fromNotification) {
			Intent intent = new Intent(this, WearSyncServiceOnWatch.class);
			intent.setAction("com.zalrano.hydrocoach.wear.drinknotification.DISMISS");
			startService(intent);
		}

		// Only built here; connecting is left to onLayoutInflated or onStart, so the views exist
		// before any data callback runs.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
				.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this)
				.build();

		WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		stub.setOnLayoutInflatedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlayServicesUtils.checkPlayServices(this);
	}

	@Override
	protected void onStart () {
		super.onStart();

		// Skipped during a resolution, because onActivityResult reconnects then, and skipped
		// before inflation, because onLayoutInflated connects then.
		if(!resolutionInProgress && !googleApiClient.isConnected() && !googleApiClient.isConnecting() && layoutInflated)
				googleApiClient.connect();
	}

	@Override
	protected void onStop () {
		// The listeners are removed before disconnecting, since the remove calls go through the
		// connected client.
		if(googleApiClient != null && googleApiClient.isConnected()) {
			Wearable.DataApi.removeListener(googleApiClient, this);
			Wearable.CapabilityApi.removeCapabilityListener(googleApiClient, dataListener, "initial_sync");
			googleApiClient.disconnect();
		}

		super.onStop();
	}
}
