package com.dratenex.browser.affairs.sniffer.extend;

/**
 * Sniffs the pages of the hotpornfile site: any URL whose host contains "hotpornfile".
 */
public class hotpornfile extends PageMediaSniffer {
    public hotpornfile() {
        // Lower case, as the host is lower-cased before the check.
        super("hotpornfile");
    }
}
