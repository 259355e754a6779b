/*
 * Receives card-service calls over Binder and turns each transaction code into a call of the
 * matching IPosCard method, which a subclass implements. For every call the parcel is read in the
 * order the caller wrote it, then the method runs. The reply gets the no-exception header, then
 * the int status, then any out-parameter objects behind a presence flag, or the filled list for
 * getCardInfoList. asInterface gives callers either the local object or an IPosCardProxy over a
 * remote binder.
 */
package com.pos.sdk.card;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.renletro.bytes.PosByteArray;

import java.util.ArrayList;

public abstract class IPosCardStub extends Binder
  implements IPosCard
{
  /**
   * In the same process queryLocalInterface yields the object attached in the constructor, so
   * calls run directly without parceling.
   */
  public static IPosCard asInterface(IBinder obj)
  {
    if (obj == null)
      return null;
    IInterface iin = obj.queryLocalInterface("com.pos.sdk.card.IPosCard");
    if ((iin != null) && ((iin instanceof IPosCard)))
      return (IPosCard)iin;
    return new IPosCardProxy(obj);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  public IPosCardStub()
  {
    attachInterface(this, "com.pos.sdk.card.IPosCard");
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled;
    switch (code)
    {
    case 1:
      // enforceInterface rejects a parcel whose interface token is not this descriptor before any
      // argument is read.
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      // The listener arrives as a binder and is wrapped by IPosCardListenerStub.asInterface, so a
      // remote listener becomes a proxy whose callbacks go back across Binder.
      registerListener(IPosCardListenerStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      handled=true;
      break;
    case 2:
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      unregisterListener(IPosCardListenerStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      handled=true;
      break;
    case 3:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      int _arg0 = data.readInt();
      Bundle _arg1;
      // An int flag precedes the Bundle: nonzero means the Bundle follows in the parcel, and zero
      // means the method receives null.
      if (data.readInt() != 0)
        _arg1 = Bundle.CREATOR.createFromParcel(data);
      else
        _arg1 = null;
      // Arguments are read in call order: card type, then the optional Bundle, then the token
      // binder, which is read here as the last argument.
      int _result = open(_arg0, _arg1, data.readStrongBinder());
      reply.writeNoException();
      reply.writeInt(_result);
      handled=true;
    }
    break;
    case 4:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      int _result = close(data.readStrongBinder());
      reply.writeNoException();
      reply.writeInt(_result);
      handled=true;
    }
    break;
    case 5:
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      setParameters(data.readString());
      reply.writeNoException();
      handled=true;
      break;
    case 6:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      String _result = getParameters();
      reply.writeNoException();
      reply.writeString(_result);
      handled=true;
    }
    break;
    case 7:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      // The list starts empty and getCardInfoList fills it; it is written after the status, so the
      // caller reads the status first and the list second.
      ArrayList _arg0 = new ArrayList();
      int _result = getCardInfoList(_arg0);
      reply.writeNoException();
      reply.writeInt(_result);
      reply.writeTypedList(_arg0);
      handled=true;
    }
    break;
    case 8:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      int _arg0 = data.readInt();
      // A blank PosCardInfo serves as the out-parameter, and whatever getCardInfo sets in it is
      // written back behind a flag of 1 with PARCELABLE_WRITE_RETURN_VALUE.
      PosCardInfo _arg1 = new PosCardInfo();
      int _result = getCardInfo(_arg0, _arg1);
      reply.writeNoException();
      reply.writeInt(_result);
      if (_arg1 != null)
      {
        reply.writeInt(1);
        _arg1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      }
      else
      {
        reply.writeInt(0);
      }
      handled=true;
    }
    break;
    case 9:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      Bundle _arg1;
      if (data.readInt() != 0)
        _arg1 = Bundle.CREATOR.createFromParcel(data);
      else
        _arg1 = null;
      // Here the Bundle comes first and the time int after it, the reverse of open, so the caller
      // must write them in that order.
      int _result = detectCard(_arg1, data.readInt());
      reply.writeNoException();
      reply.writeInt(_result);
      handled=true;
    }
    break;
    case 10:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      int _arg0 = data.readInt();
      Bundle _arg1;
      if (data.readInt() != 0)
        _arg1 = Bundle.CREATOR.createFromParcel(data);
      else
        _arg1 = null;
      int _result = switchCard(_arg0, _arg1);
      reply.writeNoException();
      reply.writeInt(_result);
      handled=true;
    }
    break;
    case 11:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      int _result = resetCard();
      reply.writeNoException();
      reply.writeInt(_result);
      handled=true;
    }
    break;
    case 12:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      Bundle _arg0;
      if (data.readInt() != 0)
        _arg0 = Bundle.CREATOR.createFromParcel(data);
      else
        _arg0 = null;
      int _result = removeCard(_arg0);
      reply.writeNoException();
      reply.writeInt(_result);
      handled=true;
    }
    break;
    case 13:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      byte[] _arg0 = data.createByteArray();
      PosByteArray _arg1 = new PosByteArray();
      PosByteArray _arg2 = new PosByteArray();
      // Two out-parameters are filled: the response bytes and its length holder. Both follow the
      // status in the reply, response first.
      int _result = transmitApduToCard(_arg0, _arg1, _arg2);
      reply.writeNoException();
      reply.writeInt(_result);
      if (_arg1 != null)
      {
        reply.writeInt(1);
        _arg1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      }
      else
      {
        reply.writeInt(0);
      }
      if (_arg2 != null)
      {
        reply.writeInt(1);
        _arg2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      }
      else
      {
        reply.writeInt(0);
      }
      handled=true;
    }
    break;
    case 14:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      // Java evaluates call arguments left to right, so the four reads consume key type, block,
      // key bytes and uid bytes in the order the caller wrote them.
      int _result = M1CardKeyAuth(data.readInt(), data.readInt(), data.createByteArray(), data.createByteArray());
      reply.writeNoException();
      reply.writeInt(_result);
      handled=true;
    }
    break;
    case 15:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      int _arg0 = data.readInt();
      PosByteArray _arg1 = new PosByteArray();
      int _result = M1CardReadBlock(_arg0, _arg1);
      reply.writeNoException();
      reply.writeInt(_result);
      if (_arg1 != null)
      {
        reply.writeInt(1);
        _arg1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      }
      else
      {
        reply.writeInt(0);
      }
      handled=true;
    }
    break;
    case 16:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      int _result = M1CardWriteBlock(data.readInt(), data.createByteArray());
      reply.writeNoException();
      reply.writeInt(_result);
      handled=true;
    }
    break;
    case 17:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      // The same left-to-right reading applies: op, block, value, target.
      int _result = M1CardOperateBlock(data.readInt(), data.readInt(), data.readInt(), data.readInt());
      reply.writeNoException();
      reply.writeInt(_result);
      handled=true;
    }
    break;
    case 18:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      // SID info comes back only through this out-parameter, after the status.
      PosByteArray _arg0 = new PosByteArray();
      int _result = SidCardGetSidInfo(_arg0);
      reply.writeNoException();
      reply.writeInt(_result);
      if (_arg0 != null)
      {
        reply.writeInt(1);
        _arg0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      }
      else
      {
        reply.writeInt(0);
      }
      handled=true;
    }
    break;
    case 19:
    {
      data.enforceInterface("com.pos.sdk.card.IPosCard");
      byte[] _arg0 = data.createByteArray();
      PosByteArray _arg1 = new PosByteArray();
      int _result = SidCardTransmitCmd(_arg0, _arg1);
      reply.writeNoException();
      reply.writeInt(_result);
      if (_arg1 != null)
      {
        reply.writeInt(1);
        _arg1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      }
      else
      {
        reply.writeInt(0);
      }
      handled=true;
    }
    break;
    case INTERFACE_TRANSACTION:
    {
      // INTERFACE_TRANSACTION answers a descriptor query with this interface's name.
      reply.writeString("com.pos.sdk.card.IPosCard");
      handled=true;
    }
    break;
    default:
      // Unknown codes go to Binder's default handling, which returns false for codes it does not
      // know.
      handled=super.onTransact(code, data, reply, flags);
    }
    return handled;
  }

}
