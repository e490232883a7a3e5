/*
 * Subclasses the Umeng Twitter share receiver without adding or overriding any behavior.
 */
package ht.sview.twitterapi;

import com.umeng.socialize.handler.UMTwitterReceiver;

public class TwitterShareReceiver extends UMTwitterReceiver {

}
