/*
 * A checked exception whose constructors only print the given message to standard output;
 * getMessage() returns null.
 */
package xt.crm.mobi.order.tool;

import java.io.IOException;

public class RuntimeException extends Exception{

	private static final long serialVersionUID = 7714918001204577L;
	
	public RuntimeException(String mes)
	{
		//显示异常信息   
		System.out.println(mes);
	}
	
	public RuntimeException(String mes,IOException e)
	{
		//显示异常信息   
		System.out.println("yichentg");
		System.out.println(mes);
	}
}
