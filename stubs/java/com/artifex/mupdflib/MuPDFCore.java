/*
 * Stand-in for the MuPDF renderer (a native library no registry serves): it opens the PDF file
 * with Apache PDFBox, counts its pages, gives their sizes and draws page images into Android
 * bitmaps, with only the members this app calls.
 */
package com.artifex.mupdflib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import cn.com.quarelor.word.view.BitmapHolder;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;

public class MuPDFCore {

    private PDDocument document;
    private PDFRenderer renderer;

    public MuPDFCore(Context context, String path) throws Exception {
        document = PDDocument.load(new File(path));
        renderer = new PDFRenderer(document);
    }

    public synchronized int countPages() {
        return document.getNumberOfPages();
    }

    /** A page number past the last page gives the last page's size. */
    public synchronized PointF getPageSize(int page) {
        page = Math.max(0, Math.min(page, document.getNumberOfPages() - 1));
        PDRectangle box = document.getPage(page).getCropBox();
        return new PointF(box.getWidth(), box.getHeight());
    }

    /** The part patch of page drawn at size sizeX x sizeY. */
    public Bitmap drawPage(int page, int sizeX, int sizeY, int patchX, int patchY, int patchW, int patchH) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, patchW), Math.max(1, patchH), Bitmap.Config.ARGB_8888);
        return render(bitmap, page, sizeX, patchX, patchY) ? bitmap : null;
    }

    public Bitmap updatePage(BitmapHolder holder, int page, int sizeX, int sizeY, int patchX, int patchY,
                             int patchW, int patchH) {
        return drawPage(page, sizeX, sizeY, patchX, patchY, patchW, patchH);
    }

    public boolean drawPageBitmap(Bitmap target, int page, int pageW, int pageH, int patchX, int patchY,
                                  int patchW, int patchH) {
        return render(target, page, pageW, patchX, patchY);
    }

    private synchronized boolean render(Bitmap target, int page, int sizeX, int patchX, int patchY) {
        if (document == null || page < 0 || page >= document.getNumberOfPages()) {
            return false;
        }
        try {
            float scale = sizeX / document.getPage(page).getCropBox().getWidth();
            BufferedImage image = renderer.renderImage(page, scale);
            int w = Math.min(target.getWidth(), image.getWidth() - patchX);
            int h = Math.min(target.getHeight(), image.getHeight() - patchY);
            if (w <= 0 || h <= 0) {
                return false;
            }
            int[] pixels = image.getRGB(patchX, patchY, w, h, null, 0, w);
            target.setPixels(pixels, 0, w, 0, 0, w, h);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void onDestroy() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (Exception e) {
            // closing a read document cannot lose data
        }
        document = null;
        renderer = null;
    }
}
