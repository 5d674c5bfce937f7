/*
 * A single-method callback that passes one int position to its implementer.
 */
package com.allanor.patientlib.interfacecommunicator;

public interface ClickedIndex {
    void clickedIndex(int position);
}
