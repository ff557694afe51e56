/*
 * Lists the PDF files that PdfManager reports and opens the tapped one in the document viewer
 * activity. When there are entries, they are bound to the list view through their reglTitle value.
 * Otherwise the list is hidden and an empty-state text is shown instead. A tap passes only the
 * file's name with an empty URL, so the viewer relies on finding the file in its download folder.
 */
package com.bririlin.reglementsffe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailDllFiles extends AppCompatActivity {
    SimpleAdapter adapter;
    TextView noDll;
    ListView reglFile;
    private ArrayList<HashMap<String, String>> pdfList;
    Intent goTo = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_dll_files);
        this.pdfList = new ArrayList<>();
        PdfManager pdfManager = new PdfManager();
        this.pdfList = pdfManager.getPDFList();
        if (!this.pdfList.isEmpty()) {
            this.reglFile = findViewById(R.id.listFile);
            this.adapter = new SimpleAdapter(this, this.pdfList, R.layout.activity_list_view, new String[]{"reglTitle"}, new int[]{R.id.label});
            this.reglFile.setAdapter(this.adapter);
            this.reglFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    System.out.println(DetailDllFiles.this.reglFile.getAdapter().getItem(position));
                    // The item is a HashMap, so its text is the map's toString; the name runs from
                    // just after the last slash up to the first comma, e.g. "{p=/d/a.pdf, t=x}"
                    // gives "a.pdf". If the last slash comes after the first comma, substring
                    // throws.
                    String fileTitle = DetailDllFiles.this.reglFile.getAdapter().getItem(position).toString();
                    int lastSlashIndex = fileTitle.lastIndexOf("/");
                    int end = fileTitle.indexOf(",");
                    String nameFile = fileTitle.substring(lastSlashIndex + 1, end);
                    DetailDllFiles.this.goTo = new Intent(DetailDllFiles.this.getApplicationContext(), DetailReglementsDiscipline.class);
                    DetailDllFiles.this.goTo.putExtra("urlRegl", "");
                    DetailDllFiles.this.goTo.putExtra("nameFile", nameFile);
                    // disp becomes the viewer's title, upper-cased there.
                    DetailDllFiles.this.goTo.putExtra("disp", "FFE Règlements");
                    DetailDllFiles.this.startActivity(DetailDllFiles.this.goTo);
                }
            });
            return;
        }
        this.noDll = findViewById(R.id.noDll);
        this.reglFile = findViewById(R.id.listFile);
        // The list is GONE, so it takes no space while the empty-state text shows.
        this.reglFile.setVisibility(View.GONE);
        this.noDll.setVisibility(View.VISIBLE);
    }
}
