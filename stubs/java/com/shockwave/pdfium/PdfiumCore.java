// Stand-in for pdfium-android's com.shockwave.pdfium.PdfiumCore: reads pages and meta with Apache PDFBox, paints pages plain white.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import com.shockwave.pdfium.util.Size;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfiumCore {
    private final int mCurrentDpi;

    public PdfiumCore(Context context) {
        mCurrentDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        byte[] bytes;
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            bytes = in.readAllBytes();
        } finally {
            fd.close();
        }
        return newDocument(bytes, password);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        PdfDocument doc = new PdfDocument();
        try (PDDocument pd = PDDocument.load(data, password == null ? "" : password)) {
            doc.pageBoxes = new ArrayList<>();
            for (PDPage page : pd.getPages()) {
                PDRectangle box = page.getMediaBox();
                boolean turned = page.getRotation() % 180 != 0;
                doc.pageBoxes.add(new float[]{box.getLowerLeftX(), box.getLowerLeftY(),
                        turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight()});
            }
            COSDictionary info = pd.getDocumentInformation().getCOSObject();
            PdfDocument.Meta meta = new PdfDocument.Meta();
            meta.title = text(info, "Title");
            meta.author = text(info, "Author");
            meta.subject = text(info, "Subject");
            meta.keywords = text(info, "Keywords");
            meta.creator = text(info, "Creator");
            meta.producer = text(info, "Producer");
            meta.creationDate = text(info, "CreationDate");
            meta.modDate = text(info, "ModDate");
            doc.meta = meta;
        }
        return doc;
    }

    private static String text(COSDictionary info, String key) {
        String value = info.getString(key);
        return value == null ? "" : value;
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageBoxes.size();
    }

    /**
     * Returns the index itself, where pdfium-android opens the page natively and returns a pointer
     * to it.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        float[] box = doc.pageBoxes.get(index);
        return new Size((int) (box[2] * mCurrentDpi / 72), (int) (box[3] * mCurrentDpi / 72));
    }

    /**
     * Fills the requested area with white and ignores renderAnnot; pdfium-android draws the page's
     * content there.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        int left = Math.max(0, startX);
        int top = Math.max(0, startY);
        int width = Math.min(bitmap.getWidth(), startX + drawSizeX) - left;
        int height = Math.min(bitmap.getHeight(), startY + drawSizeY) - top;
        if (width <= 0 || height <= 0) return;
        int[] white = new int[width * height];
        Arrays.fill(white, 0xFFFFFFFF);
        bitmap.setPixels(white, 0, width, left, top, width, height);
    }

    /**
     * Does nothing, whereas pdfium-android frees the native document here.
     */
    public void closeDocument(PdfDocument doc) {
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return doc.meta;
    }

    /**
     * Always empty here, while pdfium-android returns the document's bookmarks.
     */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return Collections.emptyList();
    }

    /**
     * Always empty here; pdfium-android returns the page's links.
     */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    /**
     * Ignores rotate, which pdfium-android applies when mapping.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX,
                                 int sizeY, int rotate, RectF coords) {
        float[] box = doc.pageBoxes.get(pageIndex);
        float sx = sizeX / box[2];
        float sy = sizeY / box[3];
        return new RectF(startX + (coords.left - box[0]) * sx, startY + (box[1] + box[3] - coords.top) * sy,
                startX + (coords.right - box[0]) * sx, startY + (box[1] + box[3] - coords.bottom) * sy);
    }
}
