/*
 * Holds an id and a display name; the vehicle list adapter shows the name in each row.
 */
package com.ellavio.nemt_silver.Adapters;

public class TagHelper {


    String id;
    String Name;

    public TagHelper(String id,String Name) {

        this.id = id;
        this.Name = Name;
    }

    public String getId() {
        return id;
    }


    public String getName() {
        return Name;
    }

}
