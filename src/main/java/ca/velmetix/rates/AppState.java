/*
 * Process-wide statics: interchanges keyed by id, and the current language code.
 */
package ca.velmetix.rates;

import android.util.SparseArray;

import ca.velmetix.Intersection;

public class AppState {
    public static SparseArray<Intersection> interchanges = new SparseArray<>();
    public static String language = "";
}
