/*
 * Runnable posted to the main looper that delivers a plugin lookup result to each listener's
 * onError, with the plugin, requested type and message captured at construction.
 */
package com.ixneren.readerapi.plugin;

class ErrorNotifier implements Runnable {
	final PluginInfo info;
	final String type;
	final String errorMsg;
	final PluginManager manager;
	ErrorNotifier(PluginManager manager, PluginInfo info, String type, String errorMsg) {
		this.manager = manager;
		this.info = info;
		this.type = type;
		this.errorMsg = errorMsg;
	}
	
	@Override
	public void run() {
		for(PluginManager.DownloadListener l : manager.listeners) {
			l.onError(info, type, errorMsg);
		}
	}
}
