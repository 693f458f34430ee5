// Stand-in for the cloud speech-scoring service's SDK (not served by any registry). It has no
// microphone: whoever plays the speaker hands it what was heard through hear(). On stopEvaluating
// it scores the text against that, as the share of the text's words that were heard on the
// service's 0 to 5 scale, and then reports, on the main thread as the service's answer comes, a
// read_chapter element with total_score; with nothing heard at all it reports an error instead.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SpeechEvaluator {
	private static SpeechEvaluator evaluator;
	private final StringBuilder heard = new StringBuilder();
	private String text;
	private EvaluatorListener listener;

	/** The second argument stands for the SDK's init listener, which this stand-in never calls. */
	public static synchronized SpeechEvaluator createEvaluator(Context context, Object initListener) {
		evaluator = new SpeechEvaluator();
		return evaluator;
	}

	public static synchronized SpeechEvaluator getEvaluator() {
		return evaluator;
	}

	/** The service's settings change nothing in this stand-in's scoring. */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public synchronized int startEvaluating(String text, String params, EvaluatorListener listener) {
		this.text = text;
		this.listener = listener;
		heard.setLength(0);
		listener.onBeginOfSpeech();
		return 0;
	}

	/** What the microphone would have picked up while evaluating. */
	public synchronized void hear(String speech) {
		if (isEvaluating()) {
			heard.append(' ').append(speech);
		}
	}

	public synchronized boolean isEvaluating() {
		return listener != null;
	}

	public synchronized void stopEvaluating() {
		final EvaluatorListener l = listener;
		listener = null;
		if (l == null) {
			return;
		}
		l.onEndOfSpeech();
		Set<String> heardWords = new HashSet<String>();
		for (String w : words(heard.toString())) {
			heardWords.add(w);
		}
		String[] textWords = words(text);
		int matched = 0;
		for (String w : textWords) {
			if (heardWords.contains(w)) {
				matched++;
			}
		}
		final boolean silent = heardWords.isEmpty();
		final float score = textWords.length == 0 ? 0 : 5f * matched / textWords.length;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (silent) {
					l.onError(new SpeechError());
				} else {
					l.onResult(new EvaluatorResult("<?xml version=\"1.0\" ?><xml_result><read_sentence><rec_paper>"
							+ "<read_chapter total_score=\"" + score + "\"/></rec_paper></read_sentence></xml_result>"), true);
				}
			}
		});
	}

	/** Ends any evaluation under way without a result. */
	public synchronized boolean destroy() {
		listener = null;
		return true;
	}

	private static String[] words(String s) {
		String t = s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}']+", " ").trim();
		return t.isEmpty() ? new String[0] : t.split(" ");
	}
}
