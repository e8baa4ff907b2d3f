package com.zenletra.fish.app

import android.app.Application
import android.content.Context

/**
 * The application and its context under the names the player and some screens use; all come from
 * [AppGlobals].
 */
object AppHolder {
    fun instance(): Application = AppGlobals.app()

    fun context(): Context = AppGlobals.appContext

    object AppDataSourceFactory {
        fun appContext(): Context = AppGlobals.appContext

        fun application(): Application = AppGlobals.app()

        /**
         * The context ExoPlayer's DefaultDataSourceFactory and user agent are built from.
         */
        fun createDataSourceFactory(): Context = AppGlobals.appContext
    }
}
