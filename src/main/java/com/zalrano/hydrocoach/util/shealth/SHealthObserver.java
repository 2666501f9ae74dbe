/*
 * Reacts to any change in observed S Health data by starting BrateVelService through SHealthUtils'
 * context, with a partner sync action extra in the intent. Callbacks are delivered on the handler
 * given at construction.
 */
package com.zalrano.hydrocoach.util.shealth;

import android.content.Intent;
import android.os.Handler;

import com.samsung.android.sdk.healthdata.HealthDataObserver;
import com.zalrano.hydrocoach.util.partnerapps.BrateVelService;

/**
 * Water intakes changed in S Health: the partner sync service (action -1) reads the changes back.
 */
class SHealthObserver extends HealthDataObserver {

    final SHealthUtils utils;

    SHealthObserver(SHealthUtils utils, Handler handler) {
        super(handler);
        this.utils = utils;
    }

    @Override
    public void onChange(String dataTypeName) {
        Intent intent = new Intent(utils.mContext, BrateVelService.class);
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_SYNC_ACTION", -1);
        utils.mContext.startService(intent);
    }
}
