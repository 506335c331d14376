// Stand-in for the PDF viewer's error listener (com.github.barteksc.pdfviewer, not served by Maven
// Central): told when a document cannot be loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
