/*
 * An empty class whose main method does nothing.
 */
package xt.crm.mobi.v.extview;

public class Snippet {

	public static void main(String[] args) {
	}

}
