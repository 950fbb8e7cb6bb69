/*
 * Empty subclass of SPViewModel that adds no fields or behavior.
 */
package com.lanlarex.tiyatir.model;

public class SPSearchHot extends SPViewModel {

}
