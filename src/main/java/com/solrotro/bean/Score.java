/*
 * Wraps a single score value, held as a string, without logic.
 */
package com.solrotro.bean;

public class Score {

    public String score;
}
