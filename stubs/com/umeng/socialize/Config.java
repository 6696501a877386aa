// Stand-in for the Umeng social share SDK's Config (not served by any registry):
// the one setting ShareAuthState reads.
package com.umeng.socialize;

public class Config {
    public static boolean isJumptoAppStore = false;
}
