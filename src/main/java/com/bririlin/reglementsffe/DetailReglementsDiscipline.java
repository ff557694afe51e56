/*
 * Shows one PDF document, downloading it first when it is not yet in the app's download folder
 * under external storage. onCreate reads the URL, file name and title from the intent and calls
 * checkDLLorNot, which either loads the local file into the PDFView at once or starts
 * DownloadPDFfromInternet. That task shows the progress dialog, copies the URL's bytes to disk in
 * the background and, on success, loads the file the same way. Once loaded, page changes put the
 * page count in the title, and load completion walks the bookmark tree. The dbPath, file and
 * nameFile fields are shared by the activity and the task.
 */
package com.bririlin.reglementsffe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DetailReglementsDiscipline extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {
    private String DISP;
    String dbPath;
    private String disp;
    File file;
    private String nameFile;
    String pdfFileName;
    public PDFView pdfView;
    private ProgressDialog prgDialog;
    public static final int progress_bar_type = 0;
    private String urlRegl;
    /**
     * Zero-based page the viewer opens on; onPageChanged keeps it updated.
     */
    Integer pageNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_reglements_discipline);
        Intent intent = getIntent();
        this.urlRegl = intent.getStringExtra("urlRegl");
        this.nameFile = intent.getStringExtra("nameFile");
        this.pdfFileName = this.nameFile;
        this.disp = intent.getStringExtra("disp");
        // Without the disp extra, getStringExtra gives null and toUpperCase throws.
        this.DISP = this.disp.toUpperCase();
        setTitle(this.DISP);
        this.pdfView = findViewById(R.id.pdfView);
        // pdfView is looked up before checkDLLorNot, since both of its paths load into it.
        checkDLLorNot(this.nameFile, this.urlRegl);
    }

    public void checkDLLorNot(String nameFile, String fileURl) {
        this.dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/FFEReglements/" + nameFile;
        this.file = new File(this.dbPath);
        if (this.file.exists()) {
            // The viewer opens at pageNumber, scrolls vertically, and reports page changes and
            // load completion back to this activity.
            this.pdfView.fromFile(this.file).defaultPage(this.pageNumber).enableSwipe(true).swipeHorizontal(false).enableAnnotationRendering(true).onPageChange(this).onLoad(this).scrollHandle(new DefaultScrollHandle(this)).load();
            return;
        }
        Toast.makeText(this, "Téléchargement du fichier", Toast.LENGTH_LONG).show();
        // The path is passed as the second argument, but the task works from the dbPath field
        // instead.
        new DownloadPDFfromInternet().execute(fileURl, this.dbPath);
    }

    /**
     * The download's progress dialog, the same as MainActivity's: a bar from 0 to 100 that the
     * user can't cancel.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only progress_bar_type gets a dialog; any other id yields null.
        if (id != progress_bar_type) {
            return null;
        }
        // The dialog is kept in prgDialog so that onProgressUpdate can move its bar.
        this.prgDialog = new ProgressDialog(this);
        this.prgDialog.setMessage("Téléchargement du fichier. Attendez svp...");
        this.prgDialog.setIndeterminate(false);
        this.prgDialog.setMax(100);
        this.prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.prgDialog.setCancelable(false);
        return this.prgDialog;
    }

    public void onPageChanged(int page, int pageCount) {
        this.pageNumber = page;
        // page is zero-based, so the title shows page + 1; e.g. page 0 of 12 reads as "name 1 /
        // 12".
        setTitle(String.format("%s %s / %s", this.pdfFileName, page + 1, pageCount));
    }

    public void loadComplete(int nbPages) {
        this.pdfView.getDocumentMeta();
        printBookmarksTree(this.pdfView.getTableOfContents(), "-");
    }

    /**
     * Recurses into each bookmark that has children, adding one dash to sep per level.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    /**
     * Runs the download off the main thread. It takes the URL as its first argument and returns
     * that URL on success or null on failure, and onPostExecute uses this to choose its message.
     */
    class DownloadPDFfromInternet extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DetailReglementsDiscipline.this.showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... downloadPDF) {
            // The copy goes to a side file that takes the document's name only once complete, so
            // an aborted download is never taken for the document.
            File part = new File(DetailReglementsDiscipline.this.dbPath + ".part");
            try {
                // downloadPDF[0] is the URL; an empty or malformed one throws here and lands in
                // the catch.
                URL url = new URL(downloadPDF[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();
                // Creates the download folder if needed before the side file is opened.
                part.getParentFile().mkdirs();
                try (InputStream input = new BufferedInputStream(url.openStream(), 10240);
                     OutputStream output = new FileOutputStream(part)) {
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    byte[] data = new byte[1024];
                    while (true) {
                        int count = input.read(data);
                        if (count != -1) {
                            output.write(data, 0, count);
                        } else {
                            output.flush();
                            output.close();
                            input.close();
                            // The rename gives the side file the document's name; if the rename
                            // fails, the task reports failure.
                            return part.renameTo(DetailReglementsDiscipline.this.file) ? downloadPDF[0] : null;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure removes the partial side file, so the next attempt starts fresh.
                part.delete();
                Log.e("Error: ", String.valueOf(e.getMessage()));
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            DetailReglementsDiscipline.this.prgDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String fileURl) {
            DetailReglementsDiscipline.this.dismissDialog(progress_bar_type);
            // doInBackground gives null when the download failed.
            if (fileURl == null) {
                Toast.makeText(DetailReglementsDiscipline.this, "Échec du téléchargement", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(DetailReglementsDiscipline.this, "Téléchargement terminé", Toast.LENGTH_LONG).show();
            // dbPath and file are rebuilt from nameFile, giving the same path the download renamed
            // its file to.
            DetailReglementsDiscipline.this.dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/FFEReglements/" + DetailReglementsDiscipline.this.nameFile;
            DetailReglementsDiscipline.this.file = new File(DetailReglementsDiscipline.this.dbPath);
            DetailReglementsDiscipline.this.pdfView.fromFile(DetailReglementsDiscipline.this.file).defaultPage(DetailReglementsDiscipline.this.pageNumber).enableSwipe(true).swipeHorizontal(false).enableAnnotationRendering(true).onPageChange(DetailReglementsDiscipline.this).onLoad(DetailReglementsDiscipline.this).scrollHandle(new DefaultScrollHandle(DetailReglementsDiscipline.this.getApplicationContext())).load();
        }
    }
}
