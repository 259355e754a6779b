package com.renletro.reader;

import android.util.Log;

/**
 * network status check
 */
class NetworkCheckThread extends Thread {

    final ReaderManagerService service;

    public NetworkCheckThread(ReaderManagerService manager) {
        super();
        this.service = manager;
        this.setName("BACKGROUND-NET-CHACK-THREAD");
    }

    @Override
    public void run() {
        try {
        	ReaderLog.writeLog("进入管控线程");
            while (!service.stopped) {
                // Refreshes only while no card is being read; during a read it waits a second.
                if (!service.isBusy) {
                    if (service.isNetWorkEnable(service.context)) {
                        try {
                            sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.d(service.TAG, "管控线程跑起");
                        ReaderLog.writeLog("管控线程跑起");                  
						// reload the server list once the update interval has passed, else re-check the network
						if (System.currentTimeMillis() - service.lastUpdateTime>service.updateInterval) {
							service.getService(true);
							service.saveToCache();
							service.lastUpdateTime = System.currentTimeMillis();
						}
						else if (System.currentTimeMillis() - service.lastCheckTime > service.checkInterval) {
							service.checkNetwork(null);
							service.saveToCache();
							service.lastCheckTime = System.currentTimeMillis();
						}	
                        try {
                            synchronized (service.lock) {
                                // Waits up to 60 seconds between rounds, or less if another thread
                                // signals service.lock.
                                service.lock.wait(60000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
						ReaderLog.writeLog("网络不可用");
						// waits for a connectivity change (or a minute) instead of polling at once
						synchronized (service.lock) {
							service.lock.wait(60000);
						}
					}
                } else {
					sleep(1000);
				}
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AppLogger.log(service.TAG, "退出管控系统");
    }
}
