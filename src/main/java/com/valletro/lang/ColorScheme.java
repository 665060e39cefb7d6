package com.valletro.lang;

import java.awt.Color;
import java.awt.Paint;

/**
 * Interface for definitions of colors scheme.
 * Color scheme is defined by determine which color to use under specified context.
 * 
 */
public interface ColorScheme {

    /**
     * Get color definition in java.awt.Color
     * @param iIndex the color index to retrieve
     * @param iStatus the status of the color, could be "test status" or positive status, negative status or anything
     */
    Color getColor(int iIndex, int iStatus);

    /**
     * Get color definition in java.awt.Paint
     * @param iIndex the color index to retrieve
     * @param iStatus the status of the color, could be "test status" or positive status, negative status or anything
     */
    Paint getPaint(int iIndex, int iStatus);
}
