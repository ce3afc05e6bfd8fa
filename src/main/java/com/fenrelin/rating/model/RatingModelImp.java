/*
 * Rating model that reads the session manager from AppController when constructed.
 */
package com.fenrelin.rating.model;

import com.fenrelin.AppController;
import com.fenrelin.utils.sessionManager.SessionManager;

public class RatingModelImp implements RatingModel {
    private SessionManager manager = AppController.getInstance().getSessionManager();
}
