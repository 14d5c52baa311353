package mytools.basic;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tw.org.ELRONIA.R;

/**
 * 耗时弹框
 */
public class ProgressDialogUtil {
    /**
     * One dialog is shared across all callers, so a second show replaces the first one's content.
     */
    public static AlertDialog mAlertDialog;

    /**
     * 耗时弹框
     *
     * @param context     上下文
     * @param description 等待描述
     */
    public static void showProgressDialog(Context context, String description) {
        // Null or empty text falls back to the default loading message.
        if (TextUtils.isEmpty(description)) {
            description = "載入中...";
        }
        // The dialog is built only once, using the context of the first caller.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(context, R.style.CustomProgressDialog).create();
        }

        // A fresh view is inflated on every call, replacing the previous one.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null);
        mAlertDialog.setView(view, 0, 0, 0, 0);
        mAlertDialog.setCanceledOnTouchOutside(false);
        TextView tvTip = view.findViewById(R.id.tvTip);
        tvTip.setText(description);
        mAlertDialog.show();
    }

    /**
     * 取消
     */
    public static void dismiss() {
        // The instance is kept after dismissal so the next call reuses it.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }
}
