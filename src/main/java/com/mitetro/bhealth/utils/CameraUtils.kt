/*
 * Helpers that pick or take a photo and send it to a system crop screen, each through
 * startActivityForResult on a Fragment. takePicture and zoomPicture create the output Uri before
 * launching, using a MediaStore row on Android 10 and later or a file path below that, and return
 * it so the caller can find the image when the result arrives. getFileByUri turns a returned file
 * or content Uri into a File, copying content Uris into the app's external DCIM folder.
 * checkCamera reports whether camera permission is granted.
 */
package com.mitetro.bhealth.utils

import android.Manifest
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.mitetro.bhealth.ring.utils.FileUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object CameraUtils {

    fun checkCamera(context: Context): Boolean {
        val selfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        return selfPermission == PackageManager.PERMISSION_GRANTED
    }

    fun getFileByUri(context: Context, uri: Uri): File? {
        // A file Uri already names a path, so it is wrapped without copying.
        if (uri.scheme == ContentResolver.SCHEME_FILE)
            return File(uri.path!!)
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            var fis: InputStream? = null
            var fos: FileOutputStream? = null
            try {
                // Each copy goes to a new file in app-specific external DCIM, named by the current
                // time in milliseconds.
                val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "${System.currentTimeMillis()}.jpg")
                fis = context.contentResolver.openInputStream(uri)
                fos = FileOutputStream(file)
                val buffer = ByteArray(4096)
                var len: Int
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while (fis!!.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                    fos.flush()
                }
                return file
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                fis?.close()
                fos?.close()
            }
        }
        // Schemes other than file and content give null.
        return null
    }

    fun pickPicture(fragment: Fragment, requestCode: Int) {
        // Lets the user choose from external images, and the chosen Uri comes back to the fragment
        // with requestCode.
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.type = "image/*"
        fragment.startActivityForResult(pickIntent, requestCode)
    }


    /**
     * Returns the Uri the camera is told to write to, which the caller must keep to read the photo
     * later; it is null if the MediaStore insert fails.
     */
    fun takePicture(fragment: Fragment, requestCode: Int): Uri? {
        var contentUri: Uri? = null
        val name = "${System.currentTimeMillis()}.jpg"
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Android 10 and later inserts a MediaStore row under DCIM; older versions build a path in
        // public DCIM and convert it with FileUtils.getUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // android 10需要用到MediaStore
            val values = ContentValues().apply {
                put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name)
                put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
                put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/JPEG")
            }
            contentUri = fragment.requireContext()
                .contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            val file = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM
                ), File.separator + name
            )
            contentUri = FileUtils.getUri(
                fragment.requireContext(),
                file.absolutePath
            )
        }
        // 输出到指定路径
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        fragment.startActivityForResult(takePhotoIntent, requestCode)
        return contentUri
    }

    /**
     * Finds the MediaStore row whose DATA column equals path and returns its content Uri with the
     * row id appended.
     */
    private fun getImageContentUri(context: Context, path: String): Uri? {
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ",
            arrayOf(path), null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toLong())
        } else {
            // With no matching row, a new row is inserted only if the file exists on disk;
            // otherwise null.
            cursor?.close()
            if (File(path).exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                return context.contentResolver.insert(
                    MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI, values
                )
            } else {
                return null
            }
        }
    }

    // 裁剪图片
    fun zoomPicture(fragment: Fragment, uri: Uri, requestCode: Int, fromCamera: Boolean): Uri {
        val cropIntent = Intent("com.android.camera.action.CROP")
        // Uris with authority com.circul.fileProvider are used as they are; any other Uri is
        // turned into a path by FileUtils.parseUri and then into a MediaStore Uri.
        var zoomUri: Uri? = if (uri.authority!!.contentEquals("com.circul.fileProvider")) {
            uri
        } else {
            getImageContentUri(
                fragment.requireContext(),
                FileUtils.parseUri(fragment.requireContext(), uri)
            )
        }
        cropIntent.setDataAndType(zoomUri, "image/*")
        // Read and write grants are added only for camera photos.
        if (fromCamera) {
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        cropIntent.putExtra("crop", "true") // crop=true有这句才能出来最后的截图。
        cropIntent.putExtra("aspectX", 1) // 宽高比=1
        cropIntent.putExtra("aspectY", 1)
        // Together with the 1:1 aspect, the crop output is a 200 by 200 square.
        cropIntent.putExtra("outputX", 200) // 宽
        cropIntent.putExtra("outputY", 200)
        cropIntent.putExtra("scale", true)
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG)
        cropIntent.putExtra("scaleUpIfNeeded", true)

        // Picks where the cropped image is written: a new MediaStore row named time_CROP.jpg on
        // Android 10 and later, where a failed insert throws, or a file Uri in app-specific DCIM
        // below that.
        val cropUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // android 10 需要通过此方法把文件转为uri
            val values = ContentValues().apply {
                put(
                    MediaStore.Images.Media.DISPLAY_NAME,
                    "${System.currentTimeMillis()}" + "_CROP.jpg"
                )
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
                put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")
            }
            fragment.requireContext().contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw NullPointerException()
        } else {
            Uri.fromFile(
                File(
                    fragment.requireContext().getExternalFilesDir(Environment.DIRECTORY_DCIM),
                    "${System.currentTimeMillis()}${"_CROP.jpg"}"
                )
            )
        }

        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri)
        // Asks for the result at cropUri instead of as data in the result intent.
        cropIntent.putExtra("return-data", false)
        fragment.startActivityForResult(cropIntent, requestCode)
        // The caller reads the cropped image from this Uri after the request returns.
        return cropUri
    }

}
