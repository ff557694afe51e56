// Stand-in for the PDF viewer's native renderer (pdfium), which can't load on the JVM: an open
// document, read with PDFBox, and what PdfiumCore answers about it.
package com.shockwave.pdfium;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    final PDDocument pdf;

    PdfDocument(PDDocument pdf) {
        this.pdf = pdf;
    }

    /** The document's info dictionary. */
    public static class Meta {
        /**
         * Only the title is kept here. PdfiumAndroid's Meta also carries author, subject and other
         * info fields.
         */
        String title;

        public String getTitle() {
            return title;
        }
    }

    /** One outline entry and the entries under it. */
    public static class Bookmark {
        final List<Bookmark> children = new ArrayList<>();
        String title;

        public String getTitle() {
            return title;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public List<Bookmark> getChildren() {
            return children;
        }
    }

    /** A link annotation: its rectangle in page space and its target page or address. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
