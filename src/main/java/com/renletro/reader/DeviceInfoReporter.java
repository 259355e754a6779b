/*
 * Sends the server a report describing the device, the account, and each known server's delay, and
 * returns the server's result code. The message is built only when manager.authorise() is true;
 * otherwise 0 is returned and nothing is sent. The password is AES-encrypted with the manager's
 * hex key and sent as hex. On result code 0 the reply's ACCESS_ID is stored on the report channel
 * as an attribute.
 */
package com.renletro.reader;

import android.os.Build;
import android.util.Log;

import com.renletro.bf.ReportCallback;
import com.renletro.channel.ReportChannel;
import com.renletro.apdu.ApduMessage;
import com.renletro.bi.ServerMessage;
import com.renletro.util.AesCipher;
import com.renletro.util.HexCodec;
import com.renletro.q.ParamEntry;
import com.renletro.q.ParamList;

import java.util.List;

/**
 * handleReport delegates to reportToServer, so both return the same codes.
 */
public class DeviceInfoReporter implements ReportCallback{

    /** the manager info this monitor using */
    private ManagerInfo manager = null;

    /**
     * Source of the NET_DELAY value, through its priority.
     */
    private ReaderServerInfo serverInfo = null;

    public DeviceInfoReporter(ManagerInfo manager, ReaderServerInfo serverInfo) {
        this.manager = manager;
        this.serverInfo = serverInfo;
    }

    @Override
    public int handleReport(ReportChannel report, ServerMessage lastRespk) {
        return reportToServer(report);
    }

    /**
     * fucntion to report the device status to server
     * @param report - the report channel
     * @return 0 for succes, other for failed
     */
    public int reportToServer(ReportChannel report) {
        // Returned unchanged when authorise() is false.
        int rspkCode = 0;
        if (manager.authorise()) {
            try {
                ServerMessage apdum = new ServerMessage();
                String auName = manager.accessAccount();
                String sequence = TransactionIdHolder.getInstance().getGuid();

                List<ParamEntry> listproject = new ParamList();
                ParamEntry entry = null;
                // Each server in ReaderManagerService's list becomes one entry holding its host
                // and priority, sent as SERVER_NET_DELAY; an empty list sends an empty list.
                List<ReaderServerInfo> slist = ReaderManagerService.getManager().servers();

                ReaderServerInfo[] svinfs = new ReaderServerInfo[slist.size()];
                slist.toArray(svinfs);

                if (svinfs != null) {
                    for (ReaderServerInfo svinf : svinfs) {
                        entry = new ParamEntry();
                        entry.put("IP", svinf.host());
                        entry.put("DELAY", svinf.priority());
                        listproject.add(entry);
                    }
                }

                //这里需要处理密码
                AesCipher aescipher= new AesCipher();
                // Spaces are removed from the hex key before it is decoded. The password is then
                // AES-encrypted with that key and sent as hex.
                byte[] keyBytes = HexCodec.decode(manager.key().replaceAll(" ", ""));
                // getBytes() encodes the password with the platform default charset before
                // encryption.
                byte[] cipher = aescipher.encrypt(manager.accessPassword().getBytes(), keyBytes);
                // Hex text of the whole cipher output is what goes out as ACCESS_PASSWORD.
                String pa = HexCodec.encode(cipher, 0, 0, cipher.length);

                apdum.put("ACCESS_ACCOUNT", auName).
                        put("ACCESS_PASSWORD", pa).
                        put("DEVICE_SN", manager.deviceSn()).
                        put("DEVICE_CONNECT_METHOD", manager.connectMethod()).
                        put("BUSINESS_DATA", manager.datas()).
                        put("SEQUENCE", sequence).
                        put("SERVER_NET_DELAY", listproject).
                        put("NET_DELAY", serverInfo.priority()).
                        put("TERMINAL", Build.MANUFACTURER + " " + Build.MODEL).
                        put("TERMINAL_VERSION", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE).
                        put("DRIVER_VERSION", manager.driverVersion()).
                        put("IDENTITY",manager.identity()).
                        put("DECRYPT_PHOTO", manager.isDecryptPhoto()).
                        put("TOKEN", manager.token()).
                        put("REDIS_SERVER", manager.redisServer()).
                        put("APP_ID", manager.appid()).
                        setCommand((byte)0);
                // send is followed at once by a blocking receive on the same channel.
                report.send(apdum);
                ApduMessage respk = report.receive();
                // A null reply, or a reply that is not a ServerMessage, gives 99.
                if (respk != null && respk instanceof ServerMessage) {
                    ServerMessage inRespk = (ServerMessage)respk;
                    // ACCESS_ID is copied only when the code is 0, but the code is returned either
                    // way.
                    if (inRespk.getResultCode().intValue() == 0) {
                        report.setAttribute("ACCESS_ID", inRespk.get("ACCESS_ID"));
                    }
                    rspkCode = inRespk.getResultCode().intValue();
                } else {
                    rspkCode = 99;
                }

            } catch (Exception e) {
                // Any exception from key decoding, encryption or the channel exchange is logged
                // and turned into 99.
                Log.e("", "", e);
                rspkCode = 99;
            }
        }
        return rspkCode;
    }

}
