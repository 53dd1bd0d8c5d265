/*
 * Runnable posted to the main looper telling each registered listener that a plugin's partial
 * download was discarded and restarted from zero.
 */
package com.ixneren.readerapi.plugin;

class ResetNotifier implements Runnable {
	final PluginInfo info;
	final PluginManager manager;
	ResetNotifier(PluginManager manager, PluginInfo info) {
		this.manager = manager;
		this.info = info;
	}
	
	@Override
	public void run() {
		for(PluginManager.DownloadListener l : manager.listeners) {
			l.onReset(info);
		}
	}
}
