package org.geometerplus.zlibrary.core.encodings;

/**
 * The encodings a format plugin can read; plugins that take no encoding choice return null.
 */
public class EncodingCollection {
}
