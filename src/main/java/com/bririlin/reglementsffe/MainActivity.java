/*
 * Downloads an XML list of rule documents on a background task, turns each item element into a map
 * of strings and then into a Reglement, and shows them as a grid plus one image button for the
 * entry whose discipline is "general". Control starts in onCreate: with an active connection it
 * allocates reglelist and starts LoadListReglements; without one, a dialog offers to relaunch this
 * activity or open DetailDllFiles. Clicking the button or a grid cell first runs
 * checkAndRequestPermissions and creates the Download/FFEReglements folder under external storage,
 * then starts the matching detail screen through the shared Intent field i. Fields such as nom,
 * version and imgR are scratch state that is overwritten for each item while the list is built.
 */
package com.bririlin.reglementsffe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends AppCompatActivity {

    // URL of the XML list of rules
    static final String URL = System.getProperty("reglementsffe.server", "https://prod.bririlin.com") + "/layout/set/xml/content/view/full/178";
    // XML node keys
    static final String KEY_ITEM = "item"; // parent node
    /**
     * Each constant is both the child element name read from an item and the key under which its
     * text is stored in the map; onPostExecute reads the maps back with literal strings such as
     * "title" and "link", so renaming a constant without changing those literals breaks the
     * lookups.
     */
    static final String KEY_TITLE = "title";
    static final String KEY_DISCIPLINE = "discipline";
    static final String KEY_LINK = "link";
    static final String KEY_VERSION = "version";
    static final String KEY_DISCIPLINE_ID = "discipline_id";
    static final String ID_FICHIER = "id_fichier";
    /**
     * A single Intent field is reassigned by every navigation handler before each startActivity
     * call.
     */
    Intent i = new Intent();

    /**
     * Filled on the background thread by doInBackground and read on the UI thread in
     * onPostExecute; it is allocated only in the connected branch of onCreate, so
     * LoadListReglements must not run before that allocation.
     */
    ArrayList<HashMap<String, String>> reglelist;
    /**
     * Replaced with a fresh map for each item, so each list entry keeps its own map.
     */
    HashMap<String, String> map;
    /**
     * Dialog id handled by onCreateDialog; any other id yields no dialog.
     */
    public static final int progress_bar_type = 0;
    /**
     * Holds the last loaded entry whose discipline is "general"; it stays null when the list is
     * empty or has no such entry, and the button handler returns early in that case.
     */
    Reglement reglementgen;

    private String nom;
    private String name_file;
    private String discipline;
    private String discipline_id;
    private String version;

    ImageButton imgBGen;
    GridView gridView;
    private ProgressDialog prgDialog;
    private ProgressDialog pDialog;

    private String url_file;

    private ProgressBar pgsBar;

    /**
     * Set as a side effect of getimgR and read right after that call when each Reglement is built.
     */
    private int imgR;

    TextView textActusVide;

    /**
     * Request code passed with the storage permission request.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (checkAndRequestPermissions()) {
            File readDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Download/FFEReglements");
            if (!readDirectory.exists()) {
                readDirectory.mkdirs();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher_round);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        imgBGen = findViewById(R.id.imgBGen);
        // getActiveNetworkInfo returns null when no network is active, and the check below treats
        // that as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Only this branch allocates reglelist, and the list load starts right after it.
        if(networkInfo != null && networkInfo.isConnected())
        {
            reglelist = new ArrayList<>();
            LoadListReglements();
        }
        else
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("FFE Règlements");
            alert.setIcon(R.mipmap.ic_launcher);
            alert.setMessage("Connection non disponible. Réessayer ultérieurement.");
            // "Recharger" starts this activity again with FLAG_ACTIVITY_CLEAR_TOP, which runs the
            // connectivity check once more.
            alert.setPositiveButton("Recharger", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent updateIntent = new Intent(getApplicationContext(), MainActivity.class);
                            updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(updateIntent);
                        }
                    });
            // "Continuer" skips the online list and opens DetailDllFiles.
            alert.setNegativeButton("Continuer", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alert.setCancelable(true);

                            i=new Intent(getApplicationContext(),DetailDllFiles.class);
                            startActivity(i);
                        }
                    });
            alert.show();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_settings)
        {
            i = new Intent(getApplicationContext(), DetailDllFiles.class);
            startActivity(i);
        }

        return true;
    }

    // Show Dialog box with progress bar
    @Override
    protected Dialog onCreateDialog(int id) {
        // For id 0 this builds a determinate horizontal progress dialog with a range of 0 to 100
        // that the user cannot dismiss; every other id returns null.
        switch (id) {
            case progress_bar_type: // we set this to 0
                prgDialog = new ProgressDialog(this);
                prgDialog.setMessage("Téléchargement du fichier. Attendez svp...");
                prgDialog.setIndeterminate(false);
                prgDialog.setMax(100);
                prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                prgDialog.setCancelable(false);
                prgDialog.show();
                return prgDialog;
            default:
                return null;
        }
    }

    /**
     * Runs the network fetch and XML parsing in doInBackground, off the UI thread, and does all
     * view work in onPostExecute on the UI thread.
     */
    private void LoadListReglements()
    {
        new AsyncTask<String, String, String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(String... args) {
                // If getDomElement returns null, no items are added and reglelist stays empty,
                // which onPostExecute shows as the empty-state text.
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(URL); // getting XML from URL
                Document doc = parser.getDomElement(xml); // getting DOM element
                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName(KEY_ITEM);
                    // looping through all item nodes <item>
                    for (int i = 0; i < nl.getLength(); i++) {
                        // creating new HashMap
                        map = new HashMap<String, String>();
                        // Each item element is read on its own, so a missing child leaves that key
                        // with whatever getValue returns for it.
                        Element e = (Element) nl.item(i);
                        // adding each child node to HashMap key => value
                        map.put(KEY_ITEM, parser.getValue(e, KEY_ITEM));
                        map.put(KEY_TITLE, parser.getValue(e, KEY_TITLE));
                        map.put(KEY_DISCIPLINE, parser.getValue(e, KEY_DISCIPLINE));
                        map.put(ID_FICHIER, parser.getValue(e, ID_FICHIER));
                        map.put(KEY_VERSION, parser.getValue(e, KEY_VERSION));
                        map.put(KEY_LINK, parser.getValue(e, KEY_LINK));
                        map.put(KEY_DISCIPLINE_ID, parser.getValue(e, KEY_DISCIPLINE_ID));
                        // adding HashList to ArrayList
                        reglelist.add(map);
                    }
                }
                // The result is not needed because the parsed data reaches onPostExecute through
                // the shared reglelist field.
                return null;
            }
            @Override
            protected void onPostExecute(String s)
            {
                // The empty-state text is shown here, but execution carries on, so the button
                // listener is still attached below.
                if(reglelist.isEmpty())
                {
                    TextView text = findViewById(R.id.textActusVide);
                    text.setVisibility(View.VISIBLE);
                }
                ArrayList<Reglement> items = new ArrayList<>();

                for (int i = 0; i < reglelist.size(); i++)
                {
                    // The literals match the values of the KEY_ constants under which the maps
                    // were filled.
                    nom = reglelist.get(i).get("title");
                    url_file = reglelist.get(i).get("link");
                    version = reglelist.get(i).get("version");
                    discipline = reglelist.get(i).get("discipline");
                    discipline_id = reglelist.get(i).get("discipline_id");
                    // Called for its side effect of setting imgR; the returned id is not used.
                    getimgR(discipline);
                    // The local file name joins discipline and version, for example discipline
                    // "CSO" with version "3" gives "CSO3.pdf".
                    name_file = discipline + version + ".pdf";
                    // The "general" entry goes to the image button, not the grid; if the list
                    // holds several, the last one wins.
                    if(discipline.equals("general")) {
                        reglementgen = new Reglement(nom, imgR, url_file, name_file, discipline, discipline_id);
                    }
                    else
                    {
                        items.add(new Reglement(nom, imgR, url_file, name_file, discipline, discipline_id));
                    }
                }
                // The listener is attached even when reglementgen is null, which is why it checks
                // for null first.
                imgBGen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)  {

                        // no general rules were loaded
                        if (reglementgen == null) {
                            return;
                        }
                        // When a permission is missing, this call only shows the system request
                        // and the click does nothing else, so the user has to tap again once
                        // permission is granted.
                        if (checkAndRequestPermissions()) {
                            File readDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/Download/FFEReglements");
                            if (!readDirectory.exists()) {
                                readDirectory.mkdirs();
                            }
                            i=new Intent(getApplicationContext(),DetailReglementsDiscipline.class);
                            i.putExtra("urlRegl", reglementgen.getFile_url());
                            i.putExtra("nameFile", reglementgen.getName_file());
                            i.putExtra("disp", reglementgen.getDiscipline());

                            startActivity(i);

                        }


                    }
                });
                // This branch is taken when the list is empty or holds only the "general" entry;
                // the grid is hidden and the empty-state text is shown.
                if(items.isEmpty()) {
                    textActusVide = findViewById(R.id.textActusVide);
                    gridView = findViewById(R.id.grid_view);
                    gridView.setVisibility(View.GONE);
                    textActusVide.setVisibility(View.VISIBLE);
                }
                else {
                    gridView = findViewById(R.id.grid_view);
                    gridView.setAdapter(new CustomGridReglementAdapter(MainActivity.this, items));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The loading dialog cannot be cancelled, so each branch below must
                            // dismiss it, including the branch where permission is missing.
                            pDialog = new ProgressDialog(MainActivity.this);
                            pDialog.setTitle("FFE-Règlements");
                            pDialog.setMessage("Chargement...");
                            pDialog.setIcon(R.mipmap.ic_launcher);
                            pDialog.setIndeterminate(false);
                            pDialog.setCancelable(false);
                            pDialog.show();

                            if (checkAndRequestPermissions()) {
                                File readDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + "/Download/FFEReglements");
                                if (!readDirectory.exists()) {
                                    readDirectory.mkdirs();
                                }

                                // The clicked object is taken from the adapter at the tapped
                                // position, not from items, and is cast to Reglement.
                                Reglement selectedReg = (Reglement) gridView.getAdapter().getItem(position);

                                // An empty discipline id means the entry is a single document, so
                                // its URL, file name and discipline go straight to
                                // DetailReglementsDiscipline; otherwise DisciplineDetail gets the
                                // discipline and its id.
                                if (selectedReg.getDiscipline_id().isEmpty()) {
                                    i = new Intent(getApplicationContext(), DetailReglementsDiscipline.class);
                                    i.putExtra("urlRegl", selectedReg.getFile_url());
                                    i.putExtra("nameFile", selectedReg.getName_file());
                                    i.putExtra("disp", selectedReg.getDiscipline());
                                    startActivity(i);
                                    pDialog.dismiss();

                                } else {
                                    i = new Intent(getApplicationContext(), DisciplineDetail.class);
                                    i.putExtra("disp", selectedReg.getDiscipline());
                                    i.putExtra("disp_id", selectedReg.getDiscipline_id());
                                    startActivity(i);
                                    pDialog.dismiss();
                                }
                            } else {
                                pDialog.dismiss();
                            }


                        }
                    });
                }

            }
        }.execute();
    }

    /**
     * Collects whichever of the two storage permissions are not granted and asks for them in a
     * single request with REQUEST_ID_MULTIPLE_PERMISSIONS, returning false; it returns true only
     * when both are already granted. The answer is not awaited, so callers act only on a true
     * result.
     */
    private boolean checkAndRequestPermissions() {
        int permissionWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        int permissionREAD_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
        ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);
        ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(WRITE_EXTERNAL_STORAGE);
        }
        if (permissionREAD_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    /**
     * Maps a discipline label to its drawable by exact, case-sensitive string match, stores the id
     * in imgR and returns the same id. "general" gets acc_reg_gen, and any label not listed gets
     * logo_general_listitem. The argument must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public int getimgR(String discipline) {
        switch (discipline) {
            case "general":
                imgR = R.drawable.acc_reg_gen;
                return R.drawable.acc_reg_gen ;

            case "Attelage":
                imgR = R.drawable.logo_attelage_listitem_no_crop;
                return R.drawable.logo_attelage_listitem_no_crop ;

            case "Cheval de chasse":
                imgR = R.drawable.logo_cheval_de_chasse_listitem_no_crop;
                return R.drawable.logo_cheval_de_chasse_listitem_no_crop ;

            case "CCE":
                imgR = R.drawable.logo_cce_listitem_no_crop;
                return R.drawable.logo_cce_listitem_no_crop ;

            case "CSO":
                imgR = R.drawable.logo_cso_listitem_no_crop;
                return R.drawable.logo_cso_listitem_no_crop ;

            case "Doma vaquera":
                imgR = R.drawable.logo_doma_vaquera_listitem_no_crop;
                return R.drawable.logo_doma_vaquera_listitem_no_crop ;

            case "Dressage":
                imgR = R.drawable.logo_dressage_listitem_no_crop;
                return R.drawable.logo_dressage_listitem_no_crop ;

            case "Endurance":
                imgR = R.drawable.logo_endurance_listitem_no_crop;
                return R.drawable.logo_endurance_listitem_no_crop ;

            case "Endurance en attelage":
                imgR = R.drawable.logo_endurance_en_attelage_listitem_no_crop;
                return R.drawable.logo_endurance_en_attelage_listitem_no_crop ;

            case "Equitation Camargue":
                imgR = R.drawable.logo_camargue_listitem_no_crop;
                return R.drawable.logo_camargue_listitem_no_crop ;

            case "Equitation islandaise":
                imgR = R.drawable.logo_equitation_islandaise_listitem_no_crop;
                return R.drawable.logo_equitation_islandaise_listitem_no_crop ;

            case "Equifun":
                imgR = R.drawable.logo_equifun_listitem_no_crop;
                return R.drawable.logo_equifun_listitem_no_crop ;

            case "Equifeel":
                imgR = R.drawable.logo_equifeel_listitem_no_crop;
                return R.drawable.logo_equifeel_listitem_no_crop ;

            case "HS":
                imgR = R.drawable.logo_handisport_listitem_no_crop;
                return R.drawable.logo_handisport_listitem_no_crop ;

            case "Horse-ball":
                imgR = R.drawable.logo_horse_ball_listitem_no_crop;
                return R.drawable.logo_horse_ball_listitem_no_crop ;

            case "Hunter":
                imgR = R.drawable.logo_hunter_listitem_no_crop;
                return R.drawable.logo_hunter_listitem_no_crop ;

            case "Paddock Polo":
                imgR = R.drawable.logo_polo_listitem_no_crop;
                return R.drawable.logo_polo_listitem_no_crop ;

            case "Para dressage":
                imgR = R.drawable.logo_para_dressage_listitem_no_crop;
                return R.drawable.logo_para_dressage_listitem_no_crop ;

            case "Pony-Games":
                imgR = R.drawable.logo_pony_games_listitem_no_crop;
                return R.drawable.logo_pony_games_listitem_no_crop ;

            case "Ride And Run":
                imgR = R.drawable.logo_ride_and_run_listitem_no_crop;
                return R.drawable.logo_ride_and_run_listitem_no_crop ;

            case "Courses de galop à poney":
                imgR = R.drawable.logo_galop_listitem_no_crop;
                return R.drawable.logo_galop_listitem_no_crop ;

            case "Equitations de Travail et de Tradition":
                imgR = R.drawable.logo_equitation_de_travail_listitem_no_crop;
                return R.drawable.logo_equitation_de_travail_listitem_no_crop ;

            case "Aptitude Sport et Loisir":
                imgR = R.drawable.logo_asl_listitem_no_crop;
                return R.drawable.logo_asl_listitem_no_crop ;

            case "TREC":
                imgR = R.drawable.logo_trec_listitem_no_crop;
                return R.drawable.logo_trec_listitem_no_crop ;

            case "TREC en attelage":
                imgR = R.drawable.logo_trec_en_attelage_listitem_no_crop;
                return R.drawable.logo_trec_en_attelage_listitem_no_crop ;

            case "Travail à pied":
                imgR = R.drawable.logo_travail_a_pied_no_crop;
                return R.drawable.logo_travail_a_pied_no_crop ;

            case "Tir à l'arc à cheval":
                imgR = R.drawable.logo_yoseikan_bajutsu_listitem_no_crop;
                return R.drawable.logo_yoseikan_bajutsu_listitem_no_crop ;

            case "Trot à poney":
                imgR = R.drawable.logo_course_trot_listitem_no_crop;
                return R.drawable.logo_course_trot_listitem_no_crop ;

            case "Ski-jöring":
                imgR = R.drawable.logo_skyjoring_listitem_no_crop;
                return R.drawable.logo_skyjoring_listitem_no_crop ;

            case "Voltige":
                imgR = R.drawable.logo_voltige_listitem_no_crop;
                return R.drawable.logo_voltige_listitem_no_crop ;

            case "Western":
                imgR = R.drawable.logo_western_listitem_no_crop;
                return R.drawable.logo_western_listitem_no_crop ;

            default:
                imgR = R.drawable.logo_general_listitem ;
                return R.drawable.logo_general_listitem ;
       }

    }

    /**
     * Same test as the one in onCreate, but it also guards against a null ConnectivityManager; it
     * returns false when no network is active.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return networkInfo != null && networkInfo.isConnected();
    }

}
