package com.renletro.emvcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.renletro.bytes.PosByteArray;

public abstract class PosEmvCoreStub extends Binder implements EmvCore {

    private static final String DESCRIPTOR = "com.pos.sdk.emvcore.IPosEmvCore";

    public static EmvCore asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
        if (iface != null && iface instanceof EmvCore) {
            return (EmvCore) iface;
        }
        return new PosEmvCoreProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                setListener(EmvCoreListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                removeListener(EmvCoreListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                Capk _arg0 = null;
                if (data.readInt() != 0) {
                    _arg0 = (Capk) Capk.CREATOR.createFromParcel(data);
                }
                int _result = addCapk(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                RevocList _arg02 = null;
                if (data.readInt() != 0) {
                    _arg02 = (RevocList) RevocList.CREATOR.createFromParcel(data);
                }
                setOnlineCallback(_arg02);
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                byte[] _arg03 = data.createByteArray();
                setConfig(_arg03);
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                AppList _arg04 = null;
                if (data.readInt() != 0) {
                    _arg04 = (AppList) AppList.CREATOR.createFromParcel(data);
                }
                int _result2 = addAppEntry(_arg04);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                int _result3 = getSelectedIndex();
                reply.writeNoException();
                reply.writeInt(_result3);
                return true;
            case 8:
                data.enforceInterface(DESCRIPTOR);
                int _result4 = getReturnCode();
                reply.writeNoException();
                reply.writeInt(_result4);
                return true;
            case 9:
                data.enforceInterface(DESCRIPTOR);
                int _result5 = getMaxRetry();
                reply.writeNoException();
                reply.writeInt(_result5);
                return true;
            case 10:
                data.enforceInterface(DESCRIPTOR);
                int _result6 = getDataLength();
                reply.writeNoException();
                reply.writeInt(_result6);
                return true;
            case 11:
                data.enforceInterface(DESCRIPTOR);
                int _arg05 = data.readInt();
                int _result7 = selectApp(_arg05);
                reply.writeNoException();
                reply.writeInt(_result7);
                return true;
            case 12:
                data.enforceInterface(DESCRIPTOR);
                reset();
                reply.writeNoException();
                return true;
            case 13:
                data.enforceInterface(DESCRIPTOR);
                abort();
                reply.writeNoException();
                return true;
            case 14:
                data.enforceInterface(DESCRIPTOR);
                int _result8 = getTimeoutValue();
                reply.writeNoException();
                reply.writeInt(_result8);
                return true;
            case 15:
                data.enforceInterface(DESCRIPTOR);
                byte _arg06 = data.readByte();
                byte[] _arg1 = data.createByteArray();
                setKeyData(_arg06, _arg1);
                reply.writeNoException();
                return true;
            case 16:
                data.enforceInterface(DESCRIPTOR);
                byte _arg07 = data.readByte();
                byte[] _arg12 = data.createByteArray();
                setCardKey(_arg07, _arg12);
                reply.writeNoException();
                return true;
            case 17:
                data.enforceInterface(DESCRIPTOR);
                byte[] _arg08 = data.createByteArray();
                setKeyValue(_arg08);
                reply.writeNoException();
                return true;
            case 18:
                data.enforceInterface(DESCRIPTOR);
                int _arg09 = data.readInt();
                int _arg13 = data.readInt();
                int _result9 = selectAppWithFlag(_arg09, _arg13);
                reply.writeNoException();
                reply.writeInt(_result9);
                return true;
            case 19:
                data.enforceInterface(DESCRIPTOR);
                powerOff();
                reply.writeNoException();
                return true;
            case 20:
                data.enforceInterface(DESCRIPTOR);
                int _result10 = getPowerState();
                reply.writeNoException();
                reply.writeInt(_result10);
                return true;
            case 21:
                data.enforceInterface(DESCRIPTOR);
                registerListener(data.readStrongBinder());
                reply.writeNoException();
                return true;
            case 22:
                data.enforceInterface(DESCRIPTOR);
                unregisterListener(data.readStrongBinder());
                reply.writeNoException();
                return true;
            case 23:
                data.enforceInterface(DESCRIPTOR);
                int _result11 = getLoopCount();
                reply.writeNoException();
                reply.writeInt(_result11);
                return true;
            case 24:
                data.enforceInterface(DESCRIPTOR);
                int _arg010 = data.readInt();
                String _result12 = getMessage(_arg010);
                reply.writeNoException();
                reply.writeString(_result12);
                return true;
            case 25:
                data.enforceInterface(DESCRIPTOR);
                int _result13 = getLinkState();
                reply.writeNoException();
                reply.writeInt(_result13);
                return true;
            case 26:
                data.enforceInterface(DESCRIPTOR);
                int _result14 = getBatteryLevel();
                reply.writeNoException();
                reply.writeInt(_result14);
                return true;
            case 27:
                data.enforceInterface(DESCRIPTOR);
                String _result15 = getLastError();
                reply.writeNoException();
                reply.writeString(_result15);
                return true;
            case 28:
                data.enforceInterface(DESCRIPTOR);
                int _arg011 = data.readInt();
                // A negative length means no output buffer is supplied
                byte[] bArr = null;
                if (_arg011 >= 0) {
                    bArr = new byte[_arg011];
                }
                int _result17 = verifyData(bArr);
                reply.writeNoException();
                reply.writeInt(_result17);
                reply.writeByteArray(bArr);
                return true;
            case 29:
                data.enforceInterface(DESCRIPTOR);
                int _result18 = getSlotCount();
                reply.writeNoException();
                reply.writeInt(_result18);
                return true;
            case 30:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result19 = getPinBlock();
                reply.writeNoException();
                reply.writeByteArray(_result19);
                return true;
            case 31:
                data.enforceInterface(DESCRIPTOR);
                int _result20 = getPinState();
                reply.writeNoException();
                reply.writeInt(_result20);
                return true;
            case 32:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result21 = getEncryptedPin();
                reply.writeNoException();
                reply.writeByteArray(_result21);
                return true;
            case 33:
                data.enforceInterface(DESCRIPTOR);
                int _result22 = getKeyState();
                reply.writeNoException();
                reply.writeInt(_result22);
                return true;
            case 34:
                data.enforceInterface(DESCRIPTOR);
                int _result23 = getSessionId();
                reply.writeNoException();
                reply.writeInt(_result23);
                return true;
            case 35:
                data.enforceInterface(DESCRIPTOR);
                DeviceInfo _result24 = getTerminalConfig();
                reply.writeNoException();
                if (_result24 != null) {
                    reply.writeInt(1);
                    _result24.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 36:
                data.enforceInterface(DESCRIPTOR);
                int _result25 = getTransactionCount();
                reply.writeNoException();
                reply.writeInt(_result25);
                return true;
            case 37:
                data.enforceInterface(DESCRIPTOR);
                int _result26 = getVerifyResult();
                reply.writeNoException();
                reply.writeInt(_result26);
                return true;
            case 38:
                data.enforceInterface(DESCRIPTOR);
                int _result27 = getWaitTime();
                reply.writeNoException();
                reply.writeInt(_result27);
                return true;
            case 39:
                data.enforceInterface(DESCRIPTOR);
                int _result28 = getEntryMode();
                reply.writeNoException();
                reply.writeInt(_result28);
                return true;
            case 40:
                data.enforceInterface(DESCRIPTOR);
                int _result29 = getOutputLength();
                reply.writeNoException();
                reply.writeInt(_result29);
                return true;
            case 41:
                data.enforceInterface(DESCRIPTOR);
                int _result30 = getFinalResult();
                reply.writeNoException();
                reply.writeInt(_result30);
                return true;
            case 42:
                data.enforceInterface(DESCRIPTOR);
                String _result31 = getAppLabel();
                reply.writeNoException();
                reply.writeString(_result31);
                return true;
            case 43:
                data.enforceInterface(DESCRIPTOR);
                int _result32 = getAppCount();
                reply.writeNoException();
                reply.writeInt(_result32);
                return true;
            case 44:
                data.enforceInterface(DESCRIPTOR);
                AppList[] _result33 = getAppList();
                reply.writeNoException();
                reply.writeTypedArray(_result33, 1);
                return true;
            case 45:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result34 = getTlvData();
                reply.writeNoException();
                reply.writeByteArray(_result34);
                return true;
            case 46:
                data.enforceInterface(DESCRIPTOR);
                String _result35 = getSerialNumber();
                reply.writeNoException();
                reply.writeString(_result35);
                return true;
            case 47:
                data.enforceInterface(DESCRIPTOR);
                String _result36 = getFirmwareVersion();
                reply.writeNoException();
                reply.writeString(_result36);
                return true;
            case 48:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result37 = getCardData();
                reply.writeNoException();
                reply.writeByteArray(_result37);
                return true;
            case 49:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result38 = getKernelData();
                reply.writeNoException();
                reply.writeByteArray(_result38);
                return true;
            case 50:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result39 = getPanData();
                reply.writeNoException();
                reply.writeByteArray(_result39);
                return true;
            case 51:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result40 = getTrackData();
                reply.writeNoException();
                reply.writeByteArray(_result40);
                return true;
            case 52:
                data.enforceInterface(DESCRIPTOR);
                int _result41 = getCardState();
                reply.writeNoException();
                reply.writeInt(_result41);
                return true;
            case 53:
                data.enforceInterface(DESCRIPTOR);
                String _result42 = getCardNumber();
                reply.writeNoException();
                reply.writeString(_result42);
                return true;
            case 54:
                data.enforceInterface(DESCRIPTOR);
                PosTermInfo _result43 = getTransactionInfo();
                reply.writeNoException();
                if (_result43 != null) {
                    reply.writeInt(1);
                    _result43.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 55:
                data.enforceInterface(DESCRIPTOR);
                EmvParam _result44 = getRevocationInfo();
                reply.writeNoException();
                if (_result44 != null) {
                    reply.writeInt(1);
                    _result44.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 56:
                data.enforceInterface(DESCRIPTOR);
                int _result45 = getErrorCode();
                reply.writeNoException();
                reply.writeInt(_result45);
                return true;
            case 57:
                data.enforceInterface(DESCRIPTOR);
                int _result46 = getResultCode();
                reply.writeNoException();
                reply.writeInt(_result46);
                return true;
            case 58:
                data.enforceInterface(DESCRIPTOR);
                int _result47 = getStatusFlags();
                reply.writeNoException();
                reply.writeInt(_result47);
                return true;
            case 59:
                data.enforceInterface(DESCRIPTOR);
                int _arg012 = data.readInt();
                byte[] _result48 = getTagValue(_arg012);
                reply.writeNoException();
                reply.writeByteArray(_result48);
                return true;
            case 60:
                data.enforceInterface(DESCRIPTOR);
                int _result49 = getTransactionStatus();
                reply.writeNoException();
                reply.writeInt(_result49);
                return true;
            case 61:
                data.enforceInterface(DESCRIPTOR);
                int _result50 = getCurrencyCode();
                reply.writeNoException();
                reply.writeInt(_result50);
                return true;
            case 62:
                data.enforceInterface(DESCRIPTOR);
                String _arg013 = data.readString();
                String _arg14 = data.readString();
                int _result51 = setTerminalParam(_arg013, _arg14);
                reply.writeNoException();
                reply.writeInt(_result51);
                return true;
            case 63:
                data.enforceInterface(DESCRIPTOR);
                int _arg014 = data.readInt();
                byte[] _arg15 = data.createByteArray();
                byte[] _arg2 = data.createByteArray();
                int _arg3 = data.readInt();
                byte[] _arg4 = data.createByteArray();
                int _arg5 = data.readInt();
                byte[] _arg6 = data.createByteArray();
                int _arg7 = data.readInt();
                int _result52 = startTransaction(_arg014, _arg15, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                reply.writeNoException();
                reply.writeInt(_result52);
                return true;
            case 64:
                data.enforceInterface(DESCRIPTOR);
                int _result53 = getAmount();
                reply.writeNoException();
                reply.writeInt(_result53);
                return true;
            case 65:
                data.enforceInterface(DESCRIPTOR);
                String _arg015 = data.readString();
                int _result54 = setMerchantId(_arg015);
                reply.writeNoException();
                reply.writeInt(_result54);
                return true;
            case 66:
                data.enforceInterface(DESCRIPTOR);
                int _result55 = getCountryCode();
                reply.writeNoException();
                reply.writeInt(_result55);
                return true;
            case 67:
                data.enforceInterface(DESCRIPTOR);
                int _arg016 = data.readInt();
                String _result56 = getFieldName(_arg016);
                reply.writeNoException();
                reply.writeString(_result56);
                return true;
            case 68:
                data.enforceInterface(DESCRIPTOR);
                int _result57 = getTransactionDate();
                reply.writeNoException();
                reply.writeInt(_result57);
                return true;
            case 69:
                data.enforceInterface(DESCRIPTOR);
                int _arg017 = data.readInt();
                byte[] _result58 = getAuthData(_arg017);
                reply.writeNoException();
                reply.writeByteArray(_result58);
                return true;
            case 70:
                data.enforceInterface(DESCRIPTOR);
                int _arg018 = data.readInt();
                setTimeout(_arg018);
                reply.writeNoException();
                return true;
            case 71:
                data.enforceInterface(DESCRIPTOR);
                int _result59 = getTransactionTime();
                reply.writeNoException();
                reply.writeInt(_result59);
                return true;
            case 72:
                data.enforceInterface(DESCRIPTOR);
                resetCard();
                reply.writeNoException();
                return true;
            case 73:
                data.enforceInterface(DESCRIPTOR);
                int _arg019 = data.readInt();
                int _arg16 = data.readInt();
                int _result60 = setParam(_arg019, _arg16);
                reply.writeNoException();
                reply.writeInt(_result60);
                return true;
            case 74:
                data.enforceInterface(DESCRIPTOR);
                int _arg020 = data.readInt();
                int _arg17 = data.readInt();
                int _arg21 = data.readInt();
                int _result61 = setTransactionParams(_arg020, _arg17, _arg21);
                reply.writeNoException();
                reply.writeInt(_result61);
                return true;
            case 75:
                data.enforceInterface(DESCRIPTOR);
                int _arg021 = data.readInt();
                int _result62 = getTagLength(_arg021);
                reply.writeNoException();
                reply.writeInt(_result62);
                return true;
            case 76:
                data.enforceInterface(DESCRIPTOR);
                int _arg022 = data.readInt();
                int _result63 = getTagOffset(_arg022);
                reply.writeNoException();
                reply.writeInt(_result63);
                return true;
            case 77:
                data.enforceInterface(DESCRIPTOR);
                int _arg023 = data.readInt();
                powerOn(_arg023);
                reply.writeNoException();
                return true;
            case 78:
                data.enforceInterface(DESCRIPTOR);
                int _arg024 = data.readInt();
                int _result64 = getIndex(_arg024);
                reply.writeNoException();
                reply.writeInt(_result64);
                return true;
            case 79:
                data.enforceInterface(DESCRIPTOR);
                String _arg025 = data.readString();
                int _result65 = checkParam(_arg025);
                reply.writeNoException();
                reply.writeInt(_result65);
                return true;
            case 80:
                data.enforceInterface(DESCRIPTOR);
                int _arg026 = data.readInt();
                int _result66 = getChannel(_arg026);
                reply.writeNoException();
                reply.writeInt(_result66);
                return true;
            case 81:
                data.enforceInterface(DESCRIPTOR);
                String _arg027 = data.readString();
                int _result67 = verifyString(_arg027);
                reply.writeNoException();
                reply.writeInt(_result67);
                return true;
            case 82:
                data.enforceInterface(DESCRIPTOR);
                int _arg028 = data.readInt();
                setBrightness(_arg028);
                reply.writeNoException();
                return true;
            case 83:
                data.enforceInterface(DESCRIPTOR);
                DeviceInfo _arg029 = null;
                if (data.readInt() != 0) {
                    _arg029 = (DeviceInfo) DeviceInfo.CREATOR.createFromParcel(data);
                }
                setTerminalConfig(_arg029);
                reply.writeNoException();
                return true;
            case 84:
                data.enforceInterface(DESCRIPTOR);
                int _arg030 = data.readInt();
                setVolume(_arg030);
                reply.writeNoException();
                return true;
            case 85:
                data.enforceInterface(DESCRIPTOR);
                int _arg031 = data.readInt();
                setSlot(_arg031);
                reply.writeNoException();
                return true;
            case 86:
                data.enforceInterface(DESCRIPTOR);
                int _arg032 = data.readInt();
                int _result68 = getFlagsAt(_arg032);
                reply.writeNoException();
                reply.writeInt(_result68);
                return true;
            case 87:
                data.enforceInterface(DESCRIPTOR);
                int _arg033 = data.readInt();
                int _result69 = getPinResult(_arg033);
                reply.writeNoException();
                reply.writeInt(_result69);
                return true;
            case 88:
                data.enforceInterface(DESCRIPTOR);
                int _arg034 = data.readInt();
                setPinLength(_arg034);
                reply.writeNoException();
                return true;
            case 89:
                data.enforceInterface(DESCRIPTOR);
                int _arg035 = data.readInt();
                int _result70 = getKeyCode(_arg035);
                reply.writeNoException();
                reply.writeInt(_result70);
                return true;
            case 90:
                data.enforceInterface(DESCRIPTOR);
                int _arg036 = data.readInt();
                int _result71 = getSessionStatus(_arg036);
                reply.writeNoException();
                reply.writeInt(_result71);
                return true;
            case 91:
                data.enforceInterface(DESCRIPTOR);
                String _arg037 = data.readString();
                int _result72 = getStringLength(_arg037);
                reply.writeNoException();
                reply.writeInt(_result72);
                return true;
            case 92:
                data.enforceInterface(DESCRIPTOR);
                byte[] _arg038 = data.createByteArray();
                setPublicKey(_arg038);
                reply.writeNoException();
                return true;
            case 93:
                data.enforceInterface(DESCRIPTOR);
                int _arg039 = data.readInt();
                setTerminalMode(_arg039);
                reply.writeNoException();
                return true;
            case 94:
                data.enforceInterface(DESCRIPTOR);
                int _arg040 = data.readInt();
                setTransactionLimit(_arg040);
                reply.writeNoException();
                return true;
            case 95:
                data.enforceInterface(DESCRIPTOR);
                String _arg041 = data.readString();
                setAccountInfo(_arg041);
                reply.writeNoException();
                return true;
            case 96:
                data.enforceInterface(DESCRIPTOR);
                String _arg042 = data.readString();
                setPassword(_arg042);
                reply.writeNoException();
                return true;
            case 97:
                data.enforceInterface(DESCRIPTOR);
                String _arg043 = data.readString();
                int _result73 = getPasswordLength(_arg043);
                reply.writeNoException();
                reply.writeInt(_result73);
                return true;
            case 98:
                data.enforceInterface(DESCRIPTOR);
                String _arg044 = data.readString();
                int _result74 = getHashIndex(_arg044);
                reply.writeNoException();
                reply.writeInt(_result74);
                return true;
            case 99:
                data.enforceInterface(DESCRIPTOR);
                String _arg045 = data.readString();
                int _result75 = isValidString(_arg045);
                reply.writeNoException();
                reply.writeInt(_result75);
                return true;
            case 100:
                data.enforceInterface(DESCRIPTOR);
                String _arg046 = data.readString();
                int _result76 = getKeyLength(_arg046);
                reply.writeNoException();
                reply.writeInt(_result76);
                return true;
            case 101:
                data.enforceInterface(DESCRIPTOR);
                int _arg047 = data.readInt();
                int _result77 = getVerifyStatus(_arg047);
                reply.writeNoException();
                reply.writeInt(_result77);
                return true;
            case 102:
                data.enforceInterface(DESCRIPTOR);
                int _arg048 = data.readInt();
                setWaitTime(_arg048);
                reply.writeNoException();
                return true;
            case 103:
                data.enforceInterface(DESCRIPTOR);
                String _arg049 = data.readString();
                int _result78 = getKeyIndex(_arg049);
                reply.writeNoException();
                reply.writeInt(_result78);
                return true;
            case 104:
                data.enforceInterface(DESCRIPTOR);
                PosTermInfo _arg050 = null;
                if (data.readInt() != 0) {
                    _arg050 = (PosTermInfo) PosTermInfo.CREATOR.createFromParcel(data);
                }
                setTransactionCallback(_arg050);
                reply.writeNoException();
                return true;
            case 105:
                data.enforceInterface(DESCRIPTOR);
                EmvParam _arg051 = null;
                if (data.readInt() != 0) {
                    _arg051 = (EmvParam) EmvParam.CREATOR.createFromParcel(data);
                }
                int _result79 = addRevocationEntry(_arg051);
                reply.writeNoException();
                reply.writeInt(_result79);
                return true;
            case 106:
                data.enforceInterface(DESCRIPTOR);
                int _arg052 = data.readInt();
                int _result80 = getEntryStatus(_arg052);
                reply.writeNoException();
                reply.writeInt(_result80);
                return true;
            case 107:
                data.enforceInterface(DESCRIPTOR);
                int _arg053 = data.readInt();
                int _result81 = getOutputStatus(_arg053);
                reply.writeNoException();
                reply.writeInt(_result81);
                return true;
            case 108:
                data.enforceInterface(DESCRIPTOR);
                int _arg054 = data.readInt();
                setFinalResultCode(_arg054);
                reply.writeNoException();
                return true;
            case 109:
                data.enforceInterface(DESCRIPTOR);
                int _result82 = getOnlineResult();
                reply.writeNoException();
                reply.writeInt(_result82);
                return true;
            case 110:
                data.enforceInterface(DESCRIPTOR);
                int _result83 = getOfflineResult();
                reply.writeNoException();
                reply.writeInt(_result83);
                return true;
            case 111:
                data.enforceInterface(DESCRIPTOR);
                byte[] _arg055 = data.createByteArray();
                int _arg18 = data.readInt();
                PosByteArray _arg22 = new PosByteArray();
                PosByteArray _arg32 = new PosByteArray();
                int _result84 = processCard(_arg055, _arg18, _arg22, _arg32);
                reply.writeNoException();
                reply.writeInt(_result84);
                if (_arg22 != null) {
                    reply.writeInt(1);
                    _arg22.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                if (_arg32 != null) {
                    reply.writeInt(1);
                    _arg32.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 112:
                data.enforceInterface(DESCRIPTOR);
                int _result85 = getErrorDetail();
                reply.writeNoException();
                reply.writeInt(_result85);
                return true;
            case 113:
                data.enforceInterface(DESCRIPTOR);
                int _result86 = getRetryCount();
                reply.writeNoException();
                reply.writeInt(_result86);
                return true;
            case 114:
                data.enforceInterface(DESCRIPTOR);
                int _arg056 = data.readInt();
                String _result87 = getAppLabelAt(_arg056);
                reply.writeNoException();
                reply.writeString(_result87);
                return true;
            case 115:
                data.enforceInterface(DESCRIPTOR);
                int _result88 = getPinTryCount();
                reply.writeNoException();
                reply.writeInt(_result88);
                return true;
            case 116:
                data.enforceInterface(DESCRIPTOR);
                int _result89 = getLastSw();
                reply.writeNoException();
                reply.writeInt(_result89);
                return true;
            case 117:
                data.enforceInterface(DESCRIPTOR);
                int _result90 = getLastResponse();
                reply.writeNoException();
                reply.writeInt(_result90);
                return true;
            case 118:
                data.enforceInterface(DESCRIPTOR);
                int _result91 = getFlags();
                reply.writeNoException();
                reply.writeInt(_result91);
                return true;
            case 119:
                data.enforceInterface(DESCRIPTOR);
                int _result92 = getMode();
                reply.writeNoException();
                reply.writeInt(_result92);
                return true;
            case 120:
                data.enforceInterface(DESCRIPTOR);
                long _result93 = getTimestamp();
                reply.writeNoException();
                reply.writeLong(_result93);
                return true;
            case 121:
                data.enforceInterface(DESCRIPTOR);
                byte[] _arg057 = data.createByteArray();
                setAuthData(_arg057);
                reply.writeNoException();
                return true;
            case 122:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result94 = getRandomNumber();
                reply.writeNoException();
                reply.writeByteArray(_result94);
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
