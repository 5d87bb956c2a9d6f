/*
 * Builds an intersection from one JSON map entry. It keeps the entry's id, name and note, and
 * derives east, south and west travel costs from the entry's route list. The static parse is the
 * only way to get an instance, and it returns null rather than a partial object when the entry is
 * rejected or a JSON read fails. Label starts empty, while full and short names stay null until
 * package code sets them after parsing.
 */
package ca.velmetix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("SpellCheckingInspection")
public class Intersection {
    private int id;
    private String name;
    private String label;
    private String fullName;
    private String shortName;
    private double eastCost;
    private double westCost;
    private double southCost;
    private String note;

    private Intersection() {

    }

    /**
     * Returns null in three cases: any route has a distance "d" of exactly 0, no route carries a
     * start date, or a field is missing or of the wrong type. Errors are printed, not thrown.
     */
    static Intersection parse(JSONObject intersectionJSONObject) {
        Intersection intersection = new Intersection();

        try {
            intersection.setId(intersectionJSONObject.getInt("id"));
            intersection.setName(intersectionJSONObject.getString("name"));
            // The values are discarded, but getDouble still throws if lat or lng is missing or not
            // numeric, which rejects the entry.
            intersectionJSONObject.getDouble("lat");
            intersectionJSONObject.getDouble("lng");
            intersection.setWestCost(0);
            intersection.setEastCost(0);
            intersection.setSouthCost(0);
            intersection.setLabel("");
            intersection.note = intersectionJSONObject.getString("note");
            // A note whose text is "null" is stored as an empty string.
            if (intersection.note.equals("null")) intersection.note = "";

            JSONArray routeJSONArray = intersectionJSONObject.getJSONArray("routes");
            // Only its size matters: it collects routes whose startDate is not the text "null",
            // and at least one is needed for the entry to be kept.
            JSONArray newRouteJSONArray = new JSONArray();
            JSONObject routeJSONObject;

            // Loop through the routes to find the east, south and west costs
            //noinspection ConstantConditions
            for (int i=0; ; ++i) {
                // The loop leaves through the break once i reaches the array length. An empty
                // route array goes straight to the start-date check, which then rejects the entry.
                if (i < routeJSONArray.length()) {
                    try {
                        routeJSONObject = routeJSONArray.getJSONObject(i);

                        if (routeJSONObject.getDouble("d") == 0.0) {
                            return null;
                        }

                        if (!routeJSONObject.getString("startDate").equals("null"))
                            newRouteJSONArray.put(routeJSONObject);

                        // Routes to a higher id give the east (or south) cost
                        if (routeJSONObject.getInt("toId") > intersection.id) {
                            // Comment "e" sets east, "s" sets south and a missing comment sets
                            // east; any other comment sets nothing. A later matching route
                            // overwrites an earlier one. Example: id 5 with {toId: 7, d: 3.2,
                            // comment: "s"} gives southCost 3.2.
                            if (routeJSONObject.has("comment")) {
                                if (routeJSONObject.getString("comment").equals("e")) {
                                    intersection.setEastCost(routeJSONObject.getDouble("d"));
                                }

                                if (routeJSONObject.getString("comment").equals("s")) {
                                    intersection.setSouthCost(routeJSONObject.getDouble("d"));
                                }
                            } else {
                                intersection.setEastCost(routeJSONObject.getDouble("d"));
                            }
                        }

                        // Routes to a lower id give the west cost
                        if (routeJSONObject.getInt("toId") < intersection.id) {
                            // Only "w" or a missing comment sets west, and a route whose toId
                            // equals this id sets no cost. Example: id 5 with {toId: 3, d: 1.5}
                            // and no comment gives westCost 1.5.
                            if (routeJSONObject.has("comment")) {
                                if (routeJSONObject.getString("comment").equals("w")) {
                                    intersection.setWestCost(routeJSONObject.getDouble("d"));
                                }
                            } else {
                                intersection.setWestCost(routeJSONObject.getDouble("d"));
                            }
                        }
                    } catch (Exception e) {
                        // A failure of any kind in one route rejects the whole intersection, not
                        // just that route.
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    break;
                }
            }

            // Skip intersections without any dated route
            if (newRouteJSONArray.length() < 1) {
                return null;
            }

            return intersection;
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return null;
    }

    // Zones pass their category here. An intersection does not keep it.
    void setZoneCategory(String zoneCategory) {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getEastCost() {
        return eastCost;
    }

    /**
     * The cost setters are private, so costs come only from parse, and a direction with no
     * matching route stays 0.
     */
    private void setEastCost(double eastCost) {
        this.eastCost = eastCost;
    }

    public double getSouthCost() {
        return southCost;
    }

    private void setSouthCost(double southCost) {
        this.southCost = southCost;
    }

    public double getWestCost() {
        return westCost;
    }

    private void setWestCost(double westCost) {
        this.westCost = westCost;
    }

    public String getNote() {
        return note;
    }

    public String getLabel() {
        return label;
    }

    void setLabel(String label) {

        this.label = label;
    }

    public String getFullName() {
        return fullName;
    }

    void setFullName(String fullName) {

        this.fullName = fullName;
    }

    public String getShortName() {
        return shortName;
    }

    void setShortName(String shortName) {

        this.shortName = shortName;
    }
}
