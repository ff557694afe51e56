/*
 * Shows the regulations for one discipline. onCreate reads the "disp" and "disp_id" extras and
 * checks the network. With no connection it offers a dialog to reload or quit; otherwise it starts
 * LoadListReglements. That task downloads XML from URL plus the discipline id and parses each
 * <item> into a string map in reglelist. Then, on the UI thread, it sorts the entries into
 * multi-discipline, championship and discipline lists, each shown in its own ListView. Tapping a
 * row opens DetailReglementsDiscipline, and onRestart repeats the whole load with a fresh list so
 * returning to the screen refreshes it.
 */
package com.bririlin.reglementsffe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DisciplineDetail extends AppCompatActivity {

    private ProgressDialog prgDialog;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    //URL Réglements
    static final String URL = System.getProperty("reglementsffe.server", "https://prod.bririlin.com") + "/layout/set/xml/content/view/full/";
    private String urlRegl;
    private String nameFile;

    //Tableau list
    private CustomListAdapterRegl adapter;

    //Bouton générale en image
    ImageButton imgBGen;

    //List View Réglements
    ListView reglDisc;
    ListView reglchpt;
    ListView reglMulti;

    //Text titre
    TextView txtChpt;
    TextView txtMulti;

    /**
     * Shared intent field; each row click replaces it with a new intent for the detail screen
     * before starting it.
     */
    Intent i = new Intent();

    private String url_file;
    private String version;
    private String discipline;
    private String discipline_id;
    private String type;
    private String nom;
    private String name_file;

    private int imgR;

        // XML node keys
        static final String ID_FICHIER = "id_fichier";
        /**
         * These values are both the XML tag names read per item and the map keys; onPostExecute
         * reads the same keys as literals ("title", "link", ...), so renaming a constant means
         * changing those literals too.
         */
        static final String KEY_TYPE = "type";
        static final String KEY_VERSION = "version";
        static final String KEY_ITEM = "item";
        static final String KEY_LINK = "link";
        static final String KEY_TITLE = "title";
        static final String KEY_DISCIPLINE_ID = "discipline_id";
        static final String KEY_DISCIPLINE = "discipline";
        static final String KEY_MULTI_DISCIPLINE = "multi_discipline";

    /**
     * Holds the parsed items of the current load; a new list is assigned before every task start
     * because the task captures the reference when it is constructed.
     */
    ArrayList<HashMap<String, String>> reglelist;
    ArrayList<HashMap<String, String>> regleChptlist;
    /**
     * Reassigned for every parsed item on the background thread; each map is added to the list
     * right after being filled.
     */
    HashMap<String, String> map;

    private String DISP;

    /**
     * Dialog id handled by onCreateDialog.
     */
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;

    //Titre activité
    private String disp;
    private String disp_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discipline_detail);

        Intent intent = getIntent();

        disp = intent.getStringExtra("disp");
        disp_id = intent.getStringExtra("disp_id");

        // The "disp" extra is required here; it is upper-cased and used as the activity title.
        DISP = disp.toUpperCase();

        this.setTitle(DISP);

        //Vérif connection à internet
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so both the null case
        // and a network that is not yet connected lead to the alert.
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

        if(networkInfo == null || !networkInfo.isConnected())
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("FFE-Règlements");
            alert.setIcon(R.mipmap.ic_launcher);
            alert.setMessage("Connection non disponible. Réessayer ultérieurement.");
            alert.setPositiveButton("Recharger", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    // With CLEAR_TOP, if MainActivity is already in the task, the activities above
                    // it, this one included, are finished and the user goes back to the start
                    // screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });
            alert.setNegativeButton("Quitter", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                }
            });

            alert.show();
        }
        else
        {
            // Created before the task is constructed, since the task copies this reference into
            // its own field at construction time.
            reglelist = new ArrayList<HashMap<String, String>>();

            // Loading details in Background Thread
            new LoadListReglements().execute();
        }
    }


    //Fonction de raffraichir la page
    @Override
    public void onRestart() {

        // A new list is made before each reload so the task does not append to the old items. The
        // task keeps this list as its own, fills it off the UI thread, and onPostExecute reads it.
        reglelist = new ArrayList<HashMap<String, String>>();

        // Loading details in Background Thread
        new LoadListReglements().execute();

        super.onRestart();
    }


    //Ouvrir une boite de dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog; any other id returns null. The dialog is shown here and
        // cannot be dismissed by the user.
        switch (id) {
            case progress_bar_type: // we set this to 0
                prgDialog = new ProgressDialog(this);
                prgDialog.setMessage("Téléchargement du fichier. Attendez svp...");
                prgDialog.setIndeterminate(false);
                // A maximum of 100 means callers report progress as a percentage.
                prgDialog.setMax(100);
                prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                prgDialog.setCancelable(false);
                prgDialog.show();
                return prgDialog;
        }

        return null;
    }

    //Lecture des fichier XML ===> Liste des règlements de la discipline
    class LoadListReglements extends AsyncTask<String, String, String> {

        // The list handed to this load, so that a reload started meanwhile fills another one.
        final ArrayList<HashMap<String, String>> reglelist = DisciplineDetail.this.reglelist;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Télécharge le XML de la discipline et remplit la liste des règlements
         */
        protected String doInBackground(String... args) {
            // Runs off the UI thread, so the network fetch and parsing do not block the screen.
            XMLParser parser = new XMLParser();

            // The discipline id is appended as the last path segment, e.g. disp_id "42" requests
            // ".../content/view/full/42".
            String xml = parser.getXmlFromUrl(URL+disp_id); // getting XML from URL
            Document doc = parser.getDomElement(xml); // getting DOM element

            // When the download or parse yields no document, the list stays empty and
            // onPostExecute shows the empty message.
            if(doc != null) {
                NodeList nl = doc.getElementsByTagName(KEY_ITEM);
                // looping through all item nodes <item>
                for (int i = 0; i < nl.getLength(); i++) {
                    // creating new HashMap
                    map = new HashMap<String, String>();
                    // Every item element gets all nine fields copied, each looked up by its tag
                    // name inside that item.
                    Element e = (Element) nl.item(i);
                    // adding each child node to HashMap key => value
                    map.put(KEY_ITEM, parser.getValue(e, KEY_ITEM));
                    map.put(KEY_TITLE, parser.getValue(e, KEY_TITLE));
                    map.put(KEY_DISCIPLINE, parser.getValue(e, KEY_DISCIPLINE));
                    map.put(ID_FICHIER, parser.getValue(e, ID_FICHIER));

                    map.put(KEY_VERSION, parser.getValue(e, KEY_VERSION));
                    map.put(KEY_LINK, parser.getValue(e, KEY_LINK));
                    map.put(KEY_DISCIPLINE_ID, parser.getValue(e, KEY_DISCIPLINE_ID));
                    map.put(KEY_TYPE, parser.getValue(e, KEY_TYPE));
                    map.put(KEY_MULTI_DISCIPLINE, parser.getValue(e, KEY_MULTI_DISCIPLINE));

                    // adding HashList to ArrayList
                    reglelist.add(map);
                }
            }
            // The result is not used; onPostExecute works only from the task's list.
            return null;
        }

        /**
         * Répartit les règlements dans les listes et les affiche
         **/

        protected void onPostExecute(String file_url) {

                // The empty message shows only while the list is empty.
                if(reglelist.isEmpty())
                {
                    // Only the message changes here; the loop and adapters below still run, so an
                    // empty list also hides the championship and multi-discipline sections.
                    TextView txtReg = findViewById(R.id.textActusVide);
                    txtReg.setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.textActusVide).setVisibility(View.GONE);
                }

                    //Tableau liste règlements
                    ArrayList<Reglement> reglDiscipline = new ArrayList<Reglement>();
                    ArrayList<Reglement> reglChapeau = new ArrayList<Reglement>();
                    ArrayList<Reglement> reglMultiDisp = new ArrayList<Reglement>();

                    //Parcour du fichier XML
                    for(int i =0; i< reglelist.size();i++)
                    {
                        // These assignments overwrite activity fields on each iteration, so after
                        // the loop they hold the last item's values.
                        nom = reglelist.get(i).get("title");
                        url_file = reglelist.get(i).get("link");
                        version = reglelist.get(i).get("version");
                        discipline = reglelist.get(i).get("discipline");
                        discipline_id = reglelist.get(i).get("discipline_id");
                        type = reglelist.get(i).get("type");

                        // Takes the text after the last '/'; with no '/' lastIndexOf gives -1, so
                        // the whole string is kept.
                        name_file = url_file.substring(url_file.lastIndexOf("/") + 1).trim();
                        // Cuts at the first '.', so "a.b.pdf" becomes "a". A name with no '.'
                        // is kept whole.
                        name_file = name_file.contains(".") ? name_file.substring(0, name_file.indexOf(".")) : name_file;
                        // Worked example: link "docs/regl_cso.pdf" with version "3" gives
                        // "regl_cso" and then "regl_csoversion3.pdf", so each version gets its own
                        // local file name.
                        name_file =  name_file + "version" + version + ".pdf";

                        //Creer ArrayList pour contenir les règlements MultiDisciplines & Hors Multidisciplines
                        //Si multidiscipline = "oui"
                        if(reglelist.get(i).get("multi_discipline").equals("oui"))
                        {
                            // The multi_discipline check comes first, so an item marked "oui" goes
                            // to this list even if its type is "chpt".
                            reglMultiDisp.add(new Reglement(nom, imgR, url_file, name_file, discipline, discipline_id, type));
                        }
                        else
                        {
                            //Si le Type = chpt on crée un autre tableau "reglChapeau", sinon ces réglements sont des réglements liées à une discipline
                            if(reglelist.get(i).get("type").equals("chpt"))
                            {
                                // Exact, case-sensitive match on "chpt"; any other type, including
                                // an empty one, falls to the discipline list.
                                reglChapeau.add(new Reglement(nom, imgR, url_file, name_file, discipline, discipline_id, type));
                            }
                            else
                            {
                                 //Tableau qui contient la liste des règlements par discipline
                                reglDiscipline.add(new Reglement(nom, imgR, url_file, name_file, discipline, discipline_id, type));
                            }
                        }
                    }

                    //List View par discipline
                    adapter = new CustomListAdapterRegl(DisciplineDetail.this, reglDiscipline);
                    // The adapter field is reassigned for each section below, but every ListView
                    // keeps the adapter it was given here.
                    reglDisc = findViewById(R.id.listregle);
                    reglDisc.setAdapter(adapter);

                    //Redirection vers la page détails d'un règlement


                    reglDisc.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // The row is looked up through this list's own adapter, so positions
                            // match the list that was tapped.
                            Reglement item = (Reglement) reglDisc.getAdapter().getItem(position);

                            i = new Intent(getApplicationContext(), DetailReglementsDiscipline.class);
                            // DetailReglementsDiscipline reads these three extras by the keys
                            // "urlRegl", "nameFile" and "disp".
                            i.putExtra("urlRegl", item.getFile_url());
                            i.putExtra("nameFile", item.getName_file());
                            i.putExtra("disp", item.getDiscipline());
                            startActivity(i);
                        }
                    });

                    // The championship title and list show only when there is at least one
                    // "chpt" item.
                    if(!reglChapeau.isEmpty())
                    {
                        //Titre
                        txtChpt = findViewById(R.id.textchp);
                        // The title is made visible on each non-empty load, since an earlier load
                        // may have hidden it.
                        txtChpt.setVisibility(View.VISIBLE);

                        //List View Hors discipline
                        adapter = new CustomListAdapterRegl(DisciplineDetail.this, reglChapeau);
                        reglchpt = findViewById(R.id.listchpt);
                        reglchpt.setVisibility(View.VISIBLE);
                        reglchpt.setAdapter(adapter);

                        reglchpt.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // Same lookup and hand-off as the discipline list, but against the
                                // championship adapter.
                                Reglement item = (Reglement) reglchpt.getAdapter().getItem(position);

                                i = new Intent(getApplicationContext(), DetailReglementsDiscipline.class);
                                i.putExtra("urlRegl", item.getFile_url());
                                i.putExtra("nameFile", item.getName_file());
                                i.putExtra("disp", item.getDiscipline());
                                startActivity(i);
                            }
                        });
                    }
                    else
                    {
                        // Hiding both views on an empty result keeps a previous load's
                        // championship list from staying on screen after a refresh.
                        findViewById(R.id.textchp).setVisibility(View.GONE);
                        findViewById(R.id.listchpt).setVisibility(View.GONE);
                    }

                    if(!reglMultiDisp.isEmpty())
                    {
                        //Titre multidisp
                        txtMulti = findViewById(R.id.textmulti);
                        txtMulti.setVisibility(View.VISIBLE);

                        //List View multidisciplines
                        adapter = new CustomListAdapterRegl(DisciplineDetail.this, reglMultiDisp);
                        reglMulti = findViewById(R.id.listmulti);
                        reglMulti.setVisibility(View.VISIBLE);
                        reglMulti.setAdapter(adapter);

                        reglMulti.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // Same hand-off as the other lists, using the multi-discipline
                                // adapter.
                                Reglement item = (Reglement) reglMulti.getAdapter().getItem(position);

                                i = new Intent(getApplicationContext(), DetailReglementsDiscipline.class);
                                i.putExtra("urlRegl", item.getFile_url());
                                i.putExtra("nameFile", item.getName_file());
                                i.putExtra("disp", item.getDiscipline());
                                startActivity(i);
                            }
                        });
                    }
                    else
                    {
                        // Hides the multi-discipline title and list together, so a refresh that no
                        // longer returns such items leaves no stale section.
                        findViewById(R.id.textmulti).setVisibility(View.GONE);
                        findViewById(R.id.listmulti).setVisibility(View.GONE);
                    }
            }
        }
}
