package com.talrator.common.wordsapi;

/**
 * Receives the progress and result of a WordsApi word check.
 */
public interface IWordsApiCallback {
	/**
	 * Called when a check starts.
	 */
	void onCheckWord();

	/**
	 * Called with one of the WordsApi result codes and its message.
	 */
	void onCheckWordResultReceived(int resultCode, String message);
}
