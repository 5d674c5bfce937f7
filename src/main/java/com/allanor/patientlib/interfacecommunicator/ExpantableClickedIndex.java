package com.allanor.patientlib.interfacecommunicator;

/**
 * Callback that receives the group position, then the child position, of a tapped row.
 */
public interface ExpantableClickedIndex {
    void clickedIndex(int groupPosition,int childPosition);
}
