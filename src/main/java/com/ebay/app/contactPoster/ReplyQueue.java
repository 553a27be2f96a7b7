/*
 * Holds pending ContactRequest objects in one app-wide first-in, first-out queue. Callers read the
 * head with peek and remove it with dequeue once it is handled. Instance creation is synchronized
 * on the lock object.
 */
package com.ebay.app.contactPoster;

import com.ebay.app.contactPoster.params.ContactRequest;

import java.util.concurrent.LinkedBlockingQueue;

public class ReplyQueue {
    private static ReplyQueue instance;
    private static final Object lock = new Object();

    private LinkedBlockingQueue<ContactRequest> queue;

    private ReplyQueue(){
        queue = new LinkedBlockingQueue<>();
    }

    public static ReplyQueue getInstance(){
        synchronized(lock){
            if(instance == null){
                instance = new ReplyQueue();
            }
            return instance;
        }
    }

    public void enqueue(ContactRequest request){
        if(queue != null) queue.add(request);
    }

    /**
     * Returns null when the queue is empty; dequeue on an empty queue does nothing.
     */
    public ContactRequest peek(){
        return (queue != null ? queue.peek() : null);
    }

    public void dequeue(){
        if(queue != null) queue.poll();
    }

    public void clear(){
        if(queue != null) queue.clear();
    }

    public boolean isEmpty(){
        return (queue != null ? queue.isEmpty() : true);
    }
}
