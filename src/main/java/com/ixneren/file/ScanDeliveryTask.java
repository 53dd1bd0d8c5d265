package com.ixneren.file;

import java.util.List;

/**
 * Runs on the main thread to hand one batch of scan results to the scanner's listener. The batch
 * is dropped if the scanner stopped after it was posted.
 */
class ScanDeliveryTask implements Runnable {
    final FileScanner scanner;
    final List<FileItem> results;
    final FileItem parent;
    ScanDeliveryTask(FileScanner scanner, List<FileItem> results, FileItem parent) {
        this.scanner = scanner;
        this.results = results;
        this.parent = parent;
    }

    @Override
    public void run() {
        if(FileScanner.ScanState.RUNNING.equals(scanner.state)){
            scanner.listener.onScanned(this.results, this.parent);
        }
    }
}
