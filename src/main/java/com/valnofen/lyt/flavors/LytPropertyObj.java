/*
 * Bundles an integer type code, a feature from LytFunctions.EnumOfFeatures and a value name; the
 * constructor sets all three once and no setters exist, so they are only read afterwards.
 */
package com.valnofen.lyt.flavors;

public class LytPropertyObj {

    private String mValueName;
    private LytFunctions.EnumOfFeatures mServices;
    private int mType;

    public LytPropertyObj(int Type, LytFunctions.EnumOfFeatures Functions, String ValueName)
    {
        mType = Type;
        mServices = Functions;
        mValueName = ValueName;
    }


    public int getType(){
        return mType;
    }

    public LytFunctions.EnumOfFeatures getService(){
        return mServices;
    }

    public String getValueName(){
        return mValueName;
    }



}
