// The listeners SocialNetworkManager reports the social network server's results to.
package com.teltario.socialnetwork.model;

import com.teltario.socialnetwork.callback.PostResponse;
import com.teltario.socialnetwork.callback.UpdateResponse;

import java.util.List;

/**
 * Has no members of its own. The nested interfaces are implicitly public and static, as members of
 * an interface.
 */
public interface SocialNetworkListener {

    /**
     * Both callbacks carry no details.
     */
    interface OnServiceBoundListener {
        void onServiceBoundSuccess();

        void onServiceBoundFailed();
    }

    /**
     * The failure callback gets the same source and account as a success, plus an error type.
     */
    interface OnLoginListener {
        void onLoginSuccess(int source, String account);

        void onLoginFailure(int source, String account, int errorType);
    }

    interface OnLogoutListener {
        void onLogoutSuccess(int source, String account);

        void onLogoutFailure(int source, String account, int errorType);
    }

    /**
     * onFinishUpdate receives the whole response Bundle. The success and failure callbacks get the
     * source and update type instead.
     */
    interface OnUpdateListener {
        void onFinishUpdate(int updateType, UpdateResponse updateResponse);

        void onUpdateSuccess(int source, int updateType);

        void onUpdateFailure(int source, int updateType, int errorType);
    }

    /**
     * Besides the source and post type, a successful post reports a segment string.
     */
    interface OnPostListener {
        void onFinishPost(int postType, PostResponse postResponse);

        void onPostSuccess(int source, int postType, String segment);

        void onPostFailure(int source, int postType, int errorType);
    }

    /**
     * Success carries the item's type and id along with the like type and the isLike flag. Failure
     * carries no item id.
     */
    interface OnLikeListener {
        void onLikeSuccess(int source, int type, String id, int likeType, boolean isLike);

        void onLikeFailure(int source, int likeType, int errorType);
    }

    /**
     * Like the like callbacks, but with a mute flag and no extra type.
     */
    interface OnMuteListener {
        void onMuteSuccess(int source, int type, String id, boolean isMute);

        void onMuteFailure(int source, int errorType);
    }

    interface OnRePlurkListener {
        void onRePlurkSuccess(int source, int type, String id, boolean isRePlurk);

        void onRePlurkFailure(int source, int errorType);
    }

    /**
     * Success carries the item's type and id and the bookmark flag; failure carries only the
     * source and error type.
     */
    interface OnBookmarkJobListener {
        void onBookmarkSuccess(int source, int type, String id, boolean isBookmark);

        void onBookmarkFailure(int source, int errorType);
    }

    interface OnFollowGroupPostListener {
        void onFollowGroupPostSuccess(int source, int type, String id, boolean isFollow);

        void onFollowGroupPostFailure(int source, int errorType);
    }

    /**
     * Both callbacks carry a latitude and longitude, so a listener can tell which position a
     * result belongs to.
     */
    interface OnNearPlaceUpdateListener {
        void onNearPlaceGetSuccess(int source, double latitude, double longitude,
                List<SocialNetworkLocation> locationList);

        void onNearPlaceGetFailure(int source, double latitude, double longitude, int errorType);
    }

    /**
     * A success delivers the list of SocialNetworkJob objects for the source.
     */
    interface OnJobsUpdateListener {
        void onJobsGetSuccess(int source, List<SocialNetworkJob> jobList);

        void onJobsGetFailure(int source, int errorType);
    }

    interface OnCheckinListener {
        void onCheckinSuccess(int source, String postId);

        void onCheckinFailure(int source, int errorType);
    }

    /**
     * Declares no callbacks.
     */
    interface OnCommentReplyAddListener {
    }

    interface OnCommentAddListener {
        void onCommentAddSuccess(int source, int commentAddType);

        /**
         * An implementer must use this exact method name.
         */
        void onCommentAddFalure(int source, int commentAddType, int errorType);
    }

    /**
     * A success delivers the source's messages as a list of SocialNetworkMessage.
     */
    interface OnTimeLineUpdateListener {
        void onTimeLineUpdateSuccess(int source, List<SocialNetworkMessage> messageList);

        void onTimeLineUpdateFailure(int source, int errorType);
    }
}
