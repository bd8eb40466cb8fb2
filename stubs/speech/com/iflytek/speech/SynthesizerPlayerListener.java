/*
 * Stand-in for the cloud speech SDK's SynthesizerPlayerListener (no registry serves that SDK):
 * the callbacks ShowAlarmPage and Day7Activity implement.
 */
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
	void onBufferPercent(int percent, int beginPos, int endPos);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onPlayResumed();

	void onEnd(SpeechError error);
}
