/*
 * Every public method is a one-line wrapper that hands call its own name as the SOAP method, plus
 * name/value pairs in a fixed order. call is the only code that builds XML or opens a connection.
 * A request blocks until its reply is parsed, so the register screen runs it in a background task.
 * The tests call these methods directly to set up server state.
 */
package com.albeto.bodyguard;

import android.text.TextUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's web service. Each call sends one SOAP 1.1 request, the method's element with its
 * parameters as child elements, and returns the JSON text that the reply's <method>Result
 * element carries. A failed call throws. The server's address is the system property
 * "bodyguard.server", this machine's loopback unless it is set.
 */
public class Soap {

	public static final String NAMESPACE = "http://bodyguard.albeto.com/";

	/**
	 * params must come in pairs; an odd count makes params[i + 1] run past the end. With no params
	 * the method element is empty, as for apiGetSetting.
	 */
	private static String call(String method, String... params) throws Exception {
		StringBuilder request = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + " xmlns=\"" + NAMESPACE + "\">");
		// params holds name, value, name, value...
		for (int i = 0; i < params.length; i += 2) {
			// Only values are escaped; element names are written as given.
			// apiUserForgotPassword("a&b") yields <email>a&amp;b</email> inside the
			// apiUserForgotPassword element in NAMESPACE.
			request.append("<" + params[i] + ">" + TextUtils.htmlEncode(params[i + 1]) + "</" + params[i] + ">");
		}
		request.append("</" + method + "></soap:Body></soap:Envelope>");

		// The property is read on each call, so setting it changes the target from the next
		// request on.
		URL url = new URL(System.getProperty("bodyguard.server", "http://127.0.0.1:8080/"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// SOAPAction is the namespace followed by the method name, matching the element sent
			// in the body.
			connection.setRequestProperty("SOAPAction", NAMESPACE + method);
			OutputStream out = connection.getOutputStream();
			// Encoded as UTF-8 to agree with the charset in the Content-Type header.
			out.write(request.toString().getBytes("UTF-8"));
			out.close();

			// Only the first element named method plus "Result" is read; if the reply has none,
			// item(0) is null and the call throws. An HTTP error status also throws here, from
			// getInputStream.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(connection.getInputStream())
					.getElementsByTagName(method + "Result").item(0).getTextContent();
		} finally {
			// Runs on success and on failure alike, so the connection is dropped whether or not
			// the reply parsed.
			connection.disconnect();
		}
	}

	public static String apiUserLogin(String email, String password, String device, String device_id) throws Exception {
		return call("apiUserLogin", "email", email, "password", password, "device", device, "device_id", device_id);
	}

	public static String apiUserRegister(String name, String email, String phone, String password) throws Exception {
		return call("apiUserRegister", "name", name, "email", email, "phone", phone, "password", password);
	}

	public static String apiUserForgotPassword(String email) throws Exception {
		return call("apiUserForgotPassword", "email", email);
	}

	public static String apiUserChangePassword(String user_email, String current_password, String new_password,
			String confirm_password) throws Exception {
		return call("apiUserChangePassword", "user_email", user_email, "current_password", current_password,
				"new_password", new_password, "confirm_password", confirm_password);
	}

	public static String apiUserLogout(String email) throws Exception {
		return call("apiUserLogout", "email", email);
	}

	public static String apiGeneralSettingCreate(String user_email, String alarm_sec, String delay_sec,
			String flash_status) throws Exception {
		return call("apiGeneralSettingCreate", "user_email", user_email, "alarm_sec", alarm_sec,
				"delay_sec", delay_sec, "flash_status", flash_status);
	}

	public static String apiGeneralSettingList(String user_email) throws Exception {
		return call("apiGeneralSettingList", "user_email", user_email);
	}

	public static String apiUserGuard(String user_email, String guard_email1, String guard_email2,
			String guard_email3, String guard_email4, String guard_email5) throws Exception {
		// All five guard slots are always sent; the tests pass empty strings for the ones not in
		// use.
		return call("apiUserGuard", "user_email", user_email, "guard_email1", guard_email1, "guard_email2", guard_email2,
				"guard_email3", guard_email3, "guard_email4", guard_email4, "guard_email5", guard_email5);
	}

	public static String apiUserGuardList(String user_email) throws Exception {
		return call("apiUserGuardList", "user_email", user_email);
	}

	public static String apiGuardDelete(String user_email, String guard_email) throws Exception {
		return call("apiGuardDelete", "user_email", user_email, "guard_email", guard_email);
	}

	public static String apiIcoverList(String guard_email) throws Exception {
		return call("apiIcoverList", "guard_email", guard_email);
	}

	public static String apiIcoverDelete(String guard_email, String user_email) throws Exception {
		return call("apiIcoverDelete", "guard_email", guard_email, "user_email", user_email);
	}

	public static String apiGuardApprove(String user_email, String guard_email, String status) throws Exception {
		return call("apiGuardApprove", "user_email", user_email, "guard_email", guard_email, "status", status);
	}

	public static String apiInstantNotification(String user_email, String latitude, String longitude) throws Exception {
		return call("apiInstantNotification", "user_email", user_email, "latitude", latitude, "longitude", longitude);
	}

	public static String apiGetSetting() throws Exception {
		return call("apiGetSetting");
	}
}
