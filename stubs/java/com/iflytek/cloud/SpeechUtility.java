// Stand-in for the cloud speech-scoring service's SDK (not served by any registry): the service's entry point.
// There is no cloud behind it; SpeechEvaluator scores on the device.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}
}
