/*
 * Holds one cloud account entry for settings: a title, an icon resource id, a cloud name, a user
 * name and a sync flag. All five are set together in the constructor and exposed through getters,
 * and there are no setters.
 */
package com.teltario.ephoto.settings;

public class SettingAccountInfo {
    private String mCloudTitle = null;
    private int mCloudIconResource = -1;
    private String mCloudName = null;
    private String mUserName = null;
    private boolean mSyncable = false;

    public SettingAccountInfo(String cloudTitle, int cloudIcon, String cloudName, String userName, boolean syncable) {
       mCloudTitle = cloudTitle;
       mCloudIconResource = cloudIcon;
       mCloudName = cloudName;
       mUserName = userName;
       mSyncable = syncable;
    }

    public String getCloudTitle() { return mCloudTitle; }
    public int getCloudIconResource() { return mCloudIconResource; }
    public String getCloudName() { return mCloudName; }
    public String getUserName() { return mUserName; }
    public boolean getSyncable() { return mSyncable; }
}
