/*
 * Installs a global RxJava error handler and offers scheduler helpers for Single and Completable.
 * The global handler drops undeliverable, I/O and interruption errors, sends NullPointer,
 * IllegalArgument and IllegalState exceptions to the current thread's uncaught-exception handler,
 * and posts anything else to the default EventBus inside an ErrorWrapper. The helpers subscribe on
 * the io scheduler, deliver on the Android main thread and convert errors through
 * RetrofitException.getException.
 */
package com.ebay.core.rxerrors;

import com.ebay.core.error.ErrorWrapper;
import com.ebay.core.networking.RetrofitException;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketException;

import org.greenrobot.eventbus.EventBus;

public class RxErrorHandler {

    public static void installErrorHandler() {
        // RxJavaPlugins keeps a single error handler, so calling this replaces any handler set
        // earlier.
        RxJavaPlugins.setErrorHandler(e -> {
            handleError(e);
        });
    }

    private static void handleError(Throwable e) {
        // Ignore UndeliverableException
        if (e instanceof UndeliverableException) {
            return;
        }

        // IO errors are ignored
        boolean ioError = e instanceof SocketException || e instanceof IOException;
        // InterruptedException is ignored too
        boolean interrupter = e instanceof InterruptedException;
        // SocketException extends IOException, so the IOException test alone already covers both;
        // all these kinds return without any report.
        if (ioError || interrupter) {
            return;
        }

        boolean nullPointerOrIllegalArgument = e instanceof NullPointerException || e instanceof IllegalArgumentException;
        boolean illegalState = e instanceof IllegalStateException;
        // The thread's uncaught-exception handler falls back to its thread group when none was
        // set; any other throwable, such as a RuntimeException of a different type, is posted to
        // the bus instead.
        if (nullPointerOrIllegalArgument || illegalState) {
            // Raise on our own thread so we can crash
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        } else {
            // Send other exceptions to the event bus
            EventBus.getDefault().post(new ErrorWrapper(e));
        }
    }

    /**
     * Configure the schedulers for a Single.
     */
    public static <RawT> Single<RawT> applySingleSchedulers(Single<RawT> single) {
        // onErrorResumeNext sits after observeOn, so the error conversion runs on the main thread
        // and subscribers only ever see the converted exception.
        return single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(RxErrorHandler::singleErrorResume);
    }
    private static SingleSource singleErrorResume(Throwable e) {
        return Single.error(RetrofitException.getException(e));
    }

    /**
     * Configure the schedulers for a Completable.
     */
    public static Completable applyCompletableSchedulers(Completable completable) {
        return completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(RxErrorHandler::completableErrorResume);
    }
    private static CompletableSource completableErrorResume(Throwable e) {
        return Completable.error(RetrofitException.getException(e));
    }
}
