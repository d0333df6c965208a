/*
 * Stores the chosen mail account name and its auth token as strings in the "preferences" store
 * through Globals, with "" as the default when a value is unset. available decides from the user
 * value alone, using Globals.isValidValue, and ignores the token.
 */
package com.belrorio.notificationfwpro.mailsender;

import android.content.Context;

import com.belrorio.notificationfwpro.util.Globals;

public class AuthPreferences {

    public static final String KEY_USER             	  = "email_account";
    public static final String KEY_TOKEN            	  = "token";
	
    public static void setUser(String user, Context context) {
        Globals.savePreferences(KEY_USER,user,"preferences", context,"");
    }

    public static void setToken(String token, Context context) {
        Globals.savePreferences(KEY_TOKEN,token,"preferences", context,"");
    }

    public static String getUser(Context context) {
        return Globals.loadStringPreferences(KEY_USER, "preferences", context,"");
    }

    public static String getToken(Context context) {
        return Globals.loadStringPreferences(KEY_TOKEN, "preferences", context,"");
    }

    /**
     * Blanks both values with "", so available then depends on how Globals.isValidValue treats an
     * empty string.
     */
    public static void reset(Context context) {
        setUser("",context);
        setToken("",context);
    }

    public static boolean available(Context context) {
        String user = getUser(context);
        return Globals.isValidValue( user);
    }
    
    

}
