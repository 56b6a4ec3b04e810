/*
 * Shows an update prompt as a separate AlertDialog, created and displayed during construction,
 * with a title, a body and two buttons from a fixed layout. This object is a handle: show() and
 * dismiss() forward to the inner dialog. After construction the caller fills in the text with
 * setDate and wires up the buttons. A click runs only the given listener, so each listener must
 * dismiss the dialog itself.
 */
package com.solrotro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotro.yuliang.R;

public class Update_AlertDialog extends AlertDialog {

	private Context context;
	private Button btn_ok,btn_cancle;
	private TextView tv_update_content,tv_update_title;
	private ArrayAdapter<String> adapter;
	private ListView dialog_listview;
	AlertDialog alertDialog;

	public Update_AlertDialog(Context context, boolean isForce) {
		super(context);
		this.context = context;

		creatDialog(isForce);
	}

	/**
	 * 创建dialog
	 */
	private void creatDialog(boolean isForce) {
		alertDialog = new AlertDialog.Builder(context).create();
		// A forced update can't be cancelled by the back key; an optional one can.
		alertDialog.setCancelable(!isForce);
		// show() must run before the layout is set, since showing an AlertDialog installs its own
		// content and would replace it; the findViewById calls below need that layout in place.
		show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.update_layout);
		tv_update_content = (TextView) window.findViewById(R.id.tv_update_content);
		tv_update_title = (TextView) window.findViewById(R.id.tv_update_title);

		btn_cancle = (Button) window.findViewById(R.id.btn_cancle);
		btn_ok = (Button) window.findViewById(R.id.btn_ok);
	}

	/**
	 * The text views exist once the constructor has run, so this can be called any time after
	 * construction; only title and content are written to the views.
	 */
	public void setDate(String title,String content,String versionName) {
		tv_update_title.setText(title);
		tv_update_content.setText(content);
	}

	 @Override
    public void show() {
        // Showing an already visible inner dialog is skipped, so calling show() again after
        // construction does nothing.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

	public void setPositiveButton(String ok,android.view.View.OnClickListener okLis) {
		btn_ok.setOnClickListener(okLis);
		btn_ok.setText(ok);
	}
	public void setNegativeButton(String cancle,android.view.View.OnClickListener cancleLis) {
		btn_cancle.setOnClickListener(cancleLis);
		btn_cancle.setText(cancle);
	}
	
	 @Override
	 public void dismiss() {
		 alertDialog.dismiss();
	 }

}
