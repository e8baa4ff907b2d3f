package com.zenletra.fish;

import android.content.Context;

import com.zenletra.network.CallWrapper;
import com.zenletra.network.exception.CommandException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * CommonCallback's handling (destroyed-activity check, failed login, error toasts) with hooks that
 * screens override under several names. Written in Java so that overrides may declare the call and
 * response as nullable or not.
 */
public class ApiCallback<T> implements Callback<T>, CallWrapper.AfterResponse {

    private final Handling handling;

    private boolean responseHandled;

    public ApiCallback(Context context) {
        handling = new Handling(context);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        responseHandled = true;
        handling.onResponse(call, response);
    }

    /** A screen that overrides onResponse still gets onFinish once its handling has run. */
    @Override
    public void afterResponse() {
        if (!responseHandled) {
            onFinish();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        handling.onFailure(call, t);
    }

    /** The request succeeded. */
    public void onSuccess(Call<T> call, Response<T> response) {
        onResult(call, response);
    }

    public void onResult(Call<T> call, Response<T> response) {
        onUploadSuccess(call, response);
    }

    public void onUploadSuccess(Call<T> call, Response<T> response) {
    }

    /** The server answered with an error code; by default its message is shown. */
    public void onError(CommandException t) {
        handling.showServerError(t);
    }

    /** Any failure. */
    public void onError() {
    }

    /** The request is over, successful or not. */
    public void onFinish() {
        onComplete();
    }

    public void onComplete() {
        onCompleted();
    }

    public void onCompleted() {
        onFinished();
    }

    public void onFinished() {
        onUploadFinish();
    }

    public void onUploadFinish() {
    }

    private class Handling extends CommonCallback<T> {

        Handling(Context context) {
            super(context);
        }

        private boolean succeeded;

        @Override
        public void onSuccess(Call<T> call, Response<T> response) {
            succeeded = true;
            ApiCallback.this.onSuccess(call, response);
        }

        @Override
        public void onCommandError(CommandException t) {
            ApiCallback.this.onError(t);
        }

        void showServerError(CommandException t) {
            super.onCommandError(t);
        }

        @Override
        public void onFinished() {
            if (!succeeded) {
                ApiCallback.this.onError();
            }
            ApiCallback.this.onFinish();
        }
    }
}
