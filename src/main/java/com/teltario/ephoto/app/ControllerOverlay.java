// The controls shown over a playing video (MovieControllerOverlay): play/pause, previous/next, the
// time bar, and the loading, ended and error states; the player listens to them.
package com.teltario.ephoto.app;

import android.view.View;

public interface ControllerOverlay {

    interface Listener {
        void onPlayPause();

        void onSeekStart();

        void onSeekMove(int time);

        void onSeekEnd(int time);

        void onShown();

        void onHidden();

        void onReplay();

        void onPlayNext();

        void onPlayPrevious();
    }

    void setListener(Listener listener);

    void setCanReplay(boolean canReplay);

    /** The view to add to the player's layout. */
    View getView();

    void show();

    void hide();

    void showPlaying();

    void showPaused();

    void showEnded();

    void showLoading();

    void showErrorMessage(String message);

    void resetTime();

    void setTimes(int currentTime, int totalTime);

    void setNextPreVisibility(boolean visible);
}
