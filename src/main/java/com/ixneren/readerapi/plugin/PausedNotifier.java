/*
 * Runnable posted to the main looper that tells each registered listener a plugin download stopped
 * because it was paused.
 */
package com.ixneren.readerapi.plugin;

class PausedNotifier implements Runnable {
	final PluginInfo info;
	final PluginManager manager;
	PausedNotifier(PluginManager manager, PluginInfo info) {
		this.manager = manager;
		this.info = info;
	}
	
	@Override
	public void run() {
		for(PluginManager.DownloadListener l : manager.listeners) {
			l.onPaused(info);
		}
	}
}
