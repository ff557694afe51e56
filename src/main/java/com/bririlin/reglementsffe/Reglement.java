/*
 * Holds the data needed to show and fetch one rule document: its title, icon resource id, source
 * URL, local file name, discipline label and discipline id, plus an optional type. All fields
 * except id are set only through the constructors. id is the only one with a setter.
 */
package com.bririlin.reglementsffe;

public class Reglement {

    private int id;

    private String nom;

    private int imgR;
    private String file_url;
    private String name_file;
    private String discipline;
    private String discipline_id;
    private String type;

    /**
     * Leaves every string field null and both ints at 0.
     */
    public Reglement() {
    }

    /**
     * Leaves type null, so toString prints "type : null" for objects built this way.
     */
    public Reglement(String nom, int iconImgR, String url_file, String name, String disp, String disp_id) {
        this.nom =  nom ;
        this.imgR =  iconImgR ;
        this.file_url = url_file;
        this.name_file = name;
        this.discipline = disp;
        this.discipline_id = disp_id;
    }

    /**
     * Same as the six-argument constructor, but it also stores type.
     */
    public Reglement(String nom, int iconImgR, String url, String name, String discipline, String id, String type) {
        this.nom =  nom ;
        this.imgR =  iconImgR ;
        this.file_url = url;
        this.name_file = name;
        this.discipline = discipline;
        this.discipline_id = id;
        this.type = type;

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }


    public int getImgR() {
        return imgR;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getName_file() {
        return name_file;
    }

    public String getDiscipline() {
        return discipline;
    }

    public String getDiscipline_id() {
        return discipline_id;
    }

    @Override
    public String toString() {
        // Prints the title, file name, discipline and type; the URL, icon and ids are not
        // included.
        return "nom : " + nom + " file: " + name_file + " discipline : " + discipline + " type : " + type ;
    }
}
