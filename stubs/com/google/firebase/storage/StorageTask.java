// Stand-in for Firebase Cloud Storage's task: a Task that passes everything to an already
// completed Task, so listeners run on the main thread as with any Task.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Unlike the real StorageTask, this one has no pause, resume or cancel methods and no progress
 * listeners.
 */
public abstract class StorageTask<R> extends Task<R> {

    private final Task<R> result;

    StorageTask(Task<R> result) {
        this.result = result;
    }

    @Override
    public boolean isComplete() {
        return result.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return result.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return result.isCanceled();
    }

    @Override
    public R getResult() {
        return result.getResult();
    }

    @Override
    public <X extends Throwable> R getResult(Class<X> exceptionType) throws X {
        return result.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return result.getException();
    }

    @Override
    public StorageTask<R> addOnSuccessListener(OnSuccessListener<? super R> listener) {
        result.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnSuccessListener(Executor executor, OnSuccessListener<? super R> listener) {
        result.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnSuccessListener(Activity activity, OnSuccessListener<? super R> listener) {
        result.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnFailureListener(OnFailureListener listener) {
        result.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnFailureListener(Executor executor, OnFailureListener listener) {
        result.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnFailureListener(Activity activity, OnFailureListener listener) {
        result.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnCompleteListener(OnCompleteListener<R> listener) {
        result.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnCompleteListener(Executor executor, OnCompleteListener<R> listener) {
        result.addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnCompleteListener(Activity activity, OnCompleteListener<R> listener) {
        result.addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnCanceledListener(OnCanceledListener listener) {
        result.addOnCanceledListener(listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        result.addOnCanceledListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<R> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        result.addOnCanceledListener(activity, listener);
        return this;
    }

    @Override
    public <C> Task<C> continueWith(Continuation<R, C> continuation) {
        return result.continueWith(continuation);
    }

    @Override
    public <C> Task<C> continueWith(Executor executor, Continuation<R, C> continuation) {
        return result.continueWith(executor, continuation);
    }

    @Override
    public <C> Task<C> continueWithTask(Continuation<R, Task<C>> continuation) {
        return result.continueWithTask(continuation);
    }

    @Override
    public <C> Task<C> continueWithTask(Executor executor, Continuation<R, Task<C>> continuation) {
        return result.continueWithTask(executor, continuation);
    }

    @Override
    public <C> Task<C> onSuccessTask(SuccessContinuation<R, C> continuation) {
        return result.onSuccessTask(continuation);
    }

    @Override
    public <C> Task<C> onSuccessTask(Executor executor, SuccessContinuation<R, C> continuation) {
        return result.onSuccessTask(executor, continuation);
    }
}
