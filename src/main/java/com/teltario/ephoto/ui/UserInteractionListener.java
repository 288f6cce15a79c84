package com.teltario.ephoto.ui;

/**
 * Told by the slot views when the user touches, scrolls or taps them.
 */
public interface UserInteractionListener {
    /** A gesture that lasts (a scroll or fling) has started. */
    public void onUserInteractionBegin();

    /** The lasting gesture is over. */
    public void onUserInteractionEnd();

    /** A single action such as a tap. */
    public void onUserInteraction();
}
