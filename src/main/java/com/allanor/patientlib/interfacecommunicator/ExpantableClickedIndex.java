package com.allanor.patientlib.interfacecommunicator;

/**
 * Callback that receives two indices, position then pos.
 */
public interface ExpantableClickedIndex {
    void clickedIndex(int position,int pos);
}
