/*
 * Supplies the signup endpoint URL and the JSON body of email and password that a request to it is
 * built from. It holds no state.
 */
package com.jalrelor.craftsmanlg.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupUtility
{
  public String getSignupUrl()
  {
    return "https://api.example/account/v1/usermgt/generatecreateaccounttoken";
  }

  public JSONObject getSignupJson(String email, String password) throws JSONException
  {
    JSONObject jsonBody = new JSONObject();
    jsonBody.put("email", email);
    jsonBody.put("password", password);
    return jsonBody;
  }
}
