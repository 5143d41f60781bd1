/*
 * Stand-in for Google Play services' Vision API (com.google.android.gms.vision), which no registry
 * here serves: only the members this app calls. A barcode found in a frame.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    /** The barcode's value as text. */
    public String displayValue;

    public Barcode(String value) {
        this.displayValue = value;
    }
}
