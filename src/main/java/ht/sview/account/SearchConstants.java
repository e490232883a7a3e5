/*
 * Holds a mutable search key name and a fixed service URL constant.
 */
package ht.sview.account;

public class SearchConstants {
    public static String searchKey = "search_key";

    public static final CharSequence forPhoneGoodnoUrl = "https://api.app.example/service/user/forphonegoodno/";
}
