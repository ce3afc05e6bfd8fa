/*
 * Request body for getHome, carrying only the session id.
 */
package com.fenrelin.home.model.data;

public class LaterRequestModel {

    public String id;

}
