/*
 * Downloads an image from a URL and stores it in the device's shared Pictures collection through
 * MediaStore, after asking PermissionUtils for the storage write permission. Once the permission
 * is granted, a background thread fetches the bytes and decodes them into a Bitmap. It then
 * inserts a MediaStore row and compresses the bitmap as JPEG into that row's output stream. On
 * Android Q and later the row starts as pending and is released after the write. A denial shows a
 * short toast, while download or write errors are only printed and skip the success toast.
 */
package com.dalvatia.util

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R

import java.net.HttpURLConnection
import java.net.URL

import kotlin.concurrent.thread

object FileUtil {

    /**
     * fileName becomes the display name, and the MIME type is always image/jpeg whatever the
     * source format, because the bitmap is re-encoded as JPEG below.
     */
    fun saveImageToGallery(context: Context, imageUrl: String, fileName: String) {
        PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(
            object : PermissionUtils.FullCallback {
                override fun onGranted(granted: List<String>) {
                    // Network and MediaStore work must stay off the main thread; an exception here
                    // is logged and skips the success toast.
                    thread { try {
                        val url = URL(imageUrl)
                        // The cast expects an http or https URL; any other scheme throws, and the
                        // catch below turns that into a printed stack trace.
                        val connection = url.openConnection() as HttpURLConnection
                        connection.doInput = true
                        connection.connect()
                        val input = connection.inputStream
                        // decodeStream returns null when the bytes are not a decodable image; then
                        // nothing is saved.
                        val bitmap = input.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() } ?: return@thread

                        // 创建ContentValues对象，准备图片信息
                        val contentValues = ContentValues().apply {
                            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                            // RELATIVE_PATH and IS_PENDING exist only from API 29, so older
                            // devices insert the row with just a name and a type.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                                // A pending item stays hidden from other apps until the flag is
                                // reset to 0 after the bytes are written.
                                put(MediaStore.Images.Media.IS_PENDING, 1)
                            }
                        }

                        // 获取ContentResolver对象
                        val resolver = context.contentResolver

                        // 在MediaStore中插入图片，获取Uri
                        val imageUri = resolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues
                        )

                        // If insert returns null, the write is skipped and execution still reaches
                        // the success toast.
                        imageUri?.let {
                            // 打开OutputStream输出流
                            val stream = resolver.openOutputStream(it)!!
                            // 将Bitmap压缩为JPEG格式，并写入到输出流中
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                            stream.close()
                            // 通知系统图片已添加到相册
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // Clearing the values first makes the update change only
                                // IS_PENDING and not the name, type or path again.
                                contentValues.clear()
                                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                                resolver.update(it, contentValues, null, null)
                            }
                        }

                        // This toast is shown from the worker thread, not the main thread.
                        ToastUtils.showShort(R.string.save_image_success)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } }
                }

                // Both lists are ignored, so a permanent denial and a one-time denial show the
                // same toast.
                override fun onDenied(
                    deniedForever: List<String>,
                    denied: List<String>
                ) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.save_image_miss_permisson),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        ).request()
    }
}
