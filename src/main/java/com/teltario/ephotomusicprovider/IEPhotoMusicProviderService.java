/*
 * Defines a Binder interprocess contract with one call, encodeAudio, which sends five arguments
 * and an optional callback binder to another process and gets back a boolean. Stub.asInterface
 * returns the object itself when the binder is in the same process and otherwise wraps the binder
 * in a Proxy. Proxy writes the arguments into a Parcel and sends transaction 1, and
 * Stub.onTransact reads them back and calls the implementation. The write order in Proxy and the
 * read order in onTransact must stay identical, or every later field is read wrongly.
 */
package com.teltario.ephotomusicprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IEPhotoMusicProviderService
  extends IInterface
{
  public abstract boolean encodeAudio(String outputDir, int sourceId, String audioFileName, String videoFileName, String outputPath, ICallback callback)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IEPhotoMusicProviderService
  {
    public static IEPhotoMusicProviderService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // A non-null match means the implementation lives in this process, so calls go to it
      // directly with no marshalling.
      IInterface localInterface = binder.queryLocalInterface("com.teltario.ephotomusicprovider.IEPhotoMusicProviderService");
      if ((localInterface != null) && ((localInterface instanceof IEPhotoMusicProviderService))) {
        return (IEPhotoMusicProviderService)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // Replies with the descriptor string so that a caller can ask which interface this binder
      // implements.
      case 1598968902: 
        reply.writeString("com.teltario.ephotomusicprovider.IEPhotoMusicProviderService");
        return true;
      case 1: 
        // Fails the call when the caller's interface token differs, before any argument is read.
        data.enforceInterface("com.teltario.ephotomusicprovider.IEPhotoMusicProviderService");
        String outputDir = data.readString();
        int sourceId = data.readInt();
        String audioFileName = data.readString();
        String videoFileName = data.readString();
        String outputPath = data.readString();
        // A null binder written by the caller turns into a null callback here.
        ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
        boolean result = encodeAudio(outputDir, sourceId, audioFileName, videoFileName, outputPath, callback);
        // Writing the no-exception marker before the result lets Proxy's readException and then
        // readInt line up with this reply.
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
    }
    
    private static class Proxy
      implements IEPhotoMusicProviderService
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public boolean encodeAudio(String outputDir, int sourceId, String audioFileName, String videoFileName, String outputPath, ICallback callback)
        throws RemoteException
      {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.teltario.ephotomusicprovider.IEPhotoMusicProviderService");
          data.writeString(outputDir);
          data.writeInt(sourceId);
          data.writeString(audioFileName);
          data.writeString(videoFileName);
          data.writeString(outputPath);
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows any exception the remote side wrote before the result is read.
          reply.readException();
          if (reply.readInt() == 0) {
            result = false;
          }
          return result;
        }
        finally
        {
          // Runs even when transact throws, so both pooled parcels are returned in every case.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
