package com.dratenex.browser.affairs.sniffer.extend;

/**
 * Sniffs the pages of the sextop1 site: any URL whose host contains "sextop1".
 */
public class SexTop1 extends PageMediaSniffer {
    public SexTop1() {
        // Lower case, as the host is lower-cased before the check.
        super("sextop1");
    }
}
