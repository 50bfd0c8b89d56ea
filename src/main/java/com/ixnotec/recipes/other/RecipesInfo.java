package com.ixnotec.recipes.other;

/**
 * One row of the recipe list: a recipe, or a page-up/page-down row (file "page_up"/"page_down").
 */
public class RecipesInfo {

    private String nameRecipes;
    private String timeInfo;
    private String folder;
    private String file;
    private int state;
    private String recId;
    private String dateAddRec;
    private String programm;
    private String category;
    private String dateInfoFull;
    private int type;

    public RecipesInfo(String nameRecipes, String timeInfo, String folder, String file, int state, String recId,
                       String dateAddRec, String programm, String category, String dateInfoFull, int type) {
        this.nameRecipes = nameRecipes;
        this.timeInfo = timeInfo;
        this.folder = folder;
        this.file = file;
        this.state = state;
        this.recId = recId;
        this.dateAddRec = dateAddRec;
        this.programm = programm;
        this.category = category;
        this.dateInfoFull = dateInfoFull;
        this.type = type;
    }

    public String getNameRecipes() {
        return nameRecipes;
    }

    public String getTimeInfo() {
        return timeInfo;
    }

    public String getFolder() {
        return folder;
    }

    public String getFile() {
        return file;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRecId() {
        return recId;
    }

    public String getDateAddRec() {
        return dateAddRec;
    }

    public String getDateInfoFull() {
        return dateInfoFull;
    }
}
