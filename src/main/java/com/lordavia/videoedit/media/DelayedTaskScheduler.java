package com.lordavia.videoedit.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** 封装 {@link android.os.Handler} 的延时消息，任务按 key 归组，可按 key 一并取消。
 * @see DelayedTaskScheduler#postDelayed(String, Runnable, long)
 * @see DelayedTaskScheduler#cancel(String)
 */
public final class DelayedTaskScheduler {
	private DelayedTaskScheduler() {
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {

		// Posted tasks come with a callback, which Handler runs without calling handleMessage.
		@Override
		public void dispatchMessage(Message msg) {
			Runnable callback = msg.getCallback();
			if(callback != null) {
				callback.run();
				if(msg.obj != null) {
					releaseToken((Token) msg.obj);
				}
			} else {
				super.dispatchMessage(msg);
			}
		}
	};

	/**
	 * Guarded by its own monitor because posts and cancels may come from any thread.
	 */
	private static final Map<String, Token> tokens = new HashMap<String, Token>();

	/** 延迟执行指定的任务
	 * @param key 对任务的按键描述，空字符串表示不归组
	 * @param task 要执行的任务
	 * @param delay 延迟的毫秒数
	 */
	public static void postDelayed(String key, Runnable task, long delay) {
		// An empty key posts without a token, so cancel can never remove that task.
		if("".equals(key)) {
			mainHandler.postDelayed(task, delay);
		} else {
			// postAtTime uses the uptimeMillis clock, so the target time is built on it too.
			long now = SystemClock.uptimeMillis();
			long to = now + delay;
			mainHandler.postAtTime(task, acquireToken(key), to);
		}
	}

	private static Token acquireToken(String key) {
		Token token;
		synchronized(tokens) {
			token = tokens.get(key);
			if(token == null) {
				token = new Token(key);
				tokens.put(key, token);
			}
			token.refCount++;
		}
		return token;
	}

	private static void releaseToken(Token token) {
		synchronized(tokens) {
			if(--token.refCount == 0) {
				String key = token.key;
				Token removed = tokens.remove(key);
				if(removed != token) {
					tokens.put(key, removed); // key 已对应别的 token 时放回去
				}
			}
		}
	}

	/** 取消指定的延迟消息
	 * @param key 对任务的按键描述
	 */
	public static void cancel(String key) {
		Token token;
		synchronized(tokens) {
			// Removing the entry first means later posts with the same key get a fresh token and
			// survive this cancel.
			token = tokens.remove(key);
		}

		if(token == null) return;
		mainHandler.removeCallbacksAndMessages(token);
	}

	/**
	 * One token per key; refCount counts tasks posted under it.
	 */
	private static final class Token {
		final String key;
		int refCount = 0;

		private Token(String key) {
			this.key = key;
		}
	}
}
