package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.formats.m17k.MTxtNovelPlugin;
import org.geometerplus.fbreader.formats.oeb.OEBPlugin;
import org.geometerplus.fbreader.formats.txt.MTxtPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.core.util.SystemInfo;

/** The plugins the reader has, one per kind of file. */
public class PluginCollection {
	private static PluginCollection ourInstance;

	public static synchronized PluginCollection Instance(SystemInfo systemInfo) {
		if (ourInstance == null) {
			ourInstance = new PluginCollection(systemInfo);
		}
		return ourInstance;
	}

	/**
	 * The next Instance call builds fresh plugins, possibly from a different SystemInfo.
	 */
	public static synchronized void deleteInstance() {
		ourInstance = null;
	}

	private final MTxtNovelPlugin myNovelPlugin;
	private final MTxtPlugin myTxtPlugin;
	private final OEBPlugin myOEBPlugin;

	private PluginCollection(SystemInfo systemInfo) {
		myNovelPlugin = new MTxtNovelPlugin(systemInfo);
		myTxtPlugin = new MTxtPlugin(systemInfo);
		myOEBPlugin = new OEBPlugin(systemInfo);
	}

	/** The plugin that reads the file, or null for a kind no plugin reads. */
	public BuiltinFormatPlugin getPlugin(ZLFile file) {
		// Tested before ZLTxtFile so that, if it extends ZLTxtFile, the TXT plugin does not take
		// it.
		if (file instanceof ZL17KPlainTxtFile) {
			return myNovelPlugin;
		} else if (file instanceof ZLTxtFile) {
			return myTxtPlugin;
		} else if ("epub".equalsIgnoreCase(file.getExtension())) {
			return myOEBPlugin;
		}
		return null;
	}
}
