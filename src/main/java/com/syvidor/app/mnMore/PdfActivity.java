/*
 * Displays a PDF bundled in the app's assets. The asset path comes from the "pdf_name" extra and
 * the toolbar title from "tool_name"; without a path the viewer stays empty.
 */
package com.syvidor.app.mnMore;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PdfActivity extends AppCompatActivity {
    private PDFView pdfView;
    TextView toolbarName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_pdf);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        toolbarName=findViewById(R.id.txtToolbarName);
        String pdfAssetPath = getIntent().getStringExtra("pdf_name");
        String toolName = getIntent().getStringExtra("tool_name");
        toolbarName.setText(""+toolName);
        if (pdfAssetPath != null) {
            // fromAsset takes a path relative to the assets folder, such as "docs/terms.pdf", and
            // load starts rendering it.
            pdfView.fromAsset(pdfAssetPath).load();
        }
    }

}
