/*
 * Runnable posted to the main looper telling each registered listener that a lookup for a plugin
 * type has begun.
 */
package com.ixneren.readerapi.plugin;

class StartNotifier implements Runnable {
	final String type;
	final PluginManager manager;
	StartNotifier(PluginManager manager, String type) {
		this.manager = manager;
		this.type = type;
	}
	
	@Override
	public void run() {
		for(PluginManager.DownloadListener l : manager.listeners) {
			l.onStart(type);
		}
	}
}
