// The Parcelable classes the interfaces below pass, declared for aidl (-p) by their full names
// (one of their packages is named "parcelable", which an import line can't name).
parcelable com.teltario.socialnetwork.callback.PostResponse;
parcelable com.teltario.socialnetwork.callback.UpdateResponse;
parcelable com.teltario.socialnetwork.model.parcelable.ParcelableSocialNetworkMessage;
parcelable com.teltario.socialnetwork.model.SocialNetworkJob;
parcelable com.teltario.socialnetwork.model.SocialNetworkLocation;
parcelable com.teltario.socialnetwork.model.Version;
parcelable com.teltario.socialnetwork.parameter.limitation.CommentTimeLimitation;
parcelable com.teltario.socialnetwork.parameter.limitation.PhotoTimeLimitation;
