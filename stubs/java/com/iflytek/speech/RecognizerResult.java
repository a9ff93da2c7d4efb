// Stand-in for the speech recognizer's result: the recognized words.
package com.iflytek.speech;

public class RecognizerResult
{
	public String text;

	public RecognizerResult(String text)
	{
		this.text = text;
	}
}
