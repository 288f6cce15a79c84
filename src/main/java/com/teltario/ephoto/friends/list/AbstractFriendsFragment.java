// Base of the friends list screens: the friends of one social account in an alphabet list with a
// fast scroller, a search box that filters and highlights names, and a friend-group filter. The
// data comes from the social app's provider; a refresh is asked of its service, which broadcasts
// when it is done.
package com.teltario.ephoto.friends.list;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.CursorLoader;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.teltario.ephoto.R;
import com.teltario.ephoto.friends.fastscroll.AlphabetFastScroll;
import com.teltario.ephoto.friends.ui.AsusPinnedHeaderListView;

import java.util.ArrayList;

/**
 * Call order matters: onCreate makes the adapter, receiver and database check; onCreateView builds
 * the views and loads at once if data exists; onResume registers the receiver and asks for a
 * refresh; the broadcast then reaches initInReceiver, which attaches the adapter and loads.
 */
public abstract class AbstractFriendsFragment extends Fragment {
    /**
     * The broadcast is listened for only between onResume and onPause.
     */
    private static final String ACTION_FRIEND_LIST_FINISHED =
            "com.teltario.AMAX.SNS.action.FRIEND_LIST_AND_STREAM_FINISHED";
    /**
     * Case-insensitive name order, which the adapter's alphabet sections rely on: a new section
     * starts only when the first letter changes, so unsorted rows would split a letter into
     * several sections.
     */
    private static final String SORT_ORDER = "UPPER(name) ASC";

    protected BroadcastReceiver mReceiver;
    /**
     * Set true by initInReceiver; until then query, group and observer changes update the
     * adapter's state without running a query.
     */
    protected boolean mAdapterSet = false;
    /**
     * Filled by setGroupList; the all-friends entry is not in it but is prepended by
     * updateGroupSpinner.
     */
    protected ArrayList<GroupInfo> mGroupList = new ArrayList<GroupInfo>();

    private ContactEntryListAdapter mAdapter;
    private AsusPinnedHeaderListView mListView;
    private AlphabetFastScroll mFastScroll;
    private Spinner mGroupSpinner;
    /**
     * Set through checkDatabase in onCreate, which runs before onCreateView, so existing data is
     * shown at once without waiting for the broadcast.
     */
    private boolean mCanSetAdapterOnCreateView = false;
    /**
     * Keeps onResume from registering twice and onPause from unregistering a receiver that was
     * never registered.
     */
    private boolean mReceiverRegistered = false;
    private ContentObserver mObserver;
    /**
     * 0 means no group filter; starting at 0 makes the spinner's first selection of all friends a
     * no-op in setGroup.
     */
    private long mGroupId = 0;

    /** A friend group of the social account. */
    public static class GroupInfo {
        public final long groupId;
        public final String name;

        public GroupInfo(long groupId, String name) {
            this.groupId = groupId;
            this.name = name;
        }

        @Override
        public String toString() {
            // The spinner's ArrayAdapter shows each group by this text.
            return name;
        }
    }

    /** Sets mReceiver, which calls initInReceiver when the friend list was refreshed. */
    public abstract void setReceiver();

    /** Asks the social app to refresh the friend list. */
    public abstract void updateFriendList();

    /** Asks the social app to refresh the albums of a friend. */
    public abstract void updateAlbumList(long id);

    public abstract String[] getGroupMembersById(Long gid);

    /** Fills mGroupList with the account's friend groups. */
    public abstract void setGroupList();

    /** Calls setCanSetAdapterOnCreateView(true) when the friends are already there. */
    public abstract void checkDatabase();

    public abstract void writePreference();

    /** Opens the albums of the friend at this position. */
    protected abstract void onItemClick(int position, long id);

    protected abstract ContactEntryListAdapter createListAdapter();

    /** Asks the social app for the newest photos of the pinned friends. */
    public abstract void updatePinnedFriend();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before any view exists, so the search and group listeners wired in onCreateView
        // always find an adapter.
        mAdapter = createListAdapter();
        setReceiver();
        checkDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        mGroupSpinner = new Spinner(activity);
        root.addView(mGroupSpinner, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        EditText search = new EditText(activity);
        search.setId(R.id.search_view);
        search.setSingleLine(true);
        search.setHint(R.string.search_friends);
        root.addView(search, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout listLayout = new LinearLayout(activity);
        listLayout.setId(R.id.pinned_header_list_layout);
        listLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Height 0 with weight 1 lets the list area fill whatever height the spinner and search
        // box leave.
        root.addView(listLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        mListView = new AsusPinnedHeaderListView(activity);
        mListView.setId(R.id.contact_tile_list);
        mListView.setHighlightNamesWhenScrolling(true);
        listLayout.addView(mListView, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        mFastScroll = new AlphabetFastScroll(activity, null);
        // 30 dp in pixels for this screen, for example 60 px at density 2.0.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                activity.getResources().getDisplayMetrics());
        listLayout.addView(mFastScroll, new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT));
        mFastScroll.setListView(mListView,
                activity.getResources().getConfiguration().orientation, true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only an AbstractFriendsAdapter can map a row to the friend's user id; the album
                // refresh is requested before the subclass opens the albums.
                if (mAdapter instanceof AbstractFriendsAdapter) {
                    updateAlbumList(((AbstractFriendsAdapter) mAdapter).getUserIdByPosition(position));
                }
                AbstractFriendsFragment.this.onItemClick(position, id);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters, and once the adapter is set, re-queries.
                setQueryString(s.toString());
            }
        });

        mGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null item and the all-friends entry both map to group 0, which removes the
                // filter.
                GroupInfo group = (GroupInfo) parent.getItemAtPosition(position);
                setGroup(group == null ? 0 : group.groupId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Only works from here on, since updateGroupSpinner returns early while mGroupSpinner is
        // null.
        updateGroupSpinner();

        // Data found by checkDatabase is shown now; otherwise the list stays empty until the
        // refresh broadcast arrives.
        if (mCanSetAdapterOnCreateView) {
            setAdapterAndLoad();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mReceiver stays null if the subclass's setReceiver did not set it, and then nothing is
        // registered.
        if (mReceiver != null && !mReceiverRegistered) {
            getActivity().registerReceiver(mReceiver, new IntentFilter(ACTION_FRIEND_LIST_FINISHED));
            mReceiverRegistered = true;
        }
        // A refresh is asked on every resume; its finishing broadcast is only heard while resumed.
        updateFriendList();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReceiverRegistered) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        // Runs on each pause, after the receiver is dropped.
        updatePinnedFriend();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity may already be null here, and then the observer is left as is.
        if (mObserver != null && getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        if (mAdapter != null) {
            // changeCursor(null) closes the current cursor and invalidates the list.
            mAdapter.changeCursor(null);
        }
    }

    /** Called when the social app has refreshed the friend list. */
    protected void initInReceiver() {
        // The broadcast can arrive after the fragment was detached or the activity began
        // finishing; nothing is done then.
        if (!isActivityActive()) return;
        writePreference();
        // Groups are reread because the refresh may have changed them, before the list is attached
        // and queried.
        updateGroupSpinner();
        mAdapterSet = true;
        setAdapterAndLoad();
    }

    protected boolean isActivityActive() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && isAdded();
    }

    protected void setCanSetAdapterOnCreateView(boolean flag) {
        mCanSetAdapterOnCreateView = flag;
    }

    /** Reloads the list whenever the data under this uri changes. */
    protected void setContentObserver(Uri uri) {
        // Replaces any earlier observer so only one is registered at a time.
        if (mObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mObserver);
        }
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one; onChange is delivered there.
        mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // Changes before the adapter is attached are ignored, as is any change after the
                // fragment is gone.
                if (mAdapterSet && isActivityActive()) {
                    reloadList();
                }
            }
        };
        // true also reports changes to uris beneath this one.
        getActivity().getContentResolver().registerContentObserver(uri, true, mObserver);
    }

    public ContactEntryListAdapter getAdapter() {
        return mAdapter;
    }

    public AsusPinnedHeaderListView getListView() {
        return mListView;
    }

    /** Filters the list to names containing the text, highlighted in each row. */
    public void setQueryString(String query) {
        mAdapter.setQueryString(query);
        // An empty query leaves search mode in both the adapter and the fast scroller.
        mAdapter.setSearchMode(!TextUtils.isEmpty(query));
        if (mFastScroll != null) {
            mFastScroll.setIsSearchMode(!TextUtils.isEmpty(query));
        }
        if (mAdapterSet) {
            reloadList();
        }
    }

    /** Shows only the members of this friend group; 0 shows every friend. */
    public void setGroup(long groupId) {
        // Selecting the current group again is ignored, which avoids a needless query.
        if (groupId == mGroupId) return;
        mGroupId = groupId;
        mAdapter.setGroupFilter(groupId);
        // Group 0 clears the member list instead of looking members up.
        mAdapter.setGroupMembers(groupId == 0 ? null : getGroupMembersById(groupId));
        if (mAdapterSet) {
            reloadList();
        }
    }

    private void updateGroupSpinner() {
        if (mGroupSpinner == null) return;
        setGroupList();
        ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
        groups.add(new GroupInfo(0, getString(R.string.friends_header_title_all_friends)));
        groups.addAll(mGroupList);
        ArrayAdapter<GroupInfo> adapter = new ArrayAdapter<GroupInfo>(getActivity(),
                android.R.layout.simple_spinner_item, groups);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGroupSpinner.setAdapter(adapter);
        // Hidden when the account has no groups, since its only entry would be all friends.
        mGroupSpinner.setVisibility(mGroupList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setAdapterAndLoad() {
        // Set only when it differs, so repeated loads keep the list's current adapter.
        if (mListView != null && mListView.getAdapter() != mAdapter) {
            mListView.setAdapter(mAdapter);
        }
        reloadList();
    }

    /** Queries the friends as the adapter describes them, sorted by name, off the main thread. */
    public void reloadList() {
        // The CursorLoader only holds the query; loadInBackground is called directly from the
        // AsyncTask instead of through a LoaderManager.
        final CursorLoader loader = new CursorLoader(getActivity());
        mAdapter.configureLoader(loader, 0);
        loader.setSortOrder(SORT_ORDER);
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                try {
                    return loader.loadInBackground();
                } catch (RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                // If the fragment is gone the cursor has no owner, so it is closed here.
                if (isActivityActive()) {
                    mAdapter.changeCursor(cursor);
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        }.execute();
    }
}
