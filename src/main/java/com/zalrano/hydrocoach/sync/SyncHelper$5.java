package com.zalrano.hydrocoach.sync;

import android.content.Context;

import com.zalrano.hydrocoach.backend.core.CloudCallbackHandler;
import com.zalrano.hydrocoach.backend.core.CloudEntity;
import com.zalrano.hydrocoach.preferences.AccountPreferences;

import java.util.List;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;

/**
 * Copies the server metadata of the first returned entity into account preferences.
 */
final class SyncHelper$5
  extends CloudCallbackHandler<List<CloudEntity>>
{
  SyncHelper$5(Context context)
  {
    this.context = context;
  }
  
  public final void onComplete(List<CloudEntity> result)
  {
    LOGD("_SYNC", "update isPremium finished");
    // A null or empty result leaves all stored premium values unchanged; entities after the first
    // are ignored.
    if ((result != null) && (result.size() > 0))
    {
      CloudEntity entity = (CloudEntity)result.get(0);
      AccountPreferences.getInstance(this.context).setIsPremiumServerId(entity.getId());
      AccountPreferences.getInstance(this.context).setIsPremiumServerOwner(entity.getOwner());
      AccountPreferences.getInstance(this.context).setIsPremiumServerCreatedBy(entity.getCreatedBy());
      AccountPreferences.getInstance(this.context).setIsPremiumServerCreatedAt(entity.getCreatedAt().getTime());
      AccountPreferences.getInstance(this.context).setIsPremiumServerUpdatedBy(entity.getUpdatedBy());
      AccountPreferences.getInstance(this.context).setIsPremiumServerUpdatedAt(entity.getUpdatedAt().getTime());
    }
  }
  
  final Context context;
}
