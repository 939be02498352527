/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.administrator.feituapp.graffiti;

public class DialogController {
}
