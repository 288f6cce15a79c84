/*
 * Binds friend rows from a cursor into ContactListItemView rows, while subclasses supply how a
 * cursor row yields a user id, a display name and its bound name. bindView looks at the
 * neighbouring cursor rows to group consecutive rows that share a user id. Only the first row of
 * such a run shows the name, photo and pin toggle, and the divider is hidden inside a run. Pin
 * state lives in the stamp manager taken from the application at construction, with at most
 * MAX_PIN_NUMBER friends pinned. Photos start as a default image tagged 100 until
 * setImageBitmapAfterLoad swaps in a bitmap and sets the tag to 0.
 */
package com.teltario.ephoto.friends.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.friends.ui.IndexerListAdapter;
import com.teltario.ephoto.main.PinFriendData;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.util.AsusThemeUtility;

public abstract class AbstractFriendsAdapter extends ContactEntryListAdapter {
    private static final String TAG = AbstractFriendsAdapter.class.getSimpleName();

    /**
     * The pin click compares pinnedNum + 1 against this, so with 3 friends pinned a fourth is
     * allowed and with 4 pinned the "full" dialog appears.
     */
    private static final int MAX_PIN_NUMBER = 4;
    public final CharSequence mUnknownNameText;
    public Context mContext;
    public long mGroupId = 0;
    public String mPhotoCachePath;
    private ContactListItemView.PhotoPosition mPhotoPosition;
    public String[] mGroupMembers = null;

    public EPhotoStampManager mStampManager;

    public AbstractFriendsAdapter(Context context) {
        super(context);
        mContext = context;
        mUnknownNameText = context.getText(android.R.string.unknownName);
        // The context must be an Activity whose Application is EPhotoApp, otherwise these casts
        // throw ClassCastException.
        mStampManager = ((EPhotoApp) ((Activity) getContext()).getApplication())
                .getEPhotoStampManager();
    }

    protected CharSequence getUnknownNameText() {
        return mUnknownNameText;
    }

    @Override
    public String getContactDisplayName(int position) {
        return getDisplaynameByPosition(position);
    }

    abstract public long getUserIdByCursor(Cursor cursor);

    /**
     * Returns -1 when getItem yields no cursor, so callers must treat -1 as "no user".
     */
    public long getUserIdByPosition(int position) {
        long userId = -1;
        Cursor cursor = (Cursor)getItem(position);
        if (cursor != null) {
            userId = getUserIdByCursor(cursor);
        } else {
            Log.w(TAG, "Cursor was null in getContactId() call. Returning -1 instead.");
        }
        return userId;
    }

    abstract public String getDisplaynameByCursor(Cursor cursor);

    /**
     * Returns null, not an empty string, when getItem yields no cursor.
     */
    public String getDisplaynameByPosition(int position) {
        String displayName = null;
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            displayName = getDisplaynameByCursor(cursor);
        } else {
            Log.w(TAG, "Cursor was null in getDisplayname() call. Returning null instead.");
        }
        return displayName;
    }

    @Override
    protected View newView(Context context, int partition, Cursor cursor, int position,
            ViewGroup parent) {
        final ContactListItemView view = new ContactListItemView(context, null);
        view.setUnknownNameText(mUnknownNameText);
        view.setPhotoPosition(mPhotoPosition);
        return view;
    }

    @Override
    protected void bindView(View itemView, int partition, Cursor cursor, int position) {
        // The shared cursor is moved to neighbouring rows and back here, so the lock keeps other
        // synchronized blocks on this adapter from seeing it mid-move.
        synchronized (this) {
            final ContactListItemView view = (ContactListItemView) itemView;
            // Rows alternate colours by parity: even positions get friendlist1 and odd positions
            // get friendlist2.
            if (position % 2 == 0) {
                view.setBackgroundResource(R.color.friendlist1);
            } else {
                view.setBackgroundResource(R.color.friendlist2);
            }
            view.setHighlightedPrefix(isSearchMode()
                    ? getUpperCaseQueryString() : null);
            cursor.moveToPosition(position);

            // Consecutive rows of the same friend are grouped: only the first shows name and photo
            boolean isFirstEntry = true;
            boolean isLastEntry = true;
            long currentUid = getUserIdByCursor(cursor);
            // moveToPrevious fails at row 0, so row 0 always counts as a first entry. For example,
            // with uids 7, 7, 9, row 1 is not a first entry and row 0 is not a last entry.
            if (cursor.moveToPrevious() && !cursor.isBeforeFirst()) {
                final long previousUid = getUserIdByCursor(cursor);
                if (currentUid == previousUid) {
                    isFirstEntry = false;
                }
            }

            // The previous-row check moved the cursor, so it must be restored before the next row
            // is read.
            cursor.moveToPosition(position);
            if (cursor.moveToNext() && !cursor.isAfterLast()) {
                final long nextUid = getUserIdByCursor(cursor);
                if (currentUid == nextUid) {
                    isLastEntry = false;
                }
            }

            // Restored again so that bindName, bindPhoto and the reads below use this row and not
            // the neighbour.
            cursor.moveToPosition(position);

            bindSectionHeaderAndDivider(view, position);

            if (isFirstEntry) {
                bindName(view, cursor);
                bindPhoto(view, cursor, position);
                // The uid and name are captured as finals for the click listener, so the listener
                // acts on this row's friend whatever the cursor later points to.
                final long uid = getUserIdByCursor(cursor);
                final String name = getDisplaynameByCursor(cursor);
                final View pinView = view.getPinImageView();
                pinView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pinview) {
                        boolean isPinned = pinview.isSelected();
                        // The count is read before any change, so a deletion followed by an add is
                        // checked against the updated stored count.
                        int pinnedNum = mStampManager.getPinFriendCount();
                        if (isPinned) {
                            pinview.setSelected(false);
                            mStampManager.deletePinFriend(uid);
                        } else if (pinnedNum + 1 <= MAX_PIN_NUMBER) {
                            // The pin is shown selected before addPinFriend returns; if it does
                            // not succeed, the pin shows the stored state again.
                            pinview.setSelected(true);
                            PinFriendData friend = new PinFriendData(uid, name);
                            boolean success = mStampManager.addPinFriend(friend);
                            if (success)
                                Toast.makeText(
                                    getContext(),
                                    getContext().getString(
                                            R.string.friends_pin_success_toast_revise),
                                    Toast.LENGTH_SHORT).show();
                            else
                                pinview.setSelected(mStampManager.isFriendPin(uid));
                        } else {
                            // Reached only when the pin limit is already met. The message is
                            // formatted with MAX_PIN_NUMBER.
                            AlertDialog.Builder fullDialog = new AlertDialog.Builder(getContext(),
                                    AsusThemeUtility.AlertDialogTheme);
                            fullDialog.setTitle(R.string.friends_pin_fail_dialog_title);
                            fullDialog.setMessage(getContext().getString(
                                    R.string.friends_pin_fail_dialog_message, MAX_PIN_NUMBER));
                            fullDialog.setPositiveButton(android.R.string.ok, null);
                            fullDialog.show();
                        }
                    }
                });
                // The selected state is reset from stored pin state on every bind, because a
                // recycled view may still carry another friend's selection.
                if (mStampManager.isFriendPin(uid)) {
                    pinView.setSelected(true);
                } else {
                    pinView.setSelected(false);
                }
            } else {
                // Rows that continue a run hide the name and remove the photo view, so the friend
                // appears once per run.
                unbindName(view);
                view.removePhotoView(true, false);
            }

            view.setDividerVisible(!isLastEntry);
        }
    }

    /**
     * With section headers disabled, every row gets a divider and no header.
     */
    protected void bindSectionHeaderAndDivider(final ContactListItemView view, final int position) {
        if (isSectionHeaderDisplayEnabled()) {
            IndexerListAdapter.Placement placement = getItemPlacementInSection(position);

            view.setSectionHeader(placement.firstInSection ? placement.sectionHeader : null);
            view.setDividerVisible(!placement.lastInSection);
        } else {
            view.setSectionHeader(null);
            view.setDividerVisible(true);
        }
    }

    protected abstract void bindName(final ContactListItemView view, Cursor cursor);

    protected void unbindName(final ContactListItemView view) {
        view.hideDisplayName();
    }

    /**
     * The photo view's id doubles as a marker of the position it was last bound to.
     */
    protected void bindPhoto(final ContactListItemView view, Cursor cursor, int position) {
        ImageView photoImageView = view.getPhotoView();
        if (position % 2 == 0) {
            photoImageView.setBackgroundResource(R.color.photoview1);
        } else {
            photoImageView.setBackgroundResource(R.color.photoview2);
        }
        // A different id means the view was last bound to another position, so it is reset to the
        // default image. Rebinding the same position keeps whatever image was already loaded.
        if (photoImageView.getId() != position) {
            photoImageView.setImageResource(R.drawable.asus_head_default);
            // Tag 100 marks the default image; setImageBitmapAfterLoad sets 0 once a real bitmap
            // is shown.
            photoImageView.setTag(100);
        }
        photoImageView.setId(position);
    }

    public void setPhotoPosition(ContactListItemView.PhotoPosition photoPosition) {
        mPhotoPosition = photoPosition;
    }

    public ContactListItemView.PhotoPosition getPhotoPosition() {
        return mPhotoPosition;
    }

    /**
     * The id is only stored; nothing in this class reads mGroupId.
     */
    @Override
    public void setGroupFilter(long groupId) {
        mGroupId = groupId;
    }

    /**
     * The array is kept as given, and nothing in this class reads mGroupMembers.
     */
    @Override
    public void setGroupMembers(String[] groupMembers) {
        mGroupMembers = groupMembers;
    }

    /**
     * Clears the alternating background that bindPhoto set so the bitmap shows alone. A null
     * bitmap falls back to the default image with tag 100, and a null view does nothing.
     */
    public void setImageBitmapAfterLoad(ImageView imv, Bitmap bmp) {
        if (bmp != null && imv != null) {
            imv.setBackground(null);
            imv.setImageBitmap(bmp);
            imv.setTag(0);
        } else if (imv != null) {
            imv.setImageResource(R.drawable.asus_head_default);
            imv.setTag(100);
        }
    }
}
