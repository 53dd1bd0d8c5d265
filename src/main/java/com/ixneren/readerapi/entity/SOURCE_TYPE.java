package com.ixneren.readerapi.entity;

/**
 * Where the reader was opened from, which decides the file type and the start position.
 */
public enum SOURCE_TYPE {
	/**
	 * Enums serialize by name, so renaming a constant breaks data serialized under the old name.
	 */
	ST_LOCALFILE_TXT,
	ST_LOCALFILE_TXT_DIRECTORY,
	ST_LOCALFILE_EPUB,
	ST_LOCALFILE_EPUB_DIRECTORY,
	ST_BOOKDIRECTORY,
	ST_BOOKINTRODUCTION
}
