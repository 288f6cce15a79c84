// A request to the cloud-storage service: which cloud account, and the files or folder it is about.
package com.teltario.service.cloudstorage.dataprovider.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.service.cloudstorage.dataprovider.utils.UserGsonUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestModel implements Parcelable {
    /**
     * The platform uses this CREATOR to rebuild a RequestModel from a Parcel.
     */
    public static final Parcelable.Creator<RequestModel> CREATOR = new Parcelable.Creator<RequestModel>() {
        public RequestModel createFromParcel(Parcel in) {
            return new RequestModel(in);
        }

        public RequestModel[] newArray(int size) {
            return new RequestModel[size];
        }
    };
    public String accountName;
    public String accountType;
    public String authTokenType;
    public String deviceID;
    public String packageName;
    public String downloadPath;
    public int folderID;
    /**
     * Field initializers run before the Parcel constructor's body, so readList has a non-null list
     * to add the ids into.
     */
    public List<Integer> fileIdList = new ArrayList<Integer>();

    public RequestModel() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public RequestModel(Parcel in) {
        accountName = in.readString();
        accountType = in.readString();
        authTokenType = in.readString();
        deviceID = in.readString();
        packageName = in.readString();
        downloadPath = in.readString();
        folderID = in.readInt();
        // Adds the ids to fileIdList. The null class loader is enough because Parcel reads Integer
        // values without one.
        in.readList(fileIdList, null);
    }

    public int describeContents() {
        // Zero: nothing in the parcel is a file descriptor.
        return 0;
    }

    public String toString() {
        // Built from the public fields by reflection; the static CREATOR is skipped.
        return UserGsonUtils.toJson(this);
    }

    /**
     * The write order must match the Parcel constructor's read order exactly. A new field goes
     * into both methods at the same position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountName);
        dest.writeString(accountType);
        dest.writeString(authTokenType);
        dest.writeString(deviceID);
        dest.writeString(packageName);
        dest.writeString(downloadPath);
        dest.writeInt(folderID);
        dest.writeList(fileIdList);
    }
}
