/*
 * Holds one month's group of recording rows for a two-level list. A parent item carries its month,
 * its first row layout and its own recordings, and each child item carries a row layout and that
 * row's recordings. Both recording lists and the child list start empty rather than null, so
 * callers can add to them directly.
 */
package com.valnofen.lyt.objects.entities;

import android.widget.LinearLayout;

import com.valnofen.lyt.storageImage.RecordingObj;

import java.util.ArrayList;
import java.util.List;

public class ParentItem {

    private LinearLayout firstRow;
    private int month;
    /**
     * There is no setter for this list, so callers fill it through getChildItemList.
     */
    private List<ChildItem> childItemList = new ArrayList<>();
    private ArrayList<RecordingObj> parentdat=new ArrayList<>();

    public List<ChildItem> getChildItemList() {
        return childItemList;
    }

    public ArrayList<RecordingObj> getParentdat() {
        return parentdat;
    }

    public void setParentdat(ArrayList<RecordingObj> parentdat) {
        this.parentdat = parentdat;
    }

    public LinearLayout getFirstRow() {
        return firstRow;
    }

    public void setFirstRow(LinearLayout firstRow) {
        this.firstRow = firstRow;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * This class is static, so child items can be created without a ParentItem and attached later
     * through getChildItemList.
     */
    public static class ChildItem {
        private LinearLayout row;
        private ArrayList<RecordingObj> reg=new ArrayList<>();

        public LinearLayout getRow() {
            return row;
        }

        public void setRow(LinearLayout row) {
            this.row = row;
        }

        public ArrayList<RecordingObj> getReg() {
            return reg;
        }

        public void setReg(ArrayList<RecordingObj> reg) {
            this.reg = reg;
        }



    }


}
