/*
 * Empty model contract for the rating screen; declares no operations.
 */
package com.fenrelin.rating.model;

public interface RatingModel {
}
