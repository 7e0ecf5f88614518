/*
 * Runs HTTP requests off the caller's thread and reports each outcome through a callback on a
 * dedicated notification thread. A request call takes an id from a static counter and posts setup
 * to a worker HandlerThread, which builds an HttpExcutableTask, records it in yRequesterMap and
 * submits it to a fixed-size pool. On the pool thread the task sends a begin message, runs
 * HttpRequest, and done() turns the result into a success or failure message for
 * NotificationHandler. yRequesterMap, guarded by the instance monitor, also holds null entries
 * marking ids cancelled before setup ran.
 */
package com.oblarix.loginlib.network;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.oblarix.loginlib.utils.FileUtils;
import com.oblarix.loginlib.utils.GlobalEnvirment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Each instance starts two HandlerThreads and a thread pool in its constructor; release is the
 * only shown method that stops them.
 */
public class ContactServer {

    // ### interface for call back invoking

    public static interface ContactSeverCallback {
        /**
         * Error number passed to requestFailed when requestSucceed throws; NotificationHandler
         * sends it in place of an HTTP result code.
         */
        public final static int KERR_PARSEDATA = 0x2001;
        /**
         * Called on the notification thread just before the pool thread starts the transfer, and
         * skipped when the request's map entry is already gone.
         */
        public abstract void beginRequest(int requestId);
        /**
         * Receives the buffered body for results 200 and 206; an exception thrown here is caught
         * and followed by cleanCache and then requestFailed with KERR_PARSEDATA.
         */
        public abstract void requestSucceed(int requestId, byte[] dataArray);
        /**
         * errornum is the code returned by HttpRequest.request, KERR_ADDREQUESTER, or
         * KERR_PARSEDATA.
         */
        public abstract void requestFailed(int requestId, int errornum);
        /**
         * Called only after requestSucceed threw, before the KERR_PARSEDATA failure is delivered.
         */
        public abstract void cleanCache();
    }

    // ### http error code macro

    static final int KERR_ADDREQUESTER    = -11;  // could not add in the map.
    static final int KERR_REMOVEREQUESTER = -12;  // could not find a match item in to the request command.
    /**
     * Timeouts in milliseconds chosen by HttpCallable.call from the network type: 60 s connect and
     * 120 s read on 2G, 30 s and 45 s on WiFi; other network types keep HttpRequest's own values.
     */
    static final int KHTTPTIMEOUT_CONNECT_2G = 60 * 1000;
    static final int KHTTPTIMEOUT_READING_2G = 120 * 1000;
    static final int KHTTPTIMEOUT_CONNECT_WIFI = 30 * 1000;
    static final int KHTTPTIMEOUT_READING_WIFI = 45* 1000;
    public static final String MALL_NEWS_URL ="http://c12.appstore.example/static/Images/huafei.png";
    public static final String KCACHEFILE_RECORD_NAME = "cache";
    /**
     * Holds the last non-empty Set-Cookie header seen by the no-argument constructor's getter;
     * being static, it is shared by every ContactServer instance and sent back by that
     * constructor's header setter.
     */
    static String gCookie;
    /**
     * Format string with one %d placeholder for an id.
     */
    public static final String RE_DOWNLOAD_URL = "http://v6.api.appstore.example/index.php/?r=list/transfercdn&id=%d";
    // ### The initial thread pool size
    private static final int CORE_POOL_SIZE = 2;

    // ### The maximum thread pool size
    private static final int MAXIMUM_POOL_SIZE = 2;

    // ### Sets the Time Unit to seconds
    private static final int KEEP_ALIVE_TIME = 2;

    // ### A auto increasing id.
    // ### The identifier of a command sent to access the server

    static volatile int KIDSEEK=0;

    // ### fields

    protected int yMaxParrallelTask = 2;
    /**
     * Both sizes feed the ThreadPoolExecutor and are equal in both constructors, so core equals
     * maximum and KEEP_ALIVE_TIME would only govern threads above the core count, of which there
     * are none.
     */
    protected  int yPoolSize = 2;

    /**
     * Maps request id to its RequesterInfo; a key with a null value is a cancel mark left by
     * cancle for an id whose setup runnable has not run yet. Every access goes through a method or
     * block synchronized on this instance.
     */
    @SuppressLint("UseSparseArrays")
    protected HashMap<Integer, RequesterInfo> yRequesterMap = new HashMap<Integer, RequesterInfo>();
    // ### Judge if the cache needs being deleted by analyzing the HTTP response header.
    protected volatile HttpRequest.HttpResponseHeaderGetter yJudgeCacheExpired = null;
    /**
     * Passed to every request's HttpCallable; only the no-argument constructor sets it, so it
     * stays null for the other constructor.
     */
    protected volatile HttpRequest.HttpHeaderSetter yHeaderSetter = null;

    // ### provides a handler thread, running in the work thread
    // ### perform the work in the sub thread

    protected HandlerThread yHandlerThread    = new HandlerThread("workerHandlerThread",
                                                                   android.os.Process.THREAD_PRIORITY_DISPLAY);
    /**
     * All callbacks run on this thread; the worker thread above only runs the setup runnables
     * posted by request.
     */
    protected HandlerThread yNotifyHandlerThread = new HandlerThread("notifyHandlerTherad",
                                                                      android.os.Process.THREAD_PRIORITY_DISPLAY);

    /**
     * Message layout shared by the three kinds: what selects the callback, obj holds the
     * ContactSeverCallback, arg2 the request id, and arg1 the result code for success or failure.
     */
    protected class NotificationHandler extends  Handler {
        // ### messages defination
        static final int MSG_NOTIFICATION_SUCCEED  = 0x01;
        static final int MSG_NOTIFICATION_FAILED   = 0x02;
        static final int MSG_NOTIFICATION_BEGIN    = 0x03;
        // ### keys
        static final String KKEY_BUNDLE_BYTEARRAY = "byteArray";

        public NotificationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages run one at a time in posting order on the notify looper; the pool thread
            // sends begin before running the transfer and done() sends the result afterwards, so
            // beginRequest comes first for a given id.
            switch (msg.what) {
                case MSG_NOTIFICATION_SUCCEED:
                    {
                        ContactSeverCallback callback = (ContactSeverCallback) msg.obj;
                        byte[] dataArray =  msg.getData().getByteArray(KKEY_BUNDLE_BYTEARRAY);
                        int id = msg.arg2;

                        // On any exception the response text, or a note that it was null, goes to
                        // FileUtils.string2File under the "parseJson_" name; the KERR_PARSEDATA
                        // failure is posted back to this same handler, so requestFailed runs after
                        // the failed requestSucceed returns.
                        try{
                            callback.requestSucceed(id, dataArray);
                        }catch (Exception e){
                            if(dataArray == null) {
                                FileUtils.string2File(callback+"\n"+e+"\ndatayArray = null", "parseJson_");
                            }
                            else{
                                FileUtils.string2File(callback+"\n"+ e+"\n"+new String(dataArray),"parseJson_");
                            }
                            // ### 释放缓存 ###
                            callback.cleanCache();

                            // ### 同时回调错误--解析出错 ####
                            Message errMsg = Message.obtain(this, MSG_NOTIFICATION_FAILED,
                                    ContactSeverCallback.KERR_PARSEDATA, id, callback);
                            errMsg.sendToTarget();
                        }
                        break;
                    }
                case MSG_NOTIFICATION_FAILED:
                    {
                        // arg1 carries a result code from done(), KERR_ADDREQUESTER from request,
                        // or KERR_PARSEDATA from the success case above.
                        int result = msg.arg1;
                        ContactSeverCallback callback = (ContactSeverCallback) msg.obj;
                        int id = msg.arg2;
                        callback.requestFailed(id, result);
                        break;
                    }
                case MSG_NOTIFICATION_BEGIN:
                    {
                        ContactSeverCallback callback = (ContactSeverCallback) msg.obj;
                        int id = msg.arg2;
                        callback.beginRequest(id);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    protected NotificationHandler yNotifyHanler;
    /**
     * Names pool threads "ContactSvr #1", "ContactSvr #2" and so on; the counter is per instance.
     */
    private final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            return new Thread(r, "ContactSvr #" + mCount.getAndIncrement());
        }
    };
    /**
     * Unbounded, so execute never rejects while the pool runs and DiscardOldestPolicy only acts
     * after shutdown, where a rejected task is dropped without an exception.
     */
    private final BlockingQueue<Runnable> sPoolWorkQueue =
        new LinkedBlockingQueue<Runnable>();
    /**
     * Created in each constructor; release and cancle cast it to ThreadPoolExecutor, so it must
     * stay one.
     */
    protected Executor THREAD_POOL_EXECUTOR = null;

    private Handler     yInternalHandler;
    private Looper      yMyLooper;
    private Looper      yNotifyLooper;

    /**
     * Settings are filled in by taskFatory before submission; call creates the HttpRequest on the
     * pool thread, so yHttpRequest is null until the task starts.
     */
    protected static class HttpCallable<Interger> implements Callable<Integer> {
        boolean yCachedInMem = true; // default
        String yResultFilePath = null;
        String yUrl;
        byte[] yBodyDataArray = null;
        HttpRequest.HttpResponseHeaderGetter yJdgCacheExp = null;
        HttpRequest.HttpHeaderSetter yHdSetter = null;
        HttpRequest yHttpRequest;
        long yStartTime;
        long yDownloadedBytes = 0;
        String yUploadFilePath;
        String yUploadFileMediaType;

        /**
         * Raises the pool thread's priority, picks timeouts from the current network type, copies
         * the header hooks and resume offset into the HttpRequest, and returns the request's
         * result code as the task result.
         */
        public Integer call() throws Exception {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            yHttpRequest = new HttpRequest(yCachedInMem, yResultFilePath);
            if(NetworkStatus.getNetworkStatusInstance(GlobalEnvirment.gAppContext).networkType()==NetworkStatus.NETWORKSTATUS_WIFI){
                yHttpRequest.yReadTimeOut = KHTTPTIMEOUT_READING_WIFI;
                yHttpRequest.yConnectTimout  = KHTTPTIMEOUT_CONNECT_WIFI;
            }
            else if(NetworkStatus.getNetworkStatusInstance(GlobalEnvirment.gAppContext).networkType()==NetworkStatus.NETWORKSTATUS_2G){
                yHttpRequest.yReadTimeOut = KHTTPTIMEOUT_READING_2G;
                yHttpRequest.yConnectTimout  = KHTTPTIMEOUT_CONNECT_2G;
            }
            yHttpRequest.yHttpHeaderSetter = yHdSetter;
            yHttpRequest.yHttpResponseHeaderGetter = yJdgCacheExp;
            yHttpRequest.yResuming = yDownloadedBytes;
            yStartTime = System.currentTimeMillis();
            int res = yHttpRequest.request(yUrl, yUploadFilePath, yUploadFileMediaType, yBodyDataArray);
            if(yStartTime != 0)
            {}
            return res;
        }

        /**
         * Cancelling the HttpRequest is the only way a running transfer is stopped, because cancle
         * passes false to FutureTask.cancel and the thread is not interrupted. Before the task
         * starts yHttpRequest is null and only the FutureTask state changes.
         */
        public void cancel(){
            yStartTime = 0;
            if(yHttpRequest != null)
            yHttpRequest.cancel();
        }
    }

    /**
     * Ties a pool run to its request id, adding the begin notification before the work and the
     * result notification in done().
     */
    protected class HttpExcutableTask extends FutureTask<Integer> {
        int yRequestId;
        HttpCallable<Integer> yCallable;

        public HttpExcutableTask(int requesterId, HttpCallable<Integer> callable) {
            super(callable);
            this.yRequestId = requesterId;
            yCallable = callable;
        }

        /**
         * Stops the HttpRequest first, then marks the future cancelled; FutureTask then calls
         * done() on the cancelling thread, which sees isCancelled and sends no callback.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            yCallable.cancel();
            return super.cancel(mayInterruptIfRunning);
        }

        @Override
        public void run() {
            // A null lookup suppresses beginRequest; FutureTask.run itself does nothing if the
            // task was already cancelled.
            RequesterInfo reqeustInfo = getRequestInfo(yRequestId);
            if(reqeustInfo != null) {
                Message msg = Message.obtain(yNotifyHanler, NotificationHandler.MSG_NOTIFICATION_BEGIN, 0, reqeustInfo. yId, reqeustInfo.yCallBack);
                msg.sendToTarget();
            }
            super.run();
        }

        @Override
        protected void done() {
            // Removing the entry first frees the id whether or not a callback follows; a null
            // return means cancle already removed it, and then no message is sent. Example: result
            // 206 counts as success and delivers the buffered bytes, while 404 reaches
            // requestFailed with 404 in arg1.
            RequesterInfo reqeustInfo = removeRequester(yRequestId);
            if (!isCancelled() && reqeustInfo != null) {
                try {
                    // get() does not block because done() runs after completion; an exception
                    // thrown by call arrives as ExecutionException and is only printed, so neither
                    // requestSucceed nor requestFailed is called.
                    Integer result = this.get();
                    if (result == HttpURLConnection.HTTP_OK || result == HttpURLConnection.HTTP_PARTIAL) {
                        Bundle bundle = new Bundle();
                        // The byte array is read on the pool thread and carried to the
                        // notification thread inside the Bundle.
                        bundle.putByteArray(NotificationHandler.KKEY_BUNDLE_BYTEARRAY, yCallable.yHttpRequest.bufferedCached());
                        Message msg = Message.obtain(yNotifyHanler, NotificationHandler.MSG_NOTIFICATION_SUCCEED,
                                result, reqeustInfo.yId, reqeustInfo.yCallBack);
                        msg.setData(bundle);
                        msg.sendToTarget();
                    } else {
                        Message msg = Message.obtain(yNotifyHanler, NotificationHandler.MSG_NOTIFICATION_FAILED,
                                result, reqeustInfo.yId, reqeustInfo.yCallBack);
                        msg.sendToTarget();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e){
                    e.printStackTrace();
                }
            }
            else{
                removeRequester(yRequestId);
            }
        }
    }

    // ### methods

    public void release() {
        // Quitting a looper drops its pending messages; shutdown still lets queued tasks run, but
        // their later notifications target the quit notify looper and are not delivered.
        yMyLooper.quit();
        yNotifyLooper.quit();
        ((ThreadPoolExecutor)THREAD_POOL_EXECUTOR).shutdown();
    }

    private static void setCookie(String cookie) {
        gCookie = cookie;
    }

    /**
     * maxParrallelTask sets both pool sizes and must be at least 1, or ThreadPoolExecutor throws
     * IllegalArgumentException. No header setter is installed, and httpHeadGetter is used only for
     * requests made with readCache true.
     */
    public ContactServer(int maxParrallelTask, HttpRequest.HttpResponseHeaderGetter httpHeadGetter) {
        this.yJudgeCacheExpired = httpHeadGetter;
        this.yMaxParrallelTask = maxParrallelTask;
        this.yPoolSize = maxParrallelTask;
        // getLooper blocks until the started thread has prepared its looper, so each start must
        // precede its getLooper call.
        yHandlerThread.start();
        yMyLooper      = yHandlerThread.getLooper();
        yInternalHandler   = new Handler(yMyLooper);
        yNotifyHandlerThread.start();
        yNotifyLooper    = yNotifyHandlerThread.getLooper();
        yNotifyHanler    = new NotificationHandler(yNotifyLooper);
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(yPoolSize, yMaxParrallelTask,
                             KEEP_ALIVE_TIME, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory,
                             new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Uses two pool threads and installs cookie handling: the getter stores any non-empty
     * Set-Cookie in gCookie and returns true on both the HttpURLConnection and the OkHttp path,
     * and the setter sends gCookie back as a Cookie header.
     */
    public ContactServer() {
        yJudgeCacheExpired = new HttpRequest.HttpResponseHeaderGetter() {
            public boolean needGetBodydata(URL url, HttpURLConnection conn, String filePath) {
                String cookie = conn.getHeaderField("Set-Cookie");

                if((cookie!=null) && (cookie.length() > 0)){
                    setCookie(cookie);
                }
                return true;
            }

            public boolean needGetBodydata(Response resp, String url, String filePath) {
                String key = "Set-Cookie";
                String cookie = resp.header(key);

                if((cookie!=null) && (cookie.length() > 0)){
                    setCookie(cookie);
                }
                return true;
            }
        };

        yHeaderSetter = new HttpRequest.HttpHeaderSetter() {
            public synchronized void setHttpHeader(URL url, HttpURLConnection conn) {
                // Only the HttpURLConnection path adds Connection: close; the OkHttp builder path
                // sets just the cookie.
                conn.setRequestProperty("Connection", "close");
                if((gCookie!=null) && (gCookie.length() > 0)){
                    conn.setRequestProperty("Cookie", gCookie);
                }
            }
            
            public synchronized void setHttpHeader(String url, Request.Builder requestBuilder){
                if((gCookie!=null) && (gCookie.length() > 0)){
                    requestBuilder.addHeader("Cookie", gCookie);
                }
            }
        };

        yHandlerThread.start();
        yMyLooper      = yHandlerThread.getLooper();
        yInternalHandler   = new Handler(yMyLooper);
        yNotifyHandlerThread.start();
        yNotifyLooper    = yNotifyHandlerThread.getLooper();
        yNotifyHanler    = new NotificationHandler(yNotifyLooper);
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(yPoolSize, yMaxParrallelTask,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Reads the counter without advancing it, so it matches the id the next request call returns
     * only if no other request runs first; it gives 0 when the counter sits at Integer.MAX_VALUE.
     */
    public static final int nextRequestId(){
        return KIDSEEK == Integer.MAX_VALUE? 0: (KIDSEEK + 1);
    }

    // ### 请求驱动
    // ### 由于没有进行判断是否是一样的请求，所以调用者在调一个新的请求时，可以取消掉先前的请求。

    public int request(String url, ContactSeverCallback requestCallBack){
        return request(url, null, null, requestCallBack, true, true, 0, null, null);
    }

    public int request(String url, ContactSeverCallback requestCallBack, boolean cacheable){
        return request(url, null, null, requestCallBack, cacheable, true, 0, null, null);
    }

    public int request(String url, byte[] bodyDataArray, ContactSeverCallback requestCallBack){
        return request(url, null, bodyDataArray, requestCallBack, true, true, 0, null, null);
    }

    public int request(String url, byte[] bodyDataArray, ContactSeverCallback requestCallBack, boolean cacheable){
        return request(url, null, bodyDataArray, requestCallBack, cacheable, true, 0, null, null);
    }

    /**
     * Download-to-file form: readCache and cachedInRam are both false, so no cache-judging getter
     * or generated cache path is used; the result goes to resultPath and resumingFrom becomes
     * HttpRequest.yResuming.
     */
    public int request(String url, String resultPath, long resumingFrom, ContactSeverCallback requestCallBack){
        return request(url, resultPath, null, requestCallBack, false, false, resumingFrom, null, null);
    }

    public int request(String url, byte[] bodyDataArray, ContactSeverCallback requestCallback, String updateLoadFilePath, String updateLoadFilMediaType ){
        return request(url, null, bodyDataArray, requestCallback, true, true, 0, updateLoadFilePath, updateLoadFilMediaType);
    }

    public int request(String url, byte[] bodyDataArray, ContactSeverCallback  requestCallBack,  boolean cacheable, String updateLoadFilePath, String updateLoadFilMediaType){
        return request(url, null, bodyDataArray, requestCallBack, cacheable, true, 0, updateLoadFilePath, updateLoadFilMediaType);
    }

    /**
     * Returns the id at once, before any task exists; setup runs later on the worker thread.
     * readCache selects yJudgeCacheExpired and, when resultPath is null, a cache file name
     * FileUtils derives from the URL; otherwise the getter is null and resultPath is used as
     * given.
     */
    public int request(String url, String resultPath, byte[] bodyDataArray, ContactSeverCallback requestCallBack, boolean readCache, boolean cachedInRam, long resumingFrom, String updateLoadFilePath, String updateLoadFilMediaType){
        final String resultPath_m = resultPath;
        final boolean readCache_m = readCache;
        final String url_m = url;

        // The counter wraps: with KIDSEEK at Integer.MAX_VALUE - 1, this call returns
        // Integer.MAX_VALUE and resets KIDSEEK to 0, so the next id is 1.
        final int id = KIDSEEK + 1;
        KIDSEEK = id;
        if (KIDSEEK == Integer.MAX_VALUE) {
            KIDSEEK = 0;
        }
        final byte[] bodyData_m = bodyDataArray;
        final ContactSeverCallback callBack_m = requestCallBack;
        final boolean saveInmem = cachedInRam;
        final long downloadedBytes = resumingFrom;
        final String updateLoadFilePath_m = updateLoadFilePath;
        final String updateLoadFilMediaType_m = updateLoadFilMediaType;

        yInternalHandler.post(new Runnable() {
            
            public void run() {
                // The check and the add below hold the lock cancle() takes, so its mark cannot
                // fall between them.
                synchronized (ContactServer.this) {
                    // ### an entry already present means the request was cancelled before it started
                    if(containsKey(id)){
                        // Dropping the mark leaves no entry for the id; no task is built and the
                        // callback receives nothing.
                        removeRequester(id);
                    }
                    else{
                        HttpRequest.HttpResponseHeaderGetter judgeExpired = null;
                        String fResultPath = resultPath_m;
                        if(readCache_m) {
                            judgeExpired = yJudgeCacheExpired;
                            if(fResultPath == null){
                                fResultPath = FileUtils.getCacheFileName(url_m);
                            }
                        }
                        HttpExcutableTask taskExcurtorable = taskFatory(id, saveInmem, fResultPath, url_m, bodyData_m, yHeaderSetter, judgeExpired, downloadedBytes, updateLoadFilePath_m, updateLoadFilMediaType_m);
                        RequesterInfo requestInfo = new RequesterInfo();
                        requestInfo.yId = id;
                        requestInfo.yUlr = url_m;
                        requestInfo.yBodyDataArray = bodyData_m;
                        requestInfo.yExcutalbleTask = taskExcurtorable;
                        requestInfo.yCallBack = callBack_m;
                        requestInfo.yDownloadedBytes = downloadedBytes;

                        // ### Returns: the previous value associated with requesterId, 
                        // ### or null if there was no mapping for requesterId.
                        // ###  It is not supposed to retrurn a previous value.

                        RequesterInfo requester = addRequester(requestInfo.yId, requestInfo);
                        // Executing while still holding the lock means cancle sees either the mark
                        // case or a submitted task it can cancel, never an entry without a queued
                        // task.
                        if(requester == null){
                            THREAD_POOL_EXECUTOR.execute(taskExcurtorable);
                        }
                        else{
                            // ### logical error, inner control error.
                            Message msg = Message.obtain(yNotifyHanler,
                                    NotificationHandler.MSG_NOTIFICATION_FAILED, KERR_ADDREQUESTER, id, callBack_m);
                            msg.sendToTarget();
                        }
                    }
                }
            }
        });
        return id;
    }

    /**
     * A live entry has its task cancelled, taken off the pool queue if not yet started, and
     * dropped from the map; an existing null mark is left as is; an unknown id gets a null mark so
     * the pending setup runnable skips it.
     */
    public void cancle(int id){
        synchronized(this){
            if(yRequesterMap.containsKey(id)){
                RequesterInfo requestInfo = yRequesterMap.get(id);
                if((requestInfo != null) && (requestInfo.yExcutalbleTask != null)){
                    requestInfo.yExcutalbleTask.cancel(false);
                    ((ThreadPoolExecutor)THREAD_POOL_EXECUTOR).remove(requestInfo.yExcutalbleTask);
                    yRequesterMap.remove(id);
                }
            }
            else{
                yRequesterMap.put(id, null); // ### used as a mark for canceling
            }
        }
    }

    // ### thread safe method
    // ### @param requesterId
    // ### @param requestInfo
    // ### Returns: the previous value associated with requesterId, 
    // ###         or null if there was no mapping for requesterId.
    protected synchronized RequesterInfo addRequester(Integer requesterId, RequesterInfo requestInfo) {
        return yRequesterMap.put(requesterId, requestInfo);
    }

    protected synchronized RequesterInfo removeRequester(Integer requesterId) {
        return  yRequesterMap.remove(requesterId);
    }

    /**
     * 判断reqesterid对应的请求是否在队列中
     */
    protected synchronized boolean containsKey(Integer requesterId) {
        return  yRequesterMap.containsKey(requesterId);
    }

    protected synchronized RequesterInfo getRequestInfo(Integer requesterId) {
        return yRequesterMap.get(requesterId);
    }

    /**
     * Copies every setting onto a new HttpCallable and wraps it; request calls it on the worker
     * thread while holding the instance lock.
     */
    protected HttpExcutableTask taskFatory(int requestId, boolean cachedInMem, String resultPath, String url, byte[] bodyDataArray, HttpRequest.HttpHeaderSetter headSetter, HttpRequest.HttpResponseHeaderGetter judgedExpired, long downloadedBytes, String uploadFilePath, String uploadFileMediaType){
        HttpCallable<Integer> httpCallable = new HttpCallable<Integer>();
        httpCallable.yCachedInMem    = cachedInMem;
        httpCallable.yResultFilePath = resultPath;
        httpCallable.yUrl = url;
        httpCallable.yBodyDataArray = bodyDataArray;
        httpCallable.yHdSetter = headSetter;
        httpCallable.yJdgCacheExp = judgedExpired;
        httpCallable.yDownloadedBytes = downloadedBytes;
        httpCallable.yUploadFilePath = uploadFilePath;
        httpCallable.yUploadFileMediaType = uploadFileMediaType;
        HttpExcutableTask task = new HttpExcutableTask(requestId, httpCallable);

        return task;
    }
};
