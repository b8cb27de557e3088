/*
 * Parses the color string first and applies it to the activity window only when parsing succeeds
 * on a device where setStatusBarColor exists.
 */
package utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色设置
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色（如"#3F51B5"），空串或无效颜色时不做处理；仅Android 5.0以上生效
     */
    public static void setWindowStatusBarColor(Activity activity, String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        int c;
        try {
            // parseColor throws IllegalArgumentException for names or formats it does not know.
            c = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and the draw-system-bar-backgrounds flag set,
            // or setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(c);
        }
    }
}
