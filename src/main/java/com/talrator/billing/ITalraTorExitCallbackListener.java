package com.talrator.billing;

/**
 * Receives the player's answer to the exit dialog.
 */
public interface ITalraTorExitCallbackListener
{
	void onConfirmExit();
	void onCancelExit();
}
