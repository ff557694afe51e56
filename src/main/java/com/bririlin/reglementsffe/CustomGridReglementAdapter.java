/*
 * Adapts a list of Reglement items for a grid. Each cell is inflated fresh from the
 * espace_perso_list layout rather than reusing the view passed in, and shows the item's discipline
 * text and its image resource.
 */
package com.bririlin.reglementsffe;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomGridReglementAdapter extends ArrayAdapter<Reglement> {
    private final Activity context;

    CustomGridReglementAdapter(Activity context, ArrayList<Reglement> rlist) {
        super(context, R.layout.activity_main, rlist);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // getItem gives the Reglement at this position; when it is null, the cell keeps the
        // layout's default text and image.
        Reglement reg = getItem(position);
        LayoutInflater layoutInflater = this.context.getLayoutInflater();
        View rowView = layoutInflater.inflate(R.layout.espace_perso_list, null, true);
        TextView txtTitle = rowView.findViewById(R.id.textView1);
        ImageView imageView = rowView.findViewById(R.id.imageView1);
        if (reg != null) {
            txtTitle.setText(reg.getDiscipline());
        }
        if (reg != null) {
            imageView.setImageResource(reg.getImgR());
            imageView.getAdjustViewBounds();
        }
        return rowView;
    }
}
