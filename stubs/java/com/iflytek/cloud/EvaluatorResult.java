// Stand-in for the cloud speech-scoring service's SDK (not served by any registry): the service's XML result.
package com.iflytek.cloud;

public class EvaluatorResult {
	private final String resultString;

	public EvaluatorResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
