/*
 * A process-wide singleton that tracks decode servers taken from ManagerInfo. getService rebuilds
 * the list. checkNetwork measures each server's TCP connect time into its priority and sorts the
 * list ascending, and serverError marks a server unusable. start needs the context from
 * iniManager; it registers a connectivity receiver and starts NetworkCheckThread as a daemon. The
 * receiver clears lastCheckTime and notifies lock; unRegisterReceiver also notifies lock after
 * setting stopped. The list is guarded by this object's monitor, and servers() returns copies
 * whose elements are shared, so priorities set through a copy reach the stored list.
 */
package com.renletro.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 解码服务器管理：服务器列表（来自配置）、延迟测量、忙碌标志；后台线程定时刷新
 */
public class ReaderManagerService {
    private static final ReaderManagerService manager = new ReaderManagerService();

    final String TAG = "ReaderManager";
    final Object lock = new Object();
    /**
     * Starts true, so start runs once until unRegisterReceiver sets it true again.
     */
    volatile boolean stopped = true;
    volatile boolean isBusy;
    Context context;
    long lastUpdateTime;
    long updateInterval = 10 * 60 * 1000;
    long lastCheckTime;
    long checkInterval = 60 * 1000;

    private ManagerInfo managerInfo;
    private List<ReaderServerInfo> servers = new ArrayList<ReaderServerInfo>();
    private NetworkCheckThread checkThread;
    private BroadcastReceiver receiver;

    public static void iniManager(Context ctx) {
        // Keeps the application context, whose lifetime matches the singleton's.
        manager.context = ctx.getApplicationContext();
    }

    /** Usable before iniManager; the network thread needs the context from iniManager. */
    public static ReaderManagerService getManager() {
        return manager;
    }

    public synchronized void start() {
        // Does nothing when iniManager has not run or when already started.
        if (context == null || !stopped) {
            return;
        }
        stopped = false;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                synchronized (lock) {
                    // Zeroing lastCheckTime marks the last check as long past, and notifyAll wakes
                    // any thread waiting on lock.
                    lastCheckTime = 0;
                    lock.notifyAll();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        checkThread = new NetworkCheckThread(this);
        checkThread.setDaemon(true);
        checkThread.start();
    }

    public synchronized void unRegisterReceiver() {
        // stopped is set before the notify, so a woken waiter sees it; the check thread itself is
        // not stopped here.
        stopped = true;
        synchronized (lock) {
            lock.notifyAll();
        }
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiver = null;
        }
    }

    public ReaderManagerService setManagerInfo(ManagerInfo info) {
        this.managerInfo = info;
        return this;
    }

    public ManagerInfo getManagerInfo() {
        return managerInfo;
    }

    public synchronized List<ReaderServerInfo> servers() {
        return new ArrayList<ReaderServerInfo>(servers);
    }

    public synchronized void setServers(List<ReaderServerInfo> list) {
        // Copies the list, so later changes to the caller's list do not reach this one.
        servers = new ArrayList<ReaderServerInfo>(list);
    }

    public void setIsBusy(boolean busy) {
        this.isBusy = busy;
    }

    /** A server that failed is unusable until the next check measures it again. */
    public synchronized void serverError(ReaderServerInfo server, int code) {
        ReaderLog.writeLog("服务器错误 " + server + " " + code);
        // MAX_VALUE sorts behind every measured server, while unmeasured ones at -1 sort first.
        server.priority(Integer.MAX_VALUE);
        sort();
    }

    boolean isNetWorkEnable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Reloads the server list from the configuration, then measures it when told to. */
    void getService(boolean check) {
        if (managerInfo == null) {
            return;
        }
        List<ReaderServerInfo> list = new ArrayList<ReaderServerInfo>();
        for (ReaderServerInfo s : managerInfo.preferServers()) {
            // New objects on each reload, so priorities measured earlier are reset to -1.
            list.add(new ReaderServerInfo().host(s.host()).port(s.port()));
        }
        // host and port are used only when no server was added; a null host leaves the list empty.
        if (list.isEmpty() && managerInfo.host() != null) {
            list.add(new ReaderServerInfo().host(managerInfo.host()).port(managerInfo.port()));
        }
        setServers(list);
        if (check) {
            checkNetwork(null);
        }
    }

    /** Measures the connect time of every server; the second argument is unused. */
    void checkNetwork(Object unused) {
        // Runs without holding the monitor, and each connect may wait up to 3 s, so n unreachable
        // servers can take 3n s. Example: a connect that takes 42 ms sets priority 42. Any
        // failure, including an unresolvable host, sets MAX_VALUE.
        for (ReaderServerInfo s : servers()) {
            long start = System.currentTimeMillis();
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(s.host(), s.port()), 3000);
                s.priority((int) (System.currentTimeMillis() - start));
            } catch (Exception e) {
                s.priority(Integer.MAX_VALUE);
            } finally {
                try {
                    socket.close();
                } catch (Exception e) {
                }
            }
        }
        synchronized (this) {
            sort();
        }
    }

    /**
     * The caller must hold this object's monitor; serverError and checkNetwork both do.
     */
    private void sort() {
        Collections.sort(servers, new Comparator<ReaderServerInfo>() {
            @Override
            public int compare(ReaderServerInfo a, ReaderServerInfo b) {
                // Compares instead of subtracting, because MAX_VALUE minus -1 would overflow to a
                // negative value. Collections.sort is stable, so equal priorities keep their
                // order.
                return a.priority() < b.priority() ? -1 : a.priority() == b.priority() ? 0 : 1;
            }
        });
    }

    /** Keeps the measured list for the next start. */
    void saveToCache() {
        // One "host:port:priority;" entry per server, such as "h:9000:42;". context must already
        // be set by iniManager.
        StringBuilder sb = new StringBuilder();
        for (ReaderServerInfo s : servers()) {
            sb.append(s.host()).append(':').append(s.port()).append(':').append(s.priority()).append(';');
        }
        SharedPreferences sp = context.getSharedPreferences("reader_servers", Context.MODE_PRIVATE);
        sp.edit().putString("servers", sb.toString()).apply();
    }
}
