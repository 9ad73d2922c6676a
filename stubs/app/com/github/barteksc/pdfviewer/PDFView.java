// Stand-in for com.github.barteksc:android-pdf-viewer, which no registry here serves: the members
// HelpLibraryActivity calls. It shows the named asset's pages through Android's PdfRenderer, stacked
// to the view's width; where the host can't render, it shows the asset's name and page count.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Bitmap> pages = new ArrayList<>();
    private String assetName;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final String name;

        private Configurator(String name) {
            this.name = name;
        }

        /**
         * Reads, copies and renders on the calling thread before returning, so getPageCount is set
         * at once; the library's load decodes in the background and reports the count later.
         */
        public void load() {
            assetName = name;
            pages.clear();
            try (InputStream in = getContext().getAssets().open(name)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                File file = new File(getContext().getCacheDir(), new File(name).getName());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bytes.writeTo(out);
                }
                // Counts page markers in the raw bytes, and PdfRenderer recounts when it opens the
                // file; the library takes the count from its decoder.
                pageCount = countPages(bytes.toString(StandardCharsets.ISO_8859_1.name()));
                render(file);
            } catch (IOException e) {
                // A failed open leaves 0 pages and reports nothing, whereas the library passes
                // load errors to its error listener.
                pageCount = 0;
            }
            invalidate();
        }
    }

    private static int countPages(String pdf) {
        int count = 0;
        for (Matcher m = PAGE.matcher(pdf); m.find(); ) {
            count++;
        }
        return count;
    }

    private void render(File file) {
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            pageCount = renderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                }
            }
        } catch (Exception | LinkageError e) {
            pages.clear(); // the host has no PDF renderer: the name and page count are shown instead
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!pages.isEmpty()) {
            float top = 0;
            for (Bitmap page : pages) {
                float scale = (float) getWidth() / page.getWidth();
                canvas.save();
                canvas.translate(0, top);
                canvas.scale(scale, scale);
                canvas.drawBitmap(page, 0, 0, paint);
                canvas.restore();
                top += page.getHeight() * scale;
            }
        } else if (assetName != null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(14 * getResources().getDisplayMetrics().density);
            canvas.drawText(assetName + " (" + pageCount + " pages)", getPaddingLeft() + 16, getPaddingTop() + 48, paint);
        }
    }
}
