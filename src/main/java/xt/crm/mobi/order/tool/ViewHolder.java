/*
 * Pairs an image view with a text view in one package-private holder.
 */
package xt.crm.mobi.order.tool;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView imageView;
	TextView textView;
}
