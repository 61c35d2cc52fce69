/*
 * Holds a name and an id string; the constructor stores its mobile argument as the id.
 */
package com.pelbebex.rapmaker.modelClass;

public class ContactsModel {

   public String mName;
   public String mContactId;

    public ContactsModel(String name, String mobile) {
        this.mName = name;
        this.mContactId = mobile;
    }
}
