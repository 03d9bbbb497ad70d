/*
 * Offers an RxJava source that emits one null value, and an interface for obtaining schedulers,
 * including ones built from an Executor or a Looper.
 */
package com.lanravo.util.Rx;

import android.os.Looper;

import androidx.annotation.NonNull;

import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;

import java.util.concurrent.Executor;

public class RxJavaHelper {


    @NonNull
    public static ObservableSource<String> getNullObservable() {
        return e -> {
          // Emits null once and never calls onComplete or onError, so subscribers see the source
          // as still open.
          e.onNext(null);
        };
    }

    public interface RxSchedulerProvider {
        Scheduler computation();

        Scheduler io();

        Scheduler trampoline();

        Scheduler single();

        Scheduler newThread();

        Scheduler from(Executor handler);

        Scheduler from(Looper looper);

        Scheduler ui();
    }
}
