/*
 * Runnable posted to the main looper that hands each registered listener the plugin and a download
 * percentage captured when the notifier was created.
 */
package com.ixneren.readerapi.plugin;

class ProgressNotifier implements Runnable {
	final PluginInfo info;
	final int progress;
	final PluginManager manager;
	ProgressNotifier(PluginManager manager, PluginInfo info, int progress) {
		this.manager = manager;
		this.info = info;
		this.progress = progress;
	}
	
	@Override
	public void run() {
		for(PluginManager.DownloadListener l : manager.listeners) {
			l.onProgress(info, progress);
		}
	}
}
