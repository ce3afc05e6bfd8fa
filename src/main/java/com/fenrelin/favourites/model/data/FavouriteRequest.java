/*
 * Request body for the favourites call, carrying only the passenger id read from the session.
 */
package com.fenrelin.favourites.model.data;

public class FavouriteRequest {
   public String passenger_id;


}
