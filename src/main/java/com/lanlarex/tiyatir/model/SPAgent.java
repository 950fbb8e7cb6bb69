/*
 * Agent model with no fields beyond those inherited from SPBaseModel.
 */
package com.lanlarex.tiyatir.model;

public class SPAgent extends SPBaseModel{

}
