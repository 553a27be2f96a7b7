package com.ebay.app.contactPoster.services;

import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;
import androidx.core.app.ServiceCompat;

import com.ebay.app.contactPoster.ReplyQueue;

/**
 * Background service that uploads queued attachments and sends the related replies.
 */
public class AttachmentUploadAndEmailService extends JobIntentService {

	private AttachmentUploadHandler worker;

	public AttachmentUploadAndEmailService(){
		// Base constructor
		super();
		// The handler is built here, before onCreate, and keeps this service so it can show the
		// notification and stop the service.
		worker = new AttachmentUploadHandler(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The system will not recreate the service after killing it unless new work arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate(){
		// Run when the service is created, register with required managers
		super.onCreate();
		worker.registerForEvents();
	}

	@Override
	public void onDestroy(){
		// Run when the service is destroyed, leave the foreground and remove listeners
		worker.unregisterAndStop();
		// Listeners are removed before the base teardown runs.
		super.onDestroy();
	}

	@Override
	protected void onHandleWork(Intent intent) {
		worker.handleCommand(intent);
		// The work ends when this returns, and onDestroy then stops listening for reply results,
		// so wait while a queued request is still being sent.
		while (worker.isUploading() && !ReplyQueue.getInstance().isEmpty() && !isStopped()) {
			SystemClock.sleep(100);
		}
		// A failed request stays queued: its error notification, with retry and cancel, stays
		// after the work ends.
		if (!ReplyQueue.getInstance().isEmpty()) {
			ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
		}
	}
}
