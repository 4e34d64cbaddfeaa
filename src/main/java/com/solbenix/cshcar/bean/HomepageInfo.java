/*
 * Serializable holder whose only content is the nested Dynamic record: a type code, tips text and
 * car id.
 */
package com.solbenix.cshcar.bean;

import java.io.Serializable;

public class HomepageInfo implements Serializable {

	private static final long serialVersionUID = -5685317830027346653L;

	public static class Dynamic implements Serializable {
		private static final long serialVersionUID = 7974786370736712373L;

		public int type;

		public String tips;

		public String carId;
	}
}
