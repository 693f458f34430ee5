// Stand-in for the cloud speech-scoring service's SDK (not served by any registry): what an evaluation reports.
package com.iflytek.cloud;

import android.os.Bundle;

public interface EvaluatorListener {
	void onResult(EvaluatorResult result, boolean isLast);

	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onEndOfSpeech();

	void onVolumeChanged(int volume, byte[] data);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
