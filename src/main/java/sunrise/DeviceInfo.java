package sunrise;

/**
 * 阅读器设备信息：序列号与启用标志
 */
public class DeviceInfo {
    /**
     * A public array, so everyone holding this object shares and can change the same bytes.
     */
    public byte[] id;
    public int useFlg;
}
