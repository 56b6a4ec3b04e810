// Stand-in for MPAndroidChart 2.1.x Entry (part of a renderer): one value at an x index, which the plain chart doesn't draw.
package com.github.mikephil.charting.data;

public class Entry {

    /**
     * Keeps neither argument, so there is no getVal or getXIndex as in the library.
     */
    public Entry(float val, int xIndex) {
    }
}
