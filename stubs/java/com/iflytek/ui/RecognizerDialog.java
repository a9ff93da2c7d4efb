// Stand-in for the speech recognizer dialog. There is no microphone here: the words are typed into a
// text field. OK hands them to onResults as one result, then onEnd(null); cancel calls onEnd(null) alone.
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;

import java.util.ArrayList;

public class RecognizerDialog
{
	private Context context;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params)
	{
		this.context = context;
	}

	public void setEngine(String engine, String params, String grammar)
	{
	}

	public void setListener(RecognizerDialogListener listener)
	{
		this.listener = listener;
	}

	public void show()
	{
		final EditText words = new EditText(context);
		new AlertDialog.Builder(context).setTitle("请说出地点").setView(words)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						results.add(new RecognizerResult(words.getText().toString()));
						listener.onResults(results, true);
						listener.onEnd(null);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						listener.onEnd(null);
					}
				}).show();
	}
}
