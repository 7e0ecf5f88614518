/*
 * Tracks which kind of network the device is on and tells registered listeners when connectivity
 * changes. One shared instance starts a background HandlerThread, registers a receiver for
 * connectivity broadcasts and reads the first state in its constructor. Each broadcast posts a
 * refresh to InternalHandler on the background thread. It re-reads the state with
 * getNetworkStatus, then posts one message per listener to NotificationHandler on the main looper,
 * so networkStateChanged runs on the main thread. The listener list is guarded by locking on the
 * list itself, and the type fields are volatile because the background thread writes them while
 * other threads read them.
 */
package com.oblarix.loginlib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class NetworkStatus {

    /**
     * Called on the main thread with networkType() as it stands when the message is handled, which
     * a later refresh may already have changed.
     */
    public static interface NetWorkListener {

        void networkStateChanged(int aNetworkType);
    }

    private static final String CMWAP = "cmwap";
    private static final String WAP_3G = "3gwap";
    private static final String UNIWAP = "uniwap";
    private static final String CTWAP = "ctwap";
    /**
     * Created lazily by getNetworkStatusInstance and set back to null by
     * ReleaseNetWorkStatusInstance, so the next get builds a new thread and receiver.
     */
    private static NetworkStatus yNetworkStatus = null;
    /**
     * Queried by parseProxyType, which reads only the "user" column of the first row.
     */
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    protected ArrayList<NetWorkListener> yNetworkListenerList;
    private Context yContext = null;
    private volatile String yNetworkExtraInfo = null;
    private volatile int yNetworkType = NETWORKSTATUS_NONE;
    /**
     * Copied from yNetworkType at the start of every refresh, even when nothing changed, so two
     * refreshes on the same wifi leave both fields WIFI.
     */
    private volatile int yPreviousNetworkType = NETWORKSTATUS_NONE;
    private Looper yMyLooper = null;
    /**
     * Raw TelephonyManager network code from the last mobile reading, set to -1 on wifi; a
     * no-network or other-type reading leaves it unchanged.
     */
    private int yCellularTypeSystemFlag = 0;
    /**
     * Set by parseProxyType on each mobile reading, NETWORKSTATUS_PROXY_NULL on a direct APN.
     */
    private int yProxyType = NETWORKSTATUS_PROXY_NULL;

    protected HandlerThread yHandlerThread;
    protected NotificationHandler yNotificationHandler;
    public InternalHandler yInternalHandler;
    private BroadcastReceiver yNetworkChangedReciever;

    /**
     * The first non-null context creates the instance, and later contexts are ignored. A null
     * context returns whatever instance exists, which may be null.
     */
    public static NetworkStatus getNetworkStatusInstance(Context context) {
        if (null != context) {
            if (null == yNetworkStatus) {
                yNetworkStatus = new NetworkStatus(context);
            }
        }

        return yNetworkStatus;
    }

    /**
     * Requires an existing instance, because every step dereferences yNetworkStatus. Quitting the
     * looper stops the background thread, and refresh messages it has not handled are not
     * processed.
     */
    public static void ReleaseNetWorkStatusInstance() {
        synchronized (yNetworkStatus.yNetworkListenerList) {
            yNetworkStatus.yNetworkListenerList.clear();
        }
        yNetworkStatus.unRegisterNetworkChangedReciever();
        yNetworkStatus.yMyLooper.quit();
        /**
         * Thread shutdown
         */
        yNetworkStatus = null;
    }

    /**
     * Labels the current type; NETWORKSTATUS_UNKONWN_MOBILE_TYPE falls to the default and gives
     * "unKnown".
     */
    public final String networkTypeName() {
        String typeName;
        switch (networkType()) {
            case NETWORKSTATUS_NONE:
                typeName = "none";
                break;
            case NETWORKSTATUS_WIFI:
                typeName = "WIFI";
                break;
            case NETWORKSTATUS_3G:
                typeName = "3G";
                break;
            case NETWORKSTATUS_2G:
                typeName = "2G";
                break;
            default:
                typeName = "unKnown";
                break;
        }
        return typeName;
    }

    /**
     * True only for NETWORKSTATUS_NONE; a connection of unknown mobile type counts as available.
     */
    public final boolean networkInavaliable() {

        return yNetworkType == NETWORKSTATUS_NONE;
    }

    /**
     * yNetworkType: one of the NETWORKSTATUS_ values (wifi, 3g, 2g, none or unknown mobile type).
     *
     * @return int
     */
    public final int networkType() {

        return yNetworkType;
    }

    /**
     * -1 while on wifi, otherwise the TelephonyManager code kept from the last mobile reading.
     */
    public final int cellularSystemFlag() {

        return yCellularTypeSystemFlag;
    }

    public final int previousNetWorkType() {

        return yPreviousNetworkType;
    }

    /**
     * yNetworkExtraInfo : use to distinguish between "cmwap,3gwap,uniwap"
     *
     * @return String
     */
    public final String NetWorkExtraInfo() {

        return yNetworkExtraInfo;
    }

    /**
     * Only a mobile reading updates this, so after switching to wifi it still holds the last
     * mobile proxy type.
     */
    public final int proxyType() {

        return yProxyType;
    }

    public final boolean isWifiCUurrent() {

        return yNetworkType == NETWORKSTATUS_WIFI;
    }

    /*
     * set on register this network listener.
	 * 
	 * @see the fucntion "dequeueNetworkNotification".
	 */
    public boolean enqueueNetworkNotification(NetWorkListener aListener) {

        synchronized (yNetworkListenerList) {
            return yNetworkListenerList.add(aListener);
        }
    }

    /*
     * unRegister this network listner on onDestroy() for example.
	 * 
	 * @see the function "enqueueNetworkNotification"
	 */
    public boolean dequeueNetworkNotification(NetWorkListener aListener) {

        synchronized (yNetworkListenerList) {
            return yNetworkListenerList.remove(aListener);
        }
    }

    /**
     * Order matters. The thread must start before getLooper, which waits until the looper exists.
     * Both handlers must exist before the receiver is registered, because onReceive uses
     * yInternalHandler. The first getNetworkStatus then runs on the caller's thread.
     */
    private NetworkStatus(Context aContext) {

        yNetworkListenerList = new ArrayList<NetWorkListener>();
        yHandlerThread = new HandlerThread("NetworkStatus", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        yNotificationHandler = null;
        yInternalHandler = null;
        yContext = aContext;

        yHandlerThread.start();
        yMyLooper = yHandlerThread.getLooper();
        yNotificationHandler = new NotificationHandler(Looper.getMainLooper());
        yInternalHandler = new InternalHandler(yMyLooper);
        registerNetworkChangedReciever(aContext);
        getNetworkStatus();
    }

    private void registerNetworkChangedReciever(Context aContext) {
        yNetworkChangedReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Moves the refresh off the receiver's thread, so the system queries and listener
                // fan-out run on the background looper.
                yInternalHandler.sendEmptyMessage(InternalHandler.MSG_REFRESH_NETWORK_STATUS);
            }
        };
        aContext.registerReceiver(yNetworkChangedReciever, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unRegisterNetworkChangedReciever() {
        yContext.unregisterReceiver(yNetworkChangedReciever);
    }

    /**
     * Starts from NETWORKSTATUS_PROXY_NULL. A preferred-APN "user" beginning with "ctwap" gives
     * TELECOM. A non-null extra info, compared case-insensitively and exactly, then overrides:
     * "CMWAP" becomes "cmwap" and gives MOBILE, while "3gwap" or "uniwap" gives UNICOM.
     */
    private void parseProxyType(String aExtraInfo) {

        yProxyType = NETWORKSTATUS_PROXY_NULL;
        Cursor cr = null;
        try {
            cr = yContext.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
        } catch (Exception e) {

        }

        if (null != cr) {
            // The moveToFirst result is ignored. On an empty cursor, or one without a "user"
            // column, getString throws, the catch leaves user null and only the extra-info check
            // can set a proxy type.
            cr.moveToFirst();
            String user = null;
            try {
                user = cr.getString(cr.getColumnIndex("user"));
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(user)) {
                if (user.startsWith(CTWAP)) {
                    yProxyType = NETWORKSTATUS_PROXY_TELECOM;
                }
            }
            cr.close();
        }
        if (aExtraInfo != null) {
            String lc = aExtraInfo.toLowerCase();
            if (lc.equals(CMWAP)) {
                yProxyType = NetworkStatus.NETWORKSTATUS_PROXY_MOBILE;
            } else if (lc.equals(WAP_3G) || lc.equals(UNIWAP)) {
                yProxyType = NetworkStatus.NETWORKSTATUS_PROXY_UNICOM;
            }
        }
    }

    /**
     * Refreshes every state field from the active NetworkInfo. Callers are the constructor and
     * InternalHandler, so after construction it runs only on the background thread.
     */
    protected void getNetworkStatus() {


        ConnectivityManager _connectivityManager = (ConnectivityManager) yContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo _info = _connectivityManager.getActiveNetworkInfo();

        // Saved before any branch so the previous type is kept even when the new reading is no
        // network.
        yPreviousNetworkType = yNetworkType;
        // No active network: the type becomes NONE and extra info is cleared, while the cellular
        // flag and proxy type keep their last values.
        if (null == _info) {
            yNetworkType = NETWORKSTATUS_NONE;
            yNetworkExtraInfo = null;
            return;
        }

        // NOTE : if network type is wifi, the APN info is not read.
        switch (_info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                TelephonyManager telManager = (TelephonyManager) yContext
                        .getSystemService(Context.TELEPHONY_SERVICE);

                yCellularTypeSystemFlag = telManager.getNetworkType();
                // Maps the radio code to a coarse class. For example, LTE gives NETWORKSTATUS_3G
                // and UMTS gives NETWORKSTATUS_2G, while IDEN, UNKNOWN or any unlisted code gives
                // NETWORKSTATUS_UNKONWN_MOBILE_TYPE.
                switch (yCellularTypeSystemFlag) {
                    case TelephonyManager.NETWORK_TYPE_EDGE: // cmwap,uniwap,ctwap && CMNET
                    case TelephonyManager.NETWORK_TYPE_GPRS: // cmwap,uniwap,ctwap && CMNET
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        yNetworkType = NETWORKSTATUS_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        yNetworkType = NETWORKSTATUS_3G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    default:
                        yNetworkType = NETWORKSTATUS_UNKONWN_MOBILE_TYPE;
                        break;
                }

                // Proxy detection runs only for mobile connections.
                parseProxyType(_info.getExtraInfo());
                break;
            case ConnectivityManager.TYPE_WIFI:
                yNetworkType = NETWORKSTATUS_WIFI;
                yCellularTypeSystemFlag = -1;

                String macaddr = null;
                if (null != macaddr && macaddr.length() != 0) {

                } else {
                    WifiManager _wm = (WifiManager) yContext.getSystemService(Context.WIFI_SERVICE);
                    if (null != _wm) {
                        WifiInfo _mInfo = _wm.getConnectionInfo();
                        if (null != _mInfo) macaddr = _mInfo.getMacAddress();
                    }
                }
                break;
            // Other connection types, such as ethernet, are up but of no known kind.
            default:
                yNetworkType = NETWORKSTATUS_UNKONWN_MOBILE_TYPE;
        }

        // Stored for every connected type after the switch, so on wifi it holds whatever the wifi
        // NetworkInfo reports.
        yNetworkExtraInfo = _info.getExtraInfo();
    }

    /**
     * Bound to the main looper in the constructor. Each message carries one listener in obj and
     * calls it once.
     */
    protected class NotificationHandler extends Handler {

        static final int MSG_NOTIFICATION_LISTENNER = 1;

        public NotificationHandler() {

            super();
        }

        public NotificationHandler(Looper looper) {

            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_NOTIFICATION_LISTENNER:
                    NetWorkListener _listener = (NetWorkListener) msg.obj;
                    _listener.networkStateChanged(networkType());
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Runs on the background HandlerThread, which serialises refreshes in arrival order.
     */
    public class InternalHandler extends Handler {

        public static final int MSG_REFRESH_NETWORK_STATUS = 1;

        InternalHandler(Looper looper) {

            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_REFRESH_NETWORK_STATUS:
                    getNetworkStatus();
                    // Only messages are posted while the lock is held, and listeners are called
                    // later on the main thread, so a listener may dequeue itself from its callback
                    // without disturbing this loop.
                    synchronized (yNetworkListenerList) {
                        for (NetWorkListener _listener : yNetworkListenerList) {
                            Message _msg = Message.obtain(yNotificationHandler,
                                    NotificationHandler.MSG_NOTIFICATION_LISTENNER, _listener);
                            _msg.sendToTarget();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Values are not ordered by generation: 3G is 1, 2G is 2, unknown mobile is 3 and no network
     * is -1.
     */
    public static final int NETWORKSTATUS_WIFI = 0;
    public static final int NETWORKSTATUS_2G = 2;
    public static final int NETWORKSTATUS_3G = 1;
    public static final int NETWORKSTATUS_NONE = -1;
    public static final int NETWORKSTATUS_UNKONWN_MOBILE_TYPE = 3;

    // MARK: proxy type define
    public static final int NETWORKSTATUS_PROXY_NULL = 0;
    /**
     * Values returned by proxyType(); NETWORKSTATUS_PROXY_NULL (0) marks a connection with no
     * detected proxy.
     */
    public static final int NETWORKSTATUS_PROXY_MOBILE = 1;
    public static final int NETWORKSTATUS_PROXY_UNICOM = 2;
    public static final int NETWORKSTATUS_PROXY_TELECOM = 3;

}
