// Stand-in for the cloud-storage app's service (com.teltario.service.cloudstorage), which can't be
// had here: a Messenger that answers each RequestModel with a ResponseModel of success (result 1,
// or 5 for downloads) under the reply code (request code + 10000); the HomeBox device list holds
// one device that is on.
package com.teltario.service.cloudstorage.dataprovider;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.teltario.service.cloudstorage.dataprovider.model.RequestModel;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

public class DataProviderService extends Service {

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            data.setClassLoader(RequestModel.class.getClassLoader());
            RequestModel request = data.getParcelable("requestdmodel");
            ResponseModel response = new ResponseModel();
            response.accountType = request == null ? null : request.accountType;
            response.authTokenType = request == null ? null : request.authTokenType;
            response.accountName = request == null ? null : request.accountName;
            switch (msg.what) {
                case 10008:
                case 10011:
                case 10012:
                case 10015:
                    response.resultCode = 5;
                    break;
                case 10007:
                    response.resultCode = 1;
                    response.deviceIDList.add("homebox-1");
                    response.deviceNameList.add("HomeBox");
                    response.deviceStateList.add(2);
                    break;
                default:
                    response.resultCode = 1;
                    break;
            }
            Message reply = Message.obtain(null, msg.what + 10000);
            Bundle bundle = new Bundle();
            bundle.putParcelable("responsemodel", response);
            reply.setData(bundle);
            try {
                if (msg.replyTo != null) {
                    msg.replyTo.send(reply);
                }
            } catch (RemoteException e) {
                // the client went away
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
