package com.talrator.common;

/**
 * A task queued with Settings.addPostInitTask. Settings runs it once, after the next server
 * settings answer has been loaded.
 */
public interface IPostInitTask
{
	public void run();
}
