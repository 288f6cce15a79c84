// Receives the daily au cloud alarm AuCloudAutoSync sets, and runs the sync while the account is
// logged in and syncable.
package com.teltario.ephoto.cloud.CFS.aucloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.settings.SettingUtils;

public class AuCloudReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("intent_action_sync_aucloud".equals(intent.getAction())
                && SettingUtils.isSupportAuCloudAutoSync(context)) {
            new AuCloudAutoSync((EPhotoApp) context.getApplicationContext()).doSync();
        }
    }
}
