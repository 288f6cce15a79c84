/*
 * Carries an account and device response between processes as a Parcelable, and prints itself as
 * JSON through UserGsonUtils. writeToParcel and the Parcel constructor walk the fields in one
 * fixed order: three lists, then three ints, then four strings. CREATOR rebuilds an instance
 * through that constructor. Any new field must be written and read at the same position.
 */
package com.teltario.service.cloudstorage.dataprovider.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.service.cloudstorage.dataprovider.utils.UserGsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ResponseModel
  implements Parcelable
{
  public static final Parcelable.Creator<ResponseModel> CREATOR = new Parcelable.Creator<ResponseModel>()
  {
    public ResponseModel createFromParcel(Parcel in)
    {
      return new ResponseModel(in);
    }
    
    public ResponseModel[] newArray(int size)
    {
      return new ResponseModel[size];
    }
  };
  public String accountName;
  public String accountType;
  public String authTokenType;
  /**
   * The lists start non-null because the Parcel constructor reads into these existing instances
   * instead of replacing them.
   */
  public List<String> deviceIDList = new ArrayList<String>();
  public List<String> deviceNameList = new ArrayList<String>();
  public List<Integer> deviceStateList = new ArrayList<Integer>();
  public int isLogin;
  public int resultCode;
  public String resultText;
  public int ErrMsg;
  
  public ResponseModel() {}
  
  public ResponseModel(Parcel in)
  {
    in.readStringList(this.deviceNameList);
    in.readStringList(this.deviceIDList);
    // A null class loader makes readList use the default loader, which is enough for boxed Integer
    // values.
    in.readList(this.deviceStateList, null);
    this.resultCode = in.readInt();
    this.ErrMsg = in.readInt();
    this.isLogin = in.readInt();
    this.resultText = in.readString();
    this.accountType = in.readString();
    this.authTokenType = in.readString();
    this.accountName = in.readString();
  }
  
  public int describeContents()
  {
    // Zero declares that the parcel holds no file descriptors.
    return 0;
  }
  
  public String toString()
  {
    return UserGsonUtils.toJson(this);
  }
  
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeStringList(this.deviceNameList);
    dest.writeStringList(this.deviceIDList);
    dest.writeList(this.deviceStateList);
    dest.writeInt(this.resultCode);
    dest.writeInt(this.ErrMsg);
    dest.writeInt(this.isLogin);
    dest.writeString(this.resultText);
    dest.writeString(this.accountType);
    dest.writeString(this.authTokenType);
    dest.writeString(this.accountName);
  }
}
