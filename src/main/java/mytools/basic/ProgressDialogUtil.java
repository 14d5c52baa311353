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
     * One dialog at a time is kept for all callers, so a second show replaces the first one.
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
        // The dialog is built on every call, with this caller's context, so the view set below is
        // the one shown. An earlier one is not touched here: its screen may be gone.
        mAlertDialog = new AlertDialog.Builder(context, R.style.CustomProgressDialog).create();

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
        // The instance is dropped after dismissal, so it keeps no screen alive.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }
}
