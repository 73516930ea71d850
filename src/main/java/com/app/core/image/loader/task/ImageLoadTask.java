/*
 * Turns an image source into ImageData and reports the outcome to this task's listeners. A
 * non-empty string is fetched over HTTP, and the fetched string goes to an ImageWorker along with
 * the request; ImageData goes to a worker directly. Worker events come back through onEvent, which
 * stores the result, unsubscribes and dispatches "complete". A network failure keeps its cause in
 * error and dispatches "failed".
 */
package com.app.core.image.loader.task;

import android.os.Handler;
import android.os.Message;

import com.app.core.config.Configuration;
import com.app.core.image.loader.model.ImageData;
import com.app.core.image.loader.model.ImageRequest;
import com.app.core.util.ImageLoader;
import com.app.core.util.TextUtil;
import com.app.core.util.event.Event;
import com.app.core.util.event.EventDispatcher;
import com.app.core.util.event.EventListener;
import com.app.core.util.net.HttpRequestTask;

public class ImageLoadTask
extends EventDispatcher implements EventListener{
	private HttpRequestTask requestTask;
	private ImageRequest request;
	private ImageData result;
	private ImageWorker worker;
	private Throwable error;
	private int priority = 7;
	private Configuration config;
	public ImageLoadTask(ImageRequest request,int priority,Configuration config){
		this.request = request;
		this.priority = priority;
		this.config = config;
	}
	
	/**
	 * Removing both worker listeners before announcing "complete" stops that worker from calling
	 * back into a finished task; a null worker skips removal but still dispatches.
	 */
	private void detachWorker(ImageWorker workerParam){
		if(workerParam != null){
			workerParam.removeEventListener("processComplete", this);
			workerParam.removeEventListener("processFailed", this);
		}
		dispatchEvent("complete", new Event(this));
	}
	
	
	private void handleWorkerFailure(Object source) {
		ImageWorker worker = source instanceof ImageWorker ? (ImageWorker) source : null;
		detachWorker(worker);
	}
	
	/**
	 * The result is read only when the event source is an ImageWorker, otherwise result keeps its
	 * earlier value.
	 */
	private void handleWorkerResult(Object source) {
		ImageWorker worker = source instanceof ImageWorker ? (ImageWorker) source : null;
		if(worker != null){
			result = worker.getResult();
		}
		detachWorker(worker);
	}
	private void notifyFailed() {
		dispatchEvent("failed", new Event(this));
	}
	public final ImageData getResult() {
		return result;
	}
	public final ImageRequest getRequest() {
		return request;
	}
	public final  void load(Object data){
		if(data instanceof String && !TextUtil.isEmpty((String)data)){
			final ImageLoadTask task = this;
			// Handles HttpRequestTask messages: a FAILED message's obj is cast to Exception, a
			// COMPLETE message's obj to String, and other codes are ignored.
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case HttpRequestTask.FAILED:
						Exception e = (Exception)msg.obj;
						error = e;
						notifyFailed();
						break;
					case HttpRequestTask.COMPLETE:
						String img = (String)msg.obj;
						worker = new ImageWorker(priority,config);
						worker.addEventListener("processComplete",task);
						worker.addEventListener("processFailed",task);
						worker.process(img, request);
						break;
						default:
							break;
					}
					
				}
			};
			requestTask = new HttpRequestTask(handler);
			requestTask.execute(ImageLoader.buildRequest(ImageLoader.toRequestUrl((String)data),this.config.getRequestOptions()));
		}else if (data instanceof ImageData) {
			((ImageData)data).setRequest(this.request);
			worker = new ImageWorker(priority,config);
			worker.addEventListener("processComplete",this);
			worker.addEventListener("processFailed",this);
			worker.process((ImageData)data,this.request);
		}else{
			// Null, empty-string or other input types end the task at once with "complete" and no
			// result.
			detachWorker(null);
			
		}
	}
	
	@Override
	public void onEvent(String key, Object sender) {
		if(sender instanceof Event){
			if(key.equalsIgnoreCase("processComplete")){
				handleWorkerResult(((Event) sender).getSource());
				return;
			}else if(key.equalsIgnoreCase("processFailed")){
				handleWorkerFailure(((Event) sender).getSource());
				return;
			}
		}
		// Reached when the sender is not an Event or the key matches neither worker event,
		// compared case-insensitively.
		notifyFailed();
	}

}
