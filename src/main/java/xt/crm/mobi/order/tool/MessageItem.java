/*
 * Holds one SMS record (its id, type, phone number, body and protocol) in a Serializable bean that
 * is filled field by field through setters; the class itself declares no getters.
 */
package xt.crm.mobi.order.tool;

import java.io.Serializable;

/**
 * 短信条目：SMSObserver 读到的一条短信，作为 Message.obj 发给其 handler。
 */
public class MessageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;// 短信 _id
	private int type;// 收/发类型
	private String phone;// 号码
	private String body;// 内容
	private int protocol;// 协议

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

}
