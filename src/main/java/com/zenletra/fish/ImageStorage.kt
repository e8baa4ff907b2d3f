package com.zenletra.fish

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.math.BigInteger

/**
 * Paths take the form <storage root>/weiguFish/Pictures/<sub dir>/<name>. The storage root is the
 * external storage root, the app's external cache, or the internal cache.
 */
class ImageStorage {
    companion object {
        var rootDir = "weiguFish"
        var picDirName = "Pictures"
        var compressedDirName = "compressed"
        var cropDirName = "crop"
        private val cropComDirName = "cropCom"
        private val cacheDirName = "wgCache"

        private var kilobyte = 1024L
        private val kilobyteBig = BigInteger.valueOf(kilobyte)
        private var megabyte = kilobyte * kilobyte
        private val megabyteBig = kilobyteBig * kilobyteBig
        private val gigabyte = kilobyte * megabyte
        private val gigabyteBig = kilobyteBig * megabyteBig

        /**
         * 检查外部存储是否可用
         * @return true：有可用的外部存储
         */
        fun isExternalStorageMounted(): Boolean {
            val state = Environment.getExternalStorageState()
            return state == Environment.MEDIA_MOUNTED
        }

        /**
         * 获取存储目录
         * @param externalRoot 是否指定外部存储
         * @param context 上下文信息
         * @return 返回图片存储目录
         */
        fun getStorageDir(context: Context?, externalRoot: Boolean): File? {
            var dir: File? = null
            // External storage is tried first. Only when it is not mounted does the internal cache
            // dir serve as the root.
            if (isExternalStorageMounted()) {
                if (externalRoot) {
                    val root = Environment.getExternalStorageDirectory()
                    dir = File(root, rootDir)
                } else {
                    // With a null context and externalRoot false, dir stays null.
                    context?.let {
                        val root = context.externalCacheDir
                        dir = File(root, rootDir)
                    }
                }
            } else {
                context?.let {
                    val root = context.cacheDir
                    dir = File(root, rootDir)
                }
            }
            dir?.let {
                ensureDirExists(it)
            }
            return dir
        }

        /**
         * 获取存储目录下的子目录
         * @param context 上下文信息
         * @param rootPath 根目录下的子目录
         * @return 返回目录
         */
        fun getNamedStorageDir(context: Context?, rootPath: String, externalRoot: Boolean): File {
            val fileDir = getStorageDir(context, externalRoot)
            // If getStorageDir returned null, java.io.File treats rootPath as a path relative to
            // the working directory.
            val dir = File(fileDir, rootPath)
            ensureDirExists(dir)
            return dir
        }

        /**
         * 获取图片文件夹
         * @param context 上下文信息
         * @param picDir 文件夹名称
         * @return 返回文件夹
         */
        fun getPicDir(context: Context, externalRoot: Boolean, picDir: String): File {
            val picturesDir = getNamedStorageDir(context, picDirName, externalRoot)
            val dir = File(picturesDir, picDir)
            ensureDirExists(dir)
            return dir
        }

        /**
         * 获取图片文件路径
         * @param context 上下文信息
         * @param picDir 目录
         * @param picName 文件名称
         * @param externalRoot 图片路径是否存储于外存储中，true为是
         * @return 返回文件路径
         */
        fun getPicFile(
            context: Context,
            picDir: String,
            picName: String,
            externalRoot: Boolean
        ): File {
            val dir = getPicDir(context, externalRoot, picDir)
            return File(dir, picName)
        }

        /**
         * 获取图片文件路径
         * @param context 上下文信息
         * @param picName 文件名称
         * @param externalRoot 图片路径是否存储于外存储中，true为是
         * @return 返回文件路径
         */
        fun getPicturesFile(
            context: Context,
            picName: String,
            externalRoot: Boolean = false
        ): File {
            // For picName "a.jpg" this gives <root>/weiguFish/Pictures/compressed/a.jpg.
            return getPicFile(context, compressedDirName, picName, externalRoot)
        }

        /**
         * 从完整的文件路径中分离出文件名称，并获取图片文件
         * @param context 上下文信息
         * @param original 完整的文件路径
         * @param externalRoot
         * @return 返回文件路径
         */
        fun getPicturesFileFromPath(
            context: Context,
            original: String,
            externalRoot: Boolean = false
        ): File {
            // Only the last path segment is kept, so "/x/DCIM/a.jpg" becomes "a.jpg". Sources with
            // the same name in different folders map to one file.
            var picName = getFileName(original)
            return getPicturesFile(context, picName, externalRoot)
        }

        /**
         * 获取图片文件路径
         * @param context 上下文信息
         * @param picName 文件名称
         * @param externalRoot
         * @return 返回文件路径
         */
        fun getCompressedFile(
            context: Context,
            picName: String,
            externalRoot: Boolean
        ): File {
            // For picName "a.jpg" this gives <root>/weiguFish/Pictures/crop/a.jpg.
            return getPicFile(context, cropDirName, picName, externalRoot)
        }

        /**
         * 从完整的文件路径中分离出文件名称，并获取图片文件
         * @param context 上下文信息
         * @param original 完整的文件路径
         * @param externalRoot
         * @return 返回文件路径
         */
        fun getCompressedFileFromPath(
            context: Context,
            original: String,
            externalRoot: Boolean = false
        ): File {
            var picName = getFileName(original)
            return getCompressedFile(context, picName, externalRoot)
        }

        /**
         * 获取文件名称，不包含路径
         * @param path 文件完整路径
         * @return 该路径文件的名称
         */
        fun getFileName(path: String?): String {
            // A null or empty path gives "" rather than throwing.
            if (path.isNullOrEmpty()) {
                return ""
            }
            return File(path).name
        }

        /**
         * 确认文件夹存在，如果不存在，则创建该文件夹
         * @param file 文件夹目录
         */
        fun ensureDirExists(file: File) {
            // The mkdirs result is not checked. A failed creation only shows up later, when a
            // write fails.
            if (!file.exists()) {
                file.mkdirs()
            }
        }

        /**
         * 为文件压缩，文件采样数为1，图片质量为80%
         * @param context 应用程序的上下文
         * @param picPath 要处理的图片路径
         * @param sampleNum 压缩比例
         * @param qualityPercentage 压缩质量，单位为百分比
         */
        fun compressToFile(
            context: Context,
            picPath: String?,
            sampleNum: Int = 1,
            qualityPercentage: Int = 80
        ) {
            if (null == picPath) {
                // A null path returns without writing anything.
                return
            }
            val options = BitmapFactory.Options()
            // inSampleSize 2 halves width and height, so a quarter of the pixels are decoded.
            // Values at or below 1 behave as 1.
            options.inSampleSize = sampleNum
            var out: FileOutputStream? = null
            var outFile: File? = null
            try {
                val bitmap =
                    BitmapFactory.decodeFile(picPath, options)
                outFile = getPicturesFileFromPath(context, picPath)
                out = FileOutputStream(outFile)
                // Output is always JPEG, whatever extension the source name carries.
                bitmap.compress(Bitmap.CompressFormat.JPEG, qualityPercentage, out)
                bitmap.recycle()
            } catch (e: Exception) {
                // Failures are only logged, and only when debug logging is on, so callers get no
                // signal.
                DebugLog.logError("compressFile", "compress ${picPath} error")
                out?.close()
                out = null
                outFile?.delete()
            } finally {
                // Flush and close run after success; after a failure the partial output is
                // closed and removed above. An exception thrown here is not caught.
                out?.flush()
                out?.close()
            }
        }
    }
}
