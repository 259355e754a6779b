/*
 * Receives listener callbacks from the card service across Binder and forwards them to onInfo,
 * onError and onCardDetected, which a subclass implements. Incoming codes 1, 2 and 3 map to those
 * three methods in that order, and each checks the interface token first. None of the three writes
 * anything to reply.
 */
package com.pos.sdk.card;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IPosCardListenerStub extends Binder
  implements IPosCardListener
{
  /**
   * Returns the object itself when the binder lives in this process and wraps it in a proxy
   * otherwise; a null binder gives null.
   */
  public static IPosCardListener asInterface(IBinder obj)
  {
    if (obj == null)
      return null;
    IInterface iin = obj.queryLocalInterface("com.pos.sdk.card.IPosCardListener");
    if ((iin != null) && ((iin instanceof IPosCardListener)))
      return (IPosCardListener)iin;
    return new IPosCardListenerProxy(obj);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  public IPosCardListenerStub()
  {
    attachInterface(this, "com.pos.sdk.card.IPosCardListener");
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled;
    switch (code)
    {
    case 1:
      data.enforceInterface("com.pos.sdk.card.IPosCardListener");
      onInfo(data.readInt(), data.readInt());
      handled=true;
      break;
    case 2:
      data.enforceInterface("com.pos.sdk.card.IPosCardListener");
      onError(data.readInt(), data.readInt());
      handled=true;
      break;
    case 3:
      data.enforceInterface("com.pos.sdk.card.IPosCardListener");
      onCardDetected(data.readInt());
      handled=true;
      break;
    case INTERFACE_TRANSACTION:
    {
      reply.writeString("com.pos.sdk.card.IPosCardListener");
      handled=true;
    }
    break;
    default:
      handled=super.onTransact(code, data, reply, flags);
    }
    return handled;
  }

}
