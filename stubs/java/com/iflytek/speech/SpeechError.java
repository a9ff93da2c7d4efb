// Stand-in for the speech recognizer's error type; the typed-in recognizer never fails.
package com.iflytek.speech;

public class SpeechError
{
}
