/*
 * One carousel entry with picture, type and value, all Strings.
 */
package com.brarovia.love99.models;

public class TheatreCarousel {

    public String id;
    public String carouselpic;
    public String carousel_type;
    public String value;
}
