/*
 * Adapts a list of Reglement items for a list of documents: each row shows the item's name and an
 * icon telling whether its file is already on the device. The check looks for the item's file name
 * in the app's download folder under external storage, the same folder the document screen
 * downloads into and opens from, so a row's icon changes once that download succeeds.
 */
package com.bririlin.reglementsffe;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class CustomListAdapterRegl extends ArrayAdapter<Reglement> {
    public int imgcheckDll;
    private final Activity context;

    CustomListAdapterRegl(Activity context, ArrayList<Reglement> rlist) {
        super(context, R.layout.activity_discipline_detail, rlist);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reglement reg = getItem(position);
        LayoutInflater inflater = this.context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.reglementlist_layout, null, true);
        TextView reglementName = rowView.findViewById(R.id.nom_regl);
        ImageView checkDll = rowView.findViewById(R.id.img_checkdll);
        if (reg != null) {
            reglementName.setText(reg.getNom());
        }
        if (reg != null) {
            // The check runs on each getView, so the icon matches the disk at the moment the row
            // is drawn.
            if (checkDLLorNot(reg.getName_file(), reg.getFile_url())) {
                // Both branches force the icon visible.
                checkDll.setVisibility(View.VISIBLE);
                checkDll.setImageResource(R.drawable.ic_check_circle_black_48dp);
            } else {
                checkDll.setVisibility(View.VISIBLE);
                checkDll.setImageResource(R.drawable.ic_file_download_black_48dp);
            }
        }
        return rowView;
    }

    private boolean checkDLLorNot(String nameFile, String fileURl) {
        // Only the name decides: any file at this path counts as downloaded, whatever its size or
        // content.
        String dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/FFEReglements/" + nameFile;
        File file = new File(dbPath);
        return file.exists();
    }
}
