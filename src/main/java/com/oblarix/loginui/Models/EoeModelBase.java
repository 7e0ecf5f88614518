/*
 * Base for data models that take protocol events and relay them to registered ModelCallback
 * listeners on the main thread. Query and refresh results are turned into an index by
 * protocolIndex and posted as an asynchronous job. The run method then decodes that job and
 * notifies a copy of the listener set. Cache events are ignored.
 */
package com.oblarix.loginui.Models;

import android.os.Handler;

import com.oblarix.loginlib.Protocols.ProtocolBase;
import com.oblarix.loginlib.utils.AsynchronousHandler;

import java.util.HashSet;
import java.util.Iterator;

// 对查询数据进行集中处理。
public class EoeModelBase implements AsynchronousHandler.AsynchroCallback,ProtocolBase.ProtocolCallBack{
	/**
	 * Being a HashSet, a listener registered twice is held once and notified once per event.
	 */
	protected HashSet<ModelCallback> yModelCallbacks = new HashSet<EoeModelBase.ModelCallback>();
	protected Handler yDelayPerforme = AsynchronousHandler.handlerMainThread();
	
	public void registeListener(ModelCallback callback){
		yModelCallbacks.add(callback);
	}
	
	public void unregistListener(ModelCallback callback){
		yModelCallbacks.remove(callback);
	}
	
	/**
	 * After this the set is null; the notify paths check for null, so later events reach no one.
	 */
	public void unregistAllListener(){
		yModelCallbacks.clear();
		yModelCallbacks = null;
	}

	/**
	 * 清空环境数据，比如订单，支付等。
	 */
	public void clearEnvirment(){}
	/**
	 * 查询某个protocol，在Model中的序号。
	 */
	public int protocolIndex(ProtocolBase protocol){
		// By default every protocol maps to index 0.
		return 0;
	}
	
	private void processData(ProtocolBase protocol) {
	}

	// Asynchronous job enum.
	private static final int KASY_JOB_NOTIFYSUCCEED = 1;
	private static final int KASY_JOB_NOTIFYFAILED = 2;
	
	@Override
	public void run(int what, int arg1, int arg2, Object obj) {
		// Success jobs carry the cache flag as 1 or 0 in arg2. Failure jobs carry the result code
		// in arg2 and the cache flag as a boxed Integer in obj, and a null obj is dropped.
		switch (what) {
		case KASY_JOB_NOTIFYSUCCEED:
			doNotifySucceed(arg1, arg2 == 1);
			break;
		case KASY_JOB_NOTIFYFAILED:
			if(obj != null)
				doNotifyFailed(arg1, arg2, ((Integer)obj).intValue() == 1);
			break;
		default:
			break;
		}
	}
	
	private void doNotifySucceed(int forwhat, boolean cache){
		if(yModelCallbacks != null && yModelCallbacks.size()>0){
			@SuppressWarnings("unchecked")
			HashSet<ModelCallback> notifyHashSet = (HashSet<ModelCallback>) yModelCallbacks.clone();
			Iterator<ModelCallback> iterator = notifyHashSet.iterator();  
	        while(iterator.hasNext()){  
	        	ModelCallback callback = iterator.next();
	        	callback.querySucceed(forwhat, cache);
	        }  
		}
	}
	
	protected void notifySuceed(int forwhat, boolean cache){
		// For example, notifySuceed(3, true) posts job 1 with arg1 3 and arg2 1, and run turns
		// that into doNotifySucceed(3, true).
		AsynchronousHandler.doMainThreadAsynchronousJob(this, KASY_JOB_NOTIFYSUCCEED, forwhat, cache ? 1 : 0);
	}
	
	
	private void doNotifyFailed(int forwhat, int result, boolean cache){
		if(yModelCallbacks != null && yModelCallbacks.size()>0){
			@SuppressWarnings("unchecked")
			HashSet<ModelCallback> notifyHashSet = (HashSet<ModelCallback>) yModelCallbacks.clone();
			Iterator<ModelCallback> iterator = notifyHashSet.iterator();  
	        while(iterator.hasNext()){  
	        	ModelCallback callback = iterator.next();
	        	callback.queryFalied(forwhat, result, cache);
	        }  
		}
    }
	
	protected void notifyFailed(int forwhat, int result, boolean cache){
		AsynchronousHandler.doMainThreadAsynchronousJob(this, KASY_JOB_NOTIFYFAILED, forwhat, result, Integer.valueOf(cache ? 1 : 0));
	}


	@Override
	public void queryServerDataSucceed(ProtocolBase protocol) {
		processData(protocol);
		notifySuceed(protocolIndex(protocol), false);
	}

	@Override
	public void queryServerDataFailed(ProtocolBase protocol, int result) {
		notifyFailed(protocolIndex(protocol), result, false);
	}

	@Override
	public void freshServerDataSucceed(ProtocolBase protocol) {
		processData(protocol);
		// Refresh results are reported exactly like query results, with the cache flag false.
		notifySuceed(protocolIndex(protocol), false);
	}

	@Override
	public void freshServerDataFailed(ProtocolBase protocol, int result) {
		notifyFailed(protocolIndex(protocol), result, false);
	}

	@Override
	public void cacheSucceed(ProtocolBase protocol) {
	}

	@Override
	public void cacheFailed(ProtocolBase protocol, int res) {
	}
	
	public interface ModelCallback{
		public void querySucceed(int forwhat, boolean cache);
		public void queryFalied(int forwhat, int result, boolean cache);
	}
}
