package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.FilterStack;
import com.teltario.ephoto.photoeditor.OnDoneCallback;
import com.teltario.ephoto.photoeditor.SpinnerProgressDialog;
import com.teltario.ephoto.photoeditor.filters.Filter;

/**
 * An effect button of the editor (an effect_button and an effect_label inside). begin and end
 * bracket one editing session: the action pushes its filter on the FilterStack once and previews
 * later changes to it.
 */
public abstract class EffectAction extends LinearLayout {

    public interface Listener {
        public void onDone();
        public void onClick();
    }

    /**
     * False for actions that show no thumbnail of their effect.
     */
    protected boolean isFilter = true;

    /**
     * True for one-tap actions that need no tool bar.
     */
    protected boolean notShowToolBar;

    protected FilterStack filterStack;
    protected EffectToolFactory factory;

    private Listener listener;
    private boolean pushedFilter;
    private FilterChangedCallback lastFilterChangedCallback;
    private int progressCount;

    public EffectAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isFilter() {
        return isFilter;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        View button = findViewById(R.id.effect_button);
        if (button != null) {
            button.setOnClickListener(listener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EffectAction.this.listener.onClick();
                }
            });
        }
    }

    public CharSequence name() {
        return ((TextView) findViewById(R.id.effect_label)).getText();
    }

    /**
     * Renders the thumbnail of the effect on the button; subclasses with a thumbnail override
     * this and call super first.
     */
    public void setEffectThumbnail(FilterStack filterStack) {
        this.filterStack = filterStack;
    }

    public void begin(FilterStack filterStack, EffectToolFactory factory) {
        this.filterStack = filterStack;
        this.factory = factory;
        doBegin();
    }

    /**
     * Ends the session; runnableOnDone runs once the last preview is out.
     */
    public void end(final Runnable runnableOnDone) {
        doEnd();
        if (lastFilterChangedCallback != null && !lastFilterChangedCallback.done) {
            lastFilterChangedCallback.runnableOnReady = new Runnable() {
                @Override
                public void run() {
                    finish(runnableOnDone);
                }
            };
        } else {
            finish(runnableOnDone);
        }
    }

    private void finish(Runnable runnableOnDone) {
        pushedFilter = false;
        lastFilterChangedCallback = null;
        runnableOnDone.run();
    }

    public abstract void doBegin();

    public abstract void doEnd();

    protected void notifyDone() {
        if (listener != null) {
            listener.onDone();
        }
    }

    /**
     * Pushes the first valid filter once; later calls only tell the stack that its top filter
     * changed. With preview false nothing is rendered yet.
     */
    protected void notifyFilterChanged(Filter filter, boolean preview) {
        notifyFilterChanged(filter, preview, false);
    }

    /**
     * Like notifyFilterChanged, with the spinner shown until every such preview is out.
     */
    protected void notifyFilterChangedAddProgress(Filter filter, boolean preview) {
        notifyFilterChanged(filter, preview, true);
    }

    protected void resetCount() {
        progressCount = 0;
    }

    private void notifyFilterChanged(Filter filter, boolean preview, boolean withProgress) {
        // A null filter (a selection never made) pushes nothing.
        if (!pushedFilter && filter != null && filter.isValid()) {
            filterStack.pushFilter(filter);
            pushedFilter = true;
        }
        if (pushedFilter && preview) {
            if (withProgress) {
                progressCount++;
                SpinnerProgressDialog.showDialog();
            }
            filterStack.topFilterChanged(
                    lastFilterChangedCallback = new FilterChangedCallback(withProgress));
        }
    }

    /**
     * Marks when a preview is out, runs a finish deferred until then and dismisses the spinner
     * after the last counted preview.
     */
    private class FilterChangedCallback implements OnDoneCallback {

        private final boolean counted;
        private boolean done;
        private Runnable runnableOnReady;

        FilterChangedCallback(boolean counted) {
            this.counted = counted;
        }

        @Override
        public void onDone() {
            done = true;
            if (counted && progressCount > 0 && --progressCount == 0) {
                SpinnerProgressDialog.dismissDialog();
            }
            if (runnableOnReady != null) {
                runnableOnReady.run();
            }
        }
    }
}
