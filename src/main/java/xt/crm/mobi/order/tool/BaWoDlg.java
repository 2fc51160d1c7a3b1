/*
 * Holds one mutable static int, bt, shared across the process, starting at 0.
 */
package xt.crm.mobi.order.tool;

public class BaWoDlg {
	public static int bt = 0;
}
