/*
 * Holds the comment thread for one photo: a single PhotoData describing the photo's poster,
 * caption and like state, plus an ordered list of CommentListData entries. A data type code
 * decides which source-specific display rules apply. The nested record classes are inner
 * (non-static), so they must be created through an existing CommentData instance, as in data.new
 * PhotoData().
 */
package com.teltario.gallerynet.cloud;

import java.util.ArrayList;

public class CommentData {
	private long mPhotoId = 0;
	/**
	 * Stays BASE_DATA until setDataType receives a value in range.
	 */
	private int mDataType = BASE_DATA;
	private PhotoData mPhotoData = null;
	private ArrayList<CommentListData> mCommentListData = new ArrayList<CommentData.CommentListData>();
	public static final int BASE_DATA = 0;
	public static final int FB_DATA = 1;
	public static final int YAHOO_DATA = 2;
	public static final int PICASA_DATA = 3;
	/**
	 * Count of valid type codes; setDataType accepts only 0 through DATA_TYPE_NUM - 1.
	 */
	private static final int DATA_TYPE_NUM = 4;
	/**
	 * Holds the poster name, icon URL, timestamp and like state that the photo record and each
	 * comment record share.
	 */
	private class BaseData{
		protected String mUserName;
		protected String mIconUrl;
		protected long mTime;
		protected int mLikeNum;
		protected boolean mUserLikes;
		
		public void setName(String name){
			mUserName = name;
		}
		
		public void setIcon(String url){
			mIconUrl = url;
		}
		
		public void setTime(long time){
			mTime = time;
		}
		
		public void setLikeNum(int num){
			mLikeNum = num;
		}
		
		public void setUserLikes(boolean userslikes){
			mUserLikes = userslikes;
		}
		
		public String getName(){
			return mUserName;
		}
		
		public String getIcon(){
			return mIconUrl;
		}
		
		public long getTime(){
			return mTime;
		}
		
		public int getLike(){
			return mLikeNum;
		}
		
		public boolean getUserLikes(){
			return mUserLikes;
		}
		
	}
	public class CommentListData extends BaseData{
		private String mComment;
		private String mCommentId;
		
		public CommentListData(){
			
		}
		
		public void setId(String id){
			mCommentId = id;
		}
		public void setComment(String comment){
			mComment = comment;
		}
		
		public String getId(){
			return mCommentId;
		}
		
		public String getComment(){
			return mComment;
		}
	}
	
	public class PhotoData extends BaseData{
		protected String mCaption;
		protected int mCommentNum;
		
		public PhotoData(){
			
		}
		
		public void setCaption(String caption){
			mCaption = caption;
		}

		public void setCommentNum(int num){
			mCommentNum = num;
		}
		
		public String getCaption(){
			return mCaption;
		}
		
		public int getCommentNum(){
			return mCommentNum;
		}
	}
	public CommentData(long photoid){
		mPhotoId = photoid;
	}
	public void addPhotoData(PhotoData data){
		mPhotoData = data;
	}
	public void clearCommentListData(){
		mCommentListData.clear();
	}
	public void addCommentListData(CommentListData data){
		mCommentListData.add(data);
	}
	public PhotoData getPhotoData(){
		return mPhotoData;
	}
	/**
	 * Returns the live list itself, so changes a caller makes to it show up in this object.
	 */
	public ArrayList<CommentListData> getCommentLsitData(){
		return mCommentListData;
	}
	
	public void clearListData(){
		mCommentListData.clear();
	}
	
	public void setDataType(int type){
		// Out-of-range codes are ignored rather than rejected: setDataType(4) or setDataType(-1)
		// leaves the previous type in place.
		if(type >=0 && type < DATA_TYPE_NUM)
			mDataType = type;
	}
	
	public int getDataType(){
		return mDataType;
	}
	
	/**
	 * Like counts are hidden for YAHOO_DATA and PICASA_DATA, and shown for BASE_DATA and FB_DATA.
	 */
	public boolean needShowLike(){
		if(mDataType == YAHOO_DATA || mDataType == PICASA_DATA)
			return false;
		else
			return true;
	}
	
	public long getPhotoId(){
		return mPhotoId;
	}
	
}
