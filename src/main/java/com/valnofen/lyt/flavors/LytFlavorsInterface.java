/*
 * Declares an init step and a list of feature properties for implementers.
 */
package com.valnofen.lyt.flavors;

import java.util.ArrayList;

public interface LytFlavorsInterface {
    public void init();
    public ArrayList<LytPropertyObj> getProperties();

}
