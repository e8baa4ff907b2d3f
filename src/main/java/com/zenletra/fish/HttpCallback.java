package com.zenletra.fish;

import android.content.Context;

/**
 * ApiCallback under the name two member-centre lists use.
 */
public class HttpCallback<T> extends ApiCallback<T> {

    public HttpCallback(Context context) {
        super(context);
    }
}
