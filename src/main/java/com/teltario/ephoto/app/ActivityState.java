package com.teltario.ephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.teltario.ephoto.ui.GLRoot;
import com.teltario.ephoto.ui.GLView;

/**
 * One page on the StateManager's stack: it owns a GL content pane, receives the activity's
 * lifecycle, menu and back events while it is on top, and can hand a result to the page that
 * started it.
 */
public abstract class ActivityState {
    protected AbstractEPhotoActivity mActivity;
    protected Bundle mData;
    protected boolean mSetActionBarHide;

    // Result this state hands to the state that started it for a result
    protected ResultEntry mResult;
    // Result delivered to this state, reported on its next resume
    protected ResultEntry mReceivedResults;

    private GLView mContentPane;

    protected static class ResultEntry {
        public int requestCode;
        public int resultCode = Activity.RESULT_CANCELED;
        public Intent resultData;
    }

    protected ActivityState() {
    }

    void initialize(AbstractEPhotoActivity activity, Bundle data) {
        mActivity = activity;
        mData = data;
    }

    public Bundle getData() {
        return mData;
    }

    protected void setContentPane(GLView content) {
        mContentPane = content;
        GLRoot root = mActivity.getGLRoot();
        if (root != null) {
            root.setContentPane(content);
        }
    }

    protected void setStateResult(int resultCode, Intent data) {
        if (mResult == null) return;
        mResult.resultCode = resultCode;
        mResult.resultData = data;
    }

    protected void onBackPressed() {
        mActivity.getStateManager().finishState(this);
    }

    protected void onConfigurationChanged(Configuration config) {
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onStateResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onCreate(Bundle data, Bundle storedState) {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onDestroy() {
    }

    protected boolean onCreateActionBar(Menu menu) {
        return true;
    }

    protected boolean onItemSelected(MenuItem item) {
        return false;
    }

    // Called for every state on the stack when a page changes the sort order its photo page follows.
    protected void onSortTypeChanged(int sortType) {
    }

    void pause() {
        onPause();
    }

    void resume() {
        // Puts this state's pane (none for the home page) back on the root: the state above may
        // have replaced it.
        GLRoot root = mActivity.getGLRoot();
        if (root != null) root.setContentPane(mContentPane);
        onResume();
        ResultEntry entry = mReceivedResults;
        if (entry != null) {
            mReceivedResults = null;
            onStateResult(entry.requestCode, entry.resultCode, entry.resultData);
        }
    }
}
