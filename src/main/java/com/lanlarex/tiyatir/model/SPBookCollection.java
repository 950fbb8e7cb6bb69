/*
 * Declares SPBookCollection as an SPViewModel subtype with no members of its own.
 */
package com.lanlarex.tiyatir.model;

public class SPBookCollection extends SPViewModel {}
