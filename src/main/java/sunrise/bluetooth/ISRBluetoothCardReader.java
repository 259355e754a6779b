package sunrise.bluetooth;

import com.renletro.icardreader.model.IdentityCardZ;

/**
 * 蓝牙身份证阅读器接口
 */
public interface ISRBluetoothCardReader {
    int readSimICCID(byte[] iccid);

    String getServerAddress();

    int getServerPort();

    int openReader();

    void readCard();

    IdentityCardZ readCardSync();

    IdentityCardZ readCardSyncWithoutDecrypt();

    void readCardWithoutDecrypt();

    boolean registerBlueCard(String mac);

    /**
     * Two servers are set in one call. Each host goes with the port that follows it.
     */
    void setTheServer(String host, int port, String host2, int port2);

    boolean writeSimCard(String imsi, String smsNo);
}
