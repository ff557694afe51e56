// Stand-in for the PDF viewer's native renderer (pdfium), which can't load on the JVM. It opens the
// real file with PDFBox and answers the page count, the page sizes, the outline, the document's
// info and the links from it. Drawing a page only paints it white: no renderer is rebuilt here.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    private final int dpi;

    public PdfiumCore(Context ctx) {
        dpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream input = new FileInputStream(fd.getFileDescriptor())) {
            return newDocument(input.readAllBytes(), password);
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(Loader.loadPDF(data, password == null ? "" : password));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pdf.getNumberOfPages();
    }

    /** Checks that the page exists; the page index stands for pdfium's page pointer. */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.pdf.getPage(pageIndex);
        return pageIndex;
    }

    /** The page's crop box in pixels at the screen's density. */
    public Size getPageSize(PdfDocument doc, int index) {
        PDRectangle box = doc.pdf.getPage(index).getCropBox();
        return new Size(Math.round(box.getWidth() * dpi / 72), Math.round(box.getHeight() * dpi / 72));
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        PDDocumentInformation info = doc.pdf.getDocumentInformation();
        PdfDocument.Meta meta = new PdfDocument.Meta();
        // Only the title is filled in, whereas pdfium's Meta also reports author, subject,
        // keywords, creator, producer and dates.
        meta.title = info.getTitle();
        return meta;
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        List<PdfDocument.Bookmark> tree = new ArrayList<>();
        PDOutlineNode outline = doc.pdf.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            addBookmarks(tree, outline);
        }
        return tree;
    }

    private void addBookmarks(List<PdfDocument.Bookmark> tree, PDOutlineNode node) {
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            // Bookmarks get a title and children only, whereas pdfium's also carry the index of
            // the page they lead to.
            bookmark.title = item.getTitle();
            addBookmarks(bookmark.children, item);
            tree.add(bookmark);
        }
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) throws IOException {
        List<PdfDocument.Link> links = new ArrayList<>();
        for (PDAnnotation annotation : doc.pdf.getPage(pageIndex).getAnnotations()) {
            if (!(annotation instanceof PDAnnotationLink)) {
                continue;
            }
            PDAnnotationLink link = (PDAnnotationLink) annotation;
            PDRectangle r = link.getRectangle();
            PDAction action = link.getAction();
            PDDestination dest = action instanceof PDActionGoTo
                    ? ((PDActionGoTo) action).getDestination() : link.getDestination();
            Integer page = null;
            if (dest instanceof PDPageDestination) {
                PDPage target = ((PDPageDestination) dest).getPage();
                page = target != null ? doc.pdf.getPages().indexOf(target) : ((PDPageDestination) dest).getPageNumber();
            }
            String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
            links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX(), r.getUpperRightY(),
                    r.getUpperRightX(), r.getLowerLeftY()), page, uri));
        }
        return links;
    }

    /** Maps a rectangle in page space (y upwards) onto the drawn page (y downwards). */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX,
                                 int sizeY, int rotate, RectF coords) {
        PDRectangle box = doc.pdf.getPage(pageIndex).getCropBox();
        float scaleX = sizeX / box.getWidth();
        float scaleY = sizeY / box.getHeight();
        // The rotate argument is not used, so the mapping is the unrotated one, whereas pdfium
        // applies the given rotation.
        RectF mapped = new RectF(
                startX + (coords.left - box.getLowerLeftX()) * scaleX,
                startY + (box.getUpperRightY() - coords.top) * scaleY,
                startX + (coords.right - box.getLowerLeftX()) * scaleX,
                startY + (box.getUpperRightY() - coords.bottom) * scaleY);
        mapped.sort();
        return mapped;
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.pdf.close();
        } catch (IOException ignored) {
            // Nothing is left to release.
        }
    }
}
