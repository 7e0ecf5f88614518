/*
 * Runs one server request per protocol object and reports its outcome to listeners. A caller
 * starts it with queryData/queryServerData (which can read a cached file first), freshServerData
 * or freshServerDataNotReadingCache, and ContactServer answers through
 * requestSucceed/requestFailed for the awaited request id. Subclasses supply url() and,
 * optionally, dataArray(), and they parse the reply into yResultData before the base judges it
 * with succeed(). yRequestDataType picks which listener family is fired and is reset to NONE after
 * each notifySuceed/notifyFailed. Deferred steps go through AsynchronousHandler, which calls run()
 * with a job constant that dispatches to cache reading, querying or listener notification.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.oblarix.loginlib.network.ContactServer;
import com.oblarix.loginlib.protocoldata.ResultProtocolDataBase;
import com.oblarix.loginlib.utils.AsynchronousHandler;
import com.oblarix.loginlib.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 协议基类
 */
public abstract class ProtocolBase implements
		ContactServer.ContactSeverCallback, AsynchronousHandler.AsynchroCallback
{
	/**
	 * Job codes posted to AsynchronousHandler and dispatched in run(), one private handler per
	 * code.
	 */
	public final static int KASY_JOB_READINGCACHE=0x1;//读取本地cache数据
	public final static int KASY_JOB_QUERYSERVERDATA=0x2;// 访问服务器
	public final static int KASY_JOB_NOTIFYSUCEED_CACHE=0x3;//通知读缓存数据成功
	public final static int KASY_JOB_NOTIFYSUCEED_QUERY=0x4;//通知查服务器数据成功
	public final static int KASY_JOB_NOTIFYSUCEED_FRESH=0x5;//通知刷新服务器数据成功
	public final static int KASY_JOB_NOTIFYFAILED_CACHE=0x6;
	public final static int KASY_JOB_NOTIFYFAILED_QUERY=0x7;
	public final static int KASY_JOB_NOTIFYFAILED_FRESH=0x8;

	public final static int KPROTOCOL_ERR_QUERYING=-1001; //有正在等待返回的同类型请求异常
	public final static int KPROTOCOL_ERR__QUERYED=-1002;
	/**
	 * Values of yPtotocolStatus: QUERYING when a request goes out, QUERYSUCCEED or QUERYFAILED
	 * when the awaited reply is judged, CANCEL after cancel().
	 */
	public final static int KPROTOCOL_STATUS_NONE=0x0;
	public final static int KPROTOCOL_STATUS_QUERYING=0x1;
	public final static int KPROTOCOL_STATUS_QUERYSUCCEED=0x2;
	public final static int KPROTOCOL_STATUS_QUERYFAILED=0x3;
	public final static int KPROTOCOL_STATUS_CANCEL= 0x4;
	
	/**
	 * Values of yRequestDataType, which choose the cache, query or fresh listener methods; failed
	 * requests are retried only while the type is QUERY or FRESH.
	 */
	protected final static int KPROTOCO_REQUESTDATATYPE_NONE=0x0;//初始状态
	protected final static int KPROTOCO_REQUESTDATATYPE_QUERY=0x1;//只是在请求服务器数据的状态
	public final static int KPROTOCO_REQUESTDATATYPE_FRESH=0x2;//提交协议参数，刷新数据
	protected final static int KPROTOCO_REQUESTDATATYPE_CACHE=0x3;//协议发出后读缓存的状态
	/**
	 * Id held before the first request and after cancel().
	 */
	protected final static int KREQUESTID_NULL=-1;

	/**
	 * With 2 retries and the post-decrement check in requestFailed, a request is tried at most
	 * three times, and each resend waits KPROTOCOL_RETRYDELAYTIME milliseconds.
	 */
	private final static int KPROTOCOL_RETRYTIMES=2;
	private final static int KPROTOCOL_RETRYDELAYTIME=1000;
	
	/**
	 * Each method receives the protocol itself, so one listener can serve several protocols and
	 * read queryResult() from the one that fired.
	 */
	public interface ProtocolCallBack
	{
		void cacheSucceed(ProtocolBase protocol);
		void queryServerDataSucceed(ProtocolBase protocol);
		void freshServerDataSucceed(ProtocolBase protocol);
		void cacheFailed(ProtocolBase protocol,int err);
		void queryServerDataFailed(ProtocolBase protocol,int err);
		void freshServerDataFailed(ProtocolBase protocol,int err);
	}
	/**
	 * Listeners live in a HashSet, so adding the same listener twice registers it once.
	 */
	public void enqueueListener(ProtocolCallBack listener)
	{
		yProtocalCallbacks.add(listener);
	}
	public void dequeueListener(ProtocolCallBack listener)
	{
		yProtocalCallbacks.remove(listener);
	}
	
	public final int protocolStatus()
	{
		return yPtotocolStatus;
	}
	public final int requestDataType()
	{
		return yRequestDataType;
	}
	/**
	 * Remaining retries for the current request, reset when a query or fresh starts and
	 * decremented in requestFailed.
	 */
	private int yRetryTime;
	protected HashSet<ProtocolCallBack> yProtocalCallbacks=new HashSet<ProtocolCallBack>();
	/**
	 * Static, so every protocol instance sends through one ContactServer.
	 */
	protected static ContactServer yContactServer=new ContactServer();
	/**
	 * Parsed reply set by subclasses before the base requestSucceed runs; a null value is judged
	 * as failure.
	 */
	protected ResultProtocolDataBase yResultData=null;
	/**
	 * Set on every accepted reply, parsed or not, and read by lastQueryUrl and queryDefferentUrl.
	 */
	protected String yLastUrl=null;
	/**
	 * Replies whose id differs from this are ignored by requestSucceed and requestFailed.
	 */
	protected int yRequestId=KREQUESTID_NULL;
	protected int yPtotocolStatus=KPROTOCOL_STATUS_NONE;
	protected int yRequestDataType=KPROTOCO_REQUESTDATATYPE_NONE;

	@Override
	public void beginRequest(int requestId) {
	}

	@Override
	public void requestSucceed(int requestId, byte[] data) {
		if(yRequestId==requestId){
			// Recorded before the result is judged, so it updates on both success and failure.
			yLastUrl=url();
			// A null result, left so by a subclass that did not parse, or one whose succeed() is
			// false is reported as failure with code -1.
			if(null!=yResultData&&yResultData.succeed()){
				yPtotocolStatus=KPROTOCOL_STATUS_QUERYSUCCEED;
				notifySuceed();
			}
			else{
				yPtotocolStatus=KPROTOCOL_STATUS_QUERYFAILED;
				notifyFailed(-1);
			}
		}
	}

	@Override
	public void requestFailed(int requestId, int errorCode) {
		if (yRequestId == requestId) {
			Log.e("", "the url = " + url());
			// Example with yRetryTime 2: first failure sees 2>0 and retries (now 1), second sees
			// 1>0 and retries (now 0), third sees 0>0 and reports failure. A CACHE failure is
			// reported at once.
			if ((KPROTOCO_REQUESTDATATYPE_QUERY == yRequestDataType || KPROTOCO_REQUESTDATATYPE_FRESH == yRequestDataType)
					&& (yRetryTime--) > 0) {
				retrySeverData();
			} else {
				yPtotocolStatus = KPROTOCOL_STATUS_QUERYFAILED;
				notifyFailed(errorCode);
			}
		}
	}

	@Override
	public void cleanCache() {
		// Removes the same file that doReadCache reads for the current url().
		String strFileName=FileUtils.getCacheFileName(url());
		FileUtils.deleteFile(strFileName);
	}
	/**
	 * Callback for posted jobs; arg1 carries the error code for the failure jobs, and unknown
	 * kinds are ignored.
	 */
	@Override  public void run(int kind,int arg1,int arg2,Object param)
	{
		switch (kind)
		{
			case KASY_JOB_READINGCACHE:{
				doReadCache();
				break;
			}
			case KASY_JOB_QUERYSERVERDATA:{
				queryProtocoldata();
				break;
			}
			case KASY_JOB_NOTIFYSUCEED_CACHE:{
				doNotifySuceedCACHE();
				break;
			}
			case KASY_JOB_NOTIFYSUCEED_QUERY:{
				doNotifySuceedQuery();
				break;
			}
			case KASY_JOB_NOTIFYSUCEED_FRESH:{
				doNotifySuceedFresh();
				break;
			}
			case KASY_JOB_NOTIFYFAILED_CACHE:{
				doNotifyFailedCache(arg1);
				break;
			}
			case KASY_JOB_NOTIFYFAILED_QUERY:{
				doNotifyFailedQuery(arg1);
				break;
			}
			case KASY_JOB_NOTIFYFAILED_FRESH:{
				doNotifyFailedFresh(arg1);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Reads the cache file for url() in 4096-byte chunks and reports it through requestSucceed or
	 * requestFailed while the type is CACHE, so no retry happens and the cache listeners fire.
	 */
	private void doReadCache()
	{
		byte[] rByte=null;
		String fName = FileUtils.getCacheFileName(url());
		if (FileUtils.fileExist(fName))
		{
			int rLen;
			final int KReadingBufLen=0x1000;
			byte[] rReadingBuf=new byte[KReadingBufLen];
			try{
				FileInputStream cacheIn= new FileInputStream(fName);
				ByteArrayOutputStream byteArray=new ByteArrayOutputStream(KReadingBufLen * 2);
				// The loop stops when read returns -1 at end of file, or 0.
				while ((rLen = cacheIn.read(rReadingBuf)) > 0)
				{
					byteArray.write(rReadingBuf, 0, rLen);
				}
				byteArray.flush();
				// An empty file is deleted and leaves rByte null, so the cache read fails.
				if (byteArray.size() > 0)
				{
					rByte = byteArray.toByteArray();
				} else
				{
					FileUtils.deleteFile(fName);
				}
				String cacheText= rByte == null ? "" : new String(rByte);
				// Content that fails JSON validation is discarded and its file deleted, so it is
				// reported as a cache failure instead of reaching the subclass parser.
				if(FileUtils.jsonStringValidate(cacheText))
				{
				}
				else{
					rByte=null;
					FileUtils.deleteFile(fName);
				}
				cacheIn.close();
			}
			catch (Exception e){
			}
			// Passing yRequestId lets this local result pass the id checks as if it were the
			// awaited reply.
			if(null==rByte){
				requestFailed(yRequestId,-1);
			}
			else
			{
				requestSucceed(yRequestId,rByte);
			}
		}
		else{
			requestFailed(yRequestId,-1);
		}
		// Scheduled in every branch, so a cache read is always followed by a server query, which
		// sets the type back to QUERY.
		AsynchronousHandler.doMainThreadAsynchronousJob(this,KASY_JOB_QUERYSERVERDATA);
	}
	private void readingCache()
	{
		// Set before the job is posted, so the cache result is routed to cacheSucceed/cacheFailed.
		yRequestDataType=KPROTOCO_REQUESTDATATYPE_CACHE;
		AsynchronousHandler.doMainThreadAsynchronousJob(this, KASY_JOB_READINGCACHE);
	}
	/**
	 * Sends url() with the subclass body and marks the protocol QUERYING; it also runs as the
	 * follow-up job after a cache read.
	 */
	private void queryProtocoldata()
    {
		yRequestDataType=KPROTOCO_REQUESTDATATYPE_QUERY;
		yPtotocolStatus=KPROTOCOL_STATUS_QUERYING;
		// The awaited id is set before the request goes out, as its reply may come back before
		// request() returns.
		yRequestId=ContactServer.nextRequestId();
		yRequestId=yContactServer.request(url(), dataArray(), this);
	}
	public void queryServerData()
    {
        queryData(true);
    }

	public void queryServerDataNoCache()
	{
		queryData(false);
	}

	/**
	 * Both paths reset the retry budget. With readFirst, listeners get a cache callback first and
	 * a query callback later.
	 */
	public void queryData(boolean readFirst)
	{
		yRetryTime = KPROTOCOL_RETRYTIMES;
		yRequestDataType=KPROTOCO_REQUESTDATATYPE_QUERY;
		if(readFirst) readingCache(); else queryProtocoldata();
	}
	/**
	 * Resends on the main-thread handler after the delay with a new request id. yRequestDataType
	 * is left unchanged, so the outcome still reaches the query or fresh listeners.
	 */
	private void retrySeverData()
	{
		Runnable rQueryData = new Runnable() {
			@Override
            public void run() {
                // cancel() while the retry waits ends it too.
                if (KPROTOCOL_STATUS_CANCEL == yPtotocolStatus) {
                    return;
                }
                yPtotocolStatus=KPROTOCOL_STATUS_QUERYING;
                yRequestId=ContactServer.nextRequestId();
                yRequestId=yContactServer.request(url(), dataArray(), ProtocolBase.this);
            }
        };

		 AsynchronousHandler.handlerMainThread().postDelayed(rQueryData, KPROTOCOL_RETRYDELAYTIME);

	}
	/**
	 * Goes straight to the server with type FRESH, so results go to the fresh listeners.
	 */
	public void freshServerData()
	{
		yRetryTime = KPROTOCOL_RETRYTIMES;
		yRequestDataType=KPROTOCO_REQUESTDATATYPE_FRESH;
		yPtotocolStatus=KPROTOCOL_STATUS_QUERYING;
		yRequestId=ContactServer.nextRequestId();
		yRequestId=yContactServer.request(url(), dataArray(), this);
	}
	/**
	 * Like freshServerData, but passes false as an extra argument to request().
	 */
	public void freshServerDataNotReadingCache()
	{
		yRetryTime = KPROTOCOL_RETRYTIMES;
		yRequestDataType=KPROTOCO_REQUESTDATATYPE_FRESH;
		yPtotocolStatus=KPROTOCOL_STATUS_QUERYING;
		yRequestId=ContactServer.nextRequestId();
		yRequestId=yContactServer.request(url(), dataArray(), this, false);
	}
	/**
	 * Drops the awaited id, so any late reply fails the id checks in requestSucceed and
	 * requestFailed.
	 */
	public void cancel()
    {
		yContactServer.cancle(yRequestId);
		yRequestId=KREQUESTID_NULL;
        yPtotocolStatus = KPROTOCOL_STATUS_CANCEL;
    }
	public final String lastQueryUrl()
	{
		return yLastUrl;
	}
	/**
	 * True when no reply has arrived yet or when url() differs from the URL of the last reply;
	 * compareTo returns 0 only for equal strings.
	 */
	public boolean queryDefferentUrl() {
		return null==yLastUrl||yLastUrl.compareTo(url())!=0;
	}
	private void doNotifySuceedCACHE()
	{
		if(yProtocalCallbacks.size()>0){
			// Iterates over a copy, so a listener can add or remove listeners during its callback
			// without breaking the loop.
			Iterator<ProtocolCallBack> listenerIterator = new HashSet<ProtocolCallBack>(yProtocalCallbacks).iterator();
				while (listenerIterator.hasNext()) {
					listenerIterator.next().cacheSucceed(this);
				}
			}
	}
	private void doNotifySuceedQuery()
	{
		if(yProtocalCallbacks.size()>0){
			Iterator<ProtocolCallBack> listenerIterator = new HashSet<ProtocolCallBack>(yProtocalCallbacks).iterator();
				while (listenerIterator.hasNext()) {
					listenerIterator.next().queryServerDataSucceed(this);
				}
		}
	}
	private void doNotifySuceedFresh()
	{
		if(yProtocalCallbacks.size()>0){
			Iterator<ProtocolCallBack> listenerIterator = new HashSet<ProtocolCallBack>(yProtocalCallbacks).iterator();
				while (listenerIterator.hasNext()) {
					listenerIterator.next().freshServerDataSucceed(this);
				}
		}
	}
	/**
	 * Queues the success job for the current type on the user thread, then clears the type. A
	 * result that arrives while the type is NONE notifies no listener.
	 */
	protected void notifySuceed()
	{
		 switch (yRequestDataType){
		 	case KPROTOCO_REQUESTDATATYPE_QUERY:{
				AsynchronousHandler.doUserThreadAsynchronousJob(this, KASY_JOB_NOTIFYSUCEED_QUERY);
				break;
			}
			case KPROTOCO_REQUESTDATATYPE_FRESH:{
				AsynchronousHandler.doUserThreadAsynchronousJob(this, KASY_JOB_NOTIFYSUCEED_FRESH);
				break;
			}
			case KPROTOCO_REQUESTDATATYPE_CACHE:{
				AsynchronousHandler.doUserThreadAsynchronousJob(this, KASY_JOB_NOTIFYSUCEED_CACHE);
				break;
			}
			case KPROTOCO_REQUESTDATATYPE_NONE:
			default:
			break;
		}
		yRequestDataType=KPROTOCO_REQUESTDATATYPE_NONE;
	}
	private void doNotifyFailedCache(int err)
	{
		if(yProtocalCallbacks.size()>0){
			Iterator<ProtocolCallBack> listenerIterator = new HashSet<ProtocolCallBack>(yProtocalCallbacks).iterator();
				while (listenerIterator.hasNext()) {
					listenerIterator.next().cacheFailed(this,err);
				}
		}
	}
	private void doNotifyFailedQuery(int err)
	{
		if(yProtocalCallbacks.size()>0){
			Iterator<ProtocolCallBack> listenerIterator = new HashSet<ProtocolCallBack>(yProtocalCallbacks).iterator();
				while (listenerIterator.hasNext()) {
					listenerIterator.next().queryServerDataFailed(this,err);
				}
		}
	}
	private void doNotifyFailedFresh(int err)
	{
		if(yProtocalCallbacks.size()>0){
			Iterator<ProtocolCallBack> listenerIterator = new HashSet<ProtocolCallBack>(yProtocalCallbacks).iterator();
			while (listenerIterator.hasNext()) {
				listenerIterator.next().freshServerDataFailed(this, err);
			}
		}
	}
	/**
	 * Same routing for failures, but queued on the main thread with err as arg1, which run()
	 * forwards.
	 */
	protected void notifyFailed(int err)
	{
		switch (yRequestDataType)
		{
			case KPROTOCO_REQUESTDATATYPE_QUERY:
			{
				AsynchronousHandler.doMainThreadAsynchronousJob(this, KASY_JOB_NOTIFYFAILED_QUERY,err);
				break;
			}
			case KPROTOCO_REQUESTDATATYPE_FRESH:
			{
				AsynchronousHandler.doMainThreadAsynchronousJob(this, KASY_JOB_NOTIFYFAILED_FRESH,err);
				break;
			}
			case KPROTOCO_REQUESTDATATYPE_CACHE:{
				AsynchronousHandler.doMainThreadAsynchronousJob(this, KASY_JOB_NOTIFYFAILED_CACHE,err);
				break;
			}
			case KPROTOCO_REQUESTDATATYPE_NONE:
			default:
				break;
		}
		yRequestDataType=KPROTOCO_REQUESTDATATYPE_NONE;
	}
	/**
	 * Lets subclasses fire cache callbacks directly, whatever yRequestDataType is; the failure
	 * form passes code -1.
	 */
	protected void notifyCachedSucceed()
	{
		AsynchronousHandler.doMainThreadAsynchronousJob(this,KASY_JOB_NOTIFYSUCEED_CACHE);
	}
	protected void notifyCachedfailed()
	{
		AsynchronousHandler.doMainThreadAsynchronousJob(this,KASY_JOB_NOTIFYFAILED_CACHE,-1);
	}
	/**
	 * The last parsed reply. Nothing here clears it when a new request starts.
	 */
	public ResultProtocolDataBase queryResult()
	{
		return yResultData;
	}
	/**
	 * The endpoint for this protocol; it also names the cache file and is compared by
	 * queryDefferentUrl.
	 */
	protected abstract String url();
	/**
	 * The default request body is null; subclasses with parameters override it.
	 */
	protected byte[] dataArray()
	{
		return null;
	}
}
