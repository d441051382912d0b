/*
 * Supplies the account endpoint URLs for password reset, login and token sign-in, builds their
 * JSON request bodies, and turns their JSON replies into Response objects. It holds no state, so
 * its methods can be called in any order.
 */
package com.jalrelor.craftsmanlg.util;

import com.jalrelor.craftsmanlg.model.Response;
import com.jalrelor.craftsmanlg.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtility
{
  public String getResetPasswordUrl()
  {
    return "https://api.example/account/v1/usermgt/generateresetpasswordtoken";
  }

  public String getLoginUrl()
  {
    return "https://api.example/account/v1/usermgt/authenticate";
  }

  public String getAccessTokenUrl(String idToken)
  {
    // The idToken is joined onto the query string just as it is given.
    return "https://api.example/account/v1/usermgt/tokensignin?&token=" + idToken;
  }

  public JSONObject getResetPasswordJson(String email) throws JSONException
  {
    JSONObject jsonBody = new JSONObject();
    jsonBody.put("email", email);
    return jsonBody;
  }

  public JSONObject getLoginJson(String email, String password) throws JSONException
  {
    JSONObject jsonBody = new JSONObject();
    jsonBody.put("email", email);
    jsonBody.put("password", password);
    return jsonBody;
  }

  /**
   * Always reports success. Any key missing from the reply becomes an empty string, so a reply
   * without "phone" gives a user whose phone is "".
   */
  public Response getLoginResponse(JSONObject jsonResponse) throws JSONException
  {
    Response loginResponse = new Response();
    User user = new User();
    loginResponse.setStatus(true);
    user.setSessionId(jsonResponse.has("sessionId") ? jsonResponse.getString("sessionId") : "");
    user.setAuthToken(jsonResponse.has("authToken") ? jsonResponse.getString("authToken") : "");
    user.setRefreshToken(jsonResponse.has("refreshToken") ? jsonResponse.getString("refreshToken") : "");
    user.setEmail(jsonResponse.has("email") ? jsonResponse.getString("email") : "");
    user.setfName(jsonResponse.has("firstName") ? jsonResponse.getString("firstName") : "");
    user.setlName(jsonResponse.has("lastName") ? jsonResponse.getString("lastName") : "");
    user.setPhone(jsonResponse.has("phone") ? jsonResponse.getString("phone") : "");
    user.setZipcode(jsonResponse.has("zipcode") ? jsonResponse.getString("zipcode") : "");
    user.setStatus(jsonResponse.has("status") ? jsonResponse.getString("status") : "");
    loginResponse.setUser(user);
    return loginResponse;
  }

  /**
   * Reads the snake_case keys access_token and refresh_token, giving "" when either is absent. The
   * status is left as a new Response has it.
   */
  public Response getAccessTokenResponse(JSONObject jsonResponse) throws JSONException
  {
    Response accessTokenResponse = new Response();
    accessTokenResponse.setAccessToken(jsonResponse.has("access_token") ? jsonResponse.getString("access_token") : "");
    accessTokenResponse.setRefreshToken(jsonResponse.has("refresh_token") ? jsonResponse.getString("refresh_token") : "");
    return accessTokenResponse;
  }
}
