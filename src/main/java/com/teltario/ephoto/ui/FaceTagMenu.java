/*
 * Draws a floating menu next to a tagged face, with a title row that opens contact selection and
 * up to three rows that each suggest a contact. The constructor builds every row and divider once,
 * hides the suggestion rows and gives the menu zero height. SetRecommendPeople fills in names,
 * visibility and a shared width from an array of contact ids. show() then places the menu near a
 * point and keeps it on screen. Row taps call back into the owning page state with the id stored
 * for that row, and mSelectionNumber and mWidth carry the size from SetRecommendPeople to show().
 */
package com.teltario.ephoto.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.ActivityState;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.EPhotoUtils;

public class FaceTagMenu extends GLView{

	/**
	 * Callbacks that the owning state implements; each tag callback receives the contact id that
	 * SetRecommendPeople stored for its row.
	 */
	public interface PhotoPageInterface {
        void _onTagPeople1Click(long ContactId);
        void _onTagPeople2Click(long ContactId);
        void _onTagPeople3Click(long ContactId);
        void _onSelectPeopleClick();
    }

	private MenuButtonView divider1;
	private MenuButtonView divider2;
	private MenuButtonView divider3;
	private AbstractEPhotoActivity mActivity;
	private PhotoPageInterface mPhotoPageFunc;
	private int stringRightMargin;
	private MenuButtonView subMenuSelectPeople,subMenuRecommendPeople1,subMenuRecommendPeople2,subMenuRecommendPeople3;
	private int maxWidth;
	private int mWidth;
	private int listHeight,listTitleHeight,listBottomHeight;
	private int textSize;
    StringTexture menuString;
    /**
     * Pixels added to the y passed to show(), so the menu opens below that point.
     */
    private int mMarginTopFromRect = 20;
	/**
	 * Row count used as the height multiplier in show(), with 1 meaning the title row only; each
	 * non-zero id at index i sets it to i + 2.
	 */
	private int mSelectionNumber = 1;
	/**
	 * Contact ids by suggestion row; a slot is only overwritten when a non-zero id arrives for it.
	 */
	private long[] mRecommendId = new long[3];
	private static final int DIVIDER_HEIGHT = 1;


	public FaceTagMenu(AbstractEPhotoActivity activity, ActivityState state) {
		mActivity = activity;
		Resources res = activity.getResources();
		// The state must implement PhotoPageInterface, or this cast throws ClassCastException.
		mPhotoPageFunc = (PhotoPageInterface)state;
        stringRightMargin = res.getDimensionPixelSize(R.dimen.word_left_margin) * 2;
        listHeight = res.getDimensionPixelSize(R.dimen.menu_list_height);
        listTitleHeight = res.getDimensionPixelSize(R.dimen.menu_list_title_height);
        listBottomHeight = res.getDimensionPixelSize(R.dimen.menu_list_bottom_height);
        int[] pixels = new int[1];
		pixels[0] = Color.WHITE;
		// An empty texture shared by the three dividers, which draw only their drawable.
		StringTexture weekTexture = StringTexture.newInstance("", textSize, Color.WHITE);
        //setSelection people
        String selectString = mActivity.getResources().getString(R.string.face_select_contact);
        textSize = mActivity.getResources().getDimensionPixelSize(R.dimen.face_tag_text_size);
        menuString = StringTexture.newInstance(selectString, textSize, Color.WHITE);
      	// The title row sits at top 0, listTitleHeight tall, as wide as its text plus the side
      	// margin.
      	subMenuSelectPeople = new MenuButtonView(mActivity,menuString,R.drawable.asus_dialog_list_bg_head,0,menuString.getWidth() + stringRightMargin,listTitleHeight);
		subMenuSelectPeople.setListener(mSelectPeopleListener);
		subMenuSelectPeople.setVisibility(GLView.VISIBLE);
		addComponent(subMenuSelectPeople);
		//recommend people1
		StringTexture menuPeopleString1 = StringTexture.newInstance(" ", textSize, Color.WHITE);
        // The single-space text is a placeholder; SetRecommendPeople replaces it with the contact
        // name and recomputes the width.
        subMenuRecommendPeople1 = new MenuButtonView(mActivity,menuPeopleString1,R.drawable.asus_dialog_list_bg_bottom,listTitleHeight,menuPeopleString1.getWidth() + stringRightMargin,listBottomHeight);
        subMenuRecommendPeople1.setListener(mRecommendPeople1Listener);
        subMenuRecommendPeople1.setVisibility(8);
        addComponent(subMenuRecommendPeople1);
      	//recommend people2
      	StringTexture menuPeopleString2 = StringTexture.newInstance(" ", textSize, Color.WHITE);
        subMenuRecommendPeople2 = new MenuButtonView(mActivity,menuPeopleString2,R.drawable.asus_dialog_list_bg_bottom,listTitleHeight + listHeight,menuPeopleString2.getWidth() + stringRightMargin,listBottomHeight);
        subMenuRecommendPeople2.setListener(mRecommendPeople2Listener);
        subMenuRecommendPeople2.setVisibility(8);
        addComponent(subMenuRecommendPeople2);

      	//recommend people3
      	StringTexture menuPeopleString3 = StringTexture.newInstance(" ", textSize, Color.WHITE);
        subMenuRecommendPeople3 = new MenuButtonView(mActivity,menuPeopleString3,R.drawable.asus_dialog_list_bg_bottom,listTitleHeight + listHeight * 2,menuPeopleString3.getWidth() + stringRightMargin,listBottomHeight);
        subMenuRecommendPeople3.setListener(mRecommendPeople3Listener);
        subMenuRecommendPeople3.setVisibility(8);
        addComponent(subMenuRecommendPeople3);

        // The starting width is the title row's width, which the dividers below span until
        // SetRecommendPeople widens the menu.
        mWidth = subMenuSelectPeople.getWidth();

		//Dividers between the rows of the list
        divider1 = new MenuButtonView(mActivity,weekTexture,R.drawable.asus_people_suggest_divider,listTitleHeight,mWidth,DIVIDER_HEIGHT);
		addComponent(divider1);
		divider2 = new MenuButtonView(mActivity,weekTexture,R.drawable.asus_people_suggest_divider,listTitleHeight + listHeight,mWidth,DIVIDER_HEIGHT);
		addComponent(divider2);
		divider3 = new MenuButtonView(mActivity,weekTexture,R.drawable.asus_people_suggest_divider,listTitleHeight + listHeight * 2,mWidth,DIVIDER_HEIGHT);
		addComponent(divider3);

        // Zero height until show() lays the menu out at the touch point. The INVISIBLE set next
        // is the hidden state that hide() also uses.
        layout(0 ,0, mWidth,0);
        setVisibility(GLView.INVISIBLE);
	}

    private MenuButtonView.Listener mSelectPeopleListener = new MenuButtonView.SimpleListener(){
        @Override
        public void onSingleTapUp() {
           mPhotoPageFunc._onSelectPeopleClick();
        }
    };

    private MenuButtonView.Listener mRecommendPeople1Listener = new MenuButtonView.SimpleListener(){
        @Override
        public void onSingleTapUp() {
           mPhotoPageFunc._onTagPeople1Click(mRecommendId[0]);
        }
    };

    private MenuButtonView.Listener mRecommendPeople2Listener = new MenuButtonView.SimpleListener(){
        @Override
        public void onSingleTapUp() {
           mPhotoPageFunc._onTagPeople2Click(mRecommendId[1]);
        }
    };

    private MenuButtonView.Listener mRecommendPeople3Listener = new MenuButtonView.SimpleListener(){
        @Override
        public void onSingleTapUp() {
           mPhotoPageFunc._onTagPeople3Click(mRecommendId[2]);
        }
    };

    /**
     * Returns true for every event, reporting each touch on the menu as handled.
     */
    @Override
    protected boolean onTouch(MotionEvent event) {
        return true;
    }

	@Override
    protected void render(GLCanvas canvas) {
                  super.render(canvas);
	}

	/**
	 * Acts only when given exactly three ids, and an id of 0 leaves its slot empty. For example,
	 * {5, 0, 9} shows rows 1 and 3 and dividers 1 and 3, and mSelectionNumber ends at 4. Because
	 * index 2 sets it to 4 directly, the height is counted by the highest non-zero index, not by
	 * how many rows are shown.
	 */
	public void SetRecommendPeople(long[] RecommendId){

		if(RecommendId.length == 3){
			
			subMenuRecommendPeople1.setVisibility(8);
			subMenuRecommendPeople2.setVisibility(8);
			subMenuRecommendPeople3.setVisibility(8);

			divider1.setVisibility(8);
			divider2.setVisibility(8);
			divider3.setVisibility(8);
			// Starts again from a hidden list so that rows from an earlier call do not linger.
			mSelectionNumber = 1;
			// The width starts at the title text and grows to the widest contact label.
			maxWidth = menuString.getWidth();
			int[] pixels = new int[1];
			pixels[0] = Color.WHITE;
			// A 1x1 white bitmap handed to every row that this call fills in.
			Bitmap b = Bitmap.createBitmap(pixels, 1, 1, Bitmap.Config.ARGB_8888);
			if(RecommendId[0] != 0){
				mSelectionNumber = 2;
				mRecommendId[0] = RecommendId[0];
				 // The label is the contact's display name followed by " ?".
				 StringTexture menuPeopleString1 = StringTexture.newInstance(FaceUtils.getDisplayNameByContactID(mActivity, RecommendId[0])+" ?", textSize, Color.WHITE);
				subMenuRecommendPeople1.setBackgroundResource(mActivity,R.drawable.asus_dialog_list_bg_bottom,listBottomHeight);
				subMenuRecommendPeople1.setMenuButtonView(menuPeopleString1,b,listTitleHeight,menuPeopleString1.getWidth() + stringRightMargin,listBottomHeight);
				subMenuRecommendPeople1.setVisibility(VISIBLE);

				if(maxWidth < menuPeopleString1.getWidth()){
					maxWidth = menuPeopleString1.getWidth();
				}
			}

    		if(RecommendId[1] != 0){
    			mSelectionNumber = 3;
    			mRecommendId[1] = RecommendId[1];
    			 StringTexture menuPeopleString2 = StringTexture.newInstance(FaceUtils.getDisplayNameByContactID(mActivity, RecommendId[1])+" ?", textSize, Color.WHITE);
                // Once a later row exists, row 1 switches to the body background at listHeight, so
                // the bottom background stays on the last row.
                subMenuRecommendPeople1.setBackgroundResource(mActivity,R.drawable.asus_dialog_list_bg_body,listHeight);
                subMenuRecommendPeople2.setBackgroundResource(mActivity,R.drawable.asus_dialog_list_bg_bottom,listBottomHeight);
                subMenuRecommendPeople2.setMenuButtonView(menuPeopleString2,b,listTitleHeight + listHeight,menuPeopleString2.getWidth() + stringRightMargin,listBottomHeight);
                subMenuRecommendPeople2.setVisibility(VISIBLE);

                if(maxWidth < menuPeopleString2.getWidth()){
                    maxWidth = menuPeopleString2.getWidth();
                }
    		}

    		if(RecommendId[2] != 0){
    			mSelectionNumber = 4;
    			mRecommendId[2] = RecommendId[2];
    			StringTexture menuPeopleString3 = StringTexture.newInstance(FaceUtils.getDisplayNameByContactID(mActivity, RecommendId[2])+" ?", textSize, Color.WHITE);
                subMenuRecommendPeople1.setBackgroundResource(mActivity,R.drawable.asus_dialog_list_bg_body,listHeight);
                subMenuRecommendPeople2.setBackgroundResource(mActivity,R.drawable.asus_dialog_list_bg_body,listHeight);
                subMenuRecommendPeople3.setMenuButtonView(menuPeopleString3,b,listTitleHeight + listHeight * 2,menuPeopleString3.getWidth() + stringRightMargin,listBottomHeight);
				subMenuRecommendPeople3.setVisibility(VISIBLE);

				if(maxWidth < menuPeopleString3.getWidth()){
					maxWidth = menuPeopleString3.getWidth();
				}
    		}

			// Every row gets one width so the list edges line up. For example, a title 120 px
			// wide, a widest name of 180 px and a margin of 40 px make every row and mWidth 220
			// px.
			subMenuSelectPeople.setWidth(maxWidth + stringRightMargin);
			subMenuRecommendPeople1.setWidth(maxWidth + stringRightMargin);
			subMenuRecommendPeople2.setWidth(maxWidth + stringRightMargin);
			subMenuRecommendPeople3.setWidth(maxWidth + stringRightMargin);

			mWidth = maxWidth+stringRightMargin;

			// The dividers are laid out only after mWidth is final, so they span the widened rows.
			if(RecommendId[0] != 0){
				divider1.setDividerView(listTitleHeight,mWidth,DIVIDER_HEIGHT);
				divider1.setVisibility(VISIBLE);
			}
			if(RecommendId[1] != 0){
				divider2.setDividerView(listTitleHeight + listHeight,mWidth,DIVIDER_HEIGHT);	
				divider2.setVisibility(VISIBLE);
			}
			if(RecommendId[2] != 0){
				divider3.setDividerView(listTitleHeight + listHeight * 2,mWidth,DIVIDER_HEIGHT);
				divider3.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Only lays out the menu when it is not already visible, so calling it while shown does not
	 * move it; call hide() first.
	 */
	public void show(int x, int y){
		int ScreenWidth  = EPhotoUtils.getScreenWidth();
        int ScreenHeight = EPhotoUtils.getScreenHeight();
		y += mMarginTopFromRect;
        if(getVisibility() != GLView.VISIBLE){
			//check ScreenWidth
			if(x + mWidth > ScreenWidth){
				x = ScreenWidth - mWidth;
			}else if(x < 0){
				x = 0;
			}
			//check ScreenHeight
			if(y + listHeight * mSelectionNumber > ScreenHeight){
				y = ScreenHeight - listHeight * mSelectionNumber - 50;
			}

			// The height counts listHeight for every row, the title included.
			layout(x,y,x+mWidth,y+(listHeight)*mSelectionNumber);
			setVisibility(GLView.VISIBLE);
        }
    }

	/**
	 * Changes only visibility, so the last layout stays in place until the next show() while
	 * hidden.
	 */
	public void hide(){
		if(getVisibility() != GLView.INVISIBLE){
			setVisibility(GLView.INVISIBLE);
		}
	}

}
