// Stand-in for android-pdf-viewer (com.github.barteksc), which is not served: only the members the app calls.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
