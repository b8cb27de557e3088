/*
 * Checks app-op permissions for this app and offers a dialog that opens the app's own settings
 * page. CheckLocationPermission asks AppOpsManager about this process's uid and package, while
 * showPermissionDialog lets the user go and change the setting themselves.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限检查工具
 */
public class PermissionUtil {

    /**
     * 检查应用操作权限（如"android:fine_location"），返回0（MODE_ALLOWED）表示已允许
     */
    public static int CheckLocationPermission(Context context, String op) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports a mode instead of throwing; any value other than 0, such as
        // MODE_IGNORED or MODE_ERRORED, means not allowed.
        return appOpsManager.checkOpNoThrow(op, android.os.Process.myUid(), context.getPackageName());
    }

    /**
     * 提示用户到应用设置中开启权限
     */
    public static void showPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("权限提示")
                .setMessage("定位等权限未开启，将无法正常使用，请到设置中开启权限")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A "package" URI with this app's own name opens its details page, where
                        // permissions can be changed.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the permission stays as it was.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
