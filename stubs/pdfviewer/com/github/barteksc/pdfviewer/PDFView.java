// Stand-in for the PDF view of the android-pdf-viewer library (com.github.barteksc:android-pdf-viewer,
// not served by any registry this project reaches). The app only finds this view in its layout and
// hides it (PDFs are shown by the pdf.js page in a WebView), so it is a plain, empty view. See stubs/README.md.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
