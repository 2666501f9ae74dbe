package com.zalrano.hydrocoach.sync;

import android.content.Context;
import android.os.Bundle;

import com.zalrano.hydrocoach.backend.core.CloudCallbackHandler;
import com.zalrano.hydrocoach.backend.core.CloudEntity;

import java.io.IOException;
import java.util.List;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;

/**
 * Upload callback; the server results and syncedIds are passed together to updateSentEntities.
 */
final class SyncHelper$3
  extends CloudCallbackHandler<List<CloudEntity>>
{
  SyncHelper$3(Context context, List list, boolean z, Bundle bundle)
  {
    this.context = context;
    this.syncedIds = list;
    this.uploadOnly = z;
    this.kinds = bundle;
  }
  
  public final void onComplete(List<CloudEntity> result)
  {
    if (result != null)
    {
      LOGD("_SYNC", "sync to server completed with " + result.size() + " results");
      SyncHelper.updateSentEntities(this.context, result, this.syncedIds);
    }
    else
    {
      LOGD("_SYNC", "result = null");
    }
    // The query is chained here so it starts only after the send completes, also when result is
    // null.
    if (!this.uploadOnly) {
      SyncHelper.queryDataFromServerAsync(this.context, this.kinds);
    }
  }
  
  /**
   * After an error no query follows; only a non-null message is logged.
   */
  public final void onError(IOException exceptionThrown)
  {
    if (exceptionThrown.getMessage() != null) {
      LOGD("_SYNC", "sync data to server error: \n" + exceptionThrown.getMessage());
    }
  }
  
  final Bundle kinds;
  final Context context;
  final List syncedIds;
  final boolean uploadOnly;
}
