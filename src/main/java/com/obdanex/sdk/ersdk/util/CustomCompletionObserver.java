/*
 * Rx observer that collects every emitted item into a list and hands that list to one completion
 * callback when the stream ends. The callback gets an ERError on failure or null on success.
 */
package com.obdanex.sdk.ersdk.util;

import com.obdanex.sdk.ersdk.Completion1;
import com.obdanex.sdk.ersdk.ERError;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CustomCompletionObserver<T> extends DisposableObserver<T> {
    protected Completion1<List<T>> completion;
    protected List<T> datas = new ArrayList<>();

    public CustomCompletionObserver(Completion1<List<T>> completion) {
        this.completion = completion;
    }

    @Override
    public void onNext(T t) {
        // The subclass hook runs before the item is stored, so an exception thrown there leaves
        // the item out of datas.
        doOnNext(t);
        datas.add(t);
    }

    @Override
    public void onError(Throwable e) {
        Timber.e(e);
        // Items received before the failure are still delivered along with the error.
        completion.accept(datas,ERError.create(e));
    }

    @Override
    public void onComplete() {
        completion.accept(datas,null);
    }

    protected void doOnNext(T t) {

    }
}
