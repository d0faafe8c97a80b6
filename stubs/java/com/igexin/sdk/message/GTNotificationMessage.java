// Stand-in for the getui push SDK: a notification shown by the push service; the stand-in shows none.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
