/*
 * Gives the user search URL and its email body, and reads the server's status code from the reply.
 */
package com.jalrelor.craftsmanlg.util;

import com.jalrelor.craftsmanlg.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchUtility
{
  public String getSearchUserUrl()
  {
    return "https://api.example/account/v1/usermgt/manage";
  }

  public JSONObject getEmailJson(String email) throws JSONException
  {
    JSONObject jsonBody = new JSONObject();
    jsonBody.put("email", email);
    return jsonBody;
  }

  /**
   * getJSONObject throws JSONException when "responseStatus" is missing. A missing code counts as
   * 0. Only a code of 1000 or more sets the status to true, so 1001 succeeds while 404 leaves the
   * default.
   */
  public Response getSearchResponse(JSONObject jsonResponse) throws JSONException
  {
    Response response = new Response();
    JSONObject statusJson = jsonResponse.getJSONObject("responseStatus");
    response.setCode(statusJson.has("code") ? statusJson.getInt("code") : 0);
    if (response.getCode() >= 1000)
    {
      response.setStatus(true);
    }
    return response;
  }
}
