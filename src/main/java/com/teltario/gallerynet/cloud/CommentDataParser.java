/*
 * Flattens a CommentData into primitive fields and parallel arrays so it can be passed as a
 * Parcelable, then rebuilds an equivalent CommentData on the receiving side. The CommentData
 * constructor copies the fields in. writeToParcel and the Parcel constructor move them through the
 * parcel in one fixed order. createData then rebuilds the object graph from the arrays.
 */
package com.teltario.gallerynet.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommentDataParser implements Parcelable{
	private long mPhotoId;
	/**
	 * When true, createData returns null instead of building an object.
	 */
	private boolean mIsNull = false;
	private int mDataType;
	private String mPhoto_UserName;
	private String mPhoto_IconUrl;
	private long mPhoto_Time;
	private int mPhoto_LikeNum;
	private boolean mPhoto_UserLikes;
	private String mCaption;
	private int mCommentNum;
	/**
	 * Parallel per-comment arrays, each sized by mCommentNum; entry i of every array belongs to
	 * the same comment.
	 */
	private boolean[] mComment_UserLikes;
	private int[] mComment_LikeNum;
	private long[] mComment_Time;
	private String[] mComment_UserName;
	private String[] mComment_IconUrl;
	private String[] mCommentId;
	private String[] mComment;
	
	public CommentDataParser(CommentData data){
		mDataType = data.getDataType();
		mPhotoId = data.getPhotoId();
		CommentData.PhotoData photodata = data.getPhotoData();
		// Without photo data only the type and photo id are copied, the photo fields keep their
		// defaults and the comment arrays stay null.
		if(photodata != null){
			mPhoto_Time = photodata.getTime();
			mPhoto_LikeNum = photodata.getLike();
			mPhoto_UserName = photodata.getName();
			mPhoto_IconUrl = photodata.getIcon();
			mPhoto_UserLikes = photodata.getUserLikes();
			mCaption = photodata.getCaption();
			mCommentNum = photodata.getCommentNum();

			// Arrays are sized from the photo's declared comment count, not from the list size.
			// The comment list must therefore hold at least mCommentNum entries, and any entries
			// beyond that count are dropped.
			mComment_UserLikes = new boolean[mCommentNum];
			mComment_LikeNum = new int[mCommentNum];
			mComment_Time = new long[mCommentNum];
			mComment_UserName = new String[mCommentNum];
			mComment_IconUrl = new String[mCommentNum];
			mCommentId = new String[mCommentNum];
			mComment = new String[mCommentNum];
			
			ArrayList<CommentData.CommentListData> listData = data.getCommentLsitData();
			for(int i = 0;i < mCommentNum;i++){
				mComment_UserLikes[i] = listData.get(i).getUserLikes();
				mComment_LikeNum[i] = listData.get(i).getLike();
				mComment_Time[i] = listData.get(i).getTime();
				mComment_UserName[i] = listData.get(i).getName();
				mComment_IconUrl[i] = listData.get(i).getIcon();
				mCommentId[i] = listData.get(i).getId();
				mComment[i] = listData.get(i).getComment();
			}
		}
	}
	public CommentDataParser(Parcel in){
		// Reads must mirror writeToParcel exactly in type and order, because a Parcel carries no
		// field names. Reordering one side without the other would assign every later value to the
		// wrong field.
		mPhoto_UserLikes = in.readInt() == 0?false:true;
		mDataType = in.readInt();
		mPhoto_LikeNum = in.readInt();
		mCommentNum = in.readInt();
		mPhotoId = in.readLong();
		mPhoto_Time = in.readLong();
		mPhoto_UserName = in.readString();
		mPhoto_IconUrl = in.readString();
		mCaption = in.readString();
		mComment_UserLikes = in.createBooleanArray();
		mComment_LikeNum = in.createIntArray();
		mComment_Time = in.createLongArray();
		mComment_UserName = in.createStringArray();
		mComment_IconUrl = in.createStringArray();
		mCommentId = in.createStringArray();
		mComment = in.createStringArray();
	}
	public CommentData createData(){
		if(mIsNull)
			return null;
		// Always attaches a PhotoData, even when the source had none, filled from whatever photo
		// fields were stored.
		CommentData data = new CommentData(mPhotoId);
		// setDataType validates the code again, so an out-of-range value leaves the new object at
		// BASE_DATA.
		data.setDataType(mDataType);
		CommentData.PhotoData photo = data.new PhotoData();
		photo.setCaption(mCaption);
		photo.setCommentNum(mCommentNum);
		photo.setIcon(mPhoto_IconUrl);
		photo.setLikeNum(mPhoto_LikeNum);
		photo.setName(mPhoto_UserName);
		photo.setTime(mPhoto_Time);
		photo.setUserLikes(mPhoto_UserLikes);
		data.addPhotoData(photo);
		// With mCommentNum 2, for example, the loop builds two CommentListData objects from index
		// 0 and then index 1 of each array, keeping their original order.
		for(int count = 0;count < mCommentNum;count++){
			CommentData.CommentListData list = data.new CommentListData();
			list.setComment(mComment[count]);
			list.setIcon(mComment_IconUrl[count]);
			list.setId(mCommentId[count]);
			list.setLikeNum(mComment_LikeNum[count]);
			list.setName(mComment_UserName[count]);
			list.setTime(mComment_Time[count]);
			list.setUserLikes(mComment_UserLikes[count]);
			data.addCommentListData(list);
		}
		return data;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean is written as an int, 1 for true and 0 for false; the reader treats any
		// non-zero value as true.
		dest.writeInt(mPhoto_UserLikes?1:0);
		dest.writeInt(mDataType);
		dest.writeInt(mPhoto_LikeNum);
		dest.writeInt(mCommentNum);
		dest.writeLong(mPhotoId);
		dest.writeLong(mPhoto_Time);
		dest.writeString(mPhoto_UserName);
		dest.writeString(mPhoto_IconUrl);
		dest.writeString(mCaption);
		dest.writeBooleanArray(mComment_UserLikes);
		dest.writeIntArray(mComment_LikeNum);
		dest.writeLongArray(mComment_Time);
		dest.writeStringArray(mComment_UserName);
		dest.writeStringArray(mComment_IconUrl);
		dest.writeStringArray(mCommentId);
		dest.writeStringArray(mComment);
	}
	public static final Parcelable.Creator<CommentDataParser> CREATOR = new Parcelable.Creator<CommentDataParser>() {

		@Override
		public CommentDataParser createFromParcel(Parcel source) {
			return new CommentDataParser(source);
		}

		@Override
		public CommentDataParser[] newArray(int size) {
			return new CommentDataParser[size];
		}
	};
}
