/*
 * Supplies profile, update, delete and change-password endpoint URLs along with builders for their
 * JSON bodies. Most bodies are keyed by a sessionId, and getUserTokenJson is keyed by authToken.
 * It holds no state, so each method stands alone.
 */
package com.jalrelor.craftsmanlg.util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtility
{
  public String getUserProfileUrl()
  {
    return "https://api.example/account/v1/usermgt/getaccountprofile";
  }

  public String getUpdateProfileUrl()
  {
    return "https://api.example/account/v1/usermgt/updateprofile";
  }

  public String getDeleteAccountUrl()
  {
    // The URL ends with an empty authToken query parameter, and its value has to be appended to
    // the string.
    return "https://api.example/account/v1/usermgt/deleteprofile?authToken=";
  }

  public String getChangePasswordUrl()
  {
    return "https://api.example/account/v1/usermgt/changepassword";
  }

  public JSONObject getUserTokenJson(String token) throws JSONException
  {
    JSONObject jsonBody = new JSONObject();
    jsonBody.put("authToken", token);
    return jsonBody;
  }

  /**
   * The parameters map to the keys firstName, lastName, phone and zipcode, the same names
   * getLoginResponse reads back.
   */
  public JSONObject getUpdateProfileJson(String sessionId, String email, String fName, String lName, String phone, String zipcode) throws JSONException
  {
    JSONObject jsonBody = new JSONObject();
    jsonBody.put("sessionId", sessionId);
    jsonBody.put("email", email);
    jsonBody.put("firstName", fName);
    jsonBody.put("lastName", lName);
    jsonBody.put("phone", phone);
    jsonBody.put("zipcode", zipcode);
    return jsonBody;
  }

  /**
   * Returns an empty object and does not put sessionId into it.
   */
  public JSONObject getDeleteAccountJson(String sessionId) throws JSONException
  {
    JSONObject jsonBody = new JSONObject();
    return jsonBody;
  }

  public JSONObject getSessionIdJson(String sessionId) throws JSONException
  {
    JSONObject jsonBody = new JSONObject();
    jsonBody.put("sessionId", sessionId);
    return jsonBody;
  }

  /**
   * currentPass goes under "oldPassword" and newPass under "newPassword", next to the sessionId.
   */
  public JSONObject getChangePasswordJson(String sessionId, String currentPass, String newPass) throws JSONException
  {
    JSONObject jsonBody = new JSONObject();
    jsonBody.put("sessionId", sessionId);
    jsonBody.put("oldPassword", currentPass);
    jsonBody.put("newPassword", newPass);
    return jsonBody;
  }
}
