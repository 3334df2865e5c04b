/*
 * Public-field holder for an ID, a name, an int and a double.
 */
package com.renvelor.brc.bean;

public class Level {
	public String ID;
	public String sName;
	public int iRequireExperience;
	public double dPreferentialPrice;
}
