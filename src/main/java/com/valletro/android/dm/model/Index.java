/*
 * Stock subclass adding nothing; all of its behaviour comes from Stock.
 */
package com.valletro.android.dm.model;

public class Index extends Stock {
    
}
