/*
 * Describes a request as a method name plus a Parameter, which holds an app id, an optional action
 * and a list of product ids. Instances of both are built only through the static factories, since
 * the constructors are private. The fields are final, although the id list itself is mutable.
 */
package com.renlalio.pay.tstore.utils;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {

	public final String method;
	public final Parameter param;

	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}

	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method, param);
	}

	public static class Parameter {
		public final String appid;
		public final String action;
		public final List<String> product_id = new ArrayList<>();

		private Parameter(String appid, String action, String... pids) {
			this.appid = appid;
			this.action = action;
			// A null varargs array leaves the list empty; null elements inside it are added as
			// they are.
			if (pids != null) {
				for (String pid : pids) {
					this.product_id.add(pid);
				}
			}
		}

		private Parameter(String appid, String... pids) {
			this.appid = appid;
			this.action = null;
			if (pids != null) {
				for (String pid : pids) {
					this.product_id.add(pid);
				}
			}
		}

		public static Parameter makeParam(String appid, String... pids) {
			return new Parameter(appid, pids);
		}

		/**
		 * This overload is chosen only when the third argument is an array: makeParam("x","a","b")
		 * goes to the varargs overload with ids a and b and a null action.
		 */
		public static Parameter makeParam(String appid, String action,
				String[] product_id) {
			return new Parameter(appid, action, product_id);
		}
	}
}
