/*
 * Shows a slide-up comment panel for one photo inside a host layout, filling it from the
 * social-network content provider and passing user actions to a PostListener. The constructor
 * inflates the layout and schedules init on the UI thread. setData then queries the photo row, its
 * owner and its comments into a CommentData model, and a handler message makes refreshList copy
 * that model into the header views and the CommentAdapter list. showDialog, hideDialog and the
 * shared touch listener move the panel by setting its bottom margin between 0 (open) and minus
 * MaxHeight (closed); dragging up while fully open hands the gesture to the list's own scrolling.
 * The send button closes the panel until the text box gets focus or text is typed, and the
 * window's full-screen flag is dropped while typing and restored afterwards.
 */
package com.teltario.ephoto.cloud.SNS;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ephoto.GoogleAnalytics.AsusTracker;
import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CommentEditText;
import com.teltario.ephoto.common.Utils;
import com.teltario.provider.SocialNetworkContract;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Registers itself as the edit box's back listener in init, so onBackPressed below can restore the
 * idle send-button state.
 */
public class CommentDialog implements CommentEditText.BackListener {

    /**
     * Used by the constructor for the panel, by init for the list header and by the adapter for
     * each comment row.
     */
    private final LayoutInflater mInflater;
    private Activity mActivity;

    private ImageView mImg;
    private TextView mCaption;
    private TextView mTime;
    private TextView mLikeNum;
    private TextView mPostNum;
    private ImageView mLikeNumIcon;
    private ImageView mPostNumIcon;
    private ImageView mDot1;
    private CommentEditText mCommentTxt;
    private Button mSend;

    private CommentAdapter mAdapter;

    private RelativeLayout mContainer = null;
    private RelativeLayout mDialog;
    private ListView mCommentList;
    private RelativeLayout mContent;
    private View mHeader;

    /**
     * Panel and list height in pixels, from R.dimen.max_height. It is also the size of the
     * negative bottom margin that puts the panel fully closed, and it is re-read in
     * onOrientationChanged.
     */
    private int MaxHeight;
    /**
     * Distance in pixels from either limit within which a released drag snaps to that limit,
     * whatever the last direction was.
     */
    private int moveThreshold;
    /**
     * Smallest movement in pixels between two move events that updates the drag direction, so
     * small jitter doesn't flip it.
     */
    private int tapTolerance;
    /**
     * Replaced by each setData call and null until the first one, which getCount, getItem and the
     * like-icon handler check for.
     */
    private CommentData mData;
    /**
     * Becomes true only when the open animation ends, and false as soon as hiding starts.
     */
    private boolean isShown = false;
    /**
     * While true, the touch listener stops dragging and lets the list scroll. Set by dragging up
     * on a fully open panel; cleared by showDialog or by the scroll listener once the list settles
     * at its top.
     */
    private boolean isScroll = false;
    /**
     * True while the send button closes the panel instead of posting the typed text.
     */
    private boolean isSendAsBack = true;
    private PostListener mListener;

    /**
     * Called by CommentDataNotifier in requestIcon when a missing avatar becomes available, so the
     * rows can be redrawn.
     */
    public interface CommentIconCallback {
        public void onIconUpdated();
    }

    /**
     * Receives every user action. hideDialog's animation end, the send button, the photo like icon
     * and the comment like icons all call mListener without a null check, so setListener must come
     * first.
     */
    public interface PostListener {
        public void onSendClick(String msg);
        public void onCommentLike(boolean b, String commentid);
        public void onPhotoLike(boolean b);
        public void onHideDialog();
    }

    /**
     * Inflates R.layout.comment directly into container, then defers view lookup to init through
     * runOnUiThread. Until init has run, mDialog is null and showDialog and hideDialog do nothing.
     */
    public CommentDialog(Activity activity, RelativeLayout container) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.comment, container);
        mActivity = activity;
        mContainer = container;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            init();
            }
        });
    }

    /**
     * Rebuilds the model for one photo with content-provider queries on the calling thread. webSrc
     * 1 takes the web branch, which also reads like counts and liked flags; any other value takes
     * the local branch without them. Rows reach the model through runOnUiThread posts, and the
     * final handler message triggers refreshList.
     */
    public synchronized void setData(long id, int webSrc, String ownerName,
                                     long datePublished, String summary, int mediaType) {
        // A new model per call, so comments from an earlier photo are not carried over. The id
        // argument is passed in but not stored by the constructor.
        mData = new CommentData(id, webSrc, mediaType);
        CommentData.PhotoData phd = mData.new PhotoData();
        phd.setCaption(summary);
        phd.setName(ownerName);

        // datePublished is treated as milliseconds and stored as seconds; refreshList multiplies
        // it back. For example, 1700123456789 is stored as 1700123456 and shown as 1700123456000,
        // so the sub-second part is dropped.
        phd.setTime(datePublished/1000);

        Cursor cursor = null;
        try {
            // user_id
            cursor = mActivity.getContentResolver().query(
                                SocialNetworkContract.Users.DETAIL_CONTENT_URI,
                                                          new String[] { "user_id" },
                                                          "user_name = ?", new String[] { ownerName },
                                                          null);

            // Only the first matching user row is used. With no match the owner's user id stays
            // null, and requestIcon finds no avatar path for it.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String user_id = cursor
                                    .getString(cursor
                                      .getColumnIndex("user_id"));
                phd.setUserId(user_id);
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        // web data source
        if (webSrc == 1) {
            cursor = null;
            // like number
            try {
                cursor = mActivity.getContentResolver().query(
                                SocialNetworkContract.Media.CONTENT_URI,
                                                          new String[] { "ph_data3", "ph_data1", "media_id" },
                                                          "_id = ?",
                                                          new String[] { String
                                      .valueOf(id) }, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    // ph_data3 holds the photo's like count.
                    int likeNum = cursor
                            .getInt(cursor
                                              .getColumnIndex("ph_data3"));
                    phd.setLikeNum(likeNum);

                    // Boolean.valueOf(String) is true only for "true" in any case, so a null or
                    // any other stored text counts as not liked.
                    Boolean isLike = Boolean.valueOf(cursor
                            .getString(cursor
                                              .getColumnIndex("ph_data1")));
                    phd.setUserLikes(isLike);
                    // media_id is the key that the comment query below matches against
                    // parent_object_id. If no media row is found, the photo id stays null.
                    phd.setPhotoId(cursor
                            .getString(cursor
                                              .getColumnIndex("media_id")));

                }
            } finally {
                Utils.closeSilently(cursor);
            }

            // Comments
            final String[] projection = new String[] {
                              "comment_id",
                              "message",
                              "timestamp",
                              "author_id",
                              "cm_data1",
                              "cm_data2",
                              "user_name" };
            cursor = null;
            try {
                // Sorting on "timestamp" with no direction gives ascending order, so the oldest
                // comment comes first in the list.
                cursor = mActivity
                        .getContentResolver()
                        .query(
                                SocialNetworkContract.Comments.DETAIL_CONTENT_URI,
                                projection,
                                "parent_object_id = ?",
                                new String[] { phd.getPhotoId() },
                                "timestamp");

                // The getCount and moveToFirst tests skip the loop for an empty or missing cursor;
                // column indexes are looked up once, outside the loop.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    final int column_id = cursor
                            .getColumnIndex("comment_id");
                    final int column_message = cursor
                            .getColumnIndex("message");
                    final int column_author_id = cursor
                            .getColumnIndex("author_id");
                    final int column_user_name = cursor
                            .getColumnIndex("user_name");
                    final int column_timestamp = cursor
                            .getColumnIndex("timestamp");
                    final int column_like_count = cursor
                            .getColumnIndex("cm_data1");
                    final int column_user_like = cursor
                            .getColumnIndex("cm_data2");

                    do {
                        CommentData.CommentListData listData = mData.new CommentListData();
                        listData.setId(cursor.getString(column_id));
                        listData.setComment(cursor
                                .getString(column_message));
                        listData.setUserId(cursor
                                .getString(column_author_id));
                        listData.setName(cursor
                                .getString(column_user_name));
                        // Stored in seconds, like the photo's time, and converted back in getView.
                        listData.setTime(cursor
                                .getLong(column_timestamp)/1000);
                        listData.setLikeNum(cursor
                                .getInt(column_like_count));
                        // Parsed the same way as the photo's flag, so only "true" counts as liked.
                        listData.setUserLikes(Boolean
                                .valueOf(cursor
                                        .getString(column_user_like)));
                        // Each row is posted to the UI thread rather than added at once, so the
                        // list the adapter reads is changed only on the UI thread.
                        mData.addCommentListData(listData);
                    } while (cursor.moveToNext());
                }
            } finally {
                Utils.closeSilently(cursor);
            }
        } else { // local
            // Local photos read only media_id. Like count and liked flag keep their defaults of 0
            // and false, and needShowLike hides them anyway.
            cursor = null;
            try {
                cursor = mActivity
                        .getContentResolver()
                        .query(
                                SocialNetworkContract.Media.CONTENT_URI,
                                                   new String[] { "media_id" },
                                                   "_id = ?",
                                                   new String[] { String.valueOf(id) },
                                                   null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    phd.setPhotoId(cursor
                            .getString(cursor
                                       .getColumnIndex("media_id")));
                }
            } finally {
                Utils.closeSilently(cursor);
            }

            // Comments
            final String projection[] = new String[] {
                              "comment_id",
                              "message",
                              "timestamp",
                              "author_id",
                              "user_name" };
            cursor = null;
            try {
                cursor = mActivity
                        .getContentResolver()
                        .query(
                                SocialNetworkContract.Comments.DETAIL_CONTENT_URI,
                                projection,
                                "parent_object_id = ?",
                                new String[] { phd.getPhotoId() },
                                "timestamp");
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    final int column_id = cursor
                            .getColumnIndex("comment_id");
                    final int column_message = cursor
                            .getColumnIndex("message");
                    final int column_author_id = cursor
                            .getColumnIndex("author_id");
                    final int column_user_name = cursor
                            .getColumnIndex("user_name");
                    final int column_timestamp = cursor
                            .getColumnIndex("timestamp");
                    do {
                        CommentData.CommentListData listData = mData.new CommentListData();
                        listData.setId(cursor.getString(column_id));
                        listData.setComment(cursor
                                .getString(column_message));
                        listData.setUserId(cursor
                                .getString(column_author_id));
                        listData.setName(cursor
                                .getString(column_user_name));

                        listData.setTime(cursor
                                .getLong(column_timestamp)/1000);

                        mData.addCommentListData(listData);
                    } while (cursor.moveToNext());
                }
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        // The photo data is posted in the same way. The handler message is sent after every post,
        // so when both use the main queue the refresh sees the complete model.
        mData.addPhotoData(phd);
        mHandler.sendEmptyMessage(0);
    }

    public boolean isDialogShown() {
        return isShown;
    }

    /**
     * Scrolls the list back to its first comment, re-enables dragging, sets the margin to 0 (fully
     * open), and slides the content up from MaxHeight pixels below over 750 ms.
     */
    public void showDialog() {
        if (mDialog != null) {
            mCommentList.setSelectionAfterHeaderView();
            isScroll = false;
            mDialog.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mContent
                    .getLayoutParams();
            param.bottomMargin = 0;
            mContent.setLayoutParams(param);

            Animation initAnim = new TranslateAnimation(0, 0, MaxHeight, 0);
            initAnim.setDuration(750);
            initAnim.setInterpolator(AnimationUtils.loadInterpolator(mActivity,
                    android.R.anim.decelerate_interpolator));
            initAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only now does isDialogShown report true, so callers checking it during the
                    // slide see false.
                    isShown = true;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            mContent.startAnimation(initAnim);
        }
    }

    /**
     * Moves the margin to minus MaxHeight at once, then animates from an offset that cancels the
     * jump, so the panel slides from where it visibly was. For example, MaxHeight 600 and a
     * current margin of -200 give start -400, covering the 400 px still showing, over 250 ms.
     */
    public void hideDialog() {
        if (mDialog != null) {
            isShown = false;
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mContent
                    .getLayoutParams();
            int start = 0 - MaxHeight - param.bottomMargin;
            param.bottomMargin = 0 - MaxHeight;
            mContent.setLayoutParams(param);

            Animation endAnim = new TranslateAnimation(0, 0, start, 0);
            endAnim.setDuration(250);
            endAnim.setInterpolator(AnimationUtils.loadInterpolator(mActivity,
                    android.R.anim.decelerate_interpolator));
            endAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the slide, hides the container and resets keyboard, full screen and
                    // sizes through onOrientationChanged, which also puts the margin back to 0.
                    mDialog.setVisibility(View.INVISIBLE);
                    onOrientationChanged();
                    mCaption.setText("");
                    mTime.setText("");
                    if (mDot1 != null) {
                        mDot1.setVisibility(View.GONE);
                    }
                    mPostNum.setText("0");
                    mPostNumIcon.setVisibility(View.GONE);
                    mPostNum.setVisibility(View.GONE);
                    mLikeNum.setText("0");
                    mLikeNumIcon.setVisibility(View.GONE);
                    mLikeNum.setVisibility(View.GONE);
                    // Comments are emptied, but the photo data and the model object stay until the
                    // next setData.
                    if (mData != null){
                        mData.clearListData();
                    }
                    mListener.onHideDialog();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

            });
            mContent.startAnimation(endAnim);
        }
    }

    public void setListener(PostListener listener) {
        mListener = listener;
    }

    /**
     * Hides the keyboard, clears focus and restores full screen. It then re-reads MaxHeight,
     * because the dimension may differ per configuration, and applies it to both the panel and the
     * list. The layout params are changed in place.
     */
    public void onOrientationChanged() {

        InputMethodManager imm = (InputMethodManager) mActivity
                             .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentTxt.getWindowToken(), 0);
        mCommentTxt.clearFocus();
        addFullScreen();

        MaxHeight = mActivity.getResources().getDimensionPixelSize(
                R.dimen.max_height);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
        lp1.height = MaxHeight;

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mCommentList.getLayoutParams();
        lp2.height = MaxHeight;
        lp1.bottomMargin = 0;
    }

    /**
     * Looks up every view and wires the listeners. It must run before anything touches these
     * fields; the constructor schedules it on the UI thread.
     */
    private void init() {

        MaxHeight = mActivity.getResources().getDimensionPixelSize(
                R.dimen.max_height);
        // Both gesture limits come from resources, so their pixel values follow the screen
        // density.
        moveThreshold = mActivity.getResources().getDimensionPixelSize(R.dimen.move_threshold);
        tapTolerance  = mActivity.getResources().getDimensionPixelSize(R.dimen.tap_tolerance);
        mDialog = (RelativeLayout) mContainer
                .findViewById(R.id.comment_container);
        mContent = (RelativeLayout) mContainer
                .findViewById(R.id.dragLayout);
        // The panel and the list share one touch listener, and with it one set of drag state, so a
        // drag works on either.
        mContent.setOnTouchListener(touchListener);
        mCommentList = (ListView) mContainer.findViewById(R.id.comment_list);
        // Inflated with the list as parent for its layout params but not attached, then added as a
        // list header so the photo caption scrolls with the comments.
        mHeader = mInflater.inflate(R.layout.comment_top, mCommentList, false);
        mCommentList.addHeaderView(mHeader);
        mAdapter = new CommentAdapter();
        mCommentList.setAdapter(mAdapter);
        mCommentList.setOnTouchListener(touchListener);
        mCommentList.setOnScrollListener(scrollListener);
        mImg = (ImageView) mHeader.findViewById(R.id.userIcon);
        mImg.setImageResource(R.drawable.logo_picture_profile);
        mCaption = (TextView) mHeader.findViewById(R.id.caption);
        mTime = (TextView) mHeader.findViewById(R.id.time);
        mPostNum = (TextView) mHeader.findViewById(R.id.comment_num);
        mLikeNum = (TextView) mHeader.findViewById(R.id.like_num);
        mDot1 = (ImageView) mHeader.findViewById(R.id.comment_image_dot1);
        mPostNumIcon = (ImageView) mHeader.findViewById(R.id.comment_icon);
        mLikeNumIcon = (ImageView) mHeader.findViewById(R.id.like_icon);
        // The like icon and the send button share captionClick, which tells them apart by view id.
        mLikeNumIcon.setOnClickListener(captionClick);
        mCommentTxt = (CommentEditText) mContainer
                .findViewById(R.id.comment_text);
        mCommentTxt.setBackListener(this);
        mCommentTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the box switches the button to send mode and leaves full screen,
                // presumably so the keyboard and system bars can show together.
                if (hasFocus) {
                    AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),
                            "Button Press",
                            "Comment",
                            "FocusText", null);
                    mSend.setBackgroundResource(R.drawable.shortcut_btn_blue_selector);
                    mSend.setText(R.string.btn_send);
                    isSendAsBack = false;
                    clearFullScreen();
                }
            }
        });

        mCommentTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // count > 0 means characters were inserted. Deleting text never switches back;
                // only onBackPressed on an empty box or a completed send restores close mode.
                if (count > 0) {
                    mSend.setBackgroundResource(R.drawable.shortcut_btn_blue_selector);
                    mSend.setText(R.string.btn_send);
                    isSendAsBack = false;
                }
            }
        });
        mSend = (Button) mContainer.findViewById(R.id.comment_send);
        mSend.setOnClickListener(captionClick);
        // Kept invisible until showDialog.
        mDialog.setVisibility(View.INVISIBLE);
    }

    /**
     * A plain Handler is bound to the looper of the thread that creates this object. Only message
     * 0, sent by setData, is handled.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                refreshList();
                break;
            }
        }
    };

    /**
     * Does nothing until photo data has been set. The Runnable reads the model on the UI thread,
     * where the model's posts also land.
     */
    private void refreshList() {
        if (mData.getPhotoData() != null) {
            try{
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Each refresh decodes and rounds the owner's avatar again. When no avatar
                        // file is known, requestIcon also registers an update notifier.
                        mImg.setImageBitmap(roundBitmap(requestIcon(mData.getPhotoData().getUserId())));
                        mCaption.setText(combineString(mData.getPhotoData().getName(),
                                          mData.getPhotoData().getCaption(), mActivity));
                        mTime.setText(getDiffDate(mActivity, new Date(mData.getPhotoData()
                                          .getTime()*1000)));
                        // The comment count and its icon appear only with at least one comment;
                        // three comments show "3".
                        if (mData.getCommentLsitData().size() == 0) {
                            mPostNumIcon.setVisibility(View.GONE);
                            mPostNum.setVisibility(View.GONE);
                        } else {
                            mPostNumIcon.setVisibility(View.VISIBLE);
                            mPostNum.setText(Integer.toString(mData.getCommentLsitData().size()));
                            mPostNum.setVisibility(View.VISIBLE);
                        }
                        // Likes are shown only for web photos. The icon is clickable only when
                        // isLikeEnable also holds, and otherwise shows the disabled image.
                        if (mData.needShowLike()) {
                            if (mDot1 != null) {
                                mDot1.setVisibility(View.VISIBLE);
                            }
                            mLikeNumIcon.setVisibility(View.VISIBLE);
                            if (mData.isLikeEnable()){
                                mLikeNumIcon.setClickable(true);
                                // The icon reflects whether the current user already likes the
                                // photo, and a click then asks for the opposite.
                                if (mData.getPhotoData().getUserLikes()) {
                                        mLikeNumIcon.setImageResource(R.drawable.picture_demo_icon_like_selector);
                                    } else {
                                        mLikeNumIcon.setImageResource(R.drawable.ic_comment_dislike);
                                    }
                            }else{
                                mLikeNumIcon.setClickable(false);
                                mLikeNumIcon.setImageResource(R.drawable.ic_comment_disabled);
                            }
                            mLikeNum.setText(Integer.toString(mData.getPhotoData().getLike()));
                            mLikeNum.setVisibility(View.VISIBLE);
                        } else {
                            if (mDot1 != null) {
                                mDot1.setVisibility(View.GONE);
                            }
                            mLikeNumIcon.setVisibility(View.GONE);
                            mLikeNum.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                });
            }catch(NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins name and content with one space, makes the name bold in the primary text color, and
     * colors the rest in the secondary color; nulls become empty strings. For example, "Ann" and
     * "Nice" give "Ann Nice", with the name span over 0–3 and the secondary span over 4–8.
     */
    private static SpannableString combineString(String name, String content, Context ctx) {
        String n = (name == null) ? "" : name;
        String c = (content == null) ? "" : content;
        SpannableString spannable = new SpannableString(n + " " + c);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, n.length(),
                          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(
                          R.color.abs__primary_text_holo_light)), 0, n.length(),
                          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(
                          R.color.abs__secondary_text_holo_light)), n.length() + 1,
                          spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Formats a moment relative to now. Times yesterday become the yesterday label plus HH:mm,
     * times earlier today become elapsed hours, minutes or seconds, and anything else uses the
     * locale's default date-time format. A null date means now.
     */
    private static String getDiffDate(Context context, Date mDate) {
        if (mDate == null) {
            mDate = new java.util.Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        Resources res = context.getResources();
        String str_yesterday = res.getString(R.string.yesterday);
        String str_hour_s = res.getString(R.string.time_hour_s);
        String str_hour_p = res.getString(R.string.time_hour_p);
        String str_second_s = res.getString(R.string.time_second_s);
        String str_second_p = res.getString(R.string.time_second_p);
        String str_minute_s = res.getString(R.string.time_minute_s);
        String str_minute_p = res.getString(R.string.time_minute_p);

        // Hour, minute and second are zeroed to get today's midnight; the milliseconds of the
        // current time are left in place.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        Date today = cal.getTime();

        // The start of yesterday is 86,400,000 ms before today's midnight.
        Date yesterday_start = new Date(today.getTime() - 1000 * 60 * 60 * 24);
        Date yesterday_end = new Date(today.getTime());

        DateFormat df = DateFormat.getDateTimeInstance();
        String str_time = df.format(mDate);

        // yesterday
        if (mDate.after(yesterday_start) && mDate.before(yesterday_end)) {
            str_time = str_yesterday
                           + " "
                           + String.format("%1$02d",
                                              calendar.get(Calendar.HOUR_OF_DAY))
                           + ":"
                           + String.format("%1$02d",
                                              calendar.get(Calendar.MINUTE));
        }

        // earlier today
        else {
            Date Today_start = new Date(today.getTime());
            Date Today_end = new Date();
            if (mDate.after(Today_start) && mDate.before(Today_end)) {
                // Worked cases: 7500 s gives 7500/3600 = 2 and the plural hour text. Exactly 3600
                // s is not over 3600, so it becomes 60 plural minutes. 90 s gives 1 and the
                // singular minute text. 0 s or a future time keeps the full date format.
                long diff_sec = (Today_end.getTime() - mDate.getTime()) / 1000;
                if (diff_sec > 60 * 60) {
                    // Whether the plural-seconds string contains %d decides, for all three units,
                    // between putting the count into the template and writing the count, a space
                    // and the word.
                    str_time = str_second_p.contains("%d") ? ((diff_sec / 3600) > 1 ? str_hour_p
                                       .replace("%d", Long.toString(diff_sec / 3600))
                                       : str_hour_s.replace("%d",
                                                               Long.toString(diff_sec / 3600))):
                               ((diff_sec / 3600) > 1 ? ((diff_sec / 3600) 
                                       + " " + str_hour_p)
                               : ((diff_sec / 3600) + " " + str_hour_s));
                } else if (diff_sec > 60) {
                    str_time = str_second_p.contains("%d") ? ((diff_sec / 60) > 1 ? str_minute_p
                                       .replace("%d", Long.toString(diff_sec / 60))
                                       : str_minute_s.replace("%d",
                                                               Long.toString(diff_sec / 60)))
                               : ((diff_sec / 60) > 1 ? ((diff_sec / 60)
                                       + " " + str_minute_p) : ((diff_sec / 60) + " " + str_minute_s));
                } else if (diff_sec > 0) {
                    str_time = str_second_p.contains("%d") ? (diff_sec > 1 ? str_second_p
                                       .replace("%d", Long.toString(diff_sec))
                                       : str_second_s.replace("%d",
                                                               Long.toString(diff_sec)))
                               : (diff_sec > 1 ? (diff_sec + " " + str_second_p)
                               : (diff_sec + " " + str_second_s));
                }
            }
        }
        return str_time;
    }

    /**
     * Stores the requested new state, the opposite of the comment's current liked flag. A click
     * greys out and disables the icon until a later rebind draws the row again.
     */
    class CommentClickListener implements View.OnClickListener {
        private boolean mLike;
        private String mId;

        public CommentClickListener(boolean isLike, String id) {
            mLike = !isLike;
            mId = id;
        }

        @Override
        public void onClick(View v) {
            ((ImageView) v).setImageResource(R.drawable.ic_comment_disabled);
            v.setClickable(false);
            mListener.onCommentLike(mLike, mId);
        }
    }

    /**
     * One row per comment. The photo header is a separate list header view, so it is not counted
     * here.
     */
    public class CommentAdapter extends BaseAdapter {
        /**
         * A single holder field, pointed at the current row's holder on each getView call.
         */
        ItemView itemView;

        @Override
        public int getCount() {
            return mData != null? mData.getCommentLsitData().size():0;
        }

        @Override
        public Object getItem(int position) {
            return mData != null? mData.getCommentLsitData().get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder as its tag, so findViewById runs only for
            // newly inflated rows.
            if (null != convertView) {
                itemView = (ItemView) convertView.getTag();
            } else {
                convertView = mInflater
                        .inflate(R.layout.comment_item, parent, false);
                itemView = new ItemView();
                itemView.mIcon = (ImageView) convertView
                        .findViewById(R.id.contact_icon);
                itemView.mContent = (TextView) convertView
                        .findViewById(R.id.comment_content);
                itemView.mTime = (TextView) convertView
                        .findViewById(R.id.time);

                itemView.mLikeNum = (TextView) convertView
                        .findViewById(R.id.like_num);
                itemView.mDot1 = (ImageView) convertView
                        .findViewById(R.id.comment_image_dot1);
                itemView.mLikeNumIcon = (ImageView) convertView
                        .findViewById(R.id.like_icon);
                convertView.setTag(itemView);
            }
            // No null check on mData is needed here: getView is reached only for positions below
            // getCount, which is 0 while mData is null.
            CommentData.CommentListData listData = mData.getCommentLsitData()
                    .get(position);
            itemView.mIcon.setImageBitmap(requestIcon(listData.getUserId()));
            itemView.mContent.setText(combineString(listData.getName(), listData.getComment(), mActivity));
            itemView.mTime.setText(getDiffDate(mActivity, new Date(listData.getTime()*1000)));
            if (mData.needShowLike()) {
                itemView.mDot1.setVisibility(View.VISIBLE);
                itemView.mLikeNum.setText(Integer.toString(listData.getLike()));
                itemView.mLikeNum.setVisibility(View.VISIBLE);
                itemView.mLikeNumIcon.setVisibility(View.VISIBLE);
                itemView.mLikeNumIcon.setClickable(true);
                if (listData.getUserLikes()) {
                    itemView.mLikeNumIcon.setImageResource(R.drawable.picture_demo_icon_like_selector);
                } else {
                    itemView.mLikeNumIcon.setImageResource(R.drawable.ic_comment_dislike);
                }
            } else {
                itemView.mDot1.setVisibility(View.GONE);
                itemView.mLikeNumIcon.setVisibility(View.GONE);
                itemView.mLikeNum.setVisibility(View.GONE);
            }
            // Set again on every bind, because a recycled row may now show a different comment.
            itemView.mLikeNumIcon.setOnClickListener(new CommentClickListener(
                    listData.getUserLikes(), listData.getId()));
            return convertView;
        }
    }

    private class ItemView {
        ImageView mIcon;
        TextView mContent;
        TextView mTime;
        TextView mLikeNum;
        ImageView mDot1;
        ImageView mLikeNumIcon;
    }

    /**
     * Holds one photo's header data and its comments. The data type comes from webSrc and the
     * media type from setData.
     */
    private class CommentData {

        private PhotoData mPhotoData;
        private int mDataType;
        private int mMediaType;
        /**
         * Changed only through the UI-thread posts below and through clearListData.
         */
        private ArrayList<CommentListData> mCommentListData = new ArrayList<CommentListData>();

        public CommentData(long id, int type, int mediaType) {
            mDataType = type;
            mMediaType = mediaType;
        }


        /**
         * Fields shared by the photo header and each comment. mTime is in seconds.
         */
        private class BaseData {
            protected String mUserName;
            protected String mUserId;
            protected long mTime;
            protected int mLikeNum;
            protected boolean mUserLikes;

            public void setName(String name) {
                mUserName = name;
            }

            public void setUserId(String id) {
                mUserId = id;
            }

            public void setTime(long time) {
                mTime = time;
            }
            public void setLikeNum(int num) {
                mLikeNum = num;
            }

            public void setUserLikes(boolean likes){
                mUserLikes = likes;
            }

            public String getName() {
                return mUserName;
            }

            public String getUserId() {
                return mUserId;
            }

            public long getTime() {
                return mTime;
            }

            public int getLike() {
                return mLikeNum;
            }

            public boolean getUserLikes() {
                return mUserLikes;
            }

        }


        public class PhotoData extends BaseData{
            protected String mCaption;
            protected String mPhotoId;

            public void setCaption(String caption) {
                mCaption = caption;
            }

            public void setPhotoId(String photoId) {
                mPhotoId = photoId;
            }

            public String getCaption() {
                return mCaption;
            }

            public String getPhotoId() {
                return mPhotoId;
            }

        }

        public class CommentListData extends BaseData{
            private String mCommentId;
            private String mComment;

            public void setId(String id) {
                mCommentId = id;
            }

            public void setComment(String comment) {
                mComment = comment;
            }

            public String getId() {
                return mCommentId;
            }

            public String getComment() {
                return mComment;
            }
        }

        /**
         * Posts the assignment to the UI thread, so getPhotoData returns null until that Runnable
         * has run.
         */
        public void addPhotoData(final PhotoData photoData) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPhotoData = photoData;
                }
            });
        }

        /**
         * Appends on the UI thread in call order, which keeps the timestamp order of the query.
         */
        public void addCommentListData(final CommentListData commentListData) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCommentListData.add(commentListData);
                }
            });
        }

        public PhotoData getPhotoData() {
            return mPhotoData;
        }

        public ArrayList<CommentListData> getCommentLsitData() {
            return mCommentListData;
        }

        /**
         * Called when the hide animation ends, so a later showDialog without setData shows no
         * stale comments.
         */
        public void clearListData() {
            mCommentListData.clear();
        }

        /**
         * True only for the web data source, the same test as webSrc == 1 in setData.
         */
        public boolean needShowLike() {
            return mDataType == 1;
        }

        /**
         * Adds one more condition to needShowLike: the media type must not be 4.
         */
        public boolean isLikeEnable() {
            return mDataType == 1
                               && mMediaType != 4;
        }
    }

    /**
     * Drags the panel by setting its bottom margin between minus MaxHeight and 0. The fields carry
     * state from one event of a gesture to the next.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // firstTap and preTap are raw screen Y values, delta is the total move since the down
        // event, originHeight is the margin at the down event, and isUp is the last direction that
        // exceeded tapTolerance.
        float firstTap = 0;
        float delta = 0;
        float preTap = 0;
        int originHeight;
        boolean isUp = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            // While the list owns the gesture, every event returns false so the list can scroll.
            if (!isScroll) {
                int newHeight;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    firstTap = event.getRawY();
                    preTap = event.getRawY();
                    delta = 0;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContent
                            .getLayoutParams();
                    originHeight = params.bottomMargin;
                    break;
                case MotionEvent.ACTION_UP:
                    // Worked cases with MaxHeight 600 and moveThreshold 100, starting open at 0. A
                    // release 550 px lower gives -550, which is within 100 of -600, so the panel
                    // hides. A release 50 px lower gives -50 and the panel snaps open. At 300 px
                    // lower, the last significant direction decides.
                    newHeight = originHeight - (int) delta;
                    if ((newHeight > 0 - MaxHeight) && (newHeight < 0)) { // do not allow over limits
                        if ((newHeight - (0 - MaxHeight)) < moveThreshold) {
                            hideDialog();
                        } else if ((0 - newHeight) < moveThreshold) {
                            toTopAnimation();
                        } else if (isUp) {
                            toTopAnimation();
                        } else {
                            hideDialog();
                        }
                    } else if (originHeight == 0 - MaxHeight
                                       && newHeight < 0 - MaxHeight) {
                        hideDialog();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A positive delta means the finger moved down, which lowers the margin below
                    // originHeight.
                    delta = event.getRawY() - firstTap;
                    if (event.getRawY() - preTap > tapTolerance) { // move down a threshold
                        isUp = false;
                    } else if (preTap - event.getRawY() > tapTolerance) { // move up a threshold
                        isUp = true;
                    }
                    preTap = event.getRawY();
                    newHeight = originHeight - (int) delta;
                    // do not allow over limits
                    if ((newHeight > 0 - MaxHeight) && (newHeight < 0)) {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mContent
                                                                .getLayoutParams();
                        param.bottomMargin = newHeight;
                        mContent.setLayoutParams(param);
                    } else if (newHeight > 0 && originHeight == 0) {
                        isScroll = true;
                        return consumed;
                    }
                    break;
                }
                // Every other handled action, including ones not listed here, is reported as
                // consumed while dragging is enabled.
                consumed = true;
            }
            return consumed;
        }
    };

    /**
     * Snaps the panel fully open from its current margin. For example, a margin of -50 gives start
     * 50, so it slides up 50 px over 750 ms.
     */
    private void toTopAnimation() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mContent
                                                            .getLayoutParams();
        int start = 0 - param.bottomMargin;
        param.bottomMargin = 0;
        mContent.setLayoutParams(param);

        Animation upAnim = new TranslateAnimation(0, 0, start, 0);
        upAnim.setDuration(750);
        upAnim.setInterpolator(AnimationUtils.loadInterpolator(mActivity,
                android.R.anim.decelerate_interpolator));
        mContent.startAnimation(upAnim);
    }

    /**
     * Gives dragging back once the list has settled at its top: two idle states in a row with the
     * first row at the same screen Y clear isScroll.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        int lastVisiblePositionY = -1;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                               && isScroll && view.getFirstVisiblePosition() == 0) {
                int[] location = new int[2];
                view.getChildAt(0).getLocationOnScreen(location);
                int y = location[1];
                if (y == lastVisiblePositionY) {
                    isScroll = false;
                }
                lastVisiblePositionY = y;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                          int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Handles both the send button and the photo like icon.
     */
    View.OnClickListener captionClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.comment_send:
                // In close mode the send button behaves like a back button and hides the panel.
                if (isSendAsBack) {
                    AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),
                            "Button Press",
                            "Comment",
                            "SendasBack", null);
                    hideDialog();
                } else {
                    AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),
                            "Button Press",
                            "Comment",
                            "post", null);
                    // In send mode the box's text is passed on unchanged, even when it is empty.
                    mListener.onSendClick(mCommentTxt.getText().toString());
                    // hide keyboard when click Comment button
                    InputMethodManager imm = (InputMethodManager) mActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mCommentTxt.getWindowToken(), 0);
                    mCommentTxt.clearFocus();
                    addFullScreen();

                    // After sending, the box is emptied and the button returns to its
                    // disabled-looking close mode.
                    mCommentTxt.setText("");
                    mSend.setBackgroundResource(R.drawable.ic_comment_send_disabled);
                    mSend.setText("");
                    isSendAsBack = true;
                }
                break;
            case R.id.like_icon:
                if (mData != null) {
                    // Asks for the opposite of the current liked state and greys out the icon
                    // until refreshList draws it again.
                    mLikeNumIcon.setImageResource(R.drawable.ic_comment_disabled);
                    mLikeNumIcon.setClickable(false);
                    mListener.onPhotoLike(!mData.getPhotoData().getUserLikes());
                }
                break;
            }
        }
    };

    /**
     * Looks up the user's row by user_id for its _id and avatar file path. It returns the decoded
     * file, or the default profile drawable when there is no path or decoding fails.
     */
    private Bitmap requestIcon(String userId) {

        String path = null;
        int id = 0;
        Cursor cursor = null;

        try {
            cursor = mActivity.getContentResolver().query(
                                SocialNetworkContract.Users.DETAIL_CONTENT_URI,
                                new String[] { "_id", "usd_data1" },
                                "user_id = ?",
                                new String[] { userId },
                                null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                path =  cursor.getString(cursor.getColumnIndex("usd_data1"));
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        Bitmap result;

        // Without a path, a notifier is registered on the avatar URI for the row's _id, which is 0
        // when no row matched. When the avatar arrives, the list adapter is refreshed on the UI
        // thread.
        if (path == null) {
            CommentDataNotifier notifier =
                                 new CommentDataNotifier(new CommentIconCallback() {
                @Override
                public void onIconUpdated() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            Uri update = Uri.withAppendedPath(
                                 SocialNetworkContract.UserData.Avator.CONTENT_AVATOR_URI,
                                 String.valueOf(id));
            notifier.register(update, (EPhotoApp) mActivity.getApplication());
            result = BitmapFactory.decodeResource(mActivity.getResources(),
                                 R.drawable.logo_picture_profile);
        } else {
            result = BitmapFactory.decodeFile(path);
            if (result == null) {
                result = BitmapFactory.decodeResource(mActivity.getResources(),
                                 R.drawable.logo_picture_profile);
            }
        }
        return result;
    }

    /**
     * Draws an opaque circle with radius half the width into a mask, then uses DST_IN to keep only
     * the source pixels under that circle. A 96×96 avatar gets radius 48 centered at 48,48. The
     * circle's size follows the width even for non-square images.
     */
    private static Bitmap roundBitmap(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap rounder = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounder);

        Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xferPaint.setColor(Color.RED);
        canvas.drawCircle(w / 2, h / 2, w / 2, xferPaint);

        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);
        resultCanvas.drawBitmap(src, 0, 0, null);
        resultCanvas.drawBitmap(rounder, 0, 0, xferPaint);
        // The mask is recycled once used; the returned bitmap is a separate one.
        rounder.recycle();

        return result;
    }

    /**
     * Called through CommentEditText.BackListener. It clears focus and restores full screen, but
     * returns the button to close mode only when the box is empty, so typed text keeps send mode.
     */
    @Override
    public void onBackPressed() {

        if (mCommentTxt != null) {
            mCommentTxt.clearFocus();
            addFullScreen();
            if (mCommentTxt.getText().toString().length() == 0) {
                mSend.setBackgroundResource(R.drawable.ic_comment_send_disabled);
                mSend.setText("");
                isSendAsBack = true;
            }
        }
    }

    /**
     * Removes full screen while the text box has focus.
     */
    private void clearFullScreen() {
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Restores full screen whenever typing ends: on back, on send and on orientation change.
     */
    private void addFullScreen() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
