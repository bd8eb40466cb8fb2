/*
 * Stand-in for the cloud speech SDK's SpeechError (no registry serves that SDK).
 * Handed to SynthesizerPlayerListener.onEnd when speaking fails.
 */
package com.iflytek.speech;

public class SpeechError {
}
