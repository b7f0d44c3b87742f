/*
 * Empty abstract base with no members, extended by several payload classes.
 */
package com.brarovia.love99.models;

public abstract class BaseData {

}
