/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse (not served by Maven Central):
 * the update information handed to UmengUpdateListener. This build has no update server, so it
 * carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
