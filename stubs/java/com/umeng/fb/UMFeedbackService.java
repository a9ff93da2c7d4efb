// Stand-in for the feedback service: a plain dialog to type feedback in; there is no feedback server,
// so sending logs it.
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class UMFeedbackService
{
	public static void openUmengFeedbackSDK(Activity activity)
	{
		final EditText text = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("意见反馈").setView(text)
				.setPositiveButton("发送", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.i("UMFeedbackService", "feedback: " + text.getText());
					}
				}).setNegativeButton("取消", null).show();
	}
}
