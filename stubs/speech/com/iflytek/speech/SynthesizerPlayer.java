/*
 * Stand-in for the cloud speech SDK's SynthesizerPlayer (no registry serves that SDK).
 * It hands the text on to Android's own TextToSpeech; the app id in initParam is ignored.
 */
package com.iflytek.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SynthesizerPlayer {
	private final TextToSpeech tts;
	private boolean ready = false;
	private boolean failed = false;
	private String pendingText;
	private SynthesizerPlayerListener listener;

	private SynthesizerPlayer(Context context) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				ready = status == TextToSpeech.SUCCESS;
				failed = !ready;
				String text = pendingText;
				pendingText = null;
				if (text != null) {
					playText(text, null, listener);
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				if (listener != null) {
					listener.onPlayBegin();
				}
			}

			@Override
			public void onDone(String utteranceId) {
				if (listener != null) {
					listener.onEnd(null);
				}
			}

			@Override
			public void onError(String utteranceId) {
				if (listener != null) {
					listener.onEnd(new SpeechError());
				}
			}
		});
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String initParam) {
		return new SynthesizerPlayer(context);
	}

	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		this.listener = listener;
		if (failed || (ready && tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "alarm") != TextToSpeech.SUCCESS)) {
			if (listener != null) {
				listener.onEnd(new SpeechError());
			}
		} else if (!ready) {
			pendingText = text;
		}
	}

	public void pause() {
		pendingText = null;
		tts.stop();
	}

	/** Releases the engine; a released player reports nothing more to its listener. */
	public void destory() {
		pendingText = null;
		listener = null;
		tts.shutdown();
	}
}
