// Stand-in for android-pdf-viewer (com.github.barteksc), which is not served: only the members the app calls.
package com.github.barteksc.pdfviewer.scroll;

/** The app passes none; pages are scrolled by the view itself. */
public interface ScrollHandle {
}
