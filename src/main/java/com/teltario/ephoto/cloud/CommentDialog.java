/*
 * Runs a photo comment panel inside a host RelativeLayout: a draggable sheet whose header shows
 * the poster, caption, age, like and comment counts, above a ListView of comments and a text box
 * with a send button. The panel's position is held only in mContent's bottomMargin, which moves
 * between three stops: MinHeight − TotalHeight after showing, MaxHeight − TotalHeight when pulled
 * up, and −TotalHeight when hidden. Each move sets the final margin first, then plays a
 * TranslateAnimation that starts at the old position and ends at zero offset. Data changes, icon
 * downloads and action-bar timing all go through mHandler, so views are updated on its thread.
 * User actions are only reported through PostListener, and icons come from a 40-slot ring cache
 * shared by all instances.
 */
package com.teltario.ephoto.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.common.Utils;
import com.teltario.gallerynet.cloud.CommentData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommentDialog implements CommentEditText.BackListener{
	/**
	 * Message codes for mHandler: REFRESH_LIST re-reads mData into the header and list, and
	 * SHOW_BAR shows the action bar and schedules HIDE_BAR 1000 ms later.
	 */
	private static final int REFRESH_LIST = 0;
	private static final int SHOW_BAR = 1;
	private static final int HIDE_BAR = 2;

	/**
	 * The entrance in showDialog takes INIT_DURATION (1000 ms). toTopAnimation uses INIT_DURATION
	 * − DRAG_DURATION = 750 ms, while hiding and toBottomAnimation use DRAG_DURATION.
	 */
	private static final int INIT_DURATION = 1000;
	private static final int DRAG_DURATION = 250;

	/**
	 * Static, so the icon cache below is shared by every CommentDialog and by the download
	 * threads; mLock guards mCacheUrl, mCacheBmp and slotNo together.
	 */
	private static final Object mLock = new Object();
	/**
	 * Next ring slot to write. A URL at index i of mCacheUrl pairs with mCacheBmp[i] because both
	 * are written at slotNo under mLock. Example: after 40 downloads slotNo wraps to 0, and the
	 * 41st icon replaces the oldest.
	 */
	private static int slotNo = 0;
	private static final int CACHE_SIZE = 40;
	private static ArrayList<String> mCacheUrl = new ArrayList<String>(CACHE_SIZE);
	private static Bitmap[] mCacheBmp = new Bitmap[CACHE_SIZE];

	private Context mContext;
	private RelativeLayout mContainer = null;

	/**
	 * Becomes true only when the entrance animation ends, and false as soon as hideDialog starts.
	 */
	private boolean isShown = false;
	/**
	 * True while the list owns the gesture: the touch listener then returns false for every event,
	 * and only the scroll listener sets it back to false.
	 */
	private boolean isScroll = false;

	private final LayoutInflater mInflater;
	private PostListener mListener;

	private RelativeLayout		mDialog;
	private RelativeLayout		mContent;
	private TextView			mPostNum;
	private TextView			mLikeNum;
	private ImageView			mLikeNumIcon;
	private ImageView			mPostNumIcon;
	private TextView			mLike;
	private View				mHeader;
	private ListView			mCommentList;
	private CommentAdapter		mAdapter;
	private CommentData			mData;
	private ImageView			mImg;
	private TextView			mCaption;
	private TextView			mTime;
	private ImageView			mDot1;
	private ImageView			mDot2;
	private CommentEditText		mCommentTxt;
	private Button 				mSend;

	/**
	 * Pixel sizes from dimension resources. Margins are always these values minus TotalHeight:
	 * MinHeight gives the resting stop after showing, and MaxHeight gives the pulled-up stop and
	 * the list height.
	 */
	private int MaxHeight;
	private int MinHeight;
	private int TotalHeight;

	/**
	 * moveThreshold is the snap distance used on release; tapTolerance is the smallest movement
	 * between two events that changes the drag direction.
	 */
	private int moveThreshold;
	private int tapTolerance;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created this dialog. Download threads post REFRESH_LIST here instead of touching views
	 * themselves.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case REFRESH_LIST:
                refreshList();
                break;
            case SHOW_BAR:
                showBar();
                break;
            case HIDE_BAR:
                hideBar();
                break;
            }
        }
    };
    
	/**
	 * The layout is inflated straight into container before init runs, because init finds every
	 * view through mContainer.
	 */
	public CommentDialog(Context context,RelativeLayout container){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.asus_comment_layout, container);
		mContext = context;
		mContainer = container;

		init();
	}

	/**
	 * Only stores the reference and posts REFRESH_LIST, so the views update later on the handler
	 * thread. mData must then stay non-null, because refreshList dereferences it without a check.
	 */
	public synchronized void setData(CommentData data){
		mData = data;
		mHandler.sendEmptyMessage(REFRESH_LIST);
	}

	public boolean isDialogShown(){
		return isShown;
	}

	/**
	 * Shows the action bar, moves the list back to its first row after the header, releases any
	 * list scroll hold, and parks the panel at the MinHeight stop before animating.
	 */
	public void showDialog() {
	    Log.d("Juno", "showDialog");
		if(mDialog != null){
		    Log.d("Juno", "mDialog != null");
		    mHandler.sendEmptyMessage(SHOW_BAR);
			mCommentList.setSelectionAfterHeaderView();
			isScroll = false;
			mDialog.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams param = (LayoutParams) mContent.getLayoutParams();
			param.bottomMargin = MinHeight - TotalHeight;
			mContent.setLayoutParams(param);
			// The entrance starts MinHeight*3/2 below the final position and overshoots into
			// place; with MinHeight 100 it travels 150 px over 1000 ms.
			int fromHeight = 0 + MinHeight*3/2;
			int toHeight  = 0;
			Animation initAnim = new TranslateAnimation(0,0,fromHeight,toHeight);
        	initAnim.setDuration(INIT_DURATION);
        	initAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.overshoot_interpolator));
        	initAnim.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d("Juno", "onAnimationEnd");
                    isShown = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.d("Juno", "onAnimationRepeat");
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d("Juno", "onAnimationStart");
                }
        	});
        	mContent.startAnimation(initAnim);
        	Log.d("Juno", "end");
		}
	}

	public void hideDialog() {
		if(mDialog != null){
			isShown = false;
			RelativeLayout.LayoutParams param = (LayoutParams) mContent.getLayoutParams();
			// The margin jumps at once to the hidden stop −TotalHeight, and the animation starts
			// offset by the old distance. Example: TotalHeight 600 and an old margin of −500 give
			// fromHeight −100, so the panel is drawn where it was and slides 100 px to its final
			// place.
			int fromHeight = 0 - TotalHeight - param.bottomMargin;
			int toHeight  = 0;
			param.bottomMargin = 0 - TotalHeight;
			mContent.setLayoutParams(param);
			Animation endAnim = new TranslateAnimation(0,0,fromHeight,toHeight);
        	endAnim.setDuration(DRAG_DURATION);
        	endAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
        	endAnim.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("Juno", "onAnimationEnd");
                    // Runs only after the slide ends, so the header keeps its content while
                    // moving. onOrientationChanged here closes the keyboard and re-reads sizes;
                    // since the margin is −TotalHeight, unless MinHeight is 0 it ends at the
                    // MaxHeight stop until showDialog resets it.
                    mDialog.setVisibility(View.INVISIBLE);
                    onOrientationChanged();
                    mCaption.setText("");
                    mTime.setText("");
                    if(mDot1!=null){
                    	mDot1.setVisibility(View.GONE);
                    }
                    mPostNum.setText("0");
            		mPostNumIcon.setVisibility(View.GONE);
                    mPostNum.setVisibility(View.GONE);
                    mLikeNum.setText("0");
                    mLikeNumIcon.setVisibility(View.GONE);
                    mLikeNum.setVisibility(View.GONE);
                    mDot2.setVisibility(View.GONE);
                    // Header back to its empty state: both counts are reset to 0 and hidden, and
                    // the like label is reset and hidden; refreshList shows them again for the
                    // next data.
                    mLike.setText(mContext.getResources().getString(R.string.action_like));
                    mLike.setVisibility(View.GONE);

                    if(mData != null){
    					mData.clearListData();
    				}
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("Juno", "onAnimationRepeat");
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("Juno", "onAnimationStart");
                }
        	});
        	mContent.startAnimation(endAnim);
		}
	}

	/**
	 * Both click handlers use the listener without a null check, so it must be set before the user
	 * can press send or like.
	 */
	public void setListener(PostListener listener){
		mListener = listener;
	}

	/**
	 * Re-reads MaxHeight and TotalHeight, keeps MinHeight from init, and resizes mContent and the
	 * list. preMargin uses the old TotalHeight, so a panel resting at the MinHeight stop stays
	 * there under the new sizes. Any other position, including mid-drag or hidden, moves to the
	 * MaxHeight stop.
	 */
	public void onOrientationChanged(){
		int preMargin = MinHeight - TotalHeight;
		// The keyboard is closed and the box loses focus on every call, including the call from
		// hideDialog.
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCommentTxt.getWindowToken(), 0);
		mCommentTxt.clearFocus();
		MaxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.drag_layout_list_height);
		TotalHeight = mContext.getResources().getDimensionPixelSize(R.dimen.drag_layout_height);

		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)  mContent.getLayoutParams();
		lp1.height = TotalHeight;

		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)  mCommentList.getLayoutParams();
		lp2.height = MaxHeight;

		if(preMargin == lp1.bottomMargin){
			lp1.bottomMargin = MinHeight - TotalHeight;
		}else{
			lp1.bottomMargin = MaxHeight - TotalHeight;
		}
	}

	//initial commentDialog
	private void init(){
	    // MinHeight is read only here, while onOrientationChanged refreshes the other two sizes.
	    MinHeight = mContext.getResources().getDimensionPixelSize(R.dimen.drag_layout_collapse_height);
	    MaxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.drag_layout_list_height);
	    TotalHeight = mContext.getResources().getDimensionPixelSize(R.dimen.drag_layout_height);
        
	    moveThreshold = mContext.getResources().getDimensionPixelSize(R.dimen.drag_threshold);
	    tapTolerance = mContext.getResources().getDimensionPixelSize(R.dimen.tap_tolerance);
	    
	    // The panel, list and text box come from the inflated container. The header views come
	    // from mHeader, which is inflated separately and added as the list's header, so it scrolls
	    // with the comments.
	    mDialog = (RelativeLayout)mContainer.findViewById(R.id.comment_dialog);
		mContent = (RelativeLayout)mContainer.findViewById(R.id.dragLayout);
		// The panel and the list share touchListener, so a drag starting on either one moves the
		// panel.
		mContent.setOnTouchListener(touchListener);
		mCommentList = (ListView)mContainer.findViewById(R.id.comment_list);
		mHeader = mInflater.inflate(R.layout.asus_comment_listheader,mCommentList,false);
		mCommentList.addHeaderView(mHeader);
		mAdapter = new CommentAdapter();
		mCommentList.setAdapter(mAdapter);
		mCommentList.setOnTouchListener(touchListener);
		mCommentList.setOnScrollListener(scrollListener);
        
		mImg = (ImageView)mHeader.findViewById(R.id.userIcon);
		mImg.setImageResource(R.drawable.fb_head);
		mCaption = (TextView)mHeader.findViewById(R.id.caption);
		mTime = (TextView)mHeader.findViewById(R.id.time);
		mPostNum = (TextView)mHeader.findViewById(R.id.postNum);
		mLikeNum = (TextView)mHeader.findViewById(R.id.likeNum);
        
        mLike = (TextView)mHeader.findViewById(R.id.like);
        mLike.setOnClickListener(captionClick);
		mDot1 = (ImageView)mHeader.findViewById(R.id.dot1);
		mDot2 = (ImageView)mHeader.findViewById(R.id.dot2);
		mPostNumIcon = (ImageView)mHeader.findViewById(R.id.postNumIcon);
		mLikeNumIcon = (ImageView)mHeader.findViewById(R.id.likeNumIcon);
        
        // CommentEditText reports back presses to onBackPressed. Gaining focus shows the action
        // bar again for another second.
        mCommentTxt = (CommentEditText)mContainer.findViewById(R.id.comment_txt);
        mCommentTxt.setBackListener(this);
        mCommentTxt.setOnFocusChangeListener(new OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
              if(hasFocus){
                  mHandler.sendEmptyMessage(SHOW_BAR);
              }
            }
        });
		// Send and the header like button share captionClick, which tells them apart by view id.
		mSend = (Button)mContainer.findViewById(R.id.send);
		mSend.setOnClickListener(captionClick);

		// Starts hidden; only showDialog makes it visible.
		mDialog.setVisibility(View.INVISIBLE);

		// Resets the static cache left by any earlier instance: URLs are cleared, the ring
		// restarts at slot 0 and old bitmaps are recycled. Their slots are reached again only as
		// new downloads overwrite them.
		mCacheUrl.clear();
        CommentDialog.slotNo = 0;
		for(Bitmap bmp : mCacheBmp){
			if(bmp != null){
				bmp.recycle();
			}
		}
        
	}

	//refresh commentdialog according to data
	private void refreshList(){
		// Nothing is updated while there is no photo data. Times are in seconds and are multiplied
		// by 1000 to build the Date.
		if(mData.getPhotoData() != null){
			// The header icon is rounded. On a cache miss requestIcon returns the default head
			// bitmap; once the download finishes, REFRESH_LIST runs this method again and finds
			// the cached image.
			mImg.setImageBitmap(roundBitmap(requestIcon(mData.getPhotoData().getIcon())));
			mCaption.setText(
				combineString(mData.getPhotoData().getName(),
					mData.getPhotoData().getCaption(),
					mContext));
			mTime.setText(getDiffDate(mContext,new Date(mData.getPhotoData().getTime()*1000)));
			// Header counters: the first dot shows when there is at least one comment or like, the
			// like count only when likes are above 0, and the comment count only when the list is
			// non-empty. Example: 0 comments and 3 likes show dot1 and "3" with its icon, and hide
			// the comment count.
			if(mData.getCommentLsitData().size() == 0 ){
				if(mData.getPhotoData().getLike() == 0){
					if(mDot1!=null){
						mDot1.setVisibility(View.GONE);
					}
					mLikeNumIcon.setVisibility(View.GONE);
					mLikeNum.setVisibility(View.GONE);
				}else{
					if(mDot1!=null){
						mDot1.setVisibility(View.VISIBLE);
					}
					mLikeNumIcon.setVisibility(View.VISIBLE);
					mLikeNum.setText(Integer.toString(mData.getPhotoData().getLike()));
					mLikeNum.setVisibility(View.VISIBLE);
				}
				mPostNumIcon.setVisibility(View.GONE);
				mPostNum.setVisibility(View.GONE);
			}else{
				if(mDot1!=null){
					mDot1.setVisibility(View.VISIBLE);
				}
				if(mData.getPhotoData().getLike() == 0){
					mLikeNumIcon.setVisibility(View.GONE);
					mLikeNum.setVisibility(View.GONE);
				}else{
					mLikeNumIcon.setVisibility(View.VISIBLE);
					mLikeNum.setText(Integer.toString(mData.getPhotoData().getLike()));
					mLikeNum.setVisibility(View.VISIBLE);
				}
				mPostNumIcon.setVisibility(View.VISIBLE);
				mPostNum.setText(Integer.toString(mData.getCommentLsitData().size()));
				mPostNum.setVisibility(View.VISIBLE);
			}
			// The like button and second dot are touched only when needShowLike is true; otherwise
			// they keep their previous visibility. The label reads unlike when the user already
			// likes the photo. The dot is hidden only with no comments, no likes and no first dot
			// in the layout.
			if(mData.needShowLike()){
                if(mData.getPhotoData().getUserLikes()){
                    mLike.setText(mContext.getResources().getString(R.string.action_unlike));
                }else{
                    mLike.setText(mContext.getResources().getString(R.string.action_like));
                }
				if((mData.getCommentLsitData().size() == 0)&&(mData.getPhotoData().getLike()==0)&&(mDot1==null)){
					mDot2.setVisibility(View.GONE);
				}else{
					mDot2.setVisibility(View.VISIBLE);
				}
				mLike.setVisibility(View.VISIBLE);
			}
			// Rebinds the rows, which repeats the icon lookup for every visible comment.
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * getCount returns 0 while mData is null, so getView only runs once data is present.
	 */
	public class CommentAdapter extends BaseAdapter{
		/**
		 * Holds the row being bound, and is reassigned on every getView call.
		 */
		ItemView itemView;
		@Override
		public int getCount() {
			return mData!=null?mData.getCommentLsitData().size():0;
		}

		@Override
		public Object getItem(int position) {
			return mData!=null?mData.getCommentLsitData().get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their ItemView in the tag, so child views are looked up only
			// when a row is first inflated.
			if(convertView != null){
				itemView = (ItemView)convertView.getTag();
			}
			else{
				convertView = mInflater.inflate(R.layout.asus_comment_listitem,parent,false);
				itemView = new ItemView();
				itemView.mIcon = (ImageView)convertView.findViewById(R.id.contact_icon);
				itemView.mContent = (TextView)convertView.findViewById(R.id.comment_content);
				itemView.mTime = (TextView)convertView.findViewById(R.id.time);
				itemView.mLikeNum = (TextView)convertView.findViewById(R.id.likeNum);
				itemView.mLike = (TextView)convertView.findViewById(R.id.like);
				itemView.mDot1 = (ImageView)convertView.findViewById(R.id.dot1);
				itemView.mDot2 = (ImageView)convertView.findViewById(R.id.dot2);
				itemView.mLikeNumIcon = (ImageView)convertView.findViewById(R.id.likeNumIcon);
				convertView.setTag(itemView);
			}
			CommentData.CommentListData listData = mData.getCommentLsitData().get(position);
			// Row icons go through the same cache as the header icon but are not rounded.
			itemView.mIcon.setImageBitmap(requestIcon(listData.getIcon()));
			itemView.mContent.setText(combineString(listData.getName(),listData.getComment(),mContext));
			itemView.mTime.setText(getDiffDate(mContext,new Date(listData.getTime()*1000)));
			// The first dot and like count appear only for likes above 0; the like action and
			// second dot follow needShowLike.
			if(listData.getLike() == 0){
				itemView.mDot1.setVisibility(View.GONE);
				itemView.mLikeNumIcon.setVisibility(View.GONE);
				itemView.mLikeNum.setVisibility(View.GONE);
			}else{
				itemView.mDot1.setVisibility(View.VISIBLE);
				itemView.mLikeNumIcon.setVisibility(View.VISIBLE);
				itemView.mLikeNum.setText(Integer.toString(listData.getLike()));
				itemView.mLikeNum.setVisibility(View.VISIBLE);
			}
			if(mData.needShowLike()){
                if(listData.getUserLikes()){
                    itemView.mLike.setText(mContext.getResources().getString(R.string.action_unlike));
                }else{
                    itemView.mLike.setText(mContext.getResources().getString(R.string.action_like));
                }
				itemView.mDot2.setVisibility(View.VISIBLE);
				itemView.mLike.setVisibility(View.VISIBLE);
			}else{
				itemView.mDot2.setVisibility(View.GONE);
				itemView.mLike.setVisibility(View.GONE);
			}
			// A new listener is attached on every bind, so a recycled row reports the like state
			// and id of the comment it now shows.
			itemView.mLike.setOnClickListener(new CommentClickListener(listData.getUserLikes(),listData.getId()));
			return convertView;
		}

	}

	/**
	 * View holder stored as the tag of each row view.
	 */
	private class ItemView{
		ImageView mIcon;
		TextView mContent;
		TextView mTime;
		TextView mLikeNum;
		TextView mLike;
		ImageView mDot1;
		ImageView mDot2;
		ImageView mLikeNumIcon;
	}

	/**
	 * Builds "name content", with the name bold in name_color and the rest after one space in
	 * post_color. Example: "Ann" and "hi" give "Ann hi" with spans 0–3 and 4–6. A null name
	 * becomes empty, leaving a leading space; a null content becomes the text "null" through
	 * concatenation.
	 */
	private static SpannableString combineString(String name,String content,Context ctx){
		SpannableString string;
		if(name == null){
			name = new String("");
		}
		string = new SpannableString(name + ' ' + content);
		string.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(
			new ForegroundColorSpan(
				ctx.getResources().getColor(R.color.name_color)), 
			0, 
			name.length(), 
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(
            new ForegroundColorSpan(
                ctx.getResources().getColor(R.color.post_color)), 
            name.length()+1, 
            string.length(), 
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return string;
	}

	/**
	 * Formats a time relative to now. Times from midnight yesterday to midnight today get the
	 * yesterday label plus HH:mm. Earlier today gives seconds, minutes or hours ago. Anything
	 * else, including future times, keeps Date.toLocaleString. A null date is treated as now.
	 */
	private static String  getDiffDate(Context context, Date mDate) 
	{
		if(mDate == null)
			mDate = new Date();

		Resources res = context.getResources();
		String str_yesterday = res.getString(R.string.date_index_yesterday);
		String str_hour_s = res.getString(R.string.date_index_hours_ago_s);
		String str_hour_p = res.getString(R.string.date_index_hours_ago_p);
		String str_second_s = res.getString(R.string.date_index_seconds_ago_s);
		String str_second_p = res.getString(R.string.date_index_seconds_ago_p);
		String str_minute_s = res.getString(R.string.date_index_minutes_ago_s);
		String str_minute_p = res.getString(R.string.date_index_minutes_ago_p);

		//Yesterday
		Date d = new Date();
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		// Both bounds are strict, so a time exactly at either midnight is not counted as
		// yesterday.
		Date yesterday_d = new Date(d.getTime() - (24 * 3600 * 1000));
		Date yesterday_end_d = new Date(d.getTime());

		String str_time = mDate.toLocaleString();
		if (mDate.after(yesterday_d) && mDate.before(yesterday_end_d)) 
		{
			str_time = str_yesterday+" "+String.format("%1$02d",mDate.getHours())+":"+String.format("%1$02d",mDate.getMinutes());
		} 
		else 
		{
			//Today
			Date d1 = new Date();
			d1.setHours(0);
			d1.setMinutes(0);
			d1.setSeconds(0);
			Date Today_start = new Date(d1.getTime());
			Date Today_end = new Date();
		
			if (mDate.after(Today_start) && mDate.before(Today_end)) 
			{
				// Whole seconds elapsed. The unit is the largest one the difference strictly
				// exceeds, and its count is integer-divided. Example: 7300 s gives 2 hours
				// (plural), exactly 3600 s is not over an hour and gives 60 minutes, and 0 s
				// leaves toLocaleString.
				long diff_sec = (Today_end.getTime() - mDate.getTime())/1000;
				if ( diff_sec > (60*60) ) 
				{
					// The %d test on the seconds-plural string decides the format for every unit.
					// If it is present, the count is substituted into the chosen string; otherwise
					// the count and a space are put before it.
					if( str_second_p.contains("%d") )
					{
						// The singular string is used when the count is 1 and the plural above
						// that.
						str_time = (diff_sec / (60*60) > 1)?str_hour_p.replace("%d", Long.toString(diff_sec/(60*60))):str_hour_s.replace("%d", Long.toString(diff_sec/(60*60)));
					}
				else 
					str_time = (diff_sec / (60*60) > 1)?diff_sec / (60*60)+" "+str_hour_p :diff_sec / (60*60)+" "+str_hour_s ;
				} 
				else if ( diff_sec > 60 ) 
				{
					if( str_second_p.contains("%d") )
					{
                       str_time = (diff_sec  / 60 > 1)?str_minute_p.replace("%d", Long.toString(diff_sec/60)):str_minute_s.replace("%d", Long.toString(diff_sec/60));
					}
					else
						str_time = (diff_sec  / 60 > 1)?diff_sec  / 60+" "+str_minute_p :diff_sec  / 60+" "+str_minute_s;
				} 
				else if ( diff_sec > 0 ) 
				{
					if( str_second_p.contains("%d") )
					{
						str_time = (diff_sec > 1)?str_second_p.replace("%d", Long.toString(diff_sec)):str_second_s.replace("%d", Long.toString(diff_sec));
					}
					else  
					   str_time = (diff_sec > 1)?diff_sec+" "+str_second_p:diff_sec+" "+str_second_s;
				}
			}
		}
		return str_time;
	}

	/**
	 * Receives the user's actions; each like flag is the requested state, the negation of the
	 * current one.
	 */
	public interface PostListener{
		public void onSendClick(String postComment);
		public void onCommentLike(boolean like,String id);
		public void onPhotoLike(boolean like);
	}

	/**
	 * Drags the panel by changing mContent's bottomMargin. Moving the finger down by delta pixels
	 * lowers the margin by delta. The new margin is applied only while it lies strictly between
	 * the MinHeight and MaxHeight stops.
	 */
	OnTouchListener touchListener = new OnTouchListener(){

		// Gesture state. firstTap and preTap are raw screen Y at the down event and at the last
		// move, delta is the total movement, isUp is the last direction that exceeded
		// tapTolerance, and originHeight is the margin at the down event.
		float firstTap = 0;
		float delta = 0;
		float preTap = 0;
		boolean isUp = false;
		int originHeight;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While isScroll is set, every event returns false and falls through to the list.
			if(!isScroll){
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					firstTap = event.getRawY();
					preTap = event.getRawY();
					RelativeLayout.LayoutParams params = (LayoutParams) mContent.getLayoutParams();
					originHeight = params.bottomMargin;
					break;
				case MotionEvent.ACTION_UP:
					// On release, delta holds the value from the last ACTION_MOVE. Example with
					// MinHeight 100, MaxHeight 400, TotalHeight 600 and moveThreshold 50: the
					// stops are −500 and −200, so releasing at −480 snaps down, and at −300 the
					// last direction decides.
					int newHeight = originHeight - (int)delta;
					if(newHeight > MinHeight-TotalHeight && newHeight < MaxHeight-TotalHeight){
						if((newHeight - (MinHeight-TotalHeight)) < moveThreshold){
							toBottomAnimation();
						}else if((0-newHeight) < moveThreshold){
							toTopAnimation();
						}else{
							if(isUp){
								toTopAnimation();
							}else{
								toBottomAnimation();
							}
						}
					}else if( originHeight == MinHeight-TotalHeight && newHeight < MinHeight-TotalHeight){
						hideDialog();
					}
					break;
				case MotionEvent.ACTION_MOVE:
				    delta = event.getRawY() - firstTap;
				    // The direction changes only when the finger moves more than tapTolerance
				    // between two events, so small jitter keeps the previous direction.
				    if((event.getRawY() - preTap) > tapTolerance){
                        isUp = false;
                    }else if((preTap - event.getRawY()) > tapTolerance){
                        isUp = true;
                    }
                    preTap = event.getRawY();
                    newHeight = originHeight - (int)delta;
                    if(newHeight > MinHeight-TotalHeight && newHeight < MaxHeight-TotalHeight){
                        RelativeLayout.LayoutParams param = (LayoutParams) mContent.getLayoutParams();
                        param.bottomMargin = newHeight;
                        mContent.setLayoutParams(param);
                    }else if(newHeight > MaxHeight-TotalHeight && originHeight == MaxHeight-TotalHeight){
                        isScroll = true;
                        return false;
                    }
			    }
				return true;
			}
			return false;
		}

	};

	/**
	 * Ends the list's hold on gestures. When the list is idle at its first position and that
	 * child's screen Y equals the Y seen at the previous idle, isScroll is cleared and drags move
	 * the panel again. Example: idle at y=300, then another idle at y=300, clears it.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){

		int lastVisiblePositionY = -1;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == SCROLL_STATE_IDLE && isScroll){
				if(view.getFirstVisiblePosition() == 0){
					int[] location = new int[2];
					// At first visible position 0, child 0 is the header view.
					view.getChildAt(0).getLocationOnScreen(location);
					int y = location[1];
					if(y == lastVisiblePositionY){
						isScroll = false;
					}
					lastVisiblePositionY = y;
				}
			}
		}
	};

	View.OnClickListener captionClick = new View.OnClickListener(){

		// Send hands over the raw text, then closes the keyboard and empties the box; nothing is
		// added to the list here.
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.send:
				mListener.onSendClick(mCommentTxt.getText().toString());
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mCommentTxt.getWindowToken(), 0);
				mCommentTxt.clearFocus();
				mCommentTxt.setText("");
				break;
			case R.id.like:
			    if(mData != null){
			        // Requests the opposite of the photo's current like state; the label changes
			        // only after new data is set.
			        mListener.onPhotoLike(!mData.getPhotoData().getUserLikes());	
			    }
				break;
			}
		}

	};

	/**
	 * Bound to one comment's like state and id when the row is bound.
	 */
	class CommentClickListener implements View.OnClickListener{
		private boolean mLike;
		private String mId;
		public CommentClickListener(boolean like,String id){
            // a click requests the opposite of the current like state
			this.mLike = !like;
			this.mId = id;
		}
		public void onClick(View v) {
			mListener.onCommentLike(mLike,mId);
		}

	}

	/**
	 * Moves to the MaxHeight stop over 750 ms, using the same set-then-offset scheme as
	 * hideDialog. Example: from −300 with the stop at −200, fromHeight is 100, so the panel is
	 * drawn where it was and slides up 100 px.
	 */
	private void toTopAnimation(){
		RelativeLayout.LayoutParams param = (LayoutParams) mContent.getLayoutParams();
		int fromHeight = (MaxHeight - TotalHeight - param.bottomMargin);
		int toHeight  = 0;
		param.bottomMargin = MaxHeight - TotalHeight;
		mContent.setLayoutParams(param);
		Animation upAnim = new TranslateAnimation(0,0,fromHeight,toHeight);
		upAnim.setDuration(INIT_DURATION - DRAG_DURATION);
		upAnim.setInterpolator(new MyInterpolator());
		mContent.startAnimation(upAnim);

	}

	/**
	 * Moves to the MinHeight stop the same way over 250 ms with the default interpolator; from
	 * −480 with the stop at −500 the offset is −20.
	 */
	private void toBottomAnimation(){
		RelativeLayout.LayoutParams param = (LayoutParams) mContent.getLayoutParams();
		int fromHeight = (MinHeight - TotalHeight - param.bottomMargin);
		int toHeight  = 0;
		param.bottomMargin = MinHeight - TotalHeight;
		mContent.setLayoutParams(param);
		Animation upAnim = new TranslateAnimation(0,0,fromHeight,toHeight);
		upAnim.setDuration(DRAG_DURATION);
		mContent.startAnimation(upAnim);
	}

	/**
	 * Returns the cached bitmap for url. On a miss it returns the default head bitmap at once and
	 * starts a new download thread. Pending downloads are not tracked, so each miss, including
	 * redraws before the first download finishes, starts its own thread.
	 */
	private Bitmap requestIcon(String url){
		synchronized(mLock){
			int i = mCacheUrl.indexOf(url);
			if(i < 0 || i >= CACHE_SIZE){
				Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.fb_head);
				new Thread(new Runnable(){
					public void run() {
						InputStream is = null;
						HttpGet httpRequest;
						HttpEntity entity;
						HttpClient httpclient = new DefaultHttpClient();
						try{
							// A malformed or null URL throws MalformedURLException, an IOException
							// subclass, which is caught below like network errors, and the default
							// icon stays.
							httpRequest = new HttpGet(new URL(url).toURI());
							HttpResponse response = httpclient.execute(httpRequest);
							entity = response.getEntity();
							// The whole body is buffered and copied into a byte array before
							// decoding.
							BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
							is = bufHttpEntity.getContent();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] b = new byte[1024];  
							int len = 0;  
							while((len = is.read(b, 0, 1024)) != -1) {  
							    baos.write(b, 0, len);  
							    baos.flush();  
							}  
							byte[] bytes = baos.toByteArray();  
							Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length); 
							baos.close();
							// Undecodable bodies are dropped here, before any cache slot is used.
							if(bm == null){
								return;
							}
                            synchronized(mLock){
                                mCacheBmp[slotNo] = bm;
                                // While the list is filling, slotNo equals its size, so add
                                // appends. Once 40 URLs are held, set overwrites the oldest slot.
                                if(mCacheUrl.size()>= CACHE_SIZE){
                                    mCacheUrl.set(slotNo,url);
                                }else{
                                    mCacheUrl.add(slotNo,url);
                                }
                                slotNo = (slotNo+1)%CACHE_SIZE;
                            }
							// Only a fetched icon redraws: a failed one would be asked for again
							// by the redraw, without end.
							mHandler.sendEmptyMessage(REFRESH_LIST);
						}catch(URISyntaxException e){
							e.printStackTrace();
						}catch(ClientProtocolException e){
							e.printStackTrace();
						}catch(IOException e){
							e.printStackTrace();
						}finally{
							// Runs on every path, including the early return for an undecodable
							// image.
							Utils.closeSilently(is);
							httpclient.getConnectionManager().shutdown();
						}
					}
					
				}).start();
				return bmp;
			}
			return mCacheBmp[i];
		}
	}

	/**
	 * Clips to a circle. The mask is an opaque disc of diameter w centred in the image, and DST_IN
	 * keeps the bitmap's pixels only where the mask is opaque, so the corners become transparent.
	 * The red colour only supplies full alpha.
	 */
	private static Bitmap roundBitmap(Bitmap bitmap){
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Bitmap mask = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		canvas.drawCircle(w/2, h/2, w/2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas resultCanvas = new Canvas(result);
		resultCanvas.drawBitmap(bitmap, 0, 0, null);
		resultCanvas.drawBitmap(mask, 0, 0, paint);

		mask.recycle();
		return result;
	}

	/**
	 * Each call cancels a pending hide and schedules a new one, so the bar stays up until 1000 ms
	 * after the last call. mContext must be an Activity for the cast.
	 */
	private void showBar(){
        Log.d("Juno", "show Bar");
        mHandler.removeMessages(HIDE_BAR);
        ((Activity)mContext).getActionBar().show();
        mHandler.sendEmptyMessageDelayed(HIDE_BAR,1000);
    }

    private void hideBar(){
        ((Activity)mContext).getActionBar().hide();
    }
    
    /**
     * Back from the comment box only drops its focus; the panel stays where it is.
     */
    @Override
    public void onBackPressed() {
        if(mCommentTxt != null){
            mCommentTxt.clearFocus();
        }
    }
}
