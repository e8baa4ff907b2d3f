package com.zenletra.fish

import android.content.Context
import java.io.File

/**
 * Working files derived from a picked file's name, in the app's picture folders (ImageStorage):
 * crop and video-compression targets in the "crop" folder, compressed copies in "compressed".
 */
object CacheFiles {
    val helper: CacheFilesHelper
        get() = CacheFilesHelper

    object CacheFilesHelper {
        /**
         * The crop or compression target for a source path: the same file name in the crop folder.
         */
        fun getCacheFile(context: Context, path: String): File = ImageStorage.getCompressedFileFromPath(context, path)

        /**
         * One megabyte, in bytes; callers multiply it to set size limits.
         */
        fun getMaxSize(): Long = 1024L * 1024L
    }

    // The other names callers use for getCacheFile.
    fun cacheFile(context: Context, path: String) = CacheFilesHelper.getCacheFile(context, path)
    fun createCacheFile(context: Context, path: String) = CacheFilesHelper.getCacheFile(context, path)
    fun toCacheFile(context: Context, path: String) = CacheFilesHelper.getCacheFile(context, path)

    /**
     * Writes a compressed JPEG copy of the picture to cacheFileByPath(context, path).
     */
    fun compressImage(context: Context, path: String) = ImageStorage.compressToFile(context, path)

    /**
     * Where compressImage writes the copy of this path.
     */
    fun cacheFileByPath(context: Context, path: String): File = ImageStorage.getPicturesFileFromPath(context, path)

    fun cacheFileByName(context: Context, name: String): File = ImageStorage.getPicturesFile(context, name)
}
