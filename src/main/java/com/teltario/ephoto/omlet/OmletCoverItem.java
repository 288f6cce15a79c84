package com.teltario.ephoto.omlet;

import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.os.RemoteException;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.data.Path;

import mobisocial.osm.IOsmService;

public class OmletCoverItem extends OmletItem {
	
	public OmletCoverItem(Path path, EPhotoApp application, OmletPhotoEntry data) {
		super(path, application, data);
	}
		
    public void requestContentBlob(Uri contentUri) {
        // Enqueue the cover blob download request.
        try {
        	IOsmService service = OmletServiceBinder.getInstance(mApplication.getAndroidContext());
        	if (service != null) {
            	Messenger messenger = OmletServiceBinder.getMessenger(mApplication.getAndroidContext(), mApplication.getDataManager());
            	if (messenger != null) {
    				Bundle userData = new Bundle();
    				// The bundle carries the cover's path, COVERITEM_PATH plus the entry id,
    				// together with the cover flag.
    				userData.putString("KEY_ITEM_PATH", OmletItem.COVERITEM_PATH + "/" + mData.id);
    				userData.putBoolean("KEY_IS_ITEM_COVER", true);
        			service.requestBlob(contentUri, messenger, userData);
            	}

        	}
        } catch (RemoteException e) {
        }
    }
}
