/*
 * Loads reply templates by name from the API, caches them in memory, and hands each result to
 * every registered ReplyTemplateListener. A cache hit notifies listeners immediately, inside
 * loadTemplate. A miss enqueues a request whose callback either stores the template and notifies
 * listeners, or reports an error.
 */
package com.ebay.app.contactPoster;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.contactPoster.models.ReplyTemplate;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class ReplyTemplateRepository{


    public interface ReplyTemplateListener {
		void onTemplateLoaded(ReplyTemplate template);
		void onError(ApiError error);
	}

	private static ReplyTemplateRepository instance;
	private final Set<ReplyTemplateListener> listeners;
	/**
	 * Keyed by template name alone, so a later load with a different adId returns the cached
	 * template without a request.
	 */
	private Hashtable<String, ReplyTemplate> templateCache = new Hashtable<String, ReplyTemplate>();
	private ApiService apiService;

	ReplyTemplateRepository(ApiService service){
		this.apiService = service;
		listeners = new HashSet<ReplyTemplateListener>();
	}

	public static synchronized ReplyTemplateRepository getInstance(){
		if(instance == null){
			instance = new ReplyTemplateRepository();
		}
		return instance;
	}

	private ReplyTemplateRepository() {
		this(ApiRepositoryImpl.getDefault());
	}

	public void addListener(ReplyTemplateListener listener){
		synchronized(listeners){
			if(!listeners.contains(listener)){
				listeners.add(listener);
			}
		}
	}

	public void removeListener(ReplyTemplateListener listener){
		synchronized (listeners){
			listeners.remove(listener);
		}
	}

	/**
	 * Listeners are notified from a copy taken under the lock, so a listener may add or remove
	 * listeners during dispatch.
	 */
	private Set<ReplyTemplateListener> snapshotListeners(){
		synchronized (listeners){
			return new HashSet<ReplyTemplateListener>(listeners);
		}
	}

	public void loadTemplate(final String templateName, String adId){
		ReplyTemplate template = templateCache.get(templateName);
		if(template != null){
			for(ReplyTemplateListener listener : snapshotListeners()){
				listener.onTemplateLoaded(template);
			}
		}else {
			apiService.getReplyTemplate(templateName, adId).enqueue(new SimpleApiCallback() {
				@Override
				public void onSuccess(Object o) {
					handleTemplate((ReplyTemplate) o);
				}

				@Override
				public void onFail(ApiError error) {
					for (ReplyTemplateListener listener : snapshotListeners()) {
						listener.onError(error);
					}
				}

				public void handleTemplate(ReplyTemplate template) {
					if (template != null) {
						templateCache.put(templateName, template);
						for (ReplyTemplateListener listener : snapshotListeners()) {
							listener.onTemplateLoaded(template);
						}
					} else {
						// A successful call with no template body becomes a SERVER_SIDE_ERROR with
						// status 404 and is sent through onFail. Listeners see it as an ordinary
						// error, and nothing is cached.
						ApiError replyError = new ApiError(ApiErrorCode.SERVER_SIDE_ERROR, 404, "Malformed template received.");
						onFail(replyError);
					}
				}
			});
		}
	}
}
