package com.ebay.app.common.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * Handler which maintains a message queue to perform tasks asynchronously.
 */
public abstract class MessageQueueHandler extends Handler {
	// Messages awaiting to be executed.
	final Vector<Message> queue = new Vector<>();

	// Indicates whether the messages are to be processed or queued.
	private boolean paused;

	/**
	 * Operations to be executed when a message is added to the handler's queue. This will
	 * only be called if the handler is running.
	 */
	protected abstract void onQueuedMessage(final Message message);

	/**
	 * Should this message be queued if we are currently paused.
	 * @param message The message.
	 */
	protected abstract boolean shouldQueue(final Message message);
	
	/**
	 * Flush the contents of the queue. This will process all queued messages in order.
	 */
	public final void flushQueue() {
        // Unpausing first means the resent messages are handled instead of queued again. They go
        // back through the looper in their original order.
        paused = false;

        final Vector<Message> queue = getQueue();
        while (queue.size() > 0) {
			final Message message = queue.elementAt(0);
			queue.removeElementAt(0);

			sendMessage(message);
		}
	}

	/**
	 * Returns the queue that holds un-processed messages.
	 */
	protected Vector<Message> getQueue() {
		return queue;
	}

	/**
	 * Pause the handler from processing messages. Messages will be queued and can
	 * be processed later by calling {@link MessageQueueHandler#flushQueue()}.
	 */
	public final void pause() {
        paused = true;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
    public final void handleMessage(final Message message) {
        if (paused) {
            // While paused, messages that shouldQueue rejects are dropped and never delivered
            // later.
            if (shouldQueue(message)) {
                final Message queued = new Message();
				// The Looper recycles the original once handleMessage returns, so a copy is stored
				// instead.
				queued.copyFrom(message);

				getQueue().add(queued);
            }
		} else {
			onQueuedMessage(message);
		}
	}
}
