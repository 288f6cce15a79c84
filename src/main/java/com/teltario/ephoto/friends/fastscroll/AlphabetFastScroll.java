/*
 * Draws a vertical index strip beside a list and turns touches on its rows into list scrolls.
 * setListView stores the list and decides whether the full 27-entry or the 15-entry table fits,
 * and onDraw rebuilds the row rectangles on every draw. onTouchEvent hit-tests those same
 * rectangles by Y alone, so nothing is found until a draw has run. On ACTION_DOWN it reloads
 * section data from the list's adapter, then scrolls to the touched letter; touching the Chinese
 * label rows instead opens a popup grid of stroke-grouped titles. That popup closes when the
 * finger moves to another row, and onAnimationEnd also closes it.
 */
package com.teltario.ephoto.friends.fastscroll;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;

import com.teltario.ephoto.R;
import com.teltario.ephoto.friends.list.ContactEntryListAdapter;
import com.teltario.ephoto.friends.ui.AsusPinnedHeaderListView;
import com.teltario.ephoto.util.EPhotoUtils;

import java.util.Locale;

/**
 * custom fastscroll view for android
 */
public class AlphabetFastScroll extends View implements View.OnClickListener,
        Animation.AnimationListener {

    private final String TAG = "AlphabetFastScroll";
    private LayoutInflater mInflater;
    private PopupWindow mPopup;
    private View mPopupView;
     private Context mContext;
     private LinearLayout mPopupViewContainer;
     private BaseAdapter mListAdapter;
     private AbsListView mList ;
    /**
     * Sections from the adapter's SectionIndexer, cast to String when matched, or a single " "
     * placeholder when the adapter is not an indexer, which makes both lookups skip.
     */
    private Object[] mSections;
    private SectionIndexer mSectionIndexer;
    /**
     * Number of list header views, added to every adapter position; it is set only when the
     * adapter is wrapped in a HeaderViewListAdapter and otherwise keeps its previous value,
     * starting at 0.
     */
    private int mListOffset;
    /**
     * Titles and contact counts for each of the four stroke ranges, sliced out of the adapter's
     * Chinese titles by getSectionsFromIndexer and handed to the popup items.
     */
    private int[] m1to9Counts;
    private int[] m10to12Counts;
    private int[] m13to16Counts;
    private int[] m16MoreCounts;
    private String[] m1to9Titles;
    private String[] m10to12Titles;
    private String[] m13to16Titles;
    private String[] m16MoreTitles;
    private Animation mAnimation;
    /**
     * Full table, used when mAlphabetNum is LARGE; entry i belongs to mAlphabetRect[i], so its
     * length must match LARGE.
     */
    private String mAlphabetTable[] = {"#","A", "B", "C", "D",
    		"E", "F", "G","H","I", "J", "K","L","M", "N", "O",
        "P", "Q", "R","S","T", "U", "V","W","X", "Y", "Z" };
    
    /**
     * Reduced table for short screens; onDraw draws the inner even entries (C, G, K, ...) as dots,
     * but touching a dot still returns that letter.
     */
    private String mAlphabetTable2[] = {"#","A","C","E","G",
    		"I","K","M","O","Q","S","U","W","Y","Z"};
    
    /**
     * Two label rows drawn under the letters; touching either row yields their concatenation,
     * mChineseString.
     */
    private String mChineseTable[] = new String[2];
    
    /**
     * Sized for the larger table, so it can hold either layout; only the first mAlphabetNum
     * entries are rebuilt per draw, and they stay null until the first draw.
     */
    private Rect[] mAlphabetRect = new Rect[27];
    private Rect[] mChineseRect =new Rect[2]; 
    private Animation myAnimation_Alpha;
    /**
     * Row counts that must equal the lengths of mAlphabetTable and mAlphabetTable2.
     */
    private final int LARGE = 27;
    private final int SMALL = 15;
    /**
     * Left offsets added to every row rectangle; being private statics that this class never
     * assigns, they stay 0.
     */
    private static int mAlphabetLeftPadding;
    private static int mChineseLeftPadding;
    private int mAlphabetNum = LARGE;
    /**
     * Row height in pixels; 16 is only a starting value until updateStepPixel runs.
     */
    private int mStepPixel = 16;
    /**
     * Last index string acted on, so repeated move events on the same row do not scroll again;
     * ACTION_UP resets it to "".
     */
    private String mBeforeTouchedString = "";
    
    /**
     * Per stroke range (indexes 0 to 3): position offset within the Chinese section, start index
     * into the titles (-1 when the range is absent), title count (-1 when absent), and total
     * contacts.
     */
    private int[] mStrokeOffset = new int[4];
    private int[] mStrokeStartIndex = new int[4];
    private int[] mStrokeCounts = new int[4];
    private int[] mStrokeTotalCounts = new int[4];
    /**
     * Start index of each stroke range within the adapter's Chinese titles, -1 for an empty range,
     * as reported by the adapter.
     */
    private int[] mStrokeRangeIndex;
    private String[] mStrokeTitleString = new String[4];
    private String[] mCnTitles;
    private int[] mCnCounts;
    
    /**
     * Value getAlphabetTouched returns for either Chinese row; onTouchEvent compares against it to
     * choose popup versus scroll.
     */
    private String mChineseString;
    private int mLandscapeWidth;
    private int mLandscapeHeight;
    private int mPortraitWidth;
    private int mPortraitHeight;
    private int mDisplayHeight;	
    /**
     * Height available to the strip (display height minus bar heights), recomputed by
     * updateStepPixel.
     */
    private int mFastScrollViewHeight = 0;
    private int mScreenOrientation = 0;
    
    /**
     * When false, touches are consumed with no effect and onDraw stops after clearing its
     * rectangle.
     */
    private boolean mVisibleAsusScrollbar = false;
     
    /**
     * Area painted transparent at the start of each draw: 55 px wide, canvas-height tall.
     */
    private Rect mRect;
    /**
     * Keeps the popup from being shown twice; the dismiss listener set when it is shown clears it.
     */
    private boolean isChinesePupopShowing = false;
    
    private boolean mIsDialtactsActivity = false;
    private boolean mIsSearchMode = false;


    public AlphabetFastScroll(Context context) {
        this(context, null);
    }

	public AlphabetFastScroll(Context context, AttributeSet attrs) {
	        this(context, attrs, 0);
	}

    /**
     * Inflates the popup content once and reuses its container for every popup, loads the popup
     * animation, and reads label strings and popup grid sizes from resources.
     */
    public AlphabetFastScroll(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        
	        mContext = context;
	        mPopupView = ((LayoutInflater) getContext().getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE)).inflate(
	                R.layout.asus_friends_fastscroll_popup_chinese, null, false);
	        mPopupViewContainer = ((LinearLayout) mPopupView
	                .findViewById(R.id.fastscroll_popupview));
	        mAnimation = AnimationUtils.loadAnimation(getContext(),
	                R.anim.asus_friends_chinese_popup_alpha_animation);
	        // This view is the listener, so when this animation ends onAnimationEnd dismisses any
	        // open popup.
	        mAnimation.setAnimationListener(this);
	        mPopupView.setOnClickListener(this);
	        
	        // Fade from opaque to 45% over two seconds, started on ACTION_UP; the view also starts
	        // at 45% alpha until touched.
	        myAnimation_Alpha = new AlphaAnimation(1,0.45f);     
	        myAnimation_Alpha.setDuration(2000);                   
	        myAnimation_Alpha.setFillBefore(false);  
	        setAnimation(myAnimation_Alpha);
	        setAlpha(0.45f);
	        
			
        // Titles for the four stroke ranges, in the same order as the range arrays, used as the
        // section headings in the popup.
        mStrokeTitleString[0] = (String) getContext().getResources().getText(
                R.string.strokeonetonine);
        mStrokeTitleString[1] = (String) getContext().getResources().getText(
                R.string.stroketentotwelve);
        mStrokeTitleString[2] = (String) getContext().getResources().getText(
                R.string.strokethirteentosixteen);
        mStrokeTitleString[3] = (String) getContext().getResources().getText(
                R.string.strokeseventeenmore);
        
        mChineseTable[0] = (String) getContext().getResources().getText(
                R.string.chinesezhong);
        mChineseTable[1] = (String) getContext().getResources().getText(
                R.string.chinesewen);
        mChineseString=mChineseTable[0]+mChineseTable[1];
        int gridSize = getContext().getResources().getDimensionPixelOffset(R.dimen.asus_chinese_popup_grid_size);
        int lineSize = getContext().getResources().getDimensionPixelOffset(R.dimen.asus_chinese_popup_line_size);
        // Popup limits of six grid cells wide and five tall plus one line; with a 40 px grid and a
        // 2 px line that is 242 by 202. The two orientations currently get the same size.
        mLandscapeWidth = gridSize*6 + lineSize;
        mLandscapeHeight = gridSize*5 + lineSize;
        mPortraitWidth = gridSize*6 + lineSize;
        mPortraitHeight = gridSize*5 + lineSize;

        checkIsDialtactsActivity(context);
        int canvasHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.asus_index_canvas_height);
        // Read once here and refreshed by changeDisplayHeight.
        mDisplayHeight = ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        mRect = new Rect(0, 0, 55, canvasHeight);
	 }
    
    /**
     * Picks the table size: the row height is first computed for 27 rows, and if that is smaller
     * than the index text size the 15-row table is used. Example: 900 px usable and 27 rows gives
     * 33 px, so a 36 px text size selects SMALL. mStepPixel keeps the 27-row value until the next
     * onDraw recomputes it.
     */
    public void changeDisplayHeight() {
    	      int AlphabetSize = getContext().getResources()
    	                .getDimensionPixelOffset(R.dimen.asus_friends_index_size);      
    	            mDisplayHeight = ((WindowManager) getContext().getSystemService(                    
    	                Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    	            mAlphabetNum = LARGE;
    	            updateStepPixel();
    	            if (mStepPixel < AlphabetSize) {
    	                mAlphabetNum = SMALL;
    	            } else {
    	                mAlphabetNum = LARGE;
    	            }
    	            // Clears any letter overlay on the list, since the row layout may have
    	            // changed.
    	            if(null != mList) {
    	                ((AsusPinnedHeaderListView)mList).drawOverlayAlphabet("");
    	            }
    	            // Triggers onDraw, which rebuilds the row rectangles with the new table size.
    	            invalidate();
    	        }

    /**
     * Must be called before touches can scroll anything; the orientation is kept for popup sizing.
     */
    public void setListView(AbsListView listview ,int screenOrientation,boolean visible){
                mList = listview;
                mVisibleAsusScrollbar = visible;
                mScreenOrientation = screenOrientation;
                changeDisplayHeight();
    }
    
    /**
     * init rect location of alphabet
     */
    private void InitAlphabetRect(){
    	// Rows are stacked from y = 0 with no gaps; with a 30 px step row 2 spans 60 to 90. Each
    	// is as wide as the view.
    	for(int i=0; i < mAlphabetNum; i++){
    		this.mAlphabetRect[i] = new Rect();
    		this.mAlphabetRect[i].top = mStepPixel*i;
    		this.mAlphabetRect[i].bottom= this.mAlphabetRect[i].top+mStepPixel;
    		this.mAlphabetRect[i].left = AlphabetFastScroll.mAlphabetLeftPadding;
    		this.mAlphabetRect[i].right = AlphabetFastScroll.mAlphabetLeftPadding+getWidth();
    	}
    }

    /**
     * init rect location of Chinese characters
     */
    
    private void InitChineseRect(){
    	for(int i=0; i < mChineseRect.length; i++){
    		this.mChineseRect[i] = new Rect();
    		// Placed below the last letter row with an 18 px gap, so InitAlphabetRect must run
    		// first. Example: 27 rows of 30 px end at 810, giving rows 828 to 858 and 858 to 888.
    		this.mChineseRect[i].top = mAlphabetRect[mAlphabetNum - 1].bottom + mStepPixel * i + 8 + 10; 
    		this.mChineseRect[i].bottom= this.mChineseRect[i].top+mStepPixel;
    		this.mChineseRect[i].left = AlphabetFastScroll.mChineseLeftPadding;
    		this.mChineseRect[i].right = AlphabetFastScroll.mChineseLeftPadding+getWidth();
    	}
    }

    /**
     * get the string being touched under finger
     * 
     * @param x
     * @param y
     * @return the touched index string, or null if none
     */
    private String getAlphabetTouched(float x, float y) {
    	// Rows are tested in order and the first hit wins; because Rect.contains excludes the
    	// bottom edge, a Y exactly on a boundary belongs to the lower row.
    	String[] alphabetArray;
    	if(mAlphabetNum == LARGE) 
    		alphabetArray = mAlphabetTable;
    	else
    		alphabetArray = mAlphabetTable2;
    	for(int i=0; i<mAlphabetNum; i++){
    		if(isPointInRect(x,y, mAlphabetRect[i]))
    			return alphabetArray[i];
    	}
    	// The Chinese rows are hit-tested only when the default locale equals zh-CN or zh-TW
    	// exactly, matching where onDraw draws them.
    	if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) || Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
        for(int i=0; i < mChineseRect.length; i ++){
    		if(isPointInRect(x,y, mChineseRect[i])) {
                return mChineseTable[0] + mChineseTable[1];
            }
        }
    	}
        return null;
    }

    /**
     * check a point is in a rectangle
     * Tentatively only check Y
     * @param x
     * @param y
     * @param rect
     * @return true if y lies within the rectangle
     */

    private boolean isPointInRect(float x, float y, Rect rect) {
        // The rectangle's own centre X replaces the touch X, so only Y decides; a null rectangle
        // (before the first draw) never matches. Y is truncated to int.
        return rect == null ? false : rect.contains(rect.centerX(), (int)y);
    }

    /**
     * Scroll the list to the section matching the given index string.
     * @param alphabet
     */
    private void scrollTo(String alphabet) {
        // A linear search for an exact section-name match; a one-entry section array (such as the
        // " " placeholder) is skipped. The header count is added, and only a ListView is scrolled,
        // putting the section at the top.
        if (null != mSections && mSections.length > 1) {
            int nSections = mSections.length;
            int section = 0;
            String FirstKey = "";
            boolean bNeedScrollto = false;
            for (int i = 0; i < nSections; ++i) {
                FirstKey = (String) mSections[i];
                if (FirstKey.equals(alphabet)) {
                    section = i;
                    bNeedScrollto = true;
                    break;
                }
            }

            if (bNeedScrollto) {
                int index = mSectionIndexer.getPositionForSection(section);
                if(mList instanceof ListView) {
                    ((ListView) mList).setSelectionFromTop(mListOffset + index, 0);
                }
            }
        }
    }

    /**
     * Get the list position offset by the beginning letter which identifies a
     * quickscroll region
     *
     * @param alphabet
     *            quickscroll index title
     * @return list offset
     */
    private int getStrListOffset(String alphabet) {
        // Same lookup as scrollTo but returns the absolute list position, or 0 when nothing
        // matches; it gives the base position of the Chinese section for the popup.
        if (null != mSections && mSections.length > 1) {
            int nSections = mSections.length;
            int section = 0;
            String FirstKey = "";
            boolean findStr = false;
            for (int i = 0; i < nSections; ++i) {
                FirstKey = (String) mSections[i];
                if (FirstKey.equals(alphabet)) {
                    section = i;
                    findStr = true;
                    break;
                }
            }
            if (findStr) {
                int index = mSectionIndexer.getPositionForSection(section);
                return mListOffset + index;
            }
        }

        return 0;
    }

    /**
     * Reloads section and stroke data from the list's adapter; onTouchEvent calls it on every
     * ACTION_DOWN, so adapter changes are picked up per gesture.
     */
    private void getSectionsFromIndexer() {
          if (mList ==null){             
              Log.i(TAG, "getSectionsFromIndexer mList is null");
              return;
          }
          Adapter adapter = mList.getAdapter();
           mSectionIndexer = null;          
           Log.i("AlphabetFastscroll", "getSectionsFromIndexer");  
           // Unwraps the header adapter so the indexer and the Chinese data are read from the
           // inner adapter, while the header count is kept as an offset.
           if (adapter instanceof HeaderViewListAdapter) {
                   mListOffset = ((HeaderViewListAdapter)adapter).getHeadersCount();              
                   adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
           }
           if(adapter instanceof ContactEntryListAdapter ) {
               mCnTitles = ((ContactEntryListAdapter) adapter).getCnTitles();
               mCnCounts = ((ContactEntryListAdapter) adapter).getCnCounts();

               mStrokeRangeIndex = ((ContactEntryListAdapter) adapter).getStrokeRangeIndex();

               if (mCnTitles != null && mCnCounts != null && mStrokeRangeIndex != null) {
               // The loops below read indexes 0 to 3 of the adapter's range array, so it needs at
               // least four entries.
               int strokeCount = mStrokeRangeIndex.length;

               int cnCount = mCnTitles.length;
               // Marks all four ranges absent before recomputing, so ranges missing from this
               // adapter do not keep old values.
               for (int i = 0; i  < 4; i ++) {
                   mStrokeStartIndex[i] = -1;
                   mStrokeCounts[i] = -1;
                   mStrokeTotalCounts[i]= 0;
                   mStrokeOffset[i] = 0;
               }

             // A range's title count is the distance to the next present range start, or the rest
             // of the titles if none follows. Example: starts {0, -1, 5, 9} with 12 titles give
             // counts 5, -1, 4 and 3.
             for (int i = 0; i < 4; i ++) {
                 if (mStrokeRangeIndex[i] != -1) {
                     mStrokeStartIndex[i]= mStrokeRangeIndex[i];
                     mStrokeCounts[i] = 0;
                     for (int j = i + 1; j < strokeCount; j ++) {
                         if (mStrokeRangeIndex [j] != -1 ) {
                             mStrokeCounts[i] =  mStrokeRangeIndex[j]
                                     - mStrokeRangeIndex[i];
                             break;
                         }
                     }
                     if (mStrokeCounts[i] == 0) {
                         mStrokeCounts[i] = cnCount - mStrokeStartIndex[i];
                     }
                     // Copies the range's slice of titles and counts and sums the counts into the
                     // range's contact total.
                     if (mStrokeCounts[i] > 0) {
                         if (i == 0) {
                             m1to9Titles = new String[mStrokeCounts[i]];
                             m1to9Counts = new int[mStrokeCounts[i]];
                             System.arraycopy(mCnTitles, mStrokeStartIndex[i], m1to9Titles, 0, mStrokeCounts[i]);
                             System.arraycopy(mCnCounts, mStrokeStartIndex[i], m1to9Counts, 0, mStrokeCounts[i]);
                             for (int k = 0; k < mStrokeCounts[i]; k ++) {
                                 mStrokeTotalCounts[i] += m1to9Counts[k];
                             }
                         } else if (i == 1) {
                             m10to12Titles = new String[mStrokeCounts[i]];
                             System.arraycopy(mCnTitles, mStrokeStartIndex[i], m10to12Titles, 0, mStrokeCounts[i]);
                             m10to12Counts = new int[mStrokeCounts[i]];
                             System.arraycopy(mCnCounts, mStrokeStartIndex[i], m10to12Counts, 0, mStrokeCounts[i]);
                             for (int k = 0; k < mStrokeCounts[i]; k ++) {
                                 mStrokeTotalCounts[i] += m10to12Counts[k];
                             }
                         } else if (i == 2) {
                             m13to16Titles = new String[mStrokeCounts[i]];
                             System.arraycopy(mCnTitles, mStrokeStartIndex[i], m13to16Titles, 0, mStrokeCounts[i]);
                             m13to16Counts = new int[mStrokeCounts[i]];
                             System.arraycopy(mCnCounts, mStrokeStartIndex[i], m13to16Counts, 0, mStrokeCounts[i]);
                             for (int k = 0; k < mStrokeCounts[i]; k ++) {
                                 mStrokeTotalCounts[i] += m13to16Counts[k];
                             }
                         } else if (i == 3) {
                             m16MoreTitles = new String[mStrokeCounts[i]];
                             System.arraycopy(mCnTitles, mStrokeStartIndex[i], m16MoreTitles, 0, mStrokeCounts[i]);
                             m16MoreCounts = new int[mStrokeCounts[i]];
                             System.arraycopy(mCnCounts, mStrokeStartIndex[i], m16MoreCounts, 0, mStrokeCounts[i]);
                             for (int k = 0; k < mStrokeCounts[i]; k ++) {
                                 mStrokeTotalCounts[i] += m16MoreCounts[k];
                             }
                         }
                     }
                 }
             }
                 // Cumulative offsets of each range from the start of the Chinese section; totals
                 // {7, 0, 4, 2} give offsets {0, 7, 7, 11}.
                 mStrokeOffset[0] = 0;
                 mStrokeOffset[1] =  mStrokeTotalCounts[0];
                 mStrokeOffset[2] = mStrokeTotalCounts[0] + mStrokeTotalCounts[1];
                 mStrokeOffset[3] = mStrokeTotalCounts[0] + mStrokeTotalCounts[1] + mStrokeTotalCounts[2];           
               }
             }                  
           
            // Either branch casts to BaseAdapter; a non-indexer gets the single-entry placeholder,
            // which disables scrolling.
            if (adapter instanceof SectionIndexer) {
                mListAdapter = (BaseAdapter) adapter;
                mSectionIndexer = (SectionIndexer) adapter;
                mSections = mSectionIndexer.getSections();
            } else {
                mListAdapter = (BaseAdapter) adapter;
                mSections = new String[] { " " };
            }
    }
   
    @SuppressWarnings("deprecation")
    private void PopupChineseWindow(String touchedString) {
        // Absolute list position of the section named by the touched string; each stroke item's
        // position is added to it.
        int chineseOffset = getStrListOffset(touchedString);
        if (mAnimation==null){
                mAnimation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.asus_friends_chinese_popup_alpha_animation);
                mAnimation.setAnimationListener(this);
        }
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // The container is reused across popups, so items from the previous popup are removed
        // first.
        mPopupViewContainer.removeAllViews();
        mPopup = new PopupWindow(mContext);
        int popupWidth = mLandscapeWidth;
        int popupHeight = mLandscapeHeight;
        int row = 6;
        int locationY = mFastScrollViewHeight - (popupHeight + 20);
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        	popupWidth = mLandscapeWidth;
        	popupHeight = mLandscapeHeight;
        	locationY = mFastScrollViewHeight - (popupHeight + 20);
        	row = 6;
        } else if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
        	popupWidth = mPortraitWidth;
        	popupHeight = mPortraitHeight;
        	locationY = mFastScrollViewHeight - (popupHeight + 20);     
        	row = 6;
        }
        Log.i(TAG, "mScreenOrientation:"+ mScreenOrientation);
        Log.i(TAG, "fastscrollHeight:"+ mFastScrollViewHeight); 
        Log.i(TAG, "popupWidth:" + popupWidth + " popupHeight" + popupHeight + " locationY:" + locationY);
        
        // One titled grid item per present stroke range, six per row, starting at range offset
        // plus section position; offset 7 with section position 40 gives 47.
        for (int i = 0; i < 4; i ++) {
            if (mStrokeStartIndex[i] != -1) {
                FastScrollKindItem kindItem = (FastScrollKindItem) mInflater
                        .inflate(R.layout.asus_friends_fastscroll_popup_kind_section,
                                mPopupViewContainer, false);
                kindItem.setListView((ListView)mList);
                kindItem.setPopupHandle(mPopup);
                kindItem.setTitle(mStrokeTitleString[i]);
                kindItem.setMaxRowTextNumber(row);
                if (i == 0) {
                    kindItem.setStrokeValues(m1to9Titles, m1to9Counts,
                            mStrokeOffset[i] + chineseOffset);
                } else if (i == 1) {
                    kindItem.setStrokeValues(m10to12Titles, m10to12Counts,
                            mStrokeOffset[i] + chineseOffset);
                } else if (i == 2) {
                    kindItem.setStrokeValues(m13to16Titles, m13to16Counts,
                            mStrokeOffset[i] + chineseOffset);
                } else if (i == 3) {
                    kindItem.setStrokeValues(m16MoreTitles, m16MoreCounts,
                            mStrokeOffset[i] + chineseOffset);
                }
                Log.i("AlphabetFastScroll", "PopupChineseWindow() i=" + i
                        + " chineseOffset=" + chineseOffset + " mStrokeStartIndex[i]="
                        + mStrokeStartIndex[i]);
                mPopupViewContainer.addView(kindItem);
            }
        }
        mPopup.setContentView(mPopupView);
        int HeightNumber = 0;
        int titleNumber = 0;
        int WidthNumber = 0;
        // Counts grid rows as the ceiling of titles per row for each present range; counts {5, -1,
        // 4, 3} with six columns give 3 rows and 3 titles.
        for (int i = 0; i < mStrokeCounts.length; i ++) {
            if (mStrokeCounts[i] != 0 && mStrokeCounts[i] != -1) {
                HeightNumber = HeightNumber + (mStrokeCounts[i] -1) / row + 1;
                if (mStrokeCounts[i] > WidthNumber)
                    WidthNumber = mStrokeCounts[i];
                titleNumber++;
            }
            Log.d(TAG, "mStrokeCounts[i]:"+ mStrokeCounts[i]);
        }
        int viewHeight = 0;
        int viewWidth = 0;
        if (HeightNumber != 0 && WidthNumber != 0) {
           int tilteHeight = getResources().getDimensionPixelSize(R.dimen.asus_chinese_popup_title_height);
           int edge = getResources().getDimensionPixelSize(R.dimen.asus_chinese_popup_edge);
           // Example: a 40 px grid, 3 rows, 3 titles of 30 px and a 10 px edge give 120 + 90 + 10
           // = 220 px. The width is always six cells plus 14 px.
           viewHeight = FastScrollTextItemView.GRID_SIZE * HeightNumber + titleNumber * tilteHeight + edge;
           viewWidth = FastScrollTextItemView.GRID_SIZE * 6 + 0x0a  + 0x04;
        }
        // The popup shrinks to fit its content but never grows past the constructor limits; with
        // no ranges present both sizes become 0.
        if (popupWidth > viewWidth)
            popupWidth = viewWidth ;
        if (popupHeight > viewHeight)
        	popupHeight = viewHeight;
        
        // Fixed resource offsets replace the computed Y; with RIGHT | BOTTOM gravity they are
        // measured from the window's bottom-right corner.
        locationY = getContext().getResources().getDimensionPixelOffset(R.dimen.asus_chinese_popup_location_y);
        int locationx = getContext().getResources().getDimensionPixelOffset(R.dimen.asus_chinese_popup_location_x);
        Log.i(TAG, "after viewWidth:" + viewWidth + " viewHeight" + viewHeight + " titleNumber:" + titleNumber);
        Log.i(TAG, "after popupWidth:" + popupWidth + " popupHeight" + popupHeight + " locationY:" + locationY);
        mPopup.setWidth(popupWidth);
        mPopup.setHeight(popupHeight);
        mPopup.setOutsideTouchable(true);
        mPopup.setBackgroundDrawable(getContext().getResources().getDrawable(
                R.drawable.asus_friends_chinese_popup_border));

        // Focusable is set after showing, and update() applies it to the open window; the dismiss
        // listener re-enables showing.
        if (!isChinesePupopShowing) {
            mPopup.showAtLocation(this, Gravity.RIGHT | Gravity.BOTTOM, locationx, locationY);
            isChinesePupopShowing = true;
            mPopup.setFocusable(true);
            mPopup.update();
            mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    isChinesePupopShowing = false;
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// A hidden strip still returns true, so touches on it never reach views below.
    	if (mVisibleAsusScrollbar == false) {
    		return true;
    	}
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        float yMin = getContext().getResources().getDimensionPixelOffset(R.dimen.asus_scroll_min_y);
        float yMax = getContext().getResources().getDimensionPixelOffset(R.dimen.asus_scroll_max_y);
        // Stops any fade in progress and shows the strip fully opaque while it is touched.
        myAnimation_Alpha.cancel();
        setAlpha(1);
        // Hit-tested before the action switch; null when the touch falls outside every row.
        String str = getAlphabetTouched(x, y);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	getSectionsFromIndexer();
                // The Chinese rows open the stroke popup instead of scrolling.
                if (str != null && str.equals(mChineseString)){
                    PopupChineseWindow(str);
                } else if (str != null && !str.equals(mBeforeTouchedString)) {
                    mBeforeTouchedString = str;
                    if (mList != null){
                        scrollTo(str);
                    }
                }
            break;
        
            // Ends the gesture: forgets the last row, clears the overlay letter, and fades the
            // strip, with fill-after keeping it dimmed.
            case MotionEvent.ACTION_UP:
                mBeforeTouchedString = "";
                if(null != mList)
                    ((AsusPinnedHeaderListView)mList).drawOverlayAlphabet("");
                myAnimation_Alpha.setFillAfter(true);
                startAnimation(myAnimation_Alpha); 
                break;
            case MotionEvent.ACTION_MOVE:

                // Acts only when the finger enters a different row; MOVE reuses the section data
                // loaded at ACTION_DOWN, and moving onto a letter dismisses the Chinese popup.
                if (str != null && !str.equals(mBeforeTouchedString)) {
                    if (!str.equals(mChineseString)) {
                        if(mPopup != null && mPopup.isShowing()) {
                            mPopup.dismiss();
                        }
                    }
                    mBeforeTouchedString = str;
                    if (mList != null) {
                        AsusPinnedHeaderListView asus_list = (AsusPinnedHeaderListView) mList;
                        asus_list.setDrawPosition(AsusPinnedHeaderListView.OverlayPosition.RIGHT);
                        // Clamps Y to the resource range before handing it to the list, which uses
                        // it to place the overlay letter.
                        if(y > yMax){
                            y = yMax;
                        }
                        else if(y < yMin){
                            y = yMin;
                        }
                        asus_list.setEventY(y);
                        asus_list.setScrollBarHeight(getHeight());
                        // For the Chinese rows the overlay shows only the first label, not the
                        // concatenated string.
                        if (mChineseString.equals(str))
                            asus_list.drawOverlayAlphabet(mChineseTable[0]);
                        else
                            asus_list.drawOverlayAlphabet(str);
                        scrollTo(str);
                    }

                }

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);
    }

    /**
     * Divide the fast scroll height equally among the index entries, leaving
     * room for the Chinese entries in Chinese locales.
     */
    private void updateStepPixel() {
        // Example: 1920 px display, 150 px split bar and 75 px status bar leave 1695 px;
        // subtracting 120 px and dividing by 27 gives 58 px rows (integer division).
        int statusBarHeight = 0;
        if (EPhotoUtils.isShowStatusBar()) {
            statusBarHeight = EPhotoUtils.getStatusBarHeight();
        }
        int SplitActionBarHeight = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.asus_list_actionbar_height3);
        int nonChineseHeight = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.asus_list_actionbar_height2);
        mFastScrollViewHeight = mDisplayHeight - SplitActionBarHeight
                - statusBarHeight ;
        mStepPixel = (mFastScrollViewHeight - nonChineseHeight) / mAlphabetNum;
        // In zh-CN and zh-TW locales the whole height is divided by three extra rows, which leaves
        // room for the two label rows and their gap: 1695 / 30 = 56.
        if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)
                || Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            mStepPixel = mFastScrollViewHeight / (mAlphabetNum + 3);
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	
    	super.onDraw(canvas);
    	int displayId;
    	 boolean bIsDualMode = false;
    	 displayId = ((Activity) mContext).getWindowManager()
                 .getDefaultDisplay().getDisplayId();
    	 // A non-default display switches to the reduced drawing: only the first letter after "#",
    	 // the last letter, the dots and the first Chinese label.
    	 if (displayId != Display.DEFAULT_DISPLAY) {
             bIsDualMode = true;
         } else {
             bIsDualMode = false;
         }
        // Geometry is rebuilt on every draw; these rectangles are also what onTouchEvent
        // hit-tests, so the touch targets follow whatever was last drawn.
        updateStepPixel();
        InitAlphabetRect();
        InitChineseRect();
        String[] alphabetArray;
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);//transparent color
        canvas.drawRect(mRect, paint);     
    	// A hidden strip returns here after its rectangles are built but before any text is drawn.
    	if(mVisibleAsusScrollbar == false) {
    		return ;
    	}
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        getContext().getResources()
                .getDimensionPixelOffset(R.dimen.asus_friends_index_size);
        paint.setTextSize(getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.asus_friends_index_size));
        paint.setAntiAlias(true);
        Typeface t = Typeface.DEFAULT_BOLD;
        paint.setTypeface(t);
        paint.setStrokeWidth((float) 3.0);
        if(mAlphabetNum == LARGE)  {
        	alphabetArray= this.mAlphabetTable;
        	
        }
        else {
        	alphabetArray= mAlphabetTable2;
        }	
        boolean drawCircle=false;
        Paint point_paint = new Paint();
        point_paint.setColor(0x88000000);
        for(int i=0; i<this.mAlphabetNum; i++){
            // in the small table, every other inner entry is drawn as a dot
            drawCircle = (mAlphabetNum == LARGE) ? false : ((i % 2 == 0 && i != 0 && i != mAlphabetNum -1) ? true : false);
            int x= (this.mAlphabetRect[i].left + this.mAlphabetRect[i].right)/2;
            // Letters use the row bottom as the text baseline, while dots are centred in the row.
            int y = drawCircle ? (((this.mAlphabetRect[i].top + this.mAlphabetRect[i].bottom)/2)) : this.mAlphabetRect[i].bottom;
            // Rows taller than 21 px lift the glyph by half the excess; a 31 px row moves it up 5
            // px.
            if (mStepPixel > 21) {
                y = y - (mStepPixel - 21)/2 ; 
            }
            if(bIsDualMode) {
                if(drawCircle) {
                    canvas.drawCircle(x, y+5, 10, point_paint);
                } else if(i == 1 || i == mAlphabetNum -1) {
                    canvas.drawText(alphabetArray[i], x, y, paint);
                }
            } else {
                if(drawCircle) {
                    canvas.drawCircle(x, y+5, 10, point_paint);
                } else {
                    canvas.drawText(alphabetArray[i], x, y, paint);
                }
            }
        }
        // Labels are drawn only in the same exact locales that getAlphabetTouched hit-tests; in
        // dual mode only the first label is drawn, 10 px lower.
        if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) || Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            for(int i=0; i<this.mChineseRect.length; i++){
                int x= (this.mChineseRect[i].left + this.mChineseRect[i].right)/2;
                int y = ((this.mChineseRect[i].top + this.mChineseRect[i].bottom)/2);
                if(bIsDualMode) {
                    if(i == 0) {
                        y = y + 10;
                    } else {
                        continue;
                    }
                } 
                canvas.drawText(mChineseTable[i], x, y, paint);
            }
        }  
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return super.onDragEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (mPopup != null) {
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }

    /**
     * Runs for the popup animation registered in the constructor or in PopupChineseWindow; the
     * fade animation has no listener, so it never gets here.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (mPopup != null) {
            mPopup.dismiss();
            Log.i(TAG, "onAnimationEnd");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    /**
     * Matches the activity's toString against a fixed activity name; the cast requires the view to
     * be created with an Activity context, as the cast in onDraw does too.
     */
    private void checkIsDialtactsActivity(Context context) {
        Activity activity = (Activity) getContext();
        if (activity != null && activity.toString().contains("DialtactsActivity")) {
            mIsDialtactsActivity = true;
        } else {
            mIsDialtactsActivity = false;
        }
    }

    public void setIsSearchMode(boolean isSearch) {
        mIsSearchMode = isSearch;
    }
}
