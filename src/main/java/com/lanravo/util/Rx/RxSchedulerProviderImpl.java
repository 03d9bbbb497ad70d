/*
 * Implements RxJavaHelper.RxSchedulerProvider by returning the RxJava 2 and RxAndroid default
 * schedulers, one per interface method. Any other implementation of the interface can be passed
 * where it is expected.
 */
package com.lanravo.util.Rx;

import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

public class RxSchedulerProviderImpl implements RxJavaHelper.RxSchedulerProvider {

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler trampoline() {
        return Schedulers.trampoline();
    }

    @Override
    public Scheduler single() {
        return Schedulers.single();
    }

    @Override
    public Scheduler newThread() {
        return Schedulers.newThread();
    }

    @Override
    public Scheduler from(Executor executor) {
        return Schedulers.from(executor);
    }

    @Override
    public Scheduler from(Looper looper) {
        // Runs scheduled work on the thread that owns the given looper.
        return AndroidSchedulers.from(looper);
    }

    @Override
    public Scheduler ui() {
        // Schedules work on the Android main thread.
        return AndroidSchedulers.mainThread();
    }
}
