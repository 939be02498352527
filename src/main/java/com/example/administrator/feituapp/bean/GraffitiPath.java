/*
 * Empty type: no fields or methods of its own.
 */
package com.example.administrator.feituapp.bean;

public class GraffitiPath {
}
