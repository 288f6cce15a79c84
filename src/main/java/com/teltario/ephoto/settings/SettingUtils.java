/*
 * Supplies labels and resource ids for the settings screen. getString maps indexes 0 to 3 to label
 * strings and returns null for any other index. getItems always includes the account label and
 * adds the other three only when the device or account supports them. The face-related helpers map
 * booleans and states to drawables or strings.
 */
package com.teltario.ephoto.settings;

import android.content.Context;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.EPhotoUtils;

import java.util.ArrayList;

public class SettingUtils {

    public static String getString(Context context, int idx) {
        String retString = null;
        switch (idx) {
            case 0:
                retString = context.getString(R.string.sync_my_a_c);
                break;
            case 1:
                retString = context.getString(R.string.face_recog);
                break;
            case 2:
                retString = context.getString(R.string.enable_picture_nearby_sharing);
                break;
            case 3:
                retString = context.getString(R.string.autocloud_list_item_title);
                break;
        }
        return retString;
    }

    /**
     * Because entries are included conditionally, an item's array position need not match its
     * getString index. For example, with no face library, play-from unsupported and au cloud
     * syncable, the result is [account, auCloud], so auCloud sits at position 1 rather than 3.
     */
    public static String[] getItems(Context context) {
        String account = getString(context, 0);
        String face = getString(context, 1);
        String nearby = getString(context, 2);
        String auCloud = getString(context, 3);
        ArrayList<String> items = new ArrayList<String>();
        items.add(account);
        if (FaceUtils.IsSoFileExist()) {
            items.add(face);
        }
        if (EPhotoUtils.supportPlayFrom()) {
            items.add(nearby);
        }
        if (isSupportAuCloudAutoSync(context)) {
            items.add(auCloud);
        }
        String[] answer = new String[items.size()];
        // The array is pre-sized to the list length, so toArray fills and returns that same array.
        answer = items.toArray(answer);
        return answer;
    }

    /**
     * Returns true only when the au cloud system account is logged in and isSyncable approves.
     * Only the first account name is checked. When no names come back, null is passed as the user
     * name.
     */
    public static boolean isSupportAuCloudAutoSync(Context context) {
        String cloudStr = CloudUtils.STR_AUCLOUD;
        boolean syncable = false;
        if (LogFunction.isSystemLogined(cloudStr, context)) {
            String[] accountNames = LogFunction.getSystemAccountName(cloudStr, context);
            String username = null;
            if (accountNames != null && accountNames.length > 0) {
                username = accountNames[0];
            }
            syncable = LogFunction.isSyncable(cloudStr, context, username);
        }else{
            syncable = false;
        }

        return syncable;
    }

    /**
     * true selects the face-shown-on drawable and false the face-shown-off drawable.
     */
    public static int getFaceExampleId(boolean explain) {
        if (explain) {
            return R.drawable.ic_face_show_on;
        } else {
            return R.drawable.ic_face_show_off;
        }
    }

    /**
     * Only state 0 yields the "on" description. Every other state, including negative values,
     * keeps the "off" default.
     */
    public static int getFaceStateTextId(int state) {
        int retId = R.string.switch_description_off;
        switch (state) {
            case 0:
                retId = R.string.switch_description_on;
                break;
            default:
        }
        return retId;
    }
    public static int getFaceConfirmDialogTitle() {
        return R.string.disable_face_recog;
       
    }      
}
