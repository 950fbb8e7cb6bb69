/*
 * Music view model with no fields or methods beyond its SPViewModel base.
 */
package com.lanlarex.tiyatir.model;

public class SPMusic extends SPViewModel {
}
