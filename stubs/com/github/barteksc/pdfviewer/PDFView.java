// Stand-in for the PDF viewer's PDFView (com.github.barteksc.pdfviewer, not served by Maven Central): a
// vertical list of the document's pages, each rendered to the view's width with android.graphics.pdf
// .PdfRenderer when it scrolls into sight. Where the host has no PDF engine (Robolectric), each page of the
// document's page tree shows as a blank sheet of its MediaBox's shape. fromStream(...).onError(...).load()
// copies the stream to a cache file on a background thread, then opens it; failures go to the error listener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In this stub PDFView is a ListView with one ImageView row per page, drawn with Android's
 * PdfRenderer; the library's PDFView is a RelativeLayout that renders pages through PdfiumAndroid.
 */
public class PDFView extends ListView {

    private PdfRenderer renderer;
    private int sheets;
    private float sheetRatio;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /**
     * This Configurator takes only an error listener; the library's also sets the pages to show,
     * swipe behaviour and load or page-change listeners before load().
     */
    public class Configurator {
        private final InputStream stream;
        private OnErrorListener onErrorListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public void load() {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    if (stream == null) throw new IOException("No PDF document to show");
                    File file = File.createTempFile("document", ".pdf", getContext().getCacheDir());
                    file.deleteOnExit();
                    try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                    }
                    main.post(() -> open(file, onErrorListener));
                } catch (IOException e) {
                    main.post(() -> fail(e, onErrorListener));
                }
            }).start();
        }
    }

    private void open(File file, OnErrorListener onErrorListener) {
        try {
            closeRenderer();
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (RuntimeException | LinkageError noEngine) {
                // Where PdfRenderer cannot open the file, this stub counts pages from "/Type
                // /Page" entries in the raw text and shows each as a blank white sheet shaped by
                // the first MediaBox, or by 842 to 595 when there is none; the library renders the
                // pages' content.
                readPageTree(file);
            }
            setAdapter(new PageAdapter());
        } catch (IOException | RuntimeException e) {
            fail(e, onErrorListener);
        }
    }

    private void readPageTree(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("File not in PDF format or corrupted.");
        Matcher page = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
        int pages = 0;
        while (page.find()) pages++;
        if (pages == 0) throw new IOException("The document has no pages");
        sheets = pages;
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").matcher(text);
        sheetRatio = box.find() ? Math.abs((Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))
                / (Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)))) : 842f / 595f;
    }

    private void fail(Throwable t, OnErrorListener onErrorListener) {
        if (onErrorListener != null) onErrorListener.onError(t);
        else Log.e("PDFView", "load pdf error", t);
    }

    private void closeRenderer() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAdapter(null);
        closeRenderer();
    }

    private class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return renderer == null ? sheets : renderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            image.setAdjustViewBounds(true);
            image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            PdfRenderer.Page page = renderer == null ? null : renderer.openPage(position);
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, page == null ? Math.round(width * sheetRatio)
                    : width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            if (page != null) {
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
            }
            image.setImageBitmap(bitmap);
            return image;
        }
    }
}
