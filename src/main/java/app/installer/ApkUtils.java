/*
 * Reads package metadata for installed apps and for APK files, and opens the system installer for
 * an APK. The context-taking entry points other than the URI helpers first call isUnusable, so
 * with anything but a live Activity they return null, return an empty name or do nothing.
 * installApk gets its URI from getApkUri, which picks a FileProvider URI or a file URI by API
 * level.
 */
package app.installer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkUtils {

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if(isUnusable(context) || TextUtils.isEmpty(packageName) ) {
            return null;
        }

        PackageInfo packageInfo = null;
        // Locking on the class object makes concurrent lookups through this method run one at a
        // time; a package that is not installed leaves packageInfo null.
        synchronized (ApkUtils.class) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore the exception
            }
        }

        return packageInfo;
    }

    public static PackageInfo getArchivePackageInfo(Context context, File apkFile) {
        if(isUnusable(context)) {
            return null;
        }
        PackageInfo pkgInfo = null;

        try {
            // Flags 0 requests no extra fields. A null apkFile throws inside the try, so it is
            // printed and null is returned.
            pkgInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return pkgInfo;
    }

    public static String getArchivePackageName(Context context, File apkFile) {
        String packageName = "";
        PackageInfo pkgInfo = getArchivePackageInfo(context, apkFile);
        // Returns an empty string, never null, when the context is unusable or the archive cannot
        // be read.
        if(pkgInfo != null && pkgInfo.packageName != null) {
            packageName = pkgInfo.packageName;
        }

        return packageName;
    }

    public static Uri getApkUri(Context context, File apkFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getFileProviderUri(context, apkFile);
        } else {
            return Uri.fromFile(apkFile);
        }
    }
    public static Uri getFileProviderUri(Context context, File apkFile) {
        // getUriForFile throws IllegalArgumentException if no provider has this authority or the
        // file is outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".ui.providers.ImageFileProvider", apkFile);
    }

    public static void installApk(Context context, File apkFile) {
        if(isUnusable(context)) {
            return;
        }

        Uri uri = getApkUri(context, apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the content URI, which it could not open without this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }

    // Only a live Activity counts as usable; any other context is treated as unusable.
    public static boolean isUnusable(Context context) {
        boolean result = true;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Up to JELLY_BEAN_MR1 only isFinishing is checked; later levels also require that the
            // Activity is not destroyed.
            if (!activity.isFinishing() && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                result = false;
            }
        }

        return result;
    }

}
