/*
 * Drives one ID card read over a Bluetooth card reader and relays the reader's messages through a
 * remote server. readWithTimeout runs readCard on a worker thread. readCard checks the connection,
 * fills the command settings and then calls readOnce once per attempt, switching servers inside
 * its retry loop. readOnce starts a TransactionThread and blocks on lock until that thread
 * notifies; the thread calls parseCard, which decodes the card record and hands it to the
 * listener. connect or connectTo must have produced a connected reader before any read or command
 * call.
 */
package com.renletro.reader;

import android.util.Base64;
import android.util.Log;

import com.renletro.util.AsciiUtil;
import com.renletro.apdu.ApduMessage;
import com.renletro.util.AesCipher;
import com.renletro.util.HexCodec;
import com.renletro.util.IdCardDecoder;
import com.renletro.command.ReaderCommands;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.nfc.StringDecoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CardReader{
   public int readerType=3;
    /**
     * bindManager runs before key is set, so stateListener sees states 0 and 4 during
     * construction. key holds managerInfo.key() read as hex and is what parseCard decrypts with.
     * No reader exists until connect or connectTo is called.
     */
    public CardReader(String appKey,CardEventListener listener,StateListener stateListener,RetryPolicy retryPolicy,ManagerInfo managerInfo){
        this.merchantId=appKey;
        this.listener=listener;
        this.stateListener=stateListener;
        this.retryPolicy=retryPolicy;
        this.managerInfo=managerInfo;

        bindManager();

        this.key=HexCodec.fromHex(managerInfo.key());

    }
    /**
     * Runs one attempt against serverInfo and returns the worker's result, or -1 when no reader
     * has been created. The worker notifies lock in its finally block, which ends this wait. After
     * the wait the worker is interrupted and the reader released in every case, and netDelay takes
     * the worker's measured or estimated delay.
     */
    private int readOnce(ServerConnection serverInfo)   {
        int result=-1;
        if(reader==null){
            return  result;
        }
        TransactionThread tt=new TransactionThread(this, reader, serverInfo);
        try {
            // Started while holding the lock, so its notify cannot come before this wait.
            synchronized (this.lock) {
                tt.start();
                this.lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally{
            tt.interrupt();
            reader.release();
        }

        netDelay= tt.getDelay();
        result= tt.getResult();
        return result;
    }
    ReaderManagerService manager;
    /**
     * Set by stop and cleared by readWithTimeout; TransactionThread checks it before each server
     * round trip and leaves its loop once it is true.
     */
    boolean  cancelled;
    private BluetoothReader reader=null;

    /**
     * Monitor shared with TransactionThread: readOnce waits on it and the worker's notifyAll on it
     * ends that wait.
     */
    Object lock=new Object();
    /**
     * readCard waits on this only while manager is still null.
     */
    private Object stateLock=new Object();
    CardEventListener listener;
    StateListener stateListener;
    private byte [] key;
    private RetryPolicy retryPolicy;
    ManagerInfo managerInfo;
    /**
     * Called by TransactionThread with a final message from the server. The payload is decrypted
     * with key when the command is -12, or otherwise when managerInfo.authorise() is true, and
     * used unchanged in the remaining case. The decoded data must hold at least 259 bytes, because
     * bytes 3 to 258 are copied as the 256-byte record kept in originalBytes; shorter data throws
     * before either branch runs.
     */
    void parseCard(ApduMessage message){
        byte [] data;
        if( message.getCommand()==-12){

            AesCipher aesCipher=new AesCipher();
            data=aesCipher.decrypt(message.getData(), key);


        }else{
            if(managerInfo.authorise()){
                AesCipher aesCipher=new AesCipher();
                data=aesCipher.decrypt(message.getData(), key);

            }else{
                data=message.getData();
            }
        }
        IdentityCardZ idInfo=new IdentityCardZ();

        byte [] idcardBytes=new byte[256];
        System.arraycopy(data, 3, idcardBytes, 0, 256);
        // For this access account the decoded data is JSON text rather than the binary layout.
        // Data that is not JSON or lacks a field throws, so the read fails instead of handing the
        // listener a partly filled record.
        if(managerInfo.accessAccount().equals("china_mobile")){

            try {
                String str = new String(data, "UTF-8");
                System.out.println(str);
                JSONObject jsonObj = new JSONObject(str);
                idInfo.originalString=StringDecoder.bytesToString(data);
                idInfo.originalBytes=idcardBytes;
                idInfo.name=jsonObj.getString("name");
                idInfo.address=jsonObj.getString("address");
                idInfo.authority=jsonObj.getString("authority");
                idInfo.birth=jsonObj.getString("birth");
                idInfo.birthPrim=idInfo.formatBirth(jsonObj.getString("birth"));
                idInfo.cardNo=jsonObj.getString("cardNo");
                idInfo.ethnicity=jsonObj.getString("ethnicity");
                idInfo.period=jsonObj.getString("period");
                // period must be two 8-character dates with one character between them:
                // "20200101-20300101" gives start "20200101" and end "20300101". A shorter string
                // throws StringIndexOutOfBoundsException, which neither catch below handles.
                idInfo.periodStart=idInfo.period.substring(0, 8);
                idInfo.periodEnd=idInfo.period.substring(9, 17);
                idInfo.periodPrim=idInfo.formatPeriod(idInfo.periodStart, idInfo.periodEnd);
                idInfo.sex=jsonObj.getString("sex");
                // period and birth are replaced by their formatted forms only after periodStart,
                // periodEnd and the Prim fields were taken from the raw JSON values.
                idInfo.period=idInfo.periodPrim;
                idInfo.birth=idInfo.birthPrim;
                // Only the exact string "1" maps to 男; any other value, including "0" or "2",
                // becomes 女.
                if(idInfo.sex.equals("1")){
                    idInfo.sex="男";
                }else{
                    idInfo.sex="女";
                }
                idInfo.avatar= Base64.decode(
                jsonObj.getString("picture"),
                Base64.DEFAULT);
                idInfo.dn=jsonObj.getString("dn");
                idInfo.UUID=jsonObj.getString("UUID");
                idInfo.nfcSignature=jsonObj.getString("nfcSignature");
                idInfo.timeTag=jsonObj.getString("timeTag");
            } catch (JSONException e) {
                throw new IllegalArgumentException("card data is not valid JSON: " + e.getMessage());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        }else{
            // Other accounts decode the 256-byte record with IdCardDecoder; a key missing from the
            // map leaves its field null. period joins the raw from and to values with a hyphen,
            // while periodPrim holds the formatted form.
            Map<String,String> rstMap=IdCardDecoder.decode(idcardBytes,null);
            idInfo.originalString=StringDecoder.bytesToString(data);
            idInfo.originalBytes=idcardBytes;

            idInfo.name=rstMap.get("ID_NAME");
            idInfo.address=rstMap.get("ID_ADDRESS");
            idInfo.authority=rstMap.get("ID_ASSIGN_ORG");
            idInfo.birth=rstMap.get("ID_BIRTHDAY");
            idInfo.birthPrim=idInfo.formatBirth(rstMap.get("ID_BIRTHDAY"));
            idInfo.cardNo=rstMap.get("ID_NUMBER");
            idInfo.ethnicity=rstMap.get("ID_NATION_NAME");
            idInfo.period=rstMap.get("ID_VALID_FROM")+"-"+rstMap.get("ID_VALID_TO");
            idInfo.periodPrim=idInfo.formatPeriod(rstMap.get("ID_VALID_FROM"), rstMap.get("ID_VALID_TO"));
            idInfo.sex=rstMap.get("ID_GENDER_NAME");
            idInfo.periodStart=rstMap.get("ID_VALID_FROM");
            idInfo.periodEnd=rstMap.get("ID_VALID_TO");

        /* 解析位图 */
            if(data.length<262){
                throw new IllegalArgumentException("card data too short: " + data.length);
            }
            // The picture length is a little-endian 16-bit value in bytes 260 and 261. For
            // example, bytes 0x00 and 0x04 give 0 + (4 << 8) = 1024, so the picture fills bytes
            // 262 to 1285 and data must be at least 1286 bytes long.
            int picLen=(0xFF &data[260])+((0xFF &data[261])<<8);
            Log.d("BTReaderDriver", "len: " + picLen);
            if(picLen>data.length-262){
                throw new IllegalArgumentException("picture length " + picLen + " exceeds card data length " + data.length);
            }
            byte [] picData=new byte[picLen];
            System.arraycopy(data, 262, picData, 0, picData.length);

            idInfo.avatar=picData;
           // The 16-byte dn field follows the picture after a 3-byte gap and is read only when
           // all 19 of those bytes are there.
           if(data.length>=262+picLen+3+16){
               // With picLen 1024 the dn field spans bytes 1289 to 1304, so data needs at least
               // 1305 bytes; with less, dn stays unset.
               byte [] dnArr=new byte[16];
               System.arraycopy(   data, 262+picData.length+3, dnArr, 0, dnArr.length);
               idInfo.dn=AsciiUtil.toAscii(  dnArr, 0, 0, 16);
               System.out.println(idInfo.dn);
           }

        }
        // The listener receives the raw 256-byte record, then the picture, then the filled record,
        // in that order.
        if(this.listener!=null) {
            listener.idInfoText(idInfo.originalBytes);
            this.listener.idImage(idInfo.avatar);
            ReaderLog.writeLog("idImageLen:"+idInfo.avatar.length);
            this.listener.idInfo( idInfo);

        }
    }
    private String merchantId="";
    /**
     * Holds the UTF-8 text of the final message when TransactionThread gets command -13; that path
     * does not call parseCard.
     */
    public String dianxinData="";
    public static String currentTimestamp() {
        // The pattern ends with the milliseconds "SSS", so the string is 17 digits, such as
        // 20240115123001123; as hex only its first 16 digits are used.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return f.format(new Date());
    }

    /**
     * Service UUID that ConnectThread uses when it creates RFCOMM sockets from a service record.
     */
    static final UUID sppUuid= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Takes the process-wide ReaderManagerService, gives it this reader's managerInfo, then
     * reports states 0 and 4 when a stateListener was given.
     */
    private void bindManager() {

        this.manager= ReaderManagerService.getManager(). setManagerInfo(this.managerInfo);


        if(stateListener!=null) {
            stateListener.stateChanged(0);
            stateListener.stateChanged(4);
        }
    }
    /**
     * Delay of the last attempt, copied from TransactionThread.getDelay in readOnce.
     * readWithTimeout sets it to -1 before each read and passes it to onNetDelayChange afterwards.
     */
    long netDelay=0;
    /**
     * Performs a full read with retries and returns the last code. It gives -1 when the reader is
     * not connected, -10 when there is no manager or no server, and -5 when interrupted or when no
     * attempt set a code; otherwise it returns readOnce's code, with 0 for success. A new
     * transaction id is made first, so every log line of this read shares one id.
     */
    final int readCard(){
        /**
         * 每次读卡之前，都生成新的guid
         */
        TransactionIdHolder.getInstance().generateGuid();
        int result=-5;
        ReaderLog.writeLog("正在读取,流水号:"+TransactionIdHolder.getInstance().getGuid());
        try {

            checkConnected();

            // setupKeys swallows its own errors, so a failure there does not stop the read.
            setupKeys();

        } catch (IOException e1) {
            e1.printStackTrace();
            Log.e("BTReaderDriver", "", e1);
            ReaderLog.writeLog(e1.getMessage());
            return -1;
        }
        ServerConnection serverInfo=new ServerConnection(stateListener);
        try{
            synchronized (this.stateLock) {
                if (this.manager == null) {
                    this.stateLock.wait();
                }
            }
            if(manager==null){
                return -10;
            }


            if(manager==null){
                return -10;
            }

            // The manager's list is copied into a new list. It is replaced by the preferred
            // servers when it is empty or when its first entry has priority Integer.MAX_VALUE.
            List<ReaderServerInfo> servers = new ArrayList<ReaderServerInfo>(manager.servers());
            if (servers==null || servers.size()==0|| servers.get(0).priority()==Integer.MAX_VALUE){
                servers=new ArrayList<ReaderServerInfo>(manager.getManagerInfo().preferServers());
            }
            if(servers==null || servers.size()==0 ){
                return -10;
            }


            // iconnect counts attempts made, iserver counts attempts on the current server, and
            // server_index is the next list position to switch to.
            int iconnect=0;
            int iserver=0;
            int server_index=1;
            // 同一服务器连续失败 2 次后切换到下一个服务器
            do{
                if(iconnect==0){
                    serverInfo.setServer(servers.get(0));
                }else{
                    // With servers A, B and C, attempts 1 and 2 use A, 3 and 4 use B (index 1), 5
                    // and 6 use C, and 7 wraps to A through 3 % 3 = 0. If the chosen server has
                    // priority Integer.MAX_VALUE, A is used instead and the next switch goes to
                    // index 1.
                    if(iserver>=2){
                        ReaderLog.writeLog("服务器 ["+serverInfo.getServer()+"] 已经连续 2 次失败，切换到下一个服务器");
                        Log.d("BTReaderDriver", "服务器 ["+serverInfo.getServer()+"] 已经连续 2 次失败，切换到下一个服务器");
                        ReaderServerInfo svr=servers.get(   server_index%servers.size());
                        if( svr.priority()==Integer.MAX_VALUE){
                            server_index=0;
                            svr=servers.get(0);
                        }
                        server_index++;
                        serverInfo.setServer(svr);
                        iserver=0;
                    }
                }

                try {
                    // Pauses 50 ms before each attempt; an interrupt during the pause is ignored.
                    Thread.sleep(50);
                } catch (InterruptedException e1) {
                }
                ReaderLog.writeLog("使用服务器 ["+serverInfo.getServer()+"]进行解析");
                ReaderLog.writeLog("正在读取:"+(iconnect+1)+"次");
                result=readOnce(serverInfo);
                iconnect++;
                iserver++;

                // Codes -8, -10 and -11, any positive value, and 0 end the loop at once. Other
                // codes, such as -9 from a failed server connection, -3, -5 or -6, are retried
                // while retryPolicy allows.
                if(result==-8 || result==-10 || result==-11){
                    break;
                }else if(result > 0){
                    break;
                }if(result== 0){
                    break;
                }

                // Without a retryPolicy only one attempt runs. tryAgain receives the number of the
                // next attempt: after the first attempt iconnect is 1, so it is asked about
                // attempt 2.
                if(retryPolicy==null){
                    break;
                }
            }while(retryPolicy.tryAgain(iconnect+1));


        }catch (InterruptedException e1) {
            e1.printStackTrace();
            Log.e("BTReaderDriver", "", e1);
            ReaderLog.writeLog(e1.getMessage());
            result = -5;
        }finally{

            // The server connection is closed after every outcome, including the early returns
            // with -10.
            serverInfo.disconnect();
        }
        return result;
    }
    /**
     * Requires a reader whose getState() is 3. Otherwise it logs the state, or that there is no
     * reader, and throws IOException; readCard turns this into -1 and the public commands pass it
     * on.
     */
    private void checkConnected() throws IOException {
     if(reader==null || reader.getState()!=3){
            if(reader!=null){
                ReaderLog.writeLog("reader state: "+reader.getState());
            }else{
                ReaderLog.writeLog("reader null");
            }
           throw new IOException("阅读器未连接，请先连接阅读器再执行cardPowerOn");
      }
    }
    /**
     * Fills the static settings of ReaderCommands before a read: fixed flags, the device type, the
     * reader serial, the merchant id, and a transaction value built from "06", the serial hex and
     * the current timestamp. Any Throwable, including an IOException from readSerialNumber, is
     * printed and swallowed, and settings made before it stay in place.
     */
    private void setupKeys(){
        try {
            ReaderCommands.setVersionFlag((byte)1);
            ReaderCommands.setChannelFlag((byte)1);
            ReaderCommands.setCipherFlag((byte)0);
            ReaderCommands.setAuthFlag((byte)1);
            ReaderCommands.setDeviceType((byte)6);


            String serial= readSerialNumber();
            ReaderCommands.setSerialNumber(HexCodec.fromHex(serial));
            String mid=merchantId;
            // An odd-length id gets a trailing "0" so it forms whole hex pairs: "ABC" becomes
            // "ABC0", which is two bytes.
            if(merchantId.length()%2!=0){
                mid=merchantId+"0";
            }
            ReaderCommands.setMerchantId(HexCodec.fromHex(mid));
            ReaderCommands.setTransactionData(HexCodec.fromHex("06"+serial+CardReader.currentTimestamp()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing reader with a fresh BluetoothReader. The old one is released and then
     * closed, and a failure of either step is only printed. Returns the new reader's connect()
     * result.
     */
    public int connect(){
        if(this.reader==null){
            this.reader=new BluetoothReader(this.stateListener);
        }else{
            try{
            this.reader.release();
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                this.reader.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            this.reader=new BluetoothReader(this.stateListener);
        }
        return this.reader.connect();
    }

    /**
     * Runs readCard on a new thread and waits at most timeout milliseconds; 0 waits without limit,
     * as Object.wait does. The worker is started while waiter is held, so its notify cannot come
     * before the wait. If time runs out first, the method returns -5 and clears the busy flag
     * while the worker may still be reading.
     */
    public int readWithTimeout(long timeout) throws IOException{
        this.cancelled=false;
        ReaderManagerService.getManager().setIsBusy(true);
        final Object waiter=new Object();
        // Slot 0 receives readCard's code and keeps -5 until the worker stores one.
        final int[] result = {-5, 0};
        synchronized (waiter){
            this.netDelay=-1;
            new Thread(){
                @Override
                public void run() {
                    try{
                        result[0] = CardReader.this.readCard();
                        listener.onNetDelayChange(CardReader.this.netDelay);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try{
                        synchronized (waiter){
                            waiter.notify();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                };
            }.start();
            try {
                waiter.wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ReaderManagerService.getManager().setIsBusy(false);
        return result[0];

    }

    /**
     * Like connect, but connects to the device with the given MAC address; the old reader is
     * closed but not released first.
     */
    public int connectTo(String mac){
        if(this.reader==null){
            this.reader=new BluetoothReader(this.stateListener);
        }else{
            try {
                this.reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.reader=new BluetoothReader(this.stateListener);
        }
        return this.reader.connectTo(mac);
    }
    /**
     * Replaces the manager's server list, which readCard copies at the start of each read.
     */
    public void setServers(List<ReaderServerInfo> servers){
        this.manager.setServers(servers);
    }

    ///下位机透传
    public byte []  transmit(byte []  data)  throws IOException{
        // Passes data through unchanged in a command 0x12 message and returns the reply payload; a
        // missing reply or a non-zero status raises IOException.
        this.checkConnected();
        ApduMessage  rx= reader.transceive(new   ApduMessage(). setCommand((byte)0x12).setParam((byte)0).setData(data));
        if(rx==null ||rx.getStatus()!=0){
            throw new IOException("TransmitCard失败");
        }
        return rx.getData();
    }

    /**
     * Closes the reader and sets cancelled, so a running TransactionThread leaves its loop at its
     * next check.
     */
    public void stop(){
        if(this.reader!=null){
            this.reader.close();
        }
        this.cancelled=true;
    }

    /**
     * Sends command 0x28 and returns the hex of a 16-byte buffer: its first 6 bytes are zero and
     * its last 10 are the first 10 payload bytes. Returns null when there is no reply. The payload
     * must hold at least 10 bytes, or arraycopy throws.
     */
    public String readSerialNumber() throws IOException{
        this.checkConnected();
        ApduMessage  rx= reader.transceive(new   ApduMessage(). setCommand((byte)0x28).setParam((byte)0).setLength((byte)0x28));
        String serialNumber;
        if(rx==null){
            serialNumber=null;
        }else{
            byte[] serialNumberBuf=new byte[16];
            byte []payload=rx.getData();
            System.arraycopy(payload,0,serialNumberBuf,6,10);
            serialNumber=HexCodec.toHex(serialNumberBuf, 0, 0, 16);
        }
        return serialNumber;
    }
    /**
     * Sends command 0x11 and returns the reply payload; no reply or a non-zero status raises
     * IOException.
     */
    public byte []  powerOnSim() throws IOException {
        this.checkConnected();
        ApduMessage rx = reader.transceive(new ApduMessage().setCommand((byte) 0x11).setParam((byte) 0).setLength((byte)0x11));
        if(rx==null ||rx.getStatus()!=0){
            throw new IOException("SIM卡上电失败");
        }
        return rx.getData();
    }
    /**
     * Sends command 0x13 after the connection check; the reply is discarded.
     */
    public void powerOff() throws IOException {
        this.checkConnected();
        ApduMessage rx = reader.transceive(new ApduMessage().setCommand((byte) 0x13).setParam((byte) 0).setLength((byte)0x13));
    }
}
