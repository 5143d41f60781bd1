package com.honeywell.plugins.ar;

import android.graphics.Point;

import com.honeywell.barcode.HSMDecodeResult;

/**
 * One decoded barcode as drawn on screen: its four corners in view coordinates, its display number
 * and whether it was selected. The hit-test bounds are fixed when it is built.
 */
public class ARFrame {

    //public fields
    public int number = 0;
    public Point tl,tr,bl,br;
    public Boolean selected = false;

    /**
     * Convenience data object to hold barcode data
     */
    HSMDecodeResult result;

    /**
     * X and Y bounds for the entire frame.  Useful for computing collision for touch events
     */
    private float minX = 0, maxX = 0, minY = 0, maxY = 0;      // - Bounds of the ARFrame

    /**
     * ARFrame constructor
     * @param whole the full HSMDecodeResult
     * @param tl_ top left point
     * @param tr_ top right point
     * @param bl_ bottom left point
     * @param br_ bottom right point
     * @param number the frame number
     */
    public ARFrame(HSMDecodeResult whole, Point tl_, Point tr_, Point bl_, Point br_, int number){

        //capture barcode data
        result = whole;

        //cache the points
        tl = tl_;
        tr = tr_;
        bl = bl_;
        br = br_;

        //store the number
        this.number = number;

        //build the bounding frame
        minX = Math.min(Math.min(Math.min(tl_.x,tr_.x),bl_.x),br_.x);
        // Taking the min and max over all four corners gives a box that also holds a rotated
        // barcode. For example, corner x values 10, 40, 12 and 38 give minX 10 and maxX 40.
        maxX = Math.max(Math.max(Math.max(tl_.x,tr_.x),bl_.x),br_.x);
        minY = Math.min(Math.min(Math.min(tl_.y,tr_.y),bl_.y),br_.y);
        maxY = Math.max(Math.max(Math.max(tl_.y,tr_.y),bl_.y),br_.y);
    }

    /**
     * Test whether a point lies within the bounds of the AR frame
     * @param x is the x test coordinate
     * @param y is the y test coordinate
     * @return true if the given point lies within the bounds
     */
    public Boolean IsPointWithin( int x, int y ){
        // The corner array is passed along, but the test below reads only the bounds cached by the
        // constructor.
        Point[] poly = new Point[]{tl,tr,bl,br};
        return pointInBoundingBox( poly, x, y);
    }

    /**
     * Test whether a point lies within the bounding box of the frame.
     * @param polyPoints is the array of points producing an enclosing polygon (not used by the bounding box test)
     * @param pointX is the x location of the test point
     * @param pointY is the y location of the test point
     * @return boolean true if the point is within the bounding box of the frame
     */
    private boolean pointInBoundingBox( Point[] polyPoints, float pointX, float pointY ){

        /******* Using bounding frame test *********/

        //test within the bounds
        if( pointX < minX ) return false;
        // The edges count as inside. A point with x equal to maxX passes, and only values strictly
        // outside fail.
        if( pointX > maxX ) return false;
        if( pointY < minY ) return false;
        if( pointY > maxY ) return false;
        return true;
    }

    /**
     *
     * @return point of centroid of barcode polygon
     */
    public Point GetCentroid(){
        Point retVal = new Point();
        // This is the mean of the four corners, using integer division. For example, x values 10,
        // 41, 12 and 40 sum to 103 and give 25.
        retVal.x = (tl.x + tr.x + bl.x + br.x)/4;
        retVal.y = (tl.y + tr.y + bl.y + br.y)/4;
        return retVal;
    }
}
