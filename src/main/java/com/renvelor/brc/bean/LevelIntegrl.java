/*
 * Public-field holder for an ID, an int, a double and a Level list.
 */
package com.renvelor.brc.bean;

import java.util.List;

public class LevelIntegrl {
	public String ID;
	public int Integral;
	public double dTotalExpense;
	public List<Level> levels;
}
