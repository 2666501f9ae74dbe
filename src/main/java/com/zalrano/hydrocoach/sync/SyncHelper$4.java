package com.zalrano.hydrocoach.sync;

import android.content.Context;

import com.zalrano.hydrocoach.backend.core.CloudCallbackHandler;
import com.zalrano.hydrocoach.backend.core.CloudEntity;
import com.zalrano.hydrocoach.preferences.AccountPreferences;

import java.io.IOException;
import java.util.List;

import static com.zalrano.hydrocoach.util.LogUtils.LOGE;

final class SyncHelper$4
  extends CloudCallbackHandler<List<CloudEntity>>
{
  SyncHelper$4(Context context)
  {
    this.context = context;
  }
  
  public final void onComplete(List<CloudEntity> result)
  {
    if ((result != null) && (result.size() > 0))
    {
      // The kind for the whole list is taken from the first entity, so every entity is handled as
      // that kind.
      SyncHelper.updateLocalData(this.context, result, ((CloudEntity)result.get(0)).getKindName());
      
      // lastSynced moves only when at least one entity arrived; an empty or null result leaves it
      // unchanged.
      AccountPreferences.getInstance(this.context).setLastSynced(System.currentTimeMillis());
    }
  }
  
  public final void onError(IOException exceptionThrown)
  {
    if (exceptionThrown != null) {
      LOGE(SyncHelper.TAG, "Error executing async cloud query", exceptionThrown);
    }
  }
  
  final Context context;
}
