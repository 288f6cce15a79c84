/*
 * Base for effect actions with a begin/end session around a filter on a filter stack. begin stores
 * the stack and tool factory, shows the view tag as a centered toast and calls the subclass's
 * doBegin. Subclasses then call notifyFilterChanged: the first valid filter is pushed once, and
 * each preview request asks the stack to refresh the top filter. end calls doEnd and waits until
 * the latest refresh reports done before finish resets the session and runs the caller's runnable.
 */
package com.teltario.ephoto.photoeditor.asusactions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.FilterStack;
import com.teltario.ephoto.photoeditor.OnDoneCallback;
import com.teltario.ephoto.photoeditor.actions.EffectAction;
import com.teltario.ephoto.photoeditor.actions.EffectToolFactory;
import com.teltario.ephoto.photoeditor.asusfilters.AsusFilter;

public abstract class AsusEffectAction extends EffectAction {

    public interface Listener {
        public void onDone();
        public void onClick();
    }

    public FilterStack filterStack;
    protected EffectToolFactory factory;

    private Listener listener;
    private Toast tooltip;
    private boolean pushedFilter;
    private FilterChangedCallback lastFilterChangedCallback;

    public AsusEffectAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // The click handler reads the listener field when clicked, and passing null removes the
        // button's click handler.
        findViewById(R.id.effect_button).setOnClickListener(listener == null ?
                null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AsusEffectAction.this.listener.onClick();
                    }

                });
    }

    public CharSequence name() {
        return ((TextView)findViewById(R.id.effect_label)).getText();
    }

    public void begin(FilterStack filterStack, EffectToolFactory factory) {
        this.filterStack = filterStack;
        this.factory = factory;
        if (getTag() != null) {
            // The tag must be a String, since it is cast before being shown.
            tooltip = Toast.makeText(getContext(), (String)getTag(), Toast.LENGTH_SHORT);
            tooltip.setGravity(Gravity.CENTER, 0, 0);
            tooltip.show();
        }
        doBegin();
    }

    public void end(final Runnable runnableOnODone) {
        // end may run before the stack reports the last refresh; in that case the finishing
        // runnable is stored on the callback and run from its onDone.
        doEnd();
        // Defer finishing until the pending filter update has completed.
        if (lastFilterChangedCallback != null && !lastFilterChangedCallback.done) {
            lastFilterChangedCallback.runnableOnReady = new Runnable() {
                @Override
                public void run() {
                    finish(runnableOnODone);
                }
            };
        } else {
            finish(runnableOnODone);
        }
    }

    private void finish(Runnable runnableOnDone) {
        if (tooltip != null) {
            tooltip.cancel();
            tooltip = null;
        }
        // Resetting these lets the next begin push a fresh filter instead of only refreshing the
        // old one.
        pushedFilter = false;
        lastFilterChangedCallback = null;
        runnableOnDone.run();
    }

    protected void notifyDone() {
        if (listener != null) {
            listener.onDone();
        }
    }

    protected void notifyFilterChanged(AsusFilter filter, boolean preview) {
        // Example: an invalid filter is neither pushed nor previewed. The first valid call pushes
        // the filter and refreshes it, and later calls only refresh, each replacing
        // lastFilterChangedCallback so end waits on the newest.
        if (!pushedFilter && filter.isValid()) {
            filterStack.pushFilter(filter);
            pushedFilter = true;
        }
        if (pushedFilter && preview) {
            filterStack.topFilterChanged(lastFilterChangedCallback = new FilterChangedCallback());
        }
    }

    /**
     * Tracks one refresh: done records that the stack finished, and runnableOnReady holds work
     * that end deferred until then.
     */
    private class FilterChangedCallback implements OnDoneCallback {

        private boolean done;
        private Runnable runnableOnReady;

        public void onDone() {
            done = true;
            if (runnableOnReady != null) {
                runnableOnReady.run();
            }
        }

    }
}
