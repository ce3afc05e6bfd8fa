/*
 * Declares a registration response type that has no fields.
 */
package com.fenrelin.register.model.data;

public class RegisterResponse {
}
