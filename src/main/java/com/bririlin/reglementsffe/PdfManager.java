package com.bririlin.reglementsffe;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the PDF files that were saved to Download/FFEReglements on external storage.
 */
class PdfManager {
    /**
     * The list is kept between calls, so calling getPDFList twice on one instance returns every
     * file twice.
     */
    private ArrayList<HashMap<String, String>> pdfList = new ArrayList<HashMap<String, String>>();

    // Constructor
    public PdfManager() {

    }

    /**
     * Function to read all pdf files from sdcard
     * and store the details in ArrayList
     * */
    public ArrayList<HashMap<String, String>> getPDFList() {

        // check for pdf files
        File home = new File(MEDIA_PATH);

        // listFiles returns null when the folder is missing or unreadable. The folder is scanned
        // three times, so files added between the scans can change the result.
        if (home.listFiles(new FileExtensionFilter()) != null && home.listFiles(new FileExtensionFilter()).length > 0) {
            for (File file : home.listFiles(new FileExtensionFilter())) {
                HashMap<String, String> reglItem = new HashMap<String, String>();
                // Drops the four-character extension, so "CSO3.pdf" gives the title "CSO3".
                reglItem.put("reglTitle", file.getName().substring(0, (file.getName().length() - 4)));
                reglItem.put("reglPath", file.getPath());

                // Adding each file to the list
                pdfList.add(reglItem);
            }
        }
        // return the list of files
        return pdfList;
    }

    /**
     * This is an instance field. It is still set before getPDFList can run, because field
     * initialisers complete during construction.
     */
    final String MEDIA_PATH = Environment.getExternalStorageDirectory().toString() + "/Download/FFEReglements/";

    /**
     * Class to filter pdf files
     * */
    class FileExtensionFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // Only the all-lowercase and all-uppercase extensions are accepted, so a file ending
            // in ".Pdf" is skipped.
            return (name.endsWith(".pdf") || name.endsWith(".PDF"));
        }
    }

}
