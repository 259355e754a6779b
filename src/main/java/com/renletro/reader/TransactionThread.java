/*
 * Runs one read attempt: it connects to the server, opens the card through the reader, then relays
 * messages between server and reader until a final message, an error or cancellation. readOnce
 * reads result and the delay after the finally block notifies car.lock. stateListener receives
 * progress codes along the way, and CardReader.parseCard handles the final record.
 */
package com.renletro.reader;

import com.renletro.apdu.ApduMessage;
import com.renletro.util.HexCodec;

class TransactionThread extends Thread {
    final CardReader car;
	private BluetoothReader reader;
	private ServerConnection serverInfo;
	/**
	 * Stays -6 when the loop ends through cancelled, or when an exception such as one from
	 * parseCard escapes before any other code was set.
	 */
	int result=-6;
	private long delay=-1;
    private long priority=-1;
    public TransactionThread(CardReader car, BluetoothReader reader,ServerConnection serverInfo) {
        this.car=car;
		setName("Reader-Trans");
        this.priority=serverInfo.getServer().priority();
        setDaemon(true);
		this.reader=reader;
		this.serverInfo=serverInfo;
	}

	private void setDelay(long delay) {
		this.delay = delay;
	}

	/**
	 * Returns the measured delay when one was recorded. Otherwise it estimates the delay as the
	 * server priority plus 150, so priority 200 gives 350, or returns -1 when the priority is -1.
	 */
	final long getDelay() {
		if(this.delay==-1){
			if(this.priority==-1){
				this.delay=-1;
			}else{
				this.delay=this.priority+150;
			}

		}
		return this.delay;
	}

	int getResult(){
		return this.result;
	}

	@Override
	public void run() {
		try {
            int connect = serverInfo.connect(car.managerInfo);
            ReaderLog.writeLog("connect sam result: "+connect);

            // A positive connect code becomes the result. A negative one becomes -9 and is
            // reported to the manager as a server error. Only 0 goes on.
            if(connect>0){
				result=connect;
				return;
			}
			if(connect<0){
				result=-9;
                this.car.manager.serverError(this.serverInfo.getServer( ),0);
				return;
			}


			car.stateListener.stateChanged(10);


			// Command 0x90 opens the card. A missing reply, a non-zero status or an empty payload
			// ends the attempt with -8, which readCard does not retry.
			ApduMessage rx = this.reader.transceive(new ApduMessage().setCommand((byte) 0x90).setParam((byte) 0));
			if (rx==null||rx.getStatus() != 0||rx.getData()==null||rx.getData().length==0) {
				result=-8;
				ReaderLog.writeLog("打开身份证: 失败");
				return;
			}
			ReaderLog.writeLog("打开身份证: 成功");

            while(!this.car.cancelled){
 				car.stateListener.stateChanged(11);
 				// The start time sets the delay recorded when the server answers with command -92,
 				// so that delay covers one server round trip.
 				long startSrvCall=System.currentTimeMillis();
				ApduMessage tx=this.serverInfo.transmit(rx);
 				if(tx==null){
					result=-3;
					ReaderLog.writeLog("服务器处理失败：" + "ERR_NET_ERROR");
                    break;
				}
                ReaderLog.writeLog("CMD:"+ Integer.toHexString(tx.getCommand() & 0xFF)+","+"SAM resStatus:"+(tx!=null? tx.getStatus():null));
                android.util.Log.i("BTReaderDriver", "CMD:"+ Integer.toHexString(tx.getCommand() & 0xFF)+","+"SAM resStatus:"+(tx!=null? tx.getStatus():null));
				if(tx.getStatus()!=0){
					result=-5;
					ReaderLog.writeLog("服务器处理失败：" + "ERR_SAM_ERROR");
                    break;
				}
                // Command -1 from the server ends the attempt with -5. Commands -14 and -12 pass
                // the message to parseCard, and -13 keeps its text in dianxinData; each of these
                // ends the loop with 0.
                if(tx.getCommand()==-1) {
                    result = -5;
                    break;
                }
				if(tx.getCommand()==-92){
					long d=System.currentTimeMillis()-startSrvCall ;
					setDelay(d);
					ReaderLog.writeLog("服务器延迟：" + d + "ms");
                    this.car.stateListener.stateChanged(12);
                    ReaderLog.writeLog("服务器处理："+"STATE_AUTH_ID");

				}
				if(tx.getCommand()==-91){
					this.car.stateListener.stateChanged(14);
                    ReaderLog.writeLog("服务器处理：" + "STATE_READ_INFO");
				}
				if(tx.getCommand()==-14){
					this.car.stateListener.stateChanged(16);
					if(tx.getStatus()==0) {
                        ReaderLog.writeLog("身份证识别成功");
                        car.parseCard(tx);
                        result=0;
					} else{
                        ReaderLog.writeLog("身份证识别失败:SAM处理失败");
                        result=-5;
                    }
                    break;
		        }

                if(tx.getCommand()==-13){
                    this.car.stateListener.stateChanged(16);
                    if(tx.getStatus()==0) {
                        ReaderLog.writeLog("身份证识别成功");
                        car.dianxinData=new String(tx.getData(),"UTF-8");
                        result=0;
                    } else{
                        ReaderLog.writeLog("身份证识别失败:SAM处理失败");
                        result=-5;
                    }
                    break;
                }
                if(tx.getCommand()==-12){
                    this.car.stateListener.stateChanged(16);
                    if(tx.getStatus()==0) {
                        ReaderLog.writeLog("身份证识别成功");
                        car.parseCard(tx);
                        result=0;
                    } else{
                        ReaderLog.writeLog("身份证识别失败:SAM处理失败");
                        result=-5;
                    }
                    break;
                }

                ReaderLog.writeLog(HexCodec.toHex(tx.getPayload(), 0, 0, tx.getPayload().length));
				// Any other server message is forwarded to the reader, and the reader's reply
				// becomes the next message sent to the server. A missing reply or a non-zero
				// status gives -6.
				rx = this.reader.transceive(tx);
                if(rx==null||rx.getStatus() != 0){
					result=-6;
					ReaderLog.writeLog("其他阅读器错误");
                    break;
				}
                ReaderLog.writeLog("CMD:"+ Integer.toHexString(rx.getCommand() & 0xFF)+","+"Reader resStatus:"+(rx!=null? rx.getStatus():null));
                android.util.Log.i("BTReaderDriver", "CMD:"+ Integer.toHexString(rx.getCommand() & 0xFF)+","+"Reader resStatus:"+(rx!=null? rx.getStatus():null));
 				if(rx.getCommand()==-92){
					ReaderLog.writeLog("服务器处理：" + "STATE_AUTH_ID_SAM");
					this.car.stateListener.stateChanged(13);
				}
				if(rx.getCommand()==-91){
					ReaderLog.writeLog("服务器处理：" + "STATE_READ_INFO_SAM");
					this.car.stateListener.stateChanged(15);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Notifies on success, failure or exception, so readOnce's wait always ends.
			synchronized (this.car.lock) {
				this.car.lock.notifyAll();
			}
		}

	}

}
