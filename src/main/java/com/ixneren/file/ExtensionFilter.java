package com.ixneren.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts all directories, plus files ending in .txt, .epub or .zb in any letter case. Other files
 * are left out of the listing and of deep scans.
 */
class ExtensionFilter implements FileFilter{
	final FileScanner scanner;
	ExtensionFilter(FileScanner scanner){
		this.scanner = scanner;
	}
	@Override
	public boolean accept(File pathname) {
		boolean accept = false;
        if(pathname.isDirectory()){
        	accept = true;
        }
        else{
            accept = accepted(pathname, ".txt");
            if (!accept) {
                accept = accepted(pathname, ".epub");
            }
            if (!accept) {
                accept = accepted(pathname, ".zb");
            }
        }
        return accept;
	}
	
	private boolean accepted(File pathname, String postfix) {
		// Matches against the whole path in lower case, so "BOOK.TXT" passes.
		return pathname.getPath().toLowerCase().endsWith(postfix);
	}
}
