/*
 * Declares an empty class with no fields or methods.
 */
package xt.crm.mobi.order.tool;

public class MyLocationListener {}
