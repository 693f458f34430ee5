// Stand-in for the cloud speech-scoring service's SDK (not served by any registry): an evaluation error.
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
