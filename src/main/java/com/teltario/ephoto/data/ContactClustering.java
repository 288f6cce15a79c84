/*
 * Fills the inherited mClusters and mNames lists, kept index for index, from one pass over the
 * base set that queries the face rows of each LocalImage. Contacts get clusters in the order they
 * are first met. A final cluster holds the photos whose face rows all have contact id 0. Names
 * come from one contacts query per contact and fall back to the unnamed title.
 */
package com.teltario.ephoto.data;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.provider.FaceImageMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The face kind of a cluster set: groups local photos by the contacts tagged to their detected
 * faces (face_image_map), one cluster per contact named by the contact, then one cluster of the
 * photos whose faces are not tagged yet. Photos without a detected face are left out.
 */
public class ContactClustering extends ListClustering {
    private final EPhotoApp mApplication;

    public ContactClustering(EPhotoApp application) {
        mApplication = application;
    }

    @Override
    public void run(MediaSet baseSet) {
        final EPhotoStampManager manager = mApplication.getEPhotoStampManager();
        final LinkedHashMap<Long, ArrayList<Path>> contacts =
                new LinkedHashMap<Long, ArrayList<Path>>();
        final ArrayList<Path> unnamed = new ArrayList<Path>();
        baseSet.enumerateTotalMediaItems(new MediaSet.ItemConsumer() {
            @Override
            public void consume(int index, MediaItem item) {
                // Only LocalImage items are checked for faces. Other items join no cluster.
                if (!(item instanceof LocalImage)) return;
                Path path = item.getPath();
                Cursor cursor = manager.getFaceInfoByImagePath(path);
                // With no cursor the photo is left out of every cluster, including the unnamed
                // one.
                if (cursor == null) return;
                boolean hasFace = false;
                boolean named = false;
                try {
                    int column = cursor.getColumnIndex(FaceImageMap.COLUMN_CONTACT_ID);
                    while (cursor.moveToNext()) {
                        hasFace = true;
                        // A missing contact column reads as 0, the same as a face that is not
                        // tagged.
                        long contactId = column < 0 ? 0 : cursor.getLong(column);
                        if (contactId == 0) continue;
                        named = true;
                        // A photo with faces tagged to several contacts is added under each of
                        // those contacts.
                        addToCluster(contacts, contactId, path);
                    }
                } finally {
                    cursor.close();
                }
                // A photo goes to the unnamed cluster only if it has at least one face row and
                // none of them is tagged. One tagged face keeps it out.
                if (hasFace && !named) unnamed.add(path);
            }
        });
        // The lists are cleared only after the pass, then rebuilt in the same order as the
        // contacts map.
        mClusters.clear();
        mNames.clear();
        String unnamedTitle = mApplication.getResources().getString(R.string.face_unnamed_photo);
        for (Map.Entry<Long, ArrayList<Path>> entry : contacts.entrySet()) {
            String name = getContactName(entry.getKey());
            mClusters.add(entry.getValue());
            // A null or empty name shows the unnamed title, so several clusters can share that
            // title.
            mNames.add(name == null || name.isEmpty() ? unnamedTitle : name);
        }
        // The unnamed cluster is always last, and it is added only when it holds photos.
        if (!unnamed.isEmpty()) {
            mClusters.add(unnamed);
            mNames.add(unnamedTitle);
        }
    }

    private String getContactName(long contactId) {
        Cursor cursor;
        try {
            cursor = mApplication.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    new String[] {ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts._ID + "=?",
                    new String[] {String.valueOf(contactId)}, null);
        } catch (SecurityException e) {
            // Without permission to read contacts the query throws SecurityException. The null
            // returned here makes the cluster show the unnamed title.
            return null;
        }
        if (cursor == null) return null;
        try {
            // The display name from the first matching row is used. With no row the result is
            // null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
