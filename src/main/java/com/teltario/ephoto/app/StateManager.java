package com.teltario.ephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.Log;

import java.util.Stack;

/**
 * The stack of pages (ActivityStates) shown by one AbstractEPhotoActivity. The top page gets the
 * activity's lifecycle, menu and back events; finishing the last page finishes the activity, or
 * on back sets mIsTop so the activity moves its task to the back instead.
 */
public class StateManager {
    private static final String TAG = "StateManager";

    private static final String KEY_MAIN = "activity-state";
    private static final String KEY_DATA = "data";
    private static final String KEY_STATE = "bundle";
    private static final String KEY_CLASS = "class";

    private boolean mIsResumed = false;
    private AbstractEPhotoActivity mActivity;
    private Stack<StateEntry> mStack = new Stack<StateEntry>();
    // The activity's own result, set when the bottom page was started for a result
    private ActivityState.ResultEntry mResult;

    // Set by onBackPressed when back reached the bottom page and the task should move to the back.
    public boolean mIsTop = false;
    // When false, back on the bottom page finishes the activity.
    public boolean BmoveTaskToBack = true;
    private boolean mInBackPressed = false;

    // EPhoto was launched by another app (picker, viewer): back on the bottom page returns to it.
    private boolean mLaunchEPhotoOnTop = false;

    public StateManager(AbstractEPhotoActivity activity) {
        mActivity = activity;
    }

    public void startState(Class<? extends ActivityState> klass, Bundle data) {
        Log.v(TAG, "startState " + klass);
        ActivityState state = newState(klass);
        if (!mStack.isEmpty()) {
            ActivityState top = getTopState();
            if (mIsResumed) top.pause();
        }
        state.initialize(mActivity, data);
        mStack.push(new StateEntry(data, state));
        state.onCreate(data, null);
        if (mIsResumed) state.resume();
        // The new page offers its own menu items.
        ((Activity) mActivity).invalidateOptionsMenu();
    }

    public void startStateForResult(Class<? extends ActivityState> klass,
            int requestCode, Bundle data) {
        Log.v(TAG, "startStateForResult " + klass + ", " + requestCode);
        ActivityState state = newState(klass);
        state.initialize(mActivity, data);
        state.mResult = new ActivityState.ResultEntry();
        state.mResult.requestCode = requestCode;

        if (!mStack.isEmpty()) {
            ActivityState as = getTopState();
            as.mReceivedResults = state.mResult;
            if (mIsResumed) as.pause();
        } else {
            mResult = state.mResult;
        }

        mStack.push(new StateEntry(data, state));
        state.onCreate(data, null);
        if (mIsResumed) state.resume();
        ((Activity) mActivity).invalidateOptionsMenu();
    }

    public void switchState(ActivityState oldState,
            Class<? extends ActivityState> klass, Bundle data) {
        Log.v(TAG, "switchState " + oldState + ", " + klass);
        if (oldState != getTopState()) {
            throw new IllegalArgumentException("The stateview to be switched is not at the top"
                    + " of the stack: " + oldState + ", " + getTopState());
        }
        // Remove the top state.
        mStack.pop();
        if (mIsResumed) oldState.pause();
        oldState.onDestroy();

        // Create the new state; it takes over the old state's result, if any.
        ActivityState state = newState(klass);
        state.initialize(mActivity, data);
        state.mResult = oldState.mResult;
        mStack.push(new StateEntry(data, state));
        state.onCreate(data, null);
        if (mIsResumed) state.resume();
        ((Activity) mActivity).invalidateOptionsMenu();
    }

    // Used by the drawer: replaces the current page the same way as switchState.
    public void switchDrawerState(ActivityState oldState,
            Class<? extends ActivityState> klass, Bundle data) {
        switchState(oldState, klass, data);
    }

    public void finishState(ActivityState state) {
        Log.v(TAG, "finishState " + state);
        if (state != getTopState()) {
            // A page may finish itself twice (e.g. from a delayed callback); ignore the repeat.
            Log.w(TAG, "finishState: not the top state " + state);
            return;
        }

        Activity activity = (Activity) mActivity;
        if (mStack.size() == 1) {
            if (mInBackPressed && BmoveTaskToBack && !mLaunchEPhotoOnTop) {
                // Keep the bottom page; EPhoto moves the task to the back.
                mIsTop = true;
                return;
            }
            if (mResult != null) {
                activity.setResult(mResult.resultCode, mResult.resultData);
            }
            activity.finish();
            // The bottom page stays on the stack until destroy() runs.
            return;
        }

        // Remove the top state.
        mStack.pop();
        if (mIsResumed) state.pause();
        state.onDestroy();

        if (mIsResumed && !mStack.isEmpty()) getTopState().resume();
        // The pages below may offer other menu items.
        activity.invalidateOptionsMenu();
    }

    public boolean hasStateClass(Class<? extends ActivityState> klass) {
        for (StateEntry entry : mStack) {
            if (klass.isInstance(entry.activityState)) {
                return true;
            }
        }
        return false;
    }

    public ActivityState getTopState() {
        Utils.assertTrue(!mStack.isEmpty());
        return mStack.peek().activityState;
    }

    public int getStateCount() {
        return mStack.size();
    }

    public boolean createOptionsMenu(Menu menu) {
        if (mStack.isEmpty()) {
            return false;
        } else {
            return getTopState().onCreateActionBar(menu);
        }
    }

    public boolean itemSelected(MenuItem item) {
        if (!mStack.isEmpty()) {
            if (item.getItemId() == android.R.id.home) {
                if (mStack.size() > 1) {
                    getTopState().onBackPressed();
                }
                return true;
            } else {
                return getTopState().onItemSelected(item);
            }
        }
        return false;
    }

    public void onBackPressed() {
        mIsTop = false;
        if (!mStack.isEmpty()) {
            mInBackPressed = true;
            try {
                getTopState().onBackPressed();
            } finally {
                mInBackPressed = false;
            }
        }
    }

    public void resume() {
        if (mIsResumed) return;
        mIsResumed = true;
        if (!mStack.isEmpty()) getTopState().resume();
    }

    public void pause() {
        if (!mIsResumed) return;
        mIsResumed = false;
        if (!mStack.isEmpty()) getTopState().pause();
    }

    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mStack.isEmpty()) {
            getTopState().onStateResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChange(Configuration config) {
        for (StateEntry entry : mStack) {
            entry.activityState.onConfigurationChanged(config);
        }
    }

    public void changeFocuseSortTypeInPhotoPage(int sortType) {
        for (StateEntry entry : mStack) {
            entry.activityState.onSortTypeChanged(sortType);
        }
    }

    public void destroy() {
        Log.v(TAG, "destroy");
        while (!mStack.isEmpty()) {
            mStack.pop().activityState.onDestroy();
        }
        mStack.clear();
    }

    @SuppressWarnings("unchecked")
    public void restoreFromState(Bundle inState) {
        Log.v(TAG, "restoreFromState");
        Parcelable list[] = inState.getParcelableArray(KEY_MAIN);
        if (list == null) return;
        for (Parcelable parcelable : list) {
            Bundle bundle = (Bundle) parcelable;
            Class<? extends ActivityState> klass =
                    (Class<? extends ActivityState>) bundle.getSerializable(KEY_CLASS);

            Bundle data = bundle.getBundle(KEY_DATA);
            Bundle state = bundle.getBundle(KEY_STATE);

            Log.v(TAG, "restoreFromState " + klass);
            ActivityState activityState = newState(klass);
            activityState.initialize(mActivity, data);
            activityState.onCreate(data, state);
            mStack.push(new StateEntry(data, activityState));
        }
    }

    public void saveState(Bundle outState) {
        Log.v(TAG, "saveState");
        Parcelable list[] = new Parcelable[mStack.size()];

        int i = 0;
        for (StateEntry entry : mStack) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_CLASS, entry.activityState.getClass());
            bundle.putBundle(KEY_DATA, entry.data);
            Bundle state = new Bundle();
            entry.activityState.onSaveState(state);
            bundle.putBundle(KEY_STATE, state);
            Log.v(TAG, "saveState " + entry.activityState.getClass());
            list[i++] = bundle;
        }
        outState.putParcelableArray(KEY_MAIN, list);
    }

    public void setLaunchEPhotoOnTop(boolean onTop) {
        mLaunchEPhotoOnTop = onTop;
    }

    // The photo page was opened straight from a view intent with a preloaded bitmap (unread here).
    public void setLaunchPhotoPage(boolean launch) {
    }

    // The photo page was opened from the home page strips with a preloaded bitmap (unread here).
    public void setLaunchPhotoPageFromMain(boolean launch) {
    }

    private static ActivityState newState(Class<? extends ActivityState> klass) {
        try {
            return klass.newInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static class StateEntry {
        public Bundle data;
        public ActivityState activityState;

        public StateEntry(Bundle data, ActivityState state) {
            this.data = data;
            this.activityState = state;
        }
    }
}
