package com.talrator.analytics;

import android.content.Context;

/**
 * Held by Settings for the session. Only created so far.
 */
public class RewardSystem
{
	private Context context;

	public RewardSystem(Context context)
	{
		this.context = context;
	}
}
