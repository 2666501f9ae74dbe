package com.zalrano.hydrocoach.sync;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.zalrano.hydrocoach.backend.core.CloudCallbackHandler;
import com.zalrano.hydrocoach.backend.core.CloudEntity;
import com.zalrano.hydrocoach.provider.HydrocoachContract$DrinkLogs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;

/**
 * Same update-or-insert handling of drink logs as SyncHelper$1, with an extra log on entry.
 */
final class SyncHelper$2
  extends CloudCallbackHandler<List<CloudEntity>>
{
  SyncHelper$2(ContentResolver resolver)
  {
    this.mResolver = resolver;
  }
  
  public final void onComplete(List<CloudEntity> result)
  {
    LOGD("_SYNC", "step into onClomplete from Cloud Message with topicId _sync)");
    if (result != null)
    {
      LOGD("_SYNC", "new entities from server received (count: " + result.size() + ")");
      // The zone must be an offset such as +0200; text in another form throws ParseException.
      SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
      Iterator<CloudEntity> iter = result.iterator();
      while (iter.hasNext())
      {
        CloudEntity entity = (CloudEntity)iter.next();
        ContentValues cv = new ContentValues();
        cv.put("server_owner", entity.getOwner());
        cv.put("server_id", entity.getId());
        cv.put("server_created_at", Long.valueOf(entity.getCreatedAt().getTime()));
        cv.put("server_created_by", entity.getCreatedBy());
        cv.put("server_updated_at", Long.valueOf(entity.getUpdatedAt().getTime()));
        cv.put("server_updated_by", entity.getUpdatedBy());
        // amount and is_deleted must be present as integer text; a missing field or non-number
        // throws and stops the loop for the remaining entities.
        cv.put("amount", Integer.valueOf(entity.get("amount").toString()));
        cv.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));
        // On a parse failure the fields put so far stay; later date columns are left out of cv, so
        // an update keeps their stored values.
        try
        {
          cv.put("intake_date_time", Long.valueOf(simpleFormat.parse(String.valueOf(entity.get("intake_date_time"))).getTime()));
          cv.put("client_created_at", Long.valueOf(simpleFormat.parse(String.valueOf(entity.get("client_created_at"))).getTime()));
          cv.put("client_updated_at", Long.valueOf(simpleFormat.parse(String.valueOf(entity.get("client_updated_at"))).getTime()));
        }
        catch (ParseException p)
        {
          LOGD("_SYNC", "ERROR parsing datetimes!!");
        }
        // Update first, insert only when no row has this server_id, so repeated delivery does not
        // duplicate rows.
        int isUpdated = this.mResolver.update(HydrocoachContract$DrinkLogs.CONTENT_URI, cv, "server_id=?", new String[] { entity.getId() });
        if (isUpdated == 0)
        {
          this.mResolver.insert(HydrocoachContract$DrinkLogs.CONTENT_URI, cv);
          LOGD("_SYNC", "inserted from cloud query: (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
        }
        else
        {
          LOGD("_SYNC", "updated from cloud query: (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
        }
      }
    }
    else
    {
      LOGD("_SYNC", "result = null");
    }
  }
  
  final ContentResolver mResolver;
}
