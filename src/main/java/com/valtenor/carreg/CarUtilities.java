/*
 * Static helpers used across the app: decoding a sampled bitmap from a file, a one-button info
 * dialog, checks for mounted external storage, a camera and an activity that can handle an action,
 * and a file copy through NIO channels. Each method stands alone and keeps no state.
 */
package com.valtenor.carreg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.mojauto.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class CarUtilities {
    /**
     * Decodes twice: first bounds only, to read the image size without allocating pixels, then the
     * real decode at a reduced scale. With both requested sizes positive the scale is the smaller
     * of the two integer ratios, so a 4000x3000 image for 800x800 gives min(5, 3) = 3. Otherwise
     * the caller's inSampleSize is used. A result of 0 or 1, as when the image is smaller than
     * requested, means no subsampling.
     */
    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight, int inSampleSize) {
        int sampleSize;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Calculate inSampleSize
        int width = options.outWidth;
        int height = options.outHeight;

        if ((reqWidth > 0) && (reqHeight > 0)) {
            sampleSize = Math.min((width / reqWidth), (height / reqHeight));
        } else {
            sampleSize = inSampleSize;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;

        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static void showInfoDialog(Context context, int titleId, int msgId, int buttonId) {

        // The null listener on the neutral button means a click only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(titleId).setIcon(R.drawable.info)
                .setMessage(msgId).setNeutralButton(buttonId, null).show();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    protected static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean isIntentResolvable(Context context, String action) {
        Intent actionIntent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can reach.
        if (context.getPackageManager().queryIntentActivities(actionIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies src into dst and returns false if either file can't be opened or the transfer throws.
     * Opening dst truncates an existing file. Errors are logged rather than thrown, and failures
     * while closing are only logged and don't change the result.
     */
    public static boolean copyFile(File src, File dst) {
        final String CLASS_TAG = "CarUtilitiesClass";

        FileInputStream fileInputSRC = null;
        FileOutputStream fileOutputDST = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            fileInputSRC = new FileInputStream(src);
        } catch (FileNotFoundException e1) {
            Log.e(CLASS_TAG, src.getAbsolutePath() + " !!! UFEX Throw FileNotFoundException while FileInputStream constructing : "
                    + e1.toString());
            return false;
        }

        try {
            fileOutputDST = new FileOutputStream(dst);
        } catch (FileNotFoundException e1) {
            Log.e(CLASS_TAG, dst.getAbsolutePath() + " !!! UFEX Throw FileNotFoundException while FileOutputStream constructing : "
                    + e1.toString());
            // The input was already opened, so it is closed here before returning.
            if (fileInputSRC != null) {
                try {
                    fileInputSRC.close();
                } catch (IOException e2) {
                    Log.e(CLASS_TAG, " IOException While fileInputSRC.close() : " + e2.toString());
                }
            }
            return false;
        }

        inChannel = fileInputSRC.getChannel();
        outChannel = fileOutputDST.getChannel();

        try {
            // Copies the whole source length from offset 0 in a single call.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            Log.e(CLASS_TAG, " Exception While inChannel.transferTo outChannel : " + e.toString());
            return false;
        } finally {
            // Runs on both the success and failure paths; closing each stream also closes its
            // channel.
            if (fileInputSRC != null) {
                try {
                    fileInputSRC.close();
                } catch (IOException e) {
                    Log.e(CLASS_TAG, " IOException While fileInputSRC.close() : " + e.toString());
                }
            }
            if (fileOutputDST != null) {
                try {
                    fileOutputDST.close();
                } catch (IOException e) {
                    Log.e(CLASS_TAG, " IOException While fileOutputDST.close(); : " + e.toString());
                }
            }
        }

        return true;
    }
}
