/*
 * Reads and writes face rows that link an image, a detected face and a contact. Most methods go
 * through the ContentResolver and FaceImageMap.CONTENT_URI; getAllFaceCursor is the exception and
 * queries the SQLiteDatabase directly. setFaceInfoToDB inserts a face with contact_id 0,
 * tagContactToFaceInfo sets the contact, and resetFaceContanctID puts matching rows back to 0.
 * Contact photo lookups run in two steps: first collect image ids from face rows, then fetch
 * image_path from StampImages.FaceImage in the requested order. Selections are built by
 * concatenating long ids into the SQL text.
 */
package com.teltario.ephoto.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltario.ephoto.data.Path;

import java.util.ArrayList;
import java.util.List;

public class FaceImageMapHandler {
	private static final String TAG = "FaceImageMapHandler";

	/**
	 * Used only by getAllFaceCursor; every other method goes through mContentResolver.
	 */
	private final SQLiteDatabase mDatabase;
	private final ContentResolver mContentResolver;

	public FaceImageMapHandler(ContentResolver contentResolver,
			SQLiteDatabase database) {
		mContentResolver = contentResolver;
		mDatabase = database;
	}
	
	/**
	 * Runs a DISTINCT query of contact_id, grouped and sorted by contact_id, with no selection, so
	 * untagged rows contribute a 0. For example, stored contacts 5, 0, 3, 5 yield 0, 3, 5.
	 */
	public Cursor getAllFaceCursor() throws SQLException {
		return mDatabase.query(true, FaceImageMap.TABLE_NAME,
				new String[] { FaceImageMap.COLUMN_CONTACT_ID },
				null, null, FaceImageMap.COLUMN_CONTACT_ID, null, FaceImageMap.COLUMN_CONTACT_ID, null);
	}
	
	/**
	 * Collects the contact_id values from getAllFaceCursor into a list in ascending order.
	 */
	public List<Long> getAllFaceId() throws SQLException {
		Cursor cursor = getAllFaceCursor();
		List<Long> FaceList = new ArrayList<Long>();
		if (cursor != null){
			try {
				// Both a null cursor and an empty cursor leave the list empty instead of failing.
				if(cursor.getCount() > 0 && cursor.moveToFirst()){
					int columnIndex = cursor.getColumnIndex(FaceImageMap.COLUMN_CONTACT_ID);
					do {
						Long id = cursor.getLong(columnIndex);
						FaceList.add(id);
					} while (cursor.moveToNext());
				}
			} finally{
				// Closing in finally releases the cursor even if reading a row throws.
				cursor.close();
			}
		}
		return FaceList;
	}
	
	/**
	 * Returns the face_id of every face stored for the image, or an empty list if there are none.
	 */
	public List<Long> getFaceIdByImageId(long imageId) throws SQLException {
		Cursor cursor = mContentResolver.query(FaceImageMap.CONTENT_URI,
				new String[] { FaceImageMap.COLUMN_FACE_ID },
				FaceImageMap.COLUMN_IMAGE_ID+ "=" + imageId, null, null);
		List<Long> FaceList = new ArrayList<Long>();
		if (cursor != null){
			try {
				if(cursor.getCount() > 0 && cursor.moveToFirst()){
					int columnIndex = cursor.getColumnIndex(FaceImageMap.COLUMN_FACE_ID);
					do {
						Long id = cursor.getLong(columnIndex);
						FaceList.add(id);
					} while (cursor.moveToNext());
				}
			} finally{
				cursor.close();
			}
		}
		return FaceList;
	}
	
	/**
	 * An image holding several faces tagged with the same contact appears once per face, so ids
	 * can repeat. Repeats are harmless in the IN list built from them.
	 */
	private List<Long> getImageIdByContactId(long contact_id) throws SQLException {
		Cursor cursor = mContentResolver.query(FaceImageMap.CONTENT_URI,
				new String[] { FaceImageMap.COLUMN_IMAGE_ID },
				FaceImageMap.COLUMN_CONTACT_ID + "=" + contact_id, null, null);
		List<Long> imageList = new ArrayList<Long>();
		if (cursor != null){
			try {
				if(cursor.getCount() > 0 && cursor.moveToFirst()){
					int columnIndex = cursor.getColumnIndex(FaceImageMap.COLUMN_IMAGE_ID);
					do {
						Long id = cursor.getLong(columnIndex);
						imageList.add(id);
					} while (cursor.moveToNext());
				}
			} finally{
				cursor.close();
			}
		}
		return imageList;
	}
	/**
	 * Builds "image_id IN (...)" from StampUtils.getImageIdSelection, then reads image_path from
	 * the face image table. orderby is passed unchanged as the SQL sort clause.
	 */
	private List<Path> getOrderedFaceImageList(List<Long> imageIdLit, String orderby){
		String where = "image_id" + " IN ("; 
		where = where + StampUtils.getImageIdSelection(imageIdLit);
		where = where + ")";
		Cursor cursor = mContentResolver.query(StampImages.FaceImage.CONTENT_URI,
				new String[] { "image_path" },
				where, null, orderby);
		List<Path> pathList = new ArrayList<Path>();
		if (cursor != null){
			try {
				if(cursor.getCount() > 0 && cursor.moveToFirst()){
					int columnIndex = cursor.getColumnIndex("image_path");
					do {
						String path = cursor.getString(columnIndex);
						// Each stored path string is turned into a Path, in the cursor's sort
						// order.
						pathList.add(Path.fromString(path));
					} while (cursor.moveToNext());
				}
			} finally{
				cursor.close();
			}
		}
		return pathList;
	}
	
	public List<Path> getImagePathByContactIDByName(long contact_id) {
		List<Long> imageIdList = getImageIdByContactId(contact_id);
		// Sorted by image_name using SQL's default ascending order.
		return getOrderedFaceImageList(imageIdList, "image_name");
	}
	
	public List<Path> getImagePathByContactIDByTimeIncrease(long contact_id) {
		List<Long> imageIdList = getImageIdByContactId(contact_id);
		// Sorted by image_date oldest first.
		return getOrderedFaceImageList(imageIdList, "image_date" +" ASC");
	}
	
	public List<Path> getImagePathByContactIDByTimeDecrease(long contact_id) {
		List<Long> imageIdList = getImageIdByContactId(contact_id);
		// Sorted by image_date newest first.
		return getOrderedFaceImageList(imageIdList, "image_date" +" DESC");
	}
	
	/**
	 * Returns every FaceImageMap column for the image's faces. The caller owns the cursor and must
	 * close it.
	 */
	public Cursor getFaceInfoByImageId(long imageId) throws SQLException {
		return mContentResolver.query(FaceImageMap.CONTENT_URI,
				FaceImageMap.PROJECTION_FACE_MAP, FaceImageMap.COLUMN_IMAGE_ID
						+ "=" + imageId, null, null);
	}
	
	/**
	 * Only tagged faces (contact_id not 0) are returned, with their feature blobs. The caller must
	 * close the cursor.
	 */
	public Cursor getTagedFaceInfoCursor() throws SQLException {
		return mContentResolver.query(FaceImageMap.CONTENT_URI,
				new String[] { FaceImageMap.COLUMN_CONTACT_ID, FaceImageMap.COLUMN_FEATURE},
				FaceImageMap.COLUMN_CONTACT_ID+"!=0", null, null);
	}
	
	/**
	 * Returns image_id, face_id and feature for every face tagged with the contact. The caller
	 * closes the cursor.
	 */
	public Cursor getFaceInfoCursorByContactID(long contact_id) {
		return mContentResolver.query(FaceImageMap.CONTENT_URI,
				new String[] { FaceImageMap.COLUMN_IMAGE_ID, FaceImageMap.COLUMN_FACE_ID, FaceImageMap.COLUMN_FEATURE},
				FaceImageMap.COLUMN_CONTACT_ID + "=" + contact_id, null, null);
	}

	/**
	 * True when at least one row changed. Because face_id is the primary key, a missing face
	 * returns false.
	 */
	public boolean tagContactToFaceInfo(long face_id, long contact_id)
			throws SQLException {
		ContentValues values = new ContentValues();
		values.put(FaceImageMap.COLUMN_CONTACT_ID, contact_id);

		return mContentResolver.update(FaceImageMap.CONTENT_URI, values,
				FaceImageMap.COLUMN_FACE_ID + "=" + face_id, null) > 0;
	}
	
	/**
	 * Untags every face of the contact by setting contact_id back to 0. Returns false if the
	 * contact had no faces.
	 */
	public boolean resetFaceContanctID(long contact_id)
			throws SQLException {
		ContentValues values = new ContentValues();
		values.put(FaceImageMap.COLUMN_CONTACT_ID, 0);
		return mContentResolver.update(FaceImageMap.CONTENT_URI, values,
				FaceImageMap.COLUMN_CONTACT_ID + "=" + contact_id, null) > 0;
	}
	
	/**
	 * A new face always starts untagged (contact_id 0). The insert result is not checked, so a
	 * failed insert goes unnoticed here.
	 */
	public void setFaceInfoToDB(long image_id, long top, long left, long bottom, long right, long orient, byte[] feature)
			throws SQLException {
		ContentValues values = new ContentValues();
		values.put(FaceImageMap.COLUMN_CONTACT_ID, 0);
		values.put(FaceImageMap.COLUMN_IMAGE_ID, image_id);
		values.put(FaceImageMap.COLUMN_TOP, top);
		values.put(FaceImageMap.COLUMN_LEFT, left);
		values.put(FaceImageMap.COLUMN_BOTTOM, bottom);
		values.put(FaceImageMap.COLUMN_RIGHT, right);
		values.put(FaceImageMap.COLUMN_ORIENT, orient);
		values.put(FaceImageMap.COLUMN_FEATURE, feature);
		mContentResolver.insert(FaceImageMap.CONTENT_URI, values);
	}
	
	/**
	 * Removes every face row belonging to the image.
	 */
	public void deleteFaceImageMap(long imageId) {
		mContentResolver.delete(FaceImageMap.CONTENT_URI,
				FaceImageMap.COLUMN_IMAGE_ID + "=" + imageId, null);
	}
	
	/**
	 * Same removal as deleteFaceImageMap for several images at once, using one IN clause built
	 * from the list.
	 */
	public void deleteMultiFaceImageMap(List<Long> list) {
		String where = FaceImageMap.COLUMN_IMAGE_ID + " IN ("; 
		where = where + StampUtils.getImageIdSelection(list);
		where = where + ")";
		mContentResolver.delete(FaceImageMap.CONTENT_URI,
				where, null);
	}
}
