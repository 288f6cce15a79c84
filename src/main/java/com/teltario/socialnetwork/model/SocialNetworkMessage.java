// One message of a time line.
package com.teltario.socialnetwork.model;

public class SocialNetworkMessage {
    public String mId;
    public String mAuthorId;
    public String mText;
    public long mCreatedTime;
}
