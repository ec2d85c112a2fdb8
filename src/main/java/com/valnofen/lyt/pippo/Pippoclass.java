/*
 * Declares an empty public class with no fields or methods.
 */
package com.valnofen.lyt.pippo;

public class Pippoclass {}
