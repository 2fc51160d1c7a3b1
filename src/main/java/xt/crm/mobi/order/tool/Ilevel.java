/*
 * Scores how complete a customer record is: each non-null, non-empty field adds 10 or 15 points,
 * up to 100 when all eight are filled.
 */
package xt.crm.mobi.order.tool;

import xt.crm.mobi.order.bean.Customer;

public class Ilevel {
 /**
  * c must be non-null; for example, filling only com and email gives 15+15 = 30.
  */
 public static int ilevel(Customer c ){
	 int score=0;
	 if(!(c.headship==null||c.headship.equals("")))
	 score+=10;
	 if(!(c.com==null||c.com.equals("")))
	 score+=15;
	 if(!(c.mphone1==null||c.mphone1.equals("")))
	 score+=15;
	 if(!(c.tel==null||c.tel.equals("")))
	 score+=10;
	 if(!(c.email==null||c.email.equals("")))
	 score+=15;
	 if(!(c.qq==null||c.qq.equals("")))
	 score+=15;
	 if(!(c.addr==null||c.addr.equals("")))
	 score+=10;
	 if(!(c.memo==null||c.memo.equals("")))
	 score+=10;
	return score;
}
}
