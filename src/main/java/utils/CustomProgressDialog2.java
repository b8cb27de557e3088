/*
 * Shows a non-dismissable-by-touch loading dialog with the given message, in the
 * custom_progress_dialog2 layout and the theme the caller passes.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zennetix.ps.R;

/**
 * 加载中对话框：加载图标加提示文字
 */
public class CustomProgressDialog2 extends Dialog {

    public CustomProgressDialog2(Context context, String msg, int theme) {
        super(context, theme);
        // The layout must be set before findViewById, or the message view would not be found.
        setContentView(R.layout.custom_progress_dialog2);
        TextView tvMsg = (TextView) findViewById(R.id.tv_loadingmsg);
        tvMsg.setText(msg);
        // Back can still cancel it, since setCancelable is left at its default.
        setCanceledOnTouchOutside(false);
    }
}
