/*
 * Plays queued sound resources one after another and then stops itself. addData fills a map from
 * key to resource id ordered by MyComparator, and run starts the first sound and then polls the
 * static stopFlag every 300 ms. Each completion releases the finished player and calls playMusic
 * again for the next entry; an empty map sets stopFlag, so run leaves its loop, clears the map and
 * stops the player. Data must be added before start(), or the first playMusic sees an empty map
 * and the thread ends at once.
 */
package com.syvovan.alarm.tools;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

//以后的播放采用顺序播放,
public class PlaySoundThread extends Thread {

	MediaPlayer mp = null;
	int avgValue = 0;

	static Context context;

	TreeMap<Integer, Integer> data = new TreeMap<Integer, Integer>(
			new MyComparator());

	String TAG = "myself22";

	/**
	 * Static and volatile, so setting it from any thread ends the polling loop in run, and
	 * constructing a new instance clears a stop requested earlier.
	 */
	public static volatile boolean stopFlag = false;

	Handler mHandler;

	long different = 0;

	boolean startCount = false;

	public PlaySoundThread(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		this.stopFlag = false;
	}

	public void playMusic() {
		Set<Map.Entry<Integer, Integer>> set = data.entrySet();
		Iterator<Map.Entry<Integer, Integer>> i = set.iterator();
		Map.Entry<Integer, Integer> me;
		int music = 0;
		// 取排序后的第一项
		Integer key = null;
		Log.d(TAG, "1 now music size: " + data.size());
		if (i.hasNext()) {
			me = i.next();
			music = me.getValue();
			key = me.getKey();
		} else {
			if (data.size() == 0) {
				stopFlag = true;
				return;
			}
		}
		Log.d(TAG, "2 now music size: " + data.size());
		if (mp != null) {
			try {
				mp.reset();
				mp.stop();
				Log.d(TAG, "setMusic mp.stop() ");
				mp.release();
				Log.d(TAG, "setMusic mp.release() ");
			} catch (RuntimeException e) {
			}
		}
		mp = MediaPlayer.create(context, music);
		Log.d(TAG, "playing key:" + key + " music:" + music
				+ "..........................");
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				try {
					Log.d(TAG, "onCompletion 0 now music size: " + data.size());
					try {
						mp.stop();
						mp.reset();
						mp.release();
						Log.d(TAG, "onCompletion mp.release() ");
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "onCompletion now music size: " + data.size());
					playMusic();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				// Not handled here, so the completion callback still moves on to the next sound.
				return false;
			}
		});
		mp.start();
		// The entry is removed only after playback starts, so the completion callback's playMusic
		// finds the following entry; with one sound queued, that next call sees an empty map and
		// raises stopFlag.
		data.remove(key);
		Log.d(TAG, "3 now music size: " + data.size());
	}

	/**
	 * A key the comparator treats as already present has its resource id replaced rather than
	 * being queued twice.
	 */
	public void addData(int key, int value) {
		data.put(key, value);
		Log.d(TAG, "addData: " + key + ":" + value);
	}

	@Override
	public void run() {

		playMusic();

		while (true) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			if (stopFlag) {
				break;
			}
		}
		try {
			if (mp != null) {
				Log.d(TAG, "0 data:stop all stopFlag =true");
				data.clear();
				try {
					mp.stop();
				} catch (Exception e) {
				}
				mp.release();
				Log.d(TAG, "data:stop all stopFlag");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
