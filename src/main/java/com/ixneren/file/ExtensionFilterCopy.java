package com.ixneren.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Used by deep scans. It accepts the same entries as ExtensionFilter: every directory, and files
 * ending in .txt, .epub or .zb regardless of case.
 */
class ExtensionFilterCopy implements FileFilter {
    final FileScanner scanner;

    ExtensionFilterCopy(FileScanner helper) {
        this.scanner = helper;
    }

    @Override
    public boolean accept(File pathname) {
        boolean accept = false;
        if (pathname.isDirectory()) {
            accept = true;
        } else {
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
        // The suffix is checked on the whole path in lower case.
        return pathname.getPath().toLowerCase().endsWith(postfix);
    }
}
