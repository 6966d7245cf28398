package com.talrator.common.wordsapi;

/**
 * The words server's answer to a word check, e.g. {"word":"apple","valid":true}.
 */
public class WordsApiSingleResult {
	private String word;
	private boolean valid;

	public boolean isValid() {
		return valid;
	}

	@Override
	public String toString() {
		return "{\"word\":\"" + word + "\",\"valid\":" + valid + "}";
	}
}
