/*
 * Runnable posted to the main looper that passes a finished download's plugin and success flag to
 * each listener registered on the manager.
 */
package com.ixneren.readerapi.plugin;

class CompleteNotifier implements Runnable {
	final PluginInfo info;
	final boolean success;
	final PluginManager manager;
	CompleteNotifier(PluginManager manager, PluginInfo info, boolean success) {
		this.manager = manager;
		this.info = info;
		this.success = success;
	}
	
	@Override
	public void run() {
		for(PluginManager.DownloadListener l : manager.listeners) {
			l.onComplete(info, success);
		}
	}
}
