/*
 * Builds a dialog in the app's Dialog style around a supplied view, which stays open when the user
 * touches outside it.
 */
package cc.pelretra.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cc.pelretra.android.R;

/**
 * 使用R.style.Dialog样式的对话框，点击外部不会关闭。
 */
public class BaseDialog extends Dialog {
  public BaseDialog(Context context, View convertView) {
    super(context, R.style.Dialog);
    setContentView(convertView);
    setCanceledOnTouchOutside(false);
  }
}
