/*
 * Runs a one-off five-minute session timer that posts a sticky SessionTimeoutEvent on the default
 * EventBus unless polling sees the session end or settle first. start marks the session-length
 * state PENDING in ApptentiveStateStore, then schedules two tasks on separate Timers that reach
 * each other through the static fields. The timeout task fires once and cancels the poller. The
 * poller cancels the timeout once there is no top activity or the stored state becomes NOT_SENT or
 * SENT.
 */
package com.ebay.app.common.apptentive;

import android.content.Context;

import com.apptentive.android.sdk.ApptentiveInternal;

import java.util.Timer;
import java.util.TimerTask;

public class ApptentiveSessionTimer {

    private static TimerTask timeoutTask;
    private static TimerTask pollTask;

    public static synchronized void start(final Context context) {
        if(ApptentiveStateStore.getInstance().isSessionLengthDue(context)) {
            // Setting PENDING first makes isSessionLengthDue return false, so a second start while
            // this session runs schedules nothing.
            ApptentiveStateStore.getInstance().setSessionState(context, ApptentiveEventState.PENDING);
            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    pollTask.cancel();
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SessionTimeoutEvent());
                    cancel();
                }
            };
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    // With no top activity the timeout is dropped and a still-PENDING state goes
                    // back to NOT_SENT, so a later start finds the event due again.
                    if(ApptentiveInternal.getInstance().getCurrentTaskStackTopActivity() == null) {
                        timeoutTask.cancel();
                        if(ApptentiveStateStore.getInstance().getSessionState(context) == ApptentiveEventState.PENDING) {
                            ApptentiveStateStore.getInstance().setSessionState(context, ApptentiveEventState.NOT_SENT);
                        }
                        cancel();
                    } else {
                        switch (ApptentiveStateStore.getInstance().getSessionState(context)) {
                            case NOT_SENT:
                            case SENT: {
                                timeoutTask.cancel();
                                cancel();
                                break;
                            }
                        }
                    }
                }
            };
            Timer timeoutTimer = new Timer();
            Timer pollTimer = new Timer();
            timeoutTimer.schedule(timeoutTask, 5 * 60 * 1000);          //run the thread for 5 min since the session started
            // The first poll runs at 11 s and then every 11 s, so about 27 polls (27 × 11 = 297 s)
            // run before the 300000 ms timeout.
            pollTimer.schedule(pollTask, 11000, 11000);                 // poll every 11 seconds
        }
    }

}
