/*
 * Plain request body holding a rating's fields, all as strings.
 */
package com.fenrelin.rating.model.data;

public class RatingRequest {
   public String pass_id;
   public String comments;
   public String ratings;
   public String driver_tags;
}
