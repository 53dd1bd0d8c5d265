package org.geometerplus.zlibrary.core.util;

/**
 * What the format plugins are told about the system they run on; they need nothing from it yet.
 */
public class SystemInfo {
}
