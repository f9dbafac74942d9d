// Stand-in for com.github.barteksc.pdfviewer.PDFView of the barteksc Android PdfViewer (not served
// to this machine). fromAsset(name).load() renders every page of the PDF asset with Android's own
// android.graphics.pdf.PdfRenderer, each as wide as the screen, one under the other in a scroll
// view. Like the real viewer, a PDF that fails to load is logged and leaves the view empty.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PDFView extends RelativeLayout {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public void load() {
            removeAllViews();
            try {
                showPages(assetName);
            } catch (Throwable t) {
                Log.e("PDFView", "load pdf error", t);
            }
        }
    }

    private void showPages(String assetName) throws Exception {
        // PdfRenderer needs a seekable file, which a (possibly compressed) asset is not
        File file = new File(getContext().getCacheDir(), "pdfview-" + assetName.replace('/', '_'));
        try (InputStream in = getContext().getAssets().open(assetName)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        LinearLayout pages = new LinearLayout(getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        int width = getResources().getDisplayMetrics().widthPixels;
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView view = new ImageView(getContext());
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(bitmap);
                    pages.addView(view);
                }
            }
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(pages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
