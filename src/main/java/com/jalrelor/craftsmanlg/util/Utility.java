package com.jalrelor.craftsmanlg.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.SSOActivity;
import com.jalrelor.craftsmanlg.model.INotifier;
import com.jalrelor.craftsmanlg.pref.AccessTokenPref;
import com.jalrelor.craftsmanlg.pref.AccountStatusPref;
import com.jalrelor.craftsmanlg.pref.AddDevicePref;
import com.jalrelor.craftsmanlg.pref.DevicesDetailPref;
import com.jalrelor.craftsmanlg.pref.FtcPref;
import com.jalrelor.craftsmanlg.pref.HasDevicePref;
import com.jalrelor.craftsmanlg.pref.LoginPref;
import com.jalrelor.craftsmanlg.pref.NotificationPref;
import com.jalrelor.craftsmanlg.pref.RefreshTokenPref;
import com.jalrelor.craftsmanlg.pref.TermsPref;
import com.jalrelor.craftsmanlg.pref.TestAccountPref;
import com.jalrelor.craftsmanlg.pref.TokenPref;
import com.jalrelor.craftsmanlg.realm.RealmOperations;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Holds one Context for dialogs and preferences, and tracks only the most recently shown wait
 * dialog. Build it with an Activity context when the dialog methods are used, since dialogs need
 * an Activity window.
 */
public class Utility {

    private Context ctx ;
    private ProgressDialog progressDialog;
    public static INotifier notifier;

    public Utility(Context context) {
        this.ctx = context;
    }


    /**
     * This method provides the weather day background
     */
    public int  getWeatherDayBg(String slug) {

        // A null slug throws NullPointerException; any slug not listed below falls back to the
        // sunny background.
        if (slug.equals("sunny")) {

            return R.drawable.ic_sunny_bg;
        }
        else if (slug.equals("snowy")) {

            return R.drawable.ic_snow_bg;
        }
        else if (slug.equals("rainy")) {

            return R.drawable.ic_cloudy_bg;
        }
        else if (slug.equals("partly-cloudy")) {

            return R.drawable.ic_partly_cloudy_bg;
        }
        else if (slug.equals("cloudy")) {

            return R.drawable.ic_cloudy_bg;
        }
        else  {

            return R.drawable.ic_sunny_bg;
        }
    }

    /**
     * This method provides the weather night background
     */
    public int getWeatherNightBg(String slug) {

        // A null slug throws; unknown slugs fall back to the same image as "sunny".
        if (slug.equals("sunny")) {

            return R.drawable.ic_bitmap_bg;
        }
        else if (slug.equals("snowy")) {

            return R.drawable.ic_snow_night_bg;
        }
        else if (slug.equals("rainy")) {

            return R.drawable.ic_rain_night_bg;
        }
        else if (slug.equals("partly-cloudy")) {

            return R.drawable.ic_getty_images_bg;
        }
        else if (slug.equals("cloudy")) {

            return R.drawable.ic_cloudy_night_bg;
        }
        else  {

            return R.drawable.ic_bitmap_bg;
        }
    }

    /**
     * This method provides the weather messages
     */
    public String getWeatherMessage(String slug) {

        // A null slug throws; unknown slugs get the sunny message.
        if (slug.equals("sunny")) {

            return "LOOKS LIKE TODAY WILL BE A GREAT DAY TO MOW.";
        }
        else if (slug.equals("snowy")) {

            return "LOOKS LIKE YOU HAVE GOT TOO MUCH SNOW TO MOW TODAY.";
        }
        else if (slug.equals("rainy")) {

            return "RAIN, RAIN GO AWAY. BETTER MOW ANOTHER DAY.";
        }
        else if (slug.equals("partly-cloudy")) {

            return "DON'T LET A COUPLE CLOUDS STOP YOU. GET OUT THERE.";
        }
        else if (slug.equals("cloudy")) {

            return "CLOUDS ARE ROLLING IN. BETTER MOW WHILE YOU CAN.";
        }
        else  {

            return "LOOKS LIKE TODAY WILL BE A GREAT DAY TO MOW.";
        }
    }

    /**
     * This method provides the weather icon
     */
    public int getWeatherIcon(String slug) {

        // A null slug throws; "cloudy" and "partly-cloudy" share one icon, and unknown slugs get
        // the sunny icon.
        if (slug.equals("sunny")) {

            return R.drawable.ic_sunny;
        }
        else if (slug.equals("snowy")) {

            return R.drawable.ic_snow;
        }
        else if (slug.equals("rainy")) {

            return R.drawable.ic_rainy;
        }
        else if (slug.equals("partly-cloudy")) {

            return R.drawable.ic_partly_cloudy;
        }
        else if (slug.equals("cloudy")) {

            return R.drawable.ic_partly_cloudy;
        }
        else  {

            return R.drawable.ic_sunny;
        }
    }

    /**
     * This method provides the weather small icons
     */
    public int getWeatherSmallIcon(String slug) {

        // Same mapping as getWeatherIcon; a null slug throws.
        if (slug.equals("sunny")) {

            return R.drawable.ic_sunny;
        }
        else if (slug.equals("snowy")) {

            return R.drawable.ic_snow;
        }
        else if (slug.equals("rainy")) {

            return R.drawable.ic_rainy;
        }
        else if (slug.equals("partly-cloudy")) {

            return R.drawable.ic_partly_cloudy;
        }
        else if (slug.equals("cloudy")) {

            return R.drawable.ic_partly_cloudy;
        }
        else  {

            return R.drawable.ic_sunny;
        }
    }

    /**
     * This method checks the internet connection is available or not
     * @return boolean status of internet connection
     */
    public boolean isInternetConnected() {

        return  Connectivity.isConnected(ctx);
    }

    /**
     * This method checks the internet connection speed
     * @return boolean status of internet connection speed
     */
    public boolean isRelaibleConnection() {

        return  Connectivity.isConnectedFast(ctx);
    }

    /**
     * This method checks the input string is null or not
     * @return boolean status of input string
     */
    public static boolean stringsValidater(String... params) {

        // The loop does not stop early, so every argument is checked. With no arguments the result
        // is true.
        boolean check = true;
        for (String s : params) {

            // Rejects null, "", a single space and the literal text "null". Two or more spaces
            // still pass.
            if (s==null ||s.equals("") || s.length() < 1 ||s.equals(" ")||s.equals("null")) {

                check = false;
            }
        }

        return check;
    }

    /**
     * This method checks the input string is valid responce in case of email
     * @return boolean status of email validation
     */
    public static boolean isEmailValid(String email) {

        // Only checks that an '@' is present, so "a@" passes; a null email throws.
        return (email.contains("@"));
    }

    /**
     * This method checks the input string is valid responce in case of Password validation
     * @return boolean status of password validation
     */
    public static boolean isPasswordValid(String Password) {

        // Strictly greater than 8, so a password needs at least 9 characters; a null password
        // throws.
        return (Password.length() > 8);
    }

    /**
     * This method applies font to text view
     */
    public static void applyFont(final Context context, final View view, final String font) {

        // Each recursive call has its own try, so a failure on one TextView (for example a missing
        // font asset) is printed and its siblings are still styled.
        try {

            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int count = vg.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = vg.getChildAt(i);
                    applyFont(context, child, font);
                }
            }

            else if (view instanceof TextView) {
                // The Typeface is loaded again for every TextView reached.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
                ((TextView) view).setTypeface(tf);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * This method convert string into title case
     */
    public static String toTitleCase(String str) {

        StringBuilder sb = new StringBuilder();
        // True at the start so the first character is capitalised, e.g. "great day" becomes "Great
        // Day".
        boolean nextTitleCase = true;
        for (char c : str.toCharArray()) {
            // Only Unicode space separators reset the flag, so a tab or newline does not start a
            // new word. Letters after the first keep their case: "mOW" becomes "MOW".
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * This method applies font for tekoRegular
     */
    public static void applyTekoRegular(Context context, View view){
        applyFont(context , view , "fonts/Teko-Regular.ttf" );
    }

    /**
     * This method applies font for QuanticoRegular
     */
    public static void applyQuanticoRegular(Context context, View view){
        applyFont(context , view ,"fonts/Teko-Regular.ttf" );
    }

    /**
     * This method applies font for Arial
     */
    public static void applyArial(Context context , View view){
        applyFont(context ,view,"fonts/arial.ttf");
    }

    /**
     * This method show the wait dialog
     */
    public void showWaitDialog(){

        // Indeterminate dialog with an empty title. A second call replaces the tracked reference,
        // so only the newest dialog can be closed through dismissWaitDialog.
        progressDialog = ProgressDialog.show(ctx, "",ctx.getResources().getString(R.string.please_wait), true);
    }

    /**
     * This method show the wait dialog
     */
    public void showWaitDialog(String message){

        progressDialog = ProgressDialog.show(ctx, "",message, true);
    }

    /**
     * This method dismiss the wait dialog
     */
    public void dismissWaitDialog(){

        // Requires a prior showWaitDialog call; otherwise progressDialog is null and this throws.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * This method logs the output
     */
    public static void log(String tag , String message){

        android.util.Log.d(tag,message);
    }

    /**
     * This method shows the toast
     */
    public static void showToast(Context context , String message){

        Toast.makeText(context , message , Toast.LENGTH_LONG).show();
    }

    /**
     * Info logging hook; currently does nothing
     */
    public static void logI(String tag , String message){
    }

    /**
     * This method sets the Login status of the user
     */
    public void setLogin(boolean b){

        LoginPref.setLogin(b,ctx);
    }

    /**
     * This method gets the Login status of the user
     */
    public boolean isLogin(){

        try{
            // Any exception while reading the preference is treated as logged out.
            return LoginPref.isLogin(ctx);

        }catch(Exception e){
        }
        return false;
    }

    /**
     * This method sets the test account status of the user
     */
    public void setTestAccount(boolean b){

        TestAccountPref.setTestAccount(b,ctx);
    }

    /**
     * This method gets the test account status of the user
     */
    public boolean isTestAccount(){

        try{
            // Any exception while reading reads as not a test account.
            return TestAccountPref.isTestAccount(ctx);

        }catch(Exception e){
        }
        return false;
    }

    /**
     * This method sets the detail status of the devices
     */
    public void setDetailStatus(boolean b){

        DevicesDetailPref.setStatus(b,ctx);
    }

    /**
     * This method gets the detail status of the devices
     */
    public boolean getDetailStatus(){

        try{
            // Any exception while reading reads as false.
            return DevicesDetailPref.getStatus(ctx);

        }catch(Exception e){
        }
        return false;
    }

    /**
     * This method gets the device add status of the device
     */
    public boolean getDeviceFlowStatus(){

        try{
            // Any exception while reading reads as false.
            return AddDevicePref.getPrefAddDeviceFlow(ctx);

        }catch(Exception e){
        }
        return false;
    }

    /**
     * This method sets the device add status of the device
     */
    public void setDeviceFlowStatus(boolean flg){

        AddDevicePref.setPrefAddDeviceFlow(flg, ctx);
    }

    /**
     * This method sets the token of the device
     */
    public void setToken(String token){

        TokenPref.setToken(token,ctx);
    }

    /**
     * This method gets the token of the device
     */
    public String getToken(){

        try{
            // Any exception while reading returns null, so callers must handle a null token.
            return TokenPref.getToken(ctx);

        }catch(Exception e){
        }
        return null;
    }

    /**
     * This method sets the session Id of the device
     */
    public void setSessionId(String sessionId){

        TokenPref.setSessionId(sessionId,ctx);
    }

    /**
     * This method gets the session Id of the device
     */
    public String getSessionId(){

        try{
            // Any exception while reading returns null.
            return TokenPref.getSessionId(ctx);

        }catch(Exception e){
        }
        return null;
    }

    /**
     * This method sets the Access Token of the device
     */
    public void setAccessToken(String token){

        AccessTokenPref.setToken(token , ctx);
    }

    /**
     * This method gets the Access Token of the device
     */
    public String getAccessToken(){

        // Unlike getToken, this getter has no catch, so exceptions from the preference reach the
        // caller. The same holds for the getters below.
        return AccessTokenPref.getToken(ctx);
    }

    /**
     * This method sets the Refresh Token of the device
     */
    public void setRefreshToken(String token){

        RefreshTokenPref.setToken(token , ctx);
    }

    /**
     * This method gets the Refresh Token of the device
     */
    public String getRefreshToken(){

        return RefreshTokenPref.getToken(ctx);
    }

    /**
     * This method sets the account status of the device
     */
    public void setAccountStatus(boolean status){

        AccountStatusPref.setStatus(status , ctx);
    }

    /**
     * This method gets the account status of the device
     */
    public boolean getAccountStatus(){

        return AccountStatusPref.getStatus(ctx);
    }

    /**
     * This method sets the status of the device
     */
    public void setHasDevice(boolean status){

        HasDevicePref.setStatus(status, ctx);
    }

    /**
     * This method gets the status of the device
     */
    public boolean getHasDevice(){

        return HasDevicePref.getStatus(ctx);
    }

    /**
     * This method sets the FTC status of the device
     */
    public void setFtcStatus(boolean status){

        FtcPref.setStatus(status , ctx);
    }

    /**
     * This method gets the FTC status of the device
     */
    public boolean getFtcStatus(){

        return FtcPref.getStatus(ctx);
    }

    /**
     * This method sets the Terms And Condition status of the device
     */
    public void setTermsStatus(boolean status){

        TermsPref.setStatus(status , ctx);
    }

    /**
     * This method gets the Terms And Condition status of the device
     */
    public boolean getTermsStatus(){

        return TermsPref.getStatus(ctx);
    }

    /**
     * This method sets the notification status of the device
     */
    public void setNotificationStatus(boolean status){

        NotificationPref.setNotificationStatus(status , ctx);
    }

    /**
     * This method gets the notification status of the device
     */
    public boolean getNotificationStatus(){

        return NotificationPref.getNotificationStatus(ctx);
    }

    /**
     * This method shows the no tutorial alert for the device
     */
    public void showNoTutorialAlert(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setTitle(ctx.getResources().getString(R.string.mcp_detail_alert));
        alertDialogBuilder.setMessage(ctx.getResources().getString(R.string.mcp_detail_no_tutorial));

        alertDialogBuilder.setPositiveButton(ctx.getResources().getString(R.string.mcp_detail_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Closes the dialog; the OK button has no other effect.
                dialog.cancel();
            }

        });

        alertDialogBuilder.show();
    }

    /**
     * This method shows the tutorial downloading alert for the device
     */
    public void showWaitAlert(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setTitle(ctx.getResources().getString(R.string.mcp_detail_alert));
        alertDialogBuilder.setMessage(ctx.getResources().getString(R.string.mcp_detail_tutorial_downloading));

        alertDialogBuilder.setPositiveButton(ctx.getResources().getString(R.string.mcp_detail_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Closes the dialog; the OK button has no other effect.
                dialog.cancel();
            }

        });

        alertDialogBuilder.show();
    }

    /**
     * This method do log out the device
     */
    public void logout(Context context){

        // The login flag is cleared before the local database is deleted and the login screen is
        // opened.
        setLogin(false);
        new RealmOperations().deleteDB();
        Intent intent  = new Intent(context, SSOActivity.class);
        // NEW_TASK lets a non-Activity context start the activity. CLEAR_TASK drops the existing
        // back stack, so Back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * This method gives the current date and time in server format
     */
    public static String getCurrentDateTimeInServerFormat(){

        // Uses the device's default time zone and locale. Z writes the offset as a sign and four
        // digits without a colon, e.g. +0000 for UTC, after three digits of milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    /**
     * This method gets the weather slug for weather support
     */
    public String  getWeatherSlug(int id){

        // Ids 500 to 549 map to rainy and 600 to 649 to snowy, exactly 800 to sunny, exactly
        // 801 to partly-cloudy and 802 to 804 to cloudy. Every other id, including negatives,
        // falls through to sunny.
        if(id >= 500 && id < 550){

            return "rainy";
        }
        else if(id >= 600 && id < 650){

            return "snowy";
        }
        else if(id == 800){

            return "sunny";
        }
        else if(id == 801){

            return "partly-cloudy";
        }
        else if(id > 801 && id < 805){

            return "cloudy";
        }
        else{

            return "sunny";
        }
    }

    /**
     * This method defined error for Api
     */
    public String getErrorDefinition(int errorCode){

        // Codes not listed here, including 5xx codes other than 500, get the generic message.
        switch (errorCode){

            case 400:
                return "Bad Request";

            case 401:
                return "Unauthorized";

            case 403:
                return "Service is not allowed to be executed.";

            case 404:
                return "Not Found";

            case 408:
                return "Request Timeout";

            case 500:
                return "Server Failure.";

            default:
                return "An error has occurred.";
        }
    }
}
